package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.analytics.data.GameUserData;

/**
 * Bring-up scaffold (see README): the type of GamebaseCore's analytics module, with the member the
 * purchase module reads. No instance exists until the real AnalyticsModule.kt is in the build
 * (GamebaseCore.getAnalyticsModule() is null). Deleted then.
 */
public class AnalyticsModule {
    public GameUserData getGameUserData() {
        return null;
    }
}
