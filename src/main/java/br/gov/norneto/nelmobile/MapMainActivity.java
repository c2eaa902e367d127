/*
 * Shows a map of cash terminals around the user's position, lets the user filter them by terminal
 * type and distance, and opens a detail screen when a marker's info window is tapped. Once the map
 * is ready and location permission is granted, showUserLocation finds a position and centres the
 * camera on it. It then starts TerminalLoadTask, which queries the database once and calls
 * drawMarkers on completion. MarkerDrawTask walks the loaded list on a background thread and posts
 * each matching marker back to the UI thread. Checkbox changes and the radius only take effect on
 * the next redraw, which happens after the filter panel is closed and the preferences are saved.
 */
package br.gov.norneto.nelmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import br.gov.norneto.banco.AtmDatabaseHelper;
import br.gov.norneto.entity.DocumentRecord;
import br.gov.norneto.util.ConnectivityChecker;

import com.ca.android.app.CaMDOProgressBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter booleans, radius, mapType and terminals are shared between UI callbacks and the two
 * AsyncTasks, which read them on a background thread.
 */
public class MapMainActivity extends FragmentActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		GoogleMap.OnInfoWindowClickListener, SharedPreferences.OnSharedPreferenceChangeListener, OnMapReadyCallback {

	private RadioGroup filterGroup;
	private TextView distanceLabel;
	private TextView distanceSummary;
	/**
	 * Centre used both for the camera and as the origin of the database distance query; filled by
	 * showUserLocation before terminals are loaded.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Raw list of DocumentRecord, replaced by the query result only while empty, so the query runs
	 * at most once per activity instance while it returns a non-empty list.
	 */
	private List terminals = new ArrayList();
	private GoogleMap map;
	private SharedPreferences preferences;
	private View filterPanel;
	/**
	 * Maximum marker distance in Km, always the seek bar progress plus one, so progress 0 gives 1
	 * Km.
	 */
	private double radius;
	/**
	 * Holds a GoogleMap map type constant, also stored as the IME action id of each radio button
	 * in filterGroup.
	 */
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private boolean bnbFilter;
	private boolean crediFilter;
	private boolean agroFilter;
	private boolean bbFilter;
	private boolean twentyFourHFilter;
	private boolean lotericaFilter;
	private boolean saquePaqueFilter;
	/**
	 * Scratch value reused across loop iterations in MarkerDrawTask; a record whose type matches
	 * none of the checked values keeps the icon chosen for the previous record, or null on the
	 * first.
	 */
	private BitmapDescriptor markerIcon;
	private BitmapDescriptor bnbIcon;
	private BitmapDescriptor bbIcon;
	private BitmapDescriptor agroIcon;
	private BitmapDescriptor crediIcon;
	private BitmapDescriptor twentyFourHIcon;
	private BitmapDescriptor lotericaIcon;
	private BitmapDescriptor saquePaqueIcon;
	private ProgressBar progressBar;
	/**
	 * Created lazily by getServicesUtil, so read it through that method.
	 */
	private ConnectivityChecker servicesChecker;

	private AtmDatabaseHelper database;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Radius is updated only when the drag ends, while the labels follow every change; e.g.
		// releasing at progress 4 stores 5 Km.
		this.radius = seekBar.getProgress() + 1;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The same plus-one offset as radius, so the text matches the stored value.
		distanceLabel.setText((progress + 1) + " Km");
		distanceSummary.setText((progress + 1) + " Km");
	}

	/**
	 * Silently does nothing until onMapReady has set map.
	 */
	private void drawMarkers() {
		if (map == null)
			return;

		MarkerDrawTask task = new MarkerDrawTask();
		
		task.execute();
	}
	
	/**
	 * Shows the progress bar, runs the database query off the UI thread, then calls drawMarkers.
	 */
	private void loadTerminals() {
		TerminalLoadTask task = new TerminalLoadTask();
		
		task.execute();
	}

	private void clearMap() {
		if (map == null)
			return;
		
		map.clear();
	}

	private void loadMarkerIcons() {
		bnbIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerBnb);
		bbIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerBb);
		twentyFourHIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.marker24h);
		crediIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerCredi);
		agroIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerAgro);
		lotericaIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerLoterica);
		saquePaqueIcon = BitmapDescriptorFactory
				.fromResource(DrawableRes.markerSaquePaque);
	}

	/**
	 * Checks the radio button whose IME action id equals mapType; every child of filterGroup is
	 * cast to RadioButton, so the group must contain only radio buttons.
	 */
	private void selectMapTypeRadio() {
		for (int i = 0; i < filterGroup.getChildCount(); i++) {
			RadioButton b = (RadioButton) filterGroup.getChildAt(i);

			if (b.getImeActionId() == mapType) {
				b.setChecked(true);
			}
		}
	}
	
	private void showPermissionRationale(final Activity thisActivity, final String permissionName, final int requestCode)
	{
		String message = null;
		
		// Only request code 10 sets a message; any other code shows the dialog with a null
		// message.
		switch(requestCode)
		{
		case 10:
			message = thisActivity.getString(StringIds.locationPermissionRationale);
			break;
		}
		
		AlertDialog dialog = new AlertDialog.Builder(thisActivity)
        .setTitle(StringIds.permissionDialogTitle)
        .setMessage(message)

        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        .setNegativeButton(thisActivity.getString(StringIds.permissionRetryButton), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	dialog.dismiss();
            	// The negative button, labelled as retry, asks for the same permission again with
            	// the same code, so the answer comes back through onRequestPermissionsResult.
            	ActivityCompat.requestPermissions(thisActivity,
    					new String[] { permissionName }, requestCode);
            }
        })
        
        .setPositiveButton(thisActivity.getString(StringIds.permissionCancelButton), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            { 
            	dialog.dismiss();
            }
        })
        
        .create();

		dialog.show();
	}
	
	/**
	 * Clearing first removes the old markers, so a redraw never stacks duplicates on top of
	 * earlier ones.
	 */
	private void refreshMap() {
		clearMap();
		drawMarkers();
	}

	private void initMap() {
		if (map != null) {
			return;
		}
		
		// The map arrives asynchronously in onMapReady; if the fragment is not in the layout, no
		// map is ever set.
		SupportMapFragment mapFragment = (SupportMapFragment)  getSupportFragmentManager().findFragmentById(ViewIds.mapFragment);
		
		if (mapFragment != null)
			mapFragment.getMapAsync(this);
	}
	
	private void  showUserLocation()
	{
		this.loadMarkerIcons();

		// Permission is requested only when neither fine nor coarse location is held; the request
		// is asynchronous and does not block the lines below.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					10);
		}

		map.setMyLocationEnabled(true);

        Location location = null;
		LocationManager locationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
		// Picks the network provider only when GPS is off and some data connection is up; in every
		// other case the best enabled provider is asked for.
		boolean preferGps = this.getServicesUtil().isGpsEnabled();
		boolean mobileNetwork = this.getServicesUtil().isMobileDataConnected();
		boolean wifi = this.getServicesUtil().isWifiConnected();
		String provider;
		
		if (!preferGps && (mobileNetwork || wifi))
		{
			provider = LocationManager.NETWORK_PROVIDER;
		}
		else
		{
			// May return null when no provider is enabled, which leaves location null and leads to
			// the fixed fallback position below.
			provider = locationManager.getBestProvider(criteria, true);
		}
		
		if (provider != null) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						10);
			}

            // Uses only the cached last fix and does not wait for a new reading.
            location = locationManager.getLastKnownLocation(provider);
        }

		
		this.applyMapType();

		// Fall back to a fixed position when no last known location is available
		if (location == null) {
			latitude = -3.806544900000000000;
			longitude = -38.5323216;
		} else {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		LatLng position = new LatLng(latitude, longitude);
		// The camera is moved first and then zoomed to level 15, so the animation starts from the
		// user's position.
		map.moveCamera(CameraUpdateFactory.newLatLng(position));
		map.animateCamera(CameraUpdateFactory.zoomTo(15));
		
		// Must run after latitude and longitude are set, because TerminalLoadTask queries around
		// them.
		loadTerminals();
	
	}

	private void applyMapType()
	{
		if (map != null)
        {
        	map.setMapType(mapType);
        }
	}
	
	@Override
	public void onBackPressed() {

		// Back first closes an open filter panel, which also saves the filters and redraws, before
		// leaving the activity.
		if (filterPanel.getVisibility() == View.VISIBLE) {
			this.togleTerminalFilterVisibility(filterPanel);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The keys written here are the same ones loadPreference reads in onCreate, so the checkbox
	 * state survives a restart.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefBNB", bnbFilter);

		editor.putBoolean("prefCredi", crediFilter);

		editor.putBoolean("prefAgro", agroFilter);

		editor.putBoolean("prefBB", bbFilter);

		editor.putBoolean("pref24H", twentyFourHFilter);

		editor.putBoolean("prefLoterica", lotericaFilter);

		editor.putBoolean("prefSaquePaque", saquePaqueFilter);

		editor.apply();

		this.refreshMap();
	}
	
	/**
	 * Creates the checker on first use and returns the same instance afterwards.
	 */
	private ConnectivityChecker getServicesUtil()
	{
		if (this.servicesChecker == null)
		{
			this.servicesChecker = new ConnectivityChecker(this);
		}
		
		return this.servicesChecker;
	}

	/**
	 * Keys are compared case-insensitively; an unknown key changes nothing.
	 */
	private void loadPreference(String key) {
		if (key.equalsIgnoreCase("prefBNB")) {
			// prefBNB is the only filter that defaults to true, so on first launch only type 0
			// terminals are shown.
			bnbFilter = preferences.getBoolean(key, true);
		} else if (key.equalsIgnoreCase("prefCredi")) {
			crediFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("prefAgro")) {
			agroFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("prefBB")) {
			bbFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("pref24H")) {
			twentyFourHFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("prefLoterica")) {
			lotericaFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("prefSaquePaque")) {
			saquePaqueFilter = preferences.getBoolean(key, false);
		} else if (key.equalsIgnoreCase("mapType")) {
			// mapType is its own default, so with nothing stored it stays at the normal map type.
			mapType = preferences.getInt(key, mapType);
		}
	}

	private void addMarker(MarkerOptions markerOptions) {
		map.addMarker(markerOptions);
		// The listener is set again for each added marker; only the last call matters, since there
		// is one listener per map.
		map.setOnInfoWindowClickListener(this);

	}

	public void hideTerminalTypeFilter(View view) {
		this.togleTerminalFilterVisibility(view);
	}

	/**
	 * Only updates the flag for the tapped checkbox; the map is redrawn when the panel is hidden.
	 */
	public void mapTerminalVisibility(View view) {

		CheckBox checkB = (CheckBox) view;
		int id = checkB.getId();

		if (id == ViewIds.checkBnb) {
			bnbFilter = checkB.isChecked();
		} else if (id == ViewIds.checkCredi) {
			crediFilter = checkB.isChecked();
		} else if (id == ViewIds.checkAgro) {
			agroFilter = checkB.isChecked();
		} else if (id == ViewIds.checkBb) {
			bbFilter = checkB.isChecked();
		} else if (id == ViewIds.check24h) {
			twentyFourHFilter = checkB.isChecked();
		} else if (id == ViewIds.checkLoterica) {
			lotericaFilter = checkB.isChecked();
		}
		else if (id == ViewIds.checkSaquePaque) {
			saquePaqueFilter = checkB.isChecked();
		}

	}

	public void onBtnVoltarClick(View view) {
		this.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityMapMain);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(MapMainActivity.this);
		preferences.registerOnSharedPreferenceChangeListener(this);

		database = new AtmDatabaseHelper(this);

		try {
			// Any Error from ensureDatabase is replaced with a new Error carrying a fixed message,
			// so the original cause is not attached.
			database.ensureDatabase();
		} catch (Error e) {
			throw new Error("Unable to create database");
		}
		
		// The database must be open before TerminalLoadTask can run its query.
		database.openDatabase();
		

		SeekBar distanceBar = findViewById(ViewIds.distanceSeekBar);
		distanceLabel = findViewById(ViewIds.distanceLabel);
		distanceSummary = findViewById(ViewIds.distanceSummary);
		distanceBar.setOnSeekBarChangeListener(this);

		CheckBox bnbCheckBox = findViewById(ViewIds.checkBnb);
		CheckBox crediCheckBox = findViewById(ViewIds.checkCredi);
		CheckBox agroCheckBox = findViewById(ViewIds.checkAgro);
		CheckBox bbCheckBox = findViewById(ViewIds.checkBb);
		CheckBox twentyFourHCheckBox = findViewById(ViewIds.check24h);
		CheckBox lotericaCheckBox = findViewById(ViewIds.checkLoterica);
		CheckBox saquePaqueCheckBox = findViewById(ViewIds.checkSaquePaque);
		filterGroup = findViewById(ViewIds.mapTypeGroup);
		progressBar = findViewById(ViewIds.progressBar);

		// Preferences are loaded before the checkboxes and radio button are set, so the widgets
		// reflect the stored values.
		loadPreference("prefBNB");
		loadPreference("prefCredi");
		loadPreference("prefAgro");
		loadPreference("prefBB");
		loadPreference("pref24H");
		loadPreference("prefLoterica");
		loadPreference("prefSaquePaque");
		loadPreference("mapType");

		// Needs filterGroup, which is looked up above.
		selectMapTypeRadio();

		bnbCheckBox.setChecked(bnbFilter);
		crediCheckBox.setChecked(crediFilter);
		agroCheckBox.setChecked(agroFilter);
		bbCheckBox.setChecked(bbFilter);
		twentyFourHCheckBox.setChecked(twentyFourHFilter);
		lotericaCheckBox.setChecked(lotericaFilter);
		saquePaqueCheckBox.setChecked(saquePaqueFilter);

		// Uses the seek bar's initial progress, so the radius is right even before the user
		// touches the bar.
		radius = distanceBar.getProgress() + 1;

		this.initMap();

		// Looked up after initMap, and onBackPressed and the toggle both dereference it.
		filterPanel = findViewById(ViewIds.filterPanel);
		
	}

	@Override
	protected void onDestroy() {
		if (database != null)
			database.close();
		
		super.onDestroy();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Passes the marker's title, its built address snippet and its LatLng position as extras
		// under fixed string keys.
		Intent intent = new Intent(MapMainActivity.this,
				DetalheTaaActivity.class);
		intent.putExtra("Nome", marker.getTitle());
		intent.putExtra("Endereco", marker.getSnippet());
		intent.putExtra("Position", marker.getPosition());
		startActivity(intent);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.map = googleMap;

		// Only fine location is checked here; when it is already granted, the map setup goes
		// straight on.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					10);
		}
		else
		{
			showUserLocation();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Any grant for code 10 restarts the full map setup in showUserLocation.
		if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 10)
            {
            	showUserLocation();
            }
        }
        else {
        // True when the user denied before without choosing not to be asked again; an empty
        // permissions array counts as false.
        boolean shouldProvideRationale = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again"
        if (shouldProvideRationale) {
            showPermissionRationale(MapMainActivity.this,
            		permissions[0],
            		requestCode);
        } else {
            
            Toast.makeText(this, getString(StringIds.permissionDeniedMessage), Toast.LENGTH_LONG).show();
        }
    }
	}

	/**
	 * Radio button click handler; it ignores the callback for a button that is not checked.
	 */
	public void setMapType(View view) {
		RadioButton rb = (RadioButton) view;

		if (rb.isChecked()) {
			// The radio button's IME action id is used as the GoogleMap map type value.
			mapType = rb.getImeActionId();
			this.applyMapType();

			SharedPreferences.Editor editor = preferences.edit();
			// Stored under the mapType key read by loadPreference on the next onCreate.
			editor.putInt("mapType", mapType);

			editor.apply();
		}

	}

	public void togleTerminalFilterVisibility(View view) {
		int visibility = View.VISIBLE;

		// Any state other than GONE, including INVISIBLE, counts as shown and is toggled to GONE.
		if (this.filterPanel.getVisibility() != View.GONE) {
			visibility = View.GONE;
		}

		this.filterPanel.setVisibility(visibility);

		// Hiding the panel is the point where filter changes are saved and the map is redrawn.
		if (visibility == View.GONE) {
			savePreferences();
		}

	}


	/**
	 * Returns the shared terminals list rather than a copy, and onTerminalsLoaded redraws from
	 * that same field.
	 */
	class TerminalLoadTask extends AsyncTask<Void, Void, List>
	{

		@Override
		protected List doInBackground(Void... nothing) {
			
			this.loadTerminalsFromDatabase();
			
			return terminals;
		}
		
		void loadTerminalsFromDatabase()
		{
			// A non-empty list is never reloaded, even if the position changes; the query uses a
			// fixed 15.0 distance.
			if (terminals.isEmpty()) {
					terminals = database
							.findAtmsNear(latitude, longitude, 15.0);
			}
		}
		

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			
			onTerminalsLoaded(result);
			
		}

		/**
		 * The progress bar is hidden before the draw task starts, which shows it again.
		 */
		protected void onTerminalsLoaded(List result) {
			CaMDOProgressBar.setVisibility(progressBar, View.INVISIBLE);
			drawMarkers();
		}

		@Override
		protected void onPreExecute() {
			CaMDOProgressBar.setVisibility(progressBar, View.VISIBLE);
			super.onPreExecute();
		}
		
	}

	/**
	 * Filtering and MarkerOptions building run on a worker thread, while each map call is posted
	 * to the UI thread through postMarker.
	 */
	class MarkerDrawTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... nothing) {
			
			this.drawMarkersInBackground();
			
			return null;
		}
		
		void drawMarkersInBackground()
		{
			// Unchecked cast; every element must be a DocumentRecord or the loop throws
			// ClassCastException.
			for (DocumentRecord taa : (List<DocumentRecord>) terminals) {

				double distance = taa.getDistance();

				// Distance is compared directly with radius, so both are taken as Km; a record
				// exactly at the radius is kept.
				if (distance > radius) {
					continue;
				}

				if (!bnbFilter && taa.getType() == 0) {
					continue;
				}

				if (!bbFilter && taa.getType() == 1) {
					continue;
				}

				if (!twentyFourHFilter && taa.getType() == 2) {
					continue;
				}

				if (!crediFilter && taa.getType() == 5) {
					continue;
				}

				if (!agroFilter && taa.getType() == 6) {
					continue;
				}

				if (!lotericaFilter && taa.getType() == 7) {
					continue;
				}

				if (!saquePaqueFilter && taa.getType() == 8) {
					continue;
				}

				LatLng position = new LatLng(taa.getLatitude(), taa.getLongitude());

				// Type codes 0, 1, 2, 5, 6, 7 and 8 each map to one filter flag above and to one
				// icon here.
				if (taa.getType() == 0) {
					markerIcon = bnbIcon;
				}

				if (taa.getType() == 1) {
					markerIcon = bbIcon;
				}

				if (taa.getType() == 2) {
					markerIcon = twentyFourHIcon;
				}

				if (taa.getType() == 5) {
					markerIcon = crediIcon;
				}

				if (taa.getType() == 6) {
					markerIcon = agroIcon;
				}

				if (taa.getType() == 7) {
					markerIcon = lotericaIcon;
				}

				if (taa.getType() == 8) {
					markerIcon = saquePaqueIcon;
				}

				// Joins the address parts with commas, turning numeric zero and null parts into
				// the literal text "0" and "null".
				String address = taa.getStreet() + ", " + taa.getNumber()
						+ ", " + taa.getComplement()
						+ ", " + taa.getDistrict()
						+ ", " + taa.getCity()
						+ ", " + taa.getState()
						+ ", " + taa.getZipCode();
				
				// Strips those placeholders; for example "Street, 0, null, District" becomes
				// "Street, null, District" and then "Street, District".
				address = address.replace(", 0,", ",");
				address = address.replace(", null,", ",");
				address = address.replace(",,", ", ");

				MarkerOptions markerOptions = new MarkerOptions()
					.position(position)
					.title(taa.getTitle() + " - " + taa.getSubtitle())
					.snippet(address)
					.icon(markerIcon).anchor(0.65f, 1.0f);
				
				postMarker(markerOptions);
			}
		}
		
		void postMarker(final MarkerOptions markerOptions)
		{
			// GoogleMap must be changed on the UI thread, so each marker is queued there and may
			// appear after this loop has moved on.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					addMarker(markerOptions);
					
				}});
		}

		@Override
		protected void onPostExecute(Void result) {
			CaMDOProgressBar.setVisibility(progressBar, View.INVISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			CaMDOProgressBar.setVisibility(progressBar, View.VISIBLE);
			super.onPreExecute();
		}

	}


}
