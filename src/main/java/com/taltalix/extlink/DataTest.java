/*
 * Mutable bean for a data test: id, name, a DataTestType, three free parameter strings, a
 * match-any flag, the ids of selected field selectors, a field-not-present id (boxed, so it may be
 * null) and a source.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface DataTest {

    public int getId();

    public void setId(int i);

    public String getName();

    public void setName(String name);

    public DataTestType getType();

    public void setType(DataTestType type);

    public String getParam();

    public void setParam(String value);

    public boolean isMatchAny();

    public void setMatchAny(boolean match);

    public Collection<Integer> getFieldSelectorsSelected();

    public void setFieldSelectorsSelected(Collection<Integer> value);

    public Integer getFieldNotPresent();

    public void setFieldNotPresent(Integer value);

    public String getSource();

    public void setSource(String source);

    public String getParam2();

    public void setParam2(String value);

    public String getParam3();

    public void setParam3(String value);

}
