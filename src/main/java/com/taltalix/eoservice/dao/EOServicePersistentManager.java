/*
 * Answers the value lookups from a locally loaded resource, logging each call with its arguments.
 * Group and program are passed to the resource in swapped order, program first. getAllEos reloads
 * the resource before listing, and the reloaded resource then serves every later lookup.
 */
package com.taltalix.eoservice.dao;

import com.taltalix.eoservice.EOServiceManager;
import com.taltalix.local.LocalEOResource;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class EOServicePersistentManager implements EOServiceManager {

	static final Logger m_logger = Logger.getLogger(EOServicePersistentManager.class);

	private LocalEOResource m_EOResource;

	public EOServicePersistentManager() throws IOException {
		try {
			m_EOResource = LocalEOResource.create();
		} catch (IOException e) {
			e.printStackTrace();
			// The constructor fails rather than leave the resource unset.
			throw e;
		}
	}
	
	@Override
	public boolean getBoolean(String sEoName, int nGroup, String sProgram,
			boolean bDefault) {
		m_logger.info("getBoolean() - " + sEoName + ":" + nGroup + ":" + sProgram + ":" + bDefault);
		return m_EOResource.getBoolean(sEoName,sProgram, nGroup, bDefault);
	}

	@Override
	public int getInt(String sEoName, int nGroup, String sProgram, int nDefault) {
		m_logger.info("getInt() - " + sEoName + ":" + nGroup + ":" + sProgram + ":" + nDefault);
		return m_EOResource.getInt(sEoName,sProgram, nGroup, nDefault);
	}

	@Override
	public String getString(String sEoName, int nGroup, String sProgram,
			String sDefault) {
		m_logger.info("getString() - " + sEoName + ":" + nGroup + ":" + sProgram + ":" + sDefault);
		return m_EOResource.getString(sEoName,sProgram, nGroup, sDefault);
	}

	@Override
	public List<String> getAllEos() {
		m_logger.info("getAllEos()" );
		// Reload the resource so the list reflects the current EO values
		try {
			m_EOResource = LocalEOResource.create();
		} catch (IOException e) {
			// On failure the previously loaded resource stays in place and is listed.
			e.printStackTrace();
		}
		return m_EOResource.getAllEos();
	}

	@Override
	public String getEnv(final String sVar) {
		if (sVar == null || sVar.isEmpty())
			return "";
		// Returns null for an unset variable, as System.getenv does.
		return System.getenv(sVar);
	}
}
