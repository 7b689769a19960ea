package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData;

import org.json.JSONObject;

import java.util.Map;

/**
 * Bring-up scaffold (see README): the type of GamebaseCore's internal report, with the members the
 * web views, auth and the purchase module in the build call. No instance exists until the real
 * GamebaseInternalReport.kt is in the build (GamebaseCore.getInternalReport() is null), so nothing is
 * reported. Deleted then.
 */
public class GamebaseInternalReport {
    public void reportWebViewOpen(String url, GamebaseWebViewConfiguration configuration, GamebaseException exception) {
    }

    public void reportOpenedNewBrowserBeforeClose(String prevURL, String url, GamebaseWebViewConfiguration configuration) {
    }

    public void reportLogin(String provider, Map<String, Object> credential, GamebaseException exception) {
    }

    public void reportLogout(GamebaseException exception, Map<String, Object> credential) {
    }

    public void reportLoggedOut(GamebaseEventLoggedOutData data) {
    }

    public void reportPurchaseInit(String iapAppKey, JSONObject connectionParam, String error) {
    }
}
