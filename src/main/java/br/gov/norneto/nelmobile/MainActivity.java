/*
 * Runs the login screen: it gathers a username and password, or reads a stored token through a
 * fingerprint-unlocked keystore cipher, and then starts BNBActivity on the login page with those
 * values and a machine id. attemptLogin chooses the path. It either opens a fingerprint dialog,
 * with a decrypt cipher to read a stored token or an encrypt cipher to enrol, or it calls
 * performLogin directly. performLogin opens BNBActivity at once when machineId is known. Otherwise
 * it starts the Heartbeat library, whose callbacks call continueLogin to fetch the id and open
 * whatever loginInProgress or pendingAction asks for. onResume picks between a spinner with
 * background fingerprint listening and the plain form, based on the SessionPrefs token and whether
 * the typed username matches the saved one.
 */
package br.gov.norneto.nelmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import br.com.calretec.heartbeat.Heartbeat;
import br.com.calretec.heartbeat.StartCallback;
import br.gov.norneto.security.FingerprintAuthenticationDialogFragment;
import br.gov.norneto.security.FingerprintCipherHolder;
import br.gov.norneto.security.FingerprintHelper;
import br.gov.norneto.security.HeartbeatEvents;
import br.gov.norneto.util.BottomNavigationHelper;
import br.gov.norneto.util.ConnectivityChecker;
import br.gov.norneto.util.KeyStoreCipher;
import br.gov.norneto.util.PixPendingStore;
import br.gov.norneto.util.SessionPrefs;
import br.gov.norneto.util.UpdateChecker;
import br.gov.norneto.util.UpdateDialog;
import br.gov.norneto.util.UpdateReminder;
import br.gov.norneto.view.MessageDialog;

import com.ca.android.app.CaMDOView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Acts as its own listener for clicks, bottom navigation, the fingerprint switch, the fingerprint
 * dialog and the background FingerprintHelper, so all of these share the fields below.
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener,
		BottomNavigationView.OnNavigationItemSelectedListener,
		FingerprintAuthenticationDialogFragment.FingerprintAuthListener,
		CompoundButton.OnCheckedChangeListener,
		FingerprintHelper.Callback {

	/**
	 * Values for pendingAction. continueLogin only has branches for DIGITAL_OFFERS and
	 * DIGITAL_LOGIN; resetLoginState clears any other value.
	 */
	private static final int LOGIN_ACTION_NONE = 0;
	private static final int LOGIN_ACTION_DIGITAL_OFFERS = 3;
	private static final int LOGIN_ACTION_DIGITAL_LOGIN = 4;
	private static final int LOGIN_ACTION_RECOVER_PASSWORD = 6;
	private static final int LOGIN_ACTION_REGISTER_USER = 7;

	private EditText loginField;
	private EditText passwordField;
	private Button loginButton;
	private TextInputLayout loginInputLayout;
	private Button fingerprintButton;
	private FingerprintHelper fingerprintHelper;
	private String machineId;
	private String pendingToken;
	private String sessionCookie;
	/**
	 * Copied from performLogin's useFingerprint and sent as the "geraToken" extra, but only when
	 * fingerprintAccess is true.
	 */
	private boolean generateToken;
	/**
	 * Set by startFingerprintListening or authenticateWithFingerprint; openBnbLogin hands it to
	 * FingerprintCipherHolder so the next screen can reach it.
	 */
	private FingerprintManager.CryptoObject cryptoObject;
	private SwitchCompat fingerprintSwitch;
	/**
	 * When false, onCheckedChanged swallows the next switch event and sets this back to true.
	 * Calling clearSwitchSuppression() just before a programmatic setChecked therefore keeps that
	 * change out of the switch handler.
	 */
	private boolean suppressSwitchEvent;
	private Animation loadingAnimation;
	private ImageView loadingImage;
	private Button forgotPasswordButton;
	private Button registerButton;
	/**
	 * Static slot holding the last Intent that this screen launched.
	 */
	private static Intent navIntent;
	private boolean fingerprintAccess;
	/**
	 * Set in onCreate; every launch here goes through this static reference instead of through
	 * this.
	 */
	private static MainActivity activeInstance;
	private ProgressDialog progressDialog;
	/**
	 * True from attemptLogin until continueLogin or onHeartbeatFailed clears it; it tells
	 * continueLogin to open the login page rather than a pendingAction menu.
	 */
	private boolean loginInProgress;
	private int pendingAction = LOGIN_ACTION_NONE;
	private ConnectivityChecker servicesStatus = null;
	/**
	 * Kept so onResume can remove the previous watcher before adding a new one; without this,
	 * watchers would stack up on each resume.
	 */
	private TextWatcher loginWatcher;

	private SessionPrefs getSessionStore() {
		return SessionPrefs.getInstance(this);
	}

	private String getSavedToken(){
		return getSessionStore().getEncryptedToken();
	}

	private String getSavedUserName() {
		return getSessionStore().getUserName();
	}

	/**
	 * validateFields returns true when the input is bad, so the method stops there. On success,
	 * useFingerprint=true makes openBnbLogin send geraToken=true with a null token, along with the
	 * enrolment crypto object.
	 */
	private void authenticateWithFingerprint(FingerprintManager.CryptoObject cryptoObject, String username, String password) {
		if (validateFields(username, password)) return;
		if (ensureServicesAvailable()) {
			fingerprintAccess = true;
			this.cryptoObject = cryptoObject;
			performLogin(username, password, true, null);
		}
	}

	/**
	 * Uses a decrypt cipher because the listener is meant to unlock an already stored token. If
	 * the cipher cannot be built, the stored session is wiped and the form is shown, so the user
	 * has to enrol again.
	 */
	private void startFingerprintListening() {
		try {
			Cipher decryptCipher = createDecryptCipher();
			cryptoObject = new FingerprintManager.CryptoObject(decryptCipher);
			fingerprintHelper.startListening(cryptoObject);
		} catch (Exception e) {
			e.printStackTrace();
			resetFingerprintState();
			new MessageDialog(this, getString(StringIds.fingerprint_error));
		}
	}

	private void openAbeDigitalMenu() {
		openPage("abe_mnu_dig_01_m");
	}

	/**
	 * Toggle password visibility (show/hide) via the visibility toggle icon.
	 *
	 * @param v The view that was touched
	 * @param event The motion event
	 * @return true if the event was consumed, false otherwise
	 */
	private boolean togglePasswordVisibility(View v, MotionEvent event) {
		// getCompoundDrawables()[2] is the end drawable, so only a release over the icon counts.
		// For example, with getRight()=1000 and an icon 80 wide, any raw X of 920 or more toggles
		// the field.
		if (event.getAction() == MotionEvent.ACTION_UP &&
				event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
			if (passwordField.getTransformationMethod() instanceof PasswordTransformationMethod) {
				// A null transformation shows the plain text; the icon swaps to eye_off to match.
				passwordField.setTransformationMethod(null);
				passwordField.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null, null, getDrawable(DrawableRes.ic_eye_off), null);
			} else {
				passwordField.setTransformationMethod(new PasswordTransformationMethod());
				passwordField.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null, null, getDrawable(DrawableRes.ic_eye), null);
			}
			// Puts the cursor back after the last character once the transformation has changed.
			passwordField.setSelection(passwordField.getText().length());
			return true;
		}
		return false;
	}

	private void openCadDigitalMenu() {
		openPage("cad_mnu_dig_01_m");
	}

	/**
	 * The password is always blanked. Focus goes to the password field when a username is saved
	 * and to the username otherwise. With a saved token, focus is dropped from both so the
	 * fingerprint path can take over the screen.
	 */
	private void restoreLoginFields() {
		if (passwordField == null) return;
		passwordField.setText("");
		if (hasSavedUserName()) {
			loginField.setText(getSavedUserName());
			passwordField.requestFocus();
		} else {
			loginField.requestFocus();
		}
		if (hasSavedToken()) {
			passwordField.setText("");
			loginField.clearFocus();
			passwordField.clearFocus();
		}
	}

	private void openPage(String page) {
		openBnbPage(page, "");
	}

	/**
	 * Records "pix" as loginRedirect first. With the switch on, attemptLogin always runs; with it
	 * off, it runs only if validateCredentials reports both fields filled, and it returns false in
	 * that case.
	 */
	private void handlePixLogin(String pixCode) {
		SharedPreferences prefs = getSharedPreferences("MinhasPreferencias", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("loginRedirect", "pix");
		editor.apply();

		String username = loginField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		if (isRememberChecked() || !validateCredentials(username, password)) {
			attemptLogin(username, password);
		}
	}

	/**
	 * Checks connectivity, unlike openBnbPageDirect. The extras "page" and "urlParams" tell
	 * BNBActivity what to load.
	 */
	private void openBnbPage(String page, String urlParams) {
		if (ensureServicesAvailable()) {
			navIntent = new Intent(this, BNBActivity.class);
			navIntent.putExtra("page", page);
			navIntent.putExtra("urlParams", urlParams);
			activeInstance.startActivity(navIntent);
		}
	}

	/**
	 * Reverses showLoadingState view by view; clearing the animation stops the spinner.
	 */
	private void showLoginForm() {
		loginInputLayout.setVisibility(View.VISIBLE);
		fingerprintButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_fingerprint, 0, 0, 0);
		fingerprintButton.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.VISIBLE);
		loadingImage.setAnimation(null);
		loadingImage.setVisibility(View.GONE);
		forgotPasswordButton.setVisibility(View.VISIBLE);
		registerButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Skips the connectivity check and sends no urlParams extra.
	 */
	private void openBnbPageDirect(String page) {
		navIntent = new Intent(this, BNBActivity.class);
		navIntent.putExtra("page", page);
		activeInstance.startActivity(navIntent);
	}

	/**
	 * In this state the only visible control is img_loading, and onClick also treats a tap on it
	 * as a login attempt.
	 */
	private void showLoadingState() {
		loginInputLayout.setVisibility(View.GONE);
		fingerprintButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		fingerprintButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(loadingAnimation);
		forgotPasswordButton.setVisibility(View.GONE);
		registerButton.setVisibility(View.GONE);
	}

	/**
	 * checkServicesStatus only shows toasts, so the map opens whatever it reports.
	 */
	private void openMapMain() {
		checkServicesStatus();
		navIntent = new Intent(this, MapMainActivity.class);
		activeInstance.startActivity(navIntent);
	}

	private void showBanner() {
		findViewById(ViewIds.fingerprint_banner).setVisibility(View.VISIBLE);
	}

	/**
	 * The token and geraToken extras are added only for fingerprint logins. The crypto object is
	 * published through the FingerprintCipherHolder singleton instead of the Intent.
	 */
	private void openBnbLogin(final String username, final String password, final boolean generateToken, final String token, final String machineId) {
		navIntent = new Intent(this, BNBActivity.class);
		navIntent.putExtra("page", "ini_aco_01_m");
		navIntent.putExtra("usuario", username);
		navIntent.putExtra("senha", password);
		navIntent.putExtra("machineID", machineId);
		navIntent.putExtra("cookie", sessionCookie);
		navIntent.putExtra("KEY_ACESSO_POR_DIGITAL", fingerprintAccess);
		if (fingerprintAccess) {
			navIntent.putExtra("geraToken", generateToken);
			navIntent.putExtra("token", token);
		}
		if (cryptoObject != null) {
			FingerprintCipherHolder.getInstance().setCryptoObject(cryptoObject);
		}
		activeInstance.startActivity(navIntent);
	}

	private void retryHeartbeat() {
		startHeartbeat();
	}

	/**
	 * Both the success and the failure callback of the heartbeat land here, so a failed start
	 * still proceeds with whatever id HeartbeatEvents returns. The credentials are read again from
	 * the text fields, not from performLogin's arguments, while generateToken and pendingToken
	 * come from the fields set there. loginInProgress takes priority over pendingAction, and both
	 * are cleared afterwards.
	 */
	private void continueLogin() {
		machineId = HeartbeatEvents.getHeartbeatInfo(getApplicationContext());
		onMachineIdReady(machineId);
		if (loginInProgress) {
			openBnbLogin(loginField.getText().toString(),
					passwordField.getText().toString(), generateToken,
					pendingToken, machineId);
		} else if (pendingAction == LOGIN_ACTION_DIGITAL_OFFERS) {
			openAbeDigitalMenu();
		} else if (pendingAction == LOGIN_ACTION_DIGITAL_LOGIN) {
			openCadDigitalMenu();
		}
		resetLoginState();
		setLoadingVisible(false);
	}

	/**
	 * Acts only when funcionalidadeDeepLink is "CadastroDigital" and Resultado, CPF and
	 * DataNascimento are all non-empty.
	 */
	private void handleDeepLinkResult() {
		final Map<String, String> geradorPageMap = new HashMap<String, String>();
		geradorPageMap.put("Sucesso", "cad_cnt_dig_of_04_sucesso_m");
		geradorPageMap.put("Cancelado", "cad_cnt_dig_of_04_cancelado_m");
		geradorPageMap.put("Erro", "cad_cnt_dig_of_04_erro_m");

		SharedPreferences prefs = getSharedPreferences("MinhasPreferencias", MODE_PRIVATE);
		String funcionalidade = prefs.getString("funcionalidadeDeepLink", "");
		String resultado = prefs.getString("Resultado", "");
		String cpf = prefs.getString("CPF", "");
		String dataNascimento = prefs.getString("DataNascimento", "");
		String abreConta = prefs.getString("AbreConta", "");
		String tipoConta = prefs.getString("TipoConta", "");

		if (!"CadastroDigital".equals(funcionalidade) || "".equals(resultado) || "".equals(cpf) || "".equals(dataNascimento)) {
			return;
		}

		// An unknown result falls back to the error page. "Cancelado" gives
		// cad_cnt_dig_of_04_cancelado_m, while any value not in the map, such as "Pendente", gives
		// cad_cnt_dig_of_04_erro_m.
		String page = geradorPageMap.get(resultado) != null
				? geradorPageMap.get(resultado)
				: geradorPageMap.get("Erro");
		// The values are concatenated as they are stored, and each is prefixed with &Name=.
		String params = "&Cic=" + cpf
				+ "&DataNascimento=" + dataNascimento
				+ "&AbreConta=" + abreConta
				+ "&TipoConta=" + tipoConta
				+ "&isOpenFinance=true";

		openBnbPage(page, params);

		// These four keys are cleared even when openBnbPage declined for lack of connection, so
		// the result is shown at most once. AbreConta and TipoConta are left untouched.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("funcionalidadeDeepLink", "");
		editor.putString("Resultado", "");
		editor.putString("CPF", "");
		editor.putString("DataNascimento", "");
		editor.apply();
	}

	private void onMachineIdReady(String machineId) {
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * fingerprintHelper is null until late in onCreate, so an earlier call reports false.
	 */
	private boolean isFingerprintAvailable() {
		if (fingerprintHelper == null)
			return false;
		return isFingerPrintPermissionGranted() && fingerprintHelper.isFingerprintAvailable();
	}

	private boolean isRememberChecked() {
		return fingerprintSwitch.isChecked();
	}

	/**
	 * Background listening is stopped first so the dialog is the only thing using the sensor. The
	 * decrypt cipher lets a successful scan read the stored token in onAuthSuccess.
	 */
	private void startFingerprintLogin() {
		try {
			fingerprintHelper.stopListening();
			showFingerprintDialog(createDecryptCipher());
		} catch (Exception e) {
			e.printStackTrace();
			resetFingerprintState();
			new MessageDialog(this, getString(StringIds.fingerprint_error));
		}
	}

	/**
	 * validateCredentials returns true for a missing field, and that cancels the attempt. When
	 * connected, the old session is cleared before a new key is enrolled with an encrypt cipher.
	 * When there is no connection, nothing is shown.
	 */
	private void retryFingerprintDialog(String username, String password) {
		if (validateCredentials(username, password)) {
			loginInProgress = false;
			return;
		}
		if (getServicesUtil().isWifiOrMobileConnected()) {
			try {
				getSessionStore().clearSession();
				showFingerprintDialog(createEncryptCipher());
			} catch (Exception e) {
				new MessageDialog(this, getString(StringIds.fingerprint_error));
			}
		}
	}

	/**
	 * The spinner dialog appears only for a login attempt; openPageIfRegistered and performLogin
	 * show it themselves. Only an exception thrown by Heartbeat.start goes to onHeartbeatFailed.
	 */
	private void startHeartbeat() {
		StartCallback callback = new StartCallback() {
			@Override
			public void onFailure(final int onResponse) {
				Log.e("HEARTBEAT_BNB","CALLBACK FAILURE HB: Heartbeat iniciado com Erro - onResponse: "+onResponse);
				continueLogin();
			}

			@Override
			public void onSuccess(final int onResponse) {
				continueLogin();
			}
		};

		try {
			if (loginInProgress) {
				setLoadingVisible(true);
			}
			String endpoint = getString(StringIds.heartbeat_endpoint);
			Heartbeat.start(getApplicationContext(), endpoint, callback);
		} catch (Exception e) {
			Log.e("HEARTBEAT_BNB","Excecao ao inicar heartbeat: "+e.getLocalizedMessage());
			onHeartbeatFailed();
		}
	}

	/**
	 * Restarts background listening only when the switch is on and a non-empty token exists.
	 */
	private void maybeStartFingerprint() {
		if (isRememberChecked() && hasStoredCredentials()) {
			startFingerprintListening();
		}
	}

	private void openPageChecked(String page) {
		openPageIfRegistered(page, "");
	}

	/**
	 * With a machine id already present, the page opens at once and pendingAction is cleared.
	 * Otherwise the heartbeat runs and continueLogin later opens the menu, but only for the two
	 * digital actions; the register and recover actions are cleared there without opening
	 * anything.
	 */
	private void openPageIfRegistered(String page, String urlParams) {
		if (ensureServicesAvailable()) {
			if (hasMachineId()) {
				openBnbPage(page, urlParams);
				pendingAction = LOGIN_ACTION_NONE;
			} else {
				progressDialog.show();
				retryHeartbeat();
			}
		}
	}

	/**
	 * Only an available update shows a dialog, and UpdateReminder can suppress even that. Errors
	 * are only logged.
	 */
	private void checkForUpdates() {
		UpdateChecker.check(this, new UpdateChecker.UpdateCheckCallback() {
			@Override
			public void onUpdateAvailable() {
				showUpdateNotification(UpdateDialog.UpdateMode.VERIFICAR_ATUALIZACAO_DISPONIVEL);
			}

			@Override
			public void onNoUpdate() {
				// No update available, do nothing
			}

			@Override
			public void onError(Exception e) {
				Log.e("AppVersion", "Erro ao verificar atualização", e);
			}
		});
	}

	/**
	 * The trimmed field is compared to the saved name. For example, field " user1 " against saved
	 * "user1" counts as unchanged, and an empty field against an empty saved name also counts as
	 * unchanged.
	 */
	private boolean isLoginFieldChanged() {
		return !loginField.getText().toString().trim().equals(getSavedUserName());
	}

	/**
	 * Acts only when the launching Intent has FLOW="PIX" and PixPendingStore returns a non-null
	 * value.
	 */
	private void handlePixIntent() {
		Intent intent = getIntent();
		if ("PIX".equals(intent.getStringExtra("FLOW"))) {
			String pixValue = PixPendingStore.consumePendingData(this);
			if (pixValue != null)
				handlePixLogin(pixValue);
		}
	}

	/**
	 * loginInProgress is set first so that continueLogin() opens the login page once the heartbeat
	 * answers; input that fails validation clears it again. With the switch on, a stored session
	 * and an unchanged username use the decrypt cipher. Otherwise the user is enrolled with a fresh
	 * encrypt cipher. With the switch off, a plain password login runs if both fields are filled.
	 */
	private void attemptLogin(String username, String password) {
		if (ensureServicesAvailable()) {
			loginInProgress = true;
			if (isRememberChecked()) {
				if (hasStoredCredentials() && !isLoginFieldChanged()) {
					startFingerprintLogin();
				} else {
					retryFingerprintDialog(username, password);
				}
			} else if (!validateCredentials(username, password)) {
				performLogin(username, password, false, null);
			} else {
				loginInProgress = false;
			}
		}
	}

	/**
	 * If building the dialog fails, the failure is logged and not thrown.
	 */
	private void showConnectionError() {
		try {
			new MessageDialog(this, getString(StringIds.connection_error));
		} catch (Exception e) {
			Log.e("nelmobile", e.getLocalizedMessage());
		}
	}

	private void resetLoginState() {
		loginInProgress = false;
		pendingAction = LOGIN_ACTION_NONE;
	}

	/**
	 * Created lazily on first use and reused afterwards.
	 */
	private ConnectivityChecker getServicesUtil() {
		if (servicesStatus == null) {
			servicesStatus = new ConnectivityChecker(this);
		}
		return servicesStatus;
	}

	/**
	 * Typing a different user drops the stored fingerprint session, so another user's token is
	 * never reused. The username is saved before any network step. With no machineId, the
	 * heartbeat path takes over and continueLogin rebuilds the login from the fields.
	 */
	private void performLogin(String username, String password, boolean useFingerprint, String token) {
		if (isLoginFieldChanged()) {
			resetFingerprintState();
		}
		getSessionStore().setUserName(username);
		generateToken = useFingerprint;
		pendingToken = token;
		if (machineId == null || machineId.isEmpty()) {
			progressDialog.show();
			retryHeartbeat();
		} else {
			openBnbLogin(username, password, useFingerprint, token, machineId);
		}
	}

	/**
	 * The mode is passed through; UpdateReminder decides whether the dialog may appear at all.
	 */
	private void showUpdateNotification(UpdateDialog.UpdateMode mode) {
		if (!UpdateReminder.shouldShowUpdateReminder(this))
			return;
		UpdateDialog dialog = new UpdateDialog(this);
		dialog.setMode(mode).show();
	}

	/**
	 * The flag is set right after the first launch, so BannerCookiesActivity appears only until
	 * the app's preferences are cleared.
	 */
	private void showCookieBanner() {
		SharedPreferences prefs = getSharedPreferences("BannerCookiesInfor", MODE_PRIVATE);
		if (!prefs.getBoolean("second_activity_started", false)) {
			startActivity(new Intent(this, BannerCookiesActivity.class));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("second_activity_started", true);
			editor.apply();
		}
	}

	/**
	 * The toasts can combine. With GPS on and no connection at all, both no_mobile_data and
	 * no_connection appear. With GPS off and no connection, only no_connection appears because the
	 * first branch needs data.
	 */
	private void checkServicesStatus() {
		boolean gpsEnabled = getServicesUtil().isGpsEnabled();
		boolean dataConnected = getServicesUtil().isWifiOrMobileConnected();
		boolean wifiConnected = getServicesUtil().isWifiConnected();
		if (!gpsEnabled && dataConnected) {
			getServicesUtil().showToast(StringIds.gps_disabled);
        } else if (gpsEnabled && !dataConnected) {
			getServicesUtil().showToast(StringIds.no_mobile_data);
        }
        if (!dataConnected && !wifiConnected) {
			getServicesUtil().showToast(StringIds.no_connection);
        }
	}

	/**
	 * Checks whether the phone is connected to WiFi or data and shows a toast if not.
	 *
	 * @return Whether we have Data or WiFi connection.
	 */
	private boolean ensureServicesAvailable() {
		boolean dataAvailable = getServicesUtil().isWifiOrMobileConnected();
		if (!dataAvailable) {
			showToast(StringIds.check_connection);
		}
		return dataAvailable;
	}

	/**
	 * With this activity as the listener, the dialog's outcome arrives in onAuthSuccess,
	 * onAuthError or onCancel.
	 */
	private void showFingerprintDialog(Cipher cipher) {
		FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
		FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
		dialog.setCryptoObject(cryptoObject);
		dialog.setAuthListener(this);
		dialog.show(getFragmentManager(), "DIALOG_FRAGMENT_TAG");
	}

	/**
	 * Clears the stored session and returns to the form; callers use it whenever the fingerprint
	 * path cannot continue.
	 */
	private void resetFingerprintState() {
		getSessionStore().clearSession();
		showLoginForm();
	}

	private void clearSwitchSuppression() {
		suppressSwitchEvent = false;
	}

	/**
	 * A null token and an empty token both mean nothing is stored.
	 */
	private boolean hasStoredCredentials() {
		return hasSavedToken() && !getSavedToken().isEmpty();
	}

	/**
	 * Reads HeartbeatEvents each time instead of relying on the machineId field, which only
	 * continueLogin fills.
	 */
	private boolean hasMachineId() {
		String id = HeartbeatEvents.getHeartbeatInfo(this);
		return id != null && !id.isEmpty();
	}

	private void hideBanner() {
		findViewById(ViewIds.fingerprint_banner).setVisibility(View.GONE);
	}

	/**
	 * Posted to the UI thread because heartbeat callbacks call it. The isShowing checks mean a
	 * repeated show or dismiss does nothing, and the null check covers calls before onCreate
	 * builds the dialog.
	 */
	private void setLoadingVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
	}

	private void showLongToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * A new KeyStoreCipher is built on each call. The decrypt cipher unlocks the stored token; the
	 * encrypt cipher from createEncryptCipher is used for enrolment.
	 */
	private Cipher createDecryptCipher() {
		KeyStoreCipher fingerprintCipher = new KeyStoreCipher(this);
		return fingerprintCipher.createDecryptCipher();
	}

	private Cipher createEncryptCipher() {
		KeyStoreCipher fingerprintCipher = new KeyStoreCipher(this);
		return fingerprintCipher.createEncryptCipher();
	}

	/**
	 * Returns true when input is missing, which is the reverse of a usual valid flag. The username
	 * is checked first, so only one dialog appears; for example, ("", "x") shows user_required and
	 * returns true.
	 */
	private boolean validateCredentials(String username, String password) {
		if (username.isEmpty()) {
			new MessageDialog(this, getString(StringIds.user_required));
            return true;
		}
		if (password.isEmpty()) {
			new MessageDialog(this, getString(StringIds.password_required));
            return true;
		}
		return false;
	}

	/**
	 * Without a stored token, one combined message covers either field being empty.
	 */
	private boolean validateFields(String username, String password) {
		if (hasStoredCredentials()) {
			return validateCredentials(username, password);
		} else if (username.isEmpty() || password.isEmpty()) {
			new MessageDialog(this, getString(StringIds.fingerprint_credentials_required));
            return true;
		}
		return false;
	}

	/**
	 * Checks only for non-null; hasStoredCredentials also rejects an empty token.
	 */
	private boolean hasSavedToken() {
		return getSavedToken() != null;
	}

	private boolean hasSavedUserName() {
		return !getSavedUserName().isEmpty();
	}

	/**
	 * Runs on the UI thread. The connection error appears only if a login was waiting. Background
	 * listening resumes afterwards so a fingerprint user can try again.
	 */
	private void onHeartbeatFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setLoadingVisible(false);
				if (loginInProgress) {
					showConnectionError();
				}
				resetLoginState();
				maybeStartFingerprint();
			}
		});
	}

	/**
	 * A refused heartbeat permission still moves on to asking for notification permission.
	 */
	@Override
	protected void afterNoPermissionGranted(int requestCode) {
		if (requestCode == ACCESS_FINE_LOCATION_REQUEST){
			Toast.makeText(MainActivity.this, getString(StringIds.location_permission_denied),
				Toast.LENGTH_LONG).show();
		} else if (requestCode == HEARTBEAT_PERMISSIONS_REQUEST) {
			requestNotificationPermission(getApplicationContext());
		}
	}

	/**
	 * A timeout is routed to onAuthError.
	 */
	@Override
	public void onErrorTimeout() {
		onAuthError();
	}

	@Override
	public void onAuthError() {
	}

	/**
	 * Uses the crypto object held in the field from the last startFingerprintListening or
	 * authenticateWithFingerprint call.
	 */
	@Override
	public void onAuthSuccess() {
		onAuthSuccess(cryptoObject);
	}

	/**
	 * When connected with the switch on and a stored token, the token is decrypted and a login
	 * runs as the saved user with an empty password and the token in pendingToken. Without a
	 * stored token, the scan completes enrolment using the typed fields. With no connection,
	 * background listening restarts so the sensor is ready again.
	 */
	@Override
	public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
		if (ensureServicesAvailable()) {
			if (isRememberChecked()) {
				if (hasStoredCredentials()) {
					try {
						String token = fingerprintHelper.decryptStoredKey(cryptoObject.getCipher());
						fingerprintAccess = true;
						loginInProgress = true;
						performLogin(getSavedUserName(), "", false, token);
					} catch (Exception e) {
						new MessageDialog(this, getString(StringIds.fingerprint_error));
					}
				} else {
					authenticateWithFingerprint(cryptoObject, loginField.getText().toString(), passwordField.getText().toString());
				}
			}
		} else if (isRememberChecked() && hasStoredCredentials()) {
			startFingerprintListening();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// For request code 8, the map opens only when Wi-Fi is connected.
		if (requestCode == 8){
			if (getServicesUtil().isWifiConnected()) {
				Intent mapIntent = new Intent(this, MapMainActivity.class);
				activeInstance.startActivity(mapIntent);
			}
		}
	}

	@Override
	public void onCancel() {
		// Resumes background listening after the dialog is dismissed, as long as a fingerprint
		// session still applies.
		if (isRememberChecked() && hasStoredCredentials()) {
			startFingerprintListening();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The first event after clearSwitchSuppression() is swallowed here. onResume sets the flag
		// to true only when fingerprint is available, so otherwise the user's first toggle is
		// swallowed as well.
		if (!suppressSwitchEvent) {
			suppressSwitchEvent = true;
			return;
		}
		// Case 1: Login field differs from the saved user
		if (isLoginFieldChanged()) {
			if (isChecked) {
				new MessageDialog(this, getString(StringIds.fingerprint_credentials_required));
            }
			return;
		}

		// Case 2: Turning OFF the switch with saved credentials asks for confirmation
		if (!isChecked && hasStoredCredentials()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.fingerprint_disable_title);
			builder.setMessage(StringIds.fingerprint_disable_message);
			builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Confirming clears the stored session and shows the form.
					resetFingerprintState();
				}
			});
			builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Suppression is cleared so that flipping the switch back on does not reopen
					// this dialog.
					clearSwitchSuppression();
					fingerprintSwitch.setChecked(true);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// A cancelled dialog restores the switch the same way as "No".
					clearSwitchSuppression();
					fingerprintSwitch.setChecked(true);
				}
			});
			builder.create().show();
		}

		// Case 3: Turning ON the switch without saved credentials while the banner is visible
		if (isChecked && !hasStoredCredentials() && findViewById(ViewIds.fingerprint_banner).getVisibility() == View.VISIBLE) {
			new MessageDialog(this, getString(StringIds.fingerprint_credentials_required));
        }
	}

	@RequiresApi
	@Override
	public void onClick(View view) {
		String username = loginField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		int id = view.getId();
		// img_loading counts as a login button because it is the only visible control in the
		// loading state.
		if (id == ViewIds.img_loading || id == ViewIds.btn_login) {
			attemptLogin(username, password);
		} else if (id == ViewIds.btn_about) {
			navIntent = new Intent(this, SobreActivity.class);
			activeInstance.startActivity(navIntent);
		} else if (id == ViewIds.btn_fingerprint) {
			// Toggling here goes through onCheckedChanged like a direct tap. When fingerprint is
			// unavailable, the stored session is wiped before the message.
			if (isFingerprintAvailable()) {
				fingerprintSwitch.toggle();
			} else {
				resetFingerprintState();
				new MessageDialog(this, getString(StringIds.fingerprint_unavailable));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activity_main);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activeInstance = this;
		BottomNavigationView navigation = (BottomNavigationView) findViewById(ViewIds.navigation);
		navigation.setOnNavigationItemSelectedListener(this);
		navigation.clearFocus();
		BottomNavigationHelper.resetNavigationItems(navigation);
		loginButton = (Button) findViewById(ViewIds.btn_login);
		loginField = (EditText) findViewById(ViewIds.edt_login);
		passwordField = (EditText) findViewById(ViewIds.edt_password);
		forgotPasswordButton = (Button)findViewById(ViewIds.btn_forgot_password);
		registerButton = (Button)findViewById(ViewIds.btn_register);
		fingerprintSwitch = (SwitchCompat) findViewById(ViewIds.switch_fingerprint);
		fingerprintSwitch.setOnCheckedChangeListener(this);
		fingerprintButton = (Button) findViewById(ViewIds.btn_fingerprint);
		fingerprintButton.setEnabled(true);
		CaMDOView.setOnClickListener(fingerprintButton, this);
		loadingImage = (ImageView) findViewById(ViewIds.img_loading);
		loadingImage.setOnClickListener(this);
		loadingAnimation = AnimationUtils.loadAnimation(this, AnimRes.animId);
		loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String username = loginField.getText().toString();
					String password = passwordField.getText().toString();
					attemptLogin(username, password);
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					passwordField.requestFocus();
					return true;
				}
				return false;
			}
		});
		passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String username = loginField.getText().toString();
					String password = passwordField.getText().toString();
					attemptLogin(username, password);
					return true;
				}
				return false;
			}
		});
		// Returns false unless the icon was hit, so ordinary touches still reach the EditText.
		passwordField.setOnTouchListener((v, event) -> togglePasswordVisibility(v, event));
		CaMDOView.setOnClickListener(loginButton, this);
		loginInputLayout = (TextInputLayout) findViewById(ViewIds.login_input_layout);
		new GoogleApiClient.Builder(this)
				.addApi(AppIndex.API).build();
		// Cannot be dismissed, so the user waits for the heartbeat to answer.
		progressDialog = new ProgressDialog(this, StyleIds.styleA);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(StringIds.please_wait));
		try {
			// A blocked device gets a non-cancellable dialog whose only button finishes the
			// activity. Any exception from this block is swallowed.
			if (HeartbeatEvents.isDeviceBlocked(getApplicationContext())){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(StringIds.blocked_device_title);
				alertDialog.setMessage(StringIds.blocked_device_message);
				alertDialog.setPositiveButton(StringIds.ok,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.create().show();
			}else{
				solicitarPermissoesHeartbeat();
			}

		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		// machineId is still null on a fresh instance, so every creation starts the heartbeat.
		if (machineId == null || machineId.isEmpty())
			retryHeartbeat();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Created after the heartbeat starts but before onResume, which is the first method to use
		// it.
		fingerprintHelper = new FingerprintHelper(
				loginField,
				getSystemService(FingerprintManager.class),
				this
		);
		showCookieBanner();
		handleDeepLinkResult();
		checkForUpdates();
	}

	/**
	 * Dismisses the dialog so it is not left on a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setLoadingVisible(false);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Stops the item from staying highlighted. The method always returns true, and exceptions
		// show as a long toast.
		item.setCheckable(false);
		try {
			int id = item.getItemId();
			if (id == ViewIds.nav_phones) {
				navIntent = new Intent(this, TelefonesUteisActivity.class);
				activeInstance.startActivity(navIntent);
			} else if (id == ViewIds.nav_pix) {
				SharedPreferences prefs = getSharedPreferences("MinhasPreferencias", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("loginRedirect", "pix");
				editor.apply();

				String username = loginField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();

				attemptLogin(username, password);
			} else if (id == ViewIds.nav_token) {
				openBnbPageDirect("geradorToken");
			} else if (id == ViewIds.nav_digital_registration) {
				// pendingAction is set before the check so continueLogin can open the menu once
				// the heartbeat answers.
				pendingAction = LOGIN_ACTION_DIGITAL_LOGIN;
				openPageChecked("cad_mnu_dig_01_m");
			} else if (id == ViewIds.nav_open_account) {
				pendingAction = LOGIN_ACTION_DIGITAL_OFFERS;
				openPageChecked("abe_mnu_dig_01_m");
			}
		} catch (Exception e) {
			showLongToast(e.getMessage());
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the sensor while the screen is hidden; onResume and maybeStartFingerprint
		// listen again.
		if (isFingerprintAvailable()) {
			fingerprintHelper.stopListening();
		}
	}

	@Override
	protected void onRequestPermissionsGranted(int requestCode) {
		if (requestCode == ACCESS_FINE_LOCATION_REQUEST){
			openMapMain();
		} else if (requestCode == HEARTBEAT_PERMISSIONS_REQUEST) {
			requestNotificationPermission(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFingerprintAvailable()) {
			// Arms the switch handler so the user's next toggle is processed. When fingerprint is
			// unavailable, the stored session is discarded instead.
			suppressSwitchEvent = true;
			showBanner();
		} else {
			hideBanner();
			getSessionStore().clearSession();
		}
		restoreLoginFields();
		// Removes the watcher added by the previous resume before a new one is attached.
		loginField.removeTextChangedListener(loginWatcher);
		if (hasStoredCredentials()) {
			// A stored token for the same user means a spinner, the switch forced on without
			// running the handler, and listening for a finger.
			if (!isLoginFieldChanged()) {
				showLoadingState();
				if (!fingerprintSwitch.isChecked()) {
					clearSwitchSuppression();
					fingerprintSwitch.setChecked(true);
				}
				startFingerprintListening();
			}
			loginField.addTextChangedListener(loginWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// This lets editing the username switch the screen. For example, with "user1"
					// saved, typing "user12" shows the form and turns the switch off, and deleting
					// back to "user1" restores the loading state.
					if (isLoginFieldChanged()) {
						showLoginForm();
						if (fingerprintSwitch.isChecked()) {
							clearSwitchSuppression();
							fingerprintSwitch.setChecked(false);
						}
					} else if (hasStoredCredentials()) {
						showLoadingState();
						if (!fingerprintSwitch.isChecked()) {
							clearSwitchSuppression();
							fingerprintSwitch.setChecked(true);
						}
					}
				}
			});
		} else {
			showLoginForm();
			if (fingerprintSwitch.isChecked()) {
				// This setChecked does not clear suppression first, so it goes through
				// onCheckedChanged.
				fingerprintSwitch.setChecked(false);
			}
			// A watcher that does nothing, so the next resume still has one to remove.
			loginField.addTextChangedListener(loginWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
		}
		// Cleared on each resume so that a previous fingerprint login does not mark the next
		// password login.
		fingerprintAccess = false;
		handlePixIntent();
	}

	/**
	 * Public with a View parameter, the signature used for a layout onClick handler. It opens the
	 * same page as tentarAbrirEsqueciSenha, but with CodFunc=0002 instead of 0003.
	 */
	public void tentarAbrirCadastrarUsuario(View view) {
		pendingAction = LOGIN_ACTION_REGISTER_USER;
		openPageIfRegistered("ini_usu_cad_01_m", "&CodFunc=0002");
	}

	public void tentarAbrirEsqueciSenha(View view) {
		pendingAction = LOGIN_ACTION_RECOVER_PASSWORD;
		openPageIfRegistered("ini_usu_cad_01_m", "&CodFunc=0003");
	}

}
