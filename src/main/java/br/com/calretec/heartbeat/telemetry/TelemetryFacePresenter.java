package br.com.calretec.heartbeat.telemetry;

/**
 * Receives the figures of a finished TelemetryUploader upload; handed in by its caller.
 */
public interface TelemetryFacePresenter {

	void onUploadFinished(long bodyBytes, long headerBytes, long elapsedMillis);
}
