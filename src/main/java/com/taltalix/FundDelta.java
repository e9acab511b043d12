package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.record.FundRecord;
import com.taltalix.util.iiitok;

/**
 * This class is used to keep track of a change
 * to a fund.
 *
 */

public class FundDelta
{
	/**
	 * Type codes for m_nType; only ENCUM and APPRO change the subfund written by toString.
	 */
	public static final int APPRO = 0;
	public static final int EXPEN = 1;
	public static final int ENCUM = 2;


	/**
	 * Stays -1 until parse or setDeltaType sets one of the type constants.
	 */
	private int m_nType = -1;
	private money m_Amount;
	private int m_nFundAddr;
	private int m_nSubFund = 1;
	private String m_sFundCode;
	private FundRecord m_FundRec;
	private String m_sDate;
	private String m_sNote;

	/**
	 * Turns a pipe-delimited string into a fund delta rec.
	*
	* Parses the string to create a new Delta record.
	*
	* @param sDeltaRec  the pipe-delimited string to parse
	*/
	public void parse(String sDeltaRec)
	{
		// Expects seven fields in this order: fund address, fund code, type, subfund, amount, lien
		// amount, note. Non-numeric text in a numeric field makes Integer.parseInt throw
		// NumberFormatException.
		iiitok Toker = new iiitok(sDeltaRec,"|");
		m_nFundAddr = Integer.parseInt(Toker.nextToken());
		m_sFundCode= Toker.nextToken();

		m_nType = Integer.parseInt(Toker.nextToken());

		m_nSubFund =  Integer.parseInt(Toker.nextToken());
		// Both amount fields are read, but only the one matching the type is kept.
		int nTempMoney=Integer.parseInt(Toker.nextToken());
		int nTempMoneyL=Integer.parseInt(Toker.nextToken());
		m_sNote = Toker.nextToken();
		// encumbrances take the lien amount, everything else the plain amount
		if (m_nType == ENCUM)
		{
			 m_Amount = new money (nTempMoneyL);
		}
		else
		{
		    m_Amount = new money (nTempMoney);
		}

	}

	/**
	* Returns the fund record of this delta record.
	*
	* @return the FundRecord object of this record.
	*/
	public FundRecord getFundRec()
	{
		return m_FundRec;
	}

	/**
	* Returns the fund code stored in this delta record
	*
	* @return the ledger fund code
	*/

	public String getFundCode()
	{
		return m_sFundCode;
	}

	/**
	* Returns the fund type stored in this delta record
	*
	* @return the fund type
	*/

	public int getDeltaType()
	{
		return m_nType;
	}

	/**
	* Returns the money stored in this delta record
	*
	* @return the money amount involved in the delta change
	*/

	public money getAmount()
	{
		return m_Amount;
	}

	/**
	* Returns the transaction date stored in this delta record
	*
	* @return the transaction date
	*/

	public String getDate()
	{
		return m_sDate;
	}

	/**
	* Returns the transaction note stored in this delta record
	*
	* @return the transaction note
	*/

	public String getNote()
	{
		return m_sNote;
	}

	/**
	* Returns the subfund type stored in this delta record
	*
	* @return the subfund type
	*/

	public int getSubFund()
	{
		return m_nSubFund;
	}
	//settors
	public void setSubFund(int p_nSubFund)
	{
		m_nSubFund = p_nSubFund ;
	}

	public void setFund(String p_code, int p_Fund)
	{
		m_sFundCode = p_code;
		m_nFundAddr = p_Fund ;
	}

	public void setDeltaType(int p_nType)
	{
		m_nType = p_nType ;
	}
	public void setDate(String p_sDate)
	{
		m_sDate = p_sDate;
	}
	public void setNote(String p_sNote)
	{
		m_sNote = p_sNote;
	}
	public void setAmount(money p_money)
	{
		m_Amount = p_money;
	}
	/**
	* Returns a Pipe-delimited string representation
	* of this delta.
	*
	* @return the pipe-delimited string representation of this delta
	*/
	public String toString()
	{
		// Calling toString changes the stored subfund: encumbrances become 9, appropriations 8,
		// expenditures keep theirs.
		if( m_nType==ENCUM )
			m_nSubFund = 9;
		else if( m_nType==APPRO )
			m_nSubFund = 8;

		// Uses the same field order as parse, so the output parses back to the same type and
		// amount. For an encumbrance of 500 the amount fields are 0|500, otherwise 500|0. The date
		// is not written, and a null note becomes empty.
		return ""+m_nFundAddr +  '|' + m_sFundCode + '|' + m_nType + '|' + m_nSubFund
				+ '|'
				+ ((m_nType==ENCUM)?0:m_Amount.valueOf()) + '|'
				+ ((m_nType==ENCUM)?m_Amount.valueOf():0) + '|'
				+ ((m_sNote!=null)?m_sNote: "");

 	}

}
