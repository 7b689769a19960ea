/*
 * Returns a push device id that is computed once and then cached in PushPreferences. On the first
 * call it takes the core device id. When the manifest defines a salt meta-data entry, that id is
 * replaced by a name-based UUID of "id-salt". The result is stored, and later calls return the
 * stored value, so changing the salt afterwards leaves an existing id unchanged.
 */
package com.cynovio.android.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioCore;
import com.cynovio.android.push.Logger2;
import com.cynovio.android.push.storage.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdProvider {

    /**
     * Prefix of the meta-data keys in {@code AndroidManifest.xml}.
     */
    private static final String MANIFEST_TYPE = "com.cynovio.sdk.push";
    /**
     * Meta-data key of the device id salt.
     */
    private static final String DEVICE_ID_SALT = MANIFEST_TYPE + ".deviceId.salt";

    /**
     * synchronized on the class, so two threads cannot both find no stored id and each compute and
     * store one.
     */
    public static synchronized @NonNull String getDeviceId(@NonNull Context context) {
        PushPreferences preferences = PushPreferences.getInstance(context);
        String did = preferences.getDid();
        if (did == null) {
            String base = CynoVioCore.getInstance().getDeviceId(context);
            did = base;
            String salt = getDeviceIdSalt(context);
            if (salt != null) {
                // With a salt, the id becomes a name-based UUID of the base id and the salt.
                String tmp = base + "-" + salt;
                try {
                    // nameUUIDFromBytes is deterministic, so the same base id and salt always give
                    // the same UUID.
                    did = UUID.nameUUIDFromBytes(tmp.getBytes("UTF-8")).toString();
                } catch (UnsupportedEncodingException e) {
                    // If the encoding lookup fails, did stays the unsalted base id, and that value
                    // is stored.
                    Logger2.logInfo("DeviceId", "fail to create deviceId with salt", e);
                }
            }

            preferences.setDid(did);
        }

        return did;
    }

    private static @Nullable String getDeviceIdSalt(@NonNull Context context) {
        // Reads the manifest meta-data through getApplicationInfo with GET_META_DATA. A missing
        // package, bundle or key all give null, which means no salt.
        Context appContext = context.getApplicationContext();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = appContext.getPackageManager()
                                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }

        Bundle metadataBundle = applicationInfo.metaData;
        if (metadataBundle == null) {
            return null;
        } else {
            // Bundle.getString returns null for a missing key or a value that is not a string, so
            // the salt must be declared as string meta-data.
            return metadataBundle.getString(DEVICE_ID_SALT);
        }
    }

}
