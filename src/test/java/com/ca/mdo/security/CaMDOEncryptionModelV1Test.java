/*
 * Checks that CaMDOEncryptionModelV1.encrypt returns null, rather than the event data in plain
 * form, when the settings carry no public key to encrypt its AES key with.
 */
package com.ca.mdo.security;

import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaMDOEncryptionModelV1Test {

    @Test
    public void noEventIsSentInPlainWhenTheAesKeyCannotBeEncrypted() throws Exception {
        MDOSecurityManagerModel settings = new MDOSecurityManagerModel();
        settings.mSecureMode = true;
        settings.mEncryptionAlgorithm = "RSA";
        settings.mKeySize = 2048;
        // No public key given yet, so the AES key cannot be encrypted.
        CaMDOEncryptionModelV1 model = new CaMDOEncryptionModelV1(settings);
        // The AES key is set before encrypt is called, so the test reaches the step where that key
        // must be encrypted.
        model.setGlobalKey();
        CaMDOEncrypterDTO dto = new CaMDOEncrypterDTO();
        dto.setEventData(new JSONObject().put("data", "login"));
        dto.setType("evt");

        // Null is the whole result, and the event's JSON is returned in no form.
        assertNull(model.encrypt(dto));
    }
}
