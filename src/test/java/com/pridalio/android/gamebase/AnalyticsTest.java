package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.gameanalytics.listener.LevelUpListener;
import com.pridalio.android.gamebase.gameanalytics.listener.MismatchListener;
import com.pridalio.android.gamebase.gameanalytics.listener.PurchaseStatusListener;
import com.pridalio.android.gamebase.gameanalytics.listener.UserDataListener;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.toastgb.iap.ToastGbIap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.playstore.PlayStore;

/** Game user data, level ups and purchase-complete reports through AnalyticsModule, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StandInServerTest {
    /**
     * Copy-on-write because listeners may be told off the test thread while await reads the list.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private Activity activity;
    private AnalyticsModule analytics;

    @BeforeClass
    public static void addProducts() {
        PlayStore.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\"}");
    }

    /** Launching and auth, then the analytics module as GamebaseCore's initialize makes it and tells it tokens. */
    private void start(boolean initialize) throws Exception {
        activity = StandInAuth.start(false);
        analytics = new AnalyticsModule(WebSocketManager.getInstance());
        if (initialize) {
            // With initialize false the module stays uninitialized, which the third test uses to
            // check that nothing is sent.
            analytics.initialize(GamebaseConfiguration.newBuilder(StandInApp.APP_ID, "1.0.0", "GG").build());
        }
        // As an auth listener the module follows logins; another user's login after logout calls
        // the MismatchListener.
        AuthModule.getInstance().addAuthListener(analytics);
        // Each listener records the kind, the level and the error, e.g. "userData 4 null" when no
        // exception came.
        analytics.addListener((UserDataListener) (level, data, e) -> told.add("userData " + level + " " + e));
        analytics.addListener((LevelUpListener) (level, data, e) -> told.add("levelUp " + level + " " + e));
        analytics.addListener((PurchaseStatusListener) (level, paymentSeq, e) -> told.add("purchase " + level + " " + paymentSeq + " " + e));
        analytics.addListener((MismatchListener) message -> told.add("mismatch"));
    }

    private static GameUserData userData(int level, String channelId, String characterId) {
        GameUserData data = new GameUserData(level);
        data.channelId = channelId;
        data.characterId = characterId;
        return data;
    }

    /**
     * Scans from the end for the latest request with this apiId, and throws AssertionError if none
     * arrived.
     */
    private static JsonObject last(String apiId) {
        List<JsonObject> received = server.receivedAnalytics();
        for (int i = received.size() - 1; i >= 0; i--) {
            if (apiId.equals(received.get(i).get("apiId").getAsString())) {
                return received.get(i);
            }
        }
        throw new AssertionError("no " + apiId);
    }

    @Test
    public void gameUserDataAndLevelUpsAreSentForTheLoggedInUserAndMerged() throws Exception {
        start(true);
        String userId = StandInAuth.login(activity, "twitter", "twitter-analytics-1").getUserId();

        analytics.setGameUserData(userData(3, "ch-1", "knight"));
        // The empty channelId does not replace "ch-1": the merge keeps "ch-1" and takes "mage" and
        // level 4.
        analytics.setGameUserData(userData(4, "", "mage"));
        StandInApp.await(() -> told.size() == 2);
        // The two sends may reach the gateway in either order; the one that carries level 4 is merged.
        JsonObject sent = server.receivedAnalytics().stream().filter(r -> r.get("apiId").getAsString().equals("setGameUserData")
                && r.getAsJsonObject("payload").getAsJsonObject("userMetaData").get("userLevel").getAsInt() == 4).findFirst().get();
        assertEquals(userId, sent.get("userId").getAsString());
        assertEquals("1.0.0", sent.getAsJsonObject("payload").get("clientVersion").getAsString());
        JsonObject meta = sent.getAsJsonObject("payload").getAsJsonObject("userMetaData");
        assertEquals(4, meta.get("userLevel").getAsInt());
        assertEquals("ch-1", meta.get("channelId").getAsString());
        assertEquals("mage", meta.get("characterId").getAsString());

        analytics.setLevelUpData(new LevelUpData(5, 1700000000000L));
        StandInApp.await(() -> told.size() == 3);
        JsonObject payload = last("traceLevelUp").getAsJsonObject("payload");
        assertEquals(1700000000000L, payload.getAsJsonObject("levelUpData").get("levelUp").getAsLong());
        assertEquals(5, payload.getAsJsonObject("userMetaData").get("userLevel").getAsInt());
        // Both userData callbacks report level 4, the merged level, even though the first call set
        // 3.
        assertEquals(List.of("userData 4 null", "userData 4 null", "levelUp 5 null"), told);
    }

    @Test
    public void aPaidPurchaseIsReportedCompleteWithItsPaymentSeq() throws Exception {
        start(true);
        GamebaseSystemInfo.getInstance().setStoreCode("GG");
        String userId = StandInAuth.login(activity, "twitter", "twitter-analytics-2").getUserId();
        CynoVioSdk.setUserId(userId);
        // The field is set by reflection so that the purchase path reports through this module
        // rather than GamebaseCore's own.
        Field field = GamebaseCore.class.getDeclaredField("analyticsModule");
        field.setAccessible(true);
        field.set(GamebaseCore.getInstance(), analytics);
        // Level 7 is set before the purchase so that purchaseComplete carries userLevel 7.
        analytics.setLevelUpData(new LevelUpData(7, System.currentTimeMillis()));
        LaunchingModule launching = LaunchingModule.getInstance();
        GamebaseToastIap iap = new GamebaseToastIap(activity, WebSocketManager.getInstance(), new GamebaseToastIapConfiguration(
                activity, launching.getAppKey("iap"), launching.getLaunchingInfo().getIapIdMap(), "GG", "real", launching.isSandbox()));
        assertNull(iap.initialize());
        iap.addListener(analytics);
        await(ToastGbIap::isInitialized);

        PlayStore.payNextFlow();
        StandInAuth.Result<PurchasableReceipt> paid = new StandInAuth.Result<>();
        iap.requestPurchase(activity, "gems_100", null, (receipt, e) -> {
            paid.data = receipt;
            paid.error = e;
            paid.done = true;
        });
        // Two callbacks are expected: the levelUp from above plus the purchase.
        await(() -> paid.done && told.size() == 2);

        assertNull(paid.error);
        JsonObject sent = last("purchaseComplete");
        assertEquals(userId, sent.get("userId").getAsString());
        assertEquals(paid.data.paymentSeq, sent.getAsJsonObject("payload").get("paymentSeq").getAsString());
        assertEquals(7, sent.getAsJsonObject("payload").getAsJsonObject("userMetaData").get("userLevel").getAsInt());
        assertEquals("purchase 7 " + paid.data.paymentSeq + " null", told.get(1));
    }

    @Test
    public void nothingIsSentBeforeInitializeOrLoginAndAnotherUsersLoginDropsTheUserData() throws Exception {
        start(false);
        // This count is the baseline: nothing before login may add a request.
        int received = server.receivedAnalytics().size();
        analytics.setGameUserData(userData(1, "ch-0", null));
        analytics.initialize(GamebaseConfiguration.newBuilder(StandInApp.APP_ID, "1.0.0", "GG").build());
        analytics.setGameUserData(userData(1, "ch-0", null));
        // Even after initialize, no report goes out until a user is logged in.
        analytics.completePurchase("GG", "payment-0");
        StandInApp.settle();
        assertEquals(received, server.receivedAnalytics().size());
        assertTrue(told.isEmpty());

        StandInAuth.login(activity, "twitter", "twitter-analytics-3");
        analytics.setGameUserData(userData(9, "ch-9", "rogue"));
        StandInApp.await(() -> told.size() == 1);
        assertNull(StandInAuth.callPlain(cb -> AuthModule.getInstance().logout(activity, null, cb)));
        String other = StandInAuth.login(activity, "twitter", "twitter-analytics-4").getUserId();
        // Logging in as a different user after logout reports the mismatch before any new data is
        // set.
        assertEquals("mismatch", told.get(1));
        analytics.setGameUserData(userData(2, null, null));
        StandInApp.await(() -> told.size() == 3);
        JsonObject sent = last("setGameUserData");
        assertEquals(other, sent.get("userId").getAsString());
        // The earlier "ch-9" does not carry over to the other user: the data set before the
        // mismatch was dropped.
        assertFalse(sent.getAsJsonObject("payload").getAsJsonObject("userMetaData").has("channelId"));
    }

    /** Runs the main looper, its clock going on as the store's delayed work needs, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms of looper time plus a 10 ms sleep, about 10 s in all. If
        // the condition never holds it returns silently and the caller's assertions fail.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Runs anything already due, e.g. a callback posted by the step that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
