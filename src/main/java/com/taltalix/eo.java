package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.Hashtable;
import java.util.Map;

/** extended option class
 * Extended options are kept in a table once they have been fetched.
 */
public class eo
{
	public static String m_sFixString = null;
	public static String m_sVarString = null;

	public static final String NAME = "eo_name";
	public static final String VALUE = "eo_value";
	public static final String DEFAULT = "eo_default";
	public static final String TYPE = "eo_type";
	public static final String FIXSTRING = "fix_string";
	public static final String VARSTRING = "var_string";

	private static Hashtable m_EOTable = new Hashtable();

	private static boolean m_bUsePerm = true;

	/**
	 * This affects only options not yet cached. Cached values are not fetched again.
	 */
	public static void usePerm(boolean bUsePerm)
	{
		m_bUsePerm = bUsePerm;
	}

	public static boolean getEOBoolean(String eo_name, boolean bDefault)
	{
		// Any value other than exactly "true" reads as false.
		return ((String)getEO(eo_name,"b",bDefault ? "true" : "false")).equals("true");
	}

	public static int getEOInt(String name, int dflt)
	{
		int value = dflt;
		String sValue = (String)getEO(name,"l",String.valueOf(dflt));

		try
		{
			// A value that does not parse, such as "abc", falls back to dflt.
			value = Integer.parseInt(sValue);
		}
		catch (NumberFormatException nfe)
		{
		}

		return value;
	}

	public static String getEOString(String eo_name, String eo_default)
	{
		return (String)getEO(eo_name, "s", eo_default);
	}

  /**
   * Get an extended option by name
   *
   */
  public static Object getEO(String eo_name, String eo_type, String eo_default)
  {
  	// The cache is keyed by name only. The first value fetched wins, even for later calls that
  	// pass a different type or default.
  	if (m_EOTable.get(eo_name) == null)
  	{
    		milproto milprotoCon = m_bUsePerm ? milproto.getPermanentConnection() : milproto.getDataConnection();

    		// return the default on null parameters
    		if (eo_name == null || eo_type == null)
      		return eo_default;

    		//protect against null value to send
    		String def = eo_default == null ? "" : eo_default;

    		milproto.Request req = new milproto.Request("get_eo");
    		req.put (NAME, eo_name);
    		req.put (TYPE, eo_type);
    		req.put (DEFAULT, def);

    		Map response = milprotoCon.sendPost (req);

    		// look for errors
    		String sStatus = (String)response.get("status");
    		// Error replies return the default without caching it, so the next call asks the
    		// server again.
    		if (sStatus == null || sStatus.equals("error"))
      		return def;

    		String sValue = (String)response.get(VALUE);

        m_EOTable.put(eo_name, sValue);
	  }

    return m_EOTable.get(eo_name);
  }


  /**
   * Builds the fix and var strings for sending the sum for a given record type
   */
  public static String getSumString(RecordType recType)
  {
    return getSumString (recType.toString ());
  }


  /**
   * Builds the fix and var strings for sending the sum for a given record type
   */
  public static String getSumString(String sRecType)
  {
    milproto milprotoCon = m_bUsePerm ? milproto.getPermanentConnection() : milproto.getDataConnection();

    // These statics are shared and cleared first. A failed or null-type call leaves both null, and
    // concurrent calls overwrite each other.
    m_sFixString = null;
    m_sVarString = null;

    if (sRecType == null)
      return "";

    milproto.Request req = new milproto.Request ("get_sum_string");
    req.put ("rec_type", sRecType);

    Map response = milprotoCon.sendPost(req);

    // look for errors
    String sStatus = (String)response.get ("status");
    if (sStatus == null || sStatus.equals ("error"))
      return "";

    m_sFixString = (String)response.get (FIXSTRING);
    m_sVarString = (String)response.get (VARSTRING);

    return (m_sFixString + m_sVarString);
  }
}
