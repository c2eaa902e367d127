package br.gov.norneto.nelmobile;

/**
 * The single field is not final, so any code may reassign appTheme at run time.
 */
public abstract class ThemeIds {
    public static int appTheme = 2131886084;
}
