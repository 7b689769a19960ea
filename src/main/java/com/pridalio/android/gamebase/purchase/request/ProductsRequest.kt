/*
 * Requests the product list, sending only the inherited base parameters.
 */
package com.pridalio.android.gamebase.purchase.request

internal class ProductsRequest : IapBackendRequest("getGamebaseProducts") {

    companion object
}
