/*
 * Holds one patron-type entry of a collection agency's criteria: an entry id, the id of the owning
 * criteria and the ptype value. The entry is mutable and does no validation.
 */
package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.ColagencyCriteriaPtype;

public class ColagencyCriteriaPtypeStub implements ColagencyCriteriaPtype {
	private Long id;
	private Long colagencyId;
	private Short ptype;
	
	/**
	 * Builds an entry with no id and no owning criteria. Both ids stay null until they are set.
	 */
	public ColagencyCriteriaPtypeStub(Short ptype){
		this.id = null;
		this.colagencyId = null;
		this.ptype = ptype;
	}
	
	public ColagencyCriteriaPtypeStub(Long id, Long colagencyId, Short ptype){
		this.id = id;
		this.colagencyId = colagencyId;
		this.ptype = ptype;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getColagencyId() {
		return colagencyId;
	}
	public void setColagencyId(Long colagencyId) {
		this.colagencyId = colagencyId;
	}
	public Short getPtype() {
		return ptype;
	}
	public void setPtype(Short ptype) {
		this.ptype = ptype;
	}
}
