/*
 * Row helper that inflates a layout once, stores itself in the root view's tag and caches child
 * lookups by id, so a recycled row reuses both its views and its cache.
 */
package ixbelia.sixpackabs.absworkout.listener.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 <code>ViewHolder</code><br/>
 */
public class ViewHolder {

    private final SparseArray<View> views;

    private View rootView;

    private int position;

    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        this.rootView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        // The tag is what obtain reads back when the list hands this row in again as convertView.
        this.rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                    int layoutRes, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutRes, position);
        } else {
            // The position stays the one from creation; it is not updated when the row is reused.
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A view that findViewById does not find is stored as null and searched for again on each
        // call.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

}
