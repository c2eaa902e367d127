/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification on the "PIX"
 * channel, and sends this device's Firebase token to a backend. onMessageReceived picks
 * showNotification for messages carrying a notification payload and showNotificationFromData for
 * data-only ones; both create the channel before posting. Data messages with a recognised detail
 * type open PushNotificationDetailsActivity when tapped. deviceTokenService is built only by the
 * two-argument constructor, so registerDeviceToken and sendDeviceToken need an instance made that
 * way, not one made through the no-argument constructor the system uses for messages.
 */
package br.gov.norneto.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.gov.norneto.https.retrofit.PushNotificationService;
import br.gov.norneto.model.DeviceToken;
import br.gov.norneto.model.PushNotificationDetail;
import br.gov.norneto.nelmobile.ColorRes;
import br.gov.norneto.nelmobile.DrawableRes;
import br.gov.norneto.nelmobile.PushNotificationDetailsActivity;
import br.gov.norneto.nelmobile.StringIds;
import br.gov.norneto.util.ApiServiceFactory;
import br.gov.norneto.util.StringUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationController extends FirebaseMessagingService{

    private final String logTag = PushNotificationController.class.getName();

    private PushNotificationService deviceTokenService;
    private Context context;

    /**
     * Channel id shared by channel creation and both builders; on Android 8 and later a
     * notification posted to a channel that does not exist is not shown.
     */
    private final String channelId = "PIX";

    /**
     * Key in the data map whose value is the JSON detail payload read by
     * PushNotificationDetail.parse.
     */
    private final String messageIdKey = "idMensagemCompleta";

    public PushNotificationController() {
        super();
    }

    public PushNotificationController(String serverAddressFull, Context context) {
        this.context = context;
        deviceTokenService = ApiServiceFactory.createPushNotificationService(serverAddressFull,this);
    }

    /**
     * Calling this before every post keeps an existing channel and only refreshes its name and
     * description; the importance set here takes effect only when the channel is first created.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(StringIds.notificationChannelName);
        String description = getString(StringIds.notificationChannelDescription);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The same idPush gives the same id, so a repeated push replaces the earlier notification.
     * With no id, a random UUID's hash gives each post its own slot.
     */
    private static int notificationId(String idPush){
        if(!StringUtils.isEmpty(idPush)) {
            return idPush.hashCode();
        }
        return UUID.randomUUID().hashCode();
    }

    /**
     * Only these nine types get a tap action that opens the detail screen; any other type is shown
     * as plain text.
     */
    private boolean hasDetails(PushNotificationDetail details){
        return details.isTipoNotificacao1() || details.isTipoNotificacao9() ||
                details.isTipoNotificacao2() || details.isTipoNotificacao10() ||
                details.isTipoNotificacao3() ||
                details.isTipoNotificacao7() ||
                details.isTipoNotificacao6() || details.isTipoNotificacao5() ||
                details.isTipoNotificacao11();
    }

    /**
     * Reads "titulo", "mensagem" and the detail JSON under messageIdKey. When the key is missing
     * or hasDetails is false, the title and message are posted under id 0 with no tap action.
     */
    private void showNotificationFromData(Map data) {
        createNotificationChannel();
        String titulo = (String) data.get("titulo");
        String subtitulo = (String) data.get("mensagem");
        // Posts without details share id 0, so each one replaces the previous such notification.
        int idNotification = 0;
        PendingIntent pendingIntent = null;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(DrawableRes.notificationIcon)
                .setContentTitle(titulo)
                .setContentText(subtitulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitulo))
                .setColor(ContextCompat.getColor(this, ColorRes.notificationColor))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        // If parsing throws, the catches below only re-apply settings already on the builder, and
        // the notification is still posted under id 0 without a tap action.
        try {
            if(data.containsKey(messageIdKey)) {
                PushNotificationDetail details = PushNotificationDetail.parse((String) data.get(messageIdKey));
                details.toString();
                if(hasDetails(details)) {
                    // This id is both the notification id and the PendingIntent request code, so
                    // different messages keep separate intents, and FLAG_UPDATE_CURRENT only
                    // overwrites the extras of one with the same id.
                    idNotification = notificationId(details.getIdFimaFim());
                    Intent intent = new Intent(this, PushNotificationDetailsActivity.class);
                    intent.putExtra("notification_data", details);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or
                    // later.
                    pendingIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Only setContentIntent changes the builder here; the other calls set the same
                    // values as above.
                    notificationBuilder
                            .setSmallIcon(DrawableRes.notificationIcon)
                            .setContentTitle(titulo)
                            .setContentText(subtitulo)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitulo))
                            .setColor(ContextCompat.getColor(this, ColorRes.notificationColor))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
                }
            }
        } catch (ParseException p) {
            p.printStackTrace();
            notificationBuilder
                    .setSmallIcon(DrawableRes.notificationIcon)
                    .setContentTitle(titulo)
                    .setContentText(subtitulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitulo))
                    .setColor(ContextCompat.getColor(this, ColorRes.notificationColor))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        } catch (JSONException j) {
            j.printStackTrace();
            notificationBuilder
                    .setSmallIcon(DrawableRes.notificationIcon)
                    .setContentTitle(titulo)
                    .setContentText(subtitulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitulo))
                    .setColor(ContextCompat.getColor(this, ColorRes.notificationColor))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idNotification, notificationBuilder.build());
    }

    /**
     * Called only when getNotification() is non-null, so the getBody and getTitle calls below have
     * an object to read.
     */
    private void showNotification (RemoteMessage remoteMessage) {
        createNotificationChannel();
        String subtitulo  = remoteMessage.getNotification().getBody();
        String titulo = remoteMessage.getNotification().getTitle();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(DrawableRes.notificationIcon)
                .setContentTitle(titulo)
                .setContentText(subtitulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitulo))
                .setColor(ContextCompat.getColor(this, ColorRes.notificationColor))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fresh random id per message means these notifications never replace one another.
        notificationManager.notify(UUID.randomUUID().toString().hashCode(), notificationBuilder.build());

    }

    /**
     * Runs asynchronously: the listener fires once Firebase returns the token, and nothing is sent
     * if that step fails.
     */
    public void registerDeviceToken(final String loginCliente, final String tokenDevice){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener(){
                    @Override
                    public void onComplete(Task task) {
                        if(!task.isSuccessful()){
                            Log.e(logTag, "Falha ao obter o tokenID do dispositivo");
                            return;
                        }
                        //Recebe o token gerado para o app
                        String token = ((String) task.getResult()).toString();
                        sendDeviceToken(new DeviceToken(tokenDevice, loginCliente, token));
                    }
                });
    }

    /**
     * The request is enqueued and this returns at once. Only HTTP 200 counts as success, so any
     * other status, other 2xx codes included, is logged along with the token details.
     */
    public void sendDeviceToken(final DeviceToken deviceToken){
        deviceTokenService.sendDeviceTokenID(deviceToken.getChaveDispositivo(), deviceToken.getLoginUsuario(), deviceToken.getTokenFirebase()).enqueue(new Callback () {
            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(logTag, "Failure to update device tokenID");
                Log.e(logTag, t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200){
                    return;
                }
                Log.e(logTag, "Failure to update device tokenID: " + response);
                Log.e(logTag, "Failure to update device tokenID: " + deviceToken);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();
        // When getNotification() returns non-null, that payload is shown and the data map is ignored.
        if(remoteMessage.getNotification()!=null){
            showNotification(remoteMessage);
        }
        else{
            showNotificationFromData(data);
        }
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String novoToken){
        super.onNewToken(novoToken);
    }
}
