package com.pridalio.android.gamebase.purchase.request

internal class ProductsByMarketItemRequest(marketItemId: String) :
    IapBackendRequest("getProductsWithMarketItemId") {

    init {
        // Sent under the "marketItemId" parameter name.
        putParameter("marketItemId", marketItemId)
    }

    companion object
}
