/*
 * Read-only view of one service parameter: group, service, name, value and id.
 */
package com.taltalix.darc;

public interface DarcServiceView {
  public String getGroupName();
  public String getServiceName();
  public String getParam();
  public String getValue();
  public Integer getId();
}
