package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.ads.banner.AltBannerAd;
import ixbelia.sixpackabs.absworkout.googlefit.GoogleFitFragment;
import ixbelia.sixpackabs.absworkout.reminder.ReminderHelper;
import ixbelia.sixpackabs.absworkout.service.GoogleFitService;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

/**
 * The screen after a workout (ThirtyDayManager.resultClass). It hosts the result page, shows the
 * workout's kcal as the report and history count them, syncs Google Fit, asks once for a daily
 * reminder and shows the result banner when show_funny_ad_result is set. Save & exit and Back go
 * to the main screen.
 */
public class ExerciseResultActivity extends BaseActivity {
    private AltBannerAd bannerAd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exercise_result;
    }

    @Override
    public String getActivityName() {
        return "ExerciseResultActivity";
    }

    @Override
    public void initViews() {
        GoogleFitFragment resultFragment = new GoogleFitFragment();
        resultFragment.setNextListener(new GoogleFitFragment.OnNextListener() {
            @Override
            public void onNext() {
                backToMain();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.ly_result_fragment, resultFragment).commit();

        if (ThirtyDayPrefs.getBoolean(this, "show_funny_ad_result", false)) {
            bannerAd = new AltBannerAd(this, null);
            bannerAd.loadAd(this, (FrameLayout) findViewById(R.id.ly_funny_ad));
        }
        GoogleFitService.startIfEnabled(this);
        new ReminderHelper().showIfNeeded(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStats();
    }

    /**
     * The workout's kcal follow the stored weight and birth date (the default profile until both
     * are stored), so they are shown again after each change.
     */
    public void updateStats() {
        TextView caloriesText = findViewById(R.id.tv_calories);
        if (caloriesText != null) {
            WorkoutRecord record = ThirtyDayManager.getInstance(this).getCurrentExercise();
            double kcal = CalorieCalculator.calculateCaloriesForDuration(this, record.getDuration(), record.getTagValue());
            caloriesText.setText(String.valueOf(Math.round(kcal)));
        }
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    private void backToMain() {
        startActivity(new Intent(this, LWIndexActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy(this);
        }
        super.onDestroy();
    }
}
