/*
 * Keeps push settings in SecurePreferences files for the whole process through a lazily created
 * singleton. App-wide values such as app key, country, language, device id, service zone and user
 * id live in the default file. Token and agreement live in one file per push type, opened on first
 * use and cached in a map. On first construction, an FCM token and its related values are copied
 * from the older SharedPreferences layout when no FCM token exists yet. The agreement is stored as
 * a small JSON object whose three keys must match between setAgreement and getAgreement.
 */
package com.cynovio.android.push.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.push.AgreementSettings;
import com.cynovio.android.push.Logger2;
import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store. App-level values go in one default file. Token and agreement go in one file
 * per push type, named with a "." and the push type appended, for example
 * "com.pridalio.PushCore.Preferences.FCM".
 */
public final class PushPreferences {
    private static final String TAG = "a";

    /**
     * Created on the first getInstance call, and the Context passed to that first call is the one
     * the instance keeps using.
     */
    private static PushPreferences instance;

    private SecurePreferences preferences;
    /**
     * Cache of per-push-type files, keyed by push type, so each file is opened at most once.
     */
    private Map<String, SecurePreferences> preferencesByProvider;


    private PushPreferences(@NonNull Context context) {
        // Both fields must be assigned before the migration runs, because it reads the token and
        // writes country and language through them.
        preferences = new SecurePreferences(context, getDefaultPreferencesName());
        preferencesByProvider = new HashMap<>();

        migrateLegacyPreferences(context, "FCM");
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized PushPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    private SecurePreferences getProviderPreferences(@NonNull Context context, @NonNull String pushType) {
        if (!preferencesByProvider.containsKey(pushType)) {
            preferencesByProvider.put(pushType, new SecurePreferences(context, getProviderPreferencesName(pushType)));
        }
        return preferencesByProvider.get(pushType);
    }

    private String getProviderPreferencesName(@NonNull String pushType) {
        return "com.pridalio.PushCore.Preferences." + pushType;
    }

    /**
     * 이전 버전 호환을 위해 FCM 에 대한 토큰 정보를 신규 방식으로 변경한다.
     */
    private void migrateLegacyPreferences(@NonNull Context context, @NonNull String pushType) {
        // Migration is skipped once the new layout already has an FCM token, so it effectively
        // runs only once.
        if (!StringUtils.isNullOrEmpty(getToken(context, pushType))) {
            return;
        }

        // 옛날 preferences 정보
        SharedPreferences oldGlobalPref = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String appKey = oldGlobalPref.getString("appKey", null);
        String actUserId = oldGlobalPref.getString("uid", null);

        // The legacy per-user file name depends on both the app key and the uid, so without either
        // it cannot be located.
        if (StringUtils.isNullOrEmpty(appKey) || StringUtils.isNullOrEmpty(actUserId)) {
            return;
        }

        String legacyPrefName = "toast.pushsdk." + appKey + "." + actUserId + "@";
        // The legacy name is built from the old prefix, then the app key, ".", the uid, "@", and
        // the push type. FCM was stored under "GCM" there.
        legacyPrefName += "FCM".equals(pushType) ? "GCM" : pushType;

        SharedPreferences legacyUserPref = context.getSharedPreferences(legacyPrefName, Context.MODE_PRIVATE);
        String token = legacyUserPref.getString("token", null);
        if (StringUtils.isNullOrEmpty(token)) {
            return;
        }

        // 기존 토큰정보가 있으면 새로운 구조로 저장
        setToken(context, pushType, token);

        // Country and language are copied only when present, so existing values are not
        // overwritten with null.
        String storedCountry = legacyUserPref.getString("country", null);
        if (storedCountry != null) {
            setCountry(storedCountry);
        }

        String storedLanguage = legacyUserPref.getString("language", null);
        if (storedLanguage != null) {
            setLanguage(storedLanguage);
        }

        // Missing legacy agreement flags default to false.
        AgreementSettings.Builder builder = AgreementSettings.newBuilder(legacyUserPref.getBoolean("isNotificationAgreement", false));
        builder.setAllowAdvertisements(legacyUserPref.getBoolean("isAdAgreement", false));
        builder.setAllowNightAdvertisements(legacyUserPref.getBoolean("isNightAdAgreement", false));

        setAgreement(context, pushType, builder.build());

        // The legacy per-user file is cleared after copying. The legacy global file is left as is.
        legacyUserPref.edit().clear().apply();
    }

    @Nullable
    public AgreementSettings getAgreement(@NonNull Context context, @NonNull String pushType) {
        String jsonValue = getProviderPreferences(context, pushType).getString("agreement", null);
        if (TextUtils.isEmpty(jsonValue)) {
            return null;
        }
        try {
            JSONObject agreements = new JSONObject(jsonValue);
            // getBoolean throws when a key is absent, so a stored object missing any of the three
            // keys yields null.
            boolean isNotification = agreements.getBoolean("allow-notifications");
            boolean isAd = agreements.getBoolean("allow-advertisements");
            boolean isNightAd = agreements.getBoolean("allow-night-advertisements");
            AgreementSettings.Builder builder = AgreementSettings.newBuilder(isNotification);
            builder.setAllowAdvertisements(isAd);
            builder.setAllowNightAdvertisements(isNightAd);
            return builder.build();
        } catch (JSONException e) {
            Logger2.logInfo(TAG, "fail to get agreements from preferences", e);
            return null;
        }
    }

    @Nullable
    public String getAppKey() {
        return preferences.getString("app-key", null);
    }

    @Nullable
    public String getCountry() {
        return preferences.getString("country", null);
    }

    @Nullable
    public String getDid() {
        return preferences.getString("did", null);
    }

    @Nullable
    public String getLanguage() {
        return preferences.getString("language", null);
    }

    @Nullable
    public ServerZone getServiceZone() {
        // A missing or empty value returns null. Otherwise ServerZone.parse is given DEFAULT as
        // its fallback.
        String zone = preferences.getString("service-zone", null);
        if (TextUtils.isEmpty(zone)) {
            return null;
        }
        return ServerZone.parse(zone, ServerZone.DEFAULT);
    }

    @Nullable
    public String getToken(@NonNull Context context, @NonNull String pushType) {
        return getProviderPreferences(context, pushType).getString("token", null);
    }

    public void setAgreement(@NonNull Context context, @NonNull String pushType, @NonNull AgreementSettings agreement) {
        boolean isNotification = agreement.isAllowNotifications();
        boolean isAd = agreement.isAllowAdvertisements();
        boolean isNightAd = agreement.isAllowNightAdvertisements();

        JSONObject jsonValue;
        try {
            jsonValue = new JSONObject()
                    .put("allow-notifications", isNotification)
                    .put("allow-advertisements", isAd)
                    .put("allow-night-advertisements", isNightAd);
        } catch (JSONException e) {
            Logger2.logInfo(TAG, "fail to put agreements to preferences", e);
            return;
        }
        // The value is written as a JSON string using the same three keys getAgreement reads.
        getProviderPreferences(context, pushType).putString("agreement", jsonValue.toString());
    }

    public void setAppKey(@NonNull String appKey) {
        preferences.putString("app-key", appKey);
    }

    public void setCountry(@NonNull String country) {
        preferences.putString("country", country);
    }

    public void setDid(@NonNull String did) {
        preferences.putString("did", did);
    }

    public void setLanguage(@NonNull String language) {
        preferences.putString("language", language);
    }

    public void setServiceZone(@NonNull ServerZone zone) {
        preferences.putString("service-zone", zone.getValue());
    }

    public void setToken(@NonNull Context context, @NonNull String pushType, @Nullable String token) {
        SecurePreferences preferences = getProviderPreferences(context, pushType);
        // A null token removes the entry rather than storing null, so getToken then returns null.
        if (token == null) {
            preferences.remove("token");
        } else {
            preferences.putString("token", token);
        }
    }

    public void setUserId(@Nullable String userId) {
        // As with tokens, null clears the stored user id.
        if (userId == null) {
            preferences.remove("user-id");
        } else {
            preferences.putString("user-id", userId);
        }
    }

    private String getDefaultPreferencesName() {
        return "com.pridalio.PushCore.Preferences";
    }
}
