package br.gov.norneto.https.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The server's clock less the client's date (yyyy-MM-dd'T'HH:mm:ss.SSSZ), in milliseconds, as
 * plain text.
 */
public interface SegurancaService {

    @GET("mobile20/seguranca/diferenca-tempo")
    Call<String> getTimeDifference(@Query("dataCliente") String dataCliente);
}
