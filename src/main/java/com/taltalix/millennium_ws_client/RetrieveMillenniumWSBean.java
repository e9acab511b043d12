/*
 * Loads one process-wide Spring application context from a classpath XML file and hands out its
 * beans by name. The first instance constructed loads the context under a class lock, and later
 * instances reuse it. Lookups go through a replaceable function, which tests swap with
 * supplyBeansUsing so that no context is loaded.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.taltalix.AppContext;
import com.taltalix.pccircapp;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RetrieveMillenniumWSBean
{
    // note -- appContext is a singleton
    private static ApplicationContext appContext = null;

    private static String MILLENNIUM_WS_APP_CONTEXT_PATH = "com/taltalix/millennium_ws_client/applicationContext.xml";

    private static Logger logger = Logger.getLogger(RetrieveMillenniumWSBean.class);

    public static void setContextPath(String newPath)
    {
        // Only takes effect if called before the first instance is constructed, since the context
        // is loaded once.
        MILLENNIUM_WS_APP_CONTEXT_PATH = newPath;
    }

     public RetrieveMillenniumWSBean()
     {
         synchronized (RetrieveMillenniumWSBean.class)
         {
             if (appContext == null)
             {
            	 initialize();
             }
         }
    }

    public void initialize()
    {
        // Skips loading entirely while a test supplier is installed, which leaves appContext null.
        if (beanSupplier != defaultBeanSupplier) {
            // Replaced application context with a test implementation that supplies beans
            return;
        }

        if (AppContext.isInitialized())
        {
            AppContext iiiAppContext = AppContext.getAppContext();

            // The offline circulation program gets no context, so every default lookup returns
            // null.
            if (pccircapp.OFFLINECIRC.equals(iiiAppContext.getProgramName()))
            {
                System.out.println("dataservice connections are not available to " + pccircapp.OFFLINECIRC);
                return;
            }
        }

        try
        {
            // instantiate and prepare the bean factory
            System.out.println("open " + MILLENNIUM_WS_APP_CONTEXT_PATH);
            ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                    MILLENNIUM_WS_APP_CONTEXT_PATH);
            // Makes the context close when the JVM shuts down.
            context.registerShutdownHook();
            appContext = context;
            System.out.println("appContext = " + appContext);
        }
        catch (BeansException e)
        {
            System.out.println("catching exception");
            System.out.println(e.getMessage());
            logger.error(e.getMessage(), e);

            // Only the web skin treats a load failure as fatal; elsewhere appContext stays null,
            // and later lookups log an error and return null.
            if (AppContext.isWebSkin())
            {
                new Exception().printStackTrace();
                throw new RuntimeException("Failed to load Spring context");
            }
        }
    }

    public synchronized Object findBeanByName(String beanname)
    {
        // The lock is per instance, so it orders calls on one instance only.
        return beanSupplier.apply(beanname);
    }

    private final static Function<String, Object> defaultBeanSupplier = new Function<String, Object>() {
        @Override
        public Object apply(String name) {
            System.out.println("Loading bean " + name);
            if (appContext == null)
            {
                System.out.println("appContext was not initialized correctly");
                logger.error("appContext was not initialized correctly");
                return null;
            }
            return appContext.getBean(name);
        }
    };

    private static Function<String, Object> beanSupplier = defaultBeanSupplier;

    @VisibleForTesting
    static void supplyBeansUsing(Function<String, Object> supplier) {
        // Passing null restores the default lookup backed by the context.
        beanSupplier = supplier != null ? supplier : defaultBeanSupplier;
    }

    synchronized ApplicationContext getApplicationContext() {
        return appContext;
    }
}
