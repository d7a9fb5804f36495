/*
 * A debug screen for ad settings. It lists three ad categories (card, banner and full-screen), and
 * each row shows the names of the providers enabled in AdManager's static arrays. Tapping a row
 * opens a multi-choice dialog that flips those shared boolean arrays in place, builds a bracketed
 * list of the selected provider codes, stores it in the matching AdManager string field, and
 * rebuilds the rows. loadAdConfigs uses the adapter, so initData must have run before onResume.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.AdManager;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.SettingAdapter;
import ixbelia.sixpackabs.absworkout.model.SettingItem;

/**
 * Debug Ads config
 */
public class DebugAdActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView        listView;
    private SettingAdapter  adapter;
    /**
     * The adapter holds this same list instance, so rows are refreshed by clearing and refilling
     * it, never by reassigning it.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the rows show the current contents of the AdManager
        // arrays.
        loadAdConfigs();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_debug;
    }

    @Override
    public void initViews() {
        listView = findViewById(R.id.setting_list);
    }

    @Override
    public void initData() {
        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle("DEBUG ads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public String getActivityName() {
        return "DebugAdActivity";
    }

    // ===== Code xử lý riêng cho setting tại đây =====
    private void loadAdConfigs() {
        // Without this clear, each reload would append three more rows to the old ones.
        items.clear();

        SettingItem item;
        //CardAds config
        item = new SettingItem();
        item.setType(0);
        item.setTitle("CardAds Config");
        // The detail is the comma-joined names of the enabled card providers, or empty when none
        // are enabled.
        item.setDetail(joinSelected(AdManager.providerNames, AdManager.providerEnabled));
        items.add(item);

        //BannerAds config
        item = new SettingItem();
        item.setType(0);
        item.setTitle("BannerAds Config");
        item.setDetail(joinSelected(AdManager.nativeProviderNames, AdManager.nativeProviderEnabled));
        items.add(item);

        //FullAds config
        item = new SettingItem();
        item.setType(0);
        item.setTitle("FullAds Config");
        item.setDetail(joinSelected(AdManager.interstitialProviderNames, AdManager.interstitialProviderEnabled));
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the names whose flag is set, in array order. It reads enabled[i] for every index of
     * names, so enabled must be at least as long. Example: names {"A","B","C"} with enabled
     * {true,false,true} gives "A,C".
     */
    private String joinSelected(String[] names, boolean enabled[]) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (enabled[i]) {
                builder.append(names[i]);
                builder.append(",");
            }
        }
        // Removes the trailing comma left by the loop. The length check keeps charAt from running
        // on an empty builder.
        if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row is identified by its title, so these strings must match the titles set in
        // loadAdConfigs exactly.
        final String title = items.get(position).getTitle();
        if ("CardAds Config".equals(title)) {
            showChoiceDialog(title, AdManager.providerNames, AdManager.providerEnabled, AdManager.providerCodes);
        } else if ("BannerAds Config".equals(title)) {
            showChoiceDialog(title, AdManager.nativeProviderNames, AdManager.nativeProviderEnabled, AdManager.nativeProviderCodes);
        } else if ("FullAds Config".equals(title)) {
            showChoiceDialog(title, AdManager.interstitialProviderNames, AdManager.interstitialProviderEnabled, AdManager.interstitialProviderCodes);
        }
    }

    private void showChoiceDialog(final String configName, final String[] names, final boolean[] checked, final String[] codes) {
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // checked is the AdManager array itself, so this write keeps the selection
                        // for later dialogs and for joinSelected.
                        checked[which] = isChecked;

                        // Builds a bracketed code list. Example: codes {"x","y"} with checked
                        // {false,true} gives "[y]", and no selection gives "[]". The loop indexes
                        // checked by codes.length.
                        StringBuilder builder = new StringBuilder();
                        builder.append("[");
                        for (int i = 0; i < codes.length; i++) {
                            if (checked[i]) {
                                builder.append(codes[i]);
                                builder.append(",");
                            }
                        }
                        if (builder.length() >= 1 && builder.charAt(builder.length() - 1) == ',') {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        builder.append("]");

                        // The dialog title chooses which AdManager field gets the new list.
                        if (configName.equals("CardAds Config")) {
                            AdManager.calendarAdsJson = builder.toString();
                        } else if (configName.equals("BannerAds Config")) {
                            AdManager.adsJsonNative = builder.toString();
                        } else if (configName.equals("FullAds Config")) {
                            AdManager.adsJsonInterstitial = builder.toString();
                        }

                        // Refreshes the row details right away, while the dialog stays open.
                        loadAdConfigs();
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed to super below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }
}
