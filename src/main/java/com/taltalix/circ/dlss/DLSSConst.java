package com.taltalix.circ.dlss;

/**
 *
 * Constants for DLSS(DCBS) item state management
 * DLSS_STATE describes the valid DCBS/DLSS CEs.
 *      IRCHECKOUT Item assigned to IR Patron including blank lending student
 *      SHIPPED    Item has been shipped by this agency
 *      RECEIVED   Item has been received by this agency
 *      CHECKEDOUT Item has been checked out to IR Patron
 *      RETURNED   Item was returned and is in process of checkin
 *
 *  DLSS_COMP Comparisons for comping table of DLSS items
 *      ==   Comp for equality
 *      <=   Comp for less than or equal
 *      >=   Comp for greater than or equal
 */

public class DLSSConst  {
	/**
	 * The values are distinct single bits: 1, 2 and 4.
	 */
	public static final short      DLSS_ITEM        =   1;
	public static final short      DCBS_ITEM        =   2;
	public static final short      DCBS_ITEMR       =   4;

	public enum DLSS_COMP  {
		EQ,
		LE,
		GE
	};
	/**
	 * Declaration order sets ordinal(), so reordering these constants changes ordinal values and
	 * compareTo results.
	 */
	public enum DLSS_STATE  {
		IRCHECKOUT,
		SHIPPED,
		RECEIVED,
		CHECKEDOUT,
		RETURNED
	};
};
