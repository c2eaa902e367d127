/*
 * Robolectric tests pin how PixKeyUtils classifies a raw Pix key and formats it for display. A key
 * is read as CPF or CNPJ by digit count and check digits, or else as a phone number, an e-mail or
 * a random EVP key, and null is returned for anything that fits none.
 */
package br.gov.norneto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.gov.norneto.model.enums.TipoChavePix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PixKeyUtilsTest {

    @Test
    public void detectsAndFormatsEachKeyType() {
        assertEquals(TipoChavePix.CPF_CNPJ, PixKeyUtils.detectKeyType("52998224725"));
        assertEquals("529.982.247-25", PixKeyUtils.formatKey("52998224725", TipoChavePix.CPF_CNPJ));
        // A punctuated CNPJ is accepted as well as bare digits.
        assertEquals(TipoChavePix.CPF_CNPJ, PixKeyUtils.detectKeyType("11.222.333/0001-81"));
        assertEquals("11.222.333/0001-81", PixKeyUtils.formatKey("11222333000181", TipoChavePix.CPF_CNPJ));
        assertEquals(TipoChavePix.PHONE, PixKeyUtils.detectKeyType("+5511987654321"));
        // The +55 prefix is dropped and the rest is grouped as area code and number.
        assertEquals("(11) 98765-4321", PixKeyUtils.formatKey("+5511987654321", TipoChavePix.PHONE));
        assertEquals(TipoChavePix.EMAIL, PixKeyUtils.detectKeyType("cliente@banco.com.br"));
        assertEquals(TipoChavePix.EVP, PixKeyUtils.detectKeyType("123e4567-e89b-12d3-a456-426614174000"));
        // An e-mail is returned unchanged.
        assertEquals("cliente@banco.com.br", PixKeyUtils.formatKey("cliente@banco.com.br", TipoChavePix.EMAIL));
    }

    @Test
    public void malformedKeysAreNotDetected() {
        // This is the valid CNPJ with only its last digit changed, so the check digit rejects it.
        assertNull(PixKeyUtils.detectKeyType("11222333000182"));
        // A run of one repeated digit is rejected.
        assertNull(PixKeyUtils.detectKeyType("11111111111111"));
        assertNull(PixKeyUtils.detectKeyType("cliente@"));
        // Uppercase hex is not taken as an EVP key.
        assertNull(PixKeyUtils.detectKeyType("123E4567-E89B-12D3-A456-426614174000"));
        assertNull(PixKeyUtils.detectKeyType(""));
        assertNull(PixKeyUtils.detectKeyType(null));
    }

    @Test
    public void elevenDigitsFailingTheCpfCheckAreAPhone() {
        // 52998224725 is a valid CPF. Changing its last digit makes the check fail, and eleven
        // digits that are not a CPF fall through to phone.
        assertEquals(TipoChavePix.PHONE, PixKeyUtils.detectKeyType("52998224724"));
    }
}
