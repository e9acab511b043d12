package com.taltalix.print_templates.gui.panels;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.template.OutputTemplate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
	<P>A form to select an output template to view.
	<P>A typical dialog flow using this class would be:
	<ul compact>
		<li> Construct this object using
					{@link #TemplateViewerSelectionPanel <CTOR>}.
		<li> Get an template to view using {@link #showDialog <showDialog>}.
		<li> Check if the operation was cancelled using {@link #isCancelled}.
		<li> Get the output template using {@link #getSelectedTemplate}.
	</ul>
	@see TemplateFamilySelectionPanel
	@see TemplateViewerDestinationPanel
	@see TemplateNameSelectionPanel
*/

public class TemplateViewerSelectionPanel extends JPanel {

	private static final milstring ms = milstring.getInstance();


	private OutputType outputType;
	private TemplateFamily templateFamily;
	private OutputTemplate selectedTemplate;
	/**
	 * Starts as true, so closing the window without pressing OK is treated as a cancel.
	 */
	private boolean cancelled = true;

	private JDialog dialog;

	/** The table containing the list of physical templates. */
	private TemplateFamilyPhysicalTemplateTablePanel tablePanel;



	/**
		Constructor.
		@param outputType The output type of the templates to view.
		@param templateFamily The name of the template family
					from which to select the template.
	*/
	public TemplateViewerSelectionPanel(
					OutputType outputType, TemplateFamily templateFamily) {
		this.outputType = outputType;
		this.templateFamily = templateFamily;
		// This is the panel's own private pack(), which builds the components. It is not
		// Window.pack().
		pack();
	}

	/**
		Creates the interface.
	*/
	private void pack() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tablePanel = new TemplateFamilyPhysicalTemplateTablePanel(
						outputType, templateFamily, true);
		JLabel instructionsLabel = computil.getJLabelFor(
						"Select template to view:", tablePanel);
		JButton okButton = computil.getJButton("&OK");
		JButton cancelButton = computil.getJButton("&Cancel");
		add(instructionsLabel, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
		JPanel buttonsPanel = new JPanel(new FlowLayout());
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		add(buttonsPanel, BorderLayout.SOUTH);
		// Set actions to the interface.
		okButton.addActionListener(new OkButtonAction());
		cancelButton.addActionListener(new CancelButtonAction());
	}

	/**
		Shows the panel in a dialog and returns the selection.
		If the user cancels the operation or the form does not
		validate a <CODE>null</CODE> value is returned.
		@see #getSelectedTemplate
		@param component A component, typically the one that
					originated the operation (this <B>must NOT be
					null</B>).
	*/
	public OutputTemplate showDialog(Container component) {

		// Search the nearest window through the components hierarchy
		Component window = milmsgbox.getWindowForComponent(component);
		// No dialog is shown and null is returned. The cancelled flag keeps whatever value it
		// already had.
		if (window == null) {
			return null;
		}

		String title = ms.format(
						"View %0 template",
						templateFamily.getFamilyName());

		if (window instanceof Frame) {
			// The dialog is modal, so setVisible(true) below blocks until closeDialog hides it.
			// The checks after it run only once the user has closed the dialog.
			dialog = new JDialog((Frame)window, title, true);
		} else if (window instanceof Dialog) {
			dialog = new JDialog((Dialog)window, title, true);
		} else {
			return null;
		}

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(this);
		dialog.pack();
		dialog.setSize(dialog.getPreferredSize());
		computil.centerWindow(dialog);
		dialog.setVisible(true);

		if (isCancelled()) {
			return null;
		}

		// The row index is used directly as an index into templateFamily.getTemplates(), so the
		// table rows must stay in the same order as that list. With no row selected, OK still
		// returns null.
		int selectedRow = tablePanel.getTable().getSelectedRow();
		if (selectedRow < 0) {
			return null;
		}

		selectedTemplate = templateFamily.
						getTemplates().get(selectedRow);
		return selectedTemplate;
	}

	/**
		Gets the print template selected by the user.
	*/
	public OutputTemplate getSelectedTemplate() {
		return selectedTemplate;
	}

	/**
		Determines if the operation was cancelled.
	*/
	public boolean isCancelled() {
		return cancelled;
	}

	/**
		Closes the dialog.
	*/
	private void closeDialog() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			// Cleared so that a second close does nothing.
			dialog = null;
		}
	}



	// INNER CLASSES IMPLEMENTATION


	private class OkButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The flag must be set before closing, because hiding the modal dialog resumes
			// showDialog, which reads it straight away.
			cancelled = false;
			closeDialog();
		}
	}

	private class CancelButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			cancelled = true;
			closeDialog();
		}
	}

}
