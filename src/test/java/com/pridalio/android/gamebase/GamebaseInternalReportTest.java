package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The internal report as GamebaseCore makes it after launching: API results go to the stand-in log
 * collector under the stability settings launching hands out. The duplication rules read the
 * Robolectric clock (their package is instrumented), which the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pridalio.android.gamebase.internalreport")
public class GamebaseInternalReportTest extends StandInServerTest {
    /**
     * Built once for the init-result test. The version "1.0.0" and the store code "GG" match what
     * the other tests use.
     */
    private static final GamebaseConfiguration CONFIGURATION = GamebaseConfiguration.newBuilder(StandInApp.APP_ID, "1.0.0", "GG").build();
    private Activity activity;
    private GamebaseInternalReport report;
    /**
     * Never reset, so every marker name is unique across all tests in the run.
     */
    private static int markers;

    /** App start and Gamebase.initialize, which makes the report. */
    private void start() throws Exception {
        activity = StandInAuth.start(false);
        report = ready(GamebaseCore.getInstance().getInternalReport());
    }

    /**
     * Once the posted block runs, the report has finished its setup. The same instance is
     * returned.
     */
    private static GamebaseInternalReport ready(GamebaseInternalReport report) throws InterruptedException {
        AtomicBoolean initialized = new AtomicBoolean();
        report.post(r -> {
            initialized.set(true);
            return kotlin.Unit.INSTANCE;
        });
        StandInApp.await(initialized::get);
        return report;
    }

    /**
     * Logs that lack the field are skipped instead of failing the count.
     */
    private static long count(String field, String value) {
        return server.receivedLogs().stream().filter(l -> l.has(field) && value.equals(l.get(field).getAsString())).count();
    }

    /** Sends a marker last and waits for it: the logger sends in order, so what was sent before it is in. */
    private void assertSent(String field, String value, long expected) throws InterruptedException {
        String marker = "marker-" + (++markers);
        report.reportWithOptionalArgs(marker, "marker", null, null);
        StandInApp.await(() -> count("GBFunctionName", marker) == 1);
        // The check is an exact count, so both a missing report and a duplicate fail it.
        assertEquals(expected, count(field, value));
    }

    private static GamebaseException error(int code) {
        return new GamebaseException("test", code, "failed");
    }

    @Test
    public void aLoginResultReachesTheLogCollectorUnderTheStabilityAppKeyFromLaunching() throws Exception {
        start();
        StandInAuth.Result<AuthToken> login = StandInAuth.call(cb -> Gamebase.login(activity, "guest", cb));
        assertNull(login.error);

        StandInApp.await(() -> count("body", "LOGIN_SUCCESS_AUTH") == 1);
        JsonObject log = server.receivedLogs().stream().filter(l -> l.get("body").getAsString().equals("LOGIN_SUCCESS_AUTH")).findFirst().get();
        // The project name is the stability app key handed out by launching. The app id goes only
        // into GBProjectAppID.
        assertEquals("standin-stability-appkey", log.get("projectName").getAsString());
        assertEquals("Auth", log.get("logType").getAsString());
        assertEquals("INFO", log.get("logLevel").getAsString());
        assertEquals("guest", log.get("GBLoginIDP").getAsString());
        assertEquals(StandInApp.APP_ID, log.get("GBProjectAppID").getAsString());
        assertEquals("REAL", log.get("GBLaunchingZone").getAsString());
    }

    @Test
    public void reportsAreDroppedWhenLaunchingsStabilityIsOffOrAboveTheirLevel() throws Exception {
        start();
        Context context = activity.getApplicationContext();
        // These reports are built directly with their own stability settings: one with useFlag
        // false, one that passes ERROR and above.
        GamebaseInternalReport off = ready(new GamebaseInternalReport(context, stability(false, "DEBUG"), "real", null));
        GamebaseInternalReport errorsOnly = ready(new GamebaseInternalReport(context, stability(true, "ERROR"), "real", null));

        off.reportLogin("off", null, error(3002));
        errorsOnly.reportLogin("info", null, null);
        errorsOnly.reportLogin("error", null, error(3002));
        // Only the failed login on the ERROR-level report gets through. The off report drops even
        // an error, and the INFO-level success is dropped for being below ERROR.
        assertSent("GBLoginIDP", "error", 1);
        assertEquals(0, count("GBLoginIDP", "off") + count("GBLoginIDP", "info"));
    }

    private static LaunchingStability stability(boolean useFlag, String logLevel) {
        return JsonUtil.fromJson("{\"appKey\":\"standin-stability-appkey\",\"appKeyVersion\":1,\"useFlag\":" + useFlag
                + ",\"useFlagSpecificUser\":false,\"logLevel\":\"" + logLevel + "\"}", LaunchingStability.class);
    }

    @Test
    public void initFailuresAreReportedOnTheThirdInARowAndASuccessStartsTheCountAgain() throws Exception {
        start();
        GamebaseException failure = error(2001);
        // The sequence is fail, fail, success, fail, fail. The success restarts the count, so no
        // run reaches three and nothing is reported.
        for (GamebaseException result : new GamebaseException[] {failure, failure, null, failure, failure}) {
            report.onResult(new GamebaseCoreDataInitializeResult(CONFIGURATION, null, result));
        }
        assertSent("body", "FAILED_MULTIPLE_TIMES_INIT", 0);
        report.onResult(new GamebaseCoreDataInitializeResult(CONFIGURATION, null, failure));
        // The third failure in a row is reported. The fourth adds no second report, so the count
        // stays at 1.
        report.onResult(new GamebaseCoreDataInitializeResult(CONFIGURATION, null, failure));
        assertSent("body", "FAILED_MULTIPLE_TIMES_INIT", 1);
    }

    @Test
    public void itemListFailuresAreReportedOncePerWindowAndAgainAfterASuccess() throws Exception {
        start();
        // The first failure is reported, and the second falls inside the window and is dropped. At
        // 59 minutes the third is still inside the window, so the total is 1.
        report.onItemListPurchasable("standin-iap-appkey", null, error(4001));
        report.onItemListPurchasable("standin-iap-appkey", null, error(4001));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        report.onItemListPurchasable("standin-iap-appkey", null, error(4001));
        assertSent("body", "GB_IAP_ITEM_LIST_FAILURE", 1);

        // At 60 minutes the window has passed, so this failure is reported (2). The success then
        // clears the window, so the failure right after it is reported too (3).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        report.onItemListPurchasable("standin-iap-appkey", null, error(4001));
        report.onItemListPurchasable("standin-iap-appkey", null, null);
        report.onItemListPurchasable("standin-iap-appkey", null, error(4001));
        assertSent("body", "GB_IAP_ITEM_LIST_FAILURE", 3);
    }

    @Test
    public void aVersionMismatchIsReportedAtOnceThenAfterOneDayThenTwoDays() throws Exception {
        start();
        // The clock moves 0, 0, 1, 1, 1 days, so the calls fall on days 0, 0, 1, 2 and 3. Day 0
        // reports, the repeat on day 0 is dropped, day 1 reports (one day later), day 2 is
        // dropped, and day 3 reports (two days after that). That makes 3.
        for (int days : new int[] {0, 0, 1, 1, 1}) {
            ShadowSystemClock.advanceBy(Duration.ofDays(days));
            // This static call goes through the core's report, the same one that sends the marker.
            GamebaseInternalReportKt.reportVersionMismatched("Check Test Adapter Version", "2.0 needs 3.0");
        }
        assertSent("GBFunctionName", "Check Test Adapter Version", 3);
    }
}
