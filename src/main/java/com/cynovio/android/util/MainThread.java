package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MainThread {
    /**
     * Created on first use and reused for every post afterwards.
     */
    private static @Nullable Handler mainHandler;

    /**
     * 현재 쓰레드가 메인(UI) 쓰레드인지 확인합니다.
     *
     * @return 메인(UI) 쓰레드인 경우 true, 그렇지 않은 경우 false를 반환합니다.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * 메인(UI) 쓰레드에서 코드를 실행합니다.
     * <p>
     * 메인(UI) 쓰레드에서 코드가 호출되면 즉시 실행되고, 메인(UI) 쓰레드가 아니면 메인(UI) 쓰레드 큐에 추가됩니다.
     *
     * @param r 실행할 코드입니다.
     */
    public static void runOnUiThread(@NonNull Runnable r) {
        if (!isMainThread()) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }

            mainHandler.post(r);
        } else {
            // On the main thread r runs synchronously and finishes before this returns.
            r.run();
        }
    }

    public static void runOnMainThread(@NonNull Runnable r) {
        runOnUiThread(r);
    }

    /**
     * 메인(UI) 쓰레드에서 지정한 시간 후 코드를 실행합니다.
     *
     * @param r           실행할 코드입니다.
     * @param delayMillis 지연 시간입니다.
     */
    public static void runDelayed(@NonNull Runnable r, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Always posted, even from the main thread, so a delay of 0 still runs later rather than
        // inline.
        mainHandler.postDelayed(r, delayMillis);
    }
}
