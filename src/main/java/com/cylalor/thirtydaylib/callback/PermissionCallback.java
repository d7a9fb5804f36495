/*
 * Abstract hook that receives a request code, the requested permissions and their grant results.
 */
package com.cylalor.thirtydaylib.callback;

public abstract class PermissionCallback {

    protected abstract void onPermissionsResult(int reqCode, String[] permissions, int[] grantResults);

}
