/*
 * Holds the settings for a contact request (a user name, an additional URL and two string maps),
 * built through a chained Builder whose private constructor leaves newBuilder() as the way in.
 * build() hands the builder's own map instances to the new object rather than copies, so entries
 * put through the same builder after build() also show up in the maps of objects it already built.
 */
package com.pridalio.android.gamebase.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

public class ContactConfiguration extends ValueObject {
    private final String mUserName;
    private final Map<String, String> mExtraData;
    private final String mAdditionalURL;
    private final Map<String, String> mAdditionalParameters;

    @NonNull
    public static ContactConfiguration.Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public Map<String, String> getAdditionalParameters() {
        return mAdditionalParameters;
    }

    @Nullable
    public String getAdditionalURL() {
        return mAdditionalURL;
    }

    @NonNull
    public Map<String, String> getExtraData() {
        return mExtraData;
    }

    @Nullable
    public String getUserName() {
        return mUserName;
    }

    /**
     * Only references are taken. Both maps start empty in the builder, so the map getters never
     * return null, while the user name and URL stay null unless set.
     */
    private ContactConfiguration(@NonNull Builder builder) {
        mUserName = builder.mUserName;
        mExtraData = builder.mExtraData;
        mAdditionalURL = builder.mAdditionalURL;
        mAdditionalParameters = builder.mAdditionalParameters;
    }

    public static class Builder {
        private String mUserName = null;
        private final Map<String, String> mExtraData = new HashMap<>();
        private String mAdditionalURL = null;
        private final Map<String, String> mAdditionalParameters = new HashMap<>();

        @NonNull
        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }

        @NonNull
        public Builder setAdditionalParameters(@NonNull Map<String, String> additionalParameters) {
            if (additionalParameters != null) {
                mAdditionalParameters.putAll(additionalParameters);
            }
            return this;
        }

        @NonNull
        public Builder setAdditionalURL(@NonNull String additionalURL) {
            mAdditionalURL = additionalURL;
            return this;
        }

        @NonNull
        public Builder setExtraData(@NonNull Map<String, String> extraData) {
            if (extraData != null) {
                mExtraData.putAll(extraData);
            }
            return this;
        }

        @NonNull
        public Builder setUserName(@NonNull String userName) {
            mUserName = userName;
            return this;
        }

        private Builder() {
            // Intentionally empty
        }
    }


}
