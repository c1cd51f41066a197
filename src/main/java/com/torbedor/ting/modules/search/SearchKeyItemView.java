/*
 * One suggestion row showing the suggestion with the typed key marked in red. It stores the full
 * suggestion as the root's tag, which SearchActivity reads on click. Click listeners are attached
 * to the inner root view instead of this frame.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class SearchKeyItemView extends FrameLayout {
    private TextView mText;
    private View mLayoutRoot;
    public SearchKeyItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_key_item_view, this);
        mLayoutRoot = findViewById(R.id.layoutRoot);
        mText = (TextView) findViewById(R.id.textView);
    }
    
    public void setText(String text,String key){        
        mLayoutRoot.setTag(text);
        // Finds the first case-insensitive match. Example: text "Harry Potter", key "harry" gives
        // start 0, end 5, and key becomes "Harry" in the text's own casing.
        int start = text.toLowerCase().indexOf(key.toLowerCase());
        int end = start + key.length();
        key = text.substring(start, end);
        // replace wraps every occurrence of that exact-case substring in a red font tag.
        // Html.fromHtml then turns the tag into styling.
        text=text.replace(key, "<font color=\"#ff0000\">"+key+"</font>");
        Spanned spanned = Html.fromHtml(text);
        
        mText.setText(spanned);
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {        
        // Routing to the inflated root makes the tap target the view whose tag holds the text.
        mLayoutRoot.setOnClickListener(l);
    }
}
