package com.taltalix.bool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Error panel with a message and a stack-trace area that stays hidden until the details button is
 * pressed.
 */
public class ListOptionPresenter
	extends JPanel
	implements ActionListener
{
	private JButton detailsBtn;
	private JScrollPane detailsPane;
	private JTextArea details;

	/**
	 *	Construct a panel showing the specified String message, with a
	 *	hidden details area.
	 *
	 *  @param message a message String
	 */
	public ListOptionPresenter(String message)
	{
		super( new BorderLayout() );

		System.out.println(message);
		add( new JLabel(message), BorderLayout.NORTH );

		details = new JTextArea(10, 80);
		details.setEditable( false );
		details.setFont( new Font("Monospaced", Font.PLAIN, 12) );
		details.setCaretPosition(0);

		detailsPane = new JScrollPane( details );
		detailsPane.setVisible(false);
		add( detailsPane, BorderLayout.CENTER );

		detailsBtn = new JButton( "Show Details" );
		detailsBtn.addActionListener( this );
	}
	
	/**
	 * Writes the throwable and then each cause, with every frame indented four spaces. All of it
	 * is also printed to stdout.
	 */
	protected void appendThrowable(JTextArea area, Throwable t)
	{
		// Build a StackTrace into String format
		final StringBuilder buf = new StringBuilder();
		buf.append(cleanString(t)).append('\n');
		for (StackTraceElement traceElem : t.getStackTrace()) {
			buf.append("    ").append(cleanString(traceElem)).append('\n');
		}

		// Append to the text area
		System.out.println(buf);
		area.append( buf.toString() );

		// Recurse if a cause was found
		if (t.getCause() != null) {
			System.out.println("Caused by: ");
			area.append( "Caused by: " );
			appendThrowable(area, t.getCause());
		}
	}
	
	/**
	 * "com.taltalix.ftr" is replaced before "com.taltalix", so the longer prefix is never rewritten only in
	 * part.
	 */
	protected String cleanString(Object obj)
	{
		return obj.toString()
			.replaceAll("com.taltalix.ftr", "skyriver")
			.replaceAll("com.taltalix", "skyriver");
	}

	/**
	 *  Show this panel in a modal error dialog
	 */
	public void show(Component owner)
	{
		// Because detailsBtn is passed as a component option, clicking it toggles the details
		// instead of closing the dialog. "Close" is the default option.
		JOptionPane optPane = new JOptionPane(this,
			JOptionPane.ERROR_MESSAGE,
			JOptionPane.DEFAULT_OPTION,
			null,
			new Object[] { detailsBtn, "Close" }, "Close");
		final JDialog dialog = optPane.createDialog(owner, "Error");
		dialog.setAlwaysOnTop(true);
		// Blocks until the modal dialog closes, then releases it.
		dialog.show();
		dialog.dispose();
	}
	
	/**
	 *  Toggle the details panel and resize the dialog
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Reads isShowing again after toggling, so the label matches the new state. The window is
		// then repacked to fit.
		detailsPane.setVisible( !detailsPane.isShowing() );
		detailsBtn.setText( detailsPane.isShowing() ? "Hide Details" : "Show Details" );

		Window win = SwingUtilities.getWindowAncestor( this );

		if (win != null)
		{
			win.pack();
			win.setSize( win.getPreferredSize() );
		}
	}
}
