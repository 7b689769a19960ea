package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The maintenance launching reports while the status is 303/304 ("launching.maintenance"). */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String pageTypeCode;
    private String message;
    /**
     * Dates are kept as the text received; nothing here parses or converts them.
     */
    private String beginDate;
    private String endDate;
    private String timezone;
    private String localBeginDate;
    private String localEndDate;
    /**
     * A primitive: false when absent.
     */
    private boolean hideDate;

    public String getUrl() {
        return url;
    }

    /** "URL", "URL_PARAM" or the default page. */
    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocalBeginDate() {
        return localBeginDate;
    }

    public String getLocalEndDate() {
        return localEndDate;
    }

    public boolean isHideDate() {
        return hideDate;
    }
}
