/*
 * Supplies the user id, timestamp and access token attached to launching requests.
 */
package com.pridalio.android.gamebase.launching.client;

public interface UserInfoProvider {
    String getUserId();

    long getTimestamp();

    String getAccessToken();

}
