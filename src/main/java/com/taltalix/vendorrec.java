/*
 * Wraps a VendorRecord looked up from either an order record or a vendor string, and exposes its
 * discount and a detail panel built from it. The valid claim codes are fetched from the server
 * once through milproto and cached statically.
 */
package com.taltalix;

import com.taltalix.record.OrderRecord;
import com.taltalix.record.VendorRecord;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class vendorrec
{
	private VendorRecord m_VendorRecord;
	/**
	 * Shared by all instances, and it stays null until a request returns a "claimcodes" value.
	 */
	private static Vector m_vClaimCodes;
	
	public vendorrec(OrderRecord	orec) {
		m_VendorRecord = VendorRecord.getVendorRecord(this, orec);
	}


	public vendorrec(String  sVendor) {
		m_VendorRecord = VendorRecord.getVendorRecord(this, sVendor);
	}


	public int getDiscount() {
		// A vendor that did not resolve gives a discount of 0.
		if(m_VendorRecord != null)
			return m_VendorRecord.getDiscount();
		else
			return 0;
	}

	public editrec getVendorDetailPanel(){
		editrec		vendorDetailPanel = new editrec();
		vendorDetailPanel.setMode(1);
		vendorDetailPanel.setRecord(m_VendorRecord);
		vendorDetailPanel.setPrint(false);
		vendorDetailPanel.startPanel();
		
		return vendorDetailPanel;
	}

	public static Vector getValidClaimCodesVector() {
		if (m_vClaimCodes == null) {
			milproto mp = new milproto(1);
			milproto.Request req =
			new milproto.Request("milstdndx_claimcodes");
			Map response = mp.sendGet(req);
			// If the response has no "claimcodes" entry, the cache stays null and the next call
			// sends the request again.
			m_vClaimCodes = (Vector)response.get("claimcodes");
		}
		return m_vClaimCodes;
	}

	public static String getValidClaimCodes(){
		StringBuffer buf = new StringBuffer();
		List list = getValidClaimCodesVector();
		// The codes are joined with no separator, and the result is an empty string when there are
		// none.
		if (list == null)
			return buf.toString();
		for( Iterator i= list.iterator(); i.hasNext();  ) {
			buf.append( i.next() );
		}
		return buf.toString();
	}
}
