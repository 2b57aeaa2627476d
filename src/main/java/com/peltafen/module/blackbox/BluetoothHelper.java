/*
 * Provides static Bluetooth helpers. Pairing, unpairing and refreshing the GATT cache call methods
 * found by name through reflection, and any failure is logged and swallowed. A small bit helper
 * sits alongside them.
 */
package com.peltafen.module.blackbox;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.lang.reflect.Method;

public final class BluetoothHelper {

    public static void pairDevice(BluetoothDevice device) {
        try {
            Method m = BluetoothDevice.class.getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.d("pairBluetoothDevice", String.valueOf(e.getMessage()));
        }
    }

    public static boolean refreshGattCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                // Returns the boolean the platform method gives back; any failure, including the
                // method not being found, ends in false.
                return (Boolean) refreshMethod.invoke(gatt);
            }
        } catch (Exception e) {
            Log.d("refreshDeviceCache", "Lỗi xảy ra khi refresh thiết bị bluetooth BLE");
        }
        return false;
    }

    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.d("unpairBluetoothDevice", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Rebuilds the two lowest bits, so the result equals value & 3. For example, 6 (binary 110)
     * gives 0 + 1*2 = 2.
     */
    public static int getLowTwoBits(int value) {
        return (value & 1) + ((value >> 1) & 1) * 2;
    }
}
