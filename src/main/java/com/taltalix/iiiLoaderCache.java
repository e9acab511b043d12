/*
 * Keeps a user's login name, password, window location and size, skin and remember-me flag, and
 * stores them as one serialized object in the JNLP persistence entry keyed by the codebase URL.
 * Constructing an instance loads the stored values at once. saveCache builds a second instance
 * holding copies of the current values and writes it over the entry. showCache only prints the
 * codebase's cached and updatable resources to standard output. JNLP failures are swallowed, so
 * outside a JNLP runtime the object just keeps its defaults.
 */
package com.taltalix;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.DownloadService2;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 *  Stores and loads the login settings through the JNLP persistence service.
 */
@SuppressWarnings("serial")
public class iiiLoaderCache implements iiiLoaderCacheIF, Serializable {

	private static final String VERSION =
		"$Id: iiiLoaderCache.java 207124 2013-04-10 23:48:46Z jdoe $ $Rev: 207124 $ $Date: 2013-04-10 23:48:46 +0000 (Wed, 10 Apr 2013) $";

	/**
	 * These public fields form the serialized state that loadCache and saveCache copy between
	 * instances, so renaming or retyping one changes the stored form.
	 */
	public String userName = null;
	public String password = null;
	public Point location = null;
	public Dimension size = null;
	public String skin = null;
	/**
	 * Starts as false, but it can still become null by direct assignment or from a stored object;
	 * getRememberMe turns null into false.
	 */
	public Boolean rememberMe = new Boolean(false);


	/**
	 * Deserialization does not run this constructor, so reading the stored object inside loadCache
	 * does not recurse.
	 */
	public iiiLoaderCache() {
		loadCache();
	}

	/**
	 * Matches by substring on the codebase-relative URL and only changes the prefix that showCache
	 * prints; nothing is deleted.
	 */
	private boolean ignoreDeletedFile(String url) {
		return (url.indexOf("commons-beanutils.jar") != -1  || url.indexOf("SigPlus2_52.jar") != -1);
	}

	public int getUpdateableCount() {
		return 0;
	}

	@Override
	public void showCache() {
		System.out.println("Cache details start ---->");

		try {
			// Get the BasicService
			BasicService bs = (BasicService)
				ServiceManager.lookup("javax.jnlp.BasicService");

			System.out.println("Codebase: " + bs.getCodeBase());

			// Get the DownloadService2
			DownloadService2 service = (DownloadService2)
				ServiceManager.lookup("javax.jnlp.DownloadService2");

			// Selects every cached resource whose URL starts with the codebase, with no version
			// constraint.
			DownloadService2.ResourceSpec spec =
				new DownloadService2.ResourceSpec(bs.getCodeBase().toString() + ".*", null, 0);
			DownloadService2.ResourceSpec[] results = service.getCachedResources(spec);

			System.out.println("Cached resources: " + results.length);
			for (DownloadService2.ResourceSpec result : results) {
				String url = result.getUrl();
				// Strips the codebase prefix; a remainder still holding '/' lies in a subdirectory
				// and is not printed. Example: with codebase C, C + "a.jar" leaves "a.jar" and is
				// printed, while C + "lib/a.jar" is skipped.
				url = url.substring(bs.getCodeBase().toString().length());
				if (url.indexOf("/") == -1) {
					if (ignoreDeletedFile(url)) {
						System.out.println("** ignore deleted -- " + result.getUrl() + "; " + result.getVersion() + "; " + result.getLastModified() + "; " +
							result.getType() + "; " + result.getSize());
					} else {
						System.out.println(result.getUrl() + "; " + result.getVersion() + "; " + result.getLastModified() + "; " +
							result.getType() + "; " + result.getSize());
					}
				}
			}

			// List the resources for which an update is available.
			results = service.getUpdateAvailableResources(spec);
			System.out.println("Updatable resources:");
			for (DownloadService2.ResourceSpec result : results) {
				String url = result.getUrl();
				url = url.substring(bs.getCodeBase().toString().length());
				if (url.indexOf("/") == -1) {
					System.out.println("Url=" + result.getUrl() + " Version=" + result.getVersion() + " Last modified=" + result.getLastModified() + " Type=" + result.getType() + " Size=" + result.getSize());
				}
			}

		} catch (IOException ex) {
		} catch (UnavailableServiceException ex) {
		}

		System.out.println("<-- Cache details end");
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean getRememberMe() {
		return ((rememberMe == null) ?  false : rememberMe.booleanValue());
	}

	@Override
	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = new Boolean(rememberMe);
	}

	@Override
	public Point getLocation() {
		return location;
	}

	@Override
	public void setLocation(Point location) {
		this.location = location;
	}

	@Override
	public Dimension getSize() {
		return size;
	}

	@Override
	public void setSize(Dimension size) {
		this.size = size;
	}

	@Override
	public String getSkin() {
		return skin;
	}

	@Override
	public void setSkin(String skin) {
		this.skin = skin;
	}

	private void loadCache() {
		try {
			BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			URL codebase = basicService.getCodeBase();
			PersistenceService persistenceService = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");

			try {
				long fileSize = 16000;
				FileContents appSettings = null;

				// ----------------------------------------------------
				// Try to open one if it previously exists.
				appSettings = persistenceService.get(codebase);
				// When nothing is stored yet for the codebase, the get just above throws, and
				// control reaches the catch below without reading anything.
				ObjectInputStream ois = new ObjectInputStream(appSettings.getInputStream());
				try {
					// readObject yields a separate instance, so its values are copied field by
					// field into this one; a stored object of another class fails the cast and
					// also ends in the catch.
					iiiLoaderCache cache = (iiiLoaderCache)ois.readObject();
					userName = cache.userName;
					password = cache.password;
					location = cache.location;
					size = cache.size;
					skin = cache.skin;
					rememberMe = cache.rememberMe;
				} finally {
					ois.close();
				}
			} catch (Exception e) {
				try {
					// Any read failure lands here, whether the entry is missing, the stream is
					// unreadable or the class is wrong. It asks for a new entry with a 16000-byte
					// limit, and the fields keep the values they already had.
					persistenceService.create(codebase, 16000);
				} catch (MalformedURLException murle) {
					murle.printStackTrace();
				} catch (IOException ioe) {
				}
			}
		} catch (UnavailableServiceException use) {
		}

	}

	@Override
	public void saveCache() {
		try {
			BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			URL codebase = basicService.getCodeBase();
			PersistenceService persistenceService = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");

			try {
				// This constructor runs loadCache, so the copy starts with the stored values.
				// location, size and skin are copied only when non-null, so a null one leaves the
				// stored value in place; userName, password and rememberMe are always overwritten.
				iiiLoaderCache cache = new iiiLoaderCache();
				cache.userName = (getUserName() == null) ? null : new String(getUserName());
				cache.password = (getPassword() == null) ? null : new String(getPassword());
				if (getLocation() != null)
					cache.location = new Point(getLocation());
				if (getSize() != null)
					cache.size = new Dimension(getSize());
				if (getSkin() != null)
					cache.skin = new String(getSkin());
				cache.rememberMe = new Boolean(getRememberMe());
				FileContents fc = persistenceService.get(codebase);
				// Passing true overwrites the entry rather than appending to it.
				ObjectOutputStream oos = new ObjectOutputStream(fc.getOutputStream(true));
				oos.writeObject(cache);
				oos.flush();
				oos.close();
			} catch (Exception e1) {
			}
		} catch (UnavailableServiceException use) {
		}
	}

}
