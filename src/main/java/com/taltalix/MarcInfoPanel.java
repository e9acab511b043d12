/*
 * Shows a non-modal dialog with a tree of MARC tag descriptions for the record type and MARC
 * flavor of the field at an editor's caret, and lets the user correct that field from the selected
 * tree node. The static showDialog(RecordEditor) fetches a panel cached per format data set,
 * selects the node for the caret field's tag and opens or reuses the dialog. While attached, the
 * panel listens to the editor's caret and to tree selection, and both re-evaluate whether the
 * Correct action is enabled. Correct hands the field to the selected node, which rewrites the tag,
 * an indicator or the first invalid subfield tag.
 */
package com.taltalix;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldTag;
import com.taltalix.text.VarField;
import com.taltalix.util.CharacterRange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MarcInfoPanel extends iiipanel implements CaretListener, TreeSelectionListener
{
	/**
	 * Title for the most recent request, recomputed on every getInstance call even when the cached
	 * panel is reused.
	 */
	private static String m_sTitle;
	/**
	 * Format data and the panel built from it are shared statically; getInstance replaces the
	 * panel whenever a different format data object is requested.
	 */
	private static MARCFormatData m_File;
	private static MarcInfoPanel m_Instance;

	private JTree m_tree;
	private iiidialog m_dialog;
	/**
	 * Cleared at the start of each showDialog pass; showDialogLoop schedules another pass only if
	 * it is still set afterwards.
	 */
	private boolean m_bDoAgain;
	/**
	 * Editor whose caret this panel listens to, or null; change it only through setEditor so the
	 * caret listener moves with it.
	 */
	private RecordEditor m_editor;
	/**
	 * Node last selected in the tree, or null when the selection is cleared or is not a MARCNode;
	 * read by the Correct action.
	 */
	private MARCNode m_selectedNode;

	private CorrectAction m_correctActn = new CorrectAction();
	private iiiaction m_searchActn = new SearchAction();
	private iiiaction m_closeActn = new CloseAction();

	private MarcInfoPanel(MARCFormatData file)
	{
		super(new BorderLayout());

		m_bDoAgain = false;
		m_File = file;
		m_tree = new JTree(createModel(m_File));
		// Under the web skin every tree cell asks for 100 pixels more width than the default
		// renderer computes.
		if (AppContext.isWebSkin())
		{
			m_tree.setCellRenderer(new DefaultTreeCellRenderer()
			{
				@Override
				public Dimension getPreferredSize() {
					Dimension size = super.getPreferredSize();
					size.width += 100;
					return size;
				}
			});
		}
		// The root node is hidden, so the category nodes appear as the top-level rows.
		m_tree.setRootVisible(false);
		m_tree.setScrollsOnExpand(true);
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addTreeSelectionListener(this);

		JScrollPane sp = new JScrollPane(m_tree);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		add(sp, BorderLayout.CENTER);

 		setBorder(BorderFactory.createEmptyBorder(30, 10, 10, 10));
	}

	private static MarcInfoPanel getInstance(RecordDocument doc)
	{
		RecordType rectype = doc.getRecordType();
		char marcType = FieldUtils.getMARCType(doc);

		m_sTitle = createTitle(rectype, marcType);
		MARCFormatData file = MARCFormatData.getInstance(rectype, marcType);
		// Format data is compared by identity, so the tree is rebuilt only when getInstance
		// returns a different MARCFormatData object.
		if (m_Instance == null || m_File == null || m_File != file)
		{
			m_Instance = new MarcInfoPanel(file);
		}

		return m_Instance;
	}

	private TreeModel createModel(MARCFormatData file)
	{
		// Only the first character is replaced per group, so a description starting with '2' looks
		// up the group key "2XX".
		StringBuffer keyBuf = new StringBuffer("0XX");
		MARCNode root = new MARCNode("MARC TAGS");

		CategoryNode category = null;
		MARCFormatData.MARCFormatDataField info;
		char first;
		String currentDesc = null;

		// Fields are grouped while consecutive entries share the first character of their
		// description; if that character reappears after a different one, a second category with
		// the same key is created.
		Iterator iter = file.getMARCFields().values().iterator();
		while (iter.hasNext())
		{
			info = (MARCFormatData.MARCFormatDataField)iter.next();
			first = info.getMARCDesc().charAt(0);
			if (currentDesc == null || currentDesc.charAt(0) != first)
			{
				if (category != null)
				{
					root.add(category);
				}
				keyBuf.setCharAt(0, first);
				// Reads through m_File, which the constructor sets to this same file before
				// building the model.
				currentDesc = m_File.getGroupDesc(keyBuf.toString());
				category = new CategoryNode(currentDesc);
			}
			category.add(new TagNode(info));
		}

		// The last open category is added here because the loop adds a category only when the next
		// one starts.
		if (category != null)
		{
			root.add(category);
		}

		return new DefaultTreeModel(root);
	}

	private static String createTitle(RecordType rectype, char cMARCType)
	{
		String sMARCType = "";
		// An unlisted MARC type leaves the type part empty, so the title starts with a space.
		switch (cMARCType)
		{
		case ' ':
			sMARCType = "MARC 21";
			break;
		case 'c':
			sMARCType = "Chinese MARC";
			break;
		case 'r':
			sMARCType = "Korean MARC";
			break;
		case 'u':
			sMARCType = "Uni-MARC";
			break;
		}
		return milstring.getInstance().format("%0 %1 tag information",
				sMARCType, rectype.getDisplay());
	}

	public static void showDialog(RecordEditor editor)
	{
		// Without a variable field at the caret there is no tag or record type to look up, so
		// nothing is shown.
		VarField fld = editor.getVarFieldAtCaret();
		if (fld == null)
		{
			return;
		}
		RecordDocument doc = fld.getRecordDocument();
		getInstance(doc).showDialog(editor, fld.getMARCTag());
	}

	/**
	 * Returns early for the same editor so the caret listener is never registered twice.
	 */
	private void setEditor(RecordEditor editor)
	{
		if (m_editor == editor)
		{
			return;
		}
		if (m_editor != null)
		{
			m_editor.removeCaretListener(this);
		}
		m_editor = editor;
		if (m_editor != null)
		{
			m_editor.addCaretListener(this);
		}
	}

	/**
	 * Runs one pass and, if the flag is still set, refreshes the browser and after a one-second
	 * pause on a background thread opens the dialog again on the event thread.
	 */
	private void showDialogLoop(final RecordEditor editor, int mtag)
	{
		showDialog(editor, mtag);

		if (m_bDoAgain)
		{
			AppContext.refreshBrowser(3, 1);

			new Thread()
			{
				public void run()
				{
					try
					{
						// let the table refresh itself before doing another
						// pass through this code
						Thread.sleep(1000);
						SwingUtilities.invokeLater
						(new Runnable()
						{
							public void run()
							{
								showDialog(editor);
							}
						});
					}
					catch(InterruptedException intex) {}
				}
			}.start();
		}
	}

	private void showDialog(RecordEditor editor, int mtag)
	{
		// Returns before attaching an editor when the format data has no fields.
		m_bDoAgain = false;
		if (m_File.getCount() < 1)
		{
			return;
		}

		// The editor and selection are updated before the visibility check, so a dialog that is
		// already open just moves to the new tag.
		setEditor(editor);
		expandNode(mtag);

		if (m_dialog != null && m_dialog.isVisible())
		{
			return;
		}
		// A fresh dialog is created each time the previous one is gone, which is why the window
		// listener and key binding are added again below.
		m_dialog = iiidialog.createDialog(this, editor.asComponent(),
				m_sTitle, false);

		m_dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				scrollToSelected();
				requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing the window detaches the editor so the panel stops listening to its
				// caret.
				setEditor(null);
			}
		});

		// Binds Escape on the dialog's root pane so it closes the dialog from any focused child.
		JComponent jc = m_dialog.getRootPane();
		InputMap inputMap = jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = jc.getActionMap();

		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"),
					"EscapeMarcInfoDialog");
		actionMap.put("EscapeMarcInfoDialog", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_dialog.setVisible(false);
				m_dialog.dispose();
			}
		});

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		setupActions(actionMgr);

		m_dialog.setSize(new Dimension(500,500));
		// The dialog is non-modal, so this call returns while the dialog stays open.
		m_dialog.show();
	}

	/**
	 * Scrolling to the last row first and then back to the selection leaves the selected row near
	 * the top of the viewport instead of at its bottom edge.
	 */
	private void scrollToSelected()
	{
		TreePath path = m_tree.getSelectionPath();
		int rc = m_tree.getRowCount();

		m_tree.scrollRowToVisible(rc - 1);
		m_tree.scrollPathToVisible(path);
	}

	/**
	 * Selects the tag node for mtag, else its category, else the first category; an empty tree
	 * selects nothing.
	 */
	private void expandNode(int mtag)
	{
		TreeNode root = (TreeNode)m_tree.getModel().getRoot();
		if (root.getChildCount() == 0)
		{
			return;
		}

		CategoryNode category = null;
		TagNode tag = null;
		int cnt = root.getChildCount();
		for (int i = 0; i < cnt; i++)
		{
			// Every root child is a CategoryNode because createModel adds only categories to the
			// root.
			CategoryNode cn = (CategoryNode)root.getChildAt(i);
			if (cn.matches(mtag))
			{
				category = cn;
				tag = category.findTag(mtag);
				break;
			}
		}

		MARCNode node;
		if (tag != null)
		{
			node = tag;
		}
		else if (category != null)
		{
			node = category;
		}
		else
		{
			node = (MARCNode)root.getChildAt(0);
		}

		TreePath path = new TreePath(node.getPath());
		m_tree.setSelectionPath(path);

		// Only a found tag is expanded, which shows its indicator and subfield nodes.
		if (node == tag)
		{
			m_tree.expandPath(path);
		}
	}

	private void collapseAll()
	{
		// Collapsing from the last row upward keeps the indexes of rows not yet visited unchanged.
		for (int i = m_tree.getRowCount() - 1; i >= 0; i--)
		{
			m_tree.collapseRow(i);
		}
	}

	public void requestFocus()
	{
		m_tree.requestFocus();
	}

	/**
	 * Moving the caret to another field can change whether the selected node applies, so Correct
	 * is re-evaluated.
	 */
	public void caretUpdate(CaretEvent e)
	{
		Object source = e.getSource();
		if (source instanceof RecordEditor)
		{
			RecordEditor editor = (RecordEditor)source;
			m_correctActn.updateEnabled(editor, m_selectedNode);
		}
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		MARCNode node = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null)
		{
			Object obj = path.getLastPathComponent();
			if (obj instanceof MARCNode)
			{
				node = (MARCNode)obj;
			}
		}
		m_selectedNode = node;
		m_correctActn.updateEnabled(m_editor, m_selectedNode);
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add("&Tools", m_correctActn, true);
		actionMgr.add("&Tools", m_searchActn, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_closeActn, true);
	}

	protected class SearchAction extends iiiaction
	{
		protected SearchAction()
		{
			super("searchInfo", "&Search", "Search", "Search",
					"browse.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			TreeSearchPanel p = TreeSearchPanel.getInstance();
			AppContext.hideBlackElement(".JDialog .TreeSearchPanel .BasicComboBoxEditor_BorderlessTextField div");
			p.showDialog(m_tree, MarcInfoPanel.this);
		}
	}

	protected class CloseAction extends iiiaction
	{
		protected CloseAction()
		{
			super("closeInfo", "&Close", "Close", "Close",
					"close_file.png");
			this.putValue(AbstractAction.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		}

		public void actionPerformed(ActionEvent e)
		{
			collapseAll();
			setEditor(null);
			m_dialog.dispose();
		}
	}

	protected class CorrectAction extends iiiaction
	{
		protected CorrectAction()
		{
			super("correctInfo", "Co&rrect", "Correct", "Correct",
					"correct.png");
		}

		/**
		 * Enables the action only when canCorrect passes for this editor and node.
		 */
		public void updateEnabled(RecordEditor editor, MARCNode node)
		{
			setEnabled(canCorrect(editor, node));
		}

		/**
		 * Requires an editor and a node, an editable editor, an editable MARCField at the caret,
		 * and a node that accepts that field.
		 */
		private boolean canCorrect(RecordEditor editor, MARCNode node)
		{
			if ((editor == null) || (node == null))
			{
				return false;
			}

			if (!editor.isEditable())
			{
				return false;
			}

			VarField fld = editor.getVarFieldAtCaret();
			if (!(fld instanceof MARCField) || !fld.isEditable())
			{
				return false;
			}

			return node.canCorrect((MARCField)fld);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Checks again because the caret or selection may have changed since the last enable
			// update.
			if (!canCorrect(m_editor, m_selectedNode))
			{
				return;
			}

			VarField fld = m_editor.getVarFieldAtCaret();
			if (fld instanceof MARCField)
			{
				m_selectedNode.correct((MARCField)fld);
			}
		}
	}

	/**
	 * Tree node base class whose children list is created on first add; canCorrect returns false,
	 * so the root and category nodes never correct.
	 */
	protected static class MARCNode implements TreeNode
	{
		/**
		 * Shared empty enumeration returned by children() while a node has no child list.
		 */
		public static final Enumeration EMPTY_ENUM = new Enumeration()
		{
			public boolean hasMoreElements() { return false; }
			public Object nextElement() {
				throw new NoSuchElementException("No more elements");
			}
		};

		private MARCNode m_parent;
		private Vector m_children;
		private String m_sDescription;

		protected MARCNode(String desc)
		{
			m_sDescription = desc;
		}

		public boolean canCorrect(MARCField fld)
		{
			return false;
		}

		public void correct(MARCField fld) {}

		public String getDescription()
		{
			return m_sDescription;
		}

		public String toString()
		{
			return getDescription();
		}

		public TreeNode getChildAt(int index)
		{
			if (m_children == null)
			{
				throw new ArrayIndexOutOfBoundsException("node has no children");
			}
			return (TreeNode)m_children.get(index);
		}

		public int getChildCount()
		{
			return (m_children != null) ? m_children.size() : 0;
		}

		public TreeNode getParent()
		{
			return m_parent;
		}

		private void setParent(MARCNode parent)
		{
			m_parent = parent;
		}

		/**
		 * Returns -1 when the node is not a direct child of this one.
		 */
		public int getIndex(TreeNode node)
		{
			if (node == null)
			{
				throw new IllegalArgumentException("argument is null");
			}

			if (!isLeaf() && node.getParent() == this)
			{
				return m_children.indexOf(node);
			}

			return -1;
		}

		public boolean getAllowsChildren()
		{
			return true;
		}

		public boolean isLeaf()
		{
			return getChildCount() == 0;
		}

		public Enumeration children()
		{
			return (m_children != null) ? m_children.elements() : EMPTY_ENUM;
		}

		/**
		 * Sets the child's parent before storing it so getPath and getIndex see the link.
		 */
		protected void add(MARCNode node)
		{
			node.setParent(this);
			if (m_children == null)
			{
				m_children = new Vector();
			}
			m_children.add(node);
		}

		public TreeNode[] getPath() {
			return getPathToRoot(this, 0);
		}

		/**
		 * Counts depth on the way up, allocates the array at the null parent and fills it from the
		 * end; for a tag under a category under the root, depth reaches 3 and the root, category
		 * and tag land at indexes 0, 1 and 2.
		 */
		protected TreeNode[] getPathToRoot(TreeNode node, int depth) {
			TreeNode[] nodeArray;

			if (node == null) {
				if (depth == 0)
					return null;
				nodeArray = new TreeNode[depth];
			}
			else {
				depth++;
				nodeArray = getPathToRoot(node.getParent(), depth);
				nodeArray[nodeArray.length - depth] = node;
			}
			return nodeArray;
		}
	}

	/**
	 * Category keyed by the first character of its group description, which therefore has to start
	 * with the tag's first digit.
	 */
	protected static class CategoryNode extends MARCNode
	{
		private char m_cFirstDigit;

		protected CategoryNode(String desc)
		{
			super(desc);
			m_cFirstDigit = desc.charAt(0);
		}

		public boolean matches(int mtag)
		{
			// Tags below 100 map to '0'; for example 245 gives '2' and 10 gives '0'.
			char first = (mtag < 100) ? '0' : String.valueOf(mtag).charAt(0);
			return m_cFirstDigit == first;
		}

		public TagNode findTag(int mtag)
		{
			if (!matches(mtag))
			{
				return null;
			}

			TagNode tag = null;
			int cnt = getChildCount();
			for (int i = 0; i < cnt; i++)
			{
				TreeNode node = getChildAt(i);
				if (node instanceof TagNode)
				{
					if (((TagNode)node).matches(mtag))
					{
						tag = (TagNode)node;
						break;
					}
				}
			}

			return tag;
		}
	}

	/**
	 * Tag node whose children are first-indicator values, then second-indicator values, then
	 * subfields, each in list order.
	 */
	protected static class TagNode extends MARCNode
	{
		private int m_nMARCTag;

		protected TagNode(MARCFormatData.MARCFormatDataField tagInfo)
		{
			super(tagInfo.getMARCDesc());

			m_nMARCTag = tagInfo.getMARCTag();

			List infos;
			int cnt;
			MARCFormatData.CharRangeDesc info;

			if ((infos = tagInfo.getIndicator1()) != null)
			{
				cnt = infos.size();
				for (int i = 0; i < cnt; i++)
				{
					info = (MARCFormatData.CharRangeDesc)infos.get(i);
					add(new IndicatorNode(info, true));
				}
			}

			if ((infos = tagInfo.getIndicator2()) != null)
			{
				cnt = infos.size();
				for (int i = 0; i < cnt; i++)
				{
					info = (MARCFormatData.CharRangeDesc)infos.get(i);
					add(new IndicatorNode(info, false));
				}
			}

			if ((infos = tagInfo.getSubfields()) != null)
			{
				cnt = infos.size();
				for (int i = 0; i < cnt; i++)
				{
					info = (MARCFormatData.CharRangeDesc)infos.get(i);
					add(new SubfieldNode(info));
				}
			}
		}

		public boolean matches(int mtag)
		{
			return m_nMARCTag == mtag;
		}

		public boolean canCorrect(MARCField fld)
		{
			return true;
		}

		public void correct(MARCField fld)
		{
			// Replaces the field's tag with this node's tag.
			FieldUtils.setMARCTag(fld, m_nMARCTag);
		}
	}

	protected static class IndicatorNode extends MARCNode
	{
		private boolean m_bFirst;
		private char m_cCorrect;

		protected IndicatorNode(MARCFormatData.CharRangeDesc info, boolean first)
		{
			super(info.getDesc());
			m_bFirst = first;

			CharacterRange charRange = info.getCharRange();
			// Correction character is the range's only character when the range is a singleton,
			// otherwise a space.
			m_cCorrect = charRange.isSingleton() ? charRange.first() : ' ';
		}

		public boolean canCorrect(MARCField fld)
		{
			return true;
		}

		public void correct(MARCField fld)
		{
			if (m_bFirst)
			{
				FieldUtils.setMARCIndicator1(fld, m_cCorrect);
			}
			else
			{
				FieldUtils.setMARCIndicator2(fld, m_cCorrect);
			}
		}
	}

	protected static class SubfieldNode extends MARCNode
	{
		private char m_cCorrect;

		protected SubfieldNode(MARCFormatData.CharRangeDesc info)
		{
			super(info.getDesc());

			CharacterRange charRange = info.getCharRange();
			m_cCorrect = charRange.isSingleton() ? charRange.first() : ' ';
		}

		/**
		 * Matches when the nearest TagNode ancestor has mtag; in the tree built here the parent is
		 * always that TagNode, so the first pass decides.
		 */
		public boolean matches(int mtag)
		{
			boolean match = false;
			TreeNode node = getParent();

			while (node != null)
			{
				if (node instanceof TagNode)
				{
					match = ((TagNode)node).matches(mtag);
					break;
				}
			}

			return match;
		}

		/**
		 * Applies only to a field with this node's tag that has at least one subfield with an
		 * invalid tag.
		 */
		public boolean canCorrect(MARCField fld)
		{
			if (!matches(fld.getMARCTag()))
			{
				return false;
			}
			return getInvalidSubfield(fld) != null;
		}

		public void correct(MARCField fld)
		{
			// Rewrites only the first invalid subfield tag, so repeated corrections step through
			// the invalid subfields one at a time.
			Subfield sfld = getInvalidSubfield(fld);
			if (sfld != null)
			{
				FieldUtils.setSubfieldTag(sfld, m_cCorrect);
			}
		}

		/**
		 * Returns the first Subfield whose tag element exists and is invalid, or null.
		 */
		private static Subfield getInvalidSubfield(MARCField fld)
		{
			Subfield sfld = null;
			ElementSpecIterator subfields = fld.iterator();
			if (subfields != null)
			{
				ElementSpec spec;
				Subfield sf;
				SubfieldTag tag;

				while (subfields.hasNext())
				{
					spec = subfields.next();
					if (spec instanceof Subfield)
					{
						sf = (Subfield)spec;
						tag = sf.getTagElement();
						if (tag != null && !tag.isValid())
						{
							sfld = sf;
							break;
						}
					}
				}
			}
			return sfld;
		}
	}
}
