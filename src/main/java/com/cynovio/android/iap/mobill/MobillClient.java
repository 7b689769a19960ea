package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServerZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;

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
    private final String expectedStoreCode;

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
    public @NonNull ServerZone getEnvironment() {
        return environment;
    }

    @Override
    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    @WorkerThread
    @Override
    public @NonNull MobillPurchase verifyPurchase(@NonNull TransactionRequest request)
            throws MobillException {
        try {
            Request apiRequest = new VerifyPurchaseRequest(getApiUrl(), appKey, storeCode, request);
            Logger.debug(TAG, "Request to Verify purchase: " + apiRequest.toJsonString(2));

            VerifyPurchaseResponse apiResponse = execute(apiRequest, VerifyPurchaseResponse.class);
            Logger.debug(TAG, "Response to verify purchase: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);
            return apiResponse.getResult();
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
            BaseRequest apiRequest = new ProductDetailsRequest(getApiUrl(), appKey, storeCode, query);
            Logger.debug(TAG, "Request to query product details: " + apiRequest.toJsonString(2));

            ProductDetailsResponse apiResponse =
                    execute(apiRequest, ProductDetailsResponse.class);
            Logger.debug(TAG, "Response to query product details: " + apiResponse.toJsonString(2));

            checkResponse(apiResponse);
            ProductDetails details = apiResponse.getResult();

            if (!details.isSuccess()) {
                throw MobillErrors.PRODUCT_DETAILS_FAILED;
            } else if (!expectedStoreCode.equalsIgnoreCase(details.getStoreCode())) {
                throw MobillErrors.STORE_CODE_MISMATCH;
            } else {
                return details.getProducts();
            }
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @WorkerThread
    @Override
    public @NonNull MobillPurchase verifyPurchaseWithData(@NonNull PurchaseParams params)
            throws MobillException {
        try {
            Request apiRequest = new VerifyPurchaseWithDataRequest(getApiUrl(), appKey, storeCode, params);
            Logger.debug(TAG, "Request to Verify purchase: " + apiRequest.toJsonString(2));

            VerifyPurchaseResponse apiResponse = execute(apiRequest, VerifyPurchaseResponse.class);
            Logger.debug(TAG, "Response to verify purchase: " + apiResponse.toJsonString(2));

            checkResponse(apiResponse);
            return apiResponse.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }


    @NonNull
    @WorkerThread
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull OrderRequest request)
            throws MobillException {
        try {
            Request apiRequest = new ConsumablePurchasesRequest(getApiUrl(), appKey, storeCode, request);
            Logger.debug(TAG, "Request to query consumable purchases: " + apiRequest.toJsonString(2));

            ConsumablePurchasesResponse apiResponse = execute(apiRequest, ConsumablePurchasesResponse.class);
            Logger.debug(TAG, "Response to query consumable purchases: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);

            return apiResponse.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }

    }

    @NonNull
    @Override
    public PurchaseResponse reservePurchase(@NonNull PurchaseRequest request)
            throws MobillException {
        try {
            Request apiRequest = new ReservePurchaseRequest(getApiUrl(), appKey, storeCode, request);
            Logger.debug(TAG, "Request to reserve purchase: " + apiRequest.toJsonString(2));

            ReservePurchaseResponse apiResponse = execute(apiRequest, ReservePurchaseResponse.class);
            Logger.debug(TAG, "Response to reserve purchase: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);

            return apiResponse.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }


    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ConsumeRequest request) throws MobillException {
        try {
            Request apiRequest = new ChangeStatusRequest(getApiUrl(), appKey, request);
            Logger.debug(TAG, "Request to change purchase status: " + apiRequest.toJsonString(2));

            BaseResponse apiResponse = execute(apiRequest, ChangeStatusResponse.class);
            Logger.debug(TAG, "Response to change purchase status: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @WorkerThread
    @Override
    public @NonNull List<MobillPurchase> queryActivatedPurchases(@NonNull OrdersRequest orderRequest)
            throws MobillException {
        try {
            Request apiRequest = new ActivePurchaseListRequest(getApiUrl(), appKey, orderRequest);
            Logger.debug(TAG, "Request to query activated purchases: " + apiRequest.toJsonString(2));

            ActivePurchasesResponse apiResponse = execute(apiRequest, ActivePurchasesResponse.class);
            Logger.debug(TAG, "Response to query activated purchases: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);

            return apiResponse.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    @Override
    public @NonNull List<ProductData> querySubscriptionStatus(@NonNull ProductsRequest productsRequest)
            throws MobillException {
        try {
            Request apiRequest = new SubscriptionStatusRequest(getApiUrl(), appKey, productsRequest);
            Logger.debug(TAG, "Request to query subscriptions status: " + apiRequest.toJsonString(2));

            SubscriptionStatusResponse apiResponse = execute(apiRequest, SubscriptionStatusResponse.class);
            Logger.debug(TAG, "Response to query subscriptions status: " + apiResponse.toJsonString(2));
            checkResponse(apiResponse);

            return apiResponse.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.internalError(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }

    public @NonNull URL getApiUrl() throws MalformedURLException {
        return ApiUrlResolver.resolveUrl(environment, sandbox);
    }

    private void checkResponse(@NonNull BaseResponse response) throws MobillException {
        if (response.isError()) {
            MobillTraceException traceException = null;
            if (response.hasTrace()) {
                traceException = new MobillTraceException(response.getTraceId(), response.getTraceMessage());
            }

            throw new MobillException(response.getCode(), response.getMessage(), traceException);
        }
    }

    public <T extends BaseResponse> T execute(
            @NonNull HttpRequest request, @NonNull Class<T> clazz) throws MobillException {
        HttpResponse response;
        try {
            response = HttpClient.execute(request, HttpResponse.class);
            if (!response.isSuccessful()) {
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            throw MobillErrors.networkError(e.toString(), e);
        }

        // Response classes are built from the raw body through their String constructor.
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class);
            return ctor.newInstance(response.getBody());
        } catch (Exception e) {
            throw MobillErrors.internalError(e.toString(), e);
        }
    }
}
