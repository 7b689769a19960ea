package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.IapUser;
import com.cynovio.android.iap.google.IapProfile;

/**
 * This class is a factory class for the {@link IapTransaction} instances.
 */
public class IapTransactionFactory {
    /**
     * Returns a transaction builder for a reserved transaction of in-app products or subscriptions.
     *
     * @param purchase The purchase of reserved transaction to be returned upon completion.
     * @return The transaction builder.
     */
    public static ReservedTransaction.ReservedTransactionBuilder newReservedBuilder(@NonNull IapProfile purchase) {
        // The purchase supplies the product type and payment data. The caller must still set a
        // product ID and an account ID before build().
        return ReservedTransaction.builder(purchase);
    }

    /**
     * Returns a transaction builder for an unreserved transaction of in-app products or subscriptions.
     *
     * @param purchase Information of a user.
     * @return The transaction builder.
     */
    public static UnreservedTransaction.UnreservedTransactionBuilder newUnreservedBuilder(@NonNull IapUser purchase) {
        // The parameter is a user, not a purchase, despite its name. It supplies the user ID and
        // the account ID.
        return UnreservedTransaction.builder(purchase);
    }
}
