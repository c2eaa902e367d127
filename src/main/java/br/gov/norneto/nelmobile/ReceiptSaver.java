/*
 * Captures the WebView's full content as a PNG, then saves, shows, registers or shares it.
 * saveReceipt and saveReceiptAndShowMessage capture through saveScreenshot, while
 * showSaveOptionsOnUiThread captures through captureScreen and opens a list dialog whose listeners
 * call back into viewImage, showSavedMessage and shareImageViaProvider. Each capture sets fileName
 * and lastBitmap, which showSavedMessage and saveToPictures read later, so a capture has to come
 * before them and both values must belong to the same capture. Files go into the directory from
 * getReceiptDirectory; on SDK 29 and above showSavedMessage also copies lastBitmap into
 * MediaStore, and below that a scan broadcast indexes the file.
 */
package br.gov.norneto.nelmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import br.gov.norneto.provider.BNBFileProvider;
import br.gov.norneto.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ReceiptSaver {
    /**
     * Package-private so the dialog listeners can reach it for runOnUiThread.
     */
    Activity activity;
    private WebView webView;
    /**
     * Set by each capture to the label, a 14-digit yyyyMMddHHmmss stamp and ".png", so label
     * "receipt" gives "receipt" + stamp + ".png". showSavedMessage and saveToPictures reuse it
     * without recomputing it.
     */
    private String fileName;
    /**
     * Bitmap of the latest capture, kept so saveToPictures can encode it again into MediaStore
     * after the file itself was written.
     */
    private Bitmap lastBitmap;

    public ReceiptSaver(Activity context, WebView webView) {
        this.webView = webView;
        this.activity = context;

    }

    /**
     * Opens the file in an external viewer through a content URI with a read grant. Any failure,
     * such as no viewer being installed, is printed and swallowed.
     */
    final void viewImage(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(BNBFileProvider.buildFileUri(this.activity, file), "image/png");

            this.activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("-----error--" + e);
        }
    }

    /**
     * Sends the file to a share chooser the same way viewImage opens it. Failures are printed, not
     * rethrown.
     */
    private void shareImage(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, BNBFileProvider.buildFileUri(this.activity, file));
            intent.setType("image/png");
            this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(StringIds.shareChooserTitle)));
        } catch (Exception e) {
            System.out.println("-----error--" + e);
        }
    }

    final void shareImageViaProvider(File file) {
        // The authority must match a FileProvider declared for the package. getUriForFile throws
        // if the file lies outside that provider's configured paths, and nothing here catches the
        // exception.
        Uri bmpUri = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("image/png");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(Intent.createChooser(shareIntent, this.activity.getResources().getString(StringIds.shareChooserTitle)));
    }

    /**
     * Below SDK 29 a scan broadcast indexes the file where it is, and relativePath is not used.
     * From SDK 29 a copy is inserted through MediaStore instead.
     */
    private void notifyMediaScanner(File file, String relativePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //Intent de notificação para o scanner de mídia
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            scanIntent.setData(contentUri);
            this.activity.sendBroadcast(scanIntent);
        } else {
            saveToPictures(file,relativePath);
        }

    }
    private File saveScreenshot(String fileLabel) {
        // UNSPECIFIED specs let the WebView report its full content size rather than only the
        // visible area, and laying it out at that size makes draw cover every part.
        this.webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.webView.layout(0, 0, this.webView.getMeasuredWidth(), this.webView.getMeasuredHeight());
        this.webView.setDrawingCacheEnabled(true);
        this.webView.buildDrawingCache();

        // RGB_565 has no alpha and uses two bytes per pixel, so a 1000×3000 capture takes about 6
        // MB.
        Bitmap bmp = Bitmap.createBitmap(this.webView.getMeasuredWidth(), this.webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
        this.lastBitmap = bmp;
        Canvas bigcanvas = new Canvas(bmp);
        Paint paint = new Paint();
        bigcanvas.drawBitmap(bmp, 0, bmp.getHeight(), paint);
        this.webView.draw(bigcanvas);

        // When external storage is not mounted the user gets a message and the method returns
        // null, which its callers treat as nothing to do.
        if (!isStorageMounted()) {
            new MessageDialog(this.activity, this.activity.getResources().getString(StringIds.storageUnavailableMessage));
        } else {
            File downloadDir = getReceiptDirectory();
            File file = null;
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                this.fileName = fileLabel + timeStamp + ".png";
                OutputStream out;
                // On SDK 30 and above the image is first inserted into MediaStore under Pictures.
                // requireNonNull turns a failed insert into an exception caught below, so the
                // method returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    file = new File(downloadDir, fileLabel + timeStamp + ".png");
                    ContentResolver resolver = this.activity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileLabel + timeStamp + ".png");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ComprovantesBNB");
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    out = resolver.openOutputStream(Objects.requireNonNull(uri));
                    // PNG is lossless, so Bitmap.compress ignores the quality value.
                    bmp.compress(Bitmap.CompressFormat.PNG, 30, out);

                    Objects.requireNonNull(out);
                    out.close();
                }
                // The app-directory file is written on every SDK, and it is the one returned.
                file = new File(downloadDir, fileLabel + timeStamp + ".png");
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 30, out);
                out.close();
            } catch (Exception e) {
                System.out.println("-----error--" + e);
                return null;
            }
            return file;
        }
        return null;
    }

    /**
     * Same capture as saveScreenshot, but in ARGB_8888 and without the storage check; the file
     * goes straight into the receipt directory.
     */
    private File captureScreen(String fileLabel) {
        this.webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.webView.layout(0, 0, this.webView.getMeasuredWidth(), this.webView.getMeasuredHeight());

        Bitmap returnedBitmap = Bitmap.createBitmap(this.webView.getMeasuredWidth(),
                this.webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        this.lastBitmap = returnedBitmap;
        Canvas canvas = new Canvas(returnedBitmap);
        this.webView.draw(canvas);
        //Output image
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        this.fileName = fileLabel + timeStamp + ".png";

        // Save the screenshot to a file
        File file = null;
        // An IOException is only printed, and the File is returned either way.
        try {
            file = new File(getReceiptDirectory(), this.fileName);
            FileOutputStream fos = new FileOutputStream(file);
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * fileLabel must be non-empty, because its first character is upper-cased. relativePath
     * depends on the SDK: 29+ gives Pictures/ComprovantesBNB, and 28 and below give
     * ComprovantesBNB/<fileName>. The message always uses backslash separators.
     */
    final void showSavedMessage(File file, String fileLabel) {
        String relativePath;

        // With label "receipt" on SDK 29+, the message becomes "Receipt salvo(a) em
        // \Pictures\ComprovantesBNB\" followed by fileName. That name comes from the last capture,
        // not from fileLabel.
        String message = Character.toUpperCase(fileLabel.charAt(0)) + fileLabel.substring(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Android 10 (SDK 29)
                relativePath = Environment.DIRECTORY_PICTURES + "/ComprovantesBNB";

            } else {
                // A partir do Android 11 (SDK 30)
                relativePath = Environment.DIRECTORY_PICTURES + "/ComprovantesBNB";
            }
            message += " salvo(a) em \\" + Environment.DIRECTORY_PICTURES + "\\" + "ComprovantesBNB" + "\\" + this.fileName;
        } else {
            // Até o Android 9 (SDK 28)
            relativePath = "ComprovantesBNB/" + this.fileName;
            message += " salvo(a) em \\" + "ComprovantesBNB" + "\\" + this.fileName;
        }

        // On SDK 29+ the file argument is not used downstream; saveToPictures encodes lastBitmap
        // under relativePath instead.
        notifyMediaScanner(file,relativePath);
        new MessageDialog(this.activity, message);
    }

    /**
     * Called from notifyMediaScanner only on SDK 29+. It writes lastBitmap under this.fileName, so
     * both must come from the same capture. A null URI from insert skips the write silently.
     */
    private void saveToPictures(File file, String relativePath) {
        OutputStream fos = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

            // Para Android 10 (SDK 29) ou superior
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, this.fileName);  // Defina o nome do arquivo
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");  // Defina o tipo MIME da imagem
                // relativePath arrives from showSavedMessage as Pictures plus the subdirectory, so
                // MediaStore places the copy there.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);  // Define o caminho relativo

                // Inserir no MediaStore usando MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // Abrindo o stream para salvar a imagem
                if (uri != null) {
                    fos = resolver.openOutputStream(uri);
                    lastBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (fos != null) {
                        fos.close();
                    }
                }
            } else {
                // Para versões abaixo do Android 10 (SDK 29), usar o diretório público de imagens
                File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(imageDir, relativePath + "/" + this.fileName);

                // Criar o diretório se não existir
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdirs();
                }

                // Salvar o bitmap no arquivo
                fos = new FileOutputStream(imageFile);
                lastBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // Notificar a galeria sobre o novo arquivo
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream whichever step threw, so an exception between opening it and
                // the explicit close still releases it.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveReceipt(String fileLabel) {
        // Captura o comprovante e o compartilha
        File file = saveScreenshot(fileLabel);
        // Null means storage was unmounted or writing failed, and nothing is shared then.
        if (file != null) {
            shareImage(file);
        }
    }

    /**
     * SDK 29 and above use the app-specific external directory, which needs no storage permission.
     * SDK 28 and below use the subdirectory at the external storage root.
     */
    public File getReceiptDirectory() {
        File downloadDir;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                downloadDir = new File(this.activity.getExternalFilesDir(null), "ComprovantesBNB");
            } else {
                downloadDir = new File(Environment.getExternalStorageDirectory(), "ComprovantesBNB");
            }
        } else {
            downloadDir = new File(this.activity.getExternalFilesDir(null), "ComprovantesBNB"); // Usando diretório específico do app e subdiretório
        }
        if (!downloadDir.exists()) {
            // A failed mkdirs is only logged. The directory is returned anyway, so a later
            // FileOutputStream into it throws.
            if (!downloadDir.mkdirs()) {
                Log.e("BNB SalvaConteudo", activity.getResources().getString(StringIds.directoryCreateError));
            }
        }
        return downloadDir;
    }

    public boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    void showSaveOptions(File file, String fileLabel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        // Both listener classes handle the same three items and differ only in the Runnable they
        // use for sharing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dialog.setTitle(StringIds.saveOptionsTitle).setItems(LayoutIdRes.saveOptionItems, new PreQDialogListener(this, file, fileLabel));
        }
        else {
            dialog.setTitle(StringIds.saveOptionsTitle).setItems(LayoutIdRes.saveOptionItems, new QDialogListener(this, file, fileLabel));
        }
        dialog.create().show();
    }

    public void saveReceiptAndShowMessage(String fileLabel) {
        File file = saveScreenshot(fileLabel);
        // Null from saveScreenshot skips both the message and the MediaStore copy.
        if (file != null) {
            showSavedMessage(file, fileLabel);
        }
    }

    void showSaveOptionsOnUiThread(final String fileLabel) {
        // Posted to the UI thread because measuring and drawing the WebView and showing a dialog
        // must happen on the main thread.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog opens with whatever captureScreen returned, including after its write
                // threw.
                File file = captureScreen(fileLabel);
                showSaveOptions(file, fileLabel);
            }
        });
    }
}
