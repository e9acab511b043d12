/*
 * Serializable holder for per-user settings: two create flags, three pairs of holdings and bib
 * template strings, and the user reference. The setters for the two flags and the two plain
 * templates replace null with a default (true, or an empty string). The other setters and all
 * getters pass values through unchanged. There is no constructor, and no setter for the id, so
 * nothing here assigns it.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserEload2bib;

import java.io.Serializable;

public class IIIUserEload2bibStub implements IIIUserEload2bib, Serializable {
	private Long iii_user_id;
	private IIIUser iii_user;
	private Boolean isCreateHoldings;
	private Boolean isCreateBib;
	private String templateHoldings;
	private String templateBib;
	private String caseTemplateHoldings;
	private String caseTemplateBib;
	private String kbTemplateHoldings;
	private String kbTemplateBib;

	public Long getIii_user_id() {
		return iii_user_id;
	}

	public IIIUser getIii_user() {
		return iii_user;
	}

	public Boolean getIsCreateHoldings() {
		return isCreateHoldings;
	}

	public Boolean getIsCreateBib() {
		return isCreateBib;
	}

	public String getTemplateHoldings() {
		return templateHoldings;
	}

	public String getTemplateBib() {
		return templateBib;
	}

	public String getCaseTemplateHoldings() {
		return caseTemplateHoldings;
	}

	public String getCaseTemplateBib() {
		return caseTemplateBib;
	}

	public String getKbTemplateHoldings() {
		return kbTemplateHoldings;
	}

	public String getKbTemplateBib() {
		return kbTemplateBib;
	}

	public void setIii_user(IIIUser iiiUser) {
		iii_user = iiiUser;
	}

	/**
	 * A null argument turns the flag on rather than clearing it. The field itself is still null
	 * until this setter is first called.
	 */
	public void setIsCreateHoldings(Boolean isCreateHoldings) {
		if (isCreateHoldings != null)
			this.isCreateHoldings = isCreateHoldings;
		else
			this.isCreateHoldings = true;
	}

	public void setIsCreateBib(Boolean isCreateBib) {
		if (isCreateBib != null)
			this.isCreateBib = isCreateBib;
		else
			this.isCreateBib = true;
	}

	/**
	 * Null becomes an empty string, so after this call getTemplateHoldings does not return null.
	 * The case and kb template setters below apply no such default.
	 */
	public void setTemplateHoldings(String templateHoldings) {
		if (templateHoldings != null)
			this.templateHoldings = templateHoldings;
		else
			this.templateHoldings = "";
	}

	public void setTemplateBib(String templateBib) {
		if (templateBib != null)
			this.templateBib = templateBib;
		else
			this.templateBib = "";

	}

	public void setCaseTemplateHoldings(String caseTemplateHoldings) {
		this.caseTemplateHoldings = caseTemplateHoldings;
	}

	public void setCaseTemplateBib(String caseTemplateBib) {
		this.caseTemplateBib = caseTemplateBib;
	}

	public void setKbTemplateHoldings(String kbTemplateHoldings) {
		this.kbTemplateHoldings = kbTemplateHoldings;
	}

	public void setKbTemplateBib(String kbTemplateBib) {
		this.kbTemplateBib = kbTemplateBib;
	}
}
