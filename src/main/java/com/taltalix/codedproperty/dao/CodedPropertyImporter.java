/*
 * Adapts a CodedPropertyDao to the EntityImporter interface by passing each import straight to the
 * dao.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.dataservice.dao.EntityImporter;
import com.taltalix.dataservice.dao.ImportSource;
import com.taltalix.recordproperty.CodedProperty;

import java.text.ParseException;

public class CodedPropertyImporter<T extends CodedProperty, S extends CodedPropertyCategoryBase> implements
		EntityImporter<T> {

	private CodedPropertyDao<T, S> m_dao;
	
	public CodedPropertyImporter(CodedPropertyDao<T,S> dao) {
		m_dao = dao;
	}
	
	public int importEntities(ImportSource<T> source) throws ParseException {
		// Returns the dao's count, and any ParseException it throws propagates unchanged.
		return m_dao.importEntities(source);
	}

}
