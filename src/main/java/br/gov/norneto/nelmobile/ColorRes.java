/*
 * Holds four public static ints that are not final, so any code may reassign them.
 */
package br.gov.norneto.nelmobile;

public abstract class ColorRes {
    public static int color_7f06002e = 2131099694;
    public static int color_7f060038 = 2131099704;
    public static int color_7f060393 = 2131100563;
    public static int notificationColor = 2131103248;
}
