/*
 * Supplies extra fields for a log; the receiver merges the returned map into it.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.Map;

public interface MetadataCollector {
    Map<String, Object> enrich(@NonNull LogData log);
}
