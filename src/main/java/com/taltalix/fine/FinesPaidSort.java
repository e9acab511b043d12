package com.taltalix.fine;

/**
 * All the possible sorting of a fines paid entry.
 */
public enum FinesPaidSort
{
	INDEX("id"),

	OWNING_LOCATION("chargeLocationCode"),
	
	DATE_PAID("paidDate"),
	
	INVOICE_NUMBER("invoiceNum"),
	
	STAT_GROUP("ttyNum"),
	
	INITIALS("operatorName"),
	
	CHARGE_TYPE("chargeTypeCode"),
	
	DESCRIPTION("description"),
	
	PATRON_NUMBER("patronKey");
	
	/**
	 * Each code names a FinesPaid property; renaming a property there means changing the matching
	 * code here.
	 */
	private String code;
	
	private FinesPaidSort(String code)
	{
		this.code = code;
	}
	
	/**
	 * @return the code
	 */
	public String getCode()
	{
		return this.code;
	}
	
	/**
	 * Find the single FinesPaidSort instance, based on its code. Case sensitive.
	 * @param code The String code of the sort.
	 * @return The single FinesPaidSort instance, or null if none matches.
	 */
	public static FinesPaidSort findByCode(String code)
	{
		// A null code returns null rather than throwing, since equals(null) is false.
		for (FinesPaidSort finesPaidSort : FinesPaidSort.values())
		{
			if (finesPaidSort.code.equals(code))
			{
				return finesPaidSort;
			}
		}

		return null;
	}
}
