/*
 * Binds a list of SettingItem entries to ListView rows, reusing each row's child views through a
 * holder kept in the row's tag. Type 5 items render as a disabled header showing only the
 * upper-cased title; all others show the title row, where type 0 hides the button area and type 2
 * shows a switch mirroring isChecked. Detail text and icon appear only when the item supplies a
 * non-empty detail or a non-zero icon resource. The row layout, right-to-left or not, is picked
 * from the context's language when a row is first inflated.
 */
package ixbelia.sixpackabs.absworkout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.LocaleHelper;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.SettingItem;

public class SimpleSettingAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept by reference, so count, items and rows all read
     * that same list.
     */
    private ArrayList<SettingItem> items;
    private Context context;


    public SimpleSettingAdapter(Context context, ArrayList<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public boolean isEnabled(int position) {
        // type 5 is a section title row
        return this.items.get(position).getType() != 5;
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they change whenever the list is reordered.
        return pos;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SettingViewHolder holder = null;

        // The language check runs only when a new row is inflated; a recycled row keeps the layout
        // it was created with.
        if (convertView == null) {
            if(LocaleHelper.isRtlLanguage(context))
            {
              convertView = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            } else
            {
              convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            }
            holder = new SettingViewHolder();

            holder.subTitle = convertView.findViewById(R.id.sub_title);

            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.item = convertView.findViewById(R.id.item);
            holder.itemButtonLayout = convertView.findViewById(R.id.item_button_layout);
            holder.itemRadio = convertView.findViewById(R.id.item_radio);
            holder.itemDetail = convertView.findViewById(R.id.item_detail);

            holder.icon = convertView.findViewById(R.id.icon);

            // The holder goes into the tag so a recycled convertView can skip the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        // Every view's visibility is set again below, because a recycled row may still carry the
        // state of a different item type.
        SettingItem item = this.items.get(pos);
        if (item.getType() == 5) {

            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);

            // Header rows upper-case the title with the default locale and hide the whole item
            // layout, including its detail and icon views.
            holder.subTitle.setText(item.getTitle().toUpperCase());
        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.item.setText(item.getTitle());

            // Only types 0 and 2 change the button area here; any other type leaves it as the
            // recycled row had it.
            switch (item.getType()) {
                case 0:
                    holder.itemButtonLayout.setVisibility(View.GONE);
                    break;
                case 2:

                    holder.itemButtonLayout.setVisibility(View.VISIBLE);
                    holder.itemRadio.setVisibility(View.VISIBLE);

                    Log.v("RADIOBUGTONS", "position = " + pos + ", isChecked = " + item.isChecked());

                    // The switch is taken out of its layout, given this item's checked state and
                    // then appended again at the end of that layout.
                    ViewGroup buttonLayout = holder.itemButtonLayout;
                    buttonLayout.removeView(holder.itemRadio);

                    holder.itemRadio.setChecked(item.isChecked());

                    buttonLayout.addView(holder.itemRadio);
                    holder.itemDetail.setVisibility(View.GONE);
                    break;
            }
        }


        // getDetail must not return null, since equals is called on it directly; an empty string
        // hides the detail view, even for type 2 rows.
        if (!item.getDetail().equals("")) {
            holder.itemDetail.setVisibility(View.VISIBLE);
            holder.itemDetail.setText(item.getDetail());
        } else {
            holder.itemDetail.setVisibility(View.GONE);
        }

        // A resource id of 0 means no icon, so the view is hidden rather than left showing a
        // recycled image.
        if (item.getIconRes() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;

    }

    class SettingViewHolder {
        /**
         * 子标题view
         */
        private TextView subTitle;

        /**
         * 选项
         */
        private RelativeLayout itemLayout;
        /**
         * 标题
         */
        private TextView item;
        /**
         * 按钮布局
         */
        private RelativeLayout itemButtonLayout;
        /**
         * 开关按钮
         */
        private SwitchCompat itemRadio;
        /**
         * 详情文字
         */
        private TextView itemDetail;
        /**
         * 图标
         */
        private ImageView icon;
    }
}
