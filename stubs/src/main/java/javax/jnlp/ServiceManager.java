/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

public final class ServiceManager {
    private ServiceManager() {
    }

    /** Web Start is not running, so every service is unavailable. */
    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("Java Web Start is not running: " + name + " is unavailable");
    }
}
