/*
 * Keeps a table of int identifiers as public static fields, with no methods and no logic; other
 * code reads a field by name to get its number. No field is final, so none is a compile-time
 * constant: a field cannot serve as a switch case label, and any code can reassign it at run time.
 * The class is abstract only in that it cannot be created with new; it can still be subclassed.
 */
package br.gov.norneto.nelmobile;

public abstract class LayoutIds {
    public static int layoutA = 2131493093;
    /**
     * The lowercase run climbs from layoutLowerA (2131492892) to layoutLowerZ (2131493091), with
     * activity_main taking the R place at 2131492973; layoutA (2131493093) sits just above the
     * whole run.
     */
    public static int layoutLowerA = 2131492892;
    public static int layoutLowerB = 2131492901;
    public static int layoutLowerC = 2131492902;
    public static int layoutLowerD = 2131492904;
    public static int layoutLowerE = 2131492905;
    public static int layoutLowerF = 2131492906;
    public static int layoutLowerG = 2131492915;
    public static int layoutLowerH = 2131492920;
    public static int layoutLowerI = 2131492930;
    public static int layoutLowerJ = 2131492946;
    public static int layoutLowerK = 2131492947;
    public static int layoutLowerL = 2131492949;
    public static int layoutLowerM = 2131492950;
    public static int layoutLowerN = 2131492953;
    public static int layoutLowerO = 2131492970;
    public static int layoutLowerP = 2131492971;
    public static int layoutLowerQ = 2131492972;
    public static int activity_main = 2131492973;
    public static int layoutLowerS = 2131492980;
    public static int layoutLowerT = 2131492981;
    public static int layoutLowerU = 2131493074;
    public static int layoutLowerV = 2131493075;
    public static int layoutLowerW = 2131493077;
    public static int layoutLowerX = 2131493078;
    public static int layoutLowerY = 2131493086;
    public static int layoutLowerZ = 2131493091;
    /**
     * homeScreen (2131496464) and activity_web_view (2131493171) stand apart from both the
     * lettered run above and the commented blocks below.
     */
    public static int homeScreen = 2131496464;
    public static int activity_web_view = 2131493171;

    // Barcode and QR code scanning (CameraTestActivity, QrCodeScannerFragment)
    public static int cameraTest = 2131493248;
    public static int overlayDefault = 2131493249;
    public static int overlayFullScreen = 2131493250;
    public static int overlayButtons = 2131493251;
    public static int qrCodeScanner = 2131493252;

    /**
     * fingerprintDialog and updateDialog are consecutive (2131493312, 2131493313), as are the
     * members of each commented block in this class.
     */
    public static int fingerprintDialog = 2131493312;
    public static int updateDialog = 2131493313;
    // Internet banking and photo viewer (BNBActivity, ExibeFotoActivity)
    public static int activityBnb = 2131497792;
    public static int exibeFoto = 2131497793;

    // Useful phones and security tips (TelefonesUteisActivity, DicaSegurancaActivity): new numbers.
    public static int activity_telefones_uteis = 2131497664;
    public static int dicaSeguranca = 2131497665;

    // Maps (ATM map and detail, Pix Saque/Troco map, search and marker dialog): new numbers.
    public static int activityMapMain = 2131497536;
    /**
     * The maps block starts at 2131497536, the phones block 128 higher at 2131497664 and the
     * banking block 128 higher again at 2131497792; the numbers between them are unused in this
     * class.
     */
    public static int detalheTaa = 2131497537;
    public static int markerDialog = 2131497538;
    public static int pesquisaSaqueTroco = 2131497539;
}
