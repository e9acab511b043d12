/*
 * Starts the offline circulation client from the command line. main initializes the application
 * context, then parses key=value arguments into server settings, then builds and starts the pccirc
 * panel. getArgs must run before the milstring proxy is created, because the proxy reads the
 * language extension that getArgs stores in a static field.
 */
package com.taltalix;

import java.util.Hashtable;

public class pccircapp
{
 public static String OFFLINECIRC = "offlinecirc";
 
 public pccircapp()
 {
 }

 public static void main(String[] args)
 {
  // Context initialization comes first so that getArgs can fetch the shared AppContext to record
  // the server address and ports.
  AppContext.initialize(OFFLINECIRC);
  
  
  pccircapp app = new pccircapp();
  if (app.getArgs(args))
  {
   // getLangExt returns null until getArgs has set it; once getArgs succeeds it holds at least
   // "eng".
   milstring.PROXY = new milstring.OfflineProxy(getLangExt());
   System.out.print("Running" );
   System.out.print(".");
   pccirc panel = new pccirc();
   System.out.print(".");
   panel.init();
   System.out.print(".");
   panel.start();
  }
 }

 public static String getLangExt()
 {
  return m_sLangExt;
 }

 /**
  * These static settings are filled by getArgs; each one falls back to a default when its key is
  * absent from the arguments.
  */
 private static String m_sPort;
 private static String m_sDataPort;
 private static String m_sLangExt;

 public void prepareForGc()
 {
 }

 public void showUsage()
 {
  System.out.println("usage:java pccircapp [options]");
  System.out.println("\tip=[IP Address]");
  System.out.println("\tport=[connect port] default is 2000");
  System.out.println("\tdataport=[mildata port] default is 4600");
  System.out.println("  lang=language abbreviation ( default = eng )");
 }

 public boolean getArgs(String[] args)
 {
  boolean bLocal = false;
  // With no arguments the process prints the usage text and exits instead of starting.
  if (args.length == 0)
  {
   showUsage();
   System.exit(0);
   return false;
  }
  Hashtable ht = parseArgs(args);

  String sIp = (String)ht.get("ip");
  if (sIp == null)
  {
   System.out.println("no IP address selected. Exiting...");
   System.exit(0);
   return false;
  }

  m_sPort = (String)ht.get("port");
  m_sDataPort = (String)ht.get("dataport");
  m_sLangExt = (String)ht.get("lang");

  if (m_sPort == null)
   m_sPort = "2000";
  if (m_sDataPort == null)
   m_sDataPort = "4600";
  if (m_sLangExt == null)
   m_sLangExt ="eng";

  AppContext appContext = AppContext.getAppContext();
  appContext.setServerIP(sIp);
  // Integer.parseInt throws NumberFormatException for a non-numeric value such as port=abc, which
  // ends startup.
  appContext.setServerPort(Integer.parseInt(m_sPort));
  appContext.setDataPort(Integer.parseInt(m_sDataPort));
  appContext.setServerID("PCCirc Application");
  
  return true;
 }

 public Hashtable parseArgs(String[] args)
 {
  int nIndex = 0;
  String sElement = "";
  Hashtable ht = new Hashtable();
  for (int i=0; i < args.length; i++)
  {
   sElement = args[i];
   // Only the first '=' splits, so "ip=a=b" gives key "ip" and value "a=b". Arguments without '='
   // are ignored, and a repeated key keeps its last value.
   nIndex = sElement.indexOf('=');
   if (nIndex >= 0)
   {
    String sKey = sElement.substring(0, nIndex);
    String sValue = sElement.substring(nIndex + 1);
    ht.put(sKey, sValue);
   }
  }
  return ht;
 }
}
