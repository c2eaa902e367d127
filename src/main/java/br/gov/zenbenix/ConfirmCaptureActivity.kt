package br.gov.zenbenix

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.gov.norneto.documentscan.databinding.ActivityConfirmCaptureActivityBinding
import br.gov.zenbenix.utils.CustomImageUtil
import br.gov.zenbenix.utils.Global
import br.gov.zenbenix.views.CornerFrameDrawable
import com.ca.android.app.CaMDOView
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class ConfirmCaptureActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConfirmCaptureActivityBinding
    private var bitmap: Bitmap? = null
    val customImageUtil = CustomImageUtil()
    private val documentInfoExtractor = DocumentInfoExtractor()
    private val TAG = "ConfirmCaptureActivity"
    /**
     * One Latin-script recognizer client is reused for every extraction in this activity.
     */
    private val recognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    /**
     * Fallback data used only by the catch path of processAndConfirmDocument. Every key, common
     * and type-specific, is empty, as nothing was read from the document.
     */
    private fun createForcedDataMap(): Map<String, String>
    {
        val map = mutableMapOf<String, String>()

        // Campos comuns a todos os documentos
        map["name"] = ""
        map["filiation"] = ""
        map["birthDate"] = ""
        map["issueDate"] = ""
        map["cpf"] = ""
        map["naturalness"] = ""
        map["address"] = ""
        map["city"] = ""
        map["documentNumber"] = ""
        map["issuingAgency"] = ""
        map["issuingState"] = ""

        // Identifica o tipo de documento e adiciona campos específicos
        val documentType = Global.type_document.lowercase(Locale.getDefault())

        // Matched against the raw type, not standardizeDocumentType, so identity and passport
        // types get only the common keys.
        when {
            documentType.contains("cnh") -> {
                // Campos específicos para CNH
                map["category"] = ""
                map["expiryDate"] = ""
                map["registrationNumber"] = ""
            }
            documentType.contains("endereco") || documentType.contains("comprovante") -> {
                // Campos específicos para Comprovante de Endereço
                map["zipCode"] = ""
                map["reference"] = ""
                map["value"] = ""
                map["dueDate"] = ""
            }
        }

        return map
    }


    // Funções auxiliares para evitar repetição de código
    private fun extractPatternToMap(
        text: String,
        pattern: String,
        key: String,
        resultMap: MutableMap<String, String>
    ) {
        val matcher = Pattern.compile(pattern).matcher(text)
        if (matcher.find()) {
            // group(1) requires a capturing group in the pattern; without one this throws, and the
            // catch in extractDocumentDataFromText stops the remaining patterns but keeps the keys
            // stored so far. Only the first match is used, and a key is left absent, not set to
            // "", when nothing matches.
            resultMap[key] = matcher.group(1)?.trim() ?: ""
        }
    }

    // Função de pré-processamento de imagem para melhorar o OCR
    private fun enhanceImageForOCR(bitmap: Bitmap): Bitmap {
        // Convertendo bitmap para Mat (formato OpenCV)
        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)

        // Converter para escala de cinza
        val grayMat = Mat()
        Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_BGR2GRAY)

        // Aplicar desfoque gaussiano para reduzir ruído
        val blurredMat = Mat()
        Imgproc.GaussianBlur(grayMat, blurredMat, Size(3.0, 3.0), 0.0)

        // Aplicar limiarização adaptativa para melhor contraste
        val binaryMat = Mat()
        // Block size 11 must be odd and greater than 1. A pixel becomes 255 only if brighter than
        // its Gaussian-weighted 11x11 neighbourhood mean minus 2; with a local mean of 120 the
        // cut-off is 118.
        Imgproc.adaptiveThreshold(blurredMat, binaryMat, 255.0,
            Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 2.0)

        // Aplicar morfologia (dilatação e erosão) para melhorar texto
        val kernel = Imgproc.getStructuringElement(
            Imgproc.MORPH_RECT, Size(2.0 + 1.0, 2.0 + 1.0))

        val morphMat = Mat()
        // Closing is dilation then erosion with the 3x3 kernel built above (2.0 + 1.0 per side).
        // It fills dark gaps narrower than the kernel inside white areas.
        Imgproc.morphologyEx(binaryMat, morphMat, Imgproc.MORPH_CLOSE, kernel)

        // Filtro de mediana para remover ruído de ponto
        val finalMat = Mat()
        // medianBlur needs an odd aperture; 3 replaces each pixel by the median of its 3x3
        // neighbourhood.
        Imgproc.medianBlur(morphMat, finalMat, 3)

        // Converter de volta para bitmap
        val resultBitmap = Bitmap.createBitmap(finalMat.cols(), finalMat.rows(), Bitmap.Config.ARGB_8888)
        // matToBitmap requires the bitmap to have the Mat's size, which is why it is created from
        // cols and rows; the single-channel result is expanded to ARGB.
        Utils.matToBitmap(finalMat, resultBitmap)

        // Liberar recursos
        mat.release()
        // Mats hold native memory that garbage collection does not reclaim promptly, so each is
        // released explicitly. An exception earlier in the method skips these releases.
        grayMat.release()
        blurredMat.release()
        binaryMat.release()
        morphMat.release()
        finalMat.release()
        kernel.release()

        return resultBitmap
    }

    // Funções de extração específicas por tipo de documento
    private fun extractCNHData(text: String, dataMap: MutableMap<String, String>) {
        // Nome completo
        extractPatternToMap(
                text,
                """(?i)(?:NOME|CNH|CARTEIRA NACIONAL DE HABILITAÇÃO)[\s\S]*?\b([A-Z][a-z]+ [A-Z][a-z]+(?: [A-Z][a-z]+)*)\b""",
                "name",
                dataMap
        )

        // CPF
        extractPatternToMap(
                text,
                """(?i)(?:CPF|CADASTRO)[:\s]*(\d{3}[.-]?\d{3}[.-]?\d{3}[.-]?\d{2})""",
                "cpf",
                dataMap
        )

        // Data de nascimento
        extractPatternToMap(
                text,
                """(?i)(?:NASC(?:IMENTO)?|DATA NASC| DATA LOCAL)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "birthDate",
                dataMap
        )

        // Número de registro
        extractPatternToMap(
                text,
                """(?i)(?:REGISTRO|N[Úu]MERO)[:\s]*(\d[\d.-]*)""",
                "registrationNumber",
                dataMap
        )

        // Categoria (geralmente vem em um padrão específico como "Cat: AB")
        extractPatternToMap(
                text,
                """(?i)(?:CATEGORIA|CAT)[:\s]*([ABCDE]+)""",
                "category",
                dataMap
        )

        // Data de emissão/ primeira emissão
        extractPatternToMap(
                text,
                """(?i)(?:EMISSÃO|EXPEDIDA|DATA EMI)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "issueDate",
                dataMap
        )

        // Data de validade
        extractPatternToMap(
                text,
                """(?i)(?:VALIDADE|VAL)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "expiryDate",
                dataMap
        )

        // Órgão emissor
        extractPatternToMap(
                text,
                """(?i)(?:ORGÃO|EMISSOR)[:\s]*([^\n,]+)""",
                "issuingAgency",
                dataMap
        )

        // UF/Estado emissor
        extractPatternToMap(
                text,
                """(?i)(?:UF)[:\s]*([A-Z]{2})""",
                "issuingState",
                dataMap
        )
    }

    /**
     * The labels match in any case, but the name only in title case, so all-caps header words such
     * as "DO BRASIL" after "REPÚBLICA FEDERATIVA" are skipped. The lazy [\s\S]*? takes the first
     * run of two or more title-case words anywhere after the first label. Accented letters fall
     * outside [A-Z] and [a-z], so "João" ends a word match.
     */
    private fun extractRGData(text: String, dataMap: MutableMap<String, String>) {
        // Nome completo
        extractPatternToMap(
                text,
                """(?i)(?:REPÚBLICA FEDERATIVA|SECRETARIA|NOME)[\s\S]*?\b(?-i:([A-Z][a-z]+ [A-Z][a-z]+(?: [A-Z][a-z]+)*))\b""",
                "name",
                dataMap
        )

        // RG
        extractPatternToMap(
                text,
                """(?i)(?:RG|REGISTRO GERAL|IDENTIDADE)[:\s]*(\d[\d.-]*)""",
                "documentNumber",
                dataMap
        )

        // Data de nascimento
        extractPatternToMap(
                text,
                """(?i)(?:NASC(?:IMENTO)?|DATA NASC)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "birthDate",
                dataMap
        )

        // Filiação - resto da linha após "FILIAÇÃO"
        extractPatternToMap(
                text,
                """(?i)(?:FILIAÇÃO|FILHO DE)[:\s]*([^\n]+)""",
                "filiation",
                dataMap
        )

        // Naturalidade
        extractPatternToMap(
                text,
                """(?i)(?:NATURALIDADE|NATURAL|NAT)[:\s]*([^\n]+)""",
                "naturalness",
                dataMap
        )

        // Data de emissão
        extractPatternToMap(
                text,
                """(?i)(?:EMISSÃO|EXPEDIDA|DATA EMI)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "issueDate",
                dataMap
        )

        // Órgão emissor
        extractPatternToMap(
                text,
                """(?i)(?:SSP|SECRETARIA|DETRAN)[/.-]?([A-Z]{2})""",
                "issuingAgency",
                dataMap
        )

        // Estado emissor
        extractPatternToMap(
                text,
                """(?i)(?:UF|ESTADO)[:\s]*([A-Z]{2})""",
                "issuingState",
                dataMap
        )
    }

    private fun extractPassportData(text: String, dataMap: MutableMap<String, String>) {
        // Nome completo
        extractPatternToMap(
                text,
                """(?i)(?:SOBRENOME|NOME)[\s\S]*?\b([A-Z][a-z]+ [A-Z][a-z]+(?: [A-Z][a-z]+)*)\b""",
                "name",
                dataMap
        )

        // Número do passaporte
        extractPatternToMap(
                text,
                """(?i)(?:PASSPORT|PASSAPORTE)[:\s]*(\d[\d.-]*)""",
                "documentNumber",
                dataMap
        )

        // Data de nascimento
        extractPatternToMap(
                text,
                """(?i)(?:NASC(?:IMENTO)?|DATA DO NASC)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "birthDate",
                dataMap
        )

        // Filiação (pode não estar presente em todos os passaportes)
        extractPatternToMap(
                text,
                """(?i)(?:FILIAÇÃO|FILIATION|FILHO DE)[:\s]*([^\n]+)""",
                "filiation",
                dataMap
        )

        // Naturalidade (local de nascimento)
        extractPatternToMap(
                text,
                """(?i)(?:NATURALIDADE|NATURAL|NAT|PLACE OF BIRTH)[:\s]*([^\n]+)""",
                "naturalness",
                dataMap
        )

        // Data de emissão
        extractPatternToMap(
                text,
                """(?i)(?:EMISSÃO|DATE OF ISSUE|EXPEDIDA|DATA EMI)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "issueDate",
                dataMap
        )

        // Autoridade emissora (Órgão que emitiu o passaporte)
        extractPatternToMap(
                text,
                """(?i)(?:SSP|SECRETARIA|AUTORIDADE|AUTHORITY)[/.-]?([A-Z]{2})""",
                "issuingAgency",
                dataMap
        )

        // Estado emissor
        extractPatternToMap(
                text,
                """(?i)(?:UF|ESTADO)[:\s]*([A-Z]{2})""",
                "issuingState",
                dataMap
        )
    }

    /**
     * Keys here follow the names in createForcedDataMap (zipCode, city, issuingState) so both
     * paths give consumers the same field names.
     */
    private fun extractAddressProofData(text: String, dataMap: MutableMap<String, String>) {
        // Nome do consumidor/cliente
        extractPatternToMap(
                text,
                """(?i)(?:CLIENTE|TITULAR|CONSUMIDOR)[:\s]*([^\n]+)""",
                "name",
                dataMap
        )

        // Endereço completo - padrões comuns: Rua, Avenida, etc.
        extractPatternToMap(
                text,
                """(?i)\b((?:RUA|AVENIDA|AV|R\.|ROD|ALAMEDA|AL)\s+[^\n,]+(?:,\s*[^\n]+)*)""",
                "address",
                dataMap
        )

        // CEP
        extractPatternToMap(
                text,
                """(?i)(?:CEP)[:\s]*(\d{5}[-.]?\d{3})""",
                "zipCode",
                dataMap
        )

        // Cidade
        extractPatternToMap(
                text,
                """(?i)(?:CIDADE|MUNICIPIO)[:\s]*([^\n-]+)""",
                "city",
                dataMap
        )

        // Estado
        extractPatternToMap(
                text,
                """(?i)(?:ESTADO|UF)[:\s]*([A-Z]{2})""",
                "issuingState",
                dataMap
        )

        // Data de emissão/referência
        extractPatternToMap(
                text,
                """(?i)(?:DATA|EMISSÃO|FATURA)[:\s]*(\d{2}[/.-]\d{2}[/.-]\d{4})""",
                "issueDate",
                dataMap
        )
    }

    /**
     * These patterns have no labels, so each takes the first plausible run anywhere in the text.
     * An unpunctuated 11-digit run such as "12345678901" fills both cpf and documentNumber.
     */
    private fun extractGenericData(text: String, dataMap: MutableMap<String, String>) {
        // Extração básica para qualquer documento não identificado

        // Nomes - padrão nome + sobrenome
        extractPatternToMap(
                text,
                """\b([A-Z][a-z]+ [A-Z][a-z]+(?: [A-Z][a-z]+)*)\b""",
                "name",
                dataMap
        )

        // Datas
        val datePattern = Pattern.compile("(\\d{2}[/.-]\\d{2}[/.-]\\d{4})")
        val dateMatcher = datePattern.matcher(text)

        // Dates are assigned by position in the text: the first is taken as birthDate, the second
        // as issueDate. With a single date only birthDate is set.
        if (dateMatcher.find()) {
            dataMap["birthDate"] = dateMatcher.group(1) ?: ""
            if (dateMatcher.find()) {
                dataMap["issueDate"] = dateMatcher.group(1) ?: ""
            }
        }

        // CPF (se presente)
        extractPatternToMap(
                text,
                """(\d{3}[.-]?\d{3}[.-]?\d{3}[.-]?\d{2})""",
                "cpf",
                dataMap
        )

        // Números de documento - sequência de 5+ dígitos
        extractPatternToMap(
                text,
                """\b(\d{5,})\b""",
                "documentNumber",
                dataMap
        )
    }

    // Função principal de extração
    private fun extractDocumentDataFromText(text: String): Map<String, String>
    {
        // Blank text skips extraction entirely and yields an empty map.
        if (text.isBlank()) return mapOf()

        val dataMap = mutableMapOf<String, String>()
        // Branches test the standardized name, not the raw type. "rg" becomes "identidade",
        // "verso" identity backs become "fotoidentidadeverso" (still containing "identidade"), and
        // an empty type becomes "comprovanteendereco". Types such as "casamento" or "renda" fall
        // to the generic extractor.
        val documentType =
            standardizeDocumentType(Global.type_document).lowercase(Locale.getDefault())

        Log.d(TAG, "Processando texto para documento tipo: $documentType")

        try {
            when {
                documentType.contains("cnh") -> extractCNHData(text, dataMap)
                documentType.contains("identidade") -> extractRGData(text, dataMap)
                documentType.contains("passaporte") -> extractPassportData(text, dataMap)
                documentType.contains("comprovante") -> extractAddressProofData(text, dataMap)
                else -> extractGenericData(text, dataMap)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao extrair dados: ${e.message}")
        }

        return dataMap
    }

    // Função para extrair texto da imagem
    fun extractTextFromImage(bitmap: Bitmap): String {
        // The latch turns the asynchronous ML Kit task into a blocking call. Both listeners count
        // it down, so await returns on success and on failure alike. Play services tasks deliver
        // these listeners on the main thread, so this method must not be called from the main
        // thread or the await never returns.
        val latch = CountDownLatch(1) // Cria um novo latch para esta operação
        var resultText = ""
        // Rotation 0 hands the bitmap to the recognizer as is; a sideways capture is read
        // sideways.
        val image = InputImage.fromBitmap(bitmap, 0)
        recognizer.process(image)
                .addOnSuccessListener { visionText ->
                    // Mantém a estrutura do texto
                    val stringBuilder = StringBuilder()
                    for (block in visionText.textBlocks) {
                        for (line in block.lines) {
                            // Each OCR line ends with "\n" and each block adds a blank line, so
                            // the "[^\n]+" patterns capture at most one recognized line. For
                            // example, blocks ["NOME", "MARIA SILVA"] and ["CPF 123"] give
                            // "NOME\nMARIA SILVA\n\nCPF 123\n\n".
                            stringBuilder.append(line.text).append("\n")
                        }
                        stringBuilder.append("\n")
                    }
                    // On failure resultText stays "", which makes extractDocumentDataFromText
                    // return an empty map that is still sent as success data.
                    resultText = stringBuilder.toString()
                    latch.countDown() // Libera o latch quando termina
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Falha na extração de texto: ${e.message}")
                    latch.countDown() // Libera o latch também em caso de falha
                }

        try {
            latch.await() // Espera a conclusão
        } catch (e: InterruptedException) {
            Log.e(TAG, "Espera interrompida: ${e.message}")
        }

        return resultText
    }

    // Monta a descrição das informações extraídas
    private fun logExtractedInfo(dataMap: Map<String, String>)
    {
        val logMessage = StringBuilder("Informações extraídas do documento:\n")

        if (dataMap.isEmpty())
            logMessage.append("NENHUMA INFORMAÇÃO EXTRAÍDA!")
        else
        {
            for ((key, value) in dataMap)
                logMessage.append("$key: $value\n")
        }
    }

    // Função principal que usa OCR antes de enviar
    private fun processAndConfirmDocument(bitmap: Bitmap)
    {
        // Non-cancelable, so the screen stays blocked until one of the paths below dismisses it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Processando documento...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        // lifecycleScope runs this on the main thread and cancels it if the activity is destroyed,
        // so handler callbacks and finish() happen on the main thread.
        lifecycleScope.launch {
            try {
                // 1. Primeiro, convertemos a imagem original para base64
                val base64Image = async(Dispatchers.Default) {
                    customImageUtil.encodeTobase64(bitmap)
                }

                // 2. Preparamos a imagem aprimorada para OCR
                val enhancedBitmap = async(Dispatchers.Default) {
                    // Any exception thrown here resurfaces at the await below and routes the whole
                    // flow to the fallback in catch.
                    enhanceImageForOCR(bitmap)
                }

                // Aguarda a conversão da imagem base64
                val imageBase64 = base64Image.await()

                // Aguarda a imagem aprimorada
                enhancedBitmap.await()

                // 3. Extraímos o texto da imagem original
                val extractedText = async(Dispatchers.Default) {
                    // Runs on Dispatchers.Default because extractTextFromImage blocks on a latch
                    // whose listeners fire on the main thread; awaiting it from the Main
                    // dispatcher would never resume.
                    extractTextFromImage(bitmap)
                }.await()

                // 4. Extraímos dados do texto
                val dataMap = extractDocumentDataFromText(extractedText)

                // 5. Log da informação extraída
                logExtractedInfo(dataMap)



                // 6. Fechamos o progresso e enviamos o resultado
                progressDialog.dismiss()
                // encodeTobase64 may return null. Then only a toast is shown: no handler callback
                // is made and the activity stays open.
                imageBase64?.let { base64 ->
                    if (Global.handler is IConfirmationDocumentHandlerExtended) {
                        // Extended handlers receive the standardized type and the extracted map;
                        // plain handlers receive the raw Global.type_document and no fields.
                        val documentType =
                            standardizeDocumentType(Global.type_document)



                        (Global.handler as IConfirmationDocumentHandlerExtended).onDocumentSuccessWithInfo(
                                CaptureDocumentDataExtended(base64,"",
                                        documentType,
                                        "success",
                                        dataMap)

                        )
                    } else {
                        Global.handler.onDocumentSuccess(
                                CaptureDocumentData(
                                        base64,
                                        "",
                                        Global.type_document,
                                        "success"
                                )
                        )
                    }
                    Global.closed = true
                    finish()
                }
                    ?: run {
                        Toast.makeText(this@ConfirmCaptureActivity,
                            "Erro ao processar imagem",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            } catch (e: Exception) {
                progressDialog.dismiss()
                // A cancelled run (the activity destroyed) reports nothing.
                if (e is CancellationException) throw e
                Log.e(TAG, "Erro ao processar documento: ${e.message}", e)
                Toast.makeText(this@ConfirmCaptureActivity,
                    "Erro ao processar documento: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()

                // Fallback path: with an extended handler the image is still reported as
                // "success", carrying createForcedDataMap's empty fields instead of OCR results.
                val base64Image = customImageUtil.encodeTobase64(bitmap)

                // Enviamos mesmo com erro, com a imagem e os dados padrão
                if (Global.handler is IConfirmationDocumentHandlerExtended && base64Image != null) {
                    val documentType =
                        standardizeDocumentType(Global.type_document)
                    (Global.handler as IConfirmationDocumentHandlerExtended).onDocumentSuccessWithInfo(
                            CaptureDocumentDataExtended(base64Image,"",
                                    documentType,
                                    "success",
                                    createForcedDataMap()
                            )
                    )
                    Global.closed = true
                    finish()

                }
                else {
                    // Also reached when the handler is extended but encoding returned null. This
                    // path does not finish the activity.
                    Global.handler.onDocumentError(
                            CaptureDocumentData(
                                    "",
                                    "",
                                    Global.type_document,
                                    "error: ${e.message}"
                            )
                    )
                }
            }
        }
    }

    // Função para padronizar o tipo de documento
    private fun standardizeDocumentType(docType: String): String {
        // Order matters. "cnh" wins over everything, an identity "verso" is checked before plain
        // identity, and "comprovante" with "foto" before plain "comprovante". contains("rg")
        // matches those two letters anywhere in the type. Unmatched types are returned unchanged,
        // in their original case.
        if (docType.isEmpty()) return "ComprovanteEndereco"

        val lowerDocType = docType.lowercase(Locale.getDefault())

        return when {
            // Every type containing "cnh", backs included, maps to "CNH_FRENTE".
            lowerDocType.contains("cnh") -> "CNH_FRENTE"
            lowerDocType.contains("verso") && (lowerDocType.contains("rg") ||
                    lowerDocType.contains("identidade")) -> "FotoIdentidadeVerso"

            lowerDocType.contains("identidade") || lowerDocType.contains("rg") -> "Identidade"
            lowerDocType.contains("comprovante") && lowerDocType.contains("foto") -> "FotoComprovanteEndereco"
            lowerDocType.contains("comprovante") || lowerDocType.contains("endereco") -> "ComprovanteEndereco"
            else -> docType
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inicializar o binding
        binding = ActivityConfirmCaptureActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Obter URI da imagem do intent
        val imagePathUri = intent.getStringExtra("image_path")

        // Carregar imagem
        binding.ivCapturedImage.setImageURI(Uri.parse(imagePathUri))

        val overlayDrawable = CornerFrameDrawable()

        binding.ivCapturedImage.background = overlayDrawable

        setupTypeDocument()


        // Extrair bitmap para reuso posterior
        imagePathUri?.let {
            // Usar o método para extrair o bitmap do URI
            bitmap = BitmapFactory.decodeStream(
                    contentResolver.openInputStream(Uri.parse(it)))
        }


        // Configurar botões
        CaMDOView.setOnClickListener(binding.btnNewImage) {
            finish() // Voltar para captura
        }

        CaMDOView.setOnClickListener(binding.btnConfirm) {

            // Both checks are needed because decodeStream returns null for undecodable data even
            // when a URI was given.
            if (imagePathUri != null && bitmap != null) {
                // Realizar OCR e extrair dados antes de continuar
                processAndConfirmDocument(bitmap!!)
            } else {
                Toast.makeText(this, "Erro ao processar imagem", Toast.LENGTH_SHORT).show()
            }
        }

        // Botão voltar na toolbar
        binding.btnVoltar.setOnClickListener {
            finish()
        }
    }

    /**
     * Rotates 90 degrees clockwise and replaces the bitmap field, so a later confirm sends the
     * rotated image; for example, 4000x3000 becomes 3000x4000. openInputStream throws
     * FileNotFoundException when the URI cannot be opened.
     */
    @Throws(FileNotFoundException::class)
    fun setVerticalImage(imageView: ImageView, imagePath :Uri) {
        // Load the bitmap
        val bitmap: Bitmap = BitmapFactory.decodeStream(imageView.context.contentResolver.openInputStream(imagePath))

        // Create rotation matrix
        val matrix = Matrix()
        matrix.postRotate(90f)

        // Rotate bitmap to vertical orientation
        val verticalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        // Set rotated bitmap to ImageView
        imageView.setImageBitmap(verticalBitmap)

        // Store vertical bitmap in the bitmap field
        this.bitmap = verticalBitmap
    }


    /**
     * Branch order differs from standardizeDocumentType: here identity and "rg" are tested before
     * "cnh", and CNH labels distinguish "verso".
     */
    fun setupTypeDocument() {
        when {
            Global.type_document.lowercase(Locale.getDefault()).contains("identidade") && Global.type_document.lowercase(Locale.getDefault())
                .contains("verso") -> {
                binding.txtTypeDocument.setText("Documento de Identificação - Verso")
            }

            Global.type_document.lowercase(Locale.getDefault()).contains("identidade") || Global.type_document.lowercase(Locale.getDefault())
                .contains("rg") -> {
                binding.txtTypeDocument.setText("Documento de Identificação")
            }

            Global.type_document.lowercase(Locale.getDefault()).contains("cnh") -> {
                binding.txtTypeDocument.setText(
                    if (Global.type_document.lowercase(Locale.getDefault()).contains("verso")) {
                        "CNH - Verso"
                    } else {
                        "CNH - Frente"
                    }
                )
            }

            Global.type_document.lowercase(Locale.getDefault()).contains("endereco") || Global.type_document.lowercase(Locale.getDefault())
                .contains("comprovante") -> {
                binding.txtTypeDocument.setText("Comprovante de Endereço")
            }

            Global.type_document.lowercase(Locale.getDefault()).contains("casamento") -> {
                binding.txtTypeDocument.setText("Certidão de Casamento")
            }

            Global.type_document.lowercase(Locale.getDefault()).contains("renda") -> {
                binding.txtTypeDocument.setText("Comprovante de Renda")
            }

            else -> {
                // Quando não corresponde a nenhuma categoria conhecida
                binding.txtTypeDocument.setText("Documento: ${Global.type_document}")
            }
        }
    }
}
