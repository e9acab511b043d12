/*
 * Holds one scheduled task's settings, set once by the constructor and only read afterwards
 * through getters, since no field has a setter; ERMTaskManager passes an entry to its task only
 * when the entry's day of month equals today's.
 */
package com.taltalix.erm;

class  ERMTaskEntry 
{
	private String m_statProvider;
	private String m_customerId;
	private String m_customerName;
	private String m_wsdlURL;
	/**
	 * ERMTaskManager compares this with Calendar.DAY_OF_MONTH, so 15 runs on the 15th of each
	 * month, while 31 never matches in a month with fewer than 31 days.
	 */
	private int m_dayOfMonth;
	private int m_fromMonthBack;
	private int m_toMonthBack;
	private String m_affiliationName;
	private String m_userName;
	private String m_passWord;
	public String getAffiliationName() {
		return m_affiliationName;
	}
	public String getCustomerId() {
		return m_customerId;
	}
	public String getCustomerName() {
		return m_customerName;
	}
	public int getDayOfMonth() {
		return m_dayOfMonth;
	}
	public int getFromMonthBack() {
		return m_fromMonthBack;
	}
	public String getPassWord() {
		return m_passWord;
	}
	public String getStatProvider() {
		return m_statProvider;
	}
	public int getToMonthBack() {
		return m_toMonthBack;
	}
	public String getUserName() {
		return m_userName;
	}
	public String getWSDLURL() {
		return m_wsdlURL;
	}
	
	public ERMTaskEntry(String statProvider, String customerId, String customerName, String wsdlURL, int dayOfMonth, int fromMonthBack, int toMonthBack, String affiliationName)
	{
		m_statProvider = statProvider;
		m_customerId = customerId;
		m_customerName = customerName;
		m_wsdlURL = wsdlURL;
		m_dayOfMonth = dayOfMonth;
		m_fromMonthBack = fromMonthBack;
		m_toMonthBack = toMonthBack;
		this.m_affiliationName = affiliationName;
	}
	/**
	 * Puts each field on its own line as a bracketed label followed by its value; affiliation
	 * name, user name and password are left out.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("");
		sb.append("\n[StatProvider]"+m_statProvider);
		sb.append("\n[CustomerName]"+m_customerName);
		sb.append("\n[CustomerID]"+m_customerId);
		sb.append("\n[WSDL_URL]"+m_wsdlURL);
		sb.append("\n[dayOfMonth]"+m_dayOfMonth);
		sb.append("\n[fromMonthBack]"+m_fromMonthBack);
		sb.append("\n[toMonthBack]"+m_toMonthBack);
		sb.append("\n");
		return sb.toString();
	}
}
