/*
 * Lists workout history in a RecyclerView, loading more items from WorkoutDao each time the list
 * is scrolled to the bottom. Items mix TimeRange headers with other BaseItem rows. After each page
 * findLastHeader keeps the page's last header, which is passed back to WorkoutDao with the next
 * request. historyItems is the single list shared with HistoryAdapter, so new pages are appended
 * to it and the adapter is told to refresh. Back and home both open a fresh LWCalendarActivity and
 * finish this one.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.BaseItem;
import com.cylalor.thirtydaylib.model.TimeRange;
import com.cylalor.thirtydaylib.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.HistoryAdapter;

/**
 * 打卡历史记录页面。
 *
 */
public class LWHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    private ArrayList<BaseItem> historyItems;
    /**
     * Items requested per load; the offset passed to WorkoutDao is pageIndex × pageSize.
     */
    private final int pageSize = 5;
    private int pageIndex = 0;
    private TimeRange lastHeaderItem;

    public LWHistoryActivity(){
        historyItems = new ArrayList<>();

    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void initData() {
        // First load: lastHeaderItem is still null and the offset is 0.
        List<BaseItem> items = WorkoutDao.loadWorkoutPage(LWHistoryActivity.this, lastHeaderItem, pageIndex, pageSize);
        findLastHeader(items);

        // Add the latest header.
        TimeRange headerItem = new TimeRange();
        // A TimeRange with current 0 is placed at the top, ahead of the first page's items.
        headerItem.setCurrent(0);
        historyItems.add(headerItem);

        historyItems.addAll(items);

        setupRecyclerView();
    }

    /**
     * Init recycler layout, adapter, scroll listener.
     */
    private void setupRecyclerView(){
        historyAdapter = new HistoryAdapter(LWHistoryActivity.this, historyItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // On reaching the bottom the next offset is requested, e.g. pageIndex 2 asks for
                // items from 10 with 5 per page; a null or empty page leaves the list unchanged.
                if(isScrolledToBottom(recyclerView)){
                    pageIndex++;
                    List<BaseItem> items = WorkoutDao.loadWorkoutPage(LWHistoryActivity.this, lastHeaderItem, pageIndex * pageSize, pageSize);
                    findLastHeader(items);

                    if (items != null && items.size() > 0){
                        historyItems.addAll(items);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Scans backwards so the last header on the page wins; null, empty or header-less pages keep
     * the previous lastHeaderItem.
     */
    private void findLastHeader(List<BaseItem> items){
        if(items != null && items.size() > 0){
            // 找上一页最后一个 header. 用来作为下一页的截取 offset
            for(int i = items.size() - 1; i >= 0; i--){
                BaseItem baseItem = items.get(i);
                if (baseItem instanceof TimeRange){
                    lastHeaderItem = (TimeRange)baseItem;
                    return;
                }
            }
        }
    }

    private boolean isScrolledToBottom(RecyclerView recyclerView){
        if (recyclerView == null){
            return false;
        }

        int visibleHeight = recyclerView.computeVerticalScrollExtent();
        int currentScroll = recyclerView.computeVerticalScrollOffset();
        int contentHeight = recyclerView.computeVerticalScrollRange();

        // True when the visible extent plus scroll offset reaches the full range, e.g. 800 + 1200
        // >= 2000; also true when content is shorter than the view.
        return (visibleHeight + currentScroll) >= contentHeight;
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getResources().getString(R.string.history));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            EventLogger.logEvent( LWHistoryActivity.this, "LWHistoryActivity", "点击返回", "左上角");
            goBackToCalendar();
            // Returns true so the toolbar event goes no further after navigating.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBackToCalendar(){
        Intent intent = new Intent(LWHistoryActivity.this, LWCalendarActivity.class);
        startActivity(intent);
        // Slide animations make the return look like a back move to the calendar.
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.logEvent(LWHistoryActivity.this, "LWHistoryActivity", "点击返回", "硬件返回");
            goBackToCalendar();
            // The back key is consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_history;
    }

    @Override
    public String getActivityName() {
        return "LWHistoryActivity";
    }

}
