/*
 * Describes a language by its code, with a base description, translations of that description into
 * other languages, and flags for staff use, public use and right-to-left text.
 */
package com.taltalix.translation;

import java.util.Map;

public interface IIILanguage {
	
	public static final String DFLT_LANGUAGE_CODE = "eng";
	
	public String getCode();

	public String getDescription();

    public String getDescription(IIILanguage lang);
    
    public void setDescription(IIILanguage lang, String translation);
    
    public Map<IIILanguage, String> getDescriptions();
    
    public void setDescriptions(Map<IIILanguage, String> translations);

	public boolean isStaffEnabled();
	
	public boolean isPublicEnabled();
	
	public boolean isRightToLeft();

}
