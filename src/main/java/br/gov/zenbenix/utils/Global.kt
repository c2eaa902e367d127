/*
 * Process-wide state that a capture call sets before starting the capture screen.
 */
package br.gov.zenbenix.utils

import br.gov.zenbenix.IConfirmationDocumentHandler

object Global {
    lateinit var handler: IConfirmationDocumentHandler

    var type_document: String = ""

    var closed: Boolean = false
}
