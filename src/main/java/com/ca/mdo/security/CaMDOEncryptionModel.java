package com.ca.mdo.security;

/**
 * Encrypts the SDK's events as the security model in force says.
 */
public interface CaMDOEncryptionModel {
    String encrypt(CaMDOEncrypterDTO encrypterDTO);

    void updateModel(Object model);
}
