/*
 * A panel that edits a vocabulary, shown as a tree beside a read-only viewer of the selected
 * term's code, name and description. Tree selection events and tree action events both refresh the
 * viewer from the current selection. Add Term appends a new term under the selected node, or under
 * the root if none is selected. View Items lists the items that use the selected term, and Close
 * hides the enclosing window. EditAction is the public entry point: it opens the vocabulary, shows
 * a new editor in a dialog, registers the actions and removes them once setVisible returns, then
 * closes the vocabulary. pack builds the layout once.
 */
package com.taltalix.symposia.vocab;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Editor for a term vocabulary.  Displays a JTree of the vocabulary terms,
 * and provides actions to add terms and to view the items of a term.
 */

public class VocabEditor
	extends iiipanel
	implements ActionListener, TreeSelectionListener {

	//====================================================================
	// Fields and structors
	//====================================================================

	private VocabTree m_tree;
	private TermViewer m_termViewer;	// displays selected term
	/**
	 * The single model shared by the tree, the name lookup in selectTermByName, and the Add Term
	 * action.
	 */
	private VocabTreeModel m_model;
	private NamedAction m_addTermActn;
	private NamedAction m_viewItemsActn;
	private NamedAction m_closeActn;

	/**
	 * Creates a new VocabEditor for a given vocabulary.
	 */

	VocabEditor(Vocabulary vocabulary) {
		super(new BorderLayout());
		m_model = new VocabTreeModel(vocabulary);
		m_tree = new VocabTree(m_model);
		// Action events from the tree refresh the viewer the same way selection changes do.
		m_tree.addActionListener(this);
		m_tree.addTreeSelectionListener(this);
		m_termViewer = new TermViewer();
	}

	//====================================================================
	// Access to current selection
	//====================================================================

	/**
	 * Returns the term node currently selected in the tree.
	 */

	private VocabTreeModel.TermNode getSelectedTermNode() {
		// Casts the last path component to TermNode, so every node the tree can select must be a
		// TermNode. Add Term relies on the same cast for the root. A null path gives null.
		VocabTreeModel.TermNode termNode = null;
		TreePath path = m_tree.getSelectionPath();
		if (path != null)
			termNode = (VocabTreeModel.TermNode) path.getLastPathComponent();
		return termNode;
	}

	/**
	 * Returns the TermNode itself as a VocabTerm, so callers get the live tree node.
	 */
	VocabTerm getSelectedTerm() {
		return getSelectedTermNode();
	}

	void selectTermByName(String name) {
		TreePath path = null;
		try {
			// A lookup failure is only printed. The path then stays null and the tree is left
			// untouched.
			path = m_model.findPathByTermName(name);
		} catch (Vocabulary.Exception e) {
			System.out.println(
				"Couldn't find path for '" + name + "':" + e);
		}
		if (path != null) {
			// Expands and scrolls first, then selects. Setting the selection fires every tree
			// selection listener, including this editor and any listener added through
			// addTreeSelectionListener.
			m_tree.expandPath(path);
			m_tree.scrollPathToVisible(path);
			m_tree.setSelectionPath(path);
		}
	}

	//====================================================================
	// Packing
	//====================================================================

	public void pack() {
		// Runs only on the first call. Expanding the root makes its first level visible before the
		// tree is placed in the left side of a horizontal split, with the viewer on the right.
		if (getComponentCount() == 0) {
			m_tree.expandPath(new TreePath(m_model.getRoot()));
			m_termViewer.startPanel();
			iiisplitpane splitPane =
				new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT,
								 new JScrollPane(m_tree),
								 m_termViewer);
			add(splitPane, BorderLayout.CENTER);
		}
	}

	//====================================================================
	// Actions
	//====================================================================

	public void setupActions(iiiactionmanager actionMgr) {
		// Add Term and Close go under the File menu and View Items under View. The getters create
		// each action on first use.
		NamedAction actn;

		if ((actn = getAddTermAction()) != null)
			actionMgr.add("&File", actn, false);
		if ((actn = getViewItemsAction()) != null)
			actionMgr.add("&View", actn, false);
		if ((actn = getCloseAction()) != null)
			actionMgr.add("&File", actn, false);
	}

	public void removeActions(iiiactionmanager actionMgr) {
		if (m_addTermActn != null)
			actionMgr.remove(m_addTermActn);
		if (m_viewItemsActn != null)
			actionMgr.remove(m_viewItemsActn);
		if (m_closeActn != null)
			actionMgr.remove(m_closeActn);
	}

	//====================================================================
	// Term viewer
	//====================================================================

	public void actionPerformed(ActionEvent e) {
		m_termViewer.setTerm(getSelectedTerm());
	}

	public void valueChanged(TreeSelectionEvent e) {
		m_termViewer.setTerm(getSelectedTerm());
	}

	/**
	 * Lets an outer panel, such as a collection editor, follow this tree's selection.
	 */
	void addTreeSelectionListener(TreeSelectionListener l) {
		m_tree.addTreeSelectionListener(l);
	}

	void removeTreeSelectionListener(TreeSelectionListener l) {
		m_tree.removeTreeSelectionListener(l);
	}

	/**
	 * A TermViewer is used to display the name, code, and description of
	 * a vocabulary term. The term is displayed in the TermViewer in
	 * read-only form.
	 */

	private static class TermViewer extends iiipanel {
		/**
		 * All three fields are read-only. The code field is created where it is declared, and the
		 * others are created in the constructor.
		 */
		private JTextField im_codeViewer = new JTextField(32);
		private JTextField im_nameViewer;
		private JTextArea im_descViewer;

		private TermViewer() {
			super(new FormLayout());
			im_codeViewer.setEditable(false);
			im_nameViewer = new JTextField(32);
			im_nameViewer.setEditable(false);
			im_descViewer = new JTextArea();
			im_descViewer.setLineWrap(true);
			im_descViewer.setWrapStyleWord(true);
			im_descViewer.setRows(5);
			im_descViewer.setEditable(false);
		}

		public void pack() {
			if (getComponentCount() == 0) {
				// Adds a label and its field for each of Code, Name and Description, in that
				// order. The description area is wrapped in a scroll pane.
				add(computil.getJLabel("Code:"));
				add(im_codeViewer);
				add(computil.getJLabel("Name:"));
				add(im_nameViewer);
				add(computil.getJLabel("Description:"));
				add(new JScrollPane(im_descViewer));
				setBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}
		}

		/**
		 * A null term clears all three fields, so clearing the tree selection blanks the viewer.
		 */
		private void setTerm(VocabTerm term) {
			if (term != null) {
				im_codeViewer.setText(term.getCode());
				im_nameViewer.setText(term.getName());
				im_descViewer.setText(term.getDesc());
			} else {
				im_codeViewer.setText("");
				im_nameViewer.setText("");
				im_descViewer.setText("");
			}
		}
	}

	//====================================================================
	// Adding terms
	//====================================================================

	private NamedAction getAddTermAction() {
		if (m_addTermActn == null)
			m_addTermActn = new AddTermAction(this);
		return m_addTermActn;
	}

	private static class AddTermAction extends iiiaction {
		/**
		 * Created on first use and reused on every later Add, so it keeps the same instance
		 * between invocations.
		 */
		private VocabTermEditor im_editor;

		private final VocabEditor vocabEditor;

		private AddTermAction(VocabEditor vocabEditor) {
			super("_addTerm", "&Add Term");
			this.vocabEditor = vocabEditor;
		}

		private VocabTermEditor getEditor() {
			if (im_editor == null) {
				im_editor = new VocabTermEditor();
				im_editor.startPanel();
			}
			return im_editor;
		}

		public void actionPerformed(ActionEvent e) {
			milmsgbox dlg =
				new milmsgbox("Add Subject", milmsgbox.PLAIN_DIALOG);
			VocabTermEditor editor = getEditor();
			// Clears the form the reused editor kept from the last Add.
			editor.setTerm(null);
			dlg.addObjElement(im_editor);
			dlg.addOptButton(
				new JButton(editor.getSubmitAction("&Add")));
			dlg.addOptButton("&Cancel");
			// The code treats 0 as the Add button, the first option added. Clicking Add returns 0
			// and appends the term, while Cancel is the second option and appends nothing.
			Integer response = (Integer) dlg.showDialog(vocabEditor);
			if (response.intValue() == 0) {
				try {
					// The new term's parent is the selected node. With no selection it falls back
					// to the root, so an Add with nothing selected creates a top-level term.
					VocabTreeModel.TermNode termNode = vocabEditor.getSelectedTermNode();
					if (termNode == null) {
						termNode =
							(VocabTreeModel.TermNode) vocabEditor.m_model.getRoot();
					}
					// Passes the form's code, name and description. A vocabulary failure is
					// reported in a dialog, and the tree model is left to appendTerm.
					vocabEditor.m_model.appendTerm(
						termNode,
						editor.getTermCode(),
						editor.getTermName(),
						editor.getTermDesc());
				} catch (Vocabulary.Exception exc) {
					dlg = new milmsgbox("Vocabulary Error");
					dlg.addMessage("Couldn't add subject term:");
					dlg.addMessage(exc.getMessage());
					dlg.showDialog(vocabEditor);
				}
			}
		}
	}

	//====================================================================
	// View items
	//====================================================================

	private NamedAction getViewItemsAction() {
		if (m_viewItemsActn == null)
			m_viewItemsActn = new ViewItemsAction(this);
		return m_viewItemsActn;
	}

	private static class ViewItemsAction extends iiiaction {
		private final VocabEditor vocabEditor;

		private ViewItemsAction(VocabEditor vocabEditor) {
			super("_viewItems", "&View Items");
			this.vocabEditor = vocabEditor;
		}

		public void actionPerformed(ActionEvent e) {
			// Needs a selected term. Otherwise the user gets a prompt and no lookup is made.
			VocabTerm term = vocabEditor.getSelectedTerm();
			if (term == null) {
				milmsgbox dlg = new milmsgbox("View Items");
				dlg.addMessage(
					milstring.getInstance().getString(
						"Please select a subject."));
				dlg.showDialog(vocabEditor);
				return;
			}
			List items = null;
			try {
				// Items are looked up through the term's own vocabulary.
				items =
					term.getVocabulary().findItems(term);
			} catch (Vocabulary.Exception exc) {
				milmsgbox dlg =
					new milmsgbox("Vocabulary Error");
				dlg.addMessage("Couldn't find items:");
				dlg.addMessage(exc.getMessage());
				dlg.showDialog(vocabEditor);
				return;
			}
			// An empty result gets a message with the term name put in place of %0, instead of an
			// empty summary dialog.
			if (items.size() == 0) {
				milmsgbox dlg = new milmsgbox("View Items");
				dlg.addMessage(
					milstring.getInstance().format(
						"The subject \"%0\" does not appear in any items.",
						new Object[] { term.getName()}));
				dlg.showDialog(vocabEditor);
				return;
			}
			milmsgbox dlg =
				new milmsgbox("View Items", milmsgbox.PLAIN_DIALOG);
			// Shows the term and its items together in a plain dialog with a single OK button.
			VocabItemSummary itemSummary =
				new VocabItemSummary(term, items);
			itemSummary.startPanel();
			dlg.addObjElement(itemSummary);
			dlg.addOptButton("&OK");
			dlg.showDialog(vocabEditor);
		}
	}

	//====================================================================
	// Closing this editor
	//====================================================================

	private NamedAction getCloseAction() {
		if (m_closeActn == null)
			m_closeActn = new CloseAction(this);
		return m_closeActn;
	}

	private static class CloseAction extends iiiaction {
		private final VocabEditor vocabEditor;

		private CloseAction(VocabEditor vocabEditor) {
			super("CloseRecord", "&Close");
			this.vocabEditor = vocabEditor;
			// The alt Q accelerator hides the window through actionPerformed below.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}

		public void actionPerformed(ActionEvent e) {
			// Hides the window without disposing it. A null window means the editor is not shown,
			// and nothing happens.
			Window win =
				SwingUtilities.getWindowAncestor(vocabEditor);
			if (win != null)
				win.setVisible(false);
		}
	}

	//====================================================================
	// EditAction (invokes this editor in a dialog)
	//====================================================================

	public static class EditAction extends iiiaction {
		/**
		 * The vocabulary to open and close around each edit, and the component the dialogs are
		 * shown relative to.
		 */
		private Vocabulary im_vocabulary;
		private Component im_parent;

		public EditAction(Vocabulary vocabulary, Component parent) {
			super("_editVocabulary", "Edit Subjects");
			im_vocabulary = vocabulary;
			im_parent = parent;
		}

		/**
		 * After open, whether to go on is decided only by isOpen. A failed open is reported and
		 * usually ends here through that check.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				im_vocabulary.open();
			} catch (Vocabulary.Exception exc) {
				milmsgbox dlg = new milmsgbox("Vocabulary Error");
				dlg.addMessage("Cannot edit subjects:");
				dlg.addMessage(exc.getMessage());
				dlg.showDialog(im_parent);
			}
			if (!im_vocabulary.isOpen())
				return;
			// A new editor is built on each invocation, so no tree state carries over from one
			// edit to the next.
			VocabEditor editor = new VocabEditor(im_vocabulary);
			editor.startPanel();
			iiidialog dlg =
				iiidialog.createDialog(
					editor,
					im_parent,
					"Edit Subjects",
					true);
			// Actions are registered with the manager obtained for the editor after the dialog has
			// been created.
			editor.setupActions(iiiactionmanager.getManager(editor));
			dlg.pack();
			dlg.setVisible(true);
			// Removes the actions only if a manager is still found for the editor once setVisible
			// has returned.
			if (iiiactionmanager.hasManager(editor))
				editor.removeActions(iiiactionmanager.getManager(editor));
			try {
				// The vocabulary is closed after every edit that got this far. A close failure is
				// only printed.
				im_vocabulary.close();
			} catch (Vocabulary.Exception exc) {
				System.out.println(
					"Error closing vocabulary:" + exc);
			}
		}
	}
}
