/*
 * Defines the skin named "calm", with suffix "_calm" and browser name "glacierpoint", and builds
 * its look as a table of named colors and fonts. Colors are written as three space-separated
 * numbers, each between 0 and 255 here, and fonts as name-style-size strings. Every call builds a
 * new Properties object, so a caller can change its copy without affecting any other caller.
 */
package com.taltalix.sierraweb;

import java.util.Properties;

/**
 * Constants for the calm skin
 */
public class GlacierPointSkin extends SierraWebSkin {
	public String getSierraSkinName () {
		return "calm";
	}
	/**
	 * Not empty, unlike the empty suffix of HalfdomeSkin.
	 */
	public String getSierraSkinSuffix () {
		return "_calm";
	}
	public String getBrowserSkinName () {
		return "glacierpoint";
	}
	public Properties getSierraSkinProperties () {
		Properties props = new Properties();
		// The background, its light and dark variants, the tab area and the desktop all share 242
		// 242 242, so light and dark do not differ here, unlike HalfdomeSkin, where the dark
		// variant is 255 255 255.
		props.put ("backgroundColor", "242 242 242");
		props.put ("backgroundColorLight", "242 242 242");
		props.put ("backgroundColorDark", "242 242 242");
		props.put ("tabAreaBackgroundColor", "242 242 242");
		props.put ("desktopColor", "242 242 242");
		props.put ("frameColor", "179 179 179");
		props.put ("gridColor", "158 158 158");
		props.put ("rolloverColor", "189 189 189");
		props.put ("rolloverColorLight", "189 189 189");
		props.put ("rolloverColorDark", "159 159 159");
		props.put ("selectionForegroundColor", "0 0 0");
		props.put ("selectionBackgroundColor", "204 204 204");
		props.put ("windowTitleForegroundColor", "255 255 255");
		props.put ("windowTitleBackgroundColor", "0 0 0");
		// Active and inactive title tones, both borders and all three menu tones use 66 74 76, so
		// inactive windows get the same values as active ones for these keys.
		props.put ("windowTitleColorLight", "66 74 76");
		props.put ("windowTitleColorDark", "66 74 76");
		props.put ("windowInactiveTitleForegroundColor", "255 255 255");
		props.put ("windowInactiveTitleBackgroundColor", "0 0 0");
		props.put ("windowInactiveTitleColorLight", "66 74 76");
		props.put ("windowInactiveTitleColorDark", "66 74 76");
		props.put ("windowBorderColor", "66 74 76");
		props.put ("windowInactiveBorderColor", "66 74 76");
		props.put ("menuBackgroundColor", "66 74 76");
		props.put ("menuForegroundColor", "255 255 255");
		props.put ("menuColorLight", "66 74 76");
		props.put ("menuColorDark", "66 74 76");
		props.put ("menuSelectionForegroundColor", "0 0 0");
		props.put ("menuSelectionBackgroundColor", "255 255 255");
		props.put ("menuSelectionBackgroundColorLight", "255 255 255");
		props.put ("menuSelectionBackgroundColorDark", "255 255 255");
		props.put ("toolbarForegroundColor", "0 0 0");
		props.put ("toolbarBackgroundColor", "242 242 242");
		props.put ("toolbarColorLight", "242 242 242");
		props.put ("toolbarColorDark", "242 242 242");
		props.put ("controlForegroundColor", "0 0 0");
		// Control backgrounds and the disabled and inactive tones all use 104 104 104; apart from
		// the foreground, only controlColorLight and controlColorDark differ, at 239 239 239 and
		// 206 206 206.
		props.put ("controlBackgroundColor", "104 104 104");
		props.put ("controlInactiveBackgroundColor", "104 104 104");
		props.put ("controlDisabledBackgroundColor", "104 104 104");
		props.put ("controlColorLight", "239 239 239");
		props.put ("controlColorDark", "206 206 206");
		props.put ("controlDisabledColorLight", "104 104 104");
		props.put ("controlDisabledColorDark", "104 104 104");
		props.put ("controlInactiveColorLight", "104 104 104");
		props.put ("controlInactiveColorDark", "104 104 104");
		props.put ("tooltipForegroundColor", "255 255 255");
		props.put ("tooltipBackgroundColor", "0 0 0");
		// All six font keys use the same value.
		props.put ("subTextFont", "SansSerif-BOLD-12");
		props.put ("menuTextFont", "SansSerif-BOLD-12");
		props.put ("systemTextFont", "SansSerif-BOLD-12");
		props.put ("userTextFont", "SansSerif-BOLD-12");
		props.put ("windowTitleFont", "SansSerif-BOLD-12");
		props.put ("controlTextFont", "SansSerif-BOLD-12");
		props.put ("logoString", "");
		return props;
	}
}
