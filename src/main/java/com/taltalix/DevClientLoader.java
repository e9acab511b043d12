/*
 * Entry point that lets LaunchRunner handle the arguments first, then passes the same arguments to
 * iiiloader.main.
 */
package com.taltalix;

import com.taltalix.inhouse.launch.LaunchRunner;

public class DevClientLoader
{
	public static void main(String[] args)
	{
		new DevClientLoader().run(args);
	}

	private DevClientLoader()
	{
		// hidden
	}
	
	private void run(String[] args)
	{
		LaunchRunner.runIfRequested(args);
		iiiloader.main(args);

	}
}
