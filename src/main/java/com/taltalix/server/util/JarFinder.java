/*
 * Finds dataservice-core.jar by trying three directories in a fixed order, and reports that jar's
 * manifest as text. The directories are the deploy jars directory, the software apps directory,
 * and the path taken from DAPPURL. All lookups go through the one static instance, whose field
 * caches the first readable file it finds. getDataserviceVersion calls getDataserviceCore on that
 * instance and writes each main manifest attribute as a "key: value" line.
 */
package com.taltalix.server.util;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class JarFinder
{
	static final Logger logger = 
		Logger.getLogger(JarFinder.class);
	
	private static final String DATASERVICE_CORE = "dataservice-core.jar";
	
	private static JarFinder jarFinder = new JarFinder();

	public static JarFinder getInstance()
	{
		return jarFinder;
	}
	
	private File DATASERVICE_CORE_FILE = null;
	
	public static String getDataserviceVersion()
	{
		JarFile jar = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			File core = jarFinder.getDataserviceCore();
			// A missing jar is turned into an IOException, so the catch returns "Unable to find
			// version dataservice-core.jar not found" rather than null.
			if(core==null){throw new IOException(DATASERVICE_CORE + " not found");}
			jar = new JarFile(core);
			Manifest manifest = jar.getManifest();
			Attributes attrs = manifest.getMainAttributes();
			Iterator i = attrs.keySet().iterator();
			while(i.hasNext())
			{
				Object key = i.next();
				Object value = attrs.get(key);
				sb.append(key.toString()+": "+value);
				sb.append("\n");
			}
			return sb.toString();
		}
		catch(IOException ioe)
		{
			return "Unable to find version " + ioe.getMessage();
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the string already chosen by the
			// try or catch.
			if(jar!=null){try{jar.close();}catch(IOException e){}}
		}
	}
	
	public File getDataserviceCore()
	{
		// Only a found file is cached; when the search fails, the null is stored and the whole
		// search runs again on the next call.
		if(DATASERVICE_CORE_FILE!=null){return DATASERVICE_CORE_FILE;}
		File jarFile = null;
		
		// The order sets priority: a readable jar in the deploy directory wins even if copies
		// exist in the other two places.
		jarFile = findJarInDeployDir();
		if(jarFile==null)
		{
			jarFile = findJarInSoftwareDir();
		}

		if(jarFile==null)
		{
			jarFile = findJarInDAPPURL();
		}
		
		DATASERVICE_CORE_FILE = jarFile;
		
		return jarFile;
	}
	
	private File findJarInDAPPURL()
	{
		String sDappdir = findDappDir();
		if(sDappdir==null)
		{
			logger.error("Failed to find "+DATASERVICE_CORE + " (No DAPPURL)");
			return null;
		}
		File file = new File(new File(sDappdir),DATASERVICE_CORE);
		logger.info("Looking for " + DATASERVICE_CORE + " in DAPPURL: "+
				file.getAbsolutePath());
		if(file.canRead())
		{
			logger.info("Using " + DATASERVICE_CORE  + " from DAPPURL: "+
					file.getAbsolutePath());
			return file;
		}
		else
		{
			return null;
		}
	}

	private File findJarInSoftwareDir()
	{
		String softwareDir = findSoftwareDir();
		File file = new File(new File(softwareDir),DATASERVICE_CORE);
		logger.info("Looking for " + DATASERVICE_CORE + " in Software Dir: "+
				file.getAbsolutePath());
		if(file.canRead())
		{
			logger.info("Using " + DATASERVICE_CORE + " from Software Dir: "+
					file.getAbsolutePath());
			return file;
		}
		else
		{
			return null;
		}
	}

	private File findJarInDeployDir()
	{
		String deployDir = findDeployDir();
		File file = new File(new File(deployDir),DATASERVICE_CORE);
		logger.info("Looking for " + DATASERVICE_CORE + " in Deploy Dir: "+
				file.getAbsolutePath());
		if(file.canRead())
		{
			logger.info("Using " + DATASERVICE_CORE + " from Deploy Dir: "+
					file.getAbsolutePath());
			return file;
		}
		else
		{
			return null;
		}
	}
	
	private String findDeployDir()
	{
		String deploy = System.getenv("DEPLOY");
		String deployDir;
		// If DEPLOY is set the result is "$DEPLOY/jars"; otherwise it is IIIDB plus
		// "/software/deploy/jars", and an unset IIIDB makes the string begin with "null".
		if(deploy!=null)
		{
			deployDir = deploy + "/jars";
		}
		else
		{
			String iiidb = System.getenv("IIIDB");
			deployDir = iiidb + "/software/deploy/jars";
		}
		return deployDir;
	}

	private String findSoftwareDir()
	{
		// The "software" entry from Lookup gets "/apps" appended; when that entry is absent or
		// empty, the path falls back to IIIDB plus "/software/apps".
		String softwareDir = Lookup.lookupName("software");
		if(softwareDir==null||softwareDir.equals(""))
		{
			String iiidb = System.getenv("IIIDB");
			softwareDir = iiidb + "/software/apps";
		}
		else
		{
			softwareDir += "/apps";
		}
		return softwareDir;
	}
	
	private String findDappDir()
	{
		String dappUrl = System.getenv("DAPPURL");
		if(dappUrl!=null)
		{
			return dappUrl.replaceAll("^http://[^/]*","");
		}
		return null;
	}
}
