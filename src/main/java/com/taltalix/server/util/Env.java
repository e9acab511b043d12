/*
 * Reads process environment values and the JVM's process id, for callers that need them as plain
 * strings and ints. getEnv reads one variable from the running JVM. The private getEnvVars instead
 * runs an OS shell command, parses its "name=value" output through loadProperties, and then merges
 * lines from an optional alternate file. Process ids come either from a shell pipeline (getPid) or
 * from the runtime MXBean name (getPid2), which caches its result in a static field.
 */
package com.taltalix.server.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.Properties;

public class Env
{
	private static boolean m_bInitialized = false;
	private	static Properties m_properties;
	private static String m_AlternateFileName = null;

	/**
	 * Only lines whose first '=' is past position 0 are kept, and the key stops at that first '='.
	 * So "A=b=c" stores A as "b=c", while "=x" and lines with no '=' are skipped. A later line
	 * with the same key replaces the earlier one.
	 */
	private static void loadProperties(InputStream in, Properties properties) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(in));	
		String sLine;
		while ((sLine = br.readLine()) != null)
		{
			int idx = sLine.indexOf('=');
			if (idx > 0)
			{
				String sKey = sLine.substring(0, idx);
				String sValue = sLine.substring(idx+1);
				properties.setProperty(sKey, sValue);
			}
		}
		br.close();
	}

	/**
	 * The branches are checked in order, so any lower-cased OS name that contains "nt" runs
	 * cmd.exe before the later Windows names are tested.
	 */
	private static Properties getEnvVars() throws Throwable
	{
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		String sOsName = System.getProperty("os.name").toLowerCase();
		if (sOsName.indexOf("windows 9") > -1)
		{
			process = runtime.exec("command.com /c set");
		}
		else if (sOsName.indexOf("nt") > -1)
		{
		    process = runtime.exec("cmd.exe /c set");
		}
		else if (sOsName.indexOf("windows 2000") > -1)
		{
			process = runtime.exec("cmd.exe /c set");
		}
		else if (sOsName.indexOf("windows xp") > -1)
		{
			process = runtime.exec("cmd.exe /c set");
		}
		else if (sOsName.indexOf("windows vista") > -1)
		{
			process = runtime.exec("cmd.exe /c set");
		}
		else if (sOsName.indexOf("windows 7") > -1)
		{
			process = runtime.exec("cmd.exe /c set");
		}
		else if (sOsName.indexOf("unix") > -1)
		{
			process = runtime.exec("/bin/env");
		}
		else if (sOsName.indexOf("osf1") > -1)
		{
			process = runtime.exec("/bin/env");
		}
		else if (sOsName.indexOf("mac os x") > -1)
		{
			process = runtime.exec("/usr/bin/env");
		}
		else
		{
			// Assume we are some flavor of unix
			System.err.println("Unknown OS='" + sOsName + "'" + " assuming unix");
			process = runtime.exec("/bin/env");
		}
		Properties envVars = new Properties();
		// The alternate file is loaded into the same Properties after the command output, so its
		// entries override variables of the same name.
		loadProperties(process.getInputStream(), envVars);
		// Check if any additional environment variables are present
		// in an alternate source.
		if (m_AlternateFileName != null)
		{			
			FileInputStream in;
			try
			{
				in = new FileInputStream(m_AlternateFileName);
			}
			catch (FileNotFoundException e)
			{
				in = null;
				System.err.println("Unable to find alternate environment variable file: "
					+ m_AlternateFileName);
			}
			if (in != null)
			{
				loadProperties(in, envVars);
			}
		}

		// Cleanup Process object
		process.getOutputStream().close();
		process.getErrorStream().close();
		process.destroy();
        
		return envVars;
	}
	
	private static void setAlternateFileName(String alternateFileName)
	{
		m_AlternateFileName = alternateFileName;
	}

	/**
	 * Lookup the name from the environment variable.  If it does not exist, return ""
	 *
	 * @param	sName The name to lookup.
	 * @return	The value of the bound name or "" if no such binding exists.
	 */
	public static String getEnv(String sName)
	{
	    // A missing variable comes back as "", so callers never see null from this method.
	    String env = System.getenv(sName);
	    return env == null ? "" : env;
	}

	public static int getPid()
	{
		int pid = 0;
		try
		{
        	// $$ is the PID of this /bin/sh, and awk prints the PID and PPID columns. The grep
        	// keeps the shell's own row, and the last awk prints its parent, which is the JVM that
        	// ran exec.
        	Process p = Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", "/bin/ps -f | /bin/awk '{print $2,$3}' | /bin/grep \"^$$ \" | /bin/awk '{print $2}'"});
        	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        	try
        	{
        		// If the pipeline prints nothing, readLine gives null and parseInt throws; the
        		// outer catch then leaves pid at 0.
        		pid = Integer.parseInt(reader.readLine());
        	}
        	finally
        	{
       		// Cleanup Process and BufferedReader
			reader.close();
			p.getOutputStream().close();
			p.getErrorStream().close();
			p.destroy();
        	}
    	}
		catch(Throwable t)
		{
			System.err.println("Env.getPid() error: " + t);
		}
    	return pid;
	}
	
	/**
	 * -1 marks "not yet found"; once a parse succeeds, the value is reused by later calls.
	 */
	private static int pid = -1;
	/*
	 * This method will break if a future version of Java changed how the RuntimeMXBean
	 * implementation name was formatted
	 */
	public static int getPid2()
	{
		if (pid > -1)
		{
			return pid;
		}
		
		String name = ManagementFactory.getRuntimeMXBean().getName();
		try
		{
			// A name such as "12345@host" yields 12345, and that value is cached. On a parse
			// failure 0 is returned and nothing is cached, so the next call tries again.
			return pid = Integer.parseInt(name.split("@")[0]);
		}
		catch(Throwable t)
		{
			System.err.println("Env.getPid() error: " + t);
		}
		return 0;
	}

	private static void main(String[] args)
	{
		System.out.println("IIIDB=" + getEnv("IIIDB"));
		System.out.println("IIIHOME=" + getEnv("IIIHOME"));
	}
}
