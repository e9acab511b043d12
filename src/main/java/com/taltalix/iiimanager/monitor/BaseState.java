/*
 * Base for the monitor state beans, giving each a toString built by reflection from its fields in
 * short-prefix style.
 */
package com.taltalix.iiimanager.monitor;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

class BaseState implements Serializable {

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
