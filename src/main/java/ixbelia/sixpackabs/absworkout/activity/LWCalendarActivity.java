/*
 * Runs the report page: workout totals, a Sunday-to-Saturday check-in strip with completed days
 * marked, a weight chart fragment, and a BMI gauge with height editing. initData uses the views
 * bound in initViews, so initViews must run first. initData builds the week strip and records each
 * day up to today in dayImageMap, keyed by formatted date. markCompletedDays later swaps icons for
 * days that have records between weekStartMillis and weekEndMillis. Values entered in
 * WeightHeightDialog come back through onConfirm, which saves them and recomputes bmi. Back, home
 * and history taps each start another activity and finish this one.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.event.ActionEvent;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.ads.SplashManager;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.googlefit.WeightChartFragment;
import ixbelia.sixpackabs.absworkout.listener.DebouncedClickListener;
import ixbelia.sixpackabs.absworkout.resultpage.dialog.WeightHeightDialog;
import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;
import ixbelia.sixpackabs.absworkout.resultpage.view.BMIView;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.DateStrings;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

/**
 * Lose Weight - 日历（打卡）页面
 * 显示今日、BMI
 *
 */
public class LWCalendarActivity extends BaseActivity implements WeightChartFragment.WeightChangeListener, WeightHeightDialog.InputCallback {

    // 同步
    private TextView syncTitle;
    /**
     * Both sync views are refilled by updateSyncInfo on every onResume.
     */
    private TextView syncDetail;

    // 历史总览
    private TextView totalWorkoutsText;
    /**
     * Filled later on the main thread by caloriesHandler, after loadTotalCalories finishes its
     * background sum.
     */
    private TextView totalCaloriesText;
    private TextView totalTimesText;
    /**
     * Shows the singular or plural label, chosen in initData from the stored workout count.
     */
    private TextView workoutText;

    // 日历
    private LinearLayout calendarView;
    /**
     * Only days up to and including today get an entry, so markCompletedDays can never mark a
     * future day.
     */
    private HashMap<String, ImageView> dayImageMap = new HashMap<>();  // String - 日期；ImageView - 对应那天的未打卡显示
    private long dayStartMillis;    // 当天 TimeUtils.startOfDay()
    private long weekStartMillis;   // 本周开始时间
    /**
     * Equals weekStartMillis plus one day per week_abbr label; with seven labels it is the start
     * of the following Sunday.
     */
    private long weekEndMillis;     // 本周结束时间

    private View bmiEdit;
    private TextView bmiText;
    private TextView heightText;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;
    private View historyText;
    private Button historyButton;
    private View heightLayout;
    private Button heightEditButton;
    private LinearLayout nativeAdLayout;

    private WeightChartFragment weightChartFragment;
    /**
     * Last computed BMI, set to 0 by calculateBmi when weight or height is missing.
     */
    private double bmi;

    private FragmentManager fragmentManager;


    private int maxCount = 10;
    private boolean adLoaded = false;

    private boolean isDataLoaded = false;
    private boolean isActive = true;

    private boolean hasCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        // When the report ad card flag is on, showAds is turned off; the splash manager is loaded
        // either way.
        boolean useCardAd = FeatureFlags.isReportAdCard(this);
        Log.e("-useCardAd-",useCardAd+"----");
        SplashManager.getInstance().load(LWCalendarActivity.this);
        showAds = !useCardAd;

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            hasCreated = savedInstanceState.getBoolean("hasCreate");
        }
        hasCreated = true;

        unitSystem = ThirtyDayPrefs.getWeightUnit(LWCalendarActivity.this);



    }

    @Override
    public int getLayoutId() {
        // Right-to-left locales get a mirrored layout; both layouts must define every ID that
        // initViews looks up.
        if (LocaleHelper.isRtlLanguage(this)){
            return R.layout.lw_activity_calendar_rtl;
        }
        return R.layout.lw_activity_calendar;
    }

    @Override
    public void initViews() {
        syncTitle = findViewById(R.id.sync_data_title);
        syncDetail = findViewById(R.id.sync_data_detail);

        totalWorkoutsText = findViewById(R.id.text_total_workouts);
        totalCaloriesText = findViewById(R.id.text_total_calories);
        totalTimesText = findViewById(R.id.text_total_times);

        workoutText = findViewById(R.id.tv_workout_text);

        calendarView = findViewById(R.id.calendar_view);

        bmiEdit = findViewById(R.id.bmi_edit);
        bmiText = findViewById(R.id.text_bmi);
        heightText = findViewById(R.id.text_height);
        bmiViewLayout = findViewById(R.id.bmi_view_layout);
        historyText = findViewById(R.id.text_history);
        historyButton = findViewById(R.id.button_history);
        heightLayout = findViewById(R.id.layout_height);
        heightEditButton = findViewById(R.id.height_edit);
        nativeAdLayout = findViewById(R.id.view_native_ad1);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, normally the main thread, which lets loadTotalCalories hand its result
     * to the UI.
     */
    private Handler caloriesHandler = new Handler(){

        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            // Only what 0 is sent, from loadTotalCalories with a boxed int in obj; a failed cast
            // or set is caught and logged.
            if(what == 0){
                try {
                    int calories = (int) msg.obj;
                    totalCaloriesText.setText(String.valueOf(Math.round(calories)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sums calories for every record from WorkoutDao.loadWorkouts on a new thread, rounding each
     * record before adding, e.g. 12.4 and 7.6 give 12 + 8 = 20. The total is posted to
     * caloriesHandler because the TextView must only be touched on the main thread.
     */
    private void loadTotalCalories(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int totalCalories = 0;

                List<WorkoutRecord> dayRecords = WorkoutDao.loadWorkouts(LWCalendarActivity.this,true);
                for (WorkoutRecord record : dayRecords) {
                    double calorie = CalorieCalculator.calculateCaloriesForDuration(
                            LWCalendarActivity.this,
                            record.getDuration(),
                            record.getTagValue());
                    totalCalories += Math.round(calorie);
                }

                Message message = Message.obtain();
                message.what = 0;
                message.obj = totalCalories;
                caloriesHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void initData() {
        fragmentManager = getSupportFragmentManager();
        weightChartFragment = WeightChartFragment.newInstance();
        weightChartFragment.setListener(this);
        weightChartFragment.setChartType(0);
        fragmentManager.beginTransaction().replace(R.id.weight_chart, weightChartFragment,"WeightChartFragment").commit();


        loadNativeAd();

        // The history label and the history button log the same events and both open the history
        // page.
        historyText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击records", "");
                FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击records");

                openHistory();
            }
        });

        historyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击records", "");
                FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击records");

                openHistory();
            }
        });

        // The height row, the BMI edit view and the height edit button all open the dialog in mode
        // 1.
        heightLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑height", "");
                FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击编辑height");

                showWeightHeightDialog(1);

            }
        });

        // 日历
        int workoutCount = PrefsHelper.getWorkoutCount(this);

        // Counts of 0 and 1 both use the singular label.
        if (workoutCount <= 1){
            workoutText.setText(getResources().getString(R.string.workout));
        } else {
            workoutText.setText(getResources().getString(R.string.workouts));
        }

        totalWorkoutsText.setText(String.valueOf(workoutCount));

        // Returns at once; the calories text is filled when the background sum arrives.
        loadTotalCalories();

        long totalDuration = PrefsHelper.getTotalDuration(this);
        totalTimesText.setText(ThirtyDayUtils.formatDuration(this, totalDuration));

        // weeks.
        String[] weekAbbrs = getResources().getStringArray(R.array.week_abbr);
        long today = System.currentTimeMillis();
        dayStartMillis = TimeUtils.startOfDay(today);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStartMillis);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so currentDay is 0 to 6, e.g.
        // Wednesday gives 4 - 1 = 3.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;    // 0 is Sunday
        // Steps back DAY_OF_WEEK - 1 days to this week's Sunday, e.g. on Wednesday it adds 1 - 4 =
        // -3 days.
        calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DAY_OF_WEEK));    // 本周日
        weekStartMillis = calendar.getTimeInMillis();

        dayImageMap.clear();
        // The calendar moves forward one day per label, so week_abbr must start with Sunday for
        // labels and dates to line up.
        for (int i = 0; i < weekAbbrs.length; i++) {
            String dayLabel = weekAbbrs[i];
            // Inflating with a null parent drops the item's root layout params, so they are set
            // here; weight 1 gives every day cell an equal share of the row.
            View dayLayout = getLayoutInflater().inflate(R.layout.item_weekly_calendar_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            dayLayout.setLayoutParams(layoutParams);
            TextView dayText = dayLayout.findViewById(R.id.text_week_abbr);
            dayText.setText(dayLabel); // day

            TextView textDate = dayLayout.findViewById(R.id.text_week_date);
            textDate.setText(String.valueOf(calendar.get(Calendar.DATE))); // day

            ImageView imageDay = dayLayout.findViewById(R.id.image_week_day);
            // Past days and today start as not completed and are registered for markCompletedDays;
            // later days only get the future icon.
            if (i <= currentDay) {
                imageDay.setImageResource(R.drawable.ic_calendar_not_completed);
                // save date key -> view
                dayImageMap.put(DateStrings.formatDate(calendar.getTimeInMillis()), imageDay);

                // Today's date number is also drawn in the main blue.
                if (i == currentDay){
                    textDate.setTextColor(getResources().getColor(R.color.td_main_blue));
                }
            } else {
                imageDay.setImageResource(R.drawable.ic_calendar_future);
            }

            calendarView.addView(dayLayout);
            calendar.add(Calendar.DATE, 1);

        }

        // A tap anywhere on the strip opens the history page, the same as the history label and
        // button.
        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        // weekEnd
        weekEndMillis = calendar.getTimeInMillis();

        // Marking runs 300 ms later on the main thread, after weekStartMillis and weekEndMillis
        // are set; uiHandler is a field set at construction, so it exists here though declared
        // further down.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                markCompletedDays();

            }
        },300);


        bmiEdit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑bmi", "");
                FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击编辑bmi");

                showWeightHeightDialog(1);

            }
        });

        heightEditButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击编辑height", "");
                FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击编辑height");

                showWeightHeightDialog(1);

            }
        });

        // The gauge is created in code and added to its layout before initBmiView calls setters on
        // it.
        bmiView = new BMIView(LWCalendarActivity.this);
        bmiViewLayout.addView(bmiView);
        initBmiView();

        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this)));

    }

    private Handler uiHandler = new Handler();

    /**
     * Asks WorkoutDao for records grouped by day key within the week bounds and flips the icon of
     * every key also found in dayImageMap; keys for other days are ignored. The DAO's keys must
     * match DateStrings.formatDate exactly for any day to be marked.
     */
    private void markCompletedDays() {
        // With an empty map nothing could match, so the query is skipped.
        if (dayImageMap.size() > 0) {
            // 非空检测
            Map<String, ? extends List<WorkoutRecord>> week = WorkoutDao.groupWorkoutsByDay(LWCalendarActivity.this,weekStartMillis, weekEndMillis);
            Set<String> keySet = week.keySet();
            for (String day : keySet) {
                if (dayImageMap.containsKey(day)) {
                    ImageView imageDay = dayImageMap.get(day);
                    imageDay.setImageResource(R.drawable.ic_calendar_completed);
                }
            }
        }
    }

    @Override
    public void initListeners() {

            getSupportActionBar().setTitle(getString(R.string.report_center_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button logs the tap and returns to the index page, then still passes
        // the item to super.
        if (item.getItemId() == android.R.id.home) {
            EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击返回", "左上角");
            FirebaseTracker.logClick(LWCalendarActivity.this, "LWCalendarActivity-点击返回");

            goBackToIndex();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back also returns to the index page, but logs only to EventLogger, then passes
        // the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.logEvent(LWCalendarActivity.this, "LWCalendarActivity", "点击返回", "硬件返回");
            goBackToIndex();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the index page as a new activity and finishes this one.
     */
    private void goBackToIndex() {
        startActivity(new Intent(LWCalendarActivity.this, LWIndexActivity.class));
        finish();
    }

    /**
     * 更新同步状态
     */
    private void updateSyncInfo(){
        // An empty stored account name falls back to the keep-in-cloud prompt string.
        String accountName = ThirtyDayPrefs.getString(this,"user_account_name", "");
        if (TextUtils.isEmpty(accountName)){
            accountName = getString(R.string.setting_keep_in_cloud);
        }
        syncTitle.setText(accountName);
        syncDetail.setText(AppUtils.getLastSyncText(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so returning from elsewhere shows the latest account and sync
        // time.
        updateSyncInfo();
        SplashManager.getInstance().onResume();

    }

    @Override
    public void onDestroy() {
        isActive = false;
        SplashManager.getInstance().release(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasCreate",hasCreated);
        super.onSaveInstanceState(outState);
    }

    ///---------------- BMI ////////--------------


    private void showWeightHeightDialog(int mode){
        // Hides the soft keyboard, then shows the dialog prefilled with the saved units, the
        // repository's latest weight and the last height, with this activity as the callback. An
        // IllegalStateException from any of these steps is caught and logged, and the dialog is
        // then not shown.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
            WeightHeightDialog dialog = new WeightHeightDialog();
            dialog.setupWithButtonText(ThirtyDayPrefs.getWeightUnit(this), WeightRepository.getLatestWeight(this), ThirtyDayPrefs.getHeightUnit(this), ThirtyDayPrefs.getLastInputHeight(this), this, getString(R.string.rp_save));
            dialog.setMode(mode);
            dialog.show(getSupportFragmentManager(),
                    "InputWeightHeightDialog");
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Each value is stored only when greater than 0, so a 0 or negative entry keeps the old one.
     * BMI and its text visibility are recomputed only when both values are positive. Today's body
     * stats are saved from prefs and the chart is redrawn in every case.
     */
    @Override
    public void onConfirm(double weight, double height) {
        boolean weightChanged = false;
        boolean heightChanged = false;
        if (Double.compare(weight, 0) > 0) {
            ThirtyDayPrefs.setLastInputWeight(LWCalendarActivity.this,(float) weight);
            weightChanged = true;
        }

        if (Double.compare(height, 0) > 0) {
            ThirtyDayPrefs.setLastInputHeight(LWCalendarActivity.this, (float) height);
            heightChanged = true;
        }

        if (weightChanged && heightChanged) {
            calculateBmi(weight, height);
            updateBmiTextVisibility();
        }

        // Always writes today's record from the prefs values, even when neither input was stored.
        saveBodyStats();
        if (weightChartFragment != null){
            weightChartFragment.redrawChart();
        }

        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this)));

    }

    @Override
    public void onCancelled() {
        // ignored.
    }

    @Override
    public void onWeightUnitChanged(int unit) {
        ThirtyDayPrefs.setWeightUnit(LWCalendarActivity.this, unit);
    }

    @Override
    public void onHeightUnitChanged(int unit) {
        ThirtyDayPrefs.setHeightUnit(LWCalendarActivity.this, unit);
        // formatHeight reads the unit preference, so the height text is rebuilt right after the
        // unit changes.
        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this)));
    }

    /**
     * Takes weight from WeightRepository's latest record, not the last dialog input, and height
     * from prefs.
     */
    private void updateBmi(){
        double weightLb = WeightRepository.getLatestWeight(LWCalendarActivity.this);
        double height = ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this);
        calculateBmi(weightLb, height);
    }

    /**
     * @param weight in pound.
     * @param height in cm.
     */
    private void calculateBmi(double weight, double height){
        // no weight or no height, bmi.
        if ((weight <= 0) || (height <= 0)){
            // Missing weight or height shows 0.0 and returns before updateBmiVisibility, so the
            // gauge keeps its current visibility.
            bmi = 0;
            bmiView.setBMIValue(bmi);
            bmiText.setText(String.format("%.1f", bmi));
            return;
        }


        // Pounds to kilograms and centimetres to metres, e.g. 154 lb and 175 cm give 69.85 kg /
        // (1.75 × 1.75) ≈ 22.8.
        double weightKg = weight / UnitConverter.KILO_TO_POUNDS_RATIO;
        double heightM = height / 100;

        if (heightM != 0) {
            bmi = weightKg / (heightM * heightM);
            bmiView.setBMIValue(bmi);
            bmiText.setText(String.format("%.1f", bmi));
        }

        updateBmiVisibility();
    }

    /**
     * With height unset the text and gauge are GONE while their layout is INVISIBLE, so the layout
     * keeps its space.
     */
    private void updateBmiVisibility(){
        if(isHeightNotSet()){
            bmiText.setVisibility(View.GONE);
            bmiViewLayout.setVisibility(View.INVISIBLE);
            bmiView.setVisibility(View.GONE);
        } else {
            bmiText.setVisibility(View.VISIBLE);
            bmiViewLayout.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Toggles only the number text; the gauge's visibility is left unchanged.
     */
    private void updateBmiTextVisibility() {
        if(isHeightNotSet()){
            bmiText.setVisibility(View.GONE);
        } else {
            bmiText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves under today's day start, so every save on the same day uses the same timestamp.
     */
    private boolean saveBodyStats() {
        double currentWeight = ThirtyDayPrefs.getLastInputWeight(LWCalendarActivity.this);
        double currentHeight = ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this);

        long today = System.currentTimeMillis();

        return WeightRepository.saveWeightWithHeight(LWCalendarActivity.this, TimeUtils.startOfDay(today), currentWeight, currentHeight);
    }

    private boolean isHeightNotSet(){
        // Heights below 0.001, including 0, count as not set.
        return Double.compare(ThirtyDayPrefs.getLastInputHeight(LWCalendarActivity.this), 0.001) < 0;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 展示格式化后的身高。
     * @param height Height in cm.
     * @return Formatted.
     */
    private String formatHeight(double height){
        // Unit value 3 takes the feet-and-inches branch; any other unit is converted with
        // UnitConverter.toBaseUnit and shown in cm with one decimal.
        int unit = ThirtyDayPrefs.getHeightUnit(this);
        String formattedHeight;
        if (unit == 3){
            double baseHeight = UnitConverter.toBaseUnit(height, unit);
            Pair<Integer, Double> feetInches = UnitConverter.toFeetInches(baseHeight);
            // Inches go through String.valueOf(double), so they always show a decimal part, such
            // as 9.0.
            formattedHeight = String.valueOf((int) feetInches.first) + " " + getString(R.string.rp_ft);
            formattedHeight += " " + String.valueOf((double) feetInches.second) + " " + getString(R.string.rp_in);

        } else {
            double baseHeight = UnitConverter.toBaseUnit(height, unit);
            formattedHeight = UnitConverter.formatDecimal(1, baseHeight) + " " + getString(R.string.rp_cm);
        }
        return formattedHeight;
    }

    @Override
    public void onWeightChanged() {
        // Called by the weight chart fragment; recomputes BMI from the repository's latest weight.
        updateBmi();
        updateBmiTextVisibility();
    }

    public void initBmiView() {
        // Both colours are fully transparent ARGB, so the gauge shows no background or unit text
        // colour.
        bmiView.setViewBackGroundColor("#00000000");
        bmiView.setUnitTextColor("#00000000");

        updateBmi();


        updateBmiTextVisibility();

    }

    /**
     * Finishes this page; the history page returns by starting a fresh calendar activity.
     */
    private void openHistory(){
        startActivity(new Intent(this, LWHistoryActivity.class));
        finish();
    }

    private void loadNativeAd(){
        // Also rerun when an ActionEvent of type 1 arrives.
        SplashManager.getInstance().show(this, nativeAdLayout );
    }

    @Override
    public void onPause() {
        SplashManager.getInstance().onPause();
        super.onPause();
    }

    private int unitSystem;
    /**
     * Delivered on the main thread; only event type 1 reloads the ad, other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ActionEvent event) {
        if (event.type == 1){
            loadNativeAd();
        }

    }

    @Override
    public String getActivityName() {
        return "Lose Weight日历页";
    }
}
