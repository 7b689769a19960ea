package com.cynovio.android.iap;

import static com.cynovio.android.iap.BillingThreads.idleUntil;
import static com.cynovio.android.iap.BillingThreads.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.google.billing.BillingApi;
import com.cynovio.android.iap.mobill.ConsumeRequest;
import com.cynovio.android.iap.mobill.MobillApi;
import com.cynovio.android.iap.mobill.OrderRequest;
import com.cynovio.android.iap.mobill.OrdersRequest;
import com.cynovio.android.iap.mobill.ProductsQuery;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.PurchaseRequest;
import com.cynovio.android.iap.mobill.TransactionRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.playstore.PlayStore;
import standin.server.StandInServer;

/**
 * The billing-server side of the store service (BaseIapService over MobillApi), against the stand-in
 * billing server (app key "iap-app-key": gem_100 and vip_monthly in use, old_pack stopped); receipts come
 * from purchase flows that the Play Billing stand-in is told to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseIapServiceTest {
    /**
     * One server serves the whole class, so purchases made in one test persist into the next. Each
     * test therefore uses its own user id (user-1, user-2, user-3) to keep the per-user counts
     * apart.
     */
    private static final StandInServer server = new StandInServer();

    /** The store service minus its Play Billing half, which these jobs do not use. */
    private static final class ServerSide extends BaseIapService {
        ServerSide(MobillApi api) {
            super(RuntimeEnvironment.getApplication(), api);
        }

        public void dispose() {
        }

        public void setListener(@NonNull IapService.Listener listener) {
        }

        public boolean isFeatureSupported(@NonNull String feature) {
            return false;
        }

        @NonNull
        public String[] getSupportedFeatures() {
            return new String[0];
        }
    }

    private BaseIapService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        // Products must be registered before any flow so querySkuDetails finds them. Prices are in
        // micros, so 1990000 means 1.99 USD.
        System.setProperty("cynovio.iap.url", server.url());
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

    @Before
    public void createService() {
        // Reset before every test, because serverAndTransportFailuresBecomeResultCodes points this
        // property at bad addresses and would otherwise break later tests.
        System.setProperty("cynovio.iap.url", server.url());
        service = new ServerSide(api("iap-app-key", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static MobillApi api(String appKey, String packageName) {
        return new MobillApi.MobillApiBuilder().setAppKey(appKey).setStoreCode("GG")
                .setPackageName(packageName).setServiceZone(ServerZone.REAL).build();
    }

    /**
     * Runs the call on the worker thread and expects IapException, so a call that succeeds fails
     * the test. Returns the result carried by the exception.
     */
    private static Result2 failure(Callable<?> call) {
        return assertThrows(IapException.class, () -> onWorker(call)).getResult();
    }

    /**
     * Buys the product in the Play Billing stand-in, paying the flow, and returns the store purchase; an
     * in-app product is consumed in the store at once, so that it can be bought again.
     */
    private static com.android.billingclient.api.Purchase buyInStore(String productId, String type) throws Exception {
        BillingApi billing = new BillingApi.Builder(RuntimeEnvironment.getApplication()).build();
        AtomicReference<List<com.android.billingclient.api.Purchase>> bought = new AtomicReference<>();
        billing.setListener((result, purchases) -> bought.set(purchases));
        billing.startConnection(result -> { });
        SkuDetails sku = onWorker(() -> billing.querySkuDetails(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId)).setType(type).build()).get(0));
        PlayStore.payNextFlow();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
        idleUntil(() -> bought.get() != null);
        com.android.billingclient.api.Purchase purchase = bought.get().get(0);
        if (type.equals("inapp")) {
            onWorker(() -> {
                billing.consumePurchase(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
                return null;
            });
        }
        return purchase;
    }

    private static List<String> ids(List<? extends IapProduct> products) {
        List<String> ids = new ArrayList<>();
        for (IapProduct product : products) {
            // Inactive products are marked inline, so one list assertion checks both the order of
            // ids and their activation.
            ids.add(product.getProductId() + (product.isActivated() ? "" : " (stopped)"));
        }
        return ids;
    }

    @Test
    public void readsTheProductsInUseOrAll() throws Exception {
        List<IapProduct> inUse = onWorker(() -> service.getProducts(ProductsQuery.builder().setActivated(true).build()));
        List<IapProduct> all = onWorker(() -> service.getProducts(ProductsQuery.builder().setActivated(false).build()));

        // With activated set to true, old_pack is left out. With false, every product is listed,
        // stopped ones included.
        assertEquals(List.of("gem_100", "vip_monthly", "gem_500"), ids(inUse));
        assertEquals("100 Gems", inUse.get(0).getProductTitle());
        assertEquals("1000001", inUse.get(0).getProductSequence());
        assertEquals("CONSUMABLE", inUse.get(0).getProductType());
        assertEquals(List.of("gem_100", "vip_monthly", "gem_500", "old_pack (stopped)"), ids(all));
    }

    @Test
    public void reservesVerifiesAndListsAConsumableUntilTheGameServerConsumesIt() throws Exception {
        Reservation reservation = onWorker(() -> service.purchase(PurchaseRequest.builder().setProductId("gem_100")
                .setProductType("CONSUMABLE").setPrice(1.99f).setCurrencyCode("USD").setUserId("user-1")
                .setCountryCode("US").setExtraPayload("payload-1").build()));
        com.android.billingclient.api.Purchase receipt = buyInStore("gem_100", "inapp");

        Purchase purchase = onWorker(() -> service.getPurchaseDetail(TransactionRequest.builder()
                .setProductId("gem_100").setPaymentSeq(reservation.getPaymentSeq())
                .setPurchaseData(receipt.getOriginalJson()).setDeveloperPayload(receipt.getSignature()).build()));
        // The verified purchase links back to the reservation by payment sequence. Its payment id
        // is the store's order id.
        assertEquals(reservation.getPaymentSeq(), purchase.getPaymentSequence());
        assertEquals(receipt.getOrderId(), purchase.getPaymentId());
        assertEquals("GG", purchase.getStoreCode());
        assertEquals("user-1", purchase.getUserId());
        assertEquals(1.99f, purchase.getPrice(), 0f);
        assertEquals("payload-1", purchase.getDeveloperPayload());

        OrderRequest consumables = new OrderRequest.UserQueryBuilder().setUserId("user-1").build();
        List<Purchase> unconsumed = onWorker(() -> service.queryPurchases(consumables));
        assertEquals(1, unconsumed.size());
        assertEquals(purchase.getAccessToken(), unconsumed.get(0).getAccessToken());

        ConsumeRequest consume = ConsumeRequest.builder().setPurchaseStatus("VERIFY_COMPLETED")
                .setAccessToken(purchase.getAccessToken()).build();
        onWorker(() -> {
            service.consume(consume);
            return null;
        });
        assertEquals(1, onWorker(() -> service.queryPurchases(consumables)).size());
    }

    @Test
    public void paysAnUnreservedSubscriptionAndReadsItsStatus() throws Exception {
        com.android.billingclient.api.Purchase receipt = buyInStore("vip_monthly", "subs");

        Purchase purchase = onWorker(() -> service.getSubscriptionDetail(PurchaseParams.newBuilder()
                .setProductId("vip_monthly").setPurchaseData(receipt.getOriginalJson())
                .setDeveloperPayload(receipt.getSignature()).setPrice(9.99f).setCurrency("USD")
                .setUserId("user-2").setCountryCode("US").build()));
        assertEquals("AUTO_RENEWABLE", purchase.getProductType());
        // A renewable subscription must expire after it was bought.
        assertTrue(purchase.getExpiryTime() > purchase.getPurchaseTime());

        List<Purchase> active = onWorker(() -> service.queryOrders(
                new OrdersRequest.UserParamsBuilder().setUserId("user-2").build()));
        assertEquals(1, active.size());
        assertEquals(purchase.getPaymentSequence(), active.get(0).getPaymentSequence());

        List<ProductDetail> statuses = onWorker(() -> service.queryProducts(ProductsRequest.builder()
                .setUserId("user-2").setIncludeExpired(false).build()));
        assertEquals(1, statuses.size());
        assertEquals("vip_monthly", statuses.get(0).getProductId());
        assertEquals("PURCHASED", statuses.get(0).getStatusDescription());
        assertEquals(0, statuses.get(0).getStatusCode());
    }

    @Test
    public void serverAndTransportFailuresBecomeResultCodes() throws Exception {
        ProductsQuery inUse = ProductsQuery.builder().setActivated(true).build();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();

        Result2 unknownApp = failure(() -> new ServerSide(api("unknown-app-key", packageName)).getProducts(inUse));
        assertEquals(101, unknownApp.getCode());
        assertEquals("App is not active.", unknownApp.getMessage());
        // The server's code and text, joined by a colon, sit two causes down.
        assertEquals("101:App is not active.", unknownApp.getCause().getCause().getMessage());

        // A stopped app key gives the same 101 as an unknown one.
        assertEquals(101, failure(() -> new ServerSide(api("stopped-app-key", packageName)).getProducts(inUse)).getCode());
        // The right key with a package name the server does not match gives 6.
        assertEquals(6, failure(() -> new ServerSide(api("iap-app-key", "com.other.game")).getProducts(inUse)).getCode());

        com.android.billingclient.api.Purchase receipt = buyInStore("gem_100", "inapp");
        // Changing the product id inside the receipt means the signature no longer fits, so
        // verification fails with 103.
        Result2 forged = failure(() -> service.getSubscriptionDetail(PurchaseParams.newBuilder()
                .setProductId("gem_100").setPurchaseData(receipt.getOriginalJson().replace("gem_100", "gem_999"))
                .setDeveloperPayload(receipt.getSignature()).setPrice(1.99f).setCurrency("USD")
                .setUserId("user-3").setCountryCode("US").build()));
        assertEquals(103, forged.getCode());
        assertEquals("Failure to verify purchase.", forged.getMessage());

        // A path the server does not serve gives 9999.
        System.setProperty("cynovio.iap.url", server.url() + "/elsewhere");
        assertEquals(9999, failure(() -> service.getProducts(inUse)).getCode());

        // Nothing is expected to listen on port 1 of the loopback address, so the connection fails
        // and the network-error code is reported.
        System.setProperty("cynovio.iap.url", "http://127.0.0.1:1");
        Result2 offline = failure(() -> service.getProducts(inUse));
        assertEquals(102, offline.getCode());
        assertEquals("Network not connected.", offline.getMessage());
    }
}
