/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner, which no registry serves: scans a "Y800"
 * Image for barcodes and QR codes, handing the decoding to ZXing (com.google.zxing:core). Rows are
 * scanned first; when they give nothing, the columns (the image turned a quarter), so that a
 * barcode standing across the frame is read too. Config.X_DENSITY or Y_DENSITY set to 0 turns
 * that direction off.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final Map<Integer, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** Density settings apply to the whole scanner, whatever the symbology given. */
    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /** Returns the number of codes found, 0 for none; getResults then holds them. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        if (density(Config.X_DENSITY) > 0) {
            decode(image.data, image.width, image.height, found);
        }
        if (found.isEmpty() && density(Config.Y_DENSITY) > 0) {
            byte[] turned = new byte[image.width * image.height];
            for (int y = 0; y < image.height; y++) {
                for (int x = 0; x < image.width; x++) {
                    turned[x * image.height + y] = image.data[y * image.width + x];
                }
            }
            decode(turned, image.height, image.width, found);
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private int density(int key) {
        Integer value = config.get(key);
        return value == null ? 1 : value;
    }

    private static void decode(byte[] luminance, int width, int height, List<Symbol> found) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                found.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this direction
        }
    }
}
