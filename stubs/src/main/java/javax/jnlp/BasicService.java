/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    URL getCodeBase();
}
