/*
 * An adapter for the suggestion list that holds the suggestion strings and the typed key. Each row
 * is a SearchKeyItemView that highlights the key and carries the shared click listener. setData
 * must be called before the list asks for getCount, because mDatas starts as null.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
    private Context mContext;
    private List<String> mDatas;
    private String mKey;
    private View.OnClickListener mOnClickListener;
    
    public SearchAdapter(Context context){
        mContext = context;
    }
    
    public void setData(List<String> list,String key){
        mDatas = list;
        mKey = key;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, because the strings have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {       
        // The cast holds because getView only ever creates SearchKeyItemView rows for reuse.
        SearchKeyItemView view=(SearchKeyItemView) convertView;
        if (view==null) {
            view=new SearchKeyItemView(mContext);
        }
        view.setText(mDatas.get(position),mKey);
        // With no listener set, reused rows keep whatever listener they had before.
        if (mOnClickListener!=null) {
            view.setOnClickListener(mOnClickListener);
        }
        return view;
    }
    
    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
    }
}
