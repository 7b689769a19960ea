package com.pridalio.android.toastgb.iap;

import static com.pridalio.android.toastgb.iap.ToastGbIapTest.await;
import static com.pridalio.android.toastgb.iap.ToastGbIapTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.CynoVioInitProvider;
import com.cynovio.android.CynoVioSdk;
import com.pridalio.android.toastgb.iap.ToastGbIapTest.Answer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.playstore.PlayStore;
import standin.server.StandInServer;

/**
 * Purchases the app finds to finish rather than makes: bought in the store outside the app (their flow
 * never reached the SDK) or left in the legacy database by an older SDK. Same stand-ins as
 * {@link ToastGbIapTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastGbIapRestoreTest {
    private static final StandInServer server = new StandInServer();
    private static final String GG = ToastGbStoreCode.GOOGLE_PLAY_STORE;
    /**
     * SkuDetails JSON; price_amount_micros 1990000 is $1.99.
     */
    private static final String GEMS = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$1.99\","
            + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\"}";
    private static final String VIP = "{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
            + "\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\","
            + "\"subscriptionPeriod\":\"P1M\"}";

    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        System.setProperty("cynovio.iap.url", server.url());
        // Registered once for the class, so every test can buy these products.
        PlayStore.addProduct(GEMS);
        PlayStore.addProduct(VIP);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /** The game initializes the facade before its user signs in. */
    @Before
    public void startApp() {
        Robolectric.setupContentProvider(CynoVioInitProvider.class);
        // Without a user id, purchases found in the store wait until one is set.
        CynoVioSdk.setUserId(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(activity.getApplicationContext())
                .setAppKey("iap-app-key").addStore(GG).build());
    }

    /** A purchase made in the store app, e.g. with a promotion code, which no purchase flow of the app saw. */
    private void buyInTheStore(String skuDetails) throws Exception {
        // Pays the next flow and buys directly in PlayStore, so no ToastGbIap purchase flow ever
        // sees it.
        PlayStore.payNextFlow();
        PlayStore.buy(activity.getPackageName(), new SkuDetails(skuDetails), null, null);
    }

    private Answer<List<ToastGbIapPurchase>> consumables() throws Exception {
        AtomicReference<Answer<List<ToastGbIapPurchase>>> answer = new AtomicReference<>();
        ToastGbIap.requestConsumablePurchases(activity, GG,
                (storeCode, result, purchases) -> answer.set(new Answer<>(result, purchases, null)));
        return await(answer);
    }

    private Answer<List<ToastGbIapPurchase>> activated() throws Exception {
        AtomicReference<Answer<List<ToastGbIapPurchase>>> answer = new AtomicReference<>();
        ToastGbIap.requestActivatedPurchases(activity, GG,
                (storeCode, result, purchases) -> answer.set(new Answer<>(result, purchases, null)));
        return await(answer);
    }

    @Test
    public void settingTheUserIdSilentlyFinishesTheStorePurchases() throws Exception {
        buyInTheStore(GEMS);

        // Setting the user id alone finishes the store purchase: it stops being owned and shows up
        // as unconsumed under this user.
        CynoVioSdk.setUserId("user-restore");
        idleUntil(() -> !PlayStore.owns("gem_100"));

        List<ToastGbIapPurchase> unconsumed = consumables().value;
        assertEquals(1, unconsumed.size());
        assertEquals("gem_100", unconsumed.get(0).getProductId());
        assertEquals("user-restore", unconsumed.get(0).getUserId());
    }

    @Test
    public void activatedPurchasesRestoreTheSubscriptionsTheServerHasNotSeen() throws Exception {
        CynoVioSdk.setUserId("user-subs");
        // Starting from none ties the subscription found below to buyInTheStore.
        assertTrue(activated().value.isEmpty());

        buyInTheStore(VIP);
        Answer<List<ToastGbIapPurchase>> answer = activated();

        assertTrue(answer.result.isSuccess());
        assertEquals(1, answer.value.size());
        ToastGbIapPurchase subscription = answer.value.get(0);
        assertEquals("vip_monthly", subscription.getProductId());
        assertEquals("AUTO_RENEWABLE", subscription.getProductType());
        assertEquals("user-subs", subscription.getUserId());
        // 9990000 micros is 9.99.
        assertEquals(9.99f, subscription.getPrice(), 0f);
        assertTrue(subscription.getExpiryTime() > subscription.getPurchaseTime());
    }

    @Test
    public void consumablePurchasesIncludeTheLegacyDatabaseRecords() throws Exception {
        CynoVioSdk.setUserId("user-legacy");
        assertTrue(consumables().value.isEmpty());

        // The user comes from the receipt's developerPayload, a Base64 JSON holding
        // userSession.userId. NO_WRAP keeps the Base64 on one line.
        String payload = new JSONObject().put("userSession", new JSONObject().put("userId", "user-legacy"))
                .put("priceMicros", 1990000).put("currency", "USD").toString();
        String receipt = new JSONObject().put("orderId", "GPA.0000-legacy").put("packageName", activity.getPackageName())
                .put("productId", "gem_100").put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", "legacy-token").put("developerPayload",
                        Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP)).toString();
        // The databases directory may not exist yet, so it is created first.
        File file = activity.getDatabasePath("mobill.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE purchaseLog (paymentseq TEXT, receipt TEXT, signature TEXT)");
            ContentValues row = new ContentValues();
            row.put("paymentseq", "900001");
            row.put("receipt", receipt);
            // Signed by PlayStore, so the receipt passes the same check as a store purchase.
            row.put("signature", PlayStore.sign(receipt));
            db.insert("purchaseLog", null, row);
            db.setVersion(3);
        }

        Answer<List<ToastGbIapPurchase>> answer = consumables();

        assertTrue(answer.result.isSuccess());
        assertEquals(1, answer.value.size());
        ToastGbIapPurchase purchase = answer.value.get(0);
        assertEquals("gem_100", purchase.getProductId());
        assertEquals("GPA.0000-legacy", purchase.getPaymentId());
        assertEquals("user-legacy", purchase.getUserId());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Restored rows are deleted, so a later request does not return them again.
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "purchaseLog"));
        }
    }
}
