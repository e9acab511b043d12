/*
 * Single named service parameter with id, description and a string value that ServiceParameterMap
 * parses.
 */
package com.taltalix.darc;

/**
 * DARC-API Service parameter.
 *
 */

public interface ServiceParam {

  Integer getId();

  String getDescription();

  void setDescription( String description );

  String getParamname();

  void setParamname( String paramname );

  String getParamvalue();

  void setParamvalue( String paramvalue );
}
