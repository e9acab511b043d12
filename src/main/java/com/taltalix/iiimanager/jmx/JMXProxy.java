/*
 * Management interface with one generic call that invokes an operation on a named MBean.
 */
package com.taltalix.iiimanager.jmx;

import java.io.Serializable;

import javax.management.MXBean;
import javax.management.ObjectName;

@MXBean
public interface JMXProxy {
  Object proxy(ObjectName oname, String operation, Serializable args[], String signature[])
      throws Exception;
}
