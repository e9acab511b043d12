/*
 * Value object for one field of a holding record: record key, field type code, marcTag, two
 * indicator chars, occurrence number and content. The class has no setters, and instances are made
 * through the nested Builder, whose build copies its staged values into a new object. equals
 * compares all seven values, while hashCode uses only the key and marcTag, so equal holdings
 * always hash alike.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ErmHolding;
import com.taltalix.record2.RecordKey;

public class ErmHoldingImpl
    implements ErmHolding
{

    /**
     * Not read or written by any code here and not part of equals or hashCode.
     */
    private Long id;
    private RecordKey holdingRecordKey;
    private char fieldTypeCode;
    private String marcTag;
    private char ind1;
    private char ind2;
    private int occ;
    private String content;

    public RecordKey getHoldingRecordKey()
    {
        return holdingRecordKey;
    }

    public char getFieldTypeCode()
    {
        return fieldTypeCode;
    }

    public String getMarcTag()
    {
        return marcTag;
    }

    public char getInd1()
    {
        return ind1;
    }

    public char getInd2()
    {
        return ind2;
    }

    public int getOcc()
    {
        return occ;
    }

    public String getContent()
    {
        return content;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The argument's record key, marcTag and content must be non-null, since equals is called
        // on them.
        if (obj instanceof ErmHoldingImpl)
        {
            ErmHoldingImpl eh = (ErmHoldingImpl)obj;
            return eh.getHoldingRecordKey().equals(getHoldingRecordKey())
                    && eh.getFieldTypeCode() == getFieldTypeCode()
                    && eh.getMarcTag().equals(getMarcTag())
                    && eh.getInd1() == getInd1()
                    && eh.getInd2() == getInd2()
                    && eh.getOcc() == getOcc()
                    && eh.getContent().equals(getContent());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Sum of the key and marcTag hashes, with int overflow wrapping. Holdings that differ only
        // in indicators, occurrence or content collide, which the contract allows. Both values
        // must be non-null.
        return getHoldingRecordKey().hashCode() + getMarcTag().hashCode();
    }

    /**
     * Unset values stay at zero, the zero char or null, and build does not check that anything was
     * set. Each setter returns the builder for chaining, and each build call yields a new,
     * separate object.
     */
    public static class Builder
    {
        private RecordKey holdingRecordKey;
        private char fieldTypeCode;
        private String marcTag;
        private char ind1;
        private char ind2;
        private int occ;
        private String content;

        public ErmHoldingImpl build()
        {
            ErmHoldingImpl result = new ErmHoldingImpl();
            result.holdingRecordKey = this.holdingRecordKey;
            result.fieldTypeCode = this.fieldTypeCode;
            result.marcTag = this.marcTag;
            result.ind1 = this.ind1;
            result.ind2 = this.ind2;
            result.occ = this.occ;
            result.content = this.content;
            return result;
        }

        public Builder holdingRecordKey(RecordKey value)
        {
            this.holdingRecordKey = value;
            return this;
        }

        public Builder fieldTypeCode(char value)
        {
            this.fieldTypeCode = value;
            return this;
        }

        public Builder marcTag(String value)
        {
            this.marcTag = value;
            return this;
        }

        public Builder ind1(char value)
        {
            this.ind1 = value;
            return this;
        }

        public Builder ind2(char value)
        {
            this.ind2 = value;
            return this;
        }

        public Builder occ(int value)
        {
            this.occ = value;
            return this;
        }

        public Builder content(String value)
        {
            this.content = value;
            return this;
        }
    }

}
