/*
 * Holds a single mutable int identifier, styleA, with no logic.
 */
package br.gov.norneto.nelmobile;

public abstract class StyleIds {
    public static int styleA = 2132017166;
}
