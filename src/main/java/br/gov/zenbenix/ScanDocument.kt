/*
 * Stores the document type and result handler in Global, where MainActivity reads them, then opens
 * MainActivity from the given context.
 */
package br.gov.zenbenix

import android.content.Context
import android.content.Intent
import br.gov.zenbenix.utils.Global

class ScanDocument(private var type: String, private var handler: IConfirmationDocumentHandler) {

    fun capture(context: Context) {
        Global.handler = this.handler
        Global.type_document = type

        val intent = Intent(context, MainActivity::class.java)
        context.startActivity(intent)
    }
}
