package br.com.calretec.heartbeat.crypto;

/**
 * The SDK's crypto. Only constructed in this build: nothing calls it yet.
 */
public class MidCryptImpl {
}
