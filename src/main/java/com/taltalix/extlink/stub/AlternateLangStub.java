/*
 * Serializable bean implementing AlternateLang with two mutable string fields, value and language,
 * each read and written by a plain getter and setter with no checks, so either may stay null.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.AlternateLang;
import java.io.Serializable;

/**
 * Plain holder for a text in another language.
 */
public class AlternateLangStub implements AlternateLang, Serializable
{
    protected String value;
    protected String language;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }
}
