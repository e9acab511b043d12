/*
 * Holds one invoice charge: its invoice number, status, title and amount. The constructor sets
 * these and the getters return them; toString joins them as "name = value" pairs.
 */
package com.taltalix.myselfcheck;

import com.taltalix.money;

public class MySelfCheckCharge
{
	private Integer   invoice;
	private String    status;
	private String    title;
	private money     charge;

	public MySelfCheckCharge(int invoice, String status, String title, money charge)
	{
		// The int is boxed, so getInvoice returns an Integer object.
		this.invoice = new Integer(invoice);
		this.status = status;
		this.title = title;
		this.charge = charge;
	}

	public Integer getInvoice()
	{
		return invoice;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTitle()
	{
		return title;
	}

	public money getCharge()
	{
		return charge;
	}

	public String toString()
	{	StringBuffer  buf = new StringBuffer();

		buf.append("invoice = ");
		buf.append(getInvoice());
		buf.append(" status = ");
		buf.append(getStatus());
		buf.append(" title = ");
		buf.append(getTitle());
		buf.append(" charge = ");
		buf.append(getCharge());

		return buf.toString();
	}
}
