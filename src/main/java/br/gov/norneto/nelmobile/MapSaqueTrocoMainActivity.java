/*
 * Shows a Google map of service points for Pix withdrawal ("saque") and change ("troco") agents,
 * either near the device or matching a search. onCreate builds the screen and asks for the map
 * asynchronously. onMapReady and the permission callbacks lead to requestLocation, which centers
 * the camera on the last known fix and starts LoadTerminalsTask. That task queries the controller
 * in the background and stores the agents in the shared terminals field, then AddMarkersTask turns
 * them into markers on the UI thread and, for searches, moves to the nearest point. Search
 * criteria arrive through onActivityResult, which also passes account-selection and logout
 * requests back to the caller with setResult and finish.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import br.gov.norneto.controller.WithdrawalAgentController;
import br.gov.norneto.exception.AppException;
import br.gov.norneto.model.MapMarkerDialog;
import br.gov.norneto.model.saquetroco.AgenteSaqueTroco;
import br.gov.norneto.model.saquetroco.PontoAtendimento;

import com.ca.android.app.CaMDOProgressBar;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class MapSaqueTrocoMainActivity extends FragmentActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, GoogleMap.OnInfoWindowClickListener, SharedPreferences.OnSharedPreferenceChangeListener, OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {
    /**
     * Scaled terminal icon built by getTerminalIcon; requestLocation sets it on every call, before
     * any markers are created.
     */
    private BitmapDescriptor mAtmIcon;
    private LocationManager mLocationManager;
    private GoogleMap mMap;
    private boolean mPrefBnb;
    private TextView tv_distance;
    private TextView tv_distance_copy;
    private SharedPreferences mPrefs;
    private RadioGroup mGroup;
    private ProgressBar mProgressBar;
    /**
     * Icon used for every marker; AddMarkersTask copies mAtmIcon into it before building markers.
     */
    private BitmapDescriptor mSelfIcon;

    private View mBaseView;
    /**
     * Map type constant applied by setMapType(); loadPreference replaces it with the stored
     * "mapType" value, and the radio buttons match on it through their IME action id.
     */
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    private TextView _nomeCompleto;
    private TextView _conta;

    private RelativeLayout rl_result;

    /**
     * True when the last search type contained "End"; it selects the address query and makes
     * AddMarkersTask move the camera to the nearest point.
     */
    private boolean isEnderecoSearch = false;

    /**
     * True for search types other than the address type or "Localização"; it selects the
     * establishment query and also triggers the move to the nearest point.
     */
    private boolean isLocalizacaoSearch = false;

    /**
     * Created when the field is initialized and used only from LoadTerminalsTask's background
     * thread to run the agent queries.
     */
    WithdrawalAgentController agenteController = new WithdrawalAgentController(this);

    /**
     * Last fix from requestLocation's success callback; both are 0.0 until the first non-null
     * location arrives, and the queries send them as decimal strings.
     */
    private double latitude, longitude;

    /**
     * Both come from the search activity's result; pesquisa holds the comma-separated search text
     * and tipoPesquisa selects the query branch.
     */
    private String pesquisa, tipoPesquisa;

    private boolean saque;

    private boolean troco;

    /**
     * Called only through addMarkerOnUi, so it runs on the main thread as the Maps API requires.
     * The info-window listener is set again on each call, which has no further effect after the
     * first.
     */
    private void addMarker(MarkerOptions markerOptions) {
        mMap.addMarker(markerOptions);
        mMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Skips the reload while the map is still null, that is, before onMapReady has stored it.
     */
    private void loadMarkers() {
        if(mMap == null) {
            return;
        }

        new AddMarkersTask().execute();
    }

    /**
     * Starts the fetch-then-draw chain: LoadTerminalsTask fills terminals and its onPostExecute
     * calls loadMarkers.
     */
    private void loadTerminals() {
        new LoadTerminalsTask().execute();
    }

    private BitmapDescriptor getTerminalIcon() {
        Drawable drawableAtm = getDrawable(R.drawable.ic_terminal);
        // Shrinks the drawable to 1/3.5 of its intrinsic size, truncated by the int cast. For
        // example, an intrinsic height of 100 gives 28 and a width of 70 gives 20.
        int height = (int) (drawableAtm.getIntrinsicHeight() / 3.5);
        int width = (int) (drawableAtm.getIntrinsicWidth() / 3.5);
        drawableAtm.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawableAtm.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * A flag counts as off when it is null, empty or exactly "false". The check is case-sensitive,
     * so "False" counts as on.
     */
    private static boolean isEmptyOrFalse(String str) {
        return Objects.isNull(str) || str.isEmpty() || "false".equals(str);
    }

    private void loadTerminalIcon() {
        mAtmIcon = getTerminalIcon();
    }

    /**
     * Checks the radio button whose IME action id equals mMapType. Every child of the group is
     * cast to RadioButton, so any other kind of child view throws ClassCastException.
     */
    private void checkSelectedRadio() {
        for(int i=0; i < mGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) mGroup.getChildAt(i);
            if (button.getImeActionId() == mMapType) {
                button.setChecked(true);
            }
        }
    }

    /**
     * Only request code 10 sets a message, taken from the location rationale text. Any other code
     * shows the dialog without a message.
     */
    private void showPermissionRationale(final Activity activity, final String permissao, final int requestCode) {
        String msgAviso = null;

        if(requestCode == 10) {
            msgAviso = activity.getString(R.string.permission_rationale_location);
        }

        String tituloAviso = activity.getString(R.string.permission_title);

        new AlertDialog.Builder(activity)
                .setTitle(tituloAviso)
                .setMessage(msgAviso)
                .setNegativeButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The button labeled "allow" asks for the same permission again with the
                        // same request code, so onRequestPermissionsResult runs again when the
                        // user answers.
                        ActivityCompat.requestPermissions(activity,
                                new String[] {permissao}, requestCode);
                    }
                })
                .setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Sorts the given list in place by ascending getDistancia and returns its first element, so
     * the caller's list order changes. Returns null for a null or empty list. For example,
     * distances [3.2, 0.8, 1.5] become [0.8, 1.5, 3.2] and the 0.8 point is returned.
     */
    private static PontoAtendimento nearestTerminal(List<PontoAtendimento> pontoAtendimentoList) {
        PontoAtendimento pontoAtendimento = null;

        if (Objects.nonNull(pontoAtendimentoList) && !pontoAtendimentoList.isEmpty()) {
            Collections.sort(pontoAtendimentoList, new Comparator<PontoAtendimento>() {
                @Override
                public int compare(PontoAtendimento pontoAtendimento1, PontoAtendimento pontoAtendimento2) {
                    return Double.compare(pontoAtendimento1.getDistancia(), pontoAtendimento2.getDistancia());
                }
            });

            pontoAtendimento = pontoAtendimentoList.get(0);
        }

        return pontoAtendimento;
    }

    /**
     * Runs only while no map is held. getMapAsync later calls onMapReady on the main thread, and
     * that is where mMap is set.
     */
    private void setupMap() {
        if (mMap == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);

            supportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Reads mMap without a null check, so it may run only after onMapReady has stored the map.
     * Each call makes a new fused client and rebuilds the terminal icon before it checks
     * permissions.
     */
    private void requestLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        loadTerminalIcon();

        // A request is made only when both fine and coarse location are denied. With coarse alone
        // granted, execution continues to the location lookup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            // Continues from onRequestPermissionsResult once the permission is granted
            return;
        }

        mMap.setMyLocationEnabled(true);
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // getLastLocation returns the cached fix and can deliver null, for example when no fix has
        // been recorded yet. That case shows the "Localização não encontrada" toast and loads no
        // points.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The fields are updated only here, and asynchronously, so any code that
                        // reads them right after calling requestLocation still sees the previous
                        // values.
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            Context context = getApplicationContext();
                            setMapType();

                            LatLng posicaoAtual = new LatLng(latitude, longitude);

                            // Jumps to the position first and then animates to zoom 15 from there.
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(posicaoAtual));

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(posicaoAtual)      // Sets the center of the map to the current position
                                    .zoom(15)                   // Sets the zoom
                                    .build();                   // Creates a CameraPosition from the builder
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            // Marker taps go to MapMarkerDialog, which receives this activity.
                            mMap.setOnMarkerClickListener(new MapMarkerDialog(MapSaqueTrocoMainActivity.this));

                            // Clearing before reloading removes the markers of the previous query,
                            // so repeated calls do not stack duplicate markers.
                            mMap.clear();

                            loadTerminals();

                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Localização não encontrada",
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                });

    }

    private void setMapType() {
        if (mMap != null) {
            mMap.setMapType(mMapType);
        }
    }

    /**
     * Recenters the camera at zoom 15 on each fix it receives. Its local latitude and longitude
     * shadow the fields, so the stored coordinates and the next query do not change.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng posicaoAtual = new LatLng(latitude, longitude);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(posicaoAtual)      // Sets the center of the map to the new position
                    .zoom(15)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    };
    /**
     * Raw list shared by the two tasks. LoadTerminalsTask writes it on a background thread and
     * AddMarkersTask reads it as AgenteSaqueTroco elements. It is empty after an AppException and
     * null after any other failure.
     */
    private List terminals = new ArrayList();
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onBtnVoltarClick(View view) {
        this.onBackPressed();
    }

    /**
     * Returns "logout" to the caller through the result intent and closes this screen; the caller
     * decides what happens next.
     */
    private void irDeslogar() {
        Intent intent = new Intent(this, BNBActivity.class);
        intent.putExtra("metodo","logout");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keys match regardless of case. "prefBNB" defaults to true; "mapType" defaults to the current
     * mMapType, which starts as MAP_TYPE_NORMAL.
     */
    private void loadPreference(String str) {
        if (str.equalsIgnoreCase("prefBNB")) {
            mPrefBnb = mPrefs.getBoolean(str, true);
        } else if (str.equalsIgnoreCase("mapType")) {
            mMapType = mPrefs.getInt(str, mMapType);
        }
    }

    /**
     * Both toasts show the same coordinates, because requestLocation only updates them later, in
     * its success callback.
     */
    public void refreshTerminal(View view) {
        Toast toast = Toast.makeText(this, "Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
        toast.show();
        requestLocation();
        toast = Toast.makeText(this, "Após setupMap - Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Opens the search screen with empty criteria plus the account name and number. Its answer
     * arrives in onActivityResult, which handles every RESULT_OK result the same way whatever the
     * request code.
     */
    public void abrirPesquisa(View view) {
        Intent intentTrocoSaque = new Intent(this, PesquisaSaqueTrocoActivity.class);
        intentTrocoSaque.putExtra("saque", "");
        intentTrocoSaque.putExtra("troco", "");
        intentTrocoSaque.putExtra("pesquisa", "");
        intentTrocoSaque.putExtra("tipoPesquisa", "");
        intentTrocoSaque.putExtra("nomeConta", _nomeCompleto.getText());
        intentTrocoSaque.putExtra("conta", _conta.getText());
        startActivityForResult(intentTrocoSaque, 5);
    }

    /**
     * Returns "selecaoConta" to the caller in the same way irDeslogar returns "logout".
     */
    public void irSelecaoConta(View view) {
        Intent intent = new Intent(this, BNBActivity.class);
        intent.putExtra("metodo","selecaoConta");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data and its extras are dereferenced directly here, so an OK result must come with an
        // intent carrying extras.
        if (resultCode == RESULT_OK) {
            // A "metodo" extra from a child screen is passed on up, so logout or account selection
            // chosen deeper in the flow reaches the caller of this screen.
            String metodo = data.getExtras().getString("metodo");
            if (metodo != null) {
                switch(metodo){
                    case "selecaoConta":
                        irSelecaoConta(null);
                        break;
                    case "logout":
                        irDeslogar();
                        break;
                }
            }

            // The search sends "true"/"false" as text, and its back button sends booleans; both
            // read as their text. Boolean.valueOf gives true only for "true" in any case.
            saque = Boolean.valueOf(String.valueOf(data.getExtras().get("saque")));
            troco = Boolean.valueOf(String.valueOf(data.getExtras().get("troco")));
            pesquisa = data.getExtras().getString("pesquisa");

            tipoPesquisa = data.getExtras().getString("tipoPesquisa");

            // The test is a case-sensitive substring match. For example, "Endereço" selects the
            // address search, "Localização" exactly selects the plain location query, and anything
            // else, including null or empty, selects the establishment search.
            if(Objects.nonNull(tipoPesquisa) && !tipoPesquisa.isEmpty() && tipoPesquisa.contains("End")) {
                isEnderecoSearch = true;
                isLocalizacaoSearch = false;
            } else if ("Localização".equals(data.getExtras().getString("tipoPesquisa"))) {
                isEnderecoSearch = false;
                isLocalizacaoSearch = false;
            } else {
                isLocalizacaoSearch = true;
                isEnderecoSearch = false;
            }

            // Reloading the location ends in loadTerminals, so the new criteria take effect on the
            // next fetch.
            requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress starts at 0, so the label is one higher. For example, progress 0 shows "1 Km"
        // and progress 4 shows "5 Km", and both labels always match.
        tv_distance.setText((progress + 1) + " Km");
        tv_distance_copy.setText((progress + 1) + " Km");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * The map must be stored before requestLocation, which dereferences it. Without fine location,
     * the request below continues in onRequestPermissionsResult.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.mMap = map;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {

        Toast toast = Toast.makeText(this, "Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
        requestLocation();
        toast = Toast.makeText(this, "Após setupMap - Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
        return true;
    }

    @Override
    public void onMyLocationClick(Location location) {
        Toast toast = Toast.makeText(this, "Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
        requestLocation();
        toast = Toast.makeText(this, "Após setupMap - Lat: " + latitude + " Long: " + longitude, Toast.LENGTH_LONG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. A grant with request code 10 restarts requestLocation,
        // which now finds the permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == 10) {
                requestLocation();
            }
        } else {

            // shouldShowRequestPermissionRationale returns false once the user has chosen not to
            // be asked again, so that case gets the denial toast instead of the dialog.
            boolean showRationale = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

            if (showRationale) {
                showPermissionRationale(this, permissions[0], requestCode);
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.permission_denied),
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Its doInBackground result is not used. onPostExecute reaches the data through the terminals
     * field via loadMarkers.
     */
    class LoadTerminalsTask extends AsyncTask<Void, Void, List> {
        @Override
        protected List doInBackground(Void... voids) {
            fetchTerminals();

            return terminals;
        }

        /**
         * findViewById only looks the views up on the worker thread. Every visibility and text
         * change is posted with runOnUiThread.
         */
        void fetchTerminals() {
            final RelativeLayout relativeLayoutEmptyForm = findViewById(R.id.rl_empty_form);
            final TextView textViewCaption = findViewById(R.id.tv_empty_caption);

            // Hides any earlier empty or error panel before the new query starts.
            runOnUiThread(new Runnable() {
                public void run() {
                    relativeLayoutEmptyForm.setVisibility(View.GONE);
                }
            });

            try {

                // latitude and longitude are the fields from the last fix, 0.0 before any fix.
                // The search text is "district or establishment, city, state"; missing parts are
                // left out of the query.
                String[] busca = Arrays.copyOf(String.valueOf(pesquisa).split("\\s*,\\s*", 3), 3);
                // The query receives the parts in reverse order. For example, "Centro, Fortaleza,
                // CE" is passed as ("CE", "Fortaleza", "Centro", lat, long), and "Centro" alone as
                // (null, null, "Centro", ...). The split limit keeps any extra commas inside the
                // third part.
                if(isEnderecoSearch){
                    terminals = agenteController.getAgentsByAddress(busca[2], busca[1], busca[0], String.valueOf(latitude), String.valueOf(longitude));
                    runOnUiThread(() -> rl_result.setVisibility(View.GONE));
                }else if(isLocalizacaoSearch) {
                    terminals = agenteController.getAgentsByEstablishment(busca[2], busca[1], busca[0],String.valueOf(latitude),String.valueOf(longitude));
                    runOnUiThread(() -> rl_result.setVisibility(View.GONE));
                } else {
                    // Neither search flag set, as after a "Localização" result or before any
                    // search, means the query uses only the current coordinates.
                    terminals = agenteController.getAgentsByLocation(String.valueOf(latitude),String.valueOf(longitude));
                }


            }
            catch(AppException e) {
                // An AppException leaves an empty list, so AddMarkersTask draws nothing and does
                // not log. The panel shows the no-results caption.
                terminals = new ArrayList();

                runOnUiThread(new Runnable() {
                    public void run() {
                        textViewCaption.setText("Nenhum resultado encontrado!");
                        relativeLayoutEmptyForm.setVisibility(View.VISIBLE);
                    }
                });
            }

            catch(Exception e)
            {
                // null tells AddMarkersTask to log an error instead of drawing. The panel shows
                // the retry message.
                terminals = null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        textViewCaption.setText("Erro ao consultar locais de Pix saque e Pix troco. Tente novamente mais tarde!");
                        relativeLayoutEmptyForm.setVisibility(View.VISIBLE);
                    }
                });
            }
        }




        @Override
        protected void onPostExecute(List agenteSaqueTrocoList) {
            super.onPostExecute(agenteSaqueTrocoList);

            // Hides the spinner and then starts AddMarkersTask, whose onPreExecute shows it again
            // until the markers are placed.
            CaMDOProgressBar.setVisibility(mProgressBar, View.INVISIBLE);

            loadMarkers();
        }

        @Override
        protected void onPreExecute() {
            CaMDOProgressBar.setVisibility(mProgressBar, View.VISIBLE);
            super.onPreExecute();
        }
    }

    class AddMarkersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread. It creates only MarkerOptions here and posts each addMarker
         * call to the UI thread.
         */
        void addMarkers() {
            mSelfIcon = mAtmIcon;

            List<PontoAtendimento> pontoAtendimentoList = new ArrayList<>();

            if (Objects.nonNull(terminals)) {
                // Each agent can have several service points, and each point that qualifies
                // becomes its own marker titled with the agent's name.
                for (AgenteSaqueTroco agenteSaqueTroco : (List<AgenteSaqueTroco>) terminals) {
                    for (PontoAtendimento pontoAtendimento : agenteSaqueTroco.getPontosAtendimento()) {
                        // A point qualifies when either flag is on. For example, saque "true" with
                        // troco "false" is drawn, while saque "" with troco null is skipped.
                        if (Objects.nonNull(pontoAtendimento) &&
                                (!isEmptyOrFalse(pontoAtendimento.getSaque()) || !isEmptyOrFalse(pontoAtendimento.getTroco()))) {

                            // The snippet holds the whole point as JSON, not display text.
                            String pontoAtendimentoJsonString = new Gson().toJson(pontoAtendimento);

                            // The coordinates are strings. A value that Double.parseDouble cannot
                            // read throws NumberFormatException on this background thread.
                            LatLng latLng = new LatLng(Double.parseDouble(pontoAtendimento.getLatitude()), Double.parseDouble(pontoAtendimento.getLongitude()));

                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .title(agenteSaqueTroco.getNome())
                                    .snippet(pontoAtendimentoJsonString)
                                    .icon(mSelfIcon)
                                    .anchor(0.65f, 1.0f);

                            addMarkerOnUi(markerOptions);

                            pontoAtendimentoList.add(pontoAtendimento);
                        }
                    }
                }

                // Only searches move the camera, and only when at least one point qualified. A
                // plain location query keeps the view centered on the user.
                if (( isEnderecoSearch || isLocalizacaoSearch) && !pontoAtendimentoList.isEmpty()) {
                    PontoAtendimento nearest = nearestTerminal(pontoAtendimentoList);
                    new MoveCameraTask(Double.parseDouble(nearest.getLatitude()), Double.parseDouble(nearest.getLongitude()))
                            .execute();
                }

            } else {
                Log.e("API-AGENTES", "Ocorreu um erro ao recuperar os agentes");
            }
        }

        /**
         * Wraps addMarker in runOnUiThread because the map may be changed only from the main
         * thread.
         */
        void addMarkerOnUi(final MarkerOptions markerOptions) {
            MapSaqueTrocoMainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MapSaqueTrocoMainActivity.this.addMarker(markerOptions);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            addMarkers();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CaMDOProgressBar.setVisibility(mProgressBar, View.INVISIBLE);
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            CaMDOProgressBar.setVisibility(mProgressBar, View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Maps 1 to normal, 2 to satellite and 3 to hybrid; any other value falls back to normal.
     * Unlike setMapType(View), it neither changes mMapType nor saves the preference.
     */
    public void setMapTypeFromIndex(Integer mapType) {
        switch (mapType) {
            case 1 : {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            }
            case 2 : {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            }
            case 3 : {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
            }
            default: {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_saque_troco);

        rl_result = findViewById(R.id.rl_result);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        SeekBar simpleSeekBar = findViewById(R.id.seek_bar_distance);

        tv_distance = findViewById(R.id.tv_distance);
        tv_distance_copy = findViewById(R.id.tv_distance_copy);

        simpleSeekBar.setOnSeekBarChangeListener(this);

        CheckBox mCenter = findViewById(R.id.cb_center);
        mGroup = findViewById(R.id.rg_map_type);
        mProgressBar = findViewById(R.id.progress_bar);

        // Preferences are loaded before checkSelectedRadio so that the button matching the stored
        // map type is the one checked.
        loadPreference("prefBNB");
        loadPreference("mapType");

        checkSelectedRadio();

        mCenter.setChecked(mPrefBnb);

        // Starts the asynchronous map load, which continues in onMapReady.
        setupMap();
        mBaseView = findViewById(R.id.base_view);

        LinearLayout iconNormal = findViewById(R.id.icon_normal);
        LinearLayout iconSatellite = findViewById(R.id.icon_satellite);
        LinearLayout iconTerrain = findViewById(R.id.icon_terrain);

        iconNormal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapTypeFromIndex(1);
            }
        });

        iconSatellite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapTypeFromIndex(2);
            }
        });

        iconTerrain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMapTypeFromIndex(3);
            }
        });

        RelativeLayout rl = findViewById(R.id.rl_main);
        rl.setVisibility(View.VISIBLE);

        // The launching intent must carry extras, because nomeConta and conta are read from them
        // and copied into the header, and abrirPesquisa later passes them on to the search.
        Bundle extras = getIntent().getExtras();
        String nomeCompleto = extras.getString("nomeConta");
        String conta = extras.getString("conta");

        _nomeCompleto = this.findViewById(R.id.tv_nome_conta);
        _conta = this.findViewById(R.id.tv_conta);

        _nomeCompleto.setText(nomeCompleto);
        _conta.setText(conta);

        RelativeLayout relativeLayoutHeader = findViewById(R.id.header);
        ImageView logo = relativeLayoutHeader.findViewById(R.id.logo);
        TextView titulo = relativeLayoutHeader.findViewById(R.id.titulo);
        logo.setVisibility(View.INVISIBLE);

        titulo.setVisibility(View.INVISIBLE);

        ImageView logout = relativeLayoutHeader.findViewById(R.id.logout);

        logout.setVisibility(View.VISIBLE);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irDeslogar();
            }
        });

    }

    /**
     * Handles taps on the map-type radio buttons. Each button's IME action id is used as the
     * GoogleMap type constant.
     */
    public void setMapType(View view) {
        RadioButton button = (RadioButton) view;

        boolean isChecked = button.isChecked();

        if (isChecked) {
            mMapType = button.getImeActionId();
            setMapType();

            // apply() writes asynchronously. The saved value is read back by
            // loadPreference("mapType") the next time onCreate runs.
            SharedPreferences.Editor prefEditor = mPrefs.edit();
            prefEditor.putInt("mapType", mMapType);
            prefEditor.apply();
        }
    }

    /**
     * Its latitude and longitude fields hide the activity's fields of the same name, so the move
     * uses only the coordinates given to the constructor.
     */
    private class MoveCameraTask extends AsyncTask<Void, Void, Void> {
        private double latitude;
        private double longitude;

        public MoveCameraTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * CameraUpdateFactory.newLatLng keeps the current zoom. The move itself is posted to the
         * UI thread, where the map may be changed.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Define a posição da câmera com base nas coordenadas do ponto de atendimento mais próximo
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));

            // Atualiza a câmera na UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMap.moveCamera(cameraUpdate);
                }
            });

            return null;
        }
    }

}
