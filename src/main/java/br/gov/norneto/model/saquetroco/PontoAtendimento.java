/*
 * Holds one service point as received: address parts, postcode, state, coordinates, distance,
 * offered services and a list of per-day working hours. It has no logic of its own;
 * CustomInfoWindowData reads the address parts, postcode, flags and hours list to build display
 * labels.
 */
package br.gov.norneto.model.saquetroco;

import java.util.List;

public class PontoAtendimento {

	private String bairro;
	private String cep;
	private String cidade;
	/**
	 * The only numeric field; latitude and longitude stay as strings.
	 */
	private Double distancia;
	private String estado;
	/**
	 * Iterated directly by CustomInfoWindowData when building the hours label, so it must be
	 * non-null there.
	 */
	private List<HorarioFuncionamento> horariosFuncionamento;
	private String latitude;
	private String logradouro;
	private String longitude;
	/**
	 * Read as a flag only when it equals exactly "true"; any other value means the service is not
	 * offered.
	 */
	private String saque;
	/**
	 * Same rule as saque: only the exact text "true" counts.
	 */
	private String troco;

	public String getBairro() {
		return bairro;
	}

	public String getCep() {
		return cep;
	}

	public String getCidade() {
		return cidade;
	}

	public Double getDistancia() {
		return distancia;
	}

	public String getEstado() {
		return estado;
	}

	public List<HorarioFuncionamento> getHorariosFuncionamento() {
		return horariosFuncionamento;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getSaque() {
		return saque;
	}

	public String getTroco() {
		return troco;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setDistancia(Double distancia) {
		this.distancia = distancia;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setHorariosFuncionamento(List<HorarioFuncionamento> horariosFuncionamento) {
		this.horariosFuncionamento = horariosFuncionamento;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setSaque(String saque) {
		this.saque = saque;
	}

	public void setTroco(String troco) {
		this.troco = troco;
	}

}
