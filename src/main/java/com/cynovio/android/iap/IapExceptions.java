package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillException;

/**
 * Constants and factory methods for {@link IapException}.
 *
 * @see IapException
 */
@SuppressWarnings("unused")
public class IapExceptions {
    /**
     * These are single shared instances made at class load. Their stack traces point to this
     * class, not to the place where they are thrown.
     */
    public static final IapException userIdNotRegistered = create(IapResults.userIdNotRegistered);
    public static final IapException purchaseCannotBeProcessed = create(IapResults.purchaseCannotBeProcessed);
    public static final IapException storeCodeEmpty = create(IapResults.storeCodeEmpty);
    public static final IapException userIdEmpty = create(IapResults.userIdEmpty);
    public static final IapException priceCurrencyCodeNull = create(IapResults.priceCurrencyCodeNull);
    public static final IapException productIdEmpty = create(IapResults.productIdEmpty);
    public static final IapException orderIdEmpty = create(IapResults.orderIdEmpty);
    public static final IapException accessTokenEmpty = create(IapResults.accessTokenEmpty);
    public static final IapException productTitleEmpty = create(IapResults.productTitleEmpty);
    public static final IapException productSequenceEmpty = create(IapResults.productSequenceEmpty);
    public static final IapException productTypeEmpty = create(IapResults.productTypeEmpty);
    public static final IapException storeNotConnected = create(IapResults.storeNotConnected);
    public static final IapException paymentSequenceEmpty = create(IapResults.paymentSequenceEmpty);
    public static final IapException purchasePending = create(IapResults.purchasePending);
    public static final IapException updatePurchasesNull = create(IapResults.updatePurchasesNull);

    /**
     * Creates exception from a developer error message.
     *
     * @param message Exception message
     * @return Exception
     */
    public static IapException fromCode(@NonNull String message) {
        return create(IapResults.developerError(message));
    }

    /**
     * Creates exception directly with the specified result object.
     *
     * @param result Native result
     * @return Exception
     */
    public static IapException create(@NonNull Result2 result) {
        return new IapException(result);
    }

    /**
     * Gets exception converted from {@link MobillException}.
     *
     * @param e Exception from Mobill server
     * @return Converted exception
     */
    public static IapException fromMobillException(@NonNull MobillException e) {
        return create(IapResults.fromMobillException(e));
    }

    /**
     * Gets exception converted from {@link Throwable}.
     *
     * @param e Throwable instance.
     * @return {@code fatalError} exception.
     */
    public static IapException fromThrowable(@NonNull Throwable e) {
        // This maps to fatalError. fromParseError below maps to fatalErrorWithCause instead.
        return create(IapResults.fatalError(e));
    }

    /**
     * Gets developer error exception with a cause.
     *
     * @param e Cause
     * @return {@code developerError} exception
     */
    public static IapException fromNetworkError(@NonNull Throwable e) {
        // Despite the method name, this maps to developerErrorWithCause.
        return create(IapResults.developerErrorWithCause(e));
    }

    /**
     * Gets fatal error exception with a cause.
     *
     * @param e Cause
     * @return {@code fatalError} exception.
     */
    public static IapException fromParseError(@NonNull Throwable e) {
        return create(IapResults.fatalErrorWithCause(e));
    }

    /**
     * Gets exception with the given message.
     *
     * @param message Message
     * @return Exception with message
     */
    public static IapException fromStoreMessage(@NonNull String message) {
        // This maps to the productDeactivated result, with the message passed through.
        return create(IapResults.productDeactivated(message));
    }

    /**
     * Indicates that failed to find a product ID.
     *
     * @param productId product id
     * @return Exception that product ID is not found
     */
    public static IapException fromProductNotFound(@NonNull String productId) {
        // This maps to the unregisteredProductId result for the given ID.
        return create(IapResults.unregisteredProductId(productId));
    }

    /**
     * Gets exception with the given message.
     *
     * @param message Message
     * @return Exception
     */
    public static IapException fromUnknownStoreCode(@NonNull String message) {
        // This maps to the unsupportedProductType result, not to a store-code result.
        return create(IapResults.unsupportedProductType(message));
    }
}
