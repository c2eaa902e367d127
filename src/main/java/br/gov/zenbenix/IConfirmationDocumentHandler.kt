package br.gov.zenbenix

/**
 * Interface para retorno da captura de documento.
 */
interface IConfirmationDocumentHandler {
    /**
     * Retorna dados da captura bem-sucedida.
     */
    fun onDocumentSuccess(data: CaptureDocumentData)

    /**
     * Retorna erro no processamento do documento.
     */
    fun onDocumentError(data: CaptureDocumentData)
}
