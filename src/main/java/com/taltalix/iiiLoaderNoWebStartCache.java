/*
 * Keeps a user name, remember-me flag, window location and size, skin and a generated secret key
 * as one serialized object in SierraDesktopApp.obj under the JVM temp directory. The constructor
 * reads that file at once, so a new instance starts from the last save. Setters change fields in
 * memory only, until saveCache writes a fresh copy back. Reading accepts only a fixed set of
 * classes, and any failed read leaves the file emptied instead of raising an error.
 */
package com.taltalix;

import java.awt.Dimension;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class iiiLoaderNoWebStartCache implements iiiLoaderCacheIF, Serializable {

	//Version control identifier of the file.
	private static final String VERSION =
		  "$Id: iiiLoaderNoWebStartCache.java 207124 2013-04-10 23:48:46Z jdoe $"
		+ " $Rev: 182479 $ $Date: 2012-06-18 09:56:57 -0700 (Mon, 18 Jun 2012) $";
	/**
	 * A new DES key replaces this on every saveCache, and loadCache copies it back from the file.
	 */
	public SecretKey key = null;
	public String userName = null;
	/**
	 * Neither loadCache nor saveCache copies this field, so it stays empty.
	 */
	public String password = "";
	public Point location = null;
	public Dimension size = null;
	public String skin = null;
	/**
	 * A Boolean object, unlike a boolean, can come back null from the file, so getRememberMe reads
	 * null as false.
	 */
	public Boolean rememberMe = new Boolean(false);

	//This constructor loads the cached values, if any
	public iiiLoaderNoWebStartCache() {
		// Any read failure is absorbed here, so construction never throws and fields keep their
		// defaults.
		loadCache();
	}


	public void showCache() {
	}

	public String getUserName() {

		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getRememberMe() {
		return rememberMe == null ? false : rememberMe.booleanValue();
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = new Boolean(rememberMe);
	}

	public Point getLocation() {
		return location;
	} 

	public void setLocation(Point location) {
		this.location = location;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	private void loadCache() {
		try {
			FileInputStream fos = new FileInputStream(System.getProperty("java.io.tmpdir")
				+ System.getProperty("file.separator") + "SierraDesktopApp.obj");
			// Checks each class in the stream before it is loaded; a rejected class throws
			// InvalidClassException, and the catch below handles it.
			ObjectInputStream ois = new ObjectInputStream(fos) {
				protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					if (!isCacheClass(c)) {
						throw new InvalidClassException(desc.getName(), "unexpected class in cache");
					}
					return c;
				}
			};
			// A file holding some other allowed type, such as a lone String, fails this cast with
			// ClassCastException and goes to the catch.
			iiiLoaderNoWebStartCache cache = (iiiLoaderNoWebStartCache) ois.readObject();
			key = cache.key;
			userName = cache.userName;
			location = cache.location;
			size = cache.size;
			skin = cache.skin;
			rememberMe = cache.rememberMe;
			ois.close();
			fos.close();
		}
		catch(Exception e) {
			// Nothing usable in the cache yet, so just truncate
			// whatever junk might be stored in the cache.
			try {
				// Opening with append set to false cuts the file to zero bytes. The next load then
				// fails on the empty stream, takes this branch again and keeps the defaults.
				FileOutputStream fos = new FileOutputStream(System.getProperty("java.io.tmpdir")
					+ System.getProperty("file.separator") + "SierraDesktopApp.obj", false);
				fos.close();
			}
			catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Admits only the types this class stores, plus byte arrays and any SecretKey implementation,
	 * which the stored key may need.
	 */
	private static boolean isCacheClass(Class<?> c) {
		return c == iiiLoaderNoWebStartCache.class || c == Point.class
			|| c == Dimension.class || c == Boolean.class || c == String.class
			|| c == byte[].class || SecretKey.class.isAssignableFrom(c);
	}

	public void saveCache() {
		try {
			// Building the copy runs loadCache first, so a field that is null here keeps the value
			// already in the file and is written back unchanged.
			iiiLoaderNoWebStartCache cache = new iiiLoaderNoWebStartCache();
			cache.key = KeyGenerator.getInstance("DES").generateKey();
			if(getUserName() != null) {
				cache.userName = new String(getUserName());
				// An empty or null name only logs a warning, and the save still goes ahead.
				if(cache.getUserName().length() < 1) {
					System.err.println("empty username");
				}
			}
			else {
				System.err.println("getUserName() is null");
			}
			if(getLocation() != null) {
				cache.location = new Point(getLocation());
			}
			if(getSize() != null) {
				cache.size = new Dimension(getSize());
			}
			if(getSkin() != null) {
				cache.skin = new String(getSkin());
			}
			cache.rememberMe = new Boolean(getRememberMe());
			FileOutputStream fos = new FileOutputStream(System.getProperty("java.io.tmpdir")
				+ System.getProperty("file.separator") + "SierraDesktopApp.obj", false);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(cache);
			oos.flush();
			oos.close();
			fos.close();
		}
		catch(Exception e) {
			// Failures are only printed, so callers get no sign that the save was lost.
			e.printStackTrace();
		}
	}
}
