/*
 * Defines a palette of named GUI colours as static SierraColor constants, each built with a
 * default RGB and a name string. A constant's value is read through the overridden getRGB, which
 * asks SierraGUIUtils for the current skin. When the skin is 2, getRGB looks the constant up in
 * CalmSierraColorMap and returns that entry's RGB instead. The map is filled once in a static
 * block, keyed by the constants themselves, and lookups rely on equals comparing names together
 * with the hash inherited from Color. Constants with no map entry, and every skin other than 2,
 * keep their constructor RGB, so one constant object serves both palettes without being rebuilt.
 */
package com.taltalix;

import java.awt.Color;
import java.util.HashMap;

/**
 * A Color whose reported RGB follows the active skin while the object itself never changes, so
 * callers can hold a constant and get the skin's value each time they read it.
 */
public class SierraColor extends Color
{
	/**
	 * This is the identity that equals, and therefore the map lookup, compares. The constructor
	 * sets it, and it must not be null because equals dereferences it.
	 */
	private String m_sColorName = null;

	@Override
	public int getRGB() {
		Color color = null;
		// Only skin value 2 has an override table. Supporting another skin would need another case
		// that picks a different map.
		switch (SierraGUIUtils.getSkin())
		{
		case 2:
			// HashMap finds a key by hash and then by equals. The hash comes from Color and
			// depends on the constructor RGB, not on this override, while equals compares names. A
			// lookup therefore succeeds only when both the original RGB and the name match a
			// stored key.
			color = CalmSierraColorMap.get(this);
			break;
		// Every other skin value leaves color null, which falls through to the constructor RGB
		// below.
		default:
			break;
		}
		
		// A null here also covers skin-2 constants that have no entry, such as CONTROL_BACKGROUND
		// or TOOLTIP_BACKGROUND. These keep (104,104,104) and (0,0,0) under every skin.
		if(color!=null)
		{
			return color.getRGB();
		}
		// super.getRGB returns the packed value fixed in the constructor, so this fallback does
		// not recurse into the skin lookup.
		return super.getRGB();
	}

	/**
	 * Each constant is a distinct object. Its (r,g,b) is the value shown when the skin is not 2 or
	 * the map has no entry for it, and its string is what equals and the map lookup use.
	 */
	public static SierraColor BACKGROUND_COLOR = new SierraColor(242, 240, 228, "BACKGROUND_COLOR");	
	public static SierraColor FOREGROUND_COLOR = new SierraColor(0, 0, 0, "FOREGROUND_COLOR");
	
	public static SierraColor FRAME_COLOR = new SierraColor(62, 62, 60, "FRAME_COLOR");
	public static SierraColor GRID_COLOR = new SierraColor(158, 158, 158, "GRID_COLOR");
	
	/**
	 * X and X_D pairs are separate keys and can diverge under skin 2. For example, ROLL_OVER
	 * becomes (189,189,189) and ROLL_OVER_D becomes (159,159,159).
	 */
	public static SierraColor ROLL_OVER = new SierraColor(104, 104, 104, "ROLL_OVER");
	public static SierraColor ROLL_OVER_D = new SierraColor(94, 94, 94, "ROLL_OVER_D");
	
	public static SierraColor SELECTION_FOREGROUND = new SierraColor(0, 0, 0, "SELECTION_FOREGROUND");
	public static SierraColor SELECTION_BACKGROUND = new SierraColor(215, 222, 206, "SELECTION_BACKGROUND");
	
	/**
	 * These four window-title foreground and background constants have no skin-2 entries. Only
	 * WIN_TITLE, WIN_TITLE_D, WIN_INACT_TITLE, WIN_INACT_TITLE_D, WIN_BORDER and WIN_BORDER_INACT
	 * are overridden, all to (66,74,76).
	 */
	public static SierraColor WIN_TITLE_FOREGROUND = new SierraColor(255, 255, 255, "WIN_TITLE_FOREGROUND");
	public static SierraColor WIN_TITLE_BACKGROUND = new SierraColor(0, 0, 0, "WIN_TITLE_BACKGROUND");
	public static SierraColor WIN_TITLE = new SierraColor(70, 70, 70, "WIN_TITLE");
	public static SierraColor WIN_TITLE_D = new SierraColor(0, 0, 0, "WIN_TITLE_D");
	
	public static SierraColor WIN_TITLE_FOREGROUND_INACT = new SierraColor(255, 255, 255, "WIN_TITLE_FOREGROUND_INACT");
	public static SierraColor WIN_TITLE_BACKGROUND_INACT = new SierraColor(0, 0, 0, "WIN_TITLE_BACKGROUND_INACT");
	public static SierraColor WIN_INACT_TITLE = new SierraColor(70, 70, 70, "WIN_INACT_TITLE");
	public static SierraColor WIN_INACT_TITLE_D = new SierraColor(0, 0, 0, "WIN_INACT_TITLE_D");
	
	public static SierraColor WIN_BORDER = new SierraColor(0, 0, 0, "WIN_BORDER");
	public static SierraColor WIN_BORDER_INACT = new SierraColor(0, 0, 0, "WIN_BORDER_INACT");
	
	/**
	 * Under skin 2, MENU_BACKGROUND, MENU and MENU_D all read (66,74,76), and MENU_FOREGROUND
	 * stays white. The MENU_SELECT_ constants have no entry and keep the values given here.
	 */
	public static SierraColor MENU_BACKGROUND = new SierraColor(40, 40, 40, "MENU_BACKGROUND");
	public static SierraColor MENU_FOREGROUND = new SierraColor(255, 255, 255, "MENU_FOREGROUND");
	public static SierraColor MENU = new SierraColor(70, 70, 70, "MENU");
	public static SierraColor MENU_D = new SierraColor(0, 0, 0, "MENU_D");
	
	public static SierraColor MENU_SELECT_FOREGROUND = new SierraColor(0, 0, 0, "MENU_SELECT_FOREGROUND");
	public static SierraColor MENU_SELECT_BACKGROUND = new SierraColor(255, 255, 255, "MENU_SELECT_BACKGROUND");
	public static SierraColor MENU_SELECT_BACKGROUND_D= new SierraColor(255, 255, 255, "MENU_SELECT_BACKGROUND_D");
	
	public static SierraColor CONTROL_FOREGROUND = new SierraColor(0, 0, 0, "CONTROL_FOREGROUND");
	public static SierraColor CONTROL_BACKGROUND = new SierraColor(104, 104, 104, "CONTROL_BACKGROUND");

	public static SierraColor CONTROL_BACKGROUND_INACT = new SierraColor(104, 104, 104, "CONTROL_BACKGROUND_INACT");	
	public static SierraColor CONTROL_BACKGROUND_DIS = new SierraColor(104, 104, 104, "CONTROL_BACKGROUND_DIS");
	
	/**
	 * In this group only CONTROL and CONTROL_D have skin-2 entries, (239,239,239) and
	 * (206,206,206). The _DIS and _INACT variants, and both CONTROL_BACKGROUND variants above,
	 * keep (104,104,104).
	 */
	public static SierraColor CONTROL = new SierraColor(104, 104, 104, "CONTROL");
	public static SierraColor CONTROL_D = new SierraColor(104, 104, 104, "CONTROL_D");
	
	public static SierraColor CONTROL_DIS = new SierraColor(104, 104, 104, "CONTROL_DIS");
	public static SierraColor CONTROL_DIS_D = new SierraColor(104, 104, 104, "CONTROL_DIS_D");
	
	public static SierraColor CONTROL_INACT = new SierraColor(104, 104, 104, "CONTROL_INACT");
	public static SierraColor CONTROL_INACT_D = new SierraColor(104, 104, 104, "CONTROL_INACT_D");
	
	/**
	 * Tooltip colours have no map entry, so they read the same under every skin.
	 */
	public static SierraColor TOOLTIP_FOREGROUND = new SierraColor(255, 255, 255, "TOOLTIP_FOREGROUND");
	public static SierraColor TOOLTIP_BACKGROUND = new SierraColor(0, 0, 0, "TOOLTIP_BACKGROUND");
	
	public static SierraColor EXPANDED_INFO_BACKGROUND = new SierraColor(242, 240, 228, "EXPANDED_INFO_BACKGROUND");

	public static SierraColor TOOLBAR_FOREGROUND = new SierraColor(255, 255, 255, "TOOLBAR_FOREGROUND");
	public static SierraColor TOOLBAR_FOREGROUND_D = new SierraColor(164, 164, 164, "TOOLBAR_FOREGROUND_D");
	
	public static SierraColor PROC_DIALOG_BACKGROUND = new SierraColor(242, 240, 228, "PROC_DIALOG_BACKGROUND");
	public static SierraColor PROC_DIALOG_FOREGROUND = new SierraColor(0, 0, 0, "PROC_DIALOG_FOREGROUND");

	public static SierraColor SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR = new SierraColor(176, 189, 159, "SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR");
	public static SierraColor BROWSE_ROW_NUMBER_BAR_COLOR = new SierraColor(226, 226, 226, "BROWSE_ROW_NUMBER_BAR_COLOR");

	public static SierraColor WARNING_FONT_COLOR = new SierraColor(224, 179, 55, "WARNING_FONT_COLOR");
	public static SierraColor LOADING_MSG_FONT_COLOR = new SierraColor(158, 158, 158, "LOADING_MSG_FONT_COLOR");
	public static SierraColor NOHIT_MSG_FONT_COLOR = new SierraColor(140, 74, 66, "NOHIT_MSG_FONT_COLOR");
	public static SierraColor LABEL_FONT_COLOR = new SierraColor(171, 93, 18, "LABEL_FONT_COLOR");
	public static SierraColor VALUE_FONT_COLOR = new SierraColor(255, 255, 255, "VALUE_FONT_COLOR");

	public static SierraColor BRIEF_RECORD_PANE_BACKGROUND = new SierraColor(20, 20, 20, "BRIEF_RECORD_PANE_BACKGROUND");
	public static SierraColor BRIEF_RECORD_PANE_BORDER = new SierraColor(20, 20, 20, "BRIEF_RECORD_PANE_BORDER");
	public static SierraColor BRIEF_RECORD_UNDERLINE = new SierraColor(102, 102, 100, "BRIEF_RECORD_UNDERLINE");

	public static SierraColor SEARCH_PANE_BACKGROUND = new SierraColor(255, 255, 255, "SEARCH_PANE_BACKGROUND");
	public static SierraColor SEARCH_PANEL_LABEL_TEXT_COLOR = new SierraColor(150, 150, 150, "SEARCH_PANEL_LABEL_TEXT_COLOR");
	public static SierraColor SEARCH_PANEL_INNER_BORDER = new SierraColor(120, 119, 115, "SEARCH_PANEL_INNER_BORDER");
	
	public static SierraColor TABLE_BACKGROUND = new SierraColor(255, 255, 255, "TABLE_BACKGROUND");
	/**
	 * TABLE_NOHIT_BACKGROUND has no skin-2 entry, while the other table colours in this group do.
	 * TABLE_HEADER_BACKGROUND_D, for example, becomes (244,244,244).
	 */
	public static SierraColor TABLE_NOHIT_BACKGROUND = new SierraColor(252, 247, 227, "TABLE_NOHIT_BACKGROUND");
	public static SierraColor TABLE_CELL_BORDER = new SierraColor(206, 204, 189, "TABLE_CELL_BORDER");
	public static SierraColor TABLE_SELECTION_BACKGROUND = new SierraColor(236, 240, 236, "TABLE_SELECTION_BACKGROUND");
	public static SierraColor TABLE_SELECTION_BORDER = new SierraColor(178, 140, 0, "TABLE_SELECTION_BORDER");
	public static SierraColor TABLE_HEADER_TEXT_COLOR = new SierraColor(62, 62, 62, "TABLE_HEADER_TEXT_COLOR");
	public static SierraColor TABLE_HEADER_BACKGROUND_D = new SierraColor(190, 190, 190, "TABLE_HEADER_BACKGROUND_D");
	public static SierraColor TABLE_HEADER_BACKGROUND = new SierraColor(233, 233, 233, "TABLE_HEADER_BACKGROUND");
	public static SierraColor RESULT_TABLE_HEADER_BACKGROUND = new SierraColor(222, 216, 210, "RESULT_TABLE_HEADER_BACKGROUND");
	public static SierraColor RESULT_TABLE_BORDER = new SierraColor(0, 0, 0, "RESULT_TABLE_BORDER");
	
	/**
	 * None of the RESULT_ message or text colours has a skin-2 entry. Only
	 * RESULT_TABLE_HEADER_BACKGROUND and RESULT_TABLE_BORDER above are overridden.
	 */
	public static SierraColor RESULT_MESSAGE_BACKGROUND = new SierraColor(252, 248, 227, "RESULT_MESSAGE_BACKGROUND");
	public static SierraColor RESULT_SUCCESS_TEXT_COLOR = new SierraColor(0, 0, 0, "RESULT_SUCCESS_TEXT_COLOR");
	public static SierraColor RESULT_FAILURE_TEXT_COLOR = new SierraColor(193, 40, 45, "RESULT_FAILURE_TEXT_COLOR");
	public static SierraColor RESULT_ITEM_SUCCESS_TEXT_COLOR = new SierraColor(46, 139, 87, "RESULT_ITEM_SUCCESS_TEXT_COLOR");
	public static SierraColor RESULT_ITEM_FAILURE_TEXT_COLOR = new SierraColor(193, 40, 45, "RESULT_ITEM_FAILURE_TEXT_COLOR");
	
	public static SierraColor TABBED_PANEL_BUTTON_BORDER_COLOR = new SierraColor(22, 17, 14, "TABBED_PANEL_BUTTON_BORDER_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_VALUE_WARNING_COLOR = new SierraColor(255, 255, 255, "TABBED_PANEL_BUTTON_VALUE_WARNING_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_TITLE_WARNING_COLOR = new SierraColor(255, 255, 255, "TABBED_PANEL_BUTTON_TITLE_WARNING_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_VALUE_PRESSED_COLOR = new SierraColor(212, 113, 30, "TABBED_PANEL_BUTTON_VALUE_PRESSED_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_TITLE_PRESSED_COLOR = new SierraColor(53, 52, 50, "TABBED_PANEL_BUTTON_TITLE_PRESSED_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_VALUE_NORMAL_COLOR = new SierraColor(212, 113, 30, "TABBED_PANEL_BUTTON_VALUE_NORMAL_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_TITLE_NORMAL_COLOR = new SierraColor(255, 255, 255, "TABBED_PANEL_BUTTON_TITLE_NORMAL_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_WARNING_COLOR_D = new SierraColor(112, 31, 28, "TABBED_PANEL_BUTTON_WARNING_COLOR_D");
	public static SierraColor TABBED_PANEL_BUTTON_WARNING_COLOR = new SierraColor(157, 59, 50, "TABBED_PANEL_BUTTON_WARNING_COLOR");
	/**
	 * This constant has the same name string and the same RGB as the next one, so equals and
	 * hashing treat the two as a single map key. A put for either replaces the value stored under
	 * the key already present, and both constants read back the same colour.
	 */
	public static SierraColor TABBED_PANEL_BUTTON_PRESSED_COLOR_D = new SierraColor(240, 237, 228, "TABBED_PANEL_BUTTON_PRESSED_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_PRESSED_COLOR = new SierraColor(240, 237, 228, "TABBED_PANEL_BUTTON_PRESSED_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_PRESSED_HIGHLIGHT_COLOR = new SierraColor(3, 55, 84, "TABBED_PANEL_BUTTON_PRESSED_HIGHLIGHT_COLOR");
	public static SierraColor TABBED_PANEL_BUTTON_NORMAL_COLOR_D = new SierraColor(22, 17, 14, "TABBED_PANEL_BUTTON_NORMAL_COLOR_D");
	public static SierraColor TABBED_PANEL_BUTTON_NORMAL_COLOR = new SierraColor(45, 36, 29, "TABBED_PANEL_BUTTON_NORMAL_COLOR");
	
	/**
	 * BUTTON_NORMAL_COLOR and BUTTON_NORMAL_COLOR_D share (185,88,20) here but diverge under skin
	 * 2, becoming (174,93,83) and (140,74,66).
	 */
	public static SierraColor BUTTON_NORMAL_COLOR = new SierraColor(185, 88, 20, "BUTTON_NORMAL_COLOR");
	public static SierraColor BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT = new SierraColor(0, 255, 255, "BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT");
	public static SierraColor BUTTON_HIGHLIGHT_BORDER_COLOR_ALT = new SierraColor(182, 182, 182, "BUTTON_HIGHLIGHT_BORDER_COLOR_ALT");
	public static SierraColor BUTTON_HIGHLIGHT_BORDER_COLOR = new SierraColor(132, 63, 14, "BUTTON_HIGHLIGHT_BORDER_COLOR");
	
	public static SierraColor BUTTON_DISABLED_TEXT_COLOR = new SierraColor(220, 220, 220, "BUTTON_DISABLED_TEXT_COLOR");
	
	public static SierraColor BUTTON_PRESSED_TEXT_COLOR = new SierraColor(255, 255, 255, "BUTTON_PRESSED_TEXT_COLOR");
	
	public static SierraColor BUTTON_HIGHLIGHT_TEXT_COLOR = new SierraColor(255, 255, 255, "BUTTON_HIGHLIGHT_TEXT_COLOR");
	
	public static SierraColor BUTTON_NORMAL_TEXT_COLOR = new SierraColor(255, 255, 255, "BUTTON_NORMAL_TEXT_COLOR");
	
	
	/**
	 * The _ALT_D constants have no map entries. Their non-_D partners do, but the mapped values
	 * repeat these RGBs, so each pair still matches under skin 2.
	 */
	public static SierraColor BUTTON_DISABLED_COLOR_ALT_D = new SierraColor(162, 162, 162, "BUTTON_DISABLED_COLOR_ALT_D");
	public static SierraColor BUTTON_DISABLED_COLOR_ALT = new SierraColor(162, 162, 162, "BUTTON_DISABLED_COLOR_ALT");
	public static SierraColor BUTTON_PRESSED_COLOR_ALT_D = new SierraColor(240, 237, 228, "BUTTON_PRESSED_COLOR_ALT_D");
	public static SierraColor BUTTON_PRESSED_COLOR_ALT = new SierraColor(240, 237, 228, "BUTTON_PRESSED_COLOR_ALT");
	public static SierraColor BUTTON_HIGHLIGHT_COLOR_ALT_D = new SierraColor(132, 132, 132, "BUTTON_HIGHLIGHT_COLOR_ALT_D");
	public static SierraColor BUTTON_HIGHLIGHT_COLOR_ALT = new SierraColor(132, 132, 132, "BUTTON_HIGHLIGHT_COLOR_ALT");
	public static SierraColor BUTTON_NORMAL_COLOR_ALT_D = new SierraColor(102, 102, 102, "BUTTON_NORMAL_COLOR_ALT_D");
	public static SierraColor BUTTON_NORMAL_COLOR_ALT = new SierraColor(102, 102, 102, "BUTTON_NORMAL_COLOR_ALT");

	public static SierraColor BUTTON_DISABLED_COLOR_D = new SierraColor(162, 162, 162, "BUTTON_DISABLED_COLOR_D");
	public static SierraColor BUTTON_DISABLED_COLOR = new SierraColor(162, 162, 162, "BUTTON_DISABLED_COLOR");
	
	public static SierraColor BUTTON_PRESSED_COLOR_D = new SierraColor(240, 237, 228, "BUTTON_PRESSED_COLOR_D");
	public static SierraColor BUTTON_PRESSED_COLOR = new SierraColor(240, 237, 228, "BUTTON_PRESSED_COLOR");
	public static SierraColor BUTTON_PRESSED_COLOR_HIGHLIGHT = new SierraColor(255, 255, 255, "BUTTON_PRESSED_COLOR_HIGHLIGHT");
	
	public static SierraColor BUTTON_HIGHLIGHT_COLOR_D = new SierraColor(185, 88, 20, "BUTTON_HIGHLIGHT_COLOR_D");
	public static SierraColor BUTTON_HIGHLIGHT_COLOR = new SierraColor(185, 88, 20, "BUTTON_HIGHLIGHT_COLOR");
	
	public static SierraColor BUTTON_NORMAL_COLOR_D = new SierraColor(185, 88, 20, "BUTTON_NORMAL_COLOR_D");
	
	/**
	 * The two _ALT button-panel colours have no skin-2 entry. Their non-_ALT partners change to
	 * (0,0,0) and (209,202,195).
	 */
	public static SierraColor BUTTON_PANEL_TITLE_COLOR_ALT = new SierraColor(0, 0, 0, "BUTTON_PANEL_TITLE_COLOR_ALT");
	public static SierraColor BUTTON_PANEL_BACKGROUND_ALT = new SierraColor(242, 240, 228, "BUTTON_PANEL_BACKGROUND_ALT");
	public static SierraColor BUTTON_PANEL_TITLE_COLOR = new SierraColor(255, 255, 255, "BUTTON_PANEL_TITLE_COLOR");
	public static SierraColor BUTTON_PANEL_BACKGROUND = new SierraColor(20, 20, 20, "BUTTON_PANEL_BACKGROUND");
	
	public static SierraColor TABBED_PANEL_BACKGROUND = new SierraColor(242, 240, 228, "TABBED_PANEL_BACKGROUND");
	public static SierraColor TABBED_PANEL_BORDER = new SierraColor(179, 179, 179, "TABBED_PANEL_BORDER");
	 
	public static SierraColor PRODUCT_LABEL_COLOR = new SierraColor(177, 88, 22, "PRODUCT_LABEL_COLOR");
	public static SierraColor TOP_PANE_BACKGROUND_COLOR = new SierraColor(0, 0, 0, "TOP_PANE_BACKGROUND_COLOR");
	public static SierraColor STRING_LABEL_COLOR = new SierraColor(255, 255, 255, "STRING_LABEL_COLOR");
	public static SierraColor MODE_LABEL_COLOR = new SierraColor(255, 255, 255, "MODE_LABEL_COLOR");
	
	/**
	 * Every TASKPANE_ constant has a skin-2 entry. For example, TASKPANE_TITLE_BACKGROUND_COLOR
	 * goes from (20,20,20) to (209,202,195).
	 */
	public static SierraColor TASKPANE_BACKGROUND_COLOR = new SierraColor(255, 255, 255, "TASKPANE_BACKGROUND_COLOR");
	public static SierraColor TASKPANE_BACKGROUND_COLOR_LIGHT = new SierraColor(255, 255, 255, "TASKPANE_BACKGROUND_COLOR_LIGHT");
	public static SierraColor TASKPANE_TITLE_BACKGROUND_COLOR = new SierraColor(20, 20, 20, "TASKPANE_TITLE_BACKGROUND_COLOR");
	public static SierraColor TASKPANE_TITLE_LABEL_COLOR = new SierraColor(212, 113, 30, "TASKPANE_TITLE_LABEL_COLOR");
	public static SierraColor TASKPANE_TITLE_ICON_COLOR = new SierraColor(255, 255, 255, "TASKPANE_TITLE_ICON_COLOR");
	public static SierraColor TASKPANE_LABEL_VALUE_COLOR = new SierraColor(212, 113, 30, "TASKPANE_LABEL_VALUE_COLOR");
	public static SierraColor TASKPANE_LABEL_TITLE_COLOR = new SierraColor(20, 20, 20, "TASKPANE_LABEL_TITLE_COLOR");

	//record editor colors
	public static SierraColor RECORD_EDITOR_ITEM_INFO_COLOR = new SierraColor(255,0,0, "RECORD_EDITOR_ITEM_INFO_COLOR");
	public static SierraColor RECORD_EDITOR_MARC_TAG_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_MARC_TAG_COLOR");
        public static SierraColor RECORD_EDITOR_MARC_TAG_BGCOLOR = new SierraColor(255,255,255, "RECORD_EDITOR_MARC_TAG_BGCOLOR");
	public static SierraColor RECORD_EDITOR_MARC_IND_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_MARC_IND_COLOR");
        public static SierraColor RECORD_EDITOR_MARC_IND_BGCOLOR = new SierraColor(255,255,255, "RECORD_EDITOR_MARC_IND_BGCOLOR");
	public static SierraColor RECORD_EDITOR_SUBFIELD_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_SUBFIELD_COLOR");
        /**
         * The name string here differs from the field name. Equality uses only the string, so a
         * new SierraColor built with the field's own name would not match this entry.
         */
        public static SierraColor RECORD_EDITOR_SUBFIELD_BGCOLOR = new SierraColor(224,179,55, "RECORD_EDITOR_MARC_SUBFIELD_BGCOLOR");
	public static SierraColor RECORD_EDITOR_HYPERLINK_COLOR = new SierraColor(123,131,122, "RECORD_EDITOR_HYPERLINK_COLOR");
        public static SierraColor RECORD_EDITOR_HYPERLINK_BGCOLOR = new SierraColor(255,255,255, "RECORD_EDITOR_MARC_HYPERLINK_BGCOLOR");

	public static SierraColor RECORD_EDITOR_SYSTEM_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_SYSTEM_COLOR");
        public static SierraColor RECORD_EDITOR_SYSTEM_BGCOLOR = new SierraColor(211, 200, 148, "RECORD_EDITOR_SYSTEM_BGCOLOR");

	/**
	 * Every RECORD_EDITOR_ constant has a skin-2 entry. Z39_BGCOLOR, for one, changes from
	 * (185,166,139) to (255,255,255).
	 */
	public static SierraColor RECORD_EDITOR_Z39_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_Z39_COLOR");
        public static SierraColor RECORD_EDITOR_Z39_BGCOLOR = new SierraColor(185, 166, 139, "RECORD_EDITOR_Z39_BGCOLOR");

	public static SierraColor RECORD_EDITOR_INVALID_COLOR = new SierraColor(252, 15, 25, "RECORD_EDITOR_INVALID_COLOR");
        public static SierraColor RECORD_EDITOR_INVALID_BGCOLOR = new SierraColor(255, 255, 255, "RECORD_EDITOR_INVALID_BGCOLOR");

	public static SierraColor RECORD_EDITOR_EDITABLE_COLOR = new SierraColor(0,0,0, "RECORD_EDITOR_EDITABLE_COLOR");
        public static SierraColor RECORD_EDITOR_EDITABLE_BGCOLOR = new SierraColor(255,255,255, "RECORD_EDITOR_EDITABLE_BGCOLOR");
	
	
	
	
	
	/**
	 * This is the override table for skin 2, keyed by the constants above. Its values are plain
	 * Color objects, so their own getRGB does not depend on the skin.
	 */
	static HashMap<SierraColor, Color> CalmSierraColorMap = new HashMap<SierraColor, Color>();
	/**
	 * Static initialisers run in textual order, so every constant above already exists when this
	 * block runs. A constant declared below this block would still be null here and would be
	 * stored under a null key.
	 */
	static
	{
		// For example, under skin 2 BACKGROUND_COLOR reads (242,242,242) instead of (242,240,228).
		// Some entries repeat their default RGB, such as GRID_COLOR, and so look unchanged under
		// skin 2.
		CalmSierraColorMap.put(BACKGROUND_COLOR,					new Color(242,242,242));
		CalmSierraColorMap.put(FOREGROUND_COLOR,					new Color(0,0,0));
		CalmSierraColorMap.put(TASKPANE_BACKGROUND_COLOR,			new Color(255,255,255));
		CalmSierraColorMap.put(TASKPANE_BACKGROUND_COLOR_LIGHT,		new Color(255,255,255));
		CalmSierraColorMap.put(TASKPANE_LABEL_TITLE_COLOR,			new Color(20,20,20));
		CalmSierraColorMap.put(TASKPANE_LABEL_VALUE_COLOR,			new Color(140,74,66));
		CalmSierraColorMap.put(TASKPANE_TITLE_ICON_COLOR,			new Color(3,55,84));
		CalmSierraColorMap.put(TASKPANE_TITLE_LABEL_COLOR,			new Color(0,0,0));
		CalmSierraColorMap.put(TASKPANE_TITLE_BACKGROUND_COLOR,		new Color(209,202,195));
		CalmSierraColorMap.put(FRAME_COLOR,							new Color(179,179,179));
		CalmSierraColorMap.put(GRID_COLOR,							new Color(158,158,158));
		CalmSierraColorMap.put(PRODUCT_LABEL_COLOR,					new Color(3,55,84));
		CalmSierraColorMap.put(MODE_LABEL_COLOR,					new Color(0,0,0));
		CalmSierraColorMap.put(STRING_LABEL_COLOR,					new Color(0,0,0));
		CalmSierraColorMap.put(TOP_PANE_BACKGROUND_COLOR,			new Color(242,242,242));
		CalmSierraColorMap.put(WARNING_FONT_COLOR,					new Color(197,52,58));
		CalmSierraColorMap.put(BUTTON_PANEL_BACKGROUND,				new Color(209,202,195));
		CalmSierraColorMap.put(BUTTON_PANEL_TITLE_COLOR,			new Color(0,0,0));
		CalmSierraColorMap.put(BUTTON_NORMAL_COLOR,					new Color(174,93,83));
		CalmSierraColorMap.put(BUTTON_NORMAL_COLOR_D,				new Color(140,74,66));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_COLOR,				new Color(208,123,98));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_COLOR_D,			new Color(196,90,59));
		CalmSierraColorMap.put(BUTTON_PRESSED_COLOR,				new Color(196,90,59));
		CalmSierraColorMap.put(BUTTON_PRESSED_COLOR_D,				new Color(208,123,98));
		CalmSierraColorMap.put(BUTTON_PRESSED_COLOR_HIGHLIGHT,		new Color(227,178,163));
		CalmSierraColorMap.put(BUTTON_DISABLED_COLOR,				new Color(222,216,210));
		CalmSierraColorMap.put(BUTTON_DISABLED_COLOR_D,				new Color(222,216,210));
		CalmSierraColorMap.put(BUTTON_NORMAL_COLOR_ALT,				new Color(102,102, 102));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_COLOR_ALT,			new Color(132,132, 132));
		CalmSierraColorMap.put(BUTTON_PRESSED_COLOR_ALT,			new Color(240,237,228));
		CalmSierraColorMap.put(BUTTON_DISABLED_COLOR_ALT,			new Color(162,162, 162));
		CalmSierraColorMap.put(BUTTON_NORMAL_TEXT_COLOR,			new Color(255,255,255));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_TEXT_COLOR,			new Color(255,255,255));
		CalmSierraColorMap.put(BUTTON_PRESSED_TEXT_COLOR,			new Color(255,255,255));
		CalmSierraColorMap.put(BUTTON_DISABLED_TEXT_COLOR,			new Color(190,188,187));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_BORDER_COLOR,		new Color(132,63,14));
		CalmSierraColorMap.put(BUTTON_HIGHLIGHT_BORDER_COLOR_ALT,	new Color(182,182,182));
		CalmSierraColorMap.put(TABBED_PANEL_BACKGROUND,				new Color(234,230,227));
		CalmSierraColorMap.put(TABBED_PANEL_BORDER,					new Color(179,179,179));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_NORMAL_COLOR,	new Color(251,251,251));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_NORMAL_COLOR_D,	new Color(251,251,251));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_PRESSED_COLOR,	new Color(209,202,195));
		// This put uses the same key as the previous line (see the matching constant), so it
		// rewrites that entry with the same (209,202,195).
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_PRESSED_COLOR_D,	new Color(209,202,195));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_WARNING_COLOR,	new Color(255,255,255));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_WARNING_COLOR_D,	new Color(255,255,255));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_TITLE_NORMAL_COLOR,	new Color(0,0,0));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_VALUE_NORMAL_COLOR,	new Color(0,0,0));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_TITLE_PRESSED_COLOR,	new Color(0,0,0));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_VALUE_PRESSED_COLOR,	new Color(0,0,0));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_TITLE_WARNING_COLOR,	new Color(197,52,58));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_VALUE_WARNING_COLOR,	new Color(197,52,58));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_BORDER_COLOR,		new Color(179,179,179));
		CalmSierraColorMap.put(TABBED_PANEL_BUTTON_PRESSED_HIGHLIGHT_COLOR,	new Color(3,55,84));
		CalmSierraColorMap.put(BRIEF_RECORD_PANE_BACKGROUND,		new Color(251,251,251));
		CalmSierraColorMap.put(LABEL_FONT_COLOR,					new Color(96, 96, 96));
		CalmSierraColorMap.put(VALUE_FONT_COLOR,					new Color(0, 0, 0));
		CalmSierraColorMap.put(BRIEF_RECORD_PANE_BORDER,			new Color(179,179,179));
		CalmSierraColorMap.put(BRIEF_RECORD_UNDERLINE,				new Color(179,179,179));
		CalmSierraColorMap.put(TABLE_HEADER_BACKGROUND,				new Color(255, 255, 255));
		CalmSierraColorMap.put(TABLE_HEADER_BACKGROUND_D,				new Color(244, 244, 244));
		CalmSierraColorMap.put(TABLE_HEADER_TEXT_COLOR,				new Color(0, 0, 0));
		CalmSierraColorMap.put(TABLE_BACKGROUND,					new Color(255,  255, 255));
		CalmSierraColorMap.put(TABLE_SELECTION_BACKGROUND,			new Color(229, 229, 229));
		CalmSierraColorMap.put(TABLE_SELECTION_BORDER,				new Color(178, 140, 0));
		CalmSierraColorMap.put(TABLE_CELL_BORDER,					new Color(206, 204, 189));
		CalmSierraColorMap.put(RESULT_TABLE_HEADER_BACKGROUND,		new Color(233, 229, 226));
		CalmSierraColorMap.put(RESULT_TABLE_BORDER,					new Color(179, 179, 179));
		CalmSierraColorMap.put(SEARCH_PANE_BACKGROUND,				new Color(255, 255, 255));
		CalmSierraColorMap.put(SEARCH_PANEL_INNER_BORDER,			new Color(120, 119, 115));
		CalmSierraColorMap.put(SEARCH_PANEL_LABEL_TEXT_COLOR,		new Color(150, 150, 150));
		CalmSierraColorMap.put(SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR,new Color(204, 204, 204));
		CalmSierraColorMap.put(BROWSE_ROW_NUMBER_BAR_COLOR,			new Color(242, 242, 242));
		CalmSierraColorMap.put(PROC_DIALOG_BACKGROUND,				new Color(242,242,242));
		CalmSierraColorMap.put(PROC_DIALOG_FOREGROUND,				new Color(0, 0, 0));
		CalmSierraColorMap.put(MENU_FOREGROUND,						new Color(255, 255, 255));
		CalmSierraColorMap.put(MENU_BACKGROUND,						new Color(66, 74, 76));
		CalmSierraColorMap.put(MENU,								new Color(66, 74, 76));
		CalmSierraColorMap.put(MENU_D,								new Color(66, 74, 76));
		CalmSierraColorMap.put(CONTROL,								new Color(239, 239, 239));
		CalmSierraColorMap.put(CONTROL_D,							new Color(206, 206, 206));
		CalmSierraColorMap.put(ROLL_OVER,							new Color(189, 189, 189));
		CalmSierraColorMap.put(ROLL_OVER_D,							new Color(159, 159, 159));
		CalmSierraColorMap.put(WIN_TITLE,							new Color(66, 74, 76));
		CalmSierraColorMap.put(WIN_TITLE_D,							new Color(66, 74, 76));
		CalmSierraColorMap.put(WIN_BORDER,							new Color(66, 74, 76));
		CalmSierraColorMap.put(WIN_INACT_TITLE,						new Color(66, 74, 76));
		CalmSierraColorMap.put(WIN_INACT_TITLE_D,					new Color(66, 74, 76));
		// WIN_BORDER is put a second time with the same value. HashMap replaces the value under
		// the existing key, so the result is the same as a single put.
		CalmSierraColorMap.put(WIN_BORDER,							new Color(66, 74, 76));
		CalmSierraColorMap.put(WIN_BORDER_INACT,					new Color(66, 74, 76));
		CalmSierraColorMap.put(TOOLBAR_FOREGROUND,					new Color(0,0,0));
		CalmSierraColorMap.put(TOOLBAR_FOREGROUND_D,				new Color(151,151,151));
		CalmSierraColorMap.put(SELECTION_BACKGROUND,				new Color(204,204,204));
		CalmSierraColorMap.put(EXPANDED_INFO_BACKGROUND,			new Color(234, 230, 227));
		// The record-editor entries below map each foreground and background pair. Several
		// backgrounds become white, and SUBFIELD_BGCOLOR and SYSTEM_BGCOLOR both become
		// (200,191,181).
		CalmSierraColorMap.put(RECORD_EDITOR_ITEM_INFO_COLOR,				new Color(197, 52, 58));

		CalmSierraColorMap.put(RECORD_EDITOR_MARC_TAG_COLOR,	new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_MARC_TAG_BGCOLOR,	new Color(255, 255, 255));
		CalmSierraColorMap.put(RECORD_EDITOR_MARC_IND_COLOR,		new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_MARC_IND_BGCOLOR,	new Color(255, 255, 255));
		CalmSierraColorMap.put(RECORD_EDITOR_SUBFIELD_COLOR,	new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_SUBFIELD_BGCOLOR, new Color(200, 191, 181));
		CalmSierraColorMap.put(RECORD_EDITOR_HYPERLINK_COLOR,	new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_HYPERLINK_BGCOLOR,	new Color(255, 255, 255));
		CalmSierraColorMap.put(RECORD_EDITOR_SYSTEM_COLOR,		new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_SYSTEM_BGCOLOR,	new Color(200, 191, 181));
		CalmSierraColorMap.put(RECORD_EDITOR_Z39_COLOR,			new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_Z39_BGCOLOR,		new Color(255, 255, 255));
		CalmSierraColorMap.put(RECORD_EDITOR_INVALID_COLOR,		new Color(193, 40, 45));
		CalmSierraColorMap.put(RECORD_EDITOR_INVALID_BGCOLOR,	new Color(255, 255, 255));
		CalmSierraColorMap.put(RECORD_EDITOR_EDITABLE_COLOR,	new Color(0, 0, 0));
		CalmSierraColorMap.put(RECORD_EDITOR_EDITABLE_BGCOLOR,	new Color(255, 255, 255));
	}
	
	/**
	 * Color(r,g,b) throws IllegalArgumentException for a component outside 0 to 255. During the
	 * static field initialisers, that would stop the class from loading.
	 */
	public SierraColor(int r, int g, int b, String colorName)
	{
		// The RGB stored here is the fallback for getRGB and also sets the hash that map lookups
		// depend on.
		super(r,g,b);
		m_sColorName = colorName;
	}
	
	/**
	 * Prints the components as space-separated decimals, for example "242 240 228" for
	 * BACKGROUND_COLOR under a skin other than 2. getRed, getGreen and getBlue derive from getRGB,
	 * so under skin 2 this prints the mapped values, "242 242 242" for the same constant.
	 */
	public String toString()
	{
		return getRed() + " " + getGreen() + " " + getBlue();
	}
	
	/**
	 * Returns the string given to the constructor, which equals uses as this colour's identity.
	 */
	public String getColorName()
	{
		return m_sColorName;
	}

	/**
	 * Two SierraColors are equal when their names match, whatever their RGB. Any other object,
	 * including a plain Color with the same RGB, is unequal from this side. hashCode is still
	 * inherited from Color, so constants meant to share a map key need both the same name and the
	 * same constructor RGB.
	 */
	public boolean equals(Object c)
	{
		boolean isEqual = false;
		if(c instanceof SierraColor)
		{
			// This calls equals on this object's own name, so a null m_sColorName throws
			// NullPointerException, while a null name on the other object simply yields false.
			if(m_sColorName.equals(((SierraColor)c).getColorName()))
				isEqual = true;
		}
		return isEqual;
	}
	
}
