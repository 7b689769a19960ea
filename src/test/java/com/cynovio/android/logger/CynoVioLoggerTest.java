package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.EventLogger;
import com.cynovio.android.logger.j.LogSendResult;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.StandInServer;

/**
 * The logger as a game starts it: its settings come from the stand-in settings server (app key
 * "filtered-app-key": level filter INFO, type filter "blocked-type", duplicate filter on) and its
 * logs go to the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class CynoVioLoggerTest {
    /**
     * Shared by the whole class: the logger is initialized only once, so its listener keeps adding
     * to this same event list.
     */
    private static final StandInServer server = new StandInServer();
    private static final List<String> events = new CopyOnWriteArrayList<>();
    private static final List<Throwable> previouslyHandled = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        // Set before the logger starts, so both the logger and the event logger send to this
        // server.
        System.setProperty("cynovio.logger.url", server.url());
        System.setProperty("cynovio.event.appkey", "event-app-key");
    }

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        if (!CynoVioLogger.isInitialized()) {
            // Set before initialize, so it is the handler in place when the logger starts; the
            // crash test expects the crash to be passed on to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previouslyHandled.add(e));
            CynoVioLogger.initialize(CynoVioLoggerConfiguration.newBuilder().setAppKey("filtered-app-key").build());
            CynoVioLogger.setListener(new LogSendListener() {
                public void onEntryAccepted(@NonNull LogEntry2 entry) {
                    events.add("sent " + entry.getBody());
                }

                public void onEntryWithDetail(@NonNull LogEntry2 entry, @NonNull LogSendResult filter) {
                    events.add("filtered " + entry.getBody() + " by " + filter.getName());
                }

                public void onEntryLogged(@NonNull LogEntry2 entry) {
                    events.add("saved " + entry.getBody());
                }

                public void onEntryFailed(@NonNull LogEntry2 entry, @NonNull Exception e) {
                    events.add("failed " + entry.getBody());
                }
            });
        }
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 50 ms, about ten seconds before the
     * assertion fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Filters everything received so far on each round and returns the first match.
     */
    private static JsonObject awaitLog(Predicate<JsonObject> match) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        await(() -> {
            // Cleared each round so earlier rounds' matches are not counted twice.
            found.clear();
            server.receivedLogs().stream().filter(match).forEach(found::add);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * False when the field is absent, so such logs never match.
     */
    private static boolean has(JsonObject log, String field, String value) {
        return log.has(field) && value.equals(log.get(field).getAsString());
    }

    private static void log(LogLevel level, String type, String body) {
        CynoVioLogger.log(LogEntry2.builder().setLogLevel(level).setLogType(type).setBody(body).build());
    }

    @Test
    public void logsReachTheCollectorWithTheUserFieldsAndTheRemoteFiltersDropTheRest() throws Exception {
        // Set before logging so the user ID and the user field appear on the sent log.
        CynoVioSdk.setUserId("user-1");
        CynoVioLogger.setUserField("GameLevel", 12);

        log(LogLevel.INFO, "NORMAL", "hello");
        // DEBUG is below the INFO level filter.
        log(LogLevel.DEBUG, "NORMAL", "too low");
        // The type filter drops this one even at ERROR.
        log(LogLevel.ERROR, "blocked-type", "blocked");
        // Waits for the first "hello" to be sent, so the repeat meets the duplicate filter instead
        // of racing the first one.
        await(() -> events.contains("sent hello"));
        log(LogLevel.INFO, "NORMAL", "hello");

        JsonObject sent = awaitLog(l -> has(l, "body", "hello"));
        assertEquals("filtered-app-key", sent.get("projectName").getAsString());
        assertEquals("INFO", sent.get("logLevel").getAsString());
        assertEquals("user-1", sent.get("UserID").getAsString());
        assertEquals(12, sent.get("GameLevel").getAsInt());
        await(() -> events.contains("filtered too low by LogLevelFilter")
                && events.contains("filtered blocked by LogTypeFilter")
                && events.contains("filtered hello by DuplicateLogFilter"));
        // The repeat never reached the server.
        assertEquals(1, server.receivedLogs().stream().filter(l -> has(l, "body", "hello")).count());
    }

    @Test
    public void anUncaughtExceptionSendsACrashLogOfTheSessionAndReachesThePreviousHandler() throws Exception {
        // Starting an activity starts a session, whose SessionID the crash log must carry.
        Robolectric.buildActivity(Activity.class).setup();
        JsonObject session = awaitLog(l -> has(l, "logType", "SESSION"));

        RuntimeException crash = new IllegalStateException("boom");
        // Calls the installed default handler directly, so the test thread is not killed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        JsonObject crashLog = awaitLog(l -> has(l, "logType", "CRASH"));
        assertEquals(session.get("SessionID").getAsString(), crashLog.get("SessionID").getAsString());
        assertEquals("FATAL", crashLog.get("logLevel").getAsString());
        assertEquals("android-java", crashLog.get("CrashStyle").getAsString());
        assertTrue(crashLog.get("dmpData").getAsString().length() > 0);
        // The earlier handler got exactly this one throwable, once.
        assertEquals(List.of(crash), previouslyHandled);
    }

    @Test
    public void aRegistryLoggerSendsEachLevelUnderItsOwnAppKey() throws Exception {
        // A registry logger sends under its own app key, which is how its log is found.
        LoggerApi logger = LoggerRegistry.getInstance().createLogger(RuntimeEnvironment.getApplication(),
                new LoggerOptions.LoggerConfigurationBuilder().setAppKey("report-app-key").build());
        logger.putUserField("GBLastLoggedInIDP", "guest");
        // Map entries become top-level fields of the log, beside the user fields.
        logger.fatal("Init", "FAILED_MULTIPLE_TIMES", Map.of("GBCount", "3"));

        JsonObject report = awaitLog(l -> has(l, "projectName", "report-app-key"));
        assertEquals("Init", report.get("logType").getAsString());
        assertEquals("FATAL", report.get("logLevel").getAsString());
        assertEquals("FAILED_MULTIPLE_TIMES", report.get("body").getAsString());
        assertEquals("guest", report.get("GBLastLoggedInIDP").getAsString());
        assertEquals("3", report.get("GBCount").getAsString());
    }

    @Test
    public void anEventLoggerSendsItsCategory() throws Exception {
        // The event logger's app key comes from the cynovio.event.appkey property, and its
        // category becomes logType.
        EventLogger.create(RuntimeEnvironment.getApplication())
                .log("cynovio-iap", LogLevel.DEBUG, "PURCHASE_STARTED", Map.of("task", "purchase"));

        JsonObject event = awaitLog(l -> has(l, "projectName", "event-app-key"));
        assertEquals("cynovio-iap", event.get("logType").getAsString());
        assertEquals("PURCHASE_STARTED", event.get("body").getAsString());
        assertEquals("purchase", event.get("task").getAsString());
    }
}
