package com.taltalix.bool;

/* This class is inherited by classes that identify a field in a marc or
 * variable field; two ids are equal when their string forms match
 */

public class FieldId
{

    /**
     * Compares string forms only, so different subclasses with the same text are equal.
     */
    public boolean equals(Object in)
    {
        if(!(in instanceof FieldId)){
            return false;
        }
        return (in.toString().equals(this.toString()));
    }
}
