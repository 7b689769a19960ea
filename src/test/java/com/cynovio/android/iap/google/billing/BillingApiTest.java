package com.cynovio.android.iap.google.billing;

import static com.cynovio.android.iap.BillingThreads.idleUntil;
import static com.cynovio.android.iap.BillingThreads.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.playstore.PlayStore;

/**
 * The Play Billing wrapper as the store code builds it, against the Play Billing stand-in: the store
 * lists "gem_100" and "gem_500" and answers every purchase flow unpaid unless the test pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingApiTest {

    /**
     * The last values given to the purchases listener, set from the main looper while the test
     * thread waits on them.
     */
    private final AtomicReference<BillingResult> update = new AtomicReference<>();
    private final AtomicReference<List<Purchase>> updatedPurchases = new AtomicReference<>();
    private BillingApi billing;
    private Activity activity;

    /**
     * Added once for the whole class; every test relies on both products.
     */
    @BeforeClass
    public static void listProducts() {
        PlayStore.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\","
                + "\"description\":\"A pile of gems\"}");
        PlayStore.addProduct("{\"productId\":\"gem_500\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"500 Gems\"}");
    }

    /**
     * Each test gets a new activity and client, and the connection must answer 0 (OK) before any
     * call.
     */
    @Before
    public void connect() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new BillingApi.Builder(RuntimeEnvironment.getApplication()).build();
        billing.setListener((result, purchases) -> {
            updatedPurchases.set(purchases);
            update.set(result);
        });
        AtomicReference<BillingResult> setup = new AtomicReference<>();
        billing.startConnection(setup::set);
        idleUntil(() -> setup.get() != null);
        assertEquals(0, setup.get().getResponseCode());
    }

    /**
     * An unlisted product ID is asked for too; a single result shows unlisted IDs are left out.
     */
    private SkuDetails details(String productId) throws Exception {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(productId, "not_listed")).setType("inapp").build();
        // querySkuDetails blocks, so it runs on the worker while this thread idles the looper.
        List<SkuDetails> details = onWorker(() -> billing.querySkuDetails(params));
        assertEquals(1, details.size());
        return details.get(0);
    }

    /**
     * Clears the last answer first so the wait ends only on this flow's own answer.
     */
    private BillingResult launch(SkuDetails sku) throws InterruptedException {
        update.set(null);
        billing.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku)
                .setObfuscatedAccountId("account-1").setObfuscatedProfileId("profile-1").build());
        idleUntil(() -> update.get() != null);
        return update.get();
    }

    private List<Purchase> owned() throws Exception {
        return onWorker(() -> billing.queryPurchases("inapp"));
    }

    /**
     * Null when no owned purchase has this token, as after consuming it.
     */
    private Purchase owned(String token) throws Exception {
        return owned().stream().filter(p -> p.getPurchaseToken().equals(token)).findFirst().orElse(null);
    }

    @Test
    public void readsTheListedProductDetails() throws Exception {
        SkuDetails gems = details("gem_100");

        assertEquals("100 Gems", gems.getTitle());
        assertEquals(1990000, gems.getPriceAmountMicros());
        assertEquals("USD", gems.getPriceCurrencyCode());
        assertEquals("5.0.0", billing.getName());
    }

    @Test
    public void aPurchaseFlowEndsCancelledUnlessTheUserPays() throws Exception {
        SkuDetails gems = details("gem_100");

        // 1 is USER_CANCELED: the flow is not paid unless the test pays it.
        assertEquals(1, launch(gems).getResponseCode());
        // A cancelled flow hands over no purchases, and no earlier flow in this test set any.
        assertNull(updatedPurchases.get());
        assertTrue(owned().isEmpty());

        // Pays only the next flow that is launched.
        PlayStore.payNextFlow();
        assertEquals(0, launch(gems).getResponseCode());
        Purchase paid = updatedPurchases.get().get(0);
        assertEquals(Arrays.asList("gem_100"), paid.getSkus());
        assertEquals("account-1", paid.getAccountIdentifiers().getObfuscatedAccountId());
        assertEquals(Purchase.PurchaseState.PURCHASED, paid.getPurchaseState());

        // 7 is ITEM_ALREADY_OWNED: the unconsumed gem_100 blocks buying it again.
        assertEquals(7, launch(gems).getResponseCode());
    }

    @Test
    public void acknowledgesAndConsumesAnOwnedPurchase() throws Exception {
        PlayStore.payNextFlow();
        launch(details("gem_500"));
        String token = updatedPurchases.get().get(0).getPurchaseToken();
        // A new purchase starts unacknowledged.
        assertFalse(owned(token).isAcknowledged());

        onWorker(() -> {
            billing.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build());
            return null;
        });
        assertTrue(owned(token).isAcknowledged());

        ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        onWorker(() -> {
            billing.consumePurchase(consume);
            return null;
        });
        // A consumed purchase is no longer listed as owned.
        assertNull(owned(token));

        BillingException notOwned = assertThrows(BillingException.class, () -> onWorker(() -> {
            billing.consumePurchase(consume);
            return null;
        }));
        // Consuming the same token again fails with 8, ITEM_NOT_OWNED.
        assertEquals(8, notOwned.getResult().getResponseCode());
    }

    @Test
    public void afterEndConnectionEveryCallFailsWithError() throws Exception {
        // Details are fetched while still connected, since launch needs them after the end.
        SkuDetails gems = details("gem_100");
        billing.endConnection();

        BillingException error = assertThrows(BillingException.class, this::owned);
        // 6 is ERROR; a query throws it, while launch reports it through the listener.
        assertEquals(6, error.getResult().getResponseCode());
        assertEquals("Error.", error.getResult().getDebugMessage());
        assertEquals(6, launch(gems).getResponseCode());
    }
}
