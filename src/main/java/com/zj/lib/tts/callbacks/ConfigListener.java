package com.zj.lib.tts.callbacks;

/**
 * Told when the library has finished setting up its engine.
 */
public interface ConfigListener {

    void onInitFinished();

}
