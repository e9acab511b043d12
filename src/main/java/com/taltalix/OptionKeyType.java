package com.taltalix;

import com.taltalix.enums.EnumList.EnumListKey;
import com.taltalix.iiienv.DesktopOptionBase.ValidationFunc;
import com.taltalix.iiienv.FieldType;

/**
 * Gives each option kind its storage functions, UI properties and field type. Properties are
 * key=value pairs, each prefixed with '|'. TEMPLATES yields "|list=" followed by the string form
 * of its EnumListKey. The _WITH_MIN_CHOICES variants add FILTER_BY_EXACT_MATCH, a minChoices list
 * and a ",PROMPT" cat_value_suffix, and use ENUM_COMBO instead of ENUM_MULTI. BASIC_TABLE allows
 * maxRows=-1, is editable and uses ';' as the delimiter.
 */
public enum OptionKeyType {
	/**
	 * A simple XCombo for selecting a template from the enum list for records.
	 * 
	 */
	TEMPLATES(new ValidationFunc[] {ValidationFunc.LOOKUP}, 
			  new StringBuilder()
			  .append("|list=").append(EnumListKey.RECORD_TEMPLATES)
			  .toString(), 
			  FieldType.ENUM_MULTI),
	/**
	 * Same as {@link #TEMPLATES}, but allows configuration of a special value
	 * to display to the user.  Selecting "Prompt for template" automatically
	 * results in normal prompting behavior during creation of a record.
	 */
	TEMPLATES_WITH_MIN_CHOICES(new ValidationFunc[] {ValidationFunc.LOOKUP, ValidationFunc.FILTER_BY_EXACT_MATCH},
							  new StringBuilder()
							  .append("|list=").append(EnumListKey.RECORD_TEMPLATES)
							  .append("|minChoices=/=Prompt for template/PROMPT=Always prompt for template")
							  .append("|cat_value_suffix=,PROMPT")
							  .toString(), 
							  FieldType.ENUM_COMBO),
	
	/**
	 * A simple XCombo for selecting a template from the enum list for printing.
	 * 
	 */
	PRINT_TEMPLATES(new ValidationFunc[] {ValidationFunc.LOOKUP}, 
			  new StringBuilder()
			  .append("|list=").append(EnumListKey.PRINT_TEMPLATES)
			  .toString(), 
			  FieldType.ENUM_MULTI),
	/**
	 * Same as {@link #PRINT_TEMPLATES}, but allows configuration of a special value
	 * to display to the user.  Selecting "Prompt for template" automatically
	 * results in normal prompting behavior.
	 */
	PRINT_TEMPLATES_WITH_MIN_CHOICES(new ValidationFunc[] {ValidationFunc.LOOKUP, ValidationFunc.FILTER_BY_EXACT_MATCH},
							  new StringBuilder()
							  .append("|list=").append(EnumListKey.PRINT_TEMPLATES)
							  .append("|minChoices=/=Prompt for template/PROMPT=Always prompt for template")
							  .append("|cat_value_suffix=,PROMPT")
							  .toString(), 
							  FieldType.ENUM_COMBO),
	
	
	/**
	 * Same as {@link #TEMPLATES}, but used for choosing groups for multiselect.
	 */
	MULTISELECT_GROUPS(new ValidationFunc[] {ValidationFunc.LOOKUP}, 
			  new StringBuilder()
			  .append("|list=").append(EnumListKey.MULTISELECT_GROUPS)
			  .toString(), 
			  FieldType.ENUM_MULTI),
	
	/**
	 * Same as {@link #TEMPLATES_WITH_MIN_CHOICES}, but used for choosing groups for multiselect.
	 */
	MULTISELECT_GROUPS_WITH_MIN_CHOICES(new ValidationFunc[] {ValidationFunc.LOOKUP, ValidationFunc.FILTER_BY_EXACT_MATCH},
							  new StringBuilder()
							  .append("|list=").append(EnumListKey.MULTISELECT_GROUPS)
							  .append("|minChoices=/=Prompt for template/PROMPT=Always prompt for template")
							  .append("|cat_value_suffix=,PROMPT")
							  .toString(), 
							  FieldType.ENUM_COMBO),
	/**
	 * A checkbox.
	 * 
	 */
	CHECKBOX(null, null, FieldType.BOOLEAN),
	/**
	 * A panel used for saving options.  Does NOT get stored as a setting (it is
	 * purely for segmentation)! Only settings derived from its children get stored.
	 * 
	 */
	PANEL(new ValidationFunc[] {ValidationFunc.DO_NOT_SAVE, ValidationFunc.LAYOUT_NORMAL}, null, FieldType.FIELD_LIST),
	/**
	 * A panel used for saving options where the children should be stacked one on
	 * top of the other.  Does NOT get stored as a setting!
	 * 
	 */
	MULTIPANEL(new ValidationFunc[] {ValidationFunc.DO_NOT_SAVE, ValidationFunc.LAYOUT_STACK}, null, FieldType.FIELD_LIST),
	/**
	 * A simple table for storing values, serialized with a delimiter.
	 */
	BASIC_TABLE(new ValidationFunc[] {ValidationFunc.SERIALIZE_DELIMITED}, "|maxRows=-1|editable=true|delimiter=;", FieldType.TABLE)
	;
	
	
	/**
	 * An array of {@link ValidationFunc}s which should be applied when
	 * a setting is stored.  This specifies functions such as serialization.
	 */
	private ValidationFunc[] capabilities;
	
	/**
	 * The properties used for customizing the field as it appears in the UI.
	 * can be null.
	 */
	private String properties;
	
	/**
	 * The type of field which should be inserted into input panels for setting
	 * this option
	 */		  
	private FieldType type;
	
	private OptionKeyType(ValidationFunc[] capabilities,
			String properties,
			FieldType type) 
	{
		// The array is stored, not copied; every user of a constant shares it.
		this.capabilities = capabilities;
		this.properties = properties;
		this.type = type;
	}

	/**
	 * null for CHECKBOX. Callers must not modify the returned array, as it is shared.
	 */
	public ValidationFunc[] getCapabilities() {
		return capabilities;
	}

	/**
	 * null for CHECKBOX, PANEL and MULTIPANEL.
	 */
	public String getProperties() {
		return properties;
	}

	public FieldType getType() {
		return type;
	}
	
}
