package com.taltalix.appdynamics;

import com.appdynamics.apm.appagent.api.ITransactionDemarcator;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.core.TraceMgr;
import com.taltalix.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AppDynamics transaction wrapper.
 * Outside the web skin there is no AppDynamics delegate and all calls do nothing.
 */
public class AppDynamicsWrapper {

    public static final String CORRELATION_HEADER_NAME = "singularityheader";

    private final ITransactionDemarcator appdDelegate;
    private final String applicationName;
    /**
     * Ids of transactions begun by this class, stored as both key and value. contains() tests
     * values, so it still finds an id.
     */
    private static final ConcurrentHashMap<String, String> createdInPlace = new ConcurrentHashMap<>();
    /**
     * Thread name to the transaction id this thread joined from the request header.
     */
    private static final ConcurrentHashMap<String, String> txThreads = new ConcurrentHashMap<>();

    /**
     * Creates the wrapper for the given application name.
     *
     * @param applicationName transaction name used when no other name is given
     */
    public AppDynamicsWrapper(final String applicationName) {
        this.applicationName = applicationName;
        // The delegate exists only in the web skin; with a null delegate every public method does
        // nothing.
        if (AppContext.isWebSkin()) {
            appdDelegate = DelegateProxy.getAppdDelegateInstance();
        } else {
            appdDelegate = null;
        }
    }

    /**
     * Default constructor using the "SierraWeb" as the application name
     */
    public AppDynamicsWrapper() {
        this("SierraWeb");
    }

    /**
     * Starts an external transaction and returns the correlation string.
     * Besides, it also ensures to begin a new transaction via
     * "beginOriginatingTransactionAndAddCurrentThread", if no transaction exists.
     *
     * @param invokedServiceIdentifyingName External call name
     * @return correlation string
     */
    public String startAppdExternalTransaction(final String invokedServiceIdentifyingName) {
        return startAppdExternalTransaction(null, invokedServiceIdentifyingName);
    }

    /**
     * Starts an external transaction and returns the correlation string.
     * Besides, it also ensures to begin a new transaction via
     * "beginOriginatingTransactionAndAddCurrentThread", if no transaction exists.
     *
     * @param txName Originating transaction name
     * @param invokedServiceIdentifyingName External call name
     * @return correlation string
     */
    public String startAppdExternalTransaction(final String txName, final String invokedServiceIdentifyingName) {
        String txCorrelationString = null;
        if (appdDelegate != null) {
            final String txId = updateTransactionInfo(txName);
            // updateTransactionInfo returns the delegate's id, which may still be null.
            if (txId != null) {
                // The service name serves as both object and method name; true marks the call as
                // synchronous.
                txCorrelationString = appdDelegate.beginExternalCall(
                        invokedServiceIdentifyingName, //invokedObjectName,
                        invokedServiceIdentifyingName, //invokedMethodName,
                        true  //synchronous call
                );
                if (txCorrelationString == null || txCorrelationString.isEmpty()) {
                    TraceMgr.trace("AppDynamics beginExternalCall does not returned id", TraceMgr.DEFAULT_PERF_LEVEL);
                }
            } else {
                TraceMgr.trace("No current AppDynamics transaction", TraceMgr.DEFAULT_PERF_LEVEL);
            }
        }
        // Null outside the web skin or when no transaction could be found or begun.
        return txCorrelationString;
    }

    /**
     * Ends external transaction and removes its instance if it was created in place
     *
     * @param faultMessage fault message (if transaction failed). Null or empty otherwise.
     * @param txId an id of the transaction
     */
    public void endExternalTransaction(final String faultMessage, final String txId) {
        if (appdDelegate != null) {
            boolean isRemovedTx;
            // A non-empty fault message ends the call as failed; null or empty ends it as
            // successful.
            if (faultMessage != null && !faultMessage.isEmpty()) {
                appdDelegate.endExternalCall(true, faultMessage);
            } else {
                appdDelegate.endExternalCall(false, null);
            }

            if (txId != null && !txId.isEmpty()) {
                // txId may be a full correlation header, so only its guid part is looked up.
                final String effectiveTx = extractTx(txId);
                if (createdInPlace.contains(effectiveTx)) {
                    isRemovedTx = appdDelegate.endOriginatingTransactionAndRemoveCurrentThread();
                    createdInPlace.remove(effectiveTx);
                    if (TraceMgr.getCutoffLevel() >= TraceMgr.DEFAULT_PERF_LEVEL) {
                        if (isRemovedTx) {
                            TraceMgr.trace("Removed created in place transaction with id=" + effectiveTx);
                        } else {
                            TraceMgr.trace("Cannot remove created in place transaction with id=" + effectiveTx);
                        }
                    }
                } else {
                    if (TraceMgr.getCutoffLevel() >= TraceMgr.DEFAULT_PERF_LEVEL) {
                        TraceMgr.trace("No transaction found for removing with id=" + txId);
                    }
                }
            }

            // Runs whether or not txId was given, so a thread joined from the header is always
            // detached here.
            final String currentTx = txThreads.remove(Thread.currentThread().getName());
            if (currentTx != null) {
                appdDelegate.removeCurrentThreadFromTransaction(null);
                if (TraceMgr.getCutoffLevel() >= TraceMgr.DEFAULT_PERF_LEVEL) {
                    TraceMgr.trace("Removed thread from transaction id=" + currentTx);
                }
            }
        }
    }

    /**
     * URL-decodes txId and returns the text between "*guid=" and the next "*", e.g. "a*guid=12*b"
     * gives "12". If the key is absent, at index 0, or not followed by "*", the whole decoded
     * string is returned; on an encoding error the input is returned unchanged.
     */
    private static String extractTx(final String txId) {
        String result = txId;
        try {
            final String key = "*guid=";
            result = URLDecoder.decode(txId, "UTF-8");
            final int index = result.indexOf(key);
            if (index > 0) {
                final int endIndex = result.indexOf("*", index + key.length());
                if (endIndex > index && endIndex < result.length()) {
                    result = result.substring(index + key.length(), endIndex);
                }
            }
        } catch (UnsupportedEncodingException ignore) {}
        return result;
    }

    /**
     * Returns the thread's transaction id. If the thread has none, it joins the one named in the
     * request header; failing that, it begins a new one.
     */
    private String updateTransactionInfo(final String txName) {
        String effectiveTxName = txName;
        // A null or empty name falls back to applicationName.
        if (effectiveTxName == null || effectiveTxName.isEmpty()) {
            effectiveTxName = applicationName;
        }

        final ClientAgent agent = ClientAgent.getCurrentInstance();

        // get the existing transaction context
        String txId = appdDelegate.getUniqueIdentifierForTransaction();
        TraceMgr.trace("updateTransactionInfo: existing transaction id=" + txId, TraceMgr.DEFAULT_PERF_LEVEL);
        // No transaction on this thread yet, so try the correlation header sent with the request.
        if (txId == null) {
            txId = (String) agent.getRequestData().getParams().get(CORRELATION_HEADER_NAME);
            TraceMgr.trace("updateTransactionInfo: get from req params transaction id=" + txId, TraceMgr.DEFAULT_PERF_LEVEL);
            if (txId != null) {
                // Keyed by thread name; a different earlier id for this name triggers
                // removeCurrentThreadFromTransaction before joining.
                final String previousTx = txThreads.get(Thread.currentThread().getName());
                if (previousTx != null && !previousTx.equals(txId)) {
                    appdDelegate.removeCurrentThreadFromTransaction(null);
                    TraceMgr.trace("updateTransactionInfo: AppDynamics removed transaction with id=" + previousTx +
                            " form the current thread=" + Thread.currentThread().getName(), TraceMgr.DEFAULT_PERF_LEVEL);
                }
                final boolean isAdded = appdDelegate.addCurrentThreadToTransaction(txId, effectiveTxName, null);
                if (isAdded) {
                    txThreads.put(Thread.currentThread().getName(), txId);
                    TraceMgr.trace("updateTransactionInfo: AppDynamics transaction with id=" + txId +
                            " successfully addded to the current thread=" + Thread.currentThread().getName(),
                            TraceMgr.DEFAULT_PERF_LEVEL);
                } else {
                    TraceMgr.trace("updateTransactionInfo: AppDynamics transaction with id=" + txId +
                            " could not be addded to the current thread=" + Thread.currentThread().getName() +
                            ", please see agent log files", TraceMgr.DEFAULT_PERF_LEVEL);
                    TraceMgr.trace("updateTransactionInfo: Another transaction will be created", TraceMgr.DEFAULT_PERF_LEVEL);
                    // Clearing the id falls through to beginning a new transaction below.
                    txId = null;
                }
            }
        }
        if (txId == null) {
            //begin originating transaction
            txId = appdDelegate.beginOriginatingTransactionAndAddCurrentThread(effectiveTxName, null);
            // Recorded so that endExternalTransaction ends only transactions begun here.
            if (txId != null) {
                createdInPlace.put(txId, txId); //keep the transaction ID for tracking in place created transactions
            }
            TraceMgr.trace("No active AppDynamics transaction, creating one with id=" +
                    txId, TraceMgr.DEFAULT_PERF_LEVEL);
        }
        return txId;
    }
}
