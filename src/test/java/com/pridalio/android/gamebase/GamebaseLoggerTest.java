package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.logger.CynoVioLogger;
import com.cynovio.android.logger.LogLevel;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerBridge;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerNullChecker;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * Gamebase.Logger's path (the calls GamebaseCore.LoggerApi makes on ToastLoggerNullChecker) through
 * ToastLoggerBridge to the cloud logger and the stand-in log collector. The app key
 * "filtered-app-key" gets a level filter at INFO from the stand-in log settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest {
    private static StandInServer server;
    private final List<String> told = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
        System.setProperty("cynovio.logger.url", server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void aLogWithUserFieldsReachesTheCollectorAndAFilteredLevelOnlyReachesTheListener() throws Exception {
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        Context context = RuntimeEnvironment.getApplication();

        // App start (GamebaseInitProvider): no app key in the manifest or resources leaves the logger to the game.
        GamebaseException[] startError = new GamebaseException[1];
        ToastLoggerBridge.INSTANCE.initializeWithCallback(context, e -> {
            startError[0] = e;
            return null;
        });
        assertEquals(3, startError[0].getCode());
        assertFalse(CynoVioLogger.isInitialized());

        ToastLoggerNullChecker.initialize4(context, LoggerConfiguration.newBuilder("filtered-app-key").build());
        ToastLoggerNullChecker.setLoggerListener3(new LoggerListener() {
            public void onSuccess(LogEntry logEntry) {
                told.add("success " + logEntry.getMessage());
            }

            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                told.add("filter " + logEntry.getMessage() + " by " + logFilter.getName());
            }

            public void onSave(LogEntry logEntry) {
                told.add("save " + logEntry.getMessage());
            }

            public void onError(LogEntry logEntry, GamebaseException exception) {
                told.add("error " + logEntry.getMessage());
            }
        });
        ToastLoggerNullChecker.setUserField3("GameLevel", 12);
        ToastLoggerNullChecker.log2(LogLevel.WARN, "stage cleared", new HashMap<>(Map.of("Stage", "7")));
        ToastLoggerNullChecker.log2(LogLevel.DEBUG, "too low", null);

        StandInApp.await(() -> told.contains("success stage cleared") && told.contains("filter too low by LogLevelFilter"));
        assertEquals(List.of("filter too low by LogLevelFilter", "success stage cleared"), told.stream().sorted().toList());
        JsonObject sent = server.receivedLogs().stream()
                .filter(l -> l.has("body") && "stage cleared".equals(l.get("body").getAsString())).findFirst().get();
        assertEquals("filtered-app-key", sent.get("projectName").getAsString());
        assertEquals("WARN", sent.get("logLevel").getAsString());
        assertEquals(12, sent.get("GameLevel").getAsInt());
        assertEquals("7", sent.get("Stage").getAsString());
        assertTrue(server.receivedLogs().stream().noneMatch(l -> l.has("body") && "too low".equals(l.get("body").getAsString())));
    }
}
