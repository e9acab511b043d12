package com.taltalix.common.fields;

import com.taltalix.record.RecordType;
import com.taltalix.util.charset;

import java.util.Iterator;
import java.util.Set;

/**
 * {@link com.taltalix.common.fields.FieldSpec.Var.Matcher} implementation that can
 * be used to search for particular variable-length fields.
 * 
 */
public class VarMatcher implements FieldSpec.Var.Matcher
{
    /**
     * Every setting starts out null or false. Call setTags before matches, because the tag test
     * runs first and uses m_tagSet.
     */
    private Set m_rectypeSet;
    private charset m_tagSet;
    private boolean m_bNonMARCOnly;
    private MARCMatcher m_marcMatcher;

    /**
     * Constructs an instance of the matcher. Nothing is initialized in the
     * matcher by default; the field tags, record types, and MARC tags to look
     * for must be set by calling
     * {@link VarMatcher#setTags(charset)},
     * {@link VarMatcher#setRecordTypes(Set)}, and
     * {@link VarMatcher#setMARCMatcher(MARCMatcher)}.
     */
    public VarMatcher()
    {
    }

    /**
     * Sets the record types this matcher should use.
     * 
     * @param recTypes
     *            a set of {@link RecordType}, or <code>null</code> to use all
     *            record types
     */
    public void setRecordTypes(Set recTypes)
    {
        m_rectypeSet = recTypes;
    }

    /**
     * Sets the tags this matcher should use.
     * 
     * @param tagSet
     *            a character set
     */
    public void setTags(charset tagSet)
    {
        m_tagSet = tagSet;
    }

    /**
     * Sets whether this matcher should match only non-MARC fields.
     * 
     * @param nonMARCOnly
     *            <code>true</code> to match only non-MARC fields,
     *            <code>false</code> to match any field
     */
    public void setNonMARCOnly(boolean nonMARCOnly)
    {
        m_bNonMARCOnly = nonMARCOnly;
    }

    /**
     * Sets the {@link MARCMatcher} that should be used to check MARC fields.
     * 
     * @param marcMatcher
     *            the {@link MARCMatcher} to use, or <code>null</code> to stop
     *            checking MARC fields
     */
    public void setMARCMatcher(MARCMatcher marcMatcher)
    {
        m_marcMatcher = marcMatcher;
    }

    /**
     * Checks if a variable-length field matches the criteria in this matcher.
     * If this is a MARC matcher, non-MARC fields never match.
     * 
     * @param vf
     *            the field to check
     * @return <code>true</code> if the field matches the criteria
     */
    public boolean matches(FieldSpec.Var vf)
    {
        // The checks run in order: tag set, non-MARC exclusion, then the MARC matcher. If
        // nonMARCOnly is on and a MARC matcher is set, no field can match.
        if (!m_tagSet.contains(vf.getTag()))
            return false;
        if (m_bNonMARCOnly && vf.isMARC())
            return false;
        // Once a MARC matcher is set, non-MARC fields never match. MARC fields are then judged by
        // that matcher alone.
        if (isMARC())
        {
            if (!vf.isMARC())
                return false;
            return m_marcMatcher.matches(vf);
        }
        return true;
    }

    /**
     * Retrieves an {@link Iterator} over the record types in this matcher.
     */
    public Iterator rectypes()
    {
        // A null record type set stands for every type in RecordType.getAllTypes().
        if (m_rectypeSet != null)
        {
            return m_rectypeSet.iterator();
        }
        else
        {
            return RecordType.getAllTypes().iterator();
        }
    }

    /**
     * Retrieves the tag set for this matcher.
     */
    public charset tags()
    {
        return m_tagSet;
    }

    /**
     * Checks whether a MARC matcher was set.
     */
    public boolean isMARC()
    {
        // This reports only whether a MARC matcher is set. It does not reflect the nonMARCOnly
        // flag.
        return (m_marcMatcher != null);
    }

}
