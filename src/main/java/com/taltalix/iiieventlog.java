/*
 * Collects text log entries in memory, grouped by a category string, and writes them to a text
 * file when asked. One shared instance, created lazily by getInstance, holds a map from each
 * category to its list of entries. add appends to a category's list, and the two convenience
 * methods use fixed categories. getLogData flattens every list into one, while print writes each
 * non-empty category under a banner heading to a file in the current directory.
 */
package com.taltalix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class iiieventlog
{
  public static final String INTERNATIONALIZATION_WARNING = "Internationalization Warnings";
  public static final String GENERAL_LOG_ENTRY            = "General Log Entries"; 
  public static final String LOG_DIR                      = "."; 
  
  private static iiieventlog m_EventLog                   = null;
  
  private HashMap     m_LogTypeLookupTable                = null;
  
  
  private iiieventlog()
  {
    m_LogTypeLookupTable  = new HashMap();
  }
  
 
  /**
   * The first call creates the instance and later calls return that same object, so every caller
   * adds to one shared set of entries.
   */
  public static iiieventlog getInstance()
  {
    if(m_EventLog == null)
    {
      m_EventLog = new iiieventlog();
    }
    
    return(m_EventLog);
  }
  
  
  public void addGeneralEntry(String sEntry)
  {
    add(sEntry, GENERAL_LOG_ENTRY);
  }
  
  public void addInternationalizationEntry(String sEntry)
  {
    add(sEntry, INTERNATIONALIZATION_WARNING);
  }
  
  /**
   * An entry is dropped silently if its text or its category is null; duplicate entries are kept,
   * and entries within a category stay in insertion order.
   */
  public void add(String sEntry, String sEntryType)
  {
    if(sEntry != null && sEntryType != null)
    {
      ArrayList arrList = (ArrayList) m_LogTypeLookupTable.get(sEntryType);
      
      if(arrList == null)
      {
        arrList = new ArrayList();
        arrList.add(sEntry);
        m_LogTypeLookupTable.put(sEntryType, arrList);
      }
      else
      {
        arrList.add(sEntry);
      }
    }
  }
  
  /*
  ** Function: getLogData()
  */
  public ArrayList getLogData()
  {
    Iterator iter = null;
    ArrayList allLogData = new ArrayList();
    ArrayList arrList = null;
    
    // Categories come out in HashMap iteration order, which is unspecified, so only the order
    // within each category is kept; with nothing added the result is an empty new list.
    for(iter = m_LogTypeLookupTable.values().iterator(); iter.hasNext();)
    {
      arrList = (ArrayList) iter.next();
      allLogData.addAll(arrList);
    }
    return(allLogData);
  }
  
  
  
  
  /*
  ** Function: print()
  */
  public void print()
  {
    // Uses a fixed default file name in the log directory.
    print("millog.txt");
  }
  
  public void print(String sFilename)
  {
    PrintWriter pw = null;
    
    try
    {
      File logDir = new File(LOG_DIR);
      // If "." is not an existing directory, a console message is printed and no file is written.
      boolean bGenerateLog = logDir.exists() && logDir.isDirectory();
      
      if(!bGenerateLog)
      {
        System.out.println("Unable to generate log file");
        return;
      }
      
      // FileWriter replaces any existing file of that name rather than appending to it.
      pw = new PrintWriter(new BufferedWriter(new FileWriter(LOG_DIR + File.separator + sFilename)));
      
      
      for(Iterator iter = m_LogTypeLookupTable.keySet().iterator(); iter.hasNext();)
      {
        String sKey = (String) iter.next();
        
        ArrayList arrList = (ArrayList) m_LogTypeLookupTable.get(sKey);
        
        // Categories with no entries get no banner, so the file holds only sections that have
        // content.
        if(arrList != null && arrList.size() > 0)
        {
          pw.println("######################################################################");
          pw.println("# " + sKey);
          pw.println("######################################################################");
          
          for(Iterator listIter = arrList.iterator(); listIter.hasNext();)
          {
            pw.println((String) listIter.next());
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any failure while opening or writing is reported only on the console; the finally block
      // still closes the writer, flushing whatever was buffered.
      System.out.println("Unable to generate log file");
    }
    finally
    {
      if(pw != null)
      {
        pw.close();
      }
    }
  }
  
  
}
