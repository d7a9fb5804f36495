/*
 * Shows the settings screen as a list of SettingItem rows, which loadSettingItems rebuilds from
 * preferences and TTS state on every resume. onItemClick dispatches each row tap by the row's
 * title resource id. A tap opens another screen, writes a stored preference, drives the speech
 * engine through TtsUtils, or connects or disconnects Google Fit through a GoogleApiClient that
 * connects on a background thread while a progress dialog shows. Changing the language, choosing a
 * TTS engine and resetting the app all start a new activity and then kill the process, so
 * everything reloads. The version footer also opens a debug dialog after a burst of quick taps.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsUtils;
import com.zj.lib.tts.TtsVoiceManager;
import com.cylalor.thirtydaylib.activity.AllExerciseActivity;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.ResourceIds;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.util.AppChecker;
import com.cylalor.thirtydaylib.util.EmailUtils;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.MarketHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.views.SoundOptionDialog;
import com.obrobex.baseadlib.PrivacyPolicyHelper;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.SettingAdapter;
import ixbelia.sixpackabs.absworkout.listener.VoiceTextProvider;
import ixbelia.sixpackabs.absworkout.model.SettingItem;
import ixbelia.sixpackabs.absworkout.service.GoogleFitService;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderNotifier;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;

/**
 * Serves as the list's own item click listener; setupAdapter registers this instance, so every row
 * tap lands in onItemClick.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static boolean isDebugMode;
    private ListView settingList;
    private SettingAdapter adapter;
    /**
     * Time of the previous footer tap in milliseconds; a tap that comes less than 500 ms after it
     * counts toward clickCount.
     */
    private long lastClickTime;
    /**
     * Number of quick footer taps counted so far; reaching 9 opens the debug dialog and sets it
     * back to zero.
     */
    private int clickCount;
    private int limit = 10;
    /**
     * Backing list shared with SettingAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();

    private boolean visible = true;
    /**
     * Client for the current Google Fit connect or disconnect attempt; each attempt replaces it,
     * and the connection callbacks read this field rather than a local variable.
     */
    private GoogleApiClient googleApiClient = null;
    private boolean initialized = false;
    /**
     * Cleared in onDestroy, so dismissLoading and the language dialog skip their dismiss calls
     * once the activity is gone.
     */
    private boolean isActive = true;

    /**
     * Set to 101 after TTS or reset changes; inside onActivityResult, a parameter with the same
     * name hides this field.
     */
    private int resultCode = 1000;

    /**
     * The single loading dialog; showLoading dismisses any earlier one before it creates a new
     * one.
     */
    private ProgressDialog progressDialog;

    private boolean pendingRestart = false;

    /**
     * Intent extra key and the value that together make a relaunched instance open the TTS engine
     * chooser from setupAdapter.
     */
    private String fromTag = "tag_from";
    private String selectTtsTag = "tag_select_tts";

    /**
     * Set only when this screen was launched with the select-TTS extra.
     */
    private boolean selectingTts = false;

    /**
     * Built during activity construction on the main thread, so runnables posted to it from
     * waitForClient's worker thread and from the reset dialog run on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Restored from the saved bundle and then set to true at the end of onCreate;
     * onSaveInstanceState writes it back under the key hasCreate.
     */
    private boolean hasCreated = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState!=null){
            hasCreated = savedInstanceState.getBoolean("hasCreate");
        }
        initListView();
        setupAdapter();
        hasCreated=true;

        TtsUtils.getInstance(this).checkVoiceConfig(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasCreate",hasCreated);
        super.onSaveInstanceState(outState);
    }

    private void initListView() {
        settingList = findViewById(R.id.setting_list);
    }

    /**
     * Rebuilds every row from scratch, so each row's checked state or detail comes from current
     * preferences and TTS settings, not from the previous list. Rows appear in the order they are
     * added here. The TTS tester, engine chooser and engine download rows exist only from API 14,
     * and the Google Fit switch only when the store is installed. This method needs adapter to be
     * set, which setupAdapter does in onCreate before the first onResume.
     */
    private void loadSettingItems() {
        items.clear();

        SettingItem workout = new SettingItem();
        // Rows of type 5 are built with a title only and no icon, unlike the rows of type 0.
        workout.setType(5);
        workout.setTitleRes(R.string.setting_workout);
        workout.setTitle(getString(R.string.setting_workout));
        items.add(workout);

        SettingItem sound = new SettingItem();
        sound.setType(0);
        sound.setTitleRes(R.string.td_sound_option);
        sound.setTitle(getString(R.string.td_sound_option));
        sound.setIcon(R.drawable.icon_03);
        items.add(sound);

        SettingItem tts = new SettingItem();
        tts.setType(5);
        tts.setTitleRes(R.string.tts_option);
        tts.setTitle(getString(R.string.tts_option));
        items.add(tts);

        if(Build.VERSION.SDK_INT>=14){
            SettingItem tester = new SettingItem();
            tester.setType(0);
            tester.setTitleRes(R.string.tts_test);
            tester.setTitle(getString(R.string.tts_test));
            tester.setIcon(R.drawable.icon_10);
            items.add(tester);

            SettingItem selectTts = new SettingItem();
            selectTts.setType(0);
            selectTts.setTitleRes(R.string.select_tts);
            selectTts.setTitle(getString(R.string.select_tts));
            selectTts.setIcon(R.drawable.icon_06);
            // The detail shows the current engine's label and is refreshed on each rebuild, so it
            // reflects a choice made in the chooser.
            selectTts.setDetail(TtsUtils.getEngineLabel(this));
            items.add(selectTts);

            SettingItem downloadTts = new SettingItem();
            downloadTts.setType(0);
            downloadTts.setTitleRes(R.string.download_tts);
            downloadTts.setTitle(getString(R.string.download_tts));
            downloadTts.setIcon(R.drawable.icon_09);
            items.add(downloadTts);
        }

        SettingItem voiceLanguage = new SettingItem();
        voiceLanguage.setType(0);
        voiceLanguage.setTitleRes(R.string.tts_name);
        voiceLanguage.setTitle(getString(R.string.tts_name));
        voiceLanguage.setIcon(R.drawable.icon_12);
        String currentVoice = TtsUtils.getVoiceLanguage(this);
        // An empty stored voice shows the default text. Otherwise the value is split on dashes:
        // en-US gives Locale(en, US), shown under an English UI as English - United States, while
        // a single part such as fr gives just the language name. A value made only of dashes
        // splits to an empty array and is shown as stored.
        if (currentVoice.equals("")) {
            voiceLanguage.setDetail(getString(R.string.default_text));
        } else {
            final String[] names = currentVoice.split("-");
            // Names are shown in the UI language, not in the voice's own language.
            Locale localeResources = getResources().getConfiguration().locale;
            if (names.length == 1) {
                Locale languageLocale = new Locale(names[0]);
                voiceLanguage.setDetail(languageLocale.getDisplayLanguage(localeResources));
            } else if (names.length > 1) {
                Locale languageLocale = new Locale(names[0], names[1]);
                voiceLanguage.setDetail(languageLocale.getDisplayLanguage(localeResources) + " - " + languageLocale.getDisplayCountry(localeResources));
            } else {
                voiceLanguage.setDetail(currentVoice);
            }
        }
        items.add(voiceLanguage);

        SettingItem ttsData = new SettingItem();
        ttsData.setType(0);
        ttsData.setTitleRes(R.string.tts_data);
        ttsData.setTitle(getString(R.string.tts_data));
        ttsData.setIcon(R.drawable.icon_13);
        items.add(ttsData);

        SettingItem deviceTts = new SettingItem();
        deviceTts.setType(0);
        deviceTts.setTitleRes(R.string.device_tts_setting);
        deviceTts.setTitle(getString(R.string.device_tts_setting));
        deviceTts.setIcon(R.drawable.icon_14);
        deviceTts.setShowDivider(false);
        items.add(deviceTts);


        SettingItem general = new SettingItem();
        general.setType(5);
        general.setTitleRes(R.string.setting_general);
        general.setTitle(getString(R.string.setting_general));
        items.add(general);

        // The Google Fit switch is added only when the store is installed; without it findItemById
        // returns null for this row and updateGoogleFitItem does nothing.
        if (MarketHelper.getInstance().isGooglePlayInstalled(getApplicationContext())) {
            SettingItem googleFit = new SettingItem();
            googleFit.setType(2);
            googleFit.setTitleRes(R.string.syn_with_google_fit);
            googleFit.setTitle(getString(R.string.syn_with_google_fit));
            googleFit.setIcon(R.drawable.icon_15);
            // The checked state comes from google_fit_option, which the connect and disconnect
            // callbacks write before they call updateGoogleFitItem, so the rebuild shows the new
            // state.
            googleFit.setChecked(PrefsHelper.getBoolean(this, "google_fit_option", false));
            items.add(googleFit);
        }

        SettingItem fitData = new SettingItem();
        fitData.setType(0);
        fitData.setTitleRes(R.string.setting_fit_health_data);
        fitData.setTitle(getString(R.string.setting_fit_health_data));
        fitData.setIcon(R.drawable.icon_24);
        items.add(fitData);

        SettingItem reminder = new SettingItem();
        reminder.setType(0);
        // This row's title resource is remind_tip, so a tap on it
        // reaches the branch of onItemClick that opens the reminder screen.
        reminder.setTitleRes(R.string.remind_tip);
        reminder.setTitle(getString(R.string.remind_tip));
        reminder.setIcon(R.drawable.icon_11);
        items.add(reminder);


        SettingItem unitSwitch = new SettingItem();
        unitSwitch.setType(0);
        unitSwitch.setTitleRes(R.string.set_units);
        unitSwitch.setTitle(getString(R.string.set_units));
        unitSwitch.setIcon(R.drawable.ic_metric);
        items.add(unitSwitch);

        SettingItem language = new SettingItem();
        language.setType(0);
        language.setTitleRes(R.string.language_txt);
        language.setTitle(getString(R.string.language_txt));
        language.setIcon(R.drawable.icon_17);
        // The detail is the current locale string from LocaleHelper, read fresh on each rebuild.
        final String currentLocale = LocaleHelper.getCurrentLocaleString(this);
        language.setDetail(currentLocale);
        items.add(language);

        SettingItem resetApp = new SettingItem();
        resetApp.setType(0);
        resetApp.setTitleRes(R.string.reset_app);
        resetApp.setTitle(getString(R.string.reset_app));
        resetApp.setIcon(R.drawable.ic_delete_48px);
        items.add(resetApp);

        SettingItem support = new SettingItem();
        support.setType(5);
        support.setTitleRes(R.string.set_support_us);
        support.setTitle(getString(R.string.set_support_us));
        items.add(support);

        SettingItem rate = new SettingItem();
        rate.setType(0);
        rate.setTitleRes(R.string.rate_us);
        rate.setTitle(getString(R.string.rate_us));
        rate.setIcon(R.drawable.icon_21);
        items.add(rate);

        SettingItem sharewithfriends = new SettingItem();
        sharewithfriends.setType(0);
        sharewithfriends.setTitleRes(R.string.share_with_friend);
        sharewithfriends.setTitle(getString(R.string.share_with_friend));
        sharewithfriends.setIcon(R.drawable.icon_23);
        sharewithfriends.setShowDivider(false);
        items.add(sharewithfriends);

        SettingItem feedback = new SettingItem();
        feedback.setType(0);
        feedback.setTitleRes(R.string.feedback);
        feedback.setTitle(getString(R.string.feedback));
        feedback.setIcon(R.drawable.icon_22);
        items.add(feedback);

        SettingItem appPolicy = new SettingItem();
        appPolicy.setType(0);
        appPolicy.setTitleRes(R.string.privacy_policy);
        appPolicy.setTitle(getString(R.string.privacy_policy));
        appPolicy.setIcon(R.drawable.icon_policy);
        items.add(appPolicy);

        // A single notify after all rows are added redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.setting));
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both the up arrow and the back key go through goBackToIndex, which starts
                // LWIndexActivity explicitly and then finishes this screen.
                goBackToIndex();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setupAdapter() {
        // When launched with the select-TTS extra, full screen is turned off and the engine
        // chooser opens at once; onDestroy turns full screen back on.
        if (TextUtils.equals(getIntent().getStringExtra(fromTag), selectTtsTag)) {
            ThirtyDayManager.getInstance(this).fullScreenEnabled = false;
            selectingTts = true;
            startTtsTest();
        }
        adapter = new SettingAdapter(this, items);
        // The footer is added before setAdapter, the order older ListView versions require; list
        // positions past the last item then belong to the footer.
        settingList.addFooterView(createVersionFooter());
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);

    }

    private void goBackToIndex() {
        startActivity(new Intent(this, LWIndexActivity.class));
        this.finish();
    }

    @Override
    public void onResume() {
        // Rows are rebuilt before super.onResume on every return, so changes made on other
        // screens, such as units or TTS data, show when the user comes back.
        loadSettingItems();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        // Restores the full-screen flag that setupAdapter cleared for the engine-selection launch.
        ThirtyDayManager.getInstance(this).fullScreenEnabled = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Every result goes to TtsUtils first, so its own requests are handled there. Only request
        // code 3 is handled here: it is the Google Fit resolution started in onConnectionFailed,
        // and a successful resolution retries connectGoogleFit.
        TtsUtils.getInstance(this).handleActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            connectGoogleFit();
        }
    }

    /**
     * Installs VoiceTextProvider and reconfigures the locale before opening the engine chooser. It
     * then leaves a pendingCallback that speaks the test phrase when TtsUtils reports ready and
     * clears itself, so it fires only once.
     */
    private void startTtsTest() {
        EventLogger.logEvent(this, "Setting", "点击切换TTS引擎", "");
        FirebaseTracker.logEvent(this, "Setting-点击切换TTS引擎");
        TtsVoiceManager.getInstance().setVoiceProvider(new VoiceTextProvider());
        TtsVoiceManager.getInstance().configureLocale(getApplicationContext(), false);
        TtsUtils.getInstance(this).showEngineChooser(this);
        TtsUtils.getInstance(this).pendingCallback = new TtsUtils.PendingCallback() {
            @Override
            public void onReady() {
                TtsUtils.getInstance(SettingActivity.this).speakText(getString(R.string.test_result_tip));
                TtsUtils.getInstance(SettingActivity.this).pendingCallback = null;
            }
        };
        resultCode = 101;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the index screen first, and the key event is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            goBackToIndex();
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void showLoading() {
        dismissLoading();
        // The dialog is cancelable, so the user can dismiss the spinner while a Google Fit attempt
        // is pending; waitForClient dismisses it again once connecting returns.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        progressDialog.setCancelable(true);
    }

    protected void dismissLoading(){
        try {
            // Skips dismissing after onDestroy, and any exception from dismiss is printed and
            // ignored. The field is set to null only when a showing dialog was actually dismissed.
            if(isActive){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past items.size() belong to the version footer, which has no SettingItem
        // behind it.
        if (position>=items.size()){
            return;
        }
        SettingItem item = items.get(position);
        // Rows are matched by their title resource, so any change to a row's title resource in
        // loadSettingItems must be matched by its case here.
        switch (item.getTitleRes()) {
            case R.string.tts_voice:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Countdown with audio", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Countdown with audio");
                // Flips the row, stores the new value through ThirtyDayManager, then rebuilds the
                // list.
                item.setChecked(!item.isChecked());
                ThirtyDayManager.getInstance(getApplicationContext()).setVoiceEnabled(item.isChecked());
                loadSettingItems();
                break;
            case R.string.td_mute:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Exercise with audio", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Exercise with audio");
                item.setChecked(!item.isChecked());

                // The checked state is passed as the mute flag for all sounds.
                TtsManager.setAllSoundMute(SettingActivity.this, item.isChecked());
                loadSettingItems();
                break;
            case R.string.tts_test:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击测试TTS引擎", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击测试TTS引擎");
                // Speaks the test phrase with the engine that is already in use.
                TtsUtils.getInstance(SettingActivity.this).speakText(getString(R.string.test_result_tip));
                break;
            case R.string.select_tts:
                AppUtils.noOp();
                // Stops the background synthesis service before the process is killed below.
                SettingActivity.this.stopService(new Intent(this, SynthesizeAllTtsSoundsService.class));
                // restart this screen in a new process so the engine chooser opens
                Intent intent = new Intent(this, SettingActivity.class);
                // The new instance's setupAdapter reads this extra back.
                intent.putExtra(fromTag, selectTtsTag);
                startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            case R.string.download_tts:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击更多TTS引擎", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击更多TTS引擎");
                TtsUtils.openPlayStore(this);
                break;
            case R.string.tts_name:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Voice Language", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Voice Language");
                // TtsUtils stores the chosen voice. The click handler then queues a one-shot
                // callback that speaks the test phrase once the engine is ready, and rebuilds the
                // list so the Voice Language detail shows the new choice.
                TtsUtils.getInstance(this).showVoiceChooser(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TtsUtils.getInstance(SettingActivity.this).pendingCallback = new TtsUtils.PendingCallback() {
                            @Override
                            public void onReady() {
                                TtsUtils.getInstance(SettingActivity.this).speakText(getString(R.string.test_result_tip));
                                TtsUtils.getInstance(SettingActivity.this).pendingCallback = null;
                            }
                        };
                        loadSettingItems();
                        resultCode = 101;
                    }
                });
                break;
            case R.string.tts_data:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击下载TTS数据", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击下载TTS数据");
                TtsUtils.openInstallTtsData(this);
                break;
            case R.string.device_tts_setting:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击系统TTS设置", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击系统TTS设置");
                TtsUtils.openTtsSettings(this);
                break;
            case R.string.remind_tip:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击提醒设置", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击提醒设置");
                openReminder();
                break;
            case R.string.language_txt:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Languages", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Languages");
                // The stored index, or -1 when none was stored, is passed as the pre-checked entry
                // of the dialog.
                int languageIndex = PrefsHelper.getInt(this, "langage_index", -1);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in LocaleHelper.languageNames, so that
                        // list's order has to line up with the indices setLanguageByIndex accepts.
                        LocaleHelper.setLanguageByIndex(SettingActivity.this, which);
                        try {
                            if (isActive)
                                dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cached action names, TTS preferences and category data are cleared and
                        // reloaded so no text of the old language is kept. The index screen is
                        // then started and the process killed, so every screen is recreated under
                        // the new locale.
                        ThirtyDayManager.getInstance(SettingActivity.this).actionNames.clear();
                        stopService(new Intent(SettingActivity.this, SynthesizeAllTtsSoundsService.class));

                        TtsManager.getInstance().stop(getApplicationContext());
                        TtsUtils.resetTtsPrefs(SettingActivity.this);
                        ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                        ThirtyDayManager.getInstance(getApplicationContext()).initCategories();
                        ThirtyDayManager.getInstance(getApplicationContext()).loadActionInfos();
                        ResourceIds.isAdEnabled = false;
                        AppUtils.noOp();
                        Intent intent = new Intent(SettingActivity.this, LWIndexActivity.class);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                };
                // If building or showing the dialog throws, the error is printed and the tap is
                // ignored.
                try {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                    builder.setSingleChoiceItems(LocaleHelper.languageNames, languageIndex, listener).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.screen_on:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Keep the screen on", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Keep the screen on");
                // Flips the row and stores the value under keep_screen_on before rebuilding.
                item.setChecked(!item.isChecked());
                PrefsHelper.setBoolean(this, "keep_screen_on", item.isChecked());
                loadSettingItems();
                break;
            case R.string.rate_us:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Rate us", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Rate us");
                // If openStoreLink throws ActivityNotFoundException, it is printed and the tap has
                // no effect.
                try {
                    MarketHelper.getInstance().openStoreLink(this, "https://play.google.com/store/apps/details?id=ixbelia.sixpackabs.absworkout");
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                break;
            case R.string.feedback:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Feedback", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Feedback");
                EmailUtils.sendFeedbackEmail(this);
                break;
            case R.string.privacy_policy:
                showPrivacyPolicy();
                break;
            case R.string.syn_with_google_fit:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击GoogleFit", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击GoogleFit");
                // The spinner covers the whole connect or disconnect. The row's current checked
                // state chooses the direction: unchecked connects, checked disconnects.
                showLoading();
                if (!item.isChecked()) {
                    try {
                        // Connecting is tried only when Play services reports SUCCESS; both
                        // Exceptions and Errors from the check are caught and printed.
                        boolean playServicesAvailable = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingActivity.this) == ConnectionResult.SUCCESS);
                        if (playServicesAvailable) {
                            connectGoogleFit();
                        } else {
                            dismissLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                } else {
                    //断开
                    disconnectGoogleFit();
                }
                // This rebuild runs before any callback, so the switch still shows the stored
                // option; the callbacks rebuild again after they write google_fit_option.
                loadSettingItems();
                break;
            case R.string.setting_fit_health_data:

                EventLogger.logEvent(SettingActivity.this, "Setting", "点击health data", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击health data");
                Intent fitIntent = new Intent(this, FitActivity.class);
                startActivity(fitIntent);
                break;
            case R.string.set_units:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击unit", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击unit");
                Intent unitIntent = new Intent(this, UnitActivity.class);
                startActivity(unitIntent);
                break;
            case R.string.remove_ad:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击pro", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击pro");
                String appUrl = "https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallengepro";
                try {
                    // The store intent is tried first; if starting it throws, the same address is
                    // opened with a browser intent.
                    startActivity(MarketHelper.buildStoreIntent(this, appUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(MarketHelper.buildBrowserIntent(this, appUrl));
                }

                break;
            case R.string.share_with_friend:
                EventLogger.logEvent(SettingActivity.this, "Setting", "点击Share with friends", "");
                FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Share with friends");
                AppChecker.getInstance().shareApp(this, getString(R.string.app_name));
                break;
            case R.string.reset_app:
                try {
                    EventLogger.logEvent(SettingActivity.this, "Setting", "点击Reset App", "");
                    FirebaseTracker.logEvent(SettingActivity.this, "Setting-点击Reset App");
                    // Nothing changes until OK is pressed; Cancel only closes the dialog.
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.reset_app_tip));
                    builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears stored progress and settings, then restores the defaults for
                            // sound, coach tip and mute, and reapplies the language index that is
                            // read after the clear.
                            ThirtyDayPrefs.clearAll(SettingActivity.this);
                            TtsManager.setAllSoundMute(SettingActivity.this, false);
                            PrefsHelper.setBoolean(SettingActivity.this, "enable_coach_tip", true);
                            if (TtsManager.getInstance().isMuted(SettingActivity.this)) {
                                TtsManager.getInstance().toggleMute(SettingActivity.this, true);
                            }
                            int index = PrefsHelper.getInt(SettingActivity.this, "langage_index", -1);
                            LocaleHelper.setLanguageByIndex(SettingActivity.this, index);
                            TtsManager.getInstance().stop(getApplicationContext());
                            ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                            ThirtyDayManager.getInstance(getApplicationContext()).initCategories();
                            resultCode = 101;
                            // Deletes the workout database file; together with the process kill
                            // below, the app starts over.
                            deleteDatabase("thirtydayfit.db");
                            // The relaunch runs 500 ms later from handler, after the OK handler
                            // has returned. It passes isNewUser set to true to LWIndexActivity,
                            // and exceptions from it are printed.
                            SettingActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtils.noOp();
                                        Intent intent = new Intent(SettingActivity.this, LWIndexActivity.class);
                                        intent.putExtra("isNewUser", true);
                                        startActivity(intent);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }
                            }, 500);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.td_sound_option:
                EventLogger.logEvent(this, "Setting", "点击Sound Option", "");
                FirebaseTracker.logEvent(this, "Setting-点击Sound Option");
                // Sound options are handled entirely inside SoundOptionDialog.
                SoundOptionDialog soundOptionDialog = new SoundOptionDialog(this);
                soundOptionDialog.show();
                break;
        }
    }

    private void showPrivacyPolicy() {
        PrivacyPolicyHelper.show(this, getString(R.string.ad_privacy_policy), getResources().getColor(R.color.colorPrimary), "support@app.example\u200b");
    }
    private void openReminder() {
        Intent intent = new Intent();
        intent.setClass(this, SettingReminder.class);
        startActivity(intent);
    }

    /**
     * Builds the footer text as Version followed by the package versionName and an optional suffix
     * taken from config.properties in assets. For example, versionName 1.2 with the property
     * version=b gives Version 1.2b.
     */
    private View createVersionFooter() {
        TextView footerView = new TextView(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setTextColor(getResources().getColor(R.color.colorPrimary));
        footerView.setText("Version ");
        try {
            Properties props = new Properties();
            try (InputStream in = getAssets().open("config.properties")) {
                // A missing properties asset leaves props empty, so the suffix is empty.
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String versionSuffix = "";
            if (props.containsKey("version"))
                versionSuffix = props.getProperty("version");
            // If the package lookup or any later step throws, the text stays Version with nothing
            // after it; Exceptions are also logged through EventLogger.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            footerView.setText("Version " + packageInfo.versionName + versionSuffix);
        } catch (Exception e) {
            EventLogger.logError(SettingActivity.this, "MainActivity2", e, false);
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // a run of quick taps on the version footer opens the debug dialog
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap that comes less than 500 ms after the previous one adds one to
                // clickCount, and a slower tap starts a new run at one. When the count reaches 9,
                // the debug dialog opens and the count starts again at zero. lastClickTime is
                // updated on every tap, fast or slow.
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < 500) {
                    clickCount++;
                    if (clickCount == 9) {
                        showDebugDialog();
                        clickCount = 0;
                    }
                } else {
                    clickCount = 1;
                }
                lastClickTime = clickTime;
            }
        });
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return footerView;
    }


    /**
     * Binds each debug control to what it mirrors: the checkboxes to AppSettings fields, the A/B
     * controls to preferences, and the debug switch to three static flags. Other rows launch test
     * screens or show reminders. The dialog is not cancelable, so only the close button dismisses
     * it.
     */
    private void showDebugDialog() {
        final AlertDialog dialog = new CustomAlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_debug, null);
        LinearLayout debugRow = view.findViewById(R.id.ly_debug);
        final SwitchCompat switchDebug = view.findViewById(R.id.switch_debug);
        LinearLayout allExercise = view.findViewById(R.id.ly_all_exercise);
        LinearLayout alarm = view
                .findViewById(R.id.ly_notification);
        LinearLayout dayData = view
                .findViewById(R.id.ly_do_exercise);
        LinearLayout adSwitch = view.findViewById(R.id.ly_ad_switch);
        RadioButton radioA = view.findViewById(R.id.btn_ab_test_a);
        RadioButton radioB = view.findViewById(R.id.btn_ab_test_b);
        SwitchCompat switchAbTest = view.findViewById(R.id.switch_abtest);

        CheckBox cbJob = view.findViewById(R.id.cb_job);
        CheckBox cbFcm = view.findViewById(R.id.cb_fcm);
        CheckBox cbAlarm = view.findViewById(R.id.cb_alarm);
        // Each checkbox is set from its field before its listener is attached, so this initial
        // setChecked writes nothing back.
        cbAlarm.setChecked(AppSettings.getInstance().vibrateOn);
        cbJob.setChecked(AppSettings.getInstance().adsOn);
        cbFcm.setChecked(AppSettings.getInstance().notifyOn);
        cbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().vibrateOn = isChecked;
            }
        });
        cbJob.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().adsOn = isChecked;
            }
        });
        cbFcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().notifyOn = isChecked;
            }
        });
        boolean abTestDebug = PrefsHelper.getBoolean(SettingActivity.this, "ab_test_debug", false);
        // -1 when never stored, in which case neither radio button starts checked.
        int abTestType = PrefsHelper.getInt(SettingActivity.this, "ab_test_debug_type", -1);
        switchAbTest.setChecked(abTestDebug);
        if (abTestType==0) {
            radioA.setChecked(true);
        } else if (abTestType==1) {
            radioB.setChecked(true);
        }

        switchAbTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.setBoolean(SettingActivity.this, "ab_test_debug", isChecked);
            }
        });

        // Only a change to checked writes the type; unchecking writes nothing.
        radioA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.setInt(SettingActivity.this, "ab_test_debug_type", 0);
                }
            }
        });
        radioB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.setInt(SettingActivity.this, "ab_test_debug_type", 1);
                }
            }
        });


        Button close = view.findViewById(R.id.btn_close);
        // The switch starts from ResourceIds.debugMode. Tapping the row flips that flag and sets
        // the switch, and the switch's listener then copies the value into the TTS and app debug
        // flags too.
        switchDebug.setChecked(ResourceIds.debugMode);
        debugRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResourceIds.debugMode = !ResourceIds.debugMode;
                switchDebug.setChecked(ResourceIds.debugMode);
            }
        });
        switchDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ResourceIds.debugMode = isChecked;
                TtsVoiceManager.getInstance().debugEnabled = isChecked;
                ResourceIds.isDebug = isChecked;
            }
        });

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the reminder for reminderIndex and advances it, wrapping from 6 back to 0,
                // so repeated taps cycle through the indices 0 to 6.
                new ReminderNotifier(SettingActivity.this).showReminderAt(reminderIndex);
                reminderIndex++;
                if (reminderIndex >= 7) {
                    reminderIndex = 0;
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        allExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AllExerciseActivity.class);
                startActivity(intent);
            }
        });

        dayData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<IntPair> list = new ArrayList<>();
                HashMap<Integer, Integer> actionIds = new HashMap<Integer, Integer>();
                // Collects every actionId in the asset. The pattern captures the text after
                // actionId: up to the next comma, spaces are removed and the rest is parsed, so
                // "actionId": 12, yields 12. The HashMap keys drop duplicates.
                String levelJson = ThirtyDayUtils.readEncryptedAsset(SettingActivity.this, "level2/beginner1.json");
                // A value that does not parse throws and ends the scan at that point, and the ids
                // found before it are still used.
                try {
                    Pattern pattern = Pattern.compile("\"actionId\":(.*?),");
                    Matcher matcher = pattern.matcher(levelJson);
                    while (matcher.find()) {
                        String num = matcher.group(1);
                        if (num == null) {
                            continue;
                        }
                        num = num.replace(" ", "");
                        int actionId = Integer.parseInt(num);
                        actionIds.put(actionId, actionId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each id is paired with 20, and HashMap iteration order decides the order of
                // actions passed to LWDoActionActivity.
                for (int id : actionIds.keySet()) {
                    IntPair pair = new IntPair();
                    pair.first = id;
                    pair.second = 20;
                    list.add(pair);
                }
                Intent intent = new Intent(SettingActivity.this, LWDoActionActivity.class);
                intent.putExtra(LWDoActionActivity.LIST_EXTRA, list);
                intent.putExtra(LWDoActionActivity.IS_DEBUG_EXTRA, true);
                startActivity(intent);
            }
        });

        adSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, DebugAdActivity.class);
                startActivity(intent);
            }
        });

        // Not cancelable, so back and outside taps leave the dialog open until the close button is
        // used.
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
    }


    @Override
    public String getActivityName() {
        return "设置页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    /**
     * Index of the next reminder shown from the debug dialog; it cycles from 0 to 6.
     */
    int reminderIndex = 0;

    /**
     * 连接谷歌Fit
     */
    private void connectGoogleFit() {
        // Requests the sessions and history APIs with activity and body write scopes. On connect
        // it records the authorization and the option, disconnects, updates the row and starts
        // GoogleFitService to sync. On a failure that has a resolution, it starts that resolution
        // with request code 3, and an OK result in onActivityResult calls this method again. A
        // failure without a resolution shows the failure toast.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addApi(Fitness.SESSIONS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addApi(Fitness.HISTORY_API).addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Reads the field, which is set before waitForClient starts connecting, so
                        // it refers to this attempt's client.
                        if (googleApiClient != null && googleApiClient.isConnected()) {

                            PrefsHelper.setBoolean(SettingActivity.this, "google_fit_authed", true);
                            // The client is used only to obtain authorization; it is disconnected
                            // right away, and syncing is left to GoogleFitService.
                            googleApiClient.disconnect();

                            //保存是否开启google fit
                            PrefsHelper.setBoolean(SettingActivity.this, "google_fit_option", true);
                            //更新UI
                            updateGoogleFitItem(true);
                            dismissLoading();
                            Toast.makeText(getApplicationContext(), getString(R.string.connect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();

                            EventLogger.logEvent(SettingActivity.this, "SettingActivity", "fit", "success");
                            FirebaseTracker.logEvent(SettingActivity.this, "Setting-fit-success");
                            //连接google fit后，开启google fit 同步
                            Intent intent = new Intent(SettingActivity.this, GoogleFitService.class);
                            startService(intent);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        dismissLoading();
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {


                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (connectionResult.hasResolution()) {

                            // Marked as not authorized until the resolution flow comes back OK.
                            PrefsHelper.setBoolean(SettingActivity.this, "google_fit_authed", false);
                            try {
                                connectionResult.startResolutionForResult(SettingActivity.this, 3);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventLogger.logEvent(SettingActivity.this, "SettingActivity", "fit", "fail");
                            FirebaseTracker.logEvent(SettingActivity.this, "Setting-fit-fail");
                            Toast.makeText(getApplicationContext(), getString(R.string.connect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                            dismissLoading();
                        }
                    }
                });

        // The field must be assigned before the connection starts, because the callbacks read it.
        googleApiClient = builder.build();
        waitForClient(googleApiClient);
    }

    /**
     * 断开谷歌Fit
     */
    private void disconnectGoogleFit() {
        // With has_drive_auth false, it connects a config-API client and calls disableFit, and it
        // resets the stored flags and the row only when the status reports success. With
        // has_drive_auth true, no client is built and the flags and row are reset locally at once.
        // Any exception is printed and swallowed.
        try {
            if (!ThirtyDayPrefs.getBoolean(SettingActivity.this, "has_drive_auth", false)) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this).addApi(Fitness.CONFIG_API);

                builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        try {
                            // googleApiClient here is the client assigned further down, before
                            // waitForClient connects it.
                            Fitness.ConfigApi.disableFit(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    dismissLoading();
                                    if (status.isSuccess()) {
                                        PrefsHelper.setBoolean(SettingActivity.this, "google_fit_authed", false);

                                        //更新是否开启google fit
                                        PrefsHelper.setBoolean(SettingActivity.this, "google_fit_option", false);
                                        Toast.makeText(getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                        //更新UI
                                        updateGoogleFitItem(false);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                    }
                                    // The client is disconnected after either outcome.
                                    googleApiClient.disconnect();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        dismissLoading();
                    }
                });

                builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failure that has a resolution is still treated as a disconnect: the
                        // flags are written through ThirtyDayPrefs, the row is unchecked and the
                        // success toast shows.
                        if (connectionResult != null && connectionResult.hasResolution()) {
                            //更新是否开启google fit
                            ThirtyDayPrefs.setBoolean(SettingActivity.this, "google_fit_authed", false);
                            ThirtyDayPrefs.setBoolean(SettingActivity.this, "google_fit_option", false);
                            updateGoogleFitItem(false);
                            Toast.makeText(getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                            dismissLoading();
                        }
                    }
                });
                googleApiClient = builder.build();
                waitForClient(googleApiClient);
            } else {

                dismissLoading();
                PrefsHelper.setBoolean(SettingActivity.this, "google_fit_authed", false);

                //更新是否开启google fit
                PrefsHelper.setBoolean(SettingActivity.this, "google_fit_option", false);
                Toast.makeText(getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                //更新UI
                updateGoogleFitItem(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待谷歌连接
     */
    private void waitForClient(final GoogleApiClient client) {
        // Connects on a new thread because blockingConnect can block for up to 60 seconds. The
        // returned ConnectionResult is ignored here; the outcome is handled by the listeners
        // registered on the builder. Once the call returns, by success, failure or timeout, the
        // spinner is dismissed on the main thread through handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                client.blockingConnect(60, TimeUnit.SECONDS);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Linear search by title resource that returns the first matching row, or null when the row is
     * absent, as the Google Fit switch is when the store is not installed.
     */
    private SettingItem findItemById(int id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SettingItem temp = items.get(i);
                if (temp.getTitleRes() == id) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * 更新谷歌Fit的ＵＩ
     */
    private void updateGoogleFitItem(boolean open) {
        // The new checked value is set, but loadSettingItems then rebuilds every row, so the
        // switch ends up showing google_fit_option; callers write that preference first.
        SettingItem googleItem = findItemById(R.string.syn_with_google_fit);
        if (googleItem != null) {
            googleItem.setChecked(open);
            loadSettingItems();
        }
    }
}
