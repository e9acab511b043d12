/*
 * Wraps one vendor web-service result as a browse entry. The raw result object is kept together
 * with the QueryService that produced it. Price, availability, detail URL and server name are read
 * by passing the result back to that service. The entry is marked loaded at construction, and its
 * search string doubles as its display text.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.acq.vendws.VendWSSearch;
import com.taltalix.connect.money;
import com.taltalix.core.FederatedSearch;
import com.taltalix.indexentryPro;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * indexentryPro for Web Services data
 *
 */
public class VendWSEntryPro extends indexentryPro implements FederatedSearch.IndexEntry {

	private static Logger logger = Logger.getLogger(VendWSEntryPro.class);

	Object WSResultBean;
	VendWSSearch.QueryService service;
	VendWSSearch.VendWSSource source;

	/**
	 * The service must not be null, since getServerName and the other getters call it directly.
	 */
	public VendWSEntryPro(String srchStr, Object result, VendWSSearch.QueryService svc, int grpNum) {
		super((String) null);
		setLoaded();

		WSResultBean = result;
		service = svc;
		setData(srchStr, grpNum);
	}

	private void setData(String data, int groupNum) {
		m_nGroupPos = groupNum;
		m_sSearchString = data;
		m_sDisplayString = data;
	}


	/**
	 * Each map entry becomes a field in iteration order. A fresh resource model is then created
	 * and the entry is marked loaded again.
	 */
	public void loadFields(Map<String,String> hFields) {

		String key, sValue;

		if (logger.isDebugEnabled()) {
		}

        for (Map.Entry<String,String> entry: hFields.entrySet()) {
			key = entry.getKey();
			sValue = entry.getValue();
			addField(key, sValue);
		}

		model = ResourceModel.createModel();
		setLoaded();
	}

	public void setSource(VendWSSearch.VendWSSource src) {
		source = src;
	}

	public FederatedSearch.Source getSource() {
		return source;
	}

	public java.lang.Object getResult() {
		return WSResultBean;
	}

	public VendWSSearch.QueryService getService() {
		return service;
	}

	public String getServerName() {
		return service.getResultSrcName();
	}

	/**
	 * The service's price string is parsed with money.toLong and rendered again through
	 * money.toString.
	 */
	public String getPrice() {
		String price = service.getEPrice(WSResultBean);
		money amt = new money(money.toLong(price));
		return amt.toString();
	}

	public String getAvailability() {
		String sAvail = service.getAvailability(WSResultBean);
		return sAvail;
	}

	public String getDetailPageURL() {
		String sURL = service.getDetailPageURL(WSResultBean);
		return sURL;
	}

}
