package com.taltalix.record2;

import java.util.List;

/** 
 * A field group is a group of fields that have the same tag:fgt and should be
 * treated internally as a single unit.
 */
public interface FieldGroup {

    /** Get the parent record's id. */
    public RecordId getRecordId();

    /** Get the field tag that is shared by all of the fields in the group. */
    public char getTag();

    /** Get the number of fields currently found in this group. */
    public int getFieldCount();

    /** Get the field at the given position, or null if invalid. */
    public VarField getFieldAt(int pos);

    /** Access this as a list of VarFields */
    public List<VarField> asList();

    /** Add a new field at the end of this field group. */
    public VarField addField(FieldMetadata meta, String content);

    /** Add a new field at the indicated position in this field group. */
    public VarField addField(int pos, FieldMetadata meta, String content);

    /** Remove the field with the given id. */
    public VarField removeField(long id);

    /** Move the given field to a new position within this field group. */
    public void moveFieldTo(VarField vf, int newPos);

    /** Replace all fields in this FieldGroup with the fields provided. */
    public void replaceAll(List<VarField> newFields);
    
    /** Null-object implementation for absent field groups. */
    public static class Impl implements FieldGroup {
        private final RecordId recordId;
		private final char tag;
		private final int fieldCount;
		
        public Impl(RecordId recordId, char tag, int fieldCount) {
        	this.recordId = recordId;
			this.tag = tag;
			this.fieldCount = fieldCount;
        }
        
        public RecordId getRecordId() {
        	return recordId;
        }
        
        public char getTag() {
        	return tag;
        }

        /**
         * Reports the count passed in, even though this object holds no fields.
         */
        public int getFieldCount() {
        	return fieldCount;
        }
        
        /**
         * Returns null, not an empty result. Callers must check before use.
         */
        public VarField getFieldAt(int pos) {
        	return null;
        }
        
	    public List<VarField> asList() {
	    	return null;
	    }
	    
	    /**
	     * Mutators change nothing. The add and remove methods return null.
	     */
	    public VarField addField(FieldMetadata meta, String content) {
	    	return null;
	    }

	    public VarField addField(int pos, FieldMetadata meta, String content) {
	    	return null;
	    }
	    
	    public VarField removeField(long id) {
	    	return null;
	    	
	    }

	    public void moveFieldTo(VarField vf, int newPos) {
	    }

	    public void replaceAll(List<VarField> newFields) {
	    }
    }
    
    public static class Builder {
    	private RecordId recordId;
        private char tag;
        private int fieldCount;

        public Builder withRecordId(RecordId r) {
        	this.recordId = r;
        	return this;
        }

        public Builder andTag(char tag) {
        	this.tag = tag;
        	return this;
        }

        public Builder andFieldCount(int fieldCount) {
        	this.fieldCount = fieldCount;
        	return this;
        }

        public FieldGroup build() {
        	return new Impl(recordId, tag, fieldCount);
        }
    }
}
