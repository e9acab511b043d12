/*
 * Carries one varfield's content, tag and position, plus an optional MARC tag and indicators, as a
 * read-only value that asVarField turns into a detached VarField. A non-null MARC tag marks it as
 * MARC and picks which metadata factory builds the detached field.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.DetachedVarField;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldData;

/**
 * Represents a single set of data associated with metadata described within
 * {@link VarField}. Used to support any read-only operations in the metadata
 * DAO.
 * 
 */
public class VarFieldDataImpl implements VarFieldData {

	private Long id;
	private int position;
	private char tag;
	private String marcTag;
	private char marcIndicator1;
	private char marcIndicator2;
	private String content;
	private Long recordHash;
	private RecordKey recordKey;

	VarFieldDataImpl() {
		// package controlled construction
	}

	/**
	 * Sets only key, tag, position and content; id, record hash and MARC tag stay null and the
	 * indicators stay zero chars, so the result reports itself as non-MARC.
	 */
	public VarFieldDataImpl(RecordKey recordKey, char tag, int position, String content) {
		this.recordKey = recordKey;
		this.tag = tag;
		this.position = position;
		this.content = content;
	}

	public Long getId() {
		return id;
	}

	public RecordKey getRecordKey() {
		return recordKey;
	}

	public void setRecordKey(RecordKey recordKey) {
		this.recordKey = recordKey;
	}

	public Long getRecordHash() {
		return recordHash;
	}

	public int getPosition() {
		return position;
	}

	public char getTag() {
		return tag;
	}

	public boolean isMarc() {
		return getMarcTag() != null;
	}

	public String getMarcTag() {
		return marcTag;
	}

	public char getMarcIndicator1() {
		return marcIndicator1;
	}

	public char getMarcIndicator2() {
		return marcIndicator2;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Only id, position, content and metadata carry over; the record key and record hash are
	 * dropped.
	 */
	public VarField asVarField() {
		FieldMetadata meta = isMarc()
		        ? FieldMetadata.createMarc(tag, marcTag, marcIndicator1, marcIndicator2)
		        : FieldMetadata.create(tag);
		return DetachedVarField.build(meta).content(content).id(id).position(position).finish();
	}

	public String toString() {
		// Content over 128 characters prints as its first 127 characters plus "...", so 200
		// characters print as 127 and the ellipsis; the prefix is the record hash, which the
		// public constructor leaves null.
		if (content != null && content.length() > 128) {
			return recordHash + ":" + getTag() + ":" + content.substring(0, 127) + "...";
		}
		return recordHash + ":" + getTag() + ":" + content;
	}
}
