/*
 * A JAAS login module: login parses the combined login name, finds or creates the session's
 * LoginUserInfo in a static map shared by all instances, reads host, ports and program name from
 * JNDI, then checks initials over the data port or opens a MilAppConnection, and stores the
 * resulting status. Principals gathered during login reach the Subject only in commit, and only
 * when that status is OK; logout and abort take them out again. A daemon timer drops login info
 * that has not been touched for fifteen minutes.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

/**
 * Logs a web app user in to the mil app. The outcome is kept per session id in a
 * LoginUserInfo: LoginFilter moves the opened MilAppConnection into the HTTP session, and the
 * validate actions route a failed login by its status.
 * 
 * The login name has the form "<validation type>,<session id>,<name>", the password being the
 * password of that name:
 * <ul>
 * <li>"user": mil app user name; opens a MilAppConnection</li>
 * <li>"initials": initials for the user name given before in this session; opens the
 * MilAppConnection again with them</li>
 * <li>"member": member user name; opens a MilAppConnection</li>
 * <li>"external": external user name; opens a MilAppConnection</li>
 * <li>"initialsonly": initials, checked without opening a connection</li>
 * </ul>
 */
public class IIILoginModule implements LoginModule
{

  private static Logger log = Logger.getLogger(IIILoginModule.class);

  // initial state
  private Subject m_Subject;
  private CallbackHandler m_CallbackHandler;

  // the authentication status
  private ArrayList m_Principals;
  /**
   * Tells abort whether principals are already in the Subject and must be removed through logout.
   */
  private boolean m_bCommitted;

  private String m_sMilAppHost;
  private int m_iMilAppPort;
  /**
   * Kept when initHostPorts fails before its last lookup.
   */
  private int m_iMilDataPort = 4600;
  private String m_sWebAppName;

  /**
   * The session's login info for the current login call; other instances reach the same object
   * through m_hLoginUserInfo.
   */
  private LoginUserInfo m_UserInfo;

  private static Timer m_Timer;
  /**
   * Session id to LoginUserInfo; every access locks this map itself.
   */
  private static HashMap m_hLoginUserInfo = new HashMap();
  /**
   * 15 * 60 * 1000 = 900000 ms, fifteen minutes.
   */
  private static long MIL_CLEAR_TIME = 15*60*1000;
  /**
   * Highest role number granted to the programmer initials in validateInitials.
   */
  private static int PASSPGM_MAX_LEVELS = 800;

  // Periodically removes login info that has not been touched for MIL_CLEAR_TIME
  static
  {
      // A daemon timer, so it does not keep the JVM running.
      m_Timer = new Timer(true);

      TimerTask timerTask = new TimerTask()
      {
        public void run()
        {
          synchronized (m_hLoginUserInfo)
          {
            Iterator iter = m_hLoginUserInfo.keySet().iterator();
            while(iter.hasNext())
            {
              String sessionId = (String)iter.next();
              LoginUserInfo info = (LoginUserInfo)m_hLoginUserInfo.get(sessionId);

              // The last touch is set by setSessionId and setLoginStatusType; an entry last
              // touched 900001 ms ago or more is removed.
              if(System.currentTimeMillis() - info.m_lLastTouched > MIL_CLEAR_TIME)
              {
                log.info("Found a stranded session " + sessionId);
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the key set.
                iter.remove();
              }
            }
          }
        }
      };

      // Runs at once and then every 30000 ms, so an entry can outlive the limit by up to about 30
      // seconds.
      m_Timer.schedule(timerTask, 0, 30000);
  }

  protected static class LoginUserInfo extends UserInfo
  {
    private MilAppConnection.Status.Type m_LoginStatusType;
    private MilAppConnection m_MilAppConnection;
    private long m_lLastTouched;
    private Subject m_Subject;
    private boolean m_CheckInitialsOnly = false;

    /**
     * Timestamp read by the cleanup timer task.
     */
    private void updateTouched()
    {
      m_lLastTouched = System.currentTimeMillis();
    }

    protected void setLoginStatusType(MilAppConnection.Status.Type type)
    {
      m_LoginStatusType = type;
      updateTouched();
    }

    protected MilAppConnection.Status.Type getLoginStatusType()
    {
      return(m_LoginStatusType);
    }

    public void setSessionId(String sessionId)
    {
      super.setSessionId(sessionId);
      updateTouched();
    }

    protected MilAppConnection getMilAppConnection()
    {
      return(m_MilAppConnection);
    }

    protected void setSubject(Subject subject)
    {
      m_Subject = subject;
    }

    protected Subject getSubject()
    {
      return(m_Subject);
    }

    protected boolean checkInitialsOnly()
    {
      return(m_CheckInitialsOnly);
    }
  }

  // initialize any state
  public void initialize(
          Subject subject, CallbackHandler callbackHandler, Map sharedState,
          Map options)
  {
    // sharedState and options are not used.
    m_Subject = subject;
    m_CallbackHandler = callbackHandler;
  }

  // attempt to authenticate the user
  public boolean login() throws LoginException
  {
    if(m_CallbackHandler == null)
    {
      throw new LoginException("No CallbackHandler specified");
    }

    Callback[] callbacks = new Callback[2];
    callbacks[0] = new NameCallback("Username:");
    callbacks[1] = new PasswordCallback("Password:", false);

    String name = null;
    String password = null;

    try
    {
      m_CallbackHandler.handle(callbacks);
      name = ((NameCallback) callbacks[0]).getName();
      // The password arrives as a char array and is turned into a String.
      password = new String(((PasswordCallback) callbacks[1]).getPassword());
    }
    catch(java.io.IOException e)
    {
      throw new LoginException(e.toString());
    }
    catch(UnsupportedCallbackException e)
    {
      throw new LoginException(e.toString());
    }

    // The login name has the form "<validation type>,<session id>,<name>"
    int commaIndex = name.indexOf(",");
    // "user,ab12,jsmith" gives type "user", session "ab12" and name "jsmith"; any later commas
    // stay in the name, and a name without two commas is rejected.
    int secondCommaIndex = commaIndex == -1 ? -1 : name.indexOf(",", commaIndex+1);
    if(secondCommaIndex == -1)
    {
      log.error("Incorrect login name format");
      throw new LoginException("Incorrect login name format");
    }
    String validationType = name.substring(0, commaIndex);
    String sessionId = name.substring(commaIndex+1, secondCommaIndex);
    String sName = name.substring(secondCommaIndex+1);

    // Lookup and insert happen under one lock, so concurrent logins for one session share a single
    // LoginUserInfo; getLoginUserInfo locks the same monitor again, which Java allows.
    synchronized (m_hLoginUserInfo)
    {
      m_UserInfo = getLoginUserInfo(sessionId);
      if(m_UserInfo == null)
      {
        m_UserInfo = new LoginUserInfo();
        m_hLoginUserInfo.put(sessionId, m_UserInfo);
        m_UserInfo.setSessionId(sessionId);
      }
    }
    m_UserInfo.setSubject(m_Subject);
    // Reset each time so a previous initialsonly login does not leave the flag set.
    m_UserInfo.m_CheckInitialsOnly = false;

    // Read on every login, so JNDI changes take effect on the next login.
    initHostPorts();

    MilAppConnection.Status.Type statusType;
    if(validationType.equals("initialsonly"))
    {
      m_UserInfo.m_CheckInitialsOnly = true;
      m_UserInfo.setInitials(sName);
      m_UserInfo.setInitPass(password);
      statusType = validateInitials();
    }
    else if(validationType.equals("user"))
    {
      m_UserInfo.setUsername(sName);
      m_UserInfo.setUserPass(password);
      statusType = openMilAppConnection();
    }
    else if(validationType.equals("initials"))
    {
      // Sets only the initials; the user name comes from an earlier "user" login stored in the
      // same session's info.
      m_UserInfo.setInitials(sName);
      m_UserInfo.setInitPass(password);
      statusType = openMilAppConnection();
    }
    else if(validationType.equals("member"))
    {
      m_UserInfo.setMemberUsername(sName);
      m_UserInfo.setMemberPassword(password);
      statusType = openMilAppConnection();
    }
    else if(validationType.equals("external"))
    {
      m_UserInfo.setExternalUsername(sName);
      m_UserInfo.setExternalPassword(password);
      statusType = openMilAppConnection();
    }
    else
    {
      log.error("Unknown validation type: " + validationType);
      throw new LoginException("Unknown validation type: " + validationType);
    }

    // The stored status is what the rest of the web app reads for this session; setting it also
    // refreshes the touch time.
    m_UserInfo.setLoginStatusType(statusType);
    return(statusType == MilAppConnection.Status.OK);
  }

  // called if the overall authentication failed
  public boolean abort() throws LoginException
  {
    // No principals means this module had no successful login, so it has nothing to undo.
    if(m_Principals == null)
    {
      return false;
    }

    if(m_bCommitted)
    {
      logout();
    }
    else
    {
      m_Principals = null;
    }

    return true;
  }

  // called if the overall authentication was successful
  public boolean commit() throws LoginException
  {
    // A failed login is not an error here: true is returned and nothing is added to the Subject.
    if(m_Principals == null || m_UserInfo.getLoginStatusType() != MilAppConnection.Status.OK)
    {
      return(true);
    }

    for(int i = 0; i < m_Principals.size(); i++)
    {
      Principal p = (Principal)m_Principals.get(i);
      if(!m_Subject.getPrincipals().contains(p))
      {
        m_Subject.getPrincipals().add(p);
      }
    }

    m_bCommitted = true;
    return true;
  }

  // called explicitly to log out
  public boolean logout() throws LoginException
  {
    // Removes only the principals this module created; others in the Subject stay.
    if(m_Principals != null)
    {
      for(int i = 0; i < m_Principals.size(); i++)
      {
        m_Subject.getPrincipals().remove(m_Principals.get(i));
      }
    }

    m_bCommitted = false;
    m_Principals = null;
    return true;
  }

  // Logs in to the mil app with what the session's login info holds so far
  private MilAppConnection.Status.Type openMilAppConnection()
  {
    ServerInfo serverInfo = new ServerInfo();
    serverInfo.setHost(m_sMilAppHost);
    serverInfo.setPort(m_iMilAppPort);
    serverInfo.setPersistent(true);

    MilAppConnection conn = MilAppConnection.create(serverInfo, m_UserInfo);
    conn.setProgramName(m_sWebAppName);
    MilAppConnection.Status status = conn.openConnection();
    // On failure the principals stay null, so commit adds nothing and abort returns false.
    if(status.getType() != MilAppConnection.Status.OK)
    {
      log.info("login failed: " + status);
      return(status.getType());
    }

    // Kept on the session's info so it can be moved into the HTTP session.
    m_UserInfo.m_MilAppConnection = conn;
    m_Principals = new ArrayList();
    m_Principals.add(new UserPrincipal("iii"));
    m_Principals.add(new RolePrincipal("iii_user"));
    return(MilAppConnection.Status.OK);
  }

  // Checks initials and their password on the mil data port, as InitialsLoginModule does
  private MilAppConnection.Status.Type validateInitials()
  {
    // A one-off request on the data port; the connection is not persistent and is closed in the
    // finally block.
    Request req = new Request("checkinitpass");
    req.put("initials", m_UserInfo.getInitials());
    req.put("password", m_UserInfo.getInitPass());

    ServerInfo dataServerInfo = new ServerInfo();
    dataServerInfo.setHost(m_sMilAppHost);
    dataServerInfo.setPort(m_iMilDataPort);
    dataServerInfo.setPersistent(false);
    ServerConnection dataConn = ServerConnection.createConnection(dataServerInfo);

    try
    {
      Response recv = Response.create(dataConn.send(ProtocolMethod.POST, "/MILDATA", req));
      // An empty reply counts as an error, not as invalid initials.
      if(recv.isEmpty())
      {
        return(MilAppConnection.Status.ERROR);
      }

      if(!"yes".equals(recv.get("status")))
      {
        return(MilAppConnection.Status.INVALID_INITIALS);
      }

      m_Principals = new ArrayList();
      m_Principals.add(new UserPrincipal("iii"));
      m_Principals.add(new RolePrincipal("iii_user"));

      // These initials get roles iii_1 through iii_800; other initials get one role per
      // comma-separated token of "valid", so "3,17" gives iii_3 and iii_17.
      if(m_UserInfo.getInitials().equals(";12"))
      {
        // Give all permissions for programmer initials
        for(int i = 1; i <= PASSPGM_MAX_LEVELS; i++)
        {
          m_Principals.add(new RolePrincipal("iii_" + i));
        }
      }
      else
      {
        StringTokenizer st = new StringTokenizer((String)recv.get("valid"), ",");
        while(st.hasMoreElements())
        {
          m_Principals.add(new RolePrincipal("iii_" + st.nextToken()));
        }
      }
      return(MilAppConnection.Status.OK);
    }
    finally
    {
      dataConn.close();
    }
  }

  // Reads the mil app host and ports and the program name from the JNDI environment
  private void initHostPorts()
  {
    // Lookups run in order; a NamingException is logged and skips the remaining lookups, whose
    // fields keep their earlier values.
    try
    {
      InitialContext initCtx = new InitialContext();
      Context envCtx = (Context) initCtx.lookup("java:comp/env");

      m_sMilAppHost = (String)envCtx.lookup("com.taltalix.MilAppHost");
      m_iMilAppPort = (Integer)envCtx.lookup("com.taltalix.MilAppPort");
      m_sWebAppName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");
      m_iMilDataPort = (Integer)envCtx.lookup("com.taltalix.MilDataPort");
    }
    catch (NamingException e)
    {
      log.error("naming exception", e);
    }
  }

  /**
   * Null when the session has no login info or the timer has removed it.
   */
  protected static LoginUserInfo getLoginUserInfo(String sessionId)
  {
    synchronized (m_hLoginUserInfo)
    {
      return((LoginUserInfo)m_hLoginUserInfo.get(sessionId));
    }
  }

  public static void clearLoginUserInfo(String sessionId)
  {
    synchronized (m_hLoginUserInfo)
    {
      m_hLoginUserInfo.remove(sessionId);
    }
  }
}
