/*
 * Holds one file's name, MIME type and bytes for OFDOCR.checkFiles, which reads the text only of
 * files whose MIME type starts with "image/".
 */
package br.com.calretec.heartbeat;

/**
 * A file handed to OFDOCR.checkFiles: its name, MIME type and content.
 */
public class OCRFile {
    private final String fileName;
    private final String mimeType;
    private final byte[] content;

    public OCRFile(String fileName, String mimeType, byte[] content) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the array passed to the constructor, not a copy.
     */
    public byte[] getContent() {
        return content;
    }
}
