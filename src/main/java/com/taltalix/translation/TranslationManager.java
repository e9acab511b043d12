/*
 * Service for looking up, sorting, updating and deleting languages, with finders for all languages
 * and for those enabled for public use, staff use, or both.
 */
package com.taltalix.translation;

import java.util.Collection;
import java.util.List;

public interface TranslationManager {
	
	public boolean isEnabled();
	
	public IIILanguage findDefaultLanguage();
	
	public IIILanguage findLanguageByCode(String code);
	
	public List<IIILanguage> findAllLanguages(); 
	
	public List<IIILanguage> findAllPublicLanguages(); 
	
	public List<IIILanguage> findAllStaffLanguages(); 

	public List<IIILanguage> findAllPublicAndStaffLanguages();
	
	public List<IIILanguage> sortLanguages(Collection<IIILanguage> langs);
	
	public void updateLanguage(IIILanguage lang);
	
	public void deleteLanguage(String langCode);
	
}
