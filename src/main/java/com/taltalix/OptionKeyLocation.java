package com.taltalix;

import com.taltalix.iiienv.DesktopOptionBase.Categories;
import com.taltalix.iiienv.DesktopOptionBase.Groups;
import com.taltalix.iiienv.DesktopOptionBase.Sections;

/**
 * Places an option in the options dialog by category, group and section. A null part leaves that
 * level unset, so getters can return null; HIDDEN_OPTIONS sets none. Groups are shared:
 * EDITOR_COLORS and every COLOR_FOR_* entry use EDITOR_COLORS_TAB and differ only by section.
 * NEW_RECORD_TEMPLATES and SUGGEST_NEW_RECORD_TEMPLATES share a section but not a group.
 */
public enum OptionKeyLocation {
	/**
	 * Records - New Records
	 */
	NEW_RECORD_TEMPLATES(Categories.SETTINGS, Groups.NEW_RECORDS_TAB, Sections.NEW_RECORD_TEMPLATES),
	/**
	 * Records - Suggest
	 */
	SUGGEST_NEW_RECORD_TEMPLATES(Categories.SETTINGS, Groups.SUGGEST_TAB, Sections.NEW_RECORD_TEMPLATES),
	/**
	 * Records - Templates
	 */
	TEMPLATES(Categories.SETTINGS, Groups.TEMPLATES_TAB, null),
	/**
	 * Records - On-the-Fly
	 */
	NEW_FLY_RECORD_TEMPLATES(Categories.SETTINGS, Groups.ON_THE_FLY_TAB, Sections.NEW_FLY_RECORD_TEMPLATES),
	/**
	 * Records - Print Templates
	 */
	PRINT_TEMPLATES(Categories.SETTINGS, Groups.PRINT_TEMPLATES_TAB, null),
	/**
	 * Special - these are utility option keys which are not (typically)
	 * visible to the user - e.g. option keys used to store the expansion
	 * states of tables
	 */
	HIDDEN_OPTIONS(null, null, null),
	/**
	 * Records - Multiselect
	 */
	MULTISELECT_GROUPS(Categories.SETTINGS, Groups.MULTISELECT_TAB, null),
	/**
	 * Records - Export Records
	 */
	EXPORT_RECORD_OPTIONS(Categories.SETTINGS, Groups.EXPORT_REC_TAB, Sections.EXPORT_RECORD_OPTIONS),
	/**
	 * Reports - Receive
	 */
	RECEIVE_RECORD_TEMPLATES(Categories.SETTINGS, Groups.RECEIVE_TAB, Sections.OPTIONS_FOR_RECEIVE),
	/**
	 * Connect - File Settings
	 */
	FILE_SETTINGS(Categories.SETTINGS, Groups.WEB_OPTIONS_TAB, Sections.FILE_SETTINGS),
	/**
	 * Invoices - Settings
	 */
	OPTIONS_FOR_NEW_INVOICES(Categories.SETTINGS, Groups.INVOICE_TAB, Sections.OPTIONS_FOR_NEW_INVOICES),
	/**
	 * Preferences - Editor Colors
	 */
	EDITOR_COLORS(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, null),
	/**
	 * This is a special OptionKeyLocation for allowing MarcEditorColorOptions
	 * to be properly mapped and processed for each tag.  The OptionKey's name
	 * plus the marc tag will be used to address this key in MilOptions.  This
	 * location SHOULD NOT be used for segmenting options!
	 */
	COLOR_FOR_MARC_TAG(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_MARC_TAG),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_MARC_IND(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_MARC_IND),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_SUBFIELD(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_SUBFIELD),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_HYPERLINK(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_HYPERLINK),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_SYSTEM(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_SYSTEM),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_Z39(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_Z39),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_INVALID(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_INVALID),
	/**
	 * See {@link OptionKeyLocation#COLOR_FOR_MARC_TAG}
	 */
	COLOR_FOR_EDITABLE(Categories.PREFERENCES, Groups.EDITOR_COLORS_TAB, Sections.COLOR_FOR_EDITABLE),
	/**
	 * Preferences - Editor Font
	 */
	EDITOR_FONT(Categories.PREFERENCES, Groups.EDITOR_FONT_TAB, null),
	/**
	 * Preferences - Editor Character Map
	 */
	EDITOR_CHAR_MAP(Categories.PREFERENCES, Groups.EDITOR_CHAR_MAP_TAB, null);


	/**
	 * Assigned only in the constructor.
	 */
	private Categories category;
	private Groups group;
	private Sections section;
	
	private OptionKeyLocation(Categories category, 
			                  Groups group,
			                  Sections section)
	{
		this.category = category;
		this.group = group;
		this.section = section;
	}
	
	public Categories getCategory() {
		return category;
	}

	/**
	 * null for HIDDEN_OPTIONS.
	 */
	public Groups getGroup() {
		return group;
	}

	/**
	 * null for entries declared without a section, such as TEMPLATES and EDITOR_FONT.
	 */
	public Sections getSection() {
		return section;
	}
	
	
}
