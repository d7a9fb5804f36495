package com.obrobex.baseadlib.ads;

/**
 * Stand-in for the ad library's request to one adapter (com.obrobex.baseadlib.ads): the source it serves.
 */
public class MediationRequest {

    private final AdConfig config;

    public MediationRequest(AdConfig config) {
        this.config = config;
    }

    public AdConfig getConfig() {
        return config;
    }
}
