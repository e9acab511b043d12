/*
 * Control field for a bib, authority or holding record whose content is a character buffer that
 * starts as 44 spaces. Single positions 0 to 43 are read and written through getPNN/setPNN or the
 * indexed accessors, and setRemainder appends any text past them. getRawInfoAt builds ranges by
 * calling the public getPNN accessors through reflection, so those names and their visibility are
 * part of how it works. Equality and hashing use the parent, tag, type and full raw text, while
 * ordering uses only position. The static helpers read and write the control field list of a
 * record by checking which of the three record interfaces it implements.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.AuthorityRecord;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

/**
 * Implementation of ControlField.
 * 
 * For data field types, the field type tag defaults to 'y'.
 * 
 * 
 */
public class ControlFieldImpl implements ControlField {

    //---------- Attributes
    /** Id */
    private long id;
    /** Dummy string with the whole string of spaces. */
    private static final String longString = "                                                                               ";

    /** Log. */
    protected static Logger logger = Logger.getLogger(ControlFieldImpl.class);

    /** Record. */
    private RecordBase record;

    /** Attribute fieldTypeTag. */
    private char fieldTypeTag = 'y';

    /** control Type */
    private ControlFieldType controlType;

    /** Field data, initially 44 spaces. */
    private StringBuilder data = new StringBuilder(longString.substring(0, 44));

    /** Attribute remainder. */
    private String remainder;

    /** Attribute position. */
    private int position = 0;

    //--------- Constructors

    protected ControlFieldImpl() {
        // no code
    }

    /** Create a ControlFieldImpl Object.
     * @param parent the parent record
     */
    private ControlFieldImpl(RecordBase parent) {
        // setParent rejects null and unsupported record types, so a field is never created with
        // such a parent.
        setParent(parent);
    }

    /** static member function to create a Field Data object.
     * @param parent the parent record
     * @return the Field data instance.
     */
    public static ControlFieldImpl newInstance(Record parent) {
        // Only RecordImpl exposes the RecordBase that becomes the parent; any other Record,
        // including null, throws.
        if (parent instanceof RecordImpl) {
            return new ControlFieldImpl(((RecordImpl) parent).getRecordBase());
        }
        throw new IllegalArgumentException("Invalid type " + parent);
    }

    //----------- Protected Methods


    /** set the parent object.
     * @param record the RecordBase object of parent record.
     */
    protected void setParent(RecordBase record) {
        if (record == null) {
            // Thrown explicitly so a missing parent fails here rather than later in getParentId or
            // equals.
            throw new NullPointerException();
        }
        // A parent whose record id is still null passes this check, and its type is not validated.
        if (record.getRecordId() != null && !ControlField.VALID_REC_TYPES.contains(record.getRecordId().getRecordType())) {
            throw new IllegalArgumentException("Invalid record type:" + record.getRecordId().getRecordType());
        }

        this.record = record;
    }

    //----------- Public Methods

    /** get the field ID
     * @return the field id.
     */
    @Override
    public Long getId() {
        // The primitive id is boxed, so this returns 0 rather than null before an id is assigned.
        return id;
    }

    /**
     * @see com.taltalix.record2.ControlField#getParentId()
     */
    @Override
    public RecordId getParentId() {
        // A field built with the no-argument constructor has no parent until setParent runs, and
        // this throws NullPointerException until then.
        return this.record.getRecordId();
    }

    /** Gets the field type tag.
     * 
     * @see com.taltalix.record2.ControlField#getFieldTypeTag()
     */
    @Override
    public char getFieldTypeTag() {
        return this.fieldTypeTag;
    }

    /**
     * Set field type tag.
     * 
     * @see com.taltalix.record2.ControlField#setFieldTypeTag(char)
     */
    @Override
    public void setFieldTypeTag(char tag) {
        fieldTypeTag = tag;
    }

    /** get Control Field type .
     * @return the control field type
     */
    @Override
    public ControlFieldType getControlType() {
        return controlType;
    }

    /** set control field type.
     * @param type  the control field type
     */
    @Override
    public void setControlType(ControlFieldType type) {
        this.controlType = type;
    }

    /**
     * Convenience function to get the info at a particular index location
     * within the data array.
     * 
     * @see com.taltalix.record2.ControlField#getControlInfoAt(int)
     */
    @Override
    public char getControlInfoAt(int pos) {
        // pos must be below the current data length: 44, plus the length of any appended
        // remainder. Otherwise StringBuilder throws StringIndexOutOfBoundsException.
        return data.charAt(pos);
    }

    /**
     * Convenience function to set a char at a particular index location within
     * the data array.
     * 
     * @see com.taltalix.record2.ControlField#setControlInfoAt(int, char)
     */
    @Override
    public void setControlInfoAt(int pos, char c) {
        // setCharAt replaces a character but cannot extend the buffer, so writes past the end
        // throw.
        data.setCharAt(pos, c);
    }

    /**
     * @see com.taltalix.record2.ControlField#getPosition()
     */
    @Override
    public int getPosition() {
        return position;
    }

    /**
     * @see com.taltalix.record2.ControlField#setPosition(int)
     */
    @Override
    public void setPosition(int pos) {
        // Position is the only value compareTo uses to order fields.
        this.position = pos;
    }

    /**
     * get the remainder.
     * @return the remainder.
     */
    @Override
    public String getRemainder() {
        return remainder;
    }

    /**
     * set the remainder.
     * @param remainder the remainder.
     */
    @Override
    public void setRemainder(String remainder) {
        // The remainder field keeps only the latest value, but data grows on every non-null call.
        // Example: setRemainder("abc") twice makes data 50 characters long, not 47.
        this.remainder = remainder;
        if (remainder != null) {
            data.append(remainder);
        }
    }

    /**
     * Retrieve the Raw Data of the field info.
     * 
     * @return an String object of the field data.
     * 
     * @see com.taltalix.record2.ControlField#getRawInfo()
     */
    @Override
    public String getRawInfo() {
        // Includes the 44 fixed positions followed by everything appended by setRemainder.
        return data.toString();
    }

    protected int getControlNum() {
        // Throws NullPointerException while no control type has been set.
        return controlType.getControlNum();
    }

    protected void setControlNum(int num) {
        // The number is mapped back to an enum constant, so the stored state is the type, not the
        // raw number.
        controlType = ControlFieldType.getByControlNum(num);
    }

    /**
     * Each getPNN reads one fixed index. These public no-argument names are what getRawInfoAt
     * finds by reflection, so renaming one or reducing its visibility makes that position
     * unreadable there.
     */
    public char getP00() {
        return data.charAt(0);
    }

    /**
     * The setters are protected, and getMethod only finds public methods, so they are never picked
     * up by getRawInfoAt.
     */
    protected void setP00(char c) {
        data.setCharAt(0, c);
    }

    public char getP01() {
        return data.charAt(1);
    }

    protected void setP01(char c) {
        data.setCharAt(1, c);
    }

    public char getP02() {
        return data.charAt(2);
    }

    protected void setP02(char c) {
        data.setCharAt(2, c);
    }

    public char getP03() {
        return data.charAt(3);
    }

    protected void setP03(char c) {
        data.setCharAt(3, c);
    }

    public char getP04() {
        return data.charAt(4);
    }

    protected void setP04(char c) {
        data.setCharAt(4, c);
    }

    public char getP05() {
        return data.charAt(5);
    }

    protected void setP05(char c) {
        data.setCharAt(5, c);
    }

    public char getP06() {
        return data.charAt(6);
    }

    protected void setP06(char c) {
        data.setCharAt(6, c);
    }

    public char getP07() {
        return data.charAt(7);
    }

    protected void setP07(char c) {
        data.setCharAt(7, c);
    }

    public char getP08() {
        return data.charAt(8);
    }

    protected void setP08(char c) {
        data.setCharAt(8, c);
    }

    public char getP09() {
        return data.charAt(9);
    }

    protected void setP09(char c) {
        data.setCharAt(9, c);
    }

    public char getP10() {
        return data.charAt(10);
    }

    protected void setP10(char c) {
        data.setCharAt(10, c);
    }

    public char getP11() {
        return data.charAt(11);
    }

    protected void setP11(char c) {
        data.setCharAt(11, c);
    }

    public char getP12() {
        return data.charAt(12);
    }

    protected void setP12(char c) {
        data.setCharAt(12, c);
    }

    public char getP13() {
        return data.charAt(13);
    }

    protected void setP13(char c) {
        data.setCharAt(13, c);
    }

    public char getP14() {
        return data.charAt(14);
    }

    protected void setP14(char c) {
        data.setCharAt(14, c);
    }

    public char getP15() {
        return data.charAt(15);
    }

    protected void setP15(char c) {
        data.setCharAt(15, c);
    }

    public char getP16() {
        return data.charAt(16);
    }

    protected void setP16(char c) {
        data.setCharAt(16, c);
    }

    public char getP17() {
        return data.charAt(17);
    }

    protected void setP17(char c) {
        data.setCharAt(17, c);
    }

    public char getP18() {
        return data.charAt(18);
    }

    protected void setP18(char c) {
        data.setCharAt(18, c);
    }

    public char getP19() {
        return data.charAt(19);
    }

    protected void setP19(char c) {
        data.setCharAt(19, c);
    }

    public char getP20() {
        return data.charAt(20);
    }

    protected void setP20(char c) {
        data.setCharAt(20, c);
    }

    public char getP21() {
        return data.charAt(21);
    }

    protected void setP21(char c) {
        data.setCharAt(21, c);
    }

    public char getP22() {
        return data.charAt(22);
    }

    protected void setP22(char c) {
        data.setCharAt(22, c);
    }

    public char getP23() {
        return data.charAt(23);
    }

    protected void setP23(char c) {
        data.setCharAt(23, c);
    }

    public char getP24() {
        return data.charAt(24);
    }

    protected void setP24(char c) {
        data.setCharAt(24, c);
    }

    public char getP25() {
        return data.charAt(25);
    }

    protected void setP25(char c) {
        data.setCharAt(25, c);
    }

    public char getP26() {
        return data.charAt(26);
    }

    protected void setP26(char c) {
        data.setCharAt(26, c);
    }

    public char getP27() {
        return data.charAt(27);
    }

    protected void setP27(char c) {
        data.setCharAt(27, c);
    }

    public char getP28() {
        return data.charAt(28);
    }

    protected void setP28(char c) {
        data.setCharAt(28, c);
    }

    public char getP29() {
        return data.charAt(29);
    }

    protected void setP29(char c) {
        data.setCharAt(29, c);
    }

    public char getP30() {
        return data.charAt(30);
    }

    protected void setP30(char c) {
        data.setCharAt(30, c);
    }

    public char getP31() {
        return data.charAt(31);
    }

    protected void setP31(char c) {
        data.setCharAt(31, c);
    }

    public char getP32() {
        return data.charAt(32);
    }

    protected void setP32(char c) {
        data.setCharAt(32, c);
    }

    public char getP33() {
        return data.charAt(33);
    }

    protected void setP33(char c) {
        data.setCharAt(33, c);
    }

    public char getP34() {
        return data.charAt(34);
    }

    protected void setP34(char c) {
        data.setCharAt(34, c);
    }

    public char getP35() {
        return data.charAt(35);
    }

    protected void setP35(char c) {
        data.setCharAt(35, c);
    }

    public char getP36() {
        return data.charAt(36);
    }

    protected void setP36(char c) {
        data.setCharAt(36, c);
    }

    public char getP37() {
        return data.charAt(37);
    }

    protected void setP37(char c) {
        data.setCharAt(37, c);
    }

    public char getP38() {
        return data.charAt(38);
    }

    protected void setP38(char c) {
        data.setCharAt(38, c);
    }

    public char getP39() {
        return data.charAt(39);
    }

    protected void setP39(char c) {
        data.setCharAt(39, c);
    }

    public char getP40() {
        return data.charAt(40);
    }

    protected void setP40(char c) {
        data.setCharAt(40, c);
    }

    public char getP41() {
        return data.charAt(41);
    }

    protected void setP41(char c) {
        data.setCharAt(41, c);
    }

    public char getP42() {
        return data.charAt(42);
    }

    protected void setP42(char c) {
        data.setCharAt(42, c);
    }

    public char getP43() {
        return data.charAt(43);
    }

    protected void setP43(char c) {
        data.setCharAt(43, c);
    }

    /**
     * Reads each position through its getPNN accessor, looked up by name.
     * 
     * @see com.taltalix.record2.ControlField#getRawInfoAt(int, int)
     */
    @Override
    public String getRawInfoAt(int offset, int len) {
        // Example: offset 9, len 2 builds the names getP09 and getP10 and returns those two
        // characters. A len of 0 or less returns an empty string.
        StringBuilder content = new StringBuilder();
        int nOff = offset;
        for (int i = 0; i < len; i++) {
            StringBuilder methodSB = new StringBuilder();
            methodSB.append("getP");
            // Zero-padding makes single-digit offsets match the two-digit accessor names. A
            // negative offset produces a name that does not exist and fails as an invalid
            // position.
            if (nOff < 10) {
                methodSB.append("0");
            }
            methodSB.append(nOff++);
            // Any failure reaches the caller as an unchecked exception.
            try {
                // Only 0 to 43 have accessors. Offset 42, len 4 throws, and
                // remainder text can never be read this way.
                Method method = getClass().getMethod(methodSB.toString());
                Object c = method.invoke(this);
                // The boxed Character is appended by its string form, which is the single
                // character.
                content.append(c);
            } catch (NoSuchMethodException e) {
                // nOff was already incremented when the name was built, so subtracting one reports
                // the position that failed.
                throw new IllegalArgumentException("Invalid position: " + (nOff - 1), e);
            } catch (Exception e) {
                // Other reflection failures, such as an exception thrown inside the accessor, are
                // wrapped unchecked.
                throw new IllegalStateException(e);
            }
        }

        return content.toString();
    }

    //----------- Override Methods

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ControlFieldImpl) {
            ControlFieldImpl other = (ControlFieldImpl) obj;
            // Id and position are not compared, so two fields with the same parent, tag, type and
            // raw text are equal even if stored separately.
            return (new EqualsBuilder().append(record, other.record).append(fieldTypeTag, other.fieldTypeTag)
                    .append(controlType, other.controlType).append(getRawInfo(), other.getRawInfo()).isEquals());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals, so equal fields get equal hash codes.
        return (new HashCodeBuilder(43, 61).append(record).append(controlType).append(fieldTypeTag).append(getRawInfo())
                .toHashCode());
    }

    @Override
    public String toString() {
        // The control type is printed under the label controlNum.
        return (new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("parent", record)
                .append("fieldTypeTag", fieldTypeTag)
                .append("controlNum", controlType)
                .append("data", getRawInfo())
                .toString());
    }

    /** compares this field to another.
     * @param o the Object to compare to.
     */
    @Override
    public int compareTo(ControlField o) {
        // Fields with the same position compare as 0 even when equals returns false for them.
        return this.position - o.getPosition();
    }

    public static List<ControlField> getControlFields(Record record) {
        // The checks run in the order bib, authority, holding. Any other record type, or null,
        // throws IllegalArgumentException.
        if (record instanceof BibRecord) {
            return ((BibRecord) record).getControlFields();
        } else if (record instanceof AuthorityRecord) {
            return ((AuthorityRecord) record).getControlFields();
        } else if (record instanceof HoldingRecord) {
            return ((HoldingRecord) record).getControlFields();
        } else {
            throw new IllegalArgumentException("Invalid type of record: " + record);
        }
    }

    public static void setControlFields(Record record, List<ControlField> controlFields) {
        // Dispatches the same way as getControlFields, and throws for the same record types.
        if (record instanceof BibRecord) {
            ((BibRecord) record).setControlFields(controlFields);
        } else if (record instanceof AuthorityRecord) {
            ((AuthorityRecord) record).setControlFields(controlFields);
        } else if (record instanceof HoldingRecord) {
            ((HoldingRecord) record).setControlFields(controlFields);
        } else {
            throw new IllegalArgumentException("Invalid type of record: " + record);
        }
    }

   

  
}
