package com.ca.mdo.security;

import java.security.Key;

/**
 * The security settings that the encryption models read: whether events are encrypted, with
 * which algorithm, and the public key with its size in bits.
 */
public class MDOSecurityManagerModel {
    public boolean mSecureMode;
    public String mEncryptionAlgorithm;
    public int mKeySize;
    public Key mEncryptionKey;
}
