package com.google.mlkit.vision.objects;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's ObjectDetector (not served). In single-image mode ML Kit reports the most
 * prominent object; here that is the largest outer outline OpenCV finds in the picture's edges,
 * when it covers at least 1% of the picture. Runs off the main thread; listeners without an
 * executor get the result on the main thread, as with ML Kit.
 */
public class ObjectDetector {
    /** One worker for every client, as ML Kit has. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Task<List<DetectedObject>> process(InputImage image) {
        return Tasks.call(executor, () -> detect(image));
    }

    private List<DetectedObject> detect(InputImage image) {
        Mat gray = image.toGrayMat();
        Mat edges = new Mat();
        Imgproc.GaussianBlur(gray, edges, new Size(5, 5), 0);
        Imgproc.Canny(edges, edges, 50, 150);
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        org.opencv.core.Rect largest = null;
        for (MatOfPoint contour : contours) {
            org.opencv.core.Rect box = Imgproc.boundingRect(contour);
            if (largest == null || box.area() > largest.area()) {
                largest = box;
            }
        }
        List<DetectedObject> objects = new ArrayList<>();
        if (largest != null && largest.area() >= gray.total() / 100.0) {
            objects.add(new DetectedObject(new Rect(largest.x, largest.y,
                    largest.x + largest.width, largest.y + largest.height)));
        }
        gray.release();
        edges.release();
        return objects;
    }
}
