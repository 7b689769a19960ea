/*
 * Stores a Google account profile as key/value entries in the inherited AuthProviderProfile, using
 * one fixed string key per field. The setters are package-private, so only code in this package,
 * such as the sign-in handler, fills them. Each getter casts the stored value back to String.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GoogleAuthProfile extends AuthProviderProfile {

    /**
     * These keys name the entries in the inherited map. Each getter and setter pair must use the
     * same key, or the value cannot be read back.
     */
    public static final String DISPLAY_NAME_KEY = "display_name";
    public static final String GIVEN_NAME_KEY = "given_name";
    public static final String FAMILY_NAME_KEY = "family_name";
    public static final String EMAIL_KEY = "email";
    public static final String ID_KEY = "id";
    public static final String PHOTO_URL_KEY = "photo_url";

    public String getDisplayName() {
        return (String)get(DISPLAY_NAME_KEY);
    }

    void setDisplayName(String displayName) {
        put(DISPLAY_NAME_KEY, displayName);
    }

    public String getEmail() {
        return (String)get(EMAIL_KEY);
    }

    void setEmail(String email) {
        put(EMAIL_KEY, email);
    }

    public String getFamilyName() {
        return (String)get(FAMILY_NAME_KEY);
    }

    void setFamilyName(String familyName) {
        put(FAMILY_NAME_KEY, familyName);
    }

    public String getGivenName() {
        return (String)get(GIVEN_NAME_KEY);
    }

    /**
     * Overrides the base user id lookup to read the Google account id that setUserId stores under
     * ID_KEY.
     */
    @Override
    public String getUserId() {
        return (String)get(ID_KEY);
    }

    void setGivenName(String givenName) {
        put(GIVEN_NAME_KEY, givenName);
    }

    public String getPhotoUrl() {
        return (String)get(PHOTO_URL_KEY);
    }

    /**
     * The sign-in handler calls this only when the account has a photo, so the entry may be
     * absent.
     */
    void setPhotoUrl(String photoUrl) {
        put(PHOTO_URL_KEY, photoUrl);
    }

    void setUserId(String userId) {
        put(ID_KEY, userId);
    }

}
