/*
 * A panel that edits which terms of a vocabulary are assigned to one collection. It shows the
 * collection's term names in a single-selection list above an embedded VocabEditor tree of the
 * whole vocabulary. Choosing a name in the list selects the same term in the tree. Add Term takes
 * the term selected in the tree, and Remove Term takes the name selected in the list. Each one
 * changes the vocabulary first and updates the list model only if that succeeds. The actions are
 * created lazily by their getters, which also register them as selection listeners so their
 * enabled state follows the tree or the list. pack builds the layout once.
 */
package com.taltalix.symposia.vocab;

import com.taltalix.NamedAction;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Editor for a collection vocabulary, i.e. the mapping between a set of
 * terms in the vocabulary and a given collection.
 */

public class VocabCollectionEditor extends iiipanel implements ListSelectionListener {

	//====================================================================
	// Fields
	//====================================================================

	private JList m_termList;
	/**
	 * Embedded tree editor: its selected term is what Add Term assigns, and list selections are
	 * mirrored into it.
	 */
	private VocabEditor m_vocabEditor;
	private DefaultListModel m_termListModel;
	private Vocabulary m_vocabulary;
	/**
	 * The collection passed to every lookup, add and remove call on the vocabulary.
	 */
	private RecordID m_collID;
	/**
	 * The action fields stay null until their getters first run, which is why removeActions and
	 * updateActions check for null.
	 */
	private AddTermAction m_addTermActn;
	private RemoveTermAction m_remTermActn;
	private NamedAction m_closeActn;

	/**
	 * The constructor builds the list and the tree editor but adds no child components, so nothing
	 * shows until pack runs.
	 */
	public VocabCollectionEditor(Vocabulary vocabulary, RecordID collID) {
		super(new BorderLayout());
		m_vocabulary = vocabulary;
		m_collID = collID;
		// The list is filled once here. Later changes go through addSelectedTerm and
		// removeSelectedTerm, which update the vocabulary and this model together. If the lookup
		// fails, the list starts empty and the error is reported in a dialog.
		m_termListModel = createListModel(m_vocabulary, m_collID);
		m_termList = new JList(m_termListModel);
		m_termList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_termList.setVisibleRowCount(5);
		// Listens on the list so that each final list selection is mirrored into the tree (see
		// valueChanged).
		m_termList.addListSelectionListener(this);
		m_vocabEditor = new VocabEditor(m_vocabulary);
	}

	/**
	 * The component-count guard makes this run only on the first call. The tree editor is packed
	 * before it is added so its split pane already exists.
	 */
	public void pack() {
		if (getComponentCount() == 0) {
			m_vocabEditor.pack();
			JPanel termPanel = new JPanel(new BorderLayout());
			termPanel.add(new JScrollPane(m_termList), BorderLayout.CENTER);
			JPanel actionPanel = new JPanel(new BorderLayout());
			JPanel buttonPanel = new JPanel(new stacklayout(5));
			// Building the buttons calls the getters, so both term actions and their selection
			// listeners exist from here on, even if setupActions was never called.
			buttonPanel.add(new JButton(getAddTermAction()));
			buttonPanel.add(new JButton(getRemoveTermAction()));
			actionPanel.add(buttonPanel, BorderLayout.NORTH);
			termPanel.add(actionPanel, BorderLayout.AFTER_LINE_ENDS);
			termPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			add(termPanel, BorderLayout.NORTH);
			add(m_vocabEditor, BorderLayout.CENTER);
			// Sets the first enabled state. A new list and tree have no selection, so both term
			// actions start disabled.
			updateActions();	
		}
	}

	//====================================================================
	// Actions
	//====================================================================

	public void setupActions(iiiactionmanager actionMgr) {
		// Add and Remove go under the Edit menu and Close under File. The getters create any
		// action that does not exist yet.
		NamedAction actn;

		if ((actn = getAddTermAction()) != null)
			actionMgr.add("&Edit", actn, false);
		if ((actn = getRemoveTermAction()) != null)
			actionMgr.add("&Edit", actn, false);
		if ((actn = getCloseAction()) != null)
			actionMgr.add("&File", actn, false);
	}

	/**
	 * Reads the fields directly rather than the getters, so it removes only actions that were
	 * created and never creates new ones.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		if (m_addTermActn != null)
			actionMgr.remove(m_addTermActn);
		if (m_remTermActn != null)
			actionMgr.remove(m_remTermActn);
		if (m_closeActn != null)
			actionMgr.remove(m_closeActn);
	}

	private void updateActions() {
		if (m_addTermActn != null)
			m_addTermActn.updateEnabled();
		if (m_remTermActn != null)
			m_remTermActn.updateEnabled();
	}

	//====================================================================
	// List of terms in the collection
	//====================================================================

	/**
	 * Create the list model used by the collection term list, based on a
	 * given vocabulary and collection ID.
	 */

	private DefaultListModel createListModel(
		Vocabulary vocabulary,
		RecordID collID) {
		// termNames stays null if the lookup throws, so the model below is returned empty. For
		// example, a result of {"A", "B"} gives a model holding "A" then "B" in that order.
		String[] termNames = null;
		try {
			termNames = vocabulary.findTermNames(collID);
		} catch (Vocabulary.Exception e) {
			System.out.println(
				"Couldn't find term names for "
					+ collID
					+ ":"
					+ e);
			milmsgbox dlg = new milmsgbox("Collection Subjects");
			dlg.addMessage(
				milstring.getInstance().getString(
					"Could not find terms for collection:"));
			dlg.addMessage(e.getMessage());
			dlg.showDialog(this);
		}
		DefaultListModel model = new DefaultListModel();
		if (termNames != null) {
			for (int i = 0; i < termNames.length; ++i)
				model.addElement(termNames[i]);
		}
		return model;
	}

	/**
	 * Implementation of ListSelectionListener
	 */

	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events fired while a selection is still changing, so the tree is
		// only moved to the final choice.
		if (e.getValueIsAdjusting())
			return;
		Object value = m_termList.getSelectedValue();
		// The value is null when the list selection is cleared. In that case the tree keeps its
		// current selection.
		if (value != null) {
			String termName = value.toString();
			// A name the tree cannot find leaves the tree selection as it is. A match fires the
			// tree's selection listeners, which refreshes the term viewer and the Add action.
			m_vocabEditor.selectTermByName(termName);
		}
	}

	//====================================================================
	// Adding terms to the collection
	//====================================================================

	/**
	 * Adds the selected vocabulary term to the collection.
	 */

	private void addSelectedTerm() {
		// The term comes from the tree, not from the list. With no tree selection, the user gets a
		// prompt and nothing changes.
		VocabTerm term = m_vocabEditor.getSelectedTerm();
		if (term == null) {
			milmsgbox dlg = new milmsgbox("Add Subject");
			dlg.addMessage(
				milstring.getInstance().getString(
					"Please select a subject term below."));
			dlg.showDialog(this);
			return;
		}
		try {
			// The vocabulary is updated first. The name is added to the list only if no exception
			// was thrown, so a failure leaves the list unchanged. The model does not check whether
			// the name is already present.
			m_vocabulary.addTermForCollection(term, m_collID);
		} catch (Vocabulary.Exception e) {
			milmsgbox dlg = new milmsgbox("Add Subject");
			dlg.addMessage(
				milstring.getInstance().getString(
					"Could not add term for collection:"));
			dlg.addMessage(e.getMessage());
			dlg.showDialog(this);
			return;
		}
		m_termListModel.addElement(term.getName());
	}

	/**
	 * Registers the new action as a tree selection listener exactly once, at creation, so Add is
	 * enabled only while a tree term is selected.
	 */
	private NamedAction getAddTermAction() {
		if (m_addTermActn == null) {
			m_addTermActn = new AddTermAction(this);
			m_vocabEditor.addTreeSelectionListener(m_addTermActn);
		}
		return m_addTermActn;
	}

	private static class AddTermAction extends iiiaction implements TreeSelectionListener {
		private final VocabCollectionEditor collectionEditor;

		private AddTermAction(VocabCollectionEditor collectionEditor) {
			super("_addTerm", "&Add Term");
			this.collectionEditor = collectionEditor;
		}

		/**
		 * Enabled exactly when the tree has a selected term.
		 */
		public void updateEnabled() {
			setEnabled(
				collectionEditor.m_vocabEditor.getSelectedTerm() != null);
		}

		public void actionPerformed(ActionEvent e) {
			collectionEditor.addSelectedTerm();
		}

		// Implementation of TreeSelectionListener

		public void valueChanged(TreeSelectionEvent e) {
			updateEnabled();
		}
	}

	//====================================================================
	// Removing terms from the collection
	//====================================================================

	/**
	 * Removes the selected vocabulary term from the collection.
	 */

	private void removeSelectedTerm() {
		// Removal works from the list selection, and the name is passed on as the list shows it.
		Object value = m_termList.getSelectedValue();
		if (value == null) {
			milmsgbox dlg = new milmsgbox("Remove Subject");
			dlg.addMessage(
				milstring.getInstance().getString(
					"Please select a subject term from the list."));
			dlg.showDialog(this);
			return;
		}
		String termName = value.toString();
		try {
			m_vocabulary.removeTermNameFromCollection(termName, m_collID);
		} catch (Vocabulary.Exception e) {
			milmsgbox dlg = new milmsgbox("Remove Subject");
			dlg.addMessage(
				milstring.getInstance().getString(
					"Could not remove term from collection:"));
			dlg.addMessage(e.getMessage());
			dlg.showDialog(this);
			return;
		}
		// Runs only after the vocabulary removal succeeds. removeElement drops the first entry
		// equal to the name.
		m_termListModel.removeElement(termName);
	}

	private NamedAction getRemoveTermAction() {
		if (m_remTermActn == null) {
			m_remTermActn = new RemoveTermAction(this);
			// The listener is registered on the list's selection model, so Remove's enabled state
			// follows the list selection.
			m_termList.getSelectionModel().addListSelectionListener(
				m_remTermActn);
		}
		return m_remTermActn;
	}

	private static class RemoveTermAction extends iiiaction implements ListSelectionListener {
		private final VocabCollectionEditor collectionEditor;

		private RemoveTermAction(VocabCollectionEditor collectionEditor) {
			super("_removeTerm", "&Remove Term");
			this.collectionEditor = collectionEditor;
		}
		/**
		 * Enabled exactly when the list has a selected value.
		 */
		public void updateEnabled() {
			setEnabled(
				collectionEditor.m_termList.getSelectedValue() != null);
		}

		public void actionPerformed(ActionEvent e) {
			collectionEditor.removeSelectedTerm();
		}

		// Implementation of ListSelectionListener

		public void valueChanged(ListSelectionEvent e) {
			// Updates only once the selection has settled.
			if (e.getValueIsAdjusting())
				return;
			updateEnabled();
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
		private final VocabCollectionEditor collectionEditor;

		private CloseAction(VocabCollectionEditor collectionEditor) {
			super("CloseRecord", "&Close");
			this.collectionEditor = collectionEditor;
			// Uses the same alt Q accelerator as the close action in VocabEditor.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}

		public void actionPerformed(ActionEvent e) {
			// Hides the enclosing window without disposing it. Nothing happens if the panel is not
			// inside a window.
			Window win =
				SwingUtilities.getWindowAncestor(collectionEditor);
			if (win != null)
				win.setVisible(false);
		}
	}
}
