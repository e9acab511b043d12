package com.taltalix.xmlrecord;

import java.util.Date;

/**
 * A stored XML record: where it came from, when it was harvested and its XML.
 */
public interface XmlRecord {

	XmlRecordId getId();

	String getRepositoryCode();

	String getRepositoryKey();

	Date getHarvestedOn();

	XmlDocument getXmlDocument();
}
