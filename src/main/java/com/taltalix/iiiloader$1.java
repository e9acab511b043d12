/*
 * Tees println(String) output: each line goes first to the kept stream m_Stdout, then to the
 * stream given to the constructor.
 */
package com.taltalix;

import java.io.OutputStream;
import java.io.PrintStream;

class iiiloader$1 extends PrintStream {
	// Keep a reference to the original System.out
	private final PrintStream m_Stdout;
	private final iiiloader owner;

	iiiloader$1(iiiloader owner, PrintStream m_Stdout, OutputStream out) {
		super(out);
		this.owner = owner;
		this.m_Stdout = m_Stdout;
	}
	
	public void println(String s) {
		m_Stdout.println(s);
		super.println(s);
	}
}
