/*
 * Exposes themeId, a final copy of ThemeIds.appTheme taken when this class initializes.
 */
package br.gov.norneto.nelmobile;

public abstract class MiscResIds {

    public static final int themeId = ThemeIds.appTheme;

}
