/*
 * Declares the read-only settings of a named harvest profile: repository, format, set,
 * elapsed-time limit, last harvest date and metadata prefix.
 */
package com.taltalix.xmlrecord.harvest;

import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRepository;

import java.util.Date;

public interface HarvestProfile {

	String getName();

	String getDescription();

	XmlRepository getRepository();

	XmlFormat getFormat();

	String getSetName();

	int getMaxElapsedTime();

	Date getLastHarvestedOn();
	
	String getMetadataPrefix();

}
