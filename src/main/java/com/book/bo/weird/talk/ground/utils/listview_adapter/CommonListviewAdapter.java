/*
 * Adapts a list to a ListView. getView gets a row holder, reusing convertView's when there is one,
 * and passes it to convert with the item and its position. The list is held as given, not copied,
 * so the caller's changes show once it calls notifyDataSetChanged.
 */
package com.book.bo.weird.talk.ground.utils.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list the caller keeps: rows are inflated from one layout and filled by
 * convert(). Java so that subclasses may take the item as nullable or not.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    private final List<T> mData;

    public CommonListviewAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    public abstract void convert(ListviewViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is the recycled row, or null when the ListView needs a new one.
        ListviewViewHolder holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
