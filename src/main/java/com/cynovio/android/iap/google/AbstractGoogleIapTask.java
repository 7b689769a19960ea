package com.cynovio.android.iap.google;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Reservation;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.google.analytics.AnalyticsLogger;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;
import com.cynovio.android.iap.google.transaction.IapTransaction;
import com.cynovio.android.iap.google.transaction.IapTransactionFactory;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.iap.mobill.ConsumeRequest;
import com.cynovio.android.iap.mobill.OrderRequest;
import com.cynovio.android.iap.mobill.OrdersRequest;
import com.cynovio.android.iap.mobill.ProductsQuery;
import com.cynovio.android.iap.mobill.ProductsRequest;
import com.cynovio.android.iap.mobill.PurchaseRequest;
import com.cynovio.android.iap.StoreUtils;
import com.cynovio.android.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * App In Purchase의 여러 태스크(Task)에서 공통으로 사용하는 기능을 정의하는 추상 클래스
 *
 * 각 단계의 결과는 Analytics에 기록된다.
 */
abstract class AbstractGoogleIapTask<T> extends IapTask<T> {
    /**
     * Every query, verification and status change in this class goes through this shared client;
     * the task itself keeps no purchase state.
     */
    @NonNull
    private final GoogleIapClient iapClient;
    @NonNull
    private final AnalyticsLogger logger;
    @NonNull
    private final String taskName;
    @Nullable
    private final IapUser user;

    /**
     * Builds its own analytics logger from the client, so production tasks report through the same
     * client they query.
     */
    AbstractGoogleIapTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName,
                          @Nullable IapUser user) {
        this(iapClient, taskName, user, AnalyticsLogger.create(iapClient));
    }

    /**
     * Takes the logger from outside so tests can check which report codes are sent.
     */
    @VisibleForTesting
    AbstractGoogleIapTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName,
                          @Nullable IapUser user, @NonNull AnalyticsLogger logger) {
        this.iapClient = iapClient;
        this.taskName = taskName;
        this.user = user;
        this.logger = logger;
    }

    /**
     * 상품이 활성 상태인지 확인한다.
     * 활성 상태가 아니면 에러를 생성하고 에러 로그를 남긴다.
     *
     * @param product 상품 정보
     */
    private void checkProductActive(@NonNull IapProduct product) throws IapException {
        // An active product returns with no analytics event; only the inactive path is recorded.
        if (product.isActivated()) {
            return;
        }
        // The failure is reported with the product attached before throwing, so analytics has a
        // record even if a caller catches and ignores the exception.
        final IapException error = IapExceptions.fromStoreMessage(product.getProductId());
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setProduct(product);
        reportFailure("CHECK_PRODUCT", error, logExtraBuilder.build());
        throw error;
    }

    /**
     * 주어진 값이 유효한지 확인한다.
     * 유효하지 않은 경우, 에러를 생성하고 에러 로그를 남긴다.
     *
     * @param productId 확인할 값
     */
    void checkProductId(@NonNull String productId) throws IapException {
        // Validity is decided by the client, not here; the rejected value is carried in the
        // exception.
        if (!isProductIdValid(productId)) {
            IapException error = IapExceptions.fromUnknownStoreCode(productId);
            reportError("CHECK_PRODUCT", error);
            throw error;
        }
    }

    /**
     * 상품이 구매 가능한 상태인지 확인한다.
     *
     * @param product 상품 정보
     */
    void checkProductForPurchase(@NonNull IapProduct product) throws IapException {
        // The active check runs first, so an inactive product fails as inactive and the second
        // check never runs for it.
        checkProductActive(product);
        checkProductId(product.getProductType());
    }

    /**
     * 주어진 값이 클라이언트에서 유효한지 확인한다.
     *
     * @param productId 확인할 값
     * @return 유효하면 {@code true}, 그 외에는 {@code false}
     */
    boolean isProductIdValid(@NonNull String productId) {
        return iapClient.isFeatureSupported(productId);
    }

    /**
     * 사용자 정보의 UserId를 리턴한다.
     *
     * @return 사용자 정보의 UserId, 사용자 정보가 없으면 {@code null}
     */
    @Nullable
    private String findUserId() {
        // Reads the user field once into a local so the null check and the getter see the same
        // reference.
        final IapUser currentUser = user;
        return currentUser != null ? currentUser.getAccountId() : null;
    }

    /**
     * BillingClient의 setup 결과를 받을 리스너를 등록하고, 그 결과를 주어진 {@link BaseService.SetupListener}에 전달한다.
     * setup에 실패하면 에러 로그를 남긴다.
     *
     * @param listener setup 결과를 전달받을 {@link BaseService.SetupListener}
     */
    @UiThread
    void startBillingSetup(@NonNull final BaseService.SetupListener listener) {
        // Installs a listener on the shared client, replacing whatever listener it held before
        // this call.
        iapClient.setListener(new IapService.Listener() {
            @Override
            public void onResult(@NonNull Result2 result) {
                if (result.isSuccess()) {
                    IapLogger.logError("GoogleIapTask", "Billing setup was successful.");
                } else {
                    IapLogger.logWarning("GoogleIapTask", "Failed to billing setup: " + result);
                    final IapException error = new IapException(result);
                    reportError("SETUP", error);
                }

                // The caller's listener is called for both success and failure, and only after any
                // failure has been reported.
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * 사용자 정보를 리턴한다. 사용자정보가 없으면 에러를 생성한다.
     *
     * @return 사용자 정보
     * @throws IapException 사용자 정보가 없는 경우
     */
    @NonNull
    IapUser requireUser() throws IapException {
        // A missing user is reported under CHECK_USER_ID and thrown; callers get no partial
        // result.
        final IapUser user = this.user;
        if (user == null) {
            final IapException error = IapExceptions.userIdNotRegistered;
            reportError("CHECK_USER_ID", error);
            throw error;
        }
        return user;
    }

    /**
     * 플랫폼(Google) 구매정보에서 상품 ID를 얻는다. 실패하면 에러 로그를 남긴다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @return 상품 ID
     * @throws IapException 상품 ID를 얻을 수 없는 경우
     */
    @NonNull
    String getProductId(@NonNull com.android.billingclient.api.Purchase purchase) throws IapException {
        // The exception from PurchaseHelper is reported with the purchase attached and then rethrown
        // unchanged.
        try {
            return PurchaseHelper.getSingleProductId(purchase);
        } catch (IapException e) {
            final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
            logExtraBuilder.setPurchase(purchase);
            reportFailure("CHECK_PRODUCT_ID_IN_PURCHASE", e, logExtraBuilder.build());
            throw e;
        }
    }

    /**
     * 주어진 상품 ID로 상품을 조회하고 상품정보 객체(ProductDetails)를 만들어 리턴한다.
     *
     * @param productId 상품 ID
     * @return 상품정보 객체(ProductDetails)
     * @throws IapException 조회 또는 생성에 실패한 경우
     */
    @NonNull
    @WorkerThread
    ProductDetails createProductDetails(@NonNull String productId) throws IapException {
        // The server product lookup must succeed before the Google lookup runs; each failure is
        // reported under its own code.
        final IapProduct product = queryProduct(productId);
        return createProduct(product, queryProductDetails(product));
    }

    /**
     * 플랫폼(Google) 구매정보에서 상품 ID를 얻는다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @return 상품 ID, 얻을 수 없으면 {@code null}
     */
    @Nullable
    String findProductId(@NonNull com.android.billingclient.api.Purchase purchase) {
        // The exception is swallowed here, but getProductId has already reported it, so a null
        // return still leaves an analytics record.
        try {
            return getProductId(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    /**
     * 클라이언트와 연동된 UserId가 있는지 확인한다. UserId가 없으면 에러를 생성한다.
     *
     * @throws IapException UserId가 없는 경우
     */
    void validateUserId() throws IapException {
        // The returned id is discarded; this is called only for its check and its possible
        // exception.
        requireUserId();
    }

    /**
     * 클라이언트와 연동된 UserId를 리턴한다. UserId가 없으면 에러를 생성한다.
     *
     * @return 클라이언트와 연동된 UserId
     * @throws IapException UserId가 없는 경우
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        final String userId = findUserId();
        // Both null and empty ids are rejected, so callers never build a request with a blank user
        // id.
        if (StringUtils.isNullOrEmpty(userId)) {
            final IapException error = IapExceptions.userIdNotRegistered;
            reportError("CHECK_USER_ID", error);
            throw error;
        }
        return userId;
    }

    /**
     * 플랫폼(Google)의 구매 목록을 조회한다.
     *
     * @param userId 조회에 사용할 값
     * @return 구매 정보 목록
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<com.android.billingclient.api.Purchase> queryPurchases(@NonNull String userId) throws IapException {
        // Failures are logged locally and sent to analytics, then rethrown so the calling task
        // still fails.
        try {
            return iapClient.queryPurchasesByType(userId);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query purchases: " + e);
            reportError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 플랫폼(Google)에서 상품 상세 정보 목록을 조회한다.
     *
     * @param productType 조회할 제품 타입
     * @param productIds 조회할 상품 ID List
     * @return 상품 상세 정보 목록
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> queryProductDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return iapClient.queryProductDetailsByIds(productType, productIds);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query product details list." + e);
            reportError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * 상품 목록을 조회한다.
     *
     * @return 상품 정보 목록
     * @throws IapException 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProductList() throws IapException {
        final ProductsQuery.ActivationInfoBuilder queryBuilder = ProductsQuery.builder();
        // Inactive products are left out of the list.
        queryBuilder.setActivated(true);
        final ProductsQuery query = queryBuilder.build();
        try {
            return iapClient.getProducts(query);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query product list." + e);
            reportError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * 현재 사용자의 미처리 구매건을 모두 조회한다.
     *
     * @return 미처리 구매 정보 목록
     * @throws IapException 사용자 id가 없거나 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryConsumablePurchases() throws IapException {
        // The user id is required before any request is built, so no server call is made without
        // one.
        final String userId = requireUserId();

        final OrderRequest.UserQueryBuilder requestBuilder = new OrderRequest.UserQueryBuilder();
        requestBuilder.setUserId(userId);
        final OrderRequest request = requestBuilder.build();
        try {
            return iapClient.queryPurchases(request);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query consumable purchases: " + e);
            reportError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 현재 사용자의 유효 구매건을 모두 조회한다.
     *
     * @return 유효 구매 정보 목록
     * @throws IapException 사용자 id가 없거나 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryActivatedPurchases() throws IapException {
        final String userId = requireUserId();

        final OrdersRequest.UserParamsBuilder requestBuilder = new OrdersRequest.UserParamsBuilder();
        requestBuilder.setUserId(userId);
        final OrdersRequest request = requestBuilder.build();
        try {
            return iapClient.queryOrders(request);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query activated purchases: " + e);
            reportError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 레거시 구매건을 재처리하는 태스크를 생성하는 팩토리를 리턴한다.
     */
    LegacyPurchaseTaskFactory newLegacyTaskFactory() {
        // Each call returns a new factory; it captures this task's client and user.
        return new LegacyPurchaseTaskFactory();
    }

    /**
     * 상품정보 객체(ProductDetails)를 만들어 리턴한다.
     *
     * @param product 상품정보
     * @param productDetails 상품 상세 정보
     * @return 상품정보 객체(ProductDetails)
     * @throws IapException 상품 상세 정보의 값이 0 이하인 경우
     */
    @NonNull
    ProductDetails createProduct(@NonNull IapProduct product, @NonNull SkuDetails productDetails) throws IapException {
        // A value of zero or below is rejected before conversion. This path throws without sending
        // an analytics report.
        if (productDetails.getPriceAmountMicros() <= 0) {
            throw IapExceptions.storeNotConnected;
        }
        return PurchaseHelper.convertProductDetails(product, productDetails);
    }

    /**
     * 예약된 구매건을 서버에서 검증한다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @param transaction 구매 예약 데이터
     * @return 서버로부터 얻은 구매정보 객체
     * @throws IapException 구매 검증에 실패한 경우
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    Purchase verifyPurchase(@NonNull com.android.billingclient.api.Purchase purchase,
                            @NonNull ReservedTransaction transaction) throws IapException {
        // The log extra is built once before the call so success and failure reports carry the
        // same purchase data.
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setPurchase(purchase);
        final PurchaseInfo logExtra = logExtraBuilder.build();
        try {
            final Purchase result = iapClient.createReservedPurchase(purchase,
                    transaction.getProductId(),
                    transaction.getPaymentSeq());
            IapLogger.logDebug("GoogleIapTask", "Purchase verification was successful: " + purchase);

            final String message = "Purchase verification was successful.";
            reportSuccess("VERIFY_PURCHASE", message, logExtra);
            return result;
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask", "Failed to verify purchase: " + ex);
            reportFailure("VERIFY_PURCHASE", ex, logExtra);
            throw ex;
        }
    }

    /**
     * 트랜잭션 종류에 따라 구매건을 서버에서 검증한다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @param transaction 구매 트랜잭션 데이터
     * @return 서버로부터 얻은 구매정보 객체
     * @throws IapException 구매 검증에 실패한 경우
     */
    @NonNull
    @WorkerThread
    Purchase verifyTransaction(@NonNull com.android.billingclient.api.Purchase purchase,
                               @NonNull IapTransaction transaction) throws IapException {
        // Only these two transaction kinds are handled. Any other kind throws
        // IllegalStateException, which is not an IapException, so IapException handlers do not
        // catch it.
        if (transaction instanceof ReservedTransaction){
            return verifyPurchase(purchase, (ReservedTransaction)transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifySubscription(purchase, (UnreservedTransaction)transaction);
        }

        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * 예약되지 않은 구매건을 서버에서 검증한다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @param transaction 구매 트랜잭션 데이터
     * @return 서버로부터 얻은 구매정보 객체
     * @throws IapException 구매 검증에 실패한 경우
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    Purchase verifySubscription(@NonNull com.android.billingclient.api.Purchase purchase, @NonNull UnreservedTransaction transaction) throws IapException {
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setPurchase(purchase);
        final PurchaseInfo logExtra = logExtraBuilder.build();
        try {
            // The price sent to the server is converted from micros with microsToAmount, the same
            // conversion used when reserving.
            final Purchase result = iapClient.createUnreservedPurchase(purchase,
                    transaction.getProductId(),
                    StoreUtils.microsToAmount(transaction.getPriceAmountMicros()),
                    transaction.getPriceCurrencyCode(),
                    transaction.getUserId());
            IapLogger.logDebug("GoogleIapTask", "Purchase verification was successful: " + purchase);

            final String message = "Purchase verification was successful.";
            reportSuccess("VERIFY_PURCHASE", message, logExtra);
            return result;
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask", "Failed to verify purchase: " + ex);
            reportFailure("VERIFY_PURCHASE", ex, logExtra);
            throw ex;
        }
    }

    /**
     * 상품정보 객체를 만들어 구매를 예약하고, 예약 정보인 Reservation 객체를 리턴한다.
     *
     * @param product 판매할 상품 정보
     * @param productDetails 상품 상세 정보
     * @param obfuscatedAccountId 클라이언트 계정 정보를 나타내는 문자열
     * @param developerPayload 개발자가 지정한 문자열
     * @param extras 구매정보에 지정할 사용자 정의 Key/Value
     * @return 예약 정보
     * @throws IapException 상품 정보 생성 또는 구매 예약에 실패한 경우
     * @see #reservePurchase(ProductDetails, String, String, Map)
     */
    @WorkerThread
    @NonNull
    Reservation reserveProduct(@NonNull IapProduct product,
                               @NonNull SkuDetails productDetails,
                               @NonNull String obfuscatedAccountId,
                               @Nullable String developerPayload,
                               @Nullable Map<String, String> extras) throws IapException {
        ProductDetails productItem = createProduct(product, productDetails);
        return reservePurchase(productItem, obfuscatedAccountId, developerPayload, extras);
    }

    /**
     * 구매 예약을 요청하고, 예약 정보인 Reservation 객체를 리턴한다.
     *
     * @param product 판매할 상품 정보
     * @param obfuscatedAccountId 클라이언트 계정 정보를 나타내는 문자열
     * @param developerPayload 개발자가 지정한 문자열
     * @param extras 구매정보에 지정할 사용자 정의 Key/Value
     * @return 예약 정보
     * @throws IapException 사용자 id가 없거나 구매 예약에 실패한 경우
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    Reservation reservePurchase(@NonNull ProductDetails product,
                                @NonNull String obfuscatedAccountId,
                                @Nullable String developerPayload,
                                @Nullable Map<String, String> extras) throws IapException {
        // The user id is checked outside the try, so a missing id is reported as CHECK_USER_ID,
        // not as a RESERVE_PURCHASE failure.
        final String userId = requireUserId();
        try {
            final PurchaseRequest.ProductDetailsBuilder requestBuilder = PurchaseRequest.builder();
            requestBuilder.setProductId(product.getProductId());
            requestBuilder.setProductType(product.getProductType());
            // The price comes from the product's micros amount through microsToAmount, as in
            // verifySubscription.
            requestBuilder.setPrice(StoreUtils.microsToAmount(product.getPriceAmountMicros()));
            requestBuilder.setCurrencyCode(product.getPriceCurrencyCode());
            requestBuilder.setUserId(userId);
            requestBuilder.setCountryCode(GoogleIapStore.getCountryCode(iapClient.getContext()));
            requestBuilder.setExtraPayload(developerPayload);
            requestBuilder.setExtras(extras);
            final PurchaseRequest request = requestBuilder.build();

            final Reservation reservation = iapClient.purchase(request);
            IapLogger.logDebug("GoogleIapTask", "Purchase reservation was successful: " + product.getProductId());

            final String message = "Purchase reservation was successful.";
            PurchaseInfo.Builder extraBuilder = PurchaseInfo.builder();
            extraBuilder.setReceipt(reservation);
            reportSuccess("RESERVE_PURCHASE", message, extraBuilder.build());
            return reservation;
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask", "Failed to reserve purchase." + ex);

            // No reservation exists on failure, so the failure report carries the product details
            // instead.
            final PurchaseInfo.Builder extraBuilder = PurchaseInfo.builder();
            extraBuilder.setProduct(product);
            reportFailure("RESERVE_PURCHASE", ex, extraBuilder.build());
            throw ex;
        }
    }

    /**
     * 주어진 상품 ID에 대한 상품 정보를 리턴한다.
     *
     * @param productId 조회할 상품 ID
     * @return 상품 정보
     * @throws IapException 조회에 실패한 경우
     */
    @NonNull
    @WorkerThread
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        final ProductsQuery.ActivationInfoBuilder queryBuilder = ProductsQuery.builder();
        // Inactive products are excluded, as in queryProductList.
        queryBuilder.setActivated(true);
        ProductsQuery query = queryBuilder.build();
        try {
            return iapClient.getProduct(query, productId);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query product." + e);

            final PurchaseInfo.Builder extraBuilder = PurchaseInfo.builder();
            extraBuilder.setPayload(productId);

            reportFailure("QUERY_PRODUCT", e, extraBuilder.build());
            throw e;
        }
    }

    /**
     * 플랫폼(Google)에서 주어진 상품에 대한 상품 상세 정보를 조회한다.
     *
     * @param product 조회할 상품 정보
     * @return 상품 상세 정보
     * @throws IapException 조회에 실패한 경우
     */
    @NonNull
    @WorkerThread
    SkuDetails queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The server-side product type is converted by PurchaseHelper before it is passed to the
            // billing query.
            return iapClient.queryProductDetails(PurchaseHelper.getProductRequestType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query product details list." + e);
            reportError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * 구매 예약된 상품 구매건의 구글 결제 창을 표시한다.
     *
     * @param activity 구글 결제 창을 표시할 현재 Activity
     * @param product 구글 스토어에 등록된 상품 세부 정보
     * @param reservation 구매를 예약한 정보
     * @throws IapException 결제 파라미터 생성에 실패했거나 사용자 정보가 없는 경우, 결제 창을 표시하는데 문제가 발생한 경우
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails product, @NonNull Reservation reservation) throws IapException {
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setReceipt(reservation);
        final PurchaseInfo logExtra = logExtraBuilder.build();
        // The LAUNCH_PURCHASE event is reported before the params are built, so it appears even
        // when a later step fails.
        reportSuccess("LAUNCH_PURCHASE", "Launch purchase flow(" + product.getSku() + ").", logExtra);
        final IapProfile params;

        try {
            final IapProfile.IapProfileBuilder paramsBuilder = IapProfile.builder();
            paramsBuilder.setProductType(reservation.getProductType());
            paramsBuilder.setSequence(reservation.getPaymentSeq());
            params = paramsBuilder.build();
        } catch (JSONException e) {
            // A JSON error while building params is wrapped as an IapException and reported with
            // the reservation attached.
            final IapException error = IapExceptions.fromNetworkError(e);
            reportFailure("LAUNCH_PURCHASE", error, logExtra);
            throw error;
        }

        final ReservedTransaction.ReservedTransactionBuilder builder = IapTransactionFactory.newReservedBuilder(params);
        builder.setProductId(reservation.getProductId());
        // requireUser can still throw here, after LAUNCH_PURCHASE has already been reported as a
        // success.
        builder.setObfuscatedAccountId(requireUser().getObfuscatedAccountId());
        final ReservedTransaction transaction = builder.build();

        // The transaction passed on carries the profile, the reservation's product id and the
        // user's obfuscated account id.
        iapClient.launchPurchaseFlow(activity, product, transaction);
    }

    /**
     * 구매한 아이템의 Acknowledge 처리를 수행한다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @throws IapException 구매 확인 중 문제가 있는 경우
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull com.android.billingclient.api.Purchase purchase) throws IapException {
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setPurchase(purchase);
        final PurchaseInfo logExtra = logExtraBuilder.build();
        try {
            iapClient.acknowledgePurchase(purchase);
            IapLogger.logDebug("GoogleIapTask","Purchase acknowledgement was successful: " + purchase.getSkus());

            final String message = "Purchase acknowledgement was successful.";
            reportSuccess("ACKNOWLEDGE_PURCHASE", message, logExtra);
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask","Failed to acknowledge purchase: " + ex);
            reportFailure("ACKNOWLEDGE_PURCHASE", ex, logExtra);
            throw ex;
        }
    }

    /**
     * 구매한 아이템을 소비 처리한다.
     *
     * @param purchase 플랫폼(Google) 구매정보
     * @throws IapException 소비 처리 중 문제가 있는 경우
     */
    @WorkerThread
    void consumePurchase(@NonNull com.android.billingclient.api.Purchase purchase) throws IapException {
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setPurchase(purchase);
        final PurchaseInfo logExtra = logExtraBuilder.build();

        try {
            iapClient.consumePurchase(purchase);
            IapLogger.logDebug("GoogleIapTask", "Purchase consumption was successful: " + purchase.getSkus());

            final String message = "Purchase consumption was successful.";
            reportSuccess("CONSUME_PURCHASE", message, logExtra);
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask", "Failed to consume purchase: " + ex);
            reportFailure("CONSUME_PURCHASE", ex, logExtra);
            throw ex;
        }
    }

    /**
     * 구매정보의 accessToken으로 구매 상태를 VERIFY_COMPLETED로 변경한다.
     *
     * @param purchase 구매정보
     * @throws IapException 상태 변경에 실패한 경우 (결과 코드 104 제외)
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull Purchase purchase) throws IapException {
        final PurchaseInfo.Builder logExtraBuilder = PurchaseInfo.builder();
        logExtraBuilder.setSession(purchase);
        final PurchaseInfo logExtra = logExtraBuilder.build();

        final ConsumeRequest.PurchaseStatusBuilder requestBuilder = ConsumeRequest.builder();
        requestBuilder.setAccessToken(purchase.getAccessToken());
        requestBuilder.setPurchaseStatus("VERIFY_COMPLETED");
        final ConsumeRequest request = requestBuilder.build();
        // A failed status change is always reported, but only code 104 lets the method return
        // normally.
        try {
            iapClient.consume(request);
            IapLogger.logDebug("GoogleIapTask", "Purchase status changing was successful: " + purchase.getProductId());

            final String message = "Purchase status changing was successful.";
            reportSuccess("CHANGE_PURCHASE_STATUS", message, logExtra);
        } catch (IapException ex) {
            IapLogger.logWarning("GoogleIapTask", "Failed to change purchase status: " + ex);
            reportFailure("CHANGE_PURCHASE_STATUS", ex, logExtra);

            // 결과 코드가 104인 경우에는 예외를 던지지 않는다.
            if (ex.getResult().getCode() != 104) {
                throw ex;
            }
        }
    }

    /*
         현재 사용자의 구독 상태 목록을 조회하는 태스크
         실패시 오류 로그를 남긴다.
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> querySubscriptionStatus(boolean expired) throws IapException {
        // The user id is required before the request is built; expired is passed through as the
        // include-expired flag.
        final String userId = requireUserId();
        final ProductsRequest.SubscriptionQueryBuilder requestBuilder = ProductsRequest.builder();
        requestBuilder.setUserId(userId);
        requestBuilder.setIncludeExpired(expired);

        final ProductsRequest request = requestBuilder.build();
        try {
            return iapClient.queryProducts(request);
        } catch (IapException e) {
            IapLogger.logWarning("GoogleIapTask", "Failed to query subscriptions status: " + e);
            reportError("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    @NonNull
    String[] getProductTypes() {
        return iapClient.getSupportedFeatures();
    }

    /**
     * 에러를 Analytics에 전송한다.
     *
     * @param errorCode 이벤트가 발생한 곳의 에러 코드
     * @param e 에러
     */
    private void reportError(@NonNull String errorCode, @NonNull IapException e) {
        // A null exception message is sent as an empty string.
        logger.logError(taskName,
                errorCode, StringUtils.nullToEmpty(e.getMessage()), user, e);
    }

    /**
     * 에러를 추가 필드와 함께 Analytics에 전송한다.
     *
     * @param errorCode 이벤트가 발생한 곳의 에러 코드
     * @param e 에러
     * @param logExtra 추가 필드
     */
    void reportFailure(@NonNull String errorCode, @NonNull IapException e,
                       @NonNull PurchaseInfo logExtra){
        logger.logErrorDetail(taskName,
                errorCode, StringUtils.nullToEmpty(e.getMessage()), user, e, logExtra);
    }

    /**
     * 성공한 결과 정보를 Analytics에 전송한다.
     *
     * @param msgCode 이벤트가 발생한 곳의 메시지 코드
     * @param msg 발생한 메시지 내용
     * @param logExtra 추가 필드
     */
    void reportSuccess(@NonNull String msgCode,
                       @NonNull String msg,
                       @NonNull PurchaseInfo logExtra) {
        logger.logPurchaseEvent(taskName,
                msgCode,
                msg,
                user,
                logExtra);
    }

    /**
     * IAP 동작에 대한 경고 정보를 Analytics에 전송한다.
     *
     * @param msgCode 이벤트가 발생한 곳의 메시지 코드
     * @param msg 발생한 경고 메시지 내용
     * @param e 경고 상태
     */
    void reportWarning(@NonNull String msgCode, @NonNull String msg, @NonNull IapException e) {
        // Warnings go through the same error logger as reportError, but with the caller's own
        // message, not the exception's.
        logger.logError(taskName, msgCode, msg, user, e);
    }

    /**
     * 정보성 이벤트를 Analytics에 전송한다.
     *
     * @param msgCode 이벤트가 발생한 곳의 메시지 코드
     * @param msg 발생한 이벤트 메시지 내용
     */
    void reportInfo(@NonNull String msgCode, @NonNull String msg) {
        logger.logEvent(taskName, msgCode, msg, user);
    }

    /**
     * Legacy Task Factory
     */
    class LegacyPurchaseTaskFactory {
        /**
         * The legacy task reuses this task's client and user.
         */
        IapTask<List<PurchaseResult>> createReprocessLegacyPurchasesTask() {
            return new ReprocessLegacyPurchasesTask(iapClient, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }
}
