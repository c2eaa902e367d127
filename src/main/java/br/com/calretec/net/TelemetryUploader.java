/*
 * Uploads a list of binary parts as one multipart/form-data POST on an AsyncTask, with
 * organization, user and key identifiers in request headers. doInBackground runs doUpload directly
 * or, when the timeout is positive, on a single-thread executor whose result it waits for.
 * doUpload writes each part through writePart, and finishUpload closes the body and reads the
 * status. The status, or 142 on any local failure or timeout, reaches UploadCallback in
 * onPostExecute. When a presenter is set, onPostExecute also hands it the byte counts and elapsed
 * time.
 */
package br.com.calretec.net;

import android.os.AsyncTask;

import br.com.calretec.heartbeat.telemetry.TelemetryFacePresenter;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TelemetryUploader {
    /**
     * May be null, in which case upload uses the task constructor without a presenter and no
     * figures are reported.
     */
    private TelemetryFacePresenter presenter;

    public static class UploadPart {
        public byte[] data;
        public String fileName;
        public String name;
    }

    /**
     * timeoutSeconds: zero or less means no limit. When a presenter is set it
     * also receives size and duration figures.
     */
    public void upload(String url, String userId, List<UploadPart> parts, String organizationId, String keyId, int timeoutSeconds, UploadCallback uploadCallback) {
        // Each call creates a new task. AsyncTask.execute must be called on the main thread and
        // runs a task at most once.
        if (this.presenter != null) {
            new UploadTask(url, keyId, organizationId, userId, parts, timeoutSeconds, this.presenter, uploadCallback).execute();
        } else {
            new UploadTask(url, keyId, organizationId, userId, parts, timeoutSeconds, uploadCallback).execute();
        }
    }

    public TelemetryUploader(TelemetryFacePresenter telemetryFacePresenter) {
        this.presenter = telemetryFacePresenter;
    }

    public interface UploadCallback {
        void onFinish(int status);
    }

    /**
     * One instance exists per upload. Fields written during the upload are read again in
     * onPostExecute after doInBackground returns.
     */
    private static class UploadTask extends AsyncTask<Object, Object, Integer> {
        private final String boundary;
        /**
         * Declared volatile because doUpload may assign it on the executor thread while
         * doInBackground reads it after a timeout in order to disconnect.
         */
        private volatile HttpURLConnection connection;
        private final String keyId;
        private final UploadCallback callback;
        private final String organizationId;
        private final String userId;
        private final List<UploadPart> parts;
        private final String url;
        private OutputStream output;
        private TelemetryFacePresenter presenter;
        private PrintWriter writer;
        private int timeout;

        /**
         * Counts only the part data lengths, excluding boundaries and part headers.
         */
        private long bodyBytes;
        private long requestHeaderBytes;
        private long startTime;

        @Override
        protected Integer doInBackground(Object[] params) {
            // A timeout of 0 or less runs the upload inline on the AsyncTask worker thread with no
            // time limit.
            if (timeout > 0) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Future<Integer> future = executorService.submit(() -> doUpload());
                try {
                    try {
                        // Waits at most timeout seconds. With 30, the upload must finish within 30
                        // seconds, or the TimeoutException branch cancels it.
                        Integer result = future.get(timeout, TimeUnit.SECONDS);
                        executorService.shutdownNow();
                        return result;
                    } catch (TimeoutException e) {
                        future.cancel(true);
                        // The interrupt does not end blocking socket I/O; closing the connection does.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        // An interrupted wait, or an error thrown out of doUpload, ends here with
                        // 142.
                        executorService.shutdownNow();
                        return 142;
                    }
                } catch (Throwable th) {
                    executorService.shutdownNow();
                    throw th;
                }
                // Reached only after a timeout, and returns 142, the same value as other local
                // failures.
                executorService.shutdownNow();
                return 142;
            } else {
                return doUpload();
            }
        }

        /**
         * Any exception during setup or writing disconnects and returns 142. On success,
         * finishUpload returns the server's status.
         */
        private int doUpload() {
            try {
                startTime = System.currentTimeMillis();
                URL url = new URL(this.url);
                connection = (HttpURLConnection) CaMDOHTTPClient.openConnection(url);
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("x-idn-o", this.organizationId);
                connection.setRequestProperty("x-idn-u", this.userId);
                connection.setRequestProperty("x-ci-id", "1");
                connection.setRequestProperty("x-k-id", this.keyId);
                // Records the length of the header map's toString text, not the number of bytes
                // sent.
                this.requestHeaderBytes = connection.getRequestProperties().toString().length();
                // getOutputStream starts the request, so all headers above must be set before this
                // call.
                output = connection.getOutputStream();
                // The writer encodes part headers with the platform default charset. Autoflush
                // does not apply to append, so writePart flushes it explicitly before raw bytes go
                // to output.
                writer = new PrintWriter(new OutputStreamWriter(output), true);
                for (UploadPart part : parts) {
                    writePart(part.name, part.data, part.fileName);
                }
                return finishUpload();
            } catch (Exception e) {
                if (connection != null) {
                    connection.disconnect();
                }
                return 142;
            }
        }

        /**
         * For one part, the body is CRLF, --boundary, CRLF, the two part headers each ending in
         * CRLF, a blank line and the data. It then ends with the CRLF and --boundary-- CRLF
         * written here. With no parts, only these closing lines are sent.
         */
        private int finishUpload() throws IOException {
            writer.append("\r\n").flush();
            writer.append("--" + boundary + "--").append("\r\n");
            // Closing the writer also closes the underlying output stream, which completes the
            // request body before the status is read.
            writer.close();
            int responseCode = CaMDOHTTPClient.getResponseCode(connection);
            connection.disconnect();
            return responseCode;
        }

        /**
         * Runs on the main thread. Elapsed time runs from the start of doUpload to now, so it
         * includes any wait before this callback.
         */
        @Override
        protected void onPostExecute(Integer status) {
            if (this.presenter != null) {
                long elapsed = System.currentTimeMillis() - this.startTime;

                this.presenter.onUploadFinished(this.bodyBytes, this.requestHeaderBytes, elapsed);
            }
            this.callback.onFinish(status);
        }

        private void writePart(String name, byte[] data, String fileName) throws IOException {
            // name and fileName go into quoted header values unchanged, so a quote or line break
            // in either would change the part header.
            this.bodyBytes += data.length;
            writer.append("\r\n").append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"").append("\r\n");
            writer.append("Content-Type: application/octet-stream").append("\r\n");
            writer.append("\r\n");
            // Flushing the writer here keeps the text headers ahead of the raw data written
            // straight to output.
            writer.flush();
            output.write(data);
            output.flush();
        }

        /**
         * Leaves presenter null, so onPostExecute skips reporting figures.
         */
        UploadTask(String url, String keyId, String organizationId, String userId, List<UploadPart> parts, int timeoutSeconds, UploadCallback uploadCallback) {
            this.url = url;
            this.keyId = keyId;
            this.organizationId = organizationId;
            this.userId = userId;
            this.parts = parts;
            this.timeout = timeoutSeconds;
            this.callback = uploadCallback;
            // Each task gets a new boundary built from a random UUID and the current time, which
            // makes it unlikely to appear inside part data.
            this.boundary = "===" + UUID.randomUUID().toString() + System.currentTimeMillis() + "===";
        }

        UploadTask(String url, String keyId, String organizationId, String userId, List<UploadPart> parts, int timeoutSeconds, TelemetryFacePresenter telemetryFacePresenter, UploadCallback uploadCallback) {
            this.url = url;
            this.keyId = keyId;
            this.organizationId = organizationId;
            this.userId = userId;
            this.parts = parts;
            this.timeout = timeoutSeconds;
            this.presenter = telemetryFacePresenter;
            this.callback = uploadCallback;
            this.boundary = "===" + UUID.randomUUID().toString() + System.currentTimeMillis() + "===";
        }
    }
}
