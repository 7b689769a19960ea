/*
 * Holds the settings needed to create an IAP service: application context, app key, store code,
 * purchases-updated listener and service zone. Values are collected on the nested Builder, whose
 * build method checks them and then copies them into an immutable instance. IapServices reads the
 * store code to pick a store. toJson and toString expose only the key, the store code and the
 * zone.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model that contains the initialization options for the IAP. It consists of an application key, store
 * code, a purchases updated listener and a service zone.
 *
 * @see IapServices
 */
@SuppressWarnings("unused")
public class IapConfiguration {
    /**
     * Returns options builder.
     *
     * @param context Application context.
     * @return Option builder.
     */
    public static Builder builder(@NonNull final Context context) {
        // The context is kept as passed; nothing here converts it to the application context.
        return new Builder(context);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final BaseService.PurchasesUpdatedListener purchasesUpdatedListener;
    @NonNull
    private final ServerZone serviceZone;

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public BaseService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    @NonNull
    public ServerZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Context and listener are left out. putOpt skips a null entry, though build already ensures
     * that the key and store code are set.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("appKey", appKey)
                .putOpt("storeCode", storeCode)
                .putOpt("serviceZone", serviceZone.getValue());
    }

    /**
     * Indents with two spaces. On a JSONException the stack trace is printed and null is returned,
     * so toString then ends in "null".
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "IapConfiguration: " + toJsonString();
    }

    /**
     * Only reached from build, after all five values have passed their checks.
     */
    private IapConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
        this.serviceZone = builder.serviceZone;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private BaseService.PurchasesUpdatedListener purchasesUpdatedListener;
        private String storeCode;
        private ServerZone serviceZone;

        /**
         * The zone starts as ServerZone.DEFAULT, so build succeeds without setServiceZone unless
         * it is explicitly set to null.
         */
        private Builder(@NonNull final Context context) {
            this.context = context;
            this.serviceZone = ServerZone.DEFAULT;
        }

        /**
         * Sets application key.
         *
         * @param appKey Application key.
         * @return This instance.
         */
        public Builder setAppKey(@NonNull String appKey) {
            // Setters do no checking; a null or empty value only fails later, in build.
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets status listener.
         *
         * @param listener Status listener.
         * @return This instance.
         */
        public Builder setPurchasesUpdatedListener(@NonNull BaseService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone Service zone
         * @return This instance
         */
        public Builder setServiceZone(@NonNull ServerZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets stores code.
         *
         * @param code Store code.
         * @return This instance.
         */
        public Builder setStoreCode(@NonNull String code) {
            this.storeCode = code;
            return this;
        }

        /**
         * Fails on the first missing value, in this order: context, app key, store code, listener,
         * zone. An empty key or store code is rejected as well as a null one.
         */
        public IapConfiguration build() {
            Preconditions.checkNotNull(context, "Context cannot be null or empty.");
            Preconditions.checkNotEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotEmpty(storeCode, "Store code cannot be null or empty.");
            Preconditions.checkNotNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new IapConfiguration(this);
        }
    }
}
