/*
 * Robolectric tests exercise DocumentInfoExtractor at two levels. One test renders a card image
 * and runs the full recognition path; the rest call its private text steps by reflection with
 * ready-made text. They pin the document type chosen from a hint or from the text, and the fields
 * each type's reader picks out after labels or by shape. They also pin how dates and numbers are
 * normalised, and that a field missing from the text is left null or absent from the additional
 * map.
 */
package br.gov.zenbenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import br.gov.zenbenix.DocumentInfoExtractor.DocumentInfo;
import br.gov.zenbenix.DocumentInfoExtractor.DocumentType;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The extractor's reading of a document picture, and its rules on recognised text with and without each field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentInfoExtractorTest {
    /**
     * One extractor per test instance serves both the reflective calls and the image test.
     */
    private final DocumentInfoExtractor extractor = new DocumentInfoExtractor();

    private Object call(String name, String... args) throws Exception {
        // Every parameter is taken to be a String, one per argument, so only methods whose
        // parameters are all Strings, in exactly that count, can be reached.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = DocumentInfoExtractor.class.getDeclaredMethod(name, types);
        // The targets are not public, so access is opened before invoking.
        method.setAccessible(true);
        return method.invoke(extractor, (Object[]) args);
    }

    private DocumentInfo identification(String text) throws Exception {
        return (DocumentInfo) call("extractIdentificationInfo", text);
    }

    @Test
    public void documentPictureIsReadAndItsTypeAndFieldsFound() throws Exception {
        // Native graphics mode draws real pixels, so the text below is actually present in the
        // bitmap for recognition to read.
        Bitmap card = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.MONOSPACE);
        String[] lines = {"REGISTRO GERAL", "CPF: 123.456.789-01", "DATA DE NASCIMENTO: 15/03/1985"};
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 120, 230 and 340 px, 110 px apart, which keeps 40 px text lines
            // clear of each other.
            canvas.drawText(lines[i], 60, 120 + i * 110, paint);
        }
        // Recognition answers on the main thread while the extractor waits off it.
        FutureTask<DocumentInfo> reading = new FutureTask<>(
                () -> extractor.extractDocumentInfo(RuntimeEnvironment.getApplication(), card, ""));
        new Thread(reading).start();
        // This polls for up to 60 s, idling every 20 ms. If time runs out, get below throws
        // TimeoutException after one more second, so a stall fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60_000;
        while (!reading.isDone() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        DocumentInfo info = reading.get(1, TimeUnit.SECONDS);

        assertEquals(DocumentType.IDENTIFICATION, info.getDocumentType());
        assertEquals("123.456.789-01", info.getCpf());
        assertEquals("15/03/1985", info.getBirthDate());
    }

    @Test
    public void typeComesFromTheHintElseFromTheText() throws Exception {
        // A hint naming a type wins even when the text names another.
        assertEquals(DocumentType.DRIVERS_LICENSE, call("determineDocumentType", "CNH_FRENTE", "REGISTRO GERAL"));
        assertEquals(DocumentType.PROOF_OF_RESIDENCE, call("determineDocumentType", "FotoComprovanteEndereco", ""));
        // Matching on the text ignores case.
        assertEquals(DocumentType.IDENTIFICATION, call("determineDocumentType", "", "Registro Geral"));
        assertEquals(DocumentType.DRIVERS_LICENSE, call("determineDocumentType", "", "CARTEIRA NACIONAL DE HABILITAÇÃO"));
        // An issuing-agency line added to the licence text does not change the result.
        assertEquals(DocumentType.DRIVERS_LICENSE,
                call("determineDocumentType", "", "CARTEIRA NACIONAL DE HABILITAÇÃO\nÓRGÃO EMISSOR: DETRAN"));
        assertEquals(DocumentType.PASSPORT, call("determineDocumentType", "", "PASSPORT"));
        assertEquals(DocumentType.PROOF_OF_RESIDENCE, call("determineDocumentType", "", "Comprovante de residência"));
        // The word alone is not enough; the residence wording is needed.
        assertEquals(DocumentType.UNKNOWN, call("determineDocumentType", "", "COMPROVANTE"));
    }

    @Test
    public void identificationFieldsAreReadAfterTheirLabels() throws Exception {
        // Each value follows its label, except the CPF line, which has no label and is found by
        // its shape.
        DocumentInfo info = identification("NOME: MARIA SILVA SANTOS\n"
                + "123.456.789-01\n"
                + "DATA DE NASCIMENTO: 15.03.1985\n"
                + "DATA DE EMISSÃO: 10-01-2020\n"
                + "RG: 12345678\n"
                + "ÓRGÃO EXPEDIDOR: SSP/CE\n"
                + "1\n"
                + "NATURALIDADE: FORTALEZA\n"
                + "2\n"
                + "PROFISSÃO: PROFESSORA");
        assertEquals(DocumentType.IDENTIFICATION, info.getDocumentType());
        assertEquals("MARIA SILVA SANTOS", info.getName());
        assertEquals("123.456.789-01", info.getCpf());
        // Dots and dashes in dates come back as slashes, so 15.03.1985 becomes 15/03/1985.
        assertEquals("15/03/1985", info.getBirthDate());
        assertEquals("10/01/2020", info.getIssueDate());
        assertEquals("12345678", info.getRegistrationNumber());
        assertEquals("SSP/CE", info.getIssuingAgency());
        // The state is the part of the issuing agency after the slash: SSP/CE gives CE.
        assertEquals("CE", info.getIssuingState());
        assertEquals("FORTALEZA", info.getNaturalness());
        // A field with no DocumentInfo getter lands in the additional map, here under profissao.
        assertEquals("PROFESSORA", info.getAdditionalFields().get("profissao"));
    }

    @Test
    public void identificationFallbacksFindUnlabelledFields() throws Exception {
        DocumentInfo info = identification("Maria Silva Santos\n"
                + "DOCUMENTO 98765432\n"
                + "CPF 123456.789-01\n"
                + "PAI: JOSE\n"
                + "MAE: ANA\n"
                + "SP BA");
        // With no NOME label, the first line is taken as the name.
        assertEquals("Maria Silva Santos", info.getName());
        // DOCUMENTO is also accepted before the registration number.
        assertEquals("98765432", info.getRegistrationNumber());
        // A CPF missing its first dot comes back fully punctuated.
        assertEquals("123.456.789-01", info.getCpf());
        // The PAI and MÃE patterns come first: the value runs over the next line's label.
        assertEquals("JOSE\nMAE", info.getFiliation());
        // States are tried in their list's order, not the text's.
        assertEquals("BA", info.getIssuingState());
    }

    @Test
    public void identificationWithoutFieldsLeavesThemEmpty() throws Exception {
        // These digit runs are too short to be a CPF or a registration number.
        DocumentInfo info = identification("1234 5678\n00");
        assertNull(info.getName());
        assertNull(info.getFiliation());
        assertNull(info.getBirthDate());
        assertNull(info.getIssueDate());
        assertNull(info.getRegistrationNumber());
        assertNull(info.getIssuingAgency());
        assertNull(info.getIssuingState());
        assertNull(info.getCpf());
        assertNull(info.getNaturalness());
        // An absent field leaves no key at all, not a key with a null value.
        assertFalse(info.getAdditionalFields().containsKey("profissao"));
    }

    @Test
    public void driversLicenseHasCategoryAndExpiryOnlyWhenPrinted() throws Exception {
        DocumentInfo info = (DocumentInfo) call("extractDriversLicenseInfo",
                "CATEGORIA: AB\nVALIDADE: 10/01/2030\nNº REGISTRO: 0123456789");
        assertEquals("AB", info.getCategory());
        assertEquals("10/01/2030", info.getAdditionalFields().get("dataValidade"));
        assertEquals("0123456789", info.getRegistrationNumber());
        // The short label CAT. HAB. also marks the category.
        assertEquals("AB", ((DocumentInfo) call("extractDriversLicenseInfo", "CAT. HAB. AB")).getCategory());

        DocumentInfo without = (DocumentInfo) call("extractDriversLicenseInfo", "12345");
        assertNull(without.getCategory());
        assertFalse(without.getAdditionalFields().containsKey("dataValidade"));
    }

    @Test
    public void passportNumberFromItsLabelOrItsShape() throws Exception {
        DocumentInfo labelled = (DocumentInfo) call("extractPassportInfo", "PASSAPORTE: FZ123456");
        assertEquals("FZ123456", labelled.getRegistrationNumber());
        // The labelled number is kept twice: as the registration number and as passportNumber.
        assertEquals("FZ123456", labelled.getAdditionalFields().get("passportNumber"));
        DocumentInfo without = (DocumentInfo) call("extractPassportInfo", "12");
        // Two digits match neither the label nor the number shape.
        assertNull(without.getRegistrationNumber());
        assertFalse(without.getAdditionalFields().containsKey("passportNumber"));
    }

    @Test
    public void proofOfResidenceFields() throws Exception {
        DocumentInfo info = (DocumentInfo) call("extractProofOfResidenceInfo",
                "Rua das Flores, 100\n"
                        + "CEP 60000000\n"
                        + "CIDADE: FORTALEZA\n"
                        + "0\n"
                        + "VENCIMENTO: 15/01/2023\n"
                        + "VALOR: 100,00");
        // The street line is found without a label.
        assertEquals("Rua das Flores, 100", info.getAddress());
        // An 8-digit CEP gets its dash: 60000000 becomes 60000-000.
        assertEquals("60000-000", info.getZipCode());
        assertEquals("FORTALEZA", info.getCity());
        // No emission date on the bill: its due date stands in.
        assertEquals("15/01/2023", info.getIssueDate());
        // The amount keeps its decimal comma.
        assertEquals("100,00", info.getAdditionalFields().get("valor"));

        DocumentInfo without = (DocumentInfo) call("extractProofOfResidenceInfo", "CONTA");
        assertNull(without.getAddress());
        assertNull(without.getZipCode());
        assertNull(without.getCity());
        assertNull(without.getIssueDate());
        assertFalse(without.getAdditionalFields().containsKey("valor"));
        // Besides valor, no numeroConta key appears when the text holds no account number.
        assertFalse(without.getAdditionalFields().containsKey("numeroConta"));
    }
}
