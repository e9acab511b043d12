/*
 * Extends the inherited client file cache to hold output templates under an OutputTemplateCache
 * folder, and resolves template file names to local URLs through that cache. When the
 * OutputTemplate requires compilation, getCompiledTemplate unpacks the cached zip into a temporary
 * folder, compiles each extracted file, repacks the result into a sibling file ending in
 * .compiled, and reuses that file on later calls. Static helpers build the server folder URL and
 * the zip file name from the template's output type, family, language, disposition and paper size.
 */
package com.taltalix.print_templates.cache;

import com.taltalix.cache.ClientCache;
import com.taltalix.connect.AbstractApplicationContext;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.SystemType;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.template.OutputTemplate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class CacheManager extends ClientCache
{
    OutputTemplate m_OutputTemplate;

    static final Logger logger = Logger.getLogger(CacheManager.class);
    
    
    public CacheManager
    (
    		ClientCache.Host host, 
    		File workdir,
    		String sServerCacheFileDir,
    		OutputTemplate templ
    )
    {
    	// The superclass constructor runs first, so the extension and cache locations assigned
    	// below replace whatever it set.
    	super (host, workdir, sServerCacheFileDir);
    	m_sFileExtension	= "zip";
        
    	// overwrite the output cache file location
        m_fileCacheDir	= new File(m_parentDir, "OutputTemplateCache");
        m_cacheFile		= new File(m_fileCacheDir, "template.cache");
                
        m_OutputTemplate = templ;
    }

    /**
     * Returns the given URL unchanged when no compilation is needed, an existing compiled file if
     * one is present, or a freshly built one; caught I/O errors and a failed compilation yield
     * null.
     */
    private URL getCompiledTemplate(URL templateURL) 
    {
    	// See if template needs compilation
        if (!m_OutputTemplate.requiresCompilation())
            return templateURL;
        
        // See if we can use an existing compiled template
        String sFile = templateURL.toString();
        // Drops the scheme up to the first colon, so file:/tmp/t.zip becomes /tmp/t.zip and the
        // compiled path becomes /tmp/t.zip.compiled.
        String sTemplate = sFile.substring(sFile.indexOf(':') + 1);
        File compiledTemplate = new File(sTemplate + ".compiled");
        try 
        {
            // The compiled file is reused whenever it exists; its age is not compared with the
            // source zip.
            if (compiledTemplate.exists()) 
            {
                // if so return it.
                System.out.println("Using existing compiled template " + compiledTemplate);
                URL compiledTemplateURL = compiledTemplate.toURL();
                return compiledTemplateURL;
            }
        } 
        catch (MalformedURLException e) 
        {
            e.printStackTrace();
        	ErrorResponse.createInternalError 
				("MalformedURLException thrown by CacheManager.getCompiledTemplate()");
            return null;
        }
        
        // Create a temporary folder for compiling
        File tempDir = null;
        byte[] buf = new byte[65536];
        ZipInputStream zipIn = null;
        ZipOutputStream zipOut = null;
        ZipEntry entry = null;
        boolean compiled = false;
        
        // Open the zip file and uncompress to a temp directory
        try
        {
        	// create temp folder
        	long ts = Calendar.getInstance().getTimeInMillis() / 1000;
        	// The folder is created relative to the working directory and named from the current
        	// time in seconds.
        	tempDir = new File("temp." + ts);
        	String tempDirPath = tempDir.getAbsolutePath();
        	tempDir.mkdir();
        	
        	// extract the template zip file into the temp folder
        	String canonicalTempDir = tempDir.getCanonicalPath() + File.separator;
        	zipIn = new ZipInputStream(templateURL.openStream());
        	for (entry = zipIn.getNextEntry(); entry != null; 
        			entry = zipIn.getNextEntry()) 
            {
            	if (entry.isDirectory()) continue;
            	String name = entry.getName();
            	File outFile = new File(tempDirPath + File.separator + name);
            	// Comparing canonical paths against the folder path plus a trailing separator
            	// rejects entries such as ../x that resolve outside it. It also rejects a sibling
            	// folder whose name merely starts with the same prefix. The thrown IOException is
            	// caught below, so the method returns null.
            	if (!outFile.getCanonicalPath().startsWith(canonicalTempDir))
            		throw new IOException("Zip entry outside of target directory: " + name);
            	BufferedOutputStream out = new BufferedOutputStream(
            			new FileOutputStream(outFile));
                try
                {
                for (;;) 
                {
                    // ZipInputStream.read returns -1 at the end of the current entry, not the end
                    // of the archive, so this loop copies exactly one entry.
                    int n = zipIn.read(buf, 0, buf.length);
                    if (n < 0) break;
                    out.write(buf, 0, n);
                }
                }
                finally
                {
                out.close();
                }
            }

        	// compile all files in temp dir
        	File[] list = tempDir.listFiles();
        	// Each direct child of the folder is passed to compileTemplateFile; a false result
        	// returns null, and the finally block still removes the temporary folder.
        	for (int i = 0; i < list.length; i++)
        	{
        		if (m_OutputTemplate.compileTemplateFile(list[i]) == false)
        			return null;
        	}
        	
        	// compress the temp folder into the compiled file
        	zipOut = new ZipOutputStream(new FileOutputStream(compiledTemplate));
        	// The folder is listed again so the archive reflects its contents as they are after
        	// compilation.
        	list = tempDir.listFiles();
        	for (int i = 0; i < list.length; i++)
        	{
        		// Entries are stored by bare file name, so the compiled zip is flat.
        		entry = new ZipEntry(list[i].getName());
        		zipOut.putNextEntry(entry);
				// include file contents in zip file
				BufferedInputStream in = 
					new BufferedInputStream(new FileInputStream(list[i]));
				try
				{
				for (;;) 
		        {
		            int n = in.read(buf, 0, buf.length);
		            if (n < 0) 
					{
						in.close();
						break;
					}
		            zipOut.write(buf, 0, n);
		        }
				}
				finally
				{
					in.close();
				}
        	}
        	zipOut.close();
        	// This is set only after the archive is closed, so the finally block keeps the
        	// compiled file only on full success.
        	compiled = true;
        	System.out.println("Compiled " + sTemplate + " to " + compiledTemplate);
        	return compiledTemplate.toURL();
        }
        catch (MalformedURLException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        finally // close connection streams and delete the temp files and folder
        {
        	// This runs before the return value reaches the caller; the compiled zip is already
        	// closed and finished on disk by then.
        	try
        	{
	            if (zipIn != null) zipIn.close();
	            try
	            {
	            	if (zipOut != null) zipOut.close();
	            }
	            finally
	            {
	            	// The nested finally still deletes a partial compiled file when closing zipOut
	            	// throws.
	            	if (!compiled) compiledTemplate.delete();
	            }
	            // Deletes the files directly inside the folder, then the folder itself; exceptions
	            // here are swallowed so cleanup cannot replace the result.
	            if (tempDir != null) 
	            {
	            	File[] list = tempDir.listFiles();
	            	for (int i = 0; i < list.length; i++)
	            	{
	            		list[i].delete();
	            	}
	            	tempDir.delete();
	            }
        	}
        	catch (Exception e)
        	{
        	}
        }
        // Reached only after a caught exception.
        return null;
    }


    /**
     * Return the URL to a compiled template set with the given file name
     */
    public URL getCompiledTemplateURL (String fileName) throws IOException
    {
        ErrorResponse.reset (); // reset server error messages
        // A name with no cache entry produces an empty array, which this turns into null.
        URL[] fileURLs = getLocalFileURLs(new String[] { fileName });
        if (fileURLs.length == 0) return null;
        return getCompiledTemplate (fileURLs[0]);
    }
    
    @Override
    public URL[] getLocalFileURLs (String[] fileNames) throws IOException
    {
        ErrorResponse.reset (); // reset server error messages
        
        // ensure the file cache directory exists
        ensureCacheDir (m_fileCacheDir, true);

        // read cache file into memory (if possible)
        readCacheFile ();

        // get local URLs
        List<URL> templateURLs = new ArrayList<URL>();
        // Names without server cache info are skipped, so the array can be shorter than fileNames
        // and its positions need not match.
        for (String fileName : fileNames)
        {
            CacheFileInfo cacheInfo = getCacheFileInfo (fileName);
            if (cacheInfo != null)
                templateURLs.add (cacheFile (cacheInfo, null));
        }
        // Returning early here skips writeCacheFile, so the on-disk index is not written when
        // nothing was found.
        if (templateURLs.size() == 0) return new URL[0];

        // write cache file to disk (if possible)
        writeCacheFile ();
        
        URL[] array = new URL[templateURLs.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = templateURLs.get(i);
	
	    return array;

    }

	public static String getServerCacheFileDir(OutputTemplate ot) 
	{
		String templatePath = null;
		Map map = MildataProtocols.getOutputTemplatePath();
		// Returns null when the protocol response has no path entry.
		if ((templatePath = (String) map.get("path")) == null)
			return null;
		
		StringBuffer path = new StringBuffer();
		
		ApplicationContext context	= ApplicationContext.Registry.lookup();
		if (context != null && context.getSystemType() == SystemType.SIERRA)
		{
			AbstractApplicationContext	 appContext	= (AbstractApplicationContext)context;
			Map.Entry<String, Integer> appData = appContext.deriveUrlProtocolAndPort(appContext, "");
			String protocol = appData.getKey();
			String port = Integer.toString(appData.getValue());

			path.append(protocol).append("://");
			path.append(context.getHost());
			path.append(":");
			path.append(port);
			if(context.getDataUrlContext()!=null)
				path.append(context.getDataUrlContext());
		}
		
		// check for absolute URL path
		if (!path.toString().startsWith("http://") && 
				!templatePath.startsWith("http://")
				&& !path.toString().startsWith("https://")
				&& !templatePath.startsWith("https://"))
		{
			ServerInfo mildataServerInfo = MildataProtocols.getMildataServerInfo();
			path.append("http://");
			path.append(mildataServerInfo.getHost());
			path.append(":");
			path.append(mildataServerInfo.getPort());
		}

		
		path.append(templatePath);
		if (path.charAt(path.length() - 1) != '/') path.append("/");
		path.append(ot.getOutputType().getIdentifier());
		path.append(ot.getTemplateFamilyName().startsWith("_") ? 
				"/default" : "/custom");
		return path.toString();
	}

	public static String getTemplateFileName(OutputTemplate ot)
	{
		// Only a template with language NONE, disposition ANY, paper ANY and no default-attribute
		// flag keeps the short family.zip name. Any other combination gets all five parts joined
		// by underscores, so family overdue, language ENG, paper LETTER and flag false give
		// overdue_ENG_<disposition>_LETTER_false.zip.
		if (ot.getLanguage().equals("NONE")
	        	   && ot.getDispositionType() == DispositionType.ANY
	        	   && ot.getPaperSize().equals("ANY")
	        	   && !ot.isDefaultAttributeTemplate())
		{
			return String.format("%s.zip", ot.getTemplateFamilyName());
		}
		else
		{
			return String.format("%s_%s_%s_%s_%s.zip", 
					ot.getTemplateFamilyName(), 
					ot.getLanguage(),
					ot.getDispositionType(),
					ot.getPaperSize(),
					ot.isDefaultAttributeTemplate()? "true" : "false");
		}
	}

	public static String getOldStyleTemplateFileName(OutputTemplate ot)
	{
		
		// Ignores every attribute except the family name, matching the short form above.
		return String.format("%s.zip", ot.getTemplateFamilyName());
	}
}
