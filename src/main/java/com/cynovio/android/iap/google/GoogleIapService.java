/*
 * Creates the Google-backed BaseService. newService copies an IapConfiguration into
 * GoogleIapServiceBuilder, and build() validates those settings before creating a
 * GoogleIapServiceImpl. Callers receive the abstract GoogleIapService type, not the
 * implementation.
 */
package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.iap.BaseService;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.util.Preconditions;

public abstract class GoogleIapService implements BaseService {

    /**
     * Overwrites the builder's DEFAULT zone with the configuration's zone, null included, so a
     * configuration without a zone meets build()'s serviceZone check instead of falling back.
     */
    static GoogleIapService newService(@NonNull IapConfiguration configuration) {
        GoogleIapService.GoogleIapServiceBuilder builder = new GoogleIapService.GoogleIapServiceBuilder(configuration.getContext());
        builder.setAppKey(configuration.getAppKey());
        builder.setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener());
        builder.setServiceZone(configuration.getServiceZone());

        return builder.build();
    }

    public static class GoogleIapServiceBuilder {

        private final Context context;
        private String appKey;
        private BaseService.PurchasesUpdatedListener purchaseListener;
        private ServerZone serviceZone;

        public GoogleIapServiceBuilder(Context context) {
            this.context = context;
            // Default zone used when setServiceZone is never called.
            this.serviceZone = ServerZone.DEFAULT;
        }

        /**
         * Setters do not check their arguments, so a missing appKey, listener or zone is rejected
         * here, in that order.
         */
        public GoogleIapService build() {
            Preconditions.checkArgument(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(purchaseListener, "Purchases updated listener cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new GoogleIapServiceImpl(context, appKey, purchaseListener, serviceZone);
        }

        public GoogleIapService.GoogleIapServiceBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public GoogleIapService.GoogleIapServiceBuilder setPurchasesUpdatedListener(@NonNull BaseService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchaseListener = purchasesUpdatedListener;
            return this;
        }

        public GoogleIapService.GoogleIapServiceBuilder setServiceZone(@NonNull ServerZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
