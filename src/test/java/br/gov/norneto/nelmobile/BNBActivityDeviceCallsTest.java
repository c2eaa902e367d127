/*
 * Opens BNBActivity with a page name and login extras, takes the object registered under
 * AndroidFunction from the shadow WebView, and calls its methods as the page's script would.
 * Answers are read from the last javascript: URL the WebView loaded, after idling the main looper,
 * or from dialogs, toasts, started intents and written files. Where another app would answer, the
 * test takes the intent that was started, builds the screen it names, and feeds that screen's
 * result back with receiveResult. FileProvider's path cache and the keystore provider are reset
 * around each test, so no state carries over between sandboxes.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidkeystore.AndroidKeyStoreProvider;

import br.com.calretec.heartbeat.ofdcamera.facesequence.FaceSequenceActivity;
import br.gov.norneto.provider.BNBFileProvider;
import br.gov.norneto.security.Md5Hasher;
import br.gov.norneto.security.TokenStore;
import br.gov.norneto.util.SessionParams;

import stubserver.StubServer;

/**
 * The page's calls on BNBActivity's AndroidFunction bridge that use the device: photos, attachments,
 * receipts and files, contacts, clipboard, dates, location, soft token and device id. The camera app,
 * the picker and the other apps are the platform's: a test answers for them as they answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BNBActivityTest.PostingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BNBActivityDeviceCallsTest {

    private BNBActivity activity;
    private WebView webView;
    /**
     * The bridge object the page reaches as AndroidFunction; calling its methods here is how these
     * tests act as the page.
     */
    private BNBActivity.JavascriptBridge page;

    @Before
    public void open() throws Exception {
        // FileProvider keeps each authority's folders for the process; every test has other folders.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed to clear it before the
        // activity builds its first content URI.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // The JVM holds one keystore provider for all sandboxes: this class's (native graphics) is its own.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        AndroidKeyStoreProvider.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNBActivity.class);
        intent.putExtra("page", "ini_aco_01_m");
        intent.putExtra("usuario", "cliente");
        intent.putExtra("senha", "segredo");
        intent.putExtra("machineID", "machine-1");
        intent.putExtra("cookie", "ASPSESSION=1");
        activity = Robolectric.buildActivity(BNBActivity.class, intent).setup().get();
        webView = activity.findViewById(ViewIds.webView);
        // The shadow WebView records each object added with addJavascriptInterface under its name.
        page = (BNBActivity.JavascriptBridge) shadowOf(webView).getJavascriptInterface("AndroidFunction");
    }

    @After
    public void otherSandboxesInstallTheirKeystore() {
        // Removing the provider here makes the next sandbox install its own provider instead of
        // finding this one.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
    }

    private String lastLoaded() {
        // Some bridge calls post their script to the main thread, so idling first makes sure the
        // last URL is the answer to the call just made.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The user refuses the permission the screen asked for and closes the settings dialog. */
    private void refuse(Activity screen, int requestCode) {
        // The request code must match the one the screen used; otherwise a different branch of
        // onRequestPermissionsResult would be exercised.
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen).getNextStartedActivity(); // the platform's permission prompt
        screen.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The photo viewer opened by the page's call, started as the platform starts it. */
    private ExibeFotoActivity viewer(Intent opened) {
        // The viewer is built from the very intent BNBActivity started, so it receives the same
        // extras the platform would pass.
        assertEquals(ExibeFotoActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ExibeFotoActivity.class, opened).setup().get();
    }

    private static void writePicture(Activity screen, Uri uri, int width) throws Exception {
        // A blue JPEG of width × width/2 written through the resolver, as the camera or a picker
        // app would fill the URI; for example, 200 gives 200 × 100.
        Bitmap picture = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String argument(String script, String call, int index) {
        assertTrue(script, script.startsWith("javascript:" + call + "("));
        // Strips the call name and the outer parentheses, splits on commas and removes the quotes.
        // For example, javascript:receberFoto('A', 'B') with index 1 gives B. Base64 contains no
        // commas, so a Base64 argument stays whole.
        return script.substring(script.indexOf('(') + 1, script.length() - 1).split(",\\s*")[index].replace("'", "");
    }

    @Test
    public void photoTakenByTheCameraAppIsConfirmedAndSentToThePageAsBase64() throws Exception {
        grant(Manifest.permission.CAMERA);
        // baterFoto opens the photo viewer, which in turn starts the secure camera action with an
        // output URI for the picture.
        page.baterFoto("FotoRosto", "Foto do rosto");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ExibeFotoActivity viewer = viewer(opened);
        Intent camera = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE, camera.getAction());
        // As camera apps do, the picture goes to the EXTRA_OUTPUT URI and the result is RESULT_OK
        // with no data.
        writePicture(viewer, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200);
        shadowOf(viewer).receiveResult(camera, Activity.RESULT_OK, null);

        // Confirming finishes the viewer; its result is passed to BNBActivity, which tells the
        // page the photo's name through fotoObtida.
        viewer.findViewById(R.id.btn_confirmar_foto).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(activity).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("javascript:fotoObtida('FotoRosto')", lastLoaded());

        // Renaming before sending shows that enviarFotos uses the stored name. The decoded width
        // of 200 shows it sent the camera's own file.
        page.renomearFoto("FotoRosto", "FotoIdentidadeFrente");
        page.enviarFotos();
        String script = lastLoaded();
        assertEquals("FotoIdentidadeFrente", argument(script, "receberFoto", 0));
        byte[] jpeg = Base64.decode(argument(script, "receberFoto", 1), Base64.DEFAULT);
        assertEquals(200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        page.apagarFoto("FotoIdentidadeFrente");
        // apagarFoto also removes the entry from PhotoStore's saved list, not only from the page.
        assertTrue(new br.gov.norneto.banco.PhotoStore(activity).loadPhotos().isEmpty());
    }

    @Test
    public void photoWithoutTheCameraPermissionIsNotTakenAndTheUserIsTold() {
        // No camera permission is granted here, so the call has to ask for it first.
        page.baterFoto("FotoRosto", "Foto do rosto");
        refuse(activity, PermissionActivity.CAMERA_BATER_FOTO_REQUEST);
        assertEquals(activity.getString(StringIds.cameraPhotoPermissionDenied), ShadowToast.getTextOfLatestToast());
        // After the refusal no camera or viewer is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A file that another app offers through the picker: its content URI and its bytes. */
    private Uri offered(String name, byte[] content) throws Exception {
        // The file is written under the app's ComprovantesPix folder and offered as a
        // BNBFileProvider content URI, the way a picker app hands over a file.
        File file = new File(activity.getExternalFilesDir("ComprovantesPix"), name);
        Files.write(file.toPath(), content);
        return BNBFileProvider.buildFileUri(activity, file);
    }

    /** The picker the viewer opened answers with the chosen file; the viewer's answer reaches the page. */
    private void pick(Intent opened, String pickerAction, Uri chosen) {
        ExibeFotoActivity viewer = viewer(opened);
        Intent picker = shadowOf(viewer).getNextStartedActivity();
        // The viewer may wrap its picker in a chooser; either way, the inner action is the one
        // checked.
        if (Intent.ACTION_CHOOSER.equals(picker.getAction())) {
            assertEquals(pickerAction, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        } else {
            assertEquals(pickerAction, picker.getAction());
        }
        // The chosen file comes back as the data of the result intent, as the picker returns it.
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(viewer.isFinishing());
        shadowOf(activity).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
    }

    @Test
    public void attachedPdfDocumentIsHandedToThePage() throws Exception {
        byte[] pdf = "%PDF-1.4 comprovante".getBytes(StandardCharsets.US_ASCII);
        page.anexarDocumento("comprovanteResidencia");
        pick(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_GET_CONTENT, offered("conta.pdf", pdf));
        String script = lastLoaded();
        assertEquals("comprovanteResidencia", argument(script, "enviarArquivo", 0));
        assertEquals(new String(pdf, StandardCharsets.US_ASCII),
                new String(Base64.decode(argument(script, "enviarArquivo", 1), Base64.DEFAULT), StandardCharsets.US_ASCII));
        BNBActivityTest.PostingWebView shadow = Shadow.extract(webView);
        // Every enviarArquivo URL the shadow recorded is counted, so delivering the same file
        // twice would fail the test.
        assertEquals(1, shadow.loaded.stream().filter(url -> url.startsWith("javascript:enviarArquivo(")).count());
    }

    @Test
    public void attachedCertificateIsHandedToThePageWithItsName() throws Exception {
        byte[] cer = "-----BEGIN CERTIFICATE-----".getBytes(StandardCharsets.US_ASCII);
        page.anexarECNPJ();
        pick(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_GET_CONTENT, offered("empresa.cer", cer));
        String script = lastLoaded();
        assertTrue(script, script.startsWith("javascript:enviarArquivo('{"));
        // The JSON sits between enviarArquivo(' and the closing '); and carries the file's name
        // and its Base64.
        JSONObject file = new JSONObject(script.substring("javascript:enviarArquivo('".length(), script.length() - 2));
        assertEquals("empresa.cer", file.getString("nomeArquivo"));
        assertArrayEquals(cer, Base64.decode(file.getString("base64"), Base64.DEFAULT));
    }

    @Test
    public void contestationPictureIsHandedToThePageAsBase64() throws Exception {
        File picture = new File(activity.getExternalFilesDir("ComprovantesPix"), "contestacao.jpg");
        // The file has to exist before the provider URI is built and written through the resolver.
        picture.createNewFile();
        Uri uri = BNBFileProvider.buildFileUri(activity, picture);
        writePicture(activity, uri, 120);
        page.anexarArquivoContestacao();
        pick(shadowOf(activity).getNextStartedActivity(), MediaStore.ACTION_PICK_IMAGES, uri);
        String script = lastLoaded();
        // mAnexo is the name under which the contestation attachment reaches the page.
        assertEquals("mAnexo", argument(script, "receberFoto", 0));
        byte[] jpeg = Base64.decode(argument(script, "receberFoto", 1), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** The page as the WebView would measure it for the capture (the device's WebView gives its content's size). */
    private void pageOfSize(int width, int height) {
        // The minimum sizes make the WebView measure to these dimensions, so the capture comes out
        // exactly width × height.
        webView.setMinimumWidth(width);
        webView.setMinimumHeight(height);
    }

    /** The picture shared through the chooser that the screen opened, as the chosen app reads it. */
    private Bitmap sharedPicture() throws Exception {
        ShadowLooper.idleMainLooper();
        // The chooser wraps an ACTION_SEND whose EXTRA_STREAM is the picture's content URI;
        // reading that URI through the resolver is what the chosen app would do.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savedScreenOffersItsOptionsAndSendsOrSavesTheCapture() throws Exception {
        pageOfSize(320, 480);
        page.salvarTela("comprovante");
        ShadowLooper.idleMainLooper();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.saveOptionsTitle), shadowOf(options).getTitle().toString());
        // Three options: item 2 shares the capture through a chooser, and item 1 saves it and
        // reports the folder.
        assertEquals(3, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(2);
        Bitmap sent = sharedPicture();
        assertEquals(320, sent.getWidth());
        assertEquals(480, sent.getHeight());

        page.salvarTela("comprovante");
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String saved = latestDialogMessage();
        // The message names the folder with backslashes, then the page's name followed by a
        // 14-digit stamp and .png.
        assertTrue(saved, saved.matches("Comprovante salvo\\(a\\) em \\\\Pictures\\\\ComprovantesBNB\\\\comprovante\\d{14}\\.png"));
    }

    @Test
    public void screenCaptureIsSharedOrSavedAsThePageAsks() throws Exception {
        pageOfSize(300, 200);
        // Mounted external storage lets the save write its receipt file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // What the gallery's entries (MediaStore) are given: each a whole capture.
        List<ByteArrayOutputStream> gallery = new ArrayList<>();
        // Ids 1 to 8 are registered because the gallery insert's id isn't known in advance; each
        // stream opened is kept so its bytes can be decoded afterwards.
        for (int id = 1; id < 9; id++) {
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
                        gallery.add(new ByteArrayOutputStream());
                        return gallery.get(gallery.size() - 1);
                    });
        }
        page.compartilharCapturaDeTela("extrato");
        assertEquals(300, sharedPicture().getWidth());

        page.salvarCapturaDeTela("comprovante");
        ShadowLooper.idleMainLooper();
        assertTrue(latestDialogMessage(), latestDialogMessage().startsWith("Comprovante salvo(a) em \\Pictures\\ComprovantesBNB\\comprovante"));
        // Saving starts no other app.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        File[] receipts = new File(activity.getExternalFilesDir(null), "ComprovantesBNB").listFiles();
        // After the share and the save, two files remain in ComprovantesBNB.
        assertEquals(2, receipts.length);
        assertFalse(gallery.isEmpty());
        for (ByteArrayOutputStream entry : gallery) {
            Bitmap picture = BitmapFactory.decodeByteArray(entry.toByteArray(), 0, entry.size());
            assertNotNull(picture);
            assertEquals(300, picture.getWidth());
        }
    }

    @Test
    public void pixReceiptFromThePageIsWrittenToDownloadsAndScanned() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // A data URL with a PNG header; the written file holds exactly these bytes, so the prefix
        // is dropped and the rest decoded from Base64.
        page.compartilharComprovantePix("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        File[] written = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName(), written[0].getName().matches("Comprovante\\d+\\.png"));
        assertArrayEquals(png, Files.readAllBytes(written[0].toPath()));
        // The file is also handed to the media scanner, so other apps can find it in Downloads.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(written[0].toString()));
    }

    @Test
    public void pdfFromThePageIsWrittenToDownloadsAndAFileIsShownAsPdf() throws Exception {
        byte[] pdf = "%PDF-1.4 informe".getBytes(StandardCharsets.US_ASCII);
        page.baixarPDF("informe_irpf_2025", Base64.encodeToString(pdf, Base64.DEFAULT));
        File[] written = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, written.length);
        // The written file is named irInforme plus a 14-digit stamp; the name passed in is not
        // part of it.
        assertTrue(written[0].getName(), written[0].getName().matches("irInforme\\d{14}\\.pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(written[0].toPath()));
        assertEquals("Arquivo salvo na pasta de downloads do seu aparelho.", latestDialogMessage());

        // baixarArquivo writes no file: it loads the Base64 straight into the WebView as PDF data.
        page.baixarArquivo("JVBERi0xLjQ=");
        assertEquals("JVBERi0xLjQ=", shadowOf(webView).getLastLoadData().data);
        assertEquals("application/pdf", shadowOf(webView).getLastLoadData().mimeType);
    }

    /** The phone's contacts, as the platform's contacts provider answers for them. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Contact 7 has two emails and one phone, and contact 9 has one phone and no email. The
         * apostrophe in a phone number tests how the script quotes it.
         */
        private static final Object[][] CONTACTS = {{"7", "Ana Souza"}, {"9", "Bruno Lima"}};
        private static final Object[][] EMAILS = {{"7", "ana@example.org"}, {"7", "ana.souza@example.org"}};
        private static final Object[][] PHONES = {{"9", "(85) 99999-0000"}, {"7", "(85) 3333'4444"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI picks which table answers, and each row's id and value fill the first two
            // requested columns in order.
            Object[][] rows = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? CONTACTS
                    : uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? EMAILS : PHONES;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreSentToThePageWithTheirEmailsAndPhones() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        page.obterContatos();
        String script = lastLoaded();
        assertTrue(script, script.startsWith("javascript:enviarResposta('"));
        // The bridge escapes single quotes as \' inside the quoted argument; the escapes are
        // undone before the JSON is parsed.
        JSONArray contacts = new JSONArray(script.substring("javascript:enviarResposta('".length(), script.length() - 2).replace("\\'", "'"));
        assertEquals(2, contacts.length());
        JSONObject ana = contacts.getJSONObject(0);
        assertEquals("Ana Souza", ana.getString("nome"));
        assertEquals("ana.souza@example.org", ana.getJSONArray("emails").getString(1));
        // The apostrophe in the phone number survives the round trip unchanged.
        assertEquals("(85) 3333'4444", ana.getJSONArray("telefones").getString(0));
        assertEquals("(85) 99999-0000", contacts.getJSONObject(1).getJSONArray("telefones").getString(0));
        assertEquals(0, contacts.getJSONObject(1).getJSONArray("emails").length());
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copiado", text));
    }

    @Test
    public void clipboardPixKeyIsRecognisedAndALongCodeIsSentWhole() {
        copy("11987654321");
        page.obterDadosClipboard();
        // An 11-digit number is answered through obtemDadosAreaTransferencia with '1' and the
        // number punctuated with area code and hyphen.
        assertEquals("javascript:obtemDadosAreaTransferencia('1', '(11) 98765-4321')", lastLoaded());

        String pixCode = "00020126360014br.gov.bcb.pix0114+55859999900005204000053039865802BR";
        // A longer code is not reformatted: it goes back to the page whole through enviarResposta.
        copy(pixCode);
        page.obterDadosClipboard();
        assertEquals("javascript:enviarResposta('" + pixCode + "')", lastLoaded());
        // An empty clipboard is no key and no code: the page is not answered.
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        page.obterDadosClipboard();
        assertEquals("javascript:enviarResposta('" + pixCode + "')", lastLoaded());
    }

    @Test
    public void datePickerOpensOnThePagesDateAndReturnsTheChosenOne() {
        // The page's dd/MM/yyyy date opens the picker on that day, and the chosen date returns in
        // the same format together with the field's id.
        page.mostrarData("dtInicio", "15/03/2025");
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        assertEquals(Calendar.MARCH, picker.getDatePicker().getMonth());
        picker.updateDate(2025, Calendar.APRIL, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:bnb.app.receberData('dtInicio', '02/04/2025')", lastLoaded());

        // A text that can't be read as a date opens the picker on today, so only the year is
        // checked.
        page.mostrarDataTradicional("dtFim", "sem data");
        ShadowLooper.idleMainLooper();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertTrue(lastLoaded(), lastLoaded().startsWith("javascript:bnb.app.receberData('dtFim', "));
    }

    @Test
    public void locationIsSentOnceThePermissionIsHeld() {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-3.7319);
        here.setLongitude(-38.5267);
        // Every provider gets the same last location, so it doesn't matter which provider the
        // bridge reads.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        // The device's networks are named, as ConnectivityChecker reads them (Robolectric's have no name).
        ConnectivityManager networks = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : networks.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        String before = shadowOf(webView).getLastLoadedUrl();
        page.solicitarLocalizacao();
        // The first call has no permission yet, so it asks for fine location.
        assertEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}[0],
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        refuseSilently();
        // After a refusal the page gets no answer: the last loaded URL is unchanged.
        assertEquals(before, lastLoaded());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        page.solicitarLocalizacao();
        // The coordinates are sent as strings inside a JSON object.
        assertEquals("javascript:enviarResposta('{\"latitude\":\"-3.7319\", \"longitude\":\"-38.5267\"}')", lastLoaded());
    }

    /** The location request has no settings message: refusing it only leaves the page without an answer. */
    private void refuseSilently() {
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void softTokenParamsCarryTheSavedSecretAndTheServersTimeDifferenceIsKept() throws Exception {
        // The stub answers the time-difference request that paramsToken starts.
        StubServer server = StubServer.start(0);
        try {
            page.salvarChaveSecreta("JBFHX9CSUMMI2IFV");
            page.paramsToken();
            String script = lastLoaded();
            // The script carries the saved secret, an empty second field, and a message saying the
            // device is not enabled.
            assertTrue(script, script.startsWith("javascript:retornoParam('JBFHX9CSUMMI2IFV', '', 'Este dispositivo não está habilitado"));
            String difference = null;
            // The difference is fetched in the background. The loop checks up to 100 times, 50 ms
            // apart (5 seconds in all), idling the looper each time until a value is stored.
            for (int i = 0; i < 100 && difference == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                difference = page.recuperarDiferencaTempo();
            }
            assertNotNull(difference);
            // The stub and the device share one clock, so the difference stays under a minute.
            assertTrue(difference, Math.abs(Long.parseLong(difference)) < 60);
        } finally {
            server.stop();
        }
        // A value saved by the page replaces the fetched one and comes back as the same string.
        page.salvarDiferencaTempo("-1500");
        assertEquals("-1500", page.recuperarDiferencaTempo());
        page.removerChaveSecreta();
        assertNull(new TokenStore().getSecretKeyToken(activity));
    }

    @Test
    public void deviceIdIsSavedForTheUserOnFirstSightAndGivenBackLater() {
        String id = page.obterIdentificador();
        assertFalse(id.isEmpty());
        // At first sight of this user and plan, the page gets an empty string; the next call
        // returns the id shown above.
        page.tratarDeviceID("cliente", "plano-1");
        assertEquals("javascript:tratarDeviceID('')", lastLoaded());
        page.tratarDeviceID("cliente", "plano-1");
        assertEquals("javascript:tratarDeviceID('" + id + "')", lastLoaded());

        page.tratarDeviceID("outro", "plano-2");
        // For another user, atualizarDeviceIDSalvo stores the id, after which tratarDeviceID
        // returns the same device id.
        page.atualizarDeviceIDSalvo("outro", "plano-2");
        page.tratarDeviceID("outro", "plano-2");
        assertEquals("javascript:tratarDeviceID('" + id + "')", lastLoaded());
    }

    @Test
    public void authenticationDataReachTheDeviceSdksSessionAndThePageIsTold() {
        // Fields map by position: the first to USER_PARAM2, the second to USER_PARAM3, the third
        // (MD5-hashed) to USER_PARAM1 and the fifth to SESSION_ID. The page is then told through
        // dadosHeartbeatProcessados.
        page.tratarDadosAutenticacaoHB("123;4567-8;cliente;1;sessao-9;token-3");
        assertEquals("javascript:dadosHeartbeatProcessados()", lastLoaded());
        Map<?, ?> params = SessionParams.getInstance().getParams();
        assertEquals("123", params.get("USER_PARAM2"));
        assertEquals("4567-8", params.get("USER_PARAM3"));
        assertEquals(Md5Hasher.md5Hex("cliente"), params.get("USER_PARAM1"));
        assertEquals("sessao-9", params.get("SESSION_ID"));

        // This form places values elsewhere: the second field goes to USER_PARAM2, the fifth to
        // USER_PARAM4 and the seventh to SESSION_ID.
        page.tratarDadosAutenticacao("id;321;8765-4;outro;2;x;sessao-7;token-4");
        params = SessionParams.getInstance().getParams();
        assertEquals("321", params.get("USER_PARAM2"));
        assertEquals("2", params.get("USER_PARAM4"));
        assertEquals("sessao-7", params.get("SESSION_ID"));
    }

    @Test
    public void faceSequenceOpenedByThePageReportsARefusedCameraToTheDevicesPage() {
        // initCam(false) starts nothing; only true starts FaceSequenceActivity.
        page.initCam(false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.initCam(true);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceSequenceActivity.class.getName(), opened.getComponent().getClassName());
        // A front camera is registered so the face screen can set up, and it is cleared in finally
        // so other tests don't see it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        try {
            ActivityController<FaceSequenceActivity> face = Robolectric.buildActivity(FaceSequenceActivity.class, opened).setup();
            face.get().onRequestPermissionsResult(FaceSequenceActivity.PERMISSIONS_REQUEST_CAMERA,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            // Pausing and resuming after the denial lets the screen finish with its refusal
            // result.
            face.pause().resume();
            assertTrue(face.get().isFinishing());
            shadowOf(activity).receiveResult(opened, shadowOf(face.get()).getResultCode(), shadowOf(face.get()).getResultIntent());
        } finally {
            ShadowCamera.clearCameraInfo();
        }
        // The refusal result sends BNBActivity to the devices page, with the face-biometry status
        // in the query string.
        assertEquals("https://internet-banking.example/mobile20/" + BNBActivity.PAGINA_LISTA_DISPOSITIVOS
                + ".htm?statusBiometriaFacial=-50006", lastLoaded());
    }
}
