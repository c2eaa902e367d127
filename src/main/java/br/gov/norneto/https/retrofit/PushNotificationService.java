package br.gov.norneto.https.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers the device's push token for the user; 200 acknowledges it.
 */
public interface PushNotificationService {

    @FormUrlEncoded
    @POST("dispositivo/token")
    Call<String> sendDeviceTokenID(@Field("chaveDispositivo") String chaveDispositivo,
            @Field("loginUsuario") String loginUsuario, @Field("tokenFirebase") String tokenFirebase);
}
