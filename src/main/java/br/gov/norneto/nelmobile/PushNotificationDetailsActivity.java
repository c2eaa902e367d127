/*
 * Shows the details of one Pix push notification passed in the launching intent. onCreate inflates
 * the binding, reads the serialized PushNotificationDetail from the "notification_data" extra and
 * passes it to showNotification, which checks the type flags and, for each one set, sets the title
 * and calls the matching show method. Each show method makes its section of the layout visible and
 * fills it with sentences built from the notification's fields. Field values go through
 * escapeHtml, tax ids through formatTaxId and dates through formatDate before the assembled markup
 * is parsed with Html.fromHtml. The toolbar close button and onClickBtnOk both end the activity
 * and remove its task.
 */
package br.gov.norneto.nelmobile;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.norneto.model.PushNotificationDetail;
import br.gov.norneto.nelmobile.databinding.HomeScreenBinding;
import br.gov.norneto.view.FontTextView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotificationDetailsActivity extends AppCompatActivity {
  /**
   * Holds the per-type sections (pixReceived, pixError, pixSuccess, refundReceived, refundSuccess,
   * refundError) that the show methods fill; it is assigned in onCreate before showNotification
   * runs.
   */
  private HomeScreenBinding binding;
  /**
   * Looked up in onCreate after setContentView and written only by showNotification.
   */
  private FontTextView titleView;

  /**
   * Addresses the greeting to the receiver and describes the payer as the origin, the reverse of
   * the outgoing-Pix methods, which greet the payer.
   */
  private void showPixReceived(final PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Pix recebido
    binding.pixReceived.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomeRecebedor().toUpperCase())).concat("</b>!");
    final var valor =
        "Você recebeu um Pix no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> de";
    final var origem =
        "<b>"
            .concat(escapeHtml(notification.getNomePagador().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjPagador())))
            .concat("),");
    final var banco = "cliente do <b>" + escapeHtml(notification.getNomeBancoPagador()) + "</b>, em ";
    final var devolucao =
        "<b>Você</b> poderá realizar uma ou mais devoluções equivalentes ao Pix original até ".concat(
            formatDate(notification.getPrazoDevolucao()));
    // The colour is written as the placeholder ':colorRed' and swapped for a fixed hex value only
    // when detalhesPix is parsed; the trailing "." ends the sentence.
    final var dataHora =
        "<font color=':colorRed'>"
            .concat("<b>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</b>")
            .concat("</font>")
            .concat(".");

    // Joined with single spaces, this reads as "... de <b>PAYER</b> (tax id), cliente do
    // <b>bank</b>, em <date>." Because origem already ends with a comma, banco continues the same
    // sentence.
    final var detalhesPix =
        valor.concat(" ").concat(origem).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.pixReceived.greetingText.setText(Html.fromHtml(prefixo));
    // The placeholder is replaced before parsing, and only in detalhesPix; prefixo and devolucao
    // contain no placeholder and are parsed as they are.
    binding.pixReceived.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    // The message and end-to-end id are set as plain text, so any markup in them is shown
    // literally rather than interpreted.
    binding.pixReceived.messageText.setText(notification.getMensagem());
    binding.pixReceived.endToEndIdText.setText(notification.getIdFimaFim());
    binding.pixReceived.refundInfoText.setText(Html.fromHtml(devolucao));
  }

  /**
   * Mirrors the received case from the payer's side: greets the payer, names the receiver and bank
   * as the destination, and shows the error description as plain text.
   */
  private void showPixError(final PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Erro ao Realizar Pix
    binding.pixError.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomePagador().toUpperCase())).concat("</b>!");
    final var valor =
        "Você tentou realizar um Pix no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> para";
    final var destino =
        "<b>"
            .concat(escapeHtml(notification.getNomeRecebedor().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjRecebedor())))
            .concat("),")
            .concat(" ");
    final var banco = "cliente do <b>" + escapeHtml(notification.getNomeBancoRecebedor()) + "</b>, em ";
    final var dataHora =
        "<font color=':colorRed'>"
            .concat("<b>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</b>")
            .concat("</font>")
            .concat(",");

    final var detalhesPix =
        valor.concat(" ").concat(destino).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.pixError.greetingText.setText(Html.fromHtml(prefixo));
    binding.pixError.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.pixError.errorText.setText(notification.getDescricaoErro());
  }

  /**
   * Besides the greeting and details, fills the message, the end-to-end id and a refund-deadline
   * line addressed to the receiver by name.
   */
  private void showPixSuccess(final PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Pix realizado com sucesso
    binding.pixSuccess.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomePagador().toUpperCase())).concat("</b>!");
    final var valor =
        "O Pix no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> com destino a";
    final var destino =
        "<b>"
            .concat(escapeHtml(notification.getNomeRecebedor().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjRecebedor())))
            .concat("),")
            .concat(" ");
    final var banco =
        "cliente do <b>" + escapeHtml(notification.getNomeBancoRecebedor()) + "</b>, foi realizado com sucesso em ";
    // This line is neither escaped nor parsed: it is set with plain setText, so the uppercased
    // receiver name is shown exactly as received and no tags are interpreted.
    final var devolucao =
        notification
            .getNomeRecebedor()
            .toUpperCase()
            .concat(
                " poderá realizar uma ou mais devoluções equivalentes ao Pix original até ".concat(
                    formatDate(notification.getPrazoDevolucao())));
    final var dataHora =
        "<font color=':colorRed'>"
            .concat("<b>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</b>")
            .concat("</font>")
            .concat(".");

    final var detalhesPix =
        valor.concat(" ").concat(destino).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.pixSuccess.greetingText.setText(Html.fromHtml(prefixo));
    binding.pixSuccess.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.pixSuccess.messageText.setText(notification.getMensagem());
    binding.pixSuccess.endToEndIdText.setText(notification.getIdFimaFim());
    binding.pixSuccess.refundInfoText.setText(devolucao);
  }

  /**
   * Unlike the outgoing cases, this also shows the refund's own end-to-end id and the amount still
   * available for refund.
   */
  private void showRefundReceived(PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Devolução de Pix recebida
    binding.refundReceived.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomeRecebedor().toUpperCase())).concat("</b>!");
    final var valor =
        "Você recebeu uma devolução de Pix no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> de";
    final var origem =
        "<b>"
            .concat(escapeHtml(notification.getNomePagador().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjPagador())))
            .concat("),");
    final var banco = "cliente do <b>" + escapeHtml(notification.getNomeBancoPagador()) + "</b>, em ";
    // This text goes through Html.fromHtml, so the name and amount are escaped here; the date is
    // not, since formatDate's output holds no markup characters.
    final var devolucao =
        escapeHtml(notification.getNomePagador().toUpperCase())
            + " poderá realizar uma ou mais devoluções no valor de "
            + escapeHtml(notification.getValorDisponivelDevolucao())
            + " até "
            + formatDate(notification.getPrazoDevolucao());
    // Here the bold tag wraps the font tag and no punctuation follows, so the details end right
    // after the date.
    final var dataHora =
        "<b>"
            .concat("<font color=':colorRed'>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</font>")
            .concat("</b>");

    final var detalhesPix =
        valor.concat(" ").concat(origem).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.refundReceived.greetingText.setText(Html.fromHtml(prefixo));
    binding.refundReceived.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.refundReceived.messageText.setText(notification.getMensagem());
    binding.refundReceived.endToEndIdText.setText(notification.getIdFimaFim());
    binding.refundReceived.refundIdText.setText(notification.getIdFimaFimDevolucao());
    binding.refundReceived.refundInfoText.setText(Html.fromHtml(devolucao));
  }

  /**
   * Greets the payer, who is the one returning the money, and shows both end-to-end ids plus the
   * remaining refundable amount and deadline.
   */
  private void showRefundSuccess(PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Devolução Pix realizada com sucesso
    binding.refundSuccess.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomePagador().toUpperCase())).concat("</b>!");
    final var valor =
        "Você devolveu o valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> para";
    final var destino =
        "<b>"
            .concat(escapeHtml(notification.getNomeRecebedor().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjRecebedor())))
            .concat("),");
    final var banco = "cliente do <b>" + escapeHtml(notification.getNomeBancoRecebedor()) + "</b>, em ";
    final var devolucao =
        "Você poderá realizar uma ou mais devoluções no valor de "
            + escapeHtml(notification.getValorDisponivelDevolucao())
            + " até "
            + formatDate(notification.getPrazoDevolucao());
    final var dataHora =
        "<font color=':colorRed'>"
            .concat("<b>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</b>")
            .concat("</font>")
            .concat(".");

    final var detalhesPix =
        valor.concat(" ").concat(destino).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.refundSuccess.greetingText.setText(Html.fromHtml(prefixo));
    binding.refundSuccess.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.refundSuccess.messageText.setText(notification.getMensagem());
    binding.refundSuccess.endToEndIdText.setText(notification.getIdFimaFim());
    binding.refundSuccess.refundIdText.setText(notification.getIdFimaFimDevolucao());
    binding.refundSuccess.refundInfoText.setText(Html.fromHtml(devolucao));
  }

  /**
   * The only method that uppercases the bank name; it otherwise follows the pattern of
   * showPixError.
   */
  private void showRefundError(PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Erro de devolução
    binding.refundError.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomePagador().toUpperCase())).concat("</b>!");
    final var valor =
        "Você tentou realizar uma devolução Pix no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> para";
    final var destino =
        "<b>"
            .concat(escapeHtml(notification.getNomeRecebedor().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjRecebedor())))
            .concat("),");
    // Uses concat instead of +, so a null bank name would throw from toUpperCase before escapeHtml
    // could turn it into text.
    final var banco =
        "cliente do <b>".concat(escapeHtml(notification.getNomeBancoRecebedor().toUpperCase())).concat("</b>, em ");
    final var dataHora =
        "<b>"
            .concat("<font color=':colorRed'>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</font>")
            .concat("</b>")
            .concat(",");

    final var detalhesPix =
        valor.concat(" ").concat(destino).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.refundError.greetingText.setText(Html.fromHtml(prefixo));
    binding.refundError.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.refundError.errorText.setText(notification.getDescricaoErro());
  }

  /**
   * Reuses the pixError section and its views, so it fills the same text views as showPixError,
   * with wording for a scheduled Pix.
   */
  private void showScheduledError(PushNotificationDetail notification) {
    // Exibe os detalhes da tela de Pix Agendado Erro
    binding.pixError.container.setVisibility(View.VISIBLE);

    final var prefixo =
        "Olá, <b>".concat(escapeHtml(notification.getNomePagador().toUpperCase())).concat("</b>!");
    final var valor =
        "Tentamos efetivar um Pix Agendado no valor de <b>R$" + escapeHtml(notification.getValor()) + "</b> para";
    final var destino =
        "<b>"
            .concat(escapeHtml(notification.getNomeRecebedor().toUpperCase()))
            .concat("</b>")
            .concat(" (")
            .concat(escapeHtml(formatTaxId(notification.getCpfCnpjRecebedor())))
            .concat("),")
            .concat(" ");
    final var banco = "cliente do <b>" + escapeHtml(notification.getNomeBancoRecebedor()) + "</b>, em ";
    final var dataHora =
        "<font color=':colorRed'>"
            .concat("<b>")
            .concat(formatDate(notification.getDataHoraNotificacao()))
            .concat("</b>")
            .concat("</font>")
            .concat(",");

    final var detalhesPix =
        valor.concat(" ").concat(destino).concat(" ").concat(banco).concat(" ").concat(dataHora);

    binding.pixError.greetingText.setText(Html.fromHtml(prefixo));
    binding.pixError.detailsText.setText(Html.fromHtml(detalhesPix.replace(":colorRed", "#A6193C")));
    binding.pixError.errorText.setText(notification.getDescricaoErro());
  }

  /**
   * The flags are checked one by one with separate if statements, not else-if. Every true flag
   * shows its section, and the title ends with the text of the last match in this order: 1, 2, 3,
   * 6, 5, 7, 11. If none is true, no section is shown and the title keeps its layout text.
   */
  private void showNotification(PushNotificationDetail notification) {
    if (notification.isTipoNotificacao1()) {
      titleView.setText("Pix Realizado com Sucesso");
      showPixSuccess(notification);
    }

    if (notification.isTipoNotificacao2()) {
      titleView.setText("Novo Pix Recebido");
      showPixReceived(notification);
    }

    if (notification.isTipoNotificacao3()) {
      titleView.setText("Erro em Realizar Pix");
      showPixError(notification);
    }

    if (notification.isTipoNotificacao6()) {
      titleView.setText("Devolução de Pix Realizada com Sucesso");
      showRefundSuccess(notification);
    }

    if (notification.isTipoNotificacao5()) {
      titleView.setText("Nova Devolução de Pix Recebida");
      showRefundReceived(notification);
    }

    if (notification.isTipoNotificacao7()) {
      titleView.setText("Erro em Devolução de Pix");
      showRefundError(notification);
    }

    if (notification.isTipoNotificacao11()) {
      titleView.setText("Erro em Efetivar Pix Agendado");
      showScheduledError(notification);
    }
  }

  /**
   * String.valueOf turns null into the text "null" and other objects into their toString.
   * Html.escapeHtml then replaces characters such as <, > and & so the values appear as text
   * inside the assembled markup.
   */
  private static String escapeHtml(Object value) {
    return Html.escapeHtml(String.valueOf(value));
  }

  /**
   * A new formatter is built on each call, using the default locale and time zone. The pattern
   * gives a two-digit day and month, a four-digit year, the literal "às", then 24-hour time with
   * seconds.
   */
  private String formatDate(Date date) {
    final var formatter = new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm:ss");
    return formatter.format(date);
  }

  /**
   * Up to 11 characters is treated as an individual (CPF-style) id, and only characters 3 to 8 are
   * shown: "12345678901" becomes "***.456.789-**". Anything longer is laid out as a company id:
   * "12345678000199" becomes "12.345.678/0001-99". The first branch needs at least 9 characters
   * and the second at least 14, otherwise substring throws; characters beyond the 14th are
   * dropped.
   */
  private String formatTaxId(final String taxId) {
    return taxId.length() <= 11
        ? MessageFormat.format("***.{0}.{1}-**", taxId.substring(3, 6), taxId.substring(6, 9))
        : MessageFormat.format(
            "{0}.{1}.{2}/{3}-{4}",
            taxId.substring(0, 2),
            taxId.substring(2, 5),
            taxId.substring(5, 8),
            taxId.substring(8, 12),
            taxId.substring(12, 14));
  }

  public void onClickBtnOk(View view) {
    // finishAndRemoveTask closes the activity and also removes its task from the recent-apps list,
    // the same as the toolbar close button.
    finishAndRemoveTask();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setContentView with the binding's root must come before the findViewById call below, which
    // searches the current content view.
    binding = HomeScreenBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    titleView = findViewById(ViewIds.notificationTitle);

    // If the extra is missing, the cast yields null and the first flag check in showNotification
    // throws.
    final var notification =
        (PushNotificationDetail) getIntent().getSerializableExtra("notification_data");
    showNotification(notification);

    binding.toolbar.closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finishAndRemoveTask();
          }
        });
  }
}
