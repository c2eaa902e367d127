/*
 * Maps each kind of Pix key to a numeric code string and a name, and exposes only the code through
 * getCodigo.
 */
package br.gov.norneto.model.enums;

public enum TipoChavePix {

    PHONE("1","PHONE"),
    CPF_CNPJ("2","CPF_CNPJ"),
    EMAIL("3","EMAIL"),
    EVP("4","EVP")
	;

	private String codigo;
	private String descricao;

	private TipoChavePix(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

}
