/*
 * Fetches subscription status events for the current user through querySubscriptionStatus after
 * validating the user id, passing on the activeOnly flag set at construction. A non-empty result
 * is reported as QUERY_SUBSCRIPTIONS_STATUS with the events attached, and an empty one is returned
 * without a report.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.ProductDetail;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;

import java.util.List;

class QuerySubscriptionsStatusTask extends AbstractGoogleIapTask<List<ProductDetail>> {

    /**
     * Fixed for each task instance and passed unchanged to querySubscriptionStatus.
     */
    private final boolean activeOnly;

    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user, boolean activeOnly) {
        super(iapClient, "QUERY_SUBSCRIPTIONS_STATUS", user);
        this.activeOnly = activeOnly;
    }

    /**
     * 사용자의 구독 상태 정보를 반환합니다.
     *
     * @return 구독 상태 이벤트 리스트
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    public List<ProductDetail> executeSubscriptionsStatusQuery() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the subscriptions status query task.");
        // If validateUserId throws, no status query is made.
        validateUserId();

        List<ProductDetail> subscriptionEvents = querySubscriptionStatus(activeOnly);

        IapLogger.logDebug("GoogleIapTask", "Subscriptions status query was successful: " + subscriptionEvents);

        if (!subscriptionEvents.isEmpty()) {
            PurchaseInfo.Builder builder = PurchaseInfo.builder();
            builder.setEvents(subscriptionEvents);

            // The count is the number of events, so three events give "Subscriptions status query
            // was successful(3 purchases)."
            String message = "Subscriptions status query was successful("
                    + subscriptionEvents.size() + " purchases)."
                    ;
            reportSuccess("QUERY_SUBSCRIPTIONS_STATUS", message, builder.build());
        }
        return subscriptionEvents;
    }

    @Override
    @NonNull
    @WorkerThread
    public List<ProductDetail> call() throws IapException {
        return executeSubscriptionsStatusQuery();
    }
}
