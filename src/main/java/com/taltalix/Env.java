package com.taltalix;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 *  This class provides access to the environment variables.
 */
public class Env {
    /**
     * Reads key=value lines from the stream into the given properties.
     */
    private static void loadProperties(
        InputStream in,
        Properties properties)
        throws IOException {
        // Only the first '=' splits a line, so "A=b=c" gives key A and value "b=c". Lines with no
        // '=' or starting with '=' are skipped. Later loads overwrite earlier keys.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String sLine = null;
        while ((sLine = br.readLine()) != null) {
            int idx = sLine.indexOf('=');
            if (idx > 0) {
                String sKey = sLine.substring(0, idx);
                String sValue = sLine.substring(idx + 1);
                properties.setProperty(sKey, sValue);
            }
        }
    }

    /**
     * This method fetches all environment variables for the current user.
     *
     * @return Properties
     */
    private static Properties getEnvVars() throws Throwable {
        // exec the given command
        Process process = null;
        Runtime runtime = Runtime.getRuntime();
        // Order matters: "windows 9" is tested before "nt". Any name that matches no branch falls
        // back to /bin/env.
        String sOsName = System.getProperty("os.name").toLowerCase();
        if (sOsName.indexOf("windows 9")>-1){
            process = runtime.exec("command.com /c set");
        } else if (sOsName.indexOf("nt")>-1){
            process = runtime.exec("cmd.exe /c set");
        } else if (sOsName.indexOf("windows 2000")>-1){
            process = runtime.exec("cmd.exe /c set");
        } else if (sOsName.indexOf("windows xp")>-1){
            process = runtime.exec("cmd.exe /c set");
        } else if (sOsName.indexOf("unix")>-1){
            process = runtime.exec("/bin/env");
        } else if (sOsName.indexOf("osf1")>-1){
            process = runtime.exec("/bin/env");
        } else if (sOsName.indexOf("mac os x")>-1) {
	   process = runtime.exec("/usr/bin/env");
        } else if (sOsName.indexOf("windows")>-1){
            process = runtime.exec("cmd.exe /c set");
        } else{
            System.err.println(
                "Unknown OS='"
                + sOsName
                + "'"
                + " assuming unix");
            process = runtime.exec("/bin/env");
        }

        Properties envVars = new Properties();
        try {
            loadProperties(process.getInputStream(), envVars);
        } finally {
            process.getInputStream().close();
            process.getOutputStream().close();
            process.getErrorStream().close();
            process.destroy();
        }
        // The alternate file is read after the environment, so its entries override variables of
        // the same name. A missing file is reported and otherwise ignored.
        if( m_AlternateFileName != null ){
           InputStream in;
           try {
             in = new FileInputStream(m_AlternateFileName);
           } catch (FileNotFoundException e) {
             in = null;
             System.err.println("Unable to find alternate environment variable file: "+m_AlternateFileName);
           }
           if (in != null){
             try {
               loadProperties(in,envVars);
             } finally {
               in.close();
             }
           }
         }
        return envVars;
    }

    private static boolean m_bInitialized = false;
    private static Properties m_properties;
    private static String m_AlternateFileName = null;

    /** Sets a file of keyword=value pairs, one per line, that is read after the
     * environment variables and may override them. It only takes effect if set
     * before the variables are first loaded.
     */
    public static void setAlternateFileName(String alternateFileName)
    {m_AlternateFileName = alternateFileName;}


    /**
     * Returns the named variable, loading all variables on first use.
     * Returns an empty string if loading fails.
     * @return String
     */
    public static String getEnv(String sName) {
        try {
            // The flag is set only after a successful load, so a failed load is retried on the
            // next call. A missing name returns null, while a load failure returns "".
            if (!m_bInitialized) {
                m_properties = getEnvVars();
                m_bInitialized = true;
            }
            return m_properties.getProperty(sName);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the PID of the current running process, found as the parent of
     * a child shell; 0 if it cannot be determined.
     */
    public static int getPid() {
        int pid = 0;
        try {
            // The pipeline lists PID and PPID pairs, keeps the line whose PID is this shell's $$,
            // and prints its parent, which is this process.
            Process p =
                Runtime.getRuntime().exec(
                    new String[] {
                        "/bin/sh",
                        "-c",
                        "/bin/ps -f | /bin/awk '{print $2,$3}' | /bin/grep \"^$$ \" | /bin/awk '{print $2}'" });
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(p.getInputStream()));
            // An empty output gives a null line, and parseInt throws on it; that failure, like any
            // other, leaves pid at 0.
            try {
                pid = Integer.parseInt(reader.readLine());
            } finally {
                reader.close();
                p.getOutputStream().close();
                p.getErrorStream().close();
                p.destroy();
            }
        }
        catch (Throwable t) {
            System.err.println("Env.getPid() error: " + t);
        }
        return pid;
    }

    public static void main(String args[]) {
        // Unset variables print as "null".
        System.out.println("IIIDB=" + getEnv("IIIDB"));
        System.out.println("IIIHOME=" + getEnv("IIIHOME"));
    }

}
