package com.google.mlkit.vision.text.latin;

/** Stand-in for ML Kit's Latin-script TextRecognizerOptions (ML Kit text recognition is not served). */
public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
