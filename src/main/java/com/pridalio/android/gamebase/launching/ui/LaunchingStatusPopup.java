package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.Strings;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * 적용 중인 정보에 맞추어 에러 알림창을 보여주는 클래스
 */
public final class LaunchingStatusPopup {
    /**
     * StatusPopup의 동작이 완료된 경우 호출된다.
     */
    public interface CompletionListener {
        /**
         * StatusPopup의 동작이 완료된 경우 호출된다.
         */
        void onComplete();
    }

    /**
     * Request codes for startActivityForResult. Each helper reacts only to the code it last
     * launched with, so these two values must stay distinct from each other and from any other
     * request code the host activity handles, including NoticePopup's.
     */
    private static final int REQ_CODE_UPDATE = 0x9593;
    private static final int REQ_CODE_MAINTENANCE = 0x9594;

    /**
     * Each helper keeps only the listener and request code of its latest launch. Showing a second
     * market or maintenance screen before the first returns replaces the pending listener.
     */
    private final MarketOpener marketOpener = new MarketOpener();
    private final MaintenancePage maintenancePage = new MaintenancePage();

    /**
     * 전달받은 요청 코드를 통해 각 내부 클래스로 액티비티 결과를 전달합니다.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers. Each one ignores codes other than its own, so the
        // order of these two calls does not matter. If the host activity never forwards results
        // here, the market and maintenance flows never reach their listeners.
        marketOpener.onActivityResult(requestCode, resultCode, data);
        maintenancePage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 에러 발생 팝업을 보여주고, 결과를 리스너에 전달한다.
     * @param activity  Activity 객체에 대한 참조
     * @param launchingStatus  전달받은 LaunchingStatus 객체 정보
     * @param title 팝업 타이틀
     * @param listener  팝업 종료 시점을 전달해 줄 리스너
     */
    private void showCommonErrorPopup(@NonNull Activity activity, @NonNull LaunchingStatus launchingStatus, @NonNull String title, @NonNull CompletionListener listener) {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String ok = language.getLocalizedStringValue("common_ok_button");
        String errorTitle = language.getLocalizedStringValue("common_error_label");
        // For title "INTERNAL_SERVER_ERROR", code 500 and message "x", the dialog title becomes
        // "<error label> : INTERNAL_SERVER_ERROR (500)" and the body becomes
        // "INTERNAL_SERVER_ERROR (500) : x". With an empty message the body is just
        // "INTERNAL_SERVER_ERROR (500)".
        title += " (" + launchingStatus.getCode() + ")";
        String msg = title;
        title = errorTitle + " : " + title;
        msg += (Strings.isEmpty(launchingStatus.getMessage())) ? "" : " : " + launchingStatus.getMessage();

        Logger.d("LaunchingStatusPopup", "showCommonErrorPopup(" + msg + ")");
        showSimplePopup(activity, title, msg, ok, listener);
    }


    /**
     * Only the title and button label differ between the two types. The message, buttons and click
     * handling are the same.
     */
    public enum RequiredUpdatePopupType {
        REQUIRED_UPDATE,
        UNREGISTERED_CLIENT_VERSION
    }


    /**
     * 서버 작업 중일 때 팝업을 띄운다.
     * 세부 버튼을 누를 시 정의한 화면을 출력하게 된다.
     * @param activity Activity 객체에 대한 참조
     * @param message  전달받은 메시지
     * @param maintenanceInfo  전달받은 서버 작업 정보
     * @param listener 팝업 종료 시점을 전달해 줄 리스너
     */
    private void showMaintenancePopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final LaunchingMaintenanceInfo maintenanceInfo, @NonNull final CompletionListener listener) {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_maintenance_title");
        String confirm = language.getLocalizedStringValue("common_show_detail_button");

        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");
        // The button does not complete the listener here. It opens the maintenance page, and the
        // listener runs only once that page reports it was closed.
        showSimplePopup(activity, title, message, confirm, new CompletionListener() {
            @Override
            public void onComplete() {
                showMaintenancePage(activity, message, maintenanceInfo, listener);
            }
        });
    }

    /**
     * 점검페이지를 표시한다.
     * @param activity  Activity 객체에 대한 참조
     * @param message   전달받은 메시지
     * @param maintenanceInfo   전달받은 점검 정보
     * @param listener  팝업 종료 시점 전달해 줄 리스너
     */
    private void showMaintenancePage(final Activity activity, final String message, final LaunchingMaintenanceInfo maintenanceInfo, final CompletionListener listener) {
        // MaintenancePage matches the returning result against REQ_CODE_MAINTENANCE. Completion
        // therefore depends on onActivityResult being forwarded to this class.
        maintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.ClosedListener() {
            @Override
            public void onClosed() {
                listener.onComplete();
            }
        }, REQ_CODE_MAINTENANCE);
    }

    /**
     * 부적합 사용자 팝업을 보여준다.
     * @param activity  Activity 객체에 대한 참조
     * @param message   전달받은 메시지
     * @param listener  팝업 종료 시점 전달해 줄 리스너
     */
    private void showBlockedUserPopup(@NonNull Activity activity, @NonNull String message, @NonNull CompletionListener listener) {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_blocked_user_title");
        String close = language.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
        showSimplePopup(activity, title, message, close, listener);
    }

    /**
     * 서비스 종료에 대한 팝업을 보여준다.
     * @param activity Activity 객체에 대한 참조
     * @param message 전달받은 메시지
     * @param listener 팝업 종료 시점을 전달해 줄 리스너
     */
    private void showServiceClosedPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final CompletionListener listener) {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_service_closed_title");
        String close = language.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
        // The listener is called before finishAffinity, so the caller's completion code runs while
        // this activity and the ones below it in the task are still alive.
        showSimplePopup(activity, title, message, close, new CompletionListener() {
            @Override
            public void onComplete() {
                closeAndFinishApp(listener, activity);
            }
        });
    }

    /**
     * 선택 업데이트 팝업을 보여준다.
     * @param activity Activity 객체에 대한 참조
     * @param message 전달받은 메시지
     * @param marketUrl  정보 보기를 위한 URL
     * @param listener 팝업 종료 시점을 전달해 줄 리스너
     */
    private void showUpdateRecommendedPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final String marketUrl, @NonNull final CompletionListener listener) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");

        // When the market screen returns, the recommended popup is shown again instead of
        // completing. Only the "later" button ends this flow.
        final MarketOpener.MarketClosedListener marketClosedListener = new MarketOpener.MarketClosedListener() {
            @Override
            public void onClosed() {
                postUpdateRecommendedPopup(activity, message, marketUrl, listener);
            }
        };

        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_update_recommended_title");
        String confirm = language.getLocalizedStringValue("launching_update_now_label");
        String cancel = language.getLocalizedStringValue("launching_update_later_label");
        SimpleAlertDialog.show(activity, title, message, confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMarketClicked(activity, marketUrl, marketClosedListener, dialog, which);
            }
        }, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpdateLaterClicked(listener, dialog, which);
            }
        }, false);
    }

    /**
     * 업데이트 추천 팝업을 밀어주기 위한 동작을 수행한다.
     * @param activity Activity객체에 대한 참조
     * @param message 전달받은 메시지
     * @param marketUrl 패키지 설치를 위한 마켓 URL
     * @param listener 팝업 종료 시점을 전달해 줄 리스너
     */
    private void forwardUpdateRecommendedPopup(final Activity activity, final String message, final String marketUrl, final CompletionListener listener) {
        showUpdateRecommendedPopup(activity, message, marketUrl, listener);
    }

    /**
     * 메인 스레드에서 업데이트 추천 팝업을 다시 출력하는 메소드
     * @param activity Activity 객체에 대한 참조
     * @param infoMsg  전달받은 메시지
     * @param marketUrl 패키지 설치를 위한 마켓 URL
     * @param from  팝업 종료 시점을 전달받는 리스너
     */
    private void postUpdateRecommendedPopup(final Activity activity, final String infoMsg, final String marketUrl, final CompletionListener from) {
        // The repost goes through the main looper because dialogs must be built on the main
        // thread. Posting also lets the current close callback return before the next dialog is
        // created.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                forwardUpdateRecommendedPopup(activity, infoMsg, marketUrl, from);
            }
        });
    }

    /**
     * A single-button dialog. Pressing the button always completes the listener.
     */
    private static void showSimplePopup(@NonNull Activity activity, @NonNull String title, @NonNull String msg, @Nullable String buttonText, @NonNull final CompletionListener listener) {
        SimpleAlertDialog.show(activity, title, msg, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyListenerClosed(listener, dialog, which);
            }
        }, false);
    }

    private static void notifyListenerClosed(final CompletionListener listener, DialogInterface dialog, int which) {
        listener.onComplete();
    }

    /**
     * The error is not inspected. A failing detail web view ends the flow the same way a normal
     * close does.
     */
    private static void notifyListenerFailed(final CompletionListener from, GamebaseException error) {
        from.onComplete();
    }

    private static void closeAndFinishApp(final CompletionListener listener, final Activity activity) {
        listener.onComplete();
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Completion is left to the callback handed to showWebView. The required-update dialog is not
     * shown again after the detail page.
     */
    private static void onUpdateDetailClicked(final Activity activity, final UpdateInfo data, final CompletionListener listener, DialogInterface dialog, int which) {
        // 업데이트 상세 정보를 보여주기 위한 웹 뷰 출력
        Gamebase.WebView.showWebView(activity, data.detailUrl, null, e -> notifyListenerFailed(listener, e), null, null);
    }

    private static void showBuilderDialog(final AlertDialog.Builder builder) {
        builder.create().show();
    }

    /**
     * Unlike the recommended flow, returning from the market completes the listener instead of
     * re-showing the required-update dialog.
     */
    private void onUpdateNowClicked(final Activity activity, final UpdateInfo data, final CompletionListener listener, DialogInterface dialog, int which) {
        // 마켓을 실행시킨다.
        marketOpener.openMarket(activity, data.installUrl, new MarketOpener.MarketClosedListener() {
            @Override
            public void onClosed() {
                listener.onComplete();
            }
        }, REQ_CODE_UPDATE);
    }

    private static void onUpdateLaterClicked(final CompletionListener listener, DialogInterface dialog, int which) {
        Logger.d("LaunchingStatusPopup", "Clicked update later button.");
        listener.onComplete();
    }

    /**
     * If the market cannot be opened, MarketOpener calls this listener at once, which re-shows the
     * recommended popup.
     */
    private void onMarketClicked(final Activity activity, final String marketUrl, final MarketOpener.MarketClosedListener marketViewCloseListener, DialogInterface dialog, int which) {
        Logger.d("LaunchingStatusPopup", "Clicked update now button.");
        marketOpener.openMarket(activity, marketUrl, marketViewCloseListener, REQ_CODE_UPDATE);
    }

    /**
     * 필수 업데이트를 진행하기 위한 팝업을 출력한다.
     * @param activity Activity 객체에 대한 참조
     * @param item 업데이트에 쓰일 정보
     * @param popupType 필수 업데이트 팝업의 종류
     * @param listener 팝업 종료 시점을 전달받는 리스너
     */
    public void showUpdateRequiredPopup(@NonNull final Activity activity, @NonNull final UpdateInfo item, @NonNull final RequiredUpdatePopupType popupType, @NonNull final CompletionListener listener) {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = language.getLocalizedStringValue("launching_update_required_title");
        String confirm = language.getLocalizedStringValue("launching_update_now_label");

        // The unregistered-client variant swaps only the title and confirm label. Message, buttons
        // and handlers stay the same.
        if (popupType.equals(RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION)) {
            title = language.getLocalizedStringValue("launching_unregistered_client_version");
            confirm = language.getLocalizedStringValue("launching_goto_store");
        }

        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + item.toString() + ")");

        // Because the dialog is not cancelable, the back key and outside touches cannot dismiss
        // it. The flow ends only through a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(item.message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUpdateNowClicked(activity, item, listener, dialog, which);
                    }
                })
                .setCancelable(false);

        // The detail button is added only when detailUrl is non-empty. Otherwise the dialog has
        // just the update button.
        if (!Strings.isEmpty(item.detailUrl)) {
            builder.setNegativeButton(language.getLocalizedStringValue("common_show_detail_button"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUpdateDetailClicked(activity, item, listener, dialog, which);
                }
            });
        }

        final AlertDialog.Builder finalBuilder = builder;

        Runnable showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                showBuilderDialog(finalBuilder);
            }
        };

        // The dialog is shown directly on the main thread and posted from any other thread. In the
        // posted case this method returns before the dialog appears.
        if (Looper.myLooper() != activity.getMainLooper()) {
            new Handler(activity.getMainLooper()).post(showDialogRunnable);
        } else {
            showDialogRunnable.run();
        }

    }

    /**
     * 응답받은 출시 정보의 상태 코드에 맞는 팝업을 띄운다.
     * @param activity Activity 객체에 대한 참조
     * @param launchingInfo 서버로부터 응답받은 출시 정보 객체
     * @param listener 팝업 종료 시점을 전달받는 리스너
     */
    public void handleLaunchingStatus(@NonNull Activity activity, @NonNull LaunchingInfo launchingInfo, @NonNull final CompletionListener listener) {
        LaunchingStatus status = launchingInfo.getStatus();
        int code = status.getCode();
        // Codes that need no user action complete at once. Every other code completes only after
        // the user leaves the matching popup or screen, and a service-closed status also finishes
        // the activity task.
        switch (code) {
            case 500:
                showCommonErrorPopup(activity, status, "INTERNAL_SERVER_ERROR", listener);
                break;

            case 200:
            case 203:
            case 204:
                listener.onComplete();
                break;

            case 201:
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;

            case 202:
            case 205:
                // 메시지를 토스트로 보여준 뒤 바로 완료 처리한다.
                SimpleToast.showToast(activity, status.getMessage(), 1);
                listener.onComplete();
                break;

            // The market URL and detail URL come from launchingInfo, while the popup text is the
            // status message.
            case 300:
                showUpdateRequiredPopup(activity,
                        UpdateInfo.from(status.getMessage(), launchingInfo.getMarketUrl(), launchingInfo.getForceUpdateDetailUrl()),
                        RequiredUpdatePopupType.REQUIRED_UPDATE, listener);
                break;

            case 301:
                showBlockedUserPopup(activity, status.getMessage(), listener);
                break;

            case 302:
                showServiceClosedPopup(activity, status.getMessage(), listener);
                break;

            // Both codes share the same maintenance popup and page.
            case 303:
            case 304:
                showMaintenancePopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), listener);
                break;

            default:
                // Unlisted codes go to GamebaseCore.isSuccessStatus. Codes it accepts complete
                // silently, and all others get the common error popup with the raw code in the
                // title.
                if (GamebaseCore.isSuccessStatus(code)) {
                    listener.onComplete();
                } else {
                    showCommonErrorPopup(activity, status, "Unknown status code", listener);
                }

                break;
        }
    }
}
