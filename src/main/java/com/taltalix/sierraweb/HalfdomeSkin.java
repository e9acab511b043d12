/*
 * Defines the skin named "default", with an empty suffix and browser name "halfdome", as a table
 * of named colors and fonts. Colors are three space-separated numbers and fonts are
 * name-style-size strings. Each call returns a new Properties object, so changes made by one
 * caller never reach another.
 */
package com.taltalix.sierraweb;

import java.util.Properties;

/**
 * Constants for the default skin
 */
public class HalfdomeSkin extends SierraWebSkin {
	public String getSierraSkinName () {
		return "default";
	};
	public String getSierraSkinSuffix () {
		// Empty, unlike the "_calm" suffix of GlacierPointSkin.
		return "";
	}
	public String getBrowserSkinName () {
		return "halfdome";
	};
	public Properties getSierraSkinProperties () {
		Properties props = new Properties();
		props.put ("backgroundColor", "242 240 228");
		props.put ("backgroundColorLight", "242 240 228");
		// Only the dark variant, 255 255 255, differs from the base and light background values.
		props.put ("backgroundColorDark", "255 255 255");
		props.put ("tabAreaBackgroundColor", "242 240 228");
		props.put ("desktopColor", "242 240 228");
		props.put ("frameColor", "62 62 60");
		props.put ("gridColor", "158 158 158");
		props.put ("rolloverColor", "104 104 104");
		props.put ("rolloverColorLight", "104 104 104");
		props.put ("rolloverColorDark", "94 94 94");
		props.put ("selectionForegroundColor", "0 0 0");
		props.put ("selectionBackgroundColor", "215 222 206");
		props.put ("windowTitleForegroundColor", "255 255 255");
		props.put ("windowTitleBackgroundColor", "0 0 0");
		// Title and menu tones pair 70 70 70 on the light side with 0 0 0 on the dark side, and
		// active and inactive titles carry identical values.
		props.put ("windowTitleColorLight", "70 70 70");
		props.put ("windowTitleColorDark", "0 0 0");
		props.put ("windowInactiveTitleForegroundColor", "255 255 255");
		props.put ("windowInactiveTitleBackgroundColor", "0 0 0");
		props.put ("windowInactiveTitleColorLight", "70 70 70");
		props.put ("windowInactiveTitleColorDark", "0 0 0");
		props.put ("windowBorderColor", "0 0 0");
		props.put ("windowInactiveBorderColor", "0 0 0");
		props.put ("menuBackgroundColor", "40 40 40");
		props.put ("menuForegroundColor", "255 255 255");
		props.put ("menuColorLight", "70 70 70");
		props.put ("menuColorDark", "0 0 0");
		props.put ("menuSelectionForegroundColor", "0 0 0");
		props.put ("menuSelectionBackgroundColor", "255 255 255");
		props.put ("menuSelectionBackgroundColorLight", "255 255 255");
		props.put ("menuSelectionBackgroundColorDark", "255 255 255");
		props.put ("toolbarForegroundColor", "0 0 0");
		props.put ("toolbarBackgroundColor", "242 240 228");
		// The toolbar's light and dark tones are 0 0 0, while its background matches the main
		// background, 242 240 228.
		props.put ("toolbarColorLight", "0 0 0");
		props.put ("toolbarColorDark", "0 0 0");
		props.put ("controlForegroundColor", "0 0 0");
		// Every control color except the foreground is 104 104 104, so light, dark, disabled and
		// inactive states all share one value.
		props.put ("controlBackgroundColor", "104 104 104");
		props.put ("controlInactiveBackgroundColor", "104 104 104");
		props.put ("controlDisabledBackgroundColor", "104 104 104");
		props.put ("controlColorLight", "104 104 104");
		props.put ("controlColorDark", "104 104 104");
		props.put ("controlDisabledColorLight", "104 104 104");
		props.put ("controlDisabledColorDark", "104 104 104");
		props.put ("controlInactiveColorLight", "104 104 104");
		props.put ("controlInactiveColorDark", "104 104 104");
		props.put ("tooltipForegroundColor", "255 255 255");
		props.put ("tooltipBackgroundColor", "0 0 0");
		// All six font keys use the same value, the same one GlacierPointSkin uses.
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
