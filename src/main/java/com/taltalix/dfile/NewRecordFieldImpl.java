/*
 * Mutable bean holding one record cache field update: record type, record number, campus and field
 * strings, set through either the constructor or the setters.
 */
package com.taltalix.dfile;

import java.util.Collection;

public class NewRecordFieldImpl implements NewRecordField {

    private String            rectype;
    private Integer           recnum;
    private String            campus;
    private Collection<String> fields;

    public NewRecordFieldImpl () {
    }

    /**
     * Stores the given collection reference as is, without wrapping or copying, so later changes
     * by the caller show through getFields.
     */
    public NewRecordFieldImpl (final String rectype, final Integer recnum, final String campus, final Collection<String> fields) {
        this.rectype  = rectype;
        this.recnum   = recnum;
        this.campus   = campus;
        this.fields  = fields;
    }

    @Override public String getRectype() {
		return rectype;
	}

	@Override public Integer getRecnum() {
		return recnum;
	}

	@Override public String getCampus() {
		return campus;
	}

	@Override public Collection<String> getFields() {
		return fields;
	}

	public void setRectype (String rectype) {
		this.rectype = rectype;
	}

	public void setRecnum (Integer recnum) {
		this.recnum = recnum;
	}

	public void setCampus (String campus) {
		this.campus = campus;
	}

	public void setFields (Collection<String> fields) {
		this.fields = fields;
	}
}
