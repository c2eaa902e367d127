/*
 * Lists the seven weekdays, Monday first, each with a number from 1 to 7, a display name and the
 * text used to match incoming day values. getDiaPorApiValue turns that text back into a constant.
 */
package br.gov.norneto.model.saquetroco;

public enum DiaDaSemanaEnum {

	SEGUNDA(1, "Segunda", "SEGUNDA FEIRA"),
	TERCA(2, "Terça", "TERCA FEIRA"),
	QUARTA(3, "Quarta", "QUARTA FEIRA"),
	QUINTA(4, "Quinta", "QUINTA FEIRA"),
	SEXTA(5, "Sexta", "SEXTA FEIRA"),
	SABADO(6, "Sábado", "SABADO"),
	DOMINGO(7, "Domingo", "DOMINGO");

	private String dia;
	private Integer nDia;
	private String apiValue;

	private DiaDaSemanaEnum(Integer nDia, String dia, String apiValue) {
		this.nDia = nDia;
		this.dia = dia;
		this.apiValue = apiValue;
	}

	/**
	 * Scans the constants in declaration order and matches case-sensitively, e.g. "TERCA FEIRA"
	 * gives TERCA while "Terça" gives null. A null apiValue throws, since equals is called on it.
	 */
	public static DiaDaSemanaEnum getDiaPorApiValue(String apiValue) {
		for (DiaDaSemanaEnum diaDaSemana : DiaDaSemanaEnum.values()) {
			if (apiValue.equals(diaDaSemana.getApiValue())) {
				return diaDaSemana;
			}
		}
		return null;
	}

	public String getApiValue() {
		return apiValue;
	}

	public String getDia() {
		return dia;
	}

	public Integer getnDia() {
		return nDia;
	}

}
