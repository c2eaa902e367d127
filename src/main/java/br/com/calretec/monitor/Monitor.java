package br.com.calretec.monitor;

/**
 * Monitors the SDK's requests. Only constructed in this build: nothing calls it yet.
 */
public class Monitor {
}
