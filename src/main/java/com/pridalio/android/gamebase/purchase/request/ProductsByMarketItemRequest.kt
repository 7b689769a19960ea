package com.pridalio.android.gamebase.purchase.request

internal class ProductsByMarketItemRequest(marketItemId: String?) :
    IapBackendRequest("getProductsWithMarketItemId") {

    init {
        // Sent under the "marketItemId" parameter name; a receipt without one sends none.
        marketItemId?.let { addParameter("marketItemId", it) }
    }

    companion object
}
