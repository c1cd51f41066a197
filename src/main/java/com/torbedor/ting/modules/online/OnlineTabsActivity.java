/*
 * Shows several web pages as swipeable tabs. The tabs come from a JSON array in the "tabs" intent
 * extra, each entry giving a title and a url. initData parses the array, builds one TingWebView
 * and one TabItemView per entry, and only then attaches the adapter to the pager. Header clicks
 * move the pager, and page selection moves the header back and tells the selected web view
 * onActive. Each web view exposes a "player" JavaScript object whose refreshTab reloads a tab by
 * index.
 */
package com.torbedor.ting.modules.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.adapter.TingPagerAdapter;
import com.torbedor.ting.base.webview.JsInteractive;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.controls.TabHeader;
import com.torbedor.ting.controls.TabItemData;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.ting.controls.TingViewPager;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTabsActivity extends TingActivityBase {
    private HeadToolbar mHeadToolbar;
    private TabHeader mOnlineViewsHeader;
    private TingViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private List<View> mViews;
    private PlayControlBar mPlayControlBar;
    private List<View> mTabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.online_tabs_view);

        mHeadToolbar = (HeadToolbar) findViewById(R.id.onlineListHeadToolbar);
        mHeadToolbar.setSubmitText("书架");
        mHeadToolbar.setOnSubmitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppModule.getCurrentActivity(), MainFaceActivity.class);
                intent.putExtra("intent_useage", "go_to_bookshelf");
                AppModule.navigateToActivity(intent, NAV_ANIM3);
            }
        });
        mPlayControlBar = (PlayControlBar) findViewById(R.id.onlineListViewPlayControlBar);
        mOnlineViewsHeader = (TabHeader) findViewById(R.id.onlineViewsHeader);
        mOnlineViewsHeader.setOnItemClickListener(new OnlineViewsHeaderClick());
        mTabViews = new ArrayList<View>();
        mViews = new ArrayList<View>();
        mViewPager = (TingViewPager) findViewById(R.id.viewPager);
        // The adapter wraps mViews while it is still empty. The list is filled in initData before
        // setAdapter is called.
        mPagerAdapter = new TingPagerAdapter(mViews);
        mViewPager.setOnPageChangeListener(new PageChangeListener());

    }

    private void initData() {
        List<TabItemData> tabs = null;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String tabsStr = intent.getStringExtra("tabs");
        // Index 0 is the default when the extra is absent.
        int index = intent.getIntExtra("index", 0);

        try {
            // A parse failure is only logged and tabs stays null. The title, header and pager
            // adapter are then never set.
            tabs = jsonToTabItemData(tabsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tabs != null) {
            mHeadToolbar.setTitle(title);
            mOnlineViewsHeader.setTabData(tabs);
            // The header starts at 0 even for a nonzero index. The later pager jump fires
            // onPageSelected, which moves the header to match.
            mOnlineViewsHeader.setCurrentItem(0);

            // 只有一个TAB的情况下隐藏TAB header
            if (tabs.size() < 2) {
                mOnlineViewsHeader.setVisibility(View.GONE);
            }

            for (TabItemData data : tabs) {
                TingWebView tingWebView = new TingWebView(this);
                // Each web view gets its own bridge object under the same "player" name, bound to
                // that view.
                tingWebView.addJavascriptInterface(new ExtJavaScript(tingWebView), "player");
                tingWebView.setUrl(data.url);
                mViews.add(tingWebView);

                TabItemView tabItem = new TabItemView(this);
                tabItem.bindData(data);
                mTabViews.add(tabItem);
            }
            mViewPager.setAdapter(mPagerAdapter);

            // Page 0 is already current when the adapter is set, so onPageSelected does not fire
            // and onActive is called directly. Any other index jumps there without animation and
            // is activated through onPageSelected.
            if (index == 0) {
                ((TingWebView) mViews.get(0)).onActive();
            } else {
                mViewPager.setCurrentItem(index, false);
            }
        }

    }

    public class ExtJavaScript extends JsInteractive {

        public ExtJavaScript(TingWebView tingWebView) {
            super(tingWebView);
        }

        @JavascriptInterface
        public void refreshTab(int index) {
            // The index comes from page script and is used directly as a list index. Values
            // outside 0 to size minus 1 throw from List.get.
            TingWebView tingWeb = (TingWebView) mViews.get(index);
            if (tingWeb != null) {
                tingWeb.reload();
            }
        }
    }

    /**
     * Each element must be an object with string "title" and "url" keys. One missing key throws
     * and discards the whole array. The first constructor argument is always "" and the last is
     * always 2.
     */
    public List<TabItemData> jsonToTabItemData(String tabJson) throws JSONException {
        JSONArray jsonArray = new JSONArray(tabJson);
        List<TabItemData> datas = new ArrayList<TabItemData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            TabItemData data = new TabItemData("", item.getString("title"), item.getString("url"), 2);
            datas.add(data);
        }
        return datas;
    }

    private final class OnlineViewsHeaderClick implements TabHeader.OnlineViewsHeaderClickListener {
        @Override
        public void onClick(int position) {
            // The pager moves with animation, and its onPageSelected then syncs the header.
            mViewPager.setCurrentItem(position);
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            ((TingWebView) mViews.get(position)).onActive();
            mOnlineViewsHeader.setCurrentItem(position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The play bar is active only between onStart and onStop, as in the single page activity.
        mPlayControlBar.onActive();
    }

    @Override
    protected void onStop() {
        mPlayControlBar.onDeactive();
        super.onStop();
    }

}
