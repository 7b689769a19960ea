package com.cynovio.android.iap.google;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Result2;

import java.util.List;

/**
 * App In Purchase의 여러 기능을 제공하는 태스크를 생성하는 서비스이다.
 *
 * 작업(work)의 결과를 가져올 수 있도록 태스크(Task)를 통해 각 메서드를 제공한다.
 */
public class GoogleIapTaskFactory {
    @NonNull
    private final GoogleIapClient iapClient;

    /**
     * Instances are created only through create().
     */
    private GoogleIapTaskFactory(@NonNull GoogleIapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * {@link GoogleIapTaskFactory} 클래스의 인스턴스를 생성한다.
     *
     * @param iapClient 클라이언트 인스턴스
     * @return 새 {@link GoogleIapTaskFactory} 인스턴스
     */
    public static GoogleIapTaskFactory create(@NonNull GoogleIapClient iapClient) {
        // Each call returns a new factory bound to the given client.
        return new GoogleIapTaskFactory(iapClient);
    }

    /**
     * Google Play의 결제 창을 표시하는 {@link IapTask}를 생성한다.
     *
     * @param activity      Purchase Flow Screen을 열기 위해 전달할 Current Activity
     * @param user          사용자 정보
     * @param params        구매에 대한 파라미터
     * @return 구매 결제 창을 표시하기 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull final Activity activity,
                                                               @Nullable IapUser user,
                                                               @NonNull PurchaseFlowParams params) {
        // The flow params are unpacked here; the task keeps the product id, payload and extras but
        // not the params object.
        return new LaunchPurchaseFlowTask(iapClient, activity, user,
                params.getProductId(), params.getDeveloperPayload(), params.getExtras());
    }

    /**
     * 사용자를 로그인 처리하는 {@link IapTask}를 생성한다.
     *
     * @param user 사용자 정보
     * @return 사용자 로그인을 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<Void> createLoginTask(@Nullable IapUser user) {
        // The user may be null; the task decides how to handle that when it runs.
        return new LoginTask(iapClient, user);
    }

    /**
     * 구매건을 복원하는 작업을 수행할 수 있도록 해주는 {@link IapTask}를 생성한다.
     *
     * @param user  사용자 정보
     * @param result 결과 정보
     * @param purchases 복원할 구매 리스트
     * @return 구매를 복원하기 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<List<PurchaseResult>> createRestorePurchasesTask(@Nullable IapUser user,
                                                                              @NonNull Result2 result,
                                                                              @Nullable List<GoogleIapClient.UpdatedPurchase> purchases) {
        // The setup result and the purchase list are passed through as given; the list may be
        // null.
        return new UpdatePurchasesTask(iapClient, user, result, purchases);
    }

    /**
     * Creates a task that hands the billing setup result to the given listener.
     */
    @NonNull
    public IapTask<Void> createListenerTask(@Nullable IapUser user,
                                                     @NonNull BaseService.SetupListener listener) {
        return new SetupTask(iapClient, user, listener);
    }

    /**
     * 구독 건의 상태를 조회하는 {@link IapTask}를 생성한다.
     *
     * @param user  사용자 정보
     * @param includeExpired 만료된 구독도 구독건 목록에 포함할지 여부
     * @return 구독 구매건 상태 조회를 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<List<ProductDetail>> createSubscriptionStatusTask(@Nullable IapUser user,
                                                                                  boolean includeExpired) {
        // includeExpired controls whether expired subscriptions are included in the status list.
        return new QuerySubscriptionsStatusTask(iapClient, user, includeExpired);
    }

    /**
     * 상품의 상세정보와 상품 목록을 조회하는 {@link IapTask}를 생성한다.
     *
     * @param user 사용자 정보
     * @return 상품 정보 조회를 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<Pair<List<ProductDetails>, List<IapProduct>>> createProductsWithPurchasesTask(
            @Nullable IapUser user) {
        // Each created task shares this factory's client.
        return new QueryProductsTask(iapClient, user);
    }

    /**
     * 미처리 구매건을 조회하는 {@link IapTask}를 생성한다.
     *
     * @param user 사용자 정보
     * @return 미처리 구매 조회를 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<List<Purchase>> createConsumablePurchasesTask(@Nullable IapUser user) {
        // A null user makes the task fail at its user-id check, not here.
        return new QueryConsumablePurchasesTask(iapClient, user);
    }


    /**
     * 현재 유효한 구매건을 조회하는 {@link IapTask}를 생성한다.
     *
     * @param user 사용자 정보
     * @return 유효 구매 조회를 위한 {@link IapTask}
     */
    @NonNull
    public IapTask<List<Purchase>> createActivatedPurchasesTask(@Nullable IapUser user) {
        // As with the consumable task, the user id is checked only when the task runs.
        return new QueryActivatedPurchasesTask(iapClient, user);
    }
}
