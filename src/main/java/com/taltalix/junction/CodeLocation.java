package com.taltalix.junction;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;

import org.apache.commons.lang.StringUtils;

/**
 * Return a the java code location and lastmod.
 * <p>
 * Simple use:
 * new CodeLocation(Main.class).getFile();
 * 
 */
public class CodeLocation {

    private long lastMod;
    private File file;
    /**
     * The constructor already runs init. The second call in the static block does nothing once
     * file is set, because init skips when file is non-null.
     */
    public static CodeLocation INSTANCE = new CodeLocation(CodeLocation.class);
    static {
        INSTANCE.init();
    }   
    private Class c;

    public CodeLocation(Class code) {
        this.c = code;      
        init();
    }
    
    /**
     * file stays null when the class has no code source.
     */
    private void init() {
        if (file == null) {
            CodeSource src = c.getProtectionDomain().getCodeSource();
            if (src != null) {
                URL url = src.getLocation();
                String urlString = url.toExternalForm();
                // "file:/C:/lib/app.jar" becomes "C:/lib/app.jar" on Windows, and
                // "file:/opt/app.jar" becomes "/opt/app.jar" elsewhere. Escapes such as %20 are
                // decoded.
                if (File.separatorChar == '\\') {
                    // remove 'file:/' prefix, typically on windows
                    urlString = StringUtils.substringAfter(urlString, "file:/");
                } else {
                    // remove 'file:' prefix
                    urlString = StringUtils.substringAfter(urlString, "file:");
                }
                try {
                    urlString = URLDecoder.decode(StringUtils.replace(urlString, "+", "%2B"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                file = new File(urlString);
                
                // if unit test, get the class file 
                if (file.isDirectory()) {
                    String classFilePath = c.getName();
                    classFilePath = StringUtils.replace(classFilePath, ".", "/");
                    file = new File(file, classFilePath + ".class");
                }               
                // lastMod stays 0 when the file does not exist.
                if (file.exists())
                    lastMod = file.lastModified();
            }
        }
    }
    public File getFile() {
        return file;
    }

    public long getLastMod() {
        return lastMod;
    }   
}
