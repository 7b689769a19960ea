/*
 * Builds one text line that lists the bonded Bluetooth devices, for use as an InfoProvider value.
 * getValue checks for either Bluetooth permission, then that the adapter is on, then fetches the
 * bonded set through BluetoothUtils. It returns null when both permissions are missing, when the
 * adapter is off, or when the set is null or empty. Otherwise formatDevices joins each device's
 * fields into a single string.
 */
package com.cynovio.android.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.cynovio.android.bluetooth.BluetoothUtils;
import com.cynovio.android.bluetooth.BluetoothUtils.BluetoothDeviceInfo;
import com.cynovio.android.util.PermissionUtils;

import java.util.Set;

class BluetoothDevicesProvider implements InfoProvider {

    @Override
    @SuppressLint("MissingPermission")
    public @Nullable Object getValue(@NonNull Context context) {
        // Holding either the older BLUETOOTH permission or the newer BLUETOOTH_CONNECT permission
        // is enough; null is returned only when both are missing.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH) &&
            !PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return null;
        }

        if (!BluetoothUtils.isBluetoothEnabled()) {
            return null;
        }

        Set<BluetoothDeviceInfo> devices = BluetoothUtils.getBondedDevices();
        if (devices == null || devices.isEmpty()) {
            return null;
        }

        return formatDevices(devices);
    }

    @RequiresPermission(anyOf = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT
    })
    private @NonNull Object formatDevices(@NonNull Set<BluetoothDeviceInfo> devices) {
        StringBuilder sb = new StringBuilder();

        String tmp;
        // Each device is written as "name,address,class,bondState,type|". Any comma inside the
        // name becomes "|". A null name is appended as the text "null".
        for (BluetoothDeviceInfo device : devices) {
            tmp = device.getName();
            if (tmp != null) {
                tmp = tmp.replace(',', '|');
            }
            sb.append(tmp).append(',')
              .append(device.getAddress())
              .append(',').append(device.getDeviceClass())
              .append(',').append(device.getBondState())
              .append(',').append(device.getType())
              .append('|');
        }
        // Removes the trailing "|" after the last device, so two devices give
        // "n1,a1,c1,s1,t1|n2,a2,c2,s2,t2".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

}
