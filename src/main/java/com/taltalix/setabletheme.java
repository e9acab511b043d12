package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.function.Function;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * This class defines a theme whose colors and font
 * are read from a loginOptions object.
 */
public class setabletheme extends DefaultMetalTheme
{
	private ColorUIResource primary1 = null;
	private ColorUIResource primary2 = null;
	private ColorUIResource primary3 = null;
	private ColorUIResource secondary1 = null;
	private ColorUIResource secondary2 = null;
	private ColorUIResource secondary3 = null;

	/**
	 * These defaults are always replaced in the constructor.
	 */
	private FontUIResource controlFont = new FontUIResource("Dialog", Font.BOLD, 12);
	private FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private FontUIResource windowTitleFont = new FontUIResource("SansSerif", Font.BOLD, 12);
	private FontUIResource menuFont = new FontUIResource("Dialog", Font.BOLD, 12);
	private FontUIResource userFont = new FontUIResource("SansSerif", Font.PLAIN, 12);
	private FontUIResource smallFont = new FontUIResource("Dialog", Font.PLAIN, 10);


	/**
	 * Each colour comes from its own option key. A single font, read from CONTROL_FONT, replaces
	 * all six fonts, so the small font ends up the same size as the rest.
	 */
	public setabletheme(Options options)
	{
		this(key -> options.getValue(key));
	}

	/**
	 * The same, from a map of option key to value such as uitheme.getOptions() gives.
	 */
	public setabletheme(Map options)
	{
		this(key -> (String)options.get(key));
	}

	private setabletheme(Function<OptionKey, String> options)
	{
		primary1 = new ColorUIResource(getColor(options, OptionKey.PRIMARY1_COLOR));
		primary2 = new ColorUIResource(getColor(options, OptionKey.PRIMARY2_COLOR));
		primary3 = new ColorUIResource(getColor(options, OptionKey.PRIMARY3_COLOR));
		secondary1 = new ColorUIResource(getColor(options, OptionKey.SECONDARY1_COLOR));
		secondary2 = new ColorUIResource(getColor(options, OptionKey.SECONDARY2_COLOR));
		secondary3 = new ColorUIResource(getColor(options, OptionKey.SECONDARY3_COLOR));
		String s = options.apply(OptionKey.CONTROL_FONT);
		FontUIResource fr = new FontUIResource(loginOptions.getFont(s));
		controlFont = fr;
		systemFont = fr;
		windowTitleFont = fr;
		menuFont = fr;
		userFont = fr;
		smallFont = fr;
	}

	/**
	 * Reads a Color from the provided options
	 */
	private static Color getColor(Function<OptionKey, String> options, OptionKey key)
	{
		String s = options.apply(key);
		return loginOptions.getColor(s);
	}
		
	/**
	 * Returns the name of this theme.
	 */
	public String getName()
	{
		return "Setable";
	}
	
	/**
	 * DefaultMetalTheme derives its control and highlight colours from these six values.
	 */
	protected ColorUIResource getPrimary1() 
	{
		return primary1;
	}

	protected ColorUIResource getPrimary2()
	{
		return primary2;
	}

	protected ColorUIResource getPrimary3()
	{
		return primary3;
	}

	protected ColorUIResource getSecondary1() 
	{
		return secondary1;
	}

	protected ColorUIResource getSecondary2() 
	{
		return secondary2;
	}

	protected ColorUIResource getSecondary3()
	{
		return secondary3;
	}
	
	/**
	 * Returns the font to be used for control labels.
	 */
	public FontUIResource getControlTextFont()
	{
		return controlFont;
	}

	/**
	 * Returns the font to be used for system text.
	 */
	public FontUIResource getSystemTextFont()
	{
		return systemFont;
	}

	/**
	 * Returns the font to be used for user text.
	 */
	public FontUIResource getUserTextFont()
	{
		return userFont;
	}
	
	/**
	 * Returns the font to be used for menus.
	 */
	public FontUIResource getMenuTextFont()
	{
		return menuFont;
	}
	
	/**
	 * Returns the font to be used for window and internal frame titles.
	 */
	public FontUIResource getEmphasisTextFont()
	{
		return windowTitleFont;
	}

	/**
	 * Returns a small font.
	 */
	public FontUIResource getSubTextFont()
	{
		return smallFont;
	}	
}
