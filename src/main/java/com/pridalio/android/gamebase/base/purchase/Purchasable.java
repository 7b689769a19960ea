package com.pridalio.android.gamebase.base.purchase;

/**
 * A store's purchase module (purchase.<store>.Purchase<Store>.INSTANCE), whose version must be the
 * SDK's.
 */
public interface Purchasable {
    /**
     * Returns the version the module was built as; it is compared with the SDK's.
     */
    String getAdapterVersion();
}
