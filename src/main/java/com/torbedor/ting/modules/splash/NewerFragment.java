/*
 * A swipeable guide built as a RelativeLayout around a ViewPager. The pager holds four
 * NewerItemView pages plus one extra empty slot past the end. Swiping onto that slot, or pressing
 * the enter button on the fourth page, finishes the current activity. Pages load their image only
 * when the adapter instantiates them and release it when they are destroyed, so only the pages the
 * pager keeps alive hold bitmaps.
 */
package com.torbedor.ting.modules.splash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.R;

import java.util.ArrayList;

public class NewerFragment extends RelativeLayout
{
    /**
     * Attached only to the last guide page's enter button; it closes whatever activity AppModule
     * reports as current.
     */
    private final OnClickListener            mEnterListener  = new OnClickListener ()
                                                             {
                                                                 @Override
                                                                 public void onClick (View v)
                                                                 {
                                                                     AppModule.getCurrentActivity ().finish ();
                                                                 }
                                                             };

    /**
     * Callbacks read mViews lazily, so it is fine that this field is initialised before initViews
     * fills the list.
     */
    private final ViewPager.OnPageChangeListener mListener       = new ViewPager.OnPageChangeListener ()
    {
        @Override
        public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged (int state)
        {
        }

        @Override
        public void onPageSelected (int position)
        {
            // With four pages, the pager positions run 0 to 4. Position 4 equals mViews.size() and
            // is the empty slot, so reaching it ends the guide.
            if (position == mViews.size ())
            {
                AppModule.getCurrentActivity ().finish ();
                return;
            }
        }
    };

    /**
     * The adapter hands out the NewerItemView objects themselves as page keys, which lets
     * isViewFromObject compare by identity.
     */
    private final PagerAdapter               mAdapter = new PagerAdapter ()
                                                          {
                                                              @Override
                                                              public int getCount ()
                                                              {
                                                                  // One more than the page count, which makes room for
                                                                  // the empty trailing slot that triggers the close.
                                                                  return mViews.size () + 1;
                                                              }

                                                              @Override
                                                              public boolean isViewFromObject (View view,
                                                                      Object object)
                                                              {
                                                                  return view == object;
                                                              }

                                                              @Override
                                                              public Object instantiateItem (ViewGroup container,
                                                                      int position)
                                                              {
                                                                  // Stays null for the trailing slot, so nothing is
                                                                  // added to the container for it.
                                                                  View view =null;
                  
                                                                  if (position == mViews.size ())
                                                                  {
                                                                      // the extra last page has no view; selecting it closes the guide
                                                                  }
                                                                  else
                                                                  {
                                                                	  view = mViews.get (position);
                                                                	  try
                                                                	  {
                                                                		  if (view instanceof NewerItemView){
                                                                			  NewerItemView imageView = (NewerItemView) view;
                                                                			  // Loads the drawable only now, when the pager asks
                                                                			  // for the page.
                                                                			  imageView.onStart ();
                                                                		  }
																		// Added at index 0. Order inside the ViewPager does
																		// not decide which page is shown, because the pager
																		// places children by position.
																		container.addView (view, 0);
                                                                	  }
                                                                	  catch (Exception e)
                                                                	  {
                                                                		  e.printStackTrace ();
                                                                	  }
                                                                  }
                                                                
                                                                  // Returns null for the trailing slot. destroyItem
                                                                  // checks for null before removing anything.
                                                                  return view;
                                                              }

                                                              @Override
                                                              public void destroyItem (ViewGroup container, int position,
                                                                      Object object)
                                                              {
                                                                  // Skips the null key that the trailing slot
                                                                  // produced.
                                                                  if (object != null)
                                                                  {
                                                                	  if (object instanceof NewerItemView)
                                                                      {
                                                                    	  ((NewerItemView)object).onStop ();
                                                                      }
                                                                	  container.removeView ((View) object);
                                                                  }
                                                              }
                                                          };
    
    private ArrayList<NewerItemView>               mViews;
    
    private ViewPager                               mViewPager;
    public NewerFragment (Context context)
    {
        super (context);
        initViews ();
    }

    /**
     * The list must be built before setAdapter, because the adapter's getCount and instantiateItem
     * read mViews.
     */
    protected void initViews ()
    {
        LayoutInflater.from (getContext ()).inflate (R.layout.page_newer_indicator, this);
        mViews = generateGuideImageViews ();
        mViewPager = (ViewPager) findViewById (R.id.vpContaner);
        mViewPager.setOnPageChangeListener (mListener);
        mViewPager.setAdapter (mAdapter);
    }
    
    private ArrayList<NewerItemView> generateGuideImageViews ()
    {
        // Assigns the field directly as well as returning it, so the caller's assignment stores
        // the same list again.
        mViews = new ArrayList<NewerItemView> ();
        
        mViews.add (new NewerItemView (getContext (), R.drawable.newer_gude1));
        mViews.add (new NewerItemView (getContext (), R.drawable.newer_gude2));
        mViews.add (new NewerItemView (getContext (), R.drawable.newer_gude3));
        // Only the fourth page gets the enter listener, which also makes its enter button visible.
        mViews.add (new NewerItemView (getContext (), R.drawable.newer_gude4, mEnterListener));
        
        return mViews;
    }
}
