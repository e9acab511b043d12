package com.taltalix.record2.symposia;

import java.io.Serializable;

/**
 * Display options for digital item browse entries: whether thumbnails
 * are shown and which fields are requested.
 */
public class DigitalItemBrowseEntryFormat implements Serializable
{
    // whether we need to enable users to show thumbnail icon on item
    private boolean thumb_wanted = true; // Default is yes

    // which fields to plan on requesting
    private String field_list;

    /**
     * A fixed id keeps older serialized forms readable while fields stay compatible.
     */
    private static final long serialVersionUID = 1029384756L;

    /**
     * The constructor overrides the thumbnail default of true.
     */
    public DigitalItemBrowseEntryFormat(boolean thumb, String fields)
    {
        thumb_wanted = thumb;
        field_list = fields;
    }

    public boolean getThumbDisplay()
    {
        return thumb_wanted;
    }

    public void setThumbDisplay(boolean thumb)
    {
        thumb_wanted = thumb;
    }

    public String getFieldList()
    {
        return field_list;
    }

    public void setFieldList(String fields)
    {
        field_list = fields;
    }

    // when getting totally undetermined type of list of fields
    public void setFieldList(char[] fields)
    {
        // Copies the array's characters; a null array throws.
        field_list = new String(fields);
    }
}
