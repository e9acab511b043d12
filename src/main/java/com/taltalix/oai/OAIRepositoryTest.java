/*
 * Runs an OAIRepository from the command line against a data server given by host and port. main
 * first asks the server for its configuration, turns the returned name=value lines into Properties
 * and builds the repository from them. testRequest then parses one query string into an OAIRequest
 * through createRequest, passes it to handleRequest and prints the written response. With no
 * query, testAll runs one request of each verb in turn. Errors from parsing the request or writing
 * the response are printed as OAI error responses instead of being thrown.
 */
package com.taltalix.oai;

import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A test harness for OAIRepository.
 * It is a main test class for testing a single request or all requests.
 * From the command line, the first parameter is the host, and the second is
 * the port.  An optional third parameter is the request.  If the
 * request is not specified, all requests are tested sequentially.
 * When specified the request consists of a set of named params of form
 * "name1=value&amp;name2=value2&amp;...". 
 */
public class OAIRepositoryTest
{
    /**
     * Set once by the constructor and shared by every testRequest call, so testAll runs all verbs
     * against one repository with its cached parser factory and element mappings.
     */
    private OAIRepository m_repository;
    
    
    public static void main(String[] args)
    {
        if (args.length < 2)
        {
            System.err.println("Usage: OAIRepositoryTest <mildata_host> <mildata_port>");
            System.exit(1); 
        }
        
        String dataHost = args[0];
        // The initializer is needed because the compiler does not treat System.exit as ending the
        // catch branch, so dataPort must be definitely assigned.
        int dataPort = 0;
        
        try
        {
            dataPort = Integer.parseInt(args[1]);
        }
        catch (NumberFormatException e)
        {
            System.err.println("Data server port must be a number!");
            System.exit(1);
        }
        
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setHost(dataHost);
        serverInfo.setPort(dataPort);
        serverInfo.setPersistent(false);
        
        ServerConnection conn = ServerConnection.createConnection(serverInfo);
        Request req = new Request("oai");
        req.put("action", "getConfig");
        Response response = conn.sendPost(req, "/MILDATA");
        conn.close();

        Properties properties = new Properties();
        List lines = response.getList("properties");
        Iterator i = lines.iterator();
        while (i.hasNext())
        {
            String s = (String)i.next();
            // Splits at the first '=', so "baseURL=a=b" gives key baseURL and value "a=b"; lines
            // without '=' are skipped.
            int index = s.indexOf("=");
            if (index > -1)
                properties.put(s.substring(0,index), s.substring(index+1));
        }
        
        OAIRepository repository = new OAIRepository(serverInfo, properties);
        String request = args.length > 2 ? args[2] : null;
        new OAIRepositoryTest(repository).testRequest(request);
    }
    
    
    private OAIRepositoryTest(OAIRepository repository)
    {
        m_repository = repository;
    }
    
    
    public void testRequest(String request)
    {
        if (request == null)
        {
            testAll();
            return;
        }
        
        Map params = new HashMap();
        
        // Pairs without '=' are dropped, and a repeated name overwrites the earlier one in the
        // HashMap, so duplicate params never reach OAIRequest from here.
        String[] tokens = request.split("&");
        for (int i = 0; i < tokens.length; ++i)
        {
            String token = tokens[i];
            int index = token.indexOf("=");
            if (index > -1) 
                params.put(token.substring(0,index), token.substring(index+1));
        }
        
        OAIRequest oaireq = null;
        OAIResponse response = null;
        try
        {
            oaireq = createRequest(params);
            response = m_repository.handleRequest(oaireq);
        }
        catch (OAIError error)
        {
            // createRequest failed, so there is no OAIRequest and the error response gets null in
            // its place.
            response = OAIResponse.createError(null, error);
        }
        
        StringBuffer buf = new StringBuffer();
        try
        {
            response.write(buf);
        }
        catch (OAIError error)
        {
            // Discards whatever the failed write left in the buffer, so the printed text holds
            // only the error response.
            buf.setLength(0);
            OAIResponse errorResponse = OAIResponse.createError(oaireq, error);
            try 
            {
                errorResponse.write(buf);
            }
            catch (Exception ignore) { }
        }
        
        System.out.println(new StringBuffer()
        .append("\n\n>>>> handle ").append(request).append(":").toString());
        System.out.println(buf.toString());
    }
    
    
    public void testAll()
    {
        testRequest("verb=Identify");
        testRequest("verb=ListMetadataFormats");
        testRequest("verb=ListSets");
        testRequest("verb=ListIdentifiers&from=2005-02-11&until=2005-02-11&metadataPrefix=oai_dc");
        testRequest("verb=GetRecord&identifier=oai:catalog.example:d1000007&metadataPrefix=oai_dc");
        testRequest("verb=ListRecords&metadataPrefix=oai_dc");
    }


    /**
     * Fails with a bad verb error when the verb is missing or unknown, then copies the other
     * params and turns from and until into Dates.
     */
    private OAIRequest createRequest(Map params) throws OAIError
    {
        OAIRequest.Verb verb = OAIRequest.Verb.parseVerb((String)params.get("verb"));
        if (verb == null)
            throw OAIError.createBadVerb();
        
        OAIRequest request = new OAIRequest(verb);
        Iterator i = params.keySet().iterator();
        while (i.hasNext())
        {
            String s = (String)i.next();
            Object value = params.get(s);
            if (s.equals("verb"))
            {
                continue;
            }
            else if (s.equals("from") || s.equals("until"))
            {
                try
                {
                    // getDate accepts exactly ten characters, so "2005-02-11" parses while
                    // "2005-02-11T00:00:00Z" fails and becomes a bad argument error.
                    value = OAIRepository.getDate(value.toString());
                }
                catch (Exception x)
                {
                    throw OAIError.createBadArgument();
                }
            }
            request.setParameter(s, value);
        }

        return request;
    }
}
