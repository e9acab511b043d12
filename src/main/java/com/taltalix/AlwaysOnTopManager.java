/*
 * Keeps one registered component's dialog owned by the current window. setCurrent records the
 * window and, when the dialog's owner differs, rebuilds the dialog under the new owner with the
 * same title, content and bounds. The shared window adapter clears the component's dialog when a
 * dialog is closing, so later setCurrent calls skip it.
 */
package com.taltalix;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class AlwaysOnTopManager
{
	/**
	 * Only one component is tracked; a new register replaces the previous one.
	 */
	private static AlwaysOnTop m_Component;
	private static Window m_Frame;
	private static final AlwaysOnTopWindowAdapter m_WindowAdapter =
		new AlwaysOnTopWindowAdapter();

	// Don't allow AlwaysOnTopManager instances.
	private
	AlwaysOnTopManager() {}

	public static void
	register(AlwaysOnTop component)
	{
		m_Component = component;
		m_Component.getDialog().setDefaultCloseOperation(
											WindowConstants.DISPOSE_ON_CLOSE);
		m_Component.getDialog().addWindowListener(m_WindowAdapter);
	}

	public static Window
	getCurrent()
	{
		return m_Frame;
	}

	public static void
	setCurrent(Window frame)
	{
		m_Frame = frame;

		JDialog dialog;
		if (m_Component != null && (dialog = m_Component.getDialog()) != null)
		{
			// With the same owner there is nothing to move; otherwise the old dialog is disposed
			// after its content pane is handed to the new one.
			if (dialog.getOwner().equals(frame))
				return;
			
			JDialog d2;
			if (frame instanceof Frame)
				d2 = new JDialog((Frame)frame, dialog.getTitle());
			else
				d2 = new JDialog((Dialog)frame, dialog.getTitle());
			d2.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			d2.addWindowListener(m_WindowAdapter);
			if (dialog.getContentPane() != null)
				d2.setContentPane(dialog.getContentPane());
			d2.setBounds(dialog.getBounds());

			dialog.removeWindowListener(m_WindowAdapter);
			dialog.dispose();
			dialog = d2;
			m_Component.setDialog(dialog);
			dialog.setVisible(true);
		}
	}

	public static class AlwaysOnTopWindowAdapter extends WindowAdapter
	{
		public void
		windowClosing(WindowEvent we)
		{
			m_Component.setDialog(null);
		}
	}
}
