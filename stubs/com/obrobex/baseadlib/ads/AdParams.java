package com.obrobex.baseadlib.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad library's ad parameters (com.obrobex.baseadlib.ads): a unit id and its extras.
 */
public class AdParams {

    final String id;
    private final Bundle extras = new Bundle();

    public AdParams(String id) {
        this.id = id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
