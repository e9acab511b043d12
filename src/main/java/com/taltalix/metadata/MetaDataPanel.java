/*
 * Swing panel for viewing, editing, importing, exporting and saving the XML metadata attached to a
 * record. setRecord opens the record and picks its first metadata entry, and setMetaData then
 * rebuilds the XML model and hands it to the element tree, the Edit tab and the Source tab.
 * Selecting a tree node passes the selected element to the editor tab that is showing. The Save,
 * Create, Delete, Import and Export actions recompute their enabled state from the shared record
 * and metadata fields each time the metadata changes. Saving writes the metadata back and
 * regenerates the record fields derived from it; pack() must run before setRecord because
 * setRecord uses the brief display.
 */
package com.taltalix.metadata;

import com.taltalix.BrowserLauncher;
import com.taltalix.CardPanel;
import com.taltalix.EOFactory;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJFileChooser;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.editrecpanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitabbedpane;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.security.authfunc;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.traversable;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Owns the shared state: the open record, the metadata being edited, and the lazily built widgets
 * and actions that read them. It listens to metadata changes (ChangeListener), tree selection, and
 * the model's "editable" property, and takes part in panel traversal through enter, exit and quit.
 */
public class MetaDataPanel extends iiipanel 
	implements ChangeListener, TreeSelectionListener, PropertyChangeListener,
		traversable
{
	/**
	 * Card names for the tree panel: the XML tree, or a notice shown when the model reports it is
	 * too large to edit.
	 */
	private static final String TREE_CARD = "tree";
	private static final String LARGE_CARD = "large";
	private JPanel m_controlPanel;
	private CardPanel m_treePanel;
	private XMLTree m_tree;
	private iiitabbedpane m_tabPane;
	private EditorTab m_editorTab;
	private SourceTab m_sourceTab;
	private TransformTab m_transformTab;
	private BriefDisplay m_briefDisplay;
	/**
	 * Record opened by setRecord, either for reading or for writing; exit closes it and sets it
	 * back to null.
	 */
	private WorkRec.Parent m_record;
	/**
	 * Metadata entry currently shown; setMetaData is the only place that changes it, so listeners
	 * and actions stay in step.
	 */
	private MetaData m_metaData;
	/**
	 * Save action currently registered in the menus; a subclass can swap it through
	 * replaceSaveAction, and restoreSaveAction puts back m_saveMetadataActn.
	 */
	private NamedAction m_saveActn;
	/**
	 * Default metadata Save action, created once by getSaveAction and kept so restoreSaveAction
	 * can return to it.
	 */
	private NamedAction m_saveMetadataActn;
	private NamedAction m_createActn;
	private NamedAction m_deleteActn;
	private NamedAction m_importActn;
	private NamedAction m_exportActn;
	/**
	 * Set during field initialisation through the overridable createModifyPermission, then passed
	 * to every model built by getModel.
	 */
	private authfunc m_modifyPermission = createModifyPermission();
	/**
	 * Built lazily by getXMLFilter, and only on Windows; it is static, so all panels share one
	 * instance.
	 */
	private static FileFilter XML_FILTER = null;
	/**
	 * Parent folder of the file last chosen in chooseFile. It is static, so every panel's next
	 * file dialog starts from that folder.
	 */
	private static File LAST_DIR = null;
	
	/**
	 * TransformType is basically an enum for different transform types.
	 */
	public static class TransformType
	{
		/**
		 * Each constant holds a raw label; toString localizes it, and TransformTask compares
		 * constants by identity to pick the transform.
		 */
		public static final TransformType HTML = 
			new TransformType("HTML");
		public static final TransformType KEYWORD = 
			new TransformType("Advanced Search");
		public static final TransformType EDITOR = 
			new TransformType("Base Record");
		/**
		 * Default set offered in the XSL tab's combo box, in this order; subclasses can narrow it
		 * through getTransformTypes.
		 */
		private static final TransformType ALL_TYPES[] = {
			HTML, KEYWORD, EDITOR
		};
		
		private String im_sRaw;
		private String im_sDesc;
		
		private TransformType(String raw)
		{
			im_sRaw = raw;
		}
		
		/**
		 * Displays in comboboxes
		 */
		public String toString()
		{
			// Localized text is looked up on the first call only and then reused.
			if ( im_sDesc == null )
			{
				im_sDesc = milstring.getInstance().getString(im_sRaw);
			}
			return im_sDesc;
		}
		
	}
	
	/**
	 * Consructs a new MetaDataPanel.
	 */
	public MetaDataPanel()
	{
		super(new BorderLayout());
	}
	
	/**
	 * Provides the buttons at top (new, delete, import, export, etc.)
	 * Override this if you dont' want the buttons or want to change them.
	 * 
	 */
	protected JPanel getControlPanel()
	{
		// Built on first call and cached. Subclasses may override this to return null, and pack
		// then leaves the top area empty.
		if ( m_controlPanel == null )
		{
			JPanel p = new JPanel();
			
			p.add(new JButton(getCreateAction()));
			p.add(new JButton(getDeleteAction()));
			p.add(Box.createHorizontalStrut(10));
			p.add(new JButton(getImportAction()));
			p.add(new JButton(getExportAction()));
			
			m_controlPanel = p;
		}
		return m_controlPanel;
	}
	
	private CardPanel getTreePanel()
	{
		// Two cards share the space: the XML tree, and a centred notice. setMetaData picks the
		// card from model.isLarge().
		if ( m_treePanel == null )
		{
			m_treePanel = new CardPanel();
			m_treePanel.add(getTree(), TREE_CARD);
			
			JPanel largePanel = new JPanel(new BorderLayout());
			JLabel label = computil.getJLabel("File too large to edit.");
			label.setHorizontalAlignment(SwingConstants.CENTER);
			largePanel.add(label, BorderLayout.CENTER);
			
			m_treePanel.add(largePanel, LARGE_CARD);
		}
		return m_treePanel;
	}
	
	/**
	 * Returns the tree view of the XML structure.
	 */
	private XMLTree getTree()
	{
		// The panel registers itself as the tree's selection listener so that node clicks reach
		// valueChanged.
		if ( m_tree == null )
		{
			m_tree = new XMLTree();
			m_tree.addTreeSelectionListener(this);
		}
		return m_tree;
	}
	
	/**
	 * returns the briefdisplay for the record.
	 */
	protected BriefDisplay getBriefDisplay()
	{
		// Created with no record so the west area has content before setRecord runs. setRecord and
		// exit later call setRecord on this same instance directly.
		if ( m_briefDisplay == null )
		{
			m_briefDisplay = BriefDisplay.createBriefDisplay(BriefDisplay.METADATA);
			m_briefDisplay.startPanel();
			m_briefDisplay.setRecord((WorkRec.Parent)null, (WorkRec.Child)null, true);
			m_briefDisplay.portionSize();
		}
		return m_briefDisplay;
	}
	
	/**
	 * Returns the JTabbedPane for the various views of the XML
	 */
	private iiitabbedpane getTabbedPane()
	{
		// Tabs are added in the order Edit, Source, XSL, then any tabs from subclasses.
		// setMetaData and selectInitialNode reach the built-in tabs by their tabpanel names.
		if ( m_tabPane == null )
		{
			m_tabPane = new iiitabbedpane();
			milstring ms = milstring.getInstance();
			
			m_editorTab = new EditorTab();
			m_tabPane.addTab(ms.getString("Edit"), (String)null, m_editorTab);
			m_sourceTab = new SourceTab();
			m_tabPane.addTab(ms.getString("Source"), (String)null, m_sourceTab);
			m_transformTab = new TransformTab(getTransformTypes());
			m_tabPane.addTab(ms.getString("XSL"), (String)null, m_transformTab);
			
			addTabs(m_tabPane);
		}
		return m_tabPane;
	}
	
	/**
	 * Allows subclasses to add tabs to the tabbed pane.
	 */
	protected void addTabs(iiitabbedpane tabPane)
	{
	}
	
	/**
	 * Override to change the types of transforms in the XSL tab.
	 */
	protected TransformType[] getTransformTypes()
	{
		return TransformType.ALL_TYPES;
	}
	
	/**
	 * Returns true if metadata is enabled for the database.
	 */
	public static boolean isAvailable()
	{
		// Reads the "has_metadata" flag through EOFactory and treats a missing flag as false.
		return EOFactory.getEOBoolean("has_metadata", false);
	}
	
	/**
	 * Lays out the panel: buttons at the top, then the brief display above the tree on the left,
	 * and the tabs on the right. It must run before setRecord, which needs the brief display.
	 */
	public void pack()
	{
		// put the control panel at the top.
		JPanel controlPanel = getControlPanel();
		// getControlPanel may return null in subclasses, so the top area is optional.
		if ( controlPanel != null )
			add(controlPanel, BorderLayout.NORTH);
		
		// put the briefdisplay in the west
		JPanel p = new editrecpanel.ScrollablePanel(new BorderLayout());
		p.add(getBriefDisplay(), BorderLayout.CENTER);
		p.setBorder(BorderFactory.createEmptyBorder());
		JScrollPane briefScroll = new JScrollPane(p);
		briefScroll.setBorder(BorderFactory.createEmptyBorder());
		// Only vertical scrolling is allowed, so the brief display wraps to the width of the west
		// pane.
		briefScroll.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		iiisplitpane westSplitPane = 
			new iiisplitpane(
				JSplitPane.VERTICAL_SPLIT, true,
				briefScroll, new JScrollPane(getTreePanel()));
		westSplitPane.setBorder(BorderFactory.createEmptyBorder());
		westSplitPane.setDividerSize(5);
		// The brief display gets about 36% of any extra height and the tree gets the rest.
		westSplitPane.setResizeWeight(0.36);
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.setBorder(BorderFactory.createEmptyBorder());
		westPanel.add(westSplitPane);
				
		iiisplitpane splitPane =
			new iiisplitpane(
				JSplitPane.HORIZONTAL_SPLIT, true,
				westPanel, getTabbedPane());
		splitPane.setDividerSize(5);
		splitPane.setResizeWeight(0.23);
		
		// Subclasses can change the main splitter through createSplitPane.
		add(createSplitPane(westPanel, getTabbedPane()), BorderLayout.CENTER);
		
	}
	
	/**
	 * Override to change the splitter properties.
	 */
	protected iiisplitpane createSplitPane(Component c1, Component c2)
	{
		iiisplitpane splitPane =
			new iiisplitpane(
				JSplitPane.HORIZONTAL_SPLIT, true,
				c1, c2);
		splitPane.setDividerSize(5);
		// The left side gets 23% of any extra width when the window is resized.
		splitPane.setResizeWeight(0.23);
		return splitPane;
	}
	
	public boolean enter()
	{
		return true;
	}
	
	/**
	 * The selected tab can veto leaving, for example when its editor cannot stop editing.
	 * Otherwise the metadata is dropped, the brief display is cleared, and the record is closed
	 * and released.
	 */
	public boolean exit()
	{
		if ( m_tabPane != null )
		{
			tabpanel tp = m_tabPane.getTab(m_tabPane.getSelectedTab());
			if ( tp != null && !tp.exit() )
			{
				return false;
			}
		}
		
		setMetaData(null);
		
		if ( m_briefDisplay != null )
			m_briefDisplay.setRecord(null, null, true);
		if ( m_record != null )
		{
			m_record.close();
			m_record = null;
		}
		return true;
	}
	
	
	/**
	 * See if any changes in the current metadata,
	 * if so prompt the user for save/reset/cancel.
	 * Deselect the current metadata.
	 */
	public boolean quit()
	{
		// Save is enabled only when the record is writable, locked, and changed. Otherwise there
		// is nothing to ask, and the method goes straight to exit.
		if ( m_saveActn != null && m_saveActn.isEnabled() )
		{
			milstring ms = milstring.getInstance();

			milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(ms.getString("WARNING: Data has been changed.") + "  " +
					ms.getString("Do you want to save changes?"));
			dlg.setInitFocusButton(0);
			Integer response = (Integer) dlg.showDialog(this);

			// Yes runs the current Save action, No throws away the metadata changes, and Cancel
			// keeps the panel open by returning false. After Yes or No, exit still runs.
			if (response.equals(milmsgbox.YES_INT)) {
				// save changes and continue
				m_saveActn.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			} else if (response.equals(milmsgbox.NO_INT)) {
				// reset the modified metadata and continue.
				if ( m_metaData != null )
				{
					m_metaData.reset();
				}
				else
				{
					// With no metadata selected there is nothing to reset, so the first metadata
					// of the record is selected again instead.
					MetaData[] metaDatas = MetaData.getMetaDataList(m_record);
					setMetaData(metaDatas.length > 0 ? metaDatas[0] : null);
				}
			} else if (response.equals(milmsgbox.YNCANCEL_INT)) {
				// don't quit
				return false;
			}
		}

		return exit();
	}
	
	protected WorkRec.Parent getRecord()
	{
		return m_record;
	}
	
	public void setRecord(WorkRec.Parent rec, boolean edit)
	{
		// The current record must be released first. If its tabs refuse to exit, the new record is
		// not opened.
		if ( m_record != null && !exit() )
			return;
		
		// A null record leaves the panel empty once exit has cleared it.
		if ( rec == null )
		{
			return;
		}
		
		// The edit flag decides whether RecordManager opens the record for writing or only for
		// reading. Later checks for editability and saving also require the record to be locked.
		RecordOp op = (edit ? RecordOp.WRITE : RecordOp.READ);
		m_record = 
			(WorkRec.Parent)RecordManager.Utils.openRecord(
				this, rec.getRecordID(), op);
		
		m_briefDisplay.setRecord(m_record, (WorkRec.Child)null, true);
		m_briefDisplay.portionSize();
		
		MetaData[] metaDatas = MetaData.getMetaDataList(m_record);
		// Only the first metadata entry is shown, or none if the record has none.
		setMetaData(metaDatas.length > 0 ? metaDatas[0] : null);
	}
	
	private void setMetaData(MetaData metaData)
	{
		// Selecting the same object again does nothing, which avoids rebuilding the model, the
		// tree and the tabs.
		if ( m_metaData == metaData )
			return;
		
		// Change listeners move from the old metadata to the new one, so stateChanged only ever
		// reports on the metadata shown.
		if ( m_metaData != null )
			m_metaData.removeChangeListener(this);

		m_metaData = metaData;
		
		if ( m_metaData != null )
			m_metaData.addChangeListener(this);

		XMLEditorModel model = getModel();
		if ( model != null )
		{
			// Editing is allowed only for a record opened for writing and still locked.
			model.setEditable(
				m_record != null && 
					m_record.getOpcode() == RecordOp.WRITE && 
					m_record.isLocked(),
				user.getCurrentUser());
		}
		
		boolean isLarge = (model != null && model.isLarge());
		
		if ( m_tabPane != null )
		{
			boolean enable = (m_metaData != null);
			
			// A large model disables Edit and Source. Source and XSL also need metadata. Edit
			// stays enabled even when there is no metadata.
			m_tabPane.setEnabledAt(tabpanel.METADATA_EDIT, !isLarge);
			m_tabPane.setEnabledAt(tabpanel.METADATA_SOURCE, enable && !isLarge);
			m_tabPane.setEnabledAt(tabpanel.METADATA_HTML, enable);
			
			// Each new metadata selection starts on the Edit tab.
			m_tabPane.setSelectedTab(tabpanel.METADATA_EDIT, true);
		}
		
		getTreePanel().showCard(isLarge ? LARGE_CARD : TREE_CARD);
		
		getTree().setModel(model);
		
		if ( m_editorTab != null )
			m_editorTab.setModel(model);
		
		if ( m_sourceTab != null )
			m_sourceTab.setModel(model);
		
		// wait for tree to have layout, then select the initial node.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if ( isShowing() )
				{
					selectInitialNode();
				}
			}
		});
		
		updateSaveAction();
		updateCreateAction();
		updateImportAction();
		updateExportAction();
		updateDeleteAction();
		
		// Listeners get a CHANGED event for the record each time the selected metadata changes,
		// including when it is cleared.
		fireRecordEvent(new recordevent(this, recordevent.CHANGED, m_record));
	}
	
	protected void selectInitialNode()
	{
		XMLEditorModel model = getModel();
		if ( model != null )
		{
			// The model chooses the starting node, and a null choice leaves the selection as it
			// is.
			Node initialNode = model.getInitialNode();
			if ( initialNode != null )
				model.selectNode(initialNode);
			
			// only give focus to current tab if we're showing
			// (a different part of app is 'active')
			tabpanel tp = m_tabPane.getTab(m_tabPane.getSelectedTab());
			if ( tp != null && tp.isShowing() )
			{
				tp.requestFocus();
			}
		}
	}
	
	public void requestFocus()
	{
		super.requestFocus();
		tabpanel tp = m_tabPane.getTab(m_tabPane.getSelectedTab());
		if ( tp != null && tp.isShowing() )
		{
			tp.requestFocus();
		}
	}
	
	/**
	 * Builds a model from the current metadata and gives it the modify permission, the editable
	 * state and this panel as property listener. It returns null when there is no metadata or when
	 * parsing or model creation fails; the failure is only printed to standard error.
	 */
	protected XMLEditorModel getModel()
	{
		XMLEditorModel model = null;
		if ( m_metaData != null )
		{
			try {
				model = m_metaData.getModel();
				model.setPermission(getModifyPermission());
				model.setEditable(
					(m_record.getOpcode() == RecordOp.WRITE)
						&& m_record.isLocked(),
					user.getCurrentUser());
				model.addPropertyChangeListener(this);
			} catch (MetaData.ParseException e) {
				System.err.println(e);
				e.printStackTrace();
			} catch (XMLEditorModel.CreateException e) {
				System.err.println(e);
				e.printStackTrace();
			}
		}
		return model;
	}
	
	/**
	 * for the editable state.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only "editable" changes are handled here; they make the source editor editable or
		// read-only.
		if ( evt.getPropertyName().equals("editable") )
		{
			Object newValue = evt.getNewValue();
			if ( newValue instanceof Boolean )
			{
				m_sourceTab.getEditor().setEditable(((Boolean)newValue).booleanValue());
			}
		}
	}
	
	private Element getSelectedElement()
	{
		Element elem = null;
		TreePath path = getTree().getSelectionPath();
		if ( path != null )
		{
			// Returns the selected node if it is an element. Otherwise it walks up the parents to
			// the nearest element; a text node gives its enclosing element. DOM attribute nodes
			// have no parent, so an attribute selection gives null.
			Object o = path.getLastPathComponent();
			if ( o instanceof Element )
			{
				elem = (Element)o;
			}
			else if ( o instanceof Node )
			{
				Node node = (Node)o;
				while ( node != null )
				{
					if ( node instanceof Element )
					{
						elem = (Element)node;
						break;
					}
					node = node.getParentNode();
				}
			}
		}
		return elem;
	}
	
	private XMLEditor getCurrentEditor()
	{
		XMLEditor editor = null;
		if ( m_tabPane != null )
		{
			// Only tabs that implement XMLEditor count; the XSL tab and tabs added by subclasses
			// give null.
			tabpanel tab = m_tabPane.getTab(m_tabPane.getSelectedTab());
			if ( tab instanceof XMLEditor )
				editor = (XMLEditor)tab;
		}
		return editor;
	}
	
	public void stateChanged(ChangeEvent e)
	{
		// Any metadata edit can make saving possible, so the Save action state is recomputed.
		updateSaveAction();
	}
	
	public void valueChanged(TreeSelectionEvent e)
	{
		// Tree clicks only matter while the Edit or Source tab is showing.
		XMLEditor editor = getCurrentEditor();
		if ( editor == null )
			return;
		
		Element elem = null;
		TreePath path = e.getNewLeadSelectionPath();
		if ( path != null )
		{
			elem = getSelectedElement();
		}
		
		// old/new are same - probably cuz we messed with selection path.
		if ( elem == editor.getElement() )
		{
			return;
		}
		
		// If the editor cannot commit the pending edit, the tree goes back to the previous node so
		// the tree and the editor keep showing the same element.
		if ( !editor.stopEditing() )
		{
			// can't stop editing, back out! (only for changing from the old)
			Object source = e.getSource();
			if ( source instanceof JTree )
			{
				TreePath oldPath = e.getOldLeadSelectionPath();
				((JTree)source).setSelectionPath(oldPath);
			}
			return;
		}
		
		editor.setElement(elem);
	}
	
	/**
	 * Override to change modify permission.
	 */
	protected authfunc createModifyPermission()
	{
		// Subclasses may return a different permission; the value is read once, when the field is
		// initialised.
		return authfunc.getFunction(633);
	}
	/**
	 * Returns the permission required to edit metadata.
	 */
	private authfunc getModifyPermission()
	{
		return m_modifyPermission;
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		NamedAction actn;
		if ( (actn = getSaveAction()) != null )
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
		if ( (actn = getImportAction()) != null )
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, false);
		if ( (actn = getExportAction()) != null )
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, false);
	}
	
	public void removeActions(iiiactionmanager actionMgr)
	{
		if ( m_saveActn != null )
			actionMgr.remove(m_saveActn);
		if ( m_importActn != null )
			actionMgr.remove(m_importActn);
		if ( m_exportActn != null )
			actionMgr.remove(m_exportActn);
	}
	
	protected NamedAction getSaveAction()
	{
		if ( m_saveMetadataActn == null )
		{
			m_saveMetadataActn = createSaveAction();
		}
		// If a subclass has already installed its own action, that one is returned instead of the
		// default.
		if ( m_saveActn == null )
		{
			m_saveActn = m_saveMetadataActn;
			updateSaveAction();
		}
		
		return m_saveActn;
	}
	
	protected NamedAction createSaveAction()
	{
		return new SaveAction();
	}
	
	/**
	 * Lets a subclass show its own Save action, for example while one of its extra tabs is active.
	 * If the panel has an action manager, the action is also registered in the File menu.
	 */
	protected void replaceSaveAction(NamedAction actn)
	{
		m_saveActn = actn;
		if ( iiiactionmanager.hasManager(this) )
		{
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
		}
	}
	
	protected void restoreSaveAction()
	{
		// Does nothing if the default action is already the current one, so the menu is not
		// registered again.
		if ( m_saveActn != m_saveMetadataActn )
		{
			m_saveActn = m_saveMetadataActn;
			if ( iiiactionmanager.hasManager(this) )
			{
				iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
				actionMgr.add(iiiactionmanager.FILE_MENU, m_saveActn, true);
			}
		}
	}
	
	private void updateSaveAction()
	{
		if ( m_saveActn != null )
		{
			// Feeds the value that SaveAction.isEnabled computes back into setEnabled, so the
			// stored enabled flag follows the current record and metadata state.
			m_saveActn.setEnabled(m_saveActn.isEnabled());
		}
	}
	
	private class SaveAction extends iiiaction
	{
		protected SaveAction()
		{
			super( "Save", "&Save MetaData", "Save", "Save", "save_changes.png" );
			putValue( ACCELERATOR_KEY,
				KeyStroke.getKeyStroke( "ctrl S" ) );
		}
		/**
		 * Enabled only when the record is open for writing and locked, and either the record or
		 * the metadata has changed.
		 */
		public boolean isEnabled()
		{
			if ( m_record != null &&
				m_record.getOpcode() == RecordOp.WRITE &&
				m_record.isLocked() )
			{
				return (
						m_record.hasBeenChanged() ||
						(m_metaData != null && m_metaData.hasChanged())
						);
			}
			return false;
		}
		public void actionPerformed(ActionEvent e)
		{
			save();
		}
	}
	
	/**
	 * Takes the changed metadata and updates the record.
	 */
	private void save()
	{
		// Read-only or unlocked records are never written, even if this method is called directly.
		if ( m_record.getOpcode() != RecordOp.WRITE || !m_record.isLocked() )
			return;

		// When the metadata has been deleted there are no generated fields to rebuild, so only the
		// record's own changes are committed.
		if ( m_metaData == null )
		{
			// If there are no metadata (i.e. they deleted it)
			// just go ahead and commit the record.
			if ( m_record.hasBeenChanged() )
			{
				updateRecord(m_record);
			}
			return;
		}
		
		XMLEditor editor = getCurrentEditor();
		// Commits any edit still pending in the open editor, so it is included when the metadata
		// is saved.
		if ( editor != null )
			editor.stopEditing();
		if ( m_metaData.save() )
		{
			// delete field/transform specs if any of the transformFields
			// for the metadata.
			FieldSpec.Var.Matcher[] matchers = 
				m_metaData.getTransformFields();
			// Fields that matched the previous transform are removed before the new ones are
			// inserted. Without this step, each save would add another copy of the generated
			// fields.
			if ( matchers != null )
			{
				FieldSelector.VarFieldSelector selector = 
					FieldSelector.getVarFields(matchers);
				FieldUtils.removeFields(m_record, selector);
			}
			
			// merge/insert all the fieldspec generated 
			// from the transform.
			List fields = m_metaData.transformToFields();
			// Only FieldSpec.Var entries become record fields; other list items are skipped.
			Iterator i = fields.iterator();
			while ( i.hasNext() )
			{
				Object obj = i.next();
				if ( obj instanceof FieldSpec.Var )
				{
					VarField fld = 
						FieldUtils.insertField(
							m_record, (FieldSpec.Var)obj);
					if ( fld != null )
					{
						FieldUtils.updateSkipField(fld);
					}
				}
			}
			
			// The record is committed only when metadata.save() reports success.
			updateRecord(m_record);
		}
	}
	
	/**
	 * allows subclasses to update/commit the record in different ways.
	 */
	protected void updateRecord(WorkRec.Parent rec)
	{
		// LEAVEBUSY is passed to the record update, and a REPLACED event then tells listeners the
		// record was committed.
		RecordUtils.updateRecord(
			rec, RecordBusyState.LEAVEBUSY, this);
		
		fireRecordEvent(
			new recordevent(this, recordevent.REPLACED, rec));
	}
	
	private NamedAction getCreateAction()
	{
		if ( m_createActn == null )
		{
			m_createActn = new CreateAction();
		}
		return m_createActn;
	}
	
	private void updateCreateAction()
	{
		if ( m_createActn != null )
		{
			// New is offered only when the record has no metadata yet, and only to users holding
			// authorization 632. Import uses the same rule.
			m_createActn.setEnabled(
				m_metaData == null &&
				user.getCurrentUser().hasAuthorization(632));
		}
	}
	
	/**
	 * Recomputes the enabled state of all five actions, for example after the current user's
	 * rights change.
	 */
	public void setAuthorization()
	{
		updateSaveAction();
		updateCreateAction();
		updateImportAction();
		updateExportAction();
		updateDeleteAction();
	}
	
	private class CreateAction extends iiiaction
	{
		protected CreateAction()
		{
			super( "CreateMetaData", "&New", "New", "New");
			setEnabled(user.getCurrentUser().hasAuthorization(632));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			createMetaData();
		}
	}
	
	protected void createMetaData()
	{
		// Without an open record there is nothing to attach the new metadata to, so the request is
		// ignored.
		if (m_record != null )
		{
			String sType = chooseMetaDataType();
			if ( sType == null )
				return;
			
			// create a new metadata object
			MetaData metaData = 
				MetaData.addMetaData(m_record, sType);
			
			// put the new metadata in the record, start editing it.
			setMetaData(metaData);
		}
	}
	
	/**
	 * Pops a dialog to choose the type of the metadata.
	 */
	private String chooseMetaDataType()
	{
		String[] availTypes = XMLEditorKit.getAvailableTypes();
		String sType = null;
		// With exactly one type the dialog is skipped. With none, the method returns null, which
		// callers treat as a cancel.
		if ( availTypes.length == 1 )
		{
			sType = availTypes[0];
		}
		else if ( availTypes.length > 0 )
		{
			milmsgbox dlg = new milmsgbox("Choose Type", milmsgbox.PLAIN_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Choose type of metadata:"));
			JComboBox chooser = new SierraJComboBox(availTypes);
			dlg.addObjElement(chooser);
			dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");
			Integer response = (Integer)dlg.showDialog(this);
			// Any button other than OK, which is index 0, cancels.
			if ( response.intValue() != 0 )
				return null;
			Object item = chooser.getSelectedItem();
			if ( item != null )
				sType = item.toString();
		}
		
		return sType;
	}
	
	private NamedAction getDeleteAction()
	{
		if ( m_deleteActn == null )
		{
			m_deleteActn = new DeleteAction();
		}
		return m_deleteActn;
	}
	
	private void updateDeleteAction()
	{
		if ( m_deleteActn != null )
		{
			// Delete requires both an existing metadata entry and authorization 634.
			m_deleteActn.setEnabled(
				m_metaData != null &&
				user.getCurrentUser().hasAuthorization(634));
		}
	}
	
	private class DeleteAction extends iiiaction
	{
		protected DeleteAction()
		{
			super( "DeleteMetaData", "&Delete", "Delete", "Delete");
			setEnabled(m_metaData != null && user.getCurrentUser().hasAuthorization(634));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			deleteMetaData();
		}
	}
	
	private void deleteMetaData()
	{
		if ( m_record != null && m_metaData != null )
		{
			milmsgbox dlg = new milmsgbox("Delete Metadata", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Are you sure you want to delete metadata?"));
			Integer response = (Integer)dlg.showDialog(this);
			// Only Yes deletes. After deletion the record's document is notified and Save is
			// refreshed; a later save then goes through the branch for missing metadata and
			// commits the record if it has changed.
			if ( response.equals(milmsgbox.YES_INT) )
			{
				MetaData.removeMetaData(m_record, m_metaData);
				setMetaData(null);
				m_record.getDocument().fireStateChanged();
				updateSaveAction();
			}
		}
	}
	
	private NamedAction getImportAction()
	{
		if ( m_importActn == null )
		{
			m_importActn = new ImportAction();
		}
		return m_importActn;
	}
	
	private void updateImportAction()
	{
		if ( m_importActn != null )
		{
			m_importActn.setEnabled(
				m_metaData == null &&
				user.getCurrentUser().hasAuthorization(632));
		}
		
	}
	
	private class ImportAction extends iiiaction
	{
		protected ImportAction()
		{
			super( "ImportMetaData", "&Import", "Import", "Import");
			setEnabled(user.getCurrentUser().hasAuthorization(632));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			importMetaData();
		}
	}
	
	private void importMetaData()
	{
		// The file is chosen before the type, so cancelling either dialog leaves the record
		// unchanged.
		File inFile = chooseFile(false);
		if ( inFile != null )
		{
			MetaData metaData = null;
			try {
				String sType = chooseMetaDataType();
				if ( sType == null )
					return;
				metaData = MetaData.importMetaData(inFile, sType);
			} catch (MetaData.ParseException e) {
				milstring ms = milstring.getInstance();
				
				milmsgbox dlg = new milmsgbox("Import Error");
				// The parse error and the model-creation error are reported the same way: the file
				// name, then the exception message, then the cause's message when there is one.
				dlg.addMessage(ms.format("Could not import %0", inFile.getName()));
				Throwable cause = e.getCause();
				if ( cause != null )
				{
					dlg.addMessage(ms.format("%0 caused by:", e.getMessage()));
					dlg.addMessage(cause.getMessage());
				}
				else
				{
					dlg.addMessage(e.getMessage());
				}
				dlg.showDialog(this);
				
				e.printStackTrace(System.out);
				return;
			} catch (XMLEditorModel.CreateException e) {
				milstring ms = milstring.getInstance();
				
				milmsgbox dlg = new milmsgbox("Import Error");
				dlg.addMessage(ms.format("Could not import %0", inFile.getName()));
				Throwable cause = e.getCause();
				if ( cause != null )
				{
					dlg.addMessage(ms.format("%0 caused by:", e.getMessage()));
					dlg.addMessage(cause.getMessage());
				}
				else
				{
					dlg.addMessage(e.getMessage());
				}
				dlg.showDialog(this);
				
				e.printStackTrace(System.out);
				return;
			}
			
			// The parsed metadata is attached only if a record is still open.
			if ( metaData != null && m_record != null )
			{
				// put the new metadata in the record, start editing it.
				MetaData.addMetaData(m_record, metaData);
				setMetaData(metaData);
			}
		}
		
	}
	
	private NamedAction getExportAction()
	{
		if ( m_exportActn == null )
		{
			m_exportActn = new ExportAction();
			// The enabled state is set as soon as the action is created, so Export starts disabled
			// when there is no metadata.
			updateExportAction();
		}
		return m_exportActn;
	}
	
	private void updateExportAction()
	{
		if ( m_exportActn != null )
		{
			m_exportActn.setEnabled(m_metaData != null);
		}
	}
	
	private class ExportAction extends iiiaction
	{
		protected ExportAction()
		{
			super( "ExportMetaData", "&Export", "Export", "Export");
		}
		
		public void actionPerformed(ActionEvent e)
		{
			exportMetaData();
		}
	}
	
	private void exportMetaData()
	{
		// Exports the model built from the current metadata, so a parse failure is reported as "no
		// metadata".
		XMLEditorModel model = getModel();
		if ( model == null )
		{
			milmsgbox dlg = new milmsgbox("Error");
			dlg.addMessage(milstring.getInstance().getString("Record has no metadata."));
			dlg.showDialog(this);
			return;
		}
		
		File outFile = chooseFile(true);
		if ( outFile != null )
		{
			Writer writer = null;
			try {
				// Writes UTF-8 with an explicit XML declaration, then the document type, then the
				// document itself.
				writer = new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8");
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				model.writeDocumentType(writer);
				model.write(writer);
				writer.flush();
				writer.close();
				
			} catch (IOException e) {
				milmsgbox dlg = new milmsgbox("Error");
				dlg.addMessage(milstring.getInstance().getString("Could not export:"));
				dlg.addMessage(e.getMessage());
				dlg.showDialog(this);
				
				return;
			} finally {
				if ( writer != null )
				{
					try {
						writer.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Loops until the user picks a usable file or cancels, which returns null. Each rejected
	 * choice is offered again as the starting selection in the dialog.
	 */
	private File chooseFile(boolean bOutput)
	{
		JFileChooser chooser = new SierraJFileChooser();
		FileFilter xmlFilter = getXMLFilter();
		if ( xmlFilter != null )
			chooser.addChoosableFileFilter(xmlFilter);
		chooser.setMultiSelectionEnabled(false);
		milstring ms = milstring.getInstance();
		chooser.setDialogTitle(
			ms.getString(
				bOutput ? "Choose output file" : "Choose input file"
			));
		
		File file = null;
		while ( true )
		{
			int result;
			if ( file != null )
				chooser.setSelectedFile(file);
			else if ( LAST_DIR != null )
				chooser.setSelectedFile(LAST_DIR);

			result = 
				( bOutput
					? chooser.showSaveDialog(this)
					: chooser.showOpenDialog(this)
				);
			
			if ( result != JFileChooser.APPROVE_OPTION )
				return null;
			
			file = chooser.getSelectedFile();
			// Remembered for every panel, because LAST_DIR is static.
			LAST_DIR = file.getParentFile();
			
			if ( bOutput )
			{
				// The extension is added only when the XML filter is in use. For example, "notes"
				// becomes "notes.xml", while "notes.xml" stays unchanged.
				if ( xmlFilter != null &&
					chooser.getFileFilter() == xmlFilter &&
					!file.getName().endsWith(".xml") )
				{
					file = new File(file.getParent(), file.getName() + ".xml");
				}
				
				if ( file.exists() )
				{
					milmsgbox dlg = new milmsgbox("Overwrite file?", milmsgbox.YESORNO_DIALOG);
					dlg.addMessage(ms.getString("File exists."));
					dlg.addMessage(ms.getString("Overwrite file?"));
					Integer response = (Integer)dlg.showDialog(this);
					// A response of 0 means Yes; any other answer goes back to the dialog.
					if ( response.intValue() != 0 )
					{
						continue;
					}
					if ( !file.canWrite() )
					{
						dlg = new milmsgbox("Error");
						dlg.addMessage(ms.getString("Cannot write to file."));
						dlg.addMessage(ms.getString("Please choose another file."));
						dlg.showDialog(this);
						continue;
					}
				}
			}
			else
			{
				if ( !file.canRead() )
				{
					milmsgbox dlg = new milmsgbox("Error");
					dlg.addMessage(ms.getString("Cannot read file."));
					dlg.addMessage(ms.getString("Please choose another file."));
					dlg.showDialog(this);
					continue;
				}
			}
			break;
		}
		return file;
	}
	
	private FileFilter getXMLFilter()
	{
		// On systems other than Windows no filter is offered, so chooseFile also never appends
		// ".xml" there.
		if ( !System.getProperty("os.name").startsWith("Windows") )
			return null;
		// The lock makes sure only one shared filter is created, even with several panels.
		synchronized (getClass())
		{
			if ( XML_FILTER == null )
			{
				XML_FILTER = new FileFilter() {
					public boolean accept(File file)
					{
						// Folders must be accepted, or the user could not navigate into them.
						if ( file.isDirectory() )
							return true;
						return file.getName().endsWith(".xml");
					}
					public String getDescription()
					{
						return 
							milstring.getInstance().getString("MetaData Files (*.xml)");
					}
				};
			}
		}
		return XML_FILTER;
		
	}
	
	//
	// TABS
	//

	// ELEMENT EDITOR TAB
	private class EditorTab extends tabpanel
		implements XMLEditor
	{
		/**
		 * Created on first entry to the tab. Until then setModel only stores the model in m_model.
		 */
		private ElementView m_editor;
		private XMLEditorModel m_model;
		
		private EditorTab()
		{
			super();
			setLayout(new BorderLayout());
		}

		/**
		 * returns the name for the tab.
		 */
		public tabpanel.Name getTabName()
		{
			return tabpanel.METADATA_EDIT;
		}
		
		public boolean enter()
		{
			// The editor is added on first entry only; later entries just show the element
			// currently selected in the tree.
			if ( getComponentCount() == 0 )
			{
				add(getEditor(), BorderLayout.CENTER);
			}
			setElement(getSelectedElement());
			return true;
		}
		
		public boolean exit()
		{
			// Leaving the tab is refused when the pending edit cannot be committed.
			return stopEditing();
		}
		
		public void requestFocus()
		{
			getEditor().requestFocus();
		}
		
		public Element getElement()
		{
			return (m_editor != null ? m_editor.getElement() : null);
		}
		
		public void setElement(Element elem)
		{
			getEditor().setElement(elem);
		}
		
		public void setModel(XMLEditorModel model)
		{
			m_model = model;
			if ( m_editor != null )
			{
				m_editor.setModel(model);
			}
		}
		
		public boolean stopEditing()
		{
			// A tab whose editor was never built has nothing pending, so it can always stop.
			return (m_editor == null || m_editor.stopEditing());
		}
		
		private ElementView getEditor()
		{
			if ( m_editor == null )
			{
				m_editor = new ElementView();
				m_editor.pack();
				// Applies a model that setModel stored before the editor existed.
				m_editor.setModel(m_model);
			}
			return m_editor;
		}
	}
	
	//////////////////////////////
	//
	// SOURCE TAB
	//
	private class SourceTab extends tabpanel
		implements XMLEditor
	{
		private SourceEditor m_editor;
		private XMLEditorModel m_model;
			
		private SourceTab()
		{
			super();
			setLayout(new BorderLayout());
		}
		
		/**
		 * returns the name for the tab.
		 */
		public tabpanel.Name getTabName()
		{
			return tabpanel.METADATA_SOURCE;
		}
		
		public boolean enter()
		{
			if ( getComponentCount() == 0 )
			{
				add(getEditor(), BorderLayout.CENTER);
			}
			// Loading an element into the source view can be slow, so the cursor shows busy while
			// it happens.
			busyCursor();
			setElement(getSelectedElement());
			unbusyCursor();
			return true;
		}
		
		public boolean exit()
		{
			return stopEditing();
		}
		
		public Element getElement()
		{
			return (m_editor != null ? m_editor.getElement() : null);
		}
		
		public void setElement(Element elem)
		{
			getEditor().setElement(elem);
		}
		
		public void setModel(XMLEditorModel model)
		{
			m_model = model;
			if ( m_editor != null )
			{
				m_editor.setModel(model);
			}
		}
		
		public boolean stopEditing()
		{
			return ( m_editor == null || m_editor.stopEditing() );
		}
		
		private SourceEditor getEditor()
		{
			if ( m_editor == null )
			{
				// The stored model is passed to the constructor, because the editor is built
				// lazily.
				m_editor = new SourceEditor(m_model);
				m_editor.pack();
			}
			return m_editor;
		}
		
	}
	
	//
	// TRANSFORM TAB
	//
	private class TransformTab extends tabpanel
		implements ActionListener
	{
		private JEditorPane m_viewer;
		private JComboBox m_xslChooser;
		private JButton m_applyBtn;
		private Vector m_transformTypes;
		
		private TransformTab(TransformType[] transformTypes)
		{
			super();
			setLayout(new BorderLayout());
			// Copied into a Vector because the combo box is built from one.
			m_transformTypes = new Vector(transformTypes.length);
			for ( int i = 0; i < transformTypes.length; ++i )
			{
				m_transformTypes.add(transformTypes[i]);
			}
		}
		
		/**
		 * returns the name for the tab.
		 */
		public tabpanel.Name getTabName()
		{
			return tabpanel.METADATA_HTML;
		}
		
		public boolean enter()
		{
			pack();
			return true;
		}
		
		public void pack()
		{
			// Builds its widgets only once, on the first entry.
			if ( getComponentCount() > 0 )
				return;
			
			JPanel p = new JPanel();
			m_xslChooser = new SierraJComboBox(m_transformTypes);
			
			p.add(m_xslChooser);
			
			m_applyBtn = computil.getJButton("&Apply");
			m_applyBtn.addActionListener(this);
			p.add(m_applyBtn);
			
			p.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			
			JPanel p2 = new JPanel(new BorderLayout());
			p2.add(p, BorderLayout.BEFORE_LINE_BEGINS);
			
			add(p2, BorderLayout.NORTH);
			
			add(new JScrollPane(getViewer()), BorderLayout.CENTER);
		}
		
		public boolean exit()
		{
			// Leaving clears the output, so old results are not shown for different metadata.
			if ( m_viewer != null )
			{
				m_viewer.setText("");
				m_viewer.setCaretPosition(0);
			}
			return true;
		}
		
		private JEditorPane getViewer()
		{
			if ( m_viewer == null )
			{
				m_viewer = new JEditorPane();
				m_viewer.setEditable(false);
				m_viewer.setContentType("text/html");
				m_viewer.addHyperlinkListener(new HyperlinkListener() {
					public void hyperlinkUpdate(HyperlinkEvent e)
					{
						HyperlinkEvent.EventType type = e.getEventType();
						if ( type == HyperlinkEvent.EventType.ACTIVATED )
						{
							try {
								URL url = e.getURL();
								if ( url != null )
								{
									BrowserLauncher.openURL(url.toString());
								}
								else
								{
									String anchor = e.getDescription();
									// Links without a URL are treated as in-page anchors: "#top"
									// scrolls to "top". A bare "#" is ignored.
									if ( anchor != null && anchor.length() > 1 && anchor.charAt(0) == '#' )
									{
										m_viewer.scrollToReference(anchor.substring(1));
									}
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				});
			}
			
			return m_viewer;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			JEditorPane viewer = getViewer();
			// With no metadata selected, Apply just clears the viewer.
			if ( m_metaData == null )
			{
				viewer.setText("");
				viewer.setCaretPosition(0);
				return;
			}
			
			TransformType type = (TransformType)m_xslChooser.getSelectedItem();
			TransformTask task = new TransformTask(type);
			ProgressDialog dlg = null;
			Window w = SwingUtilities.getWindowAncestor(MetaDataPanel.this);
			// A progress dialog is used only when the panel sits inside a Frame or a Dialog.
			// Otherwise the task runs directly on this thread.
			if ( w instanceof Frame )
			{
				dlg = new ProgressDialog((Frame)w, "Applying Transform", false);
			}
			else if ( w instanceof Dialog )
			{
				dlg = new ProgressDialog((Dialog)w, "Applying Transform", false);
			}
			
			if ( dlg != null )
			{
				dlg.setIndeterminate(true);
				dlg.setTask(task);
				dlg.pack();
				dlg.getValue();
			}
			else
			{
				task.doTask();
				task.finishTask();
			}
			String output = task.getOutput();
			viewer.setText(output);
			viewer.setCaretPosition(0);
		}
		
		private class TransformTask extends ProgressDialog.Task
		{
			private JLabel im_label;
			private TransformType im_transformType;
			private StringBuffer im_buf;
		
			private TransformTask(TransformType transformType)
			{
				im_transformType = transformType;
				im_buf = new StringBuffer();
			}
			
			public String getOutput()
			{
				return im_buf.toString();
			}
			
			public Component getComponent()
			{
				if ( im_label == null )
				{
					im_label = computil.getJLabel("Applying transform...");
				}
				return im_label;
			}
			
			public void doTask()
			{
				List output = null;
				// Each branch fills a list of output lines and sets the viewer's content type to
				// match.
				if ( im_transformType == TransformType.HTML )
				{
					output =
						m_metaData.transformToHTML();
					m_viewer.setContentType("text/html");
				}
				else if ( im_transformType == TransformType.EDITOR )
				{
					// Each FieldSpec.Var becomes one line: the tag, then for MARC fields the tag
					// string and both indicators, then the content. A zero indicator is shown as a
					// space, so indicators '1' and 0 print as "1 ".
					output = m_metaData.transformToFields();
					int cnt = output.size();
					for ( int i = 0; i < cnt; ++i )
					{
						Object obj = output.get(i);
						if ( obj instanceof FieldSpec.Var )
						{
							// im_buf is reused as scratch space for each line; it is cleared again
							// before the final output is built.
							im_buf.setLength(0);
							FieldSpec.Var fld = (FieldSpec.Var)obj;
							im_buf.append(fld.getTag());
							if ( fld.isMARC() )
							{
								im_buf.append(FieldUtils.getMARCTagStr(fld.getMARCTag()));
								char c = fld.getMARCIndicator1();
								im_buf.append(c == 0 ? ' ' : c);
								c = fld.getMARCIndicator2();
								im_buf.append(c == 0 ? ' ' : c);
							}
							im_buf.append(fld.getContent());
							output.set(i, im_buf.toString());
						}
					}
					m_viewer.setContentType("text");
				}
				else if ( im_transformType == TransformType.KEYWORD )
				{
					output = m_metaData.transformToKeyword();
					m_viewer.setContentType("text");
				}
				else
				{
					output = Collections.singletonList("Invalid Transform");
				}
				// Joins the lines with a newline after each one. Lines beginning with "<meta", in
				// any letter case, are left out.
				im_buf.setLength(0);
				Iterator i = output.iterator();
				while ( i.hasNext() )
				{
					Object obj = i.next();
					if ( obj instanceof String &&
						((String)obj).toLowerCase().startsWith("<meta") )
					{
						continue;
					}
					im_buf.append(obj);
					im_buf.append('\n');
				}

			}
			
			public int getMaximumValue()
			{
				// The task reports no real progress bound, and the dialog it runs in is set to
				// indeterminate.
				return Integer.MAX_VALUE;
			}
			
			public void finishTask()
			{
			}
			
		}
		
	}

}
