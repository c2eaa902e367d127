package br.com.calretec.cipher;

import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.monitor.Monitor;

/**
 * Cipher of the stored preferences, built on the SDK's crypto. Only constructed in this build: nothing calls it yet.
 */
public class Cipher2 {

	public Cipher2(MidCryptImpl midCrypt, Monitor monitor) {
	}
}
