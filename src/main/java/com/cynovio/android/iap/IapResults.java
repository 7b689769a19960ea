/*
 * Supplies the library's prebuilt Result2 values and the factories that turn messages, throwables
 * and store exceptions into Result2. Fixed outcomes are shared static instances, while each
 * factory method builds a new Result2 per call. Every path goes through create or createWithCause,
 * so code and message are fixed at construction.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.ErrorCodeMapper;

public class IapResults {
    /**
     * Only code 0 counts as success in Result2.isSuccess, so every constant here except success
     * reports failure, negative codes included.
     */
    public static final Result2 featureNotSupported = create(-2, "Requested feature is not supported.");
    public static final Result2 storeNotConnected = create(-1, "Store service is not connected.");
    public static final Result2 serviceUnavailable = create(2, "Service is unavailable.");
    public static final Result2 alreadyOwned = create(7, "Failure to purchase since product is already owned.");
    public static final Result2 success = create(0, "Success.");
    public static final Result2 userIdNotRegistered = create(9, "User ID is not registered.");
    public static final Result2 purchasePending = create(10, "Purchase is pending.");
    /**
     * From here down through updatePurchasesNull every constant has code 5, the code
     * Result2.messageForCode names "Developer error.", and they differ only in message, so callers
     * that branch on getCode cannot tell them apart.
     */
    public static final Result2 purchaseInProgress = create(5, "Purchase in progress.");
    public static final Result2 purchaseCannotBeProcessed = create(6, "Purchase cannot be processed.");
    public static final Result2 storeCodeEmpty = create(5, "Store code cannot be null or empty.");
    public static final Result2 userIdEmpty = create(5, "User ID cannot be null or empty.");
    public static final Result2 productIdEmpty = create(5, "Product ID cannot be null or empty.");
    public static final Result2 productTypeEmpty = create(5, "Product type cannot be null or empty.");
    public static final Result2 productTitleEmpty = create(5, "Product title cannot be null or empty.");
    public static final Result2 productSequenceEmpty = create(5, "Product sequence cannot be null or empty.");
    public static final Result2 priceCurrencyCodeNull = create(5, "Price currency code cannot be null.");
    public static final Result2 paymentSequenceEmpty = create(5, "Payment sequence cannot be null or empty.");
    public static final Result2 orderIdEmpty = create(5, "Order ID cannot be null or empty.");
    public static final Result2 accessTokenEmpty = create(5, "Access token cannot be null or empty.");
    public static final Result2 updatePurchasesNull = create(5, "Update purchases can't be null.");

    public static Result2 developerError(@NonNull String message) {
        return create(5, message);
    }

    /**
     * Wraps a throwable under code 6, the code messageForCode calls a fatal error, with the
     * throwable's own message; fatalErrorWithCause builds the same result.
     */
    public static Result2 fatalError(@NonNull Throwable throwable) {
        return createWithCause(6, throwable.getMessage(), throwable);
    }

    public static Result2 developerErrorWithCause(@NonNull Throwable throwable) {
        return createWithCause(5, throwable.getMessage(), throwable);
    }

    public static Result2 fatalErrorWithCause(@NonNull Throwable throwable) {
        return createWithCause(6, throwable.getMessage(), throwable);
    }

    /**
     * The message comes from the mapped code rather than from the exception, so a store code that
     * maps to 104 yields "Purchase already consumed." and a code with no case in messageForCode
     * yields "Unknown error."; the exception is kept as the cause.
     */
    public static Result2 fromMobillException(@NonNull MobillException result) {
        int code = ErrorCodeMapper.toResultCode(result.getResult().getCode());
        return createWithCause(code, Result2.messageForCode(code), result);
    }

    /**
     * Code 4 is the code messageForCode names "Requested product is unavailable."; the product
     * factories embed the offending value, e.g. productId gem_100 gives Product("gem_100") is
     * deactivated.
     */
    public static Result2 productDeactivated(@NonNull String productId) {
        return create(4, String.format("Product(\"%s\") is deactivated.", productId));
    }

    public static Result2 unregisteredProductId(@NonNull String productId) {
        return create(4, "\"" + productId + "\" is the unregistered product ID.");
    }

    public static Result2 unsupportedProductType(@NonNull String productType) {
        return create(4, String.format("Product type(\"%s\") is not supported.", productType));
    }

    private static Result2 create(int code, @NonNull String message) {
        return new Result2(code, message);
    }

    /**
     * With a null cause the result matches one made by create.
     */
    private static Result2 createWithCause(int code, @NonNull String message, @Nullable Throwable cause) {
        return new Result2(code, message, cause);
    }
}
