package com.taltalix.dfile;

import java.util.Collection;

/**
 * Represent a single updated record cache field.
 */
public interface NewRecordField {
    public String             getRectype();
    public Integer            getRecnum();
    public String             getCampus();
    public Collection<String> getFields   ();
}
