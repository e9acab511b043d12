/*
 * Member-less view of a service group, as held by Service.getServiceGroups.
 */
package com.taltalix.darc;

/**
 * Service Group Summary
 *
 */

public interface ServiceGroupSummary {

  Integer getId();

  String getName();

  void setName(String name);

  String getDescription();

  void setDescription( String description );
  
}
