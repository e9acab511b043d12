package com.taltalix.aws.client;

import com.taltalix.AWS;
import com.taltalix.aws.AWSSliceUtil;
import com.taltalix.aws.elements.IndexElement;
import com.taltalix.aws.elements.Limit;
import com.taltalix.connect.ApplicationContext;

import java.util.Date;

/**
 * This is the AWSSearch Obj class implementation
 */
public class AWSSearchObj {
	private ApplicationContext m_appContext;
	private Limit m_limit;
	private String m_sText;
	private boolean m_bPublic = false;

	/**
	 * constructor for AWSSearchObj
	 * @param appContext the current ApplicationContext
	 * @param limit the current Limiting Object
	 * @param dStart the start date for the limiting 
	 * @param dEnd the end date for the limiting
	 */
	public AWSSearchObj(ApplicationContext appContext, Limit limit, Date dStart, Date dEnd) {
		// The date range is turned into search text by AWS.getDateString and then handled like any
		// other text.
		this(appContext, limit, AWS.getDateString(appContext, dStart, dEnd));
	}
	/**
	 * constructor for AWSSeachObject
	 * @param appContext the current ApplicationContext
	 * @param limit the current Limiting Object
	 * @param sText the search string
	 */
	public AWSSearchObj(ApplicationContext appContext, Limit limit, String sText) {
		m_appContext = appContext;
		m_limit = limit;
		// Null text stays null. Other text is trimmed, so whitespace-only input becomes "" and
		// adds no limit.
		if (sText != null) {
			m_sText = sText.trim();
		}
	}
	/**
	 * defines whether the current search is public or not
	 * @param bPublic 
	 */
	public void setPublic(boolean bPublic) {
		m_bPublic = bPublic;
	}
	
	/**
	 * gets the current searchstring
	 */
	public String getSearchString() {
		// Empty text yields "", which AWSInputPanel skips when joining limits.
		if (m_sText != null && !m_sText.equals("")) {
			String sField = m_limit.getSlice().getName();
			IndexElement indexElem = m_limit.getSlice().getIndexElement();
			String sPrepend = indexElem != null ? indexElem.getPrepend() : "";
			String sLimitString;
			// For example, field "a", prepend "p" and text "x" give "a:px". With no field name the
			// result is "px".
			if (sField != null && !sField.equals("")) {
				sLimitString = sField + ":" + sPrepend + m_sText;
			}
			else {
				sLimitString = sPrepend + m_sText;
			}
			if (m_bPublic) {
				// For public searches, the public and suppress clauses are appended with " and ".
				sLimitString += " and " + AWSSliceUtil.getPublicSearch(m_appContext) + " and " +  AWSSliceUtil.getSuppressSearch(m_appContext);
			}
			return sLimitString;
		}
		return "";
	}

}
