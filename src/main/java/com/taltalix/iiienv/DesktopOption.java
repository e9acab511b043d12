/*
 * A read-only contract for a configurable option. It exposes an identity, per-language names,
 * ordering, a default, validation hooks, a type and three grouping levels.
 */
package com.taltalix.iiienv;

import java.util.Map;

public interface DesktopOption {
    public Integer getId();

    public String getCode();

    public Map<String, String> getNames();

    public Integer getDisplayOrder();

    public String getDefaultValue();

    public String getValidationFunc();

    public String getValidationArgs();

    public OptionType getType();

    public OptionGroup getCategory();

    public OptionGroup getGroup();

    public OptionGroup getSection();
}
