/*
 * Lets a user manage the digital media sets attached to a bibliographic record. It opens the
 * record for writing, builds a tree with one set per field found under the configured tag, and
 * shows the selected node in a card-based preview: image, text, launcher, set description, buttons
 * or an icon grid. Tree selection drives loading, preview, tool menus and the status bar, while
 * popup ids and button actions lead to import, scan, link, edit, thumbnail, attachment and delete
 * operations. Decoded icons are cached in a map keyed by tree user objects, and removed sets are
 * queued in a list; the save task and the icon grid read these. setRecord must run before
 * record-dependent actions, and exit closes the record and empties both collections.
 */
package com.taltalix.media;

import com.taltalix.ProgressDialog;
import com.taltalix.SierraJComboBox;
import com.taltalix.TextEditorPane;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.computil;
import com.taltalix.editoptions;
import com.taltalix.editrecpanel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.flddisp;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiimenu;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.media.scanner.ScannerUtilities;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.resources.MessageKey;
import com.taltalix.statusbar;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.VarField;
import com.taltalix.traversable;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Wires the browse tree, the preview area and the brief record display together, and reacts to
 * tree selections, popup menu ids, and events from the description panel and the new-object
 * helper.
 */
public class DigiManagerPanel extends DigiManagerPanelBase implements traversable, iiieventlistener
{
	private final BriefDisplay m_BibInfo;
	private final I_PreviewPanel m_Preview;
	private final I_BrowsePanel m_Browse;
	/**
	 * Gathers files or URLs for new objects and reports the created objects back as a
	 * DigiObjsDoneEvent, which processiiievent handles because the constructor registers this
	 * panel as its listener.
	 */
	private final NewDigiObj m_NewDigiObj;

	/**
	 * Working copy opened for writing. It is null until setRecord opens one and becomes null again
	 * after exit.
	 */
	private WorkRec m_Record = null;
	/**
	 * Maps a tree user object (an object or a thumbnail) to its decoded icon. Entries are added
	 * when a node is viewed or edited and when a thumbnail is made, and removed when objects or
	 * sets are deleted. The map is passed to the save task and flushed by quit.
	 */
	private final Map<Object,ImageIcon> m_hImages = new HashMap<>();
	/**
	 * Sets removed by the user, kept here so the save task receives them after their nodes have
	 * left the tree.
	 */
	private final List<DigiField> m_vDeleted = new ArrayList<>();
	/**
	 * When true, exit ends the process instead of clearing the panel; nothing shown here sets it.
	 */
	private boolean m_bIsApplication = false;
	/**
	 * Only an existing, not new, bib record can be viewed. A user holding authorization 601 may
	 * view it whether or not it is locked. Any other user needs the record locked plus one of 602,
	 * 603 or 604. Example: on a locked bib record a user with only 602 gets true; the same user on
	 * an unlocked record gets false. Null and non-bib records give false.
	 */
	public static boolean canView(WorkRec rec)
	{
		if (rec == null)
		{
			return false;
		}

		if (rec.getRecordType() == RecordType.BIB && !RecordUtils.isNewRecord(rec))
		{
			user theUser = user.getCurrentUser();
			if (theUser.hasAuthorization(601))
			{
				return true;
			}
			if (!rec.isLocked())
			{
				return false;
			}
			return theUser.hasAuthorization(603) || theUser.hasAuthorization(602) || theUser.hasAuthorization(604);
		}
		else
		{
			return false;
		}
	}

	/**
	 * True if any of the media functions is licensed.
	 */
	public static boolean isAvailable()
	{
		return DigiManagerPanelOptions.isAvailable();
	}

	/**
	 * The article tag option: one type character followed by the MARC tag of the digital fields.
	 */
	public static String getArticleTagEO()
	{
		return DigiManagerPanelOptions.getArticleTagEO();
	}

	/**
	 * Options are loaded before any child panel is built. The brief display starts with no record
	 * until setRecord fills it.
	 */
	public DigiManagerPanel() {
		super();
		DigiManagerPanelOptions.loadOptions();
		m_Preview = new I_PreviewPanel();
		m_Browse = new I_BrowsePanel();

		m_BibInfo = BriefDisplay.createBriefDisplay(BriefDisplay.MEDIA);
		m_BibInfo.startPanel();
		m_BibInfo.setRecord(null, null, true);
		m_BibInfo.portionSize();
		m_NewDigiObj = new NewDigiObj(this);
		// Registered so that objects created by the helper come back through processiiievent and
		// are inserted into the selected set.
		m_NewDigiObj.addIIIEventListener(this);

		setupPopupmenu();

		// The two factors are inverses (1.25 × 0.8 = 1.0), so one step in and one step out restore
		// the previous zoom.
		setupInputMap(new ZoomAction(1.25f), new ZoomAction(0.8f));

		pack();
	}

	/**
	 * Adds one row per variable field that matches each brief-display spec, in spec order and then
	 * field order. Each row is a two-element Vector holding the field label and the cleaned field
	 * text. The description print event uses this after the centered title line.
	 */
	private static void addBibPrintData(List prtData, BibRecord record) {
		editoptions editOp = editoptions.sharedInstance();
		List<FieldSpec.Var> specs = editOp.getBriefMixDisplay(RecordType.BIB);
		for (FieldSpec.Var spec: specs)
		{
			List<VarField> fields = FieldUtils.getVarFields(record, spec);

			for (VarField fld : fields)
			{
				Vector<String> v = new Vector<String>();
				v.addElement(fld.getLabel());
				v.addElement(flddisp.clean(fld));
				prtData.add(v);
			}
		}
	}

	/**
	 * Gives the base class the tree held by the browse panel.
	 */
	@Override
	DigiManagerTree getDigiManagerTree()
	{
		return m_Browse.getTree();
	}

	/**
	 * Any open record is released first through exit, which also clears the cache, the deletion
	 * list and the registered actions. The new record is then opened for writing. If it cannot be
	 * opened, the tree stays empty and the method stops. The argument must be non-null. Existing
	 * fields are read from the passed record, not from the working copy.
	 */
	public void setRecord(BibRecord record)
	{
		if (m_Record != null)
		{
			exit();
		}

		m_Record = WorkRec.getRecord(this, record.getRecordID(), WorkRec.Op.WRITE);
		m_Browse.clearTree();
		if (m_Record == null)
		{
			return;
		}

		// Without the lock the panel is read-only: the user is warned and create, edit and delete
		// are switched off, but existing sets are still listed.
		if (!m_Record.isLocked())
		{
			doWarning(m_String.getString("Record is Busy"));
			disableCreateEditDelete();
		}
		else
		{
			setAuthorization();
		}

		// add existing digital field(s) to the tree
		FieldSelector.MARCFieldSelector selector = FieldSelector.getMARCFields(
				DigiManagerPanelOptions.getArticleTagEO().substring(1));

		for (Object mf : selector.getMARCFields(record))
		{
			addDigiField((MARCField) mf);
		}

		m_BibInfo.setRecord(record, null, true);
		m_BibInfo.portionSize();

		// Selects the first set and registers actions only after the tree and the brief display
		// are filled.
		enter();
	}

	/**
	 * Builds "W x H sizeKB  Z%". For example, an 800×600 icon, 204800 bytes and zoom 1.5 give "800
	 * x 600 200KB  150%". Kilobytes use integer division, so 500 bytes show as 0KB. A size of 0 or
	 * less leaves the size part out. The zoom is rounded by adding 0.5, so 0.8 gives 80%. A null
	 * icon gives an empty string.
	 */
	private String getImageInfo(ImageIcon img, long lSize)
	{
		if (img != null)
		{
			StringBuilder sb = new StringBuilder();

			sb.append(img.getIconWidth()).append(" x ").append(img.getIconHeight()).append(" ");
			if (lSize > 0)
				sb.append(String.valueOf(lSize/1024)).append("KB ");
			sb.append(" ").append((int)(m_Preview.getZoomFactor()*100f+.5)).append("%");
			return sb.toString();
		}

		return "";
	}

	/**
	 * Updates the image info in the status bar
	 */
	@Override
	public boolean updateStatusBar()
	{
		StringBuilder sb = new StringBuilder();

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_Browse.getTree().getLastSelectedPathComponent();
		if (node == null)
		{
			statusbar.getStatusBar(this).setMessageTray(null);
			return true;
		}

		Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof DigiObj)
		{
			DigiObj digiObj = (DigiObj)nodeInfo;
			if (digiObj.getType().isImage())
			{
				// File.length returns 0 for a file that does not exist, and getImageInfo then
				// leaves out the size part.
				long lSize = new File(digiObj.getURL().getPath()).length();

				sb.append(getImageInfo(m_Preview.getImageIcon(), lSize));
				if (digiObj.getType().isTiff())
				{
					sb.append(" ");
					// TIFF objects are read as ImageObj to get their resolution.
					sb.append(m_String.format("(%0 dpi)", Integer.valueOf((((ImageObj)digiObj).getRes()))));
				}
			}
		}
		else if (nodeInfo instanceof DigiField.I_Thumbnail)
		{
			DigiField.I_Thumbnail thumbAttachment = (DigiField.I_Thumbnail)nodeInfo;
			if (thumbAttachment.getURL() != null)
			{
				sb.append(" URL = ").append(thumbAttachment.getURL().toString());
			}
			else
			{
				sb.append(getImageInfo(m_Preview.getImageIcon(), 0));
			}
		}

		statusbar.getStatusBar(this).setMessageTray(sb.toString());

		return true;
	}

	/**
	 * The left column is a vertical split with the scrollable brief display above the tree, which
	 * gets 36% of the extra height. The whole panel is a horizontal split that gives the left
	 * column 43% of the extra width and the preview the rest.
	 */
	@Override
	public void pack()
	{
		setLayout(new BorderLayout());

		JPanel p = new editrecpanel.ScrollablePanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder());
		p.add(m_BibInfo);
		JScrollPane bibScroll = new JScrollPane(p);
		bibScroll.setBorder(BorderFactory.createEmptyBorder());
		bibScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		com.taltalix.iiisplitpane westSplitPane =
		new com.taltalix.iiisplitpane(
			JSplitPane.VERTICAL_SPLIT,
			true,
			bibScroll,
			m_Browse);
		westSplitPane.setBorder(BorderFactory.createEmptyBorder());
		westSplitPane.setDividerSize(5);
		westSplitPane.setResizeWeight(.36);

		JPanel westSplitPanel = new JPanel(new BorderLayout());
		westSplitPanel.setBorder(BorderFactory.createEmptyBorder());
		westSplitPanel.add(westSplitPane);

		com.taltalix.iiisplitpane splitPane =
			new com.taltalix.iiisplitpane(
				JSplitPane.HORIZONTAL_SPLIT,
				true,
				westSplitPanel,
				m_Preview);
		splitPane.setDividerSize(5);
		splitPane.setResizeWeight(.43);

		add(splitPane);
	}

	/**
	 * Prefers the second row when the tree has more than one row, so the first entry under the top
	 * row gets shown. The selection fires valueChanged, which fills the preview. An
	 * IllegalArgumentException from the action manager is printed and ignored, and the method
	 * still returns true.
	 */
	@Override
	public boolean enter()
	{
		DigiManagerTree tree = m_Browse.getTree();
		tree.requestFocus();
		if( tree.getRowCount() > 1 )
		{
			tree.setSelectionRow(1);
		}
		else
		{
			tree.setSelectionRow(0);
		}

		try
		{
			setupActions( iiiactionmanager.getManager(this));
		}
		catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }

		return true;
	}

	/**
	 * Unsaved changes are not saved here; quit handles that prompt. setImage(null) does not mark
	 * the record dirty, because the save flag only changes for a non-null icon. The record is
	 * closed and the field nulled, so a second call skips the close. The method returns true
	 * unless the application-mode branch has ended the process.
	 */
	@Override
	public boolean exit()
	{
		if (m_bIsApplication)
		{
			System.exit(0);
		}

		m_Preview.setImage(null);
		m_hImages.clear();
		m_vDeleted.clear();

		if (m_Record != null)
		{
			m_Record.close();
			m_Record = null;
		}

		try
		{
			removeActions( iiiactionmanager.getManager(this));
		}
		catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }

		return true;
	}

	/**
	 * Asks the user first when there are unsaved changes. Yes saves and abandons the quit if the
	 * save fails. Cancel abandons the quit. No goes on without saving. The cache is then flushed
	 * and the record reloaded, so an open record is required.
	 */
	public boolean quit()
	{
		if (isSaveActionEnabled())
		{
			milmsgbox msgbox = new milmsgbox(new MessageKey("WARNING"), milmsgbox.YESNOCL_DIALOG);
			msgbox.addMessageRaw(m_String.getString("WARNING: Record has been changed.") + "  " +
					m_String.getString("Do you want to save changes?"));
			msgbox.setInitFocusButton(0);
			// Only YES and the cancel value are tested; any other answer, such as No, falls
			// through to the flush.
			Integer result = (Integer) msgbox.showDialog(this);
			if (result.equals(milmsgbox.YES_INT))
			{
				if (!doSave())
				{
					return false;
				}
			}
			else if (result.equals(milmsgbox.YNCANCEL_INT))
			{
				return false;
			}
		}

		DigiManagerPanelSaveTask.cacheFlushToDisk(m_hImages);

		m_Record.load(true);

		return true;
	}

	/**
	 * The preview prints whichever of its description, text or image views applies. The method
	 * returns true.
	 */
	@Override
	public boolean print()
	{
		m_Preview.print();

		return true;
	}

	/**
	 * Only the tree is enabled or disabled; the panel's own enabled state is left unchanged.
	 */
	@Override
	public void setEnabled(boolean bEnabled)
	{
		m_Browse.getTree().setEnabled(bEnabled);
	}

	private void addDigiField(MARCField field)
	{
		logger.info("adding a field");
		DigiField digiField = new DigiField(field);
		m_Browse.getTree().addDigiField(digiField);
	}

	/**
	 * The field spec is built from the option: the first character is the type and the rest is
	 * parsed as the tag number, so "a042" gives tag 42. Integer.valueOf throws
	 * NumberFormatException if the rest is not a number. The new set has no objects and no type
	 * until its first object arrives.
	 */
	private void newDigiField()
	{
		logger.info("adding a new field");
		FieldSpec.Var fieldSpec = FieldSpecFactory.getMARC(
				DigiManagerPanelOptions.getArticleTagEO().charAt(0),
				Integer.valueOf(DigiManagerPanelOptions.getArticleTagEO().substring(1)).intValue(),
				"");
		DigiField digiField = new DigiField(m_Record, fieldSpec);
		m_Browse.getTree().addDigiField(digiField);
		m_Preview.requestFocus();
	}

	/**
	 * Inserts one created object into the selected set. A null object returns false. If the set
	 * holds exactly one object of a different type, a new set is made after the user confirms, and
	 * cancelling returns false. The first object in an empty set fixes the set's type and, with
	 * media enabled, an image also becomes its thumbnail. With no set selected nothing is inserted
	 * but true is still returned.
	 */
	public boolean newDigiObj(DigiObj digiObj)
	{
		if (digiObj == null)
		{
			return false;
		}

		DigiManagerTree tree = m_Browse.getTree();
		DigiField digiField = tree.getSelectedDigiField();
		// Example: a set holding one JPEG receives a TIFF object. The types differ, so the user is
		// asked before a new set is created for it.
		if (digiField != null && digiField.getObjCount() == 1 && digiObj.getType() != digiField.getType())
		{
			if (!doOkCheck(new MessageKey("Creating new field"),
					m_String.getString("Creating a new media set to accommodate import of multiple files.")))
			{
				return false;
			}
			newDigiField();
			// The selection is read again so the insert below targets the set the tree now has
			// selected.
			digiField = tree.getSelectedDigiField();
		}

		if (digiField != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			if (digiField.getObjCount() == 0)
			{
				digiField.setType(digiObj.getType());
				if (DigiManagerPanelOptions.isHasMedia() && digiObj.getType().isImage())
				{
					// first image of the set: create a thumbnail from it
					ImageIcon pi = DigiUtilities.doCreateThumb(((ImageObj)digiObj).getImageIcon());
					if (pi != null)
					{
						setThumbnail(pi);
					}
					else
					{
						logger.error("Exception/Failure: DigiUtilities.doCreateThumb return null");
					}
				}

			}
			logger.info("adding obj " + digiObj);
			DigiObj selectedObj = tree.getSelectedDigiObj();
			// The new object goes right after the selected object, or at position 0 when no object
			// is selected (the set or a folder node). Example: if the selected object is child
			// index 2 of the media node, the new one goes in at index 3.
			int nPos = ((selectedObj == null) ? 0 : digiField.getMediaNode().getIndex(node) + 1);
			// Selecting the inserted node fires valueChanged, which loads and shows it. During a
			// batch this also makes the next object go in after it.
			tree.selectNode(digiField.insert(digiObj, nPos, true));
		}

		return true;
	}

	/**
	 * Needs free server space, a selected set and permission to import into it. The scan dialog is
	 * given the set's type, which is null for an untyped set.
	 */
	private void doScan()
	{
		if (!isFreeSpace())
		{
			return;
		}

		DigiField digiField = m_Browse.getTree().getSelectedDigiField();
		if (digiField != null && canImport(digiField))
		{
			DigiObj.Type type = digiField.getType();
			ScannerUtilities.doTypeDialogAndScan(type, this);
		}
	}

	/**
	 * Image sets offer every supported image file type, other typed sets offer only their own
	 * type, link sets do nothing, and untyped sets offer any file. Chosen files are handed to the
	 * helper, and the created objects return through processiiievent.
	 */
	private void doImport()
	{
		if (!isFreeSpace())
		{
			return;
		}

		DigiField digiField = m_Browse.getTree().getSelectedDigiField();
		if (digiField == null || !canImport(digiField))
		{
			return;
		}
		if (digiField.getType() != null)
		{
			if (digiField.getType().isImage())
			{
				m_NewDigiObj.setType(digiField.getType());
				m_NewDigiObj.doNew(m_NewDigiObj.getFiles(ImageObj.supportedFileTypes));
			}
			else if (!digiField.getType().isLink())
			{
				m_NewDigiObj.setType(digiField.getType());
				m_NewDigiObj.doNew(m_NewDigiObj.getFiles(new DigiObj.Type[]{digiField.getType()}));
			}
		}
		else
		{
			// The type is null on this branch, so the helper is given no type.
			m_NewDigiObj.setType(digiField.getType());
			m_NewDigiObj.doNew(m_NewDigiObj.getFiles());
		}
	}

	private void doURL()
	{
		if (!isFreeSpace())
		{
			return;
		}

		DigiField digiField = m_Browse.getTree().getSelectedDigiField();
		if (digiField != null && canImport(digiField))
		{
			m_NewDigiObj.setType(digiField.getType());
			m_NewDigiObj.doNew(m_NewDigiObj.getURL());
		}
	}

	/**
	 * Unlike import, scan and URL import, no free-space check is made. The result goes through
	 * newDigiObj, which returns false for a null result.
	 */
	private void doLink()
	{
		DigiField digiField = m_Browse.getTree().getSelectedDigiField();
		if (digiField != null && canLink(digiField))
		{
			DigiObj importObj = DigiUtilities.doLink(this, digiField, null);
			newDigiObj(importObj);
		}
	}

	private void doExpand()
	{
		JTree tree = m_Browse.getTree();
		int nRows = tree.getRowCount();
		// Walks from the first row downward and rereads the row count, so rows revealed by
		// expanding one row are visited as well.
		for (int i = 0; i < nRows; i++)
		{
			tree.expandRow(i);
			nRows = tree.getRowCount();
		}
	}

	/**
	 * Collapses from the bottom row up and stops before row 0, so the top row stays expanded and
	 * its children stay listed. Collapsing row i only removes rows below it, so the indexes still
	 * to be visited do not shift.
	 */
	private void doCollapse()
	{
		JTree tree = m_Browse.getTree();
		int nRows = tree.getRowCount();
		for (int i = nRows - 1; i > 0; i--)
		{
			tree.collapseRow(i);
		}
	}

	/**
	 * Acts on the selected set and does nothing without one. It marks the record dirty, gives the
	 * field a planar copy of the icon, and caches the icon under the thumbnail object so the
	 * preview and the save task find it.
	 */
	private void setThumbnail(ImageIcon img)
	{
		DigiField digiField = m_Browse.getTree().getSelectedDigiField();
		if (digiField != null)
		{
			enableSaveAction(true);
			logger.debug("setting ImageIcon thumb");
			digiField.associateThumb(DigiUtilities.toPlanarImage(img));
			m_hImages.put(digiField.getThumbObj(), img);
		}
	}

	/**
	 * Runs the load under a non-modal, indeterminate progress dialog, and getValue waits for it to
	 * finish.
	 */
	private void loadObj(DigiObj obj)
	{
		LoadObjTask task = new LoadObjTask(obj);
		ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
				"Loading..." ,
				false);	// not modal
		d.setIndeterminate(true);
		d.setTask(task);
		d.pack();
		logger.debug("inner 'Loading...'");
		d.getValue();	// blocks till load is complete in LoadObjTask
	}

	/**
	 * Resolves the selected node and returns its icon, from the cache or freshly decoded; it is
	 * null with no selection.
	 */
	private synchronized ImageIcon cacheImageIconGet()
	{
		return cacheImageIconGet((DefaultMutableTreeNode)m_Browse.getTree().getLastSelectedPathComponent());
	}

	private ImageIcon cacheImageIconGet(DefaultMutableTreeNode node)
	{
		if (node == null)
		{
			return null;
		}

		return cacheImageUpdate(node);
	}

	/**
	 * A cached icon is returned as is. Otherwise the icon is decoded from an ImageObj or a
	 * thumbnail and cached on success. On failure the user is warned; when the set is TIFF the
	 * warning names an invalid format. Any other kind of user object, which decodes to nothing,
	 * also ends in the failure warning.
	 */
	private ImageIcon cacheImageUpdate(DefaultMutableTreeNode node)
	{
		if (node == null)
		{
			return null;
		}

		Object nodeInfo = node.getUserObject();

		ImageIcon img = m_hImages.get(nodeInfo);

		if (img == null)
		{
			if (nodeInfo instanceof ImageObj)
			{
				img = ((ImageObj)nodeInfo).getImageIcon();
				if (img != null)
				{
					logger.debug("cacheImageIconGet 2 " +img.getImageLoadStatus() + "/" + img.getIconWidth());
				}
			}
			else if (nodeInfo instanceof DigiField.I_Thumbnail)
			{
				img = ((DigiField.I_Thumbnail)nodeInfo).getImageIcon();
			}

			if (img == null)
			{
				DigiField digiField = DigiField.getDigiField(node);
				if (digiField != null && digiField.getType().isTiff()) // bad, resulted from reading a potentially corrupted tiff file
				{
					// The node's object is read as ImageObj here to log its server URL.
					iiilog.sysprint("Invalid tiff file " +  ((ImageObj)nodeInfo).getServerURL().toString());
					doWarning(m_String.getString("Failed to load file.  File has an invalid format"));
				}
				else
				{
					doWarning(m_String.getString("Failed to load file."));
				}
			}
			else
			{
				m_hImages.put(nodeInfo, img);
			}
		}

		return img;
	 }

	/**
	 * Stores the icon under the selected node's user object, so an edit such as a crop or rotate
	 * replaces the cached icon. The map given to the save task then holds the edited version. With
	 * no selection nothing is stored.
	 */
	private synchronized void cacheImagePut(ImageIcon img)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_Browse.getTree().getLastSelectedPathComponent();
		if (node == null)
		{
			return;
		}

		Object nodeInfo = node.getUserObject();
		m_hImages.put(nodeInfo, img);
	}

	/**
	 * The save task receives the tree, the record, the icon cache, an event firer and the deletion
	 * list, and runs under a blocking progress dialog. Its result is read only after the dialog
	 * returns. A row is reselected if the save left none. The dirty flag is cleared only on
	 * success, so a failed save keeps the changes flagged.
	 */
	@Override
	boolean doSave()
	{

		DigiManagerTree tree = m_Browse.getTree();
		DigiManagerPanelSaveTask task = new DigiManagerPanelSaveTask(tree, m_Record, m_hImages, new EventFirer(), m_vDeleted);
		ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Saving...");
		d.setTask(task);
		d.pack();
		d.getValue();

		boolean resultOfSaveTask = task.getResult();

		// Make sure we have a selection
		if (tree.getSelectionCount() == 0)
		{
			tree.setSelectionRow(0);
		}

		if (resultOfSaveTask)
		{
			enableSaveAction(false);
		}

		return resultOfSaveTask;
	}

	/**
	 * Offers every creatable type except the set's current one. A set with more than one object
	 * only gets TIFF or viewer-optional types. Example: a TIFF set with three objects lists
	 * neither TIFF, which is its current type, nor any type that is neither TIFF nor
	 * viewer-optional. On OK the type is changed and each object node is refreshed. The tree is
	 * refreshed even after Cancel.
	 */
	private void doChangeType(DigiField digiField)
	{
		JComboBox<DigiObj.Type> validTypesCob = new SierraJComboBox<DigiObj.Type>();
		DigiObj.Type[] types = ImageObj.creatableFileTypes;

		boolean bMustSupportMulti = (digiField.getObjCount() > 1);
		for (DigiObj.Type currType : types)
		{
			boolean skipThis = false;

			if (bMustSupportMulti &&
				!currType.isTiff() &&
				!currType.isViewerOptional())	// type cannot hold several objects
			{
				skipThis = true;
			}

			if (currType.equals(digiField.getType()))
			{
				skipThis = true;
			}

			if (!skipThis)
			{
				validTypesCob.addItem(currType);
			}
		}

		milmsgbox msgbox = new milmsgbox(new MessageKey("Change to..."), milmsgbox.PLAIN_DIALOG);
		msgbox.addOptButton(milmsgbox.Buttons.OK);
		msgbox.addOptButton(milmsgbox.Buttons.CANCEL);
		msgbox.addObjElement(validTypesCob);
		if (milmsgbox.OK_INT.equals(msgbox.showDialog(this)))
		{
			DigiObj.Type type = (DigiObj.Type)validTypesCob.getSelectedItem();
			logger.info("changing type to " + type.getName());
			digiField.setType(type);
			refresh(digiField);
		}

		m_Browse.getTree().refresh();
	}

	/**
	 * Importing is allowed into an untyped set or one whose viewer flag is "y". Otherwise the user
	 * is warned, with different text for image sets, and false is returned.
	 */
	private boolean canImport(DigiField digiField)
	{
		if (digiField.getType() == null || digiField.getUseViewer().equals("y"))
		{
			return true;
		}

		if (digiField.getType().isImage())
		{
			doWarning(m_String.getString("Image viewer must be enabled to store multiple images in a single set."));
		}
		else
		{
			doWarning(m_String.format("Sets of type %0, can contain only one file.", digiField.getType().getName()));
		}

		return false;
	}

	/**
	 * A link may be added only to an untyped or link-typed set that has no objects yet.
	 */
	private boolean canLink(DigiField digiField)
	{
		if (digiField.getType() != null && !digiField.getType().isLink())
		{
			doWarning(m_String.getString("Cannot add a URL link to this set."));
			return false;
		}

		if (digiField.getObjCount() > 0)
		{
			doWarning(m_String.getString("Only one URL link can be attached to any one set."));
			return false;
		}

		return true;
	}

	private void doWarning(String s)
	{
		milmsgbox.doWarning(this, s);
	}

	private boolean doOkCheck(MessageKey titleKey, String sMessage)
	{
		return milmsgbox.doOkCancel(this, titleKey, sMessage);
	}

	/**
	 * A null result, for example a cancelled choice, returns false. The text is encoded to UTF-8
	 * and decoded back; any difference rejects it. Text holding an unpaired surrogate, for
	 * example, fails because encoding replaces it with '?'. On success the text becomes the set's
	 * attachment.
	 */
	private boolean doAttachment(DigiField digiField)
	{
		String sAttachment = DigiUtilities.getAttachment(this);

		if (sAttachment != null)
		{
			try
			{
				byte ptext[] = sAttachment.getBytes(StandardCharsets.UTF_8);
				String sASCIIAttachment;
				sASCIIAttachment = new String(ptext, StandardCharsets.UTF_8);

				if (!sASCIIAttachment.equals(sAttachment))
				{
					milmsgbox.doWarning(this, milmsgbox.Titles.ERROR, "Invalid text file");
					return false;
				}
			}
			catch (Exception uee)
			{
				milmsgbox.doWarning(this, milmsgbox.Titles.ERROR, "Invalid text file");
				return false;
			}

			digiField.associateText(sAttachment);
			return true;
		}

		return false;
	}

	/**
	 * Free space is whatever unit the protocol call reports and must exceed 50000. Example:
	 * exactly 50000 fails and 50001 passes. On failure the user is warned.
	 */
	private boolean isFreeSpace()
	{
		int nFreeSpace = milstdprotocol.digiGetFreeSpace();
		logger.info("milstdprotocol.digiGetFreeSpace() = " + nFreeSpace);
		boolean bFreeSpace = (nFreeSpace > 50000);

		if (!bFreeSpace)
		{
			doWarning(m_String.getString("There is not enough free space on the server.  Please contact Innovative."));
		}

		return bFreeSpace;
	}

	/**
	 * For each object index k, the object's node is refreshed and its cache entry is looked up
	 * again. Entries already cached are kept, not decoded again.
	 */
	private void refresh(DigiField digiField)
	{
		for (int k = 0; k < digiField.getObjCount(); k++)
		{
			MutableTreeNode node = (MutableTreeNode)digiField.getMediaNode().getChildAt(k);
			m_Browse.getTree().refreshNode(node, k);

			// update image cache
			DefaultMutableTreeNode refreshedNode = (DefaultMutableTreeNode)digiField.getMediaNode().getChildAt(k);
			if (refreshedNode != null)
			{
				cacheImageUpdate(refreshedNode);
			}
		}
	}

	/**
	 * From the description panel, id 1 refreshes the tree and marks the record dirty, and id 2
	 * fills the print list carried as data. From the new-object helper, a done event with id 1
	 * inserts each object in order through newDigiObj. Each insert selects the new node, so with
	 * the set selected the objects A, B and C land at positions 0, 1 and 2.
	 */
	@Override
    public void processiiievent(com.taltalix.event.iiievent e)
    {
        Object source = e.getSource();
        int nId = e.getId();
        Object data = e.getData();

        if (source instanceof DigiInfoPanel)
        {
            switch (nId)
            {
                case 1:	// description changed
                {
                    DigiManagerTree tree = m_Browse.getTree();
                    tree.refresh();
                    enableSaveAction(true);
                    break;
                }

                case 2:	// description print
                {
                    List prtData = (List)data;
                    milprinter.addCenteredLine(m_Record.getTitle(), prtData);
                    addBibPrintData(prtData, (BibRecord)m_Record);
                    break;
                }
            }
        }
        else if (e instanceof DigiObjsDoneEvent)
        {
            if (nId == 1)
            {
                List<DigiObj> newDigiObjs = ((DigiObjsDoneEvent)e).getData();
	            for (DigiObj importObj: newDigiObjs)
	            {
	                newDigiObj(importObj);
	            }
            }
        }
    }

    /**
     * The preview icon, selected set and selected object are read once before the switch, and the
     * busy cursor is shown around it. Cases 301 and 363 need a selected object, 364 needs an
     * ImageObj, and cases 400 to 503 use the selected set without testing for null, so the set
     * must be selected.
     */
    @Override
	public void popupAction(com.taltalix.popupevent e)
	{
		logger.debug("popupAction, id = " + e.getID());

		ImageIcon imgIcon = m_Preview.getImageIcon();
		DigiManagerTree tree = m_Browse.getTree();
		DigiField digiField = tree.getSelectedDigiField();
		DigiObj digiObj = tree.getSelectedDigiObj();

		busyCursor();
		switch (e.getID())
		{
			case 100:	// new media set
				newDigiField();
				break;

			case 101:	// expand all
				doExpand();
				break;

			case 102:	// collapse all
				doCollapse();
				break;

			case 200:	// import local file
				doImport();
				break;

			case 210:	// scan
				doScan();
				break;

			case 220:	// import URL
				doURL();
				break;

			case 240:	// link URL
				doLink();
				break;

			case 300:	// resize
				busyCursor();
				// setImage with saving enabled marks the record dirty when the icon changed and
				// caches it under the selected node.
				m_Preview.setImage(DigiUtilities.doResize(this, imgIcon));
				unbusyCursor();
				break;

			case 301:	// set DPI
				// The same icon is shown again to refresh the display, and the record is marked
				// dirty explicitly because the icon object itself is unchanged.
				if (DigiUtilities.doSetDPI(this, (ImageObj)digiObj))
				{
					m_Preview.setImage(imgIcon);
					enableSaveAction(true);
				}
				break;

			case 310:	// crop
				m_Preview.setImage(DigiUtilities.doCrop(this, imgIcon));
				break;

			case 320:	// zoom
				// Only the displayed icon changes; the stored image and the cache keep the
				// unzoomed version.
				m_Preview.setDisplay(DigiUtilities.doZoom(this, imgIcon));
				break;

			case 330:	// rotate
				m_Preview.setImage(DigiUtilities.doRotate(this, imgIcon));
				break;

			case 340:	// flip horizontally
				m_Preview.setImage(DigiUtilities.doFlipHoriz(imgIcon));
				break;

			case 341:	// flip vertically
				m_Preview.setImage(DigiUtilities.doFlipVert(imgIcon));
				break;

			// Order of preference: for an image object, the preview icon; for any other object,
			// the object itself; with no object, the preview icon; and as a last resort the set's
			// thumbnail, if it has a non-empty one.
			case 360:	// export object
				logger.info("DIGI_OBJ_EXPORT: digiobj=" + digiObj);
				ImageIcon iconInPreviewPanel = m_Preview.getImageIcon();
				if (digiObj != null)
				{
					logger.info("case DIGI_OBJ_EXPORT:  digiObj.getType()=" + digiObj.getType());
					if (digiObj.getType() != null && digiObj.getType().isImage())
					{
						if (iconInPreviewPanel != null)
						{
							DigiUtilities.doExport(this, iconInPreviewPanel);
						} else
						{
							logger.error("DIGI_OBJ_EXPORT: failure, m_Preview.getImageIcon() is null");
						}
					} else
					{
						DigiUtilities.doExport(this, digiObj);
					}
				}
				else if (iconInPreviewPanel != null)
				{
					DigiUtilities.doExport(this, iconInPreviewPanel);
				}
				else
				{
					// resort to thumbnail export
					if (digiField != null && digiField.getThumbObj() != null && !digiField.getThumbObj().isEmpty())
					{
						ImageIcon thumbIcon = digiField.getThumbObj().getImageIcon();
						DigiUtilities.doExport(this, thumbIcon);
					}
				}

				break;


            // The cache entry is dropped before the node is removed. Only whole sets go into the
            // deletion list, not single objects.
            case 361:	// delete object
                Object obj = tree.getSelectedObject();
                if (obj != null)
                {
                	m_hImages.remove(obj);
                }
                tree.removeSelectedObj();
                break;

			case 362:	// print
				m_Preview.print();
				break;

			case 363:	// debug info
				logger.debug("Image Type = " + digiObj.getType().getName());
				logger.debug("URL = " + digiObj.getURL());
				logger.debug("Local URL = " + digiObj.getLocalURL());
				logger.debug("Server URL = " + digiObj.getServerURL());
				break;

			case 364:	// show the object's stored image
				m_Preview.setImage(((ImageObj)digiObj).getImageIcon());
				break;

			case 370:	// create thumbnail from preview
				if (isFreeSpace())
				{
					// Uses whatever the preview shows, including earlier crops or rotations, as
					// the source of the thumbnail.
					setThumbnail(DigiUtilities.doCreateThumb(m_Preview.getImageIcon()));
				}
				break;

			case 400:	// thumbnail from local file
			{
				if (isFreeSpace())
				{
					// Only the first chosen file is used, and it must be an image.
					DigiObj[] thumbnails = DigiUtilities.doImport(this, ImageObj.supportedFileTypes);
					if (thumbnails != null && thumbnails.length > 0)
					{
						DigiObj firstDigiObj = thumbnails[0];
						if(firstDigiObj.getType().isImage())
						{
							ImageIcon icon = ((ImageObj)firstDigiObj).getImageIcon();
							setThumbnail(icon);
							m_Browse.getTree().selectNode(digiField.getThumbNode());
						}
						else
						{
							doWarning(m_String.getString("Not a valid thumbnail file"));
						}
					}
				}
				break;
			}

			case 401:	// thumbnail by scan
				if (isFreeSpace())
				{
					// The first scanned page becomes the thumbnail; an empty scan result does
					// nothing.
					List<DigiObj> scannedObjs = ScannerUtilities.doScan(this, DigiObj.Type.valueOf("JPEG"), false);
					if (!scannedObjs.isEmpty())
					{
						ImageIcon imIc = ((ImageObj)scannedObjs.get(0)).getImageIcon();

						setThumbnail(imIc);
						m_Browse.getTree().selectNode(digiField.getThumbNode());
					}
				}
				break;

			case 402:	// thumbnail from URL
				if (isFreeSpace())
				{
					DigiObj importObj = DigiUtilities.doURL(this);
					if (importObj != null)
					{
						if (importObj.getType().isImage())
						{
							ImageIcon icon = ((ImageObj)importObj).getImageIcon();
							setThumbnail(icon);
							m_Browse.getTree().selectNode(digiField.getThumbNode());
						}
						else
						{
							doWarning(m_String.getString("Not a valid thumbnail file"));
						}
					}
				}
				break;

			case 403:	// link thumbnail
			{
				DigiObj importObj = DigiUtilities.doLink(this, null, null);
				if (importObj != null)
				{
					// The URL is also stored on the thumbnail object, so showThumb and the status
					// bar treat it as a URL thumbnail (launcher view, URL in the tray).
					ImageIcon imIc = new ImageIcon(importObj.getURL());
					setThumbnail(imIc);
					digiField.getThumbObj().setURL(importObj.getURL());
					m_Browse.getTree().selectNode(digiField.getThumbNode());
				}
				break;
			}

			// Selection moves to the set's media node first, then the cached icon, the tree node
			// and the field's thumbnail are all removed.
			case 404:	// delete thumbnail
				m_Browse.getTree().selectNode(digiField.getMediaNode());
				m_hImages.remove(digiField.getThumbObj());
				digiField.remove(digiField.getThumbNode());
				digiField.associateThumb(null);
				break;

			// An empty string creates an empty attachment node for editing; passing null, as in
			// case 412, removes the attachment.
			case 410:	// new empty text attachment
				if (isFreeSpace())
				{
					digiField.associateText("");
					m_Browse.getTree().selectNode(digiField.getAttachmentNode());
				}
				break;

			case 411:	// import text attachment
				if (isFreeSpace() && doAttachment(digiField))
				{
					m_Browse.getTree().selectNode(digiField.getAttachmentNode());
				}
				break;

			case 412:	// delete attachment
				m_Browse.getTree().selectNode(digiField.getMediaNode());
				digiField.remove(digiField.getAttachmentNode());
				digiField.associateText(null);
				break;

			// Drops the cached icons of every object and of the thumbnail, marks the field
			// deleted, and queues it so the save task still receives it after its node leaves the
			// tree.
			case 500:	// delete media set
				for (int i = 0; i < digiField.getObjCount(); i++)
				{
					m_hImages.remove(digiField.getObjAt(i));
				}
				if (digiField.getThumbObj() != null)
				{
					m_hImages.remove(digiField.getThumbObj());
				}
				digiField.delete();
				m_vDeleted.add(digiField);
				tree.removeSelectedObj();
				break;

			case 501:	// change type
				doChangeType(digiField);
				break;

			case 503:	// export media set
				DigiUtilities.doExport(this,digiField);
				break;
		}

		unbusyCursor();
	}

	/**
	 * Holds the tree with its heading label, gives the base class the delete action, and turns
	 * tree selections into preview, menu and status bar updates.
	 */
	class I_BrowsePanel extends I_BrowsePanelBase implements javax.swing.event.TreeSelectionListener
	{
		I_BrowsePanel()
		{
			super( new DeleteAction() );

			getTree().addTreeSelectionListener(this);
			pack();
			setBorder(BorderFactory.createEmptyBorder());
		}

		public void pack()
		{
			BorderLayout layout = new BorderLayout();
			layout.setVgap(5);

			setLayout( layout );
			JScrollPane scrollPane = new JScrollPane(getTree());

			JLabel label = computil.getJLabelFor("&Media Manager", this);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			add(label, BorderLayout.NORTH);
			add(scrollPane);	// just use center
		}

		/**
		 * The set's menus are updated first and the preview is cleared without marking the record
		 * dirty. The node kind then chooses the view: objects are loaded under a progress dialog,
		 * text attachments open in the editor, thumbnails and folders show their images, a set
		 * shows its description, and anything else shows the button card. The status bar is
		 * updated after the view so it reflects the new icon, and the busy cursor is released on
		 * every path.
		 */
		@Override
		public void valueChanged(TreeSelectionEvent event)
		{
			busyCursor();
			JTree tree = getTree();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)
				tree.getLastSelectedPathComponent();

			if (node == null)
			{
				unbusyCursor();
				return;
			}

			Object nodeInfo = node.getUserObject();

			DigiField digiField = DigiManagerPanel.this.m_Browse.getTree().getSelectedDigiField();
			if (digiField != null)
			{
				updateMenus(digiField);
			}

			// Hides the previous node's image while the new one loads; passing false keeps this
			// from marking the record dirty.
			m_Preview.setImage(null, false);
			if (nodeInfo instanceof DigiObj)
			{
				DigiObj digiObj = (DigiObj)nodeInfo;
				loadObj(digiObj);
			}
			else if (nodeInfo instanceof DigiField.I_TextIndex)
			{
				m_Preview.setDocument(((DigiField.I_TextIndex)nodeInfo).getDocument());
				setToolMenuForAttachment();
			}
			else if (nodeInfo instanceof DigiField.I_Thumbnail)
			{
				showThumb(digiField);
				if (DigiManagerPanelOptions.isHasMediaOrExtThumb())
				{
					setToolMenuForThumbnail();
				}
			}
			else if (nodeInfo instanceof DigiField.I_Folder)
			{
				m_Preview.setIcons(digiField);
				setToolMenuForDigiFolder();
			}
			else if (nodeInfo instanceof DigiField)
			{
				m_Preview.showAttrib(digiField);
				if (!tree.hasFocus())
				{
					tree.requestFocus();
				}
				setToolMenuForDigiField();
			}
			else
			{
				m_Preview.showButtons();
				clearToolMenu();
			}

			updateStatusBar();
			unbusyCursor();
			if (!tree.hasFocus())
			{
				tree.requestFocus();
			}
		}

		/**
		 * A thumbnail without a URL shows its cached or decoded image. A URL thumbnail shows the
		 * launcher when its own node is selected and an empty image otherwise. A set with no
		 * thumbnail node also gets an empty image.
		 */
		void showThumb(DigiField selectedDigiField)
		{
			DefaultMutableTreeNode thumbNode = selectedDigiField.getThumbNode();
			if (thumbNode != null)
			{
				if  ((thumbNode.getUserObject() != null) &&
						(((DigiField.I_Thumbnail)thumbNode.getUserObject()).getURL() == null))
				{
					m_Preview.setImage(cacheImageIconGet(thumbNode), false);
				}
				else if (m_Browse.getTree().getLastSelectedPathComponent().equals(thumbNode))
				{
					m_Preview.showLaunch();
				}
				else
				{
					m_Preview.setImage(null, false);
				}
			}
			else
			{
				m_Preview.setImage(null, false);
			}
		}
	}

	/**
	 * Stacks six views in a card layout and shows one at a time. It listens for events from the
	 * image and launcher panels, edits to the shown text document, and choices from its box popup.
	 */
	private  class I_PreviewPanel extends JPanel implements popuplistener, DocumentListener,
		iiieventlistener
	{
		/**
		 * These names are only card keys used with the card layout.
		 */
		private static final String IMAGE_CARD = "$image";
		private static final String TEXT_CARD = "$text";
		private static final String LAUNCH_CARD = "$launch";
		private static final String ATTRIB_CARD = "$attrib";
		private static final String BUTTONS_CARD = "$buttons";
		private static final String ICONS_CARD = "$icons";

		private final ImagePanel im_ImagePanel;
		private final TextEditorPane im_TextPane = new TextEditorPane();
		private final LauncherPanel im_LauncherPanel;
		private final I_InfoPanel im_InfoPanel;
		private final I_ButtonsPanel im_ButtonsPanel;
		private final I_IconsPanel im_IconsPanel;
		private final CardLayout im_CardLayout;
		private final JScrollPane im_ScrollPane;
		private final iiipopupmenu im_BoxPopup;

		I_PreviewPanel()
		{
			im_ImagePanel = new ImagePanel();
			im_ImagePanel.addIIIEventListener(this);
			im_LauncherPanel = new LauncherPanel();
			im_LauncherPanel.addIIIEventListener(this);
			im_CardLayout = new CardLayout();
			im_ScrollPane = new JScrollPane(im_ImagePanel);
			im_InfoPanel = new I_InfoPanel();
			im_ButtonsPanel = new I_ButtonsPanel(I_ButtonsPanel.ROOT_MODE);
			im_IconsPanel = new I_IconsPanel();
			im_BoxPopup = createBoxMenu().createiiipopupmenu();
			pack();
		}

		/**
		 * Focus goes to the description panel while it is visible, otherwise to this panel.
		 */
		@Override
		public void requestFocus()
		{
			if (im_InfoPanel.isVisible())
			{
				im_InfoPanel.requestFocus();
			}
			else
			{
				super.requestFocus();
			}
		}

		/**
		 * Shows the launcher for the selected node's user object, so a node must be selected; a
		 * null user object leaves the view unchanged.
		 */
		void showLaunch()
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_Browse.getTree().getLastSelectedPathComponent();
			Object obj = node.getUserObject();

			if (obj == null)
			{
				return;
			}

			im_LauncherPanel.setObject(obj);
			im_CardLayout.show(this, LAUNCH_CARD);
		}

		void showAttrib(DigiField digiField)
		{
			im_InfoPanel.setEnabled(DigiManagerPanel.this.isCanEdit());
			im_InfoPanel.setField(digiField);
			im_CardLayout.show(this, ATTRIB_CARD);
		}

		void showButtons()
		{
			im_ButtonsPanel.setEnabled(DigiManagerPanel.this.isCanCreate());
			im_CardLayout.show(this, BUTTONS_CARD);
		}

		public void setIcons(DigiField digiField)
		{
			im_IconsPanel.setDigiField(digiField);
			im_IconsPanel.pack();
			im_IconsPanel.invalidate();
			im_IconsPanel.validate();
			im_IconsPanel.repaint();
			im_CardLayout.show(this, ICONS_CARD);
		}

		/**
		 * The listener is taken off the old document before the swap and added to the new one
		 * after it, so only edits to the shown document mark the record dirty. The tray shows the
		 * length, for example "120 chars".
		 */
		public void setDocument(Document doc)
		{
			im_TextPane.getDocument().removeDocumentListener(this);
			im_TextPane.setDocument(doc);
			im_TextPane.getDocument().addDocumentListener(this);
			im_CardLayout.show(this, TEXT_CARD);

			String sMessage = doc.getLength() + " chars";
			statusbar.getStatusBar(this).setMessageTray(sMessage);
		}

		/**
		 * Shows an icon without changing the stored image. The panel is sized to the icon so the
		 * scroll pane can scroll a large one. A null icon keeps the previous size and leaves the
		 * status bar alone.
		 */
		public void setDisplay(ImageIcon img)
		{
			im_ImagePanel.setDisplay(img);
			im_CardLayout.show(this, IMAGE_CARD);

			if (img != null)
			{
				im_ImagePanel.setPreferredSize(new Dimension(img.getIconWidth(), img.getIconHeight()));
				im_ImagePanel.setSize(img.getIconWidth(), img.getIconHeight());
				DigiManagerPanel.this.updateStatusBar();
			}

			invalidate();
			validate();
			im_ImagePanel.repaint();
		}

		/**
		 * An icon that fails the size check is only logged and nothing changes. The record is
		 * marked dirty only when bEnableSave is true and the icon is non-null and differs from the
		 * current one. A valid icon is stored, shown and, when non-null, cached under the selected
		 * node.
		 */
		public void setImage(ImageIcon img, boolean bEnableSave)
		{
			if (DigiUtilities.isIconNullOrSizeValid(img) == true)
			{
				if (bEnableSave)
				{
					if ( (img != null) && (im_ImagePanel.isEquals(img) == false))
					{
						enableSaveAction(true);
					}
				}
				im_ImagePanel.setImage(img);
				setDisplay(img);
				if (img != null)
				{
					cacheImagePut(img);
				}
			}
			else // bad image
			{
				logger.error("Bad image (width/height is -1). Probably it's tiff or other unsupported format.");
			}
		}

		public void setImage(ImageIcon img)
		{
			setImage(img, true);
		}

		public ImageIcon getImageIcon()
		{
			return  im_ImagePanel.getImageIcon();
		}

		private ImageIcon getZoomedDisplay(float xZoom, float yZoom)
		{
			return  im_ImagePanel.getZoomedDisplay(xZoom, yZoom);
		}

		private float getZoomFactor()
		{
			return  im_ImagePanel.getZoomFactor();
		}

		/**
		 * Multiplies the current factor and scales the stored icon to the new absolute factor.
		 * Example: from 1.0, zooming in gives 1.25 and again 1.5625; zooming out from 1.25 returns
		 * to 1.0. A null icon does nothing.
		 */
		void doZoom(float fFactor)
		{
			ImageIcon img = getImageIcon();
			if (img != null)
			{
				float fNewFactor = fFactor*getZoomFactor();
				setDisplay(DigiUtilities.doZoom(img, fNewFactor, fNewFactor));
			}
		}

		/**
		 * The image card is added first, so the card layout shows it until another card is chosen.
		 */
		public void pack()
		{
			setLayout(im_CardLayout);

			add(IMAGE_CARD, im_ScrollPane);
			add(TEXT_CARD, new JScrollPane(im_TextPane));
			add(LAUNCH_CARD, im_LauncherPanel);
			add(ATTRIB_CARD, im_InfoPanel);
			add(BUTTONS_CARD, im_ButtonsPanel);
			add(ICONS_CARD, new JScrollPane(im_IconsPanel));
		}

        /**
         * Checks the description panel first, then the text editor, then the image panel, and
         * prints the first that applies.
         */
        public void print()
        {
        	if (im_InfoPanel.isVisible())
        	{
        		logger.debug("info panel print");
        		im_InfoPanel.print();
        	}
        	else if (im_TextPane.isShowing())
        	{
        		logger.debug("text panel print");
        		im_TextPane.print();
        	}
        	else if (im_ImagePanel.isVisible())
        	{
        		logger.debug("image panel print");

				milprinter mp = milprinter.getStandardPrinter();
				mp.printGraphics(im_ImagePanel);
        	}
        }

		/**
		 * The crop and zoom ids are handled by this panel's own popupAction, not the outer one.
		 */
		private iiimenu createBoxMenu()
		{
			iiimenu menu = new iiimenu("Image");
			menu.addPopupListener(this);
			menu.addMenuItem(new iiimenuitem("Crop", 310));
			menu.addMenuItem(new iiimenuitem("Zoom", 320));

			return menu;
		}

		/**
		 * Crop maps the box from display coordinates back to the stored image by dividing by the
		 * zoom: at zoom 2.0 a box at (100,50) sized 200×80 crops (50,25) sized 100×40, and
		 * setImage marks it dirty. Zoom scales each axis by panel size over box size: a 600×400
		 * panel and a 150×100 box give 4 and 4. The view then moves to the box origin plus the
		 * current view position times the zoom, so (30,20) from (0,0) becomes (120,80). Zoom
		 * changes only the display.
		 */
		@Override
		public void popupAction(popupevent e)
		{
			logger.debug("popupAction id = " + e.getID() );
			switch (e.getID())
			{
				case 310:	// crop to box
				{
					Rectangle rect = im_ImagePanel.getBox();

					float fZF = DigiManagerPanel.this.m_Preview.getZoomFactor();
					setImage(DigiUtilities.doCrop(this,
							getImageIcon(),
							new Rectangle((int)(rect.x/fZF), (int)(rect.y/fZF),
								(int)(rect.width/fZF),	(int)(rect.height/fZF))));
					break;
				}

				case 320:	// zoom to box
				{
					Rectangle rect = im_ImagePanel.getBox();
					int nFX = getWidth();
					int nFY = getHeight();
					int nBX = rect.width;
					int nBY = rect.height;
					float xZoom = (float)nFX/(float)nBX;
					float yZoom = (float)nFY/(float)nBY;

					JViewport viewport = im_ScrollPane.getViewport();
					Point p = viewport.getViewPosition();
					double xOff = rect.x + p.getX();
					double yOff = rect.y + p.getY();
					int nDX = (int)(xOff*xZoom);
					int nDY = (int)(yOff*yZoom);
					viewport.setViewPosition(new Point(nDX,nDY));
					setDisplay(getZoomedDisplay(xZoom, yZoom));
					break;
				}
			}
		}

		/**
		 * Any insert, removal or attribute change in the shown text document marks the record
		 * dirty.
		 */
		private void documentChanged()
		{
			enableSaveAction(true);
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			documentChanged();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			documentChanged();
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			documentChanged();
		}

		 /**
		  * From the image panel, id 100 opens the object popup and id 101 opens the box menu, both
		  * at the point carried in the event. From the launcher, id 100 marks the record dirty.
		  */
		 @Override
		public void processiiievent(iiievent e)
		{
			Object source = e.getSource();
			int id = e.getId();

			if (source instanceof ImagePanel)
			{
				switch (id)
				{
					  case 100:	// image popup
						{
							Point p = (Point)e.getData();
							DigiManagerPanel.this.ShowImageObjPopup(this, p.x, p.y);
							break;
						}

					  case 101:	// box popup
						{
							Point p = (Point)e.getData();
							im_BoxPopup.show(this, p.x, p.y);
							break;
						}
				}
			}
			else if (source instanceof LauncherPanel)
			{
				if (id == 100)
				{
					enableSaveAction(true);
				}
			}
		}
	}

	/**
	 * Pairs the set description editor, whose events go to the outer processiiievent, with the
	 * buttons of the set mode below it.
	 */
	private class I_InfoPanel extends JPanel
	{
		private DigiInfoPanel im_DigiInfoPanel;
		private I_ButtonsPanel im_ButtonPanel;

		I_InfoPanel()
		{
			im_DigiInfoPanel = new DigiInfoPanel();

			im_DigiInfoPanel.addIIIEventListener(DigiManagerPanel.this);
			im_ButtonPanel = new I_ButtonsPanel(I_ButtonsPanel.FIELD_MODE);
			pack();
		}

		public void pack()
		{
			this.setLayout(new BorderLayout());

			JLabel label = computil.getJLabelFor("Me&dia Set Description", this);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			add(label,BorderLayout.NORTH);

			add(im_DigiInfoPanel, BorderLayout.CENTER);
			add(im_ButtonPanel, BorderLayout.SOUTH);
		}

		@Override
		public void setEnabled(boolean b)
		{
			super.setEnabled(b);
			im_DigiInfoPanel.setEnabled(b);
			im_ButtonPanel.setEnabled(b);
		}

		public void setField(DigiField field)
		{
			im_DigiInfoPanel.setField(field);
		}

		@Override
		public void requestFocus()
		{
			im_DigiInfoPanel.requestFocus();
		}

		public void print()
		{
			im_DigiInfoPanel.print();
		}
	}

	/**
	 * In ROOT_MODE only the add-set button is shown. FIELD_MODE adds import file, scan and import
	 * URL when local storage is allowed, scan only where scanning is supported, and link URL in
	 * every case. The mode is fixed at construction.
	 */
	private class I_ButtonsPanel extends JPanel
	{
		static final int ROOT_MODE = 0;
		static final int FIELD_MODE = 1;

		private int im_nMode;

		private JButton im_addFieldBtn;
		private JButton im_importFileBtn;
		private JButton im_scanBtn;
		private JButton im_importURLBtn;
		private JButton im_linkURLBtn;

		I_ButtonsPanel(int nMode)
		{
			im_addFieldBtn = computil.getJButton("A&dd Media Set");
			im_importFileBtn = computil.getJButton("I&mport File");
			im_scanBtn = computil.getJButton("&Scan");
			im_importURLBtn = computil.getJButton("Import &URL");
			im_linkURLBtn = computil.getJButton("&Link URL");
			im_nMode = nMode;
			im_addFieldBtn.addActionListener(new AddFieldAction());
			im_importFileBtn.addActionListener(new ImportFileAction());
			im_scanBtn.addActionListener(new ScanAction());
			im_importURLBtn.addActionListener(new ImportURLAction());
			im_linkURLBtn.addActionListener(new LinkURLAction());

			setLayout(new FlowLayout(FlowLayout.LEFT));
			pack();
		}

		/**
		 * Sets all five buttons, including those not added for the current mode; the panel's own
		 * enabled state is not changed.
		 */
		@Override
		public void setEnabled(boolean b)
		{
			im_addFieldBtn.setEnabled(b);
			im_importFileBtn.setEnabled(b);
			im_scanBtn.setEnabled(b);
			im_importURLBtn.setEnabled(b);
			im_linkURLBtn.setEnabled(b);
		}

		/**
		 * removeAll comes first so the layout can be rebuilt without duplicate buttons.
		 */
		public void pack()
		{
			removeAll();

			if (im_nMode == ROOT_MODE)
			{
				add(im_addFieldBtn);
			}
			else if (im_nMode == FIELD_MODE)
			{
				if (DigiManagerPanel.this.getOptions().isCanLocal())
				{
					add(im_importFileBtn);

					if (DigiManagerPanel.this.getOptions().supportsScan())
					{
						add(im_scanBtn);
					}

					add(im_importURLBtn);
				}
				add(im_linkURLBtn);
			}
		}
	}

	/**
	 * Shows the set's objects as clickable thumbnails; a click selects that object in the tree.
	 */
	private class I_IconsPanel extends JPanel implements MouseListener
	{
		private static final int THUMB_WIDTH = 100;
		private static final int THUMB_HEIGHT = 120;
		private static final int BORDER_SIZE = 25;

		private final FlowLayout im_layout;
		private DigiField im_digiField;

		I_IconsPanel()
		{
			im_layout = new FlowLayout(FlowLayout.LEFT);
			im_digiField = null;
			setLayout(new FlowLayout());
			setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
			pack();
		}

		/**
		 * Uses the gap values of its own FlowLayout, which default to 5. Example: 6 objects give a
		 * width of 50 + 4 × 105 = 470 and a height of 50 + 125 × ((6 + 3) / 4 = 2) = 300.
		 */
		@Override
		public Dimension getPreferredSize()
		{
			// four thumbnails per row
			if (im_digiField != null && im_digiField.getObjCount() > 0)
			{
				return new Dimension(
					BORDER_SIZE*2 + 4*(THUMB_WIDTH + im_layout.getHgap()),
					BORDER_SIZE*2 +
					(THUMB_HEIGHT + im_layout.getVgap())*((im_digiField.getObjCount() + 3)/4));
			}

			return super.getPreferredSize();
		}

		void setDigiField(DigiField digiField)
		{
			im_digiField = digiField;
		}

		/**
		 * Only objects that already have a cached icon get a thumbnail, so objects not yet viewed
		 * or edited are left out of the grid.
		 */
		public void pack()
		{
			removeAll();
			if (im_digiField == null)
			{
				return;
			}

			for (int i = 0; i < im_digiField.getObjCount(); i++)
			{
				DigiObj digiObj = im_digiField.getObjAt(i);
				// can be null
				ImageIcon img = m_hImages.get(digiObj);
				if (img != null)
				{
					DigiObjIcon btn = new DigiObjIconImage(digiObj, img, THUMB_WIDTH, THUMB_HEIGHT);
					btn.addMouseListener(this);
					add(btn);
				}
			}
		}

		/**
		 * Selecting the object in the tree fires valueChanged, which loads and shows it.
		 */
		@Override
		public void mouseClicked(MouseEvent e)
		{
			DigiObj digiObj = ((DigiObjIcon)e.getSource()).getDigiObj();
			m_Browse.getTree().selectDigiObj(im_digiField, digiObj);
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
			// no-op
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
			// no-op
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			// no-op
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// no-op
		}
	}

	/**
	 * A single-step progress task that loads the object and picks the preview view and tool menu
	 * for it.
	 */
	private class LoadObjTask extends ProgressDialog.Task
	{
		private DigiObj im_obj;

		LoadObjTask(DigiObj obj)
		{
			im_obj = obj;
		}

		@Override
		public int getMaximumValue()
		{
			return 1;
		}

		@Override
		public Component getComponent()
		{
			return computil.getJLabel("Loading...");
		}

		/**
		 * Images come from the cache for the selected node, not from im_obj directly. Any
		 * Throwable is logged and leaves the preview cleared, and the image tool menu is set
		 * either way. Other types are loaded locally and shown in the launcher.
		 */
		@Override
		public void doTask()
		{
			if (im_obj.getType().isImage())
			{
				// loading the image may throw; log it and leave the preview empty
				ImageIcon ii = null;

				try
				{
					ii = cacheImageIconGet();
				}
				catch (Throwable th)
				{
					logger.error("DigiManagerPanel cacheImageGet() exception throwable:" + th.getClass().getName());
				}

				if (ii != null)
				{
					m_Preview.setImage(ii, false);
				}

				setToolMenuForImage();
			}
			else
			{
				im_obj.loadLocal();
				m_Preview.showLaunch();
				setToolMenuForNonImage();
			}
		}
	}

	/**
	 * Passed to the save task so it can fire a record-changed event from this panel and parent its
	 * dialogs here.
	 */
	class EventFirer
	{
		void fireRecChangedEvent()
		{
			fireRecordEvent(new recordevent(DigiManagerPanel.this, recordevent.CHANGED, m_Record));
		}

		Component getParentComponentForDialogs()
		{
			return DigiManagerPanel.this;
		}
	}

    /**
     * Each button action runs its operation between busyCursor and unbusyCursor.
     */
    public class AddFieldAction extends javax.swing.AbstractAction
    {
        @Override
		public void actionPerformed(ActionEvent event)
        {
            busyCursor();
            newDigiField();
            unbusyCursor();
        }
    }

    public class ImportFileAction extends javax.swing.AbstractAction
    {
    	@Override
		public void actionPerformed(ActionEvent event)
        {
            busyCursor();
            doImport();
            unbusyCursor();
        }
    }

    public class ScanAction extends AbstractAction
    {
        @Override
		public void actionPerformed(ActionEvent event)
        {
            busyCursor();
            doScan();
            unbusyCursor();
        }
    }

    public class ImportURLAction extends AbstractAction
    {
        @Override
		public void actionPerformed(ActionEvent event)
        {
            busyCursor();
            doURL();
            unbusyCursor();
        }
    }

    public class LinkURLAction extends AbstractAction
    {
        @Override
		public void actionPerformed(ActionEvent event)
        {
            busyCursor();
            doLink();
            unbusyCursor();
        }
    }

    /**
     * Delete handled by the browse panel. Thumbnail and attachment nodes are removed and their
     * association cleared. A whole set needs delete permission and is then queued for the save
     * task. Any other node is removed from the tree.
     */
    public class DeleteAction extends AbstractAction
    {
        @Override
    	public void actionPerformed(ActionEvent e)
        {
        	busyCursor();
            doDelete();
            unbusyCursor();
        }

        private void doDelete()
        {
            DigiManagerTree tree = m_Browse.getTree();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            if (node == null)
            {
                return;
            }

            Object obj = node.getUserObject();
            if (obj == null)
            {
                return;
            }

            DigiField digiField = DigiField.getDigiField(node);
            if (obj instanceof DigiField.I_Thumbnail)
            {
                digiField.remove(node);
                digiField.associateThumb(null);
            }
            else if (obj instanceof DigiField.I_TextIndex)
            {
                digiField.remove(node);
                digiField.associateText(null);
            }
            else if (obj instanceof DigiField)
            {
                if (!isCanDelete())
                {
                    return;
                }
                digiField.delete();
                m_vDeleted.add(digiField);
                tree.removeSelectedObj();
            }
            else
            {
                tree.removeSelectedObj();
            }
        }
    }

    /**
     * Multiplies the current preview zoom by a fixed factor; the constructor binds 1.25 and 0.8.
     */
    public class ZoomAction extends AbstractAction
    {
    	float im_fFactor;

    	ZoomAction(float fFactor)
    	{
    		im_fFactor = fFactor;
    	}

        @Override
    	public void actionPerformed(ActionEvent e)
        {
        	busyCursor();
            m_Preview.doZoom(im_fFactor);
            unbusyCursor();
        }
    }

}
