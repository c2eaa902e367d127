/*
 * Pairs a one-entry int array with an int field left at 0.
 */
package br.gov.norneto.nelmobile;

public abstract class StyleableIds {
    public static int[] styleableAttrs = {
            2130772356,
    };
    public static int styleableFontName;
}
