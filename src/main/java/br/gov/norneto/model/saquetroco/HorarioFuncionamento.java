/*
 * Carries one day's opening time, closing time and maximum value, all as text exactly as received.
 */
package br.gov.norneto.model.saquetroco;

public class HorarioFuncionamento {

	private String abertura;
	private String dia;
	private String fechamento;
	/**
	 * Held as text here; HorarioFuncionamentoWrapper parses it into a Double.
	 */
	private String valorMaximo;

	public String getAbertura() {
		return abertura;
	}

	public String getDia() {
		return dia;
	}

	public String getFechamento() {
		return fechamento;
	}

	public String getValorMaximo() {
		return valorMaximo;
	}

	public void setAbertura(String abertura) {
		this.abertura = abertura;
	}

	public void setDia(String dia) {
		this.dia = dia;
	}

	public void setFechamento(String fechamento) {
		this.fechamento = fechamento;
	}

	public void setValorMaximo(String valorMaximo) {
		this.valorMaximo = valorMaximo;
	}

}
