/*
 * Wraps an app's AdvertiseCallback for one advertising request and gives the platform a wrapping
 * callback through getCallback. A failed start is traced through the SDK agent with its error code
 * before the app hears of it; a successful start is only forwarded. The app's callback may be
 * null, and results are then traced or dropped.
 */
package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Pair;

import com.ca.mdo.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the app's AdvertiseCallback of one advertising session: a failure to start is traced,
 * and every result reaches the app's callback.
 */
@TargetApi(21)
public class CaMDOBluetoothLeAdvertiser {
	private final AdvertiseCallback mCallback;

	private final AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			// Both results check for a null app callback before forwarding.
			if (mCallback != null) {
				mCallback.onStartSuccess(settingsInEffect);
			}
		}

		@Override
		public void onStartFailure(int errorCode) {
			// The trace carries two pairs: "onStartFailure" under the key "AdvertiseCallback", and
			// the error code as a decimal string. It is sent even when no app callback is set.
			List<Pair> values = new ArrayList<Pair>();
			values.add(Pair.create("AdvertiseCallback", "onStartFailure"));
			values.add(Pair.create("errorCode", Integer.toString(errorCode)));
			SDK.getAgent().traceBtEventFailedTrace(values);

			if (mCallback != null) {
				mCallback.onStartFailure(errorCode);
			}
		}
	};

	public CaMDOBluetoothLeAdvertiser(BluetoothLeAdvertiser advertiser, AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse, AdvertiseCallback callback) {
		mCallback = callback;
	}

	AdvertiseCallback getCallback() {
		return mAdvertiseCallback;
	}
}
