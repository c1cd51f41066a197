/*
 * Main screen frame that pairs a tab header with a swipeable pager: the first page is the
 * bookshelf and the other pages are web views built from an online tab list. The constructor
 * inflates the views, fetches the tab list and wires the listeners. The list is bound on the UI
 * thread, so the pager has no pages until then. Entering shelf edit mode hides the head toolbar,
 * tab strip and play control bar, shows the edit toolbar and panel, and locks swiping; leaving it
 * reverses all of this.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.adapter.TingPagerAdapter;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.controls.TabHeader;
import com.torbedor.ting.controls.TabItemData;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.ting.controls.TingViewPager;
import com.torbedor.ting.controls.slidemenu.DragLayout;
import com.torbedor.ting.controls.slidemenu.DragMainLayout;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.OnlineConfigFetcher;
import com.torbedor.ting.modules.media.MediaControlReceiver;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.shelf.ShelfEditPanel;
import com.torbedor.ting.modules.shelf.ShelfGridItemData;
import com.torbedor.ting.modules.shelf.ShelfViewsFrame;
import com.torbedor.ting.modules.shelf.ShelfViewsFrameService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerFrame extends DragMainLayout{

	private TabHeader mTabHeader;
	private TingViewPager mViewPager;
	private TingPagerAdapter mAdapter;
	/**
	 * Pages backing the adapter. Index 0 is the shelf frame and every later index is a
	 * TingWebView, which the page-change listener relies on when it casts.
	 */
	private List<View> mViews;
	private MainHeadToolbar mHeadToolbar;
	private HeadEditToolbar mHeadEditToolbar;
	/**
	 * Not created here. setPlayControlBar must be called before shelf edit mode is toggled,
	 * because the edit listener changes this bar's visibility.
	 */
	private PlayControlBar mPlayControlBar;
	private ShelfViewsFrame mShelfViewsFrame;
	private ShelfEditPanel mShelfEditPanel;

	public ViewPagerFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
		initData();
		initListeners();
	}
	
	private void initViews()
	{
		View view = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_frame, this);
		mTabHeader = (TabHeader) findViewById(R.id.tabHeader);
		mHeadToolbar = (MainHeadToolbar) findViewById(R.id.headToolbar);
		mHeadEditToolbar = (HeadEditToolbar) findViewById(R.id.headEditToolbar);
		mHeadEditToolbar.setTitle("选择作品");
		mShelfEditPanel = (ShelfEditPanel) findViewById(R.id.shelfEditPanle);

		mViews = new ArrayList<View>();
		
		mViewPager = (TingViewPager) view.findViewById(R.id.viewPager);
		mAdapter = new TingPagerAdapter(mViews);
		mViewPager.setAdapter(mAdapter);
		
		// Created here but only inserted into the page list once tab data arrives.
		mShelfViewsFrame = new ShelfViewsFrame(getContext());
	}
	
	private void initData()
	{
		OnlineConfigFetcher f = new OnlineConfigFetcher();
		f.setOnFetcherListener(new Action<List<TabItemData>>() {
			@Override
			public void execute(List<TabItemData> datas) {
				bindHeadAndViews(datas);
			}
		});
		// The result reaches bindHeadAndViews, which posts the view building to the UI thread.
		f.beginFetchSync();
	}
	
	private void bindHeadAndViews(final List<TabItemData> datas)
	{
		ThreadService.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Web views are built from the fetched list before the shelf entry is added.
				// Because the shelf then goes to index 0 in both lists, web view i ends up at page
				// i+1. For three fetched tabs, the pages are shelf, web0, web1, web2, and the tabs
				// match them one to one.
				for(int i=0;i<datas.size();i++)
				{
					TabItemData item = datas.get(i);
					String url = item.url;
					TingWebView view = new TingWebView(getContext());
					view.setUrl(url);
					mViews.add(view);
				}
				
				TabItemData shelfData = new TabItemData("", "书架", "", 0);
				// This changes the list the fetcher passed in, so that list also gains the shelf
				// entry.
				datas.add(0, shelfData);
				mTabHeader.setTabData(datas);
				mTabHeader.setCurrentItem(0,false);
				
				mViews.add(0, mShelfViewsFrame);
				mAdapter.notifyDataSetChanged();
				
				//红点
				for (TabItemData item : datas) {
					// Each tab with a non-zero isnew value gets its matching header item marked.
					if(item.isnew!=0){
						bindHeadRedHat(item);
					}
				}
			}
		});
	}
	
	private void bindHeadRedHat(TabItemData item){
		int count = mTabHeader.getItemViewsCount();
		for (int i = 0; i < count; i++) {
			TabItemView view = (TabItemView) mTabHeader.getItemView(i);
			// Header items are matched to the tab by key, and every item with that key is marked.
			if(view.getItemData().key == item.key){
				view.setRedhat(true);
			}
		}
	}
	
	private void initListeners()
	{
		mShelfViewsFrame.setOnPlusClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 is the first online tab, right after the shelf.
				mViewPager.setCurrentItem(1);
			}
		});
		mShelfViewsFrame.setOnCheckCountChangeListener(new ShelfViewsFrame.OnCheckCountChangeListener() {
			@Override
			public void onCheck(int count) {
				mShelfEditPanel.setCount(count,mShelfViewsFrame.getAdapter().getCount());
			}
		});
		mShelfViewsFrame.setOnShelfViewsFrameEditChangeListener(new ShelfViewsFrame.OnShelfViewsFrameEditChangeListener() {
			private Animation animation;
			@Override
			public void onChange(boolean open) {
				// Swiping between pages is locked while editing and unlocked when editing ends.
				mViewPager.setScanScroll(!open);
				if(open)
				{
					mShelfEditPanel.setCount(mShelfViewsFrame.getAdapter().getSelectCount(),mShelfViewsFrame.getAdapter().getCount());
					mShelfEditPanel.setVisibility(View.VISIBLE);
					mHeadEditToolbar.setVisibility(View.VISIBLE);
					mHeadToolbar.setVisibility(View.GONE);
					mTabHeader.setVisibility(View.GONE);
					mPlayControlBar.setVisibility(View.GONE);
					// Hiding the tab strip moves the shelf up by the strip's height, so the slide
					// starts the shelf that far lower and eases it into place. With a 120 px
					// strip, it moves from a y offset of 120 to 0 over 400 ms.
					animation = new TranslateAnimation(0, 0, mTabHeader.getMeasuredHeight(), 0);
					animation.setDuration(400);
					mShelfViewsFrame.startAnimation(animation);
				}
				else
				{
					mShelfEditPanel.setVisibility(View.GONE);
					mHeadEditToolbar.setVisibility(View.GONE);
					mHeadToolbar.setVisibility(View.VISIBLE);
					mTabHeader.setVisibility(View.VISIBLE);
					mPlayControlBar.setVisibility(View.VISIBLE);
					// Showing the tab strip again pushes the shelf down, so the slide starts one
					// strip height higher, for example -120 to 0.
					animation = new TranslateAnimation(0, 0, -mTabHeader.getMeasuredHeight(), 0);
					animation.setDuration(400);
					mShelfViewsFrame.startAnimation(animation);
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mTabHeader.setCurrentItem(arg0);
				// At index 0, the shelf, it calls PushManager.showDialog and only prints any
				// exception, so the page change still completes. At any other index, the page is a
				// web view that is activated, swiping is re-enabled and the tab's red marker is
				// cleared.
				if(arg0 == 0){
					try {
						PushManager.showDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					((TingWebView)mViews.get(arg0)).onActive();
					mViewPager.setScanScroll(true);
					hideRedHat(arg0);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		mHeadEditToolbar.setOnSubmitListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShelfViewsFrame.setShelfEdit(false);
			}
		});
		mTabHeader.setOnItemClickListener(new TabHeader.OnlineViewsHeaderClickListener() {
			@Override
			public void onClick(int index) {
				mViewPager.setCurrentItem(index);
				hideRedHat(index);
			}
		});
		mHeadToolbar.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires this frame's direct parent to be a DragLayout.
				DragLayout p = (DragLayout) (ViewPagerFrame.this.getParent());
				p.open();
			}
		});
		mShelfEditPanel.setOnShortcutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ShelfGridItemData> selectList = mShelfViewsFrame.getAdapter().getSelectList();
				ShelfViewsFrameService.getInstance().shortcut(selectList);
				mShelfViewsFrame.setShelfEdit(false);
			}
		});
		mShelfEditPanel.setOnDeleteClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final List<ShelfGridItemData> selectList = mShelfViewsFrame.getAdapter().getSelectList();
				// After deleting, the callback refreshes the widgets and logs how many items were
				// deleted. It then posts the exit from edit mode to the UI thread.
				ShelfViewsFrameService.getInstance().delete(selectList,new Runnable() {
					@Override
					public void run() {
						MediaControlReceiver.notifyWidgetAllViewData(ViewPagerFrame.this.getContext());
						HashMap<String, String> mapValue = new HashMap<String, String>();
						mapValue.put("num", Integer.toString(selectList.size()));
						BEvent.event("bs_ped_delete",mapValue);
						ThreadService.runOnUiThread(new Runnable() {
							@Override
							public void run() {
						        mShelfViewsFrame.setShelfEdit(false);
							}
						});				
					}
				});
			}
		});
		mShelfEditPanel.setOnSelectAllClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BEvent.event("bs_ped_all");
				mShelfViewsFrame.getAdapter().checkAll();
				// After checkAll every item is selected, so the total count is passed as the
				// selected count too.
				mShelfEditPanel.setCount(mShelfViewsFrame.getAdapter().getCount(),mShelfViewsFrame.getAdapter().getCount());
			}
		});
		mShelfEditPanel.setOnUnSelectAllClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BEvent.event("bs_ped_all");
				mShelfViewsFrame.getAdapter().uncheckAll();
				mShelfEditPanel.setCount(mShelfViewsFrame.getAdapter().getSelectCount(),mShelfViewsFrame.getAdapter().getCount());
			}
		});
	}
	
	private void hideRedHat(int index) {
		TabItemView itemView = (TabItemView) mTabHeader.getItemView(index);
		// Does nothing if the marker is already hidden, so repeated visits store the timestamp
		// only once.
		if(itemView.isRedHatShow()){
			itemView.setRedhat(false);
			// The time the marker was dismissed is stored under a per-tab key: online_tab_redhat_
			// followed by the tab key.
			String key = "online_tab_redhat_" + itemView.getItemData().key;
			SPHelper.getInstance().setLong(key, System.currentTimeMillis());
		}
	}

	public void setPlayControlBar(PlayControlBar controlbar)
	{
		this.mPlayControlBar = controlbar;
	}
	
	public PlayControlBar getPlayControlBar()
	{
		return this.mPlayControlBar;
	}
	
	public void setCurrentItem(int index)
	{
		// Jumps to the page without the smooth scroll.
		mViewPager.setCurrentItem(index,false);
	}
	
	public int getCurrentItem()
	{
		return mViewPager.getCurrentItem();
	}

	
	
	public boolean isShelfEdit()
	{
		return mShelfViewsFrame.isShelfEditMode();
	}
	
	public ShelfViewsFrame getShelfViewsFrame()
	{
		return mShelfViewsFrame;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves shelf edit mode, then returns to the shelf page. Only when the shelf
		// page is showing and not in edit mode does the key go to the parent.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(this.mShelfViewsFrame.isShelfEditMode())
			{
				mShelfViewsFrame.setShelfEdit(false);
				return true;
			}
			else if(this.mViewPager.getCurrentItem()!=0)
			{
				this.mViewPager.setCurrentItem(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean isEnableViewPager() {
		// True only on the shelf page while not in edit mode.
		return this.mShelfViewsFrame.isShelfEditMode()==false&&mViewPager.getCurrentItem()==0;
	}

	@Override
	public View getCurrentView() {
		int index = mViewPager.getCurrentItem();
		// The page list stays empty until tab data is bound on the UI thread, so an index past its
		// end returns null.
		return index < mViews.size() ? mViews.get(index) : null;
	}

	public MainHeadToolbar getHeadToolBar() {
		return mHeadToolbar;
	}
	


}
