package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 업데이트를 위한 마켓 URL을 여는 역할을 한다.
 */
final class MarketOpener {
    public interface MarketClosedListener {
        /**
         * market 액티비티가 닫혔을 때 호출합니다.
         */
        void onClosed();
    }

    /**
     * This text is resolved once, when the opener is constructed alongside LaunchingStatusPopup. A
     * later language change is not picked up.
     */
    private String marketNotFoundMessage = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("android_launching_market_app_not_exist_message");
    private int requestCode;
    private MarketClosedListener listener;

    /**
     * 마켓이 닫혔을 때 발생시킬 동작을 정의한 메소드
     */
    private void onMarketClosed() {
        Logger.d("MarketOpener", "Closed");

        // The listener is called at most once per openMarket call and then cleared.
        if (listener != null) {
            listener.onClosed();
            listener = null;
        }
    }

    /**
     * ActivityForResult에 의해 호출되는 메소드로, 그 결과를 처리하기 위해 존재한다.
     * @param requestCode   전달받은 요청 코드
     * @param resultCode    전달받은 결과 코드
     * @param data  전달받은 되돌아오는 인텐트 객체
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            onMarketClosed();
        }
    }

    /**
     * 마켓 앱을 찾을 수 없다면 해당 메소드 호출을 통해 문구를 토스트 형태로 출력한다.
     * @param activity  Activity 객체에 대한 참조
     */
    public void showNotFoundToast(@NonNull Activity activity) {
        Gamebase.Util.showToast(activity.getApplicationContext(), this.marketNotFoundMessage, 1);
    }

    /**
     * 전달받은 마켓 URL로 마켓을 띄우고 결과를 마켓 리스너에게 전달한다.
     * @param activity  Activity 객체에 대한 참조
     * @param uri   업데이트를 위해 실행할 마켓 URL 오브젝트
     * @param listener  마켓 종료 리스너
     * @param requestCode   요청 코드
     */
    void openMarket(@NonNull Activity activity, @NonNull String uri, @Nullable MarketClosedListener listener, int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + uri + ")");
        // Stored before launching, so both the catch branches and onActivityResult reach this
        // listener.
        this.listener = listener;
        this.requestCode = requestCode;

        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(uri));
            activity.startActivityForResult(marketIntent, this.requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + uri + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");
            showNotFoundToast(activity);
            onMarketClosed();
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + uri + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            onMarketClosed();
        }
    }
}
