/*
 * Holds one home-library entry of a collection agency's criteria: an entry id, the id of the
 * owning criteria and the home library string. The entry is mutable and does no validation.
 */
package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.ColagencyCriteriaHomeLibrary;

public class ColagencyCriteriaHomeLibraryStub implements ColagencyCriteriaHomeLibrary {
	private Long id;
	private Long colagencyId;
	private String homeLibrary;
	
	/**
	 * Builds an entry that is not yet tied to a stored row or to any criteria. id and colagencyId
	 * stay null until their setters are called.
	 */
	public ColagencyCriteriaHomeLibraryStub(String possibleHomeLibrary){
		this.id = null;
		this.colagencyId = null;
		this.homeLibrary = possibleHomeLibrary;
	}
	
	public ColagencyCriteriaHomeLibraryStub(Long id, Long colagencyId, String possibleHomeLibrary){
		this.id = id;
		this.colagencyId = colagencyId;
		this.homeLibrary = possibleHomeLibrary;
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
	public String getHomeLibrary() {
		return homeLibrary;
	}
	public void setHomeLibrary(String possibleHomeLibrary) {
		this.homeLibrary = possibleHomeLibrary;
	}
}
