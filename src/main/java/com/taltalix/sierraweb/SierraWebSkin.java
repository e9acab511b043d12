package com.taltalix.sierraweb;

import java.util.Properties;

/**
 * A skin of the web client: the name the desktop code knows it by, the suffix of its image
 * folders, the name the browser side knows it by, and its colour and font properties.
 */
public abstract class SierraWebSkin {
	public abstract String getSierraSkinName();

	public abstract String getSierraSkinSuffix();

	public abstract String getBrowserSkinName();

	public abstract Properties getSierraSkinProperties();
}
