package br.com.calretec.ipc;

/**
 * Handles messages between the SDK's processes. Only constructed in this build: nothing calls it yet.
 */
public class IpcHandler {
}
