/*
 * Static helpers that wrap Android Bluetooth calls for GATT client connections, GATT servers and
 * LE advertising. Each wraps the app's callback in a CaMDO wrapper and hands the system the
 * wrapper's callback, so events can be traced. State is static and shared: one CaMDOAttributes
 * counter store, plus the last GATT connection, GATT server and advertiser wrapper, each
 * overwritten on every call. stopAdvertising works only after startAdvertising has stored the
 * wrapper, because it stops by the wrapper's callback. bytesToHex, info and descriptor build the
 * text used in trace records.
 */
package com.ca.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.ca.mdo.SDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@TargetApi(18)
/**
 * This class represents a remote Bluetooth device. 
 * A BluetoothDevice lets you create a connection with the respective device or query information about it, such as the name, address.
 *
 */
public class CaMDOBluetoothDevice {
	
	/**
	 * CaMDOAttributes keeps its maps static, so every instance shares one store, and constructing
	 * another instance clears it.
	 */
	private static CaMDOAttributes mAttributes = new CaMDOAttributes();
	private static BluetoothGatt mBluetoothGatt = null;
	private static BluetoothGattServer mBluetoothGattServer = null;	
	private static CaMDOBluetoothLeAdvertiser mBluetoothLeAdvertiser = null;
	
	/**
	 * This method converts the byte array in the hexadecimal representation.
	 */
	public static String bytesToHex(byte[] bytes) {
	    StringBuilder string = new StringBuilder();
	    for (byte b : bytes) {
	        // Each byte becomes two lowercase hex digits, with negative bytes read as unsigned, so
	        // {0x0A, -1} gives "0aff". An empty array gives "", and bytes must be non-null.
	        string.append(String.format("%02x", b));
	    }
	
	    return string.toString();
	}
	
	/**
	 * Does nothing; the GATT server is not closed here.
	 */
	public static void close(BluetoothGattServer bluetoothgattServer) {
	}
	
	/**
	 *  Connect to GATT Server hosted by this device.
	 */
	public static BluetoothGatt connectGatt(BluetoothDevice bluetoothdevice, Context context, boolean autoConnect, BluetoothGattCallback callback) { 
		// The returned BluetoothGatt is the real connection, while the system reports its events
		// to the wrapper's callback.
		mBluetoothGatt = bluetoothdevice.connectGatt(context, autoConnect, new CaMDOBluetoothGattCallback(bluetoothdevice, context, autoConnect, callback).getCallback());
		return mBluetoothGatt;
	 }
	
	/**
	 * This method returns data present in the characteristic.
	 */
	public static String data(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic) {
		return bytesToHex(bluetoothgattcharacteristic.getValue());
	}
	
	/**
	 * This method returns UUID, value, permission of the descriptor along with its characteristic UUID.
	 */
	public static String descriptor(BluetoothGatt bluetoothgatt, BluetoothGattDescriptor bluetoothgattdescriptor) {
		// The result reads "UUID: <uuid> Data:<hex> Permission:<int> Characteristic: <uuid>", and
		// the descriptor must already belong to a characteristic.
		return "UUID: " + bluetoothgattdescriptor.getUuid().toString() + " Data:" + bytesToHex(bluetoothgattdescriptor.getValue()) + " Permission:" + bluetoothgattdescriptor.getPermissions() + " Characteristic: " + bluetoothgattdescriptor.getCharacteristic().getUuid().toString();
	}
	
	/**
	 * This method returns the BluetoothDevice's Attributes
	 */
	public static CaMDOAttributes getAttribute() {
		return mAttributes;
	}	

	/**
	 * This method returns the Bluetooth device information
	 */
	public static String info(BluetoothDevice bluetoothdevice) {
		String deviceInfo;

		// A device with no known name is shown by its address alone; otherwise the name is
		// followed by the address in parentheses.
		if (bluetoothdevice.getName() != null) {
	    	deviceInfo = bluetoothdevice.getName() + "(" + bluetoothdevice.getAddress() + ")";
	    } else {
	    	deviceInfo = bluetoothdevice.getAddress();
	    }
        
		return deviceInfo;
	}	

	/**
	 *  Opens a GATT server.
	 */
	public static BluetoothGattServer openGattServer(BluetoothManager bluetoothmanager, Context context, BluetoothGattServerCallback callback) { 
		mBluetoothGattServer = bluetoothmanager.openGattServer(context, new CaMDOBluetoothGattServerCallback(bluetoothmanager, context, callback).getCallback());
		return mBluetoothGattServer;
	}	
	
	@TargetApi(21)
	/**
	 * Starts Bluetooth LE advertising and records the advertise attributes
	 */
	public static void startAdvertising(BluetoothLeAdvertiser bluetoothleadvertiser, AdvertiseSettings advertisesettings, AdvertiseData advertisedata, AdvertiseData scanresponse, AdvertiseCallback callback) {
		
		// The wrapper is stored first so that stopAdvertising can later stop with this same
		// callback object.
		mBluetoothLeAdvertiser = new CaMDOBluetoothLeAdvertiser(bluetoothleadvertiser, advertisesettings, advertisedata, scanresponse, callback);
		bluetoothleadvertiser.startAdvertising(advertisesettings, advertisedata, scanresponse, mBluetoothLeAdvertiser.getCallback());
		
		// Record advertise attributes
		Map<String, String> advertiseAttr = new HashMap<String, String>();
				
		// Settings are stored as strings: connectable as "True" or "False", and mode, timeout and
		// power level as decimal integers.
		advertiseAttr.put("isConnectable", advertisesettings.isConnectable() ? "True" : "False");
		advertiseAttr.put("Mode", Integer.toString(advertisesettings.getMode()));
		advertiseAttr.put("Timeout",  Integer.toString(advertisesettings.getTimeout()));
		advertiseAttr.put("TxPowerLevel", Integer.toString(advertisesettings.getTxPowerLevel()));
		
		advertiseAttr.put("Services", advertisedata.getServiceUuids().toString());		
        
        // These entries are service data keyed by service UUID, each stored under "Data.<uuid>"
        // with its bytes in hex.
        Map<ParcelUuid, byte[]> manufacturedata = advertisedata.getServiceData();
        Set<ParcelUuid> uuidlist = manufacturedata.keySet();
       
        Iterator<ParcelUuid> itr = uuidlist.iterator();
        
        while (itr.hasNext()){
        	ParcelUuid value = itr.next();
        	advertiseAttr.put("Data." + value.toString(), bytesToHex(manufacturedata.get(value)));
        }
        
        // The "Response" key is added only when the scan response lists at least one service UUID,
        // so scanresponse must be non-null.
        if ( !scanresponse.getServiceUuids().isEmpty() )
        	advertiseAttr.put("Response", scanresponse.getServiceUuids().toString());	

        Map<ParcelUuid, byte[]> scanresponseservicedata = scanresponse.getServiceData();
        Set<ParcelUuid> scanresponseserviceuuuidset = scanresponseservicedata.keySet();
       
        itr = scanresponseserviceuuuidset.iterator();
        
        while (itr.hasNext()){
        	ParcelUuid value = itr.next();
        	advertiseAttr.put("Response." + value.toString(), bytesToHex(scanresponseservicedata.get(value)));
        }
        
		// The attribute map is sent once, after advertising has started; as a HashMap, it keeps no
		// key order.
		SDK.getAgent().traceBtEventStartAdvertiseAttr(advertiseAttr);
		
	}

	@TargetApi(21)
	/**
	 * Stops an ongoing Bluetooth LE advertising session.
	 */
	public static void stopAdvertising(BluetoothLeAdvertiser bluetoothleadvertiser, AdvertiseCallback callback) {
		
		// Without an earlier startAdvertising, nothing is traced or stopped. The stop uses the
		// stored wrapper callback because the system identifies the advertisement by that object.
		if ( mBluetoothLeAdvertiser != null && bluetoothleadvertiser != null ) {
			SDK.getAgent().traceBtEventStopAdvertise();
			bluetoothleadvertiser.stopAdvertising(mBluetoothLeAdvertiser.getCallback());	
			}		
	}	


}
