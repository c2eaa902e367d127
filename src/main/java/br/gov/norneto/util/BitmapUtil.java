/*
 * Decodes in up to three steps. A bounds-only pass reads the image size. A real decode then uses
 * the largest power-of-two inSampleSize that still keeps both sides at or above the target. A
 * final exact scale-down follows if the result is still too large. Images already within the
 * target are returned at their own size and never enlarged.
 */
package br.gov.norneto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public abstract class BitmapUtil {

    /**
     * Decodes the image file of a file Uri to fit within maxWidth x maxHeight, keeping its
     * proportions. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaledBitmap(Uri uri, int maxWidth, int maxHeight, boolean filter) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The factor doubles only while both halved sides stay at or above the target. For a
        // 4000×3000 file into 1000×750, the factor goes to 2 (2000×1500) and then 4 (1000×750). It
        // stops before 8, because 500 is below 1000.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit while keeping proportions. For 1200×900 into
        // 1000×1000, the ratio is min(0.833, 1.11) = 0.833, giving 1000×750.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        // max(1, …) keeps a very thin image from rounding a side down to zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), filter);
    }
}
