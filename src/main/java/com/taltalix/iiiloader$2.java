/*
 * PrintStream that copies every println(String) to the kept m_Stdout first and then writes it to
 * the wrapped stream.
 */
package com.taltalix;

import java.io.OutputStream;
import java.io.PrintStream;

class iiiloader$2 extends PrintStream {
	private final PrintStream m_Stdout;

		private final iiiloader this$0;

	iiiloader$2(iiiloader this$0,OutputStream x0,PrintStream m_Stdout) {
		super(x0);
		this.this$0 = this$0;
		this.m_Stdout=m_Stdout;
	}

	/**
	 * Only this overload is echoed; other print and write calls reach only the wrapped stream.
	 */
	public void println(String x) {
		m_Stdout.println(x);
		super.println(x);
	}
}
