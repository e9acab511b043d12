/*
 * Named, described group of services in the DARC API, holding its member Service objects as a set.
 */
package com.taltalix.darc;

import java.util.Set;

/**
 * DARC-API Service Group.
 *
 */

public interface ServiceGroup {

  Integer getId();

  String getName();

  void setName(String name);

  String getDescription();

  void setDescription( String description );

  Set<Service> getServices();

  void setServices( Set<Service> serviceGroups );
}
