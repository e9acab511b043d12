/*
 * Holds a match key tied to one non-virtual BIB record, with a MARC 001 flag and an SCN number
 * that are set after construction. Equality compares all three values against any SkyMatchKey,
 * while the hash uses only the SCN number, so keys that are equal always share a hash.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SkyMatchKey;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.util.Assert;

/**
 * Implementation of {@link SkyMatchKey}.
 * 
 */
public class SkyMatchKeyImpl implements SkyMatchKey {
	private Long id;

	private RecordKey bibRecordKey;
	private boolean isMarc001;
	private int scnNumber;

	protected SkyMatchKeyImpl() {
		// empty
	}

	public SkyMatchKeyImpl(RecordToken bibToken) {
		// Spring's Assert throws an IllegalArgumentException for virtual tokens or non-BIB records
		// before any record key is derived.
		Assert.isTrue(!bibToken.isVirtual());
		Assert.isTrue(bibToken.getRecordType() == RecordType.BIB);
		bibRecordKey = RecordKey.fromToken(bibToken);
	}

	public Long getId() {
		return id;
	}

	/**
	 * Package-private, so only DAO code in this package assigns the id; the id plays no part in
	 * equals or hashCode.
	 */
	void setId(Long id) {
		this.id = id;
	}

	public RecordKey getBibRecordKey() {
		return bibRecordKey;
	}

	public boolean isMarc001() {
		return isMarc001;
	}

	public void setMarc001(boolean marc001) {
		isMarc001 = marc001;
	}

	public int getScnNumber() {
		return scnNumber;
	}

	public void setScnNumber(int scnNumber) {
		this.scnNumber = scnNumber;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SkyMatchKey)) {
			return false;
		} else if (o == this) {
			return true;
		} else {
			SkyMatchKey other = (SkyMatchKey) o;
			return other.getScnNumber() == getScnNumber() && other.isMarc001() == isMarc001() && other.getBibRecordKey().equals(getBibRecordKey());
		}
	}

	/**
	 * Keys with the same SCN but different record keys collide here yet stay unequal.
	 */
	public int hashCode() {
		return getScnNumber();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
