/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image, which no registry serves: a frame to scan, either
 * "Y800" bytes (one luminance byte a pixel, as the first plane of a camera's NV21 preview frame) or
 * "RGB4" pixels (one ARGB int a pixel, as Bitmap.getPixels gives), which convert("Y800") turns
 * into luminance.
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    private final String format;
    byte[] data;
    private int[] pixels;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setData(int[] data) {
        this.pixels = data;
    }

    public Image convert(String format) {
        if (this.format.equals(format)) {
            return this;
        }
        Image converted = new Image(width, height, format);
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < luminance.length; i++) {
            int p = pixels[i];
            luminance[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
        }
        converted.setData(luminance);
        return converted;
    }
}
