package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * The whole launching/getLaunching reply: "status" at the top, the rest under "launching".
 */
public class LaunchingInfo extends ValueObject {
    /**
     * Either may be null when the reply lacks it; the getters answer null or false then.
     */
    private LaunchingStatus status;
    private Launching launching;

    /**
     * Private: callers read the reply only through the getters below.
     */
    private static class Launching {
        App app;
        /** Product type ("iap", "push") to its app key. */
        Map<String, String> appKeys;
        /** Store code to the game's id in the IAP console. */
        Map<String, String> iapIds;
        LaunchingTcgbClient tcgbClient;
        LaunchingNoticeInfo notice;
        LaunchingMaintenanceInfo maintenance;
    }

    private static class App {
        String typeCode;
        Map<String, Object> idP;
        Language language;
        LoginUrls loginUrls;
        CustomerService customerService;
        TermsService termsService;
        String marketUrl;
        String forceUpdateDetailUrl;
    }

    private static class Language {
        String defaultLanguage;
        String deviceLanguage;
    }

    private static class LoginUrls {
        String gamebaseUrl;
    }

    private static class CustomerService {
        String type;
        String url;
        String info;
    }

    private static class TermsService {
        String url;
        boolean showTermsFlag;
    }

    /**
     * A missing launching or app yields an empty App, so the app getters return null or false
     * instead of throwing.
     */
    private App app() {
        return launching == null || launching.app == null ? new App() : launching.app;
    }

    public LaunchingStatus getStatus() {
        return status;
    }

    /** "SANDBOX" for a sandbox app. */
    public String getAppTypeCode() {
        return app().typeCode;
    }

    public Map<String, String> getIapIdMap() {
        // null when launching is absent; callers must check.
        return launching == null ? null : launching.iapIds;
    }

    public String getIapId(String storeCode) {
        Map<String, String> iapIds = getIapIdMap();
        // null for a missing map or an unknown store code.
        return iapIds == null ? null : iapIds.get(storeCode);
    }

    public String getAppKey(String productType) {
        // null for a missing launching, a missing map or an unknown product type.
        return launching == null || launching.appKeys == null ? null : launching.appKeys.get(productType);
    }

    public LaunchingTcgbClient getTcgbClient() {
        return launching == null ? null : launching.tcgbClient;
    }

    public boolean hasNoticeInfo() {
        return getNoticeInfo() != null;
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching == null ? null : launching.notice;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching == null ? null : launching.maintenance;
    }

    public String getMarketUrl() {
        return app().marketUrl;
    }

    public String getForceUpdateDetailUrl() {
        return app().forceUpdateDetailUrl;
    }

    /** The IdP settings, by IdP name. */
    public Map<String, Object> getIdpInfo() {
        return app().idP;
    }

    public String getGamebaseUrl() {
        // Each nested block may be absent; the getter then returns null.
        return app().loginUrls == null ? null : app().loginUrls.gamebaseUrl;
    }

    public String getCsUrl() {
        return app().customerService == null ? null : app().customerService.url;
    }

    public String getCsInfo() {
        return app().customerService == null ? null : app().customerService.info;
    }

    public String getCsType() {
        return app().customerService == null ? null : app().customerService.type;
    }

    public String getTermsUrl() {
        return app().termsService == null ? null : app().termsService.url;
    }

    public boolean getShowTermsFlag() {
        // false when termsService is absent.
        return app().termsService != null && app().termsService.showTermsFlag;
    }

    public String getDefaultLanguageCodeFromLaunching() {
        return app().language == null ? null : app().language.defaultLanguage;
    }

    public String getDeviceLanguageCodeFromLaunching() {
        return app().language == null ? null : app().language.deviceLanguage;
    }
}
