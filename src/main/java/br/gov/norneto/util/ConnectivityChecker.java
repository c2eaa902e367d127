/*
 * Answers connectivity questions through a stored Context. It checks whether the GPS location
 * provider is switched on, and whether a Wi-Fi or mobile network is connected. The network checks
 * scan every NetworkInfo the ConnectivityManager reports and match its type name, ignoring case,
 * against ConnectionType names. isWifiConnected and isMobileDataConnected delegate to
 * isNetworkTypeConnected, while isWifiOrMobileConnected runs the same scan for both types at once.
 */
package br.gov.norneto.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

public class ConnectivityChecker{

	/**
	 * Source of every system service and resource lookup below, kept for the checker's lifetime.
	 */
	private Context context;
	
	private static Handler handler = new Handler();

	/**
	 * Constant names double as the strings matched against NetworkInfo.getTypeName(), so renaming
	 * WIFI or MOBILE changes which networks match.
	 */
	public enum ConnectionType{
		MOBILE,WIFI, GPS, BLUETOOTH;
	}

	public ConnectivityChecker(Context context) {
		this.context = context;
	}
	
	private LocationManager getLocationManager(){
		return (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isGpsEnabled(){
		LocationManager locationManager = this.getLocationManager();
		// Reports only whether the GPS provider is switched on in settings, not whether a location
		// fix exists.
		return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	
	public boolean isWifiOrMobileConnected() {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no ConnectivityManager the scan is skipped and the method returns false.
		if (connectivityManager != null) {
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			// The loop never stops early and the flag only turns from false to true, so the result
			// is true when any Wi-Fi or mobile entry is both connected and available.
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase(ConnectionType.WIFI.name()))
					if (ni.isConnected())
						if (ni.isAvailable()) {
							isConnected = true;
						}

				if (ni.getTypeName().equalsIgnoreCase(ConnectionType.MOBILE.name()))
					if (ni.isConnected())
						if (ni.isAvailable()) {
							isConnected = true;
						}

			}
		}
		return isConnected;

	}
	
	
	public boolean isNetworkTypeConnected(String type) {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				
				
				// Matching ignores case, so "wifi" and "WIFI" both match; a type with no entry
				// leaves the result false.
				if (ni.getTypeName().equalsIgnoreCase(type))
					if (ni.isConnected())
						if (ni.isAvailable()) {
							isConnected = true;
						}

			}
		}
		return isConnected;

	}
	
	public boolean isWifiConnected() {
		return isNetworkTypeConnected(ConnectionType.WIFI.toString());

	}
	
	public boolean isMobileDataConnected() {
		return isNetworkTypeConnected(ConnectionType.MOBILE.toString());
	}

	public void showToast(final int id) {
		
		// id must name a string resource; getString throws Resources.NotFoundException otherwise.
		final String message = this.context.getResources().getString(id);
		
		Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
		
	}
}
