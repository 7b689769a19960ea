package com.pridalio.android.toastgb.iap.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

import iap.provider.IapModuleFactory;
import iap.provider.UnsupportedIapModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container class that manages {@link IapModule} modules.
 */
public class IapModuleContainer {

    @NonNull
    public final Map<String, IapModule> modules;

    /**
     * Construct a container that manages {@link IapModule} modules.
     *
     * @param modules the map of IapModule
     */
    public IapModuleContainer(@NonNull final Map<String, IapModule> modules) {
        // The map is kept by reference, not copied, so later changes to the caller's map show
        // through get and getAll.
        this.modules = modules;
    }

    /**
     * Construct the container to manage the {@link IapModule} module.
     *
     * @param configuration the In-app purchase configuration
     * @return IapModuleContainer
     */
    @NonNull
    public static IapModuleContainer create(@NonNull final ToastGbIapConfiguration configuration) {
        final Context context = configuration.getContext();
        final String appKey = configuration.getAppKey();
        final List<String> storeCodes = configuration.getStoreCodes();
        final ToastGbServiceZone serviceZone = configuration.getServiceZone();

        // With an empty store-code list this stays empty, and every get then returns an
        // unsupported module.
        final Map<String, IapModule> modules = new HashMap<>();
        for (final String storeCode : storeCodes) {
            final IapModule module = IapModuleFactory.createModule(context, appKey, storeCode, serviceZone);

            // A repeated store code replaces the earlier module, so only the last one created for
            // that code is kept.
            modules.put(storeCode, module);
        }

        return new IapModuleContainer(modules);
    }

    /**
     * Get the {@link IapModule} module that matches the store code.
     *
     * @param storeCode the store code for the IAP module
     * @return IapModule
     */
    @NonNull
    public IapModule get(@NonNull final String storeCode) {
        // An unknown code gets a fresh UnsupportedIapModule on each call and is never stored, so a
        // listener set on it is not kept for the next get.
        if (!modules.containsKey(storeCode)) {
            return new UnsupportedIapModule(storeCode);
        }

        return modules.get(storeCode);
    }

    /**
     * Get all {@link IapModule} modules.
     *
     * @return collection of IapModule
     */
    @NonNull
    public Collection<IapModule> getAll() {
        // This is a view backed by the map, not a snapshot.
        return modules.values();
    }

}
