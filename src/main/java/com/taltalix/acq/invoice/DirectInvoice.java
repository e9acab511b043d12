package com.taltalix.acq.invoice;

import com.taltalix.connect.money;

/**
 * A class which can be used to hold data about an invoice we're going to write
 * directly to disk in the payfile.
 */
public class DirectInvoice
{
	/**
	 * Suffix stays null with the no-argument constructor, and getSuffix returns it as is.
	 */
	private String suffix;
	private String recnum;
	private String fund;
	private String subFund;
	private String vendor;
	private String note;
	private String sPonum;
	private String sInvoiceNum;

	/**
	 * No default: getDisEncumbrance and getExpenditure need these set first, unlike the String
	 * getters.
	 */
	private money disEncumbrance;
	private money expenditure;

    //Use Tax Value, tax rate, and tax
    private int m_nUseTax;
    /**
     * Plain ints, stored and returned without conversion; 0 until set.
     */
    private int m_nTaxRate;
    private int m_nTax;

	/**
	 * Lock is on unless setLock(false) is called.
	 */
	private boolean m_bLockPayFile = true;

	/**
	 * Constructor for the DirectInvoice class.
	 */
	public DirectInvoice( String payfileSuffix )
	{
		this.suffix = payfileSuffix;
	}

	/**
	 * Construct a DirectInvoice with no suffix set.
	 */
	public DirectInvoice()
	{
	}

	/**
	 * Set the suffix.
	 */
	public void setSuffix( String ext )
	{
		this.suffix = ext;
	}

	/**
	 * Get the suffix.
	 */
	public String getSuffix()
	{
		return suffix;
	}

	/**
	 * Set whether the code should be FILE_LOCK'ed or FILE_UNLOCK'ed.
	 */
	public void setLock( boolean b )
	{
		m_bLockPayFile = b;
	}

	/*
	 * Get whether the code should be FILE_LOCK'ed or FILE_UNLOCK'ed
	 */
	public boolean getLock()
	{
		return m_bLockPayFile;
	}


	/**
	 * Set the recnum.
	 */
	public void setRecnum( String recnum )
	{
		this.recnum = recnum;
	}

	/**
	 * Get the recnum.
	 */
	public String getRecnum()
	{
		// Unset String fields read back as an empty string, never null.
		if (recnum == null)
			return new String();

		return recnum;
	}

	/**
	 * Set the fund code.
	 */
	public void setFund( String fund )
	{
		this.fund = fund;
	}

	/**
	 * Get the fund code.
	 */
	public String getFund()
	{
		if (fund == null)
			return new String();

		return fund;
	}

	/**
	 * Get the Vendor.
	 */
	public String getVendor()
	{
		if (vendor == null)
			return new String();

		return vendor;
	}

	/**
	 * Set the Vendor.
	 */
	public void setVendor( String vendor )
	{
		this.vendor = vendor;
	}

	/**
	 * Set the subfund code.
	 */
	public void setSubFund( String subFund )
	{
		this.subFund = subFund;
	}

	/**
	 * Get the subfund code.
	 */
	public String getSubFund()
	{
		if (subFund == null)
			return new String();

		return subFund;
	}

	/**
	 * Set the note.
	 */
	public void setNote( String note )
	{
		this.note = note;
	}

	/**
	 * Get the Note
	 */
	public String getNote()
	{
		if (note == null)
			return new String();

		return note;
	}



	/**
	 * Set the DisEncumbrance amount.
	 */
	public void setDisEncumbrance( money disEncumbrance )
	{
		this.disEncumbrance = disEncumbrance;
	}

	/**
	 * Get the DisEncumbrance amount.
	 */
	public String getDisEncumbrance()
	{
		return disEncumbrance.toUnformattedString();
	}

	/**
	 * Get the DisEncumbrance amount.
	 */
	public money getDisEncumbranceMoney()
	{
		return disEncumbrance;
	}

	/**
	 * Set the Expenditure amount.
	 */
	public void setExpenditure( money expenditure )
	{
		this.expenditure = expenditure;
	}

	/**
	 * Get the Expenditure amount.
	 */
	public String getExpenditure()
	{
		return expenditure.toUnformattedString();
	}

	/**
	 * Get the Invoice Number
	 */
	public String getInvoiceNum()
	{
		if (sInvoiceNum == null)
		{
			return new String();
		}

		return sInvoiceNum;
	}

	/**
	 *	Set invoice number
	 */
	public void setInvoiceNum( String sInvoiceNum )
	{
		this.sInvoiceNum = sInvoiceNum;
	}

	/**
	 * Get the PO Number
	 */
	public String getPonum()
	{
		if (sPonum == null)
			return new String();

		return sPonum;
	}

	/**
	 *	Set PO number
	 */
	public void setPonum( String sPonum )
	{
		this.sPonum = sPonum;
	}
    /**
     * Set the Use Tax
     */
    public void setUseTax(int n)
    {
        m_nUseTax = n;
    }
    /**
     * Get the Use Tax
     */
    public int getUseTax()
    {
        return m_nUseTax;
    }
    /**
     * Set the Tax rate value
     */
    public void setTaxRate(int n)
    {
        m_nTaxRate = n;
    }
    /**
     * Get the Tax rate value
     */
    public int getTaxRate()
    {
        return m_nTaxRate;
    }
    /**
     * Set the tax value
     */
    public void setTax(int n)
    {
        m_nTax = n;
    }
    /**
     * Get the tax value
     */
    public int getTax()
    {
        return m_nTax;
    }

}
