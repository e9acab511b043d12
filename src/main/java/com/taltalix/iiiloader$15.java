/*
 * Reader thread that copies each line of the process's standard output to System.err until end of
 * stream, then closes the reader.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.IOException;

class iiiloader$15 extends Thread {
	private final BufferedReader in;
	private final iiiloader$14 runner;

	iiiloader$15(iiiloader$14 runner, BufferedReader in) {
		this.runner = runner;
		this.in = in;
	}

	public void run() {
		try	{
			String s;
			
			while ( (s = in.readLine()) != null ) {
				System.err.println(s);
			}
			
			in.close();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
