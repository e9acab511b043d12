/*
 * Defines identity-compared keys for Swing attribute sets, with static helpers that store and read
 * record display options, borders, colours and nested named attribute sets under them. Each key is
 * a distinct instance made through the private constructor, and toString gives its label. Boolean
 * getters supply a default when the key is absent, and border and nested-set setters remove the
 * key on null. Colour lookups first follow the TextAttributes indirection, where the value names
 * another key whose value is the set that holds the colours. The group variants pick one member,
 * or slice a text across members by their formatted content lengths.
 */
package com.taltalix.text;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class RecordConstants
{
	//STATIC ATTRIBUTES
	public static final Object FieldGroupDisplay = new RecordConstants("fieldGroupDisplay");
	/**
	 * Keys are plain instances with no equals override, so attribute sets match them by reference;
	 * their labels only surface through toString.
	 */
	public static final Object ShowMARC = new RecordConstants("ShowMARC");
	public static final Object ShowMARCFieldGroup = new RecordConstants("ShowMARCFieldGroup");
	public static final Object ShowHeadings = new RecordConstants("ShowHeadings");
	public static final Object ShowMARCValidation = new RecordConstants("ShowMARCValidation");
	public static final Object OverwriteMARC = new RecordConstants("OverwriteMARC");
	public static final Object AssignTag = new RecordConstants("AssignTag");
	public static final Object ShowTemplateMarks = new RecordConstants("ShowTemplateMarks");
	public static final Object Formatter = new RecordConstants("Formatter");

	/**
	 * Keys for Border values; their setters below remove the key when given null.
	 */
	public static final Object GridBorder = new RecordConstants("GridBorder");
	public static final Object SpecialGridBorder = new RecordConstants("SpecialGridBorder");
	public static final Object CellBorder = new RecordConstants("CellBorder");

	/**
	 * The value under TextAttributes is itself a key such as ErrorAttributes, and the colour
	 * helpers look that key up again to reach a nested set. The keys after it hold those nested
	 * AttributeSets.
	 */
	public static final Object TextAttributes = new RecordConstants("TextAttributes");
	public static final Object SubfieldTagAttributes = new RecordConstants("subfieldTagAttributes");
	public static final Object HyperLinkAttributes = new RecordConstants("hyperLinkAttributes");
	public static final Object IndexedFieldAttributes = new RecordConstants("indexedFieldAttributes");
	public static final Object SystemAttributes = new RecordConstants("systemAttributes");
	public static final Object Z39Attributes = new RecordConstants("z39Attributes");
	public static final Object EditableAttributes = new RecordConstants("editableAttributes");
	public static final Object DefaultTextAttributes = new RecordConstants("defaultAttributes");
	public static final Object ErrorAttributes = new RecordConstants("errorAttributes");
	public static final Object LabelAttributes = new RecordConstants("labelAttributes");

	/**
	 * Two-value type for the field group display option, compared by reference;
	 * getFieldGroupDisplay falls back to TAG.
	 */
	public static final class FieldGroupDisplayType{
		public static final FieldGroupDisplayType TAG = new FieldGroupDisplayType("TAG");
		public static final FieldGroupDisplayType LABEL = new FieldGroupDisplayType("LABEL");

		private String type;
		private FieldGroupDisplayType(String type){
			this.type = type;
		}

		public String toString() {
			return this.type;
		}
	}

	/**
	 * Aliases for the same two instances, so they are identical to TAG and LABEL.
	 */
	public static final FieldGroupDisplayType ShowFieldGroupTag = FieldGroupDisplayType.TAG;
	public static final FieldGroupDisplayType ShowFieldGroupLabel = FieldGroupDisplayType.LABEL;

	//NON-STATIC ATTRIBUTES
	private String representation;

	//PRIVATE CONSTRUCTORS
	private RecordConstants(String representation){
		this.representation = representation;
	}
	//PUBLIC PRINT
	public String toString ()
	{
		return this.representation;
	}
	//PUBLIC 'set' METHODS
	public static void setFieldGroupDisplay(MutableAttributeSet attributes, FieldGroupDisplayType type){
		attributes.addAttribute(FieldGroupDisplay, type);
	}
	public static void setShowMARC(MutableAttributeSet attributes, boolean value){
		// Booleans are stored as the shared Boolean constants, and the getters below unbox them.
		attributes.addAttribute(ShowMARC, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setShowMARCFieldGroup(MutableAttributeSet attributes, boolean value){
		attributes.addAttribute(ShowMARCFieldGroup, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setShowTemplateMarks(MutableAttributeSet attributes, boolean value){
		attributes.addAttribute(ShowTemplateMarks, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setShowHeadings(MutableAttributeSet attributes, boolean value){
		attributes.addAttribute(ShowHeadings, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setShowRectypesMARCValidation(MutableAttributeSet attributes, String sRectypes){
		// The string is kept unchanged under the ShowMARCValidation key; its getter returns an
		// empty string when the key is absent.
		attributes.addAttribute(ShowMARCValidation, sRectypes);
	}
	public static void setOverwriteMARC(MutableAttributeSet attributes, boolean value){
		attributes.addAttribute(OverwriteMARC, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setAssignTag(MutableAttributeSet attributes, boolean value){
		attributes.addAttribute(AssignTag, value?Boolean.TRUE:Boolean.FALSE);
	}
	public static void setFormatter (MutableAttributeSet attributes, FormattedGlyphPainter.Formatter formatter)
	{
		attributes.addAttribute(Formatter, formatter);
	}

	//PUBLIC 'get' METHODS
	public static FieldGroupDisplayType getFieldGroupDisplay(AttributeSet attributes){
		// An absent value falls back to TAG; a value of another type under this key would fail the
		// cast.
		FieldGroupDisplayType type = (FieldGroupDisplayType)attributes.getAttribute(FieldGroupDisplay);
		return type != null?type:FieldGroupDisplayType.TAG;
	}
	public static boolean isShowMARC(AttributeSet attributes){
		Boolean showMARC = (Boolean) attributes.getAttribute(ShowMARC);
		// ShowMARC, ShowMARCFieldGroup and AssignTag default to true when unset, while
		// ShowTemplateMarks, ShowHeadings and OverwriteMARC default to false.
		return showMARC==null || showMARC;
	}
	public static boolean isShowMARCFieldGroup(AttributeSet attributes){
		Boolean showMARCfg = (Boolean) attributes.getAttribute(ShowMARCFieldGroup);
		return showMARCfg==null || showMARCfg;
	}
	public static boolean isShowTemplateMarks(AttributeSet attributes){
		Boolean showTemplateMarks = (Boolean) attributes.getAttribute(ShowTemplateMarks);
		return showTemplateMarks != null && showTemplateMarks;
	}
	public static boolean isShowHeadings(AttributeSet attributes){
		Boolean showHeadings = (Boolean) attributes.getAttribute(ShowHeadings);
		return showHeadings != null && showHeadings;
	}
	public static String getShowRectypesMARCValidation(AttributeSet attributes){
		String showMARCValidation = (String) attributes.getAttribute(ShowMARCValidation);
		return showMARCValidation != null?showMARCValidation:"";
	}
	public static boolean isOverwriteMARC(AttributeSet attributes){
		Boolean overwriteMARC = (Boolean) attributes.getAttribute(OverwriteMARC);
		return overwriteMARC != null && overwriteMARC;
	}
	public static boolean isAssignTag(AttributeSet attributes){
		Boolean assignTag = (Boolean) attributes.getAttribute(AssignTag);
		return assignTag==null || assignTag;
	}
	public static FormattedGlyphPainter.Formatter getFormatter (AttributeSet attributes)
	{
		// No default: the result is null when no formatter is stored.
		return(FormattedGlyphPainter.Formatter) attributes.getAttribute(Formatter);
	}

	public static Border getGridBorder(AttributeSet attributes) {
		return(Border) attributes.getAttribute(GridBorder);
	}
	public static void setGridBorder(MutableAttributeSet attributes, Border border){
		// A null border removes the key instead of mapping it to null; the special grid and cell
		// borders below follow the same rule.
		if(border != null) {
			attributes.addAttribute(GridBorder,border);
		}
		else {
			attributes.removeAttribute(GridBorder);
		}
	}
	public static Border getSpecialGridBorder(AttributeSet attributes) {
		return(Border) attributes.getAttribute(SpecialGridBorder);
	}
	public static void setSpecialGridBorder(MutableAttributeSet attributes, Border border){
		if(border != null) {
			attributes.addAttribute(SpecialGridBorder,border);
		}
		else {
			attributes.removeAttribute(SpecialGridBorder);
		}
	}
	public static Border getCellBorder(AttributeSet attributes) {
		return(Border) attributes.getAttribute(CellBorder);
	}
	public static void setCellBorder(MutableAttributeSet attributes, Border border){
		if(border != null) {
			attributes.addAttribute(CellBorder,border);
		}
		else {
			attributes.removeAttribute(CellBorder);
		}
	}

	//FIELD UTILS
	public static Color getForeground(AttributeSet attributes){
		// TextAttributes holds the name of another key; the nested set found under that name
		// supplies the colour, otherwise the outer set's own foreground is used.
		Object name = attributes.getAttribute(TextAttributes);
		if (name != null){
			AttributeSet namedAttributes = (AttributeSet) attributes.getAttribute(name);
			return StyleConstants.getForeground(namedAttributes);
		} else {
			return StyleConstants.getForeground(attributes);
		}
	}

	public static Color getForeground(List<RecordElement> elementsInGroup){
		// Expects a non-empty group. The first member is used unless a member's TextAttributes is
		// the ErrorAttributes key, compared by reference, in which case the first such member
		// wins.
		RecordElement element = elementsInGroup.get(0);
		if (elementsInGroup.size() > 1){
			for (RecordElement child : elementsInGroup){
				String content = FieldUtils.getFormattedContent(child);
				Object attrs = child.getAttribute(TextAttributes);
				if (attrs == RecordConstants.ErrorAttributes){
					element = child;
					break;
				}
			}
		}
		return getForeground(element);
	}

	public static Color getForegroundForText(RecordElement element, String text){
		// Same indirection as the AttributeSet version, but the element chooses the name for this
		// particular text instead of its TextAttributes entry.
		Object name = element.getTextAttributesForText(text);
		if (name != null){
			AttributeSet namedAttributes = (AttributeSet) element.getAttribute(name);
			return StyleConstants.getForeground(namedAttributes);
		} else {
			return StyleConstants.getForeground(element);
		}

	}

	public static Color getForegroundForText(List<RecordElement> elementsInGroup, String text){
		// Slices the text by each member's formatted content length, in order. For contents "ab"
		// and "cde" over "abcde", the members get "ab" and "cde"; over "abc", the second slice
		// would end at 5, past the text, so that member is asked about an empty string.
		if (elementsInGroup.size() > 1){
			int beginIndex = 0;
			Color fg = null;
			for (RecordElement child : elementsInGroup){
				String childContent = FieldUtils.getFormattedContent(child);
				int expectedLength = childContent.length();
				int endIndex = beginIndex + expectedLength;
				String subText = "";
				if (beginIndex <= text.length() && endIndex <= text.length()) {
					subText = text.substring(beginIndex, endIndex);
				}
				Object attrs = child.getTextAttributesForText(subText);
				// A member whose slice maps to ErrorAttributes overrides any earlier colour and
				// ends the loop; otherwise the first non-null colour found is kept. An empty group
				// returns null.
				if (attrs == RecordConstants.ErrorAttributes){
					fg = getForegroundForText(child, subText);
					break;
				} else if(fg == null) {
					fg = getForegroundForText(child, subText);
				}
				beginIndex = endIndex;
			}
			return fg;
		} else if (elementsInGroup.size() == 1){
			return getForegroundForText(elementsInGroup.get(0), text);
		}
		return null;
	}

	public static List<Color> getForegroundsForText(List<RecordElement> elementsInGroup, String text){
		List<Color> colors = new ArrayList<>();
		// One colour per member, in order, and entries may be null; a single member gets the whole
		// text, and an empty group gets an empty list.
		if (elementsInGroup.size() > 1){
			int beginIndex = 0;
			Color fg = null;
			for (RecordElement child : elementsInGroup){
				String childContent = FieldUtils.getFormattedContent(child);
				int expectedLength = childContent.length();
				int endIndex = beginIndex + expectedLength;
				String subText = "";
				if (beginIndex <= text.length() && endIndex <= text.length()) {
					subText = text.substring(beginIndex, endIndex);
				}
				fg = getForegroundForText(child, subText);
				colors.add(fg);
				beginIndex = endIndex;
			}
		} else if (elementsInGroup.size() == 1){
			Color fg = getForegroundForText(elementsInGroup.get(0), text);
			colors.add(fg);
		}
		return colors;
	}

	public static void setForeground(MutableAttributeSet attributes, Color color)
	{
		// Writes the colour both under TextAttribute.FOREGROUND and through StyleConstants, into
		// the named nested set when TextAttributes is set, else into this set; the nested set must
		// be mutable to pass the cast.
		Object name = attributes.getAttribute(TextAttributes);
		if(name != null){
			MutableAttributeSet namedAttributes = (MutableAttributeSet) attributes.getAttribute(name);
			namedAttributes.addAttribute(TextAttribute.FOREGROUND, color);
			StyleConstants.setForeground(namedAttributes, color);
		} else {
			attributes.addAttribute(TextAttribute.FOREGROUND, color);
			StyleConstants.setForeground(attributes, color);
		}
	}

	public static void setBackground(MutableAttributeSet attributes, Color color)
	{
		// Same double write as setForeground, but for the background colour.
		Object name = attributes.getAttribute(TextAttributes);
		if(name != null){
			MutableAttributeSet namedAttributes = (MutableAttributeSet) attributes.getAttribute(name);
			namedAttributes.addAttribute(TextAttribute.BACKGROUND, color);
			StyleConstants.setBackground(namedAttributes, color);
		} else {
			attributes.addAttribute(TextAttribute.BACKGROUND, color);
			StyleConstants.setBackground(attributes, color);
		}
	}

	public static Color getBackground(AttributeSet attributes){
		Object name = attributes.getAttribute(TextAttributes);
		if (name != null){
			AttributeSet namedAttributes = (AttributeSet) attributes.getAttribute(name);
			// The nested set is used only if it defines Background itself, since isDefined ignores
			// resolve parents. Otherwise the plain lookup on the outer set is returned, which can
			// be null.
			if (namedAttributes != null && namedAttributes.isDefined(StyleConstants.Background)){
				return StyleConstants.getBackground(namedAttributes);
			}
		}

		return (Color) attributes.getAttribute(StyleConstants.Background);
	}

	public static Color getBackground(List<RecordElement> elementsInGroup){
		// Chooses the member the same way as the foreground group version: the first member, or
		// the first whose TextAttributes is ErrorAttributes.
		RecordElement element = elementsInGroup.get(0);
		if (elementsInGroup.size() > 1){
			for (RecordElement child : elementsInGroup){
				Object attrs = child.getAttribute(TextAttributes);
				if (attrs == RecordConstants.ErrorAttributes){
					element = child;
					break;
				}
			}
		}
		return getBackground(element);
	}

	public static Color getBackgroundForText(RecordElement element, String text){
		// The element chooses the nested set for this text; without a local Background there, the
		// element's own Background entry is returned, possibly null.
		Object name = element.getTextAttributesForText(text);
		if (name != null){
			AttributeSet namedAttributes = (AttributeSet) element.getAttribute(name);
			if (namedAttributes != null && namedAttributes.isDefined(StyleConstants.Background)){
				return StyleConstants.getBackground(namedAttributes);
			}
		}
		return (Color) element.getAttribute(StyleConstants.Background);
	}

	public static Color getBackgroundForText(List<RecordElement> elementsInGroup, String text){
		// Same slicing, error override and first non-null fallback as getForegroundForText for a
		// group, applied to backgrounds.
		if (elementsInGroup.size() > 1){
			int beginIndex = 0;
			Color bg = null;
			for (RecordElement child : elementsInGroup){
				String childContent = FieldUtils.getFormattedContent(child);
				int expectedLength = childContent.length();
				int endIndex = beginIndex + expectedLength;
				String subText = "";
				if (beginIndex <= text.length() && endIndex <= text.length()) {
					subText = text.substring(beginIndex, endIndex);
				}
				Object attrs = child.getTextAttributesForText(subText);
				if (attrs == RecordConstants.ErrorAttributes){
					bg = getBackgroundForText(child, subText);
					break;
				} else if(bg == null) {
					bg = getBackgroundForText(child, subText);
				}
				beginIndex = endIndex;
			}
			return bg;
		} else if (elementsInGroup.size() == 1){
			return getBackgroundForText(elementsInGroup.get(0), text);
		}
		return null;
	}

	public static List<Color> getBackgroundsForText(List<RecordElement> elementsInGroup, String text){
		List<Color> colors = new ArrayList<>();
		// One background per member, built with the same slicing as getForegroundsForText.
		if (elementsInGroup.size() > 1){
			int beginIndex = 0;
			Color bg = null;
			for (RecordElement child : elementsInGroup){
				String childContent = FieldUtils.getFormattedContent(child);
				int expectedLength = childContent.length();
				int endIndex = beginIndex + expectedLength;
				String subText = "";
				if (beginIndex <= text.length() && endIndex <= text.length()) {
					subText = text.substring(beginIndex, endIndex);
				}
				bg = getBackgroundForText(child, subText);
				colors.add(bg);
				beginIndex = endIndex;
			}
		} else if (elementsInGroup.size() == 1){
			Color bg = getBackgroundForText(elementsInGroup.get(0), text);
			colors.add(bg);
		}
		return colors;
	}

	public static AttributeSet getSubfieldTagAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(SubfieldTagAttributes);
	}
	public static void setSubfieldTagAttributes(MutableAttributeSet ma, AttributeSet attributes){
		// Nested sets follow the border rule: null removes the key. Each named set below repeats
		// this get and set pair.
		if (attributes != null){
			ma.addAttribute(SubfieldTagAttributes, attributes);
		} else {
			ma.removeAttribute(SubfieldTagAttributes);
		}
	}
	public static AttributeSet getHyperLinkAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(HyperLinkAttributes);
	}
	public static void setHyperLinkAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(HyperLinkAttributes, attributes);
		} else {
			ma.removeAttribute(HyperLinkAttributes);
		}
	}
	public static AttributeSet getIndexedFieldAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(IndexedFieldAttributes);
	}
	public static void setIndexedFieldAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(IndexedFieldAttributes, attributes);
		} else {
			ma.removeAttribute(IndexedFieldAttributes);
		}
	}
	public static AttributeSet getSystemAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(SystemAttributes);
	}
	public static void setSystemAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(SystemAttributes, attributes);
		} else {
			ma.removeAttribute(SystemAttributes);
		}
	}
	public static AttributeSet getZ39Attributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(Z39Attributes);
	}
	public static void setZ39Attributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(Z39Attributes, attributes);
		} else {
			ma.removeAttribute(Z39Attributes);
		}
	}
	public static AttributeSet getEditableAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(EditableAttributes);
	}
	public static void setEditableAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(EditableAttributes, attributes);
		} else {
			ma.removeAttribute(EditableAttributes);
		}
	}
	public static AttributeSet getDefaultTextAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(DefaultTextAttributes);
	}
	public static void setDefaultTextAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(DefaultTextAttributes, attributes);
		} else {
			ma.removeAttribute(DefaultTextAttributes);
		}
	}
	public static AttributeSet getErrorAttributes(AttributeSet attributes){
		return(AttributeSet) attributes.getAttribute(ErrorAttributes);
	}
	public static void setErrorAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(ErrorAttributes, attributes);
		} else {
			ma.removeAttribute(ErrorAttributes);
		}
	}
	public static AttributeSet getLabelAttributes(AttributeSet attributes){
		// Getters return null when the nested set is absent; the colour helpers reach these same
		// sets by looking up the key named in TextAttributes.
		return(AttributeSet) attributes.getAttribute(LabelAttributes);
	}
	public static void setLabelAttributes(MutableAttributeSet ma, AttributeSet attributes){
		if (attributes != null){
			ma.addAttribute(LabelAttributes, attributes);
		} else {
			ma.removeAttribute(LabelAttributes);
		}
	}
}
