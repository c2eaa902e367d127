/*
 * Plain JUnit tests pin how 44-digit payment barcodes are told apart and rewritten.
 * StringUtils.isBoletoBarcode decides the route, and BarcodeUtils turns a barcode into a longer
 * digit line, or returns null when a check or prefix fails.
 */
package br.gov.norneto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeUtilsTest {

    private static final String CONVENIO = "81650000001234500101234567890123456789012345";
    private static final String TAX = "15815202401234567891234567890123456789012345";

    @Test
    public void collectionSlipIsRoutedToConvenioAndGetsItsFourBlockDigits() {
        assertTrue(StringUtils.isBoletoBarcode(CONVENIO));
        // The barcode is cut into four 11-digit blocks: 81650000001, 23450010123, 45678901234 and
        // 56789012345. Each block gains one digit (2, 8, 5 and 6), giving 48 digits.
        assertEquals("816500000012234500101238456789012345567890123456",
                BarcodeUtils.extractConvenioCode(CONVENIO));
    }

    @Test
    public void taxSlipIsRoutedToTaxPaymentAndGetsItsCommunicationCode() {
        assertFalse(StringUtils.isBoletoBarcode(TAX));
        assertEquals("15811234506789012345767890123457520240123456789",
                BarcodeUtils.extractTaxPaymentData(TAX));
    }

    @Test
    public void wrongCheckDigitOrPrefixGivesNull() {
        // Only the fourth digit differs from CONVENIO.
        assertNull(BarcodeUtils.extractConvenioCode("81640000001234500101234567890123456789012345"));
        // A tax barcode does not pass the convenio prefix test.
        assertNull(BarcodeUtils.extractConvenioCode(TAX));
        assertNull(BarcodeUtils.extractTaxPaymentData("15816202401234567891234567890123456789012345"));
        assertFalse(StringUtils.isBoletoBarcode(null));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void shortBarcodeThrows() {
        // A 10-digit input is expected to end in the index exception rather than in null.
        BarcodeUtils.extractConvenioCode("8165000000");
    }
}
