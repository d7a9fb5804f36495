/*
 * Fills a ListView of settings rows from SettingItem objects, each drawn from one layout whose
 * sections are shown or hidden by item type. Type 5 is a non-clickable subtitle and type 6 a large
 * cloud-sync row. Every other type is a normal row, where type 0 hides the button area and type 2
 * shows a switch set from the item. The views of each inflated row are found once and kept in a
 * SettingViewHolder stored as the row's tag. After the type-specific part, detail text and the
 * small icon are set for every type.
 */
package ixbelia.sixpackabs.absworkout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.LocaleHelper;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.SettingItem;

public class SettingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SettingItem> items;

    private int mode = 0; // selects the status icon of the cloud item

    public SettingAdapter(Context context, ArrayList<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Subtitle rows report themselves as disabled, so the list does not treat them as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        if (items.get(position).getType() == 5) {
            // sub-title
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SettingViewHolder holder = null;
        // A new row is inflated only when no view is offered for reuse. Its view lookups are
        // stored in the tag, so later calls skip findViewById.
        if (convertView == null) {

            // The layout direction is chosen only at inflation, so a recycled row keeps the
            // direction it was inflated with.
            if (!LocaleHelper.isRtlLanguage(context)) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.setting_list_item_subtitle, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            holder = new SettingViewHolder();
            holder.subTitleView = convertView
                    .findViewById(R.id.sub_title);
            holder.itemLayout = convertView
                    .findViewById(R.id.item_layout);
            holder.itemText = convertView.findViewById(R.id.item);
            holder.buttonLayout = convertView
                    .findViewById(R.id.item_button_layout);
            holder.radioSwitch = convertView.
                    findViewById(R.id.item_radio);
            holder.detailText = convertView.findViewById(R.id.item_detail);
            holder.iconView = convertView
                    .findViewById(R.id.icon);

            holder.largeIconLayout = convertView.findViewById(R.id.ly_large_icon);
            holder.largeIcon = convertView
                    .findViewById(R.id.iv_large_icon);
            holder.largeItemText = convertView.findViewById(R.id.tv_large_item);
            holder.syncTimeText = convertView.findViewById(R.id.tv_sync_time);
            holder.statusIcon = convertView.findViewById(R.id.iv_status);

            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        SettingItem item = items.get(pos);

        // Subtitle rows hide both other sections and show only the title.
        if (item.getType() == 5) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.GONE);
            holder.subTitleView.setText(item.getTitle());
        } else if (item.getType() == 6) {
            holder.subTitleView.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.VISIBLE);
            // A non-empty sync id marks the cloud row as linked, with a green icon, a visible
            // status icon and primary-colored text. Otherwise the row gets a gray icon, a hidden
            // status icon and gray text.
            if (!TextUtils.isEmpty(item.getSyncId())) {
                holder.largeIcon.setVisibility(View.VISIBLE);
                holder.largeIcon.setImageResource(R.drawable.ic_sync_cloud_small_green);
                holder.statusIcon.setVisibility(View.VISIBLE);

                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.largeIcon.setImageResource(R.drawable.ic_sync_cloud_small_gray);
                holder.statusIcon.setVisibility(View.GONE);

                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.gray9a));
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                holder.largeItemText.setText(item.getTitle());
            } else {
                holder.largeItemText.setText(context.getString(R.string.setting_keep_in_cloud));
            }
            // When there is no detail but a sync id is present, the sync text is not set here and
            // keeps what the recycled row last showed.
            if (!TextUtils.isEmpty(item.getDetail())) {
                holder.syncTimeText.setText(item.getDetail());
            } else {
                if (TextUtils.isEmpty(item.getSyncId())) {
                    holder.syncTimeText.setText(context.getString(R.string.setting_save_data_drive));
                }
            }

            // A mode other than 0 or 1 leaves the status icon's previous image.
            if (mode == 0) {
                holder.statusIcon.setImageResource(R.drawable.ic_update_white_24dp);
            } else if (mode == 1) {
                holder.statusIcon.setImageResource(R.drawable.ic_autorenew_white_24dp);
            }

        } else {
            holder.subTitleView.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.largeIconLayout.setVisibility(View.GONE);
            holder.itemText.setText(item.getTitle());
            // Types other than 0 and 2 leave the button area as the recycled row had it.
            switch (item.getType()) {
                case 0: {
                    holder.buttonLayout.setVisibility(View.GONE);
                }
                break;
                case 2: {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.radioSwitch.setVisibility(View.VISIBLE);
                    Log.v("RADIOBUGTONS", "position = " + pos + ", isChecked = " + item.isChecked());
                    // The switch is detached while its checked state is set, then added back at
                    // the end of buttonLayout.
                    holder.buttonLayout.removeView(holder.radioSwitch);
                    holder.radioSwitch.setChecked(item.isChecked());
                    holder.buttonLayout.addView(holder.radioSwitch);
                    holder.detailText.setVisibility(View.GONE);
                }
                break;
            }
        }
        // Runs for every type after the branch above, so a non-empty detail shows detailText again
        // even after type 2 hid it. getDetail must not return null, or equals throws
        // NullPointerException.
        if (!item.getDetail().equals("")) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getDetail());
        } else {
            holder.detailText.setVisibility(View.GONE);
        }
        // An icon resource of 0 means no icon and hides the view.
        if (item.getIconRes() != 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(item.getIconRes());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds one row's views. It is created once per inflated row and read back from the row's tag
     * on reuse.
     */
    class SettingViewHolder {
        private TextView subTitleView;
        private RelativeLayout itemLayout;
        private ImageView iconView;
        private TextView itemText;
        private RelativeLayout buttonLayout;
        private SwitchCompat radioSwitch;
        private TextView detailText;

        private LinearLayout largeIconLayout;
        private ImageView largeIcon;
        private TextView largeItemText;
        private TextView syncTimeText;
        private ImageView statusIcon;
    }
}
