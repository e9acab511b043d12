/*
 * Identifies an item record by its record number and campus code.
 */
package com.taltalix.item;

public interface ItemRecordKey
    {
        int getRecordNumber();
        String getCampusCode();
    }
