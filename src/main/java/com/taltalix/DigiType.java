/*
 * Fetches the list of digital object types from the server with a "digifield_get_types_file"
 * request and parses each pipe-delimited line into a DigiType. The parsed list is cached once per
 * ApplicationContext. Lookups by type name or by filename scan that cached list in order and
 * return the first match, or null.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DigiType
{
  private DigiType(String[] fileExts, String display, String type, String dataType, String mimeType)
    {
        m_fileExts = fileExts;
        m_sDisplay = display;
        m_sType = type;
        m_sDataType = dataType;
        m_sMimeType = mimeType;
    }

    /**
     * Line format is extensions|display|type|dataType|mimeType, and any missing field becomes "".
     * String.split drops trailing empty fields, so "*.txt|Text||" yields only two tokens.
     */
    private static DigiType createType(String s)
    {
        String[] tokens = s.split("\\|");
        int nTokens = tokens.length;
        String sFileExts = (nTokens > 0) ? tokens[0] : "";
        String[] fileExts = sFileExts.split(",");
        for (int i = 0; i < fileExts.length; i++)
        {
           String sFileExt = fileExts[i];
           // Strips a leading "*" so that "*.jpg,*.jpeg" becomes ".jpg" and ".jpeg", the form
           // extMatches compares against.
           if (sFileExt.startsWith("*"))
              fileExts[i] = sFileExt.substring(1);
        }
        String sDisplay = (nTokens > 1) ? tokens[1] : "";
        String sType = (nTokens > 2) ? tokens[2] : "";
        String sDataType = (nTokens > 3) ? tokens[3] : "";
        String sMimeType = (nTokens > 4) ? tokens[4] : "";

        return new DigiType(fileExts, sDisplay, sType, sDataType, sMimeType);
    }

    public String getExtension(int index)
    {
        // An out-of-range index, including any negative one, yields null rather than an exception.
        return (index >= 0 && index < m_fileExts.length) ? m_fileExts[index] : null;
    }

    public boolean extMatches(String sFilename)
    {
        if (sFilename == null || sFilename.length() == 0)
           return false;

        for (int i = 0; i < m_fileExts.length; i++)
        {
           String sFileExt = m_fileExts[i];
           // Only entries beginning with "." are checked, as a case-sensitive suffix: ".txt"
           // matches "notes.txt" but not "NOTES.TXT", and a bare "txt" entry never matches
           // anything.
           if (sFileExt.startsWith("."))
           {
              if (sFilename.endsWith(sFileExt))
                 return true;
           }
        }

        return false;
    }

    public String getDisplay()
    {
        return m_sDisplay;
    }

    public String getType()
    {
        return m_sType;
    }

    public String getDataType()
    {
        return m_sDataType;
    }

    public String getMimeType()
    {
        return m_sMimeType;
     }

    //
    // static interface
    //
    public static synchronized java.util.List getTypes()
    {
        return getTypes(ApplicationContext.Registry.lookup());
    }

    public static synchronized java.util.List getTypes(ApplicationContext context)
    {
        // A result is cached even when it is the empty list, so that context never sends the
        // request again.
        List types = (List)CACHE.get(context);
        if (types == null)
        {
            types = loadTypes(context);
            CACHE.put(context, types);
        }
        return types;
    }

    private static List loadTypes(ApplicationContext context)
    {
        Request req = new Request("digifield_get_types_file");
        Response response = context.sendRequest(req);
        java.util.List lines = response.getList("file");

        // A response with no "file" list produces an empty list rather than null.
        if (lines == null)
        {
           return Collections.EMPTY_LIST;
        }

        ArrayList types = new ArrayList(lines.size());
        Iterator i = lines.iterator();
        while (i.hasNext())
        {
            String line = (String)i.next();
            types.add(createType(line));
        }

        // The list is shared by every caller through CACHE, so it is wrapped to reject
        // modification.
        return Collections.unmodifiableList(types);
    }

    public static DigiType getTypeByType(ApplicationContext context, String sType)
    {
        if (sType == null)
           return null;

        List types = getTypes(context);
        Iterator i = types.iterator();
        while (i.hasNext())
        {
           DigiType type = (DigiType)i.next();
           // The comparison is exact and case-sensitive, and with duplicate type names the
           // earliest line wins.
           if (type.getType().equals(sType))
               return type;
        }

        return null;
    }

    public static DigiType getTypeByFilename(ApplicationContext context, String filename)
    {
        if (filename == null)
           return null;

        List types = getTypes(context);
        Iterator i = types.iterator();
        while (i.hasNext())
        {
           DigiType type = (DigiType)i.next();
           if (type.extMatches(filename))
               return type;
        }

        return null;
    }

    private String[] m_fileExts;
    private String m_sDisplay;
    private String m_sType;
    private String m_sDataType;
    private String m_sMimeType;

    /**
     * Entries are keyed by context and never removed.
     */
    private static Map CACHE = new Hashtable();
}
