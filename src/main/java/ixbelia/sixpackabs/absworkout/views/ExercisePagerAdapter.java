/*
 * Builds one progress card per workout level for a ViewPager and reuses card views as pages
 * scroll. loadProgress turns saved per-day progress records into ProgressItem entries, one per
 * level list, each holding a percentage, its text and a days-left label. The constructor and
 * updateData both feed it each level's plan count. instantiateItem takes a spare ViewHolder from
 * recycledViews or inflates a new one, binds the item at that page and returns the holder as the
 * page key. destroyItem detaches the view and returns the holder to the pool; ScalePageTransformer
 * shrinks pages as they move off centre.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.model.LevelProgress;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;

public class ExercisePagerAdapter extends PagerAdapter {
    /**
     * Source of ViewHolder.index values, giving each holder a distinct key in the recycled and
     * active maps.
     */
    private int nextId = 0;
    /**
     * Detached holders waiting for reuse, keyed by their index.
     */
    private Map<Integer, ViewHolder> recycledViews = new HashMap<>();
    private Activity activity;
    private OnItemClickListener listener;
    /**
     * One entry per level, in the order of the level lists; getCount reads its size.
     */
    private List<ProgressItem> items = new ArrayList<>();
    private Map<Integer, ViewHolder> activeViews = new HashMap<>();

    /**
     * Only the size of each level's plan list is used, as that level's total number of days.
     */
    public ExercisePagerAdapter(Activity activity, ArrayList<ArrayList<LevelPlan>> levelPlanList, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        List<Integer> maxList = new ArrayList<>();
        for (int i = 0; i < levelPlanList.size(); i++) {
            maxList.add(levelPlanList.get(i).size());
        }
        loadProgress(maxList);
    }

    public void updateData(ArrayList<ArrayList<LevelPlan>> levelPlanList) {
        Log.i("myLog", "updataAdapter");
        List<Integer> maxList = new ArrayList<>();
        for (int i = 0; i < levelPlanList.size(); i++) {
            maxList.add(levelPlanList.get(i).size());
        }
        loadProgress(maxList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Every page is rebound after updateData, so the cards show the new figures.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their ViewHolder, so a view matches a key when it is that holder's
        // root view.
        return view == ((ViewHolder) object).rootView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder viewHolder = null;
        // Any spare holder will do, since every field it shows is rebound below; removing it from
        // the pool keeps it from being handed out twice.
        if (recycledViews.entrySet().iterator().hasNext()) {
            viewHolder = recycledViews.entrySet().iterator().next().getValue();
        }
        if (null == viewHolder) {
            viewHolder = new ViewHolder(container);
        } else {
            recycledViews.remove(viewHolder.index);
        }

        ProgressItem bean = items.get(position);
        Log.i("myLog", "bean:" + bean + ":::::::itemList:" + items.size());
        if (bean != null) {
            // The listener is replaced on each bind so a reused holder reports the page it now
            // shows.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            int bgRes = 0;
            int levelRes = 0;
            // Levels 0, 1 and 2 pick the cover, icon and label; any other level leaves both
            // resource ids at 0 and the label untouched.
            if (bean.level == 0) {
                bgRes = R.drawable.cover_level_1;
                levelRes = R.drawable.ic_level_1;
                AppUtils.setTextOrEmpty(viewHolder.levelTextView, activity.getString(R.string.beginner));
            } else if (bean.level == 1) {
                bgRes = R.drawable.cover_level_2;
                levelRes = R.drawable.ic_level_2;
                AppUtils.setTextOrEmpty(viewHolder.levelTextView, activity.getString(R.string.intermediate));
            } else if (bean.level == 2) {
                bgRes = R.drawable.cover_level_3;
                levelRes = R.drawable.ic_level_3;
                AppUtils.setTextOrEmpty(viewHolder.levelTextView, activity.getString(R.string.advanced));
            }
            viewHolder.levelIcon.setImageResource(levelRes);
            AppUtils.setTextOrEmpty(viewHolder.progressTextView, bean.progressText);
            AppUtils.setTextOrEmpty(viewHolder.dayLeftView, bean.daysLeftText);
            viewHolder.progressBar.setProgress(bean.progressValue);
            try {
                Glide.with(activity)
                        .load(bgRes)
                        .centerCrop()
                        .into(viewHolder.workoutImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view was inflated without attaching, so it is added to the pager here and removed
        // again in destroyItem.
        container.addView(viewHolder.rootView);
        activeViews.put(viewHolder.index, viewHolder);
        return viewHolder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder viewHolder = (ViewHolder) object;
        activeViews.remove(viewHolder.index);
        ((ViewPager) container).removeView(viewHolder.rootView);
        recycledViews.put(viewHolder.index, viewHolder);
    }

    /**
     * Sums saved progress per level and derives each card's figures. A record's level must equal
     * the index of its plan list, because totals are looked up by loop index; levels with no
     * records get zero progress and all days left. An exception before the list is cleared keeps
     * the old items, while one inside the loop leaves only the levels added so far.
     */
    private void loadProgress(List<Integer> maxList) {
        if (activity == null || maxList == null) {
            return;
        }

        try {
            Map<Integer, DayStats> statsMap = new HashMap<>();
            HashMap<String, LevelProgress> progressMap = ThirtyDayUtils.loadExerciseProgress(activity);
            for (String key : progressMap.keySet()) {
                LevelProgress item = progressMap.get(key);
                if (item != null) {
                    DayStats day = statsMap.get(item.level);
                    if (day == null) {
                        day = new DayStats();
                        statsMap.put(item.level, day);
                    }
                    // Each record is one day's progress; 100 or more counts that day as completed.
                    day.totalProgress += item.progress;
                    if (item.progress >= 100) {
                        day.completedDays++;
                    }
                }
            }

            items.clear();
            for (int i = 0; i < maxList.size(); i++) {
                DayStats day = statsMap.get(i);
                if (day == null) {
                    day = new DayStats();
                }
                int maxDays = maxList.get(i);
                // Equivalent to totalProgress / maxDays: with 30 days, four days at 100 and one at
                // 50 give 450 / 30 = 15.0 percent.
                double progress = day.totalProgress * 100.0 / (maxDays * 100.0);
                // English symbols make the decimal separator a dot, so parseDouble below can read
                // the text back.
                NumberFormat numberFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
                String progressStr = numberFormat.format(progress).replace(",", ".");
                // Continuing the example, 30 minus 4 completed leaves 26; the plural label is used
                // above 1, the singular for 1 or fewer.
                int daysLeft = maxDays - day.completedDays;
                String daysLeftText = daysLeft > 1 ? daysLeft  + " " + activity.getString(R.string.td_days_left) : (daysLeft  + " " + activity.getString(R.string.td_day_left));

                // The bar value truncates the rounded text: 15.96 formats as 16.0 and gives 16,
                // while 15.94 formats as 15.9 and gives 15.
                items.add(new ProgressItem((int) Double.parseDouble(progressStr), progressStr + "%", daysLeftText, i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(activity, "LWIndexActivity设置progress", e, false);
        }
    }

    /**
     * Running totals for one level while reading the saved records.
     */
    class DayStats {
        public int totalProgress = 0;
        public int completedDays = 0;
    }

    /**
     * Everything a card shows for one level, already formatted.
     */
    class ProgressItem {
        public int level;
        public int progressValue;
        public String progressText;
        public String daysLeftText;

        public ProgressItem(int progressValue, String progressText, String daysLeftText, int level) {
            this.progressValue = progressValue;
            this.progressText = progressText;
            this.daysLeftText = daysLeftText;
            this.level = level;
        }
    }

    public static class ScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            Log.i("myLog", "transformPage:" + position);
            float scale = 0;
            if (position < -1) { // [-infinity,-1)
                view.setScaleX(0.9f);
                view.setScaleY(0.9f);
            } else if (position <= 1) { // [-1,1]

                // Scale runs linearly from 1 at the centre to 0.9 one page away: at 0.5 it is 0.95
                // and the page shifts 1.9 pixels toward the centre. At exactly 0 neither
                // translation branch runs, so the page keeps its translation.
                scale = 0.9f + (1 - Math.abs(position)) * (1f - 0.9f);
                view.setScaleX(scale);
                if (position > 0) {
                    view.setTranslationX(-scale * 2);
                } else if (position < 0) {
                    view.setTranslationX(scale * 2);
                }
                view.setScaleY(scale);

            } else {
                view.setScaleX(0.9f);
                view.setScaleY(0.9f);
            }
        }
    }

    public class ViewHolder {
        /**
         * Taken from the adapter's counter when the holder is created and never changed.
         */
        public int index = nextId++;
        public View rootView;
        public ImageView workoutImage;
        public TextView progressTextView;
        public TextView dayLeftView;
        public TextView levelTextView;
        public ProgressBar progressBar;
        public ImageView levelIcon;

        ViewHolder(ViewGroup group) {
            activity.getLayoutInflater();
            rootView =
                    LayoutInflater.from(activity).inflate(R.layout.viewpager_main, group, false);
            workoutImage = rootView.findViewById(R.id.image_workout);
            dayLeftView = rootView.findViewById(R.id.tv_day_left);
            levelTextView = rootView.findViewById(R.id.level_text);
            progressTextView = rootView.findViewById(R.id.tv_progress);
            progressBar = rootView.findViewById(R.id.progress);
            levelIcon = rootView.findViewById(R.id.iv_level);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
