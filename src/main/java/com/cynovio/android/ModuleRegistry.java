package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records which of the cloud SDK's modules have started.
 */
public final class ModuleRegistry {
    private static final Set<String> modules = new LinkedHashSet<>();

    public static synchronized void register(@NonNull Context context, @NonNull String module) {
        // Only the first registration of a name is logged; repeats are ignored. The set keeps
        // first-registration order.
        if (modules.add(module)) {
            Log2.debug("ModuleRegistry", "Module registered: " + module + " (" + context.getPackageName() + ")");
        }
    }
}
