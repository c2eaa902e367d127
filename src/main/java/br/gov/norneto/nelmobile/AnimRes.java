/*
 * Holds one public static int, animId, that any code may reassign.
 */
package br.gov.norneto.nelmobile;

public abstract class AnimRes {
    public static int animId = 2130837516;
}
