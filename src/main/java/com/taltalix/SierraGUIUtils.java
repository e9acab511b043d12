package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.ImageObserver;

import com.taltalix.record2.PatronName;
import com.taltalix.sierraweb.SierraWebContext;

/**
 * Sizes, fonts and small helpers shared by the client's look: the skin in use (1 = "default",
 * Half Dome; 2 = "calm", Glacier Point), the toolbar icon display, colour shading and the
 * fonts of the brief panels.
 */
public class SierraGUIUtils
{
	public static final int SKIN_DEFAULT = 1;
	public static final int SKIN_CALM = 2;

	public static final int TOOL_BAR_ICON_WIDTH = 32;
	public static final int TOOL_BAR_ICON_HEIGHT = 32;
	public static final int TOOL_BAR_MIN_HEIGHT = 50;
	public static final int TB_PADDING = 2;
	public static final int TB_SCROLL_PADDING = 16;
	public static final Font TB_LABEL_FONT = new Font("SansSerif", Font.PLAIN, 11);

	public static final double TOP_PANE_TOP_SCALE = 1.2;
	public static final int TOP_PANE_IMAGE_HEIGHT = 100;
	public static final int TOP_PANE_UPPERPART_HEIGHT = 36;

	public static final int BRIEF_PATRON_PANE_ARC = 10;
	public static final int BRIEF_PANEL_MARGIN = 5;
	public static final int BRIEF_PANEL_PREFERRED_H = 110;
	public static final Font BRIEF_PANEL_PATRON_LABEL = new Font("SansSerif", Font.BOLD, 12);

	public static final int TABLE_HEADER_HEIGHT = 22;
	public static final int TASKPANE_TITLE_HEIGHT = 25;
	public static final int TABBED_PANEL_BUTTON_HIGHLIGHT_WIDTH = 4;
	public static final int BUTTON_PANEL_CORNER_ARC = 8;
	public static final int COMBO_BOX_MIN_HEIGHT = 22;
	public static final int SCROLL_INCREMENT = 16;

	public static final Font STRING_LABEL_FONT = new Font("SansSerif", Font.BOLD, 12);
	public static final Font PROC_DIALOG_FONT = new Font("SansSerif", Font.BOLD, 12);
	public static final Font NOHIT_BROWSE_FONT = new Font("SansSerif", Font.BOLD, 14);

	private static final Font BRIEF_LABEL_FONT = new Font("SansSerif", Font.PLAIN, 12);
	private static final Font BRIEF_LABEL_FONT_LARGE = new Font("SansSerif", Font.PLAIN, 14);
	private static final Font BRIEF_TITLE_FONT = new Font("SansSerif", Font.BOLD, 14);
	private static final Font BRIEF_TITLE_FONT_LARGE = new Font("SansSerif", Font.BOLD, 16);

	private SierraGUIUtils() {
	}

	/**
	 * The skin in use: in the web client the skin of the web context, otherwise the skin kept
	 * in the loader cache (written when the user picks a skin in the Display options).
	 */
	public static int getSkin() {
		String skin = null;
		if (AppContext.isWebSkin()) {
			skin = SierraWebContext.instance().getSkin().getSierraSkinName();
		}
		else {
			iiiLoaderCacheIF cache = iiiloader.getIIILoaderCache();
			if (cache != null)
				skin = cache.getSkin();
		}
		return "calm".equals(skin) ? SKIN_CALM : SKIN_DEFAULT;
	}

	/**
	 * The toolbar icon display of the user options: 1 = icon and label ("both", the default),
	 * 2 = icon only ("icon").
	 */
	public static int getToolBarOption() {
		String value = optionscache.getInstance().getValue(OptionKey.TOOLBAR_ICON_DISPLAY, "both");
		return "icon".equals(value) ? 2 : 1;
	}

	private static boolean useLargeBriefFonts() {
		return optionscache.getInstance().getBooleanValue(OptionKey.BRIEF_DISPLAY_USE_LARGE_FONTS, true);
	}

	public static Font getBriefPanelLabelFont() {
		return useLargeBriefFonts() ? BRIEF_LABEL_FONT_LARGE : BRIEF_LABEL_FONT;
	}

	public static Font getBriefPanelTitleLabelFont() {
		return useLargeBriefFonts() ? BRIEF_TITLE_FONT_LARGE : BRIEF_TITLE_FONT;
	}

	/**
	 * Moves each colour component the given fraction (0..1) of the way towards white.
	 */
	public static Color lighter(Color color, double fraction) {
		int r = color.getRed(), g = color.getGreen(), b = color.getBlue();
		r += (int) Math.round((255 - r) * fraction);
		g += (int) Math.round((255 - g) * fraction);
		b += (int) Math.round((255 - b) * fraction);
		return new Color(clamp(r), clamp(g), clamp(b), color.getAlpha());
	}

	/**
	 * Moves each colour component the given fraction (0..1) of the way towards black.
	 */
	public static Color darker(Color color, double fraction) {
		int r = (int) Math.round(color.getRed() * (1.0 - fraction));
		int g = (int) Math.round(color.getGreen() * (1.0 - fraction));
		int b = (int) Math.round(color.getBlue() * (1.0 - fraction));
		return new Color(clamp(r), clamp(g), clamp(b), color.getAlpha());
	}

	private static int clamp(int c) {
		return Math.max(0, Math.min(255, c));
	}

	/**
	 * The name as shown in the brief displays: "prefix last, first middle suffix".
	 */
	public static String formatPatronName(PatronName patronName) {
		if (patronName == null)
			return "";
		String name = patronName.getFullName();
		return name == null ? "" : name;
	}

	/**
	 * The image scaled by the given factor in both directions.
	 */
	public static Image scaleImage(Image image, float scale, ImageObserver observer) {
		int w = Math.max(1, Math.round(image.getWidth(observer) * scale));
		int h = Math.max(1, Math.round(image.getHeight(observer) * scale));
		return image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
	}
}
