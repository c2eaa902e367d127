package com.google.mlkit.vision.objects;

import android.graphics.Rect;

/** Stand-in for ML Kit's DetectedObject: the box the stand-in ObjectDetector found. */
public class DetectedObject {
    private final Rect boundingBox;

    DetectedObject(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
