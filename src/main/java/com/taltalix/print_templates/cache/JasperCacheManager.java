package com.taltalix.print_templates.cache;

import com.taltalix.cache.ClientCache;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.template.OutputTemplate;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Builds zips of compiled Jasper templates in temp files. Entries are shared by all instances
 * through the static map keyed by file ID.
 */
public class JasperCacheManager
{
	protected ClientCache.Host m_host;
    protected String m_sServerCacheFileDir;
    
	// Cache entries are stored in a hashmap keyed on fileID
	protected static Map<String,CacheFileInfo> m_cacheEntries	
											= new HashMap<String,CacheFileInfo>();

    /**
     * Called to create a new JasperCacheManager object
     * 
     * @param sServerCacheFileDir the server directory holding the template files
     */
	public JasperCacheManager(String sServerCacheFileDir)
	{
		super();
        m_sServerCacheFileDir	= sServerCacheFileDir;
	}
	
	public static String getServerCacheFileDir(OutputTemplate ot)
	{
		return CacheManager.getServerCacheFileDir(ot);
	}
	
	/**
	 * Method getCachedTemplateFile.<br>
	 * Check if the template zip file is still in the memory cache and up to date,
	 *   if not, download the zipped jrxml from the server, compile each jrxml
	 *   entry into a jasper entry and write the result to a temp zip file
	 *   which is then cached.
	 * 
	 * @return File the cached template zip file, or null on error
	 */
	public File getCachedTemplateFile(OutputTemplate template)
	{
		String sFileName = template.getTemplateFileName();
		String sServerCacheFileURL = null;
  	  	
  	  	// Prepend to cache file dir name if needed
  	  	if (!m_sServerCacheFileDir.endsWith ("/") && !sFileName.startsWith("/"))
  	  	   	sServerCacheFileURL = m_sServerCacheFileDir + "/" + sFileName;
		else
		   	sServerCacheFileURL = m_sServerCacheFileDir + sFileName;
  	  	
		String sFileID = template.getFileID(sServerCacheFileURL);

  	  	// Try to find this file in the cache
  	  	CacheFileInfo cacheFileInfo = m_cacheEntries.get(sFileID);
        File templateZipFile = cacheFileInfo == null ? null : cacheFileInfo.getTemplateFile();

        // Rebuilds when there is no entry, its file is gone, or the densetime has changed. A null
        // entry yields a null file, which short-circuits before isCacheFileInfoStale would
        // dereference it.
        if (templateZipFile == null || !templateZipFile.exists() || isCacheFileInfoStale(cacheFileInfo))
		{
			ZipOutputStream zout = null;
			ZipInputStream zin = null;
			FileOutputStream fout = null;
			FileInputStream fin = null;
			try
			{
				// The download happens before the old file is deleted, so a failed download leaves
				// that file and its map entry in place.
				byte[] bytes = template.downloadFile(sServerCacheFileURL);
				
				if(templateZipFile!=null && templateZipFile.exists())
					templateZipFile.delete();
				
				templateZipFile	= File.createTempFile (sFileID, ".zip");
				templateZipFile.deleteOnExit();
				zout = new ZipOutputStream(new FileOutputStream(templateZipFile));
				zin = new ZipInputStream(new ByteArrayInputStream(bytes));

				ZipEntry entry = null;
				byte[] buf = new byte[1024];

				// Non-jrxml entries are copied unchanged. Each .jrxml entry is copied and also
				// compiled into a second entry, e.g. "a.jrxml" yields "a.jrxml" and "a.jasper".
				while ((entry = zin.getNextEntry()) != null)
				{
					String entryName = entry.getName();
					if (!entryName.endsWith(".jrxml"))
					{
						zout.putNextEntry(new ZipEntry(entry.getName()));
			
						int len;
						while ((len = zin.read(buf)) > 0)
						{
							zout.write(buf, 0, len);
						}
					}
					else
					{
						// The jrxml bytes are written to a temp file at the same time as the zip,
						// so the compiler can read them back afterwards.
						File tempJRXMLFile = File.createTempFile("temp",".jrxml");
						tempJRXMLFile.deleteOnExit();
						fout = new FileOutputStream(tempJRXMLFile);
						
						zout.putNextEntry(new ZipEntry(entry.getName()));
				    
						int len;
						while ((len = zin.read(buf)) > 0)
						{
							fout.write(buf, 0, len);
							zout.write(buf, 0, len);
						}
						fout.close();
				
						fin = new FileInputStream(tempJRXMLFile);
				    
						// replace changes every ".jrxml" occurrence in the name, not only the
						// suffix.
						zout.putNextEntry(new ZipEntry(entry.getName().replace(".jrxml", ".jasper")));
						JasperCompileManager.compileReportToStream(fin, zout);
						fin.close();

						tempJRXMLFile.delete();
					}
				}
				zin.close();
				zout.close();

				// cache the file info						
				cacheFileInfo = getCacheFileInfo (sFileName, sServerCacheFileURL, sFileID, templateZipFile);
				// The entry is stored only after the zip has been fully written and closed.
				m_cacheEntries.put(sFileID, cacheFileInfo);
				        		
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// Any failure returns null and leaves the map entry unchanged.
				templateZipFile = null;
			}
			finally
			{
				closeQuietly(fin);
				closeQuietly(fout);
				closeQuietly(zin);
				closeQuietly(zout);
			}
		}

		return templateZipFile;
	}

	
    /**
     * Method isCacheFileInfoStale.
     * @param cachedFileInfo
     * @return boolean
     */
    public boolean isCacheFileInfoStale(JasperCacheManager.CacheFileInfo cachedFileInfo)
    {
        // Server info is fetched fresh on every call, and only its densetime is compared.
        CacheFileInfo serverFileInfo = getCacheFileInfo(
        		cachedFileInfo.getFileName(), 
        		cachedFileInfo.getServerFileURL(), 
        		cachedFileInfo.getFileID(), 
        		cachedFileInfo.getTemplateFile());

        String sDensetime = serverFileInfo == null ? null : serverFileInfo.getDensetime();
		// Fresh only when the server densetime matches the cached one, ignoring case.
		if (sDensetime != null && sDensetime.equalsIgnoreCase(cachedFileInfo.getDensetime()))
		{
			return false;
		}
		
		return true;
    }
	
    /**
	 * Method getServerFileInfo.
	 * @return Map
	 */
    public Map getServerFileInfo(String sTemplateURL)
    { 
    	int start = sTemplateURL.startsWith("https://") ? "https://".length() : "http://".length();
    	int index = sTemplateURL.indexOf('/', start);
    	
    	// get server file info from mildata protocol
    	return MildataProtocols.getServerCachedFileInfo (
    			sTemplateURL.substring(index));
    }

    /**
     * Method getCacheFileInfo.
     * @param sFileName
     * @param sServerCacheFileURL
     * @param sFileID
     * @param templateFile
     * @return CacheFileInfo
     */
    protected CacheFileInfo getCacheFileInfo(
    		String sFileName, 
    		String sServerCacheFileURL, 
    		String sFileID, 
    		File templateFile)
    {
        // get server file info from mildata protocol
        String sDensetime, sDigest, sFileSize;

        // A null response or missing densetime reports an error and returns null. Digest and size
        // may be null; they only affect isSmartCaching.
        Map response = getServerFileInfo(sServerCacheFileURL);
        if (response == null)
        {
            sDensetime = null;
            sDigest = null;
            sFileSize = null;
        }
        else
        {
            sDensetime = (String) response.get ("densetime");
            sDigest = (String) response.get ("digest");;
            sFileSize = (String) response.get ("size");
        }
        
        if (sDensetime == null)
        {
            printStr ("******* Configuration Error *******");
            printStr ("Error:File not found on server: " + sServerCacheFileURL);
            if (m_host != null)
                m_host.showError ("Could not find " + sFileName, true);
            return null;
        }
        else
        {
            return new CacheFileInfo (
                sFileID, sFileName, sDensetime, sDigest, sFileSize, sServerCacheFileURL, templateFile);               
        }      
    }
    
	/**
	 * Subroutine to print string to console
	 */
    protected static void printStr (String s)
    {
        System.out.println ("MemoryCache: " + s);
    }

    private static void closeQuietly (Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    
    /**
     * Class CacheFileInfo.<br>
     * 
     * File information kept for each file. This information is initialized for smart caching
     * by the file info from the server if smart caching is supported.
     */
    protected class CacheFileInfo
    {
        private String im_sFileID;
        private String im_sFileName;
        private String im_sDensetime;
        private String im_sDigest;
        private String im_sFilesize;
        private String im_sServerCacheFileURL;
        private File im_fTemplateFile;
        
        /**
         * Constructor CacheFileInfo.<br>
         * 
         * File information kept for each file. This information is initialized
         * by the file info from the server.
         * @param sFileID
         * @param sFileName
         * @param sDensetime
         * @param sDigest
         * @param sFilesize
         * @param sServerCacheFileURL
         * @param templateFile
         */
        public CacheFileInfo(
            String sFileID, String sFileName, String sDensetime,
            String sDigest, String sFilesize, String sServerCacheFileURL, File templateFile)
        {
            im_sFileID              = sFileID;
            im_sFileName            = sFileName;
            im_sDensetime           = sDensetime;
            im_sDigest              = sDigest;
            im_sFilesize            = sFilesize;
            im_sServerCacheFileURL  = sServerCacheFileURL;
            im_fTemplateFile		= templateFile;
        }
        
        /**
         * Method isSmartCaching.<br>
         * This method returns true if the digest and filesize are initialized.
         * This means that IF smart caching is supported, the digest and filesize is 
         * available for smart cache comparisons
         * @return boolean
         */
        public boolean isSmartCaching()
        {
            return im_sDigest != null && im_sFilesize != null;
        }
        

        /**
         * Method getFileID.
         * @return String
         */
        public String getFileID()
        {
            return im_sFileID;
        }

        /**
         * Method getFileName.
         * @return String
         */
        public String getFileName()
        {
            return im_sFileName;
        }

        /**
         * Method getDensetime.
         * @return String
         */
        public String getDensetime()
        {
            return im_sDensetime;
        }

        /**
         * Method getDigest.
         * @return String
         */
        public String getDigest()
        {
            return im_sDigest;
        }

        /**
         * Method getFilesize.
         * @return String
         */
        public String getFilesize()
        {
            return im_sFilesize;
        }

        /**
         * Method getServerFileURL.
         * @return String
         */
        public String getServerFileURL()
        {
            return im_sServerCacheFileURL;
        }

		/**
		 * Method getTemplateFile.
		 * @return File
		 */
		public File getTemplateFile()
		{
			return im_fTemplateFile;
		}
		
    }	

}
