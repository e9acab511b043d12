package com.taltalix.sierraweb.permit;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.rendering.AbstractDocument;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * PermitQueue stores all of waiting requests and approved requests. It contacts the login throttling web service by sending http request to acquire
 * turn for processing the request and to release turn for processing the request
 * 
 *
 */
public class PermitQueue {
	private static Logger logger = Logger.getLogger(PermitQueue.class);
	/**
	 * Static, so it is shared by all PermitQueue instances. setMaxApproved only ever raises it.
	 */
	private static int maxApproved = 1;
	/**
	 * 150 tries with a 2-second sleep after each refusal is about 300 seconds.
	 */
	private static final int  ACQUIRERETRYCOUNT= 150; // 300 seconds
	private List<PermitRequest> approvedRequests = new ArrayList<PermitRequest>();
	private BlockingQueue<PermitRequest> queue =  new LinkedBlockingQueue<PermitRequest>();
	private String clientBrowserBaseUrl;
	/**
	 * clerk sends query login throttling web service to acquire turn for processing request.. It retries in a loop 
	 * until permit is obtained or the retry count is reached
	 * @param request
	 * @return boolean pass/fail to obtain permission, accompanied with a string token to be used to release the turn of processing the request 
	 * @throws InterruptedException
	 */
    public  Map.Entry<Boolean, String>  acquire (PermitRequest request) throws InterruptedException {
    	// The request is queued first, so it has a position to report while the service is polled.
    	logger.info("Adding new request into queue");
    	addNewRequest(request);
    	logger.info("Acquiring turn to process request");
        Map.Entry<Boolean, String> token = new AbstractMap.SimpleImmutableEntry<Boolean, String>(false,"");
    	boolean permitted = false;
    	int retryCount = 0;
    	while (! permitted && retryCount < ACQUIRERETRYCOUNT) {
    		retryCount ++;
    		token = sendQuery("acquire");
    		permitted = token.getKey();
    		if (!permitted) {
				logger.info("user login throttled");
				// 2 second delay before retrying
				Thread.sleep(2000);
    		}
    	} 
    	// This step is reached after a grant or after all retries. The token's key is false if
    	// every try was refused.
    	logger.info("Approving request for processing");
    	PermitRequest nextRequest = approveOneMoreRequest(request);
    	// approveOneMoreRequest returns null only when the request is no longer in the waiting
    	// queue.
    	if (nextRequest == null) {
    		throw new RuntimeException("Unexpectedly failed to approve new request");
    	}
    	return token;
    }
    
    /**
     * send query login throttling web service to release turn for processing the request
     * @param request
     * @param id
     */
    public  void release (PermitRequest request, String id) {
    	// Removal from either list is a no-op if the request is not there. The id is "" when
    	// acquire never returned one.
    	removeRequest(request);
    	removeApprovedRequest(request);
		sendQuery("release",id);
    }
    
	
	/**
	 * The position counts everything ahead of it. With 1 approved and 2 waiting the new request
	 * gets position 3, and 3 is returned.
	 */
	public synchronized int addNewRequest(PermitRequest request) throws InterruptedException {
		int queueSize = queue.size();
		// when new request is added for processing, it goes to the position after the approved requests and existing waiting requests which are not approved yet
		request.setPosition(approvedRequests.size() + queueSize);
		queue.put(request);
		return queueSize + 1;
	}
	public synchronized PermitRequest removeNextRequest() throws InterruptedException {
		return queue.take();
	}
	public synchronized PermitRequest removeRequest(PermitRequest request) {
		boolean removed = queue.remove(request);
		if (removed) {
			return request;
		}
		return null;
		
	}
	public synchronized boolean hasNextRequest() {
		return queue.size() > 0;
	}
	public synchronized PermitRequest[] getWaitingRequests() {
		return queue.toArray(new PermitRequest[0]);
	}
	/**
	 * The approved request takes the given position. Waiting requests behind its old position move
	 * up by one and are notified. For example, with waiting positions 2, 3 and 4, approving 2 at
	 * position 1 turns 3 and 4 into 2 and 3.
	 */
	private synchronized PermitRequest approveRequest(PermitRequest request, int position) {
		PermitRequest nextRequest = null;
	
		nextRequest = removeRequest(request);
		if (nextRequest != null ) {
			int positionMoved = nextRequest.getPosition();
			nextRequest.setPosition(position);
			nextRequest.getJob().notifyProgress(nextRequest.getPosition());
			PermitRequest[] waitingRequests = getWaitingRequests();
			for(PermitRequest waitingRequest : waitingRequests) {
				if (waitingRequest.getPosition() > positionMoved) {
					waitingRequest.decPosition();						
					waitingRequest.getJob().notifyProgress(waitingRequest.getPosition());
				}
			}
			nextRequest.approve();

			addApprovedRequest(nextRequest);

		} 
		return nextRequest;
	}
	
	public synchronized void setMaxApproved(int maxApproved) {
		// Only an increase is sent to the service, and the new value is stored only once the service accepts it.
		synchronized (PermitQueue.class) {
			if (maxApproved > PermitQueue.maxApproved) {
				if (sendMaxApproved(maxApproved)) {
					PermitQueue.maxApproved = maxApproved;
				}
			}
		}
	}
	
	public synchronized PermitRequest approveOneMoreRequest(PermitRequest request) {
		return approveRequest(request,approvedRequests.size());
	}
	
	/**
	 * Copies under the lock so clearIdleApprovedRequests can iterate and remove without holding
	 * it.
	 */
	private synchronized void getApprovedRequests(List<PermitRequest> requests) {
		requests.addAll(approvedRequests);
	} 
	private synchronized void addApprovedRequest(PermitRequest request) {
		approvedRequests.add(request);
	}
	public synchronized void removeApprovedRequest(PermitRequest request) {
		approvedRequests.remove(request);
	}
	// removes approved requests whose jobs are no longer running
	public  void clearIdleApprovedRequests() {
		List<PermitRequest> approvedRequests = new ArrayList<PermitRequest>();
		getApprovedRequests(approvedRequests);
		
		for (PermitRequest request : approvedRequests) {
			if (!request.getJob().isRunning()) {
				removeApprovedRequest(request);
			}
		}
	}
	
	private boolean sendMaxApproved(int count) {
		// The count rides on the action string. For example, 3 posts "action=release&count=3".
		return sendQuery("release&count="+Integer.toString(count)).getKey();
	}
	
	/**
	 * add /permit after base url to login throttling web service of concern
	 * @param url
	 * @return  true if posting a test action to the url succeeds without an IOException
	 * @throws MalformedURLException
	 */
	private boolean verifyUrl(String url) throws MalformedURLException{
		boolean result = true;
		try {
			URL tmpUrl =new URL (url +"/permit");
			HttpURLConnection conn = (HttpURLConnection) tmpUrl.openConnection();
			doOutputStream (conn,"test",null);
			conn.disconnect();
		} catch (IOException e) {
			result = false;
		}
		return result;	
	}
	
	/**
	 * The body is form-encoded. For example, "action=release&id=abc", where &id is added only when
	 * id is non-null.
	 */
	private void doOutputStream (HttpURLConnection conn, String argument, String id) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream outputStream = conn.getOutputStream();
		DataOutputStream wr = new DataOutputStream (outputStream);
		wr.writeBytes("action="+argument);
		logger.info(" sent: action="+argument);
		if (id != null) {
			wr.writeBytes("&id="+id);
		}
		wr.flush();
		wr.close();
	}
	
	private  Map.Entry<Boolean, String>  sendQuery(String argument){
        return sendQuery(argument, null);
    }

	/**
	 * send http query to login throttling web service and obtain result back
	 * @param argument
	 * @param id
	 * @return pass/fail  result to process or not to process the request accompanied with an id provided that argument is acquire turn
	 */
	private  Map.Entry<Boolean, String>  sendQuery(String argument, String id){
		// Any exception yields permitted=false. If it happens before the response is read, the
		// returned id is the argument passed in, which is null for sendQuery(argument).
		boolean permitted = false;
		HttpURLConnection conn = null;
		BufferedReader in = null;
		

		try {

			String baseUrl;
			synchronized (this) {
				if(clientBrowserBaseUrl==null)
					initThrottlingServiceUrl();
				baseUrl = clientBrowserBaseUrl;
			}
			URL url = new URL (baseUrl);
			
			conn = SSLWithoutDH.openConnectionToSsl(url);
			doOutputStream (conn,argument,id);
			if (conn != null) {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String inputLine;
				// must initialize id to ""
				id = "";
				while ((inputLine = in.readLine()) != null) {
					logger.info(" answer: "+inputLine);
					// Any line containing "result=true" grants the turn.
					if (inputLine.contains("result=true")) {
						permitted = true;
					}
					else if (inputLine.contains("/UUID=")) {
						// Drops the six characters of "/UUID=", which assumes the marker starts
						// the line. For example, "/UUID=abc" gives "abc".
						id = inputLine.substring(6);
					}
				}			
				in.close();
				conn.disconnect();	
			}
			else {
				logger.error("conn=url.openConnection() == null");
			}
		} catch (MalformedURLException  e) {
			logger.error("MalformedURLException", e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	
		return new AbstractMap.SimpleImmutableEntry<Boolean, String>(permitted, id);
	}
	
	/**
	 * Lookup order: the agent property, then the environment variable, then localhost with the
	 * page's path (checked by verifyUrl), then the document URL, then a fixed default. "/permit"
	 * is appended to the result, and redirects are resolved once. The result stays cached in
	 * clientBrowserBaseUrl.
	 */
	private  void initThrottlingServiceUrl() throws MalformedURLException {
		ClientAgent agent = ClientAgent.getCurrentInstance();

			String url = agent.getProps().getProperty("agent.loginThrottlingService");
			if (url != null) { // throttlingServiceURL of originating workstation (same as client workstation that originates request)
				clientBrowserBaseUrl = url;
			}
			else {
				// Application server administrator may set this environment variable on the machine hosting the login throttling service.
				// In Java it can only be read on the machine where the agent servlet runs.
				String envVarUrl = System.getenv("LOGINTHROTTLINGSERVICE");
				if(envVarUrl != null && envVarUrl.length() >= "http://a/b".length())
					clientBrowserBaseUrl = envVarUrl;
				else {
		
					AbstractDocument doc = agent.getHTMLPageWait();
					if (doc != null) { 
						URL tmpUrl = new URL(doc.getDocsURL());
						String sierrawebpath = tmpUrl.getFile(); // e.g. /sierraweb/login.html
						clientBrowserBaseUrl = "http://localhost" +sierrawebpath;
						// if the constructed base url cannot be reached, fall back to the document URL
						if (verifyUrl(clientBrowserBaseUrl)==false) {
							clientBrowserBaseUrl = doc.getDocsURL();	
						}
					}
					else {// SHOULD NOT happen
						clientBrowserBaseUrl = "http://localhost/sierraweb";
						logger.error("agent.getHTMLPageWait() == null; set clientBrowserBaseUrl = "+clientBrowserBaseUrl);
					}
				
				
				}
				
			
			}
			
			clientBrowserBaseUrl = clientBrowserBaseUrl +"/permit";
			logger.info("1 try throttling service at: "+clientBrowserBaseUrl);
			
			clientBrowserBaseUrl = processRedirect(clientBrowserBaseUrl);
			logger.info("2 using throttling service at: "+clientBrowserBaseUrl);

	
	}
	
	/**
	 * Follows 301, 302 and 303 through the Location header, at most 20 times. A plain connection
	 * is tried first and SSLWithoutDH after an IOException. On the limit or any exception, the
	 * last URL reached is returned.
	 */
	private String processRedirect(String url) {
		String currentUrl=url;
		int moreThanResonableMaxRedirectCount = 20;
		int redirectCount = 0;
		try {
			boolean redirect = false;
			do
			{
			URL obj = new URL(currentUrl);
			HttpURLConnection conn = null ;
			int status;
			try {
				conn = (HttpURLConnection) obj.openConnection();
				status = conn.getResponseCode();
			} 
			catch (IOException e) {
				conn = SSLWithoutDH.openConnectionToSsl(obj);
				status = conn.getResponseCode();
			}
			redirect = false; // default is false
	        if (status == HttpURLConnection.HTTP_MOVED_TEMP
		                    || status == HttpURLConnection.HTTP_MOVED_PERM
		                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
		                    
		                    //get redirect url from "location" header field
		                    currentUrl = conn.getHeaderField("Location");
		                    logger.info("redirect count="+redirectCount+"  HTTP redirect response code="+status+",  redirect to: "+currentUrl);
		                    redirect = true;
		                    redirectCount ++;
		            }
	    	conn.disconnect();
			}
			while(redirect && redirectCount < moreThanResonableMaxRedirectCount);
			if (redirectCount >= moreThanResonableMaxRedirectCount) {
				logger.error("Fatal: too many HTTP redirects at login service URL. redirects count limit reached. Please update network environment.");
			}
			return currentUrl;
		} catch (MalformedURLException  e) {
			logger.error("MalformedURLException", e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return currentUrl;
	}
}
