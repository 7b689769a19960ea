package com.pridalio.android.gamebase;

import org.json.JSONObject;

/**
 * Bring-up scaffold (see README): the type of GamebaseCore's internal report, with the members the
 * purchase module calls. No instance exists until the real GamebaseInternalReport.kt is in the build
 * (GamebaseCore.getInternalReport() is null), so nothing is reported. Deleted then.
 */
public class GamebaseInternalReport {
    public void reportPurchaseInit(String iapAppKey, JSONObject connectionParam, String error) {
    }
}
