package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.util.Pair;

import com.ca.mdo.SDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for BluetoothLeScanner class from SDK level 21.
 */
@TargetApi(21)
public class CaMDOBluetoothLeScanner {
    /**
     * The callback each running scan was started with, by the app's callback, so that stopScan
     * stops that scan alone.
     */
    private static final Map<ScanCallback, ScanCallback> mStarted = new HashMap<ScanCallback, ScanCallback>();

    /**
     * A wrapper of its own for each scan, forwarding to that scan's app callback.
     */
    private static ScanCallback wrap(final ScanCallback mCallback) {
        return new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // A scan event is traced only when incrementBeaconCount returns false for this
                // address. The batch is still passed to the app callback either way.
                if (!CaMDOBluetoothDevice.getAttribute().incrementBeaconCount(result.getDevice().getAddress())) {
                    SDK.getAgent().traceBtEventScan(CaMDOBluetoothDevice.info(result.getDevice()),
                            Integer.toString(result.getRssi()));
                }
            }

            if (mCallback != null) {
                mCallback.onBatchScanResults(results);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure is reported as name/value pairs, e.g. ("ScanCallback","onScanFailed")
            // and ("errorCode","2").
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
    }

    /**
     * Instruments BluetoothLeScanner#startScan(ScanCallback) method.
     *
     * @param scanner  scanner to wrap
     * @param callback scan callback to scan start and results
     */
    public static void startScan(BluetoothLeScanner scanner, ScanCallback callback) {
        // Attribute state is cleared before each start, so beacon counts begin fresh for every
        // scan.
        CaMDOBluetoothDevice.getAttribute().clear();

        // With BLE tracing on, the scanner gets a wrapper; otherwise it gets the app's callback
        // directly.
        ScanCallback started = SDK.getAgent().isBleEnabled() ? wrap(callback) : callback;
        mStarted.put(callback, started);
        scanner.startScan(started);
    }

    /**
     * Instruments BluetoothLeScanner#startScan(List, ScanSettings, ScanCallback) method.
     *
     * @param scanner  scanner to wrap
     * @param filters  list of ScanFilter instances
     * @param settings ScanSettings instance
     * @param callback scan callback to scan start and results
     */
    public static void startScan(BluetoothLeScanner scanner, List<ScanFilter> filters,
                                 ScanSettings settings, ScanCallback callback) {
        CaMDOBluetoothDevice.getAttribute().clear();

        ScanCallback started = SDK.getAgent().isBleEnabled() ? wrap(callback) : callback;
        mStarted.put(callback, started);
        scanner.startScan(filters, settings, started);
    }

    /**
     * Instruments BluetoothLeScanner#stopScan(ScanCallback) method.
     *
     * @param scanner  scanner to wrap
     * @param callback scan callback to start and results
     */
    public static void stopScan(BluetoothLeScanner scanner, ScanCallback callback) {
        // The scanner only stops the scan if it gets the same object it was started with.
        ScanCallback started = mStarted.remove(callback);
        scanner.stopScan(started != null ? started : callback);
    }
}
