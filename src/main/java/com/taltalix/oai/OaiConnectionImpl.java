/*
 * Sends OAI-PMH query strings to one repository over HTTP and parses each reply into a XOM
 * document. sendRequest builds the URL from the base URL and the query, connectTo opens it through
 * setUpConnection, which retries on 503, 502 and 404 replies, and then getConfiguredInputStream
 * unwraps any compressed body for createDocument. The connection field carries the open connection
 * from the connect step to the read step. When a reply cannot be parsed, createDocument looks for
 * a resumption token in the body and, if it finds one, issues the next request itself.
 */
package com.taltalix.oai;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLProtocolException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * OAI PMH simple HTTP network connection implementation.
 * 
 * NOTE: Not all repositories support gzip content encoding, so this
 * implementation claims to support it, then tests the response to see if it
 * is really present.
 * 
 */
public class OaiConnectionImpl implements OaiConnection {
	/**
	 * Trimmed and joined to the query with "?"; if it is null, sendRequest throws before anything
	 * is sent.
	 */
	private String baseUrl;
	/**
	 * Replaced on each connection attempt and read later by getConfiguredInputStream, so the body
	 * that is read always belongs to the last attempt of the last connectTo call.
	 */
	private HttpURLConnection connection;
	/**
	 * Limits only the 502 and 404 retries; 503 replies keep the loop going whatever the attempt
	 * count.
	 */
	private static final byte NUM_RETRY_ATTEMPTS = 10;
	private static final int RETRY_WAIT_INTERVAL_MS = 5000;
	/*
	 * This is the error message that results when the Server Name Indication
	 * handshake fails.
	 */
	private static final String SNI_CHECK_ERROR_MESSAGE = "handshake alert:  unrecognized_name";

	/**
	 * Gives each thread one Builder, shared by every instance on that thread and reused across
	 * requests.
	 */
	private static final ThreadLocal<Builder> builderHolder = new ThreadLocal<Builder>();
	private Logger logger = Logger.getLogger(OaiConnectionImpl.class);

	/**
	 * Instantiates an instance, given the URL of a repository.
	 * 
	 * @param baseUrl the URL of the repository to interface with
	 */
	public OaiConnectionImpl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Instantiates an instance, given the URL of a repository and a logger.
	 * 
	 * @param baseUrl the URL of the repository to interface with
	 */
	public OaiConnectionImpl(String baseUrl, Logger harvestLogger) {
		this.baseUrl = baseUrl;
		this.logger = harvestLogger;
	}

	@Override
	public Document sendRequest(String request) {
		logger.debug("OAI connection: sending request(" + request + ")");
		if (baseUrl == null) {
			throw new OaiException("Base url of harvested repository is null.");
		}

		// The verb is kept so that createDocument can build the follow-up request if it has to
		// skip a malformed reply.
		String requestedVerb = extractRequestedVerbFromRequest(request);

		if (requestedVerb == null) {
			throw new OaiException(
					"Can't extract requested verb. Request: " + request);
		}

		// send a full request to repository
		String requestUrl = baseUrl.trim() + "?" + request.trim();
		logger.debug("OAI connection: requestUrl = " + requestUrl);
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (MalformedURLException e) {
			throw new OaiException("Invalid URL: " + requestUrl, e);
		}
		// Throws OaiException if setting up the connection fails, and returns false for any final
		// status other than 200.
		boolean isConnected = connectTo(url);
		if (isConnected) {
			// url is connected
			InputStream in = getConfiguredInputStream();
			Document doc;
			try {
				doc = createDocument(in, requestedVerb, requestUrl);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					logger.error("Failed to close InputStream: " + url, e);
				}
			}

			// Reporting the repository's error element is only a debug aid; the document is
			// returned whether or not it holds an error.
			if (doc != null && logger.isDebugEnabled()) {
				Elements els = doc.getRootElement().getChildElements("error");
				if (els != null && els.size() > 0) {
					Element e = els.get(0);
					String code = e.getAttributeValue("code");
					logger.debug("OAI connection: Response error code = " + code);
					Node n = e.getChildCount() > 0 ? e.getChild(0) : null;
					if (n != null) {
						String message = n.getValue();
						logger.debug("OAI connection: Response error message = " + message);
					}
				}
			}
			return doc;
		} else {
			logger.info("Can't create document, because harvester couldn't connect to url: "
					+ url.toString());
		}
		// Null means the final status was not 200; OaiRequest.sendTo turns this into an
		// OaiException.
		return null;
	}

	protected Document createDocument(InputStream in, String requestedVerb,
			String requestUrl) {
		Document doc = null;
		try {
			doc = getBuilder().build(in);
		} catch (ParsingException parsingException) {
			logger.error("OAI connection: Skipping this chunk of data as One or"
					+ " Many records in this chunk of data is malformed,"
					+ " URL for the malformed chunk is -  " + requestUrl);
			logger.error("OAI connection: Exception while parsing the document - "
					+ parsingException);

			// Reads whatever is left in the stream line by line. The last line that holds a
			// complete resumptionToken element supplies the token for the next chunk.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			String line;
			String resumptionToken = null;
			try {
				while ((line = reader.readLine()) != null) {
					// For the line <resumptionToken cursor="0">abc</resumptionToken>, the text
					// between the first ">" and the first "</" is "abc".
					if (line.contains("<resumptionToken")
							&& line.indexOf("</") > line.indexOf(">")) {
						resumptionToken = line
								.subSequence(
										line.indexOf(">") + 1,
										line
												.indexOf("</"))
								.toString();
					}
				}
			} catch (IOException e) {
				logger.error("OAI connection: Unable to read resumption token"
						+ " for the next chunk from the malformed chunk");
			}

			// For example, with "verb=ListRecords" and token "abc" this gives
			// "verb=ListRecords&resumptionToken=abc". If no token was found, no request is sent
			// and doc stays null.
			String request = requestedVerb + "&resumptionToken="
					+ resumptionToken;
			if (resumptionToken != null) {
				logger.info("OAI connection: Resuming Harvesting with the"
						+ " next chunk. URL for the chunk is - "
						+ requestUrl.substring(0, requestUrl.indexOf("?") + 1)
						+ request);
				// Recurses through the whole connect, read and parse path, so a run of malformed
				// chunks is skipped one request deep per chunk.
				doc = sendRequest(request);
			}
		} catch (Exception e) {
			throw new OaiException("Failed to parse response", e);
		}
		return doc;
	}

	private boolean connectTo(URL url) {
		boolean isConnected = false;
		int responseCode;

		try {
			responseCode = setUpConnection(url);
		} catch (Exception e) {
			logger.error(
					"Got exception while setting up trusted connection for url: "
							+ url);
			throw new OaiException("Failed to set up connection: ", e);
		}
		if (responseCode == HttpURLConnection.HTTP_OK) {
			logger.info("Successfully connected to: " + url.toString());
			isConnected = true;
		} else {
			logger.info("Can't connect to url: " + url.toString());
			logger.info("Response code: " + responseCode);
		}
		return isConnected;
	}

	private int setUpConnection(URL url) throws Exception {
		int responseCode = -1;
		byte numAttempts = 0;
		// A FileNotFoundException from doHandshake counts as 503. Unless that reply carries a
		// Retry-After header, the 503 branch below then throws "Unrecognized request".
		do {
			numAttempts++;

			connection = TrustedURLConnectionCreator.createConnection(url);

			initConnection(connection);

			try {
				responseCode = doHandshake(connection);
			} catch (FileNotFoundException e) {
				logger.info(url.toString(), e);
				responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("OAI connection: responseCode = " + responseCode);
			}
			if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) { // HTTP
																		// 503
				long retrySeconds = connection.getHeaderFieldInt("Retry-After",
						-1);
				if (retrySeconds == -1) {
					/*
					 * The server's response may be an HTTP date-time string
					 * instead of a number of seconds; convert it to a delay
					 * in seconds. A missing header yields a delay of zero.
					 */
					long now = new Date().getTime();
					long retryDate = connection.getHeaderFieldDate(
							"Retry-After", now);
					long delayMillis = retryDate - now;
					// Rounds up to whole seconds: a date 2500 ms ahead gives (2500 + 999) / 1000 =
					// 3. A date in the past stays negative.
					retrySeconds = delayMillis > 0 ? (delayMillis + 999) / 1000 : delayMillis;
				}
				// Zero comes from a header that is missing, or from a date equal to the current
				// time.
				if (retrySeconds == 0) {
					throw new OaiException("Unrecognized request: "
							+ url.toString());
				}

				logger.info("OAI connection: Server response: Retry-After = "
						+ retrySeconds);
				// A negative delay skips the sleep, and the next attempt starts at once.
				if (retrySeconds > 0) {
					try {
						Thread.sleep(retrySeconds * 1000); // ms
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						throw new OaiException("Interrupted while waiting to retry", ex);
					}
				}
			} else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY
					|| responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				logger.info("OAI connection: "
						+ "Server returned response code " + responseCode
						+ ".  Retry in " + RETRY_WAIT_INTERVAL_MS + "ms.");
				try {
					Thread.sleep(RETRY_WAIT_INTERVAL_MS); // ms
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw new OaiException("Interrupted while waiting to retry", ex);
				}
			}
		} while (responseCode == HttpURLConnection.HTTP_UNAVAILABLE
				|| ((responseCode == HttpURLConnection.HTTP_BAD_GATEWAY
						|| responseCode == HttpURLConnection.HTTP_NOT_FOUND) && (numAttempts < NUM_RETRY_ATTEMPTS)));
		return responseCode;
	}

	private static void initConnection(URLConnection connection) {
		connection.setRequestProperty("User-Agent",
				"HttpOaiConnection (Sample Vendor)");
		// The server may or may not honour this header; getConfiguredInputStream checks the
		// Content-Encoding of the reply rather than assuming compression.
		connection.setRequestProperty("Accept-Encoding", "compress, gzip, identity");
	}

	private static int doHandshake(HttpURLConnection urlConnection)
			throws SSLProtocolException, FileNotFoundException {
		int responseCode;
		try { // implicitly calls urlConnection.connect();
			responseCode = urlConnection.getResponseCode();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (SSLProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw new OaiException("Failed to read response: ", e);
		}
		return responseCode;
	}

	private InputStream getConfiguredInputStream() {
		if (connection == null) {
			return null;
		}

		String contentEncoding = connection
				.getHeaderField("Content-Encoding");
		InputStream in;
		try {
			// A "compress" body is read as a zip stream positioned at its first entry, so only
			// that entry's bytes reach the parser.
			if ("compress".equals(contentEncoding)) {
				ZipInputStream zin = new ZipInputStream(
						connection.getInputStream());
				zin.getNextEntry();
				in = zin;
			} else if ("gzip".equals(contentEncoding)) {
				in = new GZIPInputStream(connection.getInputStream());
			} else if ("deflate".equals(contentEncoding)) {
				in = new InflaterInputStream(connection.getInputStream());
			} else {
				in = connection.getInputStream();
			}
		} catch (IOException e) {
			throw new OaiException(
					"Failed to get input stream from connection: ", e);
		}
		return in;
	}

	private Builder getBuilder() {
		Builder builder = builderHolder.get();

		if (builder == null) {
			// The false argument makes the Builder non-validating.
			builder = new Builder(false);
			builderHolder.set(builder);
		}

		return builder;
	}

	private static String extractRequestedVerbFromRequest(String request) {
		// Check for if the request is null
		if (request == null) {
			return null;
		}

		String requestedVerb = null;
		if (request.contains("verb")) {
			// For "verb=ListRecords&metadataPrefix=oai_dc" the result is "verb=ListRecords". A
			// request without "verb" anywhere gives null, which makes sendRequest throw.
			if (request.contains("&")) {
				// If the request contains multiple parameters the requested
				// verb is the first one
				requestedVerb = request.substring(0, request.indexOf("&"));
			} else {
				// requested verb is the only parameter
				requestedVerb = request;
			}
		}
		return requestedVerb;
	}

}
