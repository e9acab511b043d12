/*
 * Client-side TimeManager whose getTimeInfo is sent as the remote request "time.getTimeInfo" with
 * no arguments, using the same recording-proxy lookup as the summit client.
 */
package com.taltalix.summit.client;

import com.taltalix.summit.TimeInfo;
import com.taltalix.summit.TimeManager;
import com.taltalix.util.MethodRecorder;

import java.lang.reflect.Method;

class ClientTimeManager extends SummitClientBase implements TimeManager {
  private TimeManager mock = MethodRecorder.newInstance(TimeManager.class);

  public ClientTimeManager() {
  	super("time");
	}
	public TimeInfo getTimeInfo() {
		Method m = MethodRecorder.getMethod(mock.getTimeInfo());
		return (TimeInfo) sendRequest(m);
	}
}
