/*
 * Asks the backend for one product, sending gamebaseProductId beside the inherited storeCode.
 */
package com.pridalio.android.gamebase.purchase.request

internal class ProductByIdRequest(val gamebaseProductId: String) :
    IapBackendRequest("getProductWithGamebaseProductId") {

    init {
        addParameter("gamebaseProductId", gamebaseProductId)
    }

    companion object
}
