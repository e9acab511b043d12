package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;

/**
 * The options of the media functions: the licensed parts, read from the system options
 * (has_media, has_ext_thumb, has_eresv, has_media_attach, article_tag) by loadOptions(), and what
 * this client can do locally (files and scanning are out of reach in the web skin; scanning
 * needs TWAIN, on Windows).
 */
public class DigiManagerPanelOptions
{
	private static boolean sm_bHasMedia = false;
	private static boolean sm_bHasExtThumb = false;
	private static boolean sm_bHasEresv = false;
	private static boolean sm_bHasMediaAttach = false;
	/** One type character followed by the MARC tag of the digital fields, e.g. "s962". */
	private static String sm_sArticleTag = "s962";
	private static boolean sm_bLoaded = false;

	/**
	 * Reads the options again from the system options.
	 */
	public static synchronized void loadOptions()
	{
		sm_bHasMedia = EOFactory.getEOBoolean("has_media", false);
		sm_bHasExtThumb = EOFactory.getEOBoolean("has_ext_thumb", false);
		sm_bHasEresv = EOFactory.getEOBoolean("has_eresv", false);
		sm_bHasMediaAttach = EOFactory.getEOBoolean("has_media_attach", false);
		String eo = EOFactory.getEO("article_tag", "s", "s962");
		sm_sArticleTag = (eo != null && eo.length() >= 2) ? eo : "s962";
		sm_bLoaded = true;
	}

	private static void ensureLoaded()
	{
		if (!sm_bLoaded)
			loadOptions();
	}

	public static synchronized String getArticleTagEO()
	{
		ensureLoaded();
		return sm_sArticleTag;
	}

	public static synchronized boolean isHasMedia()
	{
		ensureLoaded();
		return sm_bHasMedia;
	}

	public static synchronized boolean isHasExtThumb()
	{
		ensureLoaded();
		return sm_bHasExtThumb;
	}

	public static synchronized boolean isHasMediaOrExtThumb()
	{
		ensureLoaded();
		return sm_bHasMedia || sm_bHasExtThumb;
	}

	public static synchronized boolean isHasMediaAttach()
	{
		ensureLoaded();
		return sm_bHasMediaAttach;
	}

	/**
	 * True if any of the media functions is licensed.
	 */
	public static synchronized boolean isAvailable()
	{
		ensureLoaded();
		return sm_bHasMedia || sm_bHasEresv || sm_bHasExtThumb;
	}

	/**
	 * Local files can be imported and exported, except in the web skin.
	 */
	public boolean isCanLocal()
	{
		return !AppContext.isWebSkin();
	}

	/**
	 * A TWAIN scanner can be used: locally, on Windows.
	 */
	public boolean supportsScan()
	{
		return isCanLocal() && System.getProperty("os.name", "").startsWith("Windows");
	}
}
