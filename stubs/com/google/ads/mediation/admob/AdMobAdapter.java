package com.google.ads.mediation.admob;

/**
 * Stand-in for Google's AdMob mediation adapter (com.google.ads.mediation.admob): named only as the key of
 * a request's network extras.
 */
public class AdMobAdapter {
}
