package br.gov.zenbenix

/**
 * Dados retornados pela captura de documento, com informações extraídas.
 */
class CaptureDocumentDataExtended(
    val image: String?,
    val path: String?,
    val type: String?,
    val message: String?,
    val extractedInfo: Map<String, String>? = null // dados extraídos do documento
)
