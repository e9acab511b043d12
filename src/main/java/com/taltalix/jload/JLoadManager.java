/*
 * Fetches the lists of load files and directory names for each load type from the server protocol
 * and caches them, and turns server directory listings into Entry objects. getJLoadList fills two
 * hashtables keyed by the type's prefix on the first call for that prefix. getJLoadFile reads only
 * that cache, so getJLoadList must have run for the same type first. The listing methods parse
 * colon-separated "name:size:date:type" strings through getEntriesFromToks. The execute, check and
 * cancel methods hand their arguments to the protocol unchanged.
 */
package com.taltalix.jload;

import com.taltalix.datefield;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Only one instance exists, since the constructor is private, so every caller shares the same two
 * caches.
 */
public class JLoadManager {
  private static milstring m_String = milstring.getInstance();

  /**
   * Filled together with m_hUniqueDirs by getJLoadList; a prefix counts as cached only when both
   * tables hold it.
   */
  private Hashtable m_hJLoadFiles = new Hashtable();
  private Hashtable m_hUniqueDirs = new Hashtable();

  private static JLoadManager jloadManager = new JLoadManager();
  /**
   * Parses the space-separated year, month, day, hour, minute and second fields of a listing
   * entry's modification date.
   */
  private static SimpleDateFormat modDateFormat = new SimpleDateFormat("yyyy MM dd H m s");

  private JLoadManager() {
  }

  public static JLoadManager getJLoadManager() {
    return jloadManager;
  }

  public ArrayList getJLoadList(JLoadType jloadType) {
    // Fetch list from cache, retrieve from server if not in cache
    ArrayList jloadFiles = (ArrayList)m_hJLoadFiles.get( jloadType.getPrefix() );
    ArrayList uniqueDirs = (ArrayList)m_hUniqueDirs.get(jloadType.getPrefix());

    // A missing entry in either table forces a fresh server fetch that replaces both.
    if (jloadFiles == null || uniqueDirs == null) {
      jloadFiles = new ArrayList();

      Map map = milstdprotocol.getJLoadList(jloadType.getPrefix());
      List list = (List)map.get("files");
      String entry;
      Iterator iter;

      // Each "files" item is "code:description", and only the text up to the next colon is kept
      // for each part; an item with no description token is skipped.
      for (iter = list.iterator(); iter.hasNext();) {
        entry = (String)iter.next();
        StringTokenizer tokens = new StringTokenizer(entry, ":");
        if (tokens.hasMoreTokens()) {
          String sCode = tokens.nextToken();
          if (tokens.hasMoreTokens()) {
            String sDesc = tokens.nextToken();
            if (jloadType.getOverrideDirName() != null) {
              jloadFiles.add(new JLoadFile(sCode, sDesc, jloadType.getOverrideDirName()));
            }
            else
              jloadFiles.add(new JLoadFile(sCode, sDesc));
          }
        }
      }

      // Inventory files (RDI uploads) need no jload XML from the server.
      if (jloadType == JLoadType.DATA_EXCHANGE)
        jloadFiles.add(new JLoadInventFile());

      // The directory names are copied into a new list and sorted in natural order.
      list = (List)map.get("unique_dirs");
      iter = list.iterator();
      uniqueDirs = new ArrayList();
      while ( iter.hasNext() ) {
        uniqueDirs.add(iter.next());
      }

      Collections.sort(uniqueDirs);

      // Both caches are written only after the whole reply has been parsed, so an exception during
      // parsing leaves nothing cached.
      m_hJLoadFiles.put(jloadType.getPrefix(), jloadFiles);
      m_hUniqueDirs.put(jloadType.getPrefix(), uniqueDirs);

    }

    // The caller receives the same ArrayList object that is held in the cache.
    return jloadFiles;
  }

  /**
   * Linear search by exact code; the match is refreshed before it is returned, and null means no
   * code matched.
   */
  public JLoadFile getJLoadFile(JLoadType jloadType, String sCode) {
    ArrayList jloadFiles = (ArrayList)m_hJLoadFiles.get(jloadType.getPrefix());
    for (int i=0; i<jloadFiles.size(); i++) {
      if (sCode.equals(((JLoadFile)jloadFiles.get(i)).getCode())) {
        JLoadFile jlf = (JLoadFile)jloadFiles.get(i);
        jlf.refresh();
        return jlf;
      }
    }
    return null;
  }

  /**
   * Lists a file<br>
   * Returns its entry on the list if successful, otherwise null
   *
   */
  public Entry getJLoadFileEntry(String dirName, String fileName) {
    Map map = milstdprotocol.getJLoadFileEntries(dirName, fileName);

    String status = (String)map.get("status");

    // A reply whose status is "error" yields null; any other status, including none, is parsed.
    if (status != null && status.equals("error")) {
      return null;
    }

    List list = (List)map.get("entries");
    String dirFullPath = (String)map.get("full_path");

    ArrayList entries = getEntriesFromToks(dirFullPath, list);

    // The result is non-null only when the listing parsed to exactly one entry.
    if (entries.size() == 1)
      return (Entry)entries.get(0);
    else
      return null;
  }

  public ArrayList getJLoadFileEntries(String dirName) {
    Map map = milstdprotocol.getJLoadFileEntries(dirName, null);

    String status = (String)map.get("status");

    // Null signals a server error, whereas an empty list means the directory listing held no
    // parsable entries.
    if (status != null && status.equals("error")) {
      return null;
    }

    List list = (List)map.get("entries");
    String dirFullPath = (String)map.get("full_path");

    ArrayList entries = getEntriesFromToks(dirFullPath, list);

    return entries;
  }

  public Map executeJLoadFunction(String sTicket, boolean bWaitForProcedure) {
    // The protocol takes the wait flag as 1 or 0.
    return milstdprotocol.executeJLoadFunction(sTicket, (bWaitForProcedure == true) ? 1 : 0);
  }

  /**
   * Synchronized, so concurrent status polls reach the protocol one at a time.
   */
  public synchronized Map checkJLoadFunctionStatus(String sTicket, String sPid, String sOutputFilename, String sLogOffset, Map map) {
    return milstdprotocol.checkJLoadFunctionStatus(sTicket, sPid, sOutputFilename, sLogOffset, map);
  }

  public Map cancelJLoadFunction(String sTicket, String sPid, String sOutputFilename, String sLogOffset, String sSignal) {
    return milstdprotocol.cancelJLoadFunction(sTicket, sPid, sOutputFilename, sLogOffset, sSignal);
  }

  /**
   * Builds Entry objects from "name:size:date:type" strings, with fpath as the directory of each
   * one. A size of "-1" marks a missing file and adds an Entry whose exists flag is false. A full
   * entry is added only when all four tokens are present. A non-numeric size throws
   * NumberFormatException, and an unparsable date makes parse return null so that setTime throws;
   * either way the message is printed, that item is skipped, and the loop continues.
   */
  private ArrayList getEntriesFromToks(String fpath, List list) {
    ArrayList entries = new ArrayList();

    String entry;
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      entry = (String)iter.next();
      StringTokenizer tokens = new StringTokenizer(entry, ":");
      if (tokens.hasMoreTokens()) {
        String name = tokens.nextToken();

        try {
          if (tokens.hasMoreTokens())
          {
            String bsize = tokens.nextToken();

            if (bsize.equals("-1")) {
              entries.add(new Entry(fpath, name, false));
            }

            if (tokens.hasMoreTokens())
            {
              String modDate = tokens.nextToken();
              String type;

              // Anonymous subclass whose only change is that toString prints through datefield.
              GregorianCalendar gc = new GregorianCalendar() {
                public String toString() {
                return datefield.format(this, true);
              }
              };
              gc.setTime(modDateFormat.parse(modDate, new ParsePosition(0)));
              long size = Long.parseLong(bsize);
              if (tokens.hasMoreTokens()) {
                type = tokens.nextToken();
                boolean dir=false, spe=false;
                // Type "d" marks a directory and "s" a special file; any other letter leaves both
                // flags false.
                if (type.equals("d"))
                  dir = true;
                else if (type.equals("s"))
                  spe = true;
                entries.add(new Entry(fpath, name, gc, size, dir, spe));
              }
            }
          }
        }
        catch ( Exception e ) {
          System.out.println("server returned a badly formatted result.\n");
        }
      }
    }

    return entries;
  }

  /**
   * Compares entries by bare file name only, and keeps the directory path ending in "/".
   */
  public static class Entry implements Comparable {
    private String filename;
    private Calendar lastMod;
    private Long blockSize;
    private String dirPath;
    private boolean testing = false;
    private boolean isDirectory;
    private boolean isSpecial;

    private boolean exists;

    public Entry(String fpath, String fname, Calendar modDate, long bsize,
                 boolean isdir, boolean isspecial) {
      dirPath = fpath;
      // Example: "/a/b" becomes "/a/b/", so getFilename for "x.txt" returns "/a/b/x.txt".
      if (!dirPath.endsWith("/"))
        dirPath += "/";

      filename = fname;
      lastMod = modDate;
      blockSize = new Long(bsize);
      isDirectory = isdir;
      isSpecial = isspecial;
      exists = true;
    }

    /**
     * Leaves lastMod and blockSize null, so the size methods must not be called on an entry built
     * this way.
     */
    public Entry(String fpath, String fname, boolean doesExist) {
      dirPath = fpath;
      if (!dirPath.endsWith("/"))
        dirPath += "/";

      filename = fname;
      exists = doesExist;
    }

    public boolean exists()  {
      return exists;
    }

    public String toString() {
      return filename;
    }

    public String getFilename() {
      return dirPath + filename;
    }

    public String getDirectory() {
      return dirPath;
    }

    public String getRelFilename() {
      return filename;
    }

    public String getName()
    {
      if (!testing)
        return filename;

      // Appends the localized "(testing)" label, separated by a space.
      return filename + " " + m_String.getString("(testing)");
    }

    public String getType() {
      // Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
      // with no dot gives "".
      int i=filename.lastIndexOf(".");

      if (i != -1)
        return filename.substring(i+1);
      return "";
    }

    public Calendar getLastMod() {
      return lastMod;
    }

    public Long getByteSize() {
      return blockSize;
    }

    public boolean isSizeBiggerThanInt() {
      return (blockSize.longValue() > Integer.MAX_VALUE);
    }

    public boolean isSizeBiggerThanTwiceInt() {
      // The limit is 4294967294 bytes.
      return ((long)blockSize > ((long)Integer.MAX_VALUE)*2);
    }

    public int getByteSizeAsInt() {
      // Clamps to the int range, for example 3000000000 becomes 2147483647.
      return (int) Math.max(Math.min(Integer.MAX_VALUE, blockSize.longValue()), Integer.MIN_VALUE);
    }

    public int compareTo(Object e) {
      return filename.compareTo(((Entry)e).filename);
    }

    public void setTesting(boolean test) {
        testing = test;
    }

    public boolean getTesting() {
      return testing;
    }

    public boolean isDirectory() {
      return isDirectory;
    }

    public boolean isSpecial() {
      return isSpecial;
    }
  }
};
