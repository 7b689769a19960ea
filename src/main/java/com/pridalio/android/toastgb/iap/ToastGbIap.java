/*
 * Wires store-specific IapModules from a configuration and routes their purchase results back to
 * callers. initialize disposes any previous module container, builds a new one, and on the main
 * thread gives every module the shared purchasesUpdatedListener; purchase, the request methods and
 * getModule then look modules up by store code and throw if initialize has not run. One pending
 * purchase at a time is tracked through purchaseInProgress plus storeCode, productId and
 * purchaseResponseListener, guarded by lock. When a module reports results, at most one claimed
 * result goes to the pending response listener and clears that state, and the rest go to
 * purchaseUpdatedListener.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.BaseUrlHolder;
import com.cynovio.android.util.MainThread;
import com.cynovio.android.util.Preconditions;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 인앱 결제 기능을 담당하는 클래스 입니다.
 */
public final class ToastGbIap {

    /**
     * Null until initialize runs; getModule throws IllegalStateException while it is null, and
     * re-initializing replaces it.
     */
    @Nullable
    public static IapModuleContainer moduleContainer;

    /**
     * Receives every result not claimed by the pending purchase; while null those results are
     * dropped.
     */
    @Nullable
    public static ToastGbIapPurchaseUpdatedListener purchaseUpdatedListener;
    /**
     * Set by purchase and cleared once the claimed result is delivered, so non-null means a
     * purchase is waiting for its response.
     */
    @Nullable
    public static ToastGbIapPurchaseResponseListener purchaseResponseListener;

    /**
     * Store and product of the pending purchase, compared case-insensitively against what modules
     * report.
     */
    @Nullable
    public static String storeCode;
    @Nullable
    public static String productId;

    /**
     * Set at the end of initialize even when module initialization threw; the shown code never
     * resets it.
     */
    public static boolean initialized;
    /**
     * Guards the three pending-purchase fields between purchase and the module callback.
     */
    public static final Object lock = new Object();
    public static final ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener = new ToastGbIapPurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull String storeCode, @NonNull List<ToastGbIapPurchaseResult> resultList) {

            // -1 means no result in this batch claims the pending purchase.
            int purchaseIndex = -1;

            // With no pending purchase storeCode is null, equalsIgnoreCase returns false, and the
            // whole batch goes to the updated listener.
            if (storeCode.equalsIgnoreCase(ToastGbIap.storeCode)) {
                // Find failure.
                purchaseIndex = ToastGbIap.findFailureIndex(resultList);

                // A failure is claimed before any product match, even if it belongs to another
                // product: for [success A, failure B, success C] with product C pending, index 1
                // is claimed.
                if (purchaseIndex == -1 && productId != null) {
                    purchaseIndex = ToastGbIap.findProductIndex(resultList, productId);
                }
            }

            if (purchaseIndex != -1) {
                ToastGbIapPurchaseResult result = resultList.get(purchaseIndex);

                // Checked under lock; if the response listener is already null, the claimed result
                // is still removed below and reaches neither listener.
                synchronized (lock) {
                    if (purchaseResponseListener != null) {
                        purchaseResponseListener.onPurchaseResponse(storeCode, result, result.getPurchase());

                        // State is cleared only after the listener returns, so a purchase call
                        // made from inside the listener still sees purchaseInProgress set and gets
                        // ToastGbInProgressException.
                        productId = null;
                        ToastGbIap.storeCode = null;
                        purchaseResponseListener = null;

                        purchaseInProgress.set(false);
                    }
                }

                // Removes the claimed entry from the caller's list, so the list handed in by the
                // module must be modifiable.
                resultList.remove(purchaseIndex);
            }

            // Remaining results go to the purchase updated listener.
            if (!resultList.isEmpty()) {
                // Each remaining result is delivered separately, in list order.
                ToastGbIap.dispatchPurchasesUpdated(storeCode, resultList);
            }
        }
    };

    /**
     * Gate allowing one purchase at a time; set in purchase and cleared only when a claimed result
     * is delivered to a response listener.
     */
    public static final AtomicBoolean purchaseInProgress = new AtomicBoolean();

    /**
     * SDK 라이브러리를 초기화 합니다.
     *
     * @param configuration In-app 구성 객체
     */
    public static synchronized void initialize(@NonNull ToastGbIapConfiguration configuration) {
        Preconditions.checkNotNull(configuration, "ToastGbIapConfiguration cannot be null.");

        // Re-initializing disposes the old modules on the main thread before new ones are created;
        // an interrupt during that wait is printed and initialization goes on.
        if (moduleContainer != null) {
            try {
                ToastGbIap.disposeModules(moduleContainer);
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
            }
        }

        // Applied before the modules are created; a null forced URL is passed through as is.
        BaseUrlHolder.setBaseUrl(configuration.getForcedUrl());

        moduleContainer = IapModuleContainer.create(configuration);
        // Exceptions from module initialization are printed and swallowed, so initialized still
        // becomes true.
        try {
            ToastGbIap.initializeModules(moduleContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initialized = true;
    }

    /**
     * 이 클래스가 초기화 되었는지 검사합니다.
     *
     * @return 초기화 여부
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * 구매 요청.
     *
     * @param activity 액티비티
     * @param storeCode 스토어 코드
     * @param params 구매 설정
     * @param responseListener 리스너
     * @throws ToastGbInProgressException 진행 중인 요청과 충돌하는 경우 예외 발생
     */
    public static void purchase(@NonNull Activity activity,
            @NonNull String storeCode,
            @NonNull ToastGbIapPurchaseFlowParams params,
            @NonNull ToastGbIapPurchaseResponseListener responseListener)
            throws ToastGbInProgressException {
        // compareAndSet lets only one caller through; if getModule or launchPurchaseFlow throws
        // afterwards, the flag stays set until a claimed result is delivered.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw new ToastGbInProgressException("User already processing the purchase order.");
        }

        // Pending state is recorded before the flow is launched so the callback can match results
        // that arrive from it.
        synchronized (lock) {
            purchaseResponseListener = responseListener;
            ToastGbIap.storeCode = storeCode;
            ToastGbIap.productId = params.getProductId();
        }

        IapModule module = getModule(storeCode);
        module.launchPurchaseFlow(activity, params);
    }

    /**
     * 활성화된 구매 목록 요청.
     *
     * @param activity     액티비티
     * @param storeCode    스토어 코드
     * @param responseListener 리스너
     */
    public static void requestActivatedPurchases(@Nullable Activity activity,
                                                 @NonNull String storeCode,
                                                 @NonNull ToastGbIapPurchasesResponseListener responseListener) {
        // Results of these request methods go straight to the given listener and never touch the
        // pending-purchase state.
        IapModule module = getModule(storeCode);
        module.requestActivatedPurchases(activity, responseListener);
    }

    /**
     * 사용 가능한 구매 요청.
     *
     * @param activity     액티비티
     * @param storeCode    스토어 코드
     * @param responseListener 리스너
     */
    public static void requestConsumablePurchases(@Nullable Activity activity,
                                                  @NonNull String storeCode,
                                                  @NonNull ToastGbIapPurchasesResponseListener responseListener) {
        IapModule module = getModule(storeCode);
        module.requestConsumablePurchases(activity, responseListener);
    }

    /**
     * {@link ToastGbIapProductDetails 제품 상세 정보}를 요청합니다.
     *
     * @param activity    액티비티
     * @param storeCode   스토어 코드
     * @param listener 리스너
     */
    public static void requestProductDetails(@Nullable Activity activity,
                                             @NonNull String storeCode,
                                             @NonNull ToastGbIapProductDetailsResponseListener listener) {
        IapModule module = getModule(storeCode);
        module.requestProductDetails(activity, listener);
    }

    /**
     * {@link #requestSubscriptionsStatus(Activity, String, boolean, ToastGbIapSubscriptionsStatusResponseListener)}
     */
    public static void requestSubscriptionsStatus(@Nullable Activity activity,
                                                  @NonNull String storeCode,
                                                  @NonNull ToastGbIapSubscriptionsStatusResponseListener listener) {
        // Defaults checkPendingTransaction to false.
        requestSubscriptionsStatus(activity, storeCode, false, listener);
    }

    /**
     * {@link ToastGbIapSubscriptionStatus 구독 상태}를 요청합니다.
     *
     * @param activity    액티비티
     * @param storeCode   스토어 코드
     * @param listener 리스너
     */
    public static void requestSubscriptionsStatus(@Nullable Activity activity,
                                                  @NonNull String storeCode,
                                                  boolean checkPendingTransaction,
                                                  @NonNull ToastGbIapSubscriptionsStatusResponseListener listener) {
        IapModule module = getModule(storeCode);
        module.requestSubscriptionsStatus(activity, checkPendingTransaction, listener);
    }

    /**
     * 라이브러리 구매 이벤트 리스너를 등록합니다.
     *
     * @param listener the listener
     */
    public synchronized static void setPurchaseUpdatedListener(@Nullable ToastGbIapPurchaseUpdatedListener listener) {
        // Synchronized on the class like notifyPurchaseUpdated, so swapping the listener cannot
        // interleave with a dispatch loop.
        purchaseUpdatedListener = listener;
    }

    public static String getStoreCode() {
        return storeCode;
    }

    public static String getProductId() {
        return productId;
    }

    public static Object getLock() {
        return lock;
    }

    public static ToastGbIapPurchaseResponseListener getPurchaseResponseListener() {
        return purchaseResponseListener;
    }

    public static AtomicBoolean getPurchaseInProgress() {
        return purchaseInProgress;
    }

    public static ToastGbIapPurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * These setters write without taking lock and return the value passed in.
     */
    public static String setStoreCode(String storeCode) {
        ToastGbIap.storeCode = storeCode;
        return storeCode;
    }

    public static String setProductId(String productId) {
        ToastGbIap.productId = productId;
        return productId;
    }

    public static ToastGbIapPurchaseResponseListener setPurchaseResponseListener(ToastGbIapPurchaseResponseListener purchaseResponseListener) {
        ToastGbIap.purchaseResponseListener = purchaseResponseListener;
        return purchaseResponseListener;
    }

    /**
     * Synchronized on the class, so lookups wait while initialize is replacing the container.
     */
    @NonNull
    public synchronized static IapModule getModule(@NonNull String storeCode) {
        if (moduleContainer == null) {
            throw new IllegalStateException(
                    "The in-app purchase service is not valid. You must activate the service by calling ToastGbIap.initialize().");
        }

        return moduleContainer.get(storeCode);
    }

    /**
     * Accepts a raw List and casts it unchecked; elements that are not ToastGbIapPurchaseResult
     * fail only when read.
     */
    public static int findFailureIndex(List resultList) {
        return ToastGbIap.getFailureIndex((List<ToastGbIapPurchaseResult>) resultList);
    }

    /**
     * A null listener drops the batch; otherwise each result is passed in order while holding the
     * class monitor.
     */
    public synchronized static void notifyPurchaseUpdated(@NonNull String storeCode, @NonNull List<ToastGbIapPurchaseResult> resultList) {
        if (purchaseUpdatedListener != null) {
            for (int i = 0; i < resultList.size(); i++) {
                purchaseUpdatedListener.onPurchaseUpdated(storeCode, resultList.get(i));
            }
        }
    }

    public static int findProductIndex(List resultList, String productId) {
        return ToastGbIap.indexOfProductId((List<ToastGbIapPurchaseResult>) resultList, productId);
    }

    public static void dispatchPurchasesUpdated(String storeCode, List resultList) {
        ToastGbIap.notifyPurchaseUpdated(storeCode, resultList);
    }

    /**
     * Returns the first failed result's index, or -1 for an empty list or one with no failures.
     */
    public static int getFailureIndex(@NonNull List<ToastGbIapPurchaseResult> resultList) {
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i).isFailure()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only successful results with a non-null purchase count, matched on product ID ignoring case;
     * for ["abc" success, "ABC" success] and "Abc", index 0 is returned.
     */
    public static int indexOfProductId(@NonNull List<ToastGbIapPurchaseResult> resultList,
                                       @NonNull String productId) {
        for (int i = 0; i < resultList.size(); i++) {
            ToastGbIapPurchaseResult result = resultList.get(i);

            if (result.isSuccess()) {
                ToastGbIapPurchase purchase = result.getPurchase();
                if (purchase != null && purchase.getProductId().equalsIgnoreCase(productId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Runs on the main thread and blocks until done; each module gets the debug flag and the
     * shared listener before initialize, so results it reports from then on already reach
     * purchasesUpdatedListener.
     */
    public static void initializeModules(@NonNull final IapModuleContainer container) throws InterruptedException {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (IapModule module : container.getAll()) {
                    module.setDebugMode(com.cynovio.android.CynoVioSdk.isDebugMode());
                    module.setPurchasesUpdatedListener(getPurchasesUpdatedListener());
                    module.initialize();
                }
            }
        });
    }

    /**
     * Blocks until every module's dispose has run on the main thread.
     */
    public static void disposeModules(@NonNull final IapModuleContainer container) throws InterruptedException {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (IapModule module : container.getAll()) {
                    module.dispose();
                }
            }
        });
    }

    /**
     * Off the main thread, the runnable is posted to it and the caller blocks on a private
     * monitor until the runnable has run and notified it. Otherwise the runnable runs inline on
     * the current thread. Either way the method returns only after the runnable has finished.
     */
    public static void runOnMainThread(@NonNull final Runnable runnable) throws InterruptedException {
        if (!MainThread.isMainThread()) {
            final Object waitLock = new Object();

            MainThread.runDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (waitLock) {
                        runnable.run();
                        waitLock.notify();
                    }
                }
            }, 0);

            synchronized (waitLock) {
                waitLock.wait();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * 이 SDK의 버전을 반환합니다.
     *
     * @return 이 SDK의 버전String 값
     */
    public static String getSdkVersion() {
        // Returned as a fixed literal rather than read from build data.
        return "0.20.0";
    }
}
