/*
 * Fixed holder for the four UrlBuilder properties, stored as passed in with no checks or defaults.
 */
package com.taltalix.xmlrecord;

/**
 * A URL builder as sent between the data service and its clients.
 */
public class UrlBuilderStub implements UrlBuilder {

	private final XmlRepository m_repository;
	private final String m_sSetCode;
	private final String m_sSubclass;
	private final String m_sParams;

	public UrlBuilderStub(XmlRepository repository, String setCode, String subclass, String params) {
		m_repository = repository;
		m_sSetCode = setCode;
		m_sSubclass = subclass;
		m_sParams = params;
	}

	public XmlRepository getRepository() {
		return m_repository;
	}

	public String getSetCode() {
		return m_sSetCode;
	}

	public String getSubclass() {
		return m_sSubclass;
	}

	public String getParams() {
		return m_sParams;
	}

	@Override
	public String toString() {
		// Shows the repository by its code, printing null when there is no repository, and leaves
		// the parameters out.
		return "UrlBuilder[" + (m_repository != null ? m_repository.getCode() : null) + ", " + m_sSetCode + ", " + m_sSubclass + "]";
	}
}
