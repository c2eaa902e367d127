/*
 * Drives MapMainActivity under Robolectric with fine location granted, Wi-Fi and mobile networks
 * connected and a fixed last-known position, then checks what reaches the Google map. Each test
 * builds the activity, takes its map through mapOf and waits with waitForTasks until the progress
 * bar is hidden before it reads markers, because results arrive through the main looper. The first
 * test goes from the starting markers through the filter panel to the detail screen and its route
 * intent. The second checks the starting radius from another position, and that an empty
 * permission result is taken as a refusal. MapSaqueTrocoMainActivityTest reuses mapOf.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {

    /**
     * Runs before each test, so every activity starts at this position unless a test calls
     * placeTheUserAt again before building it, as the second test does.
     */
    @Before
    public void placeTheUser() {
        placeTheUserAt(-3.7300, -38.5200);
    }

    /**
     * Puts permission, network and location state on the application's shadows; the tests call it
     * before the activity is built, so the state is there when the screen starts.
     */
    private static void placeTheUserAt(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        // Permission checks for fine location now report it granted.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Networks as a device names them (Robolectric's have no type names); GPS is on, so the
        // best enabled location provider answers.
        ShadowConnectivityManager connectivity = shadowOf(application.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        ShadowLocationManager locationManager = shadowOf(application.getSystemService(LocationManager.class));
        // Both providers get the same coordinates, so either provider the activity reads gives
        // this position.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // A new Location has time 0; stamping it with the current time makes the fix current.
            location.setTime(System.currentTimeMillis());
            locationManager.setProviderEnabled(provider, true);
            locationManager.setLastKnownLocation(provider, location);
        }
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0; newInstance
     * takes no type name, so the private mTypeName field is set by reflection.
     */
    private static NetworkInfo network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /**
     * A lambda can only assign into an effectively final holder, so the map is captured in a
     * one-element array; idling the main looper lets the callback run, and null is returned if it
     * did not.
     */
    static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Runs the main looper until the screen's background tasks hide the progress bar. */
    static void waitForTasks(View progressBar) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about ten seconds, each followed by a main-looper
        // idle so posted results are applied. The loop also stops on GONE, but the assert then
        // fails because only INVISIBLE passes.
        for (int i = 0; i < 1000 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    /**
     * Titles are kept in getMarkers() order, so an index found in this list is also an index into
     * the map's markers.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void nearbyAtmsBecomeMarkersFiltersChangeThemAndAnInfoWindowOpensTheirDetail() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // map fragment is attached before mapOf asks for it.
        MapMainActivity activity = Robolectric.buildActivity(MapMainActivity.class).setup().get();
        GoogleMap map = mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.mapFragment));
        waitForTasks(activity.findViewById(ViewIds.progressBar));

        // Only BNB is shown at first, within the bar's starting radius: the nearby branch, not the far one.
        assertEquals(-3.7300, map.getCameraPosition().target.latitude, 1e-9);
        // At -3.73, -38.52 the far branch is outside the starting radius, so only one marker is
        // added.
        assertEquals(1, map.getMarkers().size());
        Marker bnb = map.getMarkers().get(0);
        assertEquals("Agência Centro - BNB", bnb.getTitle());
        assertEquals("Rua Senador Pompeu, 500, Centro, Fortaleza, CE, 60025100", bnb.getSnippet());
        assertEquals(DrawableRes.markerBnb, bnb.getIcon().getResourceId());

        // Banco do Brasil and the widest radius are chosen in the filter panel, and the satellite map.
        activity.togleTerminalFilterVisibility(null);
        activity.findViewById(ViewIds.checkBb).performClick();
        SeekBar distance = activity.findViewById(ViewIds.distanceSeekBar);
        // setProgress does not end a touch, so onStopTrackingTouch is called directly to apply the
        // maximum, which the summary then shows as 15 Km.
        distance.setProgress(distance.getMax());
        activity.onStopTrackingTouch(distance);
        assertEquals("15 Km", ((TextView) activity.findViewById(ViewIds.distanceSummary)).getText().toString());
        ((RadioGroup) activity.findViewById(ViewIds.mapTypeGroup)).getChildAt(1).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The back press closes the panel, and the markers are then reloaded with the chosen
        // filters, so the test waits for the progress bar again.
        activity.onBackPressed();
        waitForTasks(activity.findViewById(ViewIds.progressBar));

        assertEquals(View.GONE, activity.findViewById(ViewIds.filterPanel).getVisibility());
        List<String> titles = titles(map);
        // With Banco do Brasil added and the widest radius, three markers show, the far BNB branch
        // among them.
        assertEquals(3, titles.size());
        assertTrue(titles.contains("Agência Parangaba - BNB"));
        // indexOf returns -1 if the title is missing, and get then throws, which fails the test.
        Marker bb = map.getMarkers().get(titles.indexOf("Posto Aldeota - BANCO DO BRASIL"));
        assertEquals(DrawableRes.markerBb, bb.getIcon().getResourceId());

        // Tapping the info window opens the detail, whose route button asks for directions to it.
        map.clickInfoWindow(bb);
        // getNextStartedActivity returns the intent started by the info-window click; building
        // DetalheTaaActivity from that same intent lets its extras fill the detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalheTaaActivity.class.getName(), detail.getComponent().getClassName());
        DetalheTaaActivity detalhe = Robolectric.buildActivity(DetalheTaaActivity.class, detail).setup().get();
        assertEquals("Posto Aldeota - BANCO DO BRASIL", ((TextView) detalhe.findViewById(ViewIds.taaName)).getText().toString());
        assertEquals("Avenida Santos Dumont, 1200, Loja 3, Aldeota, Fortaleza, CE, 60150160",
                ((TextView) detalhe.findViewById(ViewIds.taaAddress)).getText().toString());
        detalhe.findViewById(ViewIds.routeButton).performClick();
        Intent route = shadowOf(detalhe).getNextStartedActivity();
        assertNotNull(route);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The destination daddr is the post's position, -3.74 and -38.515.
        assertEquals(Uri.parse("http://maps.google.com/maps?&daddr=-3.74,-38.515"), route.getData());
    }

    @Test
    public void theStartingRadiusIsTheBarsAndAnInterruptedPermissionRequestIsARefusal() throws Exception {
        // Agência Centro lies 4.45 km south of here: inside the 5 km of the bar's starting position.
        placeTheUserAt(-3.6940, -38.5230);
        MapMainActivity activity = Robolectric.buildActivity(MapMainActivity.class).setup().get();
        GoogleMap map = mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.mapFragment));
        waitForTasks(activity.findViewById(ViewIds.progressBar));
        assertEquals(List.of("Agência Centro - BNB"), titles(map));

        // An interrupted request arrives with empty permission and result arrays; the activity
        // must answer it with the permission-denied toast.
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals(activity.getString(StringIds.permissionDeniedMessage), ShadowToast.getTextOfLatestToast());
    }
}
