/*
 * Text value paired with its language code, readable and writable.
 */
package com.taltalix.extlink;

public interface AlternateLang {

    public String getValue();

    public void setValue(String value);

    public String getLanguage();

    public void setLanguage(String language);

}
