/*
 * Writes the body of an Identify response from the values given at construction: repository name,
 * the inherited base URL, a fixed protocol version 2.0, one adminEmail element per list entry, the
 * earliest datestamp formatted by the inherited getUTCDate, and fixed deletedRecord and
 * granularity values. The name and each email are appended as given, with no XML escaping, so
 * callers must pass text that is already safe to embed.
 */
package com.taltalix.oai;

import java.util.Date;
import java.util.List;

public class OAIIdentify extends OAIResponse {
	
	private String m_sRepositoryName;
	private List m_adminEmails;
	private Date m_earliestDatestamp;
	
	public OAIIdentify(
			OAIRequest request,
			String sRepositoryName,
			List adminEmails,
			Date earliestDatestamp) {
		
		super(request);
		
		m_sRepositoryName = sRepositoryName;
		m_adminEmails = adminEmails;
		m_earliestDatestamp = earliestDatestamp;		
	}

	public void writeContent(StringBuffer buf) {
		buf.append("<repositoryName>");
		buf.append(getRepositoryName());
		buf.append("</repositoryName>\n");
		
		buf.append("<baseURL>");
		buf.append(getBaseURL());
		buf.append("</baseURL>\n");
		
		buf.append("<protocolVersion>");
		buf.append("2.0");
		buf.append("</protocolVersion>\n");
		
		List adminEmails = getAdminEmails();
		// A null list writes no adminEmail elements; each entry is cast to String, so a non-String
		// entry throws ClassCastException.
		if (adminEmails != null) {
			int cnt = adminEmails.size();
			for (int i = 0; i < cnt; ++i) {
				buf.append("<adminEmail>");
				buf.append((String) adminEmails.get(i));
				buf.append("</adminEmail>\n");
			}
		}
		
		buf.append("<earliestDatestamp>");
		buf.append(getUTCDate(getEarliestDatestamp(), false));
		buf.append("</earliestDatestamp>\n");
		
		buf.append("<deletedRecord>");
		buf.append("no");
		buf.append("</deletedRecord>\n");
		
		buf.append("<granularity>");
		buf.append("YYYY-MM-DD");
		buf.append("</granularity>\n");
	}
	
	public String getRepositoryName() { return m_sRepositoryName; }
	public List getAdminEmails() { return m_adminEmails; }
	public Date getEarliestDatestamp() { return m_earliestDatestamp; }
	
}
