/*
 * Builds a new ERM schema (resources, titles, resource-title mappings, monthly usage and annual
 * cost) and copies data into it from the older resource_stat, resource_stat_title and
 * title_request_stat tables. Every instance method works through the one connection and log given
 * to the constructor. The new tables must exist before rows are copied into them, so table
 * creation comes before the resource and title migrations. main reads the connection settings from
 * one colon-separated argument, opens the connection, hands it with a patch object to
 * ERMDbVersionControl.processVersion, and then closes it.
 */
package com.taltalix.erm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ERMDbPatch {
   /**
    * Pairs each old resource row with its titles through a.nID = b.nResID; b.nID is the old title
    * row id that is later used to look up that title's monthly usage.
    */
   private static final String RESOURCE_TITLE_QUERY = 
		"select a.sERecNum, b.nID, b.sTitle, " + 
		"b.sISSN1, b.sISSN2 " + 
		"from ERM.resource_stat a, ERM.resource_stat_title b where a.nID = b.nResID";
   
   private static final String RESOURCE_QUERY = 
		 "select sERecNum, sResName, sTitleRange " +
		 "from ERM.resource_stat";
   /**
    * The single placeholder takes an old title row id and yields month and request-count pairs for
    * that title.
    */
   private static final String USAGE_QUERY = 
		 "select sDensTimeMonth, nRequests " +
                 "from ERM.title_request_stat " +
		 "where nStatTitleID = ?";
   private static final String DROP_RESOURCES_TABLE = 
                 "DROP TABLE ERM.RESOURCES";
   private static final String DROP_TITLES_TABLE = 
		 "DROP TABLE ERM.TITLES";
   private static final String DROP_RES_TIT_MAP_TABLE = 
		 "DROP TABLE ERM.RESOURCE_TITLE_MAPPING";
   private static final String DROP_USAGE_TABLE = 
		 "DROP TABLE ERM.RESOURCE_TITLE_USAGE";
   private static final String DROP_RESOURCE_STAT_TABLE = 
                "DROP TABLE ERM.resource_stat";
   private static final String DROP_RES_STAT_TITLE_TABLE = 
                "DROP TABLE ERM.resource_stat_title";
   private static final String DROP_TITLE_RQT_STAT_TABLE =
                "DROP TABLE ERM.title_request_stat";
   /**
    * Table name that hasPreviousUsageTable probes to find out whether old title data is present.
    */
   private static final String RESOURCE_STAT_TITLE_TABLE =
                "resource_stat_title";
   private static final String ERM_DATABSE_NAME = "ERM";
   /**
    * RESOURCE_ID holds the old sERecNum string as the primary key, so each resource can be copied
    * in only once.
    */
   private static final String CREATE_RESOURCES = 
		"CREATE TABLE ERM.RESOURCES ( " + 
		"	    RESOURCE_ID        varchar(32)    NOT NULL, " + 
		"	    RESOURCE_NAME      varchar(255)   default NULL, " + 
		"	    RESOURCE_PERIOD    varchar(255)   default NULL, " + 
		"	    PROVIDER           varchar(64)    default NULL, " + 
		"	    CREATED_ON         timestamp      default CURRENT_TIMESTAMP, " + 
		"	    UPDATED_ON         timestamp, " + 
		"	    CONSTRAINT PK_RESOURCE_ID  PRIMARY KEY  (RESOURCE_ID) " + 
		"	) ENGINE=MyISAM DEFAULT CHARSET=utf8 ";

   /**
    * The unique key on (TITLE, ISSN1, ISSN2) keeps one row per title and ISSN pair, while TITLE_ID
    * is generated on insert.
    */
   private static final String CREATE_TITLES = 
		"CREATE TABLE ERM.TITLES ( " + 
		"	   TITLE_ID           int(10)         unsigned NOT NULL auto_increment, " + 
		"	   TITLE              varchar(255)    default NULL, " + 
		"	   ISSN1              varchar(20)     default NULL, " + 
		"	   ISSN2              varchar(20)     default NULL, " + 
		"	   ALTLOOK            varchar(64)     default NULL, " + 
		"	   CREATED_ON         timestamp       default CURRENT_TIMESTAMP, " + 
		"	   UPDATED_ON         timestamp, " + 
		"	   UNIQUE     IDX_TITLE      (TITLE, ISSN1, ISSN2), " + 
		"	   CONSTRAINT PK_TITLE_ID  PRIMARY KEY (TITLE_ID) " + 
		"	) ENGINE=MyISAM DEFAULT CHARSET=utf8 ";
   /**
    * Maps a resource id to a generated title id, one row per pair; MyISAM accepts FOREIGN KEY
    * clauses but does not enforce them.
    */
   private static final String CREATE_RESOURCE_TITLE_MAPPING = 
	   	"CREATE TABLE ERM.RESOURCE_TITLE_MAPPING ( " + 
		"	   RESOURCE_TITLE_ID      int(10)      unsigned NOT NULL auto_increment, " + 
		"	   RESOURCE_ID            varchar(32)  NOT NULL, " + 
		"	   TITLE_ID               int(10)      NOT NULL, " + 
		"	   CREATED_ON             timestamp    default CURRENT_TIMESTAMP, " + 
		"	   UPDATED_ON             timestamp, " + 
		"	   UNIQUE     IDX_RESOURCE_TITILE  (RESOURCE_ID, TITLE_ID), " + 
		"	   CONSTRAINT PK_RESOURCE_TITLE_ID PRIMARY KEY(RESOURCE_TITLE_ID), " + 
		"	   CONSTRAINT FK_RESOURCE_ID FOREIGN KEY (RESOURCE_ID)  " + 
		"	                             REFERENCES  ERM.RESOURCE (RESORUCE_ID), " + 
		"	   CONSTRAINT FK_TITLE_ID    FOREIGN KEY (TITLE_ID)     " + 
		"	                             REFERENCES ERM.TITLES    (TITLE_ID) " + 
		"	) ENGINE=MyISAM DEFAULT CHARSET=utf8";

   /**
    * The unique key on (RESOURCE_TITLE_ID, USAGE_MONTH) keeps at most one count per mapping per
    * month; USAGE_MONTH stores the old month text as is.
    */
   private static final String CREATE_RESOURCE_TITLE_USAGE = 
	    "CREATE TABLE ERM.RESOURCE_TITLE_USAGE ( " + 
		"	  USAGE_ID              int(10)      unsigned NOT NULL auto_increment, " + 
		"	  RESOURCE_TITLE_ID     int(10)      NOT NULL,  " + 
		"	  USAGE_MONTH           varchar(20)  NOT NULL,  " + 
		"	  USAGE_COUNT           int(11) NOT NULL default '0', " + 
		"	  CREATED_ON            timestamp    default CURRENT_TIMESTAMP, " + 
		"	  UPDATED_ON            timestamp,  " + 
		"	  CONSTRAINT FK_RESOURCE_ID FOREIGN KEY (RESOURCE_TITLE_ID) " + 
		"	             REFERENCES ERM.RESOURCE_TITILE_MAPPING (RESOURCE_TITLE_ID)," + 
		"	  UNIQUE     IDX_USAGE      (RESOURCE_TITLE_ID, USAGE_MONTH )," + 
		"	  INDEX      IDX_TITLE_ID   (RESOURCE_TITLE_ID)," + 
		"	  CONSTRAINT PK_USAGE_ID PRIMARY KEY(USAGE_ID)" + 
		"	) ENGINE=MyISAM DEFAULT CHARSET=utf8";

   /**
    * Has no primary key; the unique key on (RESOURCE_TITLE_ID, USAGE_YEAR) identifies a row, and
    * COST and COST_PER_USE are stored with two decimal places.
    */
   private static final String CREATE_RESOURCE_TITLE_ANNUAL_COST = 
	    "CREATE TABLE ERM.RESOURCE_TITLE_ANNUAL_COST ( " + 
		"	  RESOURCE_TITLE_ID     int(10)      NOT NULL,  " + 
		"	  USAGE_YEAR            varchar(4)  NOT NULL,  " + 
		"	  USAGE_COUNT           int(11) NOT NULL default '0', " + 
                "	  COST                  DOUBLE(16, 2) NOT NULL, " + 
                "	  COST_PER_USE          DOUBLE(16, 2) NOT NULL, " + 
                "	  CREATED_ON            timestamp    default CURRENT_TIMESTAMP, " + 
		"	  UPDATED_ON            timestamp,  " + 
		"	  CONSTRAINT FK_RESOURCE_ID FOREIGN KEY (RESOURCE_TITLE_ID) " + 
		"	             REFERENCES ERM.RESOURCE_TITILE_MAPPING (RESOURCE_TITLE_ID)," + 
		"	  UNIQUE     IDX_ANNUAL_USAGE       (RESOURCE_TITLE_ID, USAGE_YEAR ) " + 
		"	) ENGINE=MyISAM DEFAULT CHARSET=utf8";

   /**
    * Copies every old resource in a single INSERT ... SELECT: sTitleRange goes into
    * RESOURCE_PERIOD and PROVIDER is left NULL. On a rerun, the primary key rejects ids that were
    * already copied.
    */
   private static final String MIGRATE_RESOURCES = 
	     "INSERT INTO ERM.RESOURCES ( RESOURCE_ID, RESOURCE_NAME, " + 
             " RESOURCE_PERIOD) " +
             "SELECT sERecNum, sResName, sTitleRange " + 
             "FROM ERM.resource_stat";
    private Connection m_dbConn;
    private ERMLogging m_log;
    
    /**
     * No checks are made here; a null connection only shows up when the first statement runs.
     */
    public ERMDbPatch(Connection dbConn, ERMLogging log) {
       m_dbConn = dbConn;
       m_log = log;
    }

    public boolean migrationTableCreation() {
       boolean bRet = false;
       // Uses non-short-circuit |= so every CREATE runs even after one fails; the result is true
       // when at least one of the five statements succeeds, or when the last table is already there
       // (a rerun after a patch run that stopped part way).
       bRet = ERMDbHelper.executeSqlStatement(CREATE_RESOURCES, m_dbConn);
       bRet |= ERMDbHelper.executeSqlStatement(CREATE_TITLES, m_dbConn);
       bRet |= ERMDbHelper.executeSqlStatement(CREATE_RESOURCE_TITLE_MAPPING, 
                m_dbConn);
       bRet |= ERMDbHelper.executeSqlStatement(CREATE_RESOURCE_TITLE_USAGE, 
                m_dbConn);
       bRet |= ERMDbHelper.executeSqlStatement(CREATE_RESOURCE_TITLE_ANNUAL_COST, 
                m_dbConn);

       // In MySQL, desc returns rows only for a table that exists, so this counts an annual-cost
       // table left by an earlier run as success; the buffer is discarded.
       return bRet || hasDatabaseElement("desc ERM.RESOURCE_TITLE_ANNUAL_COST", new StringBuffer(""));
    }

    public void purgeOldTables() {
    }

    /**
     * Depends on ERM.RESOURCES already existing; the result is whatever the helper reports for the
     * single insert.
     */
    public boolean migrateResourceTable() {
       return ERMDbHelper.executeSqlStatement(MIGRATE_RESOURCES, m_dbConn);
    }

    /**
     * Returns true only if the query yields at least one row, and appends the first column of that
     * row to sRet. Any SQLException, such as desc on a missing table, gives false, so the caller
     * cannot tell an empty result from a failed query.
     */
    public boolean hasDatabaseElement(String sql, StringBuffer sRet) {
       PreparedStatement ps = null;
       ResultSet rs = null;

       try {
           ps = m_dbConn.prepareStatement(sql);
           rs = ps.executeQuery();
           if (rs.next()) {
              // For desc, column 1 is the first field name; a SQL NULL is appended as the text
              // "null".
              sRet.append(rs.getString(1));
              return true; 
           }
       }
       catch (SQLException e) {
          return false;
       }
       finally {
          // Close failures are ignored so they cannot replace the return value already chosen.
          try {
             if (rs != null) rs.close();
             if (ps != null) ps.close();
          }
          catch (Exception e2) { }
       }

       return false;
    }
    
    /**
     * Returns true when the old title table exists, meaning there is old title and usage data to
     * migrate.
     */
    public boolean hasPreviousUsageTable() {   
        String sql = "desc ERM." + RESOURCE_STAT_TITLE_TABLE;
        StringBuffer sb = new StringBuffer("");

        return hasDatabaseElement(sql, sb);
    }
    
    /**
     * For each old title row: insert the title to get its new id, map that id to the resource, and
     * then copy the title's months one at a time. The first exception ends the loop with false.
     * Rows already written stay in place, because nothing here rolls them back.
     */
    public boolean migrateResourceTitleTables() {
       
       PreparedStatement pstmt = null;
       ResultSet resultSet = null;
       
       ERMStatUtil util = new ERMStatUtil(m_dbConn);
       util.setConnection(m_dbConn);
       // Records the steps taken for the current row, so a failure log shows the step and the
       // title being processed.
       StringBuffer sbStatus = new StringBuffer("");
              
       try {
          sbStatus.append("query resource_title - ");
            
          pstmt = m_dbConn.prepareStatement(RESOURCE_TITLE_QUERY);
          resultSet = pstmt.executeQuery();
           
          while(resultSet.next()){
              String eRecNum = resultSet.getString("sERecNum");
              // This is the old title id. It is used only to read usage; the new rows use the ids
              // returned by util.
              int mappingId = resultSet.getInt("nID");
              String title = resultSet.getString("sTitle");
              String issn1 = resultSet.getString("sISSN1");
              String issn2 = resultSet.getString("sISSN2");
              
              sbStatus.append("insert title (" + title + ") -");
              String sTitleId = util.insertTitle(title, issn1, issn2, null);
              
              sbStatus.append("insert resource title mapping - ");
              String sResTitleMappingId = 
                      util.insertResourceTitleMapping(eRecNum, sTitleId);
              
              // getUsageById fills two parallel lists, where index i pairs a month with its count.
              // The casts below require both lists to hold Strings; otherwise a ClassCastException
              // reaches the general catch and the method returns false.
              ArrayList requestMonth = new ArrayList();
              ArrayList hits = new ArrayList();
              
              util.getUsageById(mappingId, requestMonth, hits);

              sbStatus.append("insert resource title usage - ");
              for (int i = 0; i < requestMonth.size(); i++) {
                 util.insertResourceTitleUsage(sResTitleMappingId, (String)requestMonth.get(i),
                        (String)hits.get(i));
              }
              
              // Cleared after each successful row, so an error message carries only the failing
              // row's steps.
              sbStatus = new StringBuffer("");
              
           }
        } catch (SQLException e) {
            System.err.println(e);
            m_log.logMessage("ERMDbPatch-migrateResourceTitleTables()", 
                    sbStatus.toString() + " [Exception] " + e.toString());
            return false;
        } catch (Exception ex){
           m_log.logMessage("ERMDbPatch-migrateResourceTitleTables()", 
                   sbStatus.toString() + " [Exception] " + ex.toString());
           // A null connection makes prepareStatement throw a NullPointerException, which lands in
           // this catch, so that case gets its own message.
           if (m_dbConn == null){
               System.err.println("Error obtaining a database connection");
           } else {
               System.err.println(ex);
           }
           return false;
        } finally {
           try {
               if (resultSet != null) resultSet.close();
               if (pstmt != null) pstmt.close();
           } catch (SQLException e) { }
       }
       
       return true;
    }
    
    
    /**
     * Exits with status 1 and never returns, so main does not continue with bad arguments.
     */
    public static void usage() {
       System.err.println("Usage: java -classpath <> -Dlog=file ERMDbPatch <mysql host>:<mysql username>:<mysql password>:<mysql port>:[<mycnf>]:<database>");
       System.exit(1);
    }

    public static void main(String[] args) 
    {
       Connection dbConn = null;
       // The log file comes from -Dlog and defaults to ./erm.log.
       String sLogFile = System.getProperty("log", "./erm.log");
       ERMLogging logging = ERMLogging.getInstance(sLogFile);

       if ((args == null) || (args.length < 1)) 
          usage();

       // For example, "h:u:p:3306:ERM" gives 5 tokens and the database is tokens[4];
       // "h:u:p:3306::ERM" gives 6 tokens and it is tokens[5]. A password containing ':' produces
       // extra tokens and leads to usage().
       String[] tokens = args[0].split(":");
       if ((tokens.length < 5) || (tokens.length > 6)) 
          usage();
       
       String sDatabaseName;
       if (tokens.length == 5)
          sDatabaseName = tokens[4];                 
       else
          sDatabaseName = tokens[5];
 
       // Passes the host, port, user and password tokens in that order; the optional mycnf token
       // is not used here.
       MilAppConnectionHelper.ConnectionParam connParam = 
              MilAppConnectionHelper.getConnectionParam(tokens[0], tokens[3], tokens[1], tokens[2]);
       dbConn = MilAppConnectionHelper.getDatabaseConnection(connParam, sDatabaseName);
       if (dbConn == null) {
          System.out.println("Connect error, program exits!");
          System.exit(1);    
       }

       ERMDbPatch dbPatch = new ERMDbPatch(dbConn, logging);
       ERMDbVersionControl dbVerControl = new ERMDbVersionControl(dbConn, dbPatch, logging); 
       // The connection stays open until processVersion returns.
       dbVerControl.processVersion();

       try {
          // Errors on close are ignored because the program ends here.
          if (dbConn != null) dbConn.close();
       }
       catch (Exception e) {}
       
    }
}
