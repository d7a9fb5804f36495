/*
 * Shows three workout levels in a list, saves the tapped position as the current level, and opens
 * LWIndexActivity. onCreate stores a flag that this screen has been shown. The close view and the
 * back key also open LWIndexActivity but leave the level unchanged. Every exit finishes this
 * activity.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.listener.adapter.ItemAdapter;
import ixbelia.sixpackabs.absworkout.listener.adapter.ViewHolder;
import ixbelia.sixpackabs.absworkout.model.LevelItem;
import ixbelia.sixpackabs.absworkout.utils.LevelHelper;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class LevelSelectActivity extends BaseActivity {
    private ListView levelListView;
    private ItemAdapter<LevelItem> levelAdapter;
    /**
     * Filled in initData with levels 0, 1 and 2 in order, so a list position equals its level
     * index.
     */
    private ArrayList<LevelItem> levels = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stored after super.onCreate, on every creation of this screen.
        ThirtyDayPrefs.setBoolean(this,"has_show_level_select",true);

    }

    @Override
    public void initViews() {
        levelListView = findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        levels.add(LevelHelper.getLevelInfo(LevelSelectActivity.this,0));
        levels.add(LevelHelper.getLevelInfo(LevelSelectActivity.this,1));
        levels.add(LevelHelper.getLevelInfo(LevelSelectActivity.this,2));

        levelAdapter = new ItemAdapter<LevelItem>(LevelSelectActivity.this,levels, R.layout.item_level_select) {
            @Override
            public void bindView(ViewHolder holder, LevelItem itemData) {
                // Null item or holder leaves the row unbound.
                if (itemData == null || holder == null){
                    return;
                }

                // levelPos selects the title string, icon and cover image through LevelHelper.
                int level = itemData.levelPos;
                TextView tvTitle = holder.findView(R.id.tv_title);
                tvTitle.setText(getString(LevelHelper.getLevelName(level)));
                // Any Throwable while setting the images is caught and logged; the title set above
                // stays.
                try {
                    ImageView icon = holder.findView(R.id.iv_level);
                    icon.setImageResource(LevelHelper.getLevelIcon(level));
                    ImageView bg = holder.findView(R.id.iv_bg);

                    bg.setImageResource(LevelHelper.getLevelCover(level));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }
        };
        levelListView.setAdapter(levelAdapter);
        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs the position as text, then saves it as the level; positions 0 to 2 match
                // the level order above.
                FirebaseTracker.logEvent(LevelSelectActivity.this,"LevelSelect",""+position);
                ThirtyDayUtils.setLevelPos(LevelSelectActivity.this,position);
                startActivity(new Intent(LevelSelectActivity.this, LWIndexActivity.class));
                finish();
            }
        });

        // Closing leaves the saved level unchanged and goes to the index page.
        findViewById(R.id.ly_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LevelSelectActivity.this, LWIndexActivity.class));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Opens the index page and finishes, then still passes the key to super.
            startActivity(new Intent(LevelSelectActivity.this, LWIndexActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_level_select;
    }

    @Override
    public String getActivityName() {
        return "LevelSelectActivity";
    }
}
