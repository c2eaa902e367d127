package br.gov.norneto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class BarcodeUtilsTest {
    @Test
    public void convenioBarcodeGivesItsTypedLine() {
        assertEquals("836200000013234500861237456789012022512160000018",
                BarcodeUtils.extractConvenioCode("83620000001234500861234567890120251216000001"));
    }

    @Test
    public void wrongCheckDigitGivesNothing() {
        assertNull(BarcodeUtils.extractConvenioCode("83630000001234500861234567890120251216000001"));
    }

    @Test
    public void barcodeShorterThan44DigitsThrows() {
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> BarcodeUtils.extractConvenioCode("8362000000123450086123456789012025121600000"));
    }
}
