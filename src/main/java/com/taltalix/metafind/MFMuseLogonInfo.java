/*
 * Holds the account ID, password, host and port used to log on to a Muse server, with plain
 * getters and setters; the only logic is in the constructor, which turns the port text into a
 * number.
 */
package com.taltalix.metafind;

public class MFMuseLogonInfo 
{
  private String m_sAccountID;
  private String m_sAccountPassword;
  private String m_sHost;
  private int m_nPort;

  private static final int DEFAULT_PORT = 8006;

  public MFMuseLogonInfo(String sAccountID, 
                         String sAccountPassword, 
                         String sHost, 
                         String sPort)
  {
    m_sAccountID       = sAccountID;
    m_sAccountPassword = sAccountPassword;
    m_sHost            = sHost;
    // Preset to the default so that a port string Integer.parseInt rejects leaves 8006 in place,
    // e.g. "80x" or null both end up as port 8006.
    m_nPort            = DEFAULT_PORT;

    try
    {
      m_nPort = Integer.parseInt(sPort);
    }
    catch(NumberFormatException nfe)
    {
      System.out.println("BAD PORT: " + sPort + " USING DEFAULT: " + DEFAULT_PORT);
    }

  }

  public String getAccountID()
  {
    return m_sAccountID;
  }

  public void setAccountID(String sAccountID)
  {
    m_sAccountID = sAccountID;
  }

  public String getAccountPassword()
  {
    return m_sAccountPassword;
  }

  public void setAccountPassword(String sAccountPassword)
  {
    m_sAccountPassword = sAccountPassword;
  }

  public String getHost()
  {
    return m_sHost;
  }

  public void setHost(String sHost)
  {
    m_sHost = sHost;
  }

  public int getPort()
  {
    return m_nPort;
  }

  public void setPort(int nPort)
  {
    m_nPort = nPort;
  }

  public static String getVersion() { return "320.1"; }
}
