package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Bring-up scaffold (see README): the type of GamebaseCore's internal report, with the members the
 * web views in the build call. No instance exists until the real GamebaseInternalReport.kt is in
 * the build (GamebaseCore.getInternalReport() is null), so nothing is reported. Deleted then.
 */
public class GamebaseInternalReport {
    public void reportWebViewOpen(String url, GamebaseWebViewConfiguration configuration, GamebaseException exception) {
    }

    public void reportOpenedNewBrowserBeforeClose(String prevURL, String url, GamebaseWebViewConfiguration configuration) {
    }
}
