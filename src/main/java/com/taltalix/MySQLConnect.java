/*
 * Holds one JDBC connection to a named database, obtained from DataSourceSupplier with fixed
 * driver properties, plus static helpers for SQL quoting, date-string conversion and connection
 * probing. Callers construct it with a name or a ConnectionParam, call openDatabase, use
 * getConnection, and finish with closeDatabase; these keep m_bDBOpen in step with the connection.
 * Errors are printed to standard output and forwarded to iiilog rather than thrown. Two static
 * flags are shared by all instances: one supplies the log-to-server argument for SQL errors, the
 * other suppresses EOF reports while testConnect runs.
 */
package com.taltalix;

import com.taltalix.sql.DataSourceSupplier;

import java.io.EOFException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

public class MySQLConnect
{
	
	/**
	 * Passed to iiilog.sysprint by logSQLException only; logEOFException always passes true.
	 */
	private static boolean defaultLogToServer = true;
	public static void setDefaultLogToServer( boolean flag ) { defaultLogToServer = flag; }

/* Data members					*/
	private Connection m_MySQL_Con;
	private boolean m_bDBOpen;
	/**
	 * Static and set only around testConnect's query, so an EOF reported by any instance during a
	 * probe is silently dropped.
	 */
	private static boolean m_bTestConnection;

	public static milstring m_String = milstring.getInstance();

	private ConnectionParam m_ConnectionParam = null;


/*****************************************************************
 Constructor
******************************************************************/
	public MySQLConnect(String sDatabase)
	{
		m_ConnectionParam = new ConnectionParam(sDatabase, false);
	} 

	public MySQLConnect(ConnectionParam param)
	{
		m_ConnectionParam = param;
	} 

/*****************************************************************
 Open a jdbc connection to the database.
******************************************************************/
	public boolean openDatabase()
	{
		// Cleared first, so after a failed attempt getConnection returns null; a failure leaves
		// m_bDBOpen unchanged.
		m_MySQL_Con = null;

		if (m_ConnectionParam.getDBName() == null)
		{
			System.err.println("MySQLConnect: database name not initialized.");
			return false;
		}

		try
		{

        	Map<String,String> properties = new HashMap<String,String>();
        	// MySQL driver options: zero date values come back as null instead of raising an
        	// error, and text is exchanged as UTF-8.
        	properties.put("zeroDateTimeBehavior", "convertToNull");
			properties.put("useUnicode", "true");
			properties.put("characterEncoding", "utf8");

			if (m_ConnectionParam.isAutoReconnect())
			{
				properties.put("autoReconnect", "true");
			}

			DataSource dataSource = DataSourceSupplier.get().dataSourceFor(m_ConnectionParam.getDBName(), properties);
			m_MySQL_Con = dataSource.getConnection();
		}
 		catch(SQLException E)
		{
			String sErr = (m_String.format("MySQLConnect: Unable to connect to the %0 database!", m_ConnectionParam.getDBName()));
			logSQLException(sErr, E);
			return false;
		}
		m_bDBOpen = true;
		return true;
	}

/********************************************
* Close the database connection
********************************************/
	public void closeDatabase()
	{
		try
		{
			if (m_MySQL_Con != null)
				m_MySQL_Con.close();
		}
 		catch(SQLException E)
		{
			logSQLException("MySQLConnect: Unable to close database " + m_ConnectionParam.getDBName(), E);
		}
		// Reset even when close threw, so the object always ends up closed and can be opened
		// again.
		m_MySQL_Con = null;
		m_bDBOpen = false;
	}

/********************************************
* Report an SQL exception
********************************************/
	public void logSQLException(String sCustom, SQLException E)
	{
 		System.out.println(m_String.getString("MySQLConnect: An SQL error has occurred.  Call Innovative Customer Support."));
		System.out.println(sCustom);
		System.out.println("SQL connection: " + getConnection());
 		System.out.println("SQLException:   " + E.getMessage());
 		System.out.println("SQLState:       " + E.getSQLState());
 		System.out.println("VendorError:    " + E.getErrorCode());

		// Log message through iiilog.
		iiilog.sysprint("MySQLConnect: An SQL error has occurred.  " + E.getMessage(), defaultLogToServer);
	}

/********************************************
* Report an EOF exception, unless a connection test is running
********************************************/
	public void logEOFException(String sCustom, EOFException E)
	{
		if (m_bTestConnection)
			return;

 		System.out.println(m_String.getString("MySQLConnect: An EOF error has occurred.  Call Innovative Customer Support."));
		System.out.println(sCustom);
		System.out.println("SQL connection: " + getConnection());
 		System.out.println("EOFException:   " + E.getMessage());

		// Log message through iiilog.
		iiilog.sysprint("MySQLConnect: An EOF error has occurred.  " + E.getMessage(), true);
	}

/*****************************************************************
* get the current connection
*******************************************************************/
	public Connection getConnection()
	{
  		return m_MySQL_Con;
 	}

/*****************************************************************
* get the connection parameters
*******************************************************************/
	public ConnectionParam getConnectionParam()
	{
  		return m_ConnectionParam;
 	}

	public boolean isDbOpen()
	{
		return m_bDBOpen;
	}

	/**
	*   doubleSQLSingleQuotes doubles every single quote in the input.
	**/
	public static String doubleSQLSingleQuotes(String sInput)
	{
		String sPost;
		String sPre;
		int i;

		if (sInput == null)
			return null;

		i = sInput.indexOf("'");
		// j is the index just past the newly doubled pair; searching from there keeps the inserted
		// quote from being found again. Example: "a'b" gives i=1, becomes "a''b", and the next
		// search starts at 3 and finds nothing.
		int j = i + 2;
		while (i > -1)
		{
			sPre = sInput.substring(0, i);
			sPost = (sInput.substring(i, sInput.length()));
			sInput = sPre + "'" + sPost;
			i = sInput.indexOf("'", j);
			j = i + 2;
		}
		return (sInput);
	}

	/**
	*   mysqlEscapeString doubles every single quote and backslash in the input.
	**/
	public static String mysqlEscapeString(String sInput)
	{
		String sPost;
		String sPre;
		int i;

		if (sInput == null)
			return null;

		i = getMinTokenLoc(sInput, 0);
		int j = i + 2;
		while (i > -1)
		{
			sPre = sInput.substring(0, i);
			sPost = (sInput.substring(i, sInput.length()));
			// Duplicates whichever character was found. Trace: x\' finds the backslash at 1 and
			// becomes x\\', then the search from 3 finds the quote, giving x\\'' and then none.
			sInput = sPre + sInput.charAt(i) + sPost;
			i = getMinTokenLoc(sInput, j);
			j = i + 2;
		}
		return (sInput);
	}
	
	/**
	 * Returns the index of the first single quote or backslash at or after iStart, or -1 when
	 * neither occurs.
	 */
	private static int getMinTokenLoc(String sInput, int iStart)
	{
		int i, j;
		i = sInput.indexOf("'", iStart);
		j = sInput.indexOf("\\", iStart);
		
		if (i == -1 && j == -1)
			return - 1;
		
		if (i != -1 && j != -1)
			return Math.min(sInput.indexOf("'", iStart), sInput.indexOf("\\", iStart));
		
		if (i == -1)
			return j;
		else
			return i;
	}
	
	public boolean testConnection()
	{
		return testConnect(m_MySQL_Con);
	}
	
	public static boolean testConnect(Connection conn)
	{
		String sSQL = "SELECT 1";
		
		// Set before the query and cleared in finally, so EOF reports are muted only for the
		// length of the probe.
		m_bTestConnection = true;
		
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement(sSQL);
			stmt.execute();
		}
		catch (SQLException E)
		{
			// Any SQLException counts as a failed probe; the finally block still resets the flag
			// and closes the statement.
			return false;
		}
		finally
		{
			m_bTestConnection = false;
			
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
				}
			}
		}
		
		return true;
	}

	public static String milDense2SqlDateTime(String sDense)
	{
		if (sDense == null)
			return "";

		// Expects exactly 14 characters in yyyyMMddHHmmss order; any other length, like null,
		// yields an empty string. The characters themselves are not checked.
		if (sDense.length() != 14)
			return "";

		// Slices fixed positions 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14 into yyyy-MM-dd HH:mm:ss.
		String sOut = sDense.substring(0,4) + "-" + sDense.substring(4,6) + "-" +
			sDense.substring(6,8) + " " + sDense.substring(8,10) + ":" +
			sDense.substring(10,12) + ":" + sDense.substring(12,14);

		return (sOut);
	}
	
	public Vector getMySQLVersion()
	{
		ResultSet rSet = null;
		Statement	stmt = null;

		Vector vVersion = new Vector();

		// No connection gives null, as do an empty result, a null value or a version string
		// without two dots.
		if (m_MySQL_Con == null)
			return null;

		String sSQL;
		sSQL = "show variables like 'version'";

		try
		{
			stmt = m_MySQL_Con.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
			
			if (!rSet.first())
				return null;

			String sVersion = rSet.getString("Value");
			
			if (sVersion == null)
				return null;
		
			// parse the version information from the string
			int iDot1 = sVersion.indexOf('.');
			// Requires at least one character before the first dot; iDot2 is -1 when there is no
			// second dot.
			if (iDot1 < 1)
			{
				System.out.println("MySQLConnect, getMySQLVersion: Bad version string received: " + sVersion);
				return null;
			}
					
			int iDot2 = sVersion.indexOf('.', iDot1+1);
			if (iDot2 < 1)
			{
				System.out.println("MySQLConnect, getMySQLVersion: Bad version string received: " + sVersion);
				return null;
			}
				
			String sMajor = sVersion.substring(0, iDot1);
			String sMinor = sVersion.substring(iDot1+1, iDot2);
			String sPoint = "";
				
			int i = 1;
			// The point number is only the run of digits after the second dot, so a suffix is
			// dropped: "5.7.31-log" yields 5, 7 and 31, stored in that order.
			while (sVersion.length() > iDot2+i && Character.isDigit(sVersion.charAt(iDot2+i)))
			{
				sPoint += sVersion.charAt(iDot2+i);
				i++;
			}
				
			vVersion.add(new Integer(sMajor));
			vVersion.add(new Integer(sMinor));
			vVersion.add(new Integer(sPoint));
		}
		
		catch(SQLException E)
		{
			logSQLException("MySQLConnect, getMySQLVersion: " + sSQL, E);
			return null;
		}
		finally
		{
			if (rSet != null)
			{
				try
				{
					rSet.close();
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		return vVersion;
	}

	/******************************************
	 * Helper class for connection parameters
	 ******************************************/
	static public class ConnectionParam
	{
		/**
		 * Off by default; the single-argument MySQLConnect constructor also passes false.
		 */
		private boolean m_bAutoReconnect = false;
		private String m_sDBName = null;

		public ConnectionParam(String sDatabaseName, boolean bAutoReconnect)
		{
			m_bAutoReconnect = bAutoReconnect;
			m_sDBName = sDatabaseName;
		}

		public boolean isAutoReconnect()
		{
			return m_bAutoReconnect;
		}

		public String getDBName()
		{
			return m_sDBName;
		}

		public void setAutoReconnect(boolean b)
		{
			m_bAutoReconnect = b;
		}

		public void setDBName(String dbName)
		{
			m_sDBName = dbName;
		}
	}
}
