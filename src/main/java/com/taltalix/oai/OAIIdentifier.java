package com.taltalix.oai;

/**
 * Represents a unique identifier of a record.
 * 
 * The OAI identifier consists of three fields:
 * 
 * oai:{domain name}:{local name}
 * 
 * OAI is the literal string "oai".  The domain name is a unique Internet
 * domain name affiliated with the repository.  The local name is a unique
 * string that identifies the record within the repository.
 */
public class OAIIdentifier {
	
	private static final String OAI_PREFIX = "oai";
	private static final String DELIMITER = ":";
	
	private String m_sDomainName;
	private String m_sLocalName;
	
	public OAIIdentifier(
			String domainName,
			String localName) {
		
		m_sDomainName = domainName;
		m_sLocalName = localName;		
	}
	
	/**
	 * Attempts to parse a string into an OAI identifier.
	 * @param s	The ID.
	 * @return	An identifier object or null if the ID is invalid.
	 */
	public static OAIIdentifier parseIdentifier(String s) {
		if (s != null) {
			// The prefix match is case sensitive. A local name containing ":" gives more than
			// three tokens and is rejected, and so is an empty local name, because split drops
			// trailing empty strings.
			String[] tokens = s.split(DELIMITER);
			
			if ((tokens.length == 3)
					&& tokens[0].equals(OAI_PREFIX)) {
				
				// For example, "oai:example.org:123" gives domain "example.org" and local name
				// "123".
				return new OAIIdentifier(
						tokens[1],
						tokens[2]);
			}
		}
		
		return null;
	}
	
	public String getDomainName() { return m_sDomainName; }
	public String getLocalName() { return m_sLocalName; }
	
	/**
	 * Builds the string representation of the OAI identifier.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(OAI_PREFIX);
		buf.append(DELIMITER);
		buf.append(getDomainName());
		buf.append(DELIMITER);
		buf.append(getLocalName());
		
		return buf.toString();
	}
	
}
