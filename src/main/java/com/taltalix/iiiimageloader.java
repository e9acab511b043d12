/*
 * Lazily created singleton whose lookup methods all resolve to IconProxy.getProxy with the file
 * name. The default, image and icon variants, with or without a description, therefore return the
 * same proxy for the same file.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

public class iiiimageloader {

	private static iiiimageloader m_instance;

	public static synchronized iiiimageloader getInstance() {
		if (m_instance == null) {
			m_instance = new iiiimageloader();
		}
		return m_instance;
	}

	public IconProxy getDefaultImage(String sFilename) {
		return getIcon(sFilename, sFilename);
	}

	public IconProxy getDefaultImage(String sFilename, String sDescription) {
		return getIcon(sFilename, sDescription);
	}

	public IconProxy getImage(String sFilename) {
		return getIcon(sFilename, sFilename);
	}

	public IconProxy getImage(String sFilename, String sDescription) {
		return getIcon(sFilename, sDescription);
	}

	public IconProxy getIcon(String sFilename) {
		return getIcon(sFilename, sFilename);
	}

	// the description is not used
	public IconProxy getIcon(String sFilename, String sDescription) {
		return IconProxy.getProxy(sFilename);
	}
}
