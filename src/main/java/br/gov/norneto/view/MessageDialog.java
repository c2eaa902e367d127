package br.gov.norneto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.gov.norneto.nelmobile.StringIds;

/**
 * Classe para exibir uma caixa de mensagens simples no sistema (
 * <code>AlertDialog</code>).
 */

public class MessageDialog extends AlertDialog {

	/**
	 * Constrói um dialog para exibição.
	 */
	public MessageDialog (Context context, String message) {
		// Constructing this object immediately shows a separate dialog built by the Builder. This
		// instance itself is never shown.
		super(context);

		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// StringIds values are resource ids for the title and button text. The button only
		// dismisses the dialog.
		dialog.setMessage(message).setTitle(StringIds.dialogTitle).setPositiveButton(StringIds.dialogPositiveButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface alertDialog, int which) {
				alertDialog.dismiss();
			}

		});
		dialog.create().show();
	}

}
