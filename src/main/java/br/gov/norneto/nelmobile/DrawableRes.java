/*
 * Holds named drawable values as public static ints. None is final, so any code may reassign them
 * at run time, and none can be a switch case label.
 */
package br.gov.norneto.nelmobile;

public abstract class DrawableRes {
    public static int drawable_7f0800c3 = 2131230915;
    public static int drawable_7f0800c6 = 2131230918;
    public static int drawable_7f0800c7 = 2131230919;
    public static int drawable_7f0800f6 = 2131230966;
    public static int drawable_7f08010a = 2131230986;
    public static int drawable_7f080129 = 2131231017;
    public static int drawable_7f08012a = 2131231018;
    public static int drawable_7f08013f = 2131231039;
    public static int drawable_7f0801bd = 2131231165;
    public static int drawable_7f0801be = 2131231166;
    public static int drawable_7f0801bf = 2131231167;
    public static int drawable_7f0801c0 = 2131231168;
    public static int drawable_7f0801c1 = 2131231169;
    public static int drawable_7f0801c2 = 2131231170;
    public static int drawable_7f0801c3 = 2131231171;
    public static int drawable_7f0801cf = 2131231183;
    public static int drawable_7f0801d0 = 2131231184;

    /**
     * ic_fingerprint, ic_eye, ic_eye_off and updateIcon hold four consecutive values, though
     * updateIcon is listed apart.
     */
    public static int ic_fingerprint = 2131231744;
    public static int ic_eye = 2131231745;
    public static int ic_eye_off = 2131231746;
    public static int notificationIcon = 2131234320;

    public static int updateIcon = 2131231747;

    // Maps (ATM map and detail, Pix Saque/Troco map, search and marker dialog): new numbers.
    public static int markerBnb = 2131235392;
    /**
     * markerBnb through markerSaquePaque hold seven consecutive values in listing order.
     */
    public static int markerBb = 2131235393;
    public static int marker24h = 2131235394;
    public static int markerCredi = 2131235395;
    public static int markerAgro = 2131235396;
    public static int markerLoterica = 2131235397;
    public static int markerSaquePaque = 2131235398;
}
