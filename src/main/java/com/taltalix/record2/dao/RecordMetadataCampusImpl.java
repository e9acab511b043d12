/*
 * Holds a campus code together with a numeric id, which is exposed as the code number.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordMetadataCampus;

public class RecordMetadataCampusImpl implements RecordMetadataCampus
{
    private long id;

    private String campusCode;

    protected RecordMetadataCampusImpl()
    {
    }

    public RecordMetadataCampusImpl(String campus)
    {
        this.campusCode = campus;
    }

    @Override
    public String getCampusCode()
    {
        return campusCode;
    }

    @Override
    public int getCodeNum()
    {
        // The long id is narrowed to int, so values beyond the int range lose their high bits.
        return (int) id;
    }
}
