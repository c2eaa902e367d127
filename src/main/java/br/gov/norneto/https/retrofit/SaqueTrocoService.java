/*
 * Declares three Retrofit GET lookups of agents: by address, by establishment name and by
 * coordinates. Each one returns a list of AgenteSaqueTroco and sends the caller's User-Agent as a
 * header.
 */
package br.gov.norneto.https.retrofit;

import br.gov.norneto.model.saquetroco.AgenteSaqueTroco;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Pix Saque/Troco agent searches. 404 means no agent matched.
 */
public interface SaqueTrocoService {

    /**
     * The path is relative, so Retrofit resolves it against the base URL the client was built
     * with.
     */
    @GET("agentes/endereco")
    Call<List<AgenteSaqueTroco>> getConsultaAgentePorEndereco(@Query("estado") String estado,
            @Query("cidade") String cidade, @Query("bairro") String bairro,
            @Header("User-Agent") String userAgent);

    /**
     * Same state and city filters as the address search, with the establishment name in place of
     * the neighbourhood.
     */
    @GET("agentes/estabelecimento")
    Call<List<AgenteSaqueTroco>> getConsultaAgentePorEstabelecimento(@Query("estado") String estado,
            @Query("cidade") String cidade, @Query("estabelecimento") String estabelecimento,
            @Header("User-Agent") String userAgent);

    /**
     * The coordinates travel as strings, so the caller decides their format and precision.
     */
    @GET("agentes/localizacao")
    Call<List<AgenteSaqueTroco>> getConsultaAgente(@Query("latitude") String latitude,
            @Query("longitude") String longitude, @Header("User-Agent") String userAgent);
}
