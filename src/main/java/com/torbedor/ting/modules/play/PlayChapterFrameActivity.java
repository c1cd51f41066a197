/*
 * Play screen for the current chapter, run in one of two modes picked by the "from" intent extra.
 * onCreate inflates the layout, builds the pager pages, wires a listener object to each control,
 * fills the pager for the chosen mode, and registers a player state listener that onDestroy
 * removes. Mode 1, the default, shows header, chapter title and book info pages with cover
 * loading, a quality icon and an optional play guide. Any other value shows only the chapter title
 * page, with sharing, download, comments and quality disabled over a blurred stock background. The
 * displayed book and chapter come from PlayManager, while mode 1 also passes the intent's book_id
 * to the header and book info pages.
 */
package com.torbedor.ting.modules.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.ting.base.ActivityBackgroundUtils;
import com.torbedor.ting.base.AppContext;
import com.torbedor.ting.base.Callback;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.adapter.ViewListPagerAdapter;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.PlayManager;
import com.torbedor.ting.modules.TaskRunner;
import com.torbedor.ting.modules.fetchers.CoverFetcher;
import com.torbedor.ting.modules.guide.GuidePlayView;
import com.torbedor.ting.modules.guide.GuideSettings;
import com.torbedor.ting.modules.media.PlayStateListener;
import com.torbedor.ting.modules.playlist.PlayListControlView;
import com.torbedor.ting.modules.playlist.PlayListHeadToolbar;
import com.torbedor.ting.modules.playlist.PlayListHeaderView;
import com.torbedor.ting.modules.playlist.PlayListPanel;
import com.torbedor.ting.modules.playlist.PlayListRecordView;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class PlayChapterFrameActivity extends TingActivityBase {

    private PlayListHeadToolbar headToolbar;
    private GuidePlayView guideView;

    ViewGroup rootLayout;
    private ViewGroup indicatorLayout;
    private PlayRichControlbar controlBar;

    private View playlistButton;
    private View shareButton;
    private View commentButton;
    private View downloadButton;
    ImageView qualityIcon;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList();

    PlayListRecordView recordView;
    private PlayListHeaderView headerView;
    BookInfoView bookInfoView;
    ChapterTitleView chapterTitleView;
    PlayListControlView controlView;
    PlayListPanel listPanel;

    Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: this sets the content view and creates every view that the next two calls
        // use.
        updateDisplayMetrics();
        applyEnterAnim();
        applyExitAnim();
        AppContext.getPlayer().addPlayStateListener(playStateListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's mode and book are read through getIntent, and the pages are added again.
        setIntent(intent);
        // loadBook and runPendingRunnables append to pageViews, so without this clear the old
        // pages would stay and the same views would be added twice.
        pageViews.clear();
        applyExitAnim();
    }

    private void updateDisplayMetrics() {
        setContentView(R.layout.playlist_chapter_frame_view);
        rootLayout = (ViewGroup) findViewById(R.id.layoutRoot);
        headToolbar = (PlayListHeadToolbar) findViewById(R.id.headToolbar);
        guideView = (GuidePlayView) findViewById(R.id.guidePlayView);
        commentButton = findViewById(R.id.tvPinglun);
        downloadButton = findViewById(R.id.ivDown);
        shareButton = findViewById(R.id.ivShare);
        qualityIcon = (ImageView) findViewById(R.id.ivBottomQuality);

        controlView = new PlayListControlView(this);
        recordView = new PlayListRecordView(this);

        controlBar = (PlayRichControlbar) findViewById(R.id.playControlBar);
        playlistButton = findViewById(R.id.tvplaylist);

        listPanel = new PlayListPanel(this);
        chapterTitleView = new ChapterTitleView(this);
        bookInfoView = new BookInfoView(this);
        headerView = new PlayListHeaderView(this);

        indicatorLayout = (ViewGroup) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter receives pageViews while the list is still empty; it is set on the pager
        // only after a mode has added its pages.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void applyEnterAnim() {
        headToolbar.setOnActionListener(new HeadToolbarActionListener(this));
        playlistButton.setOnClickListener(new PlayListClickListener(this));
        chapterTitleView.setOnActionListener(new ChapterTitleActionListener(this));
        recordView.setOnActionListener(new RecordActionListener(this));
        listPanel.setOnActionListener(new PanelActionListener(this));
        commentButton.setOnClickListener(new CommentClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        controlView.setOnActionListener(new ControlActionListener(this));
        qualityIcon.setOnClickListener(new QualityClickListener(this));
    }

    private void applyExitAnim() {
        Intent intent = getIntent();
        // A missing extra counts as 1; for example, from=2 takes the chapter-only path.
        int from = intent.getIntExtra("from", 1);
        String bookId = intent.getStringExtra("book_id");
        if (from == 1) {
            loadBook(bookId);
        } else {
            runPendingRunnables();
        }
    }

    /**
     * Requires a current book and chapter in PlayManager, since methods are called directly on
     * both results. book is assigned before getSystemBrightness, which reads it.
     */
    private void loadBook(String bookId) {
        pageViews.add(headerView);
        pageViews.add(chapterTitleView);
        pageViews.add(bookInfoView);
        viewPager.setAdapter(pagerAdapter);
        headerView.setBookId(bookId);
        bookInfoView.setBookId(bookId);
        book = PlayManager.getInstance().getCurrentBook();
        Chapter chapter = PlayManager.getInstance().getCurrentChapter();
        chapterTitleView.setChapterTitle(chapter.getChapterTitle());
        CoverFetcher.getInstance().fetchCover(book.getBookId(), book.getCoverUrl(), coverCallback);
        // Opens on the chapter title page, index 1 of the three, without a scroll animation.
        viewPager.setCurrentItem(1, false);
        headToolbar.setBook(book);
        getSystemBrightness();
        if (GuideSettings.shouldShowPlayGuide()) {
            guideView.show();
        }

        TaskRunner.post(new BookSetupTask(this));
    }

    /**
     * Chapter-only mode: a single page, with the controls that rely on book data disabled.
     */
    private void runPendingRunnables() {
        pageViews.add(chapterTitleView);
        viewPager.setAdapter(pagerAdapter);
        book = PlayManager.getInstance().getCurrentBook();
        Chapter chapter = PlayManager.getInstance().getCurrentChapter();
        chapterTitleView.setChapterTitle(chapter.getChapterTitle());
        headToolbar.setBook(book);
        shareButton.setEnabled(false);
        downloadButton.setEnabled(false);
        commentButton.setEnabled(false);
        indicatorLayout.setVisibility(View.INVISIBLE);
        qualityIcon.setImageResource(R.drawable.playlist_bottom_quality_e);
        qualityIcon.setEnabled(false);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.chapter_cover);
        // The bundled chapter cover is blurred with radius 13. The same bitmap then serves as both
        // the root background and the list panel background.
        Bitmap blurrBitmap = ImageBlur.blur(AppContext.getCurrentActivity(), src, 13);
		ActivityBackgroundUtils.setBackground(this, rootLayout, blurrBitmap);
        listPanel.setBackgroundBitmap(blurrBitmap);
    }

    /**
     * Sets the quality icon. A book whose max quality is 0 gets the E icon and a disabled button;
     * otherwise the current chapter's quality picks SD for 0 and HQ for any other value.
     */
    private void getSystemBrightness() {
        if (book.getMaxQuality() == 0) {
            qualityIcon.setImageResource(R.drawable.playlist_bottom_quality_e);
            qualityIcon.setEnabled(false);
        } else if (PlayManager.getInstance().getCurrentChapter().getQuality() == 0) {
            qualityIcon.setImageResource(R.drawable.playlist_bottom_quality_sd);
        } else {
            qualityIcon.setImageResource(R.drawable.playlist_bottom_quality_hq);
        }
    }

	/**
	 * Package-visible and created together with the activity object, so it already exists before
	 * onCreate runs.
	 */
	final Runnable updateRunnable = new UpdateRunnable(this);

	/**
	 * Every child of indicatorLayout must be an ImageView. With three dots and index 1, the middle
	 * dot becomes active and the other two inactive.
	 */
	private void setActiveDot(int index) {
		int count = indicatorLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView dot = (ImageView) indicatorLayout.getChildAt(i);
			if (index == i) {
				dot.setImageResource(R.drawable.dot_active);
			} else {
				dot.setImageResource(R.drawable.dot_deactive);
			}
		}
	}

    private final PlayStateListener playStateListener = new PlayStateHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the control bar is refreshed each time the screen becomes
        // visible again.
        controlBar.refresh();
    }

    final Runnable hideRunnable = new HideRunnable(this);

    private final Callback<Bitmap> coverCallback = new CoverLoadedCallback(this);

    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(this);

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate before the base teardown runs.
        AppContext.getPlayer().removePlayStateListener(playStateListener);
        super.onDestroy();
    }
}
