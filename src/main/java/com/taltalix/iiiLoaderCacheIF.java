/*
 * Declares a store for a user name, a remember-me flag, window location and size, and a skin, kept
 * in memory until saveCache writes them out.
 */
package com.taltalix;

import java.awt.Dimension;
import java.awt.Point;

public interface iiiLoaderCacheIF {

	public void showCache();

	public String getUserName();

	public void setUserName(String userName);

	public boolean getRememberMe();

	public void setRememberMe(boolean rm);

	public Point getLocation();

	public void setLocation(Point loc);

	public Dimension getSize();

	public void setSize(Dimension dim);

	public String getSkin();

	public void setSkin(String skin);

	public void saveCache(); 

}
