/*
 * Robolectric tests that build the internet banking screen from an Intent carrying the login
 * extras, then call the page's JavaScript bridge methods directly and check the results. The
 * checks cover what the WebView loads or posts, which views show, which activities start and what
 * gets stored. A WebView shadow records every loaded URL and keeps the posted login form, which
 * Robolectric would otherwise drop. The keystore provider is installed before each test, and the
 * shared fingerprint cipher holder is cleared after each one. Most checks idle the main looper
 * first because the screen posts its UI work to it.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.norneto.banco.PhotoStore;
import br.gov.norneto.face_capture_BNB.CaptureData;
import br.gov.norneto.face_capture_BNB.CaptureFace;
import br.gov.norneto.face_capture_BNB.utils.Global;
import br.gov.norneto.integration.cadastro.CadastroHandler;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import androidkeystore.AndroidKeyStoreProvider;

import androidx.drawerlayout.widget.DrawerLayout;

import br.gov.norneto.security.FingerprintCipherHolder;
import br.gov.norneto.security.HeartbeatEvents;
import br.gov.norneto.util.KeyStoreCipher;
import br.gov.norneto.util.SessionPrefs;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The internet banking screen, opened as the login opens it (MainActivity.openBnbLogin), with the
 * page's calls made on its AndroidFunction bridge as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BNBActivityTest.PostingWebView.class)
public class BNBActivityTest {

    /**
     * Base address that page names are appended to; the expected URLs are built from it, so it
     * must match the address the screen itself uses.
     */
    private static final String SITE = "https://internet-banking.example/mobile20/";

    /** The device's WebView records the form it is asked to post (Robolectric's drops it) and each page or script it loads. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl is called; the opening test reads this and postedData back
         * through Shadow.extract.
         */
        String postedUrl;
        byte[] postedData;
        /**
         * Every URL passed to loadUrl, in call order, including javascript: scripts.
         */
        final List<String> loaded = new ArrayList<>();

        /**
         * Records the URL, then delegates so that getLastLoadedUrl on the shadow still reports it.
         */
        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        /**
         * Only records the target and bytes and does not call super, so a post never counts as the
         * last loaded URL.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Set again by open in every test; page is the bridge object the screen registered under the
     * name "AndroidFunction".
     */
    private BNBActivity activity;
    private WebView webView;
    private BNBActivity.JavascriptBridge page;

    /**
     * The screen's token signing and KeyStoreCipher both need this provider, so it must be
     * installed before open or any cipher is created.
     */
    @Before
    public void deviceKeystore() {
        AndroidKeyStoreProvider.install();
    }

    /**
     * Builds the screen with the extras the login passes; fingerprintAccess goes under
     * KEY_ACESSO_POR_DIGITAL, and setup() runs the lifecycle through resume before the views and
     * bridge are fetched.
     */
    private void open(String page, boolean fingerprintAccess) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNBActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("usuario", "cliente");
        intent.putExtra("senha", "segredo");
        intent.putExtra("machineID", "machine-1");
        intent.putExtra("cookie", "ASPSESSION=1");
        intent.putExtra("KEY_ACESSO_POR_DIGITAL", fingerprintAccess);
        activity = Robolectric.buildActivity(BNBActivity.class, intent).setup().get();
        webView = activity.findViewById(ViewIds.webView);
        this.page = (BNBActivity.JavascriptBridge) shadowOf(webView).getJavascriptInterface("AndroidFunction");
    }

    private void open() {
        open("ini_aco_01_m", false);
    }

    /**
     * Idles first so that loads the screen posted to the main looper have run before the URL is
     * read.
     */
    private String lastLoaded() {
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page's call as the WebView makes it: on its bridge thread, not the screen's. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // Advancing the clock by one 16 ms frame runs the screen's due frame work, as it would
        // already have run before a real page could call.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the screen's frame, drawn before the page calls
        // A one-element array lets the lambda hand back what it threw, because a captured local
        // must be effectively final.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        // String.valueOf gives "null" when nothing was thrown, otherwise the exception text
        // becomes the failure message; the final idle then runs whatever the call posted to the
        // main thread.
        assertNull(String.valueOf(thrown[0]), thrown[0]);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingPostsTheLoginPageWithTheSignedTokenAndTheDeviceId() throws Exception {
        open();
        PostingWebView shadow = Shadow.extract(webView);
        // The login page is posted rather than loaded: SITE plus the page extra plus ".htm".
        assertEquals(SITE + "ini_aco_01_m.htm", shadow.postedUrl);
        String form = new String(shadow.postedData, StandardCharsets.UTF_8);
        assertTrue(form.startsWith("tokenPost="));
        // The form value is a JWT of header, payload and signature separated by dots; the URL-safe
        // Base64 payload holds a JSON object whose "data" field is checked.
        String[] jwt = form.substring("tokenPost=".length()).split("\\.");
        assertEquals(3, jwt.length);
        JSONObject payload = new JSONObject(new String(Base64.decode(jwt[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        String data = payload.getString("data");
        // The & on both sides shows MachineId is a middle field, and its value comes from
        // HeartbeatEvents rather than the "machine-1" extra.
        assertTrue(data, data.contains("&MachineId=" + HeartbeatEvents.getHeartbeatInfo(activity) + "&"));
        assertTrue(data, data.startsWith("APK="));
        // The login page opens hidden behind the progress until the page shows itself.
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void tokenGeneratorOpensItsLocalPage() throws Exception {
        // This page name is not posted; the screen loads a bundled asset instead, and opening it
        // confirms the asset exists, since open throws when it is missing.
        open(BNBActivity.GERADOR_TOKEN, false);
        assertEquals("file:///android_asset/Token/token.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("Token/token.html"));
    }

    /**
     * The holder is a single shared instance, so a crypto object set by one test would otherwise
     * stay set for the tests after it.
     */
    @After
    public void noFingerprintLogin() {
        FingerprintCipherHolder.getInstance().setCryptoObject(null);
    }

    @Test
    public void loginSuccessSavesTheSessionForTheFingerprintLogin() throws Exception {
        // The encrypt cipher goes into the holder before the screen opens with fingerprint access
        // on; the decrypt cipher from the same KeyStoreCipher later reads the saved token back.
        KeyStoreCipher keyStoreCipher = new KeyStoreCipher(RuntimeEnvironment.getApplication());
        FingerprintCipherHolder.getInstance().setCryptoObject(
                new FingerprintManager.CryptoObject(keyStoreCipher.createEncryptCipher()));
        open("ini_aco_01_m", true);
        page.onLoginSucesso("JSESSIONID=abc");
        // The stored token is Base64 text (DEFAULT flags); decoding and decrypting it must give
        // exactly the cookie passed to onLoginSucesso.
        byte[] saved = Base64.decode(SessionPrefs.getInstance(activity).getEncryptedToken(), Base64.DEFAULT);
        assertEquals("JSESSIONID=abc", new String(keyStoreCipher.createDecryptCipher().doFinal(saved), StandardCharsets.UTF_8));
    }

    @Test
    public void loginErrorForgetsTheFingerprintSession() {
        // A token stored in advance, so that the test shows onLoginErro removes an existing
        // session rather than merely never writing one.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).setEncryptedToken("sessao");
        open("ini_aco_01_m", true);
        page.onLoginErro("Senha incorreta");
        assertNull(SessionPrefs.getInstance(activity).getEncryptedToken());
    }

    @Test
    public void sideMenuOpensExpandsAGroupAndLoadsTheChosenPage() {
        open();
        // The menu button is shown before the bottom bar's menu item is selected.
        page.mostrarBotaoMenu(true);
        ShadowLooper.idleMainLooper();
        BottomNavigationView bottomBar = activity.findViewById(ViewIds.bottomNavigation);
        bottomBar.setSelectedItemId(ViewIds.navMenu);
        DrawerLayout drawer = activity.findViewById(ViewIds.drawerLayout);
        // The drawer only reaches its open state after its slide frames run.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        ExpandableListView menu = activity.findViewById(ViewIds.menuList);
        menu.performItemClick(new View(activity), 0, 0);
        assertTrue(menu.isGroupExpanded(0));
        // Positions shift once a group expands: with group 0 at flat position 0 and expanded, its
        // child 1 sits at flat position 2, which this computes.
        int item = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        menu.performItemClick(new View(activity), item, 1);
        // A menu item is run as a script that assigns location, not loaded as a full URL.
        assertEquals("javascript:location = 'sld_pou_01_m.htm'", lastLoaded());
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void bottomBarItemsLoadTheirPages() {
        open();
        BottomNavigationView bottomBar = activity.findViewById(ViewIds.bottomNavigation);
        // Início and Pagamentos load full URLs, the second with a fragment; Comprovantes runs a
        // location script with query parameters.
        bottomBar.setSelectedItemId(ViewIds.navInicio);
        assertEquals(SITE + "processos_m.htm", lastLoaded());
        bottomBar.setSelectedItemId(ViewIds.navPagamentos);
        assertEquals(SITE + "processos_m.htm#menu-pagamentos", lastLoaded());
        bottomBar.setSelectedItemId(ViewIds.navComprovantes);
        assertEquals("javascript:location = 'cpv_trn_03_m.htm?cd_it=1101&Funcionalidade=1101&Dias=15'", lastLoaded());
    }

    @Test
    public void backAsksThePageAndLeavesFromTheLoginPage() {
        open();
        // Sets the WebView's current URL as a link on the page would; on any page other than the
        // login page, voltar hands back to the page's own callback and the screen stays.
        CaMDOWebViewLoad(SITE + "ext_cco_01_m.htm");
        page.voltar();
        assertEquals("javascript:bnb.callBack()", lastLoaded());
        assertFalse(activity.isFinishing());

        // From the login page, voltar finishes the screen and loads the logout page.
        CaMDOWebViewLoad(SITE + "ini_aco_01_m.htm");
        page.voltar();
        assertTrue(activity.isFinishing());
        assertEquals(SITE + "deslogar_usuario.htm", lastLoaded());
    }

    @Test
    public void loginPageFillsTheFormOnceWithTheStoredRedirect() {
        // commit() writes synchronously, so the redirect is stored before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE)
                .edit().putString("loginRedirect", "pix").commit();
        open();
        page.paginaLoginCarregada();
        // Arguments in order: user and password from the extras, 'false', two empty strings, then
        // the stored redirect.
        assertEquals("javascript:fnPreecherFormulario('cliente','segredo','false','','','pix')", lastLoaded());
    }

    @Test
    public void logoutLeavesTheSession() {
        open();
        page.sair();
        assertTrue(activity.isFinishing());
        assertEquals(SITE + "deslogar_usuario.htm", lastLoaded());
    }

    @Test
    public void pageShowsAndHidesTheBarsAndTheProgress() {
        open();
        View homeBar = activity.findViewById(ViewIds.homeBar);
        View accountBar = activity.findViewById(ViewIds.accountBar);
        View progress = activity.findViewById(ViewIds.progressLayout);
        // mostrarBotaoMenu posts its changes, hence the idle before each visibility check.
        page.mostrarBotaoMenu(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, homeBar.getVisibility());
        assertEquals(View.VISIBLE, accountBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.btnSearch).getVisibility());
        page.mostrarBotaoMenu(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, homeBar.getVisibility());
        assertEquals(View.GONE, accountBar.getVisibility());

        // The progress follows habilitarAguarde, and turning it off also makes the WebView
        // visible, which started out GONE.
        page.habilitarAguarde(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.habilitarAguarde(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void accountDataFillsTheHeaderAndTheAccountDialogSwitchesAccount() {
        open();
        // Fields are split on ';': the name gives "Olá, MARIA SILVA", and "123 | 4567-8 (Conta
        // corrente)" splits into agency "123" and account "4567-8", with the type in brackets
        // dropped.
        page.receberDadosConta("MARIA SILVA;123 | 4567-8 (Conta corrente);");
        ShadowLooper.idleMainLooper();
        assertEquals("Olá, MARIA SILVA", text(ViewIds.tvNomeConta));
        assertEquals("AG: 123", text(ViewIds.tvAgencia));
        assertEquals("CC: 4567-8", text(ViewIds.tvCC));
        assertEquals("AG: 123", text(ViewIds.firstLabelText));

        // With the home processes page current, the exit button offers the accounts; choosing item
        // 0 loads the entry page.
        CaMDOWebViewLoad(SITE + "processos_m.htm");
        activity.findViewById(ViewIds.btnExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(SITE + "ent_ini_01_m.htm", lastLoaded());

        // After that load, the same button shows the exit confirmation instead, and its positive
        // button finishes the screen once the looper runs.
        activity.findViewById(ViewIds.btnExit).performClick();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.exitDialogMessage), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageMessagesShowTheirTextAndOpenWhatTheyName() {
        open();
        // The alert dialog shows at once, while the toast is posted and needs an idle.
        page.alerta("Operação concluída");
        assertEquals("Operação concluída", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page.showToast("Copiado");
        ShadowLooper.idleMainLooper();
        assertEquals("Copiado", ShadowToast.getTextOfLatestToast());

        // Both URL calls start an ACTION_VIEW intent carrying the URL as data.
        page.abrirUrl("https://www.example.org/tarifas");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/tarifas", opened.getDataString());
        page.openUrlWithBrowser("https://www.example.org/ajuda");
        assertEquals("https://www.example.org/ajuda", shadowOf(activity).getNextStartedActivity().getDataString());

        // Sharing wraps an ACTION_SEND-style intent in a chooser, so the text is read from the
        // chooser's EXTRA_INTENT.
        page.compartilharTexto("Chave Pix: 123");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chave Pix: 123", shared.getStringExtra(Intent.EXTRA_TEXT));

        page.copiarDadosClipboard("0001-2");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0001-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pixNotificationCountShowsUpToFive() {
        open();
        // The count arrives as a string; "12" is above five and shows "5+", and "0" hides the
        // badge.
        page.retornaQuantidadeNotificacoesPix("3");
        ShadowLooper.idleMainLooper();
        TextView count = activity.findViewById(ViewIds.tvQntdNotificacoes);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        page.retornaQuantidadeNotificacoesPix("12");
        ShadowLooper.idleMainLooper();
        assertEquals("5+", count.getText().toString());
        page.retornaQuantidadeNotificacoesPix("0");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void clearingDataForgetsThePhotos() {
        open();
        // A fresh PhotoStore reads from storage, so the empty result shows limparDados cleared
        // what was saved, not just one object's copy.
        PhotoStore photos = new PhotoStore(activity);
        photos.addPhoto("rg_frente");
        page.limparDados();
        assertTrue(new PhotoStore(activity).loadPhotos().isEmpty());
    }

    @Test
    public void quickSearchChoiceRunsOnThePage() {
        open();
        // The search result is run on the page with a "javascript:" prefix, and the progress is
        // shown while it loads.
        activity.onBtnSearchClick(null);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickSearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("URL_STRING_SEARCH", "location = 'ems_ted_01_m.htm'"));
        assertEquals("javascript:location = 'ems_ted_01_m.htm'", lastLoaded());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.progressLayout).getVisibility());

        // The pilot QR Code item opens the Pix scanner over the page, with no overlay left; a later page search closes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onBtnSearchClick(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("URL_STRING_SEARCH", "pix_qrcode_piloto"));
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(ViewIds.qrCodeScannerContainer));
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.progressLayout).getVisibility());
        // A later ordinary search removes the scanner fragment and shows the WebView again.
        activity.onBtnSearchClick(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("URL_STRING_SEARCH", "location = 'ems_ted_01_m.htm'"));
        assertEquals("javascript:location = 'ems_ted_01_m.htm'", lastLoaded());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ViewIds.qrCodeScannerContainer));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void quickSearchReturnsThePageOfTheChosenItem() {
        // The search screen alone, without the banking screen: the click listener expects an
        // AdapterView parent, so a ListView is built around the field's adapter, and the position
        // of "TED" serves as both position and id.
        QuickSearchActivity search = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.quickSearchText);
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(field.getAdapter());
        int ted = ((ArrayAdapter<String>) field.getAdapter()).getPosition("TED");
        field.getOnItemClickListener().onItemClick(suggestions, null, ted, ted);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("location = 'ems_ted_01_m.htm'", shadowOf(search).getResultIntent().getStringExtra("URL_STRING_SEARCH"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void chatButtonOpensTheChatOverThePageAndItsButtonOrBackClosesIt() throws Exception {
        open();
        // The chat container starts hidden, and clicking the chat button loads the chat entry page
        // in the separate chat WebView.
        View container = activity.findViewById(R.id.chat_container);
        WebView chat = activity.findViewById(R.id.chat_webview);
        assertEquals(View.GONE, container.getVisibility());
        activity.findViewById(R.id.chat_button).performClick();
        assertEquals("https://chat.bank.example/mobile20/abr_cht_m.htm", shadowOf(chat).getLastLoadedUrl());
        // The finish callback is invoked by hand with the chat client's address, which makes the
        // container visible and hides the progress.
        shadowOf(chat).getWebViewClient().onPageFinished(chat, "https://chat.bank.example/ChatClient/chat/Chat");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.progressLayout).getVisibility());
        activity.findViewById(R.id.close_chat_button).performClick();
        assertEquals(View.GONE, container.getVisibility());
        activity.findViewById(R.id.chat_button).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        // voltar made from the bridge thread closes the open chat instead of going back on the
        // page.
        onBridgeThread(page::voltar);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void appReviewWithoutThePlayStoreOpensTheStorePage() throws Exception {
        open();
        // The store fallback arrives asynchronously, so this polls up to 100 times, each time
        // advancing the looper by 100 ms and sleeping 50 ms of real time, which bounds the wait to
        // about five seconds.
        page.avaliarApp();
        Intent store = null;
        for (int i = 0; i < 100 && store == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            store = shadowOf(activity).getNextStartedActivity();
            if (store == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(store);
        assertEquals("market://details?id=br.gov.norneto.nelmobile", store.getDataString());
    }

    @Test
    public void pageErrorsAndInfoReachTheAppMonitoring() {
        open();
        // Clears earlier logs so that only these two calls' metrics are read.
        ShadowLog.clear();
        // '#' separates messages: each error part is logged as an "Erro ASP" metric; in the info
        // call the first part is logged as "Alerta ASP" and the second as "Info ASP", all under
        // the tag CAMDO.
        page.registrarErroNoAxa("Saldo indisponível#Tempo esgotado");
        page.registrarInfoNoAxa("Pix - A - limite#Pix agendado");
        List<String> metrics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CAMDO")) {
            metrics.add(item.msg);
        }
        assertTrue(metrics.toString(), metrics.contains("text_metric: Erro ASP=Saldo indisponível"));
        assertTrue(metrics.contains("text_metric: Erro ASP=Tempo esgotado"));
        assertTrue(metrics.contains("text_metric: Alerta ASP=Pix - A - limite"));
        assertTrue(metrics.contains("text_metric: Info ASP=Pix agendado"));
    }

    @Test
    public void pixAgentMapOpensWithTheAccount() {
        open();
        // The map screen receives the header texts as CharSequence extras, so the account data
        // must be received first.
        page.receberDadosConta("MARIA SILVA;123 | 4567-8 (Conta corrente);");
        ShadowLooper.idleMainLooper();
        page.abrirMapaPontosSaquePix();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapSaqueTrocoMainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Olá, MARIA SILVA", map.getCharSequenceExtra("nomeConta").toString());
        assertEquals("AG: 123", map.getCharSequenceExtra("conta").toString());
    }

    @Test
    public void registrationPageCapturesTheFaceAndGetsTheResult() throws Exception {
        open();
        // Registration uses a second bridge, registered under "AndroidFunctionCadastro".
        CadastroHandler cadastro = (CadastroHandler) shadowOf(webView).getJavascriptInterface("AndroidFunctionCadastro");
        cadastro.capturarBiometria();
        assertEquals(CaptureFace.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The capture screen's success is delivered straight to the shared handler, the way the
        // capture screen would report it.
        Global.INSTANCE.getHandler().onSucess(new CaptureData("aW1hZ2Vt", true, "Captura realizada", "/face.jpg"));
        String script = lastLoaded();
        assertTrue(script, script.startsWith("javascript:enviarResposta('") && script.endsWith("')"));
        // The answer is the JSON between "javascript:enviarResposta('" and the final two
        // characters "')".
        JSONObject answer = new JSONObject(script.substring("javascript:enviarResposta('".length(), script.length() - 2));
        assertTrue(answer.getBoolean("sucesso"));
        assertEquals("aW1hZ2Vt", answer.getString("imagem"));
    }

    /** The frames of the drawer's slide, as the screen would draw them. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give about one simulated second; computeScroll advances the drawer's
        // scroller each frame, since nothing is really drawn.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the WebView shows now, as a link on the page would open it. */
    private void CaMDOWebViewLoad(String url) {
        // Going through loadUrl updates the URL the screen reads as current and is recorded by
        // PostingWebView.
        webView.loadUrl(url);
    }
}
