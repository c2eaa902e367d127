package br.gov.zenbenix

import android.content.Context

class ScanDocumentFactory {
    /**
     * The wrapper is chosen by the runtime type of handler. Extended handlers always get
     * ScanDocumentExtended, so its type normalization applies only to them.
     */
    companion object {
        /**
         * Cria e inicia a captura de documento
         * Detecta automaticamente se deve usar ScanDocument ou ScanDocumentExtended
         * baseado no tipo de callback recebido
         *
         * @param context Contexto Android
         * @param type Tipo de documento a ser capturado
         * @param handler Callback para receber os dados
         */
        fun capture(
                context: Context,
                type: String,
                handler: IConfirmationDocumentHandler
        ) {
            // Detecta se é IConfirmationDocumentHandlerExtended
            if (handler is IConfirmationDocumentHandlerExtended) {
                // Cria ScanDocumentExtended
                val scanDocumentExtended = ScanDocumentExtended(
                    type,
                    handler
                )
                scanDocumentExtended.capture(context)
            } else {
                // Cria ScanDocument padrão
                val scanDocument = ScanDocument(type, handler)
                scanDocument.capture(context)
            }
        }

        /**
         * Cria uma instância de ScanDocument ou ScanDocumentExtended sem iniciar automaticamente
         *
         * @param type Tipo de documento a ser capturado
         * @param handler Callback para receber os dados
         * @return ScanDocument ou ScanDocumentExtended
         */
        fun createScanDocument(
                type: String,
                handler: IConfirmationDocumentHandler
        ): Any {
            // The return type is Any, so callers must cast the result to ScanDocument or
            // ScanDocumentExtended before calling capture.
            return if (handler is IConfirmationDocumentHandlerExtended) {
                ScanDocumentExtended(
                    type,
                    handler
                )
            } else {
                ScanDocument(type, handler)
            }
        }
    }
}
