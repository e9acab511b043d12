/*
 * Represents a varfield inside a field group, where identity comes from its group and position
 * rather than its id. Content is normalized so null becomes an empty string, and replace swaps
 * metadata only when the tag stays the same. Setting the group also copies the owning record when
 * the group is a FieldGroupImpl.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.FieldException;
import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.VarField;

/**
 * Persistent instance of VarField.
 * 
 */
public class VarFieldImpl implements VarField {

	private Long id;
	private FieldGroup group;
	private int position;
	private FieldMetadata metadata;
	private String content; // never null, empty if unset
	private RecordBase record;
	private Long recordHash;
	
	// zero args constructor for Hibernate
	VarFieldImpl() {
	}

	/**
	 * Null content is stored as an empty string, the same rule setContent applies.
	 */
	VarFieldImpl(FieldMetadata metadata, String content) {
		this.metadata = metadata;
		this.content = content != null ? content : "";
	}
	
	public Long getId() {
		return id;
	}

	@Override
    public String getFullId() {
		return String.valueOf(id);
    }

	@Override
    public Long getRecordHash() {
		return recordHash;
    }

	public FieldGroup getGroup() {
		return group;
	}

	public int getPosition() {
		return this.position;
	}

	public FieldMetadata getMetadata() {
		return metadata;
	}

	public char getTag() {
		return this.metadata.getTag();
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

	@Override
	public String getContent() {
		return this.content;
	}

	@Override
	public void setContent(String content) {
		this.content = content != null ? content : "";
	}

	/**
	 * The record is updated only for FieldGroupImpl groups; any other group leaves the previous
	 * record in place.
	 */
	void setGroup(FieldGroup group) {
		this.group = group;
		if (group instanceof FieldGroupImpl) {
			this.record = ((FieldGroupImpl)group).getRecord();
		}
	}

	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Both checks run before any assignment, so a call that throws FieldException leaves metadata
	 * and content unchanged.
	 */
	void replace(FieldMetadata metadata, String content) {
		if (metadata == null) {
			throw new FieldException("Cannot replace with null metadata");
		}
		if (metadata.getTag() != getTag()) {
			throw new FieldException("Cannot replace with different tag");
		}
		this.metadata = metadata;
		setContent(content);
	}

	/**
	 * Allows two VarFields to be compared within one FieldGroup, and also one
	 * VarField to be compared with another FieldGroup (usually the VarField is
	 * from the detached common metadata).
	 */
	public boolean equals(Object obj) {
		// Equality needs the other field's group to be non-null and equal to this one's, plus the
		// same position; id, content and metadata are ignored.
		if (obj instanceof VarField) {
			VarField fld = (VarField) obj;
			FieldGroup group = fld.getGroup();
			if (group != null && group.equals(getGroup())) {
				return fld.getPosition() == getPosition();
			}
		}
		return false;
	}

	public String toString() {
		// Uses the same 127-character cut as VarFieldDataImpl, prefixed with the id instead of the
		// record hash.
		if (content != null && content.length() > 128) {
			return id + ":" + getTag() + ":" + content.substring(0, 127) + "...";
		}
		return id + ":" + getTag() + ":" + content;
	}

	public int hashCode() {
		// A field with no group uses 100 as the group term, so position 2 hashes to 100 + 37 * 2 =
		// 174.
		return ((this.group != null) ? this.group.hashCode() : 100) + (37 * this.getPosition());
	}
}
