/*
 * Holds fixed product version strings and answers lookups by short program name from a table
 * filled in a static initializer. Class versions come from a class named ClassVersions, found by
 * reflection at run time. Each reflective failure is turned into a descriptive message string
 * instead of an exception.
 */
package com.taltalix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class version
{
 	public static String MILCIRCVERSION ="6.0";
 	public static String OFFLINECIRCVERSION ="7.0";	
 	
	public static String MILSERVERSION ="4.0";
	public static String MILCATVERSION ="3.0";
	public static String MILACQVERSION ="4.0";
	public static String MILILLVERSION ="1.40";		
	public static String MILMEDIAVERSION ="1.0";
	public static String MILADMINVERSION ="3.0";
	public static String MILERMVERSION ="2.0";
	public static String MILMATCHDATAVERSION =".013";
	public static String MILNRVERSION = "1.0";
	public static String SCHEDULER_VERSION = "0.1";
	public static String SIERRA_VERSION = "1.0";
  
	// internal product versions
	private static final Hashtable m_htVersions = new Hashtable();
  
	/**
	 * Private, so the class is used only through its static members.
	 */
	private version ()
	{
	}
  
  
	static {
		// The table stores the field values as they are at class load, so assigning a new string
		// to a public field later does not change what getVersion returns.
		m_htVersions.put("milcirc",MILCIRCVERSION);
		m_htVersions.put("offlinecircversion",OFFLINECIRCVERSION);
		m_htVersions.put("milser",MILSERVERSION);
		m_htVersions.put("milcat",MILCATVERSION);
		m_htVersions.put("milacq",MILACQVERSION);
		m_htVersions.put("milill",MILILLVERSION);
		m_htVersions.put("milmedia",MILMEDIAVERSION);
		m_htVersions.put("milerm",MILERMVERSION);
		m_htVersions.put("milmatchdata",MILMATCHDATAVERSION);
		m_htVersions.put("milnr",MILNRVERSION);
		m_htVersions.put("milsched",SCHEDULER_VERSION);
		m_htVersions.put("sierra",SIERRA_VERSION);
 	}
  
	// Get the  product version number
  
	public static String getVersion (String programName)
	{
		// Null or unknown names get placeholder text instead of null, so callers can print the
		// result directly. For example, "milcat" gives "3.0" and "xyz" gives "unknown".
		if (programName == null) {
			return "<programeName is null>";
		}

		String sVersion = (String) m_htVersions.get(programName);
		if (sVersion != null) {
			return sVersion;
		}

		return "unknown";
	}
  
	// get class version number
  
	public static String getClassVersion (String className)
	{
		// className must not be null, because it is dereferenced at once.
		int i;
		// Strips the package and any nested-class suffix, e.g. "com.taltalix.varflds$Entry" becomes
		// "varflds".
		if ((i = className.lastIndexOf('.')) > -1) {
			className = className.substring(i + 1);
		}

		if ((i = className.indexOf('$')) > -1) {
			className = className.substring(0, i);
		}
    
    
		String sVersion = null;
		try {
			// ClassVersions is looked up by its simple name in the default package, and getVersion
			// is called as a static method with a null receiver.
			Class clazz = Class.forName("ClassVersions");
			Method m = clazz.getMethod("getVersion",
									   new Class[] {String.class});
			// A return value that is not a String fails this cast and is reported through the
			// ClassCastException branch.
			sVersion = (String)m.invoke(null, new Object[] {className});
		} catch (ClassNotFoundException cnfe) {
			sVersion = "<ClassVersions not found>";
		} catch (NoSuchMethodException nsme) {
			sVersion = "<ClassVersions.getVersion() not found>";
		} catch (IllegalAccessException iae) {
			sVersion = "<ClassVersions.getVersion() not public>";
		} catch (InvocationTargetException ite) {
			sVersion = "<ClassVersions.getVersion() threw exception>";
		} catch (ClassCastException cce) {
			sVersion = "<ClassVersions.getVersion() not return String>";
		} 
  
		return sVersion;
	}

	public static String[] getClassVersions () {
		// The single slot holds an error message if reflection fails, and on success the array is
		// replaced by the one getVersions returns.
		String[] aVersions = new String[1];

		try {
			Class clazz = Class.forName("ClassVersions");
			Method m = clazz.getMethod("getVersions",
									   (Class[])null);
			aVersions = 
			(String [])m.invoke(null, (Object[])null);
		} catch (ClassNotFoundException cnfe) {
			aVersions[0] = "<ClassVersions not found>";
		} catch (NoSuchMethodException nsme) {
			aVersions[0] = "<ClassVersions.getVersion() not found>";
		} catch (IllegalAccessException iae) {
			aVersions[0] = "<ClassVersions.getVersion() not public>";
		} catch (InvocationTargetException ite) {
			aVersions[0] = "<ClassVersions.getVersion() threw exception>";
		} catch (ClassCastException cce) {
			aVersions[0] = "<ClassVersions.getVersion() not return String>";
		} 
		
		return aVersions;
	}

}
