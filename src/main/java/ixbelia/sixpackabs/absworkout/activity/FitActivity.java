/*
 * Shows a two-row settings list for the user's gender and date of birth, both read from
 * preferences through PrefsHelper. initViews finds the list and initData fills it. refreshItems
 * rebuilds the rows from the stored values. Tapping a row opens a single-choice dialog or a date
 * picker. Each picker writes the new value back to preferences, then calls refreshItems and
 * notifyDataSetChanged so the row shows the saved value.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.SimpleSettingAdapter;
import ixbelia.sixpackabs.absworkout.model.SettingItem;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;
import ixbelia.sixpackabs.absworkout.views.DatePickerFragment;

public class FitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SimpleSettingAdapter adapter;
    /**
     * Rows shown by the list; the same list object is handed to the adapter and is refilled in
     * place by refreshItems.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();

    @Override
    public void initViews() {
        listView = findViewById(R.id.setting_list);
    }

    @Override
    public void initData() {
        // Rows must exist before the adapter is built so the first draw already shows the stored
        // values.
        refreshItems();
        adapter = new SimpleSettingAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void refreshItems() {
        // Clearing first keeps exactly two rows however often this runs after an edit.
        items.clear();
        SettingItem item = new SettingItem();
        item.setType(0);
        // The string resource id doubles as the row id that onItemClick switches on.
        item.setId(R.string.gender);
        item.setTitle(getString(R.string.gender));
        // Gender is stored as 1 or 2; 1, and also the default when nothing is stored, shows male,
        // and any other value shows female.
        item.setValue(getString(PrefsHelper.getInt(this,
                "user_gender", 1) == 1 ? R.string.male : R.string.female));
        items.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setId(R.string.date_of_birth);
        item.setTitle(getString(R.string.date_of_birth));
        // Builds 1 January 1990 at local midnight, used only as the fallback when no birth date
        // has been saved.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1990);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The stored value goes through TimeUtils.toMillis before being wrapped in a Date, and is
        // formatted as, for example, 1990-01-01.
        long birthDateMillis = TimeUtils.toMillis(PrefsHelper.getLong(this, "user_birth_date", TimeUtils.startOfDay(calendar.getTimeInMillis())));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(birthDateMillis);
        item.setValue(format.format(date));
        items.add(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores taps on positions past the end of the rows list.
        if (position >= items.size()) {
            return;
        }
        switch (items.get(position).getId()) {
            case R.string.gender:
                CustomAlertDialog.Builder dlg = new CustomAlertDialog.Builder(this);
                String[] genders = new String[2];
                genders[0] = getString(R.string.male);
                genders[1] = getString(R.string.female);
                // The checked index is the stored gender minus one, so a stored 2 preselects
                // female at index 1.
                dlg.setSingleChoiceItems(genders, PrefsHelper.getInt(this,
                        "user_gender", 1) - 1,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the chosen index back to the stored scale: picking female (which =
                        // 1) saves 2.
                        PrefsHelper.setInt(FitActivity.this, "user_gender", which + 1);
                        refreshItems();
                        adapter.notifyDataSetChanged();
                        // Dismiss is wrapped so a failure while closing cannot escape the click
                        // callback.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dlg.create();
                dlg.show();
                break;
            case R.string.date_of_birth:
                try {
                    DatePickerFragment dialogFragment = new DatePickerFragment();
                    // Same 1 January 1990 fallback as refreshItems, applied when the stored value
                    // is the -1 sentinel.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 1990);
                    calendar.set(Calendar.MONTH, Calendar.JANUARY);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long dateMillis = PrefsHelper.getLong(this, "user_birth_date", -1L);
                    if (dateMillis == -1) {
                        dateMillis = TimeUtils.startOfDay(calendar.getTimeInMillis());
                    }
                    dialogFragment.setDateMillis(dateMillis);
                    dialogFragment.setListener(
                            new DatePickerFragment.OnDateSetListener() {
                                @Override
                                public void onDateSet(long dateMillis) {
                                    // The picked value is saved as given, then the rows are
                                    // rebuilt so the list shows the new date.
                                    PrefsHelper.setLong(FitActivity.this,
                                            "user_birth_date",
                                            dateMillis);
                                    refreshItems();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes the page, and the key event is still passed on to the superclass.
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.setting_fit_health_data));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes the page the same way the back key does.
            case android.R.id.home:
                closePage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_google_fit;
    }

    @Override
    public String getActivityName() {
        return "设置中健康数据页面";
    }
}
