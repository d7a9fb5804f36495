/*
 * Shows one calendar year of stored weight records as a horizontally scrolling line chart, with
 * current, heaviest and lightest readouts and the saved height, and takes new values from weight
 * and height dialogs. Dialog results are written to ThirtyDayPrefs and WeightRepository, then
 * redrawChart builds a fresh CombinedChart and populateChart lays out one x slot per day of
 * selectedTime's year. The data set is built on a single background thread, and the data, the
 * readouts and a DataLoadedCallback are then posted back to the UI thread. Scrolling past either
 * edge loads the previous or next year and moves the viewport to that year's last or first data
 * day. The views must be bound in onCreateView before updateLayout, redrawChart or populateChart
 * run, because all three write to them.
 */
package ixbelia.sixpackabs.absworkout.googlefit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.cylalor.thirtydaylib.util.UnitUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.LocalDate;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.base.App;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.listener.DebouncedClickListener;
import ixbelia.sixpackabs.absworkout.model.UserStatus;
import ixbelia.sixpackabs.absworkout.resultpage.dialog.WeightHeightDialog;
import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;
import ixbelia.sixpackabs.absworkout.views.weightsetdialog.WeightSetDialog;
import ixbelia.sixpackabs.absworkout.views.weightsetdialog.WeightUnitConverter;

/**
 * The fragment is its own callback for both dialogs, so saved weights arrive in onWeightSaved and
 * height edits arrive in onConfirm.
 */
public class WeightChartFragment extends Fragment
        implements
        View.OnClickListener,
        WeightHeightDialog.InputCallback,
        WeightSetDialog.WeightDialogListener {

    /**
     * Hosts implement this to refresh when stored weight or height changes; it fires from
     * onConfirm, onWeightSaved and right after a unit is picked in onDateSelected.
     */
    public interface WeightChangeListener {
        void onWeightChanged();
    }

    /**
     * May be null; every call site checks it before calling.
     */
    WeightChangeListener listener;

    public WeightChangeListener getListener() {
        return listener;
    }
    public void setListener(final WeightChangeListener listener) {
        this.listener = listener;
    }
    /**
     * Snapshot of the weight unit pref, taken in onCreateView; onDialogClosed compares it with the
     * pref and reloads only when they differ. 0 means pounds and any other value means kilograms,
     * as populateChart and formatWeight show.
     */
    private int weightUnit;
    private TextView weightUnitText;
    /**
     * Replaced by a new instance on every redrawChart; the old chart is removed from chartLayout
     * at that point.
     */
    private CombinedChart chart;
    private Activity activity;
    private LinearLayout chartLayout;

    /**
     * Readouts for left-to-right layouts; updateWeightTexts always fills these and the rtl set
     * together, and updateLayout decides which row is visible.
     */
    private TextView currentWeightText,heaviestWeightText,lightestWeightText;
    private TextView rtlCurrentWeightText,rtlHeaviestWeightText,rtlLightestWeightText;
    private TextView heightText;
    private Button heightEditButton;
    private View addWeightView;
    private LinearLayout normalLayout, rtlLayout;
    private View rootView;
    private ExecutorService executor = Executors.newSingleThreadExecutor();//子线程绘图

    //设置坐标轴长度
    private final double minKg = 30;
    /**
     * Kilogram clamp bounds for the y axis; buildChartData never lets the axis go outside 30 to
     * 230.
     */
    private final double maxKg = 230;
    private final double midRange = 130;
    /**
     * Pound clamp bounds, close to the kilogram ones converted: 30 kg × 2.2046 ≈ 66 lbs and 230 kg
     * × 2.2046 ≈ 507 lbs.
     */
    private final double minLbs = 66;
    private final double maxLbs = 507;
    private final double upperRange = 287;
    /**
     * Any instant in the displayed year; only its year is used, by getYearStart and getYearEnd.
     */
    private long selectedTime; // 显示的日期
    /**
     * Always invoked on the UI thread, after the chart data and the readouts have been updated.
     */
    private interface DataLoadedCallback {
        void onLoaded();
    }

    //xIndex最后一个，最先出现的。
    private int firstDataIndex  = -1;
    private int lastDataIndex = -1;
    /**
     * Set by onWeightSaved to the slot of the entry just saved when it lies in the current year,
     * else to 0; while it is non-zero,
     * redrawChart's first load positions on it. onDestroy resets it to 0.
     */
    private int selectedXIndex = 0;
    /**
     * 0 selects the full layout and 1 the card layout; it must be set before onCreateView, and any
     * other value leaves the layout id at 0.
     */
    private int chartType = 0;
    /**
     * maxWeight, minWeight and targetWeight hold stored values before unit conversion, because
     * formatWeight converts them when they are displayed. They are written by buildChartData on
     * the worker thread and read afterwards on the UI thread.
     */
    double maxWeight = 0;
    double minWeight = Double.MAX_VALUE;
    double targetWeight = 0;
    public boolean destroyed = false;

    @Override
    public void onConfirm(double weightValue, double heightValue) {

        if (Double.compare(weightValue, 0.0) > 0) {
            ThirtyDayPrefs.setLastInputWeight(activity, (float) weightValue);
        }

        if (Double.compare(heightValue, 0.0) > 0) {
            ThirtyDayPrefs.setLastInputHeight(activity, (float) heightValue);
        }

        saveCurrentStats();

        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(activity)));
        if (getListener() != null) {
            getListener().onWeightChanged();
        }
        redrawChart();
    }

    @Override
    public void onWeightUnitChanged(int unit) {
        ThirtyDayPrefs.setWeightUnit(activity, unit);
    }

    @Override
    public void onHeightUnitChanged(int unit) {
        ThirtyDayPrefs.setHeightUnit(activity, unit);
    }

    /**
     * Builds today's record from the last entered weight and height in prefs, keyed by
     * TimeUtils.startOfDay of the current time, and returns the repository's result.
     */
    private boolean saveCurrentStats(){
        double currentWeight = ThirtyDayPrefs.getLastInputWeight(activity);
        double currentHeight = ThirtyDayPrefs.getLastInputHeight(activity);
        long startTime = TimeUtils.startOfDay(System.currentTimeMillis());
        return WeightRepository.saveWeightWithHeight(activity, startTime, currentWeight, currentHeight);
    }

    public static WeightChartFragment newInstance() {
        return new WeightChartFragment();
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
    }

    public void setChartType(int type) {
        this.chartType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        int layoutResId = 0;
        switch (chartType) {
            case 0:
                layoutResId = R.layout.fragment_weight_chart;
                break;
            case 1:
                layoutResId = R.layout.fragment_weight_chart_card;
                break;
        }

        rootView = inflater.inflate(layoutResId , null );
        weightUnit = ThirtyDayPrefs.getWeightUnit(activity);
        try {
            bindViews(rootView);
            updateLayout();
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger.logError(activity, "WeightChartFragment", e, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayout();
    }

    private void bindViews(View rootView) {
        heightEditButton = rootView.findViewById(R.id.btn_height_edit);
        heightText = rootView.findViewById(R.id.tv_height);
        chartLayout = rootView.findViewById(R.id.weight_chart_layout);
        addWeightView = rootView.findViewById(R.id.add_weight);
        weightUnitText = rootView.findViewById(R.id.weight_unit_text);
        currentWeightText = rootView.findViewById(R.id.current_weight_text);
        heaviestWeightText = rootView.findViewById(R.id.heaviest_weight_text);
        lightestWeightText = rootView.findViewById(R.id.lightest_weight_text);
        rtlCurrentWeightText = rootView.findViewById(R.id.rtl_current_weight_text);
        rtlHeaviestWeightText = rootView.findViewById(R.id.rtl_heaviest_weight_text);
        rtlLightestWeightText = rootView.findViewById(R.id.rtl_lightest_weight_text);
        normalLayout = rootView.findViewById(R.id.ly_normal);
        rtlLayout = rootView.findViewById(R.id.ly_rtl);
    }

    /**
     * Does nothing when the fragment is detached, since the locale check, getString and the prefs
     * all need the activity.
     */
    private void updateLayout() {
        if (!isAdded()) return;
        if (LocaleHelper.isRtlLanguage(getActivity())){
            normalLayout.setVisibility(View.GONE);
            rtlLayout.setVisibility(View.VISIBLE);
        }else {
            normalLayout.setVisibility(View.VISIBLE);
            rtlLayout.setVisibility(View.GONE);
        }
        redrawChart();

        //Add weight
        addWeightView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAdded()) return;
                WeightSetDialog dialog = new WeightSetDialog(getActivity(),
                        true,WeightChartFragment.this);
                dialog.setSaveCallback(new WeightSetDialog.SaveCallback() {
                    @Override
                    public void onSave() {
                        if (!isAdded()) return;
                    }
                });
                dialog.show();

                App.dialogShown = true;
            }
        });

        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(activity)));
        heightEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightDialog();
            }
        });

    }

    /**
     * Hides the keyboard first, then opens the dialog prefilled with the latest stored weight, the
     * last height and both unit prefs; the result comes back through onConfirm. The
     * IllegalStateException a FragmentManager throws when showing after state is saved is caught
     * and printed.
     */
    private void showHeightDialog(){
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            WeightHeightDialog dialog = new WeightHeightDialog();
            dialog.setupWithButtonText(ThirtyDayPrefs.getWeightUnit(activity),
                    WeightRepository.getLatestWeight(getActivity()),
                    ThirtyDayPrefs.getHeightUnit(activity),
                    ThirtyDayPrefs.getLastInputHeight(activity),
                    this,
                    activity.getString(R.string.rp_save));
            dialog.setMode(1);
            dialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "InputWeightHeightDialog");
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a brand-new chart each time and swaps it into chartLayout. selectedTime is reset to
     * today, so a year the user scrolled to is not kept across a redraw.
     */
    public void redrawChart() {

        heightText.setText(formatHeight(ThirtyDayPrefs.getLastInputHeight(activity)));

        //初始化CHART
        chart = new CombinedChart(activity);
        chartLayout.removeAllViews();
        chartLayout.addView(chart);
        chart.getLegend().setEnabled(false);

        chart.setNoDataText(getString(R.string.loading));
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.setScaleEnabled(false);
        chart.setHighlightIndicatorEnabled(true);
        chart.getLegend().setEnabled(false);
        chart.setDescription("");
        chart.getXAxis().setAxisTitle(getContext().getString(R.string.date));

        chart.setClearHighlightWhenDrag(false);
        chart.setTextSize(getResources().getDimension(R.dimen.temp_chart_bottom_label_text_size));
        chart.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        chart.setDrawScrollXHighlightLine(false);

        //获取左侧Y轴，并配置样式
        chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if(value == Math.round(value))
                    return "" + Math.round(value);
                else
                    return "" + value;
            }
        });

        // Only a line data set is ever added, so the LINE position is the one that takes effect.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });
        // The first two overrides handle scrolling past an edge; the last two are called by
        // notifyScrollDirection and do nothing here.
        chart.setOnChartScrollListener(new com.github.mikephil.charting.listener.OnChartScrollListener() {
            @Override
            public void onLeftEdgeReached() {
                // 向右滑动 上一年
                selectedTime = getPreviousYearDecember(selectedTime);
                loadDataThen(selectedTime, new DataLoadedCallback() {
                    @Override
                    public void onLoaded() {
                        // With no data the index 400 is used, which lies beyond the 367 or 368
                        // slots of any year, so the view goes to the far end.
                        int moveIndex = 400;
                        if (lastDataIndex != -1) {
                            moveViewportTo(lastDataIndex);
                            moveIndex = lastDataIndex;
                        }else {
                            moveViewportTo(400);
                        }
                        notifyScrollDirection(moveIndex);
                    }
                });
            }

            @Override
            public void onRightEdgeReached() {
                // 向左滑动 下一年
                selectedTime = getNextYearStart(selectedTime);
                loadDataThen(selectedTime, new DataLoadedCallback() {
                    @Override
                    public void onLoaded() {
                        int moveIndex = 0;
                        if (firstDataIndex != -1) {
                            moveViewportTo(firstDataIndex);
                            moveIndex = firstDataIndex;
                        } else {
                            moveViewportTo(0);
                        }
                        notifyScrollDirection(moveIndex);
                    }
                });
            }

            @Override
            public void onMovedLeft() {
            }

            @Override
            public void onMovedRight() {
            }
        });


        chart.getAxisRight().setEnabled(false); //隐藏右侧相关的

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);        // AXIS line VISIBLE
        // ENABLE GRID LINES
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#979797"));
        leftAxis.setGridLineWidth(1f);   // GRID LINE WIDTH
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);// LABEL POSITION
        leftAxis.setAxisLineColor(getResources().getColor(R.color.md_black_26)); // LABEL TEXT COLOR

        leftAxis.setAxisMaxValue(50f);  //最大值 与实际值的比例。
        leftAxis.setAxisMinValue(20f);  //最小值 与实际值的比例。
        leftAxis.setStartAtZero(false);
        leftAxis.setLabelCount(10);

        leftAxis.setXOffset(8f);
        leftAxis.setDrawLabels(true);

        leftAxis.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));//lable 字体
        leftAxis.setTextColor(getResources().getColor(R.color.gray)); //lable 字体颜色
        leftAxis.setTextSize(12f); // lable字体大小
        leftAxis.setAxisLineWidth(0.5F);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // ENABLE GRID LINES
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.parseColor("#979797"));
        xAxis.setGridLineWidth(1f);   // GRID LINE WIDTH
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(getResources().getColor(R.color.md_black_26)); // LABEL TEXT COLOR
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setTextSize((float) getResources().getDimensionPixelSize(R.dimen.temp_chart_bottom_label_text_size));
        xAxis.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        xAxis.setTextColor(getResources().getColor(R.color.gray));
        xAxis.setAxisTitleColor(getResources().getColor(R.color.md_black_26));

        // The first load always shows the current year.
        selectedTime = TimeUtils.startOfDay(System.currentTimeMillis()); // 设置显示日期
        loadDataThen(selectedTime, new DataLoadedCallback() {
            @Override
            public void onLoaded() {
                try {
                    if (selectedXIndex != 0) {
                        chart.moveViewToX(selectedXIndex - 15);
                        return;
                    }
                    if(firstDataIndex != -1) {
                        chart.moveViewToX(lastDataIndex - 15);
                    } else {
                        int dayIndex = toDayIndex(System.currentTimeMillis());
                        chart.moveViewToX(dayIndex - 15);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });  //填充Y轴数据，并重新渲染。

    }

    /**
     * A thin wrapper kept so every load goes through one entry point.
     */
    private void loadDataThen(long timeMillis, DataLoadedCallback callback) {
        populateChart(timeMillis, callback);
    }

    /**
     * The layout work runs on the calling thread; the readouts are zeroed first, so they show 0
     * until the background load replaces them.
     */
    private void populateChart(long timeMillis, final DataLoadedCallback callback) {
        if (ThirtyDayPrefs.getWeightUnit(activity) == 0) {
            weightUnitText.setText(activity.getString(R.string.lbs));
        } else {
            weightUnitText.setText(activity.getString(R.string.kg_small));
        }

        updateWeightTexts(0, 0, 0);
        chart.getXAxis().removeAllLabels();


        long yearStart = getYearStart(timeMillis);
        long yearEnd = getYearEnd(timeMillis);
        final Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(yearStart);
        final Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(yearEnd);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", getResources().getConfiguration().locale);
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd", getResources().getConfiguration().locale);
        final List<String> xVals = new ArrayList<>();
        final List<String> xLabels = new ArrayList<>();
        int i = 0;
        // One x value per day from 1 January to 31 December inclusive. A month label goes at i + 1
        // because a blank slot is added at the front later; for example, 1 February is loop step
        // 31, giving slot 32, which matches toDayIndex = daysBetween(1 Jan, 1 Feb) + 1 = 32.
        while (!calendarStart.after(calendarEnd)) {
            int day = calendarStart.get(Calendar.DAY_OF_MONTH);
            if (day == 1) {
                String month = dateFormat.format(calendarStart.getTime());
                com.github.mikephil.charting.components.XAxisLabel xAxisLabel = new com.github.mikephil.charting.components.XAxisLabel(i + 1);
                xAxisLabel.setText(month);
                xAxisLabel.setTextColor(getResources().getColor(R.color.gray));
                xAxisLabel.setLineColor(getResources().getColor(R.color.gray));
                chart.getXAxis().addLabel(xAxisLabel);
            }

            xVals.add(dateFormatDay.format(calendarStart.getTime()));
            calendarStart.add(Calendar.DATE, 1);
            i++;

        }
        // Blank slots at both ends give 367 x values in a common year and 368 in a leap year, so 1
        // January sits at slot 1.
        xVals.add(0, "");
        xVals.add("");
        xLabels.add(0, "");
        xLabels.add("");


        chart.getXAxis().setValues(xLabels); // 设置x轴

        getPreviousYearDecember(timeMillis);
        long currentYearStart = getYearStart(timeMillis);
        long currentYearEnd = getYearEnd(timeMillis);

        chart.getXAxis().removeAllLimitLines();

        long startTime = getYearStartMillis(timeMillis);
        int scrollTo = 0;
        // getYearStartMillis and getYearStart compute the same instant, so the first branch is
        // taken, and scrollTo is the slot of 1 January, which is 1.
        if (startTime >= currentYearStart) {
            scrollTo = toDayIndex(startTime);
        } else {
            scrollTo = toDayIndex(getYearStartMillis(currentYearEnd));
        }
        chart.setScrollToValue(scrollTo);
        chart.clear();

        // The single-thread executor runs loads one at a time in the order they are queued. An
        // exception inside is printed and swallowed, and in that case the readouts are not
        // refreshed and the callback never runs.
        if (executor != null) {
            final long loadTime = timeMillis;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CombinedData data = buildChartData(xVals, loadTime);

                        Log.v("XINDEX", "cycleChartFirstDataXIndex = " + firstDataIndex + ",cycleChartLastDataXIndex = " + lastDataIndex);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chart.setData(data);
                                chart.setVisibleXRange(30);
                                chart.postInvalidate(); // refresh
                                // Reads the fields buildChartData just set; targetWeight is the
                                // latest stored weight, shown as the current value.
                                updateWeightTexts(targetWeight, maxWeight, minWeight);
                                if (callback != null) callback.onLoaded();
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onWeightSaved(UserStatus userStatus) {
        long startTime = userStatus.date;
        // redrawChart shows the current year, so only a date in it has a slot to position on.
        selectedXIndex = getYearStart(startTime) == getYearStart(System.currentTimeMillis()) ? toDayIndex(startTime) : 0;
        double weight = WeightUnitConverter.kilogramsToPounds(userStatus.weight); //转化单位
        WeightRepository.saveWeight(activity, startTime, weight);
        if (Double.compare(weight, 0.0) > 0) {
            ThirtyDayPrefs.setLastInputWeight(activity, (float)weight);
        }
        selectedTime = startTime;
        loadDataThen(selectedTime, new DataLoadedCallback() {
            @Override
            public void onLoaded() {
                int scrollTo = 0;
                if (firstDataIndex != -1) {
                    moveViewportTo(firstDataIndex);
                    scrollTo = firstDataIndex;
                } else {
                    moveViewportTo(0);
                }
                notifyScrollDirection(scrollTo);
            }
        });
        if (getListener() != null) {
            getListener().onWeightChanged();
        }
        redrawChart();
        // The timestamp pref is written only while attached, because getActivity() would be null
        // otherwise.
        if (!isAdded()) return;
        //Update time
        ThirtyDayPrefs.setLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
    }

    @Override
    public void onDateSelected(final LocalDate selectedDate) {
        new CustomAlertDialog.Builder(activity)
                .setTitle(getActivity().getString(R.string.select_unit))
                .setSingleChoiceItems(new String[]{
                        activity.getString(R.string.lbs),
                        activity.getString(R.string.kg_small)}, ThirtyDayPrefs.getWeightUnit(activity) == 0 ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 || which == 1) {
                            ThirtyDayPrefs.setWeightUnit(activity, which);
                        } else {
                            dialog.dismiss();
                            return;
                        }

                        WeightSetDialog weightDialog = new WeightSetDialog(activity, true, WeightChartFragment.this);
                        weightDialog.setSelectedDate(selectedDate);
                        weightDialog.show();
                        if (getListener() != null) {
                            getListener().onWeightChanged();
                        }
                        //Update time
                        ThirtyDayPrefs.setLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    public void onDialogClosed() {
        if (weightUnit != ThirtyDayPrefs.getWeightUnit(activity)) {
            weightUnit = ThirtyDayPrefs.getWeightUnit(activity);
            loadDataThen(selectedTime, new DataLoadedCallback() {
                @Override
                public void onLoaded() {
                    int scrollTo = 0;
                    if (firstDataIndex != -1) {
                        moveViewportTo(firstDataIndex);
                        scrollTo = firstDataIndex;
                    } else {
                        moveViewportTo(0);
                    }
                    notifyScrollDirection(scrollTo);
                }
            });
        }
    }

    @Override
    public void onUnitChanged(int unit) {
        ThirtyDayPrefs.setWeightUnit(activity, unit);
    }

    /**
     * Returns local midnight on 1 January of the year containing timeMillis, in the default time
     * zone.
     */
    private long getYearStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the start of 31 December, not its end; populateChart's loop still includes that day
     * because after() is false when both instants are equal.
     */
    private long getYearEnd(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves back one year, then pins the date to 1 December at midnight.
     */
    public long getPreviousYearDecember(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves forward one year, then pins the date to 1 January at midnight.
     */
    public long getNextYearStart(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.add(Calendar.YEAR, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Resets the first and last slots and the extremes before scanning, so values from a
     * previously shown year never carry over.
     */
    private CombinedData buildChartData(List<String> xVals, long timeMillis) {
        CombinedData linechartData = new CombinedData(xVals);

        LineData weightInfo = new LineData();
        List<Entry> weightEntries = new ArrayList<Entry>();
        firstDataIndex = -1;
        lastDataIndex = -1;
        ThirtyDayPrefs.getWeightUnit(activity);
        maxWeight  = 0;
        minWeight  = Double.MAX_VALUE;

        double maxY = Double.MIN_VALUE;
        double minY = Double.MAX_VALUE;
        targetWeight = WeightRepository.getLatestWeight(activity);
        long yearStart = getYearStart(timeMillis);
        long yearEnd = getYearEnd(timeMillis);
        List<UserStatus> list = WeightRepository.getWeightsBetween(activity, yearStart, yearEnd);

        double tempAvg = 0;
        if(list != null && list.size() > 0) {
            for (UserStatus stat : list) {
                int xIndex = toDayIndex(stat.date);
                double y = stat.weight;
                // Each stored weight is converted to the unit pref. Only positive results are
                // plotted and counted toward maxY and minY, while the raw value feeds maxWeight
                // and minWeight.
                double displayWeight = UnitUtils.convertWeight(y, ThirtyDayPrefs.getWeightUnit(activity));
                tempAvg += displayWeight;
                if (displayWeight > 0) {
                    if (firstDataIndex == -1) {
                        firstDataIndex = xIndex;
                    }
                    weightEntries.add(new Entry((float) roundTo2Decimals(displayWeight), xIndex));
                    maxY = maxY < displayWeight ? displayWeight : maxY;
                    minY = minY > displayWeight ? displayWeight : minY;

                    lastDataIndex = xIndex;
                    if (Double.compare(maxWeight, y) < 0) {
                        maxWeight = y;
                    }
                    if (Double.compare(y, minWeight) < 0) {
                        minWeight = y;
                    }
                }
            }
            // The limit line is drawn at the sum of converted values divided by the number of
            // entries; for example, 70 and 72 kg give a line at 71. With an empty list no line is
            // set.
            tempAvg = tempAvg / list.size();
            setTargetLine((float) (tempAvg));
        }
        // When nothing was plotted, minWeight is shown as 0 instead of Double.MAX_VALUE.
        if (Double.compare(minWeight, Double.MAX_VALUE) == 0) {
            minWeight = 0;
        }
        // The bounds start at whole numbers around the data. For a single 70.0 kg entry, floor and
        // ceiling are both 70, so the range becomes 69.5 to 70.5; when the whole-number span is
        // 0.5 or less, the side with more room to the data gets the extra 0.5.
        double roundMin = Math.floor(roundTo2Decimals(minY));
        double roundMax = Math.ceil(roundTo2Decimals(maxY));
        if (roundMin == roundMax) {
            roundMin = roundMin - 0.5;
            roundMax = roundMax + 0.5;
        } else if (roundMax - roundMin <= 0.5) {
            if (minY - roundMin > roundMax -maxY) {
                roundMax = roundMax + 0.5;
            } else {
                roundMin = roundMin - 0.5;
            }
        }

        // Padding is 10% of the data span; for example, data from 70.3 to 71.8 gives 0.15, so the
        // range 70 to 72 becomes 69.85 to 72.15.
        double padding = (maxY - minY) * 0.1; // 10% van de waarden als extra afstand
        roundMax = roundMax + padding;
        roundMin = roundMin - padding;

        // widen the y axis when a bound lies too close to the data
        if (Double.compare(Math.abs(roundMin - minY), 0.1) < 0) {
            roundMin = roundMin - 0.5;
        }
        if (Double.compare(Math.abs(roundMax - maxY), 0.1) < 0) {
            roundMax = roundMax + 0.5;
        }

        // Clamps to the unit's limits. With no entries, minY and maxY keep their starting
        // extremes, the bounds end up inverted, and the last check resets the axis to the full
        // 30–230 kg or 66–507 lbs range.
        switch (ThirtyDayPrefs.getWeightUnit(activity)) {
            case 0:
                if (roundMin <= minLbs){
                    roundMin = minLbs;
                }
                if (roundMax >= maxLbs){
                    roundMax = maxLbs;
                }
                if (roundMax < roundMin){
                    roundMin = minLbs;
                    roundMax = maxLbs;
                }
                break;
            default:
                if (roundMin <= minKg){
                    roundMin = minKg;
                }
                if (roundMax >= maxKg){
                    roundMax = maxKg;
                }
                if (roundMax < roundMin){
                    roundMin = minKg;
                    roundMax = maxKg;
                }
                break;
        }

        final float axisMax = (float) roundMax, axisMin = (float) roundMin;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chart.getAxisLeft().setAxisMaxValue(axisMax);
                chart.getAxisLeft().setAxisMinValue(axisMin);
            }
        });

        LineDataSet weightLine = new LineDataSet(weightEntries, "Line DataSet");

        weightLine.setLocale(Locale.getDefault()); // 重要！小数点千位分割符数据转化
        weightLine.setLabel(getLegendLabel());
        weightLine.setColor(getResources().getColor(R.color.orange));
        weightLine.setLineWidth(2f);
        weightLine.setCircleColor(getResources().getColor(R.color.orange));
        weightLine.setCircleSize(4f);
        weightLine.setDrawCubic(false);
        weightLine.setDrawFilled(false);
        weightLine.setValueTextSize(10f);
        weightLine.setDrawHighlightIndicators(false);
        weightLine.setCircleColorHole(Color.WHITE);
        weightLine.setDrawValues(true);
        weightLine.setHighLightColor(getResources().getColor(R.color.orange));
        weightLine.setValueTextColor(Color.rgb(240, 238, 70));
        weightLine.setAxisDependency(YAxis.AxisDependency.LEFT);
        weightLine.setHighlightEnabled(false);
        weightLine.setValueTextColor(Color.BLACK);
        weightLine.setDrawFilled(false);
        // Point labels always use two decimals with an English locale, so 70.456 shows as "70.46"
        // with a period as the separator.
        weightLine.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(Locale.ENGLISH, "%.2f", value);
            }
        });

        // 绑定
        weightInfo.addDataSet(weightLine);

        linechartData.setData(weightInfo);
        return linechartData;
    }


    /**
     * 设置底部显示的体重相关
     *
     * @param weight  当前体重
     * @param max     最大体重
     * @param min     最小体重
     */
    private void updateWeightTexts(double weight, double max, double min){
        currentWeightText.setText(formatWeight(weight));
        heaviestWeightText.setText(formatWeight(max));
        lightestWeightText.setText(formatWeight(min));

        rtlCurrentWeightText.setText(formatWeight(weight));
        rtlHeaviestWeightText.setText(formatWeight(max));
        rtlLightestWeightText.setText(formatWeight(min));
    }

    /**
     * Takes a stored value, converts it with UnitUtils.convertWeight for the unit pref, and
     * appends the unit label with two decimals. It returns "" while detached, because getString
     * would fail then.
     */
    private String formatWeight(double weight) {
        if (!isAdded()) return "";
        String weightString = "";
        int unit = ThirtyDayPrefs.getWeightUnit(activity);
        weightString = UnitUtils.formatDecimal(2, UnitUtils.convertWeight(weight, unit)) + " ";
        if (unit == 0){
            weightString += getString(R.string.lbs);
        }else{
            weightString += getString(R.string.kg_small);
        }
        return weightString;
    }

    /**
     * Unit 3 is split into whole feet and inches by UnitConverter; any other unit is shown as
     * centimetres with one decimal after UnitConverter.toBaseUnit.
     */
    private String formatHeight(double height) {
        if (!isAdded()) return "";
        String heightString = "";
        int unit = ThirtyDayPrefs.getHeightUnit(activity);
        // feet and inches
        if (unit == 3) {
            double val = UnitConverter.toBaseUnit(height, unit);
            Pair<Integer, Double> feetInches = UnitConverter.toFeetInches(val);
            int ft = feetInches.first;
            double inch = feetInches.second;
            String ftStr = String.valueOf(ft) + " " + getString(R.string.rp_ft);
            String inchStr = String.valueOf(inch) + " " + getString(R.string.rp_in);
            heightString = ftStr + " " + inchStr;
            return heightString;
        }
        double val = UnitConverter.toBaseUnit(height, unit);
        heightString = UnitConverter.formatDecimal(1, val) + " ";
        heightString += getString(R.string.rp_cm);
        return heightString;
    }

    @Override
    public void onDestroy() {
        // Clearing selectedXIndex means a later first load falls back to the last data day or
        // today.
        destroyed = true;
        selectedXIndex = 0;
        super.onDestroy();
    }

    private  String getLegendLabel(){
        return "";
    }

    /**
     * Adds a limit line at the given value, which is already in the display unit, using a fixed
     * color and width; the chart is changed on the UI thread.
     */
    private void setTargetLine(final float weight) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chart.getAxisLeft().removeAllLimitLines();
                chart.getAxisLeft().setDrawLimitLinesBehindData(true);
                LimitLine target = new LimitLine(weight); //目标线
                target.disableDashedLine();
                target.setLineColor(Color.parseColor("#B584BD"));
                target.setLineWidth(2f);
                chart.getAxisLeft().addLimitLine(target);
            }
        });
    }

    private double roundTo2Decimals(double val) {
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Computes the same instant as getYearStart; populateChart and toDayIndex rely on the two
     * always agreeing.
     */
    public long getYearStartMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 计算日期对应的index
     */
    private int toDayIndex(long dateMillis) {
        long time = TimeUtils.startOfDay(dateMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date day = new Date(time);
        String dayText = format.format(day);
        Log.e("--date=", dayText);

        return daysBetween(getYearStart(time),time) + 1;
    }

    /**
     * Both instants are first reduced to local midnight through a format and parse round trip.
     * Adding the DST offset difference makes spans that cross a clock change divide evenly: from 1
     * January to 1 July with +1 h summer time, 181 days minus one hour becomes exactly 181 days,
     * where plain division would truncate to 180.
     */
    public int daysBetween(long smallDate, long bigDate) {

        smallDate = parseDate(formatDate(smallDate));
        bigDate = parseDate(formatDate(bigDate));

        long smallOffset = getDstOffset(smallDate);
        long bigOffset = getDstOffset(bigDate);

        bigDate += (bigOffset - smallOffset);

        long between = bigDate - smallDate;
        BigInteger diff = new BigInteger("" + between);
        BigInteger day = new BigInteger("86400000");
        diff = diff.divide(day);

        return diff.intValue();

    }

    /**
     * Parses in the default time zone; if parsing fails, the exception is printed and the current
     * time is returned.
     */
    public long parseDate(String strDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = format.parse(strDate);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII, so parseDate can always read back what this produces.
     */
    public String formatDate(long time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);
        return format.format(date);

    }
    /**
     * Samples the DST offset 300,000 ms, that is five minutes, before the given instant.
     */
    private long getDstOffset(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time - (300 * 1000));
        return calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * Compares the chart's stored scroll value with the target slot and calls onMovedRight() when it
     * is smaller and onMovedLeft() otherwise; both are empty in the listener that redrawChart installs.
     */
    private void notifyScrollDirection(int scrollTo) {
        if (chart.getScrollToValue() < scrollTo) {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().onMovedRight();
            }
        } else {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().onMovedLeft();
            }
        }
    }

    /**
     * 移动到指定的位置
     *
     * @param scrollTo 移动到指定的xindex。
     */
    public void moveViewportTo(int scrollTo) {
        if (chart == null) return;
        final float[] mPositionBuffer = {0, 0};
        mPositionBuffer[0] = scrollTo - 15;
        chart.moveViewToX(mPositionBuffer[0]);
    }
}
