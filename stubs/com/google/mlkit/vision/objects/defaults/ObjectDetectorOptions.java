package com.google.mlkit.vision.objects.defaults;

/** Stand-in for ML Kit's default ObjectDetectorOptions (ML Kit object detection is not served). */
public class ObjectDetectorOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableClassification() {
            return this;
        }

        public ObjectDetectorOptions build() {
            return new ObjectDetectorOptions();
        }
    }
}
