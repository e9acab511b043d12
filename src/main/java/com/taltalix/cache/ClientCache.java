package com.taltalix.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Client-side disk cache of files kept on the server. Each file is downloaded once into the file
 * cache directory and downloaded again only when the server's densetime for it changes. The
 * densetimes of the cached files are kept in the cache file, so they survive between sessions.
 */
public class ClientCache
{
    /**
     * The program that uses the cache: names the files, asks the server about them and downloads
     * them.
     */
    public interface Host
    {
        /** Reports an error to the user. */
        public void showError(String str, boolean b);

        /** Returns a file-system-safe ID for the file at a server URL. */
        public String getFileID(String sTemplateURL);

        /** Returns the server's file info (densetime, digest, size) for a server URL, or null. */
        public Map getServerCachedFileInfo(String sTemplateURL);

        /** Returns true if the named file may be downloaded. */
        public boolean confirmDownloadFile(String sTemplateName);

        /** Downloads the file at a server URL into a local file; returns true on success. */
        public boolean downloadFile(String sTemplateURL, File templateFile, String sTemplateName);
    }

    protected Host m_host;
    protected String m_sServerCacheFileDir;

    /** The parent cache directory. */
    protected File m_parentDir;
    /** The directory holding the cached files. */
    protected File m_fileCacheDir;
    /** The file holding the densetimes of the cached files. */
    protected File m_cacheFile;
    /** The extension given to the cached files. */
    protected String m_sFileExtension;

    /** Cache entries keyed on fileID. */
    protected Map<String,CacheFileInfo> m_cacheEntries = new HashMap<String,CacheFileInfo>();

    /**
     * @param host the program using the cache
     * @param workdir the parent cache directory
     * @param sServerCacheFileDir the server URL of the directory holding the files
     */
    public ClientCache(Host host, File workdir, String sServerCacheFileDir)
    {
        m_host = host;
        m_parentDir = workdir;
        m_sServerCacheFileDir = sServerCacheFileDir;
        m_sFileExtension = "dat";
        m_fileCacheDir = new File(m_parentDir, "FileCache");
        m_cacheFile = new File(m_fileCacheDir, "file.cache");
    }

    /**
     * Returns the local URLs of the named files, downloading those that are missing or out of date.
     * Names with no cache info are skipped, so the result can be shorter than fileNames.
     */
    public URL[] getLocalFileURLs(String[] fileNames) throws IOException
    {
        ensureCacheDir(m_fileCacheDir, true);
        readCacheFile();

        List<URL> urls = new ArrayList<URL>();
        for (String fileName : fileNames)
        {
            CacheFileInfo cacheInfo = getCacheFileInfo(fileName);
            if (cacheInfo != null)
            {
                URL url = cacheFile(cacheInfo, null);
                if (url != null)
                    urls.add(url);
            }
        }
        writeCacheFile();
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Makes sure a cache directory exists.
     *
     * @param dir the directory
     * @param bCreate create the directory (and its parents) when it is missing
     * @return true if the directory exists afterwards
     */
    protected boolean ensureCacheDir(File dir, boolean bCreate)
    {
        if (dir.isDirectory())
            return true;
        if (bCreate && dir.mkdirs())
            return true;
        printStr("Could not create cache directory " + dir);
        return false;
    }

    /**
     * Reads the densetimes of the cached files from the cache file, if there is one.
     */
    protected void readCacheFile()
    {
        if (!m_cacheFile.exists())
            return;
        Properties props = new Properties();
        InputStream in = null;
        try
        {
            in = new FileInputStream(m_cacheFile);
            props.load(in);
        }
        catch (IOException e)
        {
            printStr("Could not read " + m_cacheFile + ": " + e.getMessage());
            return;
        }
        finally
        {
            close(in);
        }
        for (String sFileID : props.stringPropertyNames())
        {
            if (!m_cacheEntries.containsKey(sFileID))
            {
                m_cacheEntries.put(sFileID, new CacheFileInfo(sFileID, null,
                    props.getProperty(sFileID), null, null, null, localFile(sFileID)));
            }
        }
    }

    /**
     * Writes the densetimes of the cached files to the cache file.
     */
    protected void writeCacheFile()
    {
        Properties props = new Properties();
        for (CacheFileInfo info : m_cacheEntries.values())
        {
            if (info.getDensetime() != null && info.getLocalFile().exists())
                props.setProperty(info.getFileID(), info.getDensetime());
        }
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(m_cacheFile);
            props.store(out, "cached files: fileID=densetime");
        }
        catch (IOException e)
        {
            printStr("Could not write " + m_cacheFile + ": " + e.getMessage());
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Gets the server's file info for a file name. Reports an error and returns null when the
     * server does not have the file.
     */
    protected CacheFileInfo getCacheFileInfo(String sFileName)
    {
        String sServerCacheFileURL;
        if (!m_sServerCacheFileDir.endsWith("/") && !sFileName.startsWith("/"))
            sServerCacheFileURL = m_sServerCacheFileDir + "/" + sFileName;
        else
            sServerCacheFileURL = m_sServerCacheFileDir + sFileName;

        String sFileID = m_host.getFileID(sServerCacheFileURL);

        Map response = m_host.getServerCachedFileInfo(sServerCacheFileURL);
        String sDensetime = (response == null) ? null : (String) response.get("densetime");
        if (sDensetime == null)
        {
            printStr("******* Configuration Error *******");
            printStr("Error:File not found on server: " + sServerCacheFileURL);
            m_host.showError("Could not find " + sFileName, true);
            return null;
        }
        return new CacheFileInfo(sFileID, sFileName, sDensetime,
            (String) response.get("digest"), (String) response.get("size"),
            sServerCacheFileURL, localFile(sFileID));
    }

    /**
     * Returns the local URL of a file, downloading it first when it is not cached or the cached
     * copy is older than the server's.
     *
     * @param serverInfo the server's file info
     * @param sDisplayName the name shown when asking to download, or null for the file name
     * @return the local URL, or null when the file could not be downloaded
     */
    protected URL cacheFile(CacheFileInfo serverInfo, String sDisplayName) throws IOException
    {
        String sName = (sDisplayName != null) ? sDisplayName : serverInfo.getFileName();
        File localFile = serverInfo.getLocalFile();
        CacheFileInfo cachedInfo = m_cacheEntries.get(serverInfo.getFileID());

        boolean bCurrent = localFile.exists() && cachedInfo != null
            && serverInfo.getDensetime().equalsIgnoreCase(cachedInfo.getDensetime());
        if (!bCurrent)
        {
            if (!m_host.confirmDownloadFile(sName))
                return localFile.exists() ? localFile.toURI().toURL() : null;
            // a stale copy is removed so that the download does not take it for current
            if (localFile.exists())
                localFile.delete();
            if (!m_host.downloadFile(serverInfo.getServerFileURL(), localFile, sName))
            {
                m_cacheEntries.remove(serverInfo.getFileID());
                return null;
            }
            m_cacheEntries.put(serverInfo.getFileID(), serverInfo);
        }
        return localFile.toURI().toURL();
    }

    private File localFile(String sFileID)
    {
        return new File(m_fileCacheDir, sFileID + "." + m_sFileExtension);
    }

    private static void close(java.io.Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (IOException ignore)
        {
        }
    }

    /**
     * Subroutine to print string to console
     */
    protected static void printStr(String s)
    {
        System.out.println("ClientCache: " + s);
    }

    /**
     * File information kept for each file, from the server's file info.
     */
    protected static class CacheFileInfo
    {
        private final String im_sFileID;
        private final String im_sFileName;
        private final String im_sDensetime;
        private final String im_sDigest;
        private final String im_sFilesize;
        private final String im_sServerCacheFileURL;
        private final File im_fLocalFile;

        public CacheFileInfo(String sFileID, String sFileName, String sDensetime, String sDigest,
            String sFilesize, String sServerCacheFileURL, File localFile)
        {
            im_sFileID = sFileID;
            im_sFileName = sFileName;
            im_sDensetime = sDensetime;
            im_sDigest = sDigest;
            im_sFilesize = sFilesize;
            im_sServerCacheFileURL = sServerCacheFileURL;
            im_fLocalFile = localFile;
        }

        /** True if the digest and file size are known, for smart cache comparisons. */
        public boolean isSmartCaching()
        {
            return im_sDigest != null && im_sFilesize != null;
        }

        public String getFileID() { return im_sFileID; }
        public String getFileName() { return im_sFileName; }
        public String getDensetime() { return im_sDensetime; }
        public String getDigest() { return im_sDigest; }
        public String getFilesize() { return im_sFilesize; }
        public String getServerFileURL() { return im_sServerCacheFileURL; }
        public File getLocalFile() { return im_fLocalFile; }
    }
}
