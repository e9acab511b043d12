/*
 * A JAAS login module that checks initials and a password against a remote data server and grants
 * roles from the server's reply. login reads a name of the form type,sessionId,initials and reuses
 * or creates a LoginUserInfo kept in a static map by session id. It then calls validateInitials,
 * which posts the credentials, builds the principals and calls startSession to claim this web
 * app's single current-session slot. commit copies the principals into the Subject, while abort
 * and logout remove them. Both static maps are shared by all module instances and guarded by their
 * own monitors. A daemon timer removes login info that has not been touched for 15 minutes.
 */
package com.taltalix.webapps.logon;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.io.IOException;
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
 * It handles logging in to this particular web app and mil app.  The middle
 * tier that handles this web app is also used by other web apps, so this class
 * must ensure that the same [initials/password] is used for this web app,
 * regardless whether there are other webpapps using the mil server using the
 * same initials.
 * 
 */
public class InitialsLoginModule implements LoginModule
{
  
  /**
   * Assigned in initialize. The static sweep and static helpers log through the same field.
   */
  private static Logger log;
  
  // initial state
  private Subject m_Subject;
  private CallbackHandler m_CallbackHandler;
  private Map m_SharedState;
  private Map m_Options;

  // the authentication status
  private ArrayList m_Principals;
  private boolean m_bCommitted;
  
  private String m_sMilAppHost;
  /**
   * This default is used only until initHostPorts reads the port from JNDI.
   */
  private int m_iMilDataPort = 4600;
  /**
   * This is the web app's program name from JNDI. It is the key of this app's entry in
   * m_hCurrentSession.
   */
  private String m_sWebAppName;

  private LoginUserInfo m_UserInfo;
  private MilAppConnection m_MilAppConnection;

  private static Timer m_Timer;
  /**
   * Maps a session id to its LoginUserInfo. Every access synchronizes on the map itself.
   */
  private static HashMap m_hLoginUserInfo = new HashMap();
  /**
   * 15*60*1000 = 900,000 ms, which is 15 minutes without a touch.
   */
  private static long MIL_CLEAR_TIME = 15*60*1000;
  /**
   * This is the highest role number granted to the ";12" initials, so that login receives iii_1
   * through iii_800.
   */
  private static int PASSPGM_MAX_LEVELS = 800;
  private static String m_sCurrentUserInitials = null;
  private static String m_sCurrentUserIp = null;
  
  // Multiple login names are accepted by each mil server
  // for a particular web app.  We need to keep track of
  // the login names being used for a particular 
  // web app here this list so that they can only be used by one session.
  private static HashMap m_hCurrentSession = new HashMap();
  

  // Periodically removes login info that has not been touched for MIL_CLEAR_TIME
  static
  {
      // The timer is a daemon, so this class never keeps the JVM running.
      m_Timer = new Timer(true);
      
      TimerTask timerTask = new TimerTask()
      {
        public void run() 
        {
          synchronized (m_hLoginUserInfo)
          {
          // Entries are removed through the iterator while the map lock is held. Calling
          // map.remove inside the loop would break the iteration.
          Iterator iter = m_hLoginUserInfo.keySet().iterator();
          while(iter != null && iter.hasNext()) 
          {
            String sessionId = (String)iter.next();
            LoginUserInfo info = (LoginUserInfo)m_hLoginUserInfo.get(sessionId);
            
            long m = System.currentTimeMillis();
            // For example, an entry last touched 960,000 ms ago exceeds 900,000, so it is removed
            // on this run.
            if(m - info.m_lLastTouched > MIL_CLEAR_TIME)
            {
              log.info("Found a stranded session " + sessionId);
              iter.remove();
            }
          }
          }
        }
      };
      
      // The first run is immediate, then runs repeat every 30,000 ms. An untouched entry therefore
      // survives between 15 minutes and 15 minutes 30 seconds.
      m_Timer.schedule(timerTask, 0, 30000);
      
  }

  /**
   * Login state for one session. setSessionId and setLoginStatusType both refresh m_lLastTouched,
   * which the static sweep compares against MIL_CLEAR_TIME.
   */
  protected static class LoginUserInfo extends UserInfo
  {
    private MilAppConnection.Status.Type m_LoginStatusType;
    private MilAppConnection m_MilAppConnection;
    private long m_lLastTouched;
    private Subject m_Subject;
    private boolean m_CheckInitialsOnly = false;
    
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
    
    protected void setSubject(Subject subject)
    {
      m_Subject = subject;
    }
    
    protected Subject getSubject()
    {
      return(m_Subject);
    }
  };

  // initialize any state
  public synchronized void initialize(
          Subject subject, CallbackHandler callbackHandler, Map sharedState,
          Map options)
  {
    // The logger is created lazily on the first initialize and shared by all instances afterwards.
    if(log == null)
    {
      log = Logger.getLogger(InitialsLoginModule.class);
    }
    
    m_Subject = subject;
    m_CallbackHandler = callbackHandler;
    m_SharedState = sharedState;
    m_Options = options;
    
    try
    {
      // The result of the lookup is not kept. A NamingException is only logged, and initialization
      // still completes.
      InitialContext initCtx = new InitialContext();
      Context envCtx = (Context) initCtx.lookup("java:comp/env");
    }
    catch (NamingException e) 
    {
      log.error("naming exception", e);
      System.out.println("naming exception");
    }


  } // end of initialize method


    /**
     * Returns true when this session may hold the web app's slot. It does so when the slot already
     * belongs to this session, which happens with another tab. It also does so when the holder's
     * info has the same initials, in which case the old info is dropped and the slot moves here,
     * or when the slot is empty or its holder's info is gone. For example, if session A holds the
     * slot with initials XY and session B logs in as ZW, the result is false.
     */
    private boolean startSession(String sessionId)
    {
      synchronized (m_hCurrentSession)
      {
   
        String currentId = (String)m_hCurrentSession.get(m_sWebAppName);
        
        if(currentId != null)
        {
          if(currentId.equals(sessionId))
          {
           // Another tab
            return(true);
          }
        }
        
        // When currentId is null, HashMap.get(null) returns null, so an empty slot falls through
        // to the claim below.
        LoginUserInfo currentUser = getLoginUserInfo(currentId);
     
       
        if(currentUser != null && m_UserInfo.getInitials().equals(currentUser.getInitials()))
        {
          // Same user trying to log on again without logging out 
          clearLoginUserInfo(currentId);
          m_hCurrentSession.remove(m_sWebAppName);
          
          m_hCurrentSession.put(m_sWebAppName, sessionId);
          return(true);
        }

      
        // User ist trying to log on but we have no record of the previous 
        //  session.  So save the current one.
        
        if(m_hCurrentSession.get(m_sWebAppName) == null || getLoginUserInfo(currentId) == null)
        {
          m_hCurrentSession.put(m_sWebAppName, sessionId);
          return(true);
        }
      }

      return(false);
    }

  // attempt to authenticate the user's initials
  public boolean login() throws LoginException
  {
    
    // Callbacks are the only source of credentials. A module initialized without a handler cannot
    // log anyone in.
    if(m_CallbackHandler == null)
    {
      throw new LoginException("No CallbackHandler specified");
    }

    Callback[] callbacks = new Callback[2];
    callbacks[0] = new NameCallback("Initials:");
    callbacks[1] = new PasswordCallback("Password:", false);
    
    String initials = null;
    String password = null;

    // retrieve the initials and password

    try
    {
      m_CallbackHandler.handle(callbacks);
      initials = ((NameCallback) callbacks[0]).getName();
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
     
    // The login name has the form "<validation type>,<session id>,<initials>"
    int commaIndex = initials.indexOf(",");
    if(commaIndex == -1)
    {
      throw new LoginException("Incorrect login name format");
    }
    String validationType = initials.substring(0, commaIndex);
    
    // For example, "initialsonly,ABC,XY" gives the type "initialsonly", session id "ABC" and
    // initials "XY". Any further commas stay in the initials.
    int secondCommaIndex = initials.indexOf(",", commaIndex+1);
    if(secondCommaIndex == -1)
    {
      log.error("Incorrect login name format");
      throw new LoginException("Incorrect login name format");
    }
    
    String sessionId = initials.substring(commaIndex+1, secondCommaIndex);
    String userInitials = initials.substring(secondCommaIndex+1);

    // A repeated login in the same session reuses one info entry instead of adding a second.
    m_UserInfo = getLoginUserInfo(sessionId);
    
    if(m_UserInfo == null)
    {
      m_UserInfo = new LoginUserInfo();
      synchronized (m_hLoginUserInfo)
      {
        m_hLoginUserInfo.put(sessionId, m_UserInfo);
      }
      // setSessionId also stamps the touch time, so the new entry is not swept at once.
      m_UserInfo.setSessionId(sessionId);
    }
    
    if(validationType.equals("initialsonly"))
    {
      m_UserInfo.setInitials(userInitials);
      m_UserInfo.setInitPass(password);

      MilAppConnection.Status.Type statusType = validateInitials();
      
      // The stored status is what commit checks. Storing it also refreshes the touch time.
      m_UserInfo.setLoginStatusType(statusType);
      if(statusType != MilAppConnection.Status.OK)
      {
        // Returning false rather than throwing reports a failed check to JAAS without an
        // exception.
        return(false);
      }
      
      return(true);

    }
    else
    {
      log.error("Unkown validation type: " + validationType + " should be initials"); 
      throw new LoginException("Unkown validation type: " + validationType);
    }

  }

  // called if the overall authentication failed
  public boolean abort() throws LoginException
  {
    log.error("aborting login");
    
    // Nothing was granted when no principals were built, so there is nothing to undo.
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
    // Principals exist once the server accepted the credentials, but startSession may still have
    // refused the slot. The status check keeps such a login from gaining roles.
    if(m_Principals == null || m_UserInfo.getLoginStatusType() != MilAppConnection.Status.OK)
    {
      return(true);
    }
    
    for(int i  = 0; i < m_Principals.size(); i++ )
    {
      Principal p = (Principal)m_Principals.get(i);
      if(!m_Subject.getPrincipals().contains(p))
      {
        m_Subject.getPrincipals().add(p);
      }
    }

    // Recording the commit tells abort that it must remove the principals from the Subject through
    // logout.
    m_bCommitted = true;
    return true;
  }

  // called explicitly to log out
  public boolean logout() throws LoginException
  {
    // remove any pre-existing roles
    for(int i = 0; i < m_Principals.size(); i++ )
    {
      Principal p = (Principal)m_Principals.get(i);
      
      m_Subject.getPrincipals().remove(p);
    }
    
    m_bCommitted = false;
    
    // Clearing the list makes a later abort return false without touching the Subject.
    m_Principals = null;
    
    return true;
    
  }
  
  /**
   * Called by InitialsFilter on a login submission. It frees the slot and drops the stored info
   * only when this session holds the slot, so other sessions' logins are left alone.
   */
  public static void clearCurrentLogin(String sessionId)
  {
    synchronized (m_hCurrentSession)
    {
      try
      {
        InitialContext initCtx = new InitialContext();
        Context envCtx = (Context) initCtx.lookup("java:comp/env");
        
        String programName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");

        String currentId = (String)m_hCurrentSession.get(programName);
        
        if(sessionId.equals(currentId))
        {
          clearLoginUserInfo(currentId);
          m_hCurrentSession.remove(programName);
        }
      }
      catch (NamingException e) 
      {
        log.error("naming exception", e);
        System.out.println("naming exception");
      }
    }
       
  }


  /**
   * Every path closes the non-persistent connection: an empty reply, a status other than "yes", a
   * RuntimeException, or success.
   */
  private synchronized MilAppConnection.Status.Type validateInitials()
    throws LoginException
  {
    // The host, program name and port are read again on every validation, before the request is
    // built.
    initHostPorts();
    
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
    if(recv.isEmpty())
    {
      dataConn.close();
      return(MilAppConnection.Status.ERROR);
    }
    
    String status = (String)recv.get("status");

    // Any status other than "yes" is reported as invalid initials, and no principals are built.
    if(!status.equals("yes"))
    {
      dataConn.close();
      return(MilAppConnection.Status.INVALID_INITIALS);
    }
    
    m_Principals = new ArrayList();

    // Every accepted login receives the user principal "iii" and the role "iii_user".
    m_Principals.add(new UserPrincipal("iii"));
    m_Principals.add(new RolePrincipal("iii_user"));
    
    if(m_UserInfo.getInitials().equals(";12"))
    {
      // Give all permissions for programmer initials
      for(int i = 1; i <= PASSPGM_MAX_LEVELS; i++ )
      {
        m_Principals.add(new RolePrincipal("iii_" + i));
      }
    }
    else
    {
      // The "valid" field is a comma list. For example, "3,17" adds the roles iii_3 and iii_17.
      StringTokenizer st = new StringTokenizer((String)recv.get("valid"), ",");
      while(st.hasMoreElements())
      {
        String s = st.nextToken();
        m_Principals.add(new RolePrincipal("iii_" + s));
      }
    }
    }
    catch(RuntimeException e)
    {
      dataConn.close();
      throw e;
    }
    
    dataConn.close();
    // The slot is claimed only after the server has accepted the credentials.
    if(!startSession(m_UserInfo.getSessionId()))
    {
      return(MilAppConnection.Status.ERROR_NOLOGIN);
    }
    
    return(MilAppConnection.Status.OK);
  }

  // Reads the mil app host, program name and data port from the JNDI environment
  private void initHostPorts() 
  {
    try
    {
      InitialContext initCtx = new InitialContext();
      Context envCtx = (Context) initCtx.lookup("java:comp/env");
      
      m_sMilAppHost = (String)envCtx.lookup("com.taltalix.MilAppHost");
      m_sWebAppName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");
      m_iMilDataPort = (Integer)envCtx.lookup("com.taltalix.MilDataPort");
    }
    catch (NamingException e) 
    {
      log.error("naming exception", e);
      System.out.println("naming exception");
    }
  }
  
  /**
   * Returns null for an unknown session id, for a null id, and for entries already removed by the
   * sweep.
   */
  protected static LoginUserInfo getLoginUserInfo(String sessionId)
  {
    synchronized (m_hLoginUserInfo)
    {
      return((LoginUserInfo)m_hLoginUserInfo.get(sessionId));
    }
  }
  
  protected static LoginUserInfo getCurrentUserInfo()
  {
    // Takes m_hCurrentSession first and then m_hLoginUserInfo inside getLoginUserInfo.
    // startSession and clearCurrentLogin use the same order, while the sweep and login take only
    // m_hLoginUserInfo.
    synchronized (m_hCurrentSession)
    {
      try
      {
        InitialContext initCtx = new InitialContext();
        Context envCtx = (Context) initCtx.lookup("java:comp/env");
        
        String programName = (String)envCtx.lookup("com.taltalix.WebAppProgramName");

        String currentId = (String)m_hCurrentSession.get(programName);

        return(getLoginUserInfo(currentId));
      }
      catch (NamingException e) 
      {
        log.error("naming exception", e);
        System.out.println("naming exception");
      }
    }
      
    return(null);
  }
  
  /**
   * Removes only the login info. A slot in m_hCurrentSession that points at this session is left
   * in place.
   */
  public static void clearLoginUserInfo(String sessionId)
  {
    synchronized (m_hLoginUserInfo)
    {
      m_hLoginUserInfo.remove(sessionId);
    }
  }
  
  /**
   * Refreshing the touch time keeps the entry from the sweep. It returns false when no info
   * exists, for example after the sweep has already removed it.
   */
  public static boolean touchLoginUserInfo(String sessionId)
  {
    LoginUserInfo info = getLoginUserInfo(sessionId);
    
    if(info != null)
    {
      info.updateTouched();
      return(true);
    }
    
    return(false);
  }

}
