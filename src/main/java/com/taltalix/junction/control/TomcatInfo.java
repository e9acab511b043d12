/*
 * Immutable value holding a container's overall status text, free heap and request count, as built
 * by TomcatStatus.getContainerStatus.
 */
package com.taltalix.junction.control;

public class TomcatInfo {
	private long freeHeap;
	private long requestCount;
	private String status;

	public TomcatInfo(String status, long freeHeap, long requestCount) {
		this.freeHeap = freeHeap;
		this.requestCount = requestCount;
		this.status = status;
	}

	public long getFreeHeap() {
		return freeHeap;
	}

	public long getRequestCount() {
		return requestCount;
	}

	public String getStatus() {
		return status;
	}
}
