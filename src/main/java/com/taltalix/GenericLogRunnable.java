/*
 * Sends one prepared log request through its own milproto instance when run.
 */
package com.taltalix;

class GenericLogRunnable implements Runnable 
{
	milproto.Request req;
	private milproto m_Milproto = new milproto();
	
	 GenericLogRunnable(milproto.Request req)
	{
		if (req != null)
			this.req = req;
	}
	public void run() 
	{
		m_Milproto.sendPost(req);
	}
	 
}
