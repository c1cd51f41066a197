/*
 * A guide screen that inflates a layout holding a ViewPager and fills it with two NewerItemView
 * pages. The second page's enter button finishes the hosting Activity. Page images are set and
 * cleared on demand through two listeners: one's three-argument method shows the image at the
 * given position unless it is the last, and the other's single-View method clears the image of
 * every page except the given one.
 */
package com.torbedor.ting.modules.guide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.s;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.adapter.TingPagerAdapter;
import com.torbedor.tingreader.R;

import java.util.ArrayList;

public class NewerFragment extends RelativeLayout {

	private ViewPager viewPager;

	ArrayList<NewerItemView> itemViews;
	
	public NewerFragment(Context context) {
		super(context);
		initViews();
	}

	protected void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.page_newer_indicator, this);

		// createItems both assigns and returns itemViews; the adapter gets a copied View list in
		// the same order, so page indices match itemViews indices.
		itemViews = createItems();
		
		viewPager = (ViewPager) findViewById(R.id.vpContaner);
		viewPager.setAdapter(new TingPagerAdapter(new ArrayList<View>(itemViews)));
		viewPager.a(pageChangeListener);
		viewPager.a(pageSwitchListener);
	}

	private ArrayList<NewerItemView> createItems() {
		itemViews = new ArrayList<NewerItemView>();

		// The first page gets no listener, so its enter button keeps the layout's visibility; the
		// second's button is made visible.
		itemViews.add(new NewerItemView(getContext(), R.drawable.newer_gude1));

		itemViews.add(new NewerItemView(getContext(), R.drawable.newer_gude2, itemClickListener));

		return itemViews;
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The activity is finished only when the context is an Activity, as it is when
			// NewGuideActivity creates this view.
			if (getContext() instanceof Activity) {
				((Activity)getContext()).finish();
			}
		}
	};

	private final ViewPager.e pageChangeListener = new ViewPager.e() {
		public void b(int state) {
		}

		public void a(int position) {
		}

		public void a(int postion, float positionOffset, int positionOffsetPixels) {
			// The last page (index 1 with two items) is skipped; for position 0 the first page's
			// image is set.
			if (postion == itemViews.size() - 1) {
				return;
			}
			else {
				itemViews.get(postion).showImage();
			}
		}
	};

	private final s pageSwitchListener = new s() {
		public void a(View view, int index) {

		}

		public void a(float x, float y) {

		}

		public void a(View page) {
			// indexOf gives -1 for a view that is not one of the items, and then every page's
			// image is cleared.
			int pageIndex = itemViews.indexOf(page);
			for (int i = 0; i < itemViews.size(); i++) {
				NewerItemView view = itemViews.get(i);
				if (i != pageIndex) {
					view.clearImage();
				}
			}
		}
	};

}
