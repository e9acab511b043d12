/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileContents {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream(boolean overwrite) throws IOException;
}
