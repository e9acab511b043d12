package com.taltalix.symposia.weblog;

import com.taltalix.MilDenseTimestamp;
import com.taltalix.MySQLUtil;
import com.taltalix.connect.ApplicationContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Iterator;

/**
 * SymWeblogDatabaseMySQL provides MySQL access to the symweblog database.
 * Some of the queries also join against tables of the quickdb database.
 */
public class SymWeblogDatabaseMySQL
{
	private Connection m_conn;

	public static final String DATABASE_NAME = "symweblog";

	/**
	 * The constructor
	 * @param conn The connection to the MySQL server
	 */
	public SymWeblogDatabaseMySQL(Connection conn)
	{
		m_conn = conn;
	}

	/**
	 * Escapes a value for use inside a single-quoted MySQL string literal
	 * @param sValue the value to escape
	 * @return the escaped value, or null if the value is null
	 */
	private static String escape(String sValue)
	{
		if (sValue == null)
			return null;

		return sValue.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Closes the statement that produced a result set, and the result set with it
	 * @param rSet the result set whose statement to close
	 */
	private static void closeQuery(ResultSet rSet)
	{
		try
		{
			MySQLUtil.closeStatement(rSet.getStatement());
		}
		catch (SQLException sqle)
		{
		}
	}

	/**
	 * doQuery - performs a database query
	 * @param sQuery A query string
	 * @return a Resultset containing the result of the query
	 * @throws SymWeblogDatabaseMySQL.Exception if the query is considered invalid
	 */
	public ResultSet doQuery(String sQuery) throws SymWeblogDatabaseMySQL.Exception
	{
		return doQuery(sQuery, false);
	}

	/**
	 * doQuery - performs a database query
	 * @param sQuery A query string
	 * @param bPrint whether to print the query before executing it
	 * @return a Resultset containing the result of the query
	 * @throws SymWeblogDatabaseMySQL.Exception if the query is considered invalid
	 */
	public ResultSet doQuery(String sQuery, boolean bPrint) throws SymWeblogDatabaseMySQL.Exception
	{
		try
		{
			Statement stmt = null;
			stmt = m_conn.createStatement();

			if (bPrint)
			{
				System.out.println("executing");
				System.out.println(sQuery);
			}

			return stmt.executeQuery(sQuery);
		}
		catch (SQLException sqe)
		{
			throw new SymWeblogDatabaseMySQL.Exception(sqe.getMessage(), sqe);
		}
	}

	/**
	 * doInsertKey inserts a data and returns the corresponding key
	 * @param sQuery - the query string
	 * @return the key of the inserted data
	 */
	public int doInsertKey(String sQuery) throws SymWeblogDatabaseMySQL.Exception
	{
		Statement stmt = null;
		try
		{
			stmt = m_conn.createStatement();
			
			// returns the number of rows updated
			if (stmt.executeUpdate(sQuery, Statement.RETURN_GENERATED_KEYS) <= 0)
				return 0;

			// gets the keys that were generated
			ResultSet rSet = stmt.getGeneratedKeys();

			// if there's no items returned
			if (!rSet.first())
				return 0;

			// return the key
			return rSet.getInt(1);

		}
		catch (SQLException sqe)
		{
			throw new SymWeblogDatabaseMySQL.Exception(sqe.getMessage(), sqe);
		}
		finally
		{
			MySQLUtil.closeStatement(stmt);
		}
	}

	/**
	 * doUpdate - Performs an update to the database
	 * @param sQuery A SQL string specifying the query
	 * @return The number of rows affected
	 * @throws SymWeblogDatabaseMySQL.Exception if the query is considered invalid
	 */
	public int doUpdate(String sQuery) throws SymWeblogDatabaseMySQL.Exception
	{
		Statement stmt = null;
		try
		{
			stmt = m_conn.createStatement();
			
			return stmt.executeUpdate(sQuery);
		}
		catch (SQLException sqe)
		{
			throw new SymWeblogDatabaseMySQL.Exception(sqe.getMessage(), sqe);
		}
		finally
		{
			MySQLUtil.closeStatement(stmt);
		}
	}

	/**
	 * Does nothing; the connection is not closed here
	 */
	public void close()
	{
	}

	/**
	 * This loads a suffix map containing the links between the suffixes and
	 * their corresponding domain names
	 * @return the SuffixMap
	 */
	public SymWeblogSuffixMap getSuffixMap()
	{
		SymWeblogSuffixMap map = new SymWeblogSuffixMap();
		String sQuery = "SELECT domain_table.nDomainID, sSuffix, sLang, sName "
					+ "FROM domain_table, domainname_table "
					+ "WHERE domain_table.nDomainID = domainname_table.nDomainID";
		ResultSet rSet = doQuery(sQuery);

		try
		{
			boolean bFirst = rSet.first();

			if (!bFirst)
				return map;

			do
			{
				map.addEntry(rSet.getInt(1), rSet.getString(2),
												rSet.getString(3), rSet.getString(4));
			}
			while (rSet.next());
		}
		catch (SQLException sqle)
		{
			throw new SymWeblogDatabaseMySQL.Exception(sqle.getMessage(), sqle);
		}
		finally
		{
			closeQuery(rSet);
		}

		return map;
	}

	/**
	 * getExtension builds the next query suffix
	 * @param sSuffix - the original suffix
	 * @return the next query suffix
	 */
	private static String getExtension(String sSuffix)
	{
		// find the location of '.'
		int nDiv = sSuffix.indexOf(".");

		// if there isn't one, return null
		if (nDiv < 0)
			return null;

		// return the new suffix with '.' removed
		return sSuffix.substring(nDiv + 1);
	}


	/**
	 * This searches backwards through the hierarchy and finds the proper parent
	 * suffix to the one specified
	 * @param sSuffix the suffix whose parent to locate
	 * @return The suffix ID
	 */
	public int getChildSuffixID(String sSuffix)
	{
		// because it's always possible we won't locate one
		int nID = -1;

		// the original suffix is dropped to see if there's a less specific
		// domain name with one of the parts dropped.

		// loop until we have dropped the suffix to nothingness.
		for (String sExtension = getExtension(sSuffix); sExtension != null;
				sExtension = getExtension(sExtension))
		{
			// search for this suffix
			String sQuery = new StringBuffer()
				.append("SELECT nDomainID from domain_table where sSuffix = '")
				.append(escape(sExtension))
				.append("'")
				.toString();

			ResultSet rSet = doQuery(sQuery);

			try
			{
				// if we found it, break
				if (rSet.first())
				{
					nID = rSet.getInt(1);
					break;
				}
			}
			catch (SQLException sql)
			{
				throw new SymWeblogDatabaseMySQL.Exception(sql.getMessage(), sql);
			}
			finally
			{
				closeQuery(rSet);
			}
		}

		return nID;
	}

	/**
	 * removeSuffixEntry - removes a suffix entry from the symweblog database
	 * @param entry the entry to be removed
	 */
	public void removeSuffixEntry(SymWeblogSuffixMap.Entry entry)
	{
		// get the suffix stored in the entry
		String sSuffix = entry.getSuffix();

		// get the ID stored in the entry
		int nEntry = entry.getID();

		// first, remove all stored data for the domain
		String sQuery = new StringBuffer()
			.append("DELETE from domainname_table where nDomainID = '")
			.append(nEntry)
			.append("'")
			.toString();

		doUpdate(sQuery);

		// second, remove the domain entry
		sQuery = new StringBuffer()
			.append("DELETE from domain_table where nDomainID = '")
			.append(nEntry)
			.append("'")
			.toString();

		doUpdate(sQuery);

		// search for the next closest child id
		int nID = getChildSuffixID(sSuffix);

		// set all entries belonging to that id
		sQuery = new StringBuffer()
			.append("UPDATE source_table SET nDomainID = '")
			.append(nID)
			.append("' WHERE ")
			.append("nDomainID = '")
			.append(nEntry)
			.append("'")
			.toString();

		doUpdate(sQuery);
	}

	/**
	 * addSuffixEntry - adds a suffix entry to the symweblog database
	 * @param entry the entry to be added
	 */
	public void addSuffixEntry(SymWeblogSuffixMap.Entry entry)
	{
		// get the suffix stored in the entry
		String sSuffix = entry.getSuffix();

		// entry into the database
		String sQuery = new StringBuffer()
			.append("INSERT into domain_table (sSuffix) VALUES ('")
			.append(escape(sSuffix))
			.append("')")
			.toString();

		// get the ID from the database
		int nKey = doInsertKey(sQuery);
		if (nKey == 0)
			return;

		// insert the database
		for (Iterator iter = entry.getLangIter(); iter.hasNext(); )
		{
			// get the language from the entry
			String sLang = (String)iter.next();
			String sName = entry.getName(sLang);
			sQuery = new StringBuffer()
				.append("INSERT into domainname_table (nDomainID, sLang, sName) VALUES ('")
				.append(nKey)
				.append("', '")
				.append(escape(sLang))
				.append("', '")
				.append(escape(sName))
				.append("')")
				.toString();

			doUpdate(sQuery);
		}

		// set the entry with the appropriate ID;
		entry.setID(nKey);

		// search for the next closest child id
		int nID = getChildSuffixID(sSuffix);

		// set all entries belonging to that id
		sQuery = new StringBuffer()
			.append("UPDATE source_table SET nDomainID = '")
			.append(nKey)
			.append("' WHERE sHostName LIKE '%")
			.append(escape(sSuffix))
			.append("' AND nDomainID = '")
			.append(nID)
			.append("'")
			.toString();

		doUpdate(sQuery);
	}

	/**
	 * updateSuffixEntry - updates the names of a suffix entry in the
	 * symweblog database, inserting names for languages not yet stored
	 * @param entry the entry to be updated
	 */
	public void updateSuffixEntry(SymWeblogSuffixMap.Entry entry)
	{
		entry.getSuffix();

		for (Iterator iter = entry.getLangIter(); iter.hasNext(); )
		{
			// get the language from the entry
			String sLang = (String)iter.next();
			String sName = entry.getName(sLang);

			String sQuery = new StringBuffer()
				.append("SELECT COUNT(*) FROM domainname_table WHERE nDomainID = '")
				.append(entry.getID())
				.append("' AND ")
				.append("sLang = '")
				.append(escape(sLang))
				.append("'")
				.toString();

			if (Utils.getResult(this, sQuery) > 0)
			{
				sQuery = new StringBuffer()
					.append("UPDATE domainname_table SET sName = '")
					.append(escape(sName))
					.append("' ")
					.append("WHERE nDomainID = '")
					.append(entry.getID())
					.append("' AND ")
					.append("sLang = '")
					.append(escape(sLang))
					.append("'")
					.toString();

				doUpdate(sQuery);
			}
			else
			{
				sQuery = new StringBuffer()
					.append("INSERT into domainname_table (nDomainID, sLang, sName) VALUES ('")
					.append(entry.getID())
					.append("', '")
					.append(escape(sLang))
					.append("', '")
					.append(escape(sName))
					.append("')")
					.toString();

				doUpdate(sQuery);
			}
		}
	}

	/**
	 * getDomainName - gets the domain name in the current language from the
	 * Application registry
	 * @param nDomainID the domain id to lookup
	 * @return the domain name corresponding to the given query
	 */
	public String getDomainName(int nDomainID)
	{
		// get the current language from the Registry
		ApplicationContext reg = ApplicationContext.Registry.lookup();
		String sLang = reg.getLanguage();

		// query the symweblog database for the data
		String sQuery = new StringBuffer()
			.append("SELECT sName FROM domainname_table WHERE nDomainID = '")
			.append(nDomainID)
			.append("' AND ")
			.append("sLang = '")
			.append(escape(sLang))
			.append("'")
			.toString();

		ResultSet rSet = doQuery(sQuery);

		try
		{
			if (!rSet.first())
				return null;

			return rSet.getString(1);
		}
		catch (SQLException sql)
		{
			System.out.println(sql);
		}
		finally
		{
			closeQuery(rSet);
		}

		return null;
	}


	/**
	 * Contains several utility functions used in the
	 * other SymWeblogDatabase classes
	 */
	public static class Utils
	{
		private static int getResult(SymWeblogDatabaseMySQL database, String sQuery)
		{
			ResultSet rSet = database.doQuery(sQuery);

			try
			{
				boolean bFirst = rSet.first();

				// if nothing was found, break
				if (!bFirst)
					return 0;

				return rSet.getInt(1);
			}
			catch (SQLException sqle)
			{
				throw new SymWeblogDatabaseMySQL.Exception(sqle.getMessage(), sqle);
			}
			finally
			{
				closeQuery(rSet);
			}
		}

		/**
		 * getGroupQueryBody - Returns the SQL query to perform a join on a
		 * particular query and return the results that relate to the query
		 * group.  This process contains getGroupQueryBody because many
		 * different queries perform similar joins with a different selection
		 * and grouping.  The RecID methods use this so we don't have to
		 * type it over and over again
		 *
		 * The field specifier and group by can be set to "" to count the
		 * total number of entries.
		 *
		 * @param sRectype The RecType of the entry whose data to retrieve.
		 * @param sRecID The RecID of the entry whose data to retrieve.
		 * @param sLimit The date limit to apply to all returned results.
		 * Generally of the form:
		 * 	"AND log_table.sDate between '%start' AND '%end'"
		 * @param sGroup The field to group by.  This is generally
		 * log_table.%field
		 * @param sOrder The order to sort the entries by.
		 * Generally of the form "ORDER BY %field ASC|DESC"
		 */
		public static String getGroupQueryBody(String sRectype, String sRecID,
											String sLimit, String sGroup, String sOrder)
		{
			// The sRectype contains the initial recid
			String sQuery = new StringBuffer()
				.append("FROM quickdb.link l1 JOIN quickdb.link l2 JOIN quickdb.link l3 ")
				.append("ON l2.child = l3.parent ON l1.child = l2.parent, ")
				.append("quickdb.record A, quickdb.record B, quickdb.ancestry ancestry, ")
				.append("type_table JOIN log_table USING (nTypeID) ")
				.append("WHERE ")
				.append(sRecID != null ? 
					(new StringBuffer().append("A.recid = '").append(escape(sRecID)).append("' AND ").toString()) : "")
				.append(sRectype != null ? 
					(new StringBuffer().append("LEFT(A.recid, 1) = '").append(escape(sRectype)).append("' AND ").toString()) : "")
				.append("B.recid = type_table.sRecID AND B.id = l3.child ")
				.append("AND ")
				.append("( ")
					.append("(A.id = B.id AND ancestry.id = 1) ")
					.append("OR ")
					.append("((A.id = l1.child OR A.id = l3.parent) AND ancestry.id = 1) ")
					.append("OR ")
					.append("( ")
						.append("(l3.parent = ancestry.id OR l2.parent = ancestry.id) ")
						.append("AND ")
						.append("INSTR(path, CONCAT('/', A.recid, '/')) ")
					.append(") ")
				.append(") ")
				.append(sLimit)
				.append(" ")
				.append(sGroup)
				.append(" ")
				.append(sOrder)
				.toString();

			return sQuery;
		}

		/**
		 * getTotalCount - Returns the total number of access to a particular
		 * recid or rectype, regardless of the minute record size
		 *
		 * @param database The database to query.
		 * @param sRecID The RecID of the entry whose data to retrieve.
		 * Its first character is used as the RecType.
		 */
		public static int getTotalCount(SymWeblogDatabaseMySQL database, String sRecID)
		{
			String sQuery = new StringBuffer()
				.append("SELECT Count(DISTINCT log_table.id) ")
				.append(getGroupQueryBody(sRecID.substring(0, 1), sRecID, "", "", ""))
				.toString();

			return getResult(database, sQuery);
		}

		/**
		 * getCount - Returns the total number of access to a particular
		 * recid or rectype. Does not check for the usual queries.
		 *
		 * @param database The database to query.
		 * @param sRecID The RecID of the entry whose data to retrieve.
		 */
		public static int getCount(SymWeblogDatabaseMySQL database, String sRecID)
		{
			String sQuery = new StringBuffer()
				.append("SELECT Count(*) FROM log_table JOIN type_table ON ")
				.append("log_table.nTypeID = type_table.nTypeID ")
				.append("WHERE type_table.sType = 'R' AND type_table.sRecID = '")
				.append(escape(sRecID))
				.append("' ")
				.toString();

			return getResult(database, sQuery);
		}


		/**
		 * getDateLimit - Returns a date limit value for the query.  Returns "" if
		 * both are uninitialized, else returns the target field with the
		 * datelimit included.  If you desire only one element, set the other to ""
		 */
		public static String getDateLimit(Calendar start, Calendar end)
		{
			String sStart = new MilDenseTimestamp(start).toSQLTimestamp();
			String sEnd = new MilDenseTimestamp(end).toSQLTimestamp();

			// if both are uninitialized
			if (sStart.equals("") && sEnd.equals(""))
				return "";

			// the target value is using an upper bound
			else if (sStart.equals(""))
				return new StringBuffer()
						.append("AND log_table.sDate <= '").append(sEnd).append("' ")
						.toString();

			// the target value is using a lower bound
			else if (sEnd.equals(""))
				return new StringBuffer()
						.append("AND log_table.sDate >= '").append(sStart).append("' ")
						.toString();

			// the target value is using both
			else
				return new StringBuffer()
						.append("AND log_table.sDate between '").append(sStart)
						.append("' AND '").append(sEnd).append("' ")
						.toString();
		}
	}



	/**
	 * This is an exeception type for this particular implementation of the
	 * SymWeblogDatabase module.
	 */
	public static class Exception extends RuntimeException
	{
		/**
		 * The constructor
		 * @param message The error message associated with this exception
		 */
		public Exception(String message)
		{
			super(message);
		}

		/**
		 * The constructor
		 * @param message The error message associated with this exception
		 * @param cause The cause associated with this exception
		 */
		public Exception(String message, Throwable cause)
		{
			super(message, cause);
		}

		/**
		 * Returns a string representation including the cause, if any
		 * @return A string representation of this Exception
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer();

			buf.append(super.toString());

			Throwable cause = getCause();
			if (cause != null)
			{
				buf.append('\n');
				buf.append("Caused by:");
				buf.append(cause);
			}

			return(buf.toString());
		}

	}


}
