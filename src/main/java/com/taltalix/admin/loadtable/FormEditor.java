/*
 * Shows a line as read-only text with an arrow button. Clicking the arrow or double-clicking the
 * text opens the sub-form from getForm beneath it, and closing the form copies its content back
 * into the text. The open form is held in one static field shared by all instances, so opening a
 * form closes any other first. The form's parent tells which editor owns it, and stopEditing uses
 * that to copy the content without closing the form.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.ArrowIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

abstract class FormEditor extends JPanel implements LineEditor
{

	/**
	 * Applied to the sub-form each time it opens; the brief text stays read-only either way.
	 */
	private boolean editable = true;

	private final JPanel briefPanel;
	private final JTextField viewFld;
	private final ArrowButton arrowButton;
	
	private static FormBase CURRENT_FORM;

	/**
	 * The opened border has no bottom edge and FormBase's border has no top edge, so the row and
	 * the form below it read as one frame.
	 */
	private static final Border openedBorder = BorderFactory.createMatteBorder(2, 2, 0, 2, UIManager.getColor("controlDkShadow"))
		,     closedBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	
	FormEditor()
	{
		super(new BorderLayout());

		viewFld = new JTextField();
		viewFld.setFont(FONT);
		viewFld.setEditable(false); // in its own way, editable -- but only via the sub-form
		
		arrowButton = new ArrowButton();
		arrowButton.addActionListener(evt -> toggleForm());
		briefPanel = new JPanel(new BorderLayout());
		briefPanel.add(viewFld, BorderLayout.CENTER);
		briefPanel.add(arrowButton, BorderLayout.LINE_END);
		briefPanel.setBorder(closedBorder);
		add(briefPanel, BorderLayout.PAGE_START);
		
		viewFld.addMouseListener(new MouseAdapter()
		{
			@Override public void mouseClicked(MouseEvent evt)
			{
				if (evt.getClickCount() == 2)
					toggleForm();
			}
		});
	}
	
	@Override
	public Component getComponent() {
		return this;
	}
	
	@Override 
	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}

	@Override 
	public void stopEditing() {
		// Null when no form is open, which never equals this.
		final Container formOwner = Optional.ofNullable(CURRENT_FORM).map(Component::getParent).orElse(null);
		if (formOwner == this) {
			viewFld.setText(CURRENT_FORM.getContent());
			viewFld.setCaretPosition(0);
		}
	}


	@Override 
	public String getContent() {
		return viewFld.getText();
	}
	@Override 
	public void setContent(String lineVal) {
		viewFld.setText(lineVal);
		viewFld.setCaretPosition(0);
	}


	/**
	 * Content is read from the form before it is removed, so edits reach the brief text.
	 */
	private void hideForm() {
		if (CURRENT_FORM == null) return;
		viewFld.setText(CURRENT_FORM.getContent());
		viewFld.setCaretPosition(0);
		arrowButton.setOpen(false);
		briefPanel.setBorder(closedBorder);
		remove(CURRENT_FORM);
		revalidate();
		CURRENT_FORM = null;
	}


	private void toggleForm() {
		// E.g. with editor A's form open, clicking on B closes A's form and opens B's; clicking on
		// A again only closes it.
		final Container formOwner = Optional.ofNullable(CURRENT_FORM).map(Component::getParent).orElse(null);
		if (formOwner instanceof FormEditor)
			((FormEditor) formOwner).hideForm();
		if (formOwner == this) return;
		
		CURRENT_FORM = getForm();
		add(CURRENT_FORM, BorderLayout.CENTER);
		// Loaded from the brief text after being added, so each opening starts from the current
		// line.
		CURRENT_FORM.setContent(viewFld.getText());
		CURRENT_FORM.setEditable(editable);
		arrowButton.setOpen(true);
		briefPanel.setBorder(openedBorder);
		revalidate();
	}
	
	// this method must supply the form (sub) component
	protected abstract FormBase getForm();


	private static class ArrowButton extends JButton
	{
		private ArrowButton() {
			setBorder(BorderFactory.createEmptyBorder());
			setContentAreaFilled(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			setPreferredSize(new Dimension(16, 16));
			// The icon fields below are initialised before this body runs, so setOpen sees them.
			setOpen(false);
		}
		
		private final Icon openedIcon = new ArrowIcon(12, true), closedIcon = new ArrowIcon(12, false);
		
		private void setOpen(boolean isOpen) {
			setIcon(isOpen ? openedIcon : closedIcon);
		}
	}
}
