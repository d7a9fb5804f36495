/*
 * Generic list adapter over a List: getView obtains a recycled or new ViewHolder for the layout
 * resource and lets the subclass fill it through bindView. The list is the caller's own object, so
 * changes to it show after notifyDataSetChanged.
 */
package ixbelia.sixpackabs.absworkout.listener.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 此类用于实现<code>ListView</code>,<br/>
 * 使用<code>ViewHolder</code>优化.<br/>
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected final int layoutRes;

    public ItemAdapter(Context context, List<T> items, int layoutRes) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change when items move.
        return position;
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView yields the ViewHolder stored in its tag, so every row handed back
        // must come from this adapter's layout.
        ViewHolder holder = createHolder(position, convertView, parent);
        bindView(holder, getItem(position));
        return holder.getRootView();
    }

    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutRes, position);
    }
}
