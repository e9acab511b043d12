package com.taltalix.trans.stub;

import com.taltalix.trans.TranLanguage;

import java.io.Serializable;

/**
 * A language that texts are translated into, as sent between the translation service and its clients.
 * Equality compares only id.
 */
public class TranLanguageStub implements TranLanguage, Serializable {
	public static final long serialVersionUID = 1L;
	private Integer id;
	private String code;

	public TranLanguageStub() {
	}

	public TranLanguageStub(Integer id) {
		this.id = id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof TranLanguageStub))
			return false;
		TranLanguageStub other = (TranLanguageStub) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
