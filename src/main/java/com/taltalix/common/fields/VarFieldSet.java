package com.taltalix.common.fields;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for parsing and storing sets of variable-length field tags.
 * 
 */
public class VarFieldSet
{
    /**
     * specs and set are built from str on first use and then cached, without synchronization.
     */
    private String str;
    private List specs;
    private BitSet set;

    /**
     * Constructs a set of variable-length fields.
     * 
     * @param str
     *            the string representing the field tags
     */
    public VarFieldSet(String str)
    {
        this.str = str;
    }

    /**
     * Retrieves the fields as a {@link List} of {@link FieldSpec.Var}s.
     * 
     * @return the list of fields
     */
    public List getSpecs()
    {
        if (this.specs == null)
        {
            this.specs = createSpecs(this.str);
        }
        return this.specs;
    }

    /**
     * Checks whether a field is in this set.
     * 
     * @param spec
     *            the specification for the desired field
     * @return <code>true</code> if the field is in this set
     */
    public boolean contains(FieldSpec.Var spec)
    {
        if (this.set == null)
        {
            this.set = createSet(getSpecs());
        }
        char tag = spec.getTag();
        // Tags of 128 and above are never reported as present, because the bit set holds only
        // 7-bit tags. The occurrence number is ignored.
        return (tag < 128 && this.set.get(tag));
    }

    /**
     * Parses a string representing a set of variable-length fields and creates
     * {@link FieldSpec.Var}s for the fields.
     * 
     * @param sFields
     *            the string containing the fields, expressed as a
     *            comma-separated list of tag characters
     * @return the fields as a {@link List} of {@link FieldSpec.Var}s
     */
    protected static List createSpecs(String sFields)
    {
        // Null or empty input gives the shared immutable empty list.
        if (sFields == null || sFields.length() == 0)
            return Collections.EMPTY_LIST;

        List l = new ArrayList();

        // Tokens are not trimmed. Empty tokens, such as those from "a,,b", are skipped below.
        String[] tokens = sFields.split(",");
        String sToken;
        FieldSpec.Var spec;
        for (int i = 0; i < tokens.length; ++i)
        {
            sToken = tokens[i];
            if (sToken == null || sToken.length() == 0)
                continue;
            spec = FieldSpecFactory.getVar(sToken);
            // skip fields whose tags are the same as a record type
            if (RecordType.getRecordType(spec) == null)
                l.add(spec);
        }

        // The returned list is read-only, so callers cannot change the cached specs.
        return Collections.unmodifiableList(l);
    }

    /**
     * Creates a {@link BitSet} from a list of {@link FieldSpec.Var}s. Only the
     * tags are retrieved; occurrence number is not considered.
     * 
     * @param specs
     *            the list of {@link FieldSpec.Var}s to encode
     * @return a {@link BitSet} representing the field tags
     */
    protected static BitSet createSet(List specs)
    {
        final BitSet set = new BitSet(128);
        char tag;
        int cnt = specs.size();
        FieldSpec.Var spec;
        for (int i = 0; i < cnt; ++i)
        {
            spec = (FieldSpec.Var)specs.get(i);
            tag = spec.getTag();
            if (tag < 128)
                set.set(tag);
        }
        return set;
    }

    /*
     * @see Object#toString()
     */
    public String toString()
    {
        // specs and set print as null until they have been computed.
        return ("VarFieldSet [str=" + this.str + ", specs=" + this.specs + ", set=" + this.set + "]");
    }

}
