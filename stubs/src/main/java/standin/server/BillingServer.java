// Stand-in for the billing server ("Mobill", REST/JSON), as called by the SDK's iap/mobill package: products,
// reserve, verify, payment, consumable, activePurchaseList, change and userSubscriptions under /sdk/v2.1.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import standin.playstore.PlayStore;

/**
 * The apps (by app key: appId, appUsingStatus, products) come from the configuration's "iap" object;
 * reservations and payments are kept in memory. Every request must carry the app key, requested-time and
 * signature headers, the signature being Base64(HMAC-SHA256(url + body)) under the key the SDK's
 * RequestSigner derives from the app key and the time. Answers are HTTP 200 with the envelope
 * {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}; a failure's result is
 * {"traceError":{"code","message"}}. Result codes: 101 app unknown or not in use, 103 receipt not verified,
 * 104 purchase already consumed, 1001 bad signature, 1002 bad request.
 */
final class BillingServer {
    static final int APP_NOT_ACTIVE = 101;
    static final int NOT_VERIFIED = 103;
    static final int ALREADY_CONSUMED = 104;
    static final int BAD_SIGNATURE = 1001;
    static final int BAD_REQUEST = 1002;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final JsonObject apps;
    /** Reservations and payments by payment sequence, in the order they were made. */
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private long lastSeq = 1000000;

    /** @param config the configuration's "iap" object */
    BillingServer(JsonObject config) {
        if (config == null || !config.has("apps")) {
            throw new IllegalStateException("server.json needs iap.apps");
        }
        this.apps = config.getAsJsonObject("apps");
    }

    void register(PathDispatcher dispatcher) {
        dispatcher.route("GET", "/sdk/v2\\.1/products/(?<store>[^/]+)", this::products);
        dispatcher.route("POST", "/sdk/v2\\.1/reserve/(?<store>[^/]+)", this::reserve);
        dispatcher.route("POST", "/sdk/v2\\.1/verify/(?<store>[^/]+)", this::verify);
        dispatcher.route("POST", "/sdk/v2\\.1/payment/(?<store>[^/]+)", this::pay);
        dispatcher.route("POST", "/sdk/v2\\.1/payments/consumable", this::consumables);
        dispatcher.route("POST", "/sdk/v2\\.1/payments/activePurchaseList", this::activePurchases);
        dispatcher.route("POST", "/sdk/v2\\.1/payments/change", this::change);
        dispatcher.route("POST", "/sdk/v2\\.1/payments/userSubscriptions", this::subscriptions);
    }

    /** A failure answer, thrown by the checks and turned into the envelope by {@link #serve}. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Service {
        JsonElement answer(String appKey, JsonObject app, JsonObject body, Matcher path) throws Failure;
    }

    private MockResponse products(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            boolean inUseOnly = "USE".equals(request.getRequestUrl().queryParameter("target"));
            JsonArray list = new JsonArray();
            for (JsonElement product : app.getAsJsonArray("products")) {
                if (!inUseOnly || "USE".equals(string(product.getAsJsonObject(), "usingStatus"))) {
                    list.add(product.deepCopy());
                }
            }
            JsonObject result = new JsonObject();
            result.add("appId", app.get("appId"));
            result.add("appUsingStatus", app.get("appUsingStatus"));
            result.add("productList", list);
            return result;
        });
    }

    private MockResponse reserve(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            JsonObject product = product(app, required(body, "productId"));
            JsonObject reservation = new JsonObject();
            reservation.addProperty("appKey", appKey);
            reservation.addProperty("marketId", p.group("store"));
            reservation.addProperty("userId", required(body, "userKey"));
            reservation.addProperty("paymentSeq", String.valueOf(++lastSeq));
            reservation.addProperty("productId", string(product, "productId"));
            reservation.add("productSeq", product.get("productSeq"));
            reservation.add("productType", product.get("productType"));
            reservation.addProperty("accessToken", UUID.randomUUID().toString());
            required(body, "price");
            reservation.add("price", body.get("price"));
            reservation.addProperty("currency", required(body, "currency"));
            reservation.add("developerPayload", body.get("developerPayload"));
            // The app's own fields (the extras it reserves with) come back with the purchase.
            JsonObject extras = body.deepCopy();
            for (String key : new String[] {"userChannel", "userKey", "price", "currency", "productId", "location",
                    "developerPayload"}) {
                extras.remove(key);
            }
            reservation.add("extras", extras);
            payments.put(string(reservation, "paymentSeq"), reservation);

            JsonObject result = new JsonObject();
            for (String key : new String[] {"productId", "paymentSeq", "accessToken"}) {
                result.add(key, reservation.get(key));
            }
            return result;
        });
    }

    private MockResponse verify(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            JsonObject reservation = payments.get(required(body, "paymentSeq"));
            if (reservation == null || !appKey.equals(string(reservation, "appKey"))
                    || !required(body, "productId").equals(string(reservation, "productId"))) {
                throw new Failure(BAD_REQUEST, "No such reservation.");
            }
            return paid(reservation, body);
        });
    }

    /** A payment that was not reserved (e.g. a promotion code redeemed in the store). */
    private MockResponse pay(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            JsonObject product = product(app, required(body, "productId"));
            JsonObject payment = new JsonObject();
            payment.addProperty("appKey", appKey);
            payment.addProperty("marketId", p.group("store"));
            payment.addProperty("userId", required(body, "userKey"));
            payment.addProperty("paymentSeq", String.valueOf(++lastSeq));
            payment.addProperty("productId", string(product, "productId"));
            payment.add("productSeq", product.get("productSeq"));
            payment.add("productType", product.get("productType"));
            payment.addProperty("accessToken", UUID.randomUUID().toString());
            required(body, "price");
            payment.add("price", body.get("price"));
            payment.addProperty("currency", required(body, "currency"));
            JsonObject purchase = paid(payment, body);
            payments.put(string(payment, "paymentSeq"), payment);
            return purchase;
        });
    }

    private MockResponse consumables(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            String store = required(body, "marketId");
            String userId = required(body, "userKey");
            JsonArray list = new JsonArray();
            for (JsonObject payment : paidTo(appKey, userId)) {
                String type = string(payment, "productType");
                if (store.equals(string(payment, "marketId")) && !payment.has("consumed")
                        && ("CONSUMABLE".equals(type) || "CONSUMABLE_AUTO_RENEWABLE".equals(type))) {
                    list.add(purchase(payment));
                }
            }
            return list;
        });
    }

    /** The user's purchases that are neither consumables nor expired. */
    private MockResponse activePurchases(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            JsonArray list = new JsonArray();
            for (JsonObject payment : paidTo(appKey, required(body, "userKey"))) {
                if (!"CONSUMABLE".equals(string(payment, "productType")) && !expired(payment)) {
                    list.add(purchase(payment));
                }
            }
            return list;
        });
    }

    private MockResponse change(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            String accessToken = required(body, "accessToken");
            if (!"VERIFY_COMPLETED".equals(required(body, "status"))) {
                throw new Failure(BAD_REQUEST, "Unknown status.");
            }
            for (JsonObject payment : payments.values()) {
                if (appKey.equals(string(payment, "appKey")) && accessToken.equals(string(payment, "accessToken"))
                        && payment.has("paymentId")) {
                    if (payment.has("consumed")) {
                        throw new Failure(ALREADY_CONSUMED, "Purchase already consumed.");
                    }
                    // The app has the verified purchase; it stays unconsumed until the game's server consumes it.
                    payment.addProperty("status", "VERIFY_COMPLETED");
                    return null;
                }
            }
            throw new Failure(BAD_REQUEST, "No such payment.");
        });
    }

    private MockResponse subscriptions(RecordedRequest request, Matcher path) {
        return serve(request, path, (appKey, app, body, p) -> {
            boolean includeExpired = body.has("includeExpired") && body.get("includeExpired").getAsBoolean();
            JsonArray list = new JsonArray();
            for (JsonObject payment : paidTo(appKey, required(body, "userKey"))) {
                if (payment.has("expiryTimeMillis") && (includeExpired || !expired(payment))) {
                    JsonObject status = purchase(payment);
                    status.addProperty("referenceStatus", expired(payment) ? "EXPIRED" : "PURCHASED");
                    list.add(status);
                }
            }
            return list;
        });
    }

    /**
     * Checks the receipt (the store purchase JSON) and its signature against the payment, then records the
     * payment as paid, once: the same receipt verifies again to the same purchase.
     */
    private JsonObject paid(JsonObject payment, JsonObject body) throws Failure {
        String receipt = required(body, "receipt");
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(receipt).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(NOT_VERIFIED, "Receipt is not a store purchase.");
        }
        String token = string(purchase, "purchaseToken");
        if (!PlayStore.sign(receipt).equals(string(body, "signature")) || token == null
                || !string(payment, "productId").equals(string(purchase, "productId"))) {
            throw new Failure(NOT_VERIFIED, "Receipt does not verify.");
        }
        for (JsonObject other : payments.values()) {
            if (token.equals(string(other, "purchaseToken")) && other != payment) {
                throw new Failure(NOT_VERIFIED, "Receipt was used for another payment.");
            }
        }
        if (!payment.has("paymentId")) {
            long time = purchase.has("purchaseTime") ? purchase.get("purchaseTime").getAsLong() : System.currentTimeMillis();
            payment.addProperty("purchaseToken", token);
            payment.addProperty("paymentId", string(purchase, "orderId"));
            payment.addProperty("originalPaymentId", string(purchase, "orderId"));
            payment.addProperty("purchaseTimeMillis", time);
            JsonObject product = product(apps.getAsJsonObject(string(payment, "appKey")), string(payment, "productId"));
            if (product.has("subscriptionPeriodDays")) {
                payment.addProperty("expiryTimeMillis", time + product.get("subscriptionPeriodDays").getAsLong() * DAY_MILLIS);
            }
        }
        return purchase(payment);
    }

    private List<JsonObject> paidTo(String appKey, String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject payment : payments.values()) {
            if (appKey.equals(string(payment, "appKey")) && userId.equals(string(payment, "userId"))
                    && payment.has("paymentId")) {
                found.add(payment);
            }
        }
        return found;
    }

    private static boolean expired(JsonObject payment) {
        return payment.has("expiryTimeMillis") && payment.get("expiryTimeMillis").getAsLong() < System.currentTimeMillis();
    }

    /** A payment as the SDK reads a purchase. */
    private static JsonObject purchase(JsonObject payment) {
        JsonObject purchase = new JsonObject();
        for (String key : new String[] {"marketId", "userId", "paymentSeq", "productId", "productSeq", "productType",
                "paymentId", "originalPaymentId", "accessToken", "price", "currency", "purchaseTimeMillis",
                "expiryTimeMillis", "developerPayload"}) {
            if (payment.has(key) && !payment.get(key).isJsonNull()) {
                purchase.add(key, payment.get(key));
            }
        }
        if (payment.has("extras")) {
            for (Map.Entry<String, JsonElement> extra : payment.getAsJsonObject("extras").entrySet()) {
                purchase.add(extra.getKey(), extra.getValue());
            }
        }
        return purchase;
    }

    private static JsonObject product(JsonObject app, String productId) throws Failure {
        for (JsonElement product : app.getAsJsonArray("products")) {
            if (productId.equals(string(product.getAsJsonObject(), "productId"))
                    && "USE".equals(string(product.getAsJsonObject(), "usingStatus"))) {
                return product.getAsJsonObject();
            }
        }
        throw new Failure(BAD_REQUEST, "No product " + productId + " in use.");
    }

    /** Checks the app and the signature, then answers with the service's result or failure. */
    private MockResponse serve(RecordedRequest request, Matcher path, Service service) {
        try {
            String appKey = request.getHeader("X-NHN-TCIAP-AppKey");
            JsonObject app = appKey == null ? null : apps.getAsJsonObject(appKey);
            if (app == null || !"USE".equals(string(app, "appUsingStatus")) && !"GET".equals(request.getMethod())) {
                throw new Failure(APP_NOT_ACTIVE, "App is not active.");
            }
            String body = request.getBody().readUtf8();
            String url = "http://" + request.getHeader("Host") + request.getPath();
            String signed = url + ("POST".equals(request.getMethod()) ? body : "");
            if (!signature(signed, appKey, request.getHeader("X-NHN-TCIAP-Requested"))
                    .equals(request.getHeader("X-NHN-TCIAP-Signature"))) {
                throw new Failure(BAD_SIGNATURE, "Signature does not match.");
            }
            JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                return answer(0, "SUCCESS", service.answer(appKey, app, json, path));
            }
        } catch (Failure failure) {
            JsonObject trace = new JsonObject();
            trace.addProperty("code", failure.code);
            trace.addProperty("message", failure.getMessage());
            JsonObject result = new JsonObject();
            result.add("traceError", trace);
            return answer(failure.code, failure.getMessage(), result);
        } catch (RuntimeException e) {
            return answer(BAD_REQUEST, "Bad request: " + e.getMessage(), null);
        }
    }

    private static MockResponse answer(int code, String message, JsonElement result) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", code == 0);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        if (result != null) {
            answer.add("result", result);
        }
        return PathDispatcher.json(200, answer);
    }

    /**
     * Base64(HMAC-SHA256(text)) under the request's key: the app key, the time and the sum of its UTC hour,
     * minute and second, rotated by |day - hour| places, to the left when the minute is less than the
     * second, else to the right. "" when the time is missing or not a number.
     */
    static String signature(String text, String appKey, String requested) {
        long time;
        try {
            time = Long.parseLong(requested);
        } catch (NumberFormatException e) {
            return "";
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        int hour = utc.get(Calendar.HOUR_OF_DAY);
        int minute = utc.get(Calendar.MINUTE);
        int second = utc.get(Calendar.SECOND);
        String source = appKey + time + (hour + minute + second);
        int shift = Math.abs(utc.get(Calendar.DATE) - hour) % source.length();
        int start = minute - second < 0 ? shift : source.length() - shift;
        String key = source.substring(start) + source.substring(0, start);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(JsonObject body, String key) throws Failure {
        String value = string(body, key);
        if (value == null || value.isEmpty()) {
            throw new Failure(BAD_REQUEST, "Missing field: " + key);
        }
        return value;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
