package com.taltalix.text;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.editoptions;
import com.taltalix.record.RecordType;
import com.taltalix.varflds;

import java.util.Hashtable;
import java.util.Map;

public class FieldGroupTagValidator extends PopModelValidator
{
    /**
     * Reference to the varflds singleton.
     */
    public static varflds varfldsInfo = varflds.getInstance();
    public static editoptions editopts = editoptions.sharedInstance();

    /**
     * One validator is kept per record type. It is created on first request and then reused.
     */
    private static Map cache = new Hashtable(13);
    private static FieldGroupTagValidator leaderValidator;


    private FieldGroupTagValidator (RecordType rectype)
    {
        this(getModel(rectype));
    }


    private FieldGroupTagValidator (PopModel model)
    {
        super(model);
    }


    /**
     * Returns a FieldGroupTagValidator instance appropriate for the
     * given record type.
     */
    public static FieldGroupTagValidator getInstance (RecordType rectype)
    {
        FieldGroupTagValidator v =
            (FieldGroupTagValidator)cache.get(rectype);
        if (v == null) {
            v = new FieldGroupTagValidator(rectype);
            cache.put(rectype, v);
        }
        return v;
    }


    /**
     * Returns a FieldGroupTagValidator instance appropriate for the
     * leader field.
     */
    public static synchronized FieldGroupTagValidator getLeaderValidator()
    {
        // This is built once under the class lock. It is a single unmodifiable '_' entry named
        // from the BIB definitions.
        if (leaderValidator == null) {
            char tag = '_';
            DefaultPopModel dpm = new DefaultPopModel(1);
            dpm.add(new DefaultPopModel.Entry
                            (String.valueOf(tag),
                            varflds.getName(RecordType.BIB, tag)));
            dpm.setCanModify(false);
            leaderValidator = new FieldGroupTagValidator(dpm);
        }
        return leaderValidator;
    }


    /**
     * Returns a pop model appropriate for tags in the given record type.
     */
    private static PopModel getModel (RecordType rectype)
    {
        // The choices are the fields that editopts lists as editable for this record type.
        return editopts.getEditableFields(rectype);
    }


    /**
     * Validator always returns true.
     *
     * @see com.taltalix.text.RecordElement#canReplace
     */
    public boolean canReplace (RecordElement elem, ReplaceRequest req)
    {
        return true;
    }
}
