/*
 * Stores and reads usage statistics for resources and their titles, sending each operation to the
 * ErmserviceManager held by m_ermDBConn when its Postgres flag is set, or to hand-built SQL over
 * JDBC when its MySQL flag is set; most methods test the two flags separately, so both branches
 * run when both are set. importTitleStats is the main write path: it ensures the resource row
 * exists, deletes usage in the import range once per range key, inserts titles, mappings and
 * monthly usage, then widens the stored period. deleteTitleStats runs the reverse path, pruning
 * orphaned rows in dependency order. JDBC work shares one cached connection that getConnection
 * reopens from the DataSource.
 */
package com.taltalix.erm;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.ermservice.ErmserviceManager;
import com.taltalix.ermservice.PackageBase;
import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.TitleBase;
import com.taltalix.resources.EOResource;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * This utility class is used to manage ERM's statistics data.
 */
public class ERMStatUtil
{
	/**
	 * Schema-qualified table names used by most MySQL queries; a few queries elsewhere name the
	 * same tables without the schema and so resolve against the connection's current database.
	 */
	private static final String ERM_RESOURCE_TABLE = "ERM.RESOURCES";
	private static final String ERM_TITLE_TABLE = "ERM.TITLES";
	private static final String ERM_RESOURCE_TITLE_MAPPING_TABLE = "ERM.RESOURCE_TITLE_MAPPING";
	private static final String ERM_RESOURCE_TITLE_USAGE_TABLE = "ERM.RESOURCE_TITLE_USAGE";
	/**
	 * Unqualified on purpose: findResourceByIssnTitle prefixes it with a database name supplied by
	 * the caller.
	 */
	private static final String COVERAGE_TABLE = "coverage";

	/**
	 * Only source of replacement connections in getConnection; while it is null, getConnection
	 * throws as soon as the cached connection is missing or unusable.
	 */
	private DataSource m_dataSource;
	/**
	 * Connection shared by every JDBC branch in this class; getConnection may replace it, and
	 * setConnection overwrites it without closing the previous one.
	 */
	private Connection m_Conn;
	/**
	 * Supplies the isUsePostgres and isUseMysql flags that choose each method's branch, and the
	 * manager used by the Postgres branches through getM_ermMgr.
	 */
	private ERMDbConnection m_ermDBConn;
	/**
	 * Used directly by the report and saveTitleStats/savePackageStats methods, bypassing the
	 * flags; the Connection-only constructor leaves it null.
	 */
	private ErmserviceManager m_ermManager = null;
	/**
	 * Keys of the form recordNumber-begin-end for ranges whose usage was already deleted by this
	 * instance, so repeated import calls for the same range delete only once; a manual import
	 * clears it first.
	 */
	private HashSet<String> m_cleanedResourceSet = new HashSet<String>();

	/**
	 * Reuses a caller's ERMDbConnection; no JDBC connection exists until setConnection or
	 * setDataSource is called, so the JDBC branches need one of them first.
	 */
	public ERMStatUtil(ErmserviceManager mgr, ERMDbConnection dbConn)
	{
		m_Conn = null;
		m_ermManager = mgr;
		m_ermDBConn = dbConn;
	}

	/**
	 * Builds an ERMDbConnection with the MySQL flag on and the Postgres flag off, so only the JDBC
	 * branches run; the manager stays null.
	 */
	public ERMStatUtil(Connection mConn)
	{
		m_Conn = mConn;
		m_ermManager = null;
		m_ermDBConn = new ERMDbConnection(m_Conn, m_ermManager, true, false);
	}
	/**
	 * The flags come from the caller; with no connection, the JDBC branches depend on
	 * setConnection or setDataSource being called before use.
	 */
	public ERMStatUtil(ErmserviceManager mgr, boolean fUseMysql, boolean fUsePostgres)
	{
		m_Conn = null;
		m_ermManager = mgr;
		m_ermDBConn = new ERMDbConnection(m_Conn, m_ermManager, fUseMysql, fUsePostgres);
	}
	/**
	 * Wraps an existing connection and a manager, so either branch can run depending on the two
	 * flags.
	 */
	public ERMStatUtil(Connection mConn, ErmserviceManager mgr, boolean fUseMysql, boolean fUsePostgres)
	{
		m_Conn = mConn;
		m_ermManager = mgr;
		m_ermDBConn = new ERMDbConnection(m_Conn, m_ermManager, fUseMysql, fUsePostgres);
	}

	
	/**
	 * A failure while asking isClosed is treated as closed, so getConnection goes on to probe or
	 * replace the connection.
	 */
	private boolean isConnectionClosed(Connection conn)
	{
		try
		{
			return conn.isClosed();
		}
		catch (SQLException ex)
		{
			return true;
		}
	}

	/**
	 * Probes a connection by running a trivial query; success means the statement executed, and
	 * both the result set and the statement are closed in every case.
	 */
	private boolean testConnect(Connection conn)
	{
		String sSQL = "select 1";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sSQL);
			return true;
		}
		catch (SQLException ex)
		{
			return false;
		}
		finally
		{
			if (rs != null)
			{
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Three cases: an open cached connection is returned at once without a probe; a null one is
	 * replaced from the DataSource; a closed one is probed by testConnect and replaced only if the
	 * probe fails, otherwise the same object is returned. Failures to open surface as
	 * RuntimeException rather than SQLException.
	 */
	private Connection getConnection()
	{
		if (m_Conn != null && !isConnectionClosed(m_Conn))
		{
			return m_Conn;
		}

		// Reached only when m_Conn is null or reported closed; && short-circuits, so testConnect
		// never sees a null connection.
		if (m_Conn == null || !testConnect(m_Conn))
		{
			if (m_dataSource == null)
			{
				throw new RuntimeException("No DataSource configured");
			}
			
			try
			{
				m_Conn = m_dataSource.getConnection();
			}
			catch (SQLException ex)
			{
				throw new RuntimeException("Failed to open database connection: " + ex, ex);
			}
		}
		
		return m_Conn;
	}

	/**
	 * Get range of resource statistics in dense format
	 *
	 * @param	recordNumber	resource record number
	 */
	public String getResourceStatsInDense(String recordNumber)
	{
		
		// Returns null when no resource row is found, otherwise the stored period string, which
		// may itself be null; _updateResourceStatRange treats null as "no resource".
		com.taltalix.ermservice.Package resource = getResourceStatRow(recordNumber);
		if (resource == null) return null;
		
		return resource.getResourcePeriod();
	}

	/**
	 * Check if there has already been a resource entry in the ERM DB
	 *
	 * @param	recordNumber	resource record number
	 * @param	sbProvider	StringBuffer object to hold the provider info if valid
	 * @return	true if resource stat exists, otherwise false
	 */
	public boolean hasResourceStats(String recordNumber, StringBuffer sbProvider)
	{
		// The provider is appended, never cleared, so callers pass an empty buffer;
		// importTitleStats uses its length afterwards to choose between the two updateResourceStat
		// overloads.
		com.taltalix.ermservice.Package resource = getResourceStatRow(recordNumber);
		if (resource != null)
		{
			String sProvider = resource.getPublisher();
			if (sProvider != null)
			{
				sbProvider.append(sProvider);
			}
			
			return true;
		}
		
		return false;
	}

	private com.taltalix.ermservice.Package getResourceStatRow(String recordNumber)
	{
		// Unlike most methods here this uses if/else-if, so with both flags set only the manager
		// is asked. With neither flag set, or on a MySQL SQLException, the result is null.
		com.taltalix.ermservice.Package resource = null;
	
		if (m_ermDBConn.isUsePostgres())
		{
			resource = m_ermDBConn.getM_ermMgr().getPackageByRecordNumber(recordNumber);
			// A package the manager returns with a null or negative id counts as absent, so
			// hasResourceStats reports false for it.
			if (resource == null || resource.getId()==null || resource.getId() < 0) resource = null;
		}
		else if (m_ermDBConn.isUseMysql())
		{	
			Connection conn = getConnection();

			PreparedStatement ps = null;
			ResultSet rset = null;
			String query = "SELECT * FROM " + ERM_RESOURCE_TABLE + " WHERE resource_id = ?";

			try
			{
				ps = conn.prepareStatement(query);
				ps.setString(1, recordNumber);
				rset = ps.executeQuery();

				if (rset.next())
				{
					// Only the first matching row is used; the PROVIDER column goes into the same
					// argument position that savePackageStats fills with the publisher, which is
					// what hasResourceStats reads back through getPublisher.
					resource = new PackageBase(rset.getString("RESOURCE_ID"), rset.getString("RESOURCE_NAME"), rset.getString("RESOURCE_PERIOD"), rset.getString("AFFILIATION"), rset.getString("ACCESS_PROVIDER_NAME"), null, rset.getString("PROVIDER"), null, null);
				}

				return resource;
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (rset != null)
				{
					try {
						rset.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try { if (ps != null) ps.close(); } catch (SQLException ex) {}
			}
		}
		
		return resource;
	}

	/**
	 * Lock database record for the resource.
	 * Currently no lock is taken.
	 *
	 * @param	recordNumber	resource record number
	 * @return	true to indicate success for now
	 */
	public boolean lockResourceStat(String recordNumber)
	{
		return true;
	}

	/**
	 * Retrieve all title entries of a particular resource.
	 *
	 * @param	recordNumber	resource record number
	 * @return	ResourceStat objects, one for each entry, mapped to their ids
	 */
	public Map<ResourceStat, Long> getResourceStatTitles(String recordNumber)
	{
		// Keys are ResourceStat built from title and both ISSNs; the value is the title id on the
		// Postgres path but the resource_title_id mapping id on the MySQL path. Rows whose
		// ResourceStat keys are equal overwrite one another, keeping the later id.
		Hashtable<ResourceStat, Long> titleTable = new Hashtable<ResourceStat, Long>();
		if (m_ermDBConn.isUsePostgres())
		{
			com.taltalix.ermservice.Package cur_resource = m_ermDBConn.getM_ermMgr().getPackageByRecordNumber(recordNumber);
			Set<Title> mytitles = (cur_resource == null) ? null : cur_resource.getTitles();
			if (mytitles != null)
			{
				Iterator<Title> itr = cur_resource.getTitles().iterator();
				while (itr.hasNext())
				{
					Title curtitle = itr.next();
					Long nID = curtitle.getId();
					ResourceStat stat = new ResourceStat(curtitle.getTitle(), curtitle.getIssn1(), curtitle.getIssn2());
					titleTable.put(stat, nID);
				}
			}
		}
		else if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();

			String query = "SELECT a.resource_title_id, b.title, b.issn1, b.issn2 "
				+ " FROM " + ERM_RESOURCE_TITLE_MAPPING_TABLE + " a, " + ERM_TITLE_TABLE + " b "
				+ " WHERE a.resource_id = ? "
				+ " and a.title_id = b.title_id";

			PreparedStatement ps = null;
			ResultSet rset = null;

			try
			{
				ps = conn.prepareStatement(query);
				ps.setString(1, recordNumber);

				rset = ps.executeQuery();

				while (rset.next())
				{
					Long nID = new Long(rset.getInt("resource_title_id"));
					ResourceStat stat = new ResourceStat(rset.getString("title"), rset.getString("issn1"), rset.getString("issn2"));

					titleTable.put(stat, nID);
				}
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				// A query failure yields null rather than an empty map, so callers must tell "no
				// titles" apart from "error".
				return null;
			}
			finally
			{
				if (rset != null)
				{
					try {
						rset.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try { if (ps != null) ps.close(); } catch (SQLException ex) {}
			}
		}
		return titleTable;
	}

	/************* ERM STAT REPORT RELATED ***************/
	/* Method to retrieve report definitions for ERM statistics
	   Requires that the stat report be stored in a Map and the Report Code be
	   used as a lookup key for the definition.
	 */
	public HashMap<String, ReportDefinition> getERMStatReportDefinitions()
	{
		// Keyed by report code; if two definitions share a code, the one later in the manager's
		// list replaces the earlier.
		HashMap<String, ReportDefinition> reportMap= new HashMap<String, ReportDefinition>();
		List<ReportDefinition> repDefs= m_ermManager.getReportDefinitions();

		Iterator<ReportDefinition> iter= repDefs.iterator();
		while (iter.hasNext())
		{
			ReportDefinition rep = iter.next();
			reportMap.put(rep.getReportCode(), rep);
		}
        
		return reportMap;
	}

	/* You give me a reportCode, FromDate, and ToDate -
	   I give you back an output string with line feeds (each line is a tab delimited entry
	   per the ERMService functions - even the header)...
	 */
	public String getERMStatReportResult(String reportCode, Date fromDate, Date toDate)
	{
		// Each entry, including the last, is followed by the platform line separator, so an empty
		// report list produces an empty string and a two-entry list ends in a separator.
		StringBuffer report= new StringBuffer("");

		List<String> reportEntries= m_ermManager.getReport(reportCode, fromDate, toDate);
		Iterator<String> iter= reportEntries.iterator();

		while (iter.hasNext())
		{
			report.append(iter.next());
			// OS-specific
			report.append(System.getProperty("line.separator"));
		}

		return report.toString();
	}

	/***************** PUBLIC METHODS TO SAVE STATS ***********/
	/**
	 * Takes in a TitleStat object and stores in the database
	 * @return true if saved successfully
	 */
	public boolean saveTitleStats(TitleStat titleStat)
	{
		// Looks the title up by title, publisher and platform, creating it when absent, then
		// inserts one usage row per MonthlyCount. It always returns true; failures inside the
		// manager calls are not observed here.
		Title title = m_ermManager.getTitleByTitlePublisher(titleStat.getTitle(), titleStat.getPublisher(), titleStat.getPlatform());
		Long titleId;

		if (title == null)
		{
			//create new title
			title = new TitleBase(titleStat.getTitle(), titleStat.getPublisher(), titleStat.getPlatform(), titleStat.getIssn1(), titleStat.getIssn2(), titleStat.getIsbn1(), titleStat.getIsbn2(), titleStat.getDoi(), titleStat.getProprietaryId(), null, null, null, null);
			titleId = m_ermManager.insertTitle(title);
			// The new id is stored back so the loop below can use title.getId() for both found and
			// newly created titles.
			title.setId(titleId);
		}

		//iterate through the counts
		for (int i = 0; i < titleStat.getStatList().size(); i++)
		{
			MonthlyCount cnt = titleStat.getStatList().get(i);
			// The count's begin Calendar goes through MilDenseTimestamp and back to a Date before
			// insertion.
			Date usage_month = new MilDenseTimestamp(cnt.getBegin()).toCalendar().getTime();
			m_ermManager.insertTitleUsage(title.getId(), usage_month, cnt.getCountType(), cnt.getCount(), null);
		}

		return true;
	}


	/**
	 * Takes in a PackageStat object and stores in the database
	 * @return true if saved successfully
	 */
	public boolean savePackageStats(PackageStat packStat)
	{
		// Looked up by name, access provider, platform and publisher; only those four values reach
		// insertPackage, and the local PackageBase built below mainly carries the new id into the
		// usage loop. Always returns true.
		com.taltalix.ermservice.Package pack = m_ermManager.getPackageByKey(packStat.getPackageName(), packStat.getAccessProviderName(), packStat.getPlatform(), packStat.getPublisher());
		Long packId;

		if (pack == null)
		{
			//create new package
			pack = new PackageBase(packStat.getResourceRecordNumber(), packStat.getPackageName(), null, packStat.getPackageAffiliation(), packStat.getAccessProviderName(), packStat.getPlatform(), packStat.getPublisher(), null, null);
			packId = m_ermManager.insertPackage(packStat.getPackageName(), packStat.getAccessProviderName(), packStat.getPlatform(), packStat.getPublisher());
			pack.setId(packId);
		}

		//iterate through the counts
		for (int i = 0; i < packStat.getStatList().size(); i++)
		{
			MonthlyCount cnt = packStat.getStatList().get(i);
			Date usage_month = new MilDenseTimestamp(cnt.getBegin()).toCalendar().getTime();
			m_ermManager.insertPackageUsage(pack.getId(), usage_month, cnt.getCountType(), cnt.getCount(), null);
		}

		return true;
	}


	/***************** PRIVATE METHODS HELPING THE MAIN METHODS ***********/
	/**
	 * This method will combine current statistic range with new range. It is required
	 * that the ranges are continuous.
	 *
	 * @param	current	current statistic range
	 * @param	fromDense	from date in dense format
	 * @param	toDense	to date in dense format
	 * @param	delete	indicates if the new range is added or deleted
	 */
	private String getNewRangeDense(String current, String fromDense, String toDense, boolean delete)
	{
		// Ranges are comma-separated "begin-end" pairs compared as strings, so dense values must
		// sort chronologically as text. Worked case with months m1<m2<…: current "m3-m6" plus
		// m1..m4 gives "m1-m6"; deleting exactly m3..m6 returns "" at once; deleting m3..m4 moves
		// begin to the month after m4, giving "m5-m6"; deleting m5..m6 moves end to the month
		// before m5, giving "m3-m4".
		StringBuffer buf = new StringBuffer();

		iiitok toks = new iiitok(current, ",");
		while (toks.hasMoreTokens())
		{
			String s = toks.nextToken();
			iiitok range = new iiitok(s, "-");

			// A token without "-" leaves end empty; in add mode any non-empty toDense then
			// compares greater and becomes the end.
			String begin = range.hasMoreTokens() ? range.nextToken() : "";
			String end = range.hasMoreTokens() ? range.nextToken() : "";

			if (!delete && fromDense.compareTo(begin) < 0) begin = fromDense;
			if (!delete && toDense.compareTo(end) > 0) end = toDense;
			// An exact match on delete returns immediately, discarding anything else in the
			// current string.
			if (delete && begin.equals(fromDense) && end.equals(toDense)) return "";
			if (delete && fromDense.compareTo(begin) == 0) begin = incrementMonth(toDense, 1);
			if (delete && toDense.compareTo(end) == 0) end = incrementMonth(fromDense, -1);

			// TODO: handle the condition where a middle month is deleted
			if (begin.compareTo(end) <= 0)
			{
				buf.append(begin);
				buf.append('-');
				buf.append(end);
			}
		}

		// no existing range: the new range becomes the whole range
		if (buf.length() == 0 && !delete && fromDense.compareTo(toDense) <= 0)
		{
			buf.append(fromDense);
			buf.append('-');
			buf.append(toDense);
		}

		return buf.toString();
	}

	/***************** PUBLIC METHODS ***********/
	/**
	 * Delete title usage statistics within a range.
	 *
	 * @param	recordNumber	resource record number
	 * @param	fromDense	usage statistics from date in dense format
	 * @param	toDense	usage statistics to date in dense format
	 * @return	true if successful, otherwise false
	 */
	public boolean deleteTitleStats(String recordNumber, String fromDense, String toDense)
	{

		// The order matters: usage rows go first so mappings become unused, then unused mappings,
		// so titles and resources become unmapped, then those orphans, and finally the stored
		// period shrinks. The cleanup results are ignored; the return value comes from the range
		// update, which returns true if the resource row itself was just pruned.
		Connection conn = getConnection();
		if (_deleteTitleStats(conn, recordNumber, fromDense, toDense))
		{
			_deleteUnusedMappings(conn, recordNumber);
			_deleteUnmappedTitles(conn);
			_deleteUnmappedResources(conn);
			return _updateResourceStatRange(conn, recordNumber, fromDense, toDense, true);
		}
		return false;
	}


	/**
	 * Shifts a dense timestamp by whole months through Calendar, which carries across year
	 * boundaries; nAmount -1 gives the previous month.
	 */
	private String incrementMonth(String sDense, int nAmount)
	{
		MilDenseTimestamp mildense = new MilDenseTimestamp(sDense);
		Calendar cal = mildense.toCalendar();
		cal.add(Calendar.MONTH, nAmount);
		mildense = new MilDenseTimestamp(cal);
		return mildense.toString();
	}

	/**
	 * Removes titles no longer referenced by any mapping. Returns false only when the MySQL delete
	 * fails; the Postgres call's outcome is not checked.
	 */
	private boolean _deleteUnmappedTitles(Connection conn)
	{
		if (m_ermDBConn.isUsePostgres())
		{
			m_ermDBConn.getM_ermMgr().deleteAllUnmappedTitles();
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			
			StringBuffer query = new StringBuffer();

			// Deletes every title whose id is absent from the mapping table, across all resources,
			// not just the one being processed.
			query.append("Delete from ").append(ERM_TITLE_TABLE).append(" ");
			query.append("where ");
			query.append("	title_id not in ");
			query.append("		(");
			query.append("		select ");
			query.append("			distinct title_id ");
			query.append("		from ");
			query.append(ERM_RESOURCE_TITLE_MAPPING_TABLE);
			query.append("		)");

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query.toString());
				ps.executeUpdate();
				return true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}

	/**
	 * Same pruning for resources: any resource with no remaining title mapping is removed, which
	 * can include the resource whose stats were just deleted.
	 */
	private boolean _deleteUnmappedResources(Connection conn)
	{
		if (m_ermDBConn.isUsePostgres())
		{
			m_ermDBConn.getM_ermMgr().deleteAllUnmappedPackages();
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			StringBuffer query = new StringBuffer();

			query.append("Delete from ").append(ERM_RESOURCE_TABLE).append(" ");
			query.append("where ");
			query.append("	resource_id not in ");
			query.append("		(");
			query.append("		select ");
			query.append("			distinct resource_id ");
			query.append("		from ");
			query.append(ERM_RESOURCE_TITLE_MAPPING_TABLE);
			query.append("		)");

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query.toString());
				ps.executeUpdate();
				return true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}

	/**
	 * The MySQL delete uses a derived table d holding one total: the number of usage rows across
	 * all mappings of this resource. Mappings of the resource are removed only when that total is
	 * zero, so it is all or nothing per resource, not per mapping. Return: true on MySQL success,
	 * false on its failure, otherwise whether the manager reported deleting anything.
	 */
	private boolean _deleteUnusedMappings(Connection conn, String resourceID)
	{
		int count = 0;
		if (m_ermDBConn.isUsePostgres())
		{
			count = m_ermDBConn.getM_ermMgr().deleteAllUnusedMappings(resourceID);
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			StringBuffer query = new StringBuffer();
			query.append("Delete c from ");
			// Table names here are unqualified, unlike the schema-qualified constants, so they
			// resolve against the connection's default database.
			query.append("	RESOURCE_TITLE_MAPPING c, ");
			query.append("	( ");
			query.append("	select ");
			query.append("		count(a.resource_title_id) as count ");
			query.append("	from ");
			query.append("		RESOURCE_TITLE_USAGE a, ");
			query.append("		RESOURCE_TITLE_MAPPING b ");
			query.append("	where ");
			query.append("		a.resource_title_id = b.resource_title_id and ");
			query.append("		b.resource_id = ? ");
			query.append("	) d ");
			query.append("where ");
			query.append("	c.resource_id = ? and");
			query.append("	d.count = 0");

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query.toString());
				// The resource id is bound twice: once inside the derived count and once to choose
				// which mappings to delete.
				ps.setString(1, resourceID);
				ps.setString(2, resourceID);
				ps.executeUpdate();
				return true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return count > 0;
	}

	private boolean _deleteTitleStats(Connection conn, String recordNumber, String fromDense, String toDense)
	{
		int count = 0;
		if (m_ermDBConn.isUsePostgres())
		{
			// The Postgres path converts both dense bounds to Dates; the deleted count is not used
			// for the return value.
			count = m_ermDBConn.getM_ermMgr().deleteUsageByResourceRecordNumber(recordNumber,(new MilDenseTimestamp(fromDense).toCalendar().getTime()),(new MilDenseTimestamp(toDense).toCalendar()).getTime());
		}
		if (m_ermDBConn.isUseMysql())
		{
			// Both bounds are inclusive and compared against usage_month as strings, and only
			// usage belonging to this resource's mappings is touched.
			String query = "DELETE FROM "+ ERM_RESOURCE_TITLE_USAGE_TABLE + " WHERE usage_month >= ? and usage_month <= ? and "
				+ " resource_title_id IN ("
				+ "  SELECT resource_title_id FROM " + ERM_RESOURCE_TITLE_MAPPING_TABLE + " WHERE resource_id = ?"+")";

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query);
				ps.setString(1, fromDense);
				ps.setString(2, toDense);
				ps.setString(3, recordNumber);
				ps.executeUpdate();

				return true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}


	private boolean _updateResourceStatRange(Connection conn, String recordNumber, String fromDense, String toDense, boolean bDeleted)
	{
		// Rereads the stored period so the new one is derived from what is saved now, not from a
		// cached value.
		String currentDense = getResourceStatsInDense(recordNumber);

		// no resource entry?
		if (currentDense == null) return true;

		// bDeleted true shrinks the range and false widens it; see getNewRangeDense for worked
		// cases. The Postgres update result is not checked, so only the MySQL branch can return
		// false.
		String newRange = getNewRangeDense(currentDense, fromDense, toDense, bDeleted);
		if (m_ermDBConn.isUsePostgres())
			m_ermDBConn.getM_ermMgr().updateResourcePeriod(recordNumber,newRange);
		
		if (m_ermDBConn.isUseMysql())
		{
			// only the period is updated, the resource provider is left alone
			String query = "UPDATE " + ERM_RESOURCE_TABLE + " SET resource_period = ? WHERE resource_id = ?";

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query);
				ps.setString(1, newRange);
				ps.setString(2, recordNumber);
				ps.executeUpdate();

				return true;
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}



	/**
	 * Puts a backslash before every double quote, then before every single quote. start skips past
	 * the inserted backslash and the quote itself, so a quote is never escaped twice: a"b becomes
	 * a\"b and O'Neil becomes O\'Neil.
	 */
	private String escapeQuotes(String str)
	{
		int start = 0;
		int i;

		while ((i = str.indexOf('"', start)) >= 0)
		{
			str = str.substring(0, i) + '\\' + str.substring(i);
			start = i + 2;
		}

		start = 0;
		String RighteousQuote = "'";

		while ((i = str.indexOf(RighteousQuote, start)) >= 0)
		{
			str = str.substring(0, i) + '\\' + str.substring(i);
			start = i + 2;
		}

		return str;
	}

	/**
	 * This function retrieves usage statistics from the ERM database.
	 * The Postgres path selects by minDate and maxDate, the MySQL path by
	 * fromDense and toDense. Both update minDate and maxDate to the range found.
	 *
	 * @param	recordNumber	resource record number
	 * @param	fromDense	usage statistics from date in dense format
	 * @param	toDense	usage statistics to date in dense format
	 * @param	minDate	minimum date that was returned from the fn call
	 * @param	maxDate	maximum date that was returned from the fn call
	 * @return	List containing ResourceStat objects
	 */
	public List<ResourceStat> exportTitleStats(String recordNumber, String fromDense, String toDense, Calendar minDate, Calendar maxDate)
	{

		// Builds one ResourceStat per run of consecutive rows sharing an id, so rows must arrive
		// grouped by that id; the MySQL query's ORDER BY provides this. minDate and maxDate are
		// overwritten with the earliest and latest months seen and stay unchanged when no rows
		// match.
		List<ResourceStat> out = new ArrayList<ResourceStat>();

		// A sentinel that no real id is expected to match, so the first row always opens a new
		// ResourceStat.
		int resourceTitleID = -1;
		if (m_ermDBConn.isUsePostgres())
		{
			boolean bFirstEntry = true;
			ResourceStat stat = null;
			// This branch selects by the incoming minDate and maxDate; fromDense and toDense are
			// not used here.
			List<PackageTitleUsageView> resTitleUsage = m_ermDBConn.getM_ermMgr().getAllByResourceRecordNumberAndDate(recordNumber,minDate.getTime(),maxDate.getTime()); 

			Iterator<PackageTitleUsageView> itr = resTitleUsage.iterator();
			while (itr.hasNext())
			{
				PackageTitleUsageView currUsage = itr.next();

				// Grouping on this branch uses the view's getPackageTitleUsageId value as the id
				// carried into each ResourceStat.
				int id = currUsage.getPackageTitleUsageId().intValue();
				if (id != resourceTitleID)
				{
					resourceTitleID = id;
					stat = new ResourceStat(currUsage.getTitle(), currUsage.getIssn1(), currUsage.getIssn2(), resourceTitleID);
					out.add(stat);
				}
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(currUsage.getUsageMonth());

				// The first row seeds both bounds; later rows only widen them.
				if (bFirstEntry)
				{
					bFirstEntry = false;

					minDate.setTime(cal.getTime());
					maxDate.setTime(cal.getTime());
				}
				else
				{
						if (cal.before(minDate)) minDate.setTime(cal.getTime());
						if (cal.after(maxDate))	maxDate.setTime(cal.getTime());
				}

				// Counts from this branch are tagged "ft_total"; the MySQL branch passes null as
				// the type.
				MonthlyCount count = new MonthlyCount(cal, currUsage.getUsageCount().intValue(), "ft_total");

				// A count that isDuplicated reports for this stat is printed and skipped rather
				// than added.
				if (stat.isDuplicated(count))
				{
          System.out.println("... count with duplicated key ..." + count);
				}
				else
				
				{
					stat.addCount(count);
				}
			}		
		}
		
		
		if (m_ermDBConn.isUseMysql())

		{
			Connection conn = getConnection();

			// Ordered by title first, then mapping id, then month, so each title's counts are
			// contiguous and chronological.
			String query = "select c.resource_title_id, b.title, b.issn1, b.issn2, c.usage_month, c.usage_count "
				+ " FROM " + ERM_RESOURCE_TITLE_MAPPING_TABLE + " a, " + ERM_TITLE_TABLE + " b, " + ERM_RESOURCE_TITLE_USAGE_TABLE + " c"
				+ " WHERE a.resource_id = ? and a.title_id = b.title_id and a.resource_title_id = c.resource_title_id"
				+ " and c.usage_month >= ? and c.usage_month <=?"
				+ " order by b.title, c.resource_title_id, c.usage_month";

			PreparedStatement ps = null;
			ResultSet rset = null;

			try
			{
				ps = conn.prepareStatement(query);
				ps.setString(1, recordNumber);
				ps.setString(2, fromDense);
				ps.setString(3, toDense);

				rset = ps.executeQuery();

				boolean bFirstEntry = true;
				ResourceStat stat = null;

				while (rset.next())
				{
					int id = rset.getInt(1);

					if (id != resourceTitleID)
					{
						resourceTitleID = id;

						stat = new ResourceStat(rset.getString(2), rset.getString(3), rset.getString(4), resourceTitleID);
						out.add(stat);
					}

					// The stored usage_month string is parsed as a dense timestamp, the same
					// format used for the range bounds.
					Calendar cal = new MilDenseTimestamp(rset.getString(5)).toCalendar();

					if (bFirstEntry)
					{
						bFirstEntry = false;

						minDate.setTime(cal.getTime());
						maxDate.setTime(cal.getTime());
					}
					else
					{
							if (cal.before(minDate)) minDate.setTime(cal.getTime());
							if (cal.after(maxDate))	maxDate.setTime(cal.getTime());
					}

					MonthlyCount count = new MonthlyCount(cal, rset.getInt(6), null);
            
					stat.addCount(count);
				}
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				// A failure returns null, discarding any stats already built, so callers must
				// handle null separately from an empty list.
				return null;
			}
			finally
			{
				try
				{
					if (rset != null) rset.close();
					if (ps != null) ps.close();
				}
				catch (SQLException ex)	{}
			}
		}
        
		return out;
	}

	/** This function retrieves usage statistics from the ERM database.
	 *  Note that the return value is a HashMap with the year as key.
	 *
	 * @param	recordNumber	resource record number
	 * @param	fromDense	usage statistics from date in dense format
	 * @param	toDense	usage statistics to date in dense format
	 * @return	HashMap containing cost per use for resource title.
	 */
	public HashMap<String, HashMap<Integer, ERMCostStat>> exportAnnualCost(String recordNumber, String fromDense, String toDense)
	{
		// Runs only the JDBC path, without checking the flags. The inner query totals usage and
		// cost per resource_title_id and year, where the year is the first four characters of
		// usage_month; the outer query keeps this resource's mappings and orders by title.
		// cost_per_use is yearly_cost / yearly_usage, or yearly_cost itself when usage is zero:
		// cost 120 and usage 40 give 3.0, and cost 120 with usage 0 gives 120.
		Connection conn = getConnection();

		StringBuffer query = new StringBuffer();
		query.append("select");
		query.append("	b.resource_title_id, ");
		query.append("	IF(b.yearly_usage = 0, b.yearly_cost, ");
		query.append("		b.yearly_cost / b.yearly_usage) as cost_per_use, ");
		query.append("	b.year, ");
		query.append("	b.yearly_cost, ");
		query.append("	b.yearly_usage ");
		query.append("from ");
		query.append("	RESOURCE_TITLE_MAPPING a, ");
		query.append("	TITLES c, ");
		query.append("	( ");
		query.append("	select ");
		query.append("		substring(usage_month, 1, 4) as year, ");
		query.append("		sum(usage_count) as yearly_usage, ");
		query.append(" 		sum(cost) as yearly_cost, ");
		query.append("		resource_title_id ");
		query.append("	from ");
		query.append("		RESOURCE_TITLE_USAGE ");
		query.append("	where ");
		query.append("		usage_month between ? and ? ");
		query.append("	group by ");
		query.append("		resource_title_id, year ");
		query.append(" 	) as b ");
		query.append("where ");
		query.append("	a.resource_id = ? and ");
		query.append("	b.resource_title_id = a.resource_title_id and ");
		query.append("	a.title_id = c.title_id ");
		query.append("order by ");
		query.append("	c.title, b.resource_title_id, b.year");

		// Only the first four characters of each bound are kept, then a fixed suffix is appended,
		// so fromDense and toDense must be at least four characters long.
		String sFromYear = fromDense.substring(0, 4) + "0101000000";
		String sToYear = toDense.substring(0, 4) + "1231115959";

		PreparedStatement ps = null;
		ResultSet rset = null;

		HashMap<String, HashMap<Integer, ERMCostStat>> annualCostByYear = new HashMap<String, HashMap<Integer, ERMCostStat>>();

		try
		{
			ps = conn.prepareStatement(query.toString());
			ps.setString(1, sFromYear);
			ps.setString(2, sToYear);
			ps.setString(3, recordNumber);

			rset = ps.executeQuery();
			while (rset.next())
			{
				int resourceTitleId = rset.getInt(1);
				double costPerUse = rset.getDouble(2);
				String sYear = rset.getString(3);
				double cost = rset.getDouble(4);
				int usageCount = rset.getInt(5);

				HashMap<Integer, ERMCostStat> hsCost = null;
				if (annualCostByYear.containsKey(sYear))
					hsCost = annualCostByYear.get(sYear);
				else
				{
					hsCost = new HashMap<Integer, ERMCostStat>();
					annualCostByYear.put(sYear, hsCost);
				}
				// The result is year, then resource_title_id, then the cost record; grouping by id
				// and year means each pair appears once, so nothing is overwritten.
				hsCost.put(new Integer(resourceTitleId), new ERMCostStat(cost, usageCount, costPerUse, resourceTitleId));
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			// A query failure returns null instead of a partial map.
			return null;
		}
		finally
		{
			try
			{
				if (rset != null) rset.close();
				if (ps != null) ps.close();
			}
			catch (SQLException ex) {}
		}

		return annualCostByYear;
	}


	/**
	 * Updates the affiliation of a resource

	 * @param	resRecNum	resource record number
	 * @param	sAffiliation	iPortal affiliation
	 * @param	sAccessProvider	iPortal provider name
	 * @return	true if successful, otherwise false
	 */
	public boolean updateResourceStat(String resRecNum, String sAffiliation, String sAccessProvider)
	{
		// Updates only affiliation and access provider; provider and period stay as stored. A
		// missing package on the Postgres path returns false before the MySQL branch can run.
		if (m_ermDBConn.isUsePostgres())
		{
			com.taltalix.ermservice.Package pack = m_ermDBConn.getM_ermMgr().getPackageByRecordNumber(resRecNum);	
						
			if (pack == null) {return false;}
			// An empty affiliation is stored as null, which the MySQL branch writes as SQL NULL.
			if (sAffiliation != null && sAffiliation.equals("")) sAffiliation = null;
			pack.setAffiliation(sAffiliation);
			pack.setAccessProviderName(sAccessProvider);
			m_ermDBConn.getM_ermMgr().updatePackage(pack);
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
			if (sAffiliation != null && sAffiliation.equals("")) sAffiliation = null;

			StringBuffer sql = new StringBuffer();
			sql.append("update ");
			sql.append(ERM_RESOURCE_TABLE);
			sql.append(" set affiliation = ?, access_provider_name = ? ");
			sql.append("where resource_id = ?");

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(sql.toString());
				if (sAffiliation == null)
					ps.setNull(1, Types.VARCHAR);
				else
					ps.setString(1, sAffiliation);

				ps.setString(2, sAccessProvider);
				ps.setString(3, resRecNum);
				ps.executeUpdate();
				return true;
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}

	/**
	 * Updates a subset of the resource (ERM statistics referred to as the AC module).
	 *
	 * @param	resRecNum	AC module resource record number
	 * @param	sProvider	AC module resource provider, can be null to indicate no update
	 * @param	range	AC module statistics range, can be null to indicate no update
	 * @param	sAffiliation	iPortal affiliation
	 * @param	sAccessProvider	iPortal provider name
	 * @return	true if successful, otherwise false
	 */
	public boolean updateResourceStat(String resRecNum, String sProvider, String range, String sAffiliation, String sAccessProvider)
	{

		// Placeholders are numbered at run time because provider and period are optional. With
		// sProvider set and range null the SQL becomes "set affiliation = ?, provider = ?,
		// access_provider_name = ? where resource_id = ?", binding affiliation as 1, provider as
		// 2, access provider as 3 and the record number as 4.
		if (m_ermDBConn.isUsePostgres())
		{
			com.taltalix.ermservice.Package pack = m_ermDBConn.getM_ermMgr().getPackageByRecordNumber(resRecNum);	
						
			if (pack == null) {return false;}
			pack.setAffiliation(sAffiliation);
			// Null provider or range leaves the stored value as it is; affiliation and access
			// provider are always overwritten, with null allowed.
			if (sProvider != null) pack.setPublisher(sProvider);
			if (range != null) pack.setResourcePeriod(range);
			pack.setAccessProviderName(sAccessProvider);
			m_ermDBConn.getM_ermMgr().updatePackage(pack);
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
			boolean bUpdateProvider = false;
			boolean bUpdateRange = false;

			StringBuffer query = new StringBuffer();
			query.append("update ");
			query.append(ERM_RESOURCE_TABLE);
			query.append(" ");
			query.append("set affiliation = ?, ");

			if (sProvider != null)
			{
				query.append("provider = ?, ");
				bUpdateProvider = true;
			}
			
			if (range != null)
			{
				query.append("resource_period = ?, ");
				bUpdateRange = true;
			}

			query.append("access_provider_name = ? ");
			query.append("where resource_id = ? ");

			int i = 1;
			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query.toString());
				if (sAffiliation == null)
					ps.setNull(i++, Types.VARCHAR);
				else
					ps.setString(i++, sAffiliation);

				if (bUpdateProvider) ps.setString(i++, sProvider);
				if (bUpdateRange) ps.setString(i++, range);
				
				if (sAccessProvider == null)
					ps.setNull(i++, Types.VARCHAR);
				else
					ps.setString(i++, sAccessProvider);

				// i is not incremented here because the record number always takes the last
				// placeholder.
				ps.setString(i, resRecNum);

				ps.executeUpdate();
				return true;
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		return true;
	}


	/**
	 * Insert an AC module resource record onto the ERM database during an upload of title statistics.
	 *
	 * @param	resRecNum	resource record number
	 * @param	resName	resource name
	 * @param	resId	resource provider
	 * @param	range	resource statistics range
	 * @param	affiliation	resource affiliation
	 * @param	sAccessProvider	resource iPortal provider
	 * @return	true if successful, otherwise false
	 */
	public boolean insertResourceStat(String resRecNum, String resName, String resId, String range, String affiliation, String sAccessProvider)
	{
		// Postgres creates the package through updatePackage, per the comment below; the MySQL
		// path is a plain INSERT, so an existing resource_id makes it fail and return false. resId
		// is stored as the provider column.
		if (m_ermDBConn.isUsePostgres())
		{
			//this is an update too. The resource is created along with the statistics import and since recordnumber is unique,
			//we need to make sure the package exists
			com.taltalix.ermservice.Package pack = new PackageBase(resRecNum, resName, range, affiliation, sAccessProvider, null, resId, null, null);
			m_ermDBConn.getM_ermMgr().updatePackage(pack);	
		}
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
			String query = "INSERT INTO " + ERM_RESOURCE_TABLE
				+ "(resource_id, resource_name, provider, resource_period, affiliation, access_provider_name) "
				+ "VALUES (?, ?, ?, ?, ?, ?)";

			PreparedStatement ps = null;
			try
			{
				ps = conn.prepareStatement(query);

				ps.setString(1, resRecNum);
				// Only the name is passed through escapeQuotes before binding; the other values
				// are bound as given.
				ps.setString(2, escapeQuotes(resName));
				ps.setString(3, resId);
				ps.setString(4, range);

				if (affiliation == null)
					ps.setNull(5, Types.VARCHAR);
				else
					ps.setString(5, affiliation);

				ps.setString(6, sAccessProvider);
				ps.executeUpdate();
				return true;
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				return false;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch(SQLException ex) {}
			}
		}
		
		return true;
	}

	private String getSubject(String sISSN, String sTitle)
	{
		// Asks the application context for the bibliographic subject of an ISSN and title. A
		// missing or "error" status yields "", otherwise the response's subject value, which may
		// be null, so callers check for null.
		Request req = new Request("milerm_get_bib_subject");
		req.put("issn", sISSN);
		req.put("title", sTitle);
		ApplicationContext context = ApplicationContext.Registry.lookup();
		Response response = context.sendRequest(req);
		String sStatus = (String)response.get("status");
		String sSubject;
		
		if (sStatus == null || sStatus.equals("error"))
		{
			sSubject = "";
		}
		else
		{
			sSubject = (String)response.get("subject");
		}
		return sSubject;
	}

	/**
	 * Insert title stats.
	 *
	 * @param	resRecNum	resource record number
	 * @param	stats	array containing ResourceStat objects
	 */
	public void insertResourceStatTitles(String resRecNum, ResourceStat[] stats, boolean bManualImport)
	{
		// The flags are tested separately, so with both set the titles are written by both paths.
		if (m_ermDBConn.isUsePostgres())
		{
			insertResourceStatTitlesPostgres(resRecNum, stats, bManualImport);
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			insertResourceStatTitlesMysql(resRecNum, stats, bManualImport);
			
		}
	}
		
	public void insertResourceStatTitlesPostgres(String resRecNum, ResourceStat[] stats, boolean bManualImport)
	{
		//look up the package for the record number
		com.taltalix.ermservice.Package currentPackage = m_ermDBConn.getM_ermMgr().getPackageByRecordNumber(resRecNum);
		
		// Without the package there is nowhere to map titles, so the whole batch is skipped
		// silently.
		if (currentPackage == null) {return;}
		
		Title newTitle;	
		Long titleId; 
		Long mappingId = null;
		boolean bStatus;
		
		
		// Each stat is handled on its own: any failed title or mapping step prints a message and
		// continues with the next stat, skipping that stat's usage rows.
		for (int i = 0; i < stats.length; i++)
		{
			//reset values
			newTitle = null;
			titleId = null;
			mappingId = null;	
			
			if (bManualImport)
			{
				String sISSN = stats[i].getISSN1();
				
				// For manual imports the subject lookup uses ISSN1, falling back to ISSN2 when
				// ISSN1 is null or blank.
				if (sISSN == null || sISSN.trim().length() == 0)
				{
					sISSN = stats[i].getISSN2();
				}
				
				String sTitle = stats[i].getTitle();
				String sSubject = getSubject(sISSN, sTitle);
				if (sSubject != null)
				{
					// replace double quotation mark with single quotation
					String sNormalizedSubject = sSubject.replace('\"', '\'');
					stats[i].setSubject(sNormalizedSubject);
				}
			}
			
			//check if title exists by looking in title table
			newTitle = m_ermDBConn.getM_ermMgr().getTitleByKey(stats[i].getISSN1(),stats[i].getISSN2(),stats[i].getTitle());
			
			if (newTitle == null)
			{
					newTitle = new TitleBase(stats[i].getTitle(), null, null, stats[i].getISSN1(), stats[i].getISSN2(), null, null, null, null, null, null, stats[i].getSubject(), null);
					titleId = m_ermDBConn.getM_ermMgr().insertTitle(newTitle);
					if (titleId == null) 
					{
						System.out.println("Insert erm.titles error " + "[title]" + stats[i].getTitle() + " - [issn1]" + stats[i].getISSN1() + " - [issn2]" + stats[i].getISSN2());
						continue;
					}
					
					//create mapping
					mappingId = m_ermDBConn.getM_ermMgr().insertPackageTitleMapping(currentPackage.getId(),titleId);
					if (mappingId == null) 
					{
						System.out.println("Insert package_title_mapping error " + "[e_rec_#] - " + resRecNum + " [title_id]" + titleId);
						continue;
					}
						
			}
			else 
			{
				// Get the title ID
				titleId = newTitle.getId();
				// An existing title always gets its subject overwritten; for non-manual imports
				// this is whatever subject the ResourceStat already carries.
				newTitle.setSubject(stats[i].getSubject());
				bStatus = m_ermDBConn.getM_ermMgr().updateTitle(newTitle);
				if (!bStatus)
				{
						System.out.println("Update erm.titles error " + "[title]" + stats[i].getTitle() + " - [issn1]" + stats[i].getISSN1() + " - [issn2]" + stats[i].getISSN2());
						continue;
				}
				
				//check if mapping exists. 
				PackageTitleMapping mapping = m_ermDBConn.getM_ermMgr().getPackageTitleMapping(currentPackage.getId(),titleId);
				if (mapping != null) 
				{
					mappingId = mapping.getId();
				}
				else 
				{
					mappingId = m_ermDBConn.getM_ermMgr().insertPackageTitleMapping(currentPackage.getId(),titleId);
					if (mappingId == null) 
					{
						System.out.println("Insert package_title_mappingerror " + "[e_rec_#] - " + resRecNum + " [title_id]" + titleId);
						continue;
					}
				}
			}
			
			List<MonthlyCount> counts = stats[i].getStatList();
			for(int j=0; j<counts.size(); j++)
			{
				MonthlyCount cnt = counts.get(j);
				Date usage_month = new MilDenseTimestamp(cnt.getBegin()).toCalendar().getTime();
				// Usage rows are inserted with no count type and no existence check, so
				// _deleteTitleStats must have cleared the range first to avoid repeated rows.
				m_ermDBConn.getM_ermMgr().insertPackageTitleUsage(mappingId, usage_month, cnt.getCount(), null);
			}
		}
	}
	
	public void insertResourceStatTitlesMysql(String resRecNum, ResourceStat[] stats, boolean bManualImport)
	{
		// Same flow as the Postgres method but through the string-id helpers below, which
		// themselves run every branch whose flag is set.
		String mappingId;
		String titleId;
		
		for (int i = 0; i < stats.length; i++)
		{
			if (bManualImport)
			{
				String sISSN = stats[i].getISSN1();

				if (sISSN == null || sISSN.trim().length() == 0)
				{
					sISSN = stats[i].getISSN2();
				}

				String sTitle = stats[i].getTitle();
				String sSubject = getSubject(sISSN, sTitle);
				if (sSubject != null)
				{
					// replace double quotation mark with single quotation
					String sNormalizedSubject = sSubject.replace('\"', '\'');
					stats[i].setSubject(sNormalizedSubject);
				}
			}

			// This lookup joins the mapping table with no resource filter, so only a title mapped
			// to some resource is found; an existing title with no mapping falls to the insert
			// branch.
			titleId = getMappedTitleID(stats[i].getISSN1(), stats[i].getISSN2(), stats[i].getTitle());
			if (titleId == null)
			{
				titleId = insertTitle(stats[i].getTitle(), stats[i].getISSN1(), stats[i].getISSN2(), stats[i].getSubject());
				if (titleId == null)
				{
					System.out.println("Insert erm.titles error " + "[title]" + stats[i].getTitle() + " - [issn1]" + stats[i].getISSN1() + " - [issn2]" + stats[i].getISSN2());
					continue;
				}
				mappingId = insertResourceTitleMapping(resRecNum, titleId);
				if (mappingId == null)
				{
					System.out.println("Insert resource_title_mapping error " + "[e_rec_#] - " + resRecNum + " [title_id]" + titleId);
					continue;
				}
			}
			else
			{
				if (!updateTitle(titleId, stats[i].getSubject()))
				{
					System.out.println("Update erm.titles error " + "[title]" + stats[i].getTitle() + " - [issn1]" + stats[i].getISSN1() + " - [issn2]" + stats[i].getISSN2());
					continue;
				}
				// Reuses this resource's existing mapping for the title when there is one, and
				// adds a mapping only when none exists.
				mappingId = getMappedResource(resRecNum, titleId);
				if (mappingId == null)
				{
					mappingId = insertResourceTitleMapping(resRecNum, titleId);
					if (mappingId == null)
					{
						System.out.println("Insert resource_title_mappingerror " + "[e_rec_#] - " + resRecNum + " [title_id]" + titleId);
						continue;
					}
				}
			}
			List counts = stats[i].getStatList();
			String denseTime;
			// With the Postgres flag also set, usage goes through the per-row helper, which itself
			// writes through both paths; otherwise the rows are sent as one multi-row INSERT.
			if (m_ermDBConn.isUsePostgres())
			{
				for (int j = 0; j < counts.size(); j++)
				{
					MonthlyCount cnt = (MonthlyCount) counts.get(j);
					denseTime = (new MilDenseTimestamp(cnt.getBegin())).toString();
					insertResourceTitleUsage(mappingId, denseTime, String.valueOf(cnt.getCount()));
				}
			}
			else if (m_ermDBConn.isUseMysql())
			{
				Vector<String> usageMonths = new Vector<String>();
				Vector<String> usageCounts = new Vector<String>();
				for (int j = 0; j < counts.size(); j++)
				{
					MonthlyCount cnt = (MonthlyCount) counts.get(j);
					// Months are passed as dense strings so they compare directly with the string
					// bounds used by the delete and export queries.
					usageMonths.addElement((new MilDenseTimestamp(cnt.getBegin())).toString());
					usageCounts.addElement(String.valueOf(cnt.getCount()));
				}
				insertResourceTitleUsageBatch(mappingId, usageMonths, usageCounts);
			}
		}
	}

	/**
	 * Import resource statistics into ERM database without affiliation or access provider,
	 * as a non-manual import.
	 *
	 * @param	recordNumber	resource record number
	 * @param	resName	name of resource
	 * @param	resId	provider id of resource
	 * @param	stats	array containing resource statistics
	 * @return	false if an operation fails, otherwise true
	 */
	public boolean importTitleStats(String recordNumber, String resName, String resId, ResourceStat[] stats)
	{
		// Passes null affiliation and access provider, and false for bManualImport, so no subject
		// lookup or cost-per-use step happens.
		return importTitleStats(recordNumber, resName, resId, stats, null, null, false);
	}

	/**
	 * Import resource statistics into ERM database.
	 *
	 * @param	recordNumber	resource record number
	 * @param	resName	name of resource
	 * @param	resId	provider id of resource
	 * @param	stats	array containing resource statistics
	 * @param	affiliation	iPortal affiliation
	 * @param	sAccessProvider	iPortal provider name
	 * @param	bManualImport	boolean value to indicate if the statistics import is from a
	 *			TSV file (i.e. manual import), or if it come from a direct data collection (ex. SUSHI)
	 * @return	false if an operation fails, otherwise true
	 */
	public boolean importTitleStats(String recordNumber, String resName, String resId, ResourceStat[] stats, String affiliation, String sAccessProvider, boolean bManualImport)
	{
		// Precondition: stats is non-empty and stats[0] holds at least one count, otherwise this
		// throws. The import range comes only from stats[0]'s first and last counts, so its list
		// must be chronological and cover the range of the other stats. The result is the
		// range-update status, replaced by the cost-per-use status after a manual import.
		boolean bNewResStat = false;
		boolean status = false;
		// Clearing the set makes every manual import delete its range again, even one already
		// cleaned by this instance.
		if (bManualImport) m_cleanedResourceSet.clear();

		Connection conn = getConnection();
		List<MonthlyCount> lstats = stats[0].getStatList();

		String beginDense = (new MilDenseTimestamp(lstats.get(0).getBegin())).toString();
		String endDense = (new MilDenseTimestamp(lstats.get((lstats.size() - 1)).getBegin())).toString();


		StringBuffer sbProvider = new StringBuffer("");

		//Make sure the resource exists

		if (!hasResourceStats(recordNumber, sbProvider))
		{
			// The new resource starts with the import range, written as begin-end, as its period;
			// the insert's result is not checked.
			bNewResStat = true;

			insertResourceStat(recordNumber, resName, resId, beginDense + '-' + endDense, affiliation, sAccessProvider);
		}
		else if (sbProvider.length() == 0)
		{
			// A resource stored without a provider gets resId as its provider via the
			// five-argument overload; with a provider already set, only affiliation and access
			// provider change.
			updateResourceStat(recordNumber, resId, null, affiliation, sAccessProvider);
		}
		else
		{
			updateResourceStat(recordNumber, affiliation, sAccessProvider);
		}

		// key for the resource and range, so the same range is only cleaned once
		String sCleanUpEntry = recordNumber + "-" + beginDense + "-" + endDense;

		// first, delete the stats for the resource within the range

		// has the resource been cleaned yet?
		if (!m_cleanedResourceSet.contains(sCleanUpEntry))
		{
			// Existing usage in the range is deleted before inserting, so re-importing a range
			// replaces counts instead of adding to them. The key is recorded only after a
			// successful delete, so a failed delete is retried on the next call.
			if (_deleteTitleStats(conn, recordNumber, beginDense, endDense))
			{
				m_cleanedResourceSet.add(sCleanUpEntry);
			}
			else
			{
				return false;
			}
		}

		// import stats recs
		insertResourceStatTitles(recordNumber, stats, bManualImport);

		// adjust the range of the stats
		status = _updateResourceStatRange(conn, recordNumber, beginDense, endDense, false);

		// Cost per use is recomputed only for manual imports, over whole calendar years from the
		// first count's begin year to the last count's end year.
		if (bManualImport)
		{
			// calculate ERM cost per use(CPU) per resource_title_id
			// then store it in the database.
			Calendar beginCal = lstats.get(0).getBegin();
			int nBeginYear = beginCal.get(Calendar.YEAR);
			Calendar endCal = lstats.get(lstats.size() - 1).getEnd();
			int nEndYear = endCal.get(Calendar.YEAR);

			// Zero years are treated as unset and skip the calculation, leaving the range-update
			// status as the result.
			if (nBeginYear != 0 && nEndYear != 0)
			{
				status = calculateCostPerUse(recordNumber, nBeginYear, nEndYear);
			}
		}
		return status;
	}

	private boolean calculateCostPerUse(String sResourceID, int startYear, int endYear)
	{
		// Returns true without doing anything unless the "has_acq" resource flag is set, which
		// defaults to false.
		boolean bStatus = true;
		ApplicationContext context = ApplicationContext.Registry.lookup();
		EOResource eos = context.getResourceLookup().getEOResource();
		boolean bHasAcq;

		bHasAcq = eos.getBoolean("has_acq", false);

		// cost per use is only calculated when the Acq module is present
		if (bHasAcq)
		{
			// The calculator receives the shared connection and the same ERMDbConnection, so it
			// sees rows this instance has just written.
			ERMCostPerUse cpu = new ERMCostPerUse(getConnection(), m_ermDBConn);
			bStatus = cpu.calculateSingleResourceCostPerUse(sResourceID, startYear, endYear);
		}

		return bStatus;
	}

	public void getUsageById(int id, ArrayList<String> denseTimeMonth, ArrayList<String> hits)
	{
		// Appends to both caller lists in step, writing "" for any null column so an index in one
		// list matches the same row in the other. The lists are not cleared first, and on a query
		// failure they keep any rows added so far.
		Connection conn = getConnection();

		String query = "SELECT sDensTimeMonth, nRequests ";
		query += "FROM ERM.title_request_stat WHERE nStatTitleID = ? ";

		PreparedStatement ps = null;
		ResultSet rset = null;

		try
		{
			ps = conn.prepareStatement(query);
			ps.setInt(1, id);

			rset = ps.executeQuery();

			while (rset.next())
			{
				String month = rset.getString(1);
				String requests = rset.getString(2);

				if (month != null)
					denseTimeMonth.add(month);
				else
					denseTimeMonth.add("");

				if (requests != null)
					hits.add(requests);
				else
					hits.add("");
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (rset != null) rset.close();
				if (ps != null) ps.close();
			}
			catch (SQLException ex) {}
		}
	}

	/**
	 * The resource insert sets only id, name, provider and period; affiliation and access provider
	 * are left to the database defaults.
	 */
	private static String INSERT_RESOURCE = "insert into ERM.RESOURCES (resource_id, resource_name, provider, resource_period) values (?, ?, ?, ?)";
	private static String INSERT_TITLE = "insert into ERM.TITLES (title, issn1, issn2, subject) values (?, ?, ?, ?)";
	private static String UPDATE_TITLE = "update ERM.TITLES set subject = ? where title_id = ?";
	private static String INSERT_RESOURCE_TITLE_MAPPING = "insert into ERM.RESOURCE_TITLE_MAPPING (resource_id, title_id) values (?, ?)";
	private static String INSERT_RESOURCE_TITLE_USAGE = "insert into ERM.RESOURCE_TITLE_USAGE (resource_title_id, usage_month, usage_count) values (?, ?, ?)";
	/**
	 * These two end in "WHERE" and "and " because getTitleID appends conditions on TITLES columns
	 * directly after them.
	 */
	private static String GET_TITLE_ID = "select title_id from ERM.TITLES WHERE";
	/**
	 * Joins titles to mappings without a resource filter, so it finds a title only when it is
	 * mapped to some resource.
	 */
	private static String GET_MAPPED_TITLE_ID ="select TITLES.title_id from ERM.TITLES, ERM.RESOURCE_TITLE_MAPPING where TITLES.title_id = RESOURCE_TITLE_MAPPING.title_id and ";
	private static String GET_RESOURCE_TITLE_MAPPING_ID = "select resource_title_id from ERM.RESOURCE_TITLE_MAPPING where resource_id = ? and title_id = ?";


	/**
	 * The next getConnection returns this connection as long as it reports open.
	 */
	public void setConnection(Connection conn)
	{
		m_Conn = conn;
	}

	/**
	 * Only consulted when the cached connection is missing or fails its probe.
	 */
	public void setDataSource(DataSource ds)
	{
		m_dataSource = ds;
	}

	public int insertResource(String resourceId, String resourceName,
			String provider, String resourcePeriod)
	{
		// Returns the number of rows written: 1 whenever the Postgres branch runs, and the MySQL
		// update count otherwise; a MySQL failure keeps whatever count the Postgres branch set.
		int count = 0;
		if (m_ermDBConn.isUsePostgres())
		{
			//this is an update too. The resource is created along with the statistics import and since recordnumber is unique,
			//we need to make sure the package exists
			com.taltalix.ermservice.Package pack = new PackageBase(resourceId, resourceName, resourcePeriod, null, null, null, provider, null, null);
			m_ermDBConn.getM_ermMgr().updatePackage(pack);	
			count = 1;
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
	
			PreparedStatement ps = null;
	
			try
			{
				ps = conn.prepareStatement(INSERT_RESOURCE);
				ps.setString(1, resourceId);
				ps.setString(2, resourceName);
				
				if (provider == null)
					ps.setNull(3, Types.VARCHAR);
				else
					ps.setString(3, provider);
	
				ps.setString(4, resourcePeriod);
	
				count = ps.executeUpdate();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch (SQLException ex) {}
			}
		}
		return count;
	}

	public String insertTitle(String title, String issn1, String issn2, String subject)
	{
		// Returns the new title id as a string. The Postgres id counts only if positive; otherwise
		// control falls through to the MySQL branch, or returns null when that flag is off.
		if (m_ermDBConn.isUsePostgres())
		{
			Title newTitle = new TitleBase(title,null, null, issn1, issn2, null, null, null, null, null, null, subject, null);
			Long titleId = m_ermDBConn.getM_ermMgr().insertTitle(newTitle);
			if (titleId != null && titleId > 0) return titleId.toString(); 
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
	
			PreparedStatement ps = null;
	
			try
			{
				ps = conn.prepareStatement(INSERT_TITLE);
	
				if (title == null)
					ps.setNull(1, Types.VARCHAR);
				else
					ps.setString(1, title);
	
				if (issn1 == null)
					ps.setNull(2, Types.VARCHAR);
				else
					ps.setString(2, issn1);
	
				if (issn2 == null)
					ps.setNull(3, Types.VARCHAR);
				else
					ps.setString(3, issn2);
	
				if (subject == null)
					ps.setNull(4, Types.VARCHAR);
				else
					ps.setString(4, subject);
	
				ps.executeUpdate();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				return null;
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch (SQLException ex) { }
			}
			// LAST_INSERT_ID is scoped to the MySQL connection, so this has to run on the same
			// connection right after the insert for the id to belong to this title.
			return getLastTitleID();
		}
		return null; 
	}

	public boolean updateTitle(String titleID, String subject)
	{
		// Postgres needs a numeric id; a non-numeric one returns false, and a title not found
		// falls through to the MySQL branch.
		if (m_ermDBConn.isUsePostgres())
		{
			Long titId = null;
			try
			{
				titId = new Long(titleID);
			}
			catch (NumberFormatException exp)
			{
				return false; 
			}
			
			Title newTitle= m_ermDBConn.getM_ermMgr().getTitleById(titId);
			if (newTitle != null)
			{
				newTitle.setSubject(subject);
				return m_ermDBConn.getM_ermMgr().updateTitle(newTitle);
			}
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
	
			PreparedStatement ps = null;
			boolean bStatus = false;
	
			try
			{
				ps = conn.prepareStatement(UPDATE_TITLE);
	
				if (subject == null)
					ps.setNull(1, Types.VARCHAR);
				else
					ps.setString(1, subject);
	
				ps.setString(2, titleID);
	
				ps.executeUpdate();
	
				// Success means the statement ran, even if no title_id matched and no row changed.
				bStatus = true;
			}
			catch (SQLException ex)
			{
				System.out.println(ex);
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch (SQLException ex) { }
			}
			return bStatus;		
		}
		return false; 

	}

	public String insertResourceTitleMapping(String resourceId, String titleId)
	{
		// Returns the id of the mapping for the pair, or null. Postgres requires both ids to be
		// numeric.
		String newId = null;
		
		if (resourceId == null || titleId == null) return newId;
		
		if (m_ermDBConn.isUsePostgres())
		{
			Long packId;
			Long titId;
			try
			{
				packId = new Long(resourceId);
				titId = new Long(titleId);
			}
			catch (NumberFormatException exp)
			{
				return null; 
			}

			Long newMappingId = m_ermDBConn.getM_ermMgr().insertPackageTitleMapping(packId,titId);
			newId = (newMappingId == null) ? null : newMappingId.toString();
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();

			PreparedStatement ps = null;

			try
			{
				ps = conn.prepareStatement(INSERT_RESOURCE_TITLE_MAPPING);
				ps.setString(1, resourceId);
				ps.setInt(2, Integer.parseInt(titleId));

				ps.executeUpdate();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch (SQLException ex) { }
			}
			// The id is read back by lookup rather than from the insert, so a failed insert still
			// returns an existing mapping for the pair if one is present.
			newId = getMappedResource(resourceId,titleId);
		
		}
		return newId; 
	}

	public int insertResourceTitleUsageBatch(String resourceTitleId, Vector<String> usageMonths, Vector<String> usageCounts)
	{
		// Builds one INSERT with a value group per row. With three months the SQL gets two extra
		// "(?, ?, ?)" groups, nine placeholders in all; row index 2 binds positions 7, 8 and 9.
		// Only as many rows as the shorter vector are written, and the return value is the
		// driver's update count, 0 on failure.
		int count = 0;

		Connection conn = getConnection();

		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder(INSERT_RESOURCE_TITLE_USAGE);

		// one extra value group per additional row
		for (int index = 1; index < usageMonths.size() && index < usageCounts.size(); index++)
		{
			query.append(", (?, ?, ?)");
		}

		try
		{
			ps = conn.prepareStatement(query.toString());

			for (int index = 0; index < usageMonths.size() && index < usageCounts.size(); index++)
			{
				ps.setInt(index * 3 + 1, Integer.parseInt(resourceTitleId));
				ps.setString(index * 3 + 2, usageMonths.elementAt(index));
				ps.setString(index * 3 + 3, usageCounts.elementAt(index));
			}

			count = ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { if (ps != null) ps.close(); } catch (SQLException ex) { }
		}

		return count;
	}

	public int insertResourceTitleUsage(String resourceTitleId, String usageMonth,
						  String usageCount)
	{
		// Returns 1 when the Postgres insert produced an id, or the MySQL update count; with both
		// flags set the MySQL count replaces the Postgres one. Non-numeric id or count input
		// returns 0 on the Postgres path.
		int count = 0;
		
		if (m_ermDBConn.isUsePostgres())
		{
			// The dense month is converted to a Date only for the manager; the MySQL path binds
			// the dense string as is.
			Date usageDate = new MilDenseTimestamp(usageMonth).toCalendar().getTime();
			Long packTitleId;
			int uCount;
			try
			{
				packTitleId = new Long(resourceTitleId);
				uCount = Integer.parseInt(usageCount);
			}
			catch (NumberFormatException exp)
			{
				return 0;
			}
			Long newUsageId = m_ermDBConn.getM_ermMgr().insertPackageTitleUsage(packTitleId,usageDate,uCount,null);
			if (newUsageId != null) count = 1;
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();
	
			PreparedStatement ps = null;
	
			try
			{
				ps = conn.prepareStatement(INSERT_RESOURCE_TITLE_USAGE);
				ps.setInt(1, Integer.parseInt(resourceTitleId));
				ps.setString(2, usageMonth);
				ps.setString(3, usageCount);
	
				count = ps.executeUpdate();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try { if (ps != null) ps.close(); } catch (SQLException ex) { }
			}
		}
		return count;
	}

	//This functions searches the coverage table for resources that provide a particular ISSN or title.
	public ArrayList<String> findResourceByIssnTitle(String sTitle, String sIssn, String CovDBName)
	{
		// Builds up to two SELECTs joined by UNION, binding ISSN first and title second to match
		// their order in the SQL. With both inputs null or empty it returns an empty list without
		// touching the database.
		ArrayList<String> al = new ArrayList<String>();

		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rset = null;

		boolean bHasIssn = false;
		boolean bHasTitle = false;

		String sSql = "";

		if (sIssn != null && sIssn.length() != 0)
		{
			sSql = "select distinct provider from ";
			// CovDBName is concatenated into the SQL as a database qualifier, not bound as a
			// parameter.
			sSql += CovDBName + "." + COVERAGE_TABLE + " where issn = ? ";
			bHasIssn = true;
		}

		if (sTitle != null && sTitle.length() != 0)
		{
			if (bHasIssn)
			{
				sSql += "union ";
			}

			sSql += "select distinct provider from ";
			sSql += CovDBName + "." + COVERAGE_TABLE + " where title = ? ";
			bHasTitle = true;
		}

		if (sSql.length() == 0) return al;

		int idx = 1;

		try
		{
			ps = conn.prepareStatement(sSql);

			if (bHasIssn) ps.setString(idx++, sIssn);
			if (bHasTitle) ps.setString(idx, sTitle);

			rset = ps.executeQuery();

			while (rset != null && rset.next())
			{
				// Providers are lowercased after the UNION has removed duplicates, so names
				// differing only in case appear once each in the list.
				al.add(rset.getString("provider").toLowerCase());
			}
		}
		catch (SQLException ex)
		 {
			System.out.println(ex);
		}
		finally
		{
			try
			{
				if (rset != null) rset.close();
				if (ps != null) ps.close();
			}
			catch (SQLException ex)	{}
		}

		return al;
	}

	// check if there is an entry
	private boolean hasTitleEntry(ResourceStat stat)
	{
		// Uses the unmapped lookup, so a title row counts even when no resource maps it.
		return getTitleID(stat.getISSN1(), stat.getISSN2(), stat.getTitle()) != null;
	}

	private String getMappedTitleID(String issn1, String issn2, String title)
	{
		// Restricts the lookup to titles that already appear in the mapping table.
		return getTitleID(issn1, issn2, title, true);
	}

	private String getTitleID(String issn1, String issn2, String title)
	{
		// Searches the titles table alone, whether or not the title is mapped.
		return getTitleID(issn1, issn2, title, false);
	}

	private String getTitleID(String issn1, String issn2, String title, boolean bMappedTitle)
	{
		// Postgres ignores bMappedTitle and looks up by key only. On MySQL, null inputs become "is
		// null" tests because "= NULL" never matches in SQL: title "X", issn1 null and issn2 "Y"
		// give "TITLES.title = ? and TITLES.issn1 is null and TITLES.issn2 = ?", binding X as 1
		// and Y as 2. Only the first matching row's id is returned.
		String sTitleID = null;
		
		if (m_ermDBConn.isUsePostgres())
		{
			Title newTitle = m_ermDBConn.getM_ermMgr().getTitleByKey(issn1, issn2, title);
			if (newTitle != null) {sTitleID = newTitle.getId().toString();}
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();

			PreparedStatement ps = null;
			ResultSet rset = null;

			try
			{
				StringBuffer queryStmt = new StringBuffer();

				if (bMappedTitle)
				{
					queryStmt.append(GET_MAPPED_TITLE_ID);
				}
				else
				{
					queryStmt.append(GET_TITLE_ID);
				}

				boolean bHasTitle = false;
				boolean bHasIssn1 = false;
				boolean bHasIssn2 = false;
				int idx = 1;

				if (title == null)
				{
					queryStmt.append(" TITLES.title is null");
				}
				else
				{
					queryStmt.append(" TITLES.title = ? ");
					bHasTitle = true;
				}

				if (issn1 == null)
				{
					queryStmt.append(" and TITLES.issn1 is null");
				}
				else
				{
					queryStmt.append(" and TITLES.issn1 = ? ");
					bHasIssn1 = true;
				}

				if (issn2 == null)
				{
					queryStmt.append(" and TITLES.issn2 is null");
				}
				else
				{
					queryStmt.append(" and TITLES.issn2 = ?");
					bHasIssn2 = true;
				}

				ps = conn.prepareStatement(queryStmt.toString());

				if (bHasTitle) ps.setString(idx++, title);
				if (bHasIssn1) ps.setString(idx++, issn1);
				if (bHasIssn2) ps.setString(idx, issn2);

				rset = ps.executeQuery();

				if (rset != null && rset.next())
				{
					sTitleID = rset.getString("title_id");
				}
			}
			catch (SQLException ex)
			{
				System.out.println(ex);
			}
			finally
			{
				try
				{
					if (rset != null) rset.close();
					if (ps != null) ps.close();
				}
				catch (SQLException ex) {}
			}
		}
		
		return sTitleID;
	}

	private String getLastTitleID()
	{
		// Reads the id generated by the most recent insert on this connection; insertTitle calls
		// it right after its INSERT.
		Connection conn = getConnection();

		PreparedStatement ps = null;
		ResultSet rset = null;
		String sTitleID = null;

		try
		{
			StringBuffer queryStmt = new StringBuffer();

			queryStmt.append("SELECT LAST_INSERT_ID() as title_id");
			ps = conn.prepareStatement(queryStmt.toString());
			rset = ps.executeQuery();

			if (rset != null && rset.next())
			{
				sTitleID = rset.getString("title_id");
			}
		}
		catch (SQLException ex)
		{
			System.out.println(ex);
		}
		finally
		{
			try
			{
				if (rset != null) rset.close();
				if (ps != null) ps.close();
			}
			catch (SQLException ex) {}
		}

		return sTitleID;
	}

	private String getMappedResource(String resourceID, String titleID)
	{
		// Returns the resource_title_id of the first mapping between the resource and the title,
		// or null. Postgres needs both ids numeric.
		String resource_title_id = null;
		
		if (m_ermDBConn.isUsePostgres())
		{
			Long packId;
			Long titId;
			try
			{
				packId = new Long(resourceID);
				titId = new Long(titleID);
			}
			catch (NumberFormatException exp)
			{
				return null; 
			}

			PackageTitleMapping newMapping = m_ermDBConn.getM_ermMgr().getPackageTitleMapping(packId,titId);
			if (newMapping != null)  {resource_title_id = newMapping.getId().toString();}
		}
		
		if (m_ermDBConn.isUseMysql())
		{
			Connection conn = getConnection();

			PreparedStatement ps = null;
			ResultSet rset = null;

			try
			{
				ps = conn.prepareStatement(GET_RESOURCE_TITLE_MAPPING_ID);
				ps.setString(1, resourceID);
				ps.setString(2, titleID);

				rset = ps.executeQuery();

				if (rset != null && rset.next())
				{
					resource_title_id = rset.getString("resource_title_id");
				}
			}
			catch (SQLException ex)
			{
				System.out.println(ex);
			}
			finally
			{
				try
				{
					if (rset != null) rset.close();
					if (ps != null) ps.close();
				}
				catch (SQLException ex) {}
			}
		
		}
		return resource_title_id; 
	}

	/**
	 * Class used to hold database connection parameters.
	 */
	public static class ConnectionParam {
		/**
		 * Plain mutable holder for a database name and the reconnect flag, each changeable through
		 * its setter.
		 */
		private boolean m_bAutoReconnect = false;
		private String m_sDBName = null;

		/**
		 * Returns an instance of ConnectionParam.
		 *
		 * @param	sDatabaseName	database or schema name to be used
		 * @param	bAutoReconnect	<code>true</code> if autoreconnect behavior is desired
		 */
		public ConnectionParam(String sDatabaseName, boolean bAutoReconnect)
		{
			m_bAutoReconnect = bAutoReconnect;
			m_sDBName = sDatabaseName;
		}

		/**
		 * Indicated if autoreconnect is to be used.
		 *
		 * @return	<code>true</code> if autoreconnect, otherwise <code>false</code>
		 */
		public boolean isAutoReconnect()
		{
			return m_bAutoReconnect;
		}

		/**
		 * Retrieves the name of the database.
		 *
		 * @return	name of the database
		 */
		public String getDBName()
		{
			return m_sDBName;
		}

		/**
		 * Update autoreconnect flag.
		 *
		 * @param	b	autoreconnect flag
		 */
		public void setAutoReconnect(boolean b)
		{
			m_bAutoReconnect = b;
		}

		/**
		 * Update database name.
		 *
		 * @param	sDBName	database name
		 */
		public void setDBName(String sDBName)
		{
			m_sDBName = sDBName;
		}
	}

}
