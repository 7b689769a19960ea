package com.pridalio.android.gamebase.error.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Where a required update is installed from and described. The server puts it in a launching
 * error's extras under "updateInfo".
 */
public class UpdateInfo extends ValueObject {
    public String message;
    public String installUrl;
    public String detailUrl;

    @Nullable
    public static UpdateInfo from(@Nullable GamebaseException exception) {
        try {
            // A null exception, a missing extra and bad JSON all end in the catch, so callers get
            // null and never an exception.
            return fromJson(exception.getExtraString("updateInfo"), UpdateInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static UpdateInfo from(String message, String installUrl, String detailUrl) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.message = message;
        updateInfo.installUrl = installUrl;
        updateInfo.detailUrl = detailUrl;
        return updateInfo;
    }
}
