/*
 * An abstract Swing panel that edits one DOM element through an editor model, plus SingletonEditor
 * rows that each show and manage a single named child of that element. A row looks the child up
 * again on every refresh, shows its text after a label, and offers Edit/Add and Remove actions.
 * Adding creates the child in the element's owner document, passes it to the model with addChild,
 * and then asks the model to select it with editChild. Removal goes through the model's
 * removeNode, and editability is checked again for the current user on every refresh.
 */
package com.taltalix.metadata;

import com.taltalix.user;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XMLElementEditorPanel
	extends JPanel
	implements XMLElementEditor
{
	/**
	 * Both fields are set only through setElement. Rows read the element on demand instead of
	 * holding their own reference to the child.
	 */
	private Element		m_elem;
	private XMLEditorModel	m_model;

	/* nested classes **********************************************/

	public class SingletonEditor
		extends JPanel
	{
		public SingletonEditor(SimpleEditor.Spec spec) {
			// The spec's optional flag becomes the removable flag, so a required child gets no
			// Remove button.
			this(spec.getTagName(),spec.getLabel(),spec.isOptional());
		}

		public SingletonEditor(String childName, String prefix) {
			// With no flag given, the child can be removed.
			this(childName,prefix,true);
		}

		public SingletonEditor(
				String childName, String prefix, boolean bRemovable) {
			super(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

			im_childName = childName;
			im_prefix = prefix;
			im_bRemovable = bRemovable;
			// Both actions must exist before layoutPanel runs, because it builds buttons from them
			// and updateView calls im_editActn.update; creating them later would throw a
			// NullPointerException.
			im_editActn = new EditAction();
			im_removeActn = new RemoveAction();

			layoutPanel();
		}

		protected Element getChildElement() {
			// Returns null when the element has no child with this tag; both actions and
			// updateView branch on that.
			return XMLUtils.getChildElement(
													getElement(),im_childName);
		}

		private void layoutPanel() {
			im_label = new JLabel();
			add(im_label,BorderLayout.CENTER);

			JPanel p = new JPanel();
			p.add(new JButton(im_editActn));
			JButton removeBtn = new JButton(im_removeActn);
			// A required child's Remove button is hidden, so the row shows only Edit or Add.
			if (!im_bRemovable) {
				removeBtn.setEnabled(false);
				removeBtn.setVisible(false);
			}
			p.add(removeBtn);
			add(p,BorderLayout.EAST);

			updateView();
		}

		private void updateView() {
			StringBuffer labelBuf = new StringBuffer(100);
			// A null prefix falls back to the tag name, so childName "title" with no prefix gives
			// the label "title: ".
			labelBuf.append(im_prefix != null ? im_prefix : im_childName);
			labelBuf.append(": ");

			Element child = getChildElement();
			if (child != null) {
				// The child's text is added to the same buffer right after "prefix: ".
				XMLUtils.getText(child,labelBuf,64);
				im_label.setText(labelBuf.toString());
				// The action reads "Edit" when a child exists and "Add" when it doesn't; Remove is
				// enabled only when there is a child and the model allows editing.
				im_editActn.update(true); 
				im_editActn.setEnabled(isEditable()); 
				im_removeActn.setEnabled(isEditable()); 
			}
			else {
				labelBuf.append("<none>");
				im_label.setText(labelBuf.toString());
				im_editActn.update(false); 
				im_editActn.setEnabled(isEditable()); 
				im_removeActn.setEnabled(false); 
			}
		}

		public class EditAction
			extends AbstractAction
		{
			public EditAction() {
				super("Edit");
			}

			private void update(boolean exists) {
				putValue(Action.NAME,exists ? "Edit" : "Add");
			}

			public void actionPerformed(ActionEvent e) {
				Element	child = getChildElement();
				// With no child yet, an empty one is created in the parent's owner document, which
				// turns Edit into Add.
				if (child == null) {
					Element	parent = getElement();
					Document doc = parent.getOwnerDocument();
					// getOwnerDocument gives null when the element is itself a Document, and the
					// action then does nothing.
					if (doc == null) {
						return;
					}
					child = doc.createElement(im_childName);
					if (child == null) {
						System.err.println("Couldn't create " + im_childName);
						return;
					}

					// addChild and editChild are protected hooks, so a subclass can change where
					// the new child goes and how it is opened.
					addChild(child);
				}

				editChild(child);
				// Refreshes the label so a newly added child shows its text and the action reads
				// "Edit".
				updateView();
			}
		}

		public class RemoveAction
			extends AbstractAction
		{
			public RemoveAction() {
				super("Remove");
			}

			public void actionPerformed(ActionEvent e) {
				Element	child = getChildElement();
				if (child != null) {
					getEditorModel().removeNode(child);
					updateView();
				}
			}
		}

		private JLabel			im_label;
		private String			im_prefix;
		private String			im_childName;
		/**
		 * The constructor always overwrites this default.
		 */
		private boolean			im_bRemovable = true;
		private EditAction		im_editActn;
		private Action			im_removeActn;
	}

	/* methods *****************************************************/

	protected XMLElementEditorPanel(Element elem, XMLEditorModel model) {
		super(new BorderLayout());
		setElement(elem,model);
	}

	protected Element getElement() {
		return m_elem;
	}

	protected XMLEditorModel getEditorModel() {
		return m_model;
	}

	protected void setElement(Element elem, XMLEditorModel model) {
		m_elem = elem;
		m_model = model;
	}

	protected XMLEditorKit getEditorKit() {
		return getEditorModel().getEditorKit();
	}

	protected boolean isEditable() {
		XMLEditorModel model = getEditorModel();
		// A null model means read-only; otherwise the model decides for the current user.
		return model != null && model.isEditable(user.getCurrentUser());
	}

	public abstract void pack();

	/**
	 * Always reports success because this base holds no pending input; subclasses that buffer
	 * edits can refuse here.
	 */
	public boolean stopEditing() {
		return true;
	}

	public void cancelEditing() {
	}

	protected void addChild(Element child) {
		// The new child goes before any existing children of the element.
		getEditorModel().insertFirstChild(getElement(),child);
	}

	protected void editChild(Element elem) {
		getEditorModel().selectNode(elem);
	}
}
