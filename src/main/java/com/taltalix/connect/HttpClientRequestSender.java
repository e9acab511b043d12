package com.taltalix.connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * A RequestSender that sends each Request as one HTTP(S) request through a shared (pooled)
 * HttpClient. A GET carries the request in the query (…?target=x&a=1&&), a POST carries
 * the begin=…end= body. The reply lines are returned up to and including "end=".
 */
public class HttpClientRequestSender implements RequestSender {

	private final HttpClient m_Client;
	private final ServerInfo m_Info;
	private final ServerConnection.ErrorHandler m_ErrorHandler;

	public HttpClientRequestSender(HttpClient client, ServerInfo info, ServerConnection.ErrorHandler errorHandler) {
		m_Client = client;
		m_Info = info;
		m_ErrorHandler = errorHandler;
	}

	/**
	 * @return the reply lines, or null when the request could not be sent or answered
	 */
	public List send(ProtocolMethod method, String uri, Request req) {
		ByteWriter writer = new ByteWriter();
		req.write(method, writer);
		writer.finish(false);
		byte[] payload = new byte[writer.size()];
		writer.copyInto(payload, 0);

		String base = (m_Info.isSecure() ? "https" : "http") + "://" + m_Info.getHost() + ":" + m_Info.getPort() + uri;
		HttpRequestBase httpReq;
		try {
			if (method == ProtocolMethod.POST) {
				HttpPost post = new HttpPost(toURI(base));
				post.setEntity(new ByteArrayEntity(payload, ContentType.create("text/plain", StandardCharsets.UTF_8)));
				httpReq = post;
			}
			else {
				httpReq = new HttpGet(toURI(base + new String(payload, StandardCharsets.UTF_8)));
			}
		}
		catch (URISyntaxException e) {
			m_ErrorHandler.logError("HttpClientRequestSender: bad request URI for target " + req.getTarget() + ": " + e);
			return null;
		}

		for (Map.Entry<String, String> header : req.getHeaders())
			httpReq.addHeader(header.getKey(), header.getValue());
		if (m_Info.getSocketTimeout() > 0)
			HttpConnectionParams.setSoTimeout(httpReq.getParams(), m_Info.getSocketTimeout() * 1000);

		try {
			HttpResponse response = m_Client.execute(httpReq);
			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				EntityUtils.consumeQuietly(entity);
				m_ErrorHandler.logError("HttpClientRequestSender: " + method + " " + uri + " target=" + req.getTarget()
						+ " answered " + response.getStatusLine());
				return null;
			}
			List lines = new Vector();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), StandardCharsets.UTF_8));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
						if (line.equals("end="))
							break;
					}
				}
				finally {
					EntityUtils.consumeQuietly(entity);
				}
			}
			return lines;
		}
		catch (IOException e) {
			httpReq.abort();
			m_ErrorHandler.logError("HttpClientRequestSender: " + method + " " + uri + " target=" + req.getTarget() + " failed: " + e);
			return null;
		}
	}

	/**
	 * The shared client stays open for the other senders.
	 */
	public void close() {
	}

	/**
	 * Values are sent with the light escaping of Request; characters a URI may not hold
	 * (e.g. '|', '"', non-ASCII) are percent-encoded here as UTF-8.
	 */
	private static URI toURI(String s) throws URISyntaxException {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b > 32 && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0)
				sb.append((char) b);
			else
				sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
		}
		return new URI(sb.toString());
	}
}
