package com.ca.mdo.security;

import java.security.Key;

/**
 * An asymmetric encrypter: its output is Base64 text.
 */
public interface Encrypter {
    /** Bytes of each block that the padding takes. */
    int getPaddingBytes();

    String encryptData(byte[] data, Key key) throws Exception;
}
