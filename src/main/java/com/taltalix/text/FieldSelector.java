/*
 * Selects record fields by walking a record's element tree with the RecordElementVisitor callbacks
 * and reporting each match through foundElement. A caller first sets the starting node with
 * setRecord, setDocument, setGroup or setRoot, then drains hasNext/next and calls close; getFields
 * and the single-result helpers bundle that sequence. The static factories pick a subclass from a
 * fixnum, tag string, matcher array or FieldSpec. Each subclass decides which visit callbacks
 * descend and which report. Subclasses that remember earlier matches clear them in setStart, so an
 * instance can be reused for the next traversal.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.fixflds;
import com.taltalix.record.WorkRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.Segment;

/**
 * Base for Element visitors that select certain fields.
 *
 * <p>Caller responsible for specifying one of the contexts that provide the initial starting point for traversal.</p>
 *
 */
public abstract class FieldSelector extends RecordElementVisitor
{

    //=============================================================================
    //

    public void setRecord(WorkRec rec)
    {
        // A null record, or one without a document, leaves the start point unchanged, so a
        // following traversal uses whatever start was set before.
        if (rec != null && rec.getDocument() != null)
            setDocument(rec.getDocument());
    }


    public void setDocument(RecordDocument doc)
    {
        // Starts from the document's default root element, which must implement
        // ElementVisitor.Visitable or the cast fails; doc must not be null because it is
        // dereferenced here.
        setStart( (ElementVisitor.Visitable) doc.getDefaultRootElement());
    }


    /**
     * The walk begins at this group rather than at a document root.
     */
    public void setGroup(FieldGroup group)
    {
        setStart(group);
    }


    public void setRoot(RecordRootElement root)
    {
        setStart(root);
    }


    /**
     * Just a convenience method for setting start and reading in all with working assumption this visitor has a fresh state.
     */
    public List getFields(WorkRec rec)
    {
        // Runs the whole protocol in one call: set the start, take every match in the order next
        // returns them, then close. A new Vector is built on each call.
        List flds = new Vector();
        setRecord(rec);
        while (hasNext())
        {
            flds.add(next());
        }
        close();
        return flds;
    }


    public List getFields(RecordDocument doc)
    {
        List flds = new Vector();
        // Same sequence as the WorkRec overload, but doc must be non-null because setDocument
        // dereferences it.
        setDocument(doc);
        while (hasNext())
        {
            flds.add(next());
        }
        close();
        return flds;
    }


    public String getText()
    {
        // Uses nextElement rather than next, and returns null when nextElement gives null.
        RecordElement elem = nextElement();
        return (elem != null) ? elem.getText() : null;
    }

    //=============================================================================
    //

    /**
     * Returns instance for known subclasses based on type of given spec.
     */
    public static FieldSelector getSelector(FieldSpec spec)
    {
        // Spec types other than FieldSpec.Fix and FieldSpec.Var fail both tests, so the result is
        // null and callers must check for it. Fixed specs go through the int overload of
        // getFixField, which pads the fixnum. Var specs go through getVarFields, which picks a
        // MARC selector when the spec is MARC.
        FieldSelector selector = null;

        if (spec instanceof FieldSpec.Fix)
        {
            selector = getFixField( ( (FieldSpec.Fix) spec).getFixnum());
        }
        else if (spec instanceof FieldSpec.Var)
        {
            selector = getVarFields( (FieldSpec.Var) spec);
        }

        return selector;
    } // getSelector()

    //=============================================================================
    //

    /**
     * Get a selector that iterates through all fixed fields.
     */
    public static FixFieldSelector getFixFields()
    {
        // A null fixnum makes the selector report every fixed field and descend into var fields of
        // any tag.
        return new FixFieldSelector(null);
    }


    public static FieldSelector getVarFixFields()
    {
        // Anonymous selector: groups without fixed fields are skipped, plain elements are ignored,
        // and each var field the walk reaches is reported with no tag filter.
        return new FieldSelector()
        {
            @Override
            public void visit(ElementSpec elem)
            {
            }


            @Override
            public void visitFieldGroup(FieldGroupSpec group)
            {
                if (group.containsFixFields())
                    super.visitFieldGroup(group);
            }


            @Override
            public void visitVarField(FieldSpec.Var fld)
            {
                foundElement(fld);
            }
        };
    }


    public static VarFieldSelector getVarFields()
    {
        // Null tags means no tag filter, but '^' fields and FixFields containers are still
        // excluded by VarFieldSelector.visitVarField.
        return new VarFieldSelector(null);
    }


    /**
     * Get a selector that iterates through all MARC fields.
     */
    public static MARCFieldSelector getMARCFields()
    {
        return new MARCFieldSelector(null);
    }


    /**
     * Get a selector that iterates through system-generated fields.
     */
    public static VarFieldSelector getSystemFields()
    {
        // Reports only var fields whose isSystemGenerated is true, whatever their tag.
        return new SystemFieldSelector();
    }


    public static FixFieldSelector getFixField(int fnum)
    {
        // Pads single-digit fixnums to two characters, e.g. 7 becomes "07" and 12 stays "12",
        // because FixFieldSelector compares fixnums as exact strings.
        StringBuffer buf = new StringBuffer(String.valueOf(fnum));
        if (fnum < 10)
            buf.insert(0, '0');
        return new FixFieldSelector(buf.toString());
    }


    public static FixFieldSelector getFixField(FieldSpec.Fix spec)
    {
        return getFixField(spec.getFixnum());
    }


    public static FixFieldSelector getFixField(String fixnum)
    {
        return new FixFieldSelector(fixnum);
    }


    public static VarFieldSelector getVarFields(char tag)
    {
        // The tag becomes a one-character list. If tag is '-', the string "-" is read as a negated
        // empty list, and every var field passes the tag test.
        return new VarFieldSelector(String.valueOf(tag));
    }


    public static VarFieldSelector getVarFields(FieldSpec.Var spec)
    {
        // MARC specs are matched by tag character plus MARC tag; other specs only by tag
        // character.
        if (spec.isMARC())
        {
            return getMARCFields(spec);
        }
        else
        {
            return getVarFields(String.valueOf(spec.getTag()));
        }
    }


    /**
     * Create selector that looks for var fields matching any one of the given tags.
     *
     * <p>Leading minus sign means all non-matching fields, no minus sign means all matching fields.</p>
     */
    public static VarFieldSelector getVarFields(String tags)
    {
        return new VarFieldSelector(tags);
    }


    /**
     * Convenience.
     */
    public static VarFieldSelector getVarFields(FieldSpec.Var.Matcher[] matchers)
    {
        return new VarMatcherFieldSelector(matchers);
    }


    /**
     * Create selector that looks for at most one instance of each of the var field tags.
     *
     * @see #getVarField
     */
    public static VarFieldSelector getSingleVarFields(String tags)
    {
        return new SingleVarFieldSelector(tags);
    }


    public static MARCFieldSelector getMARCFields(String s)
    {
        return new MARCFieldSelector(s);
    }


    public static MARCFieldSelector getMARCFields(FieldSpec.Var spec)
    {
        // Prefixes "000" to the MARC tag and keeps the last three characters. A tag of 245 gives
        // "000245" and then "245"; 5 gives "0005" and then "005"; longer values are cut to their
        // rightmost three characters.
        StringBuffer mtagBuf = new StringBuffer("000");
        mtagBuf.append(spec.getMARCTag());

        // keep rightmost digits of marc tag
        int n = mtagBuf.length() - 3;
        if (n > 0)
            mtagBuf.delete(0, n);

        // The var tag character limits the fields before the MARC pattern is tried.
        return new MARCFieldSelector(spec.getTag(), mtagBuf.toString());
    }


    public static MARCFieldSelector getMARCFields(char tag, MARCTagPattern pattern)
    {
        return new MARCFieldSelector(tag, pattern);
    }

    //=============================================================================
    //

    /**
     * Visitor implementation that collect fixed fields.
     */
    public static class FixFieldSelector extends FieldSelector
    {
        protected String m_sFixnum;
        /**
         * Var field tag that holds this fixnum, as fixflds.getTag reports it, or '\0' when all
         * fixnums are wanted; it limits which var fields are descended into.
         */
        private char m_cTag;
        protected Segment m_Segment; // MAINT: not used, delete

        /**
         * @param fixnum null means ALL fixnums.
         */
        public FixFieldSelector(String fixnum)
        {
            m_Segment = new Segment();
            m_sFixnum = fixnum;
            m_cTag = (fixnum == null) ? '\0' : fixflds.getTag(fixnum);
        }

        /**
         * Convenience method - note that this is NOT thread-safe.
         */
        public FixField getFixField(WorkRec rec)
        {
            // Returns only the first match, or null, and closes the traversal even when more
            // matches remain.
            FixField fld = null;

            setRecord(rec);
            if (hasNext())
            {
                fld = (FixField) next();
            }
            close();
            return fld;
        }

        public FixField getFixField(RecordDocument doc)
        {
            FixField fld = null;

            setDocument(doc);
            if (hasNext())
            {
                fld = (FixField) next();
            }
            close();
            return fld;
        }


        public String getFixnum()
        {
            return m_sFixnum;
        }


        @Override
        public void visit(ElementSpec elem)
        {
        }


        @Override
        public void visitFieldGroup(FieldGroupSpec group)
        {
            // Groups with no fixed fields are not entered at all, so their var fields are never
            // visited.
            if (group.containsFixFields())
                super.visitFieldGroup(group);
        }


        @Override
        public void visitFixField(FieldSpec.Fix ffld)
        {
            // Null fixnum: every fixed field reached is reported.
            if (m_sFixnum == null)
            {
                foundElement(ffld);
                return;
            }

            // ffld must be a FixField for this cast. Matching is exact string equality with
            // getFixnumStr, so the selector's fixnum must be written the same way, as in the
            // padding done by getFixField(int).
            String sFixnum = ( (FixField) ffld).getFixnumStr();
            try
            {
                if (m_sFixnum.equals(sFixnum))
                {
                    foundElement(ffld);
                }
            }
            catch (NumberFormatException ignored)
            {
            }
        }


        @Override
        public void visitVarField(FieldSpec.Var vfld)
        {
            char tag = vfld.getTag();
            // Var fields are not reported themselves. Matching ones are entered with
            // startVisitor(this), so their fixed fields come back through visitFixField. A var
            // field that is not Visitable is skipped even when its tag matches.
            if ( (m_cTag == tag || m_cTag == '\0') && vfld instanceof ElementVisitor.Visitable)
            {
                ( (ElementVisitor.Visitable) vfld).startVisitor(this);
            }
        }

    } // class FixFieldSelector

    //=============================================================================
    //

    /**
     * Visitor implementation that collects var and fixed fields.
     *
     * <p>Collects fixed irrespective of fixnum<br/> Collects var field matching one of specified tags.</p>
     *
     * @see FieldSpec
     */
    public static class VarFieldSelector extends FieldSelector
    {
        /**
         * Tag characters after any leading minus has been stripped; null means no tag list.
         */
        protected String m_sTags;
        /**
         * True when the tag list began with '-', which turns it into an exclusion list.
         */
        protected boolean m_Negate = false;
        protected Segment m_Segment; // MAINT: not used, delete

        public VarFieldSelector()
        {
            m_Segment = new Segment();
        }


        public VarFieldSelector(String tags)
        {
            this();
            m_sTags = tags;
            // Examples: "abc" keeps a, b and c. "-abc" sets m_Negate and keeps everything except
            // a, b and c. "-" sets m_Negate with an empty list, so every tag passes.
            if (m_sTags != null && m_sTags.length() > 0 && m_sTags.charAt(0) == '-')
            {
                m_Negate = true;
                m_sTags = (m_sTags.length() > 1) ? m_sTags.substring(1) : "";
            }
        }


        /**
         * For client code that wants to query these or build their own pattern.
         */
        public String getTags()
        {
            return m_sTags;
        }


        /**
         * Convenience method - note that this is NOT thread-safe.
         */
        public VarField getVarField(WorkRec rec)
        {
            // Returns the first match or null, then closes whether or not more matches remain.
            VarField fld = null;

            setRecord(rec);
            if (hasNext())
            {
                fld = (VarField) next();
            }
            close();
            return fld;
        }


        /**
         * For models that represent a single selection NOT a traversal.
         */
        public VarField getVarField(RecordDocument doc)
        {
            VarField fld = null;

            setDocument(doc);
            if (hasNext())
            {
                fld = (VarField) next();
            }
            close();
            return fld;
        }


        public List getVarFields(WorkRec rec)
        {
            return getFields(rec);
        }


        public List getVarFields(RecordDocument doc)
        {
            return getFields(doc);
        }


        @Override
        public void visit(ElementSpec elem)
        {
        }


        @Override
        public void visitVarField(FieldSpec.Var vfld)
        {
            // After the guard, null tags accepts everything that passed, a plain list needs the
            // tag present, and a negated list needs it absent. With "-^", a '^' field passes the
            // guard because '^' is listed, then the negation rejects it; with "^", a '^' field is
            // reported.
            char tag = vfld.getTag();
            // fixed field containers and '^' fields are only taken when explicitly listed
            if ( (!(vfld instanceof FixFields) && tag != '^') || (m_sTags != null && m_sTags.indexOf(tag) != -1))
            {
                if (m_sTags == null)
                {
                    foundElement(vfld);
                    return;
                }

                int index = m_sTags.indexOf(tag);
                if (m_Negate)
                {
                    if (index == -1)
                    {
                        foundElement(vfld);
                    }
                }
                else
                {
                    if (index > -1)
                    {
                        foundElement(vfld);
                    }
                }
            }
        }

    } // class VarFieldSelector

    //=============================================================================
    //

    /**
     * Finds at most one var field per var field tag.
     */
    public static class SingleVarFieldSelector extends VarFieldSelector
    {

        /**
         * Tags already reported in the current traversal, held as Character; setStart clears it so
         * each traversal starts fresh.
         */
        Set m_FoundTags;

        public SingleVarFieldSelector(String tags)
        {
            super(tags);
            m_FoundTags = new HashSet(7);
        }


        @Override
        protected void setStart(ElementVisitor.Visitable visitable)
        {
            m_FoundTags.clear();
            super.setStart(visitable);
        }


        @Override
        public void visitVarField(FieldSpec.Var vfld)
        {
            char cTag = vfld.getTag();
            Character tag = new Character(cTag);
            // Same guard and tag rules as VarFieldSelector.visitVarField, but a tag already in
            // m_FoundTags is skipped. With tags "ab" and fields a, a, b, only the first a and the
            // b are reported.
            if ( (!(vfld instanceof FixFields) && cTag != '^') || (m_sTags != null && m_sTags.indexOf(cTag) != -1))
            {
                if (m_sTags == null)
                {
                    if (!m_FoundTags.contains(tag))
                    {
                        foundElement(vfld);
                        m_FoundTags.add(tag);
                        return;
                    }
                }
                else
                {
                    int index = m_sTags.indexOf(cTag);
                    if (m_Negate)
                    {
                        if (index == -1 && !m_FoundTags.contains(tag))
                        {
                            foundElement(vfld);
                            m_FoundTags.add(tag);
                        }
                    }
                    else
                    {
                        if (index > -1 && !m_FoundTags.contains(tag))
                        {
                            foundElement(vfld);
                            m_FoundTags.add(tag);
                        }
                    }

                }
            }
        }

    } // class SingleVarFieldSelector

    //=============================================================================
    //

    /**
     * Visitor that collects all fields matching any of the specified FieldSpecs.
     */
    static class ListFieldSelector extends FieldSelector
    {
        /**
         * One entry per spec, in the order the specs were given; each collects the fields credited
         * to that spec.
         */
        private FoundFields[] m_foundFields;


        static class FoundFields
        {
            FieldSpec spec;
            List foundElements;

            FoundFields(FieldSpec spec)
            {
                this.spec = spec;
            }


            private void add(ElementSpec elem)
            {
                if (foundElements == null)
                {
                    // Created lazily, so specs that never match hold no list; appendTo and clear
                    // both skip a null list.
                    foundElements = new ArrayList(6);
                }
                foundElements.add(elem);
            }


            private void clear()
            {
                if (foundElements != null)
                    foundElements.clear();
            }


            private void appendTo(List fields)
            {
                if (foundElements != null)
                {
                    fields.addAll(foundElements);
                }
            }

        } // class FoundFields


        ListFieldSelector(List specs)
        {
            // specs must hold only FieldSpec objects or the cast fails. An empty list gives a
            // selector that never reports anything.
            m_foundFields = new FoundFields[specs.size()];
            int i = 0;
            Iterator iter = specs.iterator();
            while (iter.hasNext())
            {
                m_foundFields[i++] = new FoundFields( (FieldSpec) iter.next());
            }
        }


        protected void setStart(ElementVisitor.Visitable visitable)
        {
            // Clears every spec's matches before a new walk so results from an earlier traversal
            // are not carried over.
            int len = m_foundFields.length;
            for (int i = 0; i < len; i++)
                m_foundFields[i].clear();
            super.setStart(visitable);
        }


        public List getFields(WorkRec rec)
        {
            // Drains the iterator only to drive the walk. The elements next returns are ignored,
            // and the result is rebuilt from m_foundFields.
            setRecord(rec);
            while (hasNext())
            {
                next();
            }
            close();

            return getFoundFields();
        }


        public List getFields(RecordDocument doc)
        {
            setDocument(doc);
            while (hasNext())
            {
                next();
            }
            close();

            return getFoundFields();
        }


        private List getFoundFields()
        {
            // The result is grouped by spec order, not by document position: with specs [A, B], a
            // B field found before an A field still comes after it. Specs that matched nothing add
            // nothing, so the list can hold fewer groups than there are specs.
            List fields = new Vector(m_foundFields.length);
            int len = m_foundFields.length;
            for (int i = 0; i < len; i++)
            {
                // will not necessarily find ALL the specified fields.
                m_foundFields[i].appendTo(fields);
            }
            return fields;
        }


        @Override
        public void visit(ElementSpec elem)
        {
        }


        @Override
        public void visitVarField(FieldSpec.Var vfld)
        {
            // FixFields containers are entered rather than matched, so their fixed fields reach
            // visitFixField.
            if (vfld instanceof FixFields)
            {
                ( (FixFields) vfld).startVisitor(this);
                return;
            }

            int cnt = m_foundFields.length;
            // A field is credited only to the first spec it matches (break), so it appears once
            // even if later specs also match. vfld must be a VarField.
            for (int i = 0; i < cnt; i++)
            {
                FieldSpec spec = m_foundFields[i].spec;
                if ( ( (VarField) vfld).matches(spec))
                {
                    m_foundFields[i].add(vfld);
                    foundElement(vfld);
                    break;
                }
            }
        }


        @Override
        public void visitFixField(FieldSpec.Fix ffld)
        {
            // Same first-match rule for fixed fields; ffld must be a FixField.
            int cnt = m_foundFields.length;
            for (int i = 0; i < cnt; i++)
            {
                FieldSpec spec = m_foundFields[i].spec;
                if ( ( (FixField) ffld).matches(spec))
                {
                    m_foundFields[i].add(ffld);
                    foundElement(ffld);
                    break;
                }
            }
        }

    } // class ListFieldSelector

    //=============================================================================
    //

    /**
     * Visitor that finds at most one each of the specified FieldSpecs.
     */
    static class SingleListFieldSelector extends FieldSelector
    {
        /**
         * One slot per spec, holding the first field that matched it in the current traversal.
         */
        private Spec[] m_FieldSpecs;


        static class Spec
        {
            FieldSpec spec;
            ElementSpec foundElement;

            Spec(FieldSpec spec)
            {
                this.spec = spec;
            }

        }


        SingleListFieldSelector(List specs)
        {
            m_FieldSpecs = new Spec[specs.size()];
            int i = 0;
            Iterator iter = specs.iterator();
            while (iter.hasNext())
            {
                m_FieldSpecs[i++] = new Spec( (FieldSpec) iter.next());
            }
        }


        protected void setStart(ElementVisitor.Visitable visitable)
        {
            // Empties each slot so a reused selector starts without earlier matches.
            int len = m_FieldSpecs.length;
            for (int i = 0; i < len; i++)
                m_FieldSpecs[i].foundElement = null;
            super.setStart(visitable);
        }


        public List getFields(WorkRec rec)
        {
            setRecord(rec);
            while (hasNext())
            {
                next();
            }
            close();
            return getFoundFields();
        }


        public List getFields(RecordDocument doc)
        {
            setDocument(doc);
            while (hasNext())
            {
                next();
            }
            close();
            return getFoundFields();
        }


        private List getFoundFields()
        {
            // The result has exactly one entry per spec, in spec order, with null where nothing
            // matched: specs [A, B] with only a B field found give [null, B]. The list is
            // unmodifiable.
            List fields = new Vector(m_FieldSpecs.length);
            int len = m_FieldSpecs.length;
            for (int i = 0; i < len; i++)
            {
                // will not necessarily find ALL the specified fields.
                fields.add(m_FieldSpecs[i].foundElement);
            }
            return Collections.unmodifiableList(fields);
        }


        @Override
        public void visit(ElementSpec elem)
        {
        }


        @Override
        public void visitVarField(FieldSpec.Var vfld)
        {
            if (vfld instanceof FixFields)
            {
                ( (FixFields) vfld).startVisitor(this);
                return;
            }

            // Only specs whose slot is still empty are tried. A second field matching an already
            // filled spec moves on to the next unfilled spec it matches, or is dropped.
            int cnt = m_FieldSpecs.length;
            for (int i = 0; i < cnt; i++)
            {
                Spec spec = m_FieldSpecs[i];
                if (spec.foundElement == null && ( (VarField) vfld).matches(spec.spec))
                {
                    spec.foundElement = vfld;
                    foundElement(vfld);
                    break;
                }
            }
        }


        @Override
        public void visitFixField(FieldSpec.Fix ffld)
        {
            int cnt = m_FieldSpecs.length;
            for (int i = 0; i < cnt; i++)
            {
                Spec spec = m_FieldSpecs[i];
                if (spec.foundElement == null && ( (FixField) ffld).matches(spec.spec))
                {
                    spec.foundElement = ffld;
                    foundElement(ffld);
                    break;
                }
            }
        }

    } // class SingleListFieldSelector
    //=============================================================================

    private static class VarMatcherFieldSelector extends VarFieldSelector
    {
        private FieldSpec.Var.Matcher[] m_matchers;


        private VarMatcherFieldSelector(FieldSpec.Var.Matcher[] matchers)
        {
            this.m_matchers = matchers;
        }


        public void visitVarField(FieldSpec.Var vfld)
        {
            // Reports a var field as soon as any matcher accepts it; an empty array reports
            // nothing. The tag-string rules and the '^'/FixFields guard of VarFieldSelector do not
            // apply, since m_sTags is never set here.
            for (int i = 0; i < m_matchers.length; i++)
            {
                if (m_matchers[i].matches(vfld))
                {
                    foundElement(vfld);
                    return;
                }
            }
        }

    } // class VarMatcherFieldSelector
    //=============================================================================

    public static class MARCFieldSelector extends VarFieldSelector
    {
        /**
         * Var field tag the MARC field must carry, or '\0' for any tag.
         */
        private char m_cTag;
        /**
         * A null pattern accepts any MARC tag.
         */
        private MARCTagPattern m_pattern;


        public MARCFieldSelector(String s)
        {
            this('\0', s);

        }


        public MARCFieldSelector(char cTag, String s)
        {
            // A null string gives a null pattern, so only the tag character filters.
            this(cTag, (s != null) ? (new MARCTagPattern.Default(s)) : null);

        }


        public MARCFieldSelector(char cTag, MARCTagPattern p)
        {
            m_cTag = cTag;
            m_pattern = p;
        }


        public MARCField getMARCField(WorkRec rec)
        {
            MARCField fld = null;

            setRecord(rec);
            if (hasNext())
            {
                fld = (MARCField) next();
            }
            close();
            return fld;
        }


        /**
         * Same sequence as getFields(WorkRec): set the record, collect every match, close.
         */
        public List getMARCFields(WorkRec rec)
        {
            List flds = new Vector();

            setRecord(rec);
            while (hasNext())
            {
                flds.add(next());
            }
            close();
            return flds;
        }


        /**
         * Plain var fields are ignored. Only visitMARCField reports, so the tag-string rules of
         * VarFieldSelector never apply here.
         */
        public void visitVarField(FieldSpec.Var vfld)
        {
        }


        public void visitMARCField(FieldSpec.MARC mfld)
        {
            // The tag test comes first, then the pattern is matched against the MARC tag element
            // of mfld, which must be a MARCField. A field that passes both is reported.
            if (m_cTag > '\0' && mfld.getTag() != m_cTag)
                return;
            if (m_pattern != null && !m_pattern.matches( ( (MARCField) mfld).getMARCTagElement()))
                return;
            foundElement(mfld);
        }

    } // MARCFieldSelector
    //=============================================================================

    private static class SystemFieldSelector extends VarFieldSelector
    {
        public void visitVarField(FieldSpec.Var vfld)
        {
            // vfld must be a VarField; every other var field is ignored, whatever its tag.
            if ( ( (VarField) vfld).isSystemGenerated())
            {
                foundElement(vfld);
            }

        }

    } // class SystemFieldSelector
    //=============================================================================

} // abstract class FieldSelector
//-----------------------------------------------------------------------------
