/*
 * Runs on-device text recognition on a photo of a document and pulls identity or address fields
 * out of the recognized text using keyword regexes. extractDocumentInfo is the only entry point.
 * recognizeText turns the bitmap into newline-separated lines. determineDocumentType picks a type
 * from the caller's hint, or from keywords in the text when the hint says nothing. One builder per
 * type then fills a DocumentInfo from the shared field extractors. Each extractor tries labelled
 * patterns in list order, returns the first match, and otherwise scans line by line. Nothing is
 * kept between calls: each call creates its own recognizer client and compiles its own patterns.
 */
package br.gov.zenbenix

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import br.gov.zenbenix.utils.TextProcessingUtils
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

/**
 * Classe responsável por extrair informações textuais de documentos de identificação usando OCR.
 * Analisa imagens de documentos e extrai dados como nome, filiação, datas, etc.
 */
class DocumentInfoExtractor {

    companion object {
        /**
         * Log tag for the failure and interruption messages written by recognizeText.
         */
        private const val TAG = "DocumentInfoExtractor"
    }

    /**
     * Definições de tipos de documentos suportados
     */
    enum class DocumentType {
        IDENTIFICATION, // RG/Identidade
        DRIVERS_LICENSE, // CNH/Carteira Motorista
        PASSPORT, // Passaporte
        PROOF_OF_RESIDENCE, // Comprovante de Residência
        /**
         * Returned when neither the hint nor the text matches; extractDocumentInfo then returns a
         * DocumentInfo with every field left at its default.
         */
        UNKNOWN // Documento não identificado
    }

    /**
     * Classe que armazena os dados extraídos do documento
     */
    data class DocumentInfo(
        val documentType: DocumentType = DocumentType.UNKNOWN,
        val name: String? = null,
        val filiation: String? = null,
        val birthDate: String? = null,
        val issueDate: String? = null,
        val registrationNumber: String? = null,
        val issuingAgency: String? = null,
        val issuingState: String? = null,
        val zipCode: String? = null,
        val address: String? = null,
        val city: String? = null,
        val category: String? = null,
        val naturalness: String? = null,
        val cpf: String? = null,
        val additionalFields: Map<String, String> = mapOf()
    )

    /**
     * Método principal para extrair informações do documento
     */
    fun extractDocumentInfo(
        context: Context,
        bitmap: Bitmap,
        documentTypeHint: String
    ): DocumentInfo {
        // Primeiro, processar a imagem com ML Kit para extrair o texto
        val extractedText = recognizeText(bitmap)

        // Determinar o tipo de documento com base na dica e no texto
        val documentType = determineDocumentType(documentTypeHint, extractedText)

        // Extrair informações específicas com base no tipo de documento
        return when (documentType) {
            // The chosen builder decides which fields can be non-null: only the CNH builder sets
            // category, only the proof-of-residence builder sets zipCode, address and city, and
            // the passport builder never sets cpf.
            DocumentType.IDENTIFICATION -> extractIdentificationInfo(extractedText)
            DocumentType.DRIVERS_LICENSE -> extractDriversLicenseInfo(extractedText)
            DocumentType.PASSPORT -> extractPassportInfo(extractedText)
            DocumentType.PROOF_OF_RESIDENCE -> extractProofOfResidenceInfo(extractedText)
            else -> DocumentInfo(documentType = DocumentType.UNKNOWN)
        }
    }

    /**
     * Reconhece o texto na imagem usando ML Kit
     */
    private fun recognizeText(bitmap: Bitmap): String {
        // The latch turns ML Kit's asynchronous task into a blocking call. await returns only
        // after the success or the failure listener counts it down, so the calling thread waits
        // until recognition has finished.
        val latch = CountDownLatch(1)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // The bitmap is handed over with a rotation of 0 degrees, so it is read exactly as it is
        // oriented.
        val image = InputImage.fromBitmap(bitmap, 0)

        // The result stays empty when recognition fails or the wait is interrupted. With empty
        // text, determineDocumentType can only succeed through the hint; otherwise it returns
        // UNKNOWN.
        var result = ""
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                result = processTextBlocks(visionText)
                latch.countDown()
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Text recognition failed: ${e.message}")
                latch.countDown()
            }

        try {
            latch.await()
        } catch (e: InterruptedException) {
            // The interruption is only logged, and the method returns whatever result holds at
            // that moment.
            Log.e(TAG, "Text recognition was interrupted: ${e.message}")
        }

        return result
    }

    /**
     * Processa os blocos de texto reconhecidos
     */
    private fun processTextBlocks(text: Text): String {
        // Each recognized line ends with "\n" and each block gets one more "\n", so blocks are
        // separated by a blank line. For example, block lines "NOME" and "JOAO SILVA" become
        // "NOME\nJOAO SILVA\n\n". The line-based fallbacks split on "\n". The labelled patterns
        // use [:\s]+ and \s inside their captures, and since \s includes newlines, they can run
        // across these breaks.
        val sb = StringBuilder()
        for (block in text.textBlocks) {
            for (line in block.lines) {
                sb.append(line.text).append("\n")
            }
            sb.append("\n")
        }
        return sb.toString()
    }

    /**
     * Determina o tipo de documento com base na dica e no texto
     */
    private fun determineDocumentType(hint: String, text: String): DocumentType {
        // Verificar a dica primeiro
        val typeFromHint = when {
            // The hint is checked before the text and without regard to case, and the first
            // matching branch wins, so a hint containing both "CNH" and "Identidade" gives
            // IDENTIFICATION.
            hint.contains("Identidade", true) -> DocumentType.IDENTIFICATION
            hint.contains("CNH", true) -> DocumentType.DRIVERS_LICENSE
            hint.contains("Passaporte", true) -> DocumentType.PASSPORT
            hint.contains("Comprovante", true) && hint.contains("Endereco", true) -> DocumentType.PROOF_OF_RESIDENCE
            hint.contains("FotoComprovanteEndereco", true) -> DocumentType.PROOF_OF_RESIDENCE
            hint.contains("ComprovanteEndereco", true) -> DocumentType.PROOF_OF_RESIDENCE
            else -> null
        }

        if (typeFromHint != null) {
            return typeFromHint
        }

        // Se a dica não for conclusiva, analisar o texto reconhecido
        val normalizedText = TextProcessingUtils.normalizeText(text)

        // Checked in order, so text containing both "identidade" and "cnh" becomes IDENTIFICATION.
        // These keywords are lowercase and unaccented, so they match only the form that
        // normalizeText produces. "rg" must stand as a word, not inside "orgao" or "energia".
        return when {
            normalizedText.contains("identidade") ||
                    Regex("\\brg\\b").containsMatchIn(normalizedText) ||
                    normalizedText.contains("registro geral") -> DocumentType.IDENTIFICATION

            normalizedText.contains("carteira nacional") ||
                    normalizedText.contains("habilitacao") ||
                    normalizedText.contains("cnh") ||
                    normalizedText.contains("carteira de motorista") -> DocumentType.DRIVERS_LICENSE

            normalizedText.contains("passaporte") ||
                    normalizedText.contains("passport") -> DocumentType.PASSPORT

            // A proof of residence needs "comprovante" plus at least one of the listed words, so a
            // page that only mentions "cep" stays UNKNOWN.
            normalizedText.contains("comprovante") &&
                    (normalizedText.contains("residencia") ||
                            normalizedText.contains("endereco") ||
                            normalizedText.contains("fatura") ||
                            normalizedText.contains("conta de") ||
                            normalizedText.contains("cep")) -> DocumentType.PROOF_OF_RESIDENCE

            else -> DocumentType.UNKNOWN
        }
    }

    /**
     * Extrai informações específicas de um RG/Identidade
     */
    private fun extractIdentificationInfo(text: String): DocumentInfo {
        // Each field is searched independently in the whole text, and a field no pattern finds
        // stays null. Raw dates such as "01/02/1990", or null when none was found, are passed to
        // TextProcessingUtils.formatDateString.
        return DocumentInfo(
            documentType = DocumentType.IDENTIFICATION,
            name = extractName(text),
            filiation = extractFiliation(text),
            birthDate = TextProcessingUtils.formatDateString(extractBirthDate(text)),
            issueDate = TextProcessingUtils.formatDateString(extractIssueDate(text)),
            registrationNumber = extractRegistrationNumber(text),
            issuingAgency = extractIssuingAgency(text),
            issuingState = extractIssuingState(text),
            cpf = extractCPF(text),
            naturalness = extractNaturalness(text),
            additionalFields = mutableMapOf<String, String>().apply {
                // The profession goes into the map only when text follows the label; otherwise
                // additionalFields stays empty.
                extractedNonEmptyField(text, "PROFISSÃO", "profissao")?.let { put("profissao", it) }
            }
        )
    }

    /**
     * Extrai informações específicas de uma CNH
     */
    private fun extractDriversLicenseInfo(text: String): DocumentInfo {
        // additionalFields holds "dataValidade" only when an expiry date is found, because
        // filterValues drops the null entry. The date is stored as written on the document and is
        // not passed through formatDateString.
        return DocumentInfo(
            documentType = DocumentType.DRIVERS_LICENSE,
            name = extractName(text),
            filiation = extractFiliation(text),
            birthDate = TextProcessingUtils.formatDateString(extractBirthDate(text)),
            issueDate = TextProcessingUtils.formatDateString(extractIssueDate(text)),
            registrationNumber = extractRegistrationNumber(text),
            issuingAgency = extractIssuingAgency(text),
            issuingState = extractIssuingState(text),
            cpf = extractCPF(text),
            category = extractCategory(text),
            additionalFields = mapOf(
                "dataValidade" to extractExpiryDate(text)
            ).filterValues { it != null } as Map<String, String>
        )
    }

    /**
     * Extrai informações específicas de um Passaporte
     */
    private fun extractPassportInfo(text: String): DocumentInfo {
        // registrationNumber prefers a labelled registration number and falls back to the passport
        // number, so the same value can appear both there and under "passportNumber". A blank
        // passport number is replaced by "" and then filtered out of the map.
        return DocumentInfo(
            documentType = DocumentType.PASSPORT,
            name = extractName(text),
            filiation = extractFiliation(text),
            birthDate = TextProcessingUtils.formatDateString(extractBirthDate(text)),
            issueDate = TextProcessingUtils.formatDateString(extractIssueDate(text)),
            registrationNumber = extractRegistrationNumber(text) ?: extractPassportNumber(text),
            issuingAgency = extractIssuingAgency(text),
            issuingState = extractIssuingState(text),
            additionalFields = mapOf(
                "passportNumber" to (extractPassportNumber(text) ?: "")
            ).filterValues { it.isNotBlank() }
        )
    }

    /**
     * Extrai informações específicas de um Comprovante de Residência
     */
    private fun extractProofOfResidenceInfo(text: String): DocumentInfo {
        // The raw zip code can be "12345-678", "12345678" or "12345 678", depending on which
        // pattern in extractZipCode matched. It is formatted only when the DocumentInfo is built.
        val zipCode = extractZipCode(text)
        // A bill with no issue-date label falls back to extractDateFromBill. That method can
        // return a due date, a reference month such as "03/2024", or finally the first full date
        // anywhere in the text.
        val issueDate = extractIssueDate(text) ?: extractDateFromBill(text)
        return DocumentInfo(
            documentType = DocumentType.PROOF_OF_RESIDENCE,
            name = extractName(text),
            zipCode = TextProcessingUtils.formatZipCode(zipCode),
            address = extractAddress(text),
            city = extractCity(text),
            issuingState = extractIssuingState(text),
            issueDate = TextProcessingUtils.formatDateString(issueDate), // Data de emissão do comprovante
            additionalFields = mutableMapOf<String, String>().apply {
                // The two labels are searched independently, so "valor" and "numeroConta" are each
                // present only when their label is followed by text.
                extractedNonEmptyField(text, "VALOR", "valor")?.let { put("valor", it) }
                extractedNonEmptyField(text, "CONTA", "numeroConta")?.let { put("numeroConta", it) }
            }
        )
    }

    /**
     * Converte um campo que pode ser vazio em um valor apenas não vazio
     */
    private fun extractedNonEmptyField(text: String, fieldName: String, key: String): String? {
        // fieldName is inserted into the pattern without escaping, so it is read as regex syntax.
        // The capture greedily takes letters, digits, whitespace and , . ° º -, and since
        // whitespace includes newlines it runs on into later lines. For example, "VALOR:
        // 123,45\nVENCIMENTO 10/05" yields "123,45\nVENCIMENTO 10", because "/" ends the capture.
        val fieldPattern = Pattern.compile(
            "(?i)${fieldName}[:\\s]+([\\p{L}0-9\\s,.°º-]+)"
        )
        val matcher = fieldPattern.matcher(text)
        if (matcher.find()) {
            val value = matcher.group(1)?.trim()
            // A label followed only by blanks still matches, with a whitespace-only group. That
            // group trims to empty, so the method returns null.
            if (!value.isNullOrEmpty()) {
                return value
            }
        }
        return null
    }

    // Métodos específicos para extrair campos específicos

    private fun extractName(text: String): String? {
        // The first pattern takes the letters and whitespace after the first "nome" found, with no
        // word boundary, and the capture can span lines. In the two header patterns the lazy
        // [\s\S]*? first tries zero characters, so the group usually starts right after the header
        // text, for example at the newline that follows it.
        val patterns = listOf(
            Pattern.compile("(?i)nome[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)CARTEIRA NACIONAL DE HABILITAÇÃO[\\s\\S]*?([\\p{L}\\s]+)"),
            Pattern.compile("(?i)REPÚBLICA FEDERATIVA DO BRASIL[\\s\\S]*?([\\p{L}\\s]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Abordagem alternativa: Procurar linhas que parecem nomes (começam com maiúscula)
        val lines = text.split("\n")
        for (line in lines) {
            val trimmedLine = line.trim()
            // Accepts a line of two or more capitalized words such as "Maria Souza". All-caps
            // lines fail, because every letter after the first must be lower case. The first
            // qualifying line without a header word is returned.
            if (trimmedLine.matches(Regex("^[A-ZÁÉÍÓÚÃÕÂÊÎÔÛÇ][a-záéíóúãõâêîôûç]+(\\s+[A-ZÁÉÍÓÚÃÕÂÊÎÔÛÇ][a-záéíóúãõâêîôûç]+)+$"))) {
                // Excluir linhas que contenham palavras comuns em cabeçalhos de documentos
                val commonWords = listOf("CARTEIRA", "MINISTÉRIO", "DEPARTAMENTO", "DETRAN", "DOCUMENTO",
                    "IDENTIFICAÇÃO", "REPÚBLICA")
                if (commonWords.any { trimmedLine.contains(it, ignoreCase = true) }) {
                    continue
                }
                return trimmedLine
            }
        }

        return null
    }

    /**
     * Patterns run in order FILIAÇÃO, FILHO DE, PAI, MÃE, and the first hit returns. Its capture
     * of letters and whitespace can continue into the next line until a colon stops it. For
     * example, "PAI: JOSE\nMÃE: ANA" yields "JOSE\nMÃE".
     */
    private fun extractFiliation(text: String): String? {
        // Padrões para filiação (pais/filiação)
        val patterns = listOf(
            Pattern.compile("(?i)FILIAÇÃO[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)FILHO[\\(A\\)]*[\\s]*DE[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)PAI[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)MÃE[:\\s]+([\\p{L}\\s]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: buscar por linhas "PAI" e "MAE" em sequência
        val lines = text.split("\n")
        // This fallback is reached only when no pattern above matched. It joins every parent line
        // in document order, adding a space after each father line, and returns null when no line
        // qualifies.
        val filiation = StringBuilder()
        for (i in lines.indices) {
            val line = lines[i]
            if (line.contains("PAI:", ignoreCase = true) || line.contains("GENITOR:", ignoreCase = true)) {
                filiation.append(line.trim()).append(" ")
            }

            if (line.contains("MAE:", ignoreCase = true) || line.contains("GENITORA:", ignoreCase = true)) {
                filiation.append(line.trim())
            }
        }

        return if (filiation.isNotEmpty()) filiation.toString().trim() else null
    }

    /**
     * NASC[IMENTO]* is a character class repeated, not an optional word, so "NASC", "NASCIMENTO"
     * and other runs of those letters all match. Dates must be dd?mm?yyyy, with "/", "." or "-" as
     * separators.
     */
    private fun extractBirthDate(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)NASC[IMENTO]*[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)DATA\\s+DE\\s+NASC[IMENTO]*[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)NASCIDO[\\(A\\)]*\\s+EM[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Abordagem alternativa: procurar formatos de data comuns
        val lines = text.split("\n")
        // The keyword is looked for in the normalized line, but the date is taken from the raw
        // line. Only a date on the same line as the keyword counts.
        for (line in lines) {
            // Procurar linhas que possam conter data de nascimento
            if (TextProcessingUtils.normalizeText(line).let { normalizedLine ->
                    listOf("data de nascimento", "dt nascimento", "nascimento", "nasc")
                        .any { normalizedLine.contains(it) }
                }) {

                // Tentar encontrar padrões de data
                val dateMatcher = Pattern.compile("(\\d{2}[/.-]\\d{2}[/.-]\\d{4})").matcher(line)
                if (dateMatcher.find()) {
                    return dateMatcher.group(1)?.trim()
                }
            }
        }

        return null
    }

    /**
     * The labels here are accented, so unaccented OCR output such as "EMISSAO" is left to the
     * normalized keyword scan below.
     */
    private fun extractIssueDate(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)EMISSÃO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)DATA\\s+DE\\s+EMISSÃO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)EXPEDIÇÃO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)DATA\\s+EXPEDIÇÃO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa para procurar datas de emissão
        val lines = text.split("\n")
        for (line in lines) {
            if (TextProcessingUtils.normalizeText(line).let { normalizedLine ->
                    listOf("data de emissao", "dt emissao", "emissao", "expedicao", "expedido em")
                        .any { normalizedLine.contains(it) }
                }) {

                val dateMatcher = Pattern.compile("(\\d{2}[/.-]\\d{2}[/.-]\\d{4})").matcher(line)
                if (dateMatcher.find()) {
                    return dateMatcher.group(1)?.trim()
                }
            }
        }

        return null
    }

    /**
     * Labels are tried in list order and the first digit run after any of them wins. "REGISTRO"
     * comes first and is also found inside "REGISTRO GERAL" only when a digit follows directly,
     * since GERAL is not a digit.
     */
    private fun extractRegistrationNumber(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)REGISTRO[:\\s]+(\\d+)"),
            Pattern.compile("(?i)Nº\\s+REGISTRO[:\\s]+(\\d+)"),
            Pattern.compile("(?i)REGISTRO\\s+GERAL[:\\s]+(\\d+)"),
            Pattern.compile("(?i)RG[:\\s]+(\\d+)"),
            Pattern.compile("(?i)CARTEIRA\\s+DE\\s+IDENTIDADE[:\\s]+(\\d+)"),
            Pattern.compile("(?i)REGISTRO\\s+CNH[:\\s]+(\\d+)"),
            Pattern.compile("(?i)Nº\\s+DO\\s+REGISTRO[:\\s]+(\\d+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: procurar sequências numéricas longas em linhas com palavras-chave
        val lines = text.split("\n")
        // A line qualifies when its normalized form contains a keyword as a substring. It must
        // also hold a run of at least 5 digits in the raw text; for example, "RG 1234567" gives
        // "1234567".
        for (line in lines) {
            val normalizedLine = TextProcessingUtils.normalizeText(line)
            if (listOf("registro", "rg", "carteira", "identidade", "documento").any { normalizedLine.contains(it) }) {
                val numberMatcher = Pattern.compile("(\\d{5,})").matcher(line)
                if (numberMatcher.find()) {
                    return numberMatcher.group(1)?.trim()
                }
            }
        }

        return null
    }

    /**
     * The captures take letters, "/" and whitespace after the label, so they can span lines. With
     * no label, the fallback returns the whole acronym match, for example "SSP/SP" or "DETRAN-RJ".
     * Under (?i), [A-Z]{2} also accepts lower-case ASCII letters.
     */
    private fun extractIssuingAgency(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)ORGÃO\\s+EMISSOR[:\\s]+([\\p{L}/\\s]+)"),
            Pattern.compile("(?i)EMISSOR[:\\s]+([\\p{L}/\\s]+)"),
            Pattern.compile("(?i)ÓRGÃO\\s+EXPEDIDOR[:\\s]+([\\p{L}/\\s]+)"),
            Pattern.compile("(?i)EXPEDIDOR[:\\s]+([\\p{L}/\\s]+)"),
            Pattern.compile("(?i)ORGÃO[:\\s]+([\\p{L}/\\s]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: procurar siglas de órgãos comuns
        val agencyMatcher = Pattern.compile("(?i)(SSP|DETRAN|DIC|IFP|SESP|SPTC|SJS|SEJUSP|SSPDS|DGPC)[/-]?([A-Z]{2})")
            .matcher(text)
        if (agencyMatcher.find()) {
            return agencyMatcher.group(0)?.trim()
        }

        return null
    }

    /**
     * Three tiers are tried: an agency acronym followed by two letters, then a "UF" label, then
     * any standalone state code.
     */
    private fun extractIssuingState(text: String): String? {
        // Primeiro tentar encontrar no padrão do órgão emissor
        val agencyStatePattern = Pattern.compile("(?i)(?:SSP|DETRAN|DIC|IFP|SESP|SPTC|SJS|SEJUSP|SSPDS|DGPC)[/-]?([A-Z]{2})")
        val matcher = agencyStatePattern.matcher(text)
        if (matcher.find()) {
            return matcher.group(1)?.trim()
        }

        // Padrões para estado emissor
        val statePattern = Pattern.compile("(?i)\\bUF[:\\s]+([A-Z]{2})\\b")
        val stateMatcher = statePattern.matcher(text)
        if (stateMatcher.find()) {
            return stateMatcher.group(1)?.trim()
        }

        // Alternativa: procurar siglas de estados em todo o texto
        val states = listOf("AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG",
            "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO")

        // The state codes are tried in list order, not in text order, and the search is
        // case-sensitive. If both "SP" and "BA" stand alone in the text, "BA" is returned because
        // it comes earlier in the list.
        for (state in states) {
            if (Regex("\\b$state\\b").containsMatchIn(text)) {
                return state
            }
        }

        return null
    }

    /**
     * Patterns go from labelled and strict to unlabelled. The fourth accepts any number shaped
     * like 000.000.000-00 anywhere in the text. Values are returned as written, for example
     * "12345678901".
     */
    private fun extractCPF(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)CPF[:\\s]+(\\d{3}[.-]\\d{3}[.-]\\d{3}-\\d{2})"),
            Pattern.compile("(?i)CPF[:\\s]+(\\d{3}[.-]\\d{3}[.-]\\d{3}[.-]?\\d{2})"),
            Pattern.compile("(?i)CPF[:\\s]+(\\d{11})"),
            Pattern.compile("(\\d{3}[.-]\\d{3}[.-]\\d{3}-\\d{2})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: procurar CPF próximo a palavra CPF
        val lines = text.split("\n")
        for (line in lines) {
            if (line.contains("CPF", ignoreCase = true)) {
                // Only this fallback reformats its result. For example, "CPF n 123 456 789 01"
                // does not match, but "CPF nº 123.456.78901" gives "123.456.789-01".
                val cpfMatcher = Pattern.compile("(\\d{3})[.-]?(\\d{3})[.-]?(\\d{3})[.-]?(\\d{2})").matcher(line)
                if (cpfMatcher.find()) {
                    return "${cpfMatcher.group(1)}.${cpfMatcher.group(2)}.${cpfMatcher.group(3)}-${cpfMatcher.group(4)}"
                }
            }
        }

        return null
    }

    /**
     * NATURAL[:\s]+ needs a colon or whitespace right after "NATURAL", so it does not match
     * "NATURALIDADE". The capture keeps "/" and "-", so "NATURALIDADE: SAO PAULO/SP" gives "SAO
     * PAULO/SP" plus any letters on following lines.
     */
    private fun extractNaturalness(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)NATURALIDADE[:\\s]+([\\p{L}\\s/-]+)"),
            Pattern.compile("(?i)NATURAL\\s+DE[:\\s]+([\\p{L}\\s/-]+)"),
            Pattern.compile("(?i)NATURAL[:\\s]+([\\p{L}\\s/-]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa
        val lines = text.split("\n")
        val keywords = listOf("naturalidade", "natural de", "nascido em")

        // The text after the first keyword in list order is returned as a substring of the
        // normalized line, so it takes normalizeText's form rather than the raw OCR text. A
        // keyword at the very end of the line yields nothing from that line.
        for (line in lines) {
            val normalizedLine = TextProcessingUtils.normalizeText(line)
            for (keyword in keywords) {
                if (normalizedLine.contains(keyword)) {
                    for (keyword in keywords) {
                        if (normalizedLine.contains(keyword)) {
                            val startIndex = normalizedLine.indexOf(keyword) + keyword.length
                            if (startIndex < normalizedLine.length) {
                                return normalizedLine.substring(startIndex).trim()
                            }
                        }
                    }
                    break
                }
            }
        }

        return null
    }

    /**
     * Under (?i), [A-Z]+ also takes lower-case ASCII letters, so "CAT: ab" gives "ab". "CATEGORIA"
     * does not satisfy the CAT patterns, because the letters after "CAT" are not a colon or
     * whitespace.
     */
    private fun extractCategory(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)CATEGORIA[:\\s]+([A-Z]+)"),
            Pattern.compile("(?i)CAT(?:\\s*HAB\\.?)?[:\\s]+([A-Z]+)"),
            Pattern.compile("(?i)CAT\\.?(?:\\s*HAB\\.?)?[:\\s]+([A-Z]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa
        val lines = text.split("\n")
        val keywords = listOf("categoria", "cat", "cat.")

        for (line in lines) {
            val normalizedLine = TextProcessingUtils.normalizeText(line)
            for (keyword in keywords) {
                if (normalizedLine.contains(keyword)) {
                    // Procurar por padrões de categoria (letras seguidas ou únicas)
                    val catMatcher = Pattern.compile("\\b([ABCDE]{1,5})\\b").matcher(line)
                    if (catMatcher.find()) {
                        return catMatcher.group(1)?.trim()
                    }
                    break
                }
            }
        }

        return null
    }

    /**
     * "VAL" is also a substring of "validade", so the fallback's keyword list matches any line
     * containing "val". The line must still hold a full date to be used.
     */
    private fun extractExpiryDate(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)VALIDADE[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)DATA\\s+DE\\s+VALIDADE[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)VAL[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa
        val lines = text.split("\n")
        val keywords = listOf("validade", "val", "valid until", "valido ate")

        for (line in lines) {
            val normalizedLine = TextProcessingUtils.normalizeText(line)
            for (keyword in keywords) {
                if (normalizedLine.contains(keyword)) {
                    val dateMatcher = Pattern.compile("(\\d{2}[/.-]\\d{2}[/.-]\\d{4})").matcher(line)
                    if (dateMatcher.find()) {
                        return dateMatcher.group(1)?.trim()
                    }
                    break
                }
            }
        }

        return null
    }

    private fun extractCity(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)CIDADE[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)MUNICÍPIO[:\\s]+([\\p{L}\\s]+)"),
            Pattern.compile("(?i)LOCALIDADE[:\\s]+([\\p{L}\\s]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: extrair do CEP
        val cityFromZipMatcher = Pattern.compile("\\d{5}-\\d{3}\\s+([\\p{L}\\s]+)").matcher(text)
        if (cityFromZipMatcher.find()) {
            val city = cityFromZipMatcher.group(1)?.trim()
            // Evitar retornar estados como cidade
            val states = listOf("AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG",
                "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO")
            // Only a result that is exactly one state code is rejected. For example, "01310-100
            // SP" gives null, but a city followed by its state code is kept whole.
            if (city != null && city !in states) {
                return city
            }
        }

        return null
    }

    /**
     * The labelled captures accept letters, digits, whitespace and , . ° º -, so they can continue
     * into following lines.
     */
    private fun extractAddress(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)ENDEREÇO[:\\s]+([\\p{L}0-9\\s,.°º-]+)"),
            Pattern.compile("(?i)LOGRADOURO[:\\s]+([\\p{L}0-9\\s,.°º-]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Abordagem alternativa: procurar linhas que se parecem com uma rua (Rua, Av., etc.)
        val streetMatcher = Pattern.compile("(?i)(Rua|Avenida|Av\\.|Travessa|R\\.|Alameda|Rod\\.|Rodovia|Estrada)\\s+[\\p{L}0-9\\s,.°º-]+").matcher(text)
        if (streetMatcher.find()) {
            val start = streetMatcher.start()
            // Pegar até 100 caracteres a frente para capturar o endereço completo
            val endIndex = minOf(start + 100, text.length)
            val addressSnippet = text.substring(start, endIndex)
            // Truncar na primeira quebra de linha
            val firstNewline = addressSnippet.indexOf('\n')
            return if (firstNewline > 0) {
                addressSnippet.substring(0, firstNewline).trim()
            } else {
                addressSnippet.trim()
            }
        }

        return null
    }

    /**
     * The last two patterns have no label, so the first digit group of the right shape anywhere in
     * the text wins. The fourth allows any whitespace between the 5 and 3 digits, including a
     * newline.
     */
    private fun extractZipCode(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)CEP[:\\s]+(\\d{5}-\\d{3})"),
            Pattern.compile("(?i)CEP[:\\s]+(\\d{8})"),
            Pattern.compile("(\\d{5}-\\d{3})"),
            Pattern.compile("(\\d{5}\\s*\\d{3})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa
        val lines = text.split("\n")
        for (line in lines) {
            if (line.contains("CEP", ignoreCase = true)) {
                // Rebuilds the value with a hyphen, so "CEP 12345 678" becomes "12345-678".
                val cepMatcher = Pattern.compile("(\\d{5})[- ]?(\\d{3})").matcher(line)
                if (cepMatcher.find()) {
                    return "${cepMatcher.group(1)}-${cepMatcher.group(2)}"
                }
            }
        }

        return null
    }

    /**
     * Tried in order: due date, then reference month in mm/yyyy form, then a month name with a
     * year such as "MARCO/2024". Only the final fallback accepts an unlabelled date, the first
     * full dd/mm/yyyy date in the text.
     */
    private fun extractDateFromBill(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)VENCIMENTO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)DATA\\s+DE\\s+VENCIMENTO[:\\s]+(\\d{2}[/.-]\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)REFERENTE\\s+A[:\\s]+(\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)REFERÊNCIA[:\\s]+(\\d{2}[/.-]\\d{4})"),
            Pattern.compile("(?i)MÊS\\s+DE\\s+REFERÊNCIA[:\\s]+([\\p{L}]+[/.-]\\d{4})")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: encontrar qualquer data no documento
        val dateMatcher = Pattern.compile("(\\d{2}[/.-]\\d{2}[/.-]\\d{4})").matcher(text)
        if (dateMatcher.find()) {
            return dateMatcher.group(1)?.trim()
        }

        return null
    }

    /**
     * Under (?i) the capture accepts letters as well as digits, and [:\s]+ crosses newlines. For
     * example, "PASSAPORTE\nREPUBLICA" gives "REPUBLICA".
     */
    private fun extractPassportNumber(text: String): String? {
        val patterns = listOf(
            Pattern.compile("(?i)PASSAPORTE[:\\s]+([A-Z0-9]+)"),
            Pattern.compile("(?i)PASSPORT[:\\s]+([A-Z0-9]+)"),
            Pattern.compile("(?i)PASSPORT\\s+NO[:\\s]+([A-Z0-9]+)")
        )

        for (pattern in patterns) {
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return matcher.group(1)?.trim()
            }
        }

        // Alternativa: procurar uma letra seguida de 6 a 8 letras ou números
        val patternMatcher = Pattern.compile("\\b([A-Z][A-Z0-9]{6,8})\\b").matcher(text)
        if (patternMatcher.find()) {
            return patternMatcher.group(1)?.trim()
        }

        return null
    }
}
