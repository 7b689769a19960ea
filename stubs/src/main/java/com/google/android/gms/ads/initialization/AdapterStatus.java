package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' AdapterStatus (22.x). */
public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();

    int getLatency();
}
