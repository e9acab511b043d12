/*
 * Imports Location entities from an import source by handing it to the LocationDao and returning
 * the count that the DAO reports.
 */
package com.taltalix.branch.dao;

import com.taltalix.branch.Location;
import com.taltalix.dataservice.dao.EntityImporter;
import com.taltalix.dataservice.dao.ImportSource;

import java.text.ParseException;

public class LocationImporter implements EntityImporter<Location>
{
	private LocationDao m_dao;

	public LocationImporter(LocationDao dao)
	{
		m_dao = dao;
	}

	@Override
	public int importEntities(ImportSource<Location> source) throws ParseException
	{
		return m_dao.importEntities(source);
	}
}
