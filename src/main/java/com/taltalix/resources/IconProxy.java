/*
 * Describes an icon on the server by three names: the filename as given, a logical name under
 * "icons/", and a local cache filename. Resource.Proxy uses these names, and download hands the
 * proxy to the ResourceManager singleton. getProxy is the usual entry point and may substitute a
 * system-specific image. The disabled, rollover and pressed variants are derived from a ".png"
 * name and fall back to this proxy for any other name.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;

/**
 * A proxy for use when asking for icons.
 *
 */
public class IconProxy extends Resource.Proxy
{
	private String m_sLogicalName;
	private String m_sLocalFilename;
	private boolean m_bAllowCaching;
	private String m_sOringinalFilename;
	
	/**
	 * @param sFilename The non-null name of the file on the server.
	 */
	IconProxy(String sFilename)
	{
		// An empty name is rejected as well as null.
		if (sFilename == null || sFilename.length() == 0)
		{
			throw new IllegalArgumentException("IconProxy: name cannot be null/empty");
		}
		else
		{
			m_sOringinalFilename = sFilename;
			m_sLogicalName = "icons/" + sFilename;
			
			// For "open.png" this gives "open_png.ser". The extra capacity of 4 covers the ".ser"
			// suffix.
			StringBuffer buf = new StringBuffer(sFilename.length()+4);
			buf.append(sFilename.replace('.', '_'));
			buf.append(".ser");
			
			m_sLocalFilename = buf.toString();
			m_bAllowCaching = true;
		}
	}
	
	public static IconProxy getProxy(String sFilename)
	{
		if (sFilename != null && sFilename.length() != 0)
		{
			// Only "sierra.gif" is remapped, to "via.gif" or "dcb.gif" depending on the running
			// system. It is left unchanged when neither check holds.
			if (sFilename.equals("sierra.gif"))
			{
				if (ApplicationContext.Utils.systemIsVia())
					sFilename = "via.gif";
				else if (ApplicationContext.Utils.systemIsDCB())
					sFilename = "dcb.gif";
			}
			
			return new IconProxy(sFilename);
		}
		else
		{
			// Null or empty names yield null rather than an exception.
			return null;
		}
	}
	/**
	 * Same proxy as getProxy, but with caching turned off.
	 */
	public static IconProxy getExternalProxy(String sFilename)
	{
		IconProxy proxy = getProxy(sFilename);
		proxy.m_bAllowCaching = false;
		return proxy;
	}
	
	public String getLogicalName()
	{
		return m_sLogicalName;
	}
	public String getLocalName()
	{
		return m_sLocalFilename;
	}
	public String getOriginalName()
	{
		return m_sOringinalFilename;
	}
	
	public IconProxy getDisabledIconProxy()
	{
		if (m_sOringinalFilename.contains(".png"))
		{
			// Everything from the first ".png" onward is replaced, so "save.png" becomes
			// "save_disabled.png". The variant goes back through getProxy.
			String result = m_sOringinalFilename.substring(0, m_sOringinalFilename.indexOf(".png"));
			result = result + "_disabled.png";
			return getProxy(result);
		}
		else
		{
			return this;
		}
	}
	
	public IconProxy getRollOverIconProxy()
	{
		if (m_sOringinalFilename.contains(".png"))
		{
			String result = m_sOringinalFilename.substring(0, m_sOringinalFilename.indexOf(".png"));
			result = result + "_rollover.png";
			return getProxy(result);
		}
		else
		{
			return this;
		}
	}
	
	public IconProxy getPressedIconProxy()
	{
		if (m_sOringinalFilename.contains(".png"))
		{
			String result = m_sOringinalFilename.substring(0, m_sOringinalFilename.indexOf(".png"));
			result = result + "_pressed.png";
			return getProxy(result);
		}
		else
		{
			return this;
		}
	}
	
	/**
	 * Returns false only for proxies made by getExternalProxy.
	 */
	public boolean allowCaching()
	{
		return m_bAllowCaching;
	}
	
	protected Resource download()
	{
    	return ResourceManager.getInstance().downloadIconResource(this);
	}
	
	public String toString()
	{
        return "IconProxy[" + getLogicalName()  + "]";
	}
}
