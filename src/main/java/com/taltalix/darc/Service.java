/*
 * Service record of the DARC API: id, type, description, named parameters and the groups it
 * belongs to.
 */
package com.taltalix.darc;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;

/**
 * DARC-API Service.
 *
 */

public interface Service {
  Integer getId();

  ServiceType getType();

  void setType(ServiceType type);

  String getDescription();

  void setDescription(String description);

  Map<String,ServiceParam> getParams();

  void setParams(Map<String,ServiceParam> params);

  /**
   * ServiceBase returns absent when the parameter or its value is missing.
   */
  Optional<String> valueOfParam(String paramName);

  Set<ServiceGroupSummary> getServiceGroups();

  void setServiceGroups(Set<ServiceGroupSummary> serviceGroups);
}
