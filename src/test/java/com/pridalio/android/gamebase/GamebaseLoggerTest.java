package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.logger.CynoVioLogger;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gamebase.Logger through ToastLoggerBridge to the cloud logger and the stand-in log collector. The app key
 * "filtered-app-key" gets a level filter at INFO from the stand-in log settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest extends StandInServerTest {
    /**
     * Written by the logger listener and read by the waiting test thread.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();

    @Test
    public void aLogWithUserFieldsReachesTheCollectorAndAFilteredLevelOnlyReachesTheListener() throws Exception {
        // App start (GamebaseInitProvider): no app key in the manifest or resources leaves the logger to the game.
        StandInApp.startProviders();
        // Checked before Gamebase.Logger.initialize, so the logger set up below is the test's own.
        assertFalse(CynoVioLogger.isInitialized());

        Context context = RuntimeEnvironment.getApplication();
        Gamebase.Logger.initialize(context, LoggerConfiguration.newBuilder("filtered-app-key").build());
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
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
        // User fields are added to every log sent after this; the collected log below carries
        // GameLevel 12.
        Gamebase.Logger.setUserField("GameLevel", 12);
        Gamebase.Logger.warn("stage cleared", new HashMap<>(Map.of("Stage", "7")));
        // DEBUG is below the INFO filter from the log settings. It reaches onFilter through
        // "LogLevelFilter" and is never sent to the collector.
        Gamebase.Logger.debug("too low");
        // INFO is at the filter's level, so it passes.
        Gamebase.Logger.info("50% done");

        // Three callbacks are expected: one filter and two successes, with no save or error.
        StandInApp.await(() -> told.size() == 3);
        // Sorted because the order the callbacks arrive in is not fixed.
        assertEquals(List.of("filter too low by LogLevelFilter", "success 50% done", "success stage cleared"), told.stream().sorted().toList());
        JsonObject sent = server.receivedLogs().stream()
                .filter(l -> l.has("body") && "stage cleared".equals(l.get("body").getAsString())).findFirst().get();
        assertEquals("filtered-app-key", sent.get("projectName").getAsString());
        assertEquals("WARN", sent.get("logLevel").getAsString());
        assertEquals(12, sent.get("GameLevel").getAsInt());
        assertEquals("7", sent.get("Stage").getAsString());
        assertTrue(server.receivedLogs().stream().noneMatch(l -> l.has("body") && "too low".equals(l.get("body").getAsString())));
    }
}
