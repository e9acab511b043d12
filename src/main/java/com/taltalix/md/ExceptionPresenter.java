/*
 * Builds the error panel that ExceptionHandler puts in a dialog. The constructor writes the
 * message to standard output and to a label, then fills a read-only monospaced text area with a
 * header, the throwable and its cause chain, and the ancestry of the focused component. The text
 * area sits in a scroll pane that starts hidden. The "Show Details" button, passed to JOptionPane
 * as an option, toggles that pane through actionPerformed, and show blocks until the modal dialog
 * closes.
 */
package com.taltalix.md;

import com.taltalix.AppContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Panel which shows a <code>Throwable</code> to the user. By default, it will just show
 * the message. Can optionally show details (dump of the stack traces and any containing
 * windows).
 *
 */
public class ExceptionPresenter extends JPanel implements ActionListener
{
	private final JButton detailsBtn;
	private final JScrollPane detailsPane;
	private final JTextArea details;

	public ExceptionPresenter(String message, Throwable t)
	{
		super(new BorderLayout());

		System.out.println(message);
		add(new JLabel(message), BorderLayout.NORTH);

		details = new JTextArea(10, 80);
		details.setEditable(false);
		details.setFont(new Font("Monospaced", Font.PLAIN, 12));
		appendHeader(details);
		appendThrowable(details, t);
		appendFocusOwner(details);
		// Moves the caret back to the start so the scroll pane opens at the header rather than at
		// the end of the appended text.
		details.setCaretPosition(0);

		detailsPane = new JScrollPane(details);
		detailsPane.setVisible(false); // don't show details by default
		add(detailsPane, BorderLayout.CENTER);

		detailsBtn = new JButton("Show Details");
		detailsBtn.addActionListener(this);
	}

	protected void appendHeader(JTextArea area)
	{
		StringBuilder buf = new StringBuilder();

		buf.append(new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss aa").format(new Date())).append('\n');

		// Stays "<unknown>" when the local host name cannot be resolved, so the rest of the header
		// is still written.
		String localAddr = "<unknown>";
		try
		{
			localAddr = InetAddress.getLocalHost().toString();
		}
		catch (UnknownHostException uhe)
		{
			// ignore
		}
		buf.append("Local address: ").append(localAddr).append('\n');

		AppContext context = AppContext.getAppContext();
		buf.append("Login: ").append(context.getLogin()).append('\n');
		buf.append("Program mode: ").append(context.getProgramMode()).append('\n');

		area.append(buf.toString());
	}

	protected void appendThrowable(JTextArea area, Throwable t)
	{
		StringBuilder buf = new StringBuilder();
		buf.append('\n').append(cleanString(t)).append('\n');
		for (StackTraceElement traceElem : t.getStackTrace())
			buf.append("    ").append(cleanString(traceElem)).append('\n');
		System.out.println(buf);
		area.append(buf.toString());

		// Recurses once per cause, so a chain of A caused by B caused by C yields three blocks,
		// each after the first preceded by "Caused by: " in both the text area and standard
		// output.
		if (t.getCause() != null)
		{
			System.out.println("Caused by: ");
			area.append("Caused by: ");
			appendThrowable(area, t.getCause());
		}
	}

	protected String cleanString(Object obj)
	{
		return obj != null ? obj.toString() : "<null>";
	}

	protected void appendFocusOwner(JTextArea area)
	{
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focusOwner == null)
			return;

		area.append("\nFocus owner:\n");
		Component c = focusOwner;
		area.append(c.toString() + "\n");

		StringBuilder indentBuf = new StringBuilder();
		// Walks up the parent chain, indenting two more spaces per level: the first parent gets
		// "-> ", the grandparent "  -> ", and so on until getParent returns null.
		for (c = c.getParent(); c != null; c = c.getParent())
		{
			area.append(indentBuf.toString() + "-> " + c.toString() + "\n");
			indentBuf.append("  ");
		}
	}

	public void show(Component owner)
	{
		// The details button is itself one of the option objects, so clicking it runs
		// actionPerformed instead of closing the pane, while "Close", which is also the initial
		// value, dismisses it.
		JOptionPane pane = new JOptionPane(this, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] {detailsBtn, "Close"}, "Close");
		JDialog dialog = pane.createDialog(owner, "Error");
		dialog.setAlwaysOnTop(true);
		dialog.show();
		dialog.dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Toggles the details pane and relabels the button, then repacks the enclosing dialog so
		// it grows or shrinks to fit.
		detailsPane.setVisible(!detailsPane.isShowing());
		detailsBtn.setText(detailsPane.isShowing() ? "Hide Details" : "Show Details");

		Window win = SwingUtilities.getWindowAncestor(this);
		if (win != null)
		{
			win.pack();
			win.setSize(win.getPreferredSize());
		}
	}
}
