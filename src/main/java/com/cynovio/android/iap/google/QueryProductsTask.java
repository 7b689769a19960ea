/*
 * Matches the products from queryProductList against Google Play SKU details. Details are fetched
 * once per type from getProductTypes and merged into one map keyed by SKU, so a later type
 * overwrites an earlier entry with the same id. Each listed product then either becomes
 * ProductDetails through createProduct or goes to the invalid list. Both lists are reported as
 * QUERY_PRODUCTS_DETAILS and returned as a pair, valid list first.
 */
package com.cynovio.android.iap.google;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLogger;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.google.analytics.PurchaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryProductsTask extends AbstractGoogleIapTask<Pair<List<ProductDetails>, List<IapProduct>>> {

    QueryProductsTask(@NonNull GoogleIapClient iapClient, @Nullable IapUser user) {
        super(iapClient, "QUERY_PRODUCTS", user);
    }

    /**
     * The message counts only valid products, while the invalid ones are attached to the report as
     * its product list.
     */
    private void notifyProductDetails(@NonNull List<ProductDetails> productDetailsList,
                                      @NonNull List<IapProduct> invalidProductList) {
        IapLogger.logDebug("QueryProductsDetailsTask", "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        PurchaseInfo.Builder builder = PurchaseInfo.builder();
        builder.setDetails(productDetailsList);
        builder.setProducts(invalidProductList);

        String message = "Products details query was successful("
                + productDetailsList.size() + " products)."
                ;
        reportSuccess("QUERY_PRODUCTS_DETAILS", message, builder.build());
    }

    /**
     * 인앱 상품 상세 정보를 조회합니다.
     *
     * @return 인앱 상품 상세 정보
     * @throws IapException Iap 예외
     */
    @NonNull
    @WorkerThread
    public Pair<List<ProductDetails>, List<IapProduct>> queryProductDetails() throws IapException {
        IapLogger.logDebug("QueryProductsDetailsTask", "Execute the products details query task.");
        List<IapProduct> productList = queryProductList();

        // 구글 서버로 부터 상품 정보 조회
        Map<String, SkuDetails> billingProductMap = new HashMap<>();
        String[] productTypes = getProductTypes();
        for (String productType : productTypes) {
            String requestType = PurchaseHelper.getProductRequestType(productType);

            // The id list holds every product whatever its type and is rebuilt for each request
            // type, so each request asks for all product ids.
            List<String> productIdList = new ArrayList<>();
            for (IapProduct product : productList) {
                productIdList.add(product.getProductId());
            }

            List<SkuDetails> billingProductDetailsList = queryProductDetailsList(requestType, productIdList);
            for (SkuDetails billingProductDetails : billingProductDetailsList) {
                billingProductMap.put(billingProductDetails.getSku(), billingProductDetails);
            }
        }

        List<ProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct product : productList) {
            // 구글 서버에 응답이 없거나 잘못된 응답일 경우 invalid 처리
            SkuDetails billingProductDetails = billingProductMap.get(product.getProductId());
            // A product is invalid when no SKU came back for its id or when its product type fails
            // isProductIdValid. For example, with ids a and b where only a has details, b lands in
            // the invalid list.
            if (billingProductDetails == null || !isProductIdValid(product.getProductType())) {
                invalidProductList.add(product);
                continue;
            }

            // A product that is not activated is also invalid, even when its SKU details were
            // found.
            if (!product.isActivated()) {
                invalidProductList.add(product);
                continue;
            }

            productDetailsList.add(createProduct(product, billingProductDetails));
        }

        // Reported even when both lists are empty, unlike the purchase queries, which report only
        // non-empty results.
        notifyProductDetails(productDetailsList, invalidProductList);

        return new Pair<>(productDetailsList, invalidProductList);
    }

    @NonNull
    @Override
    @WorkerThread
    public Pair<List<ProductDetails>, List<IapProduct>> call() throws IapException {
        return queryProductDetails();
    }
}
