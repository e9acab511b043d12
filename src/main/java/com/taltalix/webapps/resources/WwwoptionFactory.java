/*
 * Contract for building WwwoptionProp objects from a name and value, tagged with a data type.
 */
package com.taltalix.webapps.resources;

public interface WwwoptionFactory {
	public java.lang.String getDatatype();
	public WwwoptionProp createWwwoptionProp(String name, String value);
}
