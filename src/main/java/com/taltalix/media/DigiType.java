/*
 * Describes a media type read from the server's digitypes file, one pipe-separated line per type,
 * and looks types up by type code, MIME type or file name. getTypes sends a
 * digifield_get_types_file request once per ApplicationContext and caches the parsed, unmodifiable
 * list. The three lookups scan that list in file order and return the first match or null.
 */
package com.taltalix.media;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DigiType {

  private String[] m_fileExts;
  private String m_sDisplay;
  private String m_sType;
  private String m_sDataType;
  private String m_sMimeType;

  private DigiType(String[] fileExts, String display, String type, String dataType, String mimeType) {
    m_fileExts = fileExts;
    m_sDisplay = display;
    m_sType = type;
    m_sDataType = dataType;
    m_sMimeType = mimeType;
  }

  private static DigiType createType(String s) {
    // Missing trailing fields become empty strings, e.g. ".mp3|Mp3|MP3|sound" gets MIME type "".
    // split also drops trailing empty fields.
    String[] tokens = s.split("\\|");
    int nTokens = tokens.length;
    String sFileExts = nTokens > 0 ? tokens[0] : "";
    String[] fileExts = sFileExts.split(",");
    for (int i=0; i<fileExts.length; i++) {
      String sFileExt = fileExts[i];
      // A leading asterisk is stripped, so "*.jpg" is stored as ".jpg" and can match in
      // extMatches.
      if (sFileExt.startsWith("*")) {
        sFileExt = sFileExt.substring(1);
      }
      fileExts[i] = sFileExt;
    }
    String sDisplay = nTokens > 1 ? tokens[1] : "";
    String sType = nTokens > 2 ? tokens[2] : "";
    String sDataType = nTokens > 3 ? tokens[3] : "";
    String sMimeType = nTokens > 4 ? tokens[4] : "";
    return new DigiType(fileExts, sDisplay, sType, sDataType, sMimeType);
  }

  public String getExtension(int index) {
    // Out-of-range indices give null instead of throwing.
    return index >= 0 && index < m_fileExts.length ? m_fileExts[index] : null;
  }

  public boolean extMatches(String sFilename) {
    if (sFilename == null || sFilename.length()==0) {
      return false;
    }
    String uc_filename = sFilename.toUpperCase();
    for (int i=0; i<m_fileExts.length; i++) {
      String sFileExt = m_fileExts[i].toUpperCase();
      // Case-insensitive suffix test that counts only entries starting with a dot. "SCAN.TIF"
      // matches ".tif", while ".*" matches only a name that literally ends in ".*".
      if (sFileExt.startsWith(".") && uc_filename.endsWith(sFileExt)) {
        return true;
      }
    }
    return false;
  }

  public String getDisplay() {
    return m_sDisplay;
  }

  public String getType() {
    return m_sType;
  }

  public String getDataType() {
    return m_sDataType;
  }

  public String getMimeType() {
    return m_sMimeType;
  }


  /**
   * Keyed by ApplicationContext and guarded by the synchronized getTypes methods, so each context
   * loads its list once.
   */
  private static Map CACHE = new Hashtable();

  public synchronized static List getTypes() {
    return getTypes(ApplicationContext.Registry.lookup());
  }
  
  public synchronized static List getTypes(ApplicationContext context) {
    List types = (List)CACHE.get(context);
    if (types == null) {
      types = loadTypes(context);
      CACHE.put(context, types);
    }
    return types;
  }

  private static List loadTypes(ApplicationContext context) {
    //
    // Load the system's digitypes file
    //
    Request req = new Request("digifield_get_types_file");
    // The request runs inside the synchronized getTypes, so other callers wait while it is in
    // flight.
    Response response = context.sendRequest(req);
    List lines = response.getList("file");
    // A response without a file list gives the empty list, which is cached too, so no later call
    // retries the request.
    if (lines == null) {
      return Collections.EMPTY_LIST;
    }
    ArrayList types = new ArrayList(lines.size());
    for (Iterator i=lines.iterator(); i.hasNext(); ) {
      String line = (String)i.next();
      types.add(createType(line));
    }
    return Collections.unmodifiableList(types);
  }

  public static DigiType getTypeByType(ApplicationContext context, String sType) {
    if (sType == null) {
      return null;
    }
    List types = getTypes(context);

    

    for (Iterator i=types.iterator(); i.hasNext(); ) {
      DigiType type = (DigiType)i.next();
      if (type.getType().equals(sType)) { // case sensitive
        return type;
      }
    }
    return null;
  }

  public static DigiType getTypeByMimeType(ApplicationContext context, String sMimeType) {
    if (sMimeType == null) {
      return null;
    }
    List types = getTypes(context);
    for (Iterator i=types.iterator(); i.hasNext(); ) {
      DigiType type = (DigiType)i.next();
      if (type.getMimeType().equals(sMimeType)) { // case sensitive
        return type;
      }
    }
    return null;
  }

  public static DigiType getTypeByFilename(ApplicationContext context, String filename) {
    if (filename == null) {
      return null;
    }
    List types = getTypes(context);
    for (Iterator i=types.iterator(); i.hasNext(); ) {
      DigiType type = (DigiType)i.next();
      if (type.extMatches(filename)) { // case insensitive
        return type;
      }
    }
    return null;
  }

}
