package com.pridalio.android.gamebase.auth.facebook;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for parse and get value from facebook profile json object.
 */
public class FacebookAuthProviderProfile extends AuthProviderProfile {
    /** FaceBook profile json key "id". */
    public static final String ID_KEY = "id";
    /** FaceBook profile json key "name". */
    public static final String NAME_KEY = "name";
    /** FaceBook profile json key "email". */
    public static final String EMAIL_KEY = "email";

    /**
     * Intializes FacebookAuthProviderProfile instance.
     *
     * @param json A json object to parse.
     * @throws JSONException If an error occurs while parsing the json data.
     */
    FacebookAuthProviderProfile(@NonNull final JSONObject json) throws JSONException {
        // Copies every JSON field into the profile map; getters cast on read, so a value that is
        // not a string throws ClassCastException.
        putAll(JsonUtil.toMap(json));
    }

    /**
     * Gets the email.
     *
     * @return The email data.
     */
    public String getEmail() {
        // Null when the user did not grant or has no email.
        return (String) get(EMAIL_KEY);
    }

    /**
     * Gets the name.
     *
     * @return The name data.
     */
    public String getName() {
        return (String) get(NAME_KEY);
    }

    @Override
    public String getUserId() {
        return (String)get(ID_KEY);
    }
}
