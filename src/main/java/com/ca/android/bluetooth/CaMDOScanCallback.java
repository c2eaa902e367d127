/*
 * Wraps an app's BLE ScanCallback in a tracing callback. Scan results may be reported to the SDK
 * agent with the device info and RSSI, and failures are reported as a list of name/value pairs.
 * Every event is then forwarded to the app's callback when one was given.
 */
package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Pair;

import com.ca.mdo.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for ScanCallback class of BluetoothLeScanner from SDK level 21.
 */
@TargetApi(21)
public class CaMDOScanCallback {
    private BluetoothLeScanner mScanner = null;
    private ScanCallback mCallback = null;

    /**
     * A result is reported only when incrementBeaconCount returns false for the device address,
     * but the app callback still gets every result.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                if (!CaMDOBluetoothDevice.getAttribute().incrementBeaconCount(result.getDevice().getAddress())) {
                    SDK.getAgent().traceBtEventScan(CaMDOBluetoothDevice.info(result.getDevice()),
                            Integer.toString(result.getRssi()));
                }
            }

            // The batch list is forwarded whole, after each of its entries has been checked.
            if (mCallback != null) {
                mCallback.onBatchScanResults(results);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure trace holds two pairs: the callback method name, and the error code as a
            // decimal string, so 2 becomes "2".
            List<Pair> values = new ArrayList<Pair>();
            values.add(Pair.create("ScanCallback", "onScanFailed"));
            values.add(Pair.create("errorCode", Integer.toString(errorCode)));

            SDK.getAgent().traceBtEventFailedTrace(values);

            if (mCallback != null) {
                mCallback.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!CaMDOBluetoothDevice.getAttribute().incrementBeaconCount(result.getDevice().getAddress())) {
                SDK.getAgent().traceBtEventScan(CaMDOBluetoothDevice.info(result.getDevice()),
                        Integer.toString(result.getRssi()));
            }

            if (mCallback != null) {
                mCallback.onScanResult(callbackType, result);
            }
        }
    };

    public CaMDOScanCallback(BluetoothLeScanner scanner, ScanCallback callback) {
        mScanner = scanner;
        mCallback = callback;
    }

    /**
     * Returns the object to hand to the scanner. The BLE flag is read again on each call.
     */
    ScanCallback getScanCallback() {
        return SDK.getAgent().isBleEnabled() ? mScanCallback : mCallback;
    }
}
