/* Stand-in for Java Web Start (javax.jnlp): the program is not started by Web Start here, so no JNLP service is available. */
package javax.jnlp;

import java.io.IOException;

public interface DownloadService2 {
    ResourceSpec[] getCachedResources(ResourceSpec spec) throws IOException;

    ResourceSpec[] getUpdateAvailableResources(ResourceSpec spec) throws IOException;

    /** A resource of the Web Start cache: its URL (a pattern when asking), version and type. */
    public static class ResourceSpec {
        private final String url;
        private final String version;
        private final int type;
        private long lastModified;
        private long size;

        public ResourceSpec(String url, String version, int type) {
            this.url = url;
            this.version = version;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long getSize() {
            return size;
        }
    }
}
