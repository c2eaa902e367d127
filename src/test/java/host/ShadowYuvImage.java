/*
 * Under Robolectric, compressToJpeg reads the real image's NV21 bytes and size and converts only
 * the pixels inside the rectangle to opaque ARGB. It then builds an ARGB_8888 Bitmap the
 * rectangle's size and returns what Bitmap.compress returns.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Robolectric has no YuvImage JPEG encoder (Android's is native code): this one turns the NV21
 * data into RGB and lets Bitmap encode it. The host's part: registered for every run in
 * robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    public boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        int ySize = width * height;
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                // Index of the V byte shared by this pixel's 2×2 block, with U right after it; for
                // width 4, height 2 and pixel (3, 1): 8 + 0·4 + 1·2 = 10.
                int uv = ySize + y / 2 * width + x / 2 * 2;
                int c = 298 * ((nv21[y * width + x] & 0xff) - 16);
                int v = (nv21[uv] & 0xff) - 128;
                int u = uv + 1 < nv21.length ? (nv21[uv + 1] & 0xff) - 128 : 0;
                // Integer conversion scaled by 256, where +128 rounds, >> 8 rescales and the clamp
                // keeps 0..255; Y 16 with neutral chroma gives 0, while Y 235 gives (65262 + 128)
                // >> 8 = 255.
                int r = Math.max(0, Math.min(255, (c + 409 * v + 128) >> 8));
                int g = Math.max(0, Math.min(255, (c - 100 * u - 208 * v + 128) >> 8));
                int b = Math.max(0, Math.min(255, (c + 516 * u + 128) >> 8));
                argb[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
