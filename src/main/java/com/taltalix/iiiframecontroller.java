/*
 * Keeps one shared controller that holds the current main frame, a busy overlay installed as that
 * frame's glass pane, and a modal dialog created on first use. setFrame must be called before
 * either setBusy method, because both use the overlay it creates. setBusy(Runnable) shows the wait
 * cursor, runs the task on a new thread and hides the overlay on the event dispatch thread when
 * the task returns.
 */
package com.taltalix;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class iiiframecontroller {

	private static iiiframecontroller m_Instance;
	private iiiframe m_Frame;
	private iiidialog m_Dialog;
	protected BusyGlassPane m_Glass;

	private iiiframecontroller() {

	}

	public static synchronized iiiframecontroller getInstance() {
		if (m_Instance == null) {
			m_Instance = new iiiframecontroller();
		}
		return m_Instance;
	}

	public synchronized void setFrame(iiiframe frame) {
		// Passing null or the same frame again keeps the current overlay; a different frame gets a
		// fresh overlay that replaces its glass pane.
		if (frame != null && frame != m_Frame) {
			m_Frame = frame;
			m_Glass = new BusyGlassPane(m_Frame);

		}
	}

	public void setBusy(Runnable r) {
		m_Glass.setBusy(r);
	}

	public void setBusy(boolean bBusy) {

		m_Glass.setVisible(bBusy);
	}

	public iiidialog getModalDialog() {
		// The dialog's owner is whichever frame is current at the first call; later setFrame calls
		// do not rebuild it.
		if (m_Dialog == null) {
			m_Dialog = new iiidialog(m_Frame, "", true);
		}
		return m_Dialog;
	}

	class BusyGlassPane extends JPanel {
		private JFrame im_Frame;

		public BusyGlassPane(JFrame f) {
			im_Frame = f;
			im_Frame.setGlassPane(this);
			setOpaque(false);
			// empty listeners swallow input while the pane is visible
			addKeyListener(new KeyAdapter() {
			});
			addMouseListener(new MouseAdapter() {
			});
			addMouseMotionListener(new MouseMotionAdapter() {
			});
			super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		public void setVisible(boolean bIsVisible) {
			Cursor c = bIsVisible ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
					: Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			setCursor(c);
			// The frame's cursor is set as well; on an iiiframe this goes through its setCursor
			// override, which drops the change while cursor blocking is on.
			im_Frame.setCursor(c);
			super.setVisible(bIsVisible);
		}

		public void setBusy(final Runnable r) {
        		setVisible(true);
        		new Thread() {
        		    public void run() {
         		        r.run();
        		        SwingUtilities.invokeLater(new Runnable() {
        		            public void run() {
        		                BusyGlassPane.this.setVisible(false);
        		            }
        		        });
         		     }
        		}.start();
	        }

	}
}
