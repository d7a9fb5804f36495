/*
 * Lets the user pick the weight and height units stored through ThirtyDayPrefs. findViews and
 * initViews bind the two rows, set this activity as their click listener and show the current
 * labels. A click opens a single-choice dialog with the stored unit preselected; choosing an item
 * writes the value, dismisses the dialog and rereads that row's label from prefs.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;

public class UnitActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout weightUnitLayout;
    private LinearLayout heightUnitLayout;
    private TextView weightUnitText;
    private TextView heightUnitText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_unit;
    }

    @Override
    public void findViews() {
        weightUnitLayout = findViewById(R.id.ly_weight_unit);
        heightUnitLayout = findViewById(R.id.ly_height_unit);
        weightUnitText = findViewById(R.id.tv_weight_unit);
        heightUnitText = findViewById(R.id.tv_height_unit);
    }

    @Override
    public void initViews() {
        weightUnitLayout.setOnClickListener(this);
        heightUnitLayout.setOnClickListener(this);
        weightUnitText.setText(getWeightUnitLabel());
        heightUnitText.setText(getHeightUnitLabel());
    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.set_units));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up calls finish, but the item still goes on to super.onOptionsItemSelected, and that
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_weight_unit) {
            String[] weightListItems = new String[2];
            weightListItems[0] = getString(R.string.lbs).toLowerCase();
            weightListItems[1] = getString(R.string.kg_small).toLowerCase();
            // Any stored weight unit other than 0 preselects the second item.
            int checkedItem;
            if (ThirtyDayPrefs.getWeightUnit(this) == 0) {
                checkedItem = 0;
            } else {
                checkedItem = 1;
            }
            new CustomAlertDialog.Builder(this)
                    .setTitle(getString(R.string.weight_unit))
                    .setSingleChoiceItems(weightListItems, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is written as it is: 0 stores the first unit and 1 the
                            // second. Any other index writes nothing but still dismisses the
                            // dialog and refreshes the label.
                            if (which == 0 || which == 1) {
                                ThirtyDayPrefs.setWeightUnit(UnitActivity.this, which);
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The label is reread from prefs after saving, so it shows what was
                            // actually stored.
                            weightUnitText.setText(getWeightUnitLabel());
                        }
                    }).show();


        } else if (v.getId() == R.id.ly_height_unit) {
            String[] heightListItems = new String[2];
            heightListItems[0] = getString(R.string.cm).toLowerCase();
            heightListItems[1] = getString(R.string.in).toLowerCase();
            // A stored 3 for inches, or any other non-zero value, preselects the second item.
            int checkedItem;
            if (ThirtyDayPrefs.getHeightUnit(this) == 0) {
                checkedItem = 0;
            } else {
                checkedItem = 1;
            }
            new CustomAlertDialog.Builder(this)
                    .setTitle(getString(R.string.height_unit))
                    .setSingleChoiceItems(heightListItems, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ThirtyDayPrefs.setHeightUnit(UnitActivity.this, which);
                            }else if(which == 1){
                                //英寸以3保存
                                ThirtyDayPrefs.setHeightUnit(UnitActivity.this, 3);
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            heightUnitText.setText(getHeightUnitLabel());
                        }
                    }).show();
        }
    }

    /**
     * 0 maps to the lbs label and every other value to kg. The label uses R.string.kg, while the
     * dialog lists R.string.kg_small.
     */
    private String getWeightUnitLabel() {
        return (ThirtyDayPrefs.getWeightUnit(this) == 0 ? getString(R.string.lbs) : getString(R.string.kg)).toLowerCase();
    }

    /**
     * 0 gives cm, and any other value, including the 3 written for inches, gives in.
     */
    private String getHeightUnitLabel() {
        return (ThirtyDayPrefs.getHeightUnit(this) == 0 ? getString(R.string.cm).toLowerCase() : getString(R.string.in).toLowerCase()).toLowerCase();
    } 

    @Override
    public String getActivityName() {
        return "单位选择页面";
    }
}
