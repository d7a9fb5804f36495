/*
 * Abstract hook that subclasses implement to receive a single string result.
 */
package com.cylalor.thirtydaylib.callback;

public abstract class StringCallback {

    protected abstract void onResult(String str);

}
