/*
 * Holds a table of int identifiers as public static fields, with no methods and no logic; callers
 * read a field by name. No field is final, so the values are not compile-time constants and can be
 * reassigned at run time. Fields with close names, such as gps_disabled and msg_gps_disabled,
 * carry different numbers, so choosing one for the other selects a different entry.
 */
package br.gov.norneto.nelmobile;

public abstract class StringIds {
    /**
     * The uppercase run starts at 2131951751, one above stringLowerZ (2131951750), so the whole
     * lowercase no-suffix run lies below it; stringA then skips to stringB at 2131951755, and
     * stringC through stringO are consecutive up to 2131951768.
     */
    public static int stringA = 2131951751;
    /**
     * The 0-suffixed uppercase values (2131952147 up to 2131952233) lie above every 0-suffixed
     * lowercase one, whose highest is stringLowerZ0 at 2131952145.
     */
    public static int stringA0 = 2131952147;

    public static int stringB = 2131951755;
    public static int stringB0 = 2131952189;

    public static int stringC = 2131951756;
    public static int blocked_device_title = 2131952225;

    public static int stringD = 2131951757;
    public static int stringD0 = 2131952233;

    public static int stringE = 2131951758;

    public static int stringF = 2131951759;

    public static int stringG = 2131951760;

    public static int stringH = 2131951761;

    public static int stringI = 2131951762;

    public static int stringJ = 2131951763;

    public static int stringK = 2131951764;

    public static int stringL = 2131951765;

    public static int stringM = 2131951766;

    public static int stringN = 2131951767;

    public static int stringO = 2131951768;

    /**
     * From here the uppercase values stop being consecutive: stringO is 2131951768 but stringP is
     * 2131951778, and heartbeat_endpoint to stringS jumps from 2131951817 to 2131951928. No value can be
     * derived from a neighbour.
     */
    public static int stringP = 2131951778;

    public static int check_connection = 2131951816;

    public static int heartbeat_endpoint = 2131951817;

    public static int stringS = 2131951928;

    public static int stringT = 2131951929;

    public static int stringU = 2131951986;

    public static int stringV = 2131951987;

    public static int stringW = 2131951989;

    public static int fingerprint_unavailable = 2131951992;

    public static int fingerprint_error = 2131951993;

    /**
     * stringZ (2131951994) ends the uppercase run one below stringLowerA0 (2131951995), where the
     * 0-suffixed lowercase run begins.
     */
    public static int stringZ = 2131951994;

    /**
     * Each lowercase field is paired on the page with its 0-suffixed partner, but the two come
     * from separate runs: stringLowerA is 2131951645 while stringLowerA0 is 2131951995, a gap of
     * 350.
     */
    public static int stringLowerA = 2131951645;
    public static int stringLowerA0 = 2131951995;

    /**
     * Descriptive names fill some places without breaking the order: no sits in the B place at
     * 2131951689, and fingerprint_disable_message in the B0 place at 2131951996.
     */
    public static int no = 2131951689;
    public static int fingerprint_disable_message = 2131951996;

    public static int stringLowerC = 2131951716;
    public static int stringLowerC0 = 2131951997;

    public static int yes = 2131951718;
    public static int stringLowerD0 = 2131951998;

    public static int fingerprint_disable_title = 2131951722;
    /**
     * gps_disabled (2131952000) differs from msg_gps_disabled (2131956416) further down, just as
     * no_connection (2131952001) differs from msg_no_connection (2131956417).
     */
    public static int gps_disabled = 2131952000;

    public static int stringLowerF = 2131951729;
    public static int no_connection = 2131952001;

    public static int stringLowerG = 2131951730;
    public static int no_mobile_data = 2131952002;

    public static int stringLowerH = 2131951731;
    public static int blocked_device_message = 2131952005;

    public static int stringLowerI = 2131951732;
    public static int password_required = 2131952006;

    public static int stringLowerJ = 2131951733;
    public static int user_required = 2131952007;

    public static int stringLowerK = 2131951735;
    public static int connection_error = 2131952010;

    public static int stringLowerL = 2131951736;
    public static int stringLowerL0 = 2131952073;

    public static int stringLowerM = 2131951737;
    public static int stringLowerM0 = 2131952075;

    public static int stringLowerN = 2131951738;
    public static int stringLowerN0 = 2131952080;

    public static int stringLowerO = 2131951739;
    public static int stringLowerO0 = 2131952081;

    public static int stringLowerP = 2131951740;
    public static int fingerprint_credentials_required = 2131952117;

    /**
     * ok (2131951741) takes the Q place of the lowercase run, between stringLowerP (2131951740)
     * and stringLowerR (2131951742).
     */
    public static int ok = 2131951741;
    public static int stringLowerQ0 = 2131952123;

    public static int stringLowerR = 2131951742;
    public static int stringLowerR0 = 2131952124;

    public static int stringLowerS = 2131951743;
    public static int stringLowerS0 = 2131952125;

    public static int stringLowerT = 2131951744;
    public static int stringLowerT0 = 2131952126;

    public static int stringLowerU = 2131951745;
    public static int stringLowerU0 = 2131952127;

    public static int stringLowerV = 2131951746;
    public static int please_wait = 2131952135;

    public static int stringLowerW = 2131951747;
    public static int stringLowerW0 = 2131952136;

    /**
     * location_permission_denied (2131951748) is a separate entry from permissionDeniedMessage
     * (2131956292) and msg_permission_not_granted (2131956423) below.
     */
    public static int location_permission_denied = 2131951748;
    public static int stringLowerX0 = 2131952141;

    public static int stringLowerY = 2131951749;
    public static int stringLowerY0 = 2131952142;

    public static int stringLowerZ = 2131951750;
    public static int stringLowerZ0 = 2131952145;

    /**
     * The twenty fields from rationale_heartbeat to pref_key_accepted_terms run without a gap from
     * 2131952896 to 2131952915, one number per field in declaration order.
     */
    public static int rationale_heartbeat = 2131952896;
    public static int rationale_read_phone_state = 2131952897;
    public static int rationale_call_phone = 2131952898;
    public static int rationale_camera = 2131952899;
    public static int rationale_write_external_storage = 2131952900;
    public static int rationale_access_fine_location = 2131952901;
    public static int rationale_camera_take_photo = 2131952902;
    public static int rationale_pix_qrcode_scanner = 2131952903;
    public static int settings_call_phone = 2131952904;
    public static int settings_camera = 2131952905;
    public static int settings_write_external_storage = 2131952906;
    public static int settings_access_fine_location = 2131952907;
    public static int settings_camera_take_photo = 2131952908;
    public static int settings_pix_qrcode_scanner = 2131952909;
    /**
     * permission_dialog_title (2131952910) and permissionDialogTitle (2131956289) are distinct
     * entries with different numbers.
     */
    public static int permission_dialog_title = 2131952910;
    public static int permission_dialog_negative = 2131952911;
    public static int permission_dialog_allow = 2131952912;
    public static int permission_dialog_open_settings = 2131952913;
    public static int preferences_file_name = 2131952914;
    public static int pref_key_accepted_terms = 2131952915;
    // Pix push notifications' channel: new numbers.
    public static int notificationChannelName = 2131955216;
    public static int notificationChannelDescription = 2131955217;
    // Read by the support classes (security, view) under these names; new numbers.
    public static int fingerprintHint = 2131954176;
    public static int fingerprintNotRecognized = 2131954177;
    /**
     * This dialogTitle (2131954178) is not the ViewIds field of the same name, which holds
     * 2131297988, so the class name must be kept when referring to either.
     */
    public static int dialogTitle = 2131954178;
    public static int dialogPositiveButton = 2131954179;
    // Barcode and QR code scanning (CameraTestActivity, QrCodeScannerFragment)
    public static int cameraUnavailable = 2131952512;
    public static int cameraOpenFailed = 2131952513;
    // Internet banking (BNBActivity, ReceiptSaver)
    public static int downloadStarted = 2131956544;
    public static int exitDialogTitle = 2131956545;
    public static int exitDialogMessage = 2131956546;
    public static int exitDialogCancel = 2131956547;
    public static int exitDialogConfirm = 2131956548;
    public static int accountOptionsTitle = 2131956549;
    public static int shareImageChooserTitle = 2131956550;
    public static int shareTextChooserTitle = 2131956551;
    public static int shareChooserTitle = 2131956552;
    public static int certificateErrorTitle = 2131956553;
    public static int certificateErrorMessage = 2131956554;
    public static int certificateErrorButton = 2131956555;
    public static int fingerprintLoginError = 2131956556;
    public static int fileSaveError = 2131956557;
    public static int cameraPermissionDenied = 2131956558;
    public static int storagePermissionDenied = 2131956559;
    public static int cameraPhotoPermissionDenied = 2131956560;
    public static int pixScannerPermissionDenied = 2131956561;
    public static int pageLoadError = 2131956562;
    public static int storageUnavailableMessage = 2131956563;
    public static int directoryCreateError = 2131956564;
    /**
     * saveOptionsTitle (2131956565) ends the banking block, and the photo viewer block picks up at
     * 2131956566, so the two form one unbroken run up to 2131956569.
     */
    public static int saveOptionsTitle = 2131956565;
    // Photo viewer (ExibeFotoActivity)
    public static int filePickerError = 2131956566;
    public static int cameraError = 2131956567;
    public static int invalidFileType = 2131956568;
    public static int invalidDocumentType = 2131956569;
    // Useful phones (TelefonesUteisActivity): new numbers.
    public static int msg_gps_disabled = 2131956416;
    /**
     * The phones block starts at 2131956416, 128 above the maps block's 2131956288 and 128 below
     * the banking block's 2131956544; its eight fields use 2131956416 to 2131956423.
     */
    public static int msg_no_connection = 2131956417;
    public static int msg_no_wifi_or_mobile_data = 2131956418;
    public static int dialog_title_confirm_call = 2131956419;
    public static int dialog_msg_confirm_call = 2131956420;
    public static int dialog_title_ok = 2131956421;
    public static int dialog_msg_cancel = 2131956422;
    public static int msg_permission_not_granted = 2131956423;

    // Maps (ATM map and detail, Pix Saque/Troco map, search and marker dialog): new numbers.
    public static int locationPermissionRationale = 2131956288;
    /**
     * The maps fields use 2131956288 to 2131956296, leaving the numbers up to 2131956415 unused in
     * this class before the phones block.
     */
    public static int permissionDialogTitle = 2131956289;
    public static int permissionRetryButton = 2131956290;
    public static int permissionCancelButton = 2131956291;
    public static int permissionDeniedMessage = 2131956292;
    public static int hintAddress = 2131956293;
    public static int hintOtherSearch = 2131956294;
    public static int searchEmptyMessage = 2131956295;
    public static int dialogButtonLabel = 2131956296;
}
