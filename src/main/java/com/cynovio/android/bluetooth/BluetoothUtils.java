package com.cynovio.android.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of the device's Bluetooth adapter and the devices bonded to it.
 */
public final class BluetoothUtils {
    @RequiresPermission(anyOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT})
    public static boolean isBluetoothEnabled() {
        // false when the device has no adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns null when the device has no Bluetooth adapter.
     */
    @RequiresPermission(anyOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT})
    public static @Nullable Set<BluetoothDeviceInfo> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        // BluetoothDeviceInfo keeps Object's equals and hashCode, so every bonded device stays in
        // the set. The order is not kept.
        Set<BluetoothDeviceInfo> devices = new HashSet<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            // The name may be null. The device class is 0 when the device reports no class.
            devices.add(new BluetoothDeviceInfo(device.getName(), device.getAddress(),
                    bluetoothClass == null ? 0 : bluetoothClass.getDeviceClass(), device.getBondState(), device.getType()));
        }
        return devices;
    }

    /**
     * Values captured when the set was built; they do not follow later changes. The bond state and
     * type are the platform's BluetoothDevice constants.
     */
    public static final class BluetoothDeviceInfo {
        private final @Nullable String name;
        private final @NonNull String address;
        private final int deviceClass;
        private final int bondState;
        private final int type;

        BluetoothDeviceInfo(@Nullable String name, @NonNull String address, int deviceClass, int bondState, int type) {
            this.name = name;
            this.address = address;
            this.deviceClass = deviceClass;
            this.bondState = bondState;
            this.type = type;
        }

        public @Nullable String getName() {
            return name;
        }

        public @NonNull String getAddress() {
            return address;
        }

        public int getDeviceClass() {
            return deviceClass;
        }

        public int getBondState() {
            return bondState;
        }

        public int getType() {
            return type;
        }
    }
}
