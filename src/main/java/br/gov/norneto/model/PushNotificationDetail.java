/*
 * Holds the parties, banks, identifiers, amounts and dates of a payment notification built from a
 * JSON string. parse always reads the shared keys, then reads or skips type-specific keys
 * according to the tipoNotificacao code. Skipped keys are left as empty strings or, for the
 * deadline, the current time. The isTipoNotificacao methods let callers branch on that code after
 * parsing.
 */
package br.gov.norneto.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationDetail implements Serializable {

    private String ispbRecebedor;
    private String nomeRecebedor;
    private String cpfCnpjRecebedor;
    private String ispbPagador;
    private String nomeBancoPagador;
    private String nomeBancoRecebedor;
    private String nomePagador;
    private String cpfCnpjPagador;
    private String tipoNotificacao;
    private String idFimaFim;
    private String idFimaFimDevolucao;
    /**
     * Holds valorDevolucao for types 5, 6 and 7, and the "valor" key for every other type.
     */
    private String valor;
    private String mensagem;
    private String descricaoErro;
    private String valorDisponivelDevolucao;
    private Date dataHoraNotificacao;
    private Date prazoDevolucao;

    public PushNotificationDetail(String ispbRecebedor, String nomeRecebedor, String cpfCnpjRecebedor,
                                  String ispbPagador, String nomeBancoPagador, String nomeBancoRecebedor,
                                  String nomePagador, String cpfCnpjPagador, String tipoNotificacao,
                                  String idFimaFim, String idFimaFimDevolucao, String valor, String mensagem,
                                  String descricaoErro, String valorDisponivelDevolucao,
                                  Date dataHoraNotificacao, Date prazoDevolucao) {

        this.ispbRecebedor = ispbRecebedor;
        this.nomeRecebedor = nomeRecebedor;
        this.cpfCnpjRecebedor = cpfCnpjRecebedor;
        this.ispbPagador = ispbPagador;
        this.nomeBancoPagador = nomeBancoPagador;
        this.nomeBancoRecebedor = nomeBancoRecebedor;
        this.nomePagador = nomePagador;
        this.cpfCnpjPagador = cpfCnpjPagador;
        this.tipoNotificacao = tipoNotificacao;
        this.idFimaFim = idFimaFim;
        this.idFimaFimDevolucao = idFimaFimDevolucao;
        this.valor = valor;
        this.mensagem = mensagem;
        this.descricaoErro = descricaoErro;
        this.valorDisponivelDevolucao = valorDisponivelDevolucao;
        this.dataHoraNotificacao = dataHoraNotificacao;
        this.prazoDevolucao = prazoDevolucao;
    }

    /**
     * Each getString throws JSONException when its key is absent, so the required keys depend on
     * the type. Dates must match the pattern with milliseconds and carry no zone, so they are read
     * in the default time zone. Text without milliseconds throws ParseException.
     */
    public static PushNotificationDetail parse(final String jObject) throws ParseException, JSONException {

        final JSONObject obj = new JSONObject(jObject);

        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        final Date dataHoraNotificacao = dateFormat.parse(obj.getString("dataHoraNotificacao"));

        final String tipoNotificacao = obj.getString("tipoNotificacao");

        // For type 11, neither key is read: the deadline stays the moment of parsing and idFimaFim
        // stays empty.
        Date prazoDevolucao = new Date();
        String idFima = "";

        if (!"11".equals(tipoNotificacao)) {
            prazoDevolucao = dateFormat.parse(obj.getString("prazoDevolucao"));
            idFima = obj.getString("idFimaFim");
        }

        String idFimaFimDevolucao = "";
        String descricaoErro = "";
        String valorDevolucao = "";
        String valorDisponivelDevolucao = "";
        String mensagem = "";

        // Only types 5, 6 and 7 carry idFimaFimDevolucao.
        if (tipoNotificacao.equals("5") || tipoNotificacao.equals("6") || tipoNotificacao.equals("7")) {
            idFimaFimDevolucao = obj.getString("idFimaFimDevolucao");
        }

        // Only types 3, 7 and 11 carry descricaoErro.
        if (tipoNotificacao.equals("3") || tipoNotificacao.equals("7") || "11".equals(tipoNotificacao)) {
            descricaoErro = obj.getString("descricaoErro");
        }

        // Types 5, 6 and 7 also read valorDisponivelDevolucao; every other type leaves it empty.
        if (tipoNotificacao.equals("5") || tipoNotificacao.equals("6") || tipoNotificacao.equals("7")) {
            valorDevolucao = obj.getString("valorDevolucao");
            valorDisponivelDevolucao = obj.getString("valorDisponivelDevolucao");
        } else {
            valorDevolucao = obj.getString("valor");
        }

        // Only types 1, 2, 5 and 6 carry a message.
        if (tipoNotificacao.equals("1") || tipoNotificacao.equals("2") || tipoNotificacao.equals("5") || tipoNotificacao.equals("6")) {
            mensagem = obj.getString("mensagem");
        }

        // These keys are required for every type. For type 7, the extra keys read are
        // prazoDevolucao, idFimaFim, idFimaFimDevolucao, descricaoErro, valorDevolucao and
        // valorDisponivelDevolucao, while mensagem stays empty.
        return new PushNotificationDetail(
                obj.getString("ispbRecebedor"),
                obj.getString("nomeRecebedor"),
                obj.getString("cpfCnpjRecebedor"),
                obj.getString("ispbPagador"),
                obj.getString("nomeBancoPagador"),
                obj.getString("nomeBancoRecebedor"),
                obj.getString("nomePagador"),
                obj.getString("cpfCnpjPagador"),
                tipoNotificacao,
                idFima,
                idFimaFimDevolucao,
                valorDevolucao,
                mensagem,
                descricaoErro,
                valorDisponivelDevolucao,
                dataHoraNotificacao,
                prazoDevolucao);
    }

    public String getCpfCnpjPagador() {
        return cpfCnpjPagador;
    }

    public String getCpfCnpjRecebedor() {
        return cpfCnpjRecebedor;
    }

    public Date getDataHoraNotificacao() {
        return dataHoraNotificacao;
    }

    public String getDescricaoErro() {
        return descricaoErro;
    }

    public String getIdFimaFim() {
        return idFimaFim;
    }

    public String getIdFimaFimDevolucao() {
        return idFimaFimDevolucao;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getNomeBancoPagador() {
        return nomeBancoPagador;
    }

    public String getNomeBancoRecebedor() {
        return nomeBancoRecebedor;
    }

    public String getNomePagador() {
        return nomePagador;
    }

    public String getNomeRecebedor() {
        return nomeRecebedor;
    }

    public Date getPrazoDevolucao() {
        return prazoDevolucao;
    }

    public String getValor() {
        return valor;
    }

    public String getValorDisponivelDevolucao() {
        return valorDisponivelDevolucao;
    }

    /**
     * Each of these compares the stored code as exact text; a null code passed to the constructor
     * makes them throw NullPointerException.
     */
    public boolean isTipoNotificacao10() {
        return tipoNotificacao.equals("10") ? true : false;
    }

    public boolean isTipoNotificacao9() {
        return tipoNotificacao.equals("9") ? true : false;
    }

    public boolean isTipoNotificacao3() {
        return tipoNotificacao.equals("3") ? true : false;
    }

    public boolean isTipoNotificacao2() {
        return tipoNotificacao.equals("2") ? true : false;
    }

    public boolean isTipoNotificacao5() {
        return tipoNotificacao.equals("5") ? true : false;
    }

    public boolean isTipoNotificacao7() {
        return tipoNotificacao.equals("7") ? true : false;
    }

    /**
     * Leaves out both bank names, idFimaFimDevolucao, descricaoErro and valorDisponivelDevolucao,
     * but prints both CPF/CNPJ values.
     */
    @Override
    public String toString() {
        return "PushNotificationDetail{" +
                "ispbRecebedor='" + ispbRecebedor + '\'' +
                ", nomeRecebedor='" + nomeRecebedor + '\'' +
                ", cpfCnpjRecebedor='" + cpfCnpjRecebedor + '\'' +
                ", ispbPagador='" + ispbPagador + '\'' +
                ", nomePagador='" + nomePagador + '\'' +
                ", cpfCnpjPagador='" + cpfCnpjPagador + '\'' +
                ", tipoNotificacao='" + tipoNotificacao + '\'' +
                ", idFimaFim='" + idFimaFim + '\'' +
                ", valor='" + valor + '\'' +
                ", mensagem='" + mensagem + '\'' +
                ", dataHoraNotificacao=" + dataHoraNotificacao +
                ", prazoDevolucao=" + prazoDevolucao +
                '}';
    }

    public boolean isTipoNotificacao6() {
        return tipoNotificacao.equals("6") ? true : false;
    }

    public boolean isTipoNotificacao11() {
        return tipoNotificacao.equals("11") ? true : false;
    }

    public boolean isTipoNotificacao1() {
        return tipoNotificacao.equals("1") ? true : false;
    }
}
