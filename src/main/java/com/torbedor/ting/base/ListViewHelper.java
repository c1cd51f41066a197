package com.torbedor.ting.base;

import android.view.View;
import android.widget.ListView;

public class ListViewHelper {
    /**
     * Runs the rebind and puts the list back at the row and offset it showed before.
     */
    public static void bindDataNoRefresh(ListView listView, Runnable rebind) {
        int position = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        int top = first == null ? 0 : first.getTop() - listView.getPaddingTop();
        rebind.run();
        listView.setSelectionFromTop(position, top);
    }
}
