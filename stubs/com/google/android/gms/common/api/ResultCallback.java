// Stand-in for ResultCallback of Google Play services of the support-library era (not served here):
// receives a call's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
