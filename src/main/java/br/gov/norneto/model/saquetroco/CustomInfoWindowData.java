/*
 * Turns one PontoAtendimento into display strings for an info window: an address line from street,
 * district and city, the postcode, and a label saying whether Pix Saque, Pix Troco or both are
 * offered. The hours and maximum-value fields can only be filled through their setters. The
 * private static helpers work only on the point passed in and keep no state between calls.
 */
package br.gov.norneto.model.saquetroco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Classe de apoio que recebe as informações formatadas
 */
public class CustomInfoWindowData {

	private String horarios;
	private String valorMaximo;
	private String logradouro;
	private String cep;
	private String opcoesSaqueTroco;

	public CustomInfoWindowData() {
	}

	/**
	 * Leaves horarios and valorMaximo null; a null pontoAtendimento throws before any field is
	 * set.
	 */
	public CustomInfoWindowData(PontoAtendimento pontoAtendimento) {
		logradouro = montarLabelLogradouro(pontoAtendimento);
		cep = pontoAtendimento.getCep();
		opcoesSaqueTroco = montarLabelOpcoesSaqueTroco(pontoAtendimento);
	}

	/**
	 * Both flags must equal the exact text "true" to count, so "TRUE" or null is treated as not
	 * offered; neither flag gives the empty label.
	 */
	private static String montarLabelOpcoesSaqueTroco(PontoAtendimento pontoAtendimento) {
		if ("true".equals(pontoAtendimento.getSaque()) && "true".equals(pontoAtendimento.getTroco()))
			return "Pix Saque e Pix Troco";

		if ("true".equals(pontoAtendimento.getSaque()))
			return "Pix Saque";

		if ("true".equals(pontoAtendimento.getTroco()))
			return "Pix Troco";

		return "";
	}

	/**
	 * String concatenation turns a null part into the text "null", e.g. street "Rua A", null
	 * district, city "Recife" gives "Rua A, null, Recife".
	 */
	private static String montarLabelLogradouro(PontoAtendimento pontoAtendimento) {
		return pontoAtendimento.getLogradouro() + ", " + pontoAtendimento.getBairro() + ", "
				+ pontoAtendimento.getCidade();
	}

	/**
	 * Keeps only the first two characters of each time, so "08:00" and "18:00" give "das 08 às
	 * 18"; either side null or empty gives "". A non-empty value shorter than two characters
	 * throws StringIndexOutOfBoundsException.
	 */
	private static String montaHorario(String horarioAbertura, String horarioFechamento) {

		if (!isNullOrEmpty(horarioAbertura) && !isNullOrEmpty(horarioFechamento))
			return "das " + horarioAbertura.substring(0, 2) + " às " + horarioFechamento.substring(0, 2);

		return "";
	}

	private static boolean isNullOrEmpty(String horario) {
		return Objects.isNull(horario) || horario.isEmpty();
	}

	/**
	 * Puts each working-hours entry into a map keyed by its day text, so a repeated day keeps only
	 * the last range, then returns the "De " prefix held in horariosFormatados. The point's hours
	 * list must be non-null for the loop.
	 */
	private static String montarLabelHorarios(PontoAtendimento pontoAtendimento) {
		List<String> horarios = new ArrayList<String>();
		List<String> dias = new ArrayList<String>();
		Map<String, String> mapa = new HashMap<String, String>();

		String horariosFormatados = "De ";

		Map<String, String> mapaTeste = new HashMap<String, String>();
		List<String> dias1 = new ArrayList<String>();

		for (HorarioFuncionamento horarioFuncionamento : pontoAtendimento.getHorariosFuncionamento()) {
			mapaTeste.put(horarioFuncionamento.getDia(), montaHorario(horarioFuncionamento.getAbertura(),
					horarioFuncionamento.getFechamento()));
		}

		return horariosFormatados;
	}

	public String getCep() {
		return cep;
	}

	public String getHorarios() {
		return horarios;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public String getOpcoesSaqueTroco() {
		return opcoesSaqueTroco;
	}

	public String getValorMaximo() {
		return valorMaximo;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public void setHorarios(String horarios) {
		this.horarios = horarios;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public void setOpcoesSaqueTroco(String opcoesSaqueTroco) {
		this.opcoesSaqueTroco = opcoesSaqueTroco;
	}

	public void setValorMaximo(String valorMaximo) {
		this.valorMaximo = valorMaximo;
	}

}
