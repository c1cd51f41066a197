/*
 * Flattens titled child adapters into one list in which each category shows a header row followed
 * by its child's rows. Every position method walks the categories in insertion order and subtracts
 * each category's size (child count plus one) until the position lands inside one. It then
 * delegates with the position minus one for the header. View type 0 is kept for headers, and each
 * child's types are shifted past the types of earlier children, so recycled views go back only to
 * the adapter that built them. Subclasses supply the header view.
 */
package com.torbedor.ting.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *
 *
 *
 * 在分类的adapter里，这里分别是view type的index。
 *  0 代表行标题
 *  其他每种分类的行view type为该分类adapter的view type加上1及之前各分类的view type数量。
 *
 *  子类负责行标题view的构建
 *
 * </pre>
 *
 */
public abstract class CategoryAdapter extends BaseAdapter {

    /**
     * The order of this list is the display order; addCategory appends, so categories appear in
     * the order they were added.
     */
    private List<Category> categories = new ArrayList<Category>();

    public void addCategory(String title, Adapter adapter) {
        categories.add(new Category(title, adapter));
    }

    public void clear() {
        categories.clear();
    }

    public int getCount() {
        int total = 0;
        for (Category category : categories) {
            total += category.getAdapter().getCount() + 1; // Add one to count
            // for caption
        }
        return total;
    }

    /**
     * With A holding 2 items and B holding 3, position 4 skips A's 3 rows, becomes 1 in B and
     * returns B's item 0; header positions return the Category and positions past the end return
     * null.
     */
    public Object getItem(int position) {
        for (Category category : categories) {
            if (position == 0)
                return category;
            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return category.getAdapter().getItem(position - 1);
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Category category : categories) {
            total += category.getAdapter().getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // If A has 2 view types, B's rows get 3 plus B's own type, and -1 marks a position past
        // the end.
        int typeOffset = 1;
        for (Category category : categories) {
            if (position == 0)
                return 0;
            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return typeOffset
                        + category.getAdapter().getItemViewType(position - 1);
            position -= size;
            typeOffset += category.getAdapter().getViewTypeCount();
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int categoryIndex = 0;
        for (Category category : categories) {
            if (position == 0)
                return getTitleView(category.getTitle(), categoryIndex,
                        convertView, parent);
            int size = category.getAdapter().getCount() + 1;
            if (position < size)
                return category.getAdapter().getView(position - 1, convertView,
                        parent);
            position -= size;
            categoryIndex++;
        }
        return null;
    }

    protected abstract View getTitleView(String title, int index,
                                         View convertView, ViewGroup parent);
}
