/*
 * Shows a launch notice as a dialog and calls the listener once the user closes it. showNotice
 * saves the activity, notice and listener in fields before building the dialog. When the notice
 * has a URL, the detail button opens a web view with REQ_CODE_WEBVIEW. The host must forward
 * onActivityResult so the dialog reappears after that web view returns. Only the close button
 * clears the saved state and notifies the listener.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * 공지사항에 해당되는 출시 정보를 전달받으면 알림창을 띄워 구현한 클래스
 */
public final class NoticePopup {
    /**
     * Used both to start the detail web view and to match its result in onActivityResult.
     */
    private static final int REQ_CODE_WEBVIEW = 0x9596;

    /**
     * 공지사항 종료시 호출된다
     */
    public interface NoticeClosedListener {
        /**
         * 공지사항 종료시 호출된다.
         */
        void onClosed();
    }

    /**
     * These three fields live from showNotice until onNoticeClosed so the dialog can be rebuilt
     * after the web view returns.
     */
    private NoticeClosedListener listener;

    private Activity activity;

    private LaunchingNoticeInfo noticeInfo;

    /**
     * 공지사항 보여주기에 대한 종료 동작을 정의한 메소드
     */
    private void onNoticeClosed() {
        Logger.d("NoticePopup", "onClosed");
        // Clearing these makes any later result with this request code close the notice instead of
        // showing it again.
        activity = null;
        noticeInfo = null;

        if (listener != null) {
            // The listener is nulled after its call, so it fires at most once for each showNotice.
            listener.onClosed();
            listener = null;
        }
    }

    /**
     * 웹 뷰에서 상세 URL 정보 넘어가는 것을 처리해주는 메소드
     */
    private static void openNoticeDetail(final Activity activity, final String url, DialogInterface dialog, int which) {
        WebViewIntent intentBuilder = new WebViewIntent(activity, WebViewActivity.class);
        intentBuilder.setUrl(url);
        intentBuilder.setNavigationBarVisible(false);
        intentBuilder.setDebugMode(Gamebase.isDebugMode());
        // The dialog is not restored here; it comes back only when onActivityResult receives this
        // request code.
        activity.startActivityForResult(intentBuilder, REQ_CODE_WEBVIEW);
    }

    private void onCloseClicked(DialogInterface dialog, int which) {
        onNoticeClosed();
    }

    /**
     * 넘어온 데이터가 정해진 요청 코드일 경우 현재 멤버 변수 상태에 따라 공지사항을 다시 보여줄지 말지의 여부를 결정하는 메소드
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_WEBVIEW) {
            Logger.d("NoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");

            // A null field means the notice was already closed or never shown, so the result just
            // ends the flow.
            if (activity == null || noticeInfo == null) {
                Logger.w("NoticePopup", "mActivity == null || mNoticeInfo == null");
                onNoticeClosed();
            } else {
                // The same listener is passed again, so it still fires only when the close button
                // is finally pressed.
                showNotice(activity, noticeInfo, listener);
            }
        }
    }

    /**
     * 전달받은 정보와 리스너에 의해 정의된 공지사항 보여주기 동작을 수행하는 메소드
     */
    public void showNotice(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo, @Nullable final NoticeClosedListener listener) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.listener = listener;

        final DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCloseClicked(dialog, which);
            }
        };

        final String noticeUrl = noticeInfo.getUrl();

        // A null or empty URL leaves out the detail button, so closing is the only action.
        if (!TextUtils.isEmpty(noticeUrl)) {
            String title = noticeInfo.getTitle();
            String message = noticeInfo.getMessage();
            String showDetailButtonString = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");
            String closeButtonString = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");

            SimpleAlertDialog.show(activity, title, message, showDetailButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openNoticeDetail(activity, noticeUrl, dialog, which);
                }
            }, closeButtonString, closeClickListener, false);
        } else {
            String title = noticeInfo.getTitle();
            String message = noticeInfo.getMessage();
            String closeButtonString = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");

            SimpleAlertDialog.show(activity, title, message, closeButtonString, closeClickListener, false);
        }
    }
}
