/*
 * Holds one sent-notice logging row as display-ready text rather than raw codes. Each setter
 * converts its input: the notice type through OutputType, the send method through a shared lookup
 * table, and the location through keywords or the PortlocaList. A record can be filled from a
 * ResultSet by its named columns, or built empty and filled through the setters. The no-argument
 * constructor must run first in either case, because it loads the date format and the send-method
 * table that later steps read.
 */
package com.taltalix.circ.sentnotices;

import com.taltalix.PortlocaList;
import com.taltalix.connect.envvariables;
import com.taltalix.milstring;
import com.taltalix.print_templates.OutputType;
import com.taltalix.util.MilDenseTimestamp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/** ****************************************************************************
 *  This class represents a Sent Notices record
 *  It is used in Sent Notices System
 **************************************************************************** */
public class LoggingSQLRec
{
  /**
   * These column names are used to read the ResultSet here, and SentNoticesUtil uses them to build
   * its SELECT list and ORDER BY clause, so a rename must match the logging table.
   */
  public static final String DATE_SENT = "timestampLastSuccessRun";
  public static final String NOTICE_TYPE = "eNoticeType";
  public static final String LOCATION = "sLocation";
  public static final String PORTLOCA = "nPortloca";
  public static final String SEND_METHOD = "eSendMethod";
  public static final String JOB_NAME = "sJobName";
  public static final String COUNT = "nCount";

  /**
   * The date format is static and shared by all records; each construction reads it again from the
   * environment settings.
   */
  private static String m_sIIIDateFormat;

  /**
   * These defaults are what the getters return before any setter has run.
   */
  private String m_sDateSent = "";
  private String m_sNoticeType = "";
  private String m_sLocation = "";
  private String m_sSendMethod = "";
  private String m_sJobName = "";
  private int m_nCount = 0;

  // Display names of the send methods
  private static Hashtable m_SendMethods;
  private static milstring m_String = milstring.getInstance();
  private static PortlocaList m_PortlocaList = PortlocaList.getInstance();

  /***************************************************************************
   * Constructor
   ***************************************************************************/
  public LoggingSQLRec()
  {
    //----------------------------------------------
    // get the date format setting
    //----------------------------------------------
    m_sIIIDateFormat = new envvariables().getDateFmt();
    // initSendMethods fills the table only on the first call, so later records reuse the same
    // translated names.
    initSendMethods();
  }

  /***************************************************************************
   * Constructor
   ***************************************************************************/
  public LoggingSQLRec(ResultSet rSet) throws SQLException
  {
    // Delegating first ensures the date format and send-method table exist before the setters
    // below use them.
    this();

    String dateSent = rSet.getString(DATE_SENT);
    // A null timestamp column is replaced by "0" before it is converted and formatted with the
    // configured date format.
    setDateSent(new MilDenseTimestamp(dateSent==null?"0":dateSent).toIIIFormat(m_sIIIDateFormat));
    setNoticeType(rSet.getString(NOTICE_TYPE));
    // The location needs both columns: the keyword column picks the case, and the numeric column
    // is used only for "current".
    setLocation(rSet.getString(LOCATION), rSet.getInt(PORTLOCA));
    setSendMethod(rSet.getString(SEND_METHOD));
    setCount(rSet.getInt(COUNT));
    setJobName(rSet.getString(JOB_NAME));
  }

  private static void initSendMethods() {
    if (m_SendMethods == null) {
      // Keys are lowercase raw send-method codes; values are their translated display names.
      m_SendMethods = new Hashtable();

      m_SendMethods.put("email", m_String.getString("Email"));
      m_SendMethods.put("print", m_String.getString("Print"));
      m_SendMethods.put("tns",   m_String.getString("TNS"));
    }
  }

  /***************************************************************************
   * Set Date Sent
   ***************************************************************************/
  public void setDateSent(String sDateSent)
  {
    m_sDateSent = sDateSent;
  }

  /***************************************************************************
   * Get Date Sent
   ***************************************************************************/
  public String getDateSent()
  {
    return m_sDateSent;
  }

  /***************************************************************************
   * Set Notice Type
   ***************************************************************************/
  public void setNoticeType(String sNoticeType)
  {
    // The raw type name is replaced by its display name, and a lookup that finds nothing becomes
    // "" so the table never shows null.
    m_sNoticeType = OutputType.getOutputTypeDisplayNameForName(sNoticeType);
    if(m_sNoticeType == null)
      m_sNoticeType = "";
  }

  /***************************************************************************
   * Get Notice Type
   ***************************************************************************/
  public String getNoticeType()
  {
    return m_sNoticeType;
  }

  /***************************************************************************
   * Set Location
   ***************************************************************************/
  public void setLocation(String sLocation, int nPortloca)
  {
    // The matches are exact and case-sensitive. For example, "alllocs" becomes the translated
    // "All". "current" with code 12 becomes the description of entry 12, or "Unknown" if there is
    // no such entry. Any other text, such as "Main", is kept unchanged.
    if(sLocation.compareTo("alllocs") == 0)
    {
      m_sLocation = m_String.getString("All");
    }
    else if(sLocation.compareTo("current") == 0)
    {
      PortlocaList.Entry e = m_PortlocaList.getEntry(nPortloca);
      if(e != null)
        m_sLocation = e.getDescription();
      else
        m_sLocation = m_String.getString("Unknown");
    }
    else
    {
      m_sLocation = sLocation;
    }
  }

  /***************************************************************************
   * Get Location
   ***************************************************************************/
  public String getLocation()
  {
    return m_sLocation;
  }

  /***************************************************************************
   * Set Send Method (eSendMethod)
   ***************************************************************************/
  public void setSendMethod(String sSendMethod)
  {
    // Only an exact key matches. For example, "email" gives the translated Email, but "EMAIL" or
    // an unknown code gives "".
    m_sSendMethod = (String) m_SendMethods.get(sSendMethod);
    if(m_sSendMethod == null)
      m_sSendMethod = "";
  }

  /***************************************************************************
   * Get Send Method
   ***************************************************************************/
  public String getSentMethod()
  {
    return m_sSendMethod;
  }

  /***************************************************************************
   * Set Job Name
   ***************************************************************************/
  public void setJobName(String sJobName)
  {
    m_sJobName = sJobName;
  }

  /***************************************************************************
   * Get Job Name
   ***************************************************************************/
  public String getJobName()
  {
    return m_sJobName;
  }

  /***************************************************************************
   * Set Count
   ***************************************************************************/
  public void setCount(int nCount)
  {
    m_nCount = nCount;
  }

  /***************************************************************************
   * Get Count
   ***************************************************************************/
  public int getCount()
  {
    return m_nCount;
  }

}
