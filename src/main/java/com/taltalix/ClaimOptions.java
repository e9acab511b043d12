package com.taltalix;

public class ClaimOptions
{
	private static String m_sClaimOptions = null;

	/**
	 * Returns the e-claim codes, fetching them from the host on first use.
	 */
	public static String getEClaimCodes()
	{
		// The codes are cached once the host returns a non-null value. A null result is asked for
		// again on the next call.
		if (m_sClaimOptions==null)
			m_sClaimOptions = milstdprotocol.getClaimOptions();

		if (m_sClaimOptions==null)
			return null; 

		return m_sClaimOptions;
	}

}
