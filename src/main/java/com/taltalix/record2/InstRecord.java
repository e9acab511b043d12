/*
 * Record that ties a bib record to local data: a local bib, local holdings, orders and links, plus
 * hold ration, location, message code and display order. The three local lists have getters only.
 */
package com.taltalix.record2;

import java.util.List;

public interface InstRecord extends Record {

	int getHoldRation();

	void setHoldRation(int holdRation);

    String getLocation();

    void setLocation(String location);

	Character getMessageCode();

	void setMessageCode(Character messageCode);

	LocalBib getLocalBib();

	void setLocalBib(LocalBib localBib);

	List<LocalHoldingRecord> getLocalHoldings();

	List<LocalOrderRecord> getLocalOrders();

	BibRecord getBibRecord();

	void setBibRecord(BibRecord bibRecord);

	RecordToken getBibToken();

	Integer getDisplayOrder();

	void setDisplayOrder(Integer displayOrder);

	List<LocalLink> getLocalLinks();

}
