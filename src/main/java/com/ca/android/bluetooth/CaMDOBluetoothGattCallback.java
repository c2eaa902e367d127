/*
 * Wraps an app's BluetoothGattCallback for one device address and hands the platform a wrapping
 * callback through getCallback. Each read or write completion is counted in CaMDOBluetoothDevice's
 * attributes under that address, but only on success. A non-success status from a connection,
 * discovery, read or write event is traced through the SDK agent. Every event is then forwarded
 * unchanged to the app's callback, and the counts restart each time the device reports a
 * connection.
 */
package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Pair;

import com.ca.mdo.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the app's BluetoothGattCallback of one connection: reads and writes are counted in
 * CaMDOBluetoothDevice's attributes under the device's address, failures are traced, and every
 * event reaches the app's callback.
 */
@TargetApi(18)
@SuppressWarnings("deprecation")
public class CaMDOBluetoothGattCallback {
	/**
	 * Captured once in the constructor; every count in this wrapper is keyed by it.
	 */
	private final String mAddress;
	/**
	 * Called with no null check on every event, so it must be non-null.
	 */
	private final BluetoothGattCallback mCallback;

	/**
	 * The object the platform actually calls. It counts or traces first, then forwards to
	 * mCallback with the same arguments.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Reset on each connect, so the counts cover the current connection only; a
				// disconnect leaves them as they were.
				CaMDOBluetoothDevice.getAttribute().clearAllCount(mAddress);
			}
			// A failed status is traced whatever the new state, so a failed connect is traced too.
			traceFailure("onConnectionStateChange", status);
			mCallback.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			traceFailure("onServicesDiscovered", status);
			mCallback.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Both onCharacteristicRead overloads count, since newer platform versions deliver a
			// read through the form that carries the value.
			countRead(status);
			mCallback.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			countRead(status);
			mCallback.onCharacteristicRead(gatt, characteristic, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			countWrite(status);
			mCallback.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications and indications are forwarded without being counted or traced.
			mCallback.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			mCallback.onCharacteristicChanged(gatt, characteristic, value);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			countRead(status);
			mCallback.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
			countRead(status);
			mCallback.onDescriptorRead(gatt, descriptor, status, value);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			countWrite(status);
			mCallback.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// RSSI and MTU results are only forwarded; their status is never traced.
			mCallback.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			mCallback.onMtuChanged(gatt, mtu, status);
		}
	};

	public CaMDOBluetoothGattCallback(BluetoothDevice device, Context context, boolean autoConnect, BluetoothGattCallback callback) {
		mAddress = device.getAddress();
		mCallback = callback;
	}

	BluetoothGattCallback getCallback() {
		return mGattCallback;
	}

	private void countRead(int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// With status GATT_SUCCESS the read count grows by 1 and nothing is traced; with
			// status 5 the count stays and a trace of "read" with status "5" is sent.
			CaMDOBluetoothDevice.getAttribute().incrementReadCount(mAddress, 1);
		}
		traceFailure("read", status);
	}

	private void countWrite(int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			CaMDOBluetoothDevice.getAttribute().incrementWriteCount(mAddress, 1);
		}
		// The trace names only "read" or "write", so a failed characteristic operation and a
		// failed descriptor operation look alike.
		traceFailure("write", status);
	}

	private void traceFailure(String event, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			// The trace carries two pairs: the event name under the key "BluetoothGattCallback",
			// and the status as a decimal string.
			List<Pair> values = new ArrayList<Pair>();
			values.add(Pair.create("BluetoothGattCallback", event));
			values.add(Pair.create("status", Integer.toString(status)));
			SDK.getAgent().traceBtEventFailedTrace(values);
		}
	}
}
