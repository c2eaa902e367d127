package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's FaceDetector (not served). Finds faces with OpenCV's Haar cascades from
 * Debian's opencv-data: the frontal-face cascade gives the boxes, the eye cascade looks for an open
 * eye in each upper half of a face. The roll (Z) comes from the line through both eyes, the turn
 * (Y) from how far their midpoint lies off the box's centre; the smile cascade looks for a smile in
 * the lower half; the frontal cascade finds only faces
 * looking about straight ahead, so the nod (X) is taken as 0. Runs off the main thread; listeners
 * without an executor get the result on the main thread, as with ML Kit.
 */
public class FaceDetector implements Closeable {
    static final String CASCADES = "/usr/share/opencv4/haarcascades/";

    private final FaceDetectorOptions options;
    /** One worker for every client, as ML Kit has. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private CascadeClassifier faceCascade;
    private CascadeClassifier eyeCascade;
    private CascadeClassifier smileCascade;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(executor, () -> detect(image));
    }

    private List<Face> detect(InputImage image) {
        Mat gray = image.toGrayMat();
        if (faceCascade == null) {
            faceCascade = new CascadeClassifier(CASCADES + "haarcascade_frontalface_default.xml");
            eyeCascade = new CascadeClassifier(CASCADES + "haarcascade_eye.xml");
            smileCascade = new CascadeClassifier(CASCADES + "haarcascade_smile.xml");
        }
        MatOfRect found = new MatOfRect();
        faceCascade.detectMultiScale(gray, found, 1.1, 5, 0, new Size(24, 24), new Size());
        List<Face> faces = new ArrayList<>();
        for (org.opencv.core.Rect box : found.toArray()) {
            faces.add(measure(gray, box));
        }
        gray.release();
        return faces;
    }

    private Face measure(Mat gray, org.opencv.core.Rect box) {
        Mat upperHalf = gray.submat(new org.opencv.core.Rect(box.x, box.y, box.width, box.height / 2));
        MatOfRect eyes = new MatOfRect();
        eyeCascade.detectMultiScale(upperHalf, eyes, 1.1, 3, 0, new Size(box.width / 8.0, box.width / 8.0), new Size());
        upperHalf.release();
        // The subject's left eye is on the right of the picture.
        double[] leftEye = null;
        double[] rightEye = null;
        for (org.opencv.core.Rect eye : eyes.toArray()) {
            double[] centre = {box.x + eye.x + eye.width / 2.0, box.y + eye.y + eye.height / 2.0};
            if (centre[0] >= box.x + box.width / 2.0) {
                leftEye = centre;
            } else {
                rightEye = centre;
            }
        }
        float roll = 0f;
        float turn = 0f;
        if (leftEye != null && rightEye != null) {
            roll = (float) -Math.toDegrees(Math.atan2(leftEye[1] - rightEye[1], leftEye[0] - rightEye[0]));
            double offset = ((leftEye[0] + rightEye[0]) / 2 - (box.x + box.width / 2.0)) / (box.width / 2.0);
            turn = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, offset))));
        }
        boolean classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
        Float smiling = null;
        if (classify) {
            Mat lowerHalf = gray.submat(new org.opencv.core.Rect(box.x, box.y + box.height / 2, box.width, box.height / 2));
            MatOfRect smiles = new MatOfRect();
            smileCascade.detectMultiScale(lowerHalf, smiles, 1.1, 20, 0, new Size(box.width / 4.0, box.width / 10.0), new Size());
            lowerHalf.release();
            smiling = smiles.empty() ? 0f : 1f;
        }
        return new Face(new Rect(box.x, box.y, box.x + box.width, box.y + box.height),
                classify ? (leftEye != null ? 1f : 0f) : null,
                classify ? (rightEye != null ? 1f : 0f) : null,
                smiling,
                0f, turn, roll);
    }

    /** Frees the cascades, after the pictures already handed in; a closed detector loads them again if used. */
    @Override
    public void close() {
        executor.execute(() -> {
            faceCascade = null;
            eyeCascade = null;
        });
    }
}
