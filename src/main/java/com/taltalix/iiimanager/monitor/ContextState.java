/*
 * Serializable snapshot of one context within a container: its id, paths, servlet states, init
 * parameters and request statistics. Lists and maps are read through unmodifiable views and grow
 * only through the add methods. The attachment is transient, so it is dropped on serialization and
 * is null after deserialization.
 */
package com.taltalix.iiimanager.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * aggregated state of a context within JContainer
 * 
 */
public class ContextState extends BaseState {

  private static final long serialVersionUID = 7450485968955180031L;

  private String id;
  private String status;
  private String contextPath;
  private String docBase;
  private List<ServletState> servletStates = new ArrayList<ServletState>();
  private Map<String, String> initParams = new HashMap<String, String>();
  /**
   * No setter exists, so callers update counts through the returned object. JContainerState's
   * totals call methods on it without a null check.
   */
  private RequestStats requestStats = new RequestStats();

  private transient Object attachment;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Deprecated
  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getContextPath() {
    return contextPath;
  }

  public void setContextPath(String contextPath) {
    this.contextPath = contextPath;
  }

  public String getDocBase() {
    return docBase;
  }

  public void setDocBase(String docBase) {
    this.docBase = docBase;
  }

  public List<ServletState> getServletStates() {
    return Collections.unmodifiableList(servletStates);
  }

  public void addServletState(ServletState state) {
    servletStates.add(state);
  }

  public Map<String, String> getInitParams() {
    return Collections.unmodifiableMap(initParams);
  }

  public void addInitParam(String key, String value) {
    initParams.put(key, value);
  }

  public RequestStats getRequestStats() {
    return requestStats;
  }

  public Object getAttachment() {
    return attachment;
  }

  public void setAttachment(Object attachment) {
    this.attachment = attachment;
  }
}
