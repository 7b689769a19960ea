package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocolInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * 점검 페이지를 출력하는데에 도움을 주는 클래스
 */
final class MaintenancePage {
    public interface ClosedListener {
        /**
         * 점검 화면이 닫혔을 때 호출합니다.
         */
        void onClosed();
    }

    /**
     * Reads the detail URL from the app's manifest meta-data under
     * "com.gamebase.maintenance.detail.url". If the package lookup fails or there is no meta-data,
     * detailUrl stays null and hasDetailUrl returns false.
     */
    private static class DetailUrlReader {
        private String detailUrl;

        public DetailUrlReader(@NonNull final Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();

                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = applicationInfo.metaData;

                    if (metaData != null) {
                        detailUrl = metaData.getString("com.gamebase.maintenance.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Not rethrown. A failed lookup only means there is no manifest URL, and show()
                // falls back to the asset pages.
                e.printStackTrace();
            }
        }

        /**
         * 앱의 META_DATA 영역에서 꺼낸 상세 URL을 반환한다.
         * @return 앱의 META_DATA 영역에서 꺼낸 상세 URL
         */
        public String getDetailUrl() {
            return detailUrl;
        }

        /**
         * META_DATA 영역에 상세 URL이 존재하는지 여부를 확인한다.
         * @return  META_DATA 영역에 상세 URL이 존재하는지 여부
         */
        public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
        }
    }

    /**
     * Holds only the latest show() call. onActivityResult compares incoming results against this
     * code.
     */
    private int requestCode;
    private ClosedListener closeListener;

    /**
     * 점검 페이지를 닫았을 때 발생시킬 동작을 정의한 메소드
     */
    private void onMaintenanceClosed() {
        Logger.d("MaintenancePage", "Closed popup");
        // The listener is cleared after one call, so a repeated result with the same code cannot
        // fire it twice.
        if (this.closeListener != null) {
            this.closeListener.onClosed();
            this.closeListener = null;
        }
    }

    /**
     * assets 경로에 원하는 이름의 파일이 존재하는지 확인하는 메소드
     * @param context   현재 실행 중인 컨텍스트
     * @param pathInAssetsDir   assets에 위치한 원하는 이름의 파일명
     * @param handleException   예외 발생 시 스택 트레이스를 출력할지 여부
     * @return  파일 존재 여부
     */
    private boolean assetExists(Context context, String pathInAssetsDir, boolean handleException) {
        // Existence is tested by opening the asset and closing it right away. A missing file
        // surfaces as IOException and returns false, silently when handleException is false.
        InputStream inputStream = null;
        AssetManager assets = context.getResources().getAssets();

        try {
            inputStream = assets.open(pathInAssetsDir);

            if (inputStream == null) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            if (handleException) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    if (handleException) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 외부 뷰를 띄워 상세 정보를 제공하기 위해 존재하는 메소드
     * @param activity  Activity 객체에 대한 참조
     * @param url   상세 정보를 제공할 페이지의 URL
     */
    private void showDetailExternalView(@NonNull Activity activity, @NonNull String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Closing is detected through onActivityResult with this requestCode. This method calls
        // the listener itself only when no app can show the URL.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.d("MaintenancePage", "No activity to view url: " + e.getMessage());
            onMaintenanceClosed();
        }
    }

    /**
     * 웹뷰를 통해 상세정보 제공 화면을 띄워주는 메소드
     * @param activity  Activity 객체에 대한 참조
     * @param message   전달받은 메시지
     * @param url   전달받은 대로 띄울 URL
     * @param maintenanceInfo   점검 정보
     */
    private void showDetailWebView(@NonNull Activity activity, @NonNull String message, @NonNull String url, @NonNull LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d("MaintenancePage", "showDetailWebView()");
        MaintenanceProtocolInfo protocolInterfaceObject = new MaintenanceProtocolInfo(
                message,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(),
                maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode(),
                maintenanceInfo.isHideDate()
        );

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        // The page loaded in the web view can request this object through the
        // gamebase/getMaintenanceInfo protocol.
        protocolHandler.setProtocol("gamebase", "getMaintenanceInfo", protocolInterfaceObject);

        String backButtonMessage = maintenanceInfo.getMessage();
        String title = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title");
        WebViewIntent intentBuilder = new WebViewIntent(activity, WebViewActivity.class);
        intentBuilder.setProtocolHandler(protocolHandler);
        intentBuilder.setUrl(url);
        intentBuilder.setMessage(backButtonMessage);
        intentBuilder.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intentBuilder.setNavigationBarVisible(false);
        intentBuilder.setTitle(title);
        intentBuilder.setDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intentBuilder, requestCode);
    }

    /**
     * ActivityForResult에 의해 되돌아오는 인텐트를 통해 결과를 파악한다.
     * @param requestCode   전달받은 요청 코드
     * @param resultCode    전달받은 결과 코드
     * @param data  전달받은 되돌아오는 인텐트 객체
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onMaintenanceClosed();
        }
    }

    /**
     * 전달받은 상황에 의거하여 점검 페이지를 출력한다.
     * @param activity  Activity 객체에 대한 참조
     * @param message   전달받은 메시지
     * @param maintenanceInfo   전달받은 점검 정보
     * @param closedListener    전달받은 종료 리스너
     * @param requestCode   전달받은 요청 코드
     */
    public void show(@NonNull Activity activity, @NonNull String message, @NonNull LaunchingMaintenanceInfo maintenanceInfo, @Nullable ClosedListener closedListener, final int requestCode) {
        Logger.d("MaintenancePage", "show()");
        String maintenanceURL = maintenanceInfo.getUrl();

        Logger.i("MaintenancePage", "url: " + maintenanceURL);
        // The listener and code are stored before either screen starts, so a returning result can
        // be matched against them.
        this.closeListener = closedListener;
        this.requestCode = requestCode;

        // Page types "URL" and "URL_PARAM" are matched case-insensitively and open the server URL
        // in an external viewer. Every other type ignores the server URL and loads a manifest or
        // asset page in the web view.
        if (maintenanceInfo.getPageTypeCode().equalsIgnoreCase("URL") || maintenanceInfo.getPageTypeCode().equalsIgnoreCase("URL_PARAM")) {
            showDetailExternalView(activity, maintenanceURL);
        } else {
            String defaultMaintenancePagePath = "Gamebase/gamebase-maintenance.html";
            String defaultThemedMaintenancePagePath = "Gamebase/html/maintenance/default-gamebase-maintenance.html";

            // The manifest is read again on every show, so no URL is cached between calls.
            DetailUrlReader urlReader = new DetailUrlReader(activity);
            Context context = activity.getApplicationContext();
            if (urlReader.hasDetailUrl()) {
                maintenanceURL = urlReader.getDetailUrl(); // 방법 1. App의 매니패스트 파일에 URL 으로 지정
            // 우선순위: 메니패스트에 명시된 URL, assets의 gamebase-maintenance.html 파일, 기본 점검 html 파일
            } else if (assetExists(context, defaultMaintenancePagePath, false)) {
                // 방법 2.assets 디렉터리에 'Gamebase/gamebase-maintenance.html' 경로로 Mainternance html 파일을 두어서 custom 하게 구성
                maintenanceURL = "file:///android_asset/" + defaultMaintenancePagePath;
            // 방법 3. assets 디렉터리의 'Gamebase/html/maintenance/default-gamebase-maintenance.html' 을 사용
            } else {
                maintenanceURL = "file:///android_asset/" + defaultThemedMaintenancePagePath;
            }

            showDetailWebView(activity, message, maintenanceURL, maintenanceInfo);
        }
    }
}
