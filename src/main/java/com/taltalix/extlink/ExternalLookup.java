/*
 * Mutable bean for an external lookup: integer id, name, code and URL string.
 */
package com.taltalix.extlink;

public interface ExternalLookup {

    public int getId();

    public String getName();

    public String getCode();

    public String getUrl();

    public void setId(int i);

    public void setName(String name);

    public void setCode(String code);

    public void setUrl(String url);

}
