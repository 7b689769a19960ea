package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.ValueListener;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** System info (country, language, carrier, SDK version, store code, zone) and the network monitor. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseSystemInfoTest {

    @Test
    public void answersTheDevicesCountryLanguageCarrierAndTheSdksSettings() {
        StandInApp.startApp();
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These shadow values feed the carrier answers and the USIM country below.
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setNetworkOperatorName("Stand-in Telecom");
        shadowOf(telephony).setSimOperator("45005");
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();

        // The country code takes the USIM's "KR" over the device locale's "US".
        assertEquals("KR", info.getCountryCode());
        assertEquals("KR", info.getCountryCodeOfUSIM());
        assertEquals("US", info.getCountryCodeOfDevice());
        assertEquals("en", info.getDeviceLanguageCode());
        assertEquals("Stand-in Telecom", info.getCarrierName());
        assertEquals("45005", info.getCarrierCode());
        // A fixed version string; it has to change with every SDK version.
        assertEquals("2.43.0", info.getSDKVersion());
        assertEquals("real", info.getZoneType());
        // Set after getInstance and still answered, so the server URL is read from the property on
        // each call.
        System.setProperty("gamebase.server.url", "ws://127.0.0.1:9/lh");
        assertEquals("ws://127.0.0.1:9/lh", info.getServerUrl());
    }

    @Test
    public void aStoreCodeChangeIsToldAndAnEmptyOneIsRefused() {
        StandInApp.startApp();
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        List<Object> results = new CopyOnWriteArrayList<>();
        info.addOnSystemInfoListener(new ValueListener() {
            @Override
            public <T> void onValue(T value) {
                results.add(value);
            }
        });

        // "GG" is a change and is told. "gg" tells nothing and keeps "GG". "" is refused with the
        // wrong-code result. That makes two results in all.
        info.setStoreCode("GG");
        info.setStoreCode("gg");
        info.setStoreCode("");

        assertEquals("GG", info.getStoreCode());
        assertEquals(2, results.size());
        assertEquals("GG", ((GamebaseSystemInfoStoreCodeChangedResult) results.get(0)).getNewStoreCode());
        assertEquals("", ((GamebaseSystemInfoWrongChangedStoreCode) results.get(1)).getNewStoreCode());
    }

    @Test
    public void aNetworkChangeIsReportedToTheNetworkObserver() throws Exception {
        StandInApp.startApp();
        Context context = RuntimeEnvironment.getApplication();
        List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
        DeviceInfo.getInstance().addObserver(observed::add);
        AppStateTracker network = AppStateTracker.getInstance();
        // Must start before the broadcasts, or they reach no receiver.
        network.start(context);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network reports code 1 with message "wifi", and network type 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInApp.await(() -> !observed.isEmpty());
        assertEquals("network", observed.get(0).type);
        assertEquals(1, observed.get(0).data.get("code"));
        assertEquals("wifi", observed.get(0).data.get("message"));
        assertEquals(1, network.getNetworkType());
        assertTrue(network.isNetworkConnected());

        // No active network reports code -1 and not connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInApp.await(() -> observed.size() == 2);
        assertEquals(-1, observed.get(1).data.get("code"));
        assertFalse(network.isNetworkConnected());
    }
}
