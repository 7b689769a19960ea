/*
 * Holds the SDK start-up settings: app id, app version, store code, display language, engine, push
 * type, zone, server API version, server URL and popup switches. Callers get a Builder from
 * newBuilder. The Builder starts from fixed defaults, checks the required values with
 * Validate.checkNotEmpty, and lets chained setters adjust the rest. build then copies every
 * Builder field into the private constructor. Only mServerUrl has no setter here, so it stays null
 * unless a subclass or same-package code sets it.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * You can set parameters related to GamebaseSDK.
 */
public class GamebaseConfiguration extends ValueObject {

    /**
     * Default for mServerApiVersion. It applies to every builder, because no setter changes that
     * field.
     */
    private static final String DEFAULT_SERVER_API_VERSION = "v1.3.2";
    /**
     * Default zone for mZoneType. setZoneType keeps it unless it is given a value that ZoneType
     * accepts.
     */
    private static final String DEFAULT_SERVICE_ZONE       = "real";

    private static final String TAG = "GamebaseConfiguration";

    private       String            mServerUrl;
    private final String            mAppId;
    private final String            mAppVersion;
    private       String            mDisplayLanguage;
    private       String            mGameEngine;
    private       String            mServerApiVersion;
    private       String            mZoneType;
    private       String            mStoreCode;
    private       String            mPushType;
    private       UIPopupConfiguration mUIPopupConfiguration;


    /**
     * Create a builder to build GamebaseConfiguration
     *
     * @param appId Game Id
     * @param appVersion App version
     * @param storeCode The store code used in in-app purchases
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDisplayLanguageCode() {
        // Both null and "" mean no language was chosen, so the device locale's language code is
        // used. For example, setDisplayLanguageCode("") on a device set to Korean gives "ko" here.
        if (mDisplayLanguage == null || mDisplayLanguage.equals("")) {
            return LocaleUtil.getLanguageCode();
        }
        return mDisplayLanguage;
    }

    /**
     * @hide
     */
    String getGameEngine() {
        return mGameEngine;
    }

    /**
     * @hide
     */
    String getPushType() {
        return mPushType;
    }

    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * @hide
     */
    @Nullable
    String getServerUrl() {
        return mServerUrl;
    }


    public String getStoreCode() {
        return mStoreCode;
    }

    /**
    * @hide
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }


    /**
     * Copies each Builder field by reference. The popup configuration object is therefore shared:
     * an enablePopup call on the same Builder after build also changes the popup settings of a
     * configuration that was already built.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId              = builder.mAppId;
        mAppVersion         = builder.mAppVersion;
        mStoreCode          = builder.mStoreCode;
        mUIPopupConfiguration     = builder.mUIPopupConfiguration;
        mDisplayLanguage    = builder.mDisplayLanguage;
        mGameEngine         = builder.mGameEngine;
        mServerApiVersion   = builder.mServerApiVersion;
        mZoneType           = builder.mZoneType;
        mPushType           = builder.mPushType;
        mServerUrl          = builder.mServerUrl;
    }

    /**
     * Builder that generates GamebaseConfiguration
     */
    public static class Builder {
        private String                         mAppId;
        private String                         mAppVersion;
        /**
         * "GG" only survives when the deprecated two-argument constructor is used, because the
         * three-argument constructor always overwrites it.
         */
        private String                         mStoreCode           = "GG";
        private String                         mDisplayLanguage     = null;
        private String                         mGameEngine          = "NATIVE";
        /**
         * Protected, like the zone, push and server URL fields, so subclasses of Builder can set
         * them directly.
         */
        protected String                       mServerApiVersion    = GamebaseConfiguration.DEFAULT_SERVER_API_VERSION;
        protected String                       mZoneType            = GamebaseConfiguration.DEFAULT_SERVICE_ZONE;
        protected String                       mPushType            = "NONE";
        protected String                       mServerUrl           = null;
        /**
         * Each Builder gets its own popup configuration. The enable* setters change it in place
         * rather than replacing it.
         */
        private   UIPopupConfiguration        mUIPopupConfiguration       = new UIPopupConfiguration();

        /**
         * Protected, so outside code goes through newBuilder. All three values are checked with
         * Validate.checkNotEmpty before they are stored, so a failing check leaves no partly
         * filled Builder in use.
         */
        protected Builder(String appId, String appVersion, String storeCode) {
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");
            Validate.checkNotEmpty(storeCode, "StoreCode");

            mAppId = appId;
            mAppVersion = appVersion;
            mStoreCode = storeCode;
        }

        /**
         * Checks only the app id and version. The store code keeps its "GG" default unless
         * setStoreCode is called later.
         */
        @Deprecated
        public Builder(String appId, String appVersion) {
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Create GamebaseConfiguration with configured parameters
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        /**
         * Like the other enable* setters, this writes one flag on the shared popup configuration
         * and returns this for chaining.
         */
        public Builder enableBanPopup(boolean enableBanPopup) {
            this.mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            this.mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        public Builder enablePopup(boolean enablePopup) {
            this.mUIPopupConfiguration.enablePopup = enablePopup;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguage) {
            this.mDisplayLanguage = displayLanguage;
            return this;
        }

        public Builder setPushType(String pushType) {
            // A null or empty push type is ignored, so the previous value (at first "NONE") stays.
            if (!Strings.isEmpty(pushType)) {
                this.mPushType = pushType;
            }
            return this;
        }

        @Deprecated
        public Builder setStoreCode(String storeCode) {
            // Unlike the constructor, this stores the value unchecked, so null or "" can replace a
            // validated store code.
            this.mStoreCode = storeCode;
            return this;
        }

        @Deprecated
        public Builder setZoneType(String zoneType) {
            // An unknown zone is logged and dropped, and the previous zone (at first the "real"
            // default) stays. Both paths return this, so chaining is unaffected.
            if ( !ZoneType.isValidZoneType(zoneType) ) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " + ZoneType.class.getCanonicalName());
                return this;
            }
            this.mZoneType = zoneType;
            return this;
        }
    }
}
