/*
 * Application entry that installs MultiDex right after the base context is attached, before
 * BaseApp's onCreate runs.
 */
package ixbelia.sixpackabs.absworkout.base;

import android.content.Context;
import android.support.multidex.MultiDex;

public class App extends BaseApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
