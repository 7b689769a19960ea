package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The notice launching asks the game to show ("launching.notice"). */
public class LaunchingNoticeInfo extends ValueObject {
    /**
     * Any of these may be null when the reply lacks it.
     */
    private String url;
    private String title;
    private String message;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
