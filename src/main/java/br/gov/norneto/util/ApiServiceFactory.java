package br.gov.norneto.util;

import android.content.Context;

import br.gov.norneto.https.RetrofitFactory;
import br.gov.norneto.https.retrofit.PushNotificationService;
import br.gov.norneto.https.retrofit.SaqueTrocoService;
import br.gov.norneto.https.retrofit.SegurancaService;

import retrofit2.Retrofit;

/**
 * Classe de fábrica para criar services da API
 */
public abstract class ApiServiceFactory {
    
    /**
     * Cria um serviço para a API de Saque e Troco
     * @param context Contexto da aplicação
     * @return SaqueTrocoService configurado
     */
    public static SaqueTrocoService createSaqueTrocoService(Context context) {
        // Saque e Troco uses the client without cookies, so unlike the other two factories it
        // takes no cookie.
        String baseUrl = "https://api.bank.example/pix/saque-troco/v1/api/";
        Retrofit retrofit = RetrofitFactory.createRetrofit(baseUrl, context);
        return retrofit.create(SaqueTrocoService.class);
    }
    
    /**
     * Cria um serviço para push notifications
     *
     * @param context Contexto da aplicação
     * @return PushNotificationService configurado
     */
    public static PushNotificationService createPushNotificationService(String cookie, Context context) {
        String baseUrl = "https://www.bank.example/mobile20/";
        // The push and security services share the cookie-enabled client, and cookie is passed
        // through unchanged.
        Retrofit retrofit = RetrofitFactory.createRetrofitWithCookie(baseUrl, cookie, context);
        return retrofit.create(PushNotificationService.class);
    }

    /**
     * Cria um serviço de segurança
     *
     * @param context Contexto da aplicação
     * @return SegurancaService configurado
     */
    public static SegurancaService createSegurancaService(String cookie, Context context) {
        // Retrofit requires the base URL to end in "/", and service paths resolve relative to this
        // root.
        String baseUrl = "https://www.bank.example/";
        Retrofit retrofit = RetrofitFactory.createRetrofitWithCookie(baseUrl, cookie, context);
        return retrofit.create(SegurancaService.class);
    }
}
