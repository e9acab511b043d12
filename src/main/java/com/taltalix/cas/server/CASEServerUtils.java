/*
 * Static helpers that open a MySQL JDBC connection and wrap it in a CASEDatabase. The one-argument
 * form reads the "mysql_connection" setting from LocalEOResource and takes the database name from
 * Lookup. It logs both with the password masked, then hands off to the three-argument form, which
 * parses "host:user:password:port", loads the driver and connects. Messages go to the given
 * logger, or to standard output when the logger is null.
 */
package com.taltalix.cas.server;

import com.taltalix.Lookup;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.resources.local.LocalEOResource;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Logger;

public final class CASEServerUtils
{
    /** Prevent instantiation */
    private CASEServerUtils()
    {}
    
    /** Returns the connection params with the password field masked */
    static String maskPassword(String sConnectionParams)
    {
	// The password is the third colon-separated field; "db:root:secret:3306" becomes
	// "db:root:****:3306". The limit of -1 keeps trailing empty fields, so rejoining gives back
	// the same layout. With fewer than three fields, or an empty password as in
	// "localhost:root::3306", the input is returned unchanged.
	if (sConnectionParams == null)
	    return null;
	String[] params = sConnectionParams.split(":", -1);
	if (params.length < 3 || params[2].length() == 0)
	    return sConnectionParams;
	params[2] = "****";
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < params.length; i++)
	{
	    if (i > 0)
		buf.append(':');
	    buf.append(params[i]);
	}
	return buf.toString();
    }
    
    public static CASEDatabase createDatabase(Logger logger) throws CASEException
    {
	LocalEOResource eos = null;
	try
	{
	    eos = LocalEOResource.create();
	}
	catch (java.io.IOException e)
	{
	    throw new CASEException("Could not load EOs", e);
	}
	// A missing setting gives "", which later fails the four-field check; the fixed fallback
	// applies only when eos is null.
	String sMySQLConnectionEO = (eos != null) ? eos.getString("mysql_connection", "") : "localhost:root::3306";
	String message = new StringBuffer().append("Loaded mysql_connection EO: ").append(maskPassword(sMySQLConnectionEO)).toString();
	if (logger != null)
	    logger.config(message);
	else
	    System.out.println(message);
	// Only the last path component of the looked-up name is kept, e.g. "/srv/x/caseserver2"
	// becomes "caseserver2" where the separator is '/'.
	String sDatabaseName = Lookup.lookupName("caseserver");
	if (sDatabaseName != null)
	{
	    int index = sDatabaseName.lastIndexOf(File.separatorChar);
	    if (index > -1)
		sDatabaseName = sDatabaseName.substring(index + 1);
	}
	else
	{
	    sDatabaseName = "caseserver";
	}
	message = new StringBuffer().append("Using database: " ).append(sDatabaseName).toString();
	if (logger != null)
	    logger.config(message);
	else
	    System.out.println(message);
	return createDatabase(sMySQLConnectionEO, sDatabaseName, logger);
    }

    public static CASEDatabase createDatabase(String sConnectionParams, String sDatabaseName, Logger logger) throws CASEException
    {
	// Parse connection params
	String[] connectionParams = sConnectionParams.split(":");
	if (connectionParams.length < 4)
	{
	    throw new CASEException(new StringBuffer().append("Invalid connection params: ").append(maskPassword(sConnectionParams)).toString());
	}
	// Initialize driver
	try
	{
	    // Loading the driver class makes it available to DriverManager for the jdbc:mysql URL
	    // below; any failure, including a missing class, becomes a CASEException.
	    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
	}
	catch (Throwable t)
	{
	    throw new CASEException("Failed to instantiate MySQL driver", t);
	}
	// Create DB Connection
	StringBuffer urlBuf = new StringBuffer();
	urlBuf.append("jdbc:mysql://");
	urlBuf.append(connectionParams[0]); // host name
	urlBuf.append(':');
	urlBuf.append(connectionParams[3]); // host port
	urlBuf.append('/');
	urlBuf.append(sDatabaseName); // database name
	urlBuf.append("?user=");
	urlBuf.append(connectionParams[1]); // user name
	urlBuf.append("&password=");
	urlBuf.append(connectionParams[2]); // password
	urlBuf.append("&useUnicode=true");
	urlBuf.append("&characterEncoding=utf8");

	String message = "Connection to MySQL database...";
	if (logger != null)
	    logger.info(message);
	else
	    System.out.println(message);
	Connection conn = null;
	try
	{
	    conn = DriverManager.getConnection(urlBuf.toString());
	}
	catch (java.sql.SQLException e)
	{
	    throw new CASEException("Failed to connect to MySQL", e);
	}
        return CASEDatabase.create(conn);
    }
}
