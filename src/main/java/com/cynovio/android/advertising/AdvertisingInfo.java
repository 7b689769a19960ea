package com.cynovio.android.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id that Google Play services give the app.
 */
public final class AdvertisingInfo {
    private final @Nullable String advertisingId;

    private AdvertisingInfo(@Nullable String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Returns null when Google Play services are missing or do not answer.
     */
    @WorkerThread
    public static @Nullable AdvertisingInfo getAdvertisingInfo(@NonNull Context context) {
        // Any exception gives null, including the one the client throws when called on the main
        // thread. The id inside may still be null.
        try {
            return new AdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            return null;
        }
    }

    public @Nullable String getAdvertisingId() {
        return advertisingId;
    }
}
