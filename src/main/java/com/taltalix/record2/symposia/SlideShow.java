/*
 * Contract for a named slide show: a read-only id, a name, a description, and creation and
 * last-update dates, each of which can be set.
 */
package com.taltalix.record2.symposia;

import java.util.Date;

public interface SlideShow {

    public abstract Long getId();
    public abstract void setName(String name);
    public abstract String getName();
    public abstract void setDesc(String desc);
    public abstract String getDesc();
    public abstract void setLastUpdateDate(Date date);
    public abstract void setCreationDate(Date date);
    public abstract Date getCreationDate();
    public abstract Date getLastUpdateDate();
    
}
