/*
 * Fetches the AWS config XML over HTTP from a server whose replies
 * MilprotoUtils.processServerResponse parses into a map. getData first asks the getawsconfig
 * target and, if that gives nothing, the datafile target for awsconfig.xml, and it throws only
 * when both give null. A reply counts only when its "status" entry is "ok"; its "file" entry is a
 * list of lines, which are joined with newlines. I/O errors while reading are swallowed and
 * treated as no reply, which is what lets the second URL be tried.
 */
package com.taltalix.awsindex;

import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AWSConfigLoader;
import com.taltalix.server.util.MilprotoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MilDataConfigLoader implements AWSConfigLoader {
    private String m_sHost; 
    private int m_nPort;
    private String m_sUrlPrefix;
    public MilDataConfigLoader() {
        
    }
    public MilDataConfigLoader(String sHost, int nPort, String sUrlPrefix) {
        m_sHost = sHost;
        m_nPort = nPort;
        m_sUrlPrefix = sUrlPrefix;
        
    }

    /**
     * The order of the two targets matters, because the second URL is only requested when the
     * first yields null.
     */
    @Override
    public String getData() throws AWSConfig.AWSConfigException {
        try {
            String sConfig = getConfig(getURL());
            if (sConfig == null) {
                sConfig = getConfig(getFileURL());
            }
            if (sConfig == null) {
                throw new AWSConfig.AWSConfigException("Unable to load config from mildata");
            }
            
            return sConfig;
            
        }
        catch(MalformedURLException mue) {
            throw new AWSConfig.AWSConfigException("Unable to load config from mildata " + mue.getMessage());
        }
    }
    
    private URL getURL()
        throws MalformedURLException {
        
        return new URL("http",
            m_sHost,
            m_nPort,
            m_sUrlPrefix + "/?target=getawsconfig");

    }
    
    private URL getFileURL()
        throws MalformedURLException {
        
        // The same host, port and prefix as getURL, but it asks the datafile target for
        // awsconfig.xml by name.
        return new URL("http",
            m_sHost,
            m_nPort,
            m_sUrlPrefix + "/?target=datafile&file=awsconfig.xml");

    }
    
    private String getConfig(URL url) {
        // try-with-resources closes the stream even when parsing fails, and an IOException drops
        // to the null return below.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
            Map map = MilprotoUtils.processServerResponse(in);
            in.close();
    
            
            List<String> lData = null;
            String sStatus = (String)map.get("status");
            // Any status other than "ok", a missing one included, returns null so getData can try
            // the next URL.
            if (!"ok".equals(sStatus)) {
                return null;
            }
            
            lData = (List<String>)map.get("file");
            
            StringBuilder sb = new StringBuilder(10000);
            // When the status is ok, the "file" entry must be present; each element is one line
            // and gets "\n" appended, so ["<a>","</a>"] yields "<a>\n</a>\n".
            for (String sData : lData) {
                sb.append(sData);
                sb.append("\n");
            }
            System.out.println("Loaded awsconfig.xml: " + url);
            return sb.toString();
        } catch (IOException io) {
            //we do not care if we can't get it
        }
        return null;
    }
    
    private String getAsFileProto() {
        try {
            URL url = new URL("http",
                m_sHost,
                m_nPort,
                m_sUrlPrefix + "/?target=datafile&file=awsconfig.xml");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            Map map = MilprotoUtils.processServerResponse(in);
            in.close();
    
            
            List<String> lData = null;
            String sStatus = (String)map.get("status");
            if (!"ok".equals(sStatus)) {
                return null;
            }
            
            lData = (List<String>)map.get("file");
            
            StringBuilder sb = new StringBuilder(10000);
            for (String sData : lData) {
                sb.append(sData);
                sb.append("\n");
            }
            System.out.println(sb.toString());
            return sb.toString();
        } catch (IOException io) {
            //we do not care if we can't get it
        }
        return null;
    }

}
