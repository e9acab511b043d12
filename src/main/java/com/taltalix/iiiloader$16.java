/*
 * Reader thread that copies each line of the process's error stream to System.err until end of
 * stream, then closes the reader, printing any IOException.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.IOException;

class iiiloader$16 extends Thread {
	private final BufferedReader err;
	private final iiiloader$14 runner;

	iiiloader$16(iiiloader$14 runner, BufferedReader err) {
		this.runner = runner;
		this.err = err;
	}

	public void run() {
		try	{
			String s;
			
			while ( (s = err.readLine()) != null ) {
				System.err.println(s);
			}
			
			err.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
