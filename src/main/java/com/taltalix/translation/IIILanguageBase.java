/*
 * Holds a language's code, description, translations and flags in memory, and serves as the base
 * for persisted languages. Identity comes from the trimmed code alone: equals and hashCode compare
 * only codes. That lets the translation map be looked up with any IIILanguage implementation that
 * carries the same code. Setters for the plain fields are protected, leaving subclasses to choose
 * which ones become public.
 */
package com.taltalix.translation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IIILanguageBase implements IIILanguage, Serializable {
	/**
	 * Built from the default code with no description, so its description is that code in
	 * parentheses, "(eng)".
	 */
	public static final IIILanguage ENG_LANG = new IIILanguageBase(IIILanguage.DFLT_LANGUAGE_CODE); 
	
	private String code;
	protected String description;
	/** Translations of the description for languages. */
    private Map<IIILanguage, String> descriptions = new HashMap<IIILanguage, String>();
    protected boolean staffEnabled = true;
	protected boolean publicEnabled = false;
	protected boolean rightToLeft = false;
	protected Integer displayOrder;
	// Constructors
	
    protected IIILanguageBase() {
    }
    
	protected IIILanguageBase(String code) {
		// With no description given, the code in parentheses stands in; code " fre " gives code
		// "fre" and description "(fre)".
		this(code, "("+code.trim()+")");
	}
	
	protected IIILanguageBase(String code, String desc) {
		this.code = code.trim();
		this.description = desc;
	}

	@Override
	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return description;
	}

	protected void setDescription(String desc) {
		this.description = desc;
	}

    /**
     * Uses the stored translation for lang if there is one, otherwise the base description.
     */
    public String getDescription(IIILanguage lang) {
        String desc = descriptions.get(lang);
        return desc != null ? desc : getDescription();
    }

    public void setDescription(IIILanguage lang, String desc) {
        // A null text removes the entry, so a later lookup for that language falls back to the
        // base description.
        if (desc != null) {
        	descriptions.put(lang, desc);
        } else {
        	descriptions.remove(lang);
        }
    }

    public Map<IIILanguage, String> getDescriptions() {
        // Returns a copy, so a caller changing it leaves this language untouched.
        return new HashMap<IIILanguage, String>(descriptions);
    }

	public void setDescriptions(Map<IIILanguage, String> map) {
		this.descriptions.clear();
		this.descriptions.putAll(map);
	}

	@Override
	public boolean isStaffEnabled() {
		return staffEnabled;
	}

	protected void setStaffEnabled(boolean staffEnabled) {
		this.staffEnabled = staffEnabled;
	}

	@Override
	public boolean isPublicEnabled() {
		return publicEnabled;
	}

	protected void setPublicEnabled(boolean publicEnabled) {
		this.publicEnabled = publicEnabled;
	}
	
	@Override
	public boolean isRightToLeft() {
		return rightToLeft;
	}

	protected void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	protected void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if ((obj instanceof IIILanguage) 
		    && (this.getCode() != null) && (((IIILanguage)obj).getCode() != null)) {
			return ((IIILanguage)obj).getCode().equals(getCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (getCode() == null) ? 0 : getCode().hashCode();
	}
	
}
