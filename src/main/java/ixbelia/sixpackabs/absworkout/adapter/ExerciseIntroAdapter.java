/*
 * Shows a list of exercises, each row with a name, a count or duration and an animated image, plus
 * a footer row, and opens a detail dialog when a row is tapped. Each entry is an IntPair whose
 * first value is both the exercise id and the view type, with -100 picking the footer layout. The
 * same id keys the guide-tip and image-frame maps loaded in the constructor. Every ActionPlayer
 * made by a row holder is kept in imageLoaders so pauseAll and releaseAll also reach players of
 * rows that are off screen. releaseAll destroys those players and clears both tracking lists.
 */
package ixbelia.sixpackabs.absworkout.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.guidetips.ExerciseInfo;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.util.ActionPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.views.ExerciseInfoDialog;

public class ExerciseIntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<IntPair> actions;
    private int lastPosition = 0;
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Filled by each ActionViewHolder constructor, so there is one player per created row holder,
     * not one per position; pauseAll and releaseAll walk this list.
     */
    public ArrayList<ActionPlayer> imageLoaders = new ArrayList<>();
    /**
     * Only action row holders are added here and footer holders are not, so releaseAll detaches
     * only action rows.
     */
    public ArrayList<RecyclerView.ViewHolder> holders = new ArrayList<>();
    private Map<Integer, ExerciseInfo> guideTips = new HashMap<>();
    private Map<Integer, ItemList> actionInfos;

    public ExerciseIntroAdapter(Activity context, ArrayList<IntPair> actions) {
        this.context = context;
        this.actions = actions;
        // Both maps are keyed by the exercise id in IntPair.first. A missing guide tip makes
        // onBindViewHolder leave the row unbound, and a missing image group hands the player
        // whatever the map returns.
        guideTips = ExerciseResources.getGuideTips(context);
        actionInfos = ExerciseResources.getImageGroups(context, actions);
    }

    /**
     * Pauses every tracked player without releasing it; onBindViewHolder unpauses a row's player
     * again when that row is bound.
     */
    public void pauseAll() {
        if (imageLoaders != null) {
            for (ActionPlayer loader : imageLoaders) {
                if (loader != null) {
                    loader.setPaused(true);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        // Replaces the activity given to the constructor with the RecyclerView's context, which
        // the click handler later casts to AppCompatActivity.
        context = viewGroup.getContext();
        // -100 is what getItemViewType reports for an entry whose first value is -100; every other
        // id shares the action row layout.
        if (type != -100) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lw_item_action_intro_list, viewGroup, false);
            ActionViewHolder viewHolder = new ActionViewHolder(view);
            holder = viewHolder;
            holders.add(viewHolder);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lw_item_action_intro_list_footer, viewGroup, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    public void releaseAll(){
        if (imageLoaders != null) {
            for (ActionPlayer loader : imageLoaders) {
                if (loader != null) {
                    loader.destroy();
                }
            }
            imageLoaders.clear();
        }

        if (holders != null) {
            for (RecyclerView.ViewHolder holder : holders) {
                if (holder != null) {
                    detachView(holder.itemView);
                }
            }
            holders.clear();
        }
    }

    /**
     * Removes all children of the view's parent, not only this view. A failure such as a parent
     * that is not a ViewGroup is printed and then ignored.
     */
    private void detachView(View view) {
        if (view != null && view.getParent() != null) {
            try {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Because the exercise id is the view type, RecyclerView recycles holders only between rows of
     * the same exercise; a null entry falls back to the default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (actions != null) {
            IntPair pair = actions.get(position);
            if (pair != null) {
                return pair.first;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer holders get no binding.
        if (viewHolder instanceof ActionViewHolder) {
            ActionViewHolder holder = ((ActionViewHolder) viewHolder);
            final IntPair pair = actions.get(position);
            if (pair == null) {
                return;
            }
            // When the entry or its guide tip is missing, the method returns early, so the
            // recycled holder keeps its old text, image and click listener.
            ExerciseInfo information = guideTips.get(pair.first);
            if (information == null) {
                return;
            }
            holder.nameText.setText(information.name);
            String countLabel;
            // With unit "s", the second value is a duration passed to AppUtils.formatDuration; any
            // other unit shows it as a repeat count, so 12 gives "x 12".
            if (TextUtils.equals(information.unit, "s")) {
                countLabel = AppUtils.formatDuration(pair.second);
            } else {
                countLabel = "x " + pair.second;
            }
            holder.countText.setText(countLabel);
            if (holder.imageLoader != null) {
                ItemList itemList = actionInfos.get(pair.first);
                holder.imageLoader.setFrames(itemList);
                // Frames are set before playback starts, and the player is unpaused so that a row
                // paused by pauseAll plays again once it is rebound.
                holder.imageLoader.startPlayback();
                holder.imageLoader.setPaused(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets a copy of the list, so the adapter's own list is untouched.
                    // When there are two or more entries, the copy drops its last one, and
                    // position still points at the same entry because only the tail is removed.
                    ArrayList<IntPair> removed = new ArrayList<IntPair>(actions);
                    if (removed != null && removed.size() > 1) {
                        removed.remove(removed.size() - 1);
                    }
                    ExerciseInfoDialog dialog = new ExerciseInfoDialog(removed, position);
                    // The context set in onCreateViewHolder must be an AppCompatActivity,
                    // otherwise this cast throws ClassCastException.
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DialogExerciseInfo");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (actions == null) return 0;
        return actions.size();
    }

    /**
     * An inner class, so its constructor can use the adapter's context and register its new player
     * in imageLoaders.
     */
    public class ActionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public ImageView imageView;
        public ActionPlayer imageLoader;

        public ActionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_action_name);
            imageView = itemView.findViewById(R.id.tv_action_image);
            LinearLayout.LayoutParams imageParams = ((LinearLayout.LayoutParams) imageView.getLayoutParams());
            imageView.setLayoutParams(imageParams);
            imageLoader = new ActionPlayer(context, imageView, 100, 100);
            imageLoaders.add(imageLoader);
            countText = itemView.findViewById(R.id.tv_action_num);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
