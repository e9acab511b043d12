/*
 * Loads Resource objects through their proxies on background SwingWorker threads and, when caching
 * is enabled, keeps serialized copies on disk under resources/<server ip with dots as
 * underscores>/<db name>/<language>, with icons in an "icons" directory beside the language
 * directories. load and startLoading share one loader per equal proxy in m_loaders, so repeated
 * requests reuse the same worker and its result. The cache directory is prepared lazily on the
 * first cache access, and that step also asks the server in one batch for the versions of every
 * cached file. ResourceLoader reuses a cached file only when its stored version matches the
 * server's; otherwise it downloads the resource and rewrites the file.
 */
package com.taltalix.resources;

import com.taltalix.AppContext;
import com.taltalix.SwingWorker;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.iiiloader;
import com.taltalix.milproto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ResourceManager {
    /**
     * Guards the check-then-put on m_loaders so that two threads asking for equal proxies create a
     * single loader.
     */
    private static Object loaderLockObj = new Object();
    private static ResourceManager m_instance;

	private static Logger logger = Logger.getLogger(ResourceManager.class);

    /**
     * False until enableCaching(true); each ResourceLoader reads it when it runs.
     */
    private boolean m_bCachingEnabled;
    /**
     * Maps logical name to version string; loadServerVersions fills it in bulk and
     * getServerVersion adds one name at a time.
     */
    private Map m_serverVersions;
    /**
     * Keyed by Proxy equality (local name and language); the shown code never removes entries, so
     * later loads of an equal proxy return the first loader's result.
     */
    private Map m_loaders;
    private File m_sessionDir; //resources/server_ip/db/lang
    /**
     * Set before the directories are built, so a failed setup is not retried and m_sessionDir
     * stays null.
     */
    private boolean m_bInitialized;

    private ResourceManager() {
        m_loaders = new Hashtable(11);
        m_serverVersions = new Hashtable();
    }

    public static synchronized ResourceManager getInstance() {
        if(m_instance == null) {
            m_instance = new ResourceManager();
        }

        return m_instance;
    }

    /**
     * Drops the singleton; the next getInstance starts with no loaders, no versions and no session
     * directory.
     */
    public static synchronized void destroy() {
        if(m_instance != null) {
            m_instance = null;
        }
    }

    /** Called the first time the client tries to load or cache a resource.
     */
    private synchronized void initializeSessionDir() {
        if(m_bInitialized)
            return;

        m_bInitialized = true;

        // The loop runs once; each break stops at the first directory that cannot be found or
        // created, leaving m_sessionDir null.
        for(;;) {
            File resourceRoot, siteRoot, dbRoot;
            String sSiteID, sLanguage;
            AppContext appContext;

            File root = new File(".");
            resourceRoot = getDirectory(root, "resources");
            if(resourceRoot == null)
                break;

            appContext = AppContext.getAppContext();
            sSiteID = appContext.getServerIP().replace('.', '_');
            siteRoot = getDirectory(resourceRoot, sSiteID);
            if(siteRoot == null)
                break;

            dbRoot = getDirectory(siteRoot, appContext.getDBName());
            if(dbRoot == null)
                break;

            sLanguage = appContext.getLanguage();
            m_sessionDir = getDirectory(dbRoot, sLanguage);
            break;
        }

		// Runs even without a cache directory; in that case it returns at once.
		loadServerVersions();

		if (m_sessionDir != null) {
			try {
				System.out.println("ResourceManager: resource cache is " +
								   m_sessionDir.getCanonicalPath());
			} catch (IOException ioe) {
			}
		} else {
			System.out.println("ResourceManager: resource cache is null");
		}
	}

	/**
	 * Returns an existing directory, or creates just this one level with mkdir, relying on the
	 * parent existing; returns null, with a message on stderr, when the path is a plain file or
	 * cannot be created.
	 */
	private static File getDirectory(File parentDir, String dirName) {
		File dir = new File(parentDir, dirName);
		boolean exists = dir.exists();
		if (exists && dir.isDirectory()) {
			return dir;
		} else {
            String pathname = dir.getAbsolutePath();
            try {
                pathname = dir.getCanonicalPath();
            } catch(IOException e) {
            }

			if (exists) {
				System.err.println("ResourceManager: " + pathname + " is not a directory");
			} else {
				boolean success = false;
				try {
					success = dir.mkdir();
				} catch (SecurityException se) {
					System.err.println("ResourceManager: could not create " + pathname + ":" + se);
				}

				if (success) {
					return dir;
				} else {
					System.err.println("ResourceManager: could not create " + pathname);
				}
			}

			System.err.println("ResourceManager: resource caching not available");
			return null;
		}
	}

    private void loadServerVersions() {
        if(m_sessionDir == null)
            return;

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".ser");
            }
        };

        int i, len;
        String[] dataFiles, iconFiles;
        List resourceNames = new ArrayList(); //short names of all serialized resources

        dataFiles = m_sessionDir.list(filter);
        // Strips ".ser" to get the short name, e.g. "fields.ser" gives "fields"; a name that is
        // only ".ser" is skipped.
        for(i=0; i < dataFiles.length; ++i) {
            len = dataFiles[i].length();
            if (len > 4)
                resourceNames.add(dataFiles[i].substring(0, len-4));
        }

        // Icons are cached per database, beside the language directories, so all languages share
        // them.
        File iconsDir = new File(m_sessionDir.getParentFile(), "icons");
		if(iconsDir.exists() && iconsDir.isDirectory()) {
            StringBuffer buf = new StringBuffer();
            int index;
            String sFilename, s;
			iconFiles = iconsDir.list(filter);
			for(i=0; i < iconFiles.length; ++i) {
                sFilename = iconFiles[i];
                len = sFilename.length();
				if (len >= 4) {
                    buf.setLength(0);
                    buf.append("icons/");
                    s = sFilename.substring(0, len-4);
                    // The last underscore turns back into the extension dot, e.g. "open_gif.ser"
                    // is reported as "icons/open.gif".
                    index = s.lastIndexOf('_');
                    if (index > -1) {
                        buf.append(s.substring(0, index));
                        buf.append('.');
                        buf.append(s.substring(index+1));
                    } else {
                        buf.append(s);
                    }
					resourceNames.add(buf.toString());
				}
			}
		}

		// The server's "versions" list is paired with resourceNames by position, so it must follow
		// the same order; surplus entries on either side are ignored.
		milproto.Request req = new milproto.Request("resource_check");
		req.put("resources", resourceNames);
        req.put("lang", AppContext.getAppContext().getLanguage());
		req.putAcctunit();
        Map response = (new milproto()).sendPost(req);
        if(response != null) {
            String status = (String)response.get("status");
            if(status != null && status.equals("ok")) {
                List versions = (List)response.get("versions");
                if(versions != null) {
                    Iterator nameIter = resourceNames.iterator(), versionIter = versions.iterator();
                    while(nameIter.hasNext() && versionIter.hasNext()) {
                        m_serverVersions.put(nameIter.next(), versionIter.next());
                    }
                }
            }
        }
    }

    public void enableCaching(boolean b) {
        m_bCachingEnabled = b;
    }

    /**
     * Starts the shared loader for proxy without waiting, so a later load of an equal proxy finds
     * the work already under way.
     */
    public void startLoading(Resource.Proxy proxy) {
        boolean startLoader = false;

        ResourceLoader loader = null;
        synchronized(loaderLockObj) {
            loader = (ResourceLoader)m_loaders.get(proxy);
            if(loader == null) {
                m_loaders.put(proxy, new ResourceLoader(proxy));
                loader = (ResourceLoader)m_loaders.get(proxy);
                startLoader = true;
            }
        }

        // Started outside the lock so that loaderLockObj is held only for the map update.
        if(startLoader) {
            loader.start();
        }
    }

    /**
     * Same as startLoading, then returns what the loader's get yields; callers with equal proxies
     * share one loader and therefore one download.
     */
    public Resource load(Resource.Proxy proxy) {
        boolean startLoader = false;
        ResourceLoader loader = null;

        synchronized(loaderLockObj) {
            loader = (ResourceLoader)m_loaders.get(proxy);
            if(loader == null) {
                m_loaders.put(proxy, new ResourceLoader(proxy));
                loader = (ResourceLoader)m_loaders.get(proxy);
                startLoader = true;
            }
        }

        if(startLoader) {
            loader.start();
        }

        return (Resource)loader.get();
    }

    public Icon getIcon(IconProxy proxy) {
        Resource res = load(proxy);
        // Null when the loaded resource is not an IconResource; the icon itself is null when its
        // download failed.
        return (res instanceof IconResource) ? ((IconResource)res).m_icon : null;
    }

    public Icon getIcon(String sFilename) {
        IconProxy proxy = IconProxy.getProxy(sFilename);
        return proxy != null ? getIcon(proxy) : null;
    }

    private ImageIcon downloadImageIcon(IconProxy proxy) {
		URL url;
		ImageIcon icon;

        String logicalName = proxy.getLogicalName();
        try {
            AppContext appContext = AppContext.getAppContext();

            // The URL is the data URL context, or nothing when that is null, followed by
            // "/target=mil&value=" and the logical name.
            url = AppContext.deriveUrl(appContext, ((appContext.getDataUrlContext() != null) ? appContext.getDataUrlContext() : "") + "/target=mil&value=" + logicalName);

			icon = new ImageIcon(url);
			// A non-positive size is treated as a failed load and gives null.
			if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
				icon = null;
			}
		} catch (MalformedURLException me) {
			icon = null;
            System.err.println("ResourceManager: error loading " + logicalName);
        }

		return icon;
	}

    /**
     * Bypasses the loaders and the disk cache, so each call downloads the image again.
     */
    public ImageIcon getImageIcon(String sFilename) {
        IconProxy proxy = IconProxy.getProxy(sFilename);
        return proxy != null ? downloadImageIcon(proxy) : null;
    }

    /**
     * Always returns an IconResource; its icon stays null when the download failed, which makes
     * allowsCaching false, so failed icons are never written to disk.
     */
    ResourceManager.IconResource downloadIconResource(IconProxy proxy) {
        String logicalName = proxy.getLogicalName();
        IconResource res = new IconResource(logicalName);
        ImageIcon icon = downloadImageIcon(proxy);
        if(icon != null) {
            res.m_icon = icon;
        }

        return res;
    }

    static class IconResource implements Resource {
        private String m_sFilename;
        private Icon m_icon;

        private IconResource(String sFilename) {
            if(sFilename == null || sFilename.length() == 0) {
                throw new IllegalArgumentException("IconResource: name cannot be null/empty");
            }

            m_sFilename = sFilename;
        }

        public boolean allowsCaching() {
            return m_icon != null;
        }

        public String toString() {
            return "IconResource[" + m_sFilename + "]";
        }
    }

    /**
     * Synchronized together with initializeSessionDir so that the first cache access builds the
     * directories only once.
     */
    private synchronized File getCacheDirectory() {
        initializeSessionDir();
        return m_sessionDir;
    }

    /**
     * Icons go to the shared icons directory, and resources in the current language go straight
     * into the session directory. Other languages go into a sibling language directory created on
     * demand, and the result is null when no cache location exists.
     */
    private File getCachedFile(Resource.Proxy proxy) {
        File dir = getCacheDirectory();
        if(dir == null)
            return null;

        String sLocalName = proxy.getLocalName();

        if (proxy instanceof IconProxy) {
            File iconDir = getDirectory(dir.getParentFile(), "icons");
            return (iconDir != null) ? new File(iconDir, sLocalName) : null;
        }

        String sLanguage = proxy.getLanguage();
        if(sLanguage.equals(AppContext.getAppContext().getLanguage())) {
            //File is directly in the m_sessionDir directory (after m_sessionDir
            //has been successfully found and created/verified)
            return new File(dir, sLocalName);
        }

        //File will be in a different language folder (like "eng", specifically)
        File langDir = getDirectory(dir.getParentFile(), sLanguage);
        return (langDir != null) ? new File(langDir, sLocalName) : null;
    }

    /**
     * Prefers the in-memory version; otherwise it asks the server about this one resource and
     * remembers the answer. Returns -1 when no version is known or the version is not a number,
     * which makes the loader ignore the cache.
     */
    private long getServerVersion(Resource.Proxy proxy) {
        String sLogicalName = proxy.getLogicalName();
        String version = (String)m_serverVersions.get(sLogicalName);
        if(version != null) {
            try {
                return Long.parseLong(version);
            } catch(NumberFormatException e) {
            }
        }

        //version not known: ask the server
        milproto.Request req = new milproto.Request("resource_check");
        req.put("resource", proxy.getLogicalName());
        req.put("lang", proxy.getLanguage());
        req.putAcctunit();
        Map response = (new milproto()).sendGet(req);
        if(response != null) {
            String status = (String)response.get("status");
            if(status != null && status.equals("ok")) {
                version = (String)response.get("version");
                if(version != null) {
                    m_serverVersions.put(sLogicalName, version); //enable version to be read from simple in-memory hashtable next time
                    try {
                        return Long.parseLong(version);
                    } catch(NumberFormatException e) {
                    }
                }
            }
        }

        return -1;
    }

    private class ResourceLoader extends SwingWorker {
        private Resource.Proxy im_proxy;

        private ResourceLoader(Resource.Proxy proxy) {
            im_proxy = proxy;
        }

        public Object construct() {
            iiiloader loader;
            // Downloads directly, without touching the disk, when caching is disabled globally or
            // for this proxy, or when an iiiloader exists and reports isSierraSystem.
            if(!m_bCachingEnabled || !im_proxy.allowCaching() || ((loader = iiiloader.getIIILoader(false)) != null && loader.isSierraSystem()) ) {
                return im_proxy.download();
            }

            //caching is allowed
            File cachedFile = getCachedFile(im_proxy);
            if(cachedFile == null) {
                //no cache location available: download directly
                return im_proxy.download();
            }

            // Fetched before the read because it both validates the cached copy and stamps the
            // rewritten one.
            long serverVersion = getServerVersion(im_proxy);

            if(cachedFile.exists()) {
                //if the cached file is up-to-date, read and return the resource;
                //otherwise, fall thru

                ObjectInputStream oin = null;
                try {
                    FileInputStream fin = new FileInputStream(cachedFile);
                    try {
                        oin = new ObjectInputStream(fin);
                    } catch(IOException ioe) {
                        fin.close();
                        throw ioe;
                    }
                    // Cache file layout: a long version; then, for "fixcodes" when
                    // DSGenrecUtil.isDSGenrecable("branches"), a Date; then the serialized
                    // resource. The writer below keeps the same order.
                    long clientVersion = oin.readLong();
                    boolean branchesStale = false;
                    Object resource;
                    Object obj = null;


                    im_proxy.getLogicalName();
                    if (im_proxy.getLogicalName().equals("fixcodes")) {
                        //fixcodes cache also stores the time branch locations were retrieved
                        if (DSGenrecUtil.isDSGenrecable("branches")) {
                            obj = oin.readObject();
                            // Branches count as stale when they changed after the stored time, or
                            // when the stored object is not a Date.
                            if(obj != null && obj instanceof Date) {
                                if(DSGenrecUtil.getLastModifiedTime("branches").after((Date)obj)) {
                                    branchesStale = true;
                                }
                            } else {
                                branchesStale = true;
                            }
                        }
                    }
                    // A server version of -1 never matches, so an unknown version always forces a
                    // download.
                    if(!branchesStale && serverVersion > -1 && clientVersion == serverVersion) {
                        resource = (obj == null || obj instanceof Date) ? oin.readObject() : obj;
                        oin.close();
                        // A Date in the resource position is not returned; the code falls through
                        // to a fresh download.
                        if(!(resource instanceof Date)) {
                            return resource;
                        }
                    }
                } catch(Exception e) {
                    System.out.println("ResourceLoader: error reading " + cachedFile + ":" + e);
                }

                //version mismatch or read error: fall thru to download resource

                if(oin != null) {
                    try {
                        oin.close();
                    } catch(IOException ioe) {
                    }
                }
            }

            // Reached on a cache miss, a stale or mismatched version, or a read error.
            Resource resource = im_proxy.download();
            if(resource.allowsCaching()) {
                ObjectOutputStream oout = null;
                try {
                    boolean success = true;
                    if(!cachedFile.exists()) {
                        success = cachedFile.createNewFile();
                    }

                    if(!success) {
                        System.err.println("ResourceLoader: could not create " + cachedFile);
                    } else {
						FileOutputStream fout = new FileOutputStream(cachedFile);
                        oout = new ObjectOutputStream(fout);
                        // An unknown version of -1 is written as 0.
                        oout.writeLong(Math.max(0,serverVersion));

                        if(im_proxy.getLogicalName().equals("fixcodes")) {
                            if (DSGenrecUtil.isDSGenrecable("branches")) {
                                // Stores when branch locations were retrieved, for the staleness
                                // check on the next read.
                                oout.writeObject(DSGenrecUtil.getLocationRetrievedTime());
                            }
                        }

                        oout.writeObject(resource);
                        oout.close();
                    }
                } catch(FileNotFoundException fnfe) {
                    System.err.println("ResourceLoader: error writing " + cachedFile + ":" + fnfe);
                } catch(IOException ioe) {
                    System.err.println("ResourceLoader: error writing " + cachedFile + ":" + ioe);
                }

                // Closes the stream when writing failed partway; on success it was already closed
                // above.
                if(oout != null) {
                    try {
                        oout.close();
                    } catch(IOException ioe) {
                    }
                }
            }

            return resource;
        }
    }
}
