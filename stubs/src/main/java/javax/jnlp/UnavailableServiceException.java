/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
    public UnavailableServiceException() {
    }

    public UnavailableServiceException(String message) {
        super(message);
    }
}
