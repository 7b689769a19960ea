package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * Bring-up scaffold (see README): the notice comes with the web views; until then it closes at
 * once. Deleted when the real NoticePopup is in the build.
 */
public class NoticePopup {
    public interface NoticeClosedListener {
        void onClosed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showNotice(Activity activity, LaunchingNoticeInfo noticeInfo, NoticeClosedListener listener) {
        listener.onClosed();
    }
}
