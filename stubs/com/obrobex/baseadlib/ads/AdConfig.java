package com.obrobex.baseadlib.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad library's ad source (com.obrobex.baseadlib.ads). The key is the class name of the
 * adapter that serves it; the type tells a source's rank ("h", "r") or "n".
 */
public class AdConfig {

    private final String key;
    private final String type;
    private final AdParams params;

    public AdConfig(String key, String type, AdParams params) {
        this.key = key;
        this.type = type;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return params.id;
    }

    public Bundle getParams() {
        return params.getExtras();
    }
}
