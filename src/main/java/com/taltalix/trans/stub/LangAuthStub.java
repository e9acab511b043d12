/*
 * Holds one authorization record that links a language, a translator and an application, both as
 * raw Integer ids and as related stub objects. The four-argument constructor fills both forms from
 * the same ids, while the three-argument one builds only the related stubs and leaves every id
 * null. The id fields and the related objects have separate setters, so changing one does not
 * update the other. Two records whose ids are both null are equal to each other.
 */
package com.taltalix.trans.stub;

import com.taltalix.trans.Application;
import com.taltalix.trans.LangAuth;
import com.taltalix.trans.TranLanguage;
import com.taltalix.trans.Translator;

import java.io.Serializable;

/**
 * Equality and hashing both use only id.
 */
public class LangAuthStub implements LangAuth, Serializable {
	public static final long serialVersionUID = 2L;
	private Integer id;
	private Integer langId;
	private Integer translatorId;
	private Integer applicationId;
	
	private TranLanguage language;
	private Translator translator;
	private Application application;
	
	public LangAuthStub(){
		
	}
	
	/**
	 * Leaves id, langId, translatorId and applicationId null, so every instance built this way
	 * equals every other one under equals and hashes to 0.
	 */
	public LangAuthStub(Integer idLang, Integer idTran, Integer idApp){
		language = new TranLanguageStub(idLang);
		translator = new TranslatorStub(idTran);
		application = new ApplicationStub(idApp);
	}
	
	/**
	 * Sets id, langId, translatorId and applicationId along with the related objects.
	 */
	public LangAuthStub(Integer id, Integer idLang, Integer idTran, Integer idApp){
		this.id = id;
		langId = idLang;
		translatorId = idTran;
		applicationId = idApp;
		language = new TranLanguageStub(idLang);
		translator = new TranslatorStub(idTran);
		application = new ApplicationStub(idApp);
	}
	public boolean equals(Object obj)
    {
        if ( this == obj ) return true;
        if ( (obj == null) || !(obj instanceof LangAuthStub) )
            return false;
        LangAuthStub la = (LangAuthStub) obj;
        // The == branch matches when both ids are null or are the same Integer object; otherwise
        // compareTo compares values, so two separate Integer objects holding 300 still match.
        return (
                   (this.getId() == la.getId()) ||
                   (this.getId() != null &&
                        la.getId() != null &&
                        this.getId().compareTo(la.getId()) == 0 )
               );
    }
	
	 public int hashCode()
     {
          // A null id counts as 0.
          return (this.getId()==null)?0:this.getId().hashCode();
     }
	
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getId() {
		return this.id;
	}

	public Integer getLangId() {
		return langId;
	}

	public void setLangId(Integer langId) {
		this.langId = langId;
	}

	public Integer getTranslatorId() {
		return translatorId;
	}

	public void setTranslatorId(Integer translatorId) {
		this.translatorId = translatorId;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public TranLanguage getLanguage() {
		return language;
	}

	public void setLanguage(TranLanguage language) {
		this.language = language;
	}

	public Application getApplication(){
		return this.application;
	}
	
	public void setApplication(Application application){
		this.application = application;
	}
	public Translator getTranslator() {
		return translator;
	}

	public void setTranslator(Translator translator) {
		this.translator = translator;
	}
}
