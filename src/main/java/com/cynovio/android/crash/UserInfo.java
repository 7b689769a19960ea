/*
 * Supplies the user fields attached to each crash log entry.
 */
package com.cynovio.android.crash;

import java.util.Map;

public interface UserInfo {
    Map<String, Object> getUserFields();
}
