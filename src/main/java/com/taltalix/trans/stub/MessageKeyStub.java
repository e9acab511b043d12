/*
 * Represents one message key: an id, a code, an owning application id, the English default text
 * with a normalized form, and a revision string. Only id takes part in equals and hashCode. Two
 * keys with different codes or text but the same id are interchangeable in hash-based collections,
 * and keys whose ids are both null equal each other.
 */
package com.taltalix.trans.stub;

import com.taltalix.trans.MessageKey;

import java.io.Serializable;

/**
 * Equality and hashCode both use only id.
 */
public class MessageKeyStub implements MessageKey, Serializable {
	public static final long serialVersionUID = 3L;
	private Integer id;
	private String code;
	private Integer applicationId;
	private String englishDefault;
	private String normEngMsg;
	private String svnRevision;
	
	public MessageKeyStub(){
		code = null;
	}
	
	/**
	 * Sets only code, so id stays null and keys made this way all compare equal to each other
	 * until setId runs.
	 */
	public MessageKeyStub(String code) {
		this.code = code;
	}

	/**
	 * Leaves code null until setCode runs.
	 */
	public MessageKeyStub(Integer id, String engDef, String svnRev){
		this.id = id;
		this.englishDefault = engDef;
		this.svnRevision = svnRev;
	}
	
	/**
	 * Fills every field, and the last argument is the normalized English text, which is stored as
	 * given and not derived from engDef.
	 */
	public MessageKeyStub(Integer id, String code, Integer appId, String engDef, String svnRev, String normEngMsg){
		this.id = id;
		this.code = code;
		this.applicationId = appId;
		this.englishDefault = engDef;
		this.svnRevision = svnRev;
		this.normEngMsg = normEngMsg;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return this.id;
	}
	
	

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}

	public String getEnglishDefault() {
		return englishDefault;
	}

	public void setEnglishDefault(String englishDefault) {
		this.englishDefault = englishDefault;
	}

	public String getNormEngMsg() {
		return normEngMsg;
	}
	
	public void setNormEngMsg(String normEngMsg) {
		this.normEngMsg = normEngMsg;
	}

	public String getSvnRevision() {
		return svnRevision;
	}

	public void setSvnRevision(String svnRevision) {
		this.svnRevision = svnRevision;
	}

	public boolean equals(Object obj)
    {
        if ( this == obj ) return true;
        if ( (obj == null) || !(obj instanceof MessageKeyStub) )
            return false;
        MessageKeyStub mk = (MessageKeyStub) obj;
        // Both-null ids count as equal through the == branch, and non-null ids are compared by
        // value with compareTo.
        return (
                   (this.getId() == mk.getId()) ||
                   (this.getId() != null &&
                        mk.getId() != null &&
                        this.getId().compareTo(mk.getId()) == 0 )
               );
    }
	 public int hashCode()
     {
          // A null id counts as 0. For example, id 5 gives 31 * 5 = 155.
          int keyhash = (this.getId()==null)?0:this.getId().hashCode();
          return 31 * keyhash;
     }
}
