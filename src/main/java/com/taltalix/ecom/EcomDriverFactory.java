package com.taltalix.ecom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class implements the Factory pattern for EcomDriver objects.
 * It uses a map to cache the instances.
 */
public class EcomDriverFactory 
{
  private static final String ECOM_PACKAGE_NAME = "com.taltalix.ecom";
  private static final Logger log = Logger.getLogger(EcomDriverFactory.class);
  private static final Map driverCache = new HashMap();

  // not instantiable; all access is static
  private EcomDriverFactory() { }

    
  /**
   * Converts the supplied string into form suitable for a
   * class name: converts first letter into upper case.
   * 
   * @param      driverName
   */
  private static String makeDriverClassName(String driverName) {
      
    if (driverName.length() == 1) {
      driverName = driverName.toUpperCase();
    }
    else {        
      driverName = driverName.substring(0, 1).toUpperCase() + 
                   driverName.substring(1); 
    }
      
    return ECOM_PACKAGE_NAME + ".Ecom" + driverName + "Driver";
  }


    
  /**
   * Deallocate all resources held by driver instances (for clean shutdown).
   * @return boolean
   */
  public static synchronized boolean resetAll() {
  	for (Iterator iter = driverCache.values().iterator(); iter.hasNext();) {
  		EcomDriver instance = (EcomDriver) iter.next();
  		instance.reset();
  	}
  	return true;
  }


  /**
   * This method attempts to create an instance of the specified driver type.
   * Construction consists of two steps: creating an object of the class specified
   * by the supplied driver name, then initializing that object with configuration
   * data contained in the supplied map.
   *
   * @param      driverName
   * @param      params
   */
  public static synchronized EcomDriver getInstance(String driverName, Map params) {

    log.debug("In EcomDriverFactory.getInstance(): " + driverName);
      
    // take care of magical (non-)names
    if (driverName == null || driverName.trim().length() == 0) {
      driverName = "Verisign";
    }

    // Make sure we got the class object
    EcomDriver instance = (EcomDriver)driverCache.get(driverName);
    if (instance == null) {
        String className = makeDriverClassName(driverName);
        try {
            Class driverClass = Class.forName(className);
            instance = (EcomDriver)driverClass.newInstance(); 
            driverCache.put(driverName, instance);
        }
        catch (Throwable e) {
           log.fatal("Can't instantiate " + driverName + ": " + e.getMessage());
           e.printStackTrace(System.out);
           return null;
        }
    }
    
    // Always call init() since the params may differ between calls
   try {
      instance.init(params);
      return instance;
   }
   catch (Exception e) {
      log.error("Can't initialize " + driverName + ": " + e.getMessage(), e);
      return null;
   }

 }
}
