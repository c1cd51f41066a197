/*
 * Tests TingPagerAdapter over a list of views the test keeps and changes. Removing a view from the
 * list and notifying the adapter must take that page out of the ViewPager. A view added while it
 * still has another parent must be moved into the pager.
 */
package com.torbedor.ting.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager adapter works over the caller's live list of views. */
@RunWith(RobolectricTestRunner.class)
public class TingPagerAdapterTest {

    @Test
    public void removalFromTheListDropsThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(host);
            page.setText("page " + i);
            views.add(page);
        }
        View second = views.get(1);
        TingPagerAdapter adapter = new TingPagerAdapter(views);
        pager.setAdapter(adapter);
        // A limit of 3 keeps all three pages attached, so the child count can be checked.
        pager.setOffscreenPageLimit(3);
        // Running the main looper lets the pager lay out and add its pages.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getChildCount());
        assertSame(pager, second.getParent());

        views.remove(1);
        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getCount());
        assertNull(second.getParent());
        assertEquals(2, pager.getChildCount());
        // A view no longer in the list gives POSITION_NONE, which makes the pager destroy that
        // page. The old third page now sits at index 1.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(second));
        assertEquals(1, adapter.getItemPosition(views.get(1)));

        // a page view that still sits in another parent is moved into the pager
        TextView moved = new TextView(host);
        FrameLayout old = new FrameLayout(host);
        old.addView(moved);
        views.add(moved);
        // After the notify, the new page hangs in the pager, and its old FrameLayout is left
        // empty.
        adapter.notifyDataSetChanged();
        assertSame(pager, moved.getParent());
        assertEquals(0, old.getChildCount());
    }
}
