/*
 * Keeps an ordered list of VarFieldImpl objects that share the group's tag, plus a back-reference
 * to the owning record. The add methods reject metadata whose tag differs from the group's, link
 * each new field to this group and record its list position. Fields are removed by id. replaceAll
 * rewrites the group from another list, reusing existing field objects where it can, and detaches
 * the group from its record when given nothing. Equality and hash depend on the owning record's id
 * and the tag.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.FieldException;
import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.VarField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Group of variable fields of a record that share one tag.
 *
 */
class FieldGroupImpl
    implements FieldGroup
{
    //  Hibernate assigned ID
    private Long         id;
    /**
     * Set through setRecord; replaceAll uses it to remove an emptied group from its record.
     */
    private RecordBase   record;     // parent
    private char         tag;
    private List<VarFieldImpl> fields;

    private static final Logger logger = Logger.getLogger(FieldGroupImpl.class);

    FieldGroupImpl()
    {
    }

    FieldGroupImpl(char tag)
    {
        this.tag    = tag;
        this.fields = new ArrayList<VarFieldImpl>();
    }

    public RecordId getRecordId()
    {
        return record != null ? record.getRecordId() : null;
    }

    public char getTag()
    {
        return tag;
    }

    public int getFieldCount()
    {
        return fields.size();
    }

    public VarField getFieldAt(int i)
    {
        return fields.get(i);
    }

    /**
     * A new list holding the same field objects: adding to or removing from it leaves the group
     * unchanged, but edits to the fields themselves show in the group.
     */
    public List<VarField> asList()
    {
        List<VarField> fields = new ArrayList<VarField>(this.fields.size());
        fields.addAll(this.fields);
        return fields;
    }


    /**
     * Appends and records the new last index, so adding to a group of 3 gives position 3.
     * Positions of other fields are left as they are.
     */
    public VarField addField(FieldMetadata metadata, String content)
    {
        if (metadata.getTag() != getTag())
        {
            throw new FieldException("Invalid tag (" + metadata.getTag() + ") " +
                                     "for group (" + getTag() + ")");
        }

        final VarFieldImpl fld = new VarFieldImpl(metadata, content);
        fields.add(fld);
        fld.setGroup(this);

        fld.setPosition(fields.size() - 1);

        return fld;
    }

    /**
     * Inserts at nPosition, or appends when nPosition is past the end, storing the clamped size as
     * the position: with 3 fields, a request for 7 stores position 3. A negative position makes
     * List.add throw IndexOutOfBoundsException. Fields after an insertion point keep their old
     * position values.
     */
    public VarField addField(int nPosition, FieldMetadata metadata, String content)
    {

        if (metadata.getTag() != getTag())
        {
            throw new FieldException("Invalid tag (" + metadata.getTag() + ") " +
                                     "for group (" + getTag() + ")");
        }
        final VarFieldImpl fld = new VarFieldImpl(metadata, content);
        int nMax = fields.size();
        if(nPosition > nMax) {
            nPosition = nMax;
            fields.add(fld);
        }
        else {
            fields.add(nPosition, fld);
        }
        fld.setGroup(this);

        fld.setPosition(nPosition);

        return fld;
    }

    /**
     * Builds a fresh VarFieldImpl copying metadata and content and overwrites slot nOcc, which
     * must already exist.
     */
    private void _setFieldAt(VarField field, int nOcc)
    {
        final VarFieldImpl fld = new VarFieldImpl(field.getMetadata(), field.getContent());
        fld.setPosition(nOcc);
        fld.setGroup(this);
        fields.set(nOcc, fld);
    }

    /**
     * When fields are moved between groups, this moves it to the new group.
     */
    public void moveFieldTo(VarField field, int nOcc)
    {
        // Drops any field with the same id from this group first, so a move within the group does
        // not duplicate it. The field is not taken out of its previous group here. The field needs
        // a non-null id, which is unboxed for removeField, and must be a VarFieldImpl.
        removeField(field.getId());
        int nMax = fields.size();
        // The size is read after the removal, and past-the-end positions are clamped to an append,
        // as in addField.
        if(nOcc > nMax) {
            ((VarFieldImpl)field).setPosition(nMax);
            fields.add((VarFieldImpl)field);
        }
        else {
            ((VarFieldImpl)field).setPosition(nOcc);
            fields.add(nOcc, (VarFieldImpl)field);
        }
        ((VarFieldImpl)field).setGroup(this);

    }

    /**
     * Linear scan that removes only the first field with this id and returns it, or null if none
     * matches. The removed field's group link and the positions of later fields are not changed.
     */
    public VarField removeField(long nId)
    {
        logger.info("remove field[id=" + nId + "]");
        for (Iterator<VarFieldImpl> it = fields.iterator(); it.hasNext();)
        {
            final VarField field = it.next();
            if (null!=field && null!=field.getId() && field.getId() == nId)
            {
                it.remove();
                return field;
            }
        }
        return null;
    }

    /**
     * Slot i takes the metadata and content of newFields[i]. Old fields beyond the new length are
     * unlinked and dropped, nulls are purged, each remaining slot is rewritten in place with
     * replace, and extra entries are appended with addField. Example: 5 old and 3 new drops
     * indices 4 and 3 and rewrites slots 0 to 2. A null or empty list clears the group and asks
     * the owning record to remove it.
     */
    public void replaceAll(List<VarField> newFields)
    {
        // try to be a little clever: reuse existing field objects so
        // that any attached format objects remain associated
        if(null==newFields || newFields.isEmpty()) {
            fields.clear();
            if(null!=record) {
                record.removeGroup(this);
            }
        }
        else {
            int oldLen = this.fields.size();
            int newLen = newFields.size();
            if (oldLen > newLen) {
                // Walks downward so that removing by index never shifts an index still to be
                // visited.
                for (int i = oldLen - 1; i >= newLen; i--) {
                    VarFieldImpl v = this.fields.get(i);
                    if (null != v) {
                        v.setGroup(null);
                    }
                    this.fields.remove(i);
                }
            }
            // loop through and recount the number of items as some may be null
            for(Iterator<VarFieldImpl> iter = this.fields.iterator(); iter.hasNext(); ) {
                if(null== iter.next()) {
                    // remove any null items
                    iter.remove();
                    oldLen--;
                }
            }
            // Recomputed from the list because purging may have shortened it.
            oldLen = this.fields.size();
            for(int i=0; i<newLen; i++) {
                VarField fld = newFields.get(i);
                if(i < oldLen) {
                    VarFieldImpl v = this.fields.get(i);
                    if(null!=v) {
                        v.replace(fld.getMetadata(), fld.getContent());
                    }
                    else {
                        _setFieldAt(fld, i);
                    }
                }
                else {
                    // At this point the list holds exactly i fields, so addField appends at index
                    // i and records position i.
                    addField(fld.getMetadata(), fld.getContent());
                }
            }
        }
    }


    RecordBase getRecord()
    {
        return record;
    }


    void setRecord(RecordBase record)
    {
        this.record = record;
    }


    @Override
    public boolean equals(Object obj)
    {
        // Accepts any FieldGroup implementation. An argument without a record id is never equal.
        if (obj instanceof FieldGroup)
        {
            FieldGroup group = (FieldGroup)obj;

            RecordId recId = group.getRecordId();
            if (recId == null || !recId.equals(getRecordId()))
            {
                return false;
            }

            return group.getTag() == getTag();
        }

        return false;
    }


    @Override
    public int hashCode()
    {
        // Starts from the tag's char code and adds 37 times the record id's hash when present. For
        // example, tag 'a' with no record gives 97.
        int hashCode = getTag();

        RecordId recId = getRecordId();
        if (recId != null)
        {
            hashCode += 37 * recId.hashCode();
        }

        return hashCode;
    }
}
