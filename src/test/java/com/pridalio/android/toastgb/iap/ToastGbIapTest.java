package com.pridalio.android.toastgb.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServerZone;
import com.google.gson.JsonObject;
import com.pridalio.android.toastgb.iap.module.IapModule;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import iap.provider.NhnIapModule;
import standin.playstore.PlayStore;
import standin.server.StandInServer;

/**
 * The purchase facade as a game calls it, down to the Google store, against the stand-ins: the billing
 * server (app key "iap-app-key": gem_100 and gem_500 consumables, vip_monthly subscription) and the Play
 * Billing client, whose store lists gem_100 and vip_monthly and answers every flow unpaid unless the test
 * pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastGbIapTest {
    /**
     * One server for the whole class: its state carries across tests, so tests that read it back
     * pick products or users no other test touches.
     */
    private static final StandInServer server = new StandInServer();
    private static final String GG = ToastGbStoreCode.GOOGLE_PLAY_STORE;

    private Activity activity;

    /** What a listener answered. */
    static final class Answer<T> {
        final ToastGbIapResult result;
        final T value;
        /**
         * The second list a listener hands back, such as the invalid products in product details;
         * null where the listener has none.
         */
        final T other;

        Answer(ToastGbIapResult result, T value, T other) {
            this.result = result;
            this.value = value;
            this.other = other;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        System.setProperty("cynovio.iap.url", server.url());
        System.setProperty("cynovio.logger.url", server.url());
        System.setProperty("cynovio.event.appkey", "iap-events");
        // The store lists only gem_100 and vip_monthly. gem_500, which the server also registers,
        // therefore comes back invalid in product details.
        PlayStore.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\"}");
        PlayStore.addProduct("{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\","
                + "\"subscriptionPeriod\":\"P1M\"}");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /** The app (a debug build) starts and the game initializes the facade on the main thread, its user signed in. */
    @Before
    public void startApp() {
        // This runs the SDK's init provider as an app launch does, before the user id and the
        // facade are set.
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        CynoVioSdk.setDebugMode(true);
        CynoVioSdk.setUserId("user-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(activity.getApplicationContext())
                .setAppKey("iap-app-key").addStore(GG).build());
    }

    /**
     * Each round runs 10 ms of posted main-thread work, then sleeps 10 ms of real time so the
     * server's threads can move. That gives up to 1000 rounds, about 10 s, before the assert
     * fails.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The listener must set a non-null value, or this waits out the whole idleUntil limit and
     * fails.
     */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The developer payload is derived, e.g. "dev-gem_100", which the paid purchase asserts it
     * gets back unchanged.
     */
    static ToastGbIapPurchaseFlowParams params(String productId, String gamebasePayload) {
        return ToastGbIapPurchaseFlowParams.newBuilder().setProductId(productId)
                .setGamebasePayload(gamebasePayload).setDeveloperPayload("dev-" + productId).build();
    }

    private Answer<ToastGbIapPurchase> purchase(String productId, String gamebasePayload) throws Exception {
        AtomicReference<Answer<ToastGbIapPurchase>> answer = new AtomicReference<>();
        ToastGbIap.purchase(activity, GG, params(productId, gamebasePayload),
                (storeCode, result, purchase) -> answer.set(new Answer<>(result, purchase, null)));
        return await(answer);
    }

    private static String field(JsonObject log, String name) {
        // Null for a missing key, so "x".equals(field(...)) filters simply skip logs without it.
        return log.has(name) ? log.get(name).getAsString() : null;
    }

    @Test
    public void initializesAModulePerStoreThatSetsUpBillingAndAnswersOtherStoresNotSupported() throws Exception {
        assertTrue(ToastGbIap.isInitialized());
        IapModule module = ToastGbIap.getModule(GG);
        assertTrue(module instanceof NhnIapModule);
        assertTrue(module.isInitialized());
        // Billing setup finishes asynchronously, so wait for its success log rather than assert at
        // once.
        idleUntil(() -> ShadowLog.getLogsForTag("ToastIapModule").stream()
                .anyMatch(log -> log.msg.equals("In-app purchase service setup process successful (GG).")));

        AtomicReference<ToastGbIapResult> other = new AtomicReference<>();
        // Only GG was added in startApp, so any other store code answers NOT_SUPPORTED_MODULE
        // through the listener.
        ToastGbIap.requestProductDetails(activity, "ONESTORE", (storeCode, result, products, invalid) -> other.set(result));
        assertEquals(ToastGbIapResult.NOT_SUPPORTED_MODULE, await(other).getCode());
    }

    @Test
    public void mapsTheServiceZoneByName() {
        assertEquals(ServerZone.REAL, NhnIapModule.convertZone(ToastGbServiceZone.REAL));
        assertEquals(ServerZone.ALPHA, NhnIapModule.convertZone(ToastGbServiceZone.ALPHA));
        assertEquals(ServerZone.BETA, NhnIapModule.convertZone(ToastGbServiceZone.BETA));
    }

    @Test
    public void aPurchaseTheStoreAnswersUnpaidEndsCancelledByTheUser() throws Exception {
        Answer<ToastGbIapPurchase> answer = purchase("gem_100", "{\"gamebaseProductId\":\"gems\"}");

        // Without payNextFlow the store answers the flow unpaid, which surfaces as code 1 "User
        // canceled.".
        assertEquals(1, answer.result.getCode());
        assertEquals("User canceled.", answer.result.getMessage());
        assertNull(answer.value);
        // The in-progress flag must be cleared once the answer arrives, or the next purchase would
        // throw.
        assertFalse(ToastGbIap.getPurchaseInProgress().get());
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReturnedWithItsAnalytics() throws Exception {
        PlayStore.payNextFlow();
        Answer<ToastGbIapPurchase> answer = purchase("gem_100", "{\"gamebaseProductId\":\"gems\"}");

        assertTrue(answer.result.getMessage(), answer.result.isSuccess());
        ToastGbIapPurchase purchase = answer.value;
        assertEquals("gem_100", purchase.getProductId());
        assertEquals("1000001", purchase.getProductSequence());
        assertEquals("CONSUMABLE", purchase.getProductType());
        assertEquals("GG", purchase.getStoreCode());
        assertEquals("user-1", purchase.getUserId());
        // 1.99 matches the listing's price_amount_micros: 1990000 / 1,000,000.
        assertEquals(1.99f, purchase.getPrice(), 0f);
        assertEquals("USD", purchase.getPriceCurrencyCode());
        assertEquals("{\"gamebaseProductId\":\"gems\"}", purchase.getGamebasePayload());
        assertEquals("dev-gem_100", purchase.getDeveloperPayload());
        assertTrue(purchase.getPaymentId().startsWith("GPA."));
        // The consumable is consumed after verification, so the store no longer owns it.
        assertFalse(PlayStore.owns("gem_100"));

        List<JsonObject> verified = new ArrayList<>();
        // The analytics log reaches the server asynchronously. Each poll re-adds every matching
        // log, so the list may hold repeats, and only the first is read.
        idleUntil(() -> {
            server.receivedLogs().stream().filter(log -> "VERIFY_PURCHASE".equals(field(log, "action"))
                    && "UPDATE_PURCHASES".equals(field(log, "task"))).forEach(verified::add);
            return !verified.isEmpty();
        });
        JsonObject log = verified.get(0);
        assertEquals("cynovio-iap", field(log, "logType"));
        assertEquals("iap-app-key", field(log, "appKey"));
        assertEquals("GG", field(log, "storeCode"));
        assertEquals("user-1", field(log, "userID"));
        assertEquals(purchase.getPaymentId(), field(log, "paymentID"));
    }

    @Test
    public void aPurchaseNeedsASignedInUserAndAProductInUse() throws Exception {
        // old_pack is not a server product: code 4. This check runs while user-1 is still signed
        // in.
        Answer<ToastGbIapPurchase> stopped = purchase("old_pack", null);
        assertEquals(4, stopped.result.getCode());
        assertEquals("\"old_pack\" is the unregistered product ID.", stopped.result.getMessage());

        // Signing out lasts only for this test; startApp sets user-1 again.
        CynoVioSdk.setUserId(null);
        Answer<ToastGbIapPurchase> signedOut = purchase("gem_100", null);
        assertEquals(9, signedOut.result.getCode());
        assertEquals("User ID is not registered.", signedOut.result.getMessage());
    }

    @Test
    public void onlyOnePurchaseRunsAtATime() throws Exception {
        AtomicReference<ToastGbIapResult> first = new AtomicReference<>();
        ToastGbIap.purchase(activity, GG, params("gem_100", null), (storeCode, result, purchase) -> first.set(result));

        // A second call while the first is open throws at once instead of answering through a
        // listener.
        assertThrows(ToastGbInProgressException.class, () -> ToastGbIap.purchase(activity, GG,
                params("vip_monthly", null), (storeCode, result, purchase) -> { }));
        assertEquals(1, await(first).getCode());

        // Once the first has answered, the flag is clear and another purchase reaches the store
        // again, unpaid, so code 1.
        assertEquals(1, purchase("gem_100", null).result.getCode());
    }

    @Test
    public void purchasesNobodyWaitsForGoToTheUpdatedListener() throws Exception {
        List<ToastGbIapPurchaseResult> updates = new CopyOnWriteArrayList<>();
        ToastGbIap.setPurchaseUpdatedListener((storeCode, result) -> updates.add(result));

        PlayStore.payNextFlow();
        // This goes to the module directly, skipping the facade's per-call listener, so the result
        // can only reach the updated listener.
        ToastGbIap.getModule(GG).launchPurchaseFlow(activity, params("gem_100", null));
        idleUntil(() -> !updates.isEmpty());
        // The listener is facade-wide state, so it is unset before asserting to keep it out of
        // later tests.
        ToastGbIap.setPurchaseUpdatedListener(null);

        assertEquals(1, updates.size());
        assertTrue(updates.get(0).isSuccess());
        assertEquals("gem_100", updates.get(0).getPurchase().getProductId());
    }

    @Test
    public void productDetailsArePricedByTheStoreAndTheRestAreInvalid() throws Exception {
        AtomicReference<Answer<List<ToastGbIapProduct>>> answer = new AtomicReference<>();
        ToastGbIap.requestProductDetails(activity, GG,
                (storeCode, result, products, invalid) -> answer.set(new Answer<>(result, products, invalid)));
        Answer<List<ToastGbIapProduct>> details = await(answer);

        assertTrue(details.result.isSuccess());
        assertEquals(2, details.value.size());
        // Details come in the listing's order: gem_100, then vip_monthly.
        ToastGbIapProduct gems = details.value.get(0);
        assertEquals("gem_100", gems.getProductId());
        assertEquals("1000001", gems.getProductSeq());
        assertEquals("100 Gems", gems.getProductName());
        assertTrue(gems.isActive());
        assertEquals(1.99f, gems.getPrice(), 0f);
        assertEquals(1990000L, gems.getPriceAmountMicros());
        assertEquals("USD", gems.getCurrency());
        assertEquals("$1.99", gems.getLocalizedPrice());
        ToastGbIapProduct vip = details.value.get(1);
        assertEquals("vip_monthly", vip.getProductId());
        assertEquals("P1M", vip.getSubscriptionPeriod());
        assertEquals(1, details.other.size());
        assertEquals("gem_500", details.other.get(0).getProductId());
    }

    @Test
    public void aBoughtSubscriptionIsActiveInTheStatuses() throws Exception {
        // user-vip is used by no other test, so the statuses should hold only this purchase.
        CynoVioSdk.setUserId("user-vip");
        PlayStore.payNextFlow();
        Answer<ToastGbIapPurchase> bought = purchase("vip_monthly", "{\"gamebaseProductId\":\"vip\"}");
        assertTrue(bought.result.getMessage(), bought.result.isSuccess());
        // A subscription is not consumed, so the store keeps it, unlike gem_100.
        assertTrue(PlayStore.owns("vip_monthly"));

        AtomicReference<Answer<List<ToastGbIapSubscriptionStatus>>> answer = new AtomicReference<>();
        ToastGbIap.requestSubscriptionsStatus(activity, GG,
                (storeCode, result, statuses) -> answer.set(new Answer<>(result, statuses, null)));
        Answer<List<ToastGbIapSubscriptionStatus>> statuses = await(answer);

        assertTrue(statuses.result.isSuccess());
        assertEquals(1, statuses.value.size());
        ToastGbIapSubscriptionStatus status = statuses.value.get(0);
        assertEquals("vip_monthly", status.getProductId());
        assertEquals("user-vip", status.getUserId());
        assertEquals(bought.value.getPaymentSequence(), status.getPaymentSequence());
        assertEquals(0, status.getStatusCode());
        assertEquals("PURCHASED", status.getStatusDescription());
        assertEquals("{\"gamebaseProductId\":\"vip\"}", status.getGamebasePayload());
        assertTrue(status.getExpiryTime() > status.getPurchaseTime());
    }
}
