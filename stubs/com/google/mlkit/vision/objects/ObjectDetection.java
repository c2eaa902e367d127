package com.google.mlkit.vision.objects;

import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;

/** Stand-in for ML Kit's ObjectDetection entry point (ML Kit object detection is not served). */
public class ObjectDetection {
    public static ObjectDetector getClient(ObjectDetectorOptions options) {
        return new ObjectDetector();
    }
}
