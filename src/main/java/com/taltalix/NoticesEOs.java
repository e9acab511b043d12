/*
 * Reads a fixed set of notice settings for one EO group from EOFactory when it is constructed, and
 * keeps them as flags, one number and one string for callers to read or override. The constructor
 * stores the group before calling init, because every lookup in init is keyed by that group. The
 * third argument of each EOFactory call is used as the fallback value. After construction the
 * values are plain fields, so the setters change only this object and EOFactory is not consulted
 * again.
 */
package com.taltalix;

public class NoticesEOs {

	/**
	 * Group number passed to every EOFactory lookup. It is set once in the constructor and has no
	 * setter.
	 */
	private int m_nEOGroup = 0;

	private boolean m_bPromptJapaneseFormat;

	private boolean m_bShowFirmAddress;

	private boolean m_bDisableChangeAddress;

	private boolean m_bPromptOrganizationAddress;

	private boolean m_bMultMsg;

	private String m_sBillsAndFinesMinAmount;

	private boolean m_bOfferItemPageList;

	private boolean m_bOfferBibPageList;

	/**
	 * Field initializers run before the constructor body, so this 17 is already in place when init
	 * passes it as the fallback for msg_statements.
	 */
	private int m_nCheckoutCircText = 17; // default to 17 if not set in EO


	private boolean m_bOfferTNS;
	
	private boolean m_bOfferSMS;
	
	private boolean m_bIrCombinePgslips;

	public NoticesEOs(int nEOGroup) {
		m_nEOGroup = nEOGroup;
		init();
	}

	private void init() {
		// Both a null and an empty layout string leave the flag false.
		String nn_patron_layout = EOFactory.getEOString("nn_patron_layout", m_nEOGroup, "");
		if (nn_patron_layout != null && !nn_patron_layout.equals("")) {
			m_bPromptJapaneseFormat = true; // a patron name layout is set in EO
		}

		m_bShowFirmAddress = EOFactory.getEOBoolean("has_firm_rec", m_nEOGroup, false);

		// Any nonzero value sets the flag, for example 1 or -1, while 0 leaves it false.
		if (EOFactory.getEOInt("nn_addr_select", m_nEOGroup, 0) != 0) {
			m_bDisableChangeAddress = true;
		}
		if (!EOFactory.getEOString("master_patron_type", m_nEOGroup, "").equals("")) {
			m_bPromptOrganizationAddress = true;
		}
		// The integer is stored as its decimal text, so a lookup of 0 gives "0" rather than an
		// empty string.
		m_sBillsAndFinesMinAmount = String.valueOf(EOFactory.getEOInt("bill_minimum", m_nEOGroup, 0));
		if (EOFactory.getEOBoolean("item_pagelist", m_nEOGroup, false)) {
			m_bOfferItemPageList = true;
		}
		// Both settings are required, so pagelist set with a page_hour_limit of 0 leaves the flag
		// false.
		if (EOFactory.getEOBoolean("pagelist", m_nEOGroup, false)
				&& EOFactory.getEOInt("page_hour_limit", m_nEOGroup, 0) != 0) {
			m_bOfferBibPageList = true;
		}
		// Unlike the other boolean lookups here, the fallback is true.
		if (EOFactory.getEOBoolean("nn_mult_msg", m_nEOGroup, true)) {
			m_bMultMsg = true;
		}

		m_nCheckoutCircText = EOFactory.getEOInt("msg_statements", m_nEOGroup, m_nCheckoutCircText);

		// Offer notices-by-phone options whenever the EO is set
		if (EOFactory.getEOBoolean("notices_by_phone", m_nEOGroup, false)) {
			m_bOfferTNS = true;
		}
		
		// SMS is offered only when mobile_circ is a nonzero char and has_sms splits on the pipe
		// into exactly two parts. With "a|b" or "|b" the flag is set. With "a|b|c" there are three
		// parts, and with "a|" split drops the trailing empty part and leaves one, so both leave
		// it false.
		char mobile_circ = EOFactory.getEOChar("mobile_circ", m_nEOGroup, (char)0);
		String has_sms = EOFactory.getEOString("has_sms", m_nEOGroup, "");
		if( mobile_circ != (char)0
				&&
			has_sms != ""	
				&&
			(has_sms.contains("|") == true )
			 ) 
		{
			String []values = has_sms.split("\\|");
			if( values.length == 2 )
				m_bOfferSMS = true;
		}

			
		m_bIrCombinePgslips = EOFactory.getEOBoolean("ir_combine_pgslips", m_nEOGroup, false);
	}

	public int getEOGroup() {
		return m_nEOGroup;
	}

	public void setPromptJapaneseFormat(boolean bPromptJapaneseFormat) {
		m_bPromptJapaneseFormat = bPromptJapaneseFormat;
	}

	public boolean getPromptJapaneseFormat() {
		return m_bPromptJapaneseFormat;
	}

	public void setShowFirmAddress(boolean bShowFirmAddress) {
		m_bShowFirmAddress = bShowFirmAddress;
	}

	public boolean getShowFirmAddress() {
		return m_bShowFirmAddress;
	}

	public void setDisableChangeAddress(boolean bDisableChangeAddress) {
		m_bDisableChangeAddress = bDisableChangeAddress;
	}

	public boolean getDisableChangeAddress() {
		return m_bDisableChangeAddress;
	}

	public void setPromptOrganizationAddress(boolean bPromptOrganizationAddress) {
		m_bPromptOrganizationAddress = bPromptOrganizationAddress;
	}

	public boolean getPromptOrganizationAddress() {
		return m_bPromptOrganizationAddress;
	}

	public void setMultMsg(boolean bMultMsg) {
		m_bMultMsg = bMultMsg;
	}

	/**
	 * Read side of setMultMsg, despite the different spelling.
	 */
	public boolean getMultMesg() {
		return m_bMultMsg;
	}

	public void setBillsAndFinesMinAmount(String sBillsAndFinesMinAmount) {
		m_sBillsAndFinesMinAmount = sBillsAndFinesMinAmount;
	}

	public String getBillsAndFinesMinAmount() {
		return m_sBillsAndFinesMinAmount;
	}

	public void setOfferItemPageList(boolean bOfferItemPageList) {
		m_bOfferItemPageList = bOfferItemPageList;
	}

	public boolean getOfferItemPageList() {
		return m_bOfferItemPageList;
	}

	public void setOfferBibPageList(boolean bOfferBibPageList) {
		m_bOfferBibPageList = bOfferBibPageList;
	}

	public boolean getOfferBibPageList() {
		return m_bOfferBibPageList;
	}

	public void setCheckoutCircText(int nCheckoutCircText) {
		m_nCheckoutCircText = nCheckoutCircText;
	}

	public int getCheckoutCircText() {
		return m_nCheckoutCircText;
	}

	public void setOfferTNS(boolean bOfferTNS) {
		m_bOfferTNS = bOfferTNS;
	}

	public boolean getOfferTNS() {
		return m_bOfferTNS;
	}

	public void setOfferSMS(boolean bOfferSMS) {
		m_bOfferSMS = bOfferSMS;
	}

	public boolean getOfferSMS() {
		return m_bOfferSMS;
	}

	public void setIrCombinePgslips(boolean bIrCombinePgslips) {
		m_bIrCombinePgslips = bIrCombinePgslips;
	}

	public boolean getIrCombinePgslips() {
		return m_bIrCombinePgslips;
	}
}
