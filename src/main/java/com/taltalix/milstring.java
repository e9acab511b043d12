/*
 * Provides translated UI strings for one language, built on the inherited string table. Instances
 * are loaded through a proxy by ResourceManager and cached per language in a static table, and the
 * no-argument getInstance keeps one shared instance. Each lookup goes through translateRaw, which
 * returns blank keys as they are, applies an optional prefix mode set by a system property, and
 * substitutes the system type before consulting the table. Keys the table misses are recorded as
 * "key=value" lines in a per-instance list, which saveMissingStringsToServer posts to the server.
 * A '&' in a translation marks the mnemonic character: getMnemonic reads it and getString strips
 * it.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.AbstractStringsResource;
import com.taltalix.resources.MessageKey;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class milstring extends AbstractStringsResource
  implements Resource
{
  //
  // static data members
  //
  private static boolean USE_I18N_PREFIX = false;
  private static String I18N_PREFIX = "";
    static
    {
        // A non-empty com.taltalix.i18nvis property switches every lookup to prefix+key with no table
        // lookup. For example, prefix "X:" and key "Save" give "X:Save".
        Object value = System.getProperty("com.taltalix.i18nvis");
        if(value != null && value.toString().length() > 0)
        {
            I18N_PREFIX = value.toString();
            USE_I18N_PREFIX=true;
        }
    }



  /**
   * Default proxy with no language of its own, so its getLanguage falls back to the inherited
   * proxy language.
   */
  public static Resource.Proxy PROXY = new MilstringProxy();

  /**
   * Maps a language code to its loaded instance. Hashtable makes single get and put calls
   * synchronized, but the check-then-load sequence in getInstance(Proxy) relies on that method's
   * class lock.
   */
  private static Map m_Cache = new Hashtable(5);

  /**
   * Read once at class load; when true, handleMissingKey also prints each miss and adds it to the
   * event log.
   */
  private final static boolean logEvent = mildebug.isDebugMode("eventlog");

  //
  // store the current language instance in a static variable
  //
  private static milstring m_Instance = null;

  //
  // private data members
  //
  private List m_MissingStrings = new java.util.ArrayList();

  //
  // constructors
  //
  private milstring(Map entries)
  {
    super(entries);
  }

  /**
   * Fills the shared instance from the default proxy on the first call only. Later calls return
   * whatever instance is stored, which setInstance can replace.
   */
  public synchronized static milstring getInstance()
  {
    if(m_Instance == null)
    {
      m_Instance = getInstance(PROXY);
    }

    return m_Instance;
  }

  public static void setInstance(milstring ms)
  {
    m_Instance = ms;
  }

  //
  // static methods
  //
  public synchronized static milstring getInstance(String sLanguage)
  {
    return getInstance(new MilstringProxy(sLanguage));
  }

  /**
   * Loads through ResourceManager only when the cache has no entry for the proxy's language, then
   * caches the result under that language.
   */
  private synchronized static milstring getInstance(Resource.Proxy proxy)
  {
      String sLanguage = proxy.getLanguage();
      milstring ms = (milstring)m_Cache.get(sLanguage);
      
      if(ms == null)
      {
          ms = (milstring)ResourceManager.getInstance().load(proxy);
          m_Cache.put(sLanguage, ms);
      }

      return ms;
  }

  //
  // inherited methods
  //
  public boolean allowsCaching()
  {
    // Tells the resource layer that this table may be cached.
    return true;
  }

  //
  // public methods
  //
  public synchronized void addStrings(Map newEntries)
  {
    // Locked on the instance so that concurrent additions to the table do not interleave.
    addAll(newEntries);
  }

  /**
   * The translation of a message key: value() gives the text as getString does, format(args)
   * fills its %0, %1... places with args.
   */
  public Message getMessage(MessageKey key)
  {
    return new Message(key);
  }

  /**
   * A message key looked up in this string table.
   */
  public final class Message
  {
    private final MessageKey m_Key;

    private Message(MessageKey key)
    {
      m_Key = key;
    }

    public String value()
    {
      return getString(m_Key.id());
    }

    public String format(Object ... args)
    {
      return formatRaw(value(), args);
    }

    public String toString()
    {
      return value();
    }
  }

  /**
   * Returns null for a null key. A key with no translation (empty result) falls back to the key
   * itself, and only the first '&' is removed, so a translation of "&File" gives "File".
   */
  public String getString(String key)
  {
    if(key == null)
    {
        return null;
    }

    // translate the key
    String value = translateRaw(key);

    if(value.length() == 0)
    {
        value = key;
    }

    value = removeMnemonicIndicator(value);

    return value;
  }

  /**
   * Uses the same fallback as getString but keeps the '&'. For example, "Save &As" gives 'A',
   * while a text with no '&', or with '&' as its last character, gives '\0'.
   */
  public char getMnemonic(String key)
  {
    // translate the key
    String value = translateRaw(key);

    if(value.length() == 0)
    {
        value = key;
    }

    int i = value.indexOf('&');

    if( i >= 0 && i+1 != value.length() )
    {
        // the mnemonic is the character following the '&'
        return value.charAt(i+1);
    }
    else
    {
        return '\0';
    }
  }

  /**
   * Deletes only the first '&', so "a&b&c" becomes "ab&c"; s must not be null.
   */
  public static String removeMnemonicIndicator(String s)
  {
    int i = s.indexOf('&');

    if( i < 0 )
    {
        return s;
    }

    StringBuffer buf = new StringBuffer(s);
    buf.deleteCharAt(i);
    return buf.toString();
  }

  /**
   * Sends the shared instance's missing-string list as a "putstrings" request with the user name
   * and language, and returns the reply map. The list stays locked for the whole post, so
   * handleMissingKey cannot add to it mid-request; the list is not cleared afterwards.
   */
  public static Map saveMissingStringsToServer()
  {
    milstring mStrings = milstring.getInstance();
    milproto mp = new milproto();
    milproto.Request req = new milproto.Request("putstrings");
    req.put("value", "milstrings");
    req.put("username", login.instance().getUsername());
    req.put("language", AppContext.getAppContext().getLanguage());
    Map map;
    synchronized(mStrings.m_MissingStrings)
    {
        req.put("file", mStrings.m_MissingStrings);
        map = mp.sendPost(req);
    }
    return map;
  }

  /**
   * Replaces only the first "$SYSTEM_TYPE" with the registered application context's system type
   * name. The context is looked up only when the marker is present.
   */
  private static String replaceSystemType(String s)
  {
    final int index = s.indexOf("$SYSTEM_TYPE");

    // if no index found, simply return the string
    if(index < 0)
    {
        return s;
    }

    // get the application context so we can get the system type
    ApplicationContext context = ApplicationContext.Registry.lookup();

    String sysType = context.getSystemType().getName();

    // create a string buffer from the string and do the replace
    StringBuffer buf = new StringBuffer(s);
    buf.replace(index, index + "$SYSTEM_TYPE".length(), sysType);

    // return the string
    return buf.toString();
  }



  /**
   * Blank or all-space keys come back unchanged and never reach the inherited lookup. In prefix
   * mode the inherited lookup is skipped for every key.
   */
  protected String translateRaw(String key)
  {
    // if the key is "" or all spaces, return the essentially blank key
    if(key.length() == 0 || key.trim().length() == 0) 
    {
        return key;
    }

      if(USE_I18N_PREFIX)
      {
          StringBuffer buf = new StringBuffer();
          buf.append(I18N_PREFIX);
          buf.append(key);
          return buf.toString();
      }

      // The inherited table is searched with the key after substitution, not with the raw key.
      key = replaceSystemType(key);
      return super.translateRaw(key);
  }

  /**
   * Builds "key=value" once for both the log and the missing list. The list is locked because
   * saveMissingStringsToServer reads it under the same lock. Inherited handling runs last.
   */
  protected void handleMissingKey(String key, String value)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(key);
    buf.append('=');
    buf.append(value);

    if (logEvent)
    {
        System.err.println("Not found in string table: " + buf);
        iiieventlog.getInstance().addInternationalizationEntry(buf.toString());
    }

    synchronized(m_MissingStrings)
    {
        m_MissingStrings.add(buf.toString());
    }

    super.handleMissingKey(key, value);
  }

  //
  // private static inner classes
  //
  private static class MilstringProxy extends Resource.Proxy
  {
    /**
     * A null language means the inherited default language is used.
     */
    private String im_sLanguage;

    private MilstringProxy()
    {
      this(null);
    }

    private MilstringProxy(String sLanguage)
    {
      im_sLanguage = sLanguage;
    }

    public String getLogicalName()
    {
      return "milstrings";
    }

    public String getLocalName()
    {
      return "milstrings.ser";
    }

    public String getLanguage()
    {
      // Falls back to the inherited language when none was given.
      return im_sLanguage != null ? im_sLanguage : super.getLanguage();
    }

    public com.taltalix.resources.Resource download()
    {
      // Loads the entries for the registered application context in this proxy's language.
      Map entries = AbstractStringsResource.loadStrings(AppContext.getRegisteredApplicationContext(), getLanguage());
      return new milstring(entries);
    }
  }

  /**
   * Proxy for a local file named "pccl." plus the language, for example "pccl.de" for "de",
   * resolved against the working directory. The file's lines are passed with '=' to
   * iiiutils.createMap to build the table.
   */
  public static class OfflineProxy extends Resource.Proxy
  {
    private String im_sLanguage;

    public OfflineProxy(String sLanguage)
    {
      im_sLanguage = sLanguage;
    }

    public String getLogicalName()
    {
      return "offlinestrings";
    }

    public String getLocalName()
    {
      return "offlinestrings.ser";
    }

    public String getLanguage()
    {
      return im_sLanguage;
    }

    /**
     * Reads the local language file and returns the Milstring instance.
     * @return
     */
    public com.taltalix.resources.Resource download()
    {
      // A read failure is printed and the lines read before it are still used. A missing file
      // therefore builds a table from no lines.
      List lines = new java.util.ArrayList(100);
      try
        {
          File file = new File("pccl." + getLanguage());
          BufferedReader br = new BufferedReader(new FileReader(file));
          String line;

          while( (line = br.readLine()) != null )
          {
              lines.add(line);
          }
        }
      catch(Exception e)
        {
        System.err.println("The language file could not be read in.");
      }

      return new milstring(iiiutils.createMap(lines, '='));
    }
  }
}
