/*
 * Walks subclasses through a request for storage write access and reports the outcome through
 * onPermissionGranted or onPermissionDenied. requestStoragePermission works out whether the user
 * has been asked before, and handlePermissionRationale may first show an explanation dialog that
 * remote config can switch on. handleStorageResult then reports a denial, opens the app's system
 * settings page, or starts a system request. The system answer comes back through
 * onRequestPermissionsResult to the request built last, which also clears the first-time flag.
 */
package com.cylalor.thirtydaylib.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.RemoteConfig;
import com.cylalor.thirtydaylib.common.MediaPermissionDialog;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.callback.PermissionRequest;
import com.cylalor.thirtydaylib.callback.VoidCallback;

public abstract class MediaPermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE_STORAGE_PERMISSION = 7001;
    private PermissionRequest.PermissionRequestBuilder pendingRequest;

    /**
     * shown is false on the first ask or when noRationaleToShow returns false, and true otherwise.
     * Example: a later ask where noRationaleToShow is true and permanentlyDenied is false ends in
     * onPermissionDenied without any dialog.
     */
    public void requestStoragePermission(final String rationaleMessage, final boolean permanentlyDenied) {
        if (!PermissionRequest.with(this).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PrefsHelper.getBoolean(this, "first_time_ask_permission", true)) {
                handlePermissionRationale(rationaleMessage, false, permanentlyDenied);
            } else if (!PermissionRequest.with(this).noRationaleToShow(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                handlePermissionRationale(rationaleMessage, false, permanentlyDenied);
            } else {
                handlePermissionRationale(rationaleMessage, true, permanentlyDenied);
            }
        } else {
            onPermissionGranted();
        }
    }

    private void handlePermissionRationale(final String  rationaleMessage, final boolean shown, final boolean permanentlyDenied) {
        // The dialog only comes before a system request or the settings screen; with the remote
        // switch off, those follow at once.
        if (!shown || permanentlyDenied) {
            if (!RemoteConfig.isPermissionGuideEnabled(this)) {
                handleStorageResult(shown, permanentlyDenied);
                return;
            }
            showPermissionDialog(rationaleMessage, new MediaPermissionDialog.OnPermissionListener() {
                @Override
                public void onGetPermission() {
                    handleStorageResult(shown, permanentlyDenied);
                }

                @Override
                public void onCancel() {
                    onPermissionDenied();
                }
            });
        } else {
            handleStorageResult(shown, permanentlyDenied);
        }
    }

    /**
     * With shown and permanentlyDenied it opens settings, with shown alone it reports a denial,
     * and otherwise it starts the system request and keeps it for the result callback.
     */
    private void handleStorageResult(boolean shown, boolean permanentlyDenied) {
        if (shown) {
            if (!permanentlyDenied) {
                onPermissionDenied();
            } else {
                openAppSettings();
            }
        } else {
            pendingRequest = buildPermissionRequest(REQUEST_CODE_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void showPermissionDialog(final String rationaleMessage, final MediaPermissionDialog.OnPermissionListener onGranted) {
        try {
            MediaPermissionDialog dialog = new MediaPermissionDialog(this, rationaleMessage);
            dialog.setListener(onGranted);
            dialog.showAndResize();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onPermissionGranted();

    protected abstract void onPermissionDenied();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers that follow a request built here are forwarded, and the first such answer
        // marks the first ask as used.
        if (pendingRequest != null) {
            PrefsHelper.setBoolean(this, "first_time_ask_permission", false);
            pendingRequest.handleResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The request is sent while the builder is set up, so the returned builder already has a
     * request in flight.
     */
    private PermissionRequest.PermissionRequestBuilder buildPermissionRequest(int requestCode, String ...permissions) {
        PermissionRequest.PermissionRequestBuilder requestBuilder = PermissionRequest.with(this)
                .permissions(permissions);

        requestBuilder.onGranted(new VoidCallback() {
                    @Override
                    protected void onDone() {
                        onPermissionGranted();
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void onDone() {
                        onPermissionDenied();
                    }
                })
                .request(requestCode);
        return requestBuilder;
    }
}
