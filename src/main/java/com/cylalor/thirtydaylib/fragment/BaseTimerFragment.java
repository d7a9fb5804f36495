/*
 * Adds timer state on top of the pause overlay. It keeps the attaching activity for subclasses,
 * redraws the countdown view whenever tickHandler receives a message with what 0 while not paused,
 * and cancels the Timer on destroy.
 */
package com.cylalor.thirtydaylib.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cylalor.thirtydaylib.views.CountdownView;

import java.util.Timer;

public abstract class BaseTimerFragment extends BasePauseFragment {

    protected Timer timer;
    private final int initialValue = 0;
    protected CountdownView timerView;
    protected Activity activity;
    protected boolean isRunning = false;
    protected boolean isPaused = false;
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; the redraw runs on the thread that created the
            // handler.
            if (msg.what == 0) {
                invalidateTimerView();
            }
        }
    };

    public void invalidateTimerView() {
        if (timerView != null && !isPaused) {
            timerView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            // Cleared so that a later check sees no timer left running.
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
