/*
 * Screen showing a row of tabs, each backed by a web page in a ViewPager. onCreate builds the
 * views, then reads the tab list, title and header mode from the launching Intent and creates one
 * TingWebView and one TabItemView per tab. Tab header and pager follow each other in both
 * directions: picking a tab moves the pager, and selecting a page loads its web view and
 * highlights its tab. The play control bar is told when the activity starts and stops.
 */
package com.torbedor.ting.modules.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.adapter.ViewsPagerAdapter;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.controls.TabInfo;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.ting.modules.fetchers.TabListParser;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OnlineListActivity extends TingActivityBase {

	private ViewPager viewPager;
	private PlayControlBar playControlBar;
	private List<View> webViews;
	private List<View> tabViews;
	private PagerAdapter pagerAdapter;
	private TabHeader tabHeader;
	private List<TabInfo> tabs;
    private HeadToolbar headToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadTabs();
    }

    private void initViews() {
    	setContentView(R.layout.online_list_view);

    	headToolbar = (HeadToolbar)findViewById(R.id.onlineListHeadToolbar);

        playControlBar = (PlayControlBar) findViewById(R.id.onlineListViewPlayControlBar);

    	tabHeader = (TabHeader) findViewById(R.id.onlineViewsHeader);
		tabHeader.setOnTabSelectedListener(new TabSelectListener());
		tabViews = new ArrayList<View>();

		webViews = new ArrayList<View>();

    	viewPager = (ViewPager) findViewById(R.id.viewPager);
    	// The adapter is built over the still-empty list and is attached to the pager only after
    	// loadTabs has filled it.
    	pagerAdapter = new ViewsPagerAdapter(webViews);
    	// A page change highlights its tab, and a tab pick moves the pager.
    	viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void loadTabs() {
        Intent intent = getIntent();
        //"0" 没有主页标签 ，去除TabHeader
        String first_tab = intent.getStringExtra("tab");
        String title = intent.getStringExtra("title");
        String tabInfo = intent.getStringExtra("tabs");
        try {
            // If parsing fails, tabs stays null, the whole setup below is skipped and the pager is
            // left without an adapter.
            tabs = TabListParser.parse(tabInfo);
        } catch (JSONException e) {
            // Exception happened, due to BAD DATA.
            e.printStackTrace();
        }
        if (tabs != null) {
            headToolbar.setTitle(title);
            tabHeader.setTabs(tabs);
            tabHeader.setSelectedTab(0);
            if ("0".equalsIgnoreCase(first_tab)) {
                tabHeader.setVisibility(View.GONE);
            }
            // Web views and tab views are added in the same loop, so the index of a page always
            // matches the index of its tab.
            for (TabInfo tab : tabs) {
                TingWebView webView = new TingWebView(this);
                webView.setPageUrl(tab.url);
                webViews.add(webView);
                TabItemView tabItemView = new TabItemView(this);
                tabItemView.bind(tab);
                tabViews.add(tabItemView);
            }
            // The first page, if any, loads right away; the others load only when
            // selected.
            viewPager.setAdapter(pagerAdapter);
            if (!webViews.isEmpty()) {
                ((TingWebView)webViews.get(0)).loadPage();
            }
        }
    }


	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
        	((TingWebView)webViews.get(i)).loadPage();
        	tabHeader.setSelectedTab(i);
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int i, float arg1, int arg2) {

        }
    }

    private final class TabSelectListener implements TabHeader.OnTabSelectedListener {
		@Override
		public void onTabSelected(int tabId) {
			// The tab id is used directly as the page index, which relies on both lists sharing
			// one order.
			viewPager.setCurrentItem(tabId);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The bar starts after super.onStart and stops before super.onStop, so it runs only while
        // the activity is started.
        playControlBar.onHostStart();
    }

    @Override
    protected void onStop() {
        playControlBar.onHostStop();
        super.onStop();
    }


}
