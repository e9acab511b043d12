/*
 * Mutable bean for a category: id, sort order, name and language, plus the SelectEntry origins it
 * has selected and its AlternateLang versions in other languages.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface Category {

    public int getId();

    public int getSortOrder();

    public String getName();

    public String getLang();

    public Collection<SelectEntry> getOriginsSelected();

    public Collection<AlternateLang> getAlternateLangs();

    public void setId(int i);

    public void setSortOrder(int i);

    public void setName(String name);

    public void setLang(String lang);

    public void setOriginsSelected(Collection<SelectEntry> col);

    public void setAlternateLangs(Collection<AlternateLang> col);

}
