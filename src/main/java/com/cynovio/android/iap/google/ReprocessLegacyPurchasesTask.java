/*
 * Replays purchases stored in the local legacy database through processPurchase, collecting one
 * PurchaseResult per record. A record is deleted by payment sequence when its processing succeeds
 * or fails with code 8, so it is not replayed on the next run. All other records stay in the
 * database for a later run.
 */
package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.Result2;
import com.cynovio.android.iap.PurchaseResult;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.legacy.LegacyDatabase;

import java.util.ArrayList;
import java.util.List;

class ReprocessLegacyPurchasesTask extends PurchaseTask<List<PurchaseResult>> {

    @NonNull
    private final Context context;

    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName,
                                 @Nullable IapUser user) {
        super(iapClient, taskName, user);
        // The context is kept so that each run can open the legacy database.
        this.context = iapClient.getContext();
    }

    /**
     * 로컬 DB에 저장된 레거시 결제건을 재처리한다.
     *
     * @return 구매 결과 리스트
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    public List<PurchaseResult> reprocessLegacyPurchases() throws IapException {
        IapLogger.logDebug("GoogleIapTask", "Execute the legacy purchases reprocessing task.");
        // A new database helper is created on every run.
        LegacyDatabase purchaseDatabase = new LegacyDatabase(context);
        List<LegacyDatabase.PurchaseRecord> purchaseRecords = purchaseDatabase.queryPurchases();
        // A null record list counts as zero records: nothing is reported or processed, and an
        // empty list is returned.
        IapLogger.logDebug("GoogleIapTask", ((purchaseRecords != null) ? purchaseRecords.size() : 0) + " legacy purchases exist.");

        List<PurchaseResult> purchaseResultList = new ArrayList<>();
        if (purchaseRecords != null) {
            // The info report is made only when records exist.
            if (!purchaseRecords.isEmpty()) {
                reportInfo("REPROCESS_LEGACY_PURCHASES",
                        "Reprocess legacy purchases(" + purchaseRecords.size() + " purchases).");
            }

            for (LegacyDatabase.PurchaseRecord record : purchaseRecords) {
                // The stored signed receipt is processed like a live purchase. Since no
                // transaction is passed, it goes through full resolution.
                com.android.billingclient.api.Purchase billingPurchase = record.getSignedReceipt();
                IapLogger.logDebug("GoogleIapTask", "Legacy purchase: " + billingPurchase);

                PurchaseResult purchaseResult;
                try {
                    Purchase purchase = processPurchase(billingPurchase, null);
                    purchaseResult = new PurchaseResult(Result2.success(), purchase);
                } catch (IapException e) {
                    IapLogger.logWarning("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);
                    purchaseResult = new PurchaseResult(e);
                }

                // 성공했거나 결과 코드가 8인 결제건은 로컬 DB에서 제거
                if (purchaseResult.isSuccess() || purchaseResult.getCode() == 8) {
                    // Deletion happens per record inside the loop. For example, with three records
                    // where only the second fails with a code other than 8, the first and third
                    // are deleted and all three results are returned.
                    String paymentSequence = record.getPaymentSeq();
                    IapLogger.logDebug("GoogleIapTask",
                            "Delete the legacy purchase(" + paymentSequence + ") in the database.");
                    reportInfo("REPROCESS_LEGACY_PURCHASES",
                            "Delete the legacy purchase(" + paymentSequence + ") in the database.");
                    purchaseDatabase.deletePurchase(paymentSequence);
                }

                // Every record yields a result, whether it was deleted or not.
                purchaseResultList.add(purchaseResult);
            }
        }

        IapLogger.logDebug("GoogleIapTask", "Legacy purchases reprocessing task finished: " + purchaseResultList);
        return purchaseResultList;
    }

    @NonNull
    @Override
    @WorkerThread
    public List<PurchaseResult> call() throws IapException {
        return reprocessLegacyPurchases();
    }
}
