package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMobAdapter (22.x): only the class, the key under which an
 * AdRequest carries AdMob's network extras (e.g. "npa").
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
