/*
 * Returns a decimal id string derived from the device MAC address through IdTableParser, or null
 * when ConnectivityInfo reports no MAC. Parsing errors reach the caller through the throws clause.
 */
package com.cynovio.android.info;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.network.ConnectivityInfo;

class DerivedIdProvider implements InfoProvider {

    @Override
    public @Nullable Object getValue(@NonNull Context context) throws Exception {
        String mac = ConnectivityInfo.getMacAddress();
        if (mac == null) {
            return null;
        }

        return IdTableParser.deriveDeviceId(mac);
    }

}
