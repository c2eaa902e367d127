/*
 * Checks the text helpers reached through TextProcessingUtils' Companion: zip codes, dates, accent
 * and punctuation stripping, keyword search, and extraction between two patterns. Each test calls
 * the helpers with fixed strings and compares the results, so the tests share no state.
 */
package br.gov.zenbenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class TextProcessingUtilsTest {
    /**
     * The helpers are called on the Companion instance, and keeping it in one constant lets each
     * call read like a static call.
     */
    private static final TextProcessingUtils.Companion UTILS = TextProcessingUtils.Companion;

    @Test
    public void zipCodeWithEightDigitsIsFormattedAndOthersStayAsRead() {
        // "CEP 60.000000" has eight digits once the letters, space and dot are dropped, so they
        // are split five and three around a hyphen.
        assertEquals("60000-000", UTILS.formatZipCode("CEP 60.000000"));
        // Four digits are not eight, so the input comes back unchanged rather than padded or
        // rejected.
        assertEquals("1234", UTILS.formatZipCode("1234"));
        // Blank input yields null, the same as null input.
        assertNull(UTILS.formatZipCode(" "));
        assertNull(UTILS.formatZipCode(null));
    }

    @Test
    public void datesInEachFormatBecomeDayMonthYear() {
        // Single-digit day and month are padded with a zero, and the day stays first.
        assertEquals("01/02/2020", UTILS.formatDateString("1/2/2020"));
        // Year-month-day order is turned around into day/month/year.
        assertEquals("15/03/2020", UTILS.formatDateString("2020-03-15"));
        // Eight digits with no separators are read as year, month and day.
        assertEquals("15/03/2020", UTILS.formatDateString("20200315"));
        // A date inside other text; two-digit years above 50 are 19xx, the rest 20xx.
        assertEquals("05/06/1951", UTILS.formatDateString("nasc. 5.6.51"));
        // 50 is not above 50, so this is the boundary case that lands in 2050.
        assertEquals("05/06/2050", UTILS.formatDateString("5.6.50"));
        assertEquals("15/03/1985", UTILS.formatDateString("15/03/85"));
        // Text with no date in it comes back as it was, while an empty string gives null.
        assertEquals("sem data", UTILS.formatDateString("sem data"));
        assertNull(UTILS.formatDateString(""));
    }

    @Test
    public void normalizedTextHasNoAccentsCaseOrPunctuation() {
        // Expected result: trimmed and lower-cased, with accents and punctuation gone, so "Nº"
        // ends up as plain "n".
        assertEquals("carteira de habilitacao n 12", UTILS.normalizeText("  Carteira de HABILITAÇÃO, Nº 12! "));
        // removeAccents keeps the case, unlike normalizeText.
        assertEquals("Joao", UTILS.removeAccents("João"));
    }

    @Test
    public void keywordsMatchIgnoringAccentsAndCase() {
        // The keywords themselves carry accents and mixed case, so both sides must be normalised
        // before they are compared.
        List<String> keywords = List.of("Habilitação", "cnh");
        assertTrue(UTILS.containsAnyKeyword("CARTEIRA NACIONAL DE HABILITACAO", keywords));
        assertFalse(UTILS.containsAnyKeyword("REGISTRO GERAL", keywords));
        // An empty keyword list matches nothing, even text equal to a likely keyword.
        assertFalse(UTILS.containsAnyKeyword("CNH", Collections.emptyList()));
    }

    @Test
    public void textBetweenTwoPatternsOrNone() {
        // The start pattern is lower case and the text is upper case, so the start is matched
        // ignoring case; the space after the colon is trimmed; the end pattern is a regex for a
        // newline followed by RG.
        assertEquals("Maria Silva", UTILS.extractBetween("NOME: Maria Silva\nRG: 123", "nome:", "\\nRG"));
        // If the end pattern is not found, the result is null rather than the rest of the text.
        assertNull(UTILS.extractBetween("NOME: Maria Silva", "nome:", "\\nRG"));
    }
}
