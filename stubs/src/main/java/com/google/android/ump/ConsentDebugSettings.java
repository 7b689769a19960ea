package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UMP's ConsentDebugSettings (1.x): the debug geography (0 disabled, 1 EEA, 2 not EEA)
 * and the hashed test device ids.
 */
public class ConsentDebugSettings {
    final int debugGeography;
    final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder b) {
        debugGeography = b.debugGeography;
        testDeviceHashedIds = new ArrayList<>(b.testDeviceHashedIds);
    }

    public static class Builder {
        private int debugGeography;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
