/*
 * Callback with a single method that receives a String message.
 */
package com.zj.lib.tts.callbacks;

public interface ResultCallback {

    void onResult(String message);

}
