package com.taltalix.record2.dao;

import com.google.common.base.Optional;

import java.util.Map;

/**
 * Access to the MARC relator codes and their names.
 */
public interface RelatorCodeDao {

	/**
	 * Replaces the relator codes of a MARC type.
	 * 
	 * @param marcType the MARC type
	 * @param codeNames the names by code
	 */
	public void upload(char marcType, Map<String,String> codeNames);

	/**
	 * @return the name of a relator code of a MARC type
	 */
	public Optional<String> nameFor(char marcType, String code);
}
