/*
 * PrintStream that copies every println(String) to the kept m_Stderr first and then writes it to
 * the wrapped stream.
 */
package com.taltalix;

import java.io.OutputStream;
import java.io.PrintStream;

class iiiloader$3 extends PrintStream {
	private final PrintStream m_Stderr;

		private final iiiloader this$0;

	iiiloader$3(iiiloader this$0,OutputStream x0,PrintStream m_Stderr) {
		super(x0);
		this.this$0 = this$0;
		this.m_Stderr=m_Stderr;
	}

	/**
	 * Other print, println and write overloads are not copied to m_Stderr.
	 */
	public void println(String x) {
		m_Stderr.println(x);
		super.println(x);

	}
}
