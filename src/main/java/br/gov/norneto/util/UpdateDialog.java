/*
 * Shows a non-cancelable update prompt built from a custom layout, in one of two modes: an
 * optional mode that offers a later button and a forced mode that offers only the update button.
 * Callers set the mode through the chainable setMode and then call show. show picks the headline
 * and message for the mode, fills the views and wires both buttons. The update button opens the
 * app's store page, and the later button stores a reminder timestamp before closing.
 */
package br.gov.norneto.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.norneto.nelmobile.DrawableRes;
import br.gov.norneto.nelmobile.LayoutIds;
import br.gov.norneto.nelmobile.MainActivity;
import br.gov.norneto.nelmobile.ViewIds;

import com.ca.android.app.CaMDOView;

public class UpdateDialog {

    public enum UpdateMode {
        FORCAR_ATUALIZACAO_APP,
        VERIFICAR_ATUALIZACAO_DISPONIVEL
    }

    /**
     * Defaults to the optional mode, so calling show without setMode displays the later button.
     */
    private UpdateMode mode = UpdateMode.VERIFICAR_ATUALIZACAO_DISPONIVEL;
    private Context context;
    private int iconResId = DrawableRes.updateIcon;
    private String title = "Atenção!";
    private String headline = "ATUALIZAÇÃO NECESSÁRIA!";
    private String message = "Por favor, atualize seu aplicativo para continuar usando nossos serviços com segurança e eficiência.";
    private String buttonText = "ATUALIZAR AGORA";

    /**
     * The activity is the context used both to build the dialog and to start the store intent.
     */
    public UpdateDialog(MainActivity activity) {
        this.context = activity;
    }

    public UpdateDialog setMode(UpdateMode mode) {
        this.mode = mode;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Infla o layout personalizado
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(LayoutIds.updateDialog, null);

        ImageView imageViewIcon = dialogView.findViewById(ViewIds.dialogIcon);
        TextView textViewTitle = dialogView.findViewById(ViewIds.dialogTitle);
        TextView textViewHeadline = dialogView.findViewById(ViewIds.dialogHeadline);
        TextView textViewDescription = dialogView.findViewById(ViewIds.dialogDescription);
        Button buttonOk = dialogView.findViewById(ViewIds.buttonUpdate);
        Button buttonCancel = dialogView.findViewById(ViewIds.buttonLater);

        // Headline and message are recomputed on every show and overwrite the field defaults, so
        // only the title, icon and button text keep their initial values.
        headline = mode == UpdateMode.VERIFICAR_ATUALIZACAO_DISPONIVEL ? "ATUALIZAÇÃO DISPONÍVEL!" : "ATUALIZAÇÃO NECESSÁRIA!";
        message = mode == UpdateMode.VERIFICAR_ATUALIZACAO_DISPONIVEL ? "Temos uma nova versão disponível, com melhorias de segurança e desempenho": "Por favor, atualize seu aplicativo para continuar usando nossos serviços com segurança e eficiência.";

        imageViewIcon.setImageResource(iconResId);
        textViewTitle.setText(title);
        textViewHeadline.setText(headline);
        textViewDescription.setText(message);
        buttonOk.setText(buttonText);
        // In forced mode the later button is gone. Together with setCancelable(false), which
        // blocks back presses and outside taps, this leaves the update button as the only way to
        // close the dialog.
        buttonCancel.setVisibility(mode == UpdateMode.VERIFICAR_ATUALIZACAO_DISPONIVEL ? View.VISIBLE : View.GONE);

        builder.setView(dialogView);

        builder.setCancelable(false);

        // Cria e exibe o diálogo
        AlertDialog dialog = builder.create();

        // The listeners are attached after create so that they can dismiss this dialog instance.
        CaMDOView.setOnClickListener(buttonOk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = context.getPackageName();
                // Tries the store app's market URI first; if no activity handles it, the web store
                // page for the same package id opens instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Se o aplicativo Play Store não estiver instalado, abra no navegador
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));

                    new StringBuilder().append("Chamando a loja: ").append(e.getMessage());
                    context.startActivity(intent);
                }
                dialog.dismiss(); // Fecha o diálogo
            }
        });

        CaMDOView.setOnClickListener(buttonCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records, through UpdateReminder, that the user postponed the update, and only
                // then closes the dialog.
                UpdateReminder.saveReminderTimestamp(context);
                dialog.dismiss(); // Fecha o diálogo
            }
        });

        dialog.show();
    }
}
