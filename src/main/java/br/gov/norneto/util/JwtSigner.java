/*
 * Builds a compact HS256 JSON Web Token around one string. The token has a fixed header, a payload
 * holding the string under "data" and the issue time under "iat", and an HMAC-SHA256 signature
 * over those two parts. The JSON parts and the signature all go through the same base64url
 * encoder, and the three pieces are joined with dots.
 */
package br.gov.norneto.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the login page's parameters as an HS256 JWT (tokenPost), claims "data" and "iat".
 */
public class JwtSigner {

    /**
     * The HMAC key, used as its UTF-8 bytes on every call.
     */
    private static final String signingKey = "JWT_KEY_PLACEHOLDER";

    public String createSignedJwt(String data) throws GeneralSecurityException, JSONException {
        String header = encode(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString());
        // iat is in whole seconds because integer division drops the milliseconds: 12345 ms gives
        // 12.
        String payload = encode(new JSONObject().put("data", data)
                .put("iat", System.currentTimeMillis() / 1000).toString());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The MAC covers the encoded header and payload joined by a dot, exactly the text before
        // the last dot of the result, so a verifier recomputes it over those same bytes.
        byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + encode(signature);
    }

    private static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(byte[] bytes) {
        // Uses the URL-safe alphabet with no padding and no line breaks, the form JWT segments
        // take.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
