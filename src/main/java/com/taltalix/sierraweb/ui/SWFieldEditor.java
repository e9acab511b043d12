package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.moneyfmt;
import com.taltalix.text.AddressField;
import com.taltalix.text.FieldDocument;
import com.taltalix.text.FixField;
import com.taltalix.text.FundCodeField;
import com.taltalix.text.OrderISBNField;
import com.taltalix.text.PINField;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.Validator;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import org.apache.log4j.Logger;

/**
 * This class is the skinny to the SWRecordEditor Fat.
 * 
 * It extends SWRecordEditor, but makes it behave like a single fix or var field
 * editor. Only one field is ever allowed to be present, but we use
 * SWRecordEditor to do the heavy lifting.
 */
public class SWFieldEditor extends SWRecordEditor implements FieldEditor {
	private static Logger logger = Logger.getLogger(SWFieldEditor.class);
	protected static Keymap m_SharedKeymap;
	protected static final String m_KeymapName = "FieldEditorMap";

	// Actions this editor fires:
	protected static final String cancelAction = "field-cancel"; // $NON-NLS-1$

	private boolean m_allowPopupMenu = false;
	private JPanel varPanel;
	private SWRecordEditorVarField varFieldComponent;
	private List<FocusListener> focusListeners;

	/**
	 * The editor panel itself is not focusable, so focus always lands on the single field's
	 * content component.
	 */
	public SWFieldEditor() {
		super(false);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setEditable(true);
		setFocusable(false);
		focusListeners = new ArrayList<FocusListener>();
	}

	// Bind ENTER and ESCAPE to the accept and cancel actions:
	public void setupKeyActions() {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets ENTER and ESCAPE reach these actions while focus
		// is in the child content component, since the editor never holds focus itself.
		asComponent().getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), // $NON-NLS-1$
				"notify-field-accept"); // $NON-NLS-1$
		asComponent().getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), // $NON-NLS-1$
				cancelAction);
		asComponent().getActionMap().put("notify-field-accept", new NotifyAction());
		asComponent().getActionMap().put(cancelAction, new CancelAction());
	}

	public void requestFocus() {
		focusOnFirstFieldContent();
	}

	public boolean requestFocusInWindow() {
		// Always reports true, because focus is handed to the first field's content.
		requestFocus();
		return true;
	}

	/**
	 * Listeners are also kept in focusListeners so rebuildUI can move them to the new content
	 * component. Only the first field's component gets them, and a fix field takes precedence over
	 * a var field. With no fields yet, the listener is only stored and is attached on the next
	 * rebuild.
	 */
	public void addFocusListener(FocusListener listener) {
		focusListeners.add(listener);

		if (fixFields.size() > 0) {
			SWRecordEditorFixField fixField = fixFields.values().iterator().next();
			fixField.getContentComponentGUI().addFocusListener(listener);
		} else if (varFields.size() > 0) {
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			varField.getContentComponent().asComponent().addFocusListener(listener);
		}
	}

	/**
	 * Mirrors addFocusListener: the listener is dropped from the list and from the one component
	 * that currently holds it.
	 */
	public void removeFocusListener(FocusListener listener) {
		focusListeners.remove(listener);

		if (fixFields.size() > 0) {
			SWRecordEditorFixField fixField = fixFields.values().iterator().next();
			fixField.getContentComponentGUI().removeFocusListener(listener);
		} else if (varFields.size() > 0) {
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			varField.getContentComponent().asComponent().removeFocusListener(listener);
		}
	}

	/**
	 * Returns false when the superclass refuses to stop. A read-only editor keeps its document.
	 * Otherwise the document is dropped, so the next setField builds a new FieldDocument.
	 */
	public boolean stopEditing() {
		if (super.stopEditing()) {
			if (!isEditable())
				return true;
			setDocument(null); // Don't allow old document to be used.
			return true;
		}
		return false;
	}

	/**
	 * getField returns the field already at this location in the document. This
	 * is used to determine whether the document record requires updating as a
	 * result of the edit.
	 */
	public RecordElement getField() {
		RecordElement elem = null;
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			elem = ((FieldDocument) doc).getField();
		}
		return elem;
	}

	/**
	 * getOriginalField returns the original field held by the FieldDocument, or
	 * null if there isn't a FieldDocument.
	 */
	public RecordElement getOriginalField() {
		RecordElement elem = null;
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			elem = ((FieldDocument) doc).getOriginalField();
		}
		return elem;
	}

	/**
	 * getTargetDocument returns the RecordDocument containing the target field
	 * or null if there isn't a FieldDocument.
	 */
	public RecordDocument getTargetDocument() {
		Document doc = getDocument();
		return (doc instanceof FieldDocument) ? ((FieldDocument) doc).getTargetDocument() : null;
	}

	/**
	 * If a FieldDocument is already set, replace its field and rebuild the UI.
	 * If not, create a new document.
	 */
	public void setField(RecordElement elem) {
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			try {
				// With the field maps emptied first, documentChanged does not retarget the old var
				// component if setField fires it. rebuildUI then builds the components for the new
				// field.
				clearFields();
				((FieldDocument) doc).setField(elem);
				rebuildUI();
			} catch (BadLocationException e) {
				System.err.println("SWFieldEditor couldn't set field: " + e); // $NON-NLS-1$
				e.printStackTrace();
			}
		} else if (elem != null) // don't create a document for null fields
		{
			setDocument(new FieldDocument(elem));
		}
	}

	/**
	 * If a FieldDocument is already set, replace its field and rebuild the UI.
	 * If not, create a new document for the spec and record document.
	 */
	public void setField(FieldSpec.Var spec, RecordDocument rdoc) {
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			try {
				((FieldDocument) doc).setField(spec, rdoc);
				rebuildUI();
			} catch (BadLocationException e) {
				System.err.println("FieldEditorPane couldn't set field: " + e); // $NON-NLS-1$
				e.printStackTrace();
			}
		} else if (rdoc != null) // don't create a document for null fields
		{
			setDocument(new FieldDocument(spec, rdoc));
		}
	}

	/**
	 * Sets the field group tag on the FieldDocument, if there is one.
	 */
	public void setFieldGroupTag(char tag) {
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			((FieldDocument) doc).setFieldGroupTag(tag);
		}
	}

	/**
	 * The text in a fix field's content component is written into the element before the document
	 * updates, so the document sees what was typed. Only SWAutoSelectTextField and
	 * SWTextAmountField3 are read, and amount text is taken cleaned. fixFields must hold the
	 * element, which rebuildUI ensures.
	 */
	public void update() {
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			RecordElement element = ((FieldDocument) doc).getField();
			if (element instanceof FixField) {
				SWRecordEditorFixField editorfixfld = fixFields.get(element);
				JComponent contentcomp = editorfixfld.getContentComponentGUI();
				if (contentcomp instanceof SWAutoSelectTextField || contentcomp instanceof SWTextAmountField3) {
					String value = null;
					if (contentcomp instanceof SWAutoSelectTextField) {
						value = ((SWAutoSelectTextField) contentcomp).getText();
					} else { // SWTextAmountField
						value = ((SWTextAmountField3) contentcomp).getCleanedText();
					}
					if (value != null) {
						try {
							editorfixfld.updateElement(element, value);
						} catch (BadLocationException e1) {
							e1.printStackTrace();
							// If the write fails, the component shows what the element actually
							// holds again.
							editorfixfld.reloadElement();
						}
					}
				}
			}
			try {
				((FieldDocument) doc).update();
			} catch (BadLocationException e) {
				System.err.println("FieldEditorPane couldn't update field: " + e); // $NON-NLS-1$
				e.printStackTrace();
			}
		}
	}

	public void reset() {
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			try {
				((FieldDocument) doc).reset();
			} catch (BadLocationException e) {
				System.err.println("FieldEditorPane couldn't reset field: " + e); // $NON-NLS-1$
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the moneyFormatter for the editor.
	 * 
	 * @param formatter
	 *            MoneyFormatter
	 */
	public void setMoneyFormatter(MoneyFormatter formatter) {
		// Does nothing without a FieldDocument. An amount component falls back to the local money
		// format when formatter is null.
		Document doc = getDocument();
		if ((doc instanceof FieldDocument)) {
			((FieldDocument) doc).setMoneyFormatter(formatter);
		} else {
			return;
		}
		RecordElement element = ((FieldDocument) doc).getField();
		if (element instanceof FixField) {
			SWRecordEditorFixField editorfixfld = fixFields.get(element);
			JComponent contentcomp = editorfixfld.getContentComponentGUI();
			if (contentcomp instanceof SWTextAmountField3) {
				if (formatter != null) {
					((SWTextAmountField3) contentcomp).setMoneyFmt(formatter.getMoneyFmt());
				} else {
					((SWTextAmountField3) contentcomp).setMoneyFmt(moneyfmt.getLocalFormat());
				}
			}
		}
	}

	/**
	 * A class for handling the escape key in the editor.
	 */
	public static class CancelAction extends TextAction {
		public CancelAction() {
			super(cancelAction);
		}

		/** Called when the field editor gets an ESCAPE keystroke. */
		public void actionPerformed(ActionEvent e) {
			// Find out the RecordEditor
			Component target;
			// Walks up from the focused component to the nearest SWFieldEditor. Nothing fires if
			// focus is outside one.
			for (target = getFocusedComponent(); target != null; target = target.getParent()) {
				if (target instanceof SWFieldEditor)
					break;
			}
			if (target instanceof SWFieldEditor) {
				SWFieldEditor editor = (SWFieldEditor) target;
				editor.fireActionPerformed("cancel"); // $NON-NLS-1$
			}
		}

		/**
		 * While disabled, Swing does not consume the keystroke, so other bindings can still handle
		 * ESCAPE when nobody listens here.
		 */
		public boolean isEnabled() {
			Component target;
			for (target = getFocusedComponent(); target != null; target = target.getParent()) {
				if (target instanceof SWFieldEditor)
					break;
			}
			if (target instanceof SWFieldEditor) {
				return ((SWFieldEditor) target).hasActionListener();
			} else
				return false;
		}
	}

	/**
	 * A class for handling the enter key in the editor.
	 */
	public static class NotifyAction extends TextAction {
		public NotifyAction() {
			super("notify-field-accept"); // $NON-NLS-1$
		}

		/** Called when the field editor gets an ENTER keystroke. */
		public void actionPerformed(ActionEvent e) {
			// The typed text is read from the focused JTextField before target is reused to walk
			// up the hierarchy.
			Component target = getFocusedComponent();
			String value = "";
			if ((target != null) && (target instanceof JTextField)) {
				value = ((JTextField) target).getText();
			}
			for (; target != null; target = target.getParent()) {
				if (target instanceof SWFieldEditor) {
					break;
				}
			}
			if (target instanceof SWFieldEditor) {
				SWFieldEditor editor = (SWFieldEditor) target;
				RecordElement elem = editor.getElementAtCaret();
				// ENTER on any address line but the last moves the caret to the start of the next
				// line and does not submit.
				if (elem instanceof AddressField.Line) {
					AddressField.Line line = (AddressField.Line) elem;
					// Go to next line, if possible:
					if (!line.isLastLine()) {
						int nextPos = elem.getEndOffset();
						editor.setCaretPosition(nextPos); // go to next line
						return;
					}
				}
				// The typed text is written to a fund code element before submit, so listeners
				// read the value as typed.
				if ((elem instanceof FundCodeField) && (value != null)) {
					// write the typed value directly to the element
					try {
						elem.setText(value);
					} catch (BadLocationException bl) {
						// The failure is only logged, and submit still fires.
						System.out.println("AT SWFieldEditor, NotifyAction, failed to set FundCode = " + bl);
					}
				}
				editor.fireActionPerformed("submit"); // $NON-NLS-1$
			}
		}

		/**
		 * Only enable this action if there is a SWFieldEditor up the
		 * hierarchy--it will need it to notify its listeners.
		 */
		public boolean isEnabled() {
			Component target = getFocusedComponent();
			for (; target != null; target = target.getParent()) {
				if (target instanceof SWFieldEditor)
					break;
			}
			if (target instanceof SWFieldEditor) {
				return ((SWFieldEditor) target).hasActionListener();
			} else
				return false;
		}
	}

	// ActionListener stuff:
	// =============================================================
	public synchronized void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type, with a null command.
	 * 
	 * @see EventListenerList
	 */
	protected void fireActionPerformed() {
		fireActionPerformed(null);
	}

	/**
	 * Notifies all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 * @see EventListenerList
	 */
	protected void fireActionPerformed(String sCommand) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sCommand);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Entries come in (class, listener) pairs, so the class sits at even indexes with its
			// listener right after it.
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}

	/**
	 * Returns true if found an ActionListener on the listener list.
	 */
	private boolean hasActionListener() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Search from last to first looking for ActionListener
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the content of every field, so the next typing replaces it.
	 */
	public void selectAllForOverwrite() {
		for (SWRecordEditorFixField fixField : fixFields.values()) {
			fixField.selectAll();
		}
		for (SWRecordEditorVarField varField : varFields.values()) {
			varField.selectAll();
		}
	}

	/**
	 * Attaches every stored listener to the first field's content component, preferring a fix
	 * field over a var field.
	 */
	private void addAllFocusListenersToField() {
		if (fixFields.size() > 0) {
			SWRecordEditorFixField fixField = fixFields.values().iterator().next();
			for (FocusListener listener : focusListeners) {
				fixField.getContentComponentGUI().addFocusListener(listener);
			}
		} else if (varFields.size() > 0) {
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			for (FocusListener listener : focusListeners) {
				varField.getContentComponent().asComponent().addFocusListener(listener);
			}
		}
	}

	/**
	 * Detaches every stored listener from the given var field's content component.
	 */
	private void removeAllFocusListenersFromVarField(SWRecordEditorVarField varField) {
		for (FocusListener listener : focusListeners) {
			varField.getContentComponent().asComponent().removeFocusListener(listener);
		}
	}

	/**
	 * Rebuilds the components for the single field, moving the registered
	 * focus listeners from the old component to the new one.
	 */
	protected void rebuildUI() {
		// Listeners are detached from the current component first. Otherwise a discarded component
		// would keep them, and the reused var component would get them twice.
		if (fixFields.size() > 0) {
			SWRecordEditorFixField fixField = fixFields.values().iterator().next();
			for (FocusListener listener : focusListeners) {
				fixField.getContentComponentGUI().removeFocusListener(listener);
			}
		} else if (varFields.size() > 0) {
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			for (FocusListener listener : focusListeners) {
				varField.getContentComponent().asComponent().removeFocusListener(listener);
			}
		}
		editfields.removeAll();
		clearFields();
		int fixLabelWidth = MIN_LABEL_WIDTH, varLabelWidth = MIN_LABEL_WIDTH;
		RecordElement element = ((FieldDocument) doc).getField();
		if (element instanceof FixField) {
			JPanel fixPanel = new JPanel();
			fixPanel.setLayout(new BorderLayout(0, 0));
			fixPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			fixPanel.setAlignmentY(Component.TOP_ALIGNMENT);
			// Get the height of a line of text
			int height = new Double(new JTextField(1).getPreferredSize().getHeight()).intValue();
			fixPanel.setMinimumSize(new Dimension(100, height));
			fixPanel.setPreferredSize(new Dimension(100, height));

			JPanel subFixPanel = new JPanel(new BorderLayout(0, 0));
			fixPanel.add(subFixPanel, BorderLayout.PAGE_START);
			editfields.add(fixPanel);
			if (element != null) {
				// create components for any FixField we find
				FixField fixfld = (FixField) element;
				lastVarField = getFixFields(fixfld);
				lastFixField = fixfld;
				// The caret is moved to this field only when no fix field holds it yet.
				if (getFixFieldAtCaret() == null) {
					setFixFieldAtCaret(fixfld);
				}
				SWRecordEditorFixField fixField = new SWRecordEditorFixField(subFixPanel, 0, fixfld,
						editable, isBriefDisplay(), getBackground(), null);
				fixField.addFieldListener(this);
				if (fixField.getContentComponentGUI() instanceof SWTextAmountField3) {
					AppContext.hideBlackElement(".SWTextAmountField3 div");
				}
				// Keyed by element, so update and setMoneyFormatter can find the component with
				// fixFields.get(element).
				fixFields.put(element, fixField);

				addAllFocusListenersToField();
			}
		} else if (element instanceof VarField) {
			lastVarField = (VarField) element;
			// varPanel is reused across rebuilds, so documentChanged's varPanel.validate() acts on
			// the panel that is shown.
			if (varPanel != null) {
				varPanel.removeAll();
			} else {
				varPanel = new JPanel();
			}
			varPanel.setLayout(new BoxLayout(varPanel, BoxLayout.PAGE_AXIS));
			varPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			varPanel.setAlignmentY(Component.TOP_ALIGNMENT);
			// create or reuse the var field component
			SWRecordEditorVarField field = createOrUpdateVarFieldComponent(0, 0, (VarField) element);
			if (field.getContentComponent() != null) {
				field.getContentComponent().asComponent().setEnabled(true);
			}
			varPanel.add(field.getGroupComponent());
			// Puts the caret in the content part of the var field.
			setVarFieldAtCaret((VarField) element, SWFocusPosition.CONTENT);
			editfields.add(varPanel);
			int curVarLabelWidth = varLabelWidth;
		}
	}

	/**
	 * Create a new var field component or switch the existing one out to use
	 * for the field, so that all fields shown by this editor share one
	 * component.
	 */
	private SWRecordEditorVarField createOrUpdateVarFieldComponent(int rowNum, int varLabelWidth, VarField element) {

		// The first call creates the one var component. Later calls point that same component at
		// the new element and register it in varFields under that element.
		if (varFieldComponent == null) {
			varFieldComponent = createVarFieldComponent(rowNum, varLabelWidth, element);

			addAllFocusListenersToField();

			return varFieldComponent;
		}

		removeAllFocusListenersFromVarField(varFieldComponent);
		varFieldComponent.setElement(element);
		varFieldComponent.setLabelWidth(varLabelWidth);
		varFieldComponent.setRowNum(rowNum);
		varFieldComponent.addFieldListener(this);
		this.putInVarFields(element, varFieldComponent);

		addAllFocusListenersToField();

		return varFieldComponent;
	}

	/**
	 * Fix fields are handled by the superclass. For a var field, the only component is pointed at
	 * the new element instead of being rebuilt. Nothing happens when no var component exists yet.
	 */
	protected void documentChanged(DocumentEvent e) {
		RecordElement element = ((FieldDocument) doc).getField();
		if (element instanceof FixField) {
			super.documentChanged(e);
		} else if ((element instanceof VarField) && (varFields.size() > 0)) {
			// reuse the existing var field component for the new element
			logger.debug("*** switching var field");
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			removeAllFocusListenersFromVarField(varField);
			varField.setElement((VarField) element);
			if (varField.getContentComponent() != null) {
				varField.getContentComponent().asComponent().setEnabled(true);
			}
			varPanel.validate();

			// remove the old field element and add the new one
			varFields.clear();
			this.putInVarFields(element, varField);
			addAllFocusListenersToField();
			// store the last field as the current field
			lastVarField = (VarField) element;
			setVarFieldAtCaret((VarField) element, SWFocusPosition.CONTENT);
		}
	}

	public void setAllowPopupMenu(boolean bAllow) {
		m_allowPopupMenu = bAllow;
	}

	/**
	 * Bring up a popup menu at screen location "p", but only if
	 * m_allowPopupMenu is true.
	 */
	public void menuRequestedAtScreenLoc(Point p, RecordElement element) {
		if (m_allowPopupMenu) {
			super.menuRequestedAtScreenLoc(p, element);
		}
	}

	/**
	 * Called when the user has requested the editing screen show its "pop-up".
	 * The pop-up is shown for fields with a PopModelValidator, and when the
	 * field is null or an OrderISBNField. A PINField opens its PIN dialog, as a
	 * key typed in the desktop field editor's PIN field does.
	 */
	public void editRequested() {
		RecordElement element = ((FieldDocument) doc).getField();
		boolean canPopup = false;
		if ((element != null && !(element instanceof OrderISBNField) && !(element instanceof PINField))) {
			Validator v = element.getValidator();
			if (v instanceof PopModelValidator) {
				canPopup = true;
			}
		} else {
			canPopup = true;
		}
		if (element instanceof PINField) {
			element.getAuxiliaryEditor().edit(this);
		} else if (canPopup) {
			super.editRequested();
		}

	}

	/**
	 * Moving to the next field submits, the same as ENTER.
	 */
	public void nextRequested() {
		fireActionPerformed("submit");
	}

}
