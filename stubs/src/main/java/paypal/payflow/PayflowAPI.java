/* Stand-in for the PayPal Payflow Pro service (paypal.payflow): the payment host cannot be reached from here, so every transaction answers RESULT=-1 (failed to connect) and nothing is paid. */
package paypal.payflow;

import java.util.UUID;

/** Sends name-value-pair transactions to the Payflow host set in SDKProperties. */
public class PayflowAPI {
    private Context transactionContext = new Context();
    private ClientInfo clientInfo = new ClientInfo();

    public String getVersion() {
        return "4.3.1 (stand-in)";
    }

    public String generateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Sends the transaction: the host cannot be reached, so the answer is RESULT=-1. */
    public String submitTransaction(String parameters, String requestId) {
        transactionContext = new Context();
        String message = "Failed to connect to host";
        transactionContext.addError("RESULT=-1 " + message + " " + SDKProperties.getHostAddress() + ":" + SDKProperties.getHostPort());
        return "RESULT=-1&RESPMSG=" + message;
    }

    public Context getTransactionContext() {
        return transactionContext;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
