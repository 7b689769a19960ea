/*
 * Converts a store product record into an IapProduct, rejecting it with a shared IapException when
 * title, ID, sequence or type is null or empty. The checks run in that order, so a record missing
 * both title and ID reports productTitleEmpty.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillProduct;
import com.cynovio.android.util.StringUtils;

public class MobillProductMapper {

    @NonNull
    public static IapProduct fromMobillProduct(@NonNull MobillProduct mobillProduct) throws IapException {
        String productTitle = mobillProduct.getProductName();
        String productId = mobillProduct.getProductId();
        String productSequence = mobillProduct.getProductSeq();
        String productType = mobillProduct.getProductType();

        if (StringUtils.isNullOrEmpty(productTitle)) {
            throw IapExceptions.productTitleEmpty;
        }

        if (StringUtils.isNullOrEmpty(productId)) {
            throw IapExceptions.productIdEmpty;
        }

        if (StringUtils.isNullOrEmpty(productSequence)) {
            throw IapExceptions.productSequenceEmpty;
        }

        if (StringUtils.isNullOrEmpty(productType)) {
            throw IapExceptions.productTypeEmpty;
        }

        IapProduct.Builder builder = new IapProduct.Builder();
        builder.setProductId(productId);
        builder.setProductSequence(productSequence);
        builder.setProductType(productType);
        builder.setProductTitle(productTitle);
        // The description is filled with the title, so both carry the same text.
        builder.setProductDescription(productTitle);
        // isInUse on the record becomes the activated flag that ProductDetails.toJson later writes
        // as "activated".
        builder.setActivated(mobillProduct.isInUse());
        builder.setExtras(mobillProduct.getExtras());

        return builder.build();
    }
}
