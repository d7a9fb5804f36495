/*
 * Decides when to show the rating dialog from a stored counter that advances only while
 * App.canCountRate is true, each advance clearing it, and shows the dialog when the counter is 4
 * or 9.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.app.Activity;
import android.util.Log;

import com.rateus.lib.RateManager;
import com.rateus.lib.listener.OnButtonClickListener;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.RateUtils;

import ixbelia.sixpackabs.absworkout.base.App;

public class RateHelper {

    public void showRateDialog(Activity act, OnButtonClickListener onBtnClickListener){
        RateUtils rateUtils = new RateUtils(act);
        int count = rateUtils.getCount();
        Log.e("--count", count+"---");
        // At 4 or 9 the dialog is shown and the counter moves on, so each of those counts prompts
        // once.
        if(count == 4 || count == 9){
            try {
                RateManager rateManager = new RateManager(EventLogger.tag);
                rateManager.show(act, onBtnClickListener);
            }catch (Exception e){
                e.printStackTrace();
                //增加一个兜底方案
                try {
                    // A failed show is retried once with a new manager; a second failure is only
                    // printed.
                    RateManager rateManager = new RateManager(EventLogger.tag);
                    rateManager.show(act, onBtnClickListener);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            count++;
            rateUtils.setCount(count);
            App.canCountRate = false;

        }

        else if(count <= 10 && App.canCountRate){
            count++;
            rateUtils.setCount(count);
            App.canCountRate = false;
        }
    }

}
