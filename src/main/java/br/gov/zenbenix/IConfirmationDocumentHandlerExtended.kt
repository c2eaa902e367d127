package br.gov.zenbenix

/**
 * Interface estendida com suporte a informações extraídas do documento.
 */
interface IConfirmationDocumentHandlerExtended : IConfirmationDocumentHandler {
    /**
     * Retorna dados da captura bem-sucedida com informações extraídas.
     *
     * @param data CaptureDocumentDataExtended com informações do documento
     */
    fun onDocumentSuccessWithInfo(data: CaptureDocumentDataExtended)
}
