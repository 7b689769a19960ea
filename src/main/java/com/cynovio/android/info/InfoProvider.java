/*
 * Common contract for one piece of device or app information: getValue computes it from a Context,
 * returns null when it is unavailable, and may throw.
 */
package com.cynovio.android.info;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface InfoProvider {

    @Nullable
    Object getValue(@NonNull Context context) throws Exception;

}
