package com.taltalix.facetlookup;

public class FacetLimitImpl implements FacetLimit {

	private FacetType m_oType;
	private String m_sCode;

	/**
	 * Constructor for FacetLimitImpl.
	 * 
	 * @param oType
	 * @param sCode
	 */
	public FacetLimitImpl(FacetType oType, String sCode) {
		m_oType = oType;
		m_sCode = sCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.facetlookup.FacetLimit#getFacetType()
	 */
	public FacetType getFacetType() {
		return m_oType;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.facetlookup.FacetLimit#getCode()
	 */
	public String getCode() {
		return m_sCode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FacetLimitImpl)) {
			return false;
		}

		FacetLimitImpl in = (FacetLimitImpl) obj;

		// Both type and code must match. A null type or code in the other limit throws
		// NullPointerException rather than returning false.
		return in.getFacetType().equals(m_oType) 
				&& in.getCode().equals(m_sCode);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Adds the two hashes so limits that are equal hash alike; a null type or code throws
		// here.
		return m_oType.hashCode() + m_sCode.hashCode();
	}

}
