/* Stand-in for the PayPal Payflow Pro service (paypal.payflow): the payment host cannot be reached from here, so every transaction answers RESULT=-1 (failed to connect) and nothing is paid. */
package paypal.payflow;

/** Describes the client program to the Payflow host. */
public class ClientInfo {
}
