/*
 * Pulls one field out of the first "code;status | a-b (message);" record found in a response
 * string, chosen by column index.
 */
package br.gov.norneto.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ResponseParser {
    public static String extractField(String input, int column) {
        // Regex para formato: Código;Status | CV (Mensagem);
        Pattern pattern = Pattern.compile("([^;]+);(\\d{3}) \\| (\\d+-\\d+) \\(([^)]+)\\);");
        Matcher matcher = pattern.matcher(input);

        // Example: "X1;200 | 12-34 (ok);" gives column 0 "X1", 1 "200", 2 "12-34" and 3 "ok"; no
        // match, or any other column, yields null.
        if (matcher.find()) {
            switch (column) {
                case 0:
                    return matcher.group(1);
                case 1:
                    return matcher.group(2);
                case 2:
                    return matcher.group(3);
                case 3:
                    return matcher.group(4);
                default:
                    return null;
            }
        } else {
            return null;
        }
    }
}
