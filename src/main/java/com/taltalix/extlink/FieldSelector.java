/*
 * Mutable bean for a field selector: id, name, description, OpenURL and coverage format and regex
 * strings, a normalize flag and per-database FieldSelectorDefinition entries.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface FieldSelector {

    /**
     * Compile-time constant string "main", shared by every implementer and caller.
     */
    public static final String MAIN_DB = "main";

    public int getId();

    public String getName();

    public String getDescription();

    public String getOpenUrlFormat();

    public String getOpenUrlRegex();

    public Collection<FieldSelectorDefinition> getDefinitions();

    public String getCoverageFormat();

    public String getCoverageRegex();

    /**
     * Boxed Boolean, so the flag may be null as well as true or false.
     */
    public Boolean getNormalizeEnabled();

    public void setId(int i);

    public void setName(String name);

    public void setDescription(String description);

    public void setOpenUrlFormat(String openUrlFormat);

    public void setOpenUrlRegex(String openUrlRegex);

    public void setDefinitions(Collection<FieldSelectorDefinition> defs);

    public void setCoverageFormat(String coverageFormat);

    public void setCoverageRegex(String coverageRegex);

    public void setNormalizeEnabled(Boolean normalize);

}
