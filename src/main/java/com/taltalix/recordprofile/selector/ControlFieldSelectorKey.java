/*
 * Selector key that picks control fields by type. The tag string passed to the public constructor
 * is parsed once into a set of ControlFieldType values, and matches tests a field's control type
 * against that set. It also carries verbose and full display flags and a ControlFieldMap, which
 * this class only stores and returns.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.ControlField;
import com.taltalix.record2.ControlFieldMap;
import com.taltalix.record2.RecordType;

import java.util.HashSet;
import java.util.Set;

public class ControlFieldSelectorKey extends SelectorKey
  {
	  private String m_sFieldTypeTag;
	  private Boolean m_bVerboseDisplay;
	  private Boolean m_bFullDisplay;
	  private Set<ControlField.ControlFieldType> m_controlFieldTypes = new HashSet<ControlField.ControlFieldType>();
	  private ControlFieldMap m_controlFieldMap;

	  public ControlFieldSelectorKey (RecordType recordType, String sCode, Boolean verboseDisplay, Boolean fullDisplay, String controlTags, ControlFieldMap controlFieldMap) {
		  // The public constructor always supplies y as the field type tag.
		  this(recordType, sCode, verboseDisplay, fullDisplay, controlTags, controlFieldMap, "y");
	  }

	  private ControlFieldSelectorKey (RecordType recordType, String sCode, Boolean verboseDisplay, Boolean fullDisplay, String controlTags, ControlFieldMap controlFieldMap, String fieldTypeTag) {
		  super(recordType, sCode);
		  m_sFieldTypeTag = fieldTypeTag;
		  m_bVerboseDisplay = verboseDisplay;
		  m_bFullDisplay = fullDisplay;
		  m_controlFieldMap = controlFieldMap;
		  // A null controlTags throws NullPointerException here, because the loop reads its length
		  // outside the try block.
		  _setControlFieldTypes(controlTags);
	  }

	  public String getFieldTypeTag() { return m_sFieldTypeTag; }

	  public Boolean isVerboseDisplay() { return m_bVerboseDisplay; }

	  public Boolean isFullDisplay() { return m_bFullDisplay; }

	  public Set<ControlField.ControlFieldType> getControlFieldTypes() { return m_controlFieldTypes; }

	  public ControlFieldMap getControlFieldMap() { return m_controlFieldMap; }

	  public boolean matches(ControlField controlfield) {
		  boolean retval = Boolean.FALSE;
		  if (getControlFieldTypes().contains(controlfield.getControlType())) {
			  retval = Boolean.TRUE;
		  }
		  return retval;
	  }

	  private void _setControlFieldTypes(String rawTags) {
		  // for example: "0358"
		  for (int i = 0; i < rawTags.length(); i++) {
			  try {
				  Integer controlNum = new Integer(String.valueOf(rawTags.charAt(i)));
				  ControlField.ControlFieldType cft = ControlField.ControlFieldType.getByControlNum(controlNum);
				  if (cft != null) {
					  m_controlFieldTypes.add(cft);
				  }
			  }
			  catch(Exception e) {
				  // we'll skip over non-conforming characters and continue...
			  }
		  }
	  }
  }
