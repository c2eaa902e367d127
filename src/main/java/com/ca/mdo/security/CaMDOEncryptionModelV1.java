package com.ca.mdo.security;

import com.ca.mdo.CALog;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * V1 encryption model
 */
public class CaMDOEncryptionModelV1 implements CaMDOEncryptionModel{

    private MDOSecurityManagerModel modelData;
    private SecretKey globalKey = null;
    private String encryptedSecretKey = null;

    public CaMDOEncryptionModelV1(MDOSecurityManagerModel model) {
        modelData = model;
    }

    /**
     * This method will create the following eventData for Header data to support encryption
     * data = { "v" : {header data without "ckv"},
     * 			 "ckv": ckv value of the header
     *              }
     * @param eventData
     *        Original event Data
     */
    private JSONObject modifyHeaderForEncryption(JSONObject eventData) throws JSONException {

        JSONObject modifiedHeaderEvent = new JSONObject();

        // Fill ckv object
        modifiedHeaderEvent.put("ckv", eventData.get("ckv"));
        // Remove it from header
        eventData.remove("ckv");

        // Fill v object
        modifiedHeaderEvent.put("v", eventData);

        return modifiedHeaderEvent;
    }

    /**
     * encrypt the event data
     *
     * @param encrypterDTO - event data to be encrypted and event type
     * @return encrypted string from event data, or null in secure mode when no encrypted AES key
     *         is at hand
     */
    @Override
    public String encrypt(CaMDOEncrypterDTO encrypterDTO){
        JSONObject eventData = encrypterDTO.getEventData();
        String data = eventData.toString();

        if (modelData.mSecureMode == true && encryptedSecretKey != null) {
            JSONObject encryptedEventData;
            JSONObject modifiedHeaderEvent;
            encryptedEventData = new JSONObject();

            boolean isHeader = "hdr".equals(encrypterDTO.getType());
            /* Encrypt the event data */
            /* Normal and Header encryption uses AES */
            byte[] bytes;
            AESEncrypter encrypter = AESEncrypter.getInstance();
            try {
                if (isHeader) {
                    modifiedHeaderEvent = modifyHeaderForEncryption(encrypterDTO.getEventData());
                    bytes = modifiedHeaderEvent.get("v").toString().getBytes("utf-8");
                    modifiedHeaderEvent.put("v", encrypter.encryptData(bytes, globalKey));

                    // fill 'gk' in Header Event
                    modifiedHeaderEvent.put("gk", encryptedSecretKey);
                    encryptedEventData = modifiedHeaderEvent;
                } else {
                    bytes = eventData.toString().getBytes("utf-8");
                    data = encrypter.encryptData(bytes, globalKey);
                    encryptedEventData.put("v", data);
                }
            } catch (Exception e) {
                CALog.e("Exception while encrypting data with RSA" + e, e);
            }
            data = encryptedEventData.toString();
        } else if (modelData.mSecureMode == true) {
            // Without an encrypted key the event cannot be sent encrypted, so none is sent.
            CALog.e("Skipping V1 encryption since encryptedSecretKey is null");
            data = null;
        }
        return data;
    }

    public String encryptAESKey(SecretKey aesKey) {
        try {
            return RSAEncrypter.getInstance().encryptData(aesKey.getEncoded(), modelData.mEncryptionKey);
        } catch (Exception e) {
            CALog.e("Error encrypting AESKey " + e);
            return null;
        }
    }

    /**
     * Generate a new global AES key and encrypt it using the RSA key
     */
    public void setGlobalKey(){
        if (modelData.mSecureMode == true) {
            globalKey = AESEncrypter.getInstance().generateSymmetricKey();
            encryptedSecretKey = encryptAESKey(globalKey);
        }
    }

    @Override
    public void updateModel(Object model) {
        if (model instanceof MDOSecurityManagerModel)
            modelData = (MDOSecurityManagerModel)model;
    }
}
