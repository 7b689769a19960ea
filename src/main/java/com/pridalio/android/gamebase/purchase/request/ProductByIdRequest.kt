package com.pridalio.android.gamebase.purchase.request

internal class ProductByIdRequest(val gamebaseProductId: String) :
    IapBackendRequest("getProductWithGamebaseProductId") {

    init {
        // Sent under the "gamebaseProductId" parameter name.
        putParameter("gamebaseProductId", gamebaseProductId)
    }

    companion object
}
