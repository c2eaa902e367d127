/*
 * Holds objects in a process-wide static map so they can be handed between components by string
 * key instead of inside an intent. Each key can be read back only once, because retrieve removes
 * it and later calls get null.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataHolder {
    private static Map<String, Object> data = new HashMap<>();

    private static String generateRandomId() {
        return UUID.randomUUID().toString();
    }

    public static void save(String key, Object value) {
        data.put(key, value);
    }

    public static String save(Object value) {
        String key = generateRandomId();
        data.put(key, value);
        return key;
    }

    public static Object retrieve(String key) {
        Object value = data.get(key);
        data.remove(key);
        return value;
    }
}
