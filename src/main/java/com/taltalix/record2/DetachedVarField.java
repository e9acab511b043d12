/*
 * Represents a variable-length field kept apart from any record or field group, holding metadata,
 * content, a position and an optional database id with a field-type suffix. Tag and MARC values
 * are read through the metadata. A Builder fills the same fields on an instance created by build,
 * and the constructors and setContent turn null content into an empty string.
 */
package com.taltalix.record2;

public class DetachedVarField implements VarField {

    private FieldMetadata metadata;
    private String content;

    private int pos;

    private Long id = null;
    private String fieldType = null;

    /**
     * With this constructor the position stays 0, and the id and field type stay null.
     */
    public DetachedVarField(FieldMetadata metadata, String content) {
        this.metadata = metadata;
        this.content = content != null ? content : "";
    }

    public DetachedVarField(FieldMetadata metadata, String content, int pos) {
        this.metadata = metadata;
        this.content = content != null ? content : "";
        this.pos = pos;
    }

    public DetachedVarField(FieldMetadata metadata, String content, int pos, Long id, String fieldType) {
        this.metadata = metadata;
        this.content = content != null ? content : "";
        this.pos = pos;
    	this.id = id;
    	this.fieldType = fieldType;
    }

	public Long getId() {
		return id;
	}

	public Long getRecordHash() {
		return null;
	}

    public String getFieldType() {
    	return fieldType;
    }

    /**
     * Joins the id and field type with a dot; for example, id 42 and type "x" give "42.x". With no
     * type the result is "42", and with no id it is null.
     */
    public String getFullId() {
    	return id == null ? null : String.valueOf(id) + (fieldType == null ? "" : "." + fieldType);
    }

    public FieldGroup getGroup() {
        return null;
    }

    public int getPosition() {
        return pos;
    }

    public FieldMetadata getMetadata() {
        return metadata;
    }

    /**
     * Metadata must be non-null, because the tag and MARC accessors dereference it.
     */
    public char getTag() {
        return metadata.getTag();
    }

    public boolean isMarc() {
        return getMarcTag() != null;
    }

    public String getMarcTag() {
        return metadata.getMarcTag();
    }

    public char getMarcIndicator1() {
        return metadata.getMarcIndicator1();
    }

    public char getMarcIndicator2() {
        return metadata.getMarcIndicator2();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String s) {
        content = s != null ? s : "";
    }

    /**
     * Keeps the identity equality inherited from Object, so two fields with the same content are
     * still distinct.
     */
    @Override
	public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
	public int hashCode() {
        return super.hashCode();
    }

    @Override
	public String toString() {
    	// Content longer than 128 characters is cut to its first 127 followed by "...", so 200
    	// characters print as 127 plus the ellipsis.
    	if (content != null && content.length() > 128) {
            return getTag() + ":" + content.substring(0, 127) + "...";
    	}
        return getTag() + ":" + content;
    }

    public static Builder build(FieldMetadata meta) {
        return new Builder(new DetachedVarField(meta, null));
    }

    public static class Builder {

        private final DetachedVarField v;

        public Builder(DetachedVarField varfield) {
            this.v = varfield;
        }

        /**
         * Assigns the value directly, so unlike setContent a null passed here stays null.
         */
        public Builder content(String s) {
            v.content = s;
            return this;
        }

        public Builder fieldType(String s) {
            v.fieldType = s;
            return this;
        }

        public Builder id(Long id) {
            v.id = id;
            return this;
        }

        public Builder position(int n) {
            v.pos = n;
            return this;
        }

        public VarField finish() {
            return v;
        }
    }
}
