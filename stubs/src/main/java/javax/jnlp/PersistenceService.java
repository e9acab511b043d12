/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface PersistenceService {
    FileContents get(URL url) throws MalformedURLException, IOException, FileNotFoundException;

    long create(URL url, long maxSize) throws MalformedURLException, IOException;
}
