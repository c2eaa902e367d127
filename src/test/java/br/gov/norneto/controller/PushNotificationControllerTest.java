/*
 * Sends each push to PushNotificationController as the platform would, with the messaging-event
 * action, and reads back the single notification it posts. It then follows the notification's tap
 * intent into PushNotificationDetailsActivity. Every detailed push carries the same title and text
 * plus a detail JSON of one notification type. Each test checks that exactly one of six cards is
 * visible under its own title, with texts formatted from the JSON: names upper-cased, the CPF
 * partly masked, the CNPJ punctuated and dates reformatted. Pushes with unreadable details, or
 * with only notification fields, still post a notification, but one without a tap intent.
 */
package br.gov.norneto.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.norneto.nelmobile.PushNotificationDetailsActivity;
import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.nelmobile.databinding.HomeScreenBinding;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationControllerTest {

    /**
     * End-to-end id of the original Pix, shown unchanged on the Pix success and Pix received cards
     * and on the refund-received card.
     */
    private static final String END_TO_END_ID = "E00000000202405101015ABCDEF123456";
    /**
     * Id of the refund itself; the refund cards show it, and the received-refund card shows it
     * beside the original id.
     */
    private static final String REFUND_ID = "D00000000202405111015ABCDEF654321";

    /** A push's detail JSON of the given type, with every key any type reads. */
    private static String details(String type) throws Exception {
        // Every key is filled whatever the type, so the cards can differ only in which keys they
        // read. Separate payer and receiver names, banks and tax numbers show which side each card
        // greets and describes.
        return new JSONObject()
                .put("tipoNotificacao", type)
                .put("dataHoraNotificacao", "2024-05-10T10:15:30.250")
                .put("prazoDevolucao", "2024-08-08T10:15:30.250")
                .put("idFimaFim", END_TO_END_ID)
                .put("idFimaFimDevolucao", REFUND_ID)
                .put("valor", "10,00")
                .put("valorDevolucao", "4,00")
                .put("valorDisponivelDevolucao", "6,00")
                .put("mensagem", "Almoço de sexta")
                .put("descricaoErro", "Saldo insuficiente")
                .put("ispbRecebedor", "11111111").put("nomeRecebedor", "João Lima")
                .put("cpfCnpjRecebedor", "11222333000144").put("nomeBancoRecebedor", "Banco Beta")
                .put("ispbPagador", "22222222").put("nomePagador", "Maria Souza")
                .put("cpfCnpjPagador", "12345678901").put("nomeBancoPagador", "Banco Alfa")
                .toString();
    }

    /**
     * Set by open, so that assertShown and the close and action clicks act on the screen of the
     * current test.
     */
    private PushNotificationDetailsActivity activity;

    /** Delivers a push with the given data to the service as the system does; the notification it posts. */
    private static Notification deliver(Intent push) {
        // The messaging-event action makes the service treat the intent's extras as a received
        // message; startCommand delivers it just as the system would.
        Robolectric.buildService(PushNotificationController.class, push.setAction(FirebaseMessagingService.MESSAGING_EVENT))
                .create().startCommand(0, 1);
        // The shadow NotificationManager keeps every posted notification, and each test posts
        // exactly one before this check.
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // Whatever the details, the notification goes to the PIX channel with a small icon and
        // uses the push's own title and message.
        assertEquals("PIX", notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
        assertEquals("Pix recebido", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Você recebeu R$10,00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    private static Intent push() {
        return new Intent().putExtra("titulo", "Pix recebido").putExtra("mensagem", "Você recebeu R$10,00");
    }

    /** A push of the given type arrives; its notification is tapped and the detail screen's views returned. */
    private HomeScreenBinding open(String type) throws Exception {
        Notification notification = deliver(push().putExtra("idMensagemCompleta", details(type)));
        // The saved intent is what the notification's PendingIntent would start when the user taps
        // it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(PushNotificationDetailsActivity.class, tap).setup().get();
        // The content view's first child is the layout root, which HomeScreenBinding binds to
        // reach the cards.
        return HomeScreenBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Only the given card shows, under the given title. */
    private void assertShown(HomeScreenBinding screen, View card, String title) {
        // All six cards are listed so the loop proves the other five are GONE, not only that the
        // wanted one is VISIBLE.
        View[] cards = {screen.pixReceived.container, screen.pixSuccess.container, screen.pixError.container,
                screen.refundReceived.container, screen.refundSuccess.container, screen.refundError.container};
        for (View each : cards) {
            assertEquals(each == card ? View.VISIBLE : View.GONE, each.getVisibility());
        }
        assertEquals(title, ((TextView) activity.findViewById(ViewIds.notificationTitle)).getText().toString());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void pixSuccessShowsItsCard() throws Exception {
        // Type "1" greets the payer and names the receiver, whose 14-digit tax number is shown
        // punctuated.
        HomeScreenBinding screen = open("1");
        assertShown(screen, screen.pixSuccess.container, "Pix Realizado com Sucesso");
        assertEquals("Olá, MARIA SOUZA!", text(screen.pixSuccess.greetingText));
        assertTrue(text(screen.pixSuccess.detailsText).startsWith(
                "O Pix no valor de R$10,00 com destino a JOÃO LIMA (11.222.333/0001-44), cliente do Banco Beta"));
        assertEquals("Almoço de sexta", text(screen.pixSuccess.messageText));
        assertEquals(END_TO_END_ID, text(screen.pixSuccess.endToEndIdText));
        // The toolbar's close button finishes the screen.
        screen.toolbar.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pixReceivedShowsItsCard() throws Exception {
        // Type "2" greets the receiver. It shows the payer's CPF with its first three and last two
        // digits masked, and reformats both the notification time and the refund deadline.
        HomeScreenBinding screen = open("2");
        assertShown(screen, screen.pixReceived.container, "Novo Pix Recebido");
        assertEquals("Olá, JOÃO LIMA!", text(screen.pixReceived.greetingText));
        assertEquals("Você recebeu um Pix no valor de R$10,00 de MARIA SOUZA (***.456.789-**), cliente do "
                + "Banco Alfa, em 10/05/2024 às 10:15:30.", text(screen.pixReceived.detailsText));
        assertEquals("Almoço de sexta", text(screen.pixReceived.messageText));
        assertEquals(END_TO_END_ID, text(screen.pixReceived.endToEndIdText));
        assertTrue(text(screen.pixReceived.refundInfoText).endsWith("Pix original até 08/08/2024 às 10:15:30"));
        // The bottom action button also finishes the screen.
        screen.actionButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pixErrorShowsItsCard() throws Exception {
        HomeScreenBinding screen = open("3");
        assertShown(screen, screen.pixError.container, "Erro em Realizar Pix");
        assertEquals("Olá, MARIA SOUZA!", text(screen.pixError.greetingText));
        assertTrue(text(screen.pixError.detailsText).startsWith("Você tentou realizar um Pix no valor de R$10,00"));
        assertEquals("Saldo insuficiente", text(screen.pixError.errorText));
    }

    @Test
    public void scheduledPixErrorShowsThePixErrorCard() throws Exception {
        // Type "11" reuses the Pix error card, with its own title and wording for a scheduled Pix.
        HomeScreenBinding screen = open("11");
        assertShown(screen, screen.pixError.container, "Erro em Efetivar Pix Agendado");
        assertTrue(text(screen.pixError.detailsText).startsWith("Tentamos efetivar um Pix Agendado no valor de R$10,00"));
        assertEquals("Saldo insuficiente", text(screen.pixError.errorText));
    }

    @Test
    public void refundReceivedShowsItsCard() throws Exception {
        // Type "5" shows the refund's id and the original id side by side, plus the amount still
        // available for refund.
        HomeScreenBinding screen = open("5");
        assertShown(screen, screen.refundReceived.container, "Nova Devolução de Pix Recebida");
        assertEquals("Olá, JOÃO LIMA!", text(screen.refundReceived.greetingText));
        assertTrue(text(screen.refundReceived.detailsText).startsWith("Você recebeu uma devolução de Pix no valor de R$4,00"));
        assertEquals(REFUND_ID, text(screen.refundReceived.refundIdText));
        assertEquals(END_TO_END_ID, text(screen.refundReceived.endToEndIdText));
        assertTrue(text(screen.refundReceived.refundInfoText).contains("devoluções no valor de 6,00 até 08/08/2024"));
    }

    @Test
    public void refundSuccessShowsItsCard() throws Exception {
        // Type "6" greets the payer and shows the refund id, the message and the amount still
        // available for refund.
        HomeScreenBinding screen = open("6");
        assertShown(screen, screen.refundSuccess.container, "Devolução de Pix Realizada com Sucesso");
        assertEquals("Olá, MARIA SOUZA!", text(screen.refundSuccess.greetingText));
        assertTrue(text(screen.refundSuccess.detailsText).startsWith("Você devolveu o valor de R$4,00 para JOÃO LIMA"));
        assertEquals(REFUND_ID, text(screen.refundSuccess.refundIdText));
        assertEquals("Almoço de sexta", text(screen.refundSuccess.messageText));
        assertTrue(text(screen.refundSuccess.refundInfoText).contains("devoluções no valor de 6,00 até 08/08/2024"));
    }

    @Test
    public void refundErrorShowsItsCard() throws Exception {
        // Type "7" writes the receiving bank's name in upper case inside the details text.
        HomeScreenBinding screen = open("7");
        assertShown(screen, screen.refundError.container, "Erro em Devolução de Pix");
        assertTrue(text(screen.refundError.detailsText).contains("cliente do BANCO BETA, em 10/05/2024"));
        assertEquals("Saldo insuficiente", text(screen.refundError.errorText));
    }

    @Test
    public void pushWithoutDetailsOpensNothing() throws Exception {
        // Details that can't be read: the push is still shown, under id 0, and opens nothing.
        assertNull(deliver(push().putExtra("idMensagemCompleta", "{\"tipoNotificacao\": \"2\"}")).contentIntent);
        // No details at all: the title and message replace it under id 0, and open nothing either.
        assertNull(deliver(push()).contentIntent);
    }

    @Test
    public void notificationPushShowsItsOwnTitleAndText() {
        // gcm.n.title and gcm.n.body are a messaging payload's notification fields; with no detail
        // key present, the notification posted from them has no tap intent.
        assertNull(deliver(new Intent().putExtra("gcm.n.title", "Pix recebido")
                .putExtra("gcm.n.body", "Você recebeu R$10,00")).contentIntent);
    }
}
