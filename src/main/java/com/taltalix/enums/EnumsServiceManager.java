/*
 * Reads EnumList collections for a language, optionally for an account unit, and supplies or
 * enables an EnumListsCache to hold them.
 */
package com.taltalix.enums;

import java.util.Collection;

public interface EnumsServiceManager {

  public Collection<EnumList> getEnumLists(String language, Collection<String> listTypesToRead);
  public Collection<EnumList> getEnumLists(int acctUnitNum, String language, Collection<String> listTypesToRead);
  
  public void enableCaching();
  public void setCache(EnumListsCache cache);
  public EnumListsCache getCache();
}
