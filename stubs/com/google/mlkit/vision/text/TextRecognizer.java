package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import org.opencv.core.Mat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's TextRecognizer (the served one runs only on Android's natives). Reads the
 * picture with Tesseract (Debian's libtesseract5 and its Portuguese data, through tess4j's JNA
 * binding); Tesseract's paragraphs become the blocks and its lines the lines. Runs off the main
 * thread; listeners without an executor get the result on the main thread, as with ML Kit.
 */
public class TextRecognizer {
    /** One worker for every client, as ML Kit has. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Task<Text> process(InputImage image) {
        return Tasks.call(executor, () -> recognize(image));
    }

    private Text recognize(InputImage image) {
        Mat gray = image.toGrayMat();
        byte[] pixels = new byte[(int) gray.total()];
        gray.get(0, 0, pixels);
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length);
        buffer.put(pixels).flip();
        TessAPI api = TessAPI.INSTANCE;
        ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
        try {
            // A null data path is the library's own: Debian's tessdata folder.
            if (api.TessBaseAPIInit3(handle, null, "por") != 0) {
                throw new IllegalStateException("Tesseract could not load its Portuguese data");
            }
            api.TessBaseAPISetImage(handle, buffer, gray.cols(), gray.rows(), 1, gray.cols());
            Pointer utf8 = api.TessBaseAPIGetUTF8Text(handle);
            String recognized = utf8 == null ? "" : utf8.getString(0, "UTF-8");
            if (utf8 != null) {
                api.TessDeleteText(utf8);
            }
            List<Text.TextBlock> blocks = new ArrayList<>();
            for (String paragraph : recognized.split("\\n\\s*\\n")) {
                List<Text.Line> lines = new ArrayList<>();
                for (String line : paragraph.split("\\n")) {
                    if (!line.isBlank()) {
                        lines.add(new Text.Line(line.trim()));
                    }
                }
                if (!lines.isEmpty()) {
                    blocks.add(new Text.TextBlock(lines));
                }
            }
            return new Text(blocks);
        } finally {
            api.TessBaseAPIEnd(handle);
            api.TessBaseAPIDelete(handle);
            gray.release();
        }
    }
}
