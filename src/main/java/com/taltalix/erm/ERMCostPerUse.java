/*
 * Fills in the cost column of title usage rows, one resource and one month at a time. For each
 * month in a year range it collects the titles that have usage rows that month. It asks the cost
 * service for per-title costs, through the registered application context or the app connection
 * protocol, and writes back the returned "id|year|month|cost" entries. Writes go through the
 * service manager when the Postgres flag is set and through JDBC when the MySQL flag is set; the
 * two update checks are independent, so with both flags both stores are written. For MySQL,
 * calculateSingleResourceCostPerUse buffers entries and writes them through a session temporary
 * table.
 */
package com.taltalix.erm;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.ermservice.ErmserviceManager;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.util.MilDenseTimestamp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * update RESOURCE_TITLE_USAGE table with correct cost per use information for a
 * particular resource_record_number/usage_month
 * 
 */
public class ERMCostPerUse {

  /**
   * Used both to split cost response entries and to join the fields of title entries sent in
   * requests.
   */
  private static final String FIELD_DELIMITER = "|";
  /**
   * Returns each title with at least one usage row in the given month; the second parameter is the
   * YYYYMM01000000 key built by createYearMonthString.
   */
  private static final String GET_TITLES_BY_RESOURCE_AND_YEAR_AND_MONTH = "SELECT distinct a.resource_title_id, b.title, b.issn1 "
      + "FROM ERM.RESOURCE_TITLE_MAPPING a, ERM.TITLES b, ERM.RESOURCE_TITLE_USAGE c "
      + "WHERE a.resource_id = ? " + "and b.title_id = a.title_id "
      + "and c.resource_title_id = a.resource_title_id "
      + "and c.usage_month = ?";
  private static final String GET_RESOURCES = "SELECT RESOURCE_ID FROM ERM.RESOURCES";
  /**
   * A title/month pair with no matching row updates nothing and raises no error, so
   * updateMonthlyCost still counts it as a success.
   */
  private static final String UPDATE_MONTHLY_COST = "UPDATE ERM.RESOURCE_TITLE_USAGE "
      + "SET COST = ?, "
      + " UPDATED_ON = NOW() "
      + " WHERE RESOURCE_TITLE_ID = ? " + " AND USAGE_MONTH = ?";

  /**
   * Parameters are bound as cost, title id, month, the same order as the temp table's columns,
   * since the insert names no columns.
   */
  private static final String INSERT_TEMP_USAGE_FIRST_LINE = "INSERT INTO temp_resource_title_usage VALUES (?, ?, ?)";
  /**
   * Appended once for each entry after the first, so N entries give 3N placeholders.
   */
  private static final String INSERT_TEMP_USAGE_OTHER_LINE = ", (?, ?, ?)";

  /**
   * MySQL multi-table UPDATE that copies cost into every usage row matching a temp row on both
   * title id and month.
   */
  private static final String UPDATE_MONTHLY_COST_FROM_TEMP = "UPDATE ERM.RESOURCE_TITLE_USAGE, temp_resource_title_usage "
      + "SET ERM.RESOURCE_TITLE_USAGE.cost = temp_resource_title_usage.cost, "
      + "ERM.RESOURCE_TITLE_USAGE.updated_on = NOW() "
      + "WHERE ERM.RESOURCE_TITLE_USAGE.resource_title_id = temp_resource_title_usage.resource_title_id "
      + "AND ERM.RESOURCE_TITLE_USAGE.usage_month = temp_resource_title_usage.usage_month";

  /**
   * A MySQL temporary table exists only on the session that created it, so create, insert, update
   * and drop must all run on m_dbConn. IF NOT EXISTS lets the create succeed when the table is
   * still present on that session.
   */
  private static final String CREATE_TEMP_RESOURCE_TITLE_USAGE = "CREATE TEMPORARY TABLE IF NOT EXISTS temp_resource_title_usage ("
      + " `COST` DOUBLE(16,2) DEFAULT NULL," + " `RESOURCE_TITLE_ID` INT(10) NOT NULL DEFAULT 0," + " `USAGE_MONTH` VARCHAR(20) NOT NULL DEFAULT ''"
      + " ) ENGINE=MYISAM DEFAULT CHARSET=utf8";
  private static final String DROP_TEMP_RESOURCE_TITLE_USAGE = "DROP TEMPORARY TABLE temp_resource_title_usage";

  /**
   * Bounds of the month loops, inclusive on both ends.
   */
  private static final int JANUARY = 1;
  private static final int DECEMBER = 12;

  /**
   * Only read when a caller asks for the app connection path; the second constructor leaves it
   * null.
   */
  private MilAppConnection m_appConn;
  /**
   * All JDBC statements in this class run on this connection, not on the one held inside
   * m_ermDBConn.
   */
  private Connection m_dbConn;
  private ERMDbConnection m_ermDBConn;

  /**
   * Wraps the same JDBC connection and the service manager in a new ERMDbConnection that carries
   * the database flags.
   */
  public ERMCostPerUse(MilAppConnection appConn, Connection dbConn,
      ErmserviceManager mgr, boolean fUseMysql, boolean fUsePostgres) {
    m_appConn = appConn;
    m_dbConn = dbConn;
    m_ermDBConn = new ERMDbConnection(m_dbConn, mgr, fUseMysql, fUsePostgres);
  }

  /**
   * Takes an existing flag holder and sets no app connection, so only the request path of
   * getCostPerResource has a connection to use.
   */
  public ERMCostPerUse(Connection dbConn, ERMDbConnection ermDBConn) {
    m_appConn = null;
    m_dbConn = dbConn;
    m_ermDBConn = ermDBConn;
  }

  /**
   * Returns every resource id as a string, from the service manager's packages under Postgres or
   * from the RESOURCES table under MySQL. Returns an empty list when neither flag is set. On an
   * SQL error it logs and returns the ids read so far.
   */
  public ArrayList<String> getResourceList() {
    ArrayList<String> resourceList = new ArrayList<String>();
    // Unlike the update methods, this is an else-if, so with both flags set only the Postgres list
    // is returned.
    if (m_ermDBConn.isUsePostgres()) {
      List<com.taltalix.ermservice.Package> resources = m_ermDBConn.getM_ermMgr().getAllPackages();
      Iterator<com.taltalix.ermservice.Package> itr = resources.iterator();
      while (itr.hasNext()) {
        resourceList.add(itr.next().getId().toString());
      }

    }
    // get all resources based on which we can retrieve titles/usuage month
    // details to calculate costperuse for that resource
    else if (m_ermDBConn.isUseMysql()) {
      PreparedStatement ps = null;
      ResultSet rs = null;
      ERMLogging log = ERMLogging.getInstance();

      try {
        ps = m_dbConn.prepareStatement(GET_RESOURCES);
        rs = ps.executeQuery();
        while (rs.next()) {
          resourceList.add(rs.getString(1));
        }

      } catch (SQLException e) {
        log.logMessage("ERMCostPerUse-getResourceList()", e.toString());
      } finally {
        try {
          if (rs != null)
            rs.close();
          if (ps != null)
            ps.close();
        } catch (Exception e) {
        }
      }
    }
    return (resourceList);
  }

  /**
   * Splits a response entry into its resource title id, year, month and cost
   * fields, appending each to the matching buffer.
   * 
   * @param sEntry
   * @param sbResourceTitleId
   * @param sbYear
   * @param sbMonth
   * @param sbCost
   */
  private void parseResponseEntry(String sEntry,
      StringBuffer sbResourceTitleId, StringBuffer sbYear,
      StringBuffer sbMonth, StringBuffer sbCost) {
    // StringTokenizer skips empty tokens, so an empty field shifts the fields after it. For
    // example "12||3|4.50" yields id 12, year 3, month 4.50 and no cost, and the caller then
    // rejects the entry.
    StringTokenizer st = new StringTokenizer(sEntry, FIELD_DELIMITER);
    if (st.hasMoreTokens()) {
      sbResourceTitleId.append(st.nextToken());
    }
    if (st.hasMoreTokens()) {
      sbYear.append(st.nextToken());
    }
    if (st.hasMoreTokens()) {
      sbMonth.append(st.nextToken());
    }
    if (st.hasMoreTokens()) {
      sbCost.append(st.nextToken());
    }
  }

  /**
   * Updates RESOURCE_TITLE_USAGE table with calculated Cost information
   * Response entry looks like:
   * <resource_title_id>|<year>|<month>|<cost>
   * 
   * @param vCost
   *          - a Vector of response entry strings
   * @return true if table was sucessfully updated, else false
   */
  public boolean updateMonthlyCost(Vector vCost) {
    ERMLogging log = ERMLogging.getInstance();

    for (int i = 0; i < vCost.size(); i++) {
      String sEntry = (String) vCost.get(i);
      StringBuffer sbResourceTitleId = new StringBuffer("");
      StringBuffer sbYear = new StringBuffer("");
      StringBuffer sbMonth = new StringBuffer("");
      StringBuffer sbCost = new StringBuffer("");
      parseResponseEntry(sEntry, sbResourceTitleId, sbYear, sbMonth, sbCost);
      // All four fields must be present; a short entry such as "12|2015|3" is logged and skipped,
      // not counted as a failure.
      if (sbResourceTitleId.length() == 0 || sbYear.length() == 0
          || sbMonth.length() == 0 || sbCost.length() == 0) {
        log.logMessage("ERMCostPerUse-updateMonthlyCost()",
            "Invalid response entry - (res_title_id)"
                + sbResourceTitleId.toString() + " (year)" + sbYear.toString()
                + " (month) " + sbMonth.toString() + " (cost) "
                + sbCost.toString());
        continue;
      }
      // For example year "2015" and month "3" give "20150301000000", the key stored in
      // usage_month.
      String sYearMonth = createYearMonthString(sbYear.toString(),
          sbMonth.toString());

      //returns true if update in postgressql is successful, else return false
      if (m_ermDBConn.isUsePostgres()) {
        // BigDecimal keeps the cost text exact for the service call, while the MySQL path below
        // converts it to double. A non-numeric cost or id throws NumberFormatException out of this
        // method.
        BigDecimal dec = new BigDecimal(sbCost.toString());

        Long resourceTitleId = new Long(sbResourceTitleId.toString());
        Date usageMonth = new MilDenseTimestamp(sYearMonth).toCalendar()
            .getTime();
        // A false result from the manager ends the whole call at once, leaving later entries
        // unwritten.
        if (!m_ermDBConn.getM_ermMgr().updatePackageTitleUsageCost(
            resourceTitleId, usageMonth, dec)) {
          return false;
        }
      }
      //returns true if update in mysql is successful, else return false
      if (m_ermDBConn.isUseMysql()) {
        PreparedStatement ps = null;
        try {
          double costs = Double.valueOf(sbCost.toString());
          log.logMessage(
              "ERMCostPerUse -- sbCost = " + sbCost.toString(),
              Level.FINEST);
          log.logMessage("ERMCostPerUse -- cost=" + costs, Level.FINEST);
          ps = m_dbConn.prepareStatement(UPDATE_MONTHLY_COST);
          ps.setDouble(1, costs);
          // Integer.parseInt failures are NumberFormatException, not SQLException, so they leave
          // the method instead of being logged here.
          ps.setInt(2, Integer.parseInt(sbResourceTitleId.toString()));
          ps.setString(3, sYearMonth);
          ps.executeUpdate();
        } catch (SQLException e) {
          log.logMessage("ERMCostPerUse-updateMonthlyCost() ",
              e.toString() + "(res_title_id)" + sbResourceTitleId.toString()
                  + " (year)" + sbYear.toString() + " (month)"
                  + sbMonth.toString() + " (cost)" + sbCost.toString());
          // Any SQL error stops processing of the remaining entries.
          return (false);
        } finally {
          try {
            if (ps != null) {
              ps.close();
            }
          } catch (Exception e) {
          }
        }
      }
    }

    return (true);
  }

  /**
   * MySQL-only bulk write: creates the temp table, inserts every entry with one multi-row INSERT,
   * copies costs into the usage table with a join update, then drops the temp table. Returns false
   * if any step fails. Callers pass only non-empty vectors.
   */
  private boolean updateMonthlyCostBatch(Vector<String> vStatistics) {

    ERMLogging log = ERMLogging.getInstance();
    StringBuilder query = new StringBuilder();
    int psIndex = 1;

    PreparedStatement ps = null;

    // If we have only one value, do the direct update
    if (vStatistics.size() == 1) {
      // A single entry skips the temp table round trip. updateMonthlyCost checks both flags
      // itself, so this is reached only from the MySQL branch.
      return (updateMonthlyCost(vStatistics));
    }

    try {
      ps = m_dbConn.prepareStatement(CREATE_TEMP_RESOURCE_TITLE_USAGE);
      ps.executeUpdate();
      ps.close();
      ps = null;
    } catch (SQLException e) {
      log.logMessage("ERMCostPerUse-updateMonthlyCost() ",
          e.toString() + String.valueOf(ps));
      return (false);
    } finally {
      try {
        if (ps != null) {
          ps.close();
        }
      } catch (Exception e) {
      }
    }

    // For example 3 entries give "INSERT ... VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)", with 9
    // placeholders.
    for (int index = 0; index < vStatistics.size(); index++) {
      if (index == 0) {
        query.append(INSERT_TEMP_USAGE_FIRST_LINE);
      } else {
        query.append(INSERT_TEMP_USAGE_OTHER_LINE);
      }
    }

    ps = null;

    try {
      ps = m_dbConn.prepareStatement(query.toString());

      // psIndex grows by exactly 3 per entry, valid or not, so entry i binds placeholders 3i+1 to
      // 3i+3 and the count matches the built text.
      for (int index = 0; index < vStatistics.size(); index++) {
        String sEntry = vStatistics.get(index);
        StringBuffer sbResourceTitleId = new StringBuffer("");
        StringBuffer sbYear = new StringBuffer("");
        StringBuffer sbMonth = new StringBuffer("");
        StringBuffer sbCost = new StringBuffer("");

        parseResponseEntry(sEntry, sbResourceTitleId, sbYear, sbMonth, sbCost);
        if (sbResourceTitleId.length() == 0 || sbYear.length() == 0
            || sbMonth.length() == 0 || sbCost.length() == 0) {
          log.logMessage("ERMCostPerUse-updateMonthlyCost()",
              "Invalid response entry - (res_title_id)"
                  + sbResourceTitleId.toString() + " (year)"
                  + sbYear.toString() + " (month) " + sbMonth.toString()
                  + " (cost) " + sbCost.toString());
          // The row's placeholders still need values; these match no usage row in the join.
          ps.setNull(psIndex++, Types.DOUBLE);
          ps.setInt(psIndex++, 0);
          ps.setString(psIndex++, "");
          continue;
        }

        // Same key format as the usage_month column, so the join update can compare month strings
        // directly.
        String sYearMonth = createYearMonthString(sbYear.toString(),
            sbMonth.toString());

        double costs = Double.valueOf(sbCost.toString());
        log.logMessage("ERMCostPerUse -- sbCost = " + sbCost.toString(),
            Level.FINEST);
        log.logMessage("ERMCostPerUse -- cost=" + costs, Level.FINEST);

        ps.setDouble(psIndex++, costs);
        ps.setInt(psIndex++, Integer.parseInt(sbResourceTitleId.toString()));
        ps.setString(psIndex++, sYearMonth);
      }
      // One statement inserts every row of the batch.
      ps.executeUpdate();
      ps.close();
      ps = null;
    } catch (SQLException e) {
      log.logMessage("ERMCostPerUse-updateMonthlyCost() ",
          e.toString() + String.valueOf(ps));
      // Dropping the table on a failed insert means the next batch's create starts from an empty
      // table.
      dropTempResourceTitleUsage();
      return (false);
    } finally {
      try {
        if (ps != null) {
          ps.close();
        }
      } catch (Exception e) {
      }
    }

    query.setLength(0);
    query.append(UPDATE_MONTHLY_COST_FROM_TEMP);

    try {
      // Temp rows bound with id 0 and an empty month match no usage row, so malformed entries
      // change nothing here.
      ps = m_dbConn.prepareStatement(query.toString());

      ps.executeUpdate();
      ps.close();
      ps = null;

      query.setLength(0);
      query.append(DROP_TEMP_RESOURCE_TITLE_USAGE);

      // The drop runs only after the join update succeeds, on the same connection.
      ps = m_dbConn.prepareStatement(query.toString());

      ps.executeUpdate();
    } catch (SQLException e) {
      log.logMessage("ERMCostPerUse-updateMonthlyCost() ",
          e.toString() + String.valueOf(ps));
      return (false);
    } finally {
      try {
        if (ps != null) {
          ps.close();
        }
      } catch (Exception e) {
      }
    }

    return (true);
  }

  /**
   * Drops the temp table on m_dbConn, ignoring any error.
   */
  private void dropTempResourceTitleUsage() {
    PreparedStatement ps = null;
    try {
      ps = m_dbConn.prepareStatement(DROP_TEMP_RESOURCE_TITLE_USAGE);
      ps.executeUpdate();
    } catch (SQLException e) {
    } finally {
      try {
        if (ps != null) {
          ps.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Takes <year> and <month> and creates a YYYYMMDDHHMMSS date. No
   * information is given about day(s),hour(s)..so we set day(s)=01,hour(s)=00
   * 
   * @param sYear
   * @param sMonth
   * @return YYYYMMDDHHMMSS date
   */
  private String createYearMonthString(String sYear, String sMonth) {
    StringBuffer sbWorkDate = new StringBuffer("");
    int nZeroPadding = 0;
    sbWorkDate.append(sYear);
    // month is 1-12, but if < 10 is returned as 1 digit instead of 2 digit.
    // Need to pad with 0's
    nZeroPadding = 2 - sMonth.length();
    for (int i = 0; i < nZeroPadding; i++) {
      sbWorkDate.append("0");
    }
    sbWorkDate.append(sMonth);
    sbWorkDate.append("01000000");

    return (sbWorkDate.toString());
  }

  /**
   * Integer form of the key builder, used when looping over months; for example 2014 and 7 give
   * "20140701000000".
   */
  private String createYearMonthString(int nYear, int nMonth) {
    StringBuffer sbWorkDate = new StringBuffer("");
    int nZeroPadding = 0;
    sbWorkDate.append(Integer.toString(nYear));
    String sMonth = Integer.toString(nMonth);
    // month is 1-12, but if < 10 is returned as 1 digit instead of 2 digit.
    // Need to pad with 0's
    nZeroPadding = 2 - sMonth.length();
    for (int i = 0; i < nZeroPadding; i++) {
      sbWorkDate.append("0");
    }
    sbWorkDate.append(sMonth);
    sbWorkDate.append("01000000");

    return (sbWorkDate.toString());
  }

  /**
   * Returns a list (ArrayList) of titles from the ERM database based on
   * resourceID, year and month
   * 
   * @param resourceId
   * @param iYear
   * @param iMonth
   * @return list of title entries, empty if none were found
   */
  public ArrayList<String> getTitleInfoByResourceYearMonth(String resourceId,
      int iYear, int iMonth) {
    ArrayList<String> titleList = new ArrayList<String>();
    String titleEntry;
    ERMLogging log = ERMLogging.getInstance();

    String sUsageMonth = createYearMonthString(iYear, iMonth);
    if (m_ermDBConn.isUsePostgres()) {
      Date usageMonth = new MilDenseTimestamp(sUsageMonth).toCalendar()
          .getTime();
      // Start and end are the same date, so only usage for that single month is returned.
      List<PackageTitleUsageView> usagelist = m_ermDBConn.getM_ermMgr()
          .getAllByResourceRecordNumberAndDate(resourceId, usageMonth,
              usageMonth);
      Iterator<PackageTitleUsageView> itr = usagelist.iterator();
      while (itr.hasNext()) {
        PackageTitleUsageView curUsage = itr.next();
        // A null ISSN becomes an empty last field, so the entry still has both delimiters, for
        // example "12|Some Title|".
        titleEntry = curUsage.getPackageTitleId().toString()
            + FIELD_DELIMITER + curUsage.getTitle() + FIELD_DELIMITER
            + ((curUsage.getIssn1() == null) ? "" : curUsage.getIssn1());
        titleList.add(titleEntry);
      }

    } else if (m_ermDBConn.isUseMysql()) {
      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
        ps = m_dbConn
            .prepareStatement(GET_TITLES_BY_RESOURCE_AND_YEAR_AND_MONTH);
        ps.setString(1, resourceId);
        ps.setString(2, sUsageMonth);
        rs = ps.executeQuery();

        while (rs.next()) {
          titleEntry = rs.getString("resource_title_id") + FIELD_DELIMITER
              + rs.getString("title") + FIELD_DELIMITER
              + ((rs.getString("issn1") == null) ? "" : rs.getString("issn1"));
          titleList.add(titleEntry);
        }
      } catch (SQLException e) {
        log.logMessage("ERMCostPerUse-getTitleInfoByResourceAndYear()",
            e.toString());
      } finally {
        try {
          if (rs != null)
            rs.close();
          if (ps != null)
            ps.close();
        } catch (Exception e) {
        }
      }
    }
    return (titleList);
  }

  /**
   * Sends a milerm_get_cost_per_resource request
   * 
   * @param resourceId
   * @param nYear
   * @param nMonth
   * @param alTitle
   * @return vCosts or null if request failed
   */
  public Vector getCostPerResource(String resourceId, int nYear, int nMonth,
      ArrayList alTitle) {
    Vector vCosts;

    Request req = new Request("milerm_get_cost_per_resource");
    req.put("resource_recid", resourceId);
    req.put("year", String.valueOf(nYear));
    req.put("month", String.valueOf(nMonth));
    // The title list goes in as the ArrayList of delimited entries built by
    // getTitleInfoByResourceYearMonth.
    req.put("title_list", alTitle);

    // Sends the request through whatever application context is registered.
    ApplicationContext context = ApplicationContext.Registry.lookup();
    Map response = context.sendRequest(req);
    String sStatus = (String) response.get("status");

    if (sStatus == null || sStatus.equals("error")) {
      vCosts = null;
    } else {
      vCosts = (Vector) response.get("data");
    }

    return (vCosts);
  }

  /**
   * Gets cost per resource either through the app connection or through a
   * request, logging when nothing is returned.
   */
  public Vector getCostPerResource(String resourceId, int nYear, int nMonth,
      ArrayList<String> alTitle, boolean bUseAppConn) {
    ERMLogging log = ERMLogging.getInstance();
    Vector v = null;

    if (bUseAppConn) {
      v = ERMMilAppConnProto.getCostPerResource(m_appConn, resourceId, nYear,
          nMonth, alTitle);
    } else {
      v = getCostPerResource(resourceId, nYear, nMonth, alTitle);
    }

    if (v == null || v.size() == 0) {
      log.logMessage("ERMCostPerUse-getCostPerResource()",
          "milerm_get_cost_per_resource proto returns error");
    }
    return (v);
  }

  /**
   * Processes one resource over every month from January of startYear to December of endYear.
   * Months with no titles are skipped. The method returns false at the first month whose cost
   * fetch gives nothing, and entries still buffered for MySQL at that point are not written.
   */
  public boolean calculateSingleResourceCostPerUse(String sResourceID,
      int startYear, int endYear) {

    Vector<String> vStatistics;
    vStatistics = new Vector<String>();

    for (int j = startYear; j <= endYear; j++) {
      for (int k = JANUARY; k <= DECEMBER; k++) {
        ArrayList<String> alTitles = getTitleInfoByResourceYearMonth(
            sResourceID, j, k);
        if (alTitles == null || alTitles.size() == 0) {
          continue;
        }

        // This path always uses the request, never the app connection.
        Vector vResponse = getCostPerResource(sResourceID, j, k, alTitles,
            false);

        if (vResponse == null || vResponse.size() <= 0) {
          return (false);
        }

        if (m_ermDBConn.isUseMysql()) {
          for (int index = 0; index < vResponse.size(); index++) {
            vStatistics.add((String) vResponse.elementAt(index));
            // Flushes at 5000 entries, that is 15000 placeholders per insert. The batch result is
            // not checked, so a failed batch does not stop the loop.
            if (vStatistics.size() >= 5000) {
              updateMonthlyCostBatch(vStatistics);
              vStatistics.clear();
            }
          }
        }
        if (m_ermDBConn.isUsePostgres()) {
          // Postgres entries are written per month without buffering. When both flags are set,
          // updateMonthlyCost also writes them to MySQL, on top of the batches.
          updateMonthlyCost(vResponse);
        }

      }
    }
    if (m_ermDBConn.isUseMysql()) {
      // Writes the remainder; for example 12300 entries are written as batches of 5000, 5000 and
      // then 2300 here.
      if (vStatistics.size() > 0) {
        updateMonthlyCostBatch(vStatistics);
        vStatistics.clear();
      }
    }
    return (true);
  }

  /**
   * Calculates/updates cost per use in RESOURCE_TITLE_USAGE table.
   * 
   * @return true; failures are logged
   */
  public boolean calculateCostPerUse(int startYear, int endYear,
      boolean bUseAppConn) {
    ArrayList<String> alResources = getResourceList();
    ERMLogging log = ERMLogging.getInstance();
    Vector<String> vStatistics;

    vStatistics = new Vector<String>();

    if (alResources == null || alResources.size() == 0) {
      log.logMessage("ERMCostPerUse-calculateCostPerUse() ",
          "no resources gotten from getResourceList()");
      return (true);
    }

    for (int i = 0; i < alResources.size(); i++) {
      String resourceId = alResources.get(i);
      for (int j = startYear; j <= endYear; j++) {
        for (int k = JANUARY; k <= DECEMBER; k++) {

          ArrayList<String> alTitles = getTitleInfoByResourceYearMonth(
              resourceId, j, k);
          if (alTitles == null || alTitles.size() == 0) {
            log.logMessage("ERMCostPerUse-calculateCostPerUse() ",
                "Cannot get titles from ERM database for " + resourceId
                    + " year " + j + " month " + k);
            continue;
          } else {

            Vector vResponse = getCostPerResource(resourceId, j, k, alTitles,
                bUseAppConn);
            if (vResponse != null && vResponse.size() != 0) {

              if (!updateMonthlyCost(vResponse)) {
                log.logMessage("ERMCostPerUse-calculateCostPerUse() ",
                    "Failed to update cost in RESOURCE_TITLE_USAGE for "
                        + resourceId + " year " + j + " month " + k);
              } else {
                log.logMessage("Successfully processed cost per use for year "
                    + j + " month " + k + " for " + resourceId);
              }
            } else {
              log.logMessage("ERMCostPerUse-calculateCostPerUse() ",
                  "Cannot successfully get cost per use calculation "
                      + resourceId + " year " + j + " month " + k);
            }
          }
        }

      }

    }
    return (true);
  }
}
