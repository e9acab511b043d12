/*
 * Data access for languages keyed by Long identifiers, adding lookup by code, finders by the staff
 * and public flags, and language-specific save and delete.
 */
package com.taltalix.translation.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.translation.IIILanguage;

import java.util.List;

public interface LanguageDao extends GenericDao<IIILanguage, Long> {
	
	public IIILanguage findByCode(String code);

	public List<IIILanguage> findPublicEnabled();
	
	public List<IIILanguage> findAllStaffLanguages();
	
	public List<IIILanguage> findAllPublicAndStaffLanguages();
	
	public void persistLanguage(IIILanguage lang); 
	
	public void deleteLanguage(IIILanguage lang);
}
