/*
 * A search screen that switches between three panels: a history list while the box is focused or
 * empty, a suggestion list while typing, and a web view of results. search() builds the result
 * URL, appends up to three bookshelf books whose title, declaimer or author contain the keyword,
 * and loads it in the web view. When the web view loads a URL that has a keyword parameter, the
 * box takes that keyword, it is added to history and the box loses focus. With no keyword in the
 * starting intent, a default search index page is loaded.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.tingreader.R;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends TingActivityBase {
    private EditText mEditText;
    private View mBack;
    private View mSearch;
    private View mClearText;
    private SearchKeyView mSearchKeyView;
    private SearchHistoryView mSearchHistoryView;
    private TingWebView mWebView;
    private InputMethodManager mInputManager;

    /**
     * initViews must run first because the listeners and initData use its views. initData runs
     * last because it may call search().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        this.setContentView(R.layout.search_view);
        mBack = this.findViewById(R.id.backButton);
        // Initial focus goes to the back button instead of the text box.
        mBack.requestFocus();
        mSearch = this.findViewById(R.id.btnSearch);
        mEditText = (EditText) this.findViewById(R.id.editText1);
        // mTextWatcher is a field initialiser declared further down, but it runs during
        // construction, so it is already set here. The same holds for the two listeners below.
        mEditText.addTextChangedListener(mTextWatcher);
        mClearText =  this.findViewById(R.id.ivDeleteSearch);
        mWebView = (TingWebView) this.findViewById(R.id.searchViewWebView);
        mWebView.setOnTingWebViewLinstener(mWebViewListener);
        mSearchKeyView = (SearchKeyView) this.findViewById(R.id.searchKeyView1);
        mSearchHistoryView = (SearchHistoryView) this.findViewById(R.id.searchHistoryView1);
        mSearchHistoryView.setOnSearchHistoryListener(mHistoryListener);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initListeners() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the results and shows a freshly loaded history list.
                if (hasFocus) {
                    mWebView.setVisibility(View.GONE);
                    mSearchHistoryView.setVisibility(View.VISIBLE);
                    mSearchHistoryView.bindData();
                } else {
                    // Losing focus closes the soft keyboard, including when onLoading clears
                    // focus.
                    mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN runs one search per Enter press, and returning true
                // consumes that event.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The text is passed untrimmed here, while the search button trims it.
                    search(mEditText.getText().toString());
                    return true;
                }

                return false;
            }
        });

        mSearchKeyView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the full suggestion text, set by SearchKeyItemView.setText.
                String text = (String) v.getTag();
                search(text);
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a box holding only spaces ends in the empty-input toast.
                String keyword = mEditText.getText().toString().trim();
                search(keyword);
            }
        });
    }

    private void initData() {
        String keyword = getIntent().getStringExtra("keyword");
        // isEmpty treats both a missing extra (null) and "" as no keyword.
        if (TextUtils.isEmpty(keyword)) {
            mWebView.setUrl("http://search.example/app/app.php?ca=Search.Index");
            mWebView.onActive();
        } else {
            search(keyword);
        }
    }

    private void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // Results take over the screen, and both lists are hidden.
            mWebView.setVisibility(View.VISIBLE);
            mSearchKeyView.setVisibility(View.GONE);
            mSearchHistoryView.setVisibility(View.GONE);
            String url = URL.getKeywordSearchUrl(keyword);
            // 添加书架信息
            List<Book> list = BookDataService.getInstance().queryFromDatabase();
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            boolean ismore = false;
            // Stops after three matches. Example: five matching books add the first three, the
            // fourth sets ismore and breaks. With exactly three matches, ismore stays false
            // because no fourth is found.
            for (Book book : list) {
                // Case-insensitive substring match against title, declaimer or author.
                if (book.getTitle().toLowerCase().contains(keyword.toLowerCase()) || book.getDeclaimer().toLowerCase().contains(keyword.toLowerCase())
                        || book.getAuthor().toLowerCase().contains(keyword.toLowerCase())) {
                    if (array.length()<3) {
                        JSONObject temp = new JSONObject();
                        try {
                            temp.put("bookid", book.getBookId());
                            temp.put("title", book.getTitle());
                            temp.put("from", book.getFrom());
                            array.put(temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        ismore=true;
                        break;
                    }
                    
                }
            }
            try {
                json.put("ismore", ismore);
                json.put("list", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bookshelf JSON is URI-encoded as a books parameter before appendURLParam adds
            // the shared parameters.
            url = URL.appendURLParam(url + "&books=" + Uri.encode(json.toString()));
            mWebView.loadUrl(url);
        } else {
            AppModule.showToast("搜索内容不能为空");
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so whitespace-only text counts as empty.
            String key = s.toString().trim();
            // An empty box hides the clear button and suggestions and shows refreshed history.
            if (key.length() == 0) {
                mClearText.setVisibility(View.GONE);
                mSearchHistoryView.bindData();
                mSearchKeyView.setVisibility(View.GONE);
                mSearchHistoryView.setVisibility(View.VISIBLE);
            } else {
                mClearText.setVisibility(View.VISIBLE);
                // Suggestions only appear when results are not on screen. While results show,
                // typing still rebinds the hidden suggestion list.
                if (mSearchKeyView.getVisibility() != View.VISIBLE && mWebView.getVisibility()!=View.VISIBLE) {
                    mSearchKeyView.setVisibility(View.VISIBLE);
                }
                if (mSearchHistoryView.getVisibility() != View.GONE) {
                    mSearchHistoryView.setVisibility(View.GONE);
                }
                mSearchKeyView.bindData(key);
            }
        }
    };

    private TingWebView.OnTingWebViewLinstener mWebViewListener = new TingWebView.OnTingWebViewLinstener() {

        @Override
        public void onPageStartLoading(String url) {
        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onLoading(String url) {
            // Every URL the web view loads is checked for a keyword query parameter. Parse or
            // decode errors are only logged.
            Uri uri;
            try {
                uri = Uri.parse(url);
                String searchWord = uri.getQueryParameter("keyword");
                if (searchWord != null) {
                    searchWord = URLDecoder.decode(searchWord, "utf-8");
                    // setText fires the text watcher. Because the web view is visible, suggestions
                    // stay hidden and history is hidden.
                    mEditText.setText(searchWord);
                    SearchService.getInstance().addHistory(searchWord);
                    // Clearing focus triggers the focus listener's else branch, which closes the
                    // keyboard.
                    mEditText.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onKnownPageTitle(String title) {
        }

        @Override
        public void onLoadCompleted() {
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * A history click runs that search. Delete removes the entry from SearchService and reloads
     * the list so the row disappears.
     */
    private SearchHistoryItemView.OnSearchHistoryItemViewListener mHistoryListener = new SearchHistoryItemView.OnSearchHistoryItemViewListener() {
        @Override
        public void onItemClick(String text) {
            search(text);
        }

        @Override
        public void onDelete(String text) {
            SearchService.getInstance().removeHistory(text);
            mSearchHistoryView.bindData();
        }
    };
}
