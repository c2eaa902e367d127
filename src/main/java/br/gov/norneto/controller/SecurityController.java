/*
 * Wraps the security Retrofit service built by ApiServiceFactory. fetchTimeDifference returns the
 * Call unexecuted, so the caller chooses execute or enqueue and reads the response.
 */
package br.gov.norneto.controller;

import android.content.Context;

import br.gov.norneto.https.retrofit.SegurancaService;
import br.gov.norneto.util.ApiServiceFactory;

import retrofit2.Call;

public class SecurityController {

    private SegurancaService securityService;

    public SecurityController(String serverAddressFull, Context context) {
        this.securityService = ApiServiceFactory.createSegurancaService(serverAddressFull, context);
    }

    public Call fetchTimeDifference(String token){
        return securityService.getTimeDifference(token);
    }

}
