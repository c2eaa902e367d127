/*
 * Carries one document capture result, for both success and error callbacks, as four nullable
 * strings assigned once in the constructor.
 */
package br.gov.zenbenix

/**
 * Dados retornados pela captura de documento.
 */
class CaptureDocumentData {
    val image: String?
    val path: String?
    val type: String?
    val message: String?

    constructor(image: String?, path: String?, type: String?, message: String?) {
        this.image = image
        this.path = path
        this.type = type
        this.message = message
    }
}
