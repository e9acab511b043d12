/*
 * Holds one record's properties, fixed-length fields, variable-field groups and links, and writes
 * them through a RecordWriter in a fixed order. A builder creates the object with an application
 * context and ID, then calls initialize to hand over what it assembled; until then every
 * collection field is null. Insert and replace methods turn fields that belong elsewhere into
 * fields owned by this record, then place them in the group whose constraint accepts their tag,
 * and insertion creates that group when none exists. A new field's occurrence number is the count
 * of existing fields with its tag. Status is stored by setStatus and returned by getStatus
 * unchanged.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldException;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.fields.RecordWriter;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BasicRecordData implements RecordData
{
    private ApplicationContext m_context;
    private RecordID m_recordID;
    /**
     * Named record properties; values that are Attachments are written differently from the rest
     * in writeData.
     */
    private Map m_properties;
    /**
     * Record-info fixed fields, searched before m_fixFields in getFixField and written before them
     * in writeData.
     */
    private FixFieldsImpl m_recInfoFields;
    private FixFieldsImpl m_fixFields;
    /**
     * Holds FieldGroupImpl instances, since _getFieldGroup casts each element to that class; list
     * order is the write order.
     */
    private List m_groups;
    private RecordLink.List m_links;
    private ElementVisitor.Visitable m_root;
    /**
     * Stays null until setStatus is called.
     */
    private RecordStatus m_status;

    /**
     * instances must be created using a BasicRecordBuilder.
     */
    BasicRecordData (ApplicationContext context, RecordID id)
    {
        m_context = context;
        m_recordID = id;
    }

    /**
     * called by builder.
     */
    void initialize (BasicRecordBuilder builder)
    {
        m_properties = builder.getProperties();
        // The ID is dropped from the map because writeData always writes it first from m_recordID,
        // so keeping it would write it twice.
        if (m_properties != null)
            m_properties.remove ("record_id");
        m_recInfoFields = builder.getRecInfoFields();
        m_fixFields = builder.getFixFields();
        m_groups = builder.getGroups();
        m_root = builder.getRoot();
        m_links = builder.getLinks();
    }

    // ----------------------------------------------------------------------
    // RecordData interface methods
    // ----------------------------------------------------------------------

    public ApplicationContext getApplicationContext()
    {
        return m_context;
    }

    public RecordStatus getStatus()
    {
        return m_status;
    }

    public Object getProperty (String key)
    {
        return m_properties.get (key);
    }

    public void setProperty (String key, Object value)
    {
        m_properties.put (key, value);
    }

    public ElementVisitor.Visitable getRoot()
    {
        return m_root;
    }

    public RecordLink.List getLinks()
    {
        return m_links;
    }
    /**
     * Output order is the record ID, then properties, record-info fixed fields, fixed fields,
     * group fields and finally links. Every entry is appended to the one list that is returned.
     */
    public List writeData (RecordWriter writer)
    {
        List data = new Vector();
        writer.writeProperty (data, "record_id", _getRecordID().toString());
        if (m_properties != null)
        {
            Iterator i = m_properties.keySet().iterator();
            while (i.hasNext())
            {
                String key = i.next().toString();
                Object value = getProperty (key);
                // Attachments go through writeAttachments without their key; any other value is
                // written as its string, and a null value is passed on as null.
                if (value instanceof Attachments)
                {
                    Attachments attach = (Attachments)value;
                    writer.writeAttachments (data, attach);
                }
                else
                    writer.writeProperty (data, key,
                                          value != null ? value.toString() : null);
            }
        }
        if (m_recInfoFields != null)
        {
            ElementSpecIterator iter = m_recInfoFields.iterator();
            while (iter.hasNext())
            {
                writer.writeFix (data, (FieldSpec.Fix)iter.next());
            }
        }
        if (m_fixFields != null)
        {
            ElementSpecIterator iter = m_fixFields.iterator();
            while (iter.hasNext())
            {
                writer.writeFix (data, (FieldSpec.Fix)iter.next());
            }
        }

        Iterator groupIter = m_groups.iterator();
        while (groupIter.hasNext())
        {
            FieldGroupSpec group = (FieldGroupSpec)groupIter.next();
            ElementSpecIterator iter = group.iterator();
            while (iter.hasNext())
            {
                Object o = iter.next();
                // MARC is tested before Var, so an element of both kinds goes to writeMARC; an
                // element of neither kind is skipped.
                if (o instanceof FieldSpec.MARC)
                    writer.writeMARC (data, (FieldSpec.MARC)o);
                else if (o instanceof FieldSpec.Var)
                    writer.writeVar (data, (FieldSpec.Var)o);
            }
        }
        if (m_links != null)
        {
            RecordType rectype = _getRecordType();
            Set linkTypes = m_links.getRecordTypes();
            Iterator i = linkTypes.iterator();
            while (i.hasNext())
            {
                RecordType linkType = (RecordType)i.next();
                // Zero means each link of this type is written as a plain link; a non-zero tag
                // turns it into a softlink var field.
                char softlinkTag = 0;
                // For a COLLECTION record, DIGITEM links are left out entirely when a softlink tag
                // is configured for DIGITEM; without one they are written as plain links.
                if (rectype == RecordType.COLLECTION)
                {
                    if (linkType == RecordType.DIGITEM)
                    {
                        softlinkTag = LinkUtils.getSoftlinkTag
                            (getApplicationContext(), linkType);
                        if (softlinkTag > 0)
                            continue;
                    }
                }
                else if (rectype == RecordType.DIGITEM &&
                         linkType == RecordType.COLLECTION)
                {
                    softlinkTag = LinkUtils.getSoftlinkTag
                        (getApplicationContext(), rectype);
                }
                List linkList = m_links.getLinksOfType (linkType);
                Iterator j = linkList.iterator();
                while (j.hasNext())
                {
                    RecordLink link =  (RecordLink)j.next();
                    if (softlinkTag == 0)
                        writer.writeLink (data, link);
                    else
                    {
                        // The ID is refreshed before it is read; links still marked new afterwards
                        // produce no softlink field.
                        link.updateRecordID();
                        if (link.isNewRecord())
                            continue;
                        StringBuffer buf = new StringBuffer();
                        buf.append (LinkUtils.getSoftlinkPrefix());
                        buf.append (link.getRecordID());
                        writer.writeVar (data,
                            FieldSpecFactory.getVar (softlinkTag, buf.toString()));
                    }
                }
            }
        }

        return data;
    }

    /**
     * Record-info fields win: when both collections hold the same fixnum, the record-info field is
     * returned. Returns null when neither collection has it or both are absent.
     */
    public FieldSpec.Fix getFixField (int fixnum)
    {
        FieldSpec.Fix ffld;

        if (m_recInfoFields != null)
        {
            ffld = m_recInfoFields.getField (fixnum);
            if (ffld != null)
                return ffld;
        }
        if (m_fixFields != null)
        {
            ffld = m_fixFields.getField (fixnum);
            if (ffld != null)
                return ffld;
        }
        return null;
    }

    /**
     * Only a FixImpl can be changed in place. Any other Fix implementation, or a fixnum the record
     * lacks, raises FieldException.
     */
    public void updateFixField (int fixnum, String content)
        throws FieldException
    {
        FieldSpec.Fix ffld = getFixField (fixnum);
        if (ffld instanceof FixImpl)
        {
            ((FixImpl)ffld).setContent (content);
            return;
        }
        else if (ffld != null)
            throw new FieldException ("fixed-length field for " + fixnum +
                                      " is not a FixImpl");
        else
            throw new FieldException ("record does not contain a fixed-length " +
                                      "field for " + fixnum);
    }

    /**
     * True only for a field this record owns that is stored, as the same object, in the group
     * chosen by its tag; a copy with equal content does not count.
     */
    public boolean contains (FieldSpec.Var fld)
    {
        if (!(fld instanceof ElementImpl))
            return false;
        if (((ElementImpl)fld).getOwner() != this)
            return false;

        FieldGroupImpl group = _getFieldGroup (fld.getTag());
        return (group != null && group.contains (fld));
    }

    /**
     * The replacement takes the old field's occurrence number, so it inherits the old field's
     * numbering, while the tag and content come from spec.
     */
    private FieldSpec.Var _createVar (FieldSpec.Var spec,
                                      FieldSpec.Var old)
    {
        return new VarImpl (this, spec.getTag(), old.getOccNumber(), spec.getContent());
    }

    private FieldSpec.Var _createMARC (FieldSpec.Var spec,
                                       FieldSpec.Var old)
    {
        return new MARCImpl (this, spec.getTag(), old.getOccNumber(),
                             spec.getMARCTag(), spec.getMARCIndicator1(),
                             spec.getMARCIndicator2(), spec.getContent());
    }

    /**
     * The new field is owned by this record but is not in any group until it is inserted. For
     * example, with two 'a' fields present it gets occurrence number 2.
     */
    public FieldSpec.Var createVar (char tag, String content)
    {
        return new VarImpl (this, tag, _getNextOccNum(tag), content);
    }

    public FieldSpec.MARC createMARC (char tag, int mtag,
                                      char ind1, char ind2, String content)
    {
       return new MARCImpl (this, tag, _getNextOccNum(tag), mtag, ind1, ind2, content);
    }

    /**
     * A foreign field is first copied into an owned one, and the copy receives a new occurrence
     * number. When no group accepts its tag, a group is created and appended, the field becomes
     * its only member and before is ignored. Otherwise before must fall in the same group, and a
     * null before appends the field at the end.
     */
    public FieldSpec.Var insertFieldBefore (FieldSpec.Var fld, FieldSpec.Var before)
        throws FieldException
    {
        FieldSpec.Var newFld = _getOwnedField (fld);
        char tag = newFld.getTag();
        FieldGroupImpl group1 = _getFieldGroup (tag);
        if (group1 == null)
        {
            FieldGroupImpl group = FieldGroupImpl.create (_getRecordType(), tag);
            m_groups.add (group);
            group.addField (newFld);
            return newFld;
        }
        FieldGroupImpl group2 = (before != null) ? _getFieldGroup (before.getTag()) : group1;
        if (group2 == null)
            throw new FieldException ("before field does not belong to record");
        if (group2 != group1)
            throw new FieldException ("field does not belong to group");

        group2.addFieldBefore (newFld, before);
        return newFld;
    }

    public FieldSpec.Var insertFieldAfter (FieldSpec.Var fld, FieldSpec.Var after)
        throws FieldException
    {
        FieldSpec.Var newFld = _getOwnedField (fld);
        char tag = newFld.getTag();
        FieldGroupImpl group1 = _getFieldGroup (tag);
        if (group1 == null)
        {
            FieldGroupImpl group = FieldGroupImpl.create (_getRecordType(), tag);
            m_groups.add (group);
            group.addField (newFld);
            return newFld;
        }
        // Unlike insertFieldBefore, a null after places the field at the front of its group,
        // because addFieldAfter inserts at index 0.
        FieldGroupImpl group2 = (after != null) ? _getFieldGroup (after.getTag()) : group1;
        if (group2 == null)
            throw new FieldException ("after field does not belong to record");
        if (group2 != group1)
            throw new FieldException ("field does not belong to group");

        group2.addFieldAfter (newFld, after);
        return newFld;
    }

    /**
     * The group is chosen from the field's tag; FieldException is raised only when no group
     * accepts that tag.
     */
    public FieldSpec.Var removeField (FieldSpec.Var fld)
        throws FieldException
    {
        FieldGroupImpl group = _getFieldGroup (fld.getTag());
        if (group == null)
            throw new FieldException ("field does not belong to record");
        group.removeField (fld);
        return fld;
    }

    /**
     * The old field's tag chooses the group, and the replacement must have a tag that the same
     * group accepts. A replacement whose tag belongs to a different group is therefore rejected
     * before anything changes.
     */
    public FieldSpec.Var replaceField (FieldSpec.Var fld, FieldSpec.Var oldFld)
        throws FieldException
    {
        FieldGroupImpl group = _getFieldGroup (oldFld.getTag());
        if (group == null)
            throw new FieldException ("field does not belong to record");

        FieldSpec.Var newFld = _getReplacementField (fld, oldFld);
        if (!group.contains (newFld.getTag()))
            throw new FieldException ("field does not belong to group");

        group.replaceField (newFld, oldFld);
        return newFld;
    }

    public void setStatus (RecordStatus status)
    {
        m_status = status;
    }

    // ----------------------------------------------------------------------
    // private methods
    // ----------------------------------------------------------------------

    private RecordID _getRecordID()
    {
        return m_recordID;
    }

    private RecordType _getRecordType()
    {
        return _getRecordID().getRecordType();
    }

    private byte _getNextOccNum (char cTag)
    {
        FieldFinder finder = FieldFinder.createFinder (cTag);
        // Counts all fields with the tag in this record; the byte cast wraps, so a count of 128
        // becomes -128.
        return (byte)finder.findAll (this).size();
    }

    private FieldSpec.Var _getReplacementField (FieldSpec.Var fld, FieldSpec.Var old)
    {
        // A field this record already owns is reused as is; any other field is copied and keeps
        // the old field's occurrence number.
        if (fld instanceof ElementImpl && ((ElementImpl)fld).getOwner() == this)
            return fld;
        if (fld.isMARC())
            return _createMARC (fld, old);
        else
            return _createVar (fld, old);
    }

    /**
     * create owned version in record being built
     */
    private FieldSpec.Var _getOwnedField (FieldSpec.Var fld)
    {
        // Same ownership test as _getReplacementField, but a copy gets a new occurrence number
        // from createVar or createMARC.
        if (fld instanceof ElementImpl && ((ElementImpl)fld).getOwner() == this)
            return fld;
        if (fld.isMARC())
            return createMARC (fld.getTag(), fld.getMARCTag(),
                               fld.getMARCIndicator1(), fld.getMARCIndicator2(),
                               fld.getContent());
        else
            return createVar (fld.getTag(), fld.getContent());
    }

    /**
     * Returns the first group whose constraint accepts the tag, so list order decides when more
     * than one does; returns null when there are no groups or none match.
     */
    private FieldGroupImpl _getFieldGroup (char tag)
    {
        if (m_groups == null)
            return null;
        FieldGroupImpl group = null;
        Iterator i = m_groups.iterator();
        while (i.hasNext())
        {
            FieldGroupImpl fg = (FieldGroupImpl)i.next();
            if (fg.contains (tag))
            {
                group = fg;
                break;
            }
        }
        return group;
    }

}
