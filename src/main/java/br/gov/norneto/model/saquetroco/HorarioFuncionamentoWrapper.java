/*
 * Converts a HorarioFuncionamento into typed values: the day text becomes a DiaDaSemanaEnum and
 * the maximum value becomes a Double. Opening and closing times are copied unchanged as strings.
 */
package br.gov.norneto.model.saquetroco;

import java.util.Objects;

public class HorarioFuncionamentoWrapper {

	private DiaDaSemanaEnum diaSemana;
	private String abertura;
	private String fechamento;
	private Double valorMaximo;

	public HorarioFuncionamentoWrapper(HorarioFuncionamento horario) {
		// Null when the day text matches no apiValue; a null day text throws inside
		// getDiaPorApiValue.
		this.diaSemana = DiaDaSemanaEnum.getDiaPorApiValue(horario.getDia());

		this.abertura = horario.getAbertura();
		this.fechamento = horario.getFechamento();
		this.valorMaximo = retornarValorMaximo(horario.getValorMaximo());
	}
	
	/**
	 * "150.50" gives 150.5, while null, "" or "null" give null; any other non-numeric text throws
	 * NumberFormatException.
	 */
	private static Double retornarValorMaximo(String valorMaximo) {
		if(!isNullOrEmpty(valorMaximo)) {
			return Double.parseDouble(valorMaximo);
		}
		
		return null;
	}

	/**
	 * Besides null and empty, the literal text "null" also counts as absent.
	 */
	private static boolean isNullOrEmpty(String horario) {
		return Objects.isNull(horario) || horario.isEmpty()
				|| "null".equals(horario);
	}

	public String getAbertura() {
		return abertura;
	}

	public DiaDaSemanaEnum getDiaSemana() {
		return diaSemana;
	}

	public String getFechamento() {
		return fechamento;
	}

	public Double getValorMaximo() {
		return valorMaximo;
	}

	public void setAbertura(String abertura) {
		this.abertura = abertura;
	}

	public void setDiaSemana(DiaDaSemanaEnum diaSemana) {
		this.diaSemana = diaSemana;
	}

	public void setFechamento(String fechamento) {
		this.fechamento = fechamento;
	}

	public void setValorMaximo(Double valorMaximo) {
		this.valorMaximo = valorMaximo;
	}

}
