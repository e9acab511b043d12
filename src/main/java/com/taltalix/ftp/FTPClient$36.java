/*
 * Hides the given frame when its window is closing. The frame is not disposed, so it can be shown
 * again.
 */
package com.taltalix.ftp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class FTPClient$36 extends WindowAdapter
{
	FTPClient$36(JFrame frame)
	{
		win = frame;
	}

	public void windowClosing(WindowEvent e)
	{
		win.setVisible(false);
	}

	private final JFrame win;

}
