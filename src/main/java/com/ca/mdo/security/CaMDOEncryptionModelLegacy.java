package com.ca.mdo.security;

import com.ca.mdo.CALog;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy encryption model
 */
public class CaMDOEncryptionModelLegacy implements CaMDOEncryptionModel{

    private MDOSecurityManagerModel modelData;

    public CaMDOEncryptionModelLegacy(MDOSecurityManagerModel model) {
        modelData = model;
    }

    /**
     * Modify Header Event data to form the following JSON object for supporting encryption
     * data = { "v" : {header data without "ckv"},
     * 			 "ckv": ckv value of the header
     * 		   }
     * @param eventData
     *        Original EventData
     */
    private JSONObject modifyHeaderForEncryption(JSONObject eventData) throws JSONException {

        JSONObject modifiedHeaderEvent = new JSONObject();

        // Fill ckv object
        modifiedHeaderEvent.put("ckv", eventData.get("ckv"));
        // Remove it from the header
        eventData.remove("ckv");

        // Fill v object
        modifiedHeaderEvent.put("v", eventData);

        return modifiedHeaderEvent;
    }

    /**
     * encrypt the event data
     *
     * @param encrypterDTO - event data to be encrypted and event type
     * @return encrypted string from event data
     */
    @Override
    public String encrypt(CaMDOEncrypterDTO encrypterDTO){
        JSONObject eventData = encrypterDTO.getEventData();
        String data = eventData.toString();

        if (modelData.mSecureMode == true) {
            JSONObject encryptedEventData;
            JSONObject modifiedHeaderEvent;
            if (modelData.mEncryptionAlgorithm.equals("RSA")) {
                encryptedEventData = new JSONObject();
                Encrypter encrypter = RSAEncrypter.getInstance();

                Key aesKey;
                byte[] bytes = new byte[0];
                try {
                    bytes = eventData.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    CALog.e(e.getMessage(), e);
                }

                // Calculate the maximum bytes supported by RSA encryption
                int paddingBytes = encrypter.getPaddingBytes();
                int maxAllowedBytes = modelData.mKeySize / 8 - paddingBytes;
                int messageLength = bytes.length;

                boolean isHeaderEvent = "hdr".equals(encrypterDTO.getType());

                if (messageLength < maxAllowedBytes) {
                    // Can use RSA
                    try {
                        if (isHeaderEvent) {
                            modifiedHeaderEvent = modifyHeaderForEncryption(encrypterDTO.getEventData());
                            data = modifiedHeaderEvent.get("v").toString();
                            bytes = data.getBytes("utf-8");

                            // Fill "v" with encrypted data
                            modifiedHeaderEvent.put("v", encrypter.encryptData(bytes, modelData.mEncryptionKey));
                            encryptedEventData = modifiedHeaderEvent;
                        }
                        else {
                            data = encrypter.encryptData(bytes, modelData.mEncryptionKey);

                            // Fill "v" with encrypted data
                            encryptedEventData.put("v", data);
                        }
                    } catch (Exception e) {
                        CALog.e("Exception while encrypting data with RSA" + e, e);
                    }
                } else {
                    // Fall back to AES
                    AESEncrypter aesEncrypter = AESEncrypter.getInstance();

                    try {
                        aesKey = aesEncrypter.generateSymmetricKey();
                        // encrypt AESKey using RSA public key
                        data = encrypter.encryptData(aesKey.getEncoded(), modelData.mEncryptionKey);
                    } catch (Exception e) {
                        CALog.e("Error in generating Symmetric keys for the encryption : Falling back to non encrypted data: " +e);
                        return data;
                    }

                    try {
                        if (isHeaderEvent) {
                            modifiedHeaderEvent = modifyHeaderForEncryption(encrypterDTO.getEventData());

                            // Fill "v" with encrypted data
                            bytes = modifiedHeaderEvent.get("v").toString().getBytes("utf-8");
                            modifiedHeaderEvent.put("v", aesEncrypter.encryptData(bytes, aesKey));

                            // fill 'k' element with encrypted key with RSA
                            modifiedHeaderEvent.put("k", data);

                            encryptedEventData = modifiedHeaderEvent;
                        } else {
                            // Write v element
                            encryptedEventData.put("v", aesEncrypter.encryptData(eventData.toString().getBytes("utf-8"), aesKey));

                            // write key element
                            encryptedEventData.put("k", data);
                        }
                    } catch (Exception e) {
                        CALog.e("Exception while encrypting data with AES" + e, e);
                    }
                }
                data = encryptedEventData.toString();
            } else {
                CALog.e("Invalid encrypt() call : isSecureMode=" + modelData.mSecureMode + " Algo=" + modelData.mEncryptionAlgorithm);
            }
        }
        return data;
    }

    @Override
    public void updateModel(Object model) {
        if (model instanceof MDOSecurityManagerModel)
            modelData = (MDOSecurityManagerModel)model;
    }
}
