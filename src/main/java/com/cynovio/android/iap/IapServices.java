/*
 * Creates the store-specific IAP service named by a configuration's store code. The code is
 * matched case-insensitively against five known codes, each tied to a class name. That class is
 * loaded by reflection and its static newService(IapConfiguration) is called. An unknown code or
 * any reflection failure ends in an IllegalArgumentException.
 */
package com.cynovio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Reflection;

import java.lang.reflect.InvocationTargetException;

/**
 * A service factory class.
 */
@SuppressWarnings("unused")
public class IapServices {
    /**
     * Creates service with {@link IapConfiguration}.
     *
     * @param configuration Configuration
     * @return Service
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends BaseService> T newService(@NonNull IapConfiguration configuration) {
        final String code = configuration.getStoreCode();
        String className = null;
        if ("GG".equalsIgnoreCase(code)) {
            className = "com.cynovio.android.iap.google.GoogleIapService";
        } else if ("ONESTORE".equalsIgnoreCase(code)) {
            className = "com.cynovio.android.iap.onestore.OneStoreIapService";
        } else if ("GALAXY".equalsIgnoreCase(code)) {
            className = "com.cynovio.android.iap.galaxy.GalaxyIapService";
        } else if ("AMAZON".equalsIgnoreCase(code)) {
            className = "com.cynovio.android.iap.amazon.AmazonIapService";
        } else if ("HUAWEI".equalsIgnoreCase(code)) {
            className = "com.cynovio.android.iap.huawei.HuaweiIapService";
        }

        // Stays null when no code matched, which skips straight to the exception below.
        if (!TextUtils.isEmpty(className)) {
            try {
                // The cast is unchecked, so a mismatched return type surfaces only where the
                // caller uses the result.
                return (T) Reflection.invokeStatic(
                        Reflection.getMethodByClassName(className, "newService", IapConfiguration.class), configuration);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Each caught failure prints its stack trace and falls through, so a missing class
                // reads the same as an unknown code.
                e.printStackTrace();
            }
        }

        throw new IllegalArgumentException("\"" + code + "\" is not supported store code.");
    }
}
