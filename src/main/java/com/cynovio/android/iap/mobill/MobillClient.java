/*
 * Each public operation builds a request object for the base URL from getApiUrl, logs it, sends it
 * through execute, checks the server's result with checkResponse, and parses the typed response
 * into products or purchases. Failures reach callers as MobillException. URL and JSON errors
 * become internal errors and I/O errors become network errors. Non-successful HTTP replies carry
 * the HTTP code, and failed results carry the server's result code. The only mutable state is the
 * sandbox flag, read anew on each call, so setDebugMode affects later requests.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.iap.IapLogger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

class MobillClient implements MobillApi {
    private static final String TAG = "MobillClient";

    private final String appKey;
    private final String storeCode;
    private final ServerZone environment;
    /**
     * Compared only against the app ID returned by product details; storeCode is the value sent in
     * requests.
     */
    private final String expectedStoreCode;

    /**
     * Starts false and is changed only by setDebugMode; getApiUrl reads it on each call, so for
     * zones other than alpha and beta the host switches from the next request on.
     */
    private boolean sandbox;

    MobillClient(@NonNull String appKey, @NonNull String storeCode, @NonNull String expectedStoreCode,
                 @NonNull ServerZone environment) {
        this.appKey = appKey;
        this.expectedStoreCode = expectedStoreCode;
        this.storeCode = storeCode;
        this.environment = environment;

        Executors.newSingleThreadExecutor();
    }

    @Override
    public @NonNull String getAppKey() {
        return appKey;
    }

    @Override
    public @NonNull String getStoreCode() {
        return storeCode;
    }

    @Override
    public @NonNull ServerZone getServiceZone() {
        return environment;
    }

    @Override
    public void setDebugMode(boolean sandbox) {
        this.sandbox = sandbox;
    }

    @WorkerThread
    @Override
    public @NonNull MobillPurchase verify(@NonNull TransactionRequest request)
            throws MobillException {
        try {
            // Built inside the try, so a malformed base URL or a JSON body error becomes an
            // internal error instead of escaping as a checked exception.
            Request apiRequest = new VerifyRequest(getApiUrl(), appKey, storeCode, request);
            IapLogger.logDebug(TAG, "Request to Verify purchase: " + apiRequest.toJson(2));

            PurchaseDetailResponse apiResponse = execute(apiRequest, PurchaseDetailResponse.class);
            IapLogger.logDebug(TAG, "Response to verify purchase: " + apiResponse.toIndentedString(2));
            // Runs after execute has checked the HTTP status, so a successful HTTP reply whose
            // result reports failure still throws here.
            checkResponse(apiResponse);
            return apiResponse.parseProductDetail();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @WorkerThread
    @Override
    public @NonNull List<MobillProduct> queryProductDetails(@NonNull ProductsQuery query)
            throws MobillException {
        try {
            // Product details use the BaseRequest type, which logs through toJsonString instead of
            // toJson.
            BaseRequest apiRequest = new ProductDetailsRequest(getApiUrl(), appKey, storeCode, query);
            IapLogger.logDebug(TAG, "Request to query product details: " + apiRequest.toJsonString(2));

            ProductDetailsResponse apiResponse =
                    execute(apiRequest, ProductDetailsResponse.class);
            IapLogger.logDebug(TAG, "Response to query product details: " + apiResponse.toIndentedString(2));

            checkResponse(apiResponse);
            QueryProductDetailsResult details = apiResponse.parseProductInfo();

            // Two checks on a successful reply: the app must be marked in use, and its app ID must
            // match expectedStoreCode ignoring case, so store and STORE match.
            if (!details.isInUse()) {
                throw MobillErrors.PRODUCT_DETAILS_FAILED;
            } else if (!expectedStoreCode.equalsIgnoreCase(details.getAppId())) {
                throw MobillErrors.STORE_CODE_MISMATCH;
            } else {
                return details.getProductList();
            }
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @WorkerThread
    @Override
    public @NonNull MobillPurchase pay(@NonNull PurchaseParams params)
            throws MobillException {
        try {
            // Same flow as verify, but the request is built from the purchase parameters; the
            // response is parsed the same way into one purchase.
            Request apiRequest = new PaymentRequest(getApiUrl(), appKey, storeCode, params);
            IapLogger.logDebug(TAG, "Request to Verify purchase: " + apiRequest.toJson(2));

            PurchaseDetailResponse apiResponse = execute(apiRequest, PurchaseDetailResponse.class);
            IapLogger.logDebug(TAG, "Response to verify purchase: " + apiResponse.toIndentedString(2));

            checkResponse(apiResponse);
            return apiResponse.parseProductDetail();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }


    @NonNull
    @WorkerThread
    @Override
    public List<MobillPurchase> queryConsumables(@NonNull OrderRequest request)
            throws MobillException {
        try {
            Request apiRequest = new ConsumableRequest(getApiUrl(), appKey, storeCode, request);
            IapLogger.logDebug(TAG, "Request to query consumable purchases: " + apiRequest.toJson(2));

            InAppPurchasesResponse apiResponse = execute(apiRequest, InAppPurchasesResponse.class);
            // Consumables are queried with the store code, unlike queryPurchases.
            IapLogger.logDebug(TAG, "Response to query consumable purchases: " + apiResponse.toIndentedString(2));
            checkResponse(apiResponse);

            return apiResponse.parseProductDetailList();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }

    }

    @NonNull
    @Override
    public PurchaseResponse reserve(@NonNull PurchaseRequest request)
            throws MobillException {
        try {
            // Parses purchase info for the new reservation rather than a purchase; like the other
            // operations, it runs the network call on the calling thread.
            Request apiRequest = new ReservationRequest(getApiUrl(), appKey, storeCode, request);
            IapLogger.logDebug(TAG, "Request to reserve purchase: " + apiRequest.toJson(2));

            NewPurchaseResponse apiResponse = execute(apiRequest, NewPurchaseResponse.class);
            IapLogger.logDebug(TAG, "Response to reserve purchase: " + apiResponse.toIndentedString(2));
            checkResponse(apiResponse);

            return apiResponse.parsePurchaseInfo();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }


    @WorkerThread
    @Override
    public void updatePurchaseStatus(@NonNull ConsumeRequest request) throws MobillException {
        try {
            // Only the server result matters here; the plain ApiResponse is checked and then
            // discarded.
            Request apiRequest = new ChangeStatusRequest(getApiUrl(), appKey, request);
            IapLogger.logDebug(TAG, "Request to change purchase status: " + apiRequest.toJson(2));

            ApiResponse apiResponse = execute(apiRequest, ApiResponse.class);
            IapLogger.logDebug(TAG, "Response to change purchase status: " + apiResponse.toIndentedString(2));
            checkResponse(apiResponse);
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @WorkerThread
    @Override
    public @NonNull List<MobillPurchase> queryPurchases(@NonNull OrdersRequest orderRequest)
            throws MobillException {
        try {
            // Active purchases are looked up by user through the order request, without the store
            // code.
            Request apiRequest = new ActivePurchaseListRequest(getApiUrl(), appKey, orderRequest);
            IapLogger.logDebug(TAG, "Request to query activated purchases: " + apiRequest.toJson(2));

            SubscriptionPurchasesResponse apiResponse = execute(apiRequest, SubscriptionPurchasesResponse.class);
            IapLogger.logDebug(TAG, "Response to query activated purchases: " + apiResponse.toIndentedString(2));
            checkResponse(apiResponse);

            return apiResponse.parseProductList();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @Override
    public @NonNull List<ProductData> querySubscriptions(@NonNull ProductsRequest productsRequest)
            throws MobillException {
        try {
            // Subscription status is also requested without the store code.
            Request apiRequest = new SubscriptionsRequest(getApiUrl(), appKey, productsRequest);
            IapLogger.logDebug(TAG, "Request to query subscriptions status: " + apiRequest.toJson(2));

            SubscriptionStatusResponse apiResponse = execute(apiRequest, SubscriptionStatusResponse.class);
            IapLogger.logDebug(TAG, "Response to query subscriptions status: " + apiResponse.toIndentedString(2));
            checkResponse(apiResponse);

            return apiResponse.parseSubscriptionStatusList();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    /**
     * Resolved on every call, so changes to the system property, the override and the sandbox flag
     * take effect for the next request.
     */
    public @NonNull URL getApiUrl() throws MalformedURLException {
        return ApiUrlResolver.resolveUrl(environment, sandbox);
    }

    private void checkResponse(@NonNull ApiResponse response) throws MobillException {
        // A trace exception is attached only when the response carries trace error details;
        // otherwise the cause is null.
        if (response.isFailed()) {
            MobillTraceException traceException = null;
            if (response.hasTraceError()) {
                traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
            }

            throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
        }
    }

    public <T extends ApiResponse> T execute(
            @NonNull HttpRequest request, @NonNull Class<T> clazz) throws MobillException {
        HttpResponse response;
        try {
            // A non-successful HTTP status throws with the HTTP code and message before any body
            // parsing.
            response = HttpClient.execute(request, HttpResponse.class);
            if (!response.isSuccessful()) {
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            // Only I/O failures map to network errors; everything after the response arrives maps
            // to internal errors.
            throw MobillErrors.networkError(e.toString(), e);
        }

        // Response classes are built from the raw body through their String constructor.
        try {
            // A class without such a constructor, or a constructor that throws while parsing the
            // body, ends as an internal error that wraps the reflection exception.
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class);
            return ctor.newInstance(response.getBody());
        } catch (Exception e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }
}
