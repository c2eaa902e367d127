package br.gov.norneto.nelmobile;

/**
 * The single field is not final, so any code may reassign themeA at run time.
 */
public abstract class ThemeIds {
    public static int themeA = 2131886084;

    public static int appTheme = 2132017664;
}
