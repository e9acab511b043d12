/*
 * Reads a setting from a system property, else the environment; getBoolean also accepts the
 * junction.-prefixed name being 'true'.
 */
package com.taltalix.junction;

public final class Environment {

   
    public static String getenv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
    public static boolean getBoolean(String name) {
        return Boolean.valueOf(getenv(name)) || Boolean.valueOf(getenv("junction." + name));      
    }
    
    private Environment() {
        
    }

}
