/*
 * Abstract no-argument hook that subclasses implement to react to completion.
 */
package com.cylalor.thirtydaylib.callback;

public abstract class VoidCallback {

    protected abstract void onDone();

}
