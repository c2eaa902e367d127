/*
 * Turns a stored photo into Base64 text, finding the file by passing its type name and "images" to
 * FileStorage.getExternalFile. getPhotoBase64 picks the JPEG quality from the type. scaleToBase64
 * then asks BitmapUtil for a scaled decode with limits 1280 and 720 and compresses it. When that
 * decode returns null, it encodes the file's raw bytes instead.
 */
package br.gov.norneto.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import br.gov.norneto.util.BitmapUtil;
import br.gov.norneto.util.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Optional;

public class PhotoCapture implements Serializable{

    private String tipo;

    public PhotoCapture(String tipo) {
        this.tipo = tipo;
    }

    /**
     * NO_WRAP keeps the output on one line; quality runs from 0 to 100, as Bitmap.compress
     * expects.
     */
    public String encodeBitmap(Bitmap bitmap, int quality) {

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);

    }

    /**
     * Copies the file in 1024-byte chunks and encodes with Base64.DEFAULT, which inserts line
     * breaks, so this path's text differs in layout from encodeBitmap's NO_WRAP output.
     */
    public String readFileBase64(final Context context) throws IOException {

        final Uri imageUri = getImageUri(context);

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];

        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {

                outputStream.write(buffer, 0, read);

            }
        }

        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Face and identity types, compared ignoring case, get quality 70 and all others 90. A null
     * type throws. An IOException is printed and becomes an empty string.
     */
    public String getPhotoBase64(Context context) {
        int quality = 90;

        if (this.getTipo().equalsIgnoreCase("FotoRosto") || this.getTipo().equalsIgnoreCase("FotoIdentidadeFrente")
                || this.getTipo().equalsIgnoreCase("FotoIdentidadeVerso")) {

            // Fotos de rosto e de identidade recebem maior compactação.
            quality = 70;
        }

        try {
            return scaleToBase64(context, 1280, 720, quality);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String scaleToBase64(final Context context, final int maxWidth, final int maxHeight,
                                int quality) throws IOException {

        final Uri imageUri = getImageUri(context);

        final Bitmap scaled = BitmapUtil.decodeScaledBitmap(imageUri, maxWidth, maxHeight, true);

        // Falls back to the unscaled file bytes when the scaled decode gives null.
        return Optional.ofNullable(scaled).isPresent() ? this.encodeBitmap(scaled, quality) : readFileBase64(context);

    }

    public String getTipo() {
        return tipo;
    }

    public Uri getImageUri(final Context context) {

        return Uri.fromFile(FileStorage.getExternalFile(context, this.getTipo(), "images"));

    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
