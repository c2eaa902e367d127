/*
 * Shares the PreQDialogListener's captured file through the FileProvider chooser when run on the
 * UI thread.
 */
package br.gov.norneto.nelmobile;

class ShareRunnable implements Runnable {
    final PreQDialogListener listener;
    ShareRunnable(PreQDialogListener listener) {
        this.listener = listener;
    }
    public void run() {
        listener.receiptSaver.shareImageViaProvider(listener.file);
    }
}
