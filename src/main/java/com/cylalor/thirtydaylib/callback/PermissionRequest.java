/*
 * Builds a runtime permission request. The builder collects the permissions and the granted and
 * denied callbacks, and request sends them to the system under a request code. The activity must
 * then pass its permission result to handleResult on the same builder. handleResult checks the
 * code and runs the granted callback only when every result is a grant, and the denied one
 * otherwise.
 */
package com.cylalor.thirtydaylib.callback;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission request: with(activity).permissions(...).onGranted(...).onDenied(...)
 * .request(code), and the activity hands its result to handleResult.
 */
public class PermissionRequest {

    public static PermissionRequestBuilder with(Activity activity) {
        return new PermissionRequestBuilder(activity);
    }

    public static class PermissionRequestBuilder {
        private final Activity activity;
        private String[] permissions = new String[0];
        /**
         * Set only by request, so handleResult ignores results that carry any other code.
         */
        private int requestCode;
        private VoidCallback granted;
        private VoidCallback denied;

        PermissionRequestBuilder(Activity activity) {
            this.activity = activity;
        }

        public boolean hasPermission(String permission) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * True when the system would show no rationale for any of them: never asked, or denied
         * for good.
         */
        public boolean noRationaleToShow(String[] permissions) {
            // Stops at the first permission that has a rationale; an empty array returns true.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return false;
                }
            }
            return true;
        }

        public PermissionRequestBuilder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestBuilder onGranted(VoidCallback callback) {
            granted = callback;
            return this;
        }

        public PermissionRequestBuilder onDenied(VoidCallback callback) {
            denied = callback;
            return this;
        }

        public void request(int requestCode) {
            this.requestCode = requestCode;
            // The outcome arrives later through the activity, not from this call.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty result array counts as denied, and so does a mixed one such as {GRANTED,
            // DENIED}.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            VoidCallback callback = allGranted ? granted : denied;
            // Either callback may be unset, and then nothing runs.
            if (callback != null) {
                callback.onDone();
            }
        }
    }
}
