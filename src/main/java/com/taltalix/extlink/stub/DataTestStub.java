/*
 * Serializable bean implementing DataTest, holding an id, name, type, three string parameters, a
 * source, a match flag, a collection of selected field ids and an optional field id. Each getter
 * returns its field and each setter stores the given value as is, with no validation or copying.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.DataTest;
import com.taltalix.extlink.DataTestType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Plain holder for a data test on the fields of a record.
 */
public class DataTestStub implements DataTest, Serializable
{
    protected int id;
    protected String name;
    protected DataTestType type;
    protected String param;
    protected boolean matchAny;
    /**
     * Starts as an empty ArrayList so callers can add to it at once; the getter hands out this
     * same collection, so changes made through it alter the stub.
     */
    protected Collection<Integer> fieldSelectorsSelected = new ArrayList<Integer>();
    /**
     * Boxed Integer, unlike id, so it can hold null, which is its value until set.
     */
    protected Integer fieldNotPresent;
    protected String source;
    protected String param2;
    protected String param3;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DataTestType getType() {
        return type;
    }

    @Override
    public void setType(DataTestType type) {
        this.type = type;
    }

    @Override
    public String getParam() {
        return param;
    }

    @Override
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public boolean isMatchAny() {
        return matchAny;
    }

    @Override
    public void setMatchAny(boolean matchAny) {
        this.matchAny = matchAny;
    }

    @Override
    public Collection<Integer> getFieldSelectorsSelected() {
        return fieldSelectorsSelected;
    }

    @Override
    public void setFieldSelectorsSelected(Collection<Integer> fieldSelectorsSelected) {
        // Keeps the caller's collection itself; passing null makes the getter return null instead
        // of an empty collection.
        this.fieldSelectorsSelected = fieldSelectorsSelected;
    }

    @Override
    public Integer getFieldNotPresent() {
        return fieldNotPresent;
    }

    @Override
    public void setFieldNotPresent(Integer fieldNotPresent) {
        this.fieldNotPresent = fieldNotPresent;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getParam2() {
        return param2;
    }

    @Override
    public void setParam2(String param2) {
        this.param2 = param2;
    }

    @Override
    public String getParam3() {
        return param3;
    }

    @Override
    public void setParam3(String param3) {
        this.param3 = param3;
    }
}
