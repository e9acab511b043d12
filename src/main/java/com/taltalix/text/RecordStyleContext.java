package com.taltalix.text;

import com.taltalix.OptionKey;
import com.taltalix.Options;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.loginOptions;
import com.taltalix.lookandfeelsupport;
import com.taltalix.optionscache;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * A simple StyleContext for marc record editor.
 *
 * @see Options
 *
 */
public class RecordStyleContext extends StyleContext implements Options {

	// static members
	/** OPTION DEFAULT STYLE CONTEXT */
	private static RecordStyleContext defaultContext = null;

	/** BRIEF DEFAULT STYLE CONTEXT */
	private static RecordStyleContext briefContext = null;

	/** Sierra BRIEF DEFAULT STYLE CONTEXT */
	private static RecordStyleContext sierraBriefContext = null;

	/** FIELD DEFAULT STYLE CONTEXT */
	private static RecordStyleContext fieldContext = null;

	/** NECESSARY NAMES FOR STYLE */
	// PHYSICAL STYLE NAMES

	/** field group style name */
	public static final String FieldGroupStyle = "fieldGroupStyle";
	/** MARC tag style name */
	public static final String MARCTagStyle = "MARCTagStyle";
	/** MARC indicator style name */
	public static final String MARCIndicatorStyle = "MARCIndicatorStyle";
	/** special field style name */
	public static final String SpecialFieldStyle = "specialFieldStyle";
	/** un-editable style name */
	public static final String UnEditableStyle = "uneditableStyle";

	// PSEUDO STYLE NAMES

	/** subfield tag style name */
	private static final String SubfieldTagStyle = "subfieldTagStyle";
	/** hyper link style name */
	private static final String HyperLinkStyle = "hyperLinkStyle";
	/** indexed field style name */
	private static final String IndexedFieldStyle = "indexedFieldStyle";
	/** system colored field style name */
	private static final String SystemStyle = "systemStyle";
	/** Z39 style name */
	private static final String Z39Style = "z39Style";
	/** editable style name */
	public static final String EditableStyle = "editableStyle";

	/** error style name */
	private static final String ErrorStyle = "errorStyle";
	/** warning style name */
	private static final String WarningStyle = "warningStyle";

	/** Sierra label style name */
	private static final String LabelStyle = "labelStyle";

	/** predefined pseudo style names */
	private static final String[] pseudoStyleNames = {
		SubfieldTagStyle,
		HyperLinkStyle,
		SystemStyle,
		Z39Style,
		ErrorStyle,
		WarningStyle,
		EditableStyle,
		LabelStyle
	};

	/** predefined custom style names */
	private static final String[] styleNames = {
		FieldGroupStyle,
		MARCTagStyle,
		MARCIndicatorStyle,
		SpecialFieldStyle,
		UnEditableStyle
	};

	/**
	 * listen to look and feel change event and re-initialize all the style
	 * contexts we have created so far.
	 */
	static {
		// Any look-and-feel change re-runs defineStyles on every context created so far, so colors
		// and fonts taken from UIManager follow the new look and feel.
		lookandfeelsupport.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateContexts();
			}
		});
	}

	/** a shared border (padding on both sides) for the group field */
	private static Border wideBorder =
		BorderFactory.createEmptyBorder(0, 3, 0, 3);

	////////////////////////////////////////////////////////////////////////////////

	/*
		the methods for getting a style context
	 */

	/**
	 * get the default tab style context to use
	 *
	 * @return a StyleContext for record editor
	 */
	public final static StyleContext getDefaultContext() {
		// Created on first call and reused afterwards, so every caller shares one instance and the
		// same Style objects.
		if (defaultContext == null) {
			defaultContext = new RecordStyleContext();
		}
		return defaultContext;
	}

	/**
	 * get the default "brief" tab style context to use
	 *
	 * @return a StyleContext for brief record editor
	 */
	public final static StyleContext getBriefContext() {
		if (briefContext == null) {
			// The brief context is a separate instance from the default one. Its constructor
			// reaches the subclass defineStyle override, so the brief styles are defined when it
			// is built.
			briefContext = new BriefRecordStyleContext();
		}
		return briefContext;
	}

	/**
	 * get the default Sierra "brief" tab style context to use
	 *
	 * @return a StyleContext for brief record editor
	 */
	public final static StyleContext getSierraBriefContext() {
		if (sierraBriefContext == null) {
			// The Sierra brief context is kept apart from the other two, so its fonts and colors
			// never leak into them.
			sierraBriefContext = new SierraBriefRecordStyleContext();
		}
		return sierraBriefContext;
	}

	/**
	 * get the field template tab style context to use
	 *
	 * @return a StyleContext for field template editor
	 */
	public final static StyleContext getFieldContext() {
		// use default context
		return getDefaultContext();
	}

	/**
	 * public constructor
	 */
	public RecordStyleContext() {
		super();
		// This runs during construction and dispatches to any subclass override of defineStyle. An
		// override must not rely on subclass instance fields, because those are not yet
		// initialized at this point.
		defineStyles();
	}

	/**
	 * predefine the styles for record style context.
	 */
	// package level for overriding purpose
	protected void defineStyles() {
		loginOptions options = optionscache.getInstance();
		String name;
		Style style;

		// define the "pseudo" styles first and only once for all
		// since record style context is singleton and different styles
		// will share the same pseudo styles.
		for (int i=0; i<pseudoStyleNames.length; i++) {
			name = pseudoStyleNames[i];
			// When called again from updateContexts, getStyle returns the existing style.
			// Attributes are redefined on the same object, so Style references handed out earlier
			// stay valid.
			style = getStyle(name);
			// Pseudo styles are added with no parent, so they never inherit the default style's
			// font or colors; only what defineStyle sets on them applies.
			if (style == null) {
				// create a new named one
				style = addStyle(name, null);
			}
			defineStyle(name, style, options);
		}

		// define default style second since any named one
		// will apply the properties defined in default style
		// it will create a named style from this one.

		name = StyleContext.DEFAULT_STYLE;
		// A StyleContext always holds DEFAULT_STYLE from construction, so this is never null here.
		Style defaultStyle = getStyle(name);
		// This must come after the pseudo loop. The default style stores references to the pseudo
		// styles through getStyle, and on first construction they would not exist yet.
		defineStyle(name, defaultStyle, options);

		// define the "named" styles last and only once for all
		// since record style context is singleton and different styles
		// will share the same named styles.
		for (int i=0; i<styleNames.length; i++) {
			name = styleNames[i];
			style = getStyle(name);
			// Named styles resolve through the default style. Font, flags and cell border they do
			// not set themselves come from it, which is why the default must be defined first.
			if (style == null) {
				// create a new named one
				style = addStyle(name, defaultStyle);
			}
			defineStyle(name, style, options);
		}
	}

	/**
	 * set the value of specific styles in the style context
	 *
	 */
	protected void defineStyle(String name, Style style, loginOptions options) {
		// A null name is ignored, leaving the style untouched.
		if (name == null) {
			return;
		}

		if (name.equals(StyleContext.DEFAULT_STYLE)) {

			// font options
			Font font = options.getFont(OptionKey.EDITOR_FONT);
			// If no editor font is configured, the look-and-feel label font is used.
			if (font == null) {
				font = UIManager.getFont("Label.font");
			}
			StyleConstants.setFontFamily(style, font.getName());
			StyleConstants.setFontSize(style, font.getSize());
			StyleConstants.setBold(style, font.isBold());
			StyleConstants.setItalic(style, font.isItalic());

			// cell border
			RecordConstants.setCellBorder(style,
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// default color

			Color color = UIManager.getColor("EditorPane.foreground");
			// Taken from the look and feel, so it is refreshed by updateContexts.
			StyleConstants.setForeground(style, color);

			// default field group display

			// if set to label then if no label, use the tag
			String fg = options.getValue(OptionKey.EDITOR_FIELD_GROUP_DISPLAY);
			// fg is dereferenced directly, so the option store must return a non-null value for
			// this key. Any value other than the label constant's string selects tag display.
			if (fg.equals(RecordConstants.ShowFieldGroupLabel.toString())) {
				RecordConstants.setFieldGroupDisplay(style, RecordConstants.ShowFieldGroupLabel);
			} else {
				RecordConstants.setFieldGroupDisplay(style, RecordConstants.ShowFieldGroupTag);
			}

			// default show MARC info
			RecordConstants.setShowMARC(style,
				options.getBooleanValue(OptionKey.EDITOR_SHOW_MARC_INFO));

			// default field group by MARC
			RecordConstants.setShowMARCFieldGroup(style,
				options.getBooleanValue(OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP));

			// default validate record according to Rectypes
			RecordConstants.setShowRectypesMARCValidation(style,
				options.getValue(OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION));

			// default overwrite MARC info
			RecordConstants.setOverwriteMARC(style,
				options.getBooleanValue(OptionKey.EDITOR_OVERWRITE_MARC));

			// default assign tag info
			RecordConstants.setAssignTag(style,
				options.getBooleanValue(OptionKey.EDITOR_ASSIGN_TAG));

			// sharing attributes for subfield tag
			// now it is sharable
			RecordConstants.setSubfieldTagAttributes(style,
				getStyle(SubfieldTagStyle));

			// sharing attributes for hyper link field
			// now it is sharable
			RecordConstants.setHyperLinkAttributes(style,
				getStyle(HyperLinkStyle));

			// sharing attributes for indexed field
			// now it is sharable
			RecordConstants.setIndexedFieldAttributes(style,
				getStyle(IndexedFieldStyle));

			// sharing attributes for system colored field
			// now it is sharable
			RecordConstants.setSystemAttributes(style,
				getStyle(SystemStyle));

			// sharing attributes for Z39
			// now it is sharable
			RecordConstants.setZ39Attributes(style,
				getStyle(Z39Style));

			// sharing attributes for editable field
			// now it is sharable
			RecordConstants.setEditableAttributes(style,
				getStyle(EditableStyle));

			// sharing attributes for error mode
			// now it is sharable
			RecordConstants.setErrorAttributes(style,
				getStyle(ErrorStyle));

		} else if (name.equals(UnEditableStyle)) {

			// un-editable text uses the following color
			Color color = UIManager.getColor("Label.foreground");
			// Un-editable text uses the label and panel colors of the current look and feel.
			StyleConstants.setForeground(style, color);
			color = UIManager.getColor("Panel.background");
			StyleConstants.setBackground(style, color);

		} else if (name.equals(SpecialFieldStyle)) {

			Color color = UIManager.getColor("Label.foreground");
			StyleConstants.setForeground(style, color);
			color = UIManager.getColor("Panel.background");
			StyleConstants.setBackground(style, color);

		} else if (name.equals(FieldGroupStyle)) {

			// field group label uses the following color
			Color color = UIManager.getColor("Label.foreground");
			StyleConstants.setForeground(style, color);
			color = UIManager.getColor("Panel.background");
			StyleConstants.setBackground(style, color);

			// should be right flush
			StyleConstants.setRightIndent(style, 5);

			// cell border
			RecordConstants.setCellBorder(style, wideBorder);

		} else if (name.equals(MARCTagStyle)) {

			// specific tag color
			Color color = options.getColor(OptionKey.EDITOR_MARC_TAG_COLOR);
			// With no configured tag colors, black on white is used.
			if (color == null) {
				color = new Color(0, 0, 0);
			}
			StyleConstants.setForeground(style, color);

			// specific tag background color
			color = options.getColor(OptionKey.EDITOR_MARC_TAG_BGCOLOR);
			if (color == null) {
				color = new Color(255, 255, 255);
			}
			StyleConstants.setBackground(style, color);

			// no read-only

			// right flush
			StyleConstants.setAlignment(style, StyleConstants.ALIGN_RIGHT);
			// The tag cell is right aligned with a 3-point right indent; the indicator and field
			// group use 5.
			StyleConstants.setRightIndent(style, 3);

			// cell border
			RecordConstants.setCellBorder(style,
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		} else if (name.equals(MARCIndicatorStyle)) {

			// specific indicator color
			Color color = options.getColor(OptionKey.EDITOR_MARC_IND_COLOR);
			if (color == null) {
				color = new Color(0, 0, 0);
			}
			StyleConstants.setForeground(style, color);

			// specific indicator background color
			color = options.getColor(OptionKey.EDITOR_MARC_IND_BGCOLOR);
			if (color == null) {
				color = new Color(255, 255, 255);
			}
			StyleConstants.setBackground(style, color);

			// right indent
			StyleConstants.setRightIndent(style, 5);

			// cell border
			RecordConstants.setCellBorder(style,
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		} else if (name.equals(SubfieldTagStyle)) {

			// specific subfield color
			Color color = options.getColor(OptionKey.EDITOR_SUBFIELD_COLOR);
			if (color == null) {
				color = new Color(0, 0, 0);
			}
			StyleConstants.setForeground(style, color);

			// specific subfield background color
			color = options.getColor(OptionKey.EDITOR_SUBFIELD_BGCOLOR);
			// The background is set only when configured; otherwise this parentless style carries
			// no background at all.
			if (color != null) {
				StyleConstants.setBackground(style, color);
			}

		} else if (name.equals(HyperLinkStyle)) {

			// specific hyper link color
			Color color = options.getColor(OptionKey.EDITOR_HYPERLINK_COLOR);
			if (color == null) {
				// With no configured hyperlink color, RGB 123,131,122 is used.
				color = new Color(123, 131, 122);
			}
			StyleConstants.setForeground(style, color);

			// specific hyper link background color
			color = options.getColor(OptionKey.EDITOR_HYPERLINK_BGCOLOR);
			if (color != null) {
				StyleConstants.setBackground(style, color);
			}

			// no read-only

		} else if (name.equals(SystemStyle)) {

			// specific system field color
			Color color = options.getColor(OptionKey.EDITOR_SYSTEM_COLOR);
			if (color == null) {
				color = new Color(0, 0, 0);
			}
			StyleConstants.setForeground(style, color);

			// specific system field background color
			color = options.getColor(OptionKey.EDITOR_SYSTEM_BGCOLOR);
			if (color != null) {
				StyleConstants.setBackground(style, color);
			}

			// no read-only

		} else if (name.equals(Z39Style)) {

			// specific Z39 color
			Color color = options.getColor(OptionKey.EDITOR_Z39_COLOR);
			if (color == null) {
				color = new Color(0, 0, 0);
			}
			StyleConstants.setForeground(style, color);

			// specific Z39 background color
			color = options.getColor(OptionKey.EDITOR_Z39_BGCOLOR);
			if (color != null) {
				StyleConstants.setBackground(style, color);
			}

			// no read-only

		} else if (name.equals(EditableStyle)) {

			// specific Editable color
			Color color = options.getColor(OptionKey.EDITOR_EDITABLE_COLOR);
			// Editable colors fall back to the look-and-feel label foreground and background.
			if (color == null) {
				color = UIManager.getColor("Label.foreground");

			}
			StyleConstants.setForeground(style, color);

			// specific Editable background color
			color = options.getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR);
			if (color == null) {
				color = UIManager.getColor("Label.background");
			}
			StyleConstants.setBackground(style, color);

			// no read-only

		} else if (name.equals(ErrorStyle)) {

			// specific text color mode
			Color color = options.getColor(OptionKey.EDITOR_INVALID_COLOR);
			if (color == null) {
				// With no configured invalid color, RGB 252,15,25 is used.
				color = new Color(252, 15, 25);
			}
			StyleConstants.setForeground(style, color);

			// specific text background color mode
			color = options.getColor(OptionKey.EDITOR_INVALID_BGCOLOR);
			if (color != null) {
				StyleConstants.setBackground(style, color);
			}

			// no such a thing as read only

		}
	}

	/**
	 * some additional property class of style context that supports other
	 * Style properties than those FG and BG as used in StyleConstants
	 */

	/**
	 * gets the foreground color to use in rendering glyphs with
	 * regard to the style of font.
	 *
	 * @param attr the attribute set
	 * @return the color
	 *
	 * @see javax.swing.text.StyleConstants#getForeground
	 */
	public Color getForeground(AttributeSet attr) {
		// Colors are resolved through RecordConstants rather than StyleConstants, so views asking
		// this context use the record-specific lookup.
		return RecordConstants.getForeground(attr);
	}

	/**
	 * gets the background color to use for highlighting the
	 * background of a chunk of text regard to the style of font.
	 *
	 * @param attr the attribute set
	 * @return the color
	 *
	 * @see javax.swing.text.StyleConstants#getBackground
	 */
	public Color getBackground(AttributeSet attr) {
		return RecordConstants.getBackground(attr);
	}

	/**
	 * the methods for options management
	 */

	/**
	 * Gets a String option value.
	 *
	 * @param key The OptionKey
	 *
	 * @return java.lang.String The value, if an option
	 *  by that key exists. Null otherwise.
	 *
	 * @see Options
	 */
	public String getValue(OptionKey key) {

		// Only the field group display and Rectypes validation keys are answered; every other key
		// yields null.
		String value = null;

		if (key == OptionKey.EDITOR_FIELD_GROUP_DISPLAY) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.FieldGroupDisplayType type =
						RecordConstants.getFieldGroupDisplay(style);
			// toString of the display type is the same string putValue and defineStyle compare
			// against, so a value read here can be written back unchanged.
			value = type.toString();
		} else if (key == OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION) {
			Style style = getStyle(DEFAULT_STYLE);
			value = RecordConstants.getShowRectypesMARCValidation(style);
		}

		return value;
	}

	/**
	 * Gets a String option value. If the option is not found, then
	 * the value of {@code defaultValue} is returned.
	 *
	 * @param key The OptionKey
	 * @param defaultValue the default return value
	 *
	 * @return The value as a String, if a value corresponding to
	 *  the specified key exists, otherwise defaultValue.
	 *
	 * @see Options
	 *
	 */
	public String getValue(OptionKey key, String defaultValue) {
		String value = getValue(key);
		if (value != null) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * Gets a boolean option value.
	 *
	 * @param key The OptionKey
	 * @return The value as a boolean if an option by that key
	 * exists, and can be represented as a boolean value.
	 *
	 * @see Options
	 */
	public boolean getBooleanValue(OptionKey key) {
		// properties default value
		boolean value = false;

		// Only four keys are backed by the default style; every other key yields false.
		if (key == OptionKey.EDITOR_SHOW_MARC_INFO) {
			Style style = getStyle(DEFAULT_STYLE);
			value = RecordConstants.isShowMARC(style);
		} else if (key == OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP) {
			Style style = getStyle(DEFAULT_STYLE);
			value = RecordConstants.isShowMARCFieldGroup(style);
		} else if (key == OptionKey.EDITOR_OVERWRITE_MARC) {
			Style style = getStyle(DEFAULT_STYLE);
			value = RecordConstants.isOverwriteMARC(style);
		} else if (key == OptionKey.EDITOR_ASSIGN_TAG) {
			Style style = getStyle(DEFAULT_STYLE);
			value = RecordConstants.isAssignTag(style);
		}

		return value;
	}

	/**
	 * Gets a boolean option value. If the option is not found, then
	 * the value of {@code defaultValue} is returned.
	 *
	 * @param key The OptionKey
	 * @param defaultValue the default return value
	 *
	 * @return The value as a boolean if an option by that key
	 * exists, and can be represented as a boolean value.
	 * <code>defaultValue</code> is returned otherwise.
	 *
	 * @see Options
	 */
	public boolean getBooleanValue(OptionKey key, boolean defaultValue) {

		boolean value = false;

		// For the four known keys the stored attribute is returned and defaultValue is ignored.
		// Any other key returns defaultValue.
		if (key == OptionKey.EDITOR_SHOW_MARC_INFO ||
			key == OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP ||
			key == OptionKey.EDITOR_OVERWRITE_MARC ||
			key == OptionKey.EDITOR_ASSIGN_TAG) {

			value = getBooleanValue(key);
		} else {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Gets the value of the option specified by {@code key}
	 * as a {@code Color}.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 *
	 * @return a {@code Color} object for the option specified by
	 *         the OptionKey, or {@code null}
	 *
	 */
	public Color getColor(OptionKey key) {

		Style style = null;
		boolean fg = true;

		// Each pair of keys maps to one style, and fg picks the foreground or background side.
		// Keys not listed leave style null, so the result is null.
		if (key == OptionKey.EDITOR_MARC_TAG_COLOR ||
			key == OptionKey.EDITOR_MARC_TAG_BGCOLOR) {

			style = getStyle(MARCTagStyle);
			fg = (key == OptionKey.EDITOR_MARC_TAG_COLOR);

		} else if (key == OptionKey.EDITOR_MARC_IND_COLOR ||
			key == OptionKey.EDITOR_MARC_IND_BGCOLOR) {

			style = getStyle(MARCIndicatorStyle);
			fg = (key == OptionKey.EDITOR_MARC_IND_COLOR);

		} else if (key == OptionKey.EDITOR_SUBFIELD_COLOR ||
			key == OptionKey.EDITOR_SUBFIELD_BGCOLOR) {

			style = getStyle(SubfieldTagStyle);
			fg = (key == OptionKey.EDITOR_SUBFIELD_COLOR);

		} else if (key == OptionKey.EDITOR_HYPERLINK_COLOR ||
			key == OptionKey.EDITOR_HYPERLINK_BGCOLOR) {

			style = getStyle(HyperLinkStyle);
			fg = (key == OptionKey.EDITOR_HYPERLINK_COLOR);

		} else if (key == OptionKey.EDITOR_SYSTEM_COLOR ||
			key == OptionKey.EDITOR_SYSTEM_BGCOLOR) {

			style = getStyle(SystemStyle);
			fg = (key == OptionKey.EDITOR_SYSTEM_COLOR);

		} else if (key == OptionKey.EDITOR_Z39_COLOR ||
			key == OptionKey.EDITOR_Z39_BGCOLOR) {

			style = getStyle(Z39Style);
			fg = (key == OptionKey.EDITOR_Z39_COLOR);

		} else if (key == OptionKey.EDITOR_INVALID_COLOR ||
			key == OptionKey.EDITOR_INVALID_BGCOLOR) {

			style = getStyle(ErrorStyle);
			fg = (key == OptionKey.EDITOR_INVALID_COLOR);

		}

		Color color = null;

		if (style != null) {
			// Foreground and background are read through different helpers.
			// StyleConstants.getForeground returns black when no foreground is defined, so for a
			// mapped key the foreground side is never null.
			color = fg ? StyleConstants.getForeground(style) :
				RecordConstants.getBackground(style);
		}

		return color;
	}

	/**
	 * Gets the value of the option specified by {@code key}
	 * as a {@code Color}. If the option is not found, then
	 * the value of {@code defaultColor} is returned.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param defaultColor the default return value
	 *
	 * @return the option value specified by the key, or
	 *  <code>defaultColor</code> if not found.
	 *
	 */
	public Color getColor(OptionKey key, Color defaultColor) {

		Color color = getColor(key);

		return color != null ? color : defaultColor;
	}

	/**
	 * Gets the value of the option specified by {@code key}
	 * as a {@code Font}.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 *
	 * @return the option value specified by the property name, or
	 *  <code>null</code> if not found.
	 *
	 */
	public Font getFont(OptionKey key) {

		// Only EDITOR_FONT is backed by this context; other keys yield null.
		if (key != OptionKey.EDITOR_FONT) {
			return null;
		}

		Style style = getStyle(DEFAULT_STYLE);

		String name = StyleConstants.getFontFamily(style);

		int fontStyle = Font.PLAIN;

		// The Font style bits are rebuilt from the flags, starting from PLAIN (0). For example,
		// bold and italic give 1 | 2 = 3.
		if (StyleConstants.isBold(style)) {
			fontStyle |= Font.BOLD;
		}

		if (StyleConstants.isItalic(style)) {
			fontStyle |= Font.ITALIC;
		}

		// StyleConstants returns 12 when no size is defined.
		int size = StyleConstants.getFontSize(style);

		return new Font(name, fontStyle, size);
	}

	/**
	 * Gets the value of the option specified by {@code key}
	 * as a {@code Font}. If the option is not found, then
	 * the value of {@code defaultFont} is returned.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param defaultFont the default return value
	 *
	 * @return the option value specified by the key, or
	 *  <code>defaultFont</code> if not found.
	 *
	 */
	public Font getFont(OptionKey key, Font defaultFont) {

		Font font = getFont(key);

		return font != null ? font : defaultFont;
	}

	/**
	 * set the value of the option specified by {@code key}.
	 * A null font value reverts to the default label font.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param value the value
	 *
	 */
	public void putValue(OptionKey key, String value) {

		if (key == OptionKey.EDITOR_FIELD_GROUP_DISPLAY) {
			Style style = getStyle(DEFAULT_STYLE);
			// value is dereferenced directly for this key, so it must not be null. Anything but
			// the label constant's string selects tag display.
			if (value.equals(RecordConstants.ShowFieldGroupLabel.toString())) {
				RecordConstants.setFieldGroupDisplay(style,
					RecordConstants.ShowFieldGroupLabel);
			} else {
				RecordConstants.setFieldGroupDisplay(style,
					RecordConstants.ShowFieldGroupTag);
			}
		} else if (key == OptionKey.EDITOR_FONT) {
			// value should really be in the format of "Name,Style,Size"
			Font font = null;
			if (value != null) {
				// StringTokenizer skips empty tokens, so "Dialog,,12" counts 2 tokens and falls
				// back to the label font. "Dialog,1,12" gives a bold 12-point Dialog. A
				// non-numeric style or size token throws NumberFormatException out of this method.
				StringTokenizer tokens = new StringTokenizer(value, ",");
				if (tokens.countTokens() == 3) {
					font = new Font(tokens.nextToken(),
								Integer.parseInt(tokens.nextToken()),
								Integer.parseInt(tokens.nextToken()));
				}
			}

			if (font == null) {
				// revert back to the default
				font = UIManager.getFont("Label.font");
			}

			// This writes the same four font attributes that defineStyle sets on the default
			// style.
			putFont(key, font);
		} else if (key == OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.setShowRectypesMARCValidation(style, value);
		}
	}

	/**
	 * set the value of the option specified by {@code key}.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param value the value
	 *
	 */
	public void putBoolean(OptionKey key, boolean value) {

		if (key == OptionKey.EDITOR_SHOW_MARC_INFO) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.setShowMARC(style, value);
		} else if (key == OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.setShowMARCFieldGroup(style, value);
		} else if (key == OptionKey.EDITOR_OVERWRITE_MARC) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.setOverwriteMARC(style, value);
		} else if (key == OptionKey.EDITOR_ASSIGN_TAG) {
			Style style = getStyle(DEFAULT_STYLE);
			RecordConstants.setAssignTag(style, value);
		}
	}

	/**
	 * set the value of the option specified by {@code key}.
	 * A null foreground color falls back to a default color,
	 * a null background color removes the background.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param color the color value, could be NULL
	 *
	 */
	public void putColor(OptionKey key, Color color) {

		Style style = null;
		boolean fg = true;

		// A null foreground here becomes blue, or red for the invalid color. defineStyle, by
		// contrast, falls back to black and other fixed colors when reading options.
		if (key == OptionKey.EDITOR_MARC_TAG_COLOR) {

			style = getStyle(MARCTagStyle);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_MARC_TAG_BGCOLOR) {

			style = getStyle(MARCTagStyle);
			fg = false;

		} else if (key == OptionKey.EDITOR_MARC_IND_COLOR) {

			style = getStyle(MARCIndicatorStyle);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_MARC_IND_BGCOLOR) {

			style = getStyle(MARCIndicatorStyle);
			fg = false;

		} else if (key == OptionKey.EDITOR_SUBFIELD_COLOR) {

			style = getStyle(SubfieldTagStyle);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_SUBFIELD_BGCOLOR) {

			style = getStyle(SubfieldTagStyle);
			fg = false;

		} else if (key == OptionKey.EDITOR_HYPERLINK_COLOR) {

			style = getStyle(HyperLinkStyle);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_HYPERLINK_BGCOLOR) {

			style = getStyle(HyperLinkStyle);
			fg = false;

		} else if (key == OptionKey.EDITOR_SYSTEM_COLOR) {

			style = getStyle(SystemStyle);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_SYSTEM_BGCOLOR) {

			style = getStyle(SystemStyle);
			fg = false;

		} else if (key == OptionKey.EDITOR_Z39_COLOR) {

			style = getStyle(Z39Style);
			if (color == null) {
				color = Color.blue;
			}

		} else if (key == OptionKey.EDITOR_Z39_BGCOLOR) {

			style = getStyle(Z39Style);
			fg = false;

		} else if (key == OptionKey.EDITOR_INVALID_COLOR) {

			style = getStyle(ErrorStyle);
			if (color == null) {
				color = Color.red;
			}

		} else if (key == OptionKey.EDITOR_INVALID_BGCOLOR) {

			style = getStyle(ErrorStyle);
			fg = false;

		}

		// An unmapped key leaves style null and nothing is changed.
		if (style != null) {
			if (fg) {
				if (color != null) {
					StyleConstants.setForeground(style, color);
				} else if (style.isDefined(StyleConstants.Foreground)) {
					style.removeAttribute(StyleConstants.Foreground);
				}
			} else {
				if (color != null) {
					StyleConstants.setBackground(style, color);
				} else {
					// Removing the background leaves the style with no background of its own.
					style.removeAttribute(StyleConstants.Background);
				}
			}
		}
	}

	/**
	 * set the value of the option specified by {@code key}.
	 *
	 * @param key the option name, as a {@link OptionKey}
	 * @param font the font value
	 *
	 */
	public void putFont(OptionKey key, Font font) {

		// Only EDITOR_FONT is stored. font must not be null, since its fields are read directly.
		if (key != OptionKey.EDITOR_FONT) {
			return;
		}

		// The font lives on the default style, so every named style whose parent is the default
		// style picks it up.
		Style style = getStyle(DEFAULT_STYLE);

		StyleConstants.setFontFamily(style, font.getName());
		StyleConstants.setFontSize(style, font.getSize());
		StyleConstants.setBold(style, font.isBold());
		StyleConstants.setItalic(style, font.isItalic());
	}

	/**
	 * update the style context that's affected by look and feel change
	 *
	 */
	public static void updateContexts() {
		// it is up to a LookAndFeel info when updating components
		// like updateUI

		// DefaultTab or BriefRecord should be updated
		if (defaultContext != null) {
			// Re-running defineStyles reapplies the values from optionscache and the current
			// UIManager. Values written through the put methods that differ from the option store
			// are overwritten.
			defaultContext.defineStyles();
		}
		if (briefContext != null) {
			briefContext.defineStyles();
		}
		if (fieldContext != null) {
			fieldContext.defineStyles();
		}
		if (sierraBriefContext != null) {
			sierraBriefContext.defineStyles();
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	/*
		the default BRIEF style context
	 */

	static class BriefRecordStyleContext extends RecordStyleContext {

		/**
		 * This brief context takes the label font and color instead of the editor options. Each
		 * special-field attribute points back at the default style itself, so those fields render
		 * as plain text. Errors render with the warning style.
		 */
		protected void defineStyle(String name, Style style, loginOptions options) {
			if (name == null) {
				return;
			}

			// Named and pseudo styles not handled below get no attributes of their own in this
			// context. Named ones show only what they inherit from the default style.
			if (name.equals(DEFAULT_STYLE)) {

				// label (title) font options
				Font font = UIManager.getFont("Label.font");
				StyleConstants.setFontFamily(style, font.getName());
				StyleConstants.setFontSize(style, font.getSize());
				StyleConstants.setBold(style, font.isBold());
				StyleConstants.setItalic(style, font.isItalic());

				// default color
				StyleConstants.setForeground(style,
					UIManager.getColor("Label.foreground"));

				// sharing attributes for subfield tag
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setSubfieldTagAttributes(style,
					style);

				// sharing attributes for hyper link field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setHyperLinkAttributes(style,
					style);

				// sharing attributes for indexed field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setIndexedFieldAttributes(style,
					style);

				// sharing attributes for system colored field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setSystemAttributes(style,
					style);

				// sharing attributes for Z39
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setZ39Attributes(style,
					style);

				// sharing attributes for editable field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setEditableAttributes(style,
					style);

				// sharing attributes for error mode
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setErrorAttributes(style,
					getStyle(WarningStyle));

			} else if (name.equals(FieldGroupStyle)) {

				// should be right flush
				StyleConstants.setRightIndent(style, 5);

				// cell border
				RecordConstants.setCellBorder(style, wideBorder);

			} else if (name.equals(WarningStyle)) {

				// specific field warning color
				Color color = options.getColor(OptionKey.TAB_WARNING_COLOR);
				// With no configured tab warning color, red is used.
				if (color == null) {
					color = Color.red;
				}

				StyleConstants.setForeground(style, color);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	/*
		a Sierra specialized BRIEF style context
	 */

	static class SierraBriefRecordStyleContext extends RecordStyleContext {

		/**
		 * This matches the brief context, but its font and colors come from SierraGUIUtils and
		 * SierraColor. It also links the label attributes to LabelStyle.
		 */
		protected void defineStyle(String name, Style style, loginOptions options) {
			if (name == null) {
				return;
			}

			// As in the brief context, the default style must be defined after the pseudo styles,
			// because it stores references to WarningStyle and LabelStyle.
			if (name.equals(DEFAULT_STYLE)) {

				// label (title) font options
				Font font = SierraGUIUtils.getBriefPanelLabelFont();
				StyleConstants.setFontFamily(style, font.getName());
				StyleConstants.setFontSize(style, font.getSize());
				StyleConstants.setBold(style, font.isBold());
				StyleConstants.setItalic(style, font.isItalic());

				// default color
				StyleConstants.setForeground(style,
					SierraColor.VALUE_FONT_COLOR);

				// sharing attributes for subfield tag
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setSubfieldTagAttributes(style,
					style);

				// sharing attributes for hyper link field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setHyperLinkAttributes(style,
					style);

				// sharing attributes for indexed field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setIndexedFieldAttributes(style,
					style);

				// sharing attributes for system colored field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setSystemAttributes(style,
					style);

				// sharing attributes for Z39
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setZ39Attributes(style,
					style);

				// sharing attributes for editable field
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setEditableAttributes(style,
					style);

				// sharing attributes for error mode
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setErrorAttributes(style,
					getStyle(WarningStyle));

				// sharing attributes for label mode
				// now it is sharable for each field but
				// we could turn it off by referring to itself
				RecordConstants.setLabelAttributes(style,
					getStyle(LabelStyle));

			} else if (name.equals(FieldGroupStyle)) {

				// should be right flush
				StyleConstants.setRightIndent(style, 5);

				// cell border
				RecordConstants.setCellBorder(style, wideBorder);

			} else if (name.equals(WarningStyle)) {

				// specific field warning color
				Color color = SierraColor.WARNING_FONT_COLOR;

				StyleConstants.setForeground(style, color);

			} else if (name.equals(LabelStyle)) {

				// specific field label color
				Color color = SierraColor.LABEL_FONT_COLOR;

				StyleConstants.setForeground(style, color);
			}
		}
	}
}
