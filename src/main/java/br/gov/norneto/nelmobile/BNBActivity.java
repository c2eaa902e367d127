/*
 * Hosts the internet-banking web pages in one WebView and connects them to native features:
 * barcode and QR scans, photo and document attachments, file downloads and sharing, date pickers,
 * location, clipboard, contacts, app review and facial biometrics. onCreate reads the login data
 * from the launching Intent. create() then wires the views and registers three JavaScript
 * interfaces. Finally it loads the bundled token page, loads a registration URL with query
 * parameters, or POSTs a signed JWT to the start page. Pages call JavascriptBridge methods, which
 * mostly start an activity or a permission request; the answer comes back through onActivityResult
 * or onRequestPermissionsGranted and reaches the page through loadJavascript. Flags such as
 * isQrCode, the isPermissaoPara* fields and pixQrCodeScannerOpened carry state from a request to
 * its callback. AppWebViewClient turns page URLs into start and stop events for CaMDOIntegration
 * transactions.
 */
package br.gov.norneto.nelmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import br.com.calretec.heartbeat.Heartbeat;
import br.com.calretec.heartbeat.ofdcamera.facesequence.FaceSequenceActivity;
import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.gov.norneto.banco.PhotoStore;
import br.gov.norneto.controller.PushNotificationController;
import br.gov.norneto.controller.SecurityController;
import br.gov.norneto.integration.cadastro.CadastroHandler;
import br.gov.norneto.integration.sso.SsoJSInterface;
import br.gov.norneto.model.PhotoCapture;
import br.gov.norneto.model.enums.TipoChavePix;
import br.gov.norneto.provider.BNBFileProvider;
import br.gov.norneto.security.FingerprintCipherHolder;
import br.gov.norneto.security.HeartbeatEvents;
import br.gov.norneto.security.TokenStore;
import br.gov.norneto.util.AlertUtils;
import br.gov.norneto.util.BarcodeUtils;
import br.gov.norneto.util.BitmapUtil;
import br.gov.norneto.util.BottomNavigationHelper;
import br.gov.norneto.util.ConnectivityChecker;
import br.gov.norneto.util.FileStorage;
import br.gov.norneto.util.JwtSigner;
import br.gov.norneto.util.KeyStoreCipher;
import br.gov.norneto.util.PixKeyUtils;
import br.gov.norneto.util.ResponseParser;
import br.gov.norneto.util.SessionParams;
import br.gov.norneto.util.SessionPrefs;
import br.gov.norneto.util.StringUtils;
import br.gov.norneto.view.ExpandableMenu;
import br.gov.norneto.view.MessageDialog;

import com.ca.android.app.CAMDOFileUtils;
import com.ca.android.app.CaMDOIntegration;
import com.ca.android.app.CaMDOWebView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the banking WebView. It implements the date-set callback, the BNBChat
 * listener, a click listener and the bottom-bar selection listener, so each of those callbacks
 * lands here. Permission outcomes arrive through the onRequestPermissionsGranted and
 * afterNoPermissionGranted overrides, keyed by request codes such as CAMERA_REQUEST that come from
 * BaseActivity.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BNBActivity extends BaseActivity
        implements
        DatePickerDialog.OnDateSetListener,
        BNBChat.BNBChatListener,
        View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Subdirectory name passed to FileStorage.getExternalFile by prepararImagemParaASP when it
     * locates a captured photo by its name.
     */
    private static final String IMAGES_DIR_NAME = "images";
    /**
     * Start page value that makes create() load the bundled token page instead of a server page;
     * in the page switch it also keeps the urlParams extra unchanged.
     */
    public static final String GERADOR_TOKEN = "geradorToken";
    /**
     * Same text as PAGINA_CADASTRO_USUARIO, so a forgot-password start takes the same GET branch
     * in create(); the two starts differ only in the CodFunc extras a caller passes as urlParams.
     */
    public static final String PAGINA_ESQUECI_SENHA = "ini_usu_cad_01_m";
    public static final String PAGINA_ESQUECI_SENHA_EXTRAS = "&CodFunc=0003";
    /**
     * Logout page. irDeslogar builds its URL from this name, and tratarUrlSessao treats any URL
     * containing this name followed by a dot as the end of a session.
     */
    private static final String PAGINA_DESLOGAR_USUARIO = "deslogar_usuario";
    public static final String PAGINA_CADASTRO_USUARIO = "ini_usu_cad_01_m";
    public static final String PAGINA_CADASTRO_USUARIO_EXTRAS = "&CodFunc=0002";
    /**
     * Account-selection page. It decides between the exit dialog and the account options, ends the
     * activity on back, triggers push registration and cache trimming, and ends the Login
     * transaction in obterTransacaoFinalizada.
     */
    private static final String PAGINA_SELECAO_CONTAS = "ent_ini_01_m";
    /**
     * Prefix that the one-argument loadJavascript adds, so loadJavascript("setPrintLayout(false)")
     * runs bnb.setPrintLayout(false) in the page.
     */
    private static final String JS_OBJECT = "bnb.";
    /**
     * Global name under which page scripts reach JavascriptBridge; the SSO and Cadastro handlers
     * are registered in create() under their own names next to it.
     */
    private static final String ANDROID_JS_PREFIX = "AndroidFunction";
    private static final String TAG = "BNBActivity";
    /**
     * Either of these start pages makes create() replace any urlParams extra with
     * &TipoConta=Completo.
     */
    public static final String PAGINA_CADASTRO_PF = "cad_mnu_dig_01_m";
    public static final String PAGINA_ABRIR_CONTA = "abe_mnu_dig_01_m";
    /**
     * Login start page. create() hides the WebView behind the progress overlay for it,
     * obterTransacaoIniciada starts the Login transaction on it, and onPageStarted finishes the
     * activity here when no credentials remain.
     */
    public static final String PAGINA_INICIAL_ACESSAR_CONTA = "ini_aco_01_m";
    /**
     * Matches every ini_aco_0N page name; onBackPressed ends the session on such pages instead of
     * sending callBack() to the page.
     */
    private static final String PREFIXO_PAGINA_INICIAL = "ini_aco_0";
    /**
     * Device list page; onActivityResult loads it with the facial biometrics status appended as a
     * query value.
     */
    public static final String PAGINA_LISTA_DISPOSITIVOS = "ger_dsp_atv_bio_m";
    private static final String PAGINA_PIX_MANUAL = "pix_dad_man_01_m";
    private static final String PAGINA_PIX_COM_LINK = "pix_ins_lnk_pag_01_m";
    /**
     * React menu page used by the newer Pix scanner; scanned values are sent to it directly when
     * it is already open, or passed in its QrCode query value otherwise.
     */
    private static final String PAGINA_MENU_REACT = "pix_mnu_new_m";
    /**
     * onBackPressed checks for this page while a Pix scanner is open, to decide between callBack()
     * and switching off the page's wait indicator.
     */
    private static final String PAGINA_INI_PIX_COM_QRCODE = "pix_ini_pag_qrc_00_m";
    /**
     * Relative URL that the selecionaPaginaPix script POSTs to; the page's JSON reply decides
     * where the user is sent.
     */
    public static final String PRIMEIRO_ACESSO_PIX = "pix_ver_pri_ace_01_m.asp";
    /**
     * Home page behind the bottom bar. Its fragment anchors select the menu sections, and in
     * obterTransacaoFinalizada it closes the SelecaoConta transaction.
     */
    public static final String PAGINA_MNH_INICIAL = "processos_m";
    /**
     * Static and rebuilt by initURLs from startPage, so every instance shares it and the last
     * activity to run create() decides its value.
     */
    private static String SERVER_ROOT_INDEX_URL;
    /**
     * Static holder for the last scan result; onActivityResult writes it and jsFillPageBarcode
     * reads it right after.
     */
    private static String barcode;
    /**
     * Both scan request codes are 1, so barcode and QR code results are handled by the same branch
     * of onActivityResult; isQrCode and isBarCodeNotaFiscal then decide how jsFillPageBarcode
     * formats the value.
     */
    private static final int BARCODE_SCAN_REQUEST = 1;
    private static final int QRCODE_SCAN_REQUEST = 1;
    /**
     * Request code for camera photos and gallery picks from ExibeFotoActivity; onActivityResult
     * tells them apart by the nomeFoto extra and by whether a Base64 string or a Uri came back.
     */
    private static final int PHOTO_REQUEST = 2;
    private static final int MAP_SAQUE_TROCO = 3;
    private static final int ANEXAR_CERTIFICADO_REQUEST = 6;
    private static final int ANEXAR_DOCUMENTO_PDF_REQUEST = 7;
    private static final int LOCATION_REQUEST = 10;

    /**
     * Set by baixarPDF. When a storage permission grant arrives and no attachment flag is set,
     * onRequestPermissionsGranted checks this to save the pending PDF held in nomeArquivo and
     * base64.
     */
    private boolean tipoArquivoPDF = false;
    private static final int BIOMETRY_REQUEST_CODE = 9002;
    /**
     * Credentials, token and session data read from the launching Intent by
     * recuperaDadosVindosPorIntent; realizarLogin sends them into the login form when the page
     * reports it has loaded.
     */
    private String usuario;
    private String senha;
    private boolean gerarToken;
    private String token;
    private String machineID;
    private String cookie;
    private DrawerLayout mDrawerLayout;
    /**
     * Name of the CaMDO transaction opened by the last matching page. obterTransacaoIniciada sets
     * it; obterTransacaoFinalizada and registrarErroNoAxa clear it once the transaction is
     * stopped.
     */
    private String mTransacaoCorrente = null;
    /**
     * True while a Pix scanner fragment covers the WebView; onBackPressed, the drawer menu and the
     * search result use it to close the scanner before doing anything else.
     */
    private boolean pixQrCodeScannerOpened = false;
    QrCodeScannerFragment pixQrCodeScannerFragment;
    private String startPage;
    private boolean acessoPorDigital;
    /**
     * Crypto object from a fingerprint authentication; onLoginSucesso uses its cipher to encrypt
     * and store the session id, and does nothing when it is null.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Each flag records which attachment action asked for storage permission.
     * onRequestPermissionsGranted checks them in the order contestação, certificate, document, and
     * clears the one it resumes.
     */
    private boolean isPermissaoParaAnexarContestacao = false;
    private boolean isPermissaoParaAnexarCertificado = false;
    private boolean isPermissaoParaAnexarDocumento = false;
    private ImageView btnSearch;
    private ImageView btnExit;
    private ImageView btnNotification;
    private ImageView btnCleanSearch;
    private TextView tvQntdNotificacoes;
    /**
     * Pix notification count parsed from the page; it decides whether the badge is shown and
     * whether it reads the number or 5+.
     */
    private Integer qntdInteger = 0;
    private ImageView logotipoBNB;
    private ImageView logoTipoSmall;
    private RelativeLayout searchBar;
    private RelativeLayout accountBar;
    private RelativeLayout relativeProgress;
    /**
     * alertCertificado reads this to show its dialog only while the activity still exists and is
     * not finishing.
     */
    private WeakReference<BNBActivity> instanceWeakRef;
    private BNBChat bnbChat;
    private RelativeLayout homeBar;
    private TextView tvNomeConta;
    private TextView tvCC;
    private TextView tvAgencia;
    private ExpandableMenu bnbNavDrawerItems;
    /**
     * When true, onPageFinished leaves the progress overlay and the WebView visibility alone so
     * the page controls them. create() sets it for the login page, habilitarAguarde sets it from
     * the page, and onReceivedError clears it.
     */
    private boolean manualProgressBar;
    /**
     * Scan mode flags. isQrCode chooses the QR flow after a camera grant and makes
     * jsFillPageBarcode pass the raw value; isBarCodeNotaFiscal also passes the raw value.
     */
    private boolean isBarcodeBoleto = true;
    private boolean isBarCodeNotaFiscal = false;
    private boolean isQrCode = false;
    private ReceiptSaver salvaConteudo;
    /**
     * Id of the page field that asked for a date; onDateSet sends it back with the chosen date so
     * the page knows which field to fill.
     */
    private String htmlDateId;
    /**
     * One pattern both parses the page's initial date and formats the picked one, so both sides
     * exchange day/month/year text.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Reused between picker calls; showDatePicker replaces it with the current time when the
     * page's date cannot be parsed.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Pending PDF name and Base64 content, kept while storage permission is requested so
     * onRequestPermissionsGranted can still write the file.
     */
    private String nomeArquivo;
    private String base64;
    /**
     * Registered in configReturnTextSearch during onCreate; onBtnSearchClick launches
     * QuickSearchActivity through it.
     */
    private ActivityResultLauncher launcher;
    private ConnectivityChecker servicesUtil;

    private WebView mWebView;
    /**
     * Display strings built by receberDadosConta: the account type with its number, the agency
     * with its AG prefix, and the greeting with the account name.
     */
    private String accountUser;
    private AutoCompleteTextView autoComplete;
    private String agenciaConta;
    private String nomeConta;
    /**
     * Name and title kept while a permission is requested, because the resumed calls take no
     * arguments; mNomeFoto is also the document name that onActivityResult sends back with
     * enviarArquivo.
     */
    private String mNomeFoto;
    private String mTitulo;
    private SsoJSInterface ssoJSInterface;
    private CadastroHandler cadastroHandler;

    public static final String PAGINA_USUARIO_ADERIU_MED = "rlz_ads_med_01_m.asp";
    /**
     * Includes its own query string, so selecionaPaginaPix appends it to the base path without
     * adding .htm.
     */
    public static final String PAGINA_MNH_PIX_CHAVE = "pix_chv_man_01_m.asp?cd_it=908&Tipo=D&Funcionalidade=908";
    public static final String PAGINA_SOLICITACOES = "cad_atu_cta_dig_pen_01_m";
    private ReviewManager reviewManager;
    /**
     * Fragment anchors appended after processos_m.htm to open a section of the home menu, as done
     * by the Pix script and the bottom bar.
     */
    public static final String PAGINA_MNH_CADASTRO = "#menu-cadastro";
    public static final String PAGINA_MNH_PAGAMENTOS = "#menu-pagamentos";
    public static final String PAGINA_MNH_PIX = "#menu-pix-primeiro-acesso";

    static {
        // Loads the native iconv library when the class is first initialized, before any instance
        // of the activity runs.
        System.loadLibrary("iconv");
    }

    /**
     * Builds the start URL from startPage, so it must run after create() has read the page extra.
     * If no page extra was read, startPage is null and the URL ends in null.htm.
     */
    private void initURLs() {
        String protocol = "https://";
        SERVER_ROOT_INDEX_URL = protocol + "internet-banking.example/mobile20/" + startPage + ".htm";
    }

    /**
     * Returns the fixed text "464", which create() sends as the VAM query value for both the GET
     * and the signed POST start.
     */
    private String getAppVersionName() {
        return Integer.toString(464);
    }

    /**
     * Builds the screen and starts the first load. It inflates the layout, sets up the drawer,
     * WebView clients and download handling, looks up the toolbar views, and registers the three
     * JavaScript interfaces. It then picks visibility and extras from the start page and loads one
     * of three targets. It must run after recuperaDadosVindosPorIntent, because the headers use
     * the cookie read there.
     */
    private void create() {
        JavascriptBridge javascriptBridge = new JavascriptBridge(this);
        // Swaps in a thread policy that permits every operation, so StrictMode does not flag disk
        // or network work done on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(LayoutIds.activityBnb);

        // navDrawer looks up the drawer in the layout, so it can only run after setContentView.
        navDrawer();

        mWebView = findViewById(ViewIds.webView);
        // The client is installed through CaMDOWebView rather than set on the WebView directly;
        // AppWebViewClient drives the progress overlay, session handling and transaction timing.
        CaMDOWebView.setWebViewClient(mWebView, new AppWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);

        // data: URLs are decoded and written locally, because there is nothing to fetch. Other
        // URLs go through DownloadManager with the WebView's cookies and user agent, so the
        // download request carries the same session as the page.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {

                if (url.startsWith("data:")) {

                    Toast.makeText(getApplicationContext(), StringIds.downloadStarted, Toast.LENGTH_LONG).show();
                    // Salva em arquivo o conteúdo base64 da URL
                    createAndSaveFileFromBase64Url(url);

                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    String cookies = CookieManager.getInstance().getCookie(url);
                    // The cookie string comes from the WebView's CookieManager for this URL, so
                    // the download uses the page's session cookies.
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription(getResources().getString(StringIds.downloadStarted));
                    // guessFileName derives the name from Content-Disposition, the URL and the
                    // MIME type; the same name is the notification title and the file name in the
                    // public Downloads folder.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                    dm.enqueue(request);

                    Toast.makeText(getApplicationContext(), StringIds.downloadStarted, Toast.LENGTH_LONG).show();
                }
            }
        });

        relativeProgress = findViewById(ViewIds.progressLayout);
        homeBar = findViewById(ViewIds.homeBar);
        RelativeLayout toolBar = findViewById(ViewIds.toolbar);

        BottomNavigationView bottomNavigationView = homeBar.findViewById(ViewIds.bottomNavigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.clearFocus();
        BottomNavigationHelper.resetNavigationItems(bottomNavigationView);

        searchBar = toolBar.findViewById(ViewIds.searchBar);
        logotipoBNB = toolBar.findViewById(ViewIds.logoLarge);
        logoTipoSmall = toolBar.findViewById(ViewIds.logoSmall);
        btnSearch = toolBar.findViewById(ViewIds.btnSearch);
        btnExit = toolBar.findViewById(ViewIds.btnExit);
        btnNotification = toolBar.findViewById(ViewIds.btnNotification);

        btnSearch.setVisibility(View.GONE);
        btnExit.setVisibility(View.GONE);
        btnNotification.setVisibility(View.GONE);

        accountBar = findViewById(ViewIds.accountBar);
        tvNomeConta = findViewById(ViewIds.tvNomeConta);
        tvAgencia = findViewById(ViewIds.tvAgencia);
        tvCC = findViewById(ViewIds.tvCC);
        btnCleanSearch = toolBar.findViewById(ViewIds.btnCleanSearch);
        tvQntdNotificacoes = toolBar.findViewById(ViewIds.tvQntdNotificacoes);
        tvQntdNotificacoes.setVisibility(View.GONE);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the account selection page the exit button asks to leave; on any other page
                // it offers the account options of alertaContas.
                if (mWebView.getUrl().contains(PAGINA_SELECAO_CONTAS)) {
                    alertaSair();
                } else {
                    alertaContas();
                }
            }
        });

        btnCleanSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the search text also hides the clear button until new text is entered.
                autoComplete.setText("");
                btnCleanSearch.setVisibility(View.GONE);
            }
        });

        // Enables cookies and creates the CookieSyncManager instance that onPageStarted and
        // onResume later get with getInstance.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this);
        cadastroHandler = new CadastroHandler(this, mWebView);
        ssoJSInterface = new SsoJSInterface(this, mWebView);

        // An IOException from initialize is caught and dropped, so the SSO interface is still
        // registered below.
        try {
            ssoJSInterface.initialize();
        } catch (IOException e) {
            String mensagemErro = e.getMessage();
        }

        // Each interface gets its own global name in page scripts: AndroidFunction,
        // AndroidFunctionSSO and AndroidFunctionCadastro.
        mWebView.addJavascriptInterface(javascriptBridge, ANDROID_JS_PREFIX);
        mWebView.addJavascriptInterface(ssoJSInterface, "AndroidFunctionSSO");
        mWebView.addJavascriptInterface(cadastroHandler, "AndroidFunctionCadastro");

        WebSettings webSettings = mWebView.getSettings();
        // The bridge calls and the pages' scripts need JavaScript, and the pages also use DOM
        // storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        bnbChat = new BNBChat(this);
        bnbChat.setListener(this);
        // ReceiptSaver keeps the WebView to save or share its content as a receipt when the page
        // asks.
        salvaConteudo = new ReceiptSaver(BNBActivity.this, mWebView);

        // Defaults used when the Intent has no extras: WebView visible and no extra query text.
        int visibility = View.VISIBLE;
        String extras = "";

        // A missing bundle throws at once; a null page throws at the switch after extras and
        // startPage are already set. Either way the exception is only logged, and the defaults
        // above stay.
        try {
            Bundle b = getIntent().getExtras();
            String page = b.getString("page");
            extras = b.getString("urlParams", "");
            startPage = page;

            switch (page) {
                // Account-opening pages replace whatever urlParams came in with
                // &TipoConta=Completo.
                case PAGINA_CADASTRO_PF:
                case PAGINA_ABRIR_CONTA:
                    startPage = page;
                    extras = "&TipoConta=Completo";
                    break;
                case PAGINA_SOLICITACOES:
                case GERADOR_TOKEN:
                    break;
                // The login page stays hidden behind the progress overlay, and manualProgressBar
                // keeps onPageFinished from revealing it until the page calls
                // habilitarAguarde(false) or a load error occurs.
                case PAGINA_INICIAL_ACESSAR_CONTA:
                    visibility = View.GONE;
                    manualProgressBar = true;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
        }
        mWebView.setVisibility(visibility);

        initURLs();
        String url;

        // The Cookie header carries the cookie read from the Intent, which may be null.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Cookie", cookie);
        extraHeaders.put("User-Agent", "hello-pinnedcerts");
        extraHeaders.put("Cache-Control", "no-store");
        // Three starts: the bundled token page, a plain GET for registration (which shares its
        // page value with forgot-password), or a POST carrying a signed JWT for any other page.
        if (GERADOR_TOKEN.equals(startPage)) {
            CaMDOWebView.loadUrl(mWebView, "file:///android_asset/Token/token.html", extraHeaders);
        } else if (PAGINA_CADASTRO_USUARIO.equals(startPage)) {
            // The heartbeat identifier replaces the machineID read from the Intent, and the query
            // sends it as MachineId.
            this.machineID = HeartbeatEvents.getHeartbeatInfo(this);
            // For example, with urlParams &CodFunc=0002 on SDK 34, the query ends with
            // VAM=464&SO=A&SOVersion=34, then MachineId, Browser=N&Plugin=H and &CodFunc=0002.
            url = SERVER_ROOT_INDEX_URL + "?APK=YOUR_APP_ID&VAM=" + getAppVersionName() +
                    "&SO=A&SOVersion=" + Build.VERSION.SDK_INT
                    + "&MachineId=" + this.machineID + "&Browser=N&Plugin=H" + extras;

            CaMDOWebView.loadUrl(mWebView, url, extraHeaders);

        } else {
            String syncId = Heartbeat.getSyncID(getApplicationContext());
            this.machineID = HeartbeatEvents.getHeartbeatInfo(this);
            // The same parameters, plus the heartbeat syncId, are not put in the URL here; they
            // become the content signed into the JWT below.
            url = "APK=YOUR_APP_ID&VAM=" + getAppVersionName() +
                    "&SO=A&SOVersion=" + Build.VERSION.SDK_INT
                    + "&MachineId=" + this.machineID + "&Browser=N&Plugin=H" + extras + "&syncId=" + syncId;
            try {
                JwtSigner secret = new JwtSigner();
                String jwt = secret.createSignedJwt(url);

                url = SERVER_ROOT_INDEX_URL;
                // The JWT is sent as the tokenPost form field in the POST body, encoded as UTF-8.
                String postData = "tokenPost=" + jwt;
                byte[] postBytes = postData.getBytes(StandardCharsets.UTF_8);

                CaMDOWebView.postUrl(mWebView, url, postBytes);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
                AlertUtils.showAlert(this, "Erro inesperado, tente novamente mais tarde!");
            }
        }
    }

    /**
     * Detects the soft keyboard from layout height changes: the root view getting shorter counts
     * as the keyboard opening, and getting taller counts as it closing. previousHeight starts at
     * the height the view has when the listener is added, which can be 0 before the first layout,
     * so the first real layout counts as growth.
     */
    private void configKeyboard() {
        View contentView = findViewById(ViewIds.rootLayout);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private int previousHeight = contentView.getHeight();

            @Override
            public boolean onPreDraw() {
                int newHeight = contentView.getHeight();
                if (newHeight < previousHeight) {
                    onKeyboardOpen();
                } else if (newHeight > previousHeight) {
                    // The close handler runs only once receberDadosConta has set agenciaConta, so
                    // toolbar buttons are not brought back on pages before an account is chosen.
                    if (agenciaConta != null) {
                        onKeyboardClosed();
                    }
                }
                previousHeight = newHeight;
                // Returning true lets the pending draw go ahead; the listener only observes.
                return true;
            }
        });
    }

    private void onKeyboardOpen() {

    }

    /**
     * Restores the toolbar as it looks with no keyboard: large logo, search and exit buttons, no
     * search bar, and the badge only when the count is above zero. The notification button is left
     * as it is.
     */
    private void onKeyboardClosed() {
        logotipoBNB.setVisibility(View.VISIBLE);
        logoTipoSmall.setVisibility(View.GONE);
        btnSearch.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        btnExit.setVisibility(View.VISIBLE);

        if (qntdInteger > 0) {
            tvQntdNotificacoes.setVisibility(View.VISIBLE);
        } else {
            tvQntdNotificacoes.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false so parents are
     * not removed. A null directory returns false. If dir.list() returns null, the loop throws,
     * which trimCache catches.
     */
    private boolean deleteDir(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return CAMDOFileUtils.fileDelete(dir);
        }
        return false;
    }


    /**
     * Exit confirmation: cancel only closes the dialog, and confirm runs sair().
     */
    private void alertaSair() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(StringIds.exitDialogTitle);
        alertDialogBuilder.setMessage(getString(StringIds.exitDialogMessage));
        alertDialogBuilder.setNegativeButton(getString(StringIds.exitDialogCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setPositiveButton(getString(StringIds.exitDialogConfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        sair();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * runOnUiThread runs the block at once when already on the main thread, as from the dialog
     * buttons, and posts it otherwise, as from JavascriptBridge.sair. So on bridge calls, finish
     * is requested before the logout load and cache clearing start.
     */
    private void sair() {
        runOnUiThread(() -> {
            irDeslogar();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            // Ends the current monitoring session and opens a new one once the user logs out.
            CaMDOIntegration.stopCurrentSession();
            CaMDOIntegration.startNewSession();
        });

        super.finish();
    }

    /**
     * Loads the logout page; tratarUrlSessao recognises it and resets usuario when it finishes
     * loading.
     */
    private void irDeslogar() {
        String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_DESLOGAR_USUARIO + ".htm";
        CaMDOWebView.loadUrl(mWebView, targetUrl);
    }

    private void alertaContas() {

        // Items come from an array resource and are matched by position: 0 goes to account
        // selection, 1 exits, 2 only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.accountOptionsTitle).setItems(LayoutIdRes.layoutIdSmallC, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        dialog.dismiss();
                        irSelecaoConta(null);
                        break;
                    case 1:
                        dialog.dismiss();
                        sair();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;

                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keeps the name and title in fields first, because after a permission grant
     * onRequestPermissionsGranted calls baterFoto with no arguments.
     */
    private void prepararBaterFoto(String fileDest, String title) {
        this.mNomeFoto = fileDest;
        this.mTitulo = title;
        if (isCameraPermissionGranted()) {
            baterFoto();
        } else {
            requestCameraPermissionToTakePhoto();
        }
    }

    /**
     * ExibeFotoActivity gets tipoFoto 6 and the fixed name eCnpj; the result returns under
     * ANEXAR_CERTIFICADO_REQUEST with the file Uri in anexoCertificado.
     */
    private void anexarCertificado() {
        Intent intent = new Intent(this, ExibeFotoActivity.class);
        intent.putExtra("nomeFoto", "eCnpj");

        int tipoFoto = 6;
        intent.putExtra("tipoFoto", tipoFoto);
        startActivityForResult(intent, ANEXAR_CERTIFICADO_REQUEST);
    }

    /**
     * Same screen in document mode with tipoFoto 7 and the name from mNomeFoto; the result returns
     * under ANEXAR_DOCUMENTO_PDF_REQUEST with the Uri in documentoAnexado.
     */
    private void anexarDocumento() {
        Intent intent = new Intent(this, ExibeFotoActivity.class);
        intent.putExtra("nomeFoto", mNomeFoto);

        int tipoFoto = 7;
        intent.putExtra("tipoFoto", tipoFoto);
        startActivityForResult(intent, ANEXAR_DOCUMENTO_PDF_REQUEST);
    }

    /**
     * Gallery attachment with tipoFoto 2 and no name. The result shares PHOTO_REQUEST with camera
     * photos, and onActivityResult tells them apart by the extras returned.
     */
    private void anexarFoto() {

        Intent intent = new Intent(this, ExibeFotoActivity.class);

        int tipoFoto = 2;
        intent.putExtra("tipoFoto", tipoFoto);
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * Camera capture with no tipoFoto extra; the name and title were stored by prepararBaterFoto.
     */
    private void baterFoto() {
        Intent intent = new Intent(this, ExibeFotoActivity.class);
        intent.putExtra("nomeFoto", mNomeFoto);
        intent.putExtra("titulo", mTitulo);

        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * Each storage-gated action sets its own flag before asking, so the grant resumes the right
     * action in onRequestPermissionsGranted.
     */
    private void prepararAnexoCertificado() {
        if (isWriteExternalStoragePermissionGranted()) {
            anexarCertificado();
        } else {
            isPermissaoParaAnexarCertificado = true;
            requestWriteExternalStoragePermission();
        }
    }

    private void prepararAnexoDocumento(String fileDest) {
        this.mNomeFoto = fileDest;
        if (isWriteExternalStoragePermissionGranted()) {
            anexarDocumento();
        } else {
            isPermissaoParaAnexarDocumento = true;
            requestWriteExternalStoragePermission();
        }
    }

    private void prepararAcessarGaleria() {
        if (isWriteExternalStoragePermissionGranted()) {
            anexarFoto();
        } else {
            isPermissaoParaAnexarContestacao = true;
            requestWriteExternalStoragePermission();
        }
    }

    /**
     * Sets no flag. After a grant it is resumed by the last branch of onRequestPermissionsGranted,
     * which calls salvarTela(mTitulo), so the title is stored first.
     */
    private void prepararSalvaTela(String titulo) {
        mTitulo = titulo;
        if (isWriteExternalStoragePermissionGranted()) {
            salvarTela(titulo);
        } else {
            requestWriteExternalStoragePermission();
        }
    }


    /**
     * Records the boleto mode and leaves isQrCode as it was, so a value left true by an earlier QR
     * scan still applies after the camera grant and in jsFillPageBarcode.
     */
    private void prepararCapturaCodigoBarras(boolean isBarcode) {
        isBarcodeBoleto = isBarcode;
        if (isCameraPermissionGranted()) {
            capturarCodigodeBarras();
        } else {
            requestCameraPermission();
        }
    }

    private void capturarCodigodeBarras() {
        // The result comes back under BARCODE_SCAN_REQUEST, which has the same value as
        // QRCODE_SCAN_REQUEST.
        Intent intent = new Intent(this, CameraTestActivity.class);
        startActivityForResult(intent, BARCODE_SCAN_REQUEST);
    }

    /**
     * Switches to QR mode before launching, and passes the request code as the key extra to
     * CameraTestActivity.
     */
    private void capturarQrCode() {
        isQrCode = true;
        isBarcodeBoleto = false;
        Intent intent = new Intent(this, CameraTestActivity.class);
        Bundle params = new Bundle();
        params.putInt("key", QRCODE_SCAN_REQUEST);
        intent.putExtras(params);
        startActivityForResult(intent, QRCODE_SCAN_REQUEST);
    }

    /**
     * Tries the Play Store app first; if no activity handles the market URI, it opens the store
     * page in a browser instead.
     */
    private void abrirPaginaDeAvaliacao() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName));
            startActivity(intent);
        }
    }

    private void apagarFoto(String nomeFoto) {

        // Each photo operation makes a new PhotoStore on this context and delegates the work to it
        // by photo name.
        PhotoStore photoStore = new PhotoStore(this);

        photoStore.removePhotoByName(nomeFoto);

    }

    private void renomearFoto(String nomeFotoAntigo, String nomeFotoNovo) {

        PhotoStore photoStore = new PhotoStore(this);

        photoStore.renamePhoto(nomeFotoAntigo, nomeFotoNovo);

    }

    /**
     * Sends one receberFoto(type, base64) call per stored photo, without the bnb prefix, so the
     * page receives the photos one after another.
     */
    private void enviarFotos() {

        PhotoStore photoStore = new PhotoStore(this);
        List<PhotoCapture> photos = photoStore.loadPhotos();
        for (PhotoCapture p : photos) {
            String dados = p.getPhotoBase64(this);
            loadJavascript("receberFoto('" + p.getTipo() + "', '" + dados + "')", false);
        }

    }

    private void limparDados() {
        PhotoStore photoStore = new PhotoStore(this);
        photoStore.clearPhotos();
    }

    /**
     * Deletes the whole cache directory tree; any failure is only logged, so callers go on either
     * way.
     */
    private void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Counts files recursively, so nested folders add their files and not themselves. An exception
     * stops counting, and the partial count is returned.
     */
    private int contarArquivosCache(File dir) {
        File[] arquivos;
        int quantidade = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                arquivos = dir.listFiles();
                for (File arquivo : arquivos) {
                    if (arquivo.isDirectory()) {
                        quantidade += contarArquivosCache(arquivo);
                    }
                    if (arquivo.isFile()) {
                        quantidade += 1;
                    }
                }

            } catch (Exception e) {
                String.format("Failed to clean the cache, error %s", e.getMessage());
            }
        }
        return quantidade;
    }

    /**
     * Each change is posted to its view's own handler, so this can be called from bridge threads.
     * getHandler returns null while a view is detached, so the views must be attached.
     */
    private void showButtonNavigation(boolean isActive) {
        btnSearch.getHandler().post(() -> btnSearch.setVisibility(isActive ? View.VISIBLE : View.GONE));
        btnNotification.getHandler().post(() -> btnNotification.setVisibility(isActive ? View.VISIBLE : View.GONE));
        btnExit.getHandler().post(() -> btnExit.setVisibility(isActive ? View.VISIBLE : View.GONE));
        tvQntdNotificacoes.getHandler().post(() -> tvQntdNotificacoes.setVisibility(isActive ? View.VISIBLE : View.GONE));
    }

    /**
     * Bridge callers run off the main thread, so the load is posted with runOnUiThread before
     * touching the WebView.
     */
    public void irPixManual() {
        runOnUiThread(() -> CaMDOWebView.loadUrl(mWebView, "https://internet-banking.example/mobile20/" + PAGINA_PIX_MANUAL + ".htm"));
    }

    public void irPixComLink() {
        runOnUiThread(() -> CaMDOWebView.loadUrl(mWebView, "https://internet-banking.example/mobile20/" + PAGINA_PIX_COM_LINK + ".htm"));
    }

    /**
     * Decodes the stored photo scaled within 1280 by 720, then re-encodes it as JPEG at quality 90
     * in Base64 for the page.
     */
    private String prepararImagemParaASP(String name) {
        File file = FileStorage.getExternalFile(getBaseContext(), name, IMAGES_DIR_NAME);
        Bitmap photo = BitmapUtil.decodeScaledBitmap(Uri.fromFile(file), 1280, 720, true);
        return bitMapToString(photo, 90);
    }

    /**
     * NO_WRAP keeps the Base64 on one line, so it can sit inside a single-quoted JavaScript string
     * in loadJavascript calls.
     */
    private String bitMapToString(Bitmap bitmap, int qualidade) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * Both methods only ask for permission when it is missing and set no flag. After a grant,
     * onRequestPermissionsGranted runs salvarTela(mTitulo) instead of this save.
     */
    private void salvarCapturaDeTela(String type) {
        if (isWriteExternalStoragePermissionGranted()) {
            runOnUiThread(() -> salvaConteudo.saveReceiptAndShowMessage(type));
        } else {
            requestWriteExternalStoragePermission();
        }
    }

    private void compartilharCapturaDeTela(String type) {
        if (isWriteExternalStoragePermissionGranted()) {
            runOnUiThread(() -> salvaConteudo.saveReceipt(type));
        } else {
            requestWriteExternalStoragePermission();
        }
    }

    /**
     * Shares a file through a FileProvider content Uri with a read grant, so the receiving app can
     * open it without storage access.
     */
    private void compartilhar(File file) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, BNBFileProvider.buildFileUri(this, file));
            share.setType("image/png");
            startActivity(Intent.createChooser(share, getResources().getString(StringIds.shareImageChooserTitle)));
        } catch (Exception e) {
            System.out.println("-----error--" + e);
        }
    }

    // Escapes text placed inside a single-quoted JavaScript string literal.
    private static String escaparParaJs(String texto) {
        // A null argument comes back as null, and concatenation then writes the text null into the
        // script.
        if (texto == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added afterwards are not doubled again; for
        // example a'b\c becomes a\'b\\c.
        return texto.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The one-argument form always prepends the bnb. object; page-global functions must use the
     * two-argument form with false.
     */
    private void loadJavascript(String script) {
        loadJavascript(script, true);
    }

    /**
     * Runs the script as a javascript: URL on the main thread, so it can be called from any
     * thread, including bridge and network callbacks.
     */
    private void loadJavascript(String script, boolean concatJsPrefix) {
        String jsPrefix = concatJsPrefix ? JS_OBJECT : "";
        runOnUiThread(() -> CaMDOWebView.loadUrl(mWebView, "javascript:" + jsPrefix + script));
    }

    private void salvarTela(String titulo) {
        // Turns the page's print layout off before the save options appear;
        // afterNoPermissionGranted does the same when storage access is refused.
        loadJavascript("setPrintLayout(false)");

        runOnUiThread(() -> salvaConteudo.showSaveOptionsOnUiThread(titulo));
    }

    private void showDatePicker(String dateId, String date) {
        showDatePicker(dateId, date, 0);
    }

    /**
     * htmlDateId is stored for onDateSet. An unparseable date falls back to now. Calendar months
     * start at 0, so the text 05/03/yyyy opens the picker on day 5 of month index 2. layoutStyle
     * is the dialog theme: 0 by default, or 3 for the traditional picker.
     */
    private void showDatePicker(String dateId, String date, int layoutStyle) {
        htmlDateId = dateId;
        try {
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, layoutStyle, this, year, month, day);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Checks run in a fixed order. The manual Pix page goes back in its frame history, an open
        // scanner closes, the chat hides, and the drawer closes. Only after those does the current
        // page decide.
        if (mWebView.getUrl() != null && mWebView.getUrl().contains("pix_dad_man_01")) {
            loadJavascript("window.frames.history.back()", false);
            return;
        } else if (pixQrCodeScannerOpened) {
            // Closing the scanner also tells the page: the Pix QR start page gets callBack(), and
            // any other page has its wait indicator switched off.
            closePixQrCodeScanner();
            if (mWebView.getUrl() != null && mWebView.getUrl().contains(PAGINA_INI_PIX_COM_QRCODE)) {
                loadJavascript("callBack()");
            } else {
                loadJavascript("app.habilitarAguarde(false)");
            }
            return;
        } else if (bnbChat.isChatVisible()) {
            bnbChat.hideChat();
            return;
        } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) { // fechar menu quando estiver aberto
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        } else {
            // With no page or about:blank there is nothing to go back in, so the activity
            // finishes.
            if (mWebView.getUrl() != null && !(mWebView.getUrl()).equals("about:blank")) {

                // Account selection asks to exit; the token, error and login pages end the session
                // through sair().
                if ((mWebView.getUrl()).contains(PAGINA_SELECAO_CONTAS)) {
                    alertaSair();
                    return;
                } else if ((mWebView.getUrl()).contains("token.html")
                        || (mWebView.getUrl()).contains("error.html")
                        || (mWebView.getUrl()).contains(PREFIXO_PAGINA_INICIAL)) {
                    sair();
                    return;
                } else {
                    // Other pages handle back themselves through their callBack() function in the
                    // bnb object.
                    loadJavascript("callBack()");
                }

            } else {
                finish();
            }
        }
    }

    /**
     * Opens the classic Pix scanner fragment over the WebView in fullscreen and records false in
     * the qrcodemodernizacao preference. The fragment's callbacks restore the WebView and bars and
     * clear the open flag. Fragment work runs on the main thread through runOnUiThread.
     */
    private void openPixQrCodeScanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local searchBar is the whole toolbar, not the searchBar field, so the
                // callbacks restore the full toolbar.
                RelativeLayout searchBar = findViewById(ViewIds.toolbar);
                RelativeLayout accountBar = findViewById(ViewIds.accountBar);
                try {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    RelativeLayout fragmentContainer = findViewById(ViewIds.qrCodeScannerContainer);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    // Stores false under qrcodemodernizacao; openPixQrCodeScannerModernizacao
                    // stores true under the same key.
                    SharedPreferences preferences = getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorModernizacao = preferences.edit();
                    editorModernizacao.putBoolean("qrcodemodernizacao", false);
                    editorModernizacao.apply();

                    pixQrCodeScannerFragment = new QrCodeScannerFragment(new QrCodeScannerFragment.QrCodeScannerCallbacksInterface() {
                        @Override
                        public void onScannerClosed() {
                            mWebView.setVisibility(View.VISIBLE);
                            pixQrCodeScannerOpened = false;
                            searchBar.setVisibility(View.VISIBLE);
                            accountBar.setVisibility(View.VISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }

                        @Override
                        public void onActionSelected(String action) {
                            // pix_link and pix_dados_manuais open their pages; any other action
                            // opens the gallery, where onActivityResult decodes a QR code from the
                            // chosen image.
                            if (action.equals("pix_link")) {
                                irPixComLink();
                            } else if (action.equals("pix_dados_manuais")) {
                                irPixManual();
                            } else {
                                prepararAcessarGaleria();
                            }
                            pixQrCodeScannerOpened = false;
                        }

                        @Override
                        public void onCodeScanned(String value) {
                            // Shows the page's wait indicator before handing over the code, then
                            // passes the escaped value to chamarTelaPIXComQRCode with the .htm
                            // suffix.
                            loadJavascript("app.habilitarAguarde(true)");
                            String script = "app.chamarTelaPIXComQRCode('" + escaparParaJs(value) + "', '.htm')";
                            loadJavascript(script);
                            pixQrCodeScannerOpened = false;
                        }
                    });
                    fragmentTransaction.add(fragmentContainer.getId(), pixQrCodeScannerFragment);
                    fragmentTransaction.commit();

                    // The WebView is hidden but kept loaded; the flag lets back, the drawer menu
                    // and search close the scanner first.
                    mWebView.setVisibility(View.INVISIBLE);
                    pixQrCodeScannerOpened = true;
                } catch (Exception e) {
                    searchBar.setVisibility(View.VISIBLE);
                    accountBar.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Newer Pix scanner. It hides the toolbar and account bar before opening, records true in the
     * qrcodemodernizacao preference, and sends its results to the React menu page instead of the
     * classic Pix page.
     */
    private void openPixQrCodeScannerModernizacao() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout searchBar = findViewById(ViewIds.toolbar);
                RelativeLayout accountBar = findViewById(ViewIds.accountBar);
                try {
                    searchBar.setVisibility(View.GONE);
                    accountBar.setVisibility(View.GONE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    RelativeLayout fragmentContainer = findViewById(ViewIds.qrCodeScannerContainer);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                    SharedPreferences preferences = getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorModernizacao = preferences.edit();
                    editorModernizacao.putBoolean("qrcodemodernizacao", true);
                    editorModernizacao.apply();

                    pixQrCodeScannerFragment = new QrCodeScannerFragment(new QrCodeScannerFragment.QrCodeScannerCallbacksInterface() {
                        @Override
                        public void onScannerClosed() {
                            mWebView.setVisibility(View.VISIBLE);
                            pixQrCodeScannerOpened = false;
                            searchBar.setVisibility(View.VISIBLE);
                            accountBar.setVisibility(View.VISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }

                        @Override
                        public void onActionSelected(String action) {
                            if (action.equals("pix_dados_manuais")) {
                                // If the React menu is not loaded, it opens with
                                // QrCode=pix-copia-cola-estatico in its query; if it is, the same
                                // marker goes through enviarResposta without reloading.
                                if (!mWebView.getUrl().contains(PAGINA_MENU_REACT)) {
                                    CaMDOWebView.loadUrl(mWebView, String.format("https://internet-banking.example/mobile20/" + PAGINA_MENU_REACT + "%s?cd_it=908&Tipo=D&Funcionalidade=908&PaginaAcessada=home&QrCode=%s", ".htm", "pix-copia-cola-estatico"));
                                } else {
                                    String script = String.format("enviarResposta('%s')", "pix-copia-cola-estatico");
                                    loadJavascript(script, false);
                                }
                            } else {
                                prepararAcessarGaleria();
                            }
                            pixQrCodeScannerOpened = false;
                        }

                        @Override
                        public void onCodeScanned(String value) {
                            // When the menu page is not loaded yet, the page is opened with the
                            // scanned value in its QrCode query and the method returns before
                            // clearing pixQrCodeScannerOpened.
                            if (!mWebView.getUrl().contains(PAGINA_MENU_REACT)) {
                                CaMDOWebView.loadUrl(mWebView, String.format("https://internet-banking.example/mobile20/" + PAGINA_MENU_REACT + "%s?cd_it=908&Tipo=D&Funcionalidade=908&PaginaAcessada=home&QrCode=%s", ".htm", value));
                                return;
                            }

                            // On the menu page the escaped value goes to the page's global
                            // enviarResposta, without the bnb prefix.
                            String script = String.format("enviarResposta('%s')", escaparParaJs(value));
                            loadJavascript(script, false);
                            pixQrCodeScannerOpened = false;
                        }

                    });
                    fragmentTransaction.add(fragmentContainer.getId(), pixQrCodeScannerFragment);
                    fragmentTransaction.commit();

                    mWebView.setVisibility(View.INVISIBLE);
                    // The progress overlay is hidden because the scanner now fills the screen.
                    relativeProgress.setVisibility(View.GONE);
                    pixQrCodeScannerOpened = true;
                } catch (Exception e) {
                    searchBar.setVisibility(View.VISIBLE);
                    accountBar.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Public entry point for the search screen result; it opens the newer scanner directly when
     * the camera is allowed and asks for permission otherwise.
     */
    public void openPixQrCodeScannerModernizacaoBusca() {
        if (isCameraPermissionGranted()) {
            pixQrCodeScannerModernizacao();
        } else {
            requestCameraPermissionToPixQrCodeScannerModernizacao();
        }
    }

    /**
     * Removes the fragment and shows the WebView again. Unlike the fragment's onScannerClosed
     * callback, it does not restore the toolbar, the account bar or the fullscreen flag.
     */
    private void closePixQrCodeScanner() {
        runOnUiThread(() -> {
            getSupportFragmentManager().beginTransaction().remove(pixQrCodeScannerFragment).commit();
            pixQrCodeScannerFragment = null;
            mWebView.setVisibility(View.VISIBLE);

            pixQrCodeScannerOpened = false;
        });
    }

    /**
     * Registers this device for push notifications for the user and machine, authenticated with
     * the cookie taken from the page that triggered it.
     */
    private void updateFirebaseToken(String usuario, String machineID, String cookie) {
        new PushNotificationController(cookie, getApplicationContext())
                .registerDeviceToken(usuario, machineID);
    }

    /**
     * Decides whether the page should show the rating modal. Each call sends an empty answer and
     * adds one to av_app_tms. When a call reads 5 and tms_open is below 2, it sends openmodal
     * instead, resets the counter and raises tms_open. So the modal appears on the 6th call, then
     * again 6 calls later, and at most twice in total.
     */
    private void verificarAvaliacao() {
        SharedPreferences sharedPreferences = getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Seeds both counters on first use so the reads below find stored values.
        if (!sharedPreferences.contains("av_app_tms")) {
            editor.putInt("av_app_tms", 0);
        }

        if (!sharedPreferences.contains("tms_open")) {
            editor.putInt("tms_open", 0);
        }

        editor.apply();

        int avApp = sharedPreferences.getInt("av_app_tms", 0);
        if (avApp == 5) {
            int tmsOpen = sharedPreferences.getInt("tms_open", 0);

            if (tmsOpen < 2) {
                loadJavascript("enviarResposta('openmodal')", false);

                editor.putInt("tms_open", ++tmsOpen);
                editor.putInt("av_app_tms", 0);
                editor.apply();
                return;
            }
        }

        // Once tms_open has reached 2, a reading of 5 falls through to here and climbs to 6, so
        // the modal branch is not reached again.
        loadJavascript("enviarResposta('')", false);
        editor.putInt("av_app_tms", ++avApp);
        editor.apply();
    }

    private void configReturnTextSearch() {
        // registerForActivityResult has to be called before the activity is started, which is why
        // onCreate calls this method. The search screen returns URL_STRING_SEARCH, which is either
        // a Pix scanner keyword or a script run without the bnb prefix.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null && data.hasExtra("URL_STRING_SEARCH")) {
                    String stringSearch = data.getStringExtra("URL_STRING_SEARCH");
                    // The overlay is shown first so the user sees progress while the scanner opens
                    // or the script navigates.
                    relativeProgress.setVisibility(View.VISIBLE);
                    if ("pix_qrcode".equalsIgnoreCase(stringSearch) || "pix_qrcode_piloto".equalsIgnoreCase(stringSearch)) {
                        openPixQrCodeScannerModernizacaoBusca();
                    } else {
                        // Any open scanner is closed and the page's wait indicator switched off
                        // before the search script runs.
                        if (pixQrCodeScannerOpened) {
                            closePixQrCodeScanner();
                            loadJavascript("app.habilitarAguarde(false)");
                        }
                        loadJavascript(stringSearch, false);
                    }
                }
            }
        });
    }


    private void abrirMapaPontosSaquePix() {
        // The TextViews' current texts go in as extras; the map screen answers with a metodo extra
        // that onActivityResult maps to logout or account selection.
        Intent pontosSaque = new Intent(this, MapSaqueTrocoMainActivity.class);
        pontosSaque.putExtra("nomeConta", tvNomeConta.getText());
        pontosSaque.putExtra("conta", tvAgencia.getText());
        startActivityForResult(pontosSaque, MAP_SAQUE_TROCO);
    }

    /**
     * Starts the in-app review request; handleReviewFlow either shows the review or falls back to
     * the store page.
     */
    private void solicitarAvaliacao() {
        reviewManager = ReviewManagerFactory.create(this);

        // Inicializa o fluxo de revisão
        Task<ReviewInfo> requestTask =
                reviewManager.requestReviewFlow();

        requestTask.addOnCompleteListener(this::handleReviewFlow);
    }

    /**
     * On success the review flow is launched with the returned ReviewInfo. On failure a
     * ReviewException error code is logged, and the store page is opened instead.
     */
    private void handleReviewFlow(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();

            // Exibe o fluxo de avaliação
            Task<Void> flowTask = reviewManager.launchReviewFlow(this, reviewInfo);
            flowTask.addOnCompleteListener(completedTask ->
                    handleReviewCompletion(completedTask));
        } else {
            Throwable throwable = task.getException();
            if (throwable instanceof ReviewException) {
                ReviewException exception = (ReviewException) throwable;
                Log.e("ReviewError", "Erro ao iniciar review: " + exception.getErrorCode());
            }
            // Fallback para Play Store se API não funcionar
            abrirPaginaDeAvaliacao();
        }
    }

    /**
     * A successful flow shows a short thank-you toast; a failed one opens the store page instead.
     */
    private void handleReviewCompletion(Task<Void> flowTask) {
        if (flowTask.isSuccessful()) {
            Toast.makeText(this, "Avaliação realizada com sucesso.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Fallback para Play Store se flow não funcionar
            abrirPaginaDeAvaliacao();
        }
    }

    /**
     * Hides the home bar, account bar and toolbar buttons through view handlers, so it can run
     * from bridge threads; irSelecaoConta calls it before loading the selection page.
     */
    private void reloadViewAccounts() {
        homeBar.getHandler().post(() -> homeBar.setVisibility(View.GONE));
        accountBar.getHandler().post(() -> accountBar.setVisibility(View.GONE));
        showButtonNavigation(false);
    }

    /**
     * Posted to the main thread; its only button runs sair(), so accepting the dialog ends the
     * session and closes the activity.
     */
    private void alertCertificado() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (instanceWeakRef.get() != null && !instanceWeakRef.get().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BNBActivity.this);
                    builder.setTitle(StringIds.certificateErrorTitle)
                            .setMessage(getString(StringIds.certificateErrorMessage))
                            .setPositiveButton(getString(StringIds.certificateErrorButton), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sair();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }
        });

    }

    /**
     * Required by View.OnClickListener; the buttons handled here use their own listeners set in
     * create().
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Sends the device's last known position to the page. With GPS off but a network connection,
     * the network provider is used; otherwise the best enabled provider for default criteria. No
     * provider or no cached fix sends nothing. Without permission it only asks, and
     * LOCATION_REQUEST has no case in onRequestPermissionsGranted, so the page has to ask again
     * after a grant.
     */
    private void getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider;

        ConnectivityChecker servicesUtil = getServicesUtil();
        boolean isGpsEnabled = servicesUtil.isGpsEnabled();
        boolean isWifiConnected = servicesUtil.isWifiOrMobileConnected();
        boolean isWifiEnabled = servicesUtil.isWifiConnected();

        if (!isGpsEnabled && (isWifiEnabled || isWifiConnected)) {
            bestProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            bestProvider = locationManager.getBestProvider(criteria, true);
        }

        if (bestProvider != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                return;
            }

            Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastKnownLocation != null) {
                double latitude = lastKnownLocation.getLatitude();
                double longitude = lastKnownLocation.getLongitude();
                // For example, latitude 1.5 and longitude -2.25 give {"latitude":"1.5",
                // "longitude":"-2.25"}, passed in quotes to enviarResposta.
                String script = "{\"latitude\":\"" + latitude + "\", \"longitude\":\"" + longitude + "\"}";
                loadJavascript("enviarResposta('" + script + "')", false);
                Log.d("Location", "Latitude: " + latitude + ", Longitude: " + longitude);
            }
        }
    }

    /**
     * Created on first use and then reused by later location calls.
     */
    private ConnectivityChecker getServicesUtil() {
        if (servicesUtil == null) {
            servicesUtil = new ConnectivityChecker(this);
        }
        return servicesUtil;
    }

    /**
     * Starts the face capture activity with the session parameters, Portuguese text for each
     * instruction, warning and permission key, and passive liveness turned off. onActivityResult
     * handles the answer under BIOMETRY_REQUEST_CODE.
     */
    void callFacialBiometrics() {
        Intent intent = new Intent(this, FaceSequenceActivity.class);
        intent.putExtra("params", SessionParams.getInstance().getParams());

        HashMap<String, String> instructions = new HashMap<>();
        instructions.put("NEUTRAL", "Aguarde a próxima instrução");
        instructions.put("BLINK", "Pisque os dois olhos");
        instructions.put("SMILE", "Sorria");
        instructions.put("TURN_LEFT", "Vire o rosto para a esquerda");
        instructions.put("TURN_RIGHT", "Vire o rosto para a direita");
        // Steps
        instructions.put("SENDING", "Enviando...");
        instructions.put("WELCOME", ("Bem-vindo"));
        // Warnings
        instructions.put("SEVERAL_FACES_INSIDE", "Múltiplas faces dentro da área demarcada não são permitidas");
        instructions.put("SEVERAL_FACES", "Múltiplas faces não são permitidas");
        instructions.put("FACE_TOO_CLOSE", "Afaste-se um pouco da câmera");
        instructions.put("FACE_TOO_FAR", "Aproxime o rosto da área demarcada");
        instructions.put("FACE_NOT_CENTERED", "Centralize o rosto dentro da área demarcada");
        // Permission dialog messages
        instructions.put("PERMISSION_DIALOG_TITLE", "Uso da câmera");
        instructions.put("PERMISSION_DIALOG_CONTENT", "Para prosseguir é necessário aceitar a permissão de uso da câmera. Por favor toque no botão para aceitar a permissão e autorize o uso, ou cancele se não deseja mais usar essa funcionalidade.");
        instructions.put("PERMISSION_DIALOG_YES", "Aceitar permissão");
        instructions.put("PERMISSION_DIALOG_NO", "Cancelar");
        // Extra warnings
        instructions.put("SEVERAL_FACES_INSIDE", "Múltiplas faces dentro da área demarcada não são permitidas");
        instructions.put("SEVERAL_FACES", "Múltiplas faces não são permitidas");

        intent.putExtra("instructions", instructions);

        HashMap<String, Object> options = new HashMap<>();
        options.put("PASSIVE_FACE_LIVENESS", false);
        intent.putExtra("options", options);

        startActivityForResult(intent, BIOMETRY_REQUEST_CODE);
    }

    @Override
    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: whole-document drawing must be enabled before any WebView exists,
        // the window feature before setContentView in create(), and the Intent data read before
        // create() builds its headers.
        super.onCreate(savedInstanceState);
        WebView.enableSlowWholeDocumentDraw();
        // Remote WebView debugging is turned on only when the app is built as debuggable.
        boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        instanceWeakRef = new WeakReference<>(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        recuperaDadosVindosPorIntent(savedInstanceState);

        create();
        configReturnTextSearch();
        configKeyboard();
    }

    /**
     * Reads the login data only on a fresh start. When the activity is recreated with saved state
     * it calls finish. finish does not stop onCreate, so create() still runs and the activity then
     * closes.
     */
    private void recuperaDadosVindosPorIntent(Bundle savedInstanceState) {
        Intent extras = getIntent();
        if (extras != null && savedInstanceState == null) {
            usuario = extras.getStringExtra("usuario");
            senha = extras.getStringExtra("senha");
            gerarToken = extras.getBooleanExtra("geraToken", false);
            token = extras.getStringExtra("token");
            machineID = extras.getStringExtra("machineID");
            cookie = extras.getStringExtra("cookie");
            acessoPorDigital = extras.getBooleanExtra("KEY_ACESSO_POR_DIGITAL", false);
            cryptoObject = FingerprintCipherHolder.getInstance().getCryptoObject();
        } else {
            finish();
        }
    }

    /**
     * Stores the pick in the shared calendar and sends it to the page. For example, dayOfMonth 5
     * and monthOfYear 2 produce text starting 05/03/, sent with htmlDateId to bnb.app.receberData.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        String date = dateFormat.format(calendar.getTime());
        loadJavascript("app.receberData('" + htmlDateId + "', '" + date + "')");
    }

    /**
     * Clears cache, history, form data, SSL choices and all cookies, then deletes the cache
     * directory, so the next activity starts without this session's data.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearSslPreferences();
            clearCookies(this);
            trimCache(this);

        }
    }

    /**
     * Removes every cookie in the WebView cookie store, not only this site's, and flushes the
     * removal to storage.
     */
    private void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * The drawer starts locked closed; mostrarHomeBar unlocks it once the page shows the home bar.
     * Closing the drawer collapses every group, and sliding it scrolls the list back to the top.
     */
    private void navDrawer() {
        mDrawerLayout = findViewById(ViewIds.drawerLayout);
        bnbNavDrawerItems = new ExpandableMenu(this);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bnbNavDrawerItems.collapseAll();
                    }
                });
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                bnbNavDrawerItems.getListView().setSelection(0);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        bnbNavDrawerItems.getListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child holds either a Pix scanner keyword or a script template. Templates
                // have their %s replaced by .htm, so location='abc%s' runs as location='abc.htm'
                // without the bnb prefix.
                relativeProgress.setVisibility(View.VISIBLE);
                String funcionality = bnbNavDrawerItems.getChild(groupPosition, childPosition);
                if ("pix_qrcode".equalsIgnoreCase(funcionality)) {
                    bnbNavDrawerItems.getListView().collapseGroup(groupPosition);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    openPixQrCodeScannerModernizacao();
                    return false;
                }

                if ("pix_qrcode_piloto".equalsIgnoreCase(funcionality)) {
                    bnbNavDrawerItems.getListView().collapseGroup(groupPosition);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    openPixQrCodeScannerModernizacao();
                    return false;
                }

                // An open scanner is closed before the script runs so the WebView is visible for
                // the new page.
                if (pixQrCodeScannerOpened) {
                    closePixQrCodeScanner();
                    loadJavascript("app.habilitarAguarde(false)");
                }
                loadJavascript(String.format(funcionality, ".htm"), false);
                bnbNavDrawerItems.getListView().collapseGroup(groupPosition);
                mDrawerLayout.closeDrawer(Gravity.START);
                return false;
            }
        });
    }


    /**
     * Returns a script that POSTs an empty JSON body to the Pix first-access page and redirects by
     * the reply. A PrimeiroAcesso of TRUE goes to the Pix section of the home page; any other
     * reply goes to the Pix key page. usuarioAderiuaoMED is fixed to "S", so the MED branch is not
     * taken.
     */
    private String selecionaPaginaPix() {
        return "var data = {};\n"
                + "var url = \"" + PRIMEIRO_ACESSO_PIX + "\";\n"
                + "fetch(url, {\n"
                + "    method: \"POST\",\n"
                + "    headers: {\n"
                + "        \"Content-Type\": \"application/json\",\n"
                + "    },\n"
                + "    body: JSON.stringify(data),\n"
                + "}).then((response) => response.json()).then((data) => {\n"
                + "    if (data.PrimeiroAcesso == \"TRUE\") {\n"
                + "        console.log(\" " + PAGINA_MNH_INICIAL + ".asp" + PAGINA_MNH_PIX + " \");\n"
                + "        location.href = \"" + "https://internet-banking.example/mobile20/" + PAGINA_MNH_INICIAL + ".htm" + PAGINA_MNH_PIX + "\";\n"
                + "    } else {\n"
                + "        console.log(\"" + "S" + "\"" + ");\n"
                + "        var usuarioAderiuaoMED = \"" + "S" + "\"" + ";\n"
                + "        if (usuarioAderiuaoMED == \"S\") {\n"
                + "            console.log(\" " + PAGINA_MNH_PIX_CHAVE + " \");\n"
                + "            location.href = \"" + "https://internet-banking.example/mobile20/" + PAGINA_MNH_PIX_CHAVE + "\";\n"
                + "        } else {\n"
                + "            console.log(\" " + PAGINA_USUARIO_ADERIU_MED + " \");\n"
                + "            location.href = \"" + "https://internet-banking.example/mobile20/" + PAGINA_USUARIO_ADERIU_MED + "\";\n"
                + "        }\n"
                + "    }\n"
                + "}).catch((error) => {\n"
                + "    console.log(\"Error:\", error);\n"
                + "});";
    }

    /**
     * Ties page loads to native state: the progress overlay, session resets, push registration,
     * cache trimming and CaMDO transaction timing. Its helpers reduce each URL to a page name such
     * as ems_ted_05_m and look that name up in fixed tables.
     */
    private class AppWebViewClient extends WebViewClient {

        /**
         * Any reported load error replaces the page with the bundled error page, and clears
         * manualProgressBar so onPageFinished hides the overlay.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String message = "URL:" + failingUrl + ", Erro: " + errorCode;
            Log.e(message, description);
            manualProgressBar = false;
            CaMDOWebView.loadUrl(mWebView, "file:///android_asset/error.html");
        }

        /**
         * Session handling runs first, then any transaction this page closes is stopped, and the
         * overlay is hidden unless the page controls it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            tratarUrlSessao(url);
            String erName = obterTransacaoFinalizada(url);
            if (erName != null) {
                CaMDOIntegration.stopApplicationTransaction(erName, null);
            }

            if (!manualProgressBar) {
                relativeProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Selection, error, external message, logout and Pix approval pages mark a session
         * boundary. Selection and Pix approval first register for push with the page's cookie.
         * usuario is then emptied, which lets onPageStarted finish the activity if the login page
         * loads again with an empty password.
         */
        private void tratarUrlSessao(String url) {
            if ((url.contains(PAGINA_SELECAO_CONTAS)) ||
                    (url.contains("error.")) ||
                    (url.contains("ini_pgn_msg_ext_m.")) ||
                    (url.contains(PAGINA_DESLOGAR_USUARIO + ".")) ||
                    (url.contains("apr_car_pix_m."))) {
                if ((url.contains(PAGINA_SELECAO_CONTAS)) || (url.contains("apr_car_pix_m."))) {
                    String pushcookie = CookieManager.getInstance().getCookie(url);
                    updateFirebaseToken(usuario, machineID, pushcookie);
                }
                usuario = "";
                mWebView.setVisibility(View.VISIBLE);
                bnbChat.setChatLoaded(false);
            }
        }

        /**
         * Cuts the URL down to its page name, then maps pages that close a transaction to its
         * name. Example: .../ems_ted_05_m.htm?x=1 keeps the text up to _m, drops everything before
         * the last slash, and gives ems_ted_05_m and so EmissaoTED. A URL without _m. has indexOf
         * -1, so posicao is 1, only its first character is kept, and nothing matches.
         */
        public String obterTransacaoFinalizada(String url) {

            String transacao;

            int posicao = url.indexOf("_m.") + 2;
            if (posicao > 0) {
                url = url.substring(0, posicao);
            }

            posicao = url.lastIndexOf("/");
            if (posicao > 0) {
                url = url.substring(posicao + 1);
            }

            switch (url) {
                case "trf_cnt_bnb_05_m":
                    transacao = "TransferenciaContasInternas";
                    break;
                case "sld_fnd_inv_02_m":
                    transacao = "SaldoFundoInvestimento";
                    break;
                case "ext_pou_01_m":
                    transacao = "ExtratoPoupanca";
                    break;
                case PAGINA_SELECAO_CONTAS:
                    transacao = "Login";
                    break;
                case "ems_ted_05_m":
                    transacao = "EmissaoTED";
                    break;
                case "pgt_cvn_cod_bar_05_m":
                    transacao = "PagamentoConvenioComCodigoBarras";
                    break;
                case "sld_pou_01_m":
                    transacao = "SaldoPoupanca";
                    break;
                case "sld_dem_01_m":
                    transacao = "DemonstrativoSaldos";
                    break;
                case "ext_cco_02_m":
                    transacao = "ExtratoContaCorrente";
                    break;
                case "pgt_cvn_gps_05_m":
                    transacao = "PagamentoGPS";
                    break;
                case PAGINA_MNH_INICIAL:
                    transacao = "SelecaoConta";
                    break;
                case "sld_cco_01_m":
                    transacao = "SaldoContaCorrente";
                    break;
                case "pgt_cvn_drf_05_m":
                    transacao = "PagamentoDARF";
                    break;
                case "pgt_tit_bnc_05_m":
                    transacao = "PagamentoBoletoBancario";
                    break;
                case "ext_fun_inv_02_m":
                    transacao = "ExtratoFundoInvestimento";
                    break;
                case "ems_doc_05_m":
                    transacao = "EmissaoDOC";
                    break;
                case "ren_deb_slc_04_m":
                    transacao = "RenegociacaoDividas";
                    break;
                case "ext_tar_02_m":
                    transacao = "ExtratoTarifas";
                    break;
                default:
                    transacao = null;
            }

            // The names are string literals in both tables, and Java interns literals, so equal
            // names are the same object here. A match with the open transaction clears it and
            // returns the name. A mismatch between two names clears it and returns null. If only
            // one side is null, it returns null and keeps the open name.
            if (transacao == mTransacaoCorrente) {
                mTransacaoCorrente = null;
            } else if (transacao == null || mTransacaoCorrente == null) {
                transacao = null;
            } else {
                mTransacaoCorrente = null;
                transacao = null;
            }

            return transacao;
        }

        /**
         * Same page-name extraction, with the table of pages that open a transaction. A new
         * non-null name becomes mTransacaoCorrente and is returned. Repeating the open name
         * returns null, so the calls from onPageStarted and shouldInterceptRequest for one page
         * start it once. Unknown pages return null and keep the open name.
         */
        public String obterTransacaoIniciada(String url) {
            String transacao;

            int posicao = url.indexOf("_m.") + 2;
            if (posicao > 0) {
                url = url.substring(0, posicao);
            }

            posicao = url.lastIndexOf("/");
            if (posicao > 0) {
                url = url.substring(posicao + 1);
            }

            switch (url) {
                case "trf_cnt_bnb_01_m":
                    transacao = "TransferenciaContasInternas";
                    break;
                case "sld_fnd_inv_01_m":
                    transacao = "SaldoFundoInvestimento";
                    break;
                case "ext_pou_01_m":
                    transacao = "ExtratoPoupanca";
                    break;
                case "ems_ted_01_m":
                    transacao = "EmissaoTED";
                    break;
                case "pgt_cvn_cod_bar_01_m":
                    transacao = "PagamentoConvenioComCodigoBarras";
                    break;
                case "sld_pou_01_m":
                    transacao = "SaldoPoupanca";
                    break;
                case "sld_dem_01_m":
                    transacao = "DemonstrativoSaldos";
                    break;
                case PAGINA_INICIAL_ACESSAR_CONTA:
                    transacao = "Login";
                    break;
                case "ext_cco_02_m":
                case "ext_cco_01_m":
                    transacao = "ExtratoContaCorrente";
                    break;
                case "pgt_cvn_gps_01_m":
                    transacao = "PagamentoGPS";
                    break;
                case "ent_slc_cta_m":
                    transacao = "SelecaoConta";
                    break;
                case "sld_cco_01_m":
                    transacao = "SaldoContaCorrente";
                    break;
                case "pgt_cvn_drf_01_m":
                    transacao = "PagamentoDARF";
                    break;
                case "pgt_tit_bnc_01_m":
                    transacao = "PagamentoBoletoBancario";
                    break;
                case "ext_fun_inv_01_m":
                    transacao = "ExtratoFundoInvestimento";
                    break;
                case "ems_doc_01_m":
                    transacao = "EmissaoDOC";
                    break;
                case "ren_deb_slc_01_m":
                    transacao = "RenegociacaoDividas";
                    break;
                case "ext_tar_01_m":
                    transacao = "ExtratoTarifas";
                    break;
                default:
                    transacao = null;
            }

            if (transacao != mTransacaoCorrente) {
                if (transacao != null) {
                    mTransacaoCorrente = transacao;
                }
            } else {
                transacao = null;
            }

            return transacao;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap
                favicon) {
            super.onPageStarted(view, url, favicon);
            // Cookies are synced and flushed as each page starts, so cookie reads for downloads
            // and push see the latest session values.
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().flush();
            relativeProgress.setVisibility(View.VISIBLE);

            String transacao = obterTransacaoIniciada(url);
            if (transacao != null) {
                CaMDOIntegration.startApplicationTransaction(transacao, null);
            }

            // Reaching the login page with no user, or with both user and password empty, closes
            // the activity instead of showing an empty login.
            if (url.contains(PAGINA_INICIAL_ACESSAR_CONTA) &&
                    (usuario == null || ((usuario.isEmpty()) && senha.isEmpty()))) {
                finish();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Each request for the account selection page trims the cache and logs the file count
            // before and after.
            if (url.contains(PAGINA_SELECAO_CONTAS + ".htm")) {
                Log.d(TAG, "[FT]QUANTIDADE DE ARQUIVOS INICIAL - ENTRE CONTAS: " + contarArquivosCache(getCacheDir()));
                trimCache(BNBActivity.this);
                Log.d(TAG, "[FT]QUANTIDADE DE ARQUIVOS FINAL - ENTRE CONTAS: " + contarArquivosCache(getCacheDir()));
            }
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Runs for every resource request, on a thread other than the main one, and shares
            // mTransacaoCorrente with onPageStarted; the response itself is left to the default.
            String transacao = obterTransacaoIniciada(url);
            if (transacao != null) {
                CaMDOIntegration.startApplicationTransaction(transacao, null);
            }
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default, so the WebView loads every navigation itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {

            // Any certificate error shows the certificate alert, whose only button ends the
            // session through sair().
            int primary = error.getPrimaryError();
            alertCertificado();

        }
    }

    class JavascriptBridge {

        private final Context context;
        /**
         * Last server time difference received by calcularDiferencaTempo; it is also saved through
         * TokenStore for recuperarDiferencaTempo.
         */
        String diferencaTempo = "0";

        JavascriptBridge(Context context) {
            this.context = context;

        }

        private void iniciarCapturaCodigoBarras(boolean padrao) {
            prepararCapturaCodigoBarras(padrao);
        }

        /**
         * Hiding the wait overlay also reveals the WebView, which create() may have hidden for the
         * login page.
         */
        private void esconderAguarde() {
            relativeProgress.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        private void mostrarAguarde() {
            relativeProgress.setVisibility(View.VISIBLE);
        }

        private void mostrarHomeBar() {
            // Showing the home bar also unlocks the drawer, which navDrawer left locked closed.
            homeBar.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        private void mostrarAccountBar() {
            accountBar.setVisibility(View.VISIBLE);
        }

        private void mostrarNomeConta() {
            tvNomeConta.setVisibility(View.VISIBLE);
            tvNomeConta.setText(nomeConta);
        }

        private void mostrarAgencia() {
            tvAgencia.setVisibility(View.VISIBLE);
            tvAgencia.setText(agenciaConta);
        }

        private void mostrarContaCorrente() {
            tvCC.setVisibility(View.VISIBLE);
            tvCC.setText(accountUser);
        }

        private void mostrarDatePicker(String dateId, String date) {
            showDatePicker(dateId, date);
        }

        private void mostrarDatePickerTradicional(String dateId, String date) {
            showDatePicker(dateId, date, 3);
        }

        /**
         * The nomeConta parameter is the raw account name and goes to the drawer's third label;
         * the TextView gets the greeting stored in the field of the same name.
         */
        private void atualizarDadosConta(String nomeConta) {
            tvNomeConta.setText(BNBActivity.this.nomeConta);
            tvAgencia.setText(agenciaConta);
            tvCC.setText(accountUser);

            bnbNavDrawerItems.setThirdLabel(nomeConta);
            bnbNavDrawerItems.setFirstLabel(agenciaConta);
            bnbNavDrawerItems.setSecondLabel(accountUser);
            bnbNavDrawerItems.updateLabels();
        }

        /**
         * A count from 1 to 5 shows the page's text, a higher count shows 5+, and zero or less
         * hides the badge; for example, 7 shows 5+.
         */
        private void atualizarQntdNotificacoes(String info) {
            if (Objects.nonNull(qntdInteger)) {
                if (qntdInteger > 0 && qntdInteger <= 5) {
                    tvQntdNotificacoes.setText(info);
                    tvQntdNotificacoes.setVisibility(View.VISIBLE);
                } else if (qntdInteger > 5) {
                    tvQntdNotificacoes.setText("5+");
                    tvQntdNotificacoes.setVisibility(View.VISIBLE);
                } else {
                    tvQntdNotificacoes.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Text of 47 characters or more counts as large, and obterDadosClipboard passes such text
         * to the page unformatted.
         */
        private boolean isDadosGrandes(String dados) {
            int minSize = 47;
            int dataSize = dados.length();
            return dataSize >= minSize;
        }

        @JavascriptInterface
        public void obterContatos() {
            // Builds a JSON array with a name, an emails array and a telefones array per contact.
            // A contact whose JSON fails is skipped with a stack trace.
            ArrayList<ContactInfo> contactInfoList = ContactsReader.readContacts(BNBActivity.this);
            JSONArray contactsArray = new JSONArray();

            for (ContactInfo contactInfo : contactInfoList) {
                JSONObject contactObject = new JSONObject();
                try {
                    contactObject.put("nome", contactInfo.getName());

                    JSONArray emailsArray = new JSONArray();
                    for (String email : contactInfo.getEmails()) {
                        emailsArray.put(email);
                    }
                    contactObject.put("emails", emailsArray);

                    JSONArray phoneArray = new JSONArray();
                    for (String phoneNumber : contactInfo.getPhones()) {
                        phoneArray.put(phoneNumber);
                    }
                    contactObject.put("telefones", phoneArray);

                    contactsArray.put(contactObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Removes literal backslash-n sequences from the JSON and escapes single quotes, so
            // the array fits inside the single-quoted enviarResposta argument.
            String res = contactsArray.toString().replaceAll("\\\\n", "").replace("'", "\\'");
            String script = "enviarResposta('" + res + "')";
            loadJavascript(script, false);

        }

        @JavascriptInterface
        public void qrCode() {
            // Sets QR mode before any permission request, so a later camera grant in
            // onRequestPermissionsGranted opens the QR scanner rather than the barcode one.
            isBarcodeBoleto = false;
            isQrCode = true;
            if (isCameraPermissionGranted()) {
                capturarQrCode();
            } else {
                requestCameraPermission();
            }
        }

        @JavascriptInterface
        public void mostrarData(String dateId, String date) {
            // Posted to the main thread through a toolbar view's handler, because dialogs cannot
            // be shown from the bridge thread.
            searchBar.getHandler().post(() -> mostrarDatePicker(dateId, date));
        }

        @JavascriptInterface
        public void mostrarDataTradicional(String dateId, String date) {
            searchBar.getHandler().post(() -> mostrarDatePickerTradicional(dateId, date));
        }

        @JavascriptInterface
        public void avaliarApp() {
            // Asks for an in-app review; verificarAvaliar instead decides whether the page should
            // show its own rating modal.
            solicitarAvaliacao();
        }

        @JavascriptInterface
        public void verificarAvaliar() {
            verificarAvaliacao();
        }

        @JavascriptInterface
        public void anexarECNPJ() {
            prepararAnexoCertificado();
        }

        @JavascriptInterface
        public void anexarDocumento(String fileDest) {
            prepararAnexoDocumento(fileDest);
        }

        @JavascriptInterface
        public void mostrarBotaoChat(final boolean animado) {
            // Passes the page's animation flag to BNBChat, which shows the chat button.
            bnbChat.setChatButtonVisible(animado);
        }

        @JavascriptInterface
        public void alerta(final String message) {

            new MessageDialog(BNBActivity.this, message);
        }

        @JavascriptInterface
        public void onLoginErro(String mensagemErro) {
            // After a failed fingerprint login, the saved session is cleared, so the stored
            // fingerprint session cannot be used again.
            if (acessoPorDigital) {
                SessionPrefs.getInstance(BNBActivity.this).clearSession();
            }

        }

        @JavascriptInterface
        public void onLoginSucesso(String jSessionId) {

            // Only a fingerprint login has a crypto object; its cipher encrypts the session id
            // before storing. Failure shows a fingerprint login error alert.
            if (cryptoObject != null) {
                try {
                    new KeyStoreCipher(BNBActivity.this).encryptAndSave(jSessionId, cryptoObject.getCipher());
                } catch (Exception e) {
                    alerta(getString(StringIds.fingerprintLoginError));
                }
            }
        }

        @JavascriptInterface
        public void onLoginSucesso() {

        }

        @JavascriptInterface
        public void paginaLoginCarregada() {
            // The page's load signal triggers realizarLogin, which fills the form with the
            // Intent's credentials or finishes when none exist.
            realizarLogin();
        }

        @JavascriptInterface
        public void receberDadosConta(String dados) {
            // Reads fields by index: 0 is the name, 1 the agency, 2 the account number and 3 the
            // type. For example, type Conta corrente with account 12345 gives CC: 12345; any other
            // type gives CP:.
            String tipoConta = ResponseParser.extractField(dados, 3);
            String nomeConta = ResponseParser.extractField(dados, 0);
            String siglaTipoConta = "Conta corrente".equals(tipoConta) ? "CC" : "CP";
            String conta = "AG: " + ResponseParser.extractField(dados, 1);
            String nTipoConta = siglaTipoConta + ": " + ResponseParser.extractField(dados, 2);

            BNBActivity.this.nomeConta = "Olá, " + nomeConta;
            BNBActivity.this.agenciaConta = conta;
            BNBActivity.this.accountUser = nTipoConta;

            // Fields are set on the bridge thread first, then the labels are updated on the main
            // thread through a view handler.
            tvNomeConta.getHandler().post(() -> atualizarDadosConta(nomeConta));
        }

        @JavascriptInterface
        public void identificarUsuarioPiloto(boolean isPiloto) {

        }

        @JavascriptInterface
        public void receberSaldo(String saldo) {
            // The balance text goes to the drawer menu through its setSelection method.
            bnbNavDrawerItems.setSelection(saldo);
        }

        @JavascriptInterface
        public void apagarFoto(String nomeFoto) {
            BNBActivity.this.apagarFoto(nomeFoto);
        }

        @JavascriptInterface
        public void renomearFoto(String nomeFotoAntigo, String nomeFotoNovo) {
            BNBActivity.this.renomearFoto(nomeFotoAntigo, nomeFotoNovo);
        }

        @JavascriptInterface
        public void enviarFotos() {
            BNBActivity.this.enviarFotos();
        }

        @JavascriptInterface
        public void baterFoto(String fileDest, String title) {
            prepararBaterFoto(fileDest, title);

        }

        @JavascriptInterface
        public void registrarErroNoAxa(String erro) {
            // Splits on #. The first part stops the open transaction with that text as the error,
            // which clears it, so the remaining parts are logged as Erro ASP metrics. For example,
            // e1#e2 with EmissaoTED open stops EmissaoTED with e1 and logs e2.
            String[] mensagens = erro.split("#");
            for (String m : mensagens) {
                if (mTransacaoCorrente != null) {
                    CaMDOIntegration.stopApplicationTransaction(mTransacaoCorrente, m, null);
                    mTransacaoCorrente = null;
                } else {
                    CaMDOIntegration.logTextMetric("Erro ASP", m, null, null);
                }
            }
        }

        @JavascriptInterface
        public void registrarInfoNoAxa(String info) {
            // Parts containing " - A - " are logged as alerts and all other parts as information.
            String msgs[] = info.split("#");
            for (String m : msgs) {
                if (m.contains(" - A - ")) {
                    CaMDOIntegration.logTextMetric("Alerta ASP", m, null, null);
                } else {
                    CaMDOIntegration.logTextMetric("Info ASP", m, null, null);
                }
            }
        }

        @JavascriptInterface
        public void mostrarBotaoMenu(boolean isActive) {
            // True shows the navigation buttons, bars and account labels, each posted to its own
            // view's handler; false hides the bars and buttons through reloadViewAccounts.
            showButtonNavigation(isActive);
            if (isActive) {
                homeBar.getHandler().post(() -> mostrarHomeBar());
                accountBar.getHandler().post(() -> mostrarAccountBar());
                tvNomeConta.getHandler().post(() -> mostrarNomeConta());
                tvAgencia.getHandler().post(() -> mostrarAgencia());
                tvCC.getHandler().post(() -> mostrarContaCorrente());
            } else {
                reloadViewAccounts();
            }
        }

        @JavascriptInterface
        public void mostrarBotaoVoltar(boolean isActive) {

        }

        @JavascriptInterface
        public void habilitarAguarde(boolean aguarde) {
            // The flag is stored before the UI change so onPageFinished respects the page's choice
            // on the next load. Posting needs the overlay attached, otherwise the handler is null
            // and nothing is posted.
            manualProgressBar = aguarde;
            if (!aguarde) {
                if (relativeProgress != null && relativeProgress.getHandler() != null) {
                    relativeProgress.getHandler().post(() -> esconderAguarde());
                }
            } else if (relativeProgress != null && relativeProgress.getHandler() != null) {
                relativeProgress.getHandler().post(() -> mostrarAguarde());
            }
        }

        @JavascriptInterface
        public void copiarDadosClipboard(String data) {
            ClipboardManager clipboard = (ClipboardManager) BNBActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed; only the plain text given by the page is copied.
            ClipData clipData = ClipData.newPlainText("Texto copiado.", data);
            clipboard.setPrimaryClip(clipData);
        }

        @JavascriptInterface
        public void retornaQuantidadeNotificacoesPix(final String info) {
            Log.d(TAG, "Quantidade de notificacoes: " + info);
            try {
                // A count that does not parse is only logged, leaving the previous count and badge
                // in place.
                qntdInteger = Integer.parseInt(info);
                runOnUiThread(() -> atualizarQntdNotificacoes(info));
            } catch (Exception e) {
                Log.e("QntdNotificacoes", "Ocorreu um erro ao retornar a quantidade de notificacoes");
            }
        }

        @JavascriptInterface
        public void limparDados() {
            BNBActivity.this.limparDados();
        }

        @JavascriptInterface
        public void obterDadosClipboard() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clipboard gives empty text. A recognised Pix key is formatted and sent with
            // its type code. Text of 47 characters or more is sent raw through enviarResposta.
            // Short text that is not a key sends nothing, so the page receives no call.
            CharSequence texto = clip == null ? null : clip.getItemAt(0).getText();

            String clipboardText = texto == null ? "" : texto.toString();
            String detectedKey = clipboardText;
            TipoChavePix tipo = PixKeyUtils.detectKeyType(detectedKey);
            if (Objects.nonNull(tipo)) {
                detectedKey = PixKeyUtils.formatKey(detectedKey, tipo);
                loadJavascript(String.format("obtemDadosAreaTransferencia('%s', '%s')", tipo.getCodigo(), escaparParaJs(detectedKey)), false);
            } else if (isDadosGrandes(clipboardText)) {
                loadJavascript(String.format("enviarResposta('%s')", escaparParaJs(clipboardText)), false);
            }
        }

        @JavascriptInterface
        public void sair() {
            BNBActivity.this.sair();
        }

        @JavascriptInterface
        public void padrao() {
            // Standard boleto mode; jsFillPageBarcode still checks the scanned value itself to
            // choose between the convenio and the tax-payment extraction.
            iniciarCapturaCodigoBarras(true);
        }

        @JavascriptInterface
        public void padraoNotaFiscal() {
            // Sets the nota fiscal flag, which makes jsFillPageBarcode pass the raw value; it
            // stays true for the rest of the activity.
            isBarCodeNotaFiscal = true;
            iniciarCapturaCodigoBarras(false);
        }

        @JavascriptInterface
        public void arrecadacao() {
            iniciarCapturaCodigoBarras(false);
        }

        @JavascriptInterface
        public void initCam(boolean showFacialBio) {
            // Facial biometrics start only when the page asks for them; false does nothing.
            if (showFacialBio) {
                callFacialBiometrics();
            }
        }

        @JavascriptInterface
        public String obterIdentificador() {
            // Returns the heartbeat identifier synchronously to the calling script.
            return HeartbeatEvents.getHeartbeatInfo(BNBActivity.this);
        }

        @JavascriptInterface
        public void tratarDeviceID(String deviceInfo, String userplanConfig) {
            BNBActivity.this.tratarDeviceID(deviceInfo, userplanConfig);
        }

        @JavascriptInterface
        public void solicitarLocalizacao() {
            getLocation();
        }

        @JavascriptInterface
        public void paramsToken() {
            // Starts the time difference request without waiting for it. The script receives the
            // stored device key, an empty time difference and the alert text; the page reads the
            // difference later through recuperarDiferencaTempo.
            calcularDiferencaTempo();
            String deviceId = new TokenStore().getSecretKeyToken(BNBActivity.this);

            String diferencaTempoFormatada = "";

            String alerta = "Este dispositivo não está habilitado para gerar Token. Para habilitá-lo acesse sua conta neste dispositivo e acione a opção \"Computadores e dispositivos > Habilitar Token neste dispositivo\".";
            String script = "retornoParam('" + deviceId + "', '" + diferencaTempoFormatada + "', '" + alerta + "')";
            loadJavascript(script, false);
        }

        @JavascriptInterface
        public void calcularDiferencaTempo() {
            // Empties the activity's cookie field and builds SecurityController with it. The
            // client time is sent in yyyy-MM-dd'T'HH:mm:ss.SSSZ form.
            cookie = "";
            Date dataAtual = Calendar.getInstance().getTime();
            String clientDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(dataAtual);
            SecurityController securityController = new SecurityController(cookie, BNBActivity.this);

            Call<String> call = securityController.fetchTimeDifference(clientDate);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    Log.d(TAG, "response.body: " + response.body());
                    // A reply with a body saves that body; an empty reply saves 0; a failed call
                    // only logs, so the stored value stays unchanged.
                    if (response.body() != null) {
                        diferencaTempo = response.body().toString();
                        salvarDiferencaTempo(diferencaTempo);
                    } else {
                        salvarDiferencaTempo("0");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    Log.e("ERROR", "onFailure: " + t.toString());
                }
            });
        }

        @JavascriptInterface
        public String recuperarDiferencaTempo() {
            // Each token method uses a new TokenStore on the activity context, so values are
            // stored and read there rather than held in the bridge.
            TokenStore tokenStore = new TokenStore();
            return tokenStore.getTimeDifference(BNBActivity.this);
        }

        @JavascriptInterface
        public void salvarDiferencaTempo(String diferencaTempo) {
            TokenStore tokenStore = new TokenStore();
            tokenStore.saveTimeDifference(BNBActivity.this, diferencaTempo);
        }

        @JavascriptInterface
        public void salvarChaveSecreta(String chaveSecreta) {
            TokenStore tokenStore = new TokenStore();
            tokenStore.saveSecretKeyToken(BNBActivity.this, chaveSecreta);
        }

        @JavascriptInterface
        public void removerChaveSecreta() {
            TokenStore tokenStore = new TokenStore();
            tokenStore.clearSecretKeyToken(BNBActivity.this);
        }

        @JavascriptInterface
        public void salvarTela(String titulo) {
            prepararSalvaTela(titulo);
        }

        @JavascriptInterface
        public void baixarArquivo(String data) {
            // Loads the page-supplied data into the WebView with the PDF MIME type.
            runOnUiThread(() -> mWebView.loadData(data, "application/pdf", null));

        }

        @JavascriptInterface
        public void baixarPDF(String nomeArquivo, String conteudoBase64) {
            tipoArquivoPDF = true;
            // Names containing irpf are replaced by irInforme plus a yyyyMMddHHmmss timestamp, so
            // each report gets its own file.
            if (nomeArquivo.contains("irpf")) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar c = Calendar.getInstance();
                String data = df.format(c.getTime());
                nomeArquivo = "irInforme" + data;
            }
            // Name and content are kept on the activity, so a later storage grant can still save
            // the file.
            BNBActivity.this.nomeArquivo = nomeArquivo;
            BNBActivity.this.base64 = conteudoBase64;

            if (isWriteExternalStoragePermissionGranted()) {
                // On Android 10 the file goes through FileStorage.savePdfAndShare; on other
                // versions it is written to the public Downloads folder.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    FileStorage.savePdfAndShare(BNBActivity.this, conteudoBase64, nomeArquivo + ".pdf");
                } else {
                    baixarArquivoPDF(nomeArquivo, conteudoBase64);
                }
            } else {
                requestWriteExternalStoragePermission();
            }
        }

        @JavascriptInterface
        public void compartilharComprovantePix(String data) {
            BNBActivity.this.compartilharComprovantePix(data);
        }

        @JavascriptInterface
        public void openCamera() {
            Toast.makeText(context, "Leitor", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void abrirUrl(String url) {
            // Any URL from the page opens in whichever app handles ACTION_VIEW for it.
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }

        @JavascriptInterface
        public void anexarArquivoContestacao() {
            prepararAcessarGaleria();
        }

        @JavascriptInterface
        public void salvarCapturaDeTela(String type) {
            BNBActivity.this.salvarCapturaDeTela(type);
        }

        @JavascriptInterface
        public void compartilharTexto(String text) {
            BNBActivity.this.compartilharTexto(text);
        }

        @JavascriptInterface
        public void atualizarDeviceIDSalvo(String deviceInfo, String userplanConfig) {
            BNBActivity.this.atualizarDeviceIDSalvo(deviceInfo, userplanConfig);
        }

        @JavascriptInterface
        public void compartilharCapturaDeTela(String type) {
            BNBActivity.this.compartilharCapturaDeTela(type);
        }

        @JavascriptInterface
        public void openPixQrCodeScanner() {
            // With the camera allowed, the classic Pix scanner opens; otherwise a permission
            // request is made, and the grant is handled in onRequestPermissionsGranted.
            if (isCameraPermissionGranted()) {
                pixQrCodeScanner();
            } else {
                requestCameraPermissionToPixQrCodeScanner();
            }
        }

        @JavascriptInterface
        public void openPixQrCodeScannerModernizacao() {
            if (isCameraPermissionGranted()) {
                pixQrCodeScannerModernizacao();
            } else {
                requestCameraPermissionToPixQrCodeScannerModernizacao();
            }
        }

        @JavascriptInterface
        public void abrirMapaPontosSaquePix() {
            BNBActivity.this.abrirMapaPontosSaquePix();
        }

        @JavascriptInterface
        public void openUrlWithBrowser(String url) {
            BNBActivity.this.openUrlWithBrowser(url);
        }

        @JavascriptInterface
        public void tratarDadosAutenticacao(String parametros) {
            // After the heartbeat event is sent, the page is told through
            // dadosHeartbeatProcessados that it can continue.
            HeartbeatEvents.sendAccountSelectionWithId(getApplicationContext(), parametros);
            loadJavascript("dadosHeartbeatProcessados()", false);
        }

        @JavascriptInterface
        public void tratarDadosAutenticacaoHB(String parametros) {
            HeartbeatEvents.sendAccountSelectionFromData(getApplicationContext(), parametros);
            loadJavascript("dadosHeartbeatProcessados()", false);
        }

        @JavascriptInterface
        public void voltar() {
            // onBackPressed touches views and dialogs, so the bridge runs it on the main thread.
            runOnUiThread(BNBActivity.this::onBackPressed);
        }

    }

    /**
     * Writes the decoded PDF into public Downloads and overwrites a file of the same name. It then
     * asks the media scanner to index the file so other apps can see it, and confirms with a
     * dialog. A write failure shows a toast instead of the dialog.
     */
    private void baixarArquivoPDF(String nomeArquivo, String conteudoBase64) {

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = nomeArquivo + ".pdf";
        File arquivo = new File(storageDir, fileName);

        try {

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            if (!arquivo.exists()) {
                arquivo.createNewFile();
            }

            byte[] decodedBytes = Base64.decode(conteudoBase64, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(arquivo);
            os.write(decodedBytes);
            os.close();


            MediaScannerConnection.scanFile(BNBActivity.this,
                    new String[]{arquivo.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);

                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(BNBActivity.this);
            builder.setTitle("Arquivo Salvo com sucesso.");
            builder.setMessage("Arquivo salvo na pasta de downloads do seu aparelho.");
            builder.show();

        } catch (IOException e) {
            System.err.println("Error writing " + arquivo);
            Toast.makeText(getApplicationContext(), StringIds.fileSaveError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // WebView state is saved except on the registration pages, so a recreated activity does
        // not restore them.
        super.onSaveInstanceState(outState);
            // Verifica se não está nas páginas de cadastro
            if (!mWebView.getUrl().contains("cad_cnt_dig") &&
                !mWebView.getUrl().contains("cad_mnu_dig") &&
                !mWebView.getUrl().contains("cad_atu_cta")) {
            this.mWebView.saveState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Fills the login form only when usuario is non-empty; otherwise the activity finishes. A
     * saved deep link takes priority over a login redirect, and each is cleared as it is read, so
     * it is used once. User and password are escaped for JavaScript, and gerarToken goes in as
     * lower-case true or false.
     */
    public void realizarLogin() {
        if (usuario != null && !usuario.isEmpty()) {
            if (token == null) {
                token = "";
            }

            CaMDOIntegration.setCustomerId(usuario);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Preferences are read on the main thread inside the posted block, just before
                    // the script that uses them.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE);
                    String funcDeepLink = prefs.getString("funcionalidadeDeepLink", null);
                    String paramDeepLink = null;

                    if (funcDeepLink != null && funcDeepLink.length() > 0) {

                        paramDeepLink = prefs.getString("paramDeepLink", null);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("funcionalidadeDeepLink", "");
                        editor.putString("paramDeepLink", "");
                        editor.apply();

                        CaMDOWebView.loadUrl(mWebView, "javascript:fnPreecherFormularioDeepLink('"
                                + StringUtils.escapeForJs(usuario, false) + "','"
                                + StringUtils.escapeForJs(senha, false) + "','"
                                + String.valueOf(gerarToken).toLowerCase() + "','"
                                + token + "','','" + funcDeepLink + "','" + paramDeepLink + "')");
                    } else {
                        String loginRedirect = prefs.getString("loginRedirect", null);
                        if (loginRedirect != null && loginRedirect.length() > 0) {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("loginRedirect", "");
                            editor.apply();

                            CaMDOWebView.loadUrl(mWebView, "javascript:fnPreecherFormulario('"
                                    + StringUtils.escapeForJs(usuario, false) + "','"
                                    + StringUtils.escapeForJs(senha, false) + "','"
                                    + String.valueOf(gerarToken).toLowerCase() + "','"
                                    + token + "','','" + loginRedirect + "')");
                        } else {
                            CaMDOWebView.loadUrl(mWebView, "javascript:fnPreecherFormulario('"
                                    + StringUtils.escapeForJs(usuario, false) + "','"
                                    + StringUtils.escapeForJs(senha, false) + "','"
                                    + String.valueOf(gerarToken).toLowerCase() + "','"
                                    + token + "')");
                        }
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Barcode and QR scans share request code 1. The result is reset first, so a cancelled
        // scan reaches the page as app.setBarcode(null).
        if (requestCode == QRCODE_SCAN_REQUEST) {
            barcode = null;
            if (resultCode == RESULT_OK) {
                Bundle extras = intent.getExtras();
                barcode = extras.getString("Result");
            }

            jsFillPageBarcode();
        }

        // Three shapes of result. A pdf name with no Base64 string comes as a Uri to read. Another
        // name with no Base64 string is a gallery image, decoded for a Pix QR code first. mAnexo
        // is reloaded from the images folder. Any other name only gets fotoObtida(name).
        if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK) {
            String tipoFoto = intent.getExtras().getString("nomeFoto");
            String base64Imagem = intent.getExtras().getString("anexoFotoBase64");
            String script = "fotoObtida('" + tipoFoto + "')";

            // The PDF bytes are read through the content resolver and wrapped in JSON with the
            // type, then sent as an mAnexo photo.
            if (base64Imagem == null && tipoFoto.equals("pdf")) {
                try {
                    Uri uriImagem = (Uri) intent.getParcelableExtra("anexoFotoBase64");
                    InputStream inputStream = getContentResolver().openInputStream(uriImagem);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }

                    byte[] data = byteArrayOutputStream.toByteArray();
                    String base64 = Base64.encodeToString(data, Base64.DEFAULT);

                    String novoJson = "{\"foto\": \"" + base64 + "\", \"tipo\": \"" + tipoFoto + "\"}";
                    script = "receberFoto('mAnexo','" + novoJson + "')";

                } catch (IOException e){
                    Log.e(TAG, e.getMessage());
                }
            } else if (base64Imagem == null && !tipoFoto.equals("pdf")) {
                Uri uriImagem = (Uri) intent.getParcelableExtra("anexoFotoBase64");
                String result = null;
                try {
                    // Text containing br.gov.bcb.pix is treated as a Pix payload and sent escaped,
                    // which closes the scanner flow; any other image goes to the page as JPEG at
                    // quality 90.
                    result = converterImagemQrCodeBase64(uriImagem);
                    if (result.toLowerCase().contains("br.gov.bcb.pix")) {
                        script = String.format("enviarResposta('%s')", escaparParaJs(result));
                        pixQrCodeScannerOpened = false;
                    } else {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImagem);
                        String newString = bitMapToString(bitmap, 90);
                        script = "receberFoto('mAnexo', '" + newString + "')";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if ("mAnexo".equals(tipoFoto)){
                String binario = prepararImagemParaASP(tipoFoto);
                script = "receberFoto('" + tipoFoto + "', '" + binario+ "')";
            }
            loadJavascript(script, false);
        }
        if (requestCode == MAP_SAQUE_TROCO && resultCode == RESULT_OK) {
            // The map screen asks for logout or account selection; any other metodo does nothing.
            String valor_metodo = intent.getExtras().getString("metodo");
            switch (valor_metodo) {
                case "logout":
                    irDeslogar();
                    break;
                case "selecaoConta":
                    irSelecaoConta(null);
                    break;
            }
        }
        if (requestCode == ANEXAR_CERTIFICADO_REQUEST && resultCode == RESULT_OK) {
            Uri uriImagem = (Uri) intent.getParcelableExtra("anexoCertificado");
            // If reading the file fails, an empty base64 is still sent with the name, so the page
            // always gets an enviarArquivo call.
            String base64 ="";
            String nomeArquivo = intent.getExtras().getString("nomeArquivo");

            try {
                base64 = converterFileParaBase64(uriImagem);
            } catch (IOException e) {
                e.printStackTrace();
            }

            loadJavascript("enviarArquivo('{\"base64\": \"" + base64 + "\", \"nomeArquivo\": \"" + nomeArquivo + "\"}')", false);
        }
        if (requestCode == ANEXAR_DOCUMENTO_PDF_REQUEST && resultCode == RESULT_OK) {
            Uri uriImagem = (Uri) intent.getParcelableExtra("documentoAnexado");
            String base64 ="";

            try {
                base64 = converterFileParaBase64(uriImagem);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Erro ao anexar documento. Mensagem retornada: " + e.getMessage());
            }

            // The document goes back under the name stored by prepararAnexoDocumento, as two
            // arguments rather than the JSON used for certificates.
            loadJavascript("enviarArquivo('" + mNomeFoto + "', '" + base64 + "')", false);
        }
        // Only result code 50547 is handled. FACERESULT defaults to -1, and every case loads the
        // device list with the code appended; for example, 201 gives ?statusBiometriaFacial=201.
        if (requestCode == BIOMETRY_REQUEST_CODE && resultCode == 50547) {
            if (intent != null) {
                int faceResult = intent.getExtras().getInt("FACERESULT", -1);
                String url = "https://internet-banking.example/mobile20/" + PAGINA_LISTA_DISPOSITIVOS + ".htm";
                switch (faceResult) {
                    case 200:
                        url = "https://internet-banking.example/mobile20/" + PAGINA_LISTA_DISPOSITIVOS + ".htm?statusBiometriaFacial=" + faceResult;
                        break;
                    case 201:
                        url = "https://internet-banking.example/mobile20/" + PAGINA_LISTA_DISPOSITIVOS + ".htm?statusBiometriaFacial=" + faceResult;
                        break;
                    default:
                        url = "https://internet-banking.example/mobile20/" + PAGINA_LISTA_DISPOSITIVOS + ".htm?statusBiometriaFacial=" + faceResult;
                }
                CaMDOWebView.loadUrl(mWebView, url);
                if (intent.hasExtra("FACEIMAGELISTID")){
                    List<byte[]> list = (List<byte[]>) DataHolder.retrieve(intent.getStringExtra("FACEIMAGELISTID"));
                    if(list!=null && !list.isEmpty()){
                        byte[] imageBytes = list.get(0);
                        Bitmap thisbitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    }
                }
            }
        }
    }

    @Override
    protected void onRequestPermissionsGranted(int requestCode) {
        // Resumes whatever asked for the permission. A camera grant picks QR or barcode by
        // isQrCode. A storage grant picks the first flag set and clears it; otherwise it saves the
        // PDF when tipoArquivoPDF is set, or the screen. tipoArquivoPDF is left set afterwards.
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (isQrCode) {
                    capturarQrCode();
                } else {
                    capturarCodigodeBarras();
                }
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST:
                if (isPermissaoParaAnexarContestacao) {
                    isPermissaoParaAnexarContestacao = false;
                    anexarFoto();
                } else if (isPermissaoParaAnexarCertificado) {
                    isPermissaoParaAnexarCertificado = false;
                    anexarCertificado();
                } else if (isPermissaoParaAnexarDocumento) {
                    isPermissaoParaAnexarDocumento = false;
                    anexarDocumento();
                } else  if(tipoArquivoPDF) {
                    baixarArquivoPDF(nomeArquivo, base64);
                } else{
                    salvarTela(mTitulo);
                }
                break;
            case CAMERA_BATER_FOTO_REQUEST:
                baterFoto();
                break;
            case CAMERA_PX_QRCODE_SCANNER_REQUEST:
                openPixQrCodeScanner();
                break;
            case CAMERA_BIOMETRIA_REQUEST:
                cadastroHandler.capturarBiometria();
                break;
            case CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST:
                openPixQrCodeScannerModernizacao();
                break;

        }
    }

    @Override
    protected void afterNoPermissionGranted(int requestCode) {
        // Denials show a message for each request code listed here. A storage denial also resets
        // the page's print layout; other codes show nothing.
        switch (requestCode) {
            case CAMERA_REQUEST:
                Toast.makeText(this, getString(StringIds.cameraPermissionDenied), Toast.LENGTH_LONG).show();
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST:
                loadJavascript("setPrintLayout(false)");
                Toast.makeText(this, getString(StringIds.storagePermissionDenied), Toast.LENGTH_LONG).show();
                break;
            case CAMERA_BATER_FOTO_REQUEST:
                Toast.makeText(this, getString(StringIds.cameraPhotoPermissionDenied), Toast.LENGTH_LONG).show();
                break;
            case CAMERA_PX_QRCODE_SCANNER_REQUEST:
                Toast.makeText(this, getString(StringIds.pixScannerPermissionDenied), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The view argument is not read, so callers may pass null. The bars are hidden before the
     * selection page loads.
     */
    public void irSelecaoConta(View view) {
        reloadViewAccounts();
        String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_SELECAO_CONTAS + ".htm";
        CaMDOWebView.loadUrl(mWebView, targetUrl);
    }

    private void showLoadErrorMessage() {
        relativeProgress.setVisibility(View.GONE);
        showLongToast(getString(StringIds.pageLoadError));
    }

    private void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void onBtnSearchClick(View view) {
        // Uses the launcher registered in onCreate; the search result comes back in
        // configReturnTextSearch.
        Intent intent = new Intent(this, QuickSearchActivity.class);
        launcher.launch(intent);

    }

    public void onBtnNotificationClick(View view) {
        String targetUrl = "https://internet-banking.example/mobile20/ent_msg_not_usu_01_m.htm";
        CaMDOWebView.loadUrl(mWebView, targetUrl);
    }

    public void onBtnVoltarClick(View view) {
        onBackPressed();
    }

    /**
     * Chat callbacks show or hide the shared progress overlay. Load errors and timeouts show a
     * toast, a certificate problem shows the certificate alert, and an expired session returns to
     * account selection.
     */
    @Override
    public void onChatLoadStarted(BNBChat bnbChat) {
        relativeProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChatLoaded(BNBChat bnbChat) {
        relativeProgress.setVisibility(View.GONE);
    }

    public void onChatLoadError(BNBChat bnbChat) {
        showLoadErrorMessage();
    }

    @Override
    public void onChatInvalidCertificate(BNBChat bnbChat) {
        runOnUiThread(() -> relativeProgress.setVisibility(View.GONE));
        alertCertificado();
    }

    @Override
    public void onChatSessionExpired(BNBChat bnbChat) {
        relativeProgress.setVisibility(View.GONE);
        // A new View is passed only because irSelecaoConta takes one; it is not read.
        irSelecaoConta(new View(this));
    }

    @Override
    public void onChatLoadTimeout(BNBChat bnbChat) {
        showLoadErrorMessage();
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks and encodes it with Base64 DEFAULT flags.
     */
    private String converterFileParaBase64(Uri fotoUri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(fotoUri);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }

        byte[] data = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public void compartilharTexto(String texto) {
        // Empty text shares nothing, and no chooser opens.
        if(texto.isEmpty()){
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
        startActivity(Intent.createChooser(shareIntent, getString(StringIds.shareTextChooserTitle)));
    }

    /**
     * Decodes the image and copies its ARGB pixels into a zbar RGB4 image, then converts it to
     * Y800 grayscale for scanning. A non-zero result means symbols were found, and their data is
     * joined in order. A null Uri returns null; with no symbols the method returns a fixed text
     * without the Pix marker, so the caller sends the image as a photo.
     */
    public String converterImagemQrCodeBase64(Uri fotoUri) throws IOException {
        if (fotoUri == null) {
            Log.e("QRCode", "URI recebida é nula");
            return null;
        }

        InputStream inputStream;
        Bitmap bitmap;
        try {
            inputStream = getContentResolver().openInputStream(fotoUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.e("QRCode", "Erro ao decodificar imagem: " + e.getMessage());
            throw e;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Image image = new Image(width, height, "RGB4");
        image.setData(pixels);

        ImageScanner scanner = new ImageScanner();
        int result = scanner.scanImage(image.convert("Y800"));

        if (result != 0) {
            StringBuilder string = new StringBuilder();

            for (Symbol symbol : scanner.getResults()) {
                string.append(symbol.getData());
            }

            return string.toString();
        }

        return "string.toString()";
    }

    /**
     * Saves a data: URL to a file and returns its path. For example,
     * data:application/pdf;base64,AAAA takes pdf from between the first slash and the first
     * semicolon, becomes a millisecond timestamp plus .pdf, and its content is decoded from after
     * the first comma. The path is returned even when writing failed.
     */
    public String createAndSaveFileFromBase64Url(String base64) {
        File storageDir;

        // Android 10 writes into the app's own ComprovantesPix folder; other versions use public
        // Downloads, and the dialog text below names the matching folder.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            storageDir = new File(getExternalFilesDir(null), "ComprovantesPix");
        } else {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        int startIndex = base64.indexOf("/");
        int stopIndex = base64.indexOf(";");

        String extensionImage = base64.substring(startIndex + 1, stopIndex);

        String fileName = System.currentTimeMillis() + "." + extensionImage;
        File arquivo = new File(storageDir, fileName);

        try {

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            if (!arquivo.exists()) {
                arquivo.createNewFile();
            }

            int contentStartIndex = base64.indexOf(",") + 1;
            String pureBase64Encoded = base64.substring(contentStartIndex);

            byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(arquivo);
            os.write(decodedBytes);
            os.close();


            MediaScannerConnection.scanFile(BNBActivity.this,
                    new String[]{arquivo.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);

                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(BNBActivity.this);
            builder.setTitle("Arquivo Salvo com sucesso.");
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                builder.setMessage("Arquivo salvo na pasta ComprovantesPix.");
            } else {
                builder.setMessage("Arquivo salvo na pasta de downloads do seu aparelho.");
            }
            builder.show();

        } catch (IOException e) {
            System.err.println("Error writing " + arquivo);
            Toast.makeText(getApplicationContext(), StringIds.fileSaveError, Toast.LENGTH_LONG).show();
        }

        return arquivo.toString();
    }

    /**
     * Writes the receipt like createAndSaveFileFromBase64Url, but with a Comprovante name prefix,
     * then shares it after the media scan. A media Uri is shared directly. A null Uri falls back
     * to a FileProvider Uri for the same name in the app's ComprovantesPix folder, which is where
     * the file was written only on Android 10.
     */
    public void compartilharComprovantePix(String imagemBase64) {
        File storageDir;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            storageDir = new File(getExternalFilesDir(null), "ComprovantesPix");
        } else {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        int startIndex = imagemBase64.indexOf("/");
        int stopIndex = imagemBase64.indexOf(";");

        String extensionImage = imagemBase64.substring(startIndex + 1, stopIndex);

        String fileName = "Comprovante" + System.currentTimeMillis() + "." + extensionImage;
        File arquivo = new File(storageDir, fileName);

        try {

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            if (!arquivo.exists()) {
                arquivo.createNewFile();
            }

            int contentStartIndex = imagemBase64.indexOf(",") + 1;
            String pureBase64Encoded = imagemBase64.substring(contentStartIndex);

            byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
            OutputStream os = new FileOutputStream(arquivo);
            os.write(decodedBytes);
            os.close();

            BNBActivity activity = this;
            MediaScannerConnection.scanFile(BNBActivity.this,
                    new String[]{arquivo.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);

                            if (uri == null) {
                                File fileNew = buildTargetFile(fileName);
                                // The FileProvider authority is the package name plus
                                // .fileprovider, and the file must sit under a path that provider
                                // exposes.
                                Uri uriInt = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".fileprovider", fileNew);
                                shareUri(uriInt);
                            } else {
                                shareUri(uri);
                            }
                        }

                        private void shareUri(Uri uri) {
                            try {
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/png");
                                activity.startActivity(Intent.createChooser(share, getResources().getString(StringIds.shareImageChooserTitle)));
                            } catch (final Exception e) {
                                System.out.println("-----error--" + e);
                            }
                        }

                        private File buildTargetFile(String fileName) {
                            File pathBase = new File(getExternalFilesDir(null), "ComprovantesPix");
                            return new File(pathBase, fileName);
                        }
                    });

        } catch (IOException e) {
            System.err.println("Error writing " + arquivo);
            Toast.makeText(getApplicationContext(), StringIds.fileSaveError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW, normally the browser.
     */
    public void openUrlWithBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void jsFillPageBarcode() {
        String barcodeData = null;

        // QR and nota fiscal scans pass the raw value. Other scans check for a boleto barcode and
        // extract the convenio code, or extract tax-payment data otherwise. The escaped value goes
        // to the page together with machineID.
        if (isQrCode || isBarCodeNotaFiscal) {
            barcodeData = barcode;
        } else {
            boolean isBoleto = StringUtils.isBoletoBarcode(barcode);
            if (isBoleto) {
                barcodeData = BarcodeUtils.extractConvenioCode(barcode);
            } else {
                barcodeData = BarcodeUtils.extractTaxPaymentData(barcode);
            }
        }

        if (barcodeData == null) {
            loadJavascript("app.setBarcode(null)");
        } else {
            loadJavascript("app.setBarcode('" + escaparParaJs(barcodeData) + "', '" + machineID + "')");
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            int itemId = item.getItemId();
            // Each tab disables checking on its item, then loads its target: home, the Pix routing
            // script, the payments or registration section, the account page, the last 15 days of
            // receipts, or the drawer.
            if (itemId == ViewIds.navInicio) {
                item.setCheckable(false);
                String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_MNH_INICIAL + ".htm";
                CaMDOWebView.loadUrl(mWebView, targetUrl);
            } else if (itemId == ViewIds.navPix) {
                item.setCheckable(false);
                CaMDOWebView.loadUrl(mWebView, "javascript:" + selecionaPaginaPix());
            } else if (itemId == ViewIds.navPagamentos) {
                item.setCheckable(false);
                String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_MNH_INICIAL + ".htm" + PAGINA_MNH_PAGAMENTOS;
                CaMDOWebView.loadUrl(mWebView, targetUrl);
            } else if (itemId == ViewIds.navCadastro) {
                item.setCheckable(false);
                String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_MNH_INICIAL + ".htm" + PAGINA_MNH_CADASTRO;
                CaMDOWebView.loadUrl(mWebView, targetUrl);
            } else if (itemId == ViewIds.navConta) {
                openScreenAccount();
            } else if (itemId == ViewIds.navComprovantes) {
                loadJavascript(String.format("location = 'cpv_trn_03_m%s?cd_it=1101&Funcionalidade=1101&Dias=15'", ".htm"), false);
            } else if (itemId == ViewIds.navMenu) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bnbNavDrawerItems.collapseAll();
                    }
                });
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } catch (Exception e) {
            showLongToast(e.getMessage());
        }
        // Returns true even after an exception, which is only shown as a toast.
        return true;
    }

    /**
     * Looks for a device id saved for this device info and plan configuration. If none exists, the
     * current heartbeat identifier is saved and the page gets an empty id; otherwise it gets the
     * saved id.
     */
    public void tratarDeviceID(String deviceInfo, String userplanConfig) {
        String deviceId = HeartbeatEvents.recoverSavedDeviceId(this, deviceInfo, userplanConfig);
        String currentIdentifier = HeartbeatEvents.getHeartbeatInfo(this);

        if (deviceId == null) {
            HeartbeatEvents.saveDeviceId(this, currentIdentifier, deviceInfo, userplanConfig);
            deviceId = "";
        }

        loadJavascript("tratarDeviceID('" + deviceId + "')", false);
    }

    /**
     * Overwrites the saved device id with the current heartbeat identifier, without checking for
     * an earlier one.
     */
    public void atualizarDeviceIDSalvo(String deviceInfo, String userplanConfig) {
        String currentIdentifier = HeartbeatEvents.getHeartbeatInfo(this);
        HeartbeatEvents.saveDeviceId(this, currentIdentifier, deviceInfo, userplanConfig);
    }

    private void openScreenAccount() {
        // Turns on the page's wait indicator before loading the home page, which the account tab
        // opens.
        loadJavascript("app.habilitarAguarde(true)");
        String targetUrl = "https://internet-banking.example/mobile20/" + PAGINA_MNH_INICIAL + ".htm";
        CaMDOWebView.loadUrl(mWebView, targetUrl);
    }

    /**
     * Both methods set QR mode and then open their scanner; onRequestPermissionsGranted calls the
     * open methods directly, without these flag changes.
     */
    private void pixQrCodeScanner() {
        isQrCode = true;
        isBarcodeBoleto = false;
        openPixQrCodeScanner();
    }

    private void pixQrCodeScannerModernizacao() {
        isQrCode = true;
        isBarcodeBoleto = false;
        openPixQrCodeScannerModernizacao();
    }
}
