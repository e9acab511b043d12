/*
 * Loads a Spring context from the classpath once per class and takes a TransManager and a
 * data-service URI from it for each instance. checkLogin looks up a translator by user name
 * through that manager and compares the entered password with the stored one. All instances share
 * the context, but each keeps its own manager, which setTransManager can replace.
 */
package com.taltalix.webapps.trans;

import com.taltalix.logging.LoggerFactory;
import com.taltalix.security.PwCompare;
import com.taltalix.trans.TransManager;
import com.taltalix.trans.Translator;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DsAccess {

    private TransManager m_transManager;
    private String m_DataserviceURI;
    /**
     * Created lazily by the first instance and then shared by all; it stays null for as long as
     * loading keeps failing.
     */
    private static ApplicationContext s_appContext;

    private Logger m_Logger = LoggerFactory.getInstance().getAppLogger();

    public DsAccess() {
        this.init();
    }

    private void init() {
        ApplicationContext appContext = null;
        // The class lock makes concurrent constructors build the context at most once; copying it
        // to a local lets the rest of init run outside the lock.
        synchronized (DsAccess.class) {
            if (s_appContext == null) {
                try {
                    s_appContext = new ClassPathXmlApplicationContext(
                            "com/taltalix/webapps/trans/applicationContext.xml");
                } catch (Exception e) {
                        System.out.println(e.getMessage());
                }
            }
            appContext = s_appContext;
        }

        // in case the applicationContext is broken or something ..
        if (appContext == null) {
            System.out.println("AppContext is null.");
            this.m_Logger.error("AppContext is null.");
            // Leaves both fields null; checkLogin then fails inside its try and returns false.
            return;
        }

        this.m_transManager = (TransManager)appContext.getBean("transManager");
        if (this.m_transManager == null) {
            this.m_Logger.error("The transManager bean couldn't be initialized");
        }

        this.m_DataserviceURI = (String)appContext.getBean("transDataserviceURI");
        if (this.m_DataserviceURI == null) {
            this.m_Logger.error("The dataserviceURI bean couldn't be initialized");
        }
     }

    public static void main(String[] args) throws Exception {
          // Builds one instance so that context loading can be exercised from the command line.
          new DsAccess();
    }

    public boolean checkLogin(String userName, String enteredPasswd) {
        try {
            // A missing manager or a null translator throws a NullPointerException that the catch
            // below turns into false, so any lookup failure reads as a rejected login.
            Translator translator = this.getTransManager().loadTranslatorByUsername(userName);
            String passwd = translator.getPassword();
            return PwCompare.matches(enteredPasswd, passwd);
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return false;
    }

      public TransManager getTransManager(){
        return m_transManager;
      }

      public void setTransManager(TransManager manager){
         m_transManager = manager;
      }
}
