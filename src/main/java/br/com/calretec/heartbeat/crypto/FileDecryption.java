package br.com.calretec.heartbeat.crypto;

/**
 * Decrypts downloaded files. Only constructed in this build: nothing calls it yet.
 */
public class FileDecryption {
}
