/*
 * Turns a Google Play billing purchase into a verified Purchase. It first resolves an
 * IapTransaction that names the product type, product and user, then runs the pending check,
 * acknowledges the purchase and calls verifyTransaction. For consumables it also changes the
 * purchase status and consumes the purchase. Resolution tries three sources in order: the profile
 * encoded in the purchase's account identifiers, then a payload parsed from the purchase or a
 * legacy record, then product details for the current user. The build methods turn each source
 * into a reserved or unreserved transaction, and several failures are reported as PROCESS_PURCHASE
 * before they are thrown.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;
import com.cynovio.android.iap.google.legacy.LegacyPayloadResolver;
import com.cynovio.android.iap.google.transaction.IapTransaction;
import com.cynovio.android.iap.google.transaction.IapTransactionFactory;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.util.StringUtils;

import org.json.JSONException;

abstract class PurchaseTask<T> extends AbstractGoogleIapTask<T> {

    PurchaseTask(@NonNull GoogleIapClient iapClient, @NonNull String taskName, @Nullable IapUser user) {
        super(iapClient, taskName, user);
    }

    /**
     * Throws purchasePending when PurchaseHelper.isPurchased is false, after reporting a
     * PROCESS_PURCHASE failure. Nothing later in processPurchase runs for such a purchase.
     */
    private void verifyPurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase) throws IapException {
        if (!PurchaseHelper.isPurchased(billingPurchase)) {
            IapException exception = IapExceptions.purchasePending;

            PurchaseInfo.Builder infoBuilder = PurchaseInfo.builder();
            infoBuilder.setPurchase(billingPurchase);
            reportFailure("PROCESS_PURCHASE", exception, infoBuilder.build());

            throw exception;
        }
    }

    @NonNull
    @VisibleForTesting
    ReservedTransaction buildPurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase,
                                      @NonNull ReservedPurchasePayload payload) throws IapException {
        IapProfile profile;
        // The profile carries only the payload's product type and payment sequence. A
        // JSONException here is mapped through fromNetworkError and reported, and that same
        // exception is then thrown.
        try {
            IapProfile.IapProfileBuilder profileBuilder = IapProfile.builder();
            profileBuilder.setProductType(payload.getProductType());
            profileBuilder.setSequence(payload.getPaymentSequence());
            profile = profileBuilder.build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.fromNetworkError(e);

            PurchaseInfo.Builder infoBuilder = PurchaseInfo.builder();
            infoBuilder.setPurchase(billingPurchase);
            reportFailure("PROCESS_PURCHASE", exception, infoBuilder.build());

            throw exception;
        }

        // The product id comes from the billing purchase, not the payload. The account id comes
        // from an IapUser built from the payload's user id.
        String productId = getProductId(billingPurchase);
        IapUser user = IapUser.create(payload.getUserId());

        ReservedTransaction.ReservedTransactionBuilder builder = IapTransactionFactory.newReservedBuilder(profile);
        builder.setProductId(productId);
        builder.setObfuscatedAccountId(user.getObfuscatedAccountId());

        return builder.build();
    }

    @Nullable
    @VisibleForTesting
    IapTransaction buildResult(@NonNull com.android.billingclient.api.Purchase billingPurchase,
                               @NonNull PurchasePayload payload) throws IapException {
        // Only two payload kinds are handled. Any other kind yields null, which resolvePurchase
        // treats like a missing payload and falls through to product details.
        if (payload instanceof ReservedPurchasePayload) {
            return buildPurchase(billingPurchase, (ReservedPurchasePayload) payload);
        }
        if (payload instanceof UnreservedPurchasePayload) {
            return buildUnreservedPurchase(billingPurchase, (UnreservedPurchasePayload) payload);
        }
        return null;
    }

    @NonNull
    @VisibleForTesting
    UnreservedTransaction buildUnreservedPurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase,
                                                  @NonNull UnreservedPurchasePayload payload) throws IapException {
        // The user comes from the payload's user id rather than the current user, and the price
        // comes from the payload.
        String productId = getProductId(billingPurchase);
        IapUser user = IapUser.create(payload.getUserId());
        UnreservedTransaction.UnreservedTransactionBuilder builder = IapTransactionFactory.newUnreservedBuilder(user);
        builder.setProductType(payload.getProductType());
        builder.setProductId(productId);
        builder.setPriceAmountMicros(payload.getPriceAmountMicros());
        builder.setPriceCurrencyCode(payload.getPriceCurrencyCode());
        return builder.build();
    }

    @NonNull
    @VisibleForTesting
    UnreservedTransaction buildProductResult(@NonNull ProductDetails productDetails) throws IapException {
        // Uses the current user from requireUser, with type, id and price all taken from the
        // product details. resolvePurchase uses this as its last resort.
        UnreservedTransaction.UnreservedTransactionBuilder builder
                = IapTransactionFactory.newUnreservedBuilder(requireUser());
        builder.setProductType(productDetails.getProductType());
        builder.setProductId(productDetails.getProductId());
        builder.setPriceAmountMicros(productDetails.getPriceAmountMicros());
        builder.setPriceCurrencyCode(productDetails.getPriceCurrencyCode());

        return builder.build();
    }

    /**
     * 구매 상품(Google Play Purchase)을 서버에 전달 및 인증하고 결과를 알려줍니다.
     * @param billingPurchase 인증 처리할 구매 상품
     * @param transaction              구매 결과 처리 객체
     * @return 구매 결과
     * @throws IapException Iap 에러 정보
     */
    @NonNull
    @WorkerThread
    Purchase processPurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase,
                             @Nullable IapTransaction transaction) throws IapException {
        // A caller that already holds the transaction, such as UpdatePurchasesTask, skips
        // resolution. Otherwise the transaction is rebuilt from the purchase.
        if (transaction == null) {
            transaction = resolvePurchase(billingPurchase);
        }

        String productType = transaction.getProductType();
        // The comparison ignores case, so "consumable" also counts. Any other type, including
        // null, is treated as non-consumable.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(productType);
        // Runs before any acknowledgement or server call, so if it throws, nothing is acknowledged
        // or consumed.
        checkProductId(productType);

        verifyPurchase(billingPurchase);

        // Purchases that are already acknowledged skip the call. A failed acknowledgement does not
        // stop verifyTransaction from running.
        if (!billingPurchase.isAcknowledged()) {
            try {
                acknowledgePurchase(billingPurchase);
            } catch (IapException ignore) {
                // Ignore Google Errors.
            }
        }

        Purchase purchase;
        try {
            purchase = verifyTransaction(billingPurchase, transaction);
        } catch (IapException e) {
            // 소모성 아이템에서 구매승인 문제가 있는 경우 만료된 것으로 간주하여 제거한다.
            int errorCode = e.getResult().getCode();
            // Only codes 105 and 106 lead to consumption, and only for consumables. The same
            // exception is rethrown in every case, so the caller sees the failure even after the
            // purchase has been consumed.
            if (errorCode == 105 || errorCode == 106) {
                if (consumable) {
                    consumePurchase(billingPurchase);
                }
            }
            throw e;
        }

        // 인증 결과가 소모성 아이템일 경우 상태를 변경한다.
        if (consumable) {
            // The status change comes before consumption. If changePurchaseStatus throws, the
            // purchase stays unconsumed with Google.
            changePurchaseStatus(purchase);
            consumePurchase(billingPurchase);
        }

        return purchase;
    }

    @NonNull
    @VisibleForTesting
    @WorkerThread
    IapTransaction resolvePurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase) throws IapException {
        // A purchase whose account identifiers hold both ids and a readable profile resolves here,
        // and the payload lookup is skipped. A purchase lacking them goes on to findPurchaseInfo.
        IapTransaction transaction = parsePurchase(billingPurchase);
        if (transaction == null) {
            PurchasePayload payload = findPurchaseInfo(billingPurchase);
            if (payload != null) {
                transaction = buildResult(billingPurchase, payload);
            }
        }

        // Reached when neither the identifiers nor a payload produced a transaction. The fallback
        // looks up product details and ties the transaction to the current user.
        if (transaction == null) {
            ProductDetails productDetails = createProductDetails(getProductId(billingPurchase));
            transaction = buildProductResult(productDetails);
        }

        return transaction;
    }

    @Nullable
    @VisibleForTesting
    ReservedTransaction parsePurchase(@NonNull com.android.billingclient.api.Purchase billingPurchase) throws IapException {
        AccountIdentifiers identifiers = billingPurchase.getAccountIdentifiers();
        // Purchases without account identifiers, or with either id empty, are not treated as
        // reserved. They return null so that resolvePurchase tries the payload route.
        if (identifiers == null) {
            return null;
        }

        String obfuscatedPaymentSequence = identifiers.getObfuscatedAccountId();
        String encodedPaymentProfile = identifiers.getObfuscatedProfileId();

        if (StringUtils.isNullOrEmpty(obfuscatedPaymentSequence)
                || StringUtils.isNullOrEmpty(encodedPaymentProfile)) {
            return null;
        }

        IapProfile profile;
        try {
            profile = IapProfile.fromEncoded(encodedPaymentProfile);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.fromNetworkError(e);

            PurchaseInfo.Builder infoBuilder = PurchaseInfo.builder();
            infoBuilder.setPurchase(billingPurchase);

            reportFailure("PROCESS_PURCHASE", exception, infoBuilder.build());
            return null;
        }

        String productId = getProductId(billingPurchase);
        ReservedTransaction.ReservedTransactionBuilder builder = IapTransactionFactory.newReservedBuilder(profile);
        builder.setProductId(productId);
        // The account id is copied straight from the identifiers here, while buildPurchase takes
        // it from the payload's user.
        builder.setObfuscatedAccountId(obfuscatedPaymentSequence);

        return builder.build();
    }

    @Nullable
    @VisibleForTesting
    @WorkerThread
    PurchasePayload findPurchaseInfo(@NonNull com.android.billingclient.api.Purchase billingPurchase) throws IapException {
        // 구글 결제 요청 결과에서 구매 정보를 파싱
        PurchasePayload payload = PurchasePayloadParser.parse(billingPurchase);
        if (payload != null) {
            return payload;
        }

        // legacy 결제 정보중 결제 상태 경신을 위한 최소 정보가 있는 추출
        payload = LegacyPayloadResolver.find(billingPurchase);
        if (payload != null) {
            return payload;
        }

        // 상품 정보를 조회해서 미완결 구매 결과와 상품 정보로 조합하여 반환
        ProductDetails productDetails = createProductDetails(getProductId(billingPurchase));
        // This last step always calls createProductDetails, so a purchase with no parsed or legacy
        // payload costs a product lookup. The lookup's price fields fill the created payload.
        return LegacyPayloadResolver.create(billingPurchase,
                productDetails.getPriceAmountMicros(),
                productDetails.getPriceCurrencyCode());
    }
}
