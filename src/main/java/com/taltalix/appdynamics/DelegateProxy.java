/*
 * Fetches the AppDynamics transaction demarcator from the agent API, storing the latest result in
 * a static field. Each call repeats the lookup; if it throws, only a warning is logged and the
 * previous value, initially null, is returned.
 */
package com.taltalix.appdynamics;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.ITransactionDemarcator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DelegateProxy {
  private static ITransactionDemarcator appdDelegateInstance;
  private static final Logger LOG = LoggerFactory.getLogger(DelegateProxy.class);

  public static synchronized ITransactionDemarcator getAppdDelegateInstance() {
    try {
      appdDelegateInstance = AgentDelegate.getTransactionDemarcator();
    } catch(Throwable e) {
      // errors are caught as Throwable since the AppDynamics agent may be missing at runtime
      LOG.warn("AppDynamics instantiation error: {}", e.getMessage());
    }
    return appdDelegateInstance;
  }

  private DelegateProxy() {}
}
