/*
 * Supplies the day, month and year that DateFieldTag reads to preselect its fields.
 */
package com.taltalix.tagext;

public interface DateFieldBean {
    public int getDay();

    public int getMonth();

    public int getYear();
}
