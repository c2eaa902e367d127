/*
 * Wraps an app's BluetoothGattServerCallback and hands the platform a wrapping callback through
 * getCallback. Read and write requests from each client are counted in CaMDOBluetoothDevice's
 * server attributes under that client's address, and a client's counts are cleared when it
 * connects. Nothing is traced. Every event is forwarded unchanged to the app's callback after
 * counting.
 */
package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Wraps the app's BluetoothGattServerCallback: each client's read and write requests are counted
 * in CaMDOBluetoothDevice's server attributes under its address, and every event reaches the
 * app's callback.
 */
@TargetApi(18)
public class CaMDOBluetoothGattServerCallback {
	/**
	 * Called with no null check on every event, so it must be non-null.
	 */
	private final BluetoothGattServerCallback mCallback;

	private final BluetoothGattServerCallback mServerCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The address comes from each event, so one server keeps separate counts per
				// client; the reset runs on every connect, whatever the status.
				CaMDOBluetoothDevice.getAttribute().clearServerAllCount(device.getAddress());
			}
			mCallback.onConnectionStateChange(device, status, newState);
		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			mCallback.onServiceAdded(status, service);
		}

		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
			// A request counts as soon as it arrives, before the app answers it, so a request the
			// app refuses still adds 1.
			CaMDOBluetoothDevice.getAttribute().incrementServerReadCount(device.getAddress(), 1);
			mCallback.onCharacteristicReadRequest(device, requestId, offset, characteristic);
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			// Each write request adds 1, including each chunk of a prepared write; onExecuteWrite,
			// which commits or cancels those chunks, adds nothing.
			CaMDOBluetoothDevice.getAttribute().incrementServerWriteCount(device.getAddress(), 1);
			mCallback.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
		}

		@Override
		public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
			CaMDOBluetoothDevice.getAttribute().incrementServerReadCount(device.getAddress(), 1);
			mCallback.onDescriptorReadRequest(device, requestId, offset, descriptor);
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			CaMDOBluetoothDevice.getAttribute().incrementServerWriteCount(device.getAddress(), 1);
			mCallback.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
			mCallback.onExecuteWrite(device, requestId, execute);
		}

		@Override
		public void onNotificationSent(BluetoothDevice device, int status) {
			// Notification results, service additions and MTU changes are only forwarded.
			mCallback.onNotificationSent(device, status);
		}

		@Override
		public void onMtuChanged(BluetoothDevice device, int mtu) {
			mCallback.onMtuChanged(device, mtu);
		}
	};

	public CaMDOBluetoothGattServerCallback(BluetoothManager manager, Context context, BluetoothGattServerCallback callback) {
		mCallback = callback;
	}

	BluetoothGattServerCallback getCallback() {
		return mServerCallback;
	}
}
