package com.taltalix.darc;

/**
 * DARC-API. Service Type type.
 *
 */

public interface ServiceType {

  Integer getId();

  String getName();

  String getDescription();
}
