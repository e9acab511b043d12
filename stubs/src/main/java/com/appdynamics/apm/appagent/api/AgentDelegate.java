/* Stand-in for the AppDynamics monitoring agent (com.appdynamics.apm.appagent.api): no agent is attached to this JVM. */
package com.appdynamics.apm.appagent.api;

public class AgentDelegate {
    /** The agent's transaction demarcator; null, as no agent is attached. */
    public static ITransactionDemarcator getTransactionDemarcator() {
        return null;
    }
}
