package com.taltalix.aws;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.List;

/**
 * Reads awsconfig.xml from the library server of an application context: first through the
 * getawsconfig request, then as the data file awsconfig.xml.
 */
public class AWSConfigClientLoader implements AWSConfigLoader {

    private final ApplicationContext m_appContext;

    public AWSConfigClientLoader(ApplicationContext appContext) {
        m_appContext = appContext;
    }

    public String getData() throws AWSConfig.AWSConfigException {
        String sConfig = getConfig(new Request("getawsconfig"));
        if (sConfig == null) {
            Request req = new Request("datafile");
            req.put("file", "awsconfig.xml");
            sConfig = getConfig(req);
        }
        if (sConfig == null) {
            throw new AWSConfig.AWSConfigException("Unable to load awsconfig.xml from the server");
        }
        return sConfig;
    }

    /** Loaders of the same application context read the same configuration. */
    public boolean equals(Object o) {
        return o instanceof AWSConfigClientLoader && ((AWSConfigClientLoader) o).m_appContext == m_appContext;
    }

    public int hashCode() {
        return System.identityHashCode(m_appContext);
    }

    /** The lines of the "file" list of an ok answer joined with "\n", else null. */
    private String getConfig(Request req) {
        Response response = m_appContext.sendDataRequest(req);
        if (response == null || !response.statusOK()) {
            return null;
        }
        List lines = (List) response.get("file");
        if (lines == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(10000);
        for (Object line : lines) {
            sb.append(line);
            sb.append("\n");
        }
        return sb.toString();
    }
}
