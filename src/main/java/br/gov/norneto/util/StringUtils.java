package br.gov.norneto.util;

public abstract class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * Escapes the value for a JavaScript string literal: backslashes, line breaks and the quote
     * that closes it, double when doubleQuoted, else single. Null gives "".
     */
    public static String escapeForJs(String value, boolean doubleQuoted) {
        if (value == null) {
            return "";
        }
        String escaped = value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
        return doubleQuoted ? escaped.replace("\"", "\\\"") : escaped.replace("'", "\\'");
    }

    /**
     * True for the collection slips (arrecadação/convênio) whose barcode starts with "8", which
     * BarcodeUtils.extractConvenioCode reads; other barcodes go to extractTaxPaymentData.
     */
    public static boolean isBoletoBarcode(String barcode) {
        return !isEmpty(barcode) && barcode.startsWith("8");
    }
}
