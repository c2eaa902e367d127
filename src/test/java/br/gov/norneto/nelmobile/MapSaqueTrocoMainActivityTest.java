/*
 * Tests MapSaqueTrocoMainActivity, started with an account name and number, against a StubServer
 * and a fixed GPS position. Each test gets a new server, which is stopped afterwards, and waitFor
 * polls the main looper until a condition holds. The search helper does the user's part on the
 * search screen: it builds PesquisaSaqueTrocoActivity from the intent the map asked for, fills it
 * in and hands its result back through receiveResult. Robolectric does not carry results between
 * activities by itself. The tests cover markers and the point dialog, address and establishment
 * searches, a refused permission request and logout from the search screen.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapSaqueTrocoMainActivityTest {

    private StubServer server;

    @Before
    public void placeTheUserAndStartTheServer() throws Exception {
        // A server is started for every test and stopped in stopServer, so no test sees the server
        // of another.
        server = StubServer.start(0);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the GPS provider is enabled and given a fix here; no network state is set.
        ShadowLocationManager locationManager = shadowOf(application.getSystemService(LocationManager.class));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-3.7250);
        location.setLongitude(-38.4960);
        location.setTime(System.currentTimeMillis());
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Like MapMainActivityTest.waitForTasks, but for any condition: up to 1000 rounds of a 10 ms
     * sleep and a main-looper idle, then an assert, so a timeout fails the test instead of
     * hanging.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first marker whose snippet contains the street; it throws rather than returning
     * null, so a missing point fails with its street named.
     */
    private static Marker markerAt(GoogleMap map, String street) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet().contains(street)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + street);
    }

    /** Opens the search from the map, fills it in as the user does and hands its result back. */
    private static void search(MapSaqueTrocoMainActivity map, String text, int searchType) {
        // Called directly with no view; Robolectric records the startActivityForResult call
        // instead of launching the search screen.
        map.abrirPesquisa(null);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        PesquisaSaqueTrocoActivity pesquisa = Robolectric.buildActivity(PesquisaSaqueTrocoActivity.class, request.intent).setup().get();
        // The account name given to the map activity reaches the search screen.
        assertEquals("Conta Corrente", ((TextView) pesquisa.findViewById(ViewIds.accountName)).getText().toString());
        ((RadioButton) pesquisa.findViewById(searchType)).setChecked(true);
        ((TextView) pesquisa.findViewById(ViewIds.searchInput)).setText(text);
        ((RadioButton) pesquisa.findViewById(R.id.filter_saque)).setChecked(true);
        pesquisa.continuar(null);
        // continuar must finish the search with a result; otherwise there would be nothing to hand
        // back.
        assertTrue(pesquisa.isFinishing());
        // receiveResult finds the request code from the recorded intent and calls the map
        // activity's onActivityResult with the search screen's result.
        shadowOf(map).receiveResult(request.intent, shadowOf(pesquisa).getResultCode(), shadowOf(pesquisa).getResultIntent());
    }

    @Test
    public void nearbyAgentsBecomeMarkersATapShowsOneAndASearchShowsItsMatches() throws Exception {
        // nomeConta is the text the search screen later shows as the account name.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MapSaqueTrocoMainActivity.class)
                .putExtra("nomeConta", "Conta Corrente").putExtra("conta", "12345-6");
        MapSaqueTrocoMainActivity activity = Robolectric.buildActivity(MapSaqueTrocoMainActivity.class, start).setup().get();
        GoogleMap map = MapMainActivityTest.mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        View progressBar = activity.findViewById(R.id.progress_bar);
        // Both conditions are needed, because the markers and the hidden progress bar need not
        // appear in the same looper round.
        waitFor(() -> map.getMarkers().size() == 4 && progressBar.getVisibility() != View.VISIBLE);

        // The server's agents within its radius of the user: every point that offers saque or troco.
        assertEquals(-3.7250, map.getCameraPosition().target.latitude, 1e-9);
        Marker aldeota = markerAt(map, "Padre Valdevino");
        assertEquals("Mercadinho Boa Vista", aldeota.getTitle());

        // A tap shows the point: address, CEP, what it offers, and its hours grouped with their limits.
        assertTrue(map.clickMarker(aldeota));
        // The marker click opened this dialog, and getLatestAlertDialog returns it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rua Padre Valdevino, 120, Aldeota, Fortaleza", ((TextView) dialog.findViewById(ViewIds.addressText)).getText().toString());
        assertEquals("Cep: 60135-040", ((TextView) dialog.findViewById(ViewIds.cepText)).getText().toString());
        assertEquals("Pix Saque e Pix Troco", ((TextView) dialog.findViewById(ViewIds.paymentText)).getText().toString());
        assertEquals("De segunda a sexta, das 8hs às 18hs.", ((TextView) dialog.findViewById(ViewIds.hoursGroup1Text)).getText().toString());
        assertEquals("De sábado, das 8hs às 12hs.", ((TextView) dialog.findViewById(ViewIds.hoursGroup2Text)).getText().toString());
        // Brazilian currency formatting may put a no-break space after R$, so it is turned into a
        // plain space before comparing.
        assertEquals("Valor máximo: R$ 500,00",
                ((TextView) dialog.findViewById(ViewIds.maxValueGroup1Text)).getText().toString().replace('\u00a0', ' '));
        // Closing the dialog and idling the looper finishes the dismissal before the next search
        // starts.
        dialog.findViewById(ViewIds.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An address search: the map shows the district's points only and moves to the nearest.
        search(activity, "Aldeota, Fortaleza, CE", R.id.search_by_address);
        // The camera check uses exact double equality, so it passes only once the camera has moved
        // to the nearest point's latitude.
        waitFor(() -> map.getMarkers().size() == 1 && progressBar.getVisibility() != View.VISIBLE
                && map.getCameraPosition().target.latitude == -3.7365);
        assertEquals("Mercadinho Boa Vista", map.getMarkers().get(0).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_form).getVisibility());

        // An establishment with no point there: the not-found message.
        search(activity, "Livraria, Fortaleza, CE", R.id.search_by_establishment);
        // The empty-result panel can show before loading ends, so the marker count below is read
        // only after the progress bar hides.
        waitFor(() -> activity.findViewById(R.id.rl_empty_form).getVisibility() == View.VISIBLE);
        assertEquals("Nenhum resultado encontrado!", ((TextView) activity.findViewById(R.id.tv_empty_caption)).getText().toString());
        // And no marker from the search before.
        waitFor(() -> progressBar.getVisibility() != View.VISIBLE);
        // The previous search's single marker must be cleared, not left on the map.
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void anInterruptedPermissionRequestIsARefusal() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MapSaqueTrocoMainActivity.class)
                .putExtra("nomeConta", "Conta Corrente").putExtra("conta", "12345-6");
        MapSaqueTrocoMainActivity activity = Robolectric.buildActivity(MapSaqueTrocoMainActivity.class, start).setup().get();
        // The same refusal rule as in MapMainActivityTest: empty arrays produce the
        // permission-denied toast.
        activity.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheSearchReturnsToBnbActivity() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MapSaqueTrocoMainActivity.class)
                .putExtra("nomeConta", "Conta Corrente").putExtra("conta", "12345-6");
        MapSaqueTrocoMainActivity activity = Robolectric.buildActivity(MapSaqueTrocoMainActivity.class, start).setup().get();
        activity.abrirPesquisa(null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PesquisaSaqueTrocoActivity pesquisa = Robolectric.buildActivity(PesquisaSaqueTrocoActivity.class, request.intent).setup().get();

        // The logout button finishes the search screen with a result, which is then passed to the
        // map activity.
        pesquisa.findViewById(ViewIds.logoutButton).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(pesquisa).getResultCode(), shadowOf(pesquisa).getResultIntent());

        // The map activity finishes with RESULT_OK and an intent for BNBActivity whose metodo
        // extra is logout.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(BNBActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("logout", result.getStringExtra("metodo"));
    }
}
