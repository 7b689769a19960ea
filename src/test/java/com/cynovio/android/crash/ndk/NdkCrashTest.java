package com.cynovio.android.crash.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.CynoVioLoggerConfiguration;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import standin.ndk.NativeCrash;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NdkCrashTest {
    @Test
    public void aNativeCrashReachesTheCollectorAsACrashLogAndItsDumpIsDeleted() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            // Set before the provider and logger start, so every upload in this test reaches the
            // local server.
            System.setProperty("cynovio.logger.url", server.url());
            Robolectric.setupContentProvider(CynoVioInitProvider.class);
            Application app = RuntimeEnvironment.getApplication();
            // The game turns NDK crash reporting on in its manifest.
            Bundle metaData = new Bundle();
            metaData.putBoolean("cynovio_crash_reporter_ndk_enabled", true);
            // The flag is placed in the app's metadata before initialize() is called.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
            CynoVioLogger.initialize(CynoVioLoggerConfiguration.newBuilder().setAppKey("native-app-key").build());

            assertTrue(NativeCrash.crash("segfault in the game"));

            Optional<JsonObject> crash = Optional.empty();
            // Polls for up to 200 × 50 ms = 10 s. Idling the main looper each round lets posted
            // upload work run.
            for (int i = 0; i < 200 && crash.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                crash = server.receivedLogs().stream().filter(l -> l.has("CrashStyle")).findFirst();
            }
            assertEquals("android-cpp", crash.get().get("CrashStyle").getAsString());
            assertEquals("breakpad", crash.get().get("SymMethod").getAsString());
            // ISO-8859-1 maps each byte to one char, so the binary dump decodes without loss and
            // its "MDMP" header can be compared as text.
            String dump = new String(Base64.decode(crash.get().get("dmpData").getAsString(), Base64.NO_WRAP), StandardCharsets.ISO_8859_1);
            assertTrue(dump.startsWith("MDMP") && dump.contains("segfault in the game"));
            // After upload, the dump directory must be left empty.
            assertEquals(0, new File(app.getFilesDir(), "toast/native/crash/dump").list().length);
        } finally {
            server.shutdown();
        }
    }
}
