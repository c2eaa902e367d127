/*
 * Handles taps on the save-options list shown on SDK 29 and above. Item 0 opens the capture in a
 * viewer, item 1 shows the saved message and copies the image into MediaStore, and item 2 posts a
 * ShareRunnableQ to the UI thread. Each dismisses the dialog first.
 */
package br.gov.norneto.nelmobile;

import android.content.DialogInterface;

import java.io.File;

    class QDialogListener implements DialogInterface.OnClickListener {
    final ReceiptSaver receiptSaver;
    final File file;
    final String name;
    QDialogListener(ReceiptSaver receiptSaver, File file, String name) {
        this.receiptSaver = receiptSaver;
        this.file = file;
        this.name = name;
    }
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case 0:  // Visualizar
                dialog.dismiss();
                if (file != null) {
                    receiptSaver.viewImage(file);
                }
                break;
            case 1:  // Salvar
                dialog.dismiss();
                receiptSaver.showSavedMessage(file, name);
                break;
            case 2:  // Enviar
                dialog.dismiss();
                receiptSaver.activity.runOnUiThread(new ShareRunnableQ(this));
                break;
        }
    }
}
