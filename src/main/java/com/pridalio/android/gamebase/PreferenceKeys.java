/*
 * String constants used as preference key names. Most values are snake_case. authExtraParams is
 * camelCase and imageNoticeDisableIdList is a dotted name. Where a value has already been used as
 * a storage key, changing it means data written under the old string is no longer found through
 * this constant.
 */
package com.pridalio.android.gamebase;

public final class PreferenceKeys {
    public static final String deviceKey = "device_key";

    /** guest uuid */
    public static final String guestUuid = "guest_uuid";

    public static final String authGamebaseToken = "auth_gamebase_token";

    public static final String authLastLoggedInProvider = "auth_last_logged_in_provider";
    public static final String authLastLoggedInThirdIdpCode = "auth_last_logged_in_third_idp_code";

    public static final String launchingLastCheckedNoticeTime = "launching_last_checked_notice_time";

    /** Gamebase Sub Code */
    public static final String gamebaseSubCode = "gamebase_sub_code";

    /**
     * The value is camelCase, unlike the snake_case keys around it, and must stay exactly as
     * written.
     */
    public static final String authExtraParams = "authExtraParams";

    /** list of disabled images */
    public static final String imageNoticeDisableIdList = "gamebase.imagenotice.disable.id.list";

    /** get terms of service version */
    public static final String termsVersion = "terms_version";

    public static final String termsSequence = "terms_sequence";

    /** terms of service updating info */
    public static final String termsUpdatePayload = "terms_update_payload";

    /**
     * The constant name and its value match character for character, as do most keys here.
     */
    public static final String initFailedMaybeTerminatedService = "init_failed_maybe_terminated_service";

    public static final String initLastUserZoneType = "init_last_user_zone_type";

    public static final String internalReportConfiguration = "internal_report_configuration";

    public static final String authLastLoggedInUserId = "auth_last_logged_in_user_id";

    public static final String authLastLoggedInIdp = "auth_last_logged_in_idp";

    /** store Purchase Init Received settings */
    public static final String purchaseInitSettings = "purchase_init_settings";

    /** store Purchase Init Error log */
    public static final String purchaseInitErrorLog = "purchase_init_error_log";
}
