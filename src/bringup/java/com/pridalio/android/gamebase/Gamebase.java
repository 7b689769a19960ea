package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;

import java.util.List;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Bring-up scaffold (see README): the facade calls that the files in the build make (WebView and Util
 * as in the real file), answered by the modules in the build (Gamebase.logout, the kickout handler's,
 * does nothing until the facade joins). Deleted when the real Gamebase is in the build.
 */
public class Gamebase {
    public static String getUserID() {
        return AuthModule.getInstance().getUserId();
    }

    public static String getAccessToken() {
        return AuthModule.getInstance().getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return AuthModule.getInstance().getLastLoggedInProvider();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static boolean isSuccess(@Nullable final GamebaseException exception) {
        return GamebaseError.isSuccess(exception);
    }

    public static String getDisplayLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDisplayLanguageCode();
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static void logout(final Activity activity, final GamebaseCallback callback) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isDebugMode() {
        return GamebaseCore.DebugApi.isDebugMode();
    }

    public static final class WebView {
        public static void showWebView(@NonNull final Activity activity, @NonNull final String url) {
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(@NonNull final Activity activity, @NonNull final String url, @NonNull final GamebaseWebViewConfiguration configuration) {
            showWebView(activity, url, configuration, null, null, null);
        }

        public static void showWebView(@NonNull final Activity activity,
                                       @NonNull final String url,
                                       @Nullable final GamebaseWebViewConfiguration configuration,
                                       final GamebaseCallback onCloseCallback,
                                       final List<String> urlSchemes,
                                       final GamebaseDataCallback<String> onURLSchemeReceive) {
            GamebaseCore.WebViewApi.openWebViewWithOptions(activity, url, configuration, onCloseCallback, urlSchemes, onURLSchemeReceive);
        }

        public static void openWebBrowser(@NonNull final Activity activity, @NonNull final String url) {
            GamebaseCore.WebViewApi.openWebView(activity, url);
        }

        public static void closeWebView(@NonNull final Activity activity) {
            GamebaseCore.WebViewApi.attachActivity(activity);
        }
    }

    public static final class Util {
        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsUtil.PermissionsCallback callback) {
            PermissionsUtil.requestPermissions(context, permissions, callback);
        }

        public static void showToast(@NonNull final Context context, @NonNull final String message, int length) {
            SimpleToast.showToast(context, message, length);
        }

        public static void showAlert(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(
                @NonNull final Context context,
                @NonNull final String title,
                @NonNull final String message,
                @Nullable final DialogInterface.OnClickListener onClickListener) {
            SimpleAlertDialog.show(context, title, message, onClickListener, false);
        }
    }

    public static class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingModule.getInstance().getLaunchingInfo();
        }
    }
}
