/*
 * Thread that launches a command, drains its output and error streams on helper threads, and logs
 * through iiiloader.printStr before the start and after the exit.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class iiiloader$14 extends Thread {
	private final String command;
	private final iiiloader owner;

	iiiloader$14(iiiloader owner, String command) {
		this.owner = owner;
		this.command = command;
	}

	public void run() {
		try	{
			iiiloader.printStr("Running " + command);
	
			// Runtime.exec splits the string on whitespace, and no shell is involved.
			Process p = Runtime.getRuntime().exec(command);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		
			new iiiloader$15(this, in).start();
		
			BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		
			new iiiloader$16(this, err).start();
			
			p.waitFor();
		
			iiiloader.printStr("Done Running " + command);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
