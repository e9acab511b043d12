/*
 * Typed lookups of configuration values by tag, each given a default value.
 */
package com.taltalix.resources;

public interface EOResource
{
   boolean getBoolean(String tag, boolean defaultVal);
   String getString(String tag, String defaultVal);
   int getInt(String tag, int defaultVal);
}
