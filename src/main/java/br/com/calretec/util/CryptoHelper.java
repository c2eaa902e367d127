package br.com.calretec.util;

/**
 * Crypto helper of the stored configuration. Only constructed in this build: nothing calls it yet.
 */
public class CryptoHelper {
}
