package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (22.x). */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
