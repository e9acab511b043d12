/*
 * Mutable bean for a rule over categories: id, name, description, a match-all flag and two
 * collections of category ids, one of excluded and one of existing categories.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface CategoryRule {

    public int getId();

    public String getName();

    public String getDescription();

    public boolean isMatchAll();

    public Collection<Integer> getCatExcludedIds();

    public Collection<Integer> getCatExistedIds();

    public void setId(int i);

    public void setName(String name);

    public void setDescription(String description);

    public void setMatchAll(boolean match);

    public void setCatExcludedIds(Collection<Integer> ids);

    public void setCatExistedIds(Collection<Integer> ids);

}
