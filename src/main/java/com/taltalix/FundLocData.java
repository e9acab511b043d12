/*
 * Holds one allocation of a copy count to a fund and a location, with an optional unit price, and
 * tells registered listeners when the fund, count or location changes. Values come from the
 * three-argument constructor or from a pipe-separated server string, and pass through pad; a blank
 * value is stored as the NONE marker. toServerString writes the values back in the same order the
 * string constructor reads them, plus the command. Each setter fires its iiievent before storing
 * the new value, recomputes the completeness flag and sets the command to UPDATE unless it is
 * INSERT. The total price is the unit price times the count and is recomputed when either of them
 * changes.
 */
package com.taltalix;

import com.taltalix.acq.CopyChange;
import com.taltalix.acq.util.EpriceUnit;
import com.taltalix.common.security.UserPolicy;

import javax.swing.event.EventListenerList;

public class FundLocData
{
// data to create changes to the fund and amount
protected EventListenerList m_ListenerList = new EventListenerList();

/**
 * Event codes passed to fireiiievent: FUND_CHANGE carries a FundChange, AMOUNT_CHANGE a
 * CopyChange, and LOCATION_CHANGE carries null data.
 */
static public final int FUND_CHANGE = 0;
static public final int AMOUNT_CHANGE = 1;
static public final int LOCATION_CHANGE = 2;

/**
 * NONE is five characters, the same width pad produces, and stands for a blank fund or location;
 * the other three are command values sent as the last field of toServerString.
 */
static public final String NONE = "none ";
static public final String INSERT = "_insert";
static public final String REMOVE = "_remove";
static public final String UPDATE = "_update";

/**
 * Record the location, fund and value as initialize set them; the setters change only the current
 * fields below.
 */
private String m_sInitialLocation;
private String m_sInitialFund;
private int    m_nInitialValue;

private String     m_sLocation;
private String     m_sFund;
private int        m_nValue;
private String     m_sUID;
/**
 * Stays empty until a setter or setCommand changes it; once it is INSERT, the setters leave it
 * unchanged.
 */
private String     m_sCMD="";      // indicates insertion or removal of amount

private boolean    m_bComplete = false;  // indicates that all fields are set
private EpriceUnit m_EPrice;
private money          m_TotalEprice;
private boolean    m_bSelected = false;
/*************************************************************************/
public FundLocData()
{
	// Gives NONE, NONE and 0, which determineCompleteness marks as incomplete.
	this(null,null,0);
}
/*************************************************************************/
public FundLocData(String sLocation, String sFund, int nCopies)
{
	initialize(sLocation, sFund, nCopies);
}
/*************************************************************************/
private void initialize(String sLocation, String sFund, int nCopies)
{
	if ((sFund == null) || (sFund.length() < 1)) m_sFund = NONE;
	else m_sFund = pad(sFund);
	if ((sLocation == null) || (sLocation.length() < 1))
		m_sLocation = NONE;
	else m_sLocation = pad(sLocation);
	m_nValue = nCopies;

	m_sInitialLocation = m_sLocation;
	m_sInitialFund = m_sFund;
	m_nInitialValue = m_nValue;
	// No constructor sets a price before this point, so the total starts as a new money.
	computeTotalPrice();
	determineCompleteness();
}
/*************************************************************************/
public FundLocData(String sProto)
{
	// Reads location|fund|copies|uid; a copies field that is not an integer throws
	// NumberFormatException; the UID is set before initialize, which does not touch it.
	iiitok toks = new iiitok(sProto, "|");
	String loc = toks.nextToken();
	String fund = toks.nextToken();
	int copies = Integer.parseInt(toks.nextToken());
	m_sUID = toks.nextToken();

	initialize(loc, fund, copies);
}
/*************************************************************************/
public void setUID(String uid)
{
	m_sUID = uid;
}
/*************************************************************************/
public String getUID() {return m_sUID;}
/*************************************************************************/
public void setCommand(String cmd)
{
	m_sCMD = cmd;
}
/*************************************************************************/
public String getCommand()
{
	return m_sCMD;
}
/*************************************************************************/
public void determineCompleteness()
{
	// Example: fund "AB   ", location "MAIN " and 3 copies is complete; the same with 0 copies, or
	// with either field NONE, is not.
	m_bComplete = (m_sLocation != null) && (m_sFund != null)
		&& (m_nValue > 0) && (m_sLocation.length() > 0)
		&& (m_sFund.length() > 0) && (! m_sLocation.equals(NONE))
		&& (! m_sFund.equals(NONE));
}
/*************************************************************************/
public boolean isCompleted()
{
	return m_bComplete;
}
/*************************************************************************/
public void setLocation(String sLocation)
{
	String sNewLocation;

	if ((sLocation == null) || (sLocation.length() < 1)) sNewLocation = NONE;
	else sNewLocation = pad(sLocation);

	// Compares padded values, so "AB" after "AB   " fires nothing and keeps the command.
	if (! sNewLocation.equals(m_sLocation)) {
		fireiiievent(null, FundLocData.LOCATION_CHANGE);
		m_sLocation = sNewLocation;
		determineCompleteness();
		if (! INSERT.equals(m_sCMD)) setCommand(UPDATE);
	}
}
/*************************************************************************/
public String getLocation()
{
	return m_sLocation;
}
/*************************************************************************/
public void setFund(String sFund)
{
	String sNewFund;

	if ((sFund == null) || (sFund.length() < 1)) sNewFund = NONE;
	else sNewFund = pad(sFund);

	if (! sNewFund.equals(m_sFund)) {
		reportFundChange(sNewFund);
		m_sFund = sNewFund;
		determineCompleteness();
		if (! INSERT.equals(m_sCMD)) setCommand(UPDATE);
	}
}
/*************************************************************************/
public String getFund()
{
	return m_sFund;
}
/*************************************************************************/
public void setValue(int nValue)
{
	// Counts below 1 become 1, so setting 0 or -2 stores 1; only deleteMe reports a drop to zero.
	if (nValue < 1) nValue = 1;

	// Fired before m_nValue changes, so the delta is new minus old: going from 3 to 5 copies
	// reports +2 for the current fund.
	reportValueChange(nValue);
	m_nValue = nValue;
	computeTotalPrice();
	determineCompleteness();
	// Unlike setFund and setLocation, there is no equality check, so setting the same count still
	// marks UPDATE.
	if (! INSERT.equals(m_sCMD)) setCommand(UPDATE);
}
/*************************************************************************/
public int getValue()
{
	return m_nValue;
}
/*************************************************************************/
public void setSelected(boolean bValue)
{
	m_bSelected = bValue;
}
/*************************************************************************/
public boolean isSelected()
{
	return m_bSelected;
}
/*************************************************************************/
public void setEPrice(EpriceUnit price)
{
	// The argument must not be null; the total is recomputed from the stored clone and the current
	// count.
	m_EPrice = (EpriceUnit)price.clone();
	computeTotalPrice();
}
/*************************************************************************/
private void computeTotalPrice()
{
	if (m_EPrice == null) m_TotalEprice = new money();
	else {
		// The total is the unit price multiplied by the count; for example, a 2.50 unit and 4
		// copies give 10.00.
		m_TotalEprice = m_EPrice.getEPrice();
		m_TotalEprice.multiply(m_nValue);
	}
}
/*************************************************************************/
public EpriceUnit getEPrice()
{
	return (EpriceUnit)m_EPrice.clone();
}
/*************************************************************************/
public EpriceUnit getTotalEpriceUnit()
{
	// With no price set, this returns an empty unit; otherwise it returns a clone scaled by the
	// count.
	if (m_EPrice == null) return new EpriceUnit();
	EpriceUnit newUnit = (EpriceUnit)m_EPrice.clone();
	newUnit.multiply(m_nValue);

	return newUnit;
}
/*************************************************************************/
public String  getTotalPriceValue()
{
	return m_TotalEprice.toString();
}
/*************************************************************************/
public String  getUnformattedTotalValue()
{
	return m_TotalEprice.toUnformattedString();
}
/*************************************************************************/
public String toString()
{
	// No separators are used: fund "AB   ", location "MAIN " and 3 give "AB   MAIN 3".
	return (new StringBuffer(m_sFund)).append(m_sLocation)
													  .append(m_nValue)
													  .toString();
}

/*************************************************************************/
public String toServerString()
{
	// Uses the field order the string constructor reads, writes a null UID as an empty field, and
	// appends the command as a fifth field.
	String result = (new StringBuffer(m_sLocation)).append("|")
				   											  		 .append(m_sFund).append("|")
				   											  		 .append(m_nValue).append('|')
				   											  		 .append(m_sUID!=null?m_sUID:"").append("|")
				   											  		 .append(m_sCMD).toString();
	return result;
}

/*************************************************************************/
public boolean isEditable(UserPolicy user)
{
	// The policy receives the padded or NONE values, not the raw input.
	return (user.containsLocation(m_sLocation) && user.containsFund(m_sFund));
}
/*************************************************************************/
// pads values shorter than five characters with trailing spaces
private static String pad(String sValue)
{
 // Null gives five spaces; "AB" becomes "AB   ", and values of five or more characters are
 // returned unchanged.
 if (sValue==null) return "     ";
	int len = sValue.length();
	if (len < 5) {
		// The array starts as five spaces and getChars copies the value into its front, which
		// leaves the trailing spaces.
		char cArray[] = {' ', ' ', ' ', ' ', ' '};
		sValue.getChars(0, len, cArray, 0);
		sValue = new String(cArray);
	} 
	return sValue;
}
/*************************************************************************/
protected void reportValueChange(int nNewCopies)
{
	// The count delta is tagged with the fund as it was before any pending change.
	CopyChange AChange = new CopyChange(nNewCopies - m_nValue,
																			m_sFund);
	fireiiievent(AChange, FundLocData.AMOUNT_CHANGE);
}
/*************************************************************************/
protected void reportFundChange(String sNewFund)
{
	// Carries the old fund, the new fund and the current count, so listeners can move that count
	// from one fund to the other.
	FundChange FChange = new FundChange(m_sFund, sNewFund,
																			m_nValue);
	fireiiievent(FChange, FundLocData.FUND_CHANGE);
}
/*************************************************************************/
public void deleteMe()
{
	// Reports a drop to zero as a negative delta, for example -3 for 3 copies, but only while the
	// list is still present; clearing the list afterwards keeps a second call from reporting
	// again.
	if ((m_nValue > 0) && (m_ListenerList != null)) reportValueChange(0);
	m_ListenerList = null;
}
/*************************************************************************/
public void addiiieventlistener(iiieventlistener listener)
{
	// A null listener is ignored rather than added.
	if (listener == null) return;

	// The listener class is loaded on first use and cached in the static field.
	m_ListenerList.add(iiiEventListenerClass == null ? (iiiEventListenerClass = loadClass("com.taltalix.iiieventlistener")) : iiiEventListenerClass, listener);
}
/*************************************************************************/
public void removeiiieventlistener(iiieventlistener listener)
{
	if (listener == null) return;
	m_ListenerList.remove(iiiEventListenerClass == null ? (iiiEventListenerClass = loadClass("com.taltalix.iiieventlistener")) : iiiEventListenerClass, listener);
}
/*************************************************************************/
public void fireiiievent(Object Data, int code)
{

	// Guaranteed to return a non-null array
	iiievent e = new iiievent(this, code, Data);
	// The array holds pairs of class and listener, so the loop steps by 2 from length-2 and reads
	// the listener at i+1.
	Object[] listeners = m_ListenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-2; i>=0; i-=2) {
		// Class entries are compared by identity against the cached listener class.
		if (listeners[i]==(iiiEventListenerClass == null ? (iiiEventListenerClass = loadClass("com.taltalix.iiieventlistener")) : iiiEventListenerClass)) {
			iiieventlistener al = (iiieventlistener)listeners[i+1];
			al.processiiievent(e);
		}
	}
}

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the listener methods need
 * no throws clause.
 */
static Class loadClass(String className) {
	try {
		Class theClass = Class.forName(className);
		return theClass;
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
/**
 * Null until the first listener call loads it; it is shared by all instances.
 */
static Class iiiEventListenerClass;
}
