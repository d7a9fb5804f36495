/*
 * Lists the days of a level plan, each with a title and a progress ring or status icon, followed
 * by a footer row. Day progress comes from a map loaded through ThirtyDayUtils and keyed by level
 * and day index. updateCurrentDay derives the highlighted current day from that map; it runs in
 * the constructor and again on every setData. The click listener is handed to each holder on bind.
 * Because the adapter copies the lists it is given, callers change its data only through setData.
 */
package ixbelia.sixpackabs.absworkout.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.model.LevelProgress;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.holder.EmptyViewHolder;
import ixbelia.sixpackabs.absworkout.adapter.holder.WorkoutItemViewHolder;

public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<LevelPlan> levels;
    private ArrayList<Long> finishedTimes;
    private Context context;

    /**
     * Swapped for the mirrored layout in the constructor when the language is right-to-left; the
     * footer layout is never swapped.
     */
    private int layoutId = R.layout.lw_item_level_list;

    private WorkoutItemViewHolder.OnItemClickListener callback;
    private HashMap<String, LevelProgress> progressMap = new HashMap<>();

    /**
     * Level index and current day index, used by progressOf and by the highlight. currentDay
     * becomes -1 once every day from the last recorded one through day 29 is complete.
     */
    private int levelPos = 0;
    private int currentDay = 0;

    public LevelAdapter(Context context, WorkoutItemViewHolder.OnItemClickListener listener,
                        ArrayList<LevelPlan> levels, ArrayList<Long> finishedTimes) {
        if (LocaleHelper.isRtlLanguage(context)) {
                layoutId = R.layout.lw_item_level_list_rtl;
        }
        // The application context is stored so the adapter holds no activity; onCreateViewHolder
        // also resets this context's locale.
        this.context = context.getApplicationContext();
        this.callback = listener;
        this.levels = new ArrayList<>();
        if (levels != null) {
            this.levels.addAll(levels);
        }
        this.finishedTimes = new ArrayList<>();
        if (finishedTimes != null) {
            this.finishedTimes.addAll(finishedTimes);
        }
        updateCurrentDay();
    }

    /**
     * Starts at the last recorded day and moves forward to the first day below 100 percent, over a
     * fixed 30 days whatever the plan count. For example, a last day of 4 with days 4 and 5 at 100
     * and day 6 at 40 gives 6, and if every day through 29 is at 100 the result is -1. A negative
     * last day gives 0, and a last day of 30 or more skips the loop and is kept as is.
     */
    private void updateCurrentDay() {
        progressMap = ThirtyDayUtils.loadExerciseProgress(context);

        levelPos = ThirtyDayUtils.getLevelPos(context);
        currentDay = ThirtyDayUtils.getLastDay(context);
        if (currentDay > -1) {
            for (int i = currentDay; i < 30; i++) {
                if (progressOf(i) < 100) {
                    currentDay = i;
                    break;
                } else if (i == 29 && progressOf(i) >= 100) {
                    currentDay = -1;
                }
            }
        } else {
            currentDay = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The locale string stored under td_locale, or the current one if none is stored, is
        // reapplied before inflating so row text uses the chosen language.
        String language = PrefsHelper.getString(context, "td_locale", LocaleHelper.getCurrentLocaleString(context));
        LocaleHelper.applyLocaleString(context, language);

        if (type == 1) { // footer
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lw_item_level_list_footer, viewGroup, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(layoutId, viewGroup, false);
            return new WorkoutItemViewHolder(view);
        }
    }

    private int progressOf(int day) {
        // Progress is keyed by "levelPos-day", for example "2-5" for day index 5 of level 2. Missing
        // entries count as 0.
        LevelProgress progress = progressMap.get(levelPos + "-" + day);
        if (progress != null) {
            return progress.progress;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkoutItemViewHolder) {
            LevelPlan plan = levels.get(position);
            WorkoutItemViewHolder viewHolder = (WorkoutItemViewHolder) holder;
            // Set on every bind because holders are recycled between positions.
            viewHolder.listener = callback;

            int dayNumber = 0;
            // A numeric plan name is a 1-based day, so "7" becomes day index 6; an empty or
            // non-numeric name falls back to index 0.
            if (!TextUtils.isEmpty(plan.name) && TextUtils.isDigitsOnly(plan.name)) {
                dayNumber = Integer.parseInt(plan.name) - 1;
            }
            ThirtyDayUtils.setTextSafe(viewHolder.titleText,
                    ThirtyDayUtils.getDayText(context, dayNumber));

            boolean planEmpty = true;
            if (plan.days != null && plan.days.size() > 0) {
                planEmpty = false;
            }

            // Progress is looked up by list position, not by the day parsed from the name, so
            // positions must line up with day indexes.
            int progress = progressOf(position);
            // A plan with no days is a rest day. It shows only an icon and counts as done only at
            // exactly 100, while workout days count as done at 100 or more.
            if (planEmpty) {
                if (progress == 100) {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                } else {
                    if (currentDay == position) {
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_rest_day_current);
                    } else {
                        viewHolder.statusIcon.setImageResource(R.drawable.ic_rest_day_future);
                    }
                }
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                if (progress >= 100) {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setProgress(progress);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.statusIcon.setVisibility(View.GONE);
                }
            }

            // The current day gets the white scheme and every other row the green one. Both
            // branches set the background and all four colors, so a recycled row never keeps the
            // other scheme.
            if (currentDay == position) {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_current);
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.progressBar.setCircleColor(context.getResources().getColor(R.color.progress_bg_white));
                viewHolder.progressBar.setCircleProgressColor(context.getResources().getColor(R.color.progress_white));
                viewHolder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text_white));
            } else {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_normal);
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.index_title_black));
                viewHolder.progressBar.setCircleColor(context.getResources().getColor(R.color.progress_bg_green));
                viewHolder.progressBar.setCircleProgressColor(context.getResources().getColor(R.color.progress_green));
                viewHolder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text_green));
            }

            // Redraws the ring after its colors and progress have changed.
            viewHolder.progressBar.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, which getItemViewType reports as type 1 at index
        // levels.size().
        return levels.size() + 1; // +1 for footer
    }

    @Override
    public int getItemViewType(int position) {
        if (position == levels.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A value of -1 means no day is left to do.
     */
    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * A null argument leaves that list unchanged. The current day is always recalculated, even
     * when nothing was replaced, but a final refresh happens only when at least one list was
     * replaced.
     */
    public void setData(ArrayList<LevelPlan> plans, ArrayList<Long> finishedTimes) {
        boolean updated = false;
        if (plans != null) {
            levels.clear();
            levels.addAll(plans);
            updated = true;
            notifyDataSetChanged();
        }
        if (finishedTimes != null) {
            this.finishedTimes.clear();
            this.finishedTimes.addAll(finishedTimes);
            updated = true;
        }
        updateCurrentDay();
        if (updated) {
            notifyDataSetChanged();
        }
    }
}
