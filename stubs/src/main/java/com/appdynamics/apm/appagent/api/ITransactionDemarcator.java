/* Stand-in for the AppDynamics monitoring agent (com.appdynamics.apm.appagent.api): no agent is attached to this JVM. */
package com.appdynamics.apm.appagent.api;

/** Marks business transactions and external calls for the agent. */
public interface ITransactionDemarcator {
    String getUniqueIdentifierForTransaction();

    boolean addCurrentThreadToTransaction(String transactionId, String transactionName, String correlationHeader);

    void removeCurrentThreadFromTransaction(String transactionId);

    String beginOriginatingTransactionAndAddCurrentThread(String transactionName, String correlationHeader);

    boolean endOriginatingTransactionAndRemoveCurrentThread();

    String beginExternalCall(String invokedObjectName, String invokedMethodName, boolean synchronous);

    void endExternalCall(boolean error, String faultMessage);
}
