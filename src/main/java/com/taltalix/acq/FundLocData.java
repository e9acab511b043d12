/*
 * Holds one location, fund and copy-count allocation with its command for the server, keeping
 * codes padded to five characters and recomputing completeness and total price on each change.
 * Setters notify registered listeners before they change state, so listeners still see the old
 * values alongside the delta or new fund in the event data. A row can be built from a
 * pipe-separated server string and written back to one. Its command turns to update after any edit
 * unless the row is marked as an insert.
 */
package com.taltalix.acq;

import com.taltalix.common.security.UserPolicy;
import com.taltalix.connect.money;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.util.iiitok;

import javax.swing.event.EventListenerList;

public class FundLocData
{
	public static final int FUND_CHANGE = 0;
	public static final int AMOUNT_CHANGE = 1;
	public static final int LOCATION_CHANGE = 2;

	/**
	 * The trailing space makes NONE five characters, the same width as a padded code.
	 */
	public static final String NONE = "none ";
	public static final String INSERT = "_insert";
	public static final String REMOVE = "_remove";
	public static final String UPDATE = "_update";

	protected EventListenerList m_ListenerList = new EventListenerList();
	
	private String m_sInitialLocation;
	private String m_sInitialFund;
	private int m_nInitialValue;

	private String m_sLocation; // you need to set this
	private String m_sFund; // and this
	private int m_nValue; // and this
	private String m_sUID;
	private String m_sCMD = "";

	private boolean m_bComplete = false;
	private EpriceUnit m_EPrice; // this is optional
	private money m_TotalEprice;
	
	private boolean m_bSelected = false;

	public FundLocData()
	{
		this(null, null, 0);
	}

	public FundLocData(String sLocation, String sFund, int nValue)
	{
		initialize(sLocation, sFund, nValue);
	}
	
	private void initialize(String sLocation, String sFund, int nValue)
	{
		if(sFund == null || sFund.length() < 1)
			m_sFund = NONE;
		else
			m_sFund = pad(sFund);

		if(sLocation == null || sLocation.length() < 1)
			m_sLocation = NONE;
		else
			m_sLocation = pad(sLocation);

		m_nValue = nValue;
		
		m_sInitialLocation = m_sLocation;
		m_sInitialFund = m_sFund;
		m_nInitialValue = m_nValue;

		computeTotalPrice();

		determineCompleteness();
	}

	public FundLocData(String sProto)
	{
		iiitok toks = new iiitok(sProto, "|");

		String loc = toks.nextToken();
		String fund = toks.nextToken();
		// Tokens come in the order written by toServerString; the command token is not read, so
		// the command starts empty, and a non-numeric count throws NumberFormatException.
		int copies = Integer.parseInt(toks.nextToken());
		m_sUID = toks.nextToken();

		initialize(loc, fund, copies);
	}

	public void setUID(String uid)
	{
		m_sUID = uid;
	}

	public String getUID()
	{
		return m_sUID;
	}

	public void setCommand(String cmd)
	{
		m_sCMD = cmd;
	}

	public String getCommand()
	{
		return m_sCMD;
	}

	public void determineCompleteness()
	{
		// Complete means a real location and fund and at least one copy; NONE in either field or a
		// zero count leaves the row incomplete.
		m_bComplete = 	m_sLocation != null && m_sFund != null &&
						m_nValue > 0 && m_sLocation.length() > 0 &&
						m_sFund.length() > 0 && !m_sLocation.equals(NONE) && !m_sFund.equals(NONE);
	}

	public boolean isCompleted()
	{
		return m_bComplete;
	}

	public void setLocation(String sLocation)
	{
		String sNewLocation;

		if(sLocation == null || sLocation.length() < 1)
			sNewLocation = NONE;
		else
			sNewLocation = pad(sLocation);

		if(!sNewLocation.equals(m_sLocation))
		{
			fireiiievent(null, LOCATION_CHANGE);
			m_sLocation = sNewLocation;
			determineCompleteness();

			// A row marked as an insert stays an insert after edits; any other row becomes an
			// update.
			if(!INSERT.equals(m_sCMD))
				setCommand(UPDATE);
		}
	}

	public String getLocation()
	{
		return m_sLocation;
	}

	public void setFund(String sFund)
	{
		String sNewFund;

		if(sFund == null || sFund.length() < 1)
			sNewFund = NONE;
		else
			sNewFund = pad(sFund);

		if(!sNewFund.equals(m_sFund))
		{
			reportFundChange(sNewFund); // notify anyone listening that a fund change has occurred
			m_sFund = sNewFund;
			determineCompleteness();

			if(!INSERT.equals(m_sCMD))
				setCommand(UPDATE);
		}
	}
	public String getFund()
	{
		return m_sFund;
	}

	public void setValue(int nValue)
	{
		// Counts below 1 are raised to 1, so setValue never zeroes a row; deleteMe is what reports
		// a drop to zero.
		if(nValue < 1)
			nValue = 1;

		// This is fired before m_nValue changes, so the delta is new minus old: going from 3 to 5
		// copies sends a CopyChange of 2.
		reportValueChange(nValue); // report your value change to your listeners

		m_nValue = nValue;
		computeTotalPrice();
		determineCompleteness();

		if(!INSERT.equals(m_sCMD))
			setCommand(UPDATE);
	}

	public int getValue()
	{
		return m_nValue;
	}
	
	public void setSelected(boolean bValue)
	{
		m_bSelected = bValue;
	}
	
	public boolean isSelected()
	{
		return m_bSelected;
	}

	public void setEPrice(EpriceUnit price)
	{
		// Keeps its own clone rather than the caller's object, then recomputes the total.
		m_EPrice = (EpriceUnit)price.clone() 	;
		computeTotalPrice();
	}

	private void computeTotalPrice()
	{
		if(m_EPrice == null)
			m_TotalEprice = new money();
		else
		{
			m_TotalEprice = m_EPrice.getEPrice();
			// The total is the unit price times the copy count, so 2.50 for 4 copies gives 10.00.
			m_TotalEprice.multiply(m_nValue);
		}
	}

	public EpriceUnit getEPrice()
	{
		return m_EPrice == null ? new EpriceUnit() : (EpriceUnit)m_EPrice.clone();
	}

	public EpriceUnit getTotalEpriceUnit()
	{
		if(m_EPrice == null)
			return new EpriceUnit();
		else
		{
			EpriceUnit newUnit = (EpriceUnit)(m_EPrice.clone());
			newUnit.multiply(m_nValue);
			return newUnit;
		}
	}

	public String getTotalPriceValue()
	{
		return m_TotalEprice.toString();
	}

	public String getUnformattedTotalValue()
	{
		return m_TotalEprice.toUnformattedString();
	}

	public String toString()
	{
		return m_sFund + m_sLocation + m_nValue;
	}

	public String toServerString()
	{
		// LCTN|FND|#CPS|UID|CMD

		return m_sLocation + '|' + m_sFund + '|' + m_nValue + '|' + (m_sUID != null?m_sUID:"") + '|' + m_sCMD;
	}

	public boolean isEditable(UserPolicy user)
	{
		return user.containsLocation(m_sLocation) && user.containsFund(m_sFund);
	}

	private static String pad(String sValue)
	{
		if(sValue == null)
			return "     ";

		int len = sValue.length();
		// Shorter values are right-padded with spaces to five characters, so "ab" becomes "ab   ";
		// longer values pass through unchanged.
		if(len < 5)
		{
			char[] cArray = new char[]{' ',' ',' ',' ',' '};
			sValue.getChars(0, len, cArray, 0);
			sValue = new String(cArray);
		}
		return sValue;
	}

	protected void reportValueChange(int nNewCopies)
	{
		CopyChange AChange = new CopyChange(nNewCopies - m_nValue, m_sFund);
		fireiiievent(AChange, AMOUNT_CHANGE);
	}

	protected void reportFundChange(String sNewFund)
	{
		FundChange FChange = new FundChange(m_sFund, sNewFund, m_nValue);		
		fireiiievent(FChange, FUND_CHANGE);
	}

	public void deleteMe()
	{
		// Reporting 0 copies sends the negative of the current count, such as -3 for a 3-copy row,
		// before the listeners are dropped.
		if(m_nValue > 0 && m_ListenerList != null)
			reportValueChange(0);

		m_ListenerList = null;
	}

	public void addiiieventlistener(iiieventlistener listener)
	{
		if(listener != null)
			m_ListenerList.add(iiieventlistener.class, listener);
	}

	public void removeiiieventlistener(iiieventlistener listener)
	{
		if(listener != null)
			m_ListenerList.remove(iiieventlistener.class, listener);
	}

	public void fireiiievent(Object Data, int code)
	{
		iiievent e = new iiievent(this, code, Data);
		Object[] listeners = m_ListenerList.getListenerList();

		// The listener array holds class and listener pairs, so the loop steps by two from the end
		// and notifies the most recently added listener first.
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == iiieventlistener.class)
			{
				iiieventlistener al = (iiieventlistener)listeners[i + 1];
				al.processiiievent(e);
			}
		}
	}
}
