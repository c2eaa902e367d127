package br.gov.zenbenix

import android.content.Context
import android.content.Intent

import br.gov.zenbenix.utils.Global

import java.util.Locale

/**
 * Classe estendida para lidar com IConfirmationDocumentHandlerExtended
 */
class ScanDocumentExtended(
        private var type: String,
        private var handler: IConfirmationDocumentHandlerExtended
) {

    /**
     * Normaliza o tipo de documento para os valores esperados
     */
    private fun normalizeDocumentType(documentType: String): String {
        // An empty type falls back to the address-proof value, so an empty string is never passed
        // on.
        if (documentType.isEmpty()) {
            return "ComprovanteEndereco" // Default
        }

        val lowerType = documentType.lowercase(Locale.getDefault())

        // Branch order matters: the CNH check runs first, and each "verso" or "foto" case must
        // come before its plain counterpart, or the broader match would take it.
        return when {
            // Mapear CNH para CNH_FRENTE
            lowerType.contains("cnh") ||
                    lowerType.contains("habilitacao") ||
                    lowerType.contains("habilitação") ||
                    lowerType.contains("drivers") -> "CNH_FRENTE"

            // Identidade (verso e frente)
            lowerType.contains("verso") && (lowerType.contains("identidade") ||
                    lowerType.contains("rg") || lowerType.contains("ident")) ->
                    "FotoIdentidadeVerso"
            lowerType.contains("identidade") || lowerType.contains("rg") ||
                    lowerType.contains("ident") -> "Identidade"

            // Comprovante de endereço (foto ou documento)
            lowerType.contains("foto") && (lowerType.contains("endereco") ||
                    lowerType.contains("endereço") || lowerType.contains("comprovante")) ->
                    "FotoComprovanteEndereco"
            lowerType.contains("endereco") || lowerType.contains("endereço") ||
                    lowerType.contains("comprovante") -> "ComprovanteEndereco"

            // Caso contrário, mantém o tipo recebido
            else -> documentType
        }
    }

    /**
     * Inicia a captura de documento
     */
    fun capture(context: Context) {
        val normalizedType = normalizeDocumentType(type)

        // Global is written before startActivity so both values are in place when the activity is
        // created.
        Global.handler = handler
        Global.type_document = normalizedType

        context.startActivity(Intent(context, MainActivity::class.java))
    }
}
