/*
 * Turns billing analytics calls into EventLogger entries: every public log method ends in
 * writeLog, at ERROR level when an exception is given and DEBUG otherwise. writeLog flattens the
 * optional PurchaseInfo, the exception, the user, action and task, and the client config into one
 * string-keyed map. Each static ToMap helper returns an empty map for null input, so missing parts
 * add no keys, and lists are written as compact JSON array strings. Maps are merged with putAll in
 * a fixed order, so later sources override keys set by earlier ones.
 */
package com.cynovio.android.iap.google.analytics;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.cynovio.android.EventLogger;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.Reservation;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapUser;
import com.cynovio.android.iap.google.IapProfile;
import com.cynovio.android.iap.google.PurchaseHelper;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.ResultStatus;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing default analytics logger.
 */
class DefaultAnalyticsLogger extends AnalyticsLogger {
    /**
     * Supplies the app key, service zone, store code and billing library version that are added to
     * every entry.
     */
    @NonNull
    private final GoogleIapClient config;
    /**
     * Receives every entry; the two-argument constructor lets another EventLogger be supplied.
     */
    @NonNull
    private final EventLogger logger;

    DefaultAnalyticsLogger(@NonNull GoogleIapClient config) {
        // Builds an EventLogger from the client's context.
        this(EventLogger.create(config.getContext()), config);
    }

    DefaultAnalyticsLogger(@NonNull EventLogger logger, @NonNull GoogleIapClient config) {
        this.logger = logger;
        this.config = config;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> purchaseToMap(@Nullable Purchase purchase) {
        Map<String, Object> map = new HashMap<>();
        // Null gives an empty map; payment id and JSON text pass through toSafeString, while the
        // other values are stored as returned.
        if (purchase != null) {
            map.put("productType", purchase.getProductType());
            map.put("productID", purchase.getProductId());
            map.put("productSeq", purchase.getProductSequence());
            map.put("paymentID", StringUtils.toSafeString(purchase.getPaymentId()));
            map.put("paymentSeq", purchase.getPaymentSequence());
            map.put("isPromotion", PurchaseHelper.isPromo(purchase));
            map.put("txtPurchase", StringUtils.toSafeString(purchase.toJsonString()));
        }
        return map;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> reservationToMap(@Nullable Reservation reservation) {
        Map<String, Object> map = new HashMap<>();
        // Shares productType, productID and paymentSeq with other helpers, so whichever map is
        // merged later decides those keys.
        if (reservation != null) {
            map.put("productType", reservation.getProductType());
            map.put("productID", reservation.getProductId());
            map.put("paymentSeq", reservation.getPaymentSeq());
            map.put("txtReservation", StringUtils.toSafeString(reservation.toJsonString()));
        }
        return map;
    }


    @NonNull
    private static String purchaseStateName(int state) {
        // Any other state, including the library's unspecified one, maps to "UNSPECIFIED_STATE".
        switch (state) {
            case PurchaseState.PURCHASED:
                return "PURCHASED";
            case PurchaseState.PENDING:
                return "PENDING";
        }
        return "UNSPECIFIED_STATE";
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> googlePurchaseToMap(@Nullable com.android.billingclient.api.Purchase googlePurchase) {
        Map<String, Object> map = new HashMap<>();
        if (googlePurchase != null) {
            List<String> productList = googlePurchase.getProducts();
            // Only the first product id is logged; an empty list leaves productID unset by this
            // map.
            if (!productList.isEmpty()) {
                map.put("productID", productList.get(0));
            }
            map.put("paymentID", googlePurchase.getOrderId());
            // isPromotion here comes from PurchaseHelper.hasAccountId, while purchaseToMap uses
            // PurchaseHelper.isPromo.
            map.put("isPromotion", PurchaseHelper.hasAccountId(googlePurchase));
            map.put("purchaseState", purchaseStateName(googlePurchase.getPurchaseState()));
            String receipt = null;
            try {
                // Re-parses the raw JSON to pretty-print it with two-space indentation; if parsing
                // fails, the exception message is logged as the receipt instead.
                receipt = new JSONObject(googlePurchase.getOriginalJson()).toString(2);
            } catch (JSONException e) {
                receipt = e.getMessage();
            }
            map.put("txtReceipt", StringUtils.toSafeString(receipt));
            AccountIdentifiers accountIdentifiers = googlePurchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                // A non-empty profile id is converted to IapProfile JSON when possible; on a JSON
                // or argument error the raw value is kept and still logged.
                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (!StringUtils.isEmpty(profileId)) {
                    try {
                        profileId = IapProfile.fromEncoded(profileId).toJsonString();
                    } catch (JSONException | IllegalArgumentException e) {
                    }
                    map.put("txtProfileId", StringUtils.toSafeString(profileId));
                }
            }
            String payloadAsAsce = googlePurchase.getDeveloperPayload();
            if (!TextUtils.isEmpty(payloadAsAsce)) {
                String developerPayload = payloadAsAsce;
                try {
                    // Decoded as Base64 without line wrapping, then pretty-printed as JSON; if
                    // either step throws, the payload string is logged unchanged.
                    byte[] payload = Base64.decode(payloadAsAsce, Base64.NO_WRAP);
                    developerPayload = new JSONObject(new String(payload)).toString(2);
                } catch (IllegalArgumentException | JSONException e) {
                }
                map.put("developerPayload", developerPayload);
            }
        }
        return map;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> productToMap(@Nullable IapProduct product) {
        Map<String, Object> map = new HashMap<>();
        // Null gives an empty map; productActivated records whether the product is activated.
        if (product != null) {
            map.put("productType", product.getProductType());
            map.put("productID", product.getProductId());
            map.put("productSeq", product.getProductSequence());
            map.put("productActivated", product.isActivated());
        }
        return map;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> errorToMap(@Nullable IapException e) {
        Map<String, Object> map = new HashMap<>();
        if (e != null) {
            // Code and message come from the exception's Result2, and the full stack trace is
            // stored as text.
            Result2 result = e.getResult();
            map.put("errorCode", result.getCode());
            map.put("errorMessage", result.getMessage());
            map.put("txtStackTrace", Log.getStackTraceString(e));
            // Source stays "SDK" unless the cause is a MobillException ("MOBILL") or a
            // BillingException ("GOOGLE"); only those two add detailErrorCode and
            // detailErrorMessage, taken from the cause's own result, and any other cause or none
            // adds no detail keys.
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    source = "MOBILL";
                    ResultStatus error = ((MobillException) cause).getResult();
                    map.put("detailErrorCode", error.getCode());
                    map.put("detailErrorMessage", StringUtils.toSafeString(error.getMessage()));
                } else if (cause instanceof BillingException) {
                    source = "GOOGLE";
                    BillingResult billingResult = ((BillingException) cause).getResult();
                    map.put("detailErrorCode", billingResult.getResponseCode());
                    map.put("detailErrorMessage", StringUtils.toSafeString(billingResult.getDebugMessage()));
                }
            }
            map.put("source", source);
        }
        return map;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> userToMap(@Nullable IapUser user) {
        Map<String, Object> map = new HashMap<>();
        // A null user still writes both keys, as empty strings, so every entry carries them.
        String userId = user != null ? user.getAccountId() : "";
        String obfuscatedAccountId = user != null ? user.getObfuscatedAccountId() : "";
        map.put("userID", userId);
        map.put("obfuscatedAccountId", obfuscatedAccountId);
        return map;
    }

    @NonNull
    @VisibleForTesting
    static Map<String, Object> configToMap(@NonNull GoogleIapClient config) {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", config.getAppKey());
        // The zone's name is logged, not the object.
        map.put("serviceZone", config.getServiceZone().getName());
        map.put("storeCode", config.getStoreCode());
        map.put("billingLibraryVersion", config.getBillingLibraryVersion());
        return map;
    }

    @NonNull
    private static Map<String, Object> buildLogParams(@Nullable PurchaseInfo analytics) {
        Map<String, Object> params = new HashMap<>();
        if (analytics != null) {
            // Order matters for shared keys: productID is set by the session purchase, then the
            // Google purchase's first product, then the reservation, then the product, and last by
            // the payload string if non-null, each overwriting the one before.
            params.putAll(purchaseToMap(analytics.getSession()));
            com.android.billingclient.api.Purchase googlePurchase = analytics.getPurchase();
            params.putAll(googlePurchaseToMap(googlePurchase));
            Reservation reservation = analytics.getReceipt();
            params.putAll(reservationToMap(reservation));

            IapProduct product = analytics.getProduct();
            params.putAll(productToMap(product));

            String productId = analytics.getPayload();
            if (productId != null) {
                params.put("productID", productId);
            }
            // Each list helper returns null for a null list, so its key is left out, while an
            // empty list still gives "[]".
            String productsJson = productsJson(analytics.getDetails());
            if (productsJson != null) {
                params.put("products", productsJson);
            }
            String invalidProducts = invalidProductsJson(analytics.getProducts());
            if (invalidProducts != null) {
                params.put("invalidProducts", invalidProducts);
            }
            String purchases = purchasesJson(analytics.getSessions());
            if (purchases != null) {
                params.put("txtPurchases", purchases);
            }
            String subscriptions = subscriptionsJson(analytics.getEvents());
            if (subscriptions != null) {
                params.put("txtSubscriptionsStatus", subscriptions);
            }
        }
        return params;
    }

    private void writeLog(@NonNull LogLevel level, @NonNull String task, @NonNull String action,
                          @NonNull String logType, @Nullable IapUser user,
                          @Nullable IapException exception, @Nullable PurchaseInfo analytics) {
        // Built in a new map and then overlaid, so error, user, action, task and config keys
        // override any same-named analytics keys.
        Map<String, Object> params = new HashMap<>(buildLogParams(analytics));
        params.putAll(errorToMap(exception));
        params.putAll(userToMap(user));
        params.put("action", action);
        params.put("task", task);
        params.putAll(configToMap(config));
        // Every entry is written under the category "cynovio-iap" at the given level.
        logger.log("cynovio-iap", level, logType, params);
    }

    @Nullable
    static String productsJson(@Nullable List<ProductDetails> products) {
        if (products != null) {
            try {
                JSONArray array = new JSONArray();
                // ProductDetails elements are written through productToJson as IapProducts,
                // keeping only type, sequence and id.
                for (IapProduct product : products) {
                    array.put(productToJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                // On a JSON failure the exception message is returned in place of the array.
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String purchasesJson(@Nullable List<Purchase> purchases) {
        if (purchases != null) {
            try {
                JSONArray array = new JSONArray();
                for (Purchase purchase : purchases) {
                    JSONObject jsonObject = new JSONObject();
                    // putOpt skips null values, so a purchase without an original payment id gets
                    // no such field.
                    jsonObject.putOpt("productId", purchase.getProductId());
                    jsonObject.putOpt("paymentId", purchase.getPaymentId());
                    jsonObject.putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                    array.put(jsonObject);
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static JSONObject productToJson(@NonNull IapProduct product) throws JSONException {
        // Null fields are left out by putOpt; both product lists use this, so their entries share
        // one shape.
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("productType", product.getProductType());
        jsonObject.putOpt("productSeq", product.getProductSequence());
        jsonObject.putOpt("productId", product.getProductId());
        return jsonObject;
    }

    @Nullable
    static String invalidProductsJson(@Nullable List<IapProduct> invalidProducts) {
        if (invalidProducts != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct invalidProduct : invalidProducts) {
                    array.put(productToJson(invalidProduct));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String subscriptionsJson(@Nullable List<ProductDetail> subscriptions) {
        if (subscriptions != null) {
            try {
                JSONArray array = new JSONArray();
                for (ProductDetail subscription : subscriptions) {
                    // putOpt leaves out null fields, so absent status details add no keys.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("productId", subscription.getProductId());
                    jsonObject.putOpt("paymentId", subscription.getPaymentId());
                    jsonObject.putOpt("statusCode", subscription.getStatusCode());
                    jsonObject.putOpt("statusDescription", subscription.getStatusDescription());
                    array.put(jsonObject);
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Override
    public void logEvent(@NonNull String task, @NonNull String action, @NonNull String logType,
                         @Nullable IapUser user) {
        // With no PurchaseInfo or exception, the entry holds only user, action, task and config
        // keys, at DEBUG level.
        logPurchaseEvent(task, action, logType, user, null);
    }

    @Override
    public void logError(@NonNull String task, @NonNull String action, @NonNull String logType,
                         @Nullable IapUser user, @NonNull IapException exception) {
        // With no PurchaseInfo, the entry holds error, user, action, task and config keys, at
        // ERROR level.
        logErrorDetail(task, action, logType, user, exception, null);
    }

    @Override
    public void logErrorDetail(@NonNull String task, @NonNull String action, @NonNull String logType,
                               @Nullable IapUser user, @NonNull IapException exception, @Nullable PurchaseInfo event) {
        // Entries that carry an exception are written at ERROR level.
        writeLog(LogLevel.ERROR, task, action, logType, user, exception, event);
    }

    @Override
    public void logPurchaseEvent(@NonNull String task, @NonNull String action, @NonNull String logType,
                                 @Nullable IapUser user, @Nullable PurchaseInfo event) {
        // No exception is passed, so errorToMap adds nothing and the entry is written at DEBUG
        // level.
        writeLog(LogLevel.DEBUG, task, action, logType, user, null, event);
    }
}
