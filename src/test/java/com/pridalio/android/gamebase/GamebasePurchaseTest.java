package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cynovio.android.CynoVioSdk;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.purchase.listener.JsonListener;
import com.pridalio.android.gamebase.purchase.listener.PurchaseFailureListener;
import com.pridalio.android.gamebase.purchase.listener.PurchaseListener;
import com.pridalio.android.gamebase.purchase.listener.ReceiptListener;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.toastgb.iap.ToastGbIap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function2;
import standin.playstore.PlayStore;

/**
 * The game's purchases through GamebaseToastIap and its adapter, set up as GamebaseCore does after
 * launching and a guest login (IAP app key and store ids from launching, store GG), against the
 * stand-in gateway (iap-backend: gems_100, vip, gems_500 switched off in the console, gems_1000,
 * old_pack no longer sold), the billing server and the Play Store, which lists gem_100, vip_monthly
 * and gem_500 and answers every flow unpaid unless a test pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest extends StandInServerTest {

    private Activity activity;
    private GamebaseToastIap toastIap;
    private String userId;
    private final List<String> told = new CopyOnWriteArrayList<>();

    /**
     * The fields are volatile because the callback writes them on another thread while await reads
     * them.
     */
    static final class Result<T> {
        volatile boolean done;
        volatile T data;
        volatile GamebaseException error;
    }

    /**
     * Added once for the whole class. gem_1000 is not listed, so the Play Store does not sell
     * gems_1000.
     */
    @BeforeClass
    public static void addProducts() {
        PlayStore.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\"}");
        PlayStore.addProduct("{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\","
                + "\"subscriptionPeriod\":\"P1M\"}");
        PlayStore.addProduct("{\"productId\":\"gem_500\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"500 Gems\"}");
    }

    /** App start and Gamebase.initialize, the user's login, then a purchase module as GamebaseCore makes it, heard by the test. */
    @Before
    public void start() throws Exception {
        activity = StandInAuth.start(false);
        login();
        toastIap = startPurchase(LaunchingModule.getInstance().getLaunchingInfo().getIapIdMap());
        // Every test starts only after the underlying IAP has finished initializing.
        await(ToastGbIap::isInitialized);
    }

    /**
     * Each listener writes one line to told. A "complete" line reads: store, itemSeq, productId,
     * payload, the receipt's marketItemId or null, and the error code or 0.
     */
    private GamebaseToastIap startPurchase(Map<String, String> storeIdMap) throws Exception {
        LaunchingModule launching = LaunchingModule.getInstance();
        GamebaseToastIap iap = new GamebaseToastIap(activity, WebSocketManager.getInstance(),
                new GamebaseToastIapConfiguration(activity, launching.getAppKey("iap"), storeIdMap, "GG", "real",
                        launching.isSandbox()));
        // initialize returns null when it succeeds.
        assertNull(iap.initialize());
        // This lets a store-code change made through GamebaseSystemInfo reach the module, as the
        // Amazon test needs.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(iap);
        set(GamebaseCore.getInstance(), "toastIap", iap);
        iap.addListener((PurchaseFailureListener) (appKey, storeCode, itemSeq, productId, payload, receipt, e) ->
                told.add("complete " + storeCode + " " + itemSeq + " " + productId + " " + payload + " "
                        + (receipt == null ? null : receipt.marketItemId) + " " + (e == null ? 0 : e.getCode())));
        iap.addListener((JsonListener) (appKey, settings, e) -> told.add("settings " + appKey + " " + settings.optString("storeCode")));
        iap.addListener((ReceiptListener) (storeCode, receipt) -> told.add("receipt " + storeCode + " " + receipt.gamebaseProductId));
        iap.addListener((PurchaseListener) (appKey, item, receipts, e) -> told.add("result " + appKey + " "
                + (item == null ? null : item.getMarketItemId()) + " " + (receipts == null ? null : receipts.size())
                + " " + (e == null ? 0 : e.getCode())));
        return iap;
    }

    /** A guest login through the gateway, and the user the core hands the cloud SDK. */
    private void login() throws InterruptedException {
        userId = StandInAuth.loginAsGuest(activity).getUserId();
        // Receipts carry this user id (see receipt.userId).
        CynoVioSdk.setUserId(userId);
    }

    private void logout() throws InterruptedException {
        Result<Void> logout = call(cb -> AuthModule.getInstance().logout(activity, null, e -> cb.onCallback(null, e)));
        assertNull(logout.error);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not inherited.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper, its clock going on as the store's delayed work needs, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds, each moving the main looper clock 10 ms and sleeping 10 ms, so
        // about 10 s in all. It returns even if the condition never holds, so callers must assert
        // afterwards.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Runs anything that was posted as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> Result<T> call(Consumer<GamebaseDataCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept((data, e) -> {
            result.data = data;
            result.error = e;
            result.done = true;
        });
        await(() -> result.done);
        assertTrue("no callback", result.done);
        return result;
    }

    private PurchasableReceipt buy(String gamebaseProductId) throws InterruptedException {
        PlayStore.payNextFlow();
        Result<PurchasableReceipt> paid = call(cb -> toastIap.requestPurchase(activity, gamebaseProductId, null, cb));
        assertNull(paid.error);
        return paid.data;
    }

    private static String describe(List<PurchasableItem> items) {
        return items.stream().map(item -> item.gamebaseProductId + "/" + item.marketItemId + "/" + item.itemSeq
                + "/" + item.isActive).collect(Collectors.joining(" "));
    }

    /**
     * Gives the most recent request with this apiId. get() throws if there is none.
     */
    private static JsonObject lastGatewayRequest(String apiId) {
        List<JsonObject> requests = server.gatewayRequests();
        Collections.reverse(requests);
        return requests.stream().filter(r -> apiId.equals(r.get("apiId").getAsString())).findFirst().get();
    }

    @Test
    public void purchasableItemsAreTheServersInItsOrderThatTheStoreSellsActiveOnlyWhenBothSaySo() throws Exception {
        Result<List<PurchasableItem>> items = call(cb -> toastIap.requestItemListPurchasable(activity, cb));

        assertNull(items.error);
        // Items come in the server's order and only if the store lists them, so old_pack and
        // gems_1000 are absent. gems_500 is on sale in the store but switched off in the console,
        // so isActive is false.
        assertEquals("gems_100/gem_100/2000001/true vip/vip_monthly/2000002/true gems_500/gem_500/2000003/false",
                describe(items.data));
        assertEquals("100 Gems", items.data.get(0).itemName);
        assertEquals("$1.99", items.data.get(0).localizedPrice);
        assertEquals("GG", lastGatewayRequest("getGamebaseProducts").getAsJsonObject("parameters").get("storeCode").getAsString());
        // The settings listener is told once, with the store code GG.
        assertEquals(List.of("settings standin-iap-appkey GG"), told);
    }

    @Test
    public void theConsoleListAddsWhatEitherSideCannotSellWithoutTellingTheSettings() throws Exception {
        Result<List<PurchasableItem>> items = call(cb -> toastIap.requestItemListAtIAPConsole(activity, cb));

        assertNull(items.error);
        // gems_1000, which the Play Store does not list, is added and marked active. The settings
        // listener is not told.
        assertEquals("gems_100/gem_100/2000001/true vip/vip_monthly/2000002/true gems_500/gem_500/2000003/false "
                + "gems_1000/gem_1000/2000004/true", describe(items.data));
        assertTrue(told.isEmpty());
    }

    @Test
    public void aPurchaseByProductIdEndsUnpaidAsCancelledAndPaidWithItsReceipt() throws Exception {
        // An unpaid flow ends in 4002, whose cause has code 1. The complete listener still hears
        // it, with a null receipt.
        Result<PurchasableReceipt> unpaid = call(cb -> toastIap.requestPurchase(activity, "gems_100", "dev", cb));
        assertNull(unpaid.data);
        assertEquals(4002, unpaid.error.getCode());
        assertEquals(1, ((GamebaseException) unpaid.error.getCause()).getCode());
        assertEquals("gems_100", lastGatewayRequest("getProductWithGamebaseProductId")
                .getAsJsonObject("parameters").get("gamebaseProductId").getAsString());

        PlayStore.payNextFlow();
        Result<PurchasableReceipt> paid = call(cb -> toastIap.requestPurchase(activity, "gems_100", "dev", cb));
        assertNull(paid.error);
        PurchasableReceipt receipt = paid.data;
        assertEquals("gems_100", receipt.gamebaseProductId);
        assertEquals("gem_100", receipt.marketItemId);
        assertEquals(2000001, receipt.itemSeq);
        assertEquals(userId, receipt.userId);
        assertEquals("dev", receipt.payload);
        assertEquals(1.99f, receipt.price, 0f);
        assertNotNull(receipt.paymentSeq);
        // itemSeq is null in both lines because these purchases name a product id.
        assertEquals(List.of("complete GG null gems_100 dev null 4002", "complete GG null gems_100 dev gem_100 0"), told);
    }

    @Test
    public void aPurchaseByItemSeqFindsItsProductInTheStoreAndTellsOnlyAReceipt() throws Exception {
        // Unpaid, a purchase by itemSeq also ends in 4002. Only the paid one below reaches the
        // complete listener.
        Result<PurchasableReceipt> unpaid = call(cb -> toastIap.requestPurchase(activity, 2000001L, cb));
        assertEquals(4002, unpaid.error.getCode());

        PlayStore.payNextFlow();
        Result<PurchasableReceipt> paid = call(cb -> toastIap.requestPurchase(activity, 2000001L, cb));
        assertNull(paid.error);
        assertEquals("gem_100", paid.data.marketItemId);
        assertEquals(2000001, paid.data.itemSeq);

        Result<PurchasableReceipt> unknown = call(cb -> toastIap.requestPurchase(activity, 2999999L, cb));
        // An itemSeq that no store product matches gives code 3 and tells no listener.
        assertEquals(3, unknown.error.getCode());
        assertEquals(List.of("complete GG 2000001 null null gem_100 0"), told);
    }

    @Test
    public void purchasesNeedALoginAnActiveConsoleProductAndNoneInProgress() throws Exception {
        // Unknown and inactive product ids are refused before the store is reached, so no listener
        // is told.
        Result<PurchasableReceipt> unknown = call(cb -> toastIap.requestPurchase(activity, "gems_2000", null, cb));
        assertEquals(GamebaseError.PURCHASE_NOT_EXIST_PRODUCT_ID, unknown.error.getCode());
        Result<PurchasableReceipt> inactive = call(cb -> toastIap.requestPurchase(activity, "gems_500", null, cb));
        assertEquals(GamebaseError.PURCHASE_INACTIVE_PRODUCT_ID, inactive.error.getCode());
        assertTrue(told.isEmpty());

        // Both flows reach the store together; the first waits for its product list, so the second
        // finds it in progress.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        toastIap.requestPurchase(activity, 2000001L, (data, e) -> codes.add(e.getCode()));
        toastIap.requestPurchase(activity, 2000001L, (data, e) -> codes.add(e.getCode()));
        // The sleep gives both flows time to reach the store before the main looper runs.
        Thread.sleep(300);
        await(() -> codes.size() == 2);
        // The second flow fails first because the first is still in progress. The first then ends
        // unpaid, as a user cancel.
        assertEquals(List.of(GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING, GamebaseError.PURCHASE_USER_CANCELED), codes);

        logout();
        Result<List<PurchasableItem>> loggedOut = call(cb -> toastIap.requestItemListPurchasable(activity, cb));
        assertEquals(GamebaseError.NOT_LOGGED_IN, loggedOut.error.getCode());
    }

    @Test
    public void unconsumedPurchasesAreThePaidConsumablesToldToTheReceiptListeners() throws Exception {
        PurchasableReceipt bought = buy("gems_100");
        // Cleared so only the callbacks of the query below are checked.
        told.clear();

        Result<List<PurchasableReceipt>> unconsumed = call(cb -> toastIap.requestItemListOfNotConsumed(activity, cb));

        assertNull(unconsumed.error);
        List<String> seqs = new ArrayList<>();
        unconsumed.data.forEach(receipt -> seqs.add(receipt.paymentSeq + " " + receipt.gamebaseProductId));
        // Other unconsumed receipts may be listed as well; only this purchase has to be among
        // them.
        assertTrue(seqs.toString(), seqs.contains(bought.paymentSeq + " gems_100"));
        assertTrue(told.toString(), told.contains("receipt GG gems_100"));
        // The result listener is told last, with the number of receipts returned.
        assertEquals("result standin-iap-appkey null " + unconsumed.data.size() + " 0", told.get(told.size() - 1));
    }

    @Test
    public void activatedPurchasesAndSubscriptionStatusesAreThePaidSubscriptions() throws Exception {
        PurchasableReceipt bought = buy("vip");
        assertEquals("vip_monthly", bought.marketItemId);

        Result<List<PurchasableReceipt>> activated = call(cb -> toastIap.requestActivatedPurchases(activity, cb));
        assertNull(activated.error);
        assertTrue(activated.data.stream().anyMatch(r -> r.paymentSeq.equals(bought.paymentSeq) && "vip".equals(r.gamebaseProductId)));

        Result<List<PurchasableSubscriptionStatus>> statuses = call(cb -> toastIap.requestSubscriptionsStatus(activity, false, cb));
        assertNull(statuses.error);
        PurchasableSubscriptionStatus status = statuses.data.stream()
                .filter(s -> s.paymentSeq.equals(bought.paymentSeq)).findFirst().get();
        assertEquals("vip_monthly", status.marketItemId);
        assertEquals("vip", status.gamebaseProductId);
        assertEquals("GG", status.storeCode);
    }

    /** A store whose receipts lack the Gamebase product id (Amazon's); the store code is changed to it. */
    @Test
    public void anAmazonReceiptGetsItsIdsFromTheConsoleAndOneItCannotFindIsToldAndDropped() throws Exception {
        // These receipts carry a market item id but no Gamebase product id.
        PurchasableReceipt known = ValueObject.fromJson("{\"marketItemId\":\"gem_100\",\"paymentSeq\":\"1\"}", PurchasableReceipt.class);
        PurchasableReceipt unknown = ValueObject.fromJson("{\"marketItemId\":\"gem_9\",\"paymentSeq\":\"2\"}", PurchasableReceipt.class);
        // Every method of this proxy calls its third argument as the callback, with both receipts.
        // It only works for calls that take a Function2 third.
        GamebaseToastPurchasable amazon = (GamebaseToastPurchasable) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GamebaseToastPurchasable.class}, (proxy, method, args) -> {
                    @SuppressWarnings("unchecked")
                    Function2<Object, Object, ?> callback = (Function2<Object, Object, ?>) args[2];
                    callback.invoke(List.of(known, unknown), null);
                    return null;
                });
        set(toastIap, "purchasable", amazon);
        GamebaseSystemInfo.getInstance().setStoreCode("AMAZON");
        assertEquals("AMAZON", toastIap.getStoreCode());

        Result<List<PurchasableReceipt>> receipts = call(cb -> toastIap.requestItemListOfNotConsumed(activity, cb));

        assertNull(receipts.error);
        // The unmatched receipt is dropped. The matched one is filled in place with the Gamebase
        // product id and the user id.
        assertEquals(List.of(known), receipts.data);
        assertEquals("gems_100", known.gamebaseProductId);
        assertEquals(userId, known.userId);
        assertEquals("AMAZON", lastGatewayRequest("getProductsWithMarketItemId").getAsJsonObject("parameters").get("storeCode").getAsString());
        // The unmatched receipt reaches the result listener as a not-exist product id error.
        assertTrue(told.toString(), told.contains("result standin-iap-appkey null null " + GamebaseError.PURCHASE_NOT_EXIST_PRODUCT_ID));
        assertTrue(told.toString(), told.contains("receipt AMAZON gems_100"));
    }

    @Test
    public void aStoreTheConsoleDoesNotDefineFailsEveryCall() throws Exception {
        // Only ONESTORE is mapped, and the console does not define that store, so every call fails
        // as not initialized.
        toastIap = startPurchase(Map.of("ONESTORE", "standin-onestore-iap-id"));

        Result<List<PurchasableItem>> items = call(cb -> toastIap.requestItemListPurchasable(activity, cb));

        assertEquals(GamebaseError.PURCHASE_NOT_INITIALIZED, items.error.getCode());
        assertTrue(items.error.getMessage(), items.error.getMessage().contains("not defined in Gamebase IAP Console"));
    }

    @Test
    public void theStoresPurchasesUpdatedBroadcastEndsInThePurchaseUpdatedEvent() throws Exception {
        List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        GamebaseEventHandlerManager.addHandler(events::add);
        // The event is still raised after logout.
        logout();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> !events.isEmpty());

        // Exactly one event is raised, and its data is an empty string.
        assertEquals(1, events.size());
        assertEquals("purchaseUpdated", events.get(0).category);
        assertEquals("", events.get(0).data);
    }
}
