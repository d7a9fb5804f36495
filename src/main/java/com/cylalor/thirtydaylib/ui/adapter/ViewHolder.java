/*
 * Wraps one inflated row view and stores itself as that view's tag, so a recycled row hands back
 * the same holder. Child views are looked up by id once and then served from a SparseArray cache.
 */
package com.cylalor.thirtydaylib.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    private Context context;
    private View convertView;
    private int position;
    private final SparseArray<View> views;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        // Inflated with attachToRoot false, so the parent's layout params apply but the ListView
        // adds the row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // Reuse relies on the tag set in the constructor; the stored position is not updated for a
        // recycled row.
        return convertView == null ? new ViewHolder(context, parent, layoutId, position) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return this.convertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.convertView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // The cast is unchecked, so a mismatched target type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String value) {
        // A null or empty value clears the text instead of leaving the previous row's text;
        // returns this so calls can be chained.
        if (!TextUtils.isEmpty(value)) {
            ((TextView) getView(viewId)).setText(value);
        } else {
            ((TextView) getView(viewId)).setText("");
        }
        return this;
    }
}
