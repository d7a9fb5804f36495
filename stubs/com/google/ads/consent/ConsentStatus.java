package com.google.ads.consent;

/**
 * Stand-in for Google's consent SDK (com.google.ads.consent): the user's ad consent.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED
}
