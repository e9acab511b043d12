package com.taltalix.record2.dao;

import com.taltalix.record2.AuthorityRecord;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.LeaderFieldId;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

public class LeaderFieldImpl implements LeaderField {

    protected static final Logger logger = Logger.getLogger(LeaderFieldImpl.class);

    private Long id;
    private RecordBase record;
    private StringBuilder data = new StringBuilder("00000     2200000   4500");
    private Integer baseAddress;
    private RecordKey leadFieldKey;

    protected LeaderFieldImpl() {
    }

    private LeaderFieldImpl(Record parent) {
        setParentRecord(parent);
    }

    public static LeaderFieldImpl newInstance(Record parent) {
        LeaderFieldImpl leader = new LeaderFieldImpl(parent);
        setLeaderField(parent, leader);
        return leader;
    }

    private void setParentRecord(Record parent) {
        if (parent instanceof RecordImpl) {
            this.record = ((RecordImpl) parent).getRecordBase();
        } else {
            throw new IllegalArgumentException("Invalid type of record: " + parent);
        }
    }

    private void setCharAt(int i, char c) {
        data.setCharAt(i, (c == '\u0000') ? ' ' : c);
    }

    @Override
    public RecordKey getLeadFieldKey() {
        return leadFieldKey;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public RecordId getParentId() {
        return this.record.getRecordId();
    }

    @Override
    public char getLeaderInfo(LeaderFieldId fieldId) {
        return data.charAt(fieldId.getPosition());
    }

    @Override
    public void setLeaderInfo(LeaderFieldId fieldId, char c) {
        setCharAt(fieldId.getPosition(), c);
    }

    @Override
    public char getBibLevelCode() {
        return getLeaderInfo(LeaderFieldId.Bib.BibLevel);
    }

    @Override
    public char getCharEncodingSchemeCode() {
        return getLeaderInfo(LeaderFieldId.Bib.CharCodingScheme);
    }

    @Override
    public char getControlTypeCode() {
        return getLeaderInfo(LeaderFieldId.Bib.ControlType);
    }

    private Character getHibernateControlTypeCode() {
        return getControlTypeCode();
    }

    @Override
    public char getDescriptiveCatFormCode() {
        return getLeaderInfo(LeaderFieldId.Bib.DescCatForm);
    }

    @Override
    public char getEncodingLevelCode() {
        return getLeaderInfo(LeaderFieldId.Bib.EncodingLevel);
    }

    @Override
    public char getMultipartLevelCode() {
        return getLeaderInfo(LeaderFieldId.Bib.MultipartLevel);
    }

    @Override
    public char getRecordStatusCode() {
        return getLeaderInfo(LeaderFieldId.Bib.RecordStatus);
    }

    @Override
    public char getRecordTypeCode() {
        return getLeaderInfo(LeaderFieldId.Bib.RecordType);
    }

    @Override
    public String getRawInfo() {
        return data.toString();
    }

    @Override
    public void setBibLevelCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.BibLevel, c);
    }

    @Override
    public void setCharEncodingSchemeCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.CharCodingScheme, c);
    }

    @Override
    public void setControlTypeCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.ControlType, c);
    }

    private void setHibernateControlTypeCode(Character c) {
        setControlTypeCode((c == null) ? ' ' : c);
    }

    @Override
    public void setDescriptiveCatFormCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.DescCatForm, c);
    }

    @Override
    public void setEncodingLevelCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.EncodingLevel, c);
    }

    @Override
    public void setMultipartLevelCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.MultipartLevel, c);
        this.setBaseAddress((baseAddress == null) ? 0 : baseAddress);
    }

    @Override
    public void setRecordStatusCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.RecordStatus, c);
    }

    @Override
    public void setRecordTypeCode(char c) {
        setLeaderInfo(LeaderFieldId.Bib.RecordType, c);
    }

    /**
     * @return the baseAddress
     */
    @Override
    public int getBaseAddress() {
        return (baseAddress == null) ? 0 : baseAddress;
    }

    /**
     * @param baseAddr the baseAddress to set
     */
    @Override
    public void setBaseAddress(int baseAddr) {
        fillBaseAddress(baseAddr);
        this.baseAddress = baseAddr;
    }

    private void fillBaseAddress(int baseAddr) {
        final int bufSize = 5;
        String baseAddrStr = String.valueOf(baseAddr);
        baseAddrStr = StringUtils.leftPad(baseAddrStr, bufSize, '0');
        if (baseAddrStr.length() > bufSize)
            throw new IllegalArgumentException("base address too big:" + baseAddr);
        int dataIndex = 12;
        for (int i = 0; i < bufSize; i++) {
            char c = baseAddrStr.charAt(i);
            setCharAt(dataIndex, c);
            dataIndex++;
        }
    }

    /**
     * Two leaderField objects are equal if their record fields of same and their
     * leader field have same values.
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LeaderFieldImpl) {
            LeaderFieldImpl other = (LeaderFieldImpl) obj;
            return new EqualsBuilder().append(this.record, other.record)
                    .append(this.data.toString(), other.data.toString()).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(71, 83).append(this.record).append(this.data.toString()).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("record", this.record.getRecordKey())
                .append("data", this.data.toString()).toString();
    }

    public static LeaderField getLeaderField(Record record) {
        if (record instanceof BibRecord) {
            return ((BibRecord) record).getLeaderField();
        } else if (record instanceof AuthorityRecord) {
            return ((AuthorityRecord) record).getLeaderField();
        } else if (record instanceof HoldingRecord) {
            return ((HoldingRecord) record).getLeaderField();
        } else {
            throw new IllegalArgumentException("Invalid type of record: " + record);
        }
    }

    public static void setLeaderField(Record record, LeaderField leaderField) {
        if (record instanceof BibRecord) {
            ((BibRecord) record).setLeaderField(leaderField);
        } else if (record instanceof AuthorityRecord) {
            ((AuthorityRecord) record).setLeaderField(leaderField);
        } else if (record instanceof HoldingRecord) {
            ((HoldingRecord) record).setLeaderField(leaderField);
        } else {
            throw new IllegalArgumentException("Invalid type of record: " + record);
        }
    }

}
