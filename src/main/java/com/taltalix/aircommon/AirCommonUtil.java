package com.taltalix.aircommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers shared by the data-server clients.
 */
public class AirCommonUtil
{
	/** Whether DOCTYPE lines of data-server responses are kept so the XML can be validated. */
	private static boolean validateXML = false;

	/**
	 * Set whether or not the XML of data-server responses is validated.
	 */
	public static void setValidateXML(boolean newValidateXML)
	{
		validateXML = newValidateXML;
	}

	/**
	 * Return whether or not the XML of data-server responses is validated.
	 */
	public static boolean getValidateXML()
	{
		return validateXML;
	}

	/**
	 * URL-encodes a value in the given character encoding.
	 */
	public static String encode(String s, String encoding) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(s, encoding);
	}
}
