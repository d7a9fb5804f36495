/*
 * Base list adapter over a List of items that all share one row layout. getView takes a ViewHolder
 * from the recycled row or inflates a new one, then hands it to the subclass's convert together
 * with the item and its position.
 */
package com.cylalor.thirtydaylib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Used by reference, so changes to the list show up in the adapter after the next refresh.
     */
    protected List<T> items;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled convertView keeps its holder and cached child views; convert must therefore
        // set every field, or stale values from an earlier row stay visible.
        ViewHolder holder = obtainHolder(i, convertView, viewGroup);
        convert(holder, getItem(i), i);
        return holder.getConvertView();
    }

    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(this.context, convertView, parent, this.layoutId, position);
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
