package com.taltalix.erm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Database version control
 */
public class ERMDbVersionControl
{
	//version control definition
	//for 1.1 different from 1.0
	private static final String ERM_DATABASE_VERSION_TABLE = "DB_VERSION";
	private static final String ERM_DATABSE_NAME = "ERM";
	
	private static final int CURRENT_MAJOR_VERSION = 1;
	private static final int CURRENT_MINOR_VERSION = 1;

	/**
	 * Entries must stay in upgrade order, each written as "major.minor" with integer parts;
	 * processVersion applies every entry after the latest recorded one, and a part that is not an
	 * integer makes Integer.parseInt throw.
	 */
	private static String[] VERSION_HISTORY={"1.1"};
	//statement for create database
	private static final String CREATE_ERM_DATABASE = "CREATE DATABASE "+ERM_DATABSE_NAME;
	private static final String CREATE_TEST_TABLE = "CREATE TABLE "+ERM_DATABSE_NAME+".TEST(col1 int, col2 int)";
	private static final String CREATE_VERSION_TABLE = "CREATE TABLE "+ERM_DATABSE_NAME+"."+ERM_DATABASE_VERSION_TABLE+" "+
			"(  id                int(10) unsigned NOT NULL auto_increment, "+
		    "    major_version     int(10), "+
		    "    minor_version     int(10), "+
		    "    created_on        timestamp NOT NULL default CURRENT_TIMESTAMP, "+
		    "    PRIMARY KEY  (id), "+
		    "    UNIQUE KEY  (major_version, minor_version) "+
			" ) ENGINE=MyISAM DEFAULT CHARSET=utf8";
		 

	private static final String INSERT_VERSION_TABLE = "INSERT INTO "+ERM_DATABSE_NAME+"."+ERM_DATABASE_VERSION_TABLE +" (major_version, minor_version) values (?, ?)";
	/**
	 * Sorted highest first so that getLatestVersion only needs the first row.
	 */
	private static final String GET_LASTEST_VERSION = "SELECT major_version, minor_version FROM "+ERM_DATABSE_NAME+"."+ERM_DATABASE_VERSION_TABLE+" order by major_version desc, minor_version desc";


	//constructor for ERMDbVersionControl
	public ERMDbVersionControl(Connection conn, ERMDbPatch dbPatch, ERMLogging log)
	{
		m_conn =  conn;
		m_dbPatch = dbPatch;
		m_log = log;
	}
	//break the version number string to two parts
	//for example 1.0 we get 1 as the major version number and 0 as the minor version number
	//version is the version string 
	//majorVer mean major version number string buffer
	//minorVer mean minor version number string buffer
	public void GetVersionNumber(String versionString, StringBuffer majorVer, StringBuffer minorVer )
	{
		if ( versionString == null  )
		{
			return;
		}
		// Splits at the first dot, so "1.1" gives "1" and "1"; a string with no dot, or one that
		// starts with a dot, leaves both buffers unchanged.
		int idx = versionString.indexOf("." );
		if( idx > 0 )
		{
			majorVer.append(versionString.substring(0,idx));
			minorVer.append(versionString.substring(idx+1));
		}
	}
	//get the index of the current versionString according to the VERSION_HISTORY
	// this is because the VERSION_HISTORY define the contineouse changes of the version.
	public int indexOfGivenVersion(String sVersion )
	{
		// Returns -1 for a version not in the history, and processVersion then applies every entry
		// from the start.
		for( int i=0; i<VERSION_HISTORY.length; i++ )
		{
			if( sVersion.equals(VERSION_HISTORY[i]))
				return i;
		}
		return -1;
	}
	//run the db patch for version 1.1 from version 1.0 
	//this is becasue:
	//1. we are going to create version table in the first place       
	//2. create the migration tables for  resources title and resource link info     
	//3. move the data from previous usage table to the new tables                    
	public boolean runDBPathcForVersion1_1()
	{
		boolean bRet = false;
		//hard code to upgrade from version 1.0 to version 1.1
		m_log.logMessage("Creating version tables....");
		// Each step stops the upgrade on failure, and a false result means runDBPatchForVersion
		// inserts no version row.
		if ( !hasVersionTable() && !createVersionTable() )
			return false;
		m_log.logMessage("Creating migration tables....");
		bRet = m_dbPatch.migrationTableCreation();
		if( bRet == false )
		{
			return false;
		}
		// Existing usage data is migrated only when the older usage table is present; otherwise
		// only the new tables are created.
		if ( m_dbPatch.hasPreviousUsageTable() )
		{
			m_log.logMessage("Migratiing Resource tables....");
			bRet = m_dbPatch.migrateResourceTable();
			if( bRet == false )
			{
				return false;
			}
			m_log.logMessage("Migratiing resource title tables....");
			bRet = m_dbPatch.migrateResourceTitleTables();
			if( bRet == false )
			{
				return false;
			}
		}
		m_log.logMessage("Done");
		return true;
	}
	//run the db patch for version x
	//please add your own user sql for each version in here
	public void runDBPatchForVersion(int majorVersion, int minorVersion )
	{
		boolean done= false;
		// A version row is inserted only when the case sets done. 1.0 and unlisted versions record
		// nothing, and 2.0 and 2.1 record their version without running any SQL.
		switch( majorVersion )
		{
		case 1:
			{
				switch( minorVersion )
				{
				case 0:
					System.out.println("working on 1.0");
					break;
				case 1:
					System.out.println("working on 1.1");
					done = runDBPathcForVersion1_1();
					break;
				}
			}
			break;
		case 2:
			{
				switch( minorVersion )
				{
				case 0:
					System.out.println("working on 2.0");
					done=true;
					break;
				case 1:
					System.out.println("working on 2.1");
					done=true;
					break;
				}
			}
			break;
		}
		if( done==true )
			this.insertVersion(majorVersion,minorVersion);
	}
		//insert version 
	//majorVersion - majot version number 
	//minorVersion - minor version number
	public boolean insertVersion(int iMajor, int iMinor )
	{
		PreparedStatement ps = null;
		try
		{
			// The unique key on (major_version, minor_version) makes a repeated insert fail here;
			// the error is logged and false is returned.
			ps = m_conn.prepareStatement(INSERT_VERSION_TABLE);
			ps.setInt(1,iMajor);
			ps.setInt(2,iMinor);
			ps.executeUpdate();
		}
		catch( SQLException e )
		{
			m_log.logMessage( "ERMDbVersionControl-insertVersion()","failed to insert ("+ iMajor + "," + iMinor + ")" + e.toString() );
			return false;
		}
		finally{
			try{
				if( ps != null ){
					ps.close();
				}
			}
			catch(Exception e2 ){}
		}
		return true;
	}
	//get the latest version
	public boolean getLatestVersion(StringBuffer sbMajor, StringBuffer sbMinor )
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = m_conn.prepareStatement(GET_LASTEST_VERSION);
			rs = ps.executeQuery();
			// False covers both an empty table and a query error. Values are appended, so callers
			// pass empty buffers.
			if( rs.next() )
			{
				sbMajor.append(rs.getString(1));
				sbMinor.append(rs.getString(2));
			}
			else
				return false;
		}
		catch( SQLException e )
		{
			return false;
		}
		finally{
			try{
				if( rs != null )
					rs.close();
				if( ps != null )
					ps.close();
			}
			catch(Exception e2 ){}
		}
		return true;
	}
	//create ERM database
	public void createERMDatabase()
	{
		ERMDbHelper.executeSqlStatement(this.CREATE_ERM_DATABASE,m_conn);
	}
	//create version table
	public boolean createVersionTable()
	{
		return ERMDbHelper.executeSqlStatement(this.CREATE_VERSION_TABLE,m_conn);
	}
	//check if the db has ERM database
	public boolean hasERMDatabase()
	{
		//check if the db has ERM database
		String sql = "show databases like 'ERM%'";
		StringBuffer sbDatabaseName=new StringBuffer("");
		// The LIKE pattern also matches longer names that start with ERM, so the returned name
		// must also equal ERM, ignoring case.
		return m_dbPatch.hasDatabaseElement(sql,sbDatabaseName) && sbDatabaseName.toString().equalsIgnoreCase(ERM_DATABSE_NAME);
	}
	//check if the db has version table
	public boolean hasVersionTable()
	{
		//check if the db has the version table
		String sql = "desc "+ERM_DATABSE_NAME+"."+ERM_DATABASE_VERSION_TABLE;
		StringBuffer sbVersionTable=new StringBuffer("");
		return m_dbPatch.hasDatabaseElement(sql,sbVersionTable);
	}
	//process version control
	//on sucess well return null string otherwise return error message
	public String processVersion()
	{
		int idx = -1;
		boolean bAlreadyPatched = true;
		
		if( hasERMDatabase() == true )
		{
			//check if erm/version table is there
			if ( hasVersionTable() )
			{
				// to retrieve the related info from version table
				//and apply the upgrade
				
				StringBuffer sbMajor=new StringBuffer(""), sbMinor = new StringBuffer("");
				boolean hasEntry = getLatestVersion(sbMajor,sbMinor);
				//hasEntry will be false only when there is no record in the version table while sbMajor and sbMinor should not be empty
				if ( hasEntry ){
					// A latest row with an empty major or minor part stops processing, and this
					// message is returned to the caller.
					if ( sbMajor.length() == 0 || sbMinor.length() == 0 ){
						String status = "Unable to determine the version, pls check the database";
						System.out.println( status );
						return status;
					}
					idx = indexOfGivenVersion( sbMajor.toString()+"."+sbMinor.toString() );					
				}
				else{
					idx = -1;
				}
				// Starts just after the latest recorded version; with idx -1 (no row, or a version
				// not in the history) every entry is applied in order.
				for (int i=idx+1; i < VERSION_HISTORY.length; i++ )
				{
					bAlreadyPatched = false;
					sbMajor=new StringBuffer(""); 
					sbMinor = new StringBuffer("");
					this.GetVersionNumber(VERSION_HISTORY[i], sbMajor, sbMinor);
				    this.runDBPatchForVersion(Integer.parseInt(sbMajor.toString()), Integer.parseInt(sbMinor.toString()));
				}
				if( bAlreadyPatched == true )
				{
					if( idx == -1 )idx++;
					m_log.logMessage("The DB patch for "+ VERSION_HISTORY[idx] + " has already run");
				}
			}
			else
			{
				// An ERM database with no version table is treated as pre-versioning, so the
				// current patch runs and creates that table.
				runDBPatchForVersion(CURRENT_MAJOR_VERSION,CURRENT_MINOR_VERSION);
			}
		}
		else
		{
			// On a new install the database must exist before the patch creates tables in it.
			createERMDatabase();
			runDBPatchForVersion(CURRENT_MAJOR_VERSION,CURRENT_MINOR_VERSION);
		}		
		// Null means success; the only message returned is the one for an unreadable version.
		return null;
	}
	Connection m_conn = null;
	ERMDbPatch m_dbPatch = null;
	ERMLogging m_log = null;

}
