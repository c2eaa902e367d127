package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (OpenCV's Android natives can't load on this host): loads
 * the native library of org.openpnp:opencv, which serves the same org.opencv Java API.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
