/*
 * Resolves, for an application code, the skin key constants that name its resource root directory,
 * resource directory and resource prefix, plus their local counterparts. Each of the six methods
 * builds a class name from the app code, loads that class by reflection and reads one static field
 * of a fixed name. If the app is null, or any step fails (unknown class, absent field, wrong
 * type), it prints the error to standard output and returns the same-named constant of the encore
 * SkinKeyConstant. The methods share no state and can be called in any order.
 */
package com.taltalix.suite;

import com.taltalix.suite.apps.encore.SkinKeyConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;

import java.lang.reflect.Field;

/**
 * <p>
 * The application code is passed in, and the matching SkinKeyConstant class under the parent package
 * is looked up by reflection to get the appropriate resource key...and if it doesn't find it it returns
 * the encore one
 * </p>
 */
public class SuiteContextLookupUtil {
	
	/**
	 * Class name example: app "encore" gives com.taltalix.suite.apps.encore.SkinKeyConstant. The app
	 * code is used as given, so its case must match the package name.
	 */
	private static final String PARENT_PACKAGE_NAME = "com.taltalix.suite.apps";
	private static final String CONCRETE_CLASS_NAME = "SkinKeyConstant";
	
	/**
	 * Returns the static RESOURCE_ROOT_DIR of the app's class; a null app skips reflection and
	 * goes straight to the default.
	 */
	public static AbstractSkinKeyConstant getResourceRootDir(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		// Class.forName also initializes the class, so its static fields are set before
	    		// the read below.
	    		forName = Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("RESOURCE_ROOT_DIR");
	    	    // Allows reading a non-public field; get(null) works only because the field is
	    	    // static, otherwise the resulting exception is caught below.
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    // Failures are only printed, never rethrown, so callers always get a non-exception
	    	    // result from the default below.
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    // An unknown or misspelled app code therefore yields encore's key rather than an error.
	    return SkinKeyConstant.RESOURCE_ROOT_DIR;
	    
	}
	/**
	 * Same lookup as getResourceRootDir, but reads RESOURCE_DIR.
	 */
	public static AbstractSkinKeyConstant getResourceDir(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		forName= Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("RESOURCE_DIR");
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    return SkinKeyConstant.RESOURCE_DIR;
	    
	}
	/**
	 * Same lookup, reading RESOURCE_PREFIX.
	 */
	public static AbstractSkinKeyConstant getResourcePrefix(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		forName= Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("RESOURCE_PREFIX");
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    return SkinKeyConstant.RESOURCE_PREFIX;
	    
	}
	
	/**
	 * Same lookup, reading LOCAL_RESOURCE_ROOT_DIR.
	 */
	public static AbstractSkinKeyConstant getLocalResourceRootDir(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		forName= Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("LOCAL_RESOURCE_ROOT_DIR");
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    return SkinKeyConstant.LOCAL_RESOURCE_ROOT_DIR;
	    
	}
	
	/**
	 * Same lookup, reading LOCAL_RESOURCE_DIR.
	 */
	public static AbstractSkinKeyConstant getLocalResourceDir(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		forName= Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("LOCAL_RESOURCE_DIR");
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    return SkinKeyConstant.LOCAL_RESOURCE_DIR;
	    
	}
	/**
	 * Same lookup, reading LOCAL_RESOURCE_PREFIX.
	 */
	public static AbstractSkinKeyConstant getLocalResourcePrefix(String app) {
	    Class<?> forName = null;
	    if (app != null) {
	    	try {
	    		forName= Class.forName(PARENT_PACKAGE_NAME+"."+app+"."+CONCRETE_CLASS_NAME);
	    	    Field f = forName.getDeclaredField("LOCAL_RESOURCE_PREFIX");
	    	    f.setAccessible(true);
	    	    if (f != null) {
	    	        return (AbstractSkinKeyConstant) f.get(null);
	    	    }
	    	} catch (Exception e) {
	    	    System.out.println(e.getMessage());
	    	    e.printStackTrace(System.out);
	    	}
	    }
	    return SkinKeyConstant.LOCAL_RESOURCE_PREFIX;
	    
	}
}
