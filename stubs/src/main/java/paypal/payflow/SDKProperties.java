/* Stand-in for the PayPal Payflow Pro service (paypal.payflow): the payment host cannot be reached from here, so every transaction answers RESULT=-1 (failed to connect) and nothing is paid. */
package paypal.payflow;

/** Where the Payflow host is and how long to wait for it. */
public class SDKProperties {
    private static String hostAddress;
    private static int hostPort = 443;
    private static int timeOut = 45;

    public static void setHostAddress(String address) {
        hostAddress = address;
    }

    public static String getHostAddress() {
        return hostAddress;
    }

    public static void setHostPort(int port) {
        hostPort = port;
    }

    public static int getHostPort() {
        return hostPort;
    }

    public static void setTimeOut(int seconds) {
        timeOut = seconds;
    }

    public static int getTimeOut() {
        return timeOut;
    }
}
