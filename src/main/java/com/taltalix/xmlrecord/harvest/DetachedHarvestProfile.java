/*
 * Holds a snapshot of another HarvestProfile's values, copied once in the constructor, and returns
 * them through the HarvestProfile getters without reading the source profile again.
 */
package com.taltalix.xmlrecord.harvest;

import com.taltalix.xmlrecord.DetachedXmlRepository;
import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRepository;

import java.util.Date;

public class DetachedHarvestProfile implements HarvestProfile {

	private String m_sName;
	private String m_sDescription;
	private XmlRepository m_repository;
	private XmlFormat m_format;
	private String m_sSetName;
	private int m_nMaxElapsed;
	private Date m_lastHarvested;
	private String metadataPrefix;

	public DetachedHarvestProfile(HarvestProfile profile) {
		m_sName = profile.getName();
		m_sDescription = profile.getDescription();
		// The repository is wrapped in a new DetachedXmlRepository instead of storing the source
		// profile's repository reference.
		m_repository = new DetachedXmlRepository(profile.getRepository());
		m_format = profile.getFormat();
		m_sSetName = profile.getSetName();
		m_nMaxElapsed = profile.getMaxElapsedTime();
		// The Date reference is kept as returned, not cloned, so changing that Date object also
		// changes this snapshot's value.
		m_lastHarvested = profile.getLastHarvestedOn();
		metadataPrefix = profile.getMetadataPrefix();

	}

	@Override
	public String getName() {
		return m_sName;
	}

	@Override
	public String getDescription() {
		return m_sDescription;
	}

	@Override
	public XmlRepository getRepository() {
		return m_repository;
	}

	@Override
	public XmlFormat getFormat() {
		return m_format;
	}

	@Override
	public String getSetName() {
		return m_sSetName;
	}

	@Override
	public int getMaxElapsedTime() {
		return m_nMaxElapsed;
	}

	@Override
	public Date getLastHarvestedOn() {
		return m_lastHarvested;
	}

	@Override
	public String getMetadataPrefix() {
		return this.metadataPrefix;
	}

}
