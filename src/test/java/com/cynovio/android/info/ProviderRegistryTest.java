package com.cynovio.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.storage.PushPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProviderRegistryTest {
    @Test
    public void providersAnswerTheDeviceAndAppValues() throws Exception {
        // Runs the init provider as app start does, before any value is read.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        // The country is given in lower case and read back as "KR", since Locale stores the
        // country in upper case.
        Locale.setDefault(new Locale("ko", "kr"));
        CynoVioSdk.setUserId("user-7");

        assertEquals(CynoVioSdk.getVersion(), ProviderRegistry.sdkVersion.getValue(context));
        assertEquals("user-7", ProviderRegistry.userId.getValue(context));
        assertEquals("KR", ProviderRegistry.localeCountry.getValue(context));
        assertEquals("ko", ProviderRegistry.localeLanguage.getValue(context));
        // These follow Robolectric's default active network and display size.
        assertEquals("Cellular", ProviderRegistry.networkType.getValue(context));
        assertEquals("320x470", ProviderRegistry.screenResolution.getValue(context));
        // There is no token until push stores one.
        assertNull(ProviderRegistry.pushToken.getValue(context));

        // The push values are the ones push stored.
        PushPreferences.getInstance(context).setToken(context, "FCM", "push-token");
        PushPreferences.getInstance(context).setAppKey("push-app-key");
        PushPreferences.getInstance(context).setLanguage("ja");
        assertEquals("push-token", ProviderRegistry.pushToken.getValue(context));
        assertEquals("push-app-key", ProviderRegistry.appKey.getValue(context));
        assertEquals("ja", ProviderRegistry.language.getValue(context));
    }
}
