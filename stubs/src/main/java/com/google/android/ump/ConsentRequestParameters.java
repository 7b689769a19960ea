package com.google.android.ump;

/** Stand-in for UMP's ConsentRequestParameters (1.x): the under-age tag and the debug settings. */
public class ConsentRequestParameters {
    final boolean tagForUnderAgeOfConsent;
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder b) {
        tagForUnderAgeOfConsent = b.tagForUnderAgeOfConsent;
        debugSettings = b.debugSettings;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            tagForUnderAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
