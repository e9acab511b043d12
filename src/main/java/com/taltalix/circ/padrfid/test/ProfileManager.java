/*
 * Holds every server profile in memory, keyed by name, together with the selected profile's name,
 * and reads and writes them as a properties file in the working directory. The single instance is
 * made on the first getInstance call and loads the file then. Each profile is stored as keys of
 * the form name-setting plus a comma-separated profiles list, and save rewrites the whole file
 * from the map.
 */
package com.taltalix.circ.padrfid.test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProfileManager {
  private static final String	propertiesFilename = "PadRFIDTestClientProfiles.properties";
  private static ProfileManager	instance = null;
  /**
   * Null until something selects a profile; lookups with it return null when no profile has that
   * name.
   */
  private String		selectedProfileName;
  private Map<String, PadRFIDServerInfo> serverInfoMap = new HashMap<String, PadRFIDServerInfo>();
  
  
  private ProfileManager() {
    try {
      load();
    }
    catch (IOException e) {
      // The failure is printed and the map stays empty, since nothing is added until the file has
      // been read.
      e.printStackTrace();
    }
  }


  /**
  * Load profiles from properties file. The profiles are saved as <nobr>"profileName-settingName"</nobr>.
  * @return <code>false</code> if the file doesn't have profiles in it
  */
  public boolean load() throws IOException {
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(propertiesFilename);
    try {
      props.load(in);
    }
    finally {
      in.close();
    }
    // The profiles key lists names joined by commas; profiles=main,spare reads main-host,
    // main-port and the rest, then the same keys for spare.
    String profiles = props.getProperty("profiles");
    if (profiles == null || profiles.length() == 0)
      return false;
    String[] profileName = profiles.split(",");
    for (String name : profileName) {
      PadRFIDServerInfo serverInfo = new PadRFIDServerInfo();
      serverInfo.setHost(props.getProperty(name + "-host"));
      serverInfo.setPort(Integer.parseInt(props.getProperty(name + "-port").trim()));
      serverInfo.setContext(props.getProperty(name + "-context"));
      // Logging is on only for the exact text true; a missing or other value means off.
      serverInfo.setLogging(props.getProperty(name + "-logging") != null && props.getProperty(name + "-logging").equals("true"));
      String value = props.getProperty(name + "-loggerPort");
      // A blank or missing logger port becomes 0, the value that means no logger.
      if (value == null || value.trim().length() == 0)
        serverInfo.setLoggerPort(0);
      else
        serverInfo.setLoggerPort(Integer.parseInt(props.getProperty(name + "-loggerPort").trim()));
      serverInfo.setLogFileName(props.getProperty(name + "-logFileName"));
      serverInfoMap.put(name, serverInfo);
    }
    return true;
  }
  

  public boolean save() throws IOException {
    Properties props = new Properties();
    StringBuilder buf = new StringBuilder();
    boolean first = true;
    // Names are joined in the map's iteration order with commas between them, such as main,spare,
    // so the order can differ from the loaded file.
    for (String name : serverInfoMap.keySet()) {
      if (first)
	first = false;
      else
	buf.append(','); 
      buf.append(name);
    }
    props.setProperty("profiles", buf.toString());
    for (String name : serverInfoMap.keySet()) {
      PadRFIDServerInfo serverInfo = serverInfoMap.get(name);
      props.setProperty(name + "-host", serverInfo.getHost());
      props.setProperty(name + "-port", Integer.toString(serverInfo.getPort()));
      props.setProperty(name + "-context", serverInfo.getContext());
      props.setProperty(name + "-logging", serverInfo.isLogging() ? "true" : "false");
      props.setProperty(name + "-loggerPort", Integer.toString(serverInfo.getLoggerPort()));
      props.setProperty(name + "-logFileName", serverInfo.getLogFileName());
    }
    // The file is rewritten in full from the map, so profiles removed in memory disappear from
    // disk.
    FileOutputStream out = new FileOutputStream(propertiesFilename);
    try {
      props.store(out, "");
    }
    finally {
      out.close();
    }
    return true;
  }
  
  
  public void setSelectedProfileName(String name) {
    selectedProfileName = name;
  }


  /**
  * Gets the currently-selected profile name. Each profile contains information for a server.
  * @return name of the currently-selected profile
  */
  public String getSelectedProfileName() {
    return selectedProfileName;
  }
  
  
  /**
  * Gets information for the currently-selected server. 
  * @return a <code>PadRFIDServerInfo</code> object or null if there isn't one selected
  */
  public PadRFIDServerInfo getSelectedServerInfo() {
    return serverInfoMap.get(selectedProfileName);
  }
  
  
  public String[] getProfileNames() {
    Set<String> names = serverInfoMap.keySet();
    String[] array = new String[names.size()];
    int i = 0;
    for (String name : names )
      array[i++] = name;
    return array;
  }


  /**
   * If writing fails it returns false and the selection still names the removed profile, so
   * getSelectedServerInfo returns null; otherwise the selection moves to a remaining profile, or
   * to an empty name when the map is empty.
   */
  public boolean deleteCurrentProfile() {
    serverInfoMap.remove(selectedProfileName);
    try {
      save();
    }
    catch (IOException e) {
      return false;
    }
    Set<String> names = serverInfoMap.keySet();
    if (names.size() == 0)
      setSelectedProfileName("");
    else
      setSelectedProfileName(names.iterator().next());
    return true;
  }


  public PadRFIDServerInfo createNewProfile(String name) {
    // put replaces any profile already stored under this name with the new empty one.
    setSelectedProfileName(name);
    PadRFIDServerInfo serverInfo = new PadRFIDServerInfo();
    serverInfoMap.put(name, serverInfo);
    return serverInfo;
  }

  
  /**
   * Synchronized so concurrent first calls create and load only one instance.
   */
  public static synchronized ProfileManager getInstance() {
    if (instance == null)
      instance = new ProfileManager();
    return instance;
  }
}
