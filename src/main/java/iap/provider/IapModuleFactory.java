package iap.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.toastgb.iap.module.IapModule;

/**
 * Assists in creating {@link IapModule} modules.
 */
public class IapModuleFactory {

    /**
     * Create the {@link IapModule} module.
     *
     * @param context     the Context
     * @param appKey      the app key
     * @param storeCode   the store code for the IAP module
     * @param serviceZone the service zone
     * @return an instance of {@link IapModule}
     */
    @NonNull
    public static IapModule createModule(@NonNull final Context context,
                                         @NonNull final String appKey,
                                         @NonNull final String storeCode,
                                         @NonNull final ToastGbServiceZone serviceZone) {
        // Falls back to the unsupported module when the IAP SDK is not on the classpath.
        try {
            // Checks only that the IAP SDK class can be loaded. The lookup is repeated for every
            // store code.
            Class.forName("com.cynovio.android.iap.IapServices");
        } catch (final ClassNotFoundException e) {
            // A missing SDK never throws to the caller. Every store code then gets a module that
            // answers with a not-supported error.
            return new UnsupportedIapModule(storeCode);
        }

        // Every store code gets the same module class; the store code is only passed along.
        return new NhnIapModule(context, appKey, storeCode, serviceZone);
    }

}
