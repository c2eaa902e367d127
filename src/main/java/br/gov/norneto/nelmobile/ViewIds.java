/*
 * Holds a table of int identifiers as public static fields, with no methods and no logic; other
 * code reads a field by name. No field is final, so none can be a switch case label, and any code
 * may reassign one at run time. Most of the first part is a grid keyed by letter and suffix (none,
 * 0, 1, 2) in which each column rises from A to Z. The later, commented blocks are runs that climb
 * by one per field.
 */
package br.gov.norneto.nelmobile;

public abstract class ViewIds {
    /**
     * In the uppercase grid each row climbs left to right and each column climbs down the letters:
     * the no-suffix column runs from btn_about (2131296459) to viewZ (2131296676), and the 0
     * column from viewA0 (2131296830) to viewZ0 (2131297067).
     */
    public static int btn_about = 2131296459;
    public static int viewA0 = 2131296830;
    /**
     * The 1 column runs from viewA1 (2131297168) to viewZ1 (2131297275), and the 2 column from
     * viewA2 (2131297345) to viewW2 (2131297482); rows X, Y and Z have no 2 field.
     */
    public static int viewA1 = 2131297168;
    public static int viewA2 = 2131297345;

    /**
     * Named fields occupy grid places without breaking the order: btn_register is the B place at
     * 2131296462, between btn_about (2131296459) and viewC (2131296464).
     */
    public static int btn_register = 2131296462;
    public static int viewB0 = 2131296831;
    public static int viewB1 = 2131297170;
    public static int viewB2 = 2131297346;

    public static int viewC = 2131296464;
    public static int viewC0 = 2131296837;
    public static int viewC1 = 2131297172;
    public static int viewC2 = 2131297356;

    public static int viewD = 2131296465;
    public static int viewD0 = 2131296838;
    public static int viewD1 = 2131297174;
    public static int viewD2 = 2131297364;

    public static int btn_forgot_password = 2131296468;
    public static int viewE0 = 2131296839;
    public static int viewE1 = 2131297176;
    public static int viewE2 = 2131297390;

    public static int viewF = 2131296469;
    public static int viewF0 = 2131296840;
    public static int viewF1 = 2131297178;
    public static int viewF2 = 2131297391;

    public static int viewG = 2131296471;
    public static int viewG0 = 2131296841;
    public static int viewG1 = 2131297180;
    public static int viewG2 = 2131297396;

    public static int viewH = 2131296472;
    public static int viewH0 = 2131296842;
    public static int viewH1 = 2131297182;
    public static int viewH2 = 2131297397;

    public static int viewI = 2131296473;
    public static int viewI0 = 2131296846;
    public static int viewI1 = 2131297183;
    public static int viewI2 = 2131297398;

    public static int viewJ = 2131296474;
    public static int viewJ0 = 2131296847;
    public static int viewJ1 = 2131297184;
    public static int viewJ2 = 2131297399;

    public static int viewK = 2131296478;
    public static int viewK0 = 2131296848;
    public static int viewK1 = 2131297190;
    public static int viewK2 = 2131297400;

    public static int viewL = 2131296480;
    public static int viewL0 = 2131296879;
    public static int viewL1 = 2131297191;
    public static int viewL2 = 2131297401;

    public static int viewM = 2131296482;
    public static int viewM0 = 2131296915;
    public static int viewM1 = 2131297192;
    public static int viewM2 = 2131297402;

    public static int viewN = 2131296483;
    /**
     * navigation (2131296921) fills the N0 place, between viewM0 (2131296915) and viewO0
     * (2131296922).
     */
    public static int navigation = 2131296921;
    public static int viewN1 = 2131297193;
    public static int viewN2 = 2131297403;

    public static int viewO = 2131296489;
    public static int viewO0 = 2131296922;
    public static int viewO1 = 2131297243;
    public static int viewO2 = 2131297404;

    public static int viewP = 2131296492;
    public static int viewP0 = 2131296936;
    /**
     * switch_fingerprint (2131297246) fills the P1 place, between viewO1 (2131297243) and viewQ1
     * (2131297248).
     */
    public static int switch_fingerprint = 2131297246;
    public static int viewP2 = 2131297405;

    public static int viewQ = 2131296506;
    public static int viewQ0 = 2131296941;
    public static int viewQ1 = 2131297248;
    public static int viewQ2 = 2131297406;

    /**
     * The no-suffix column jumps from viewQ (2131296506) to viewR (2131296618), so a value cannot
     * be predicted from its neighbour in the column.
     */
    public static int viewR = 2131296618;
    public static int viewR0 = 2131297038;
    public static int viewR1 = 2131297263;
    public static int viewR2 = 2131297412;

    public static int viewS = 2131296619;
    public static int viewS0 = 2131297039;
    public static int viewS1 = 2131297265;
    public static int viewS2 = 2131297444;

    public static int viewT = 2131296626;
    public static int viewT0 = 2131297040;
    public static int viewT1 = 2131297267;
    public static int viewT2 = 2131297451;

    /**
     * edt_password (2131296629) and edt_login (2131296630) are consecutive, holding the U and V
     * places of the no-suffix column.
     */
    public static int edt_password = 2131296629;
    public static int viewU0 = 2131297041;
    public static int viewU1 = 2131297269;
    public static int viewU2 = 2131297469;

    public static int edt_login = 2131296630;
    public static int viewV0 = 2131297042;
    public static int viewV1 = 2131297271;
    public static int viewV2 = 2131297470;

    public static int viewW = 2131296637;
    public static int viewW0 = 2131297043;
    public static int viewW1 = 2131297272;
    public static int viewW2 = 2131297482;

    public static int viewX = 2131296662;
    public static int viewX0 = 2131297064;
    public static int viewX1 = 2131297273;

    public static int viewY = 2131296663;
    public static int viewY0 = 2131297066;
    public static int viewY1 = 2131297274;

    public static int viewZ = 2131296676;
    /**
     * viewZ0 (2131297067) is followed directly by viewLowerA1 (2131297068), so the uppercase 0
     * column and the lowercase 1 column meet without a gap.
     */
    public static int viewZ0 = 2131297067;
    public static int viewZ1 = 2131297275;

    /**
     * For every suffix, the lowercase group sits below the uppercase one. For example, btn_fingerprint
     * (2131296458) is one less than btn_about (2131296459), and viewLowerZ1 (2131297166) is just under
     * viewA1 (2131297168).
     */
    public static int viewLowerA = 2131296327;
    /**
     * The lowercase 0 column runs from viewLowerA0 (2131296707) to viewLowerZ0 (2131296827), above
     * every field of the lowercase no-suffix column.
     */
    public static int viewLowerA0 = 2131296707;
    public static int viewLowerA1 = 2131297068;
    /**
     * From viewLowerA2 (2131297286) to viewLowerR2 (2131297303) the lowercase 2 column climbs by
     * exactly one per letter; after that the steps widen, for example viewLowerS2 is 2131297305
     * and viewLowerT2 is 2131297320.
     */
    public static int viewLowerA2 = 2131297286;

    public static int nav_open_account = 2131296334;
    public static int viewLowerB0 = 2131296717;
    public static int viewLowerB1 = 2131297070;
    public static int viewLowerB2 = 2131297287;

    public static int nav_digital_registration = 2131296343;
    public static int viewLowerC0 = 2131296718;
    public static int viewLowerC1 = 2131297071;
    public static int viewLowerC2 = 2131297288;

    public static int viewLowerD = 2131296347;
    public static int viewLowerD0 = 2131296723;
    public static int viewLowerD1 = 2131297073;
    public static int viewLowerD2 = 2131297289;

    public static int viewLowerE = 2131296351;
    public static int viewLowerE0 = 2131296724;
    public static int viewLowerE1 = 2131297076;
    public static int viewLowerE2 = 2131297290;

    public static int viewLowerF = 2131296352;
    public static int viewLowerF0 = 2131296730;
    public static int viewLowerF1 = 2131297077;
    public static int viewLowerF2 = 2131297291;

    public static int viewLowerG = 2131296353;
    public static int viewLowerG0 = 2131296734;
    public static int viewLowerG1 = 2131297078;
    public static int viewLowerG2 = 2131297292;

    public static int viewLowerH = 2131296354;
    public static int viewLowerH0 = 2131296735;
    public static int viewLowerH1 = 2131297095;
    public static int viewLowerH2 = 2131297293;

    public static int viewLowerI = 2131296359;
    /**
     * login_input_layout (2131296739) fills the I0 place and img_loading (2131296753) the J0 place
     * of the lowercase grid.
     */
    public static int login_input_layout = 2131296739;
    public static int viewLowerI1 = 2131297097;
    public static int viewLowerI2 = 2131297294;

    /**
     * nav_pix (2131296360) is a different field from navPix (2131301208) in the banking block; the
     * two names select different numbers.
     */
    public static int nav_pix = 2131296360;
    public static int img_loading = 2131296753;
    public static int viewLowerJ1 = 2131297098;
    public static int viewLowerJ2 = 2131297295;

    public static int viewLowerK = 2131296361;
    public static int viewLowerK0 = 2131296754;
    public static int viewLowerK1 = 2131297100;
    public static int viewLowerK2 = 2131297296;

    public static int nav_phones = 2131296362;
    public static int viewLowerL0 = 2131296760;
    public static int viewLowerL1 = 2131297101;
    public static int viewLowerL2 = 2131297297;

    public static int nav_token = 2131296364;
    public static int viewLowerM0 = 2131296763;
    public static int viewLowerM1 = 2131297140;
    public static int viewLowerM2 = 2131297298;

    public static int viewLowerN = 2131296370;
    public static int viewLowerN0 = 2131296764;
    public static int viewLowerN1 = 2131297142;
    public static int viewLowerN2 = 2131297299;

    public static int viewLowerO = 2131296396;
    public static int viewLowerO0 = 2131296765;
    public static int viewLowerO1 = 2131297144;
    public static int viewLowerO2 = 2131297300;

    public static int viewLowerP = 2131296443;
    public static int viewLowerP0 = 2131296766;
    public static int viewLowerP1 = 2131297146;
    public static int viewLowerP2 = 2131297301;

    public static int viewLowerQ = 2131296444;
    public static int viewLowerQ0 = 2131296767;
    public static int viewLowerQ1 = 2131297148;
    public static int viewLowerQ2 = 2131297302;

    public static int viewLowerR = 2131296446;
    public static int viewLowerR0 = 2131296768;
    public static int viewLowerR1 = 2131297150;
    public static int viewLowerR2 = 2131297303;

    public static int viewLowerS = 2131296447;
    public static int viewLowerS0 = 2131296769;
    public static int viewLowerS1 = 2131297152;
    public static int viewLowerS2 = 2131297305;

    public static int viewLowerT = 2131296448;
    public static int viewLowerT0 = 2131296770;
    public static int viewLowerT1 = 2131297154;
    public static int viewLowerT2 = 2131297320;

    public static int viewLowerU = 2131296449;
    public static int viewLowerU0 = 2131296802;
    public static int viewLowerU1 = 2131297156;
    public static int viewLowerU2 = 2131297322;

    public static int viewLowerV = 2131296451;
    public static int viewLowerV0 = 2131296803;
    public static int viewLowerV1 = 2131297158;
    public static int viewLowerV2 = 2131297325;

    public static int viewLowerW = 2131296452;
    public static int viewLowerW0 = 2131296804;
    public static int viewLowerW1 = 2131297160;
    public static int viewLowerW2 = 2131297327;

    public static int viewLowerX = 2131296453;
    /**
     * fingerprint_banner (2131296825) fills the X0 place, two below viewLowerZ0 (2131296827).
     */
    public static int fingerprint_banner = 2131296825;
    public static int viewLowerX1 = 2131297162;
    public static int viewLowerX2 = 2131297329;

    /**
     * btn_login (2131296457) and btn_fingerprint hold the Y and Z places of the lowercase
     * no-suffix column.
     */
    public static int btn_login = 2131296457;
    public static int viewLowerY0 = 2131296826;
    public static int viewLowerY1 = 2131297164;
    public static int viewLowerY2 = 2131297343;

    public static int btn_fingerprint = 2131296458;
    public static int viewLowerZ0 = 2131296827;
    public static int viewLowerZ1 = 2131297166;
    public static int viewLowerZ2 = 2131297344;

    // Pix push notification screen (HomeScreenBinding and its cards): new numbers.
    public static int actionButton = 2131299856;
    public static int notificationTitle = 2131299857;
    public static int pixReceived = 2131299858;
    public static int pixSuccess = 2131299859;
    public static int pixError = 2131299860;
    public static int refundReceived = 2131299861;
    public static int refundSuccess = 2131299862;
    public static int refundError = 2131299863;
    public static int summaryItems = 2131299864;
    public static int bannerItems = 2131299865;
    public static int detailsItems = 2131299866;
    public static int toolbarItems = 2131299867;
    public static int headerItems = 2131299868;
    public static int footerItems = 2131299869;
    public static int greetingText = 2131299870;
    public static int detailsText = 2131299871;
    public static int messageText = 2131299872;
    public static int endToEndIdText = 2131299873;
    public static int refundInfoText = 2131299874;
    public static int refundIdText = 2131299875;
    public static int errorText = 2131299876;
    public static int captionText = 2131299877;
    public static int extraText = 2131299878;
    public static int subtitleText = 2131299879;
    public static int descriptionText = 2131299880;
    public static int detailText = 2131299881;
    public static int valueText = 2131299882;
    public static int searchInput = 2131299883;
    public static int leadingIcon = 2131299884;
    public static int clearIcon = 2131299885;
    public static int voiceIcon = 2131299886;
    public static int micIcon = 2131299887;
    public static int filterIcon = 2131299888;
    public static int backIcon = 2131299889;
    public static int menuIcon = 2131299890;
    public static int loadingIndicator = 2131299891;
    public static int closeButton = 2131299892;
    public static int resultsContainer = 2131299893;
    public static int hintText = 2131299894;
    /**
     * web_view (2131297587) and toolbar (2131297588) follow the notification block on the page but
     * not in value: that block runs from 2131299856 to 2131299894, one per field, while these two
     * sit far below it.
     */
    public static int web_view = 2131297587;
    public static int toolbar = 2131297588;

    // Barcode and QR code scanning (CameraTestActivity, QrCodeScannerFragment)
    public static int cameraPreview = 2131298432;
    /**
     * The scanner fields run from 2131298432 to 2131298438, one per field in declaration order.
     */
    public static int pixLinkButton = 2131298433;
    public static int agencyAccountButton = 2131298434;
    public static int secondRectangle = 2131298435;
    public static int qrScannerCloseButton = 2131298436;
    public static int pixManualDataButton = 2131298437;
    public static int galleryButton = 2131298438;

    /**
     * cancelButton through buttonLater form another one-step run, 2131297984 to 2131297992,
     * separate from the scanner run above.
     */
    public static int cancelButton = 2131297984;
    public static int fingerprintIcon = 2131297985;
    public static int fingerprintStatus = 2131297986;
    public static int dialogIcon = 2131297987;
    /**
     * This dialogTitle (2131297988) is not StringIds.dialogTitle (2131954178); each class keeps
     * its own number under the name.
     */
    public static int dialogTitle = 2131297988;
    public static int dialogHeadline = 2131297989;
    public static int dialogDescription = 2131297990;
    public static int buttonUpdate = 2131297991;
    public static int buttonLater = 2131297992;
    // Internet banking (BNBActivity, ExpandableMenu)
    public static int drawerLayout = 2131301184;
    public static int rootLayout = 2131301185;
    /**
     * webView (2131301186) is distinct from web_view (2131297587) declared earlier.
     */
    public static int webView = 2131301186;
    public static int progressLayout = 2131301187;
    public static int homeBar = 2131301188;
    public static int bottomNavigation = 2131301189;
    public static int searchBar = 2131301190;
    public static int logoLarge = 2131301191;
    public static int logoSmall = 2131301192;
    public static int btnSearch = 2131301193;
    public static int btnExit = 2131301194;
    public static int btnNotification = 2131301195;
    public static int btnCleanSearch = 2131301196;
    public static int tvQntdNotificacoes = 2131301197;
    public static int accountBar = 2131301198;
    public static int tvNomeConta = 2131301199;
    public static int tvAgencia = 2131301200;
    public static int tvCC = 2131301201;
    public static int qrCodeScannerContainer = 2131301202;
    public static int menuList = 2131301203;
    public static int firstLabelText = 2131301204;
    public static int secondLabelText = 2131301205;
    public static int thirdLabelText = 2131301206;
    public static int navInicio = 2131301207;
    public static int navPix = 2131301208;
    public static int navPagamentos = 2131301209;
    public static int navCadastro = 2131301210;
    public static int navConta = 2131301211;
    public static int navComprovantes = 2131301212;
    /**
     * navMenu (2131301213) ends the banking fields, and the photo viewer fields continue the same
     * run at 2131301214 and 2131301215.
     */
    public static int navMenu = 2131301213;
    // Photo viewer (ExibeFotoActivity)
    public static int imagemPreview = 2131301214;
    public static int labelTitulo = 2131301215;

    // Useful phones and security tips (TelefonesUteisActivity, DicaSegurancaActivity): new numbers.
    public static int btn_map = 2131301056;
    /**
     * The phones and tips fields run from 2131301056 (btn_map) to 2131301096 (tipsScroll); each
     * btn_ field is one below its txt_ partner, for example btn_sac_0800 at 2131301062 and
     * txt_sac_0800 at 2131301063.
     */
    public static int txt_map = 2131301057;
    public static int btn_customer_consultation = 2131301058;
    public static int txt_customer_consultation = 2131301059;
    public static int btn_customer_consultation_0800 = 2131301060;
    public static int txt_customer_consultation_0800 = 2131301061;
    public static int btn_sac_0800 = 2131301062;
    public static int txt_sac_0800 = 2131301063;
    public static int btn_credit_card_service = 2131301064;
    public static int txt_credit_card_service = 2131301065;
    public static int btn_credit_card_service_0800 = 2131301066;
    public static int txt_credit_card_service_0800 = 2131301067;
    public static int btn_sac_credit_card_service = 2131301068;
    public static int txt_sac_credit_card_service = 2131301069;
    public static int btn_pcd_service = 2131301070;
    public static int txt_pcd_service = 2131301071;
    public static int btn_ombudsman = 2131301072;
    public static int txt_ombudsman = 2131301073;
    public static int tipHeader1 = 2131301074;
    public static int tipHeader2 = 2131301075;
    public static int tipHeader3 = 2131301076;
    public static int tipHeader4 = 2131301077;
    public static int tipHeader5 = 2131301078;
    public static int tipHeader6 = 2131301079;
    public static int tipHeader7 = 2131301080;
    public static int tipHeader8 = 2131301081;
    public static int tipHeader9 = 2131301082;
    public static int tipHeader10 = 2131301083;
    public static int tipHeader11 = 2131301084;
    /**
     * Each tipBody field is eleven above the tipHeader with the same number: tipHeader1 is
     * 2131301074 and tipBody1 is 2131301085, tipHeader11 is 2131301084 and tipBody11 is
     * 2131301095.
     */
    public static int tipBody1 = 2131301085;
    public static int tipBody2 = 2131301086;
    public static int tipBody3 = 2131301087;
    public static int tipBody4 = 2131301088;
    public static int tipBody5 = 2131301089;
    public static int tipBody6 = 2131301090;
    public static int tipBody7 = 2131301091;
    public static int tipBody8 = 2131301092;
    public static int tipBody9 = 2131301093;
    public static int tipBody10 = 2131301094;
    public static int tipBody11 = 2131301095;
    public static int tipsScroll = 2131301096;

    // Maps (ATM map and detail, Pix Saque/Troco map, search and marker dialog): new numbers.
    public static int accountButton = 2131300928;
    /**
     * The maps fields run from 2131300928 to 2131300963, 36 values, in alphabetical order of name;
     * the phones block starts 128 above the maps block, so the numbers from 2131300964 to
     * 2131301055 are unused in this class.
     */
    public static int accountName = 2131300929;
    public static int accountNumber = 2131300930;
    public static int addressText = 2131300931;
    public static int cepText = 2131300932;
    public static int check24h = 2131300933;
    public static int checkAgro = 2131300934;
    public static int checkBb = 2131300935;
    public static int checkBnb = 2131300936;
    public static int checkCredi = 2131300937;
    public static int checkLoterica = 2131300938;
    public static int checkSaquePaque = 2131300939;
    public static int distanceLabel = 2131300940;
    public static int distanceSeekBar = 2131300941;
    public static int distanceSummary = 2131300942;
    public static int distanceText = 2131300943;
    public static int filterPanel = 2131300944;
    public static int header = 2131300945;
    public static int hoursGroup1Text = 2131300946;
    public static int hoursGroup2Text = 2131300947;
    public static int logo = 2131300948;
    public static int logoutButton = 2131300949;
    public static int mapFragment = 2131300950;
    public static int mapTypeGroup = 2131300951;
    public static int maxValueGroup1Text = 2131300952;
    public static int maxValueGroup2Text = 2131300953;
    public static int metodoCaixaLayout = 2131300954;
    public static int paymentText = 2131300955;
    public static int progressBar = 2131300956;
    public static int routeButton = 2131300957;
    public static int saqueTrocoGroup = 2131300958;
    public static int searchInputLayout = 2131300959;
    public static int searchTypeGroup = 2131300960;
    public static int taaAddress = 2131300961;
    public static int taaName = 2131300962;
    public static int titleText = 2131300963;
}
