/*
 * Fetches withdrawal agents from a Retrofit service by address, by establishment or by
 * coordinates, then gives each agent's service points their great-circle distance from the given
 * latitude and longitude. The three public methods run the call synchronously with execute, so
 * they must run off the main thread. Each one overwrites the agents field that updateDistances
 * reads. A 404 becomes AppException; any other status whose body is null is returned as null with
 * no distances computed.
 */
package br.gov.norneto.controller;

import android.content.Context;
import android.util.Log;

import br.gov.norneto.exception.AppException;
import br.gov.norneto.https.retrofit.SaqueTrocoService;
import br.gov.norneto.model.saquetroco.AgenteSaqueTroco;
import br.gov.norneto.model.saquetroco.PontoAtendimento;
import br.gov.norneto.util.ApiServiceFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class WithdrawalAgentController {

    private SaqueTrocoService service;
    private List agents;

    public WithdrawalAgentController(Context context) {
        this.service = ApiServiceFactory.createSaqueTrocoService(context);
    }

    /**
     * Uses an Earth radius of 6378.1, so the result is in kilometres. From (0, 0) to (0, 1), dLon
     * is 0.01745 rad, a is about 0.0000762 and c is 0.01745, which gives about 111.3 km.
     */
    private double haversine(double lat1, double lon1, double lat2, double lon2) {
        double EARTH_RADIUS = 6378.1d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double sinHalfDeltaLat = Math.sin(dLat / 2);
        double a = (sinHalfDeltaLat * sinHalfDeltaLat)
                + (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)))
                * (Math.sin(dLon / 2) * Math.sin(dLon / 2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * EARTH_RADIUS;
    }

    /**
     * A bad or null coordinate throws mid-loop, and the catch logs it and stops. Points already
     * visited keep their new distance, and the rest are left unchanged.
     */
    private void updateDistances(Double latitude, Double longitude){
        try {
        for(AgenteSaqueTroco agent : (List<AgenteSaqueTroco>)agents){
            for(PontoAtendimento agencia : agent.getPontosAtendimento()) {
                    double latitudeSave = Double.parseDouble(agencia.getLatitude());
                    double longSave = Double.parseDouble(agencia.getLongitude());
                    agencia.setDistancia(haversine(latitude, longitude, latitudeSave, longSave));
            }
        }
        }catch (RuntimeException e){
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Formats the current date in the device's default time zone as year, month and day digits, so
     * the value changes once per day.
     */
    private static String userAgent(){
        String dateToken = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return "android:" + dateToken;
    }

    public List getAgentsByAddress(String estado, String cidade, String bairro, String latitude, String longitude) throws IOException {
        Response<List<AgenteSaqueTroco>> response = service.getConsultaAgentePorEndereco(estado, cidade, bairro, userAgent()).execute();
        if(response.code() == 404){
            throw new AppException("Sem resultados");
        }
        response.toString();
        agents = response.body();
        if(Objects.nonNull(agents))
            updateDistances(Double.parseDouble(latitude), Double.parseDouble(longitude));
        return agents;
    }

    public List getAgentsByEstablishment(String estado, String cidade, String estabelecimento, String latitude, String longitude) throws IOException {
        Response<List<AgenteSaqueTroco>> response = service.getConsultaAgentePorEstabelecimento(estado, cidade, estabelecimento, userAgent()).execute();
        if(response.code() == 404){
            throw new AppException("Sem resultados");
        }

        response.toString();
        agents = response.body();
        if(Objects.nonNull(agents))
            updateDistances(Double.parseDouble(latitude), Double.parseDouble(longitude));
        return agents;
    }

    public List getAgentsByLocation(String latitude, String longitude) throws IOException {
        Response<List<AgenteSaqueTroco>> response = service.getConsultaAgente(latitude, longitude, userAgent()).execute();
        if(response.code() == 404){
            throw new AppException("Sem resultados");
        }

        response.toString();
        agents = response.body();
        if(Objects.nonNull(agents))
            updateDistances(Double.parseDouble(latitude), Double.parseDouble(longitude));
        return agents;
    }

}
