/*
 * Pairs an HTTP request with a map of protocol parameters parsed from it, so code downstream can
 * read those values next to the usual request data.
 */
package com.taltalix.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MilprotoRequest extends HttpServletRequestWrapper {

	protected Map m_RequestMap;

	public MilprotoRequest(HttpServletRequest request, Map milprotoReq) {
		super(request);

		m_RequestMap = milprotoReq;
	}

	public Object getMilprotoParam(String key) {
		return m_RequestMap.get(key);
	}

	/**
	 * A shallow copy: changing it leaves the stored map untouched.
	 */
	public Map getMilprotoParamMap() {
		return new HashMap(m_RequestMap);
	}
}
