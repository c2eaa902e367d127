package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ca.mdo.SDK;

@TargetApi(18)
/**
 * This class represents the Bluetooth adapter.
 *
 *
 */
public class CaMDOBluetoothAdapter {

	/**
	 * Holds the app callback that mLeScanCallback forwards to; one static slot, so the last start
	 * or stop call wins.
	 */
	private static BluetoothAdapter.LeScanCallback mCallback;

	/**
	 *  Creates a callback object implementing the LeScanCallback interface for the onLeScan method that reports the detected bluetooth device.
	 */
	// Device scan callback.
	private static BluetoothAdapter.LeScanCallback mLeScanCallback =
		new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				
				// A device is traced only on its first sighting since the last clear(); every
				// result is still forwarded.
				if (!CaMDOBluetoothDevice.getAttribute().incrementBeaconCount(device.getAddress())) {
					SDK.getAgent().traceBtEventScan(CaMDOBluetoothDevice.info(device), Integer.toString(rssi));
				}
				if ( mCallback != null ) {
					mCallback.onLeScan(device, rssi, scanRecord);
				}
			}
		};
		
	/**
	 *   Starts a scan for Bluetooth LE devices.
	 *   @param adapter
	 *   @param callback
	 */
	public static boolean startLeScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
		boolean ret = false;
		
		// Clear earlier data
		CaMDOBluetoothDevice.getAttribute().clear();
		mCallback = callback;
		// stopLeScan must pass the same object registered here, so isBleEnabled() should give the
		// same answer at start and stop.
		ret = adapter.startLeScan(SDK.getAgent().isBleEnabled() ? mLeScanCallback : callback);
		return ret;
	}

	/**
	 *   Stops an ongoing BLE device scan.
	 *   @param adapter
	 *   @param callback
	 */
	public static void stopLeScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
		mCallback = callback;
		adapter.stopLeScan(SDK.getAgent().isBleEnabled() ? mLeScanCallback : callback);
	}
}
