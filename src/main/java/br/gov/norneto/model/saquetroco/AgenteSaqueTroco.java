/*
 * Holds an agent's CNPJ, name and list of service points as plain fields. The getters and setters
 * pass values straight through, so the list is shared with callers as given.
 */
package br.gov.norneto.model.saquetroco;

import java.util.List;

public class AgenteSaqueTroco {

	private String cnpj;
	private String nome;
	private List<PontoAtendimento> pontosAtendimento;

	public String getCnpj() {
		return cnpj;
	}

	public String getNome() {
		return nome;
	}

	public List<PontoAtendimento> getPontosAtendimento() {
		return pontosAtendimento;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setPontosAtendimento(List<PontoAtendimento> pontosAtendimento) {
		this.pontosAtendimento = pontosAtendimento;
	}

}
