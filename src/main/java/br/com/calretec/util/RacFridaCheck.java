package br.com.calretec.util;

/**
 * Frida check of the RAC layer. Only constructed in this build: nothing calls it yet.
 */
public class RacFridaCheck {
}
