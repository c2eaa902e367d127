package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's InputImage. The served vision-common's own InputImage reports each image
 * to ML Kit's runtime (MlKitContext), which comes only with the detector SDKs that are not served;
 * the detectors here are stand-ins too. Holds a Bitmap or a YUV camera image and hands the
 * stand-in detectors its upright grey pixels.
 */
public class InputImage {
    private final Bitmap bitmap;
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, Image mediaImage, int rotationDegrees) {
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null, rotationDegrees);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(null, image, rotationDegrees);
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /** The stand-in detectors' input: one grey channel, turned upright by the rotation. */
    public Mat toGrayMat() {
        OpenCVLoader.initDebug();
        Mat gray = new Mat();
        if (bitmap != null) {
            Mat rgba = new Mat();
            Utils.bitmapToMat(bitmap, rgba);
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            rgba.release();
        } else {
            // The Y plane of a YUV image is its grey picture.
            Image.Plane plane = mediaImage.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer().duplicate();
            int width = mediaImage.getWidth();
            byte[] row = new byte[width];
            gray.create(mediaImage.getHeight(), width, CvType.CV_8UC1);
            for (int y = 0; y < mediaImage.getHeight(); y++) {
                buffer.position(y * plane.getRowStride());
                buffer.get(row);
                gray.put(y, 0, row);
            }
        }
        if (rotationDegrees == 90) {
            Core.rotate(gray, gray, Core.ROTATE_90_CLOCKWISE);
        } else if (rotationDegrees == 180) {
            Core.rotate(gray, gray, Core.ROTATE_180);
        } else if (rotationDegrees == 270) {
            Core.rotate(gray, gray, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        return gray;
    }
}
