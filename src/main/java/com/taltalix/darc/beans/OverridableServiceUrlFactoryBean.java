package com.taltalix.darc.beans;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.taltalix.common.Environment;

/**
 * Selects the service URL using the sierra.ws.url environment property if it's present.
 * Falls back to the standard ServiceUrlFactoryBean.
 */
public class OverridableServiceUrlFactoryBean extends ServiceUrlFactoryBean {

  private Environment env = Environment.DEFAULT;

  @VisibleForTesting
  void usingEnvironment(Environment e) {
    this.env = e;
  }

  @Override
  public Object getObject() {
    String localUrl = Strings.nullToEmpty(env.value("sierra.ws.url").orNull());
    // A missing or empty sierra.ws.url falls through to the superclass; any non-empty value, even
    // whitespace only, is returned unchanged.
    if (localUrl.length() > 0) {
      return localUrl;
    }

    return super.getObject();
  }
}
