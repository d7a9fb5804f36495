package com.cylalor.thirtydaylib.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible screen that finishes itself as soon as it is created.
 */
public class EmptyActivityForBannerAd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
