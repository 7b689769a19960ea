package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for Google Mobile Ads' InitializationStatus (22.x): each adapter's status by class name. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
