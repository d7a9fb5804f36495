package com.cylalor.thirtydaylib.util;

import android.content.Context;

/**
 * The stored counter that decides when the rate dialog is offered.
 */
public class RateUtils {
    private final Context context;

    public RateUtils(Context context) {
        this.context = context;
    }

    public int getCount() {
        return PrefsHelper.getInt(context, "rate_count", 0);
    }

    public void setCount(int count) {
        PrefsHelper.setInt(context, "rate_count", count);
    }
}
