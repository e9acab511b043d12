/*
 * Edits one MilTemplate's record in a RecordEditor and can host it in its own dialog, with menu
 * and toolbar actions for save, print, close, delete, copy, import, undo, redo, field sorting and
 * per-field prompt toggling. showTemplateDialog drives the setup: setTemplate binds the record and
 * its undo listener, pack builds the layout, and setupActions registers actions whose set depends
 * on the editor's editable state and on m_Template's code. Edits to the record document feed
 * m_UndoManager, which enables Undo and Redo, and stopEditing (also run before each save) wipes
 * that history. Closing always goes through doQuit, which may save, then tears the dialog down and
 * fires a QUIT record event.
 */
package com.taltalix;

import com.taltalix.common.record.RecordBusyState;
import com.taltalix.plaf.basic.BasicRecordUI;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.templt.FixFieldPrompts;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateCodeDescPanel;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.FixFields;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.TextUI;
import javax.swing.undo.UndoManager;

/**
 * Listens to its own dialog's window events so the close box runs doQuit, to editor property
 * changes to follow overwrite mode, and to the record document's undoable edits.
 */
public class TemplateEditorPanel extends iiipanel
	implements milprintable, WindowListener, PropertyChangeListener,
	UndoableEditListener
{

	public static final iiiimageloader m_ImageLoader = new iiiimageloader();
	public static final milstring m_String = milstring.getInstance();

	/**
	 * Each action is built once per panel, and removeActions relies on these same instances to
	 * unregister what setupActions added.
	 */
	private iiiaction m_PrintAction = new PrintAction();
	private iiiaction m_SaveAction = new SaveTemplateAction();
	private iiiaction m_CloseAction = new CloseAction();
	private iiiaction m_ChangeCodeDescAction = new ChangeCodeDescAction();
	private iiiaction m_DeleteAction = new DeleteAction();
	private iiiaction m_PromptInTemplateAction = new PromptInTemplateAction();
	private iiiaction m_CopyTemplateAction = new CopyTemplateAction();
	private iiiaction m_ImportTemplateAction = new ImportTemplateAction();
	private iiiaction m_RedoAction = new RedoAction();
	private iiiaction m_UndoAction = new UndoAction();
	private iiiaction m_RefreshTemplateAction = new RefreshTemplateAction();
	private FixFieldPrompts m_fixFieldPrompts;

	private RecordEditor m_Editor;
	private MilTemplate m_Template;

	/**
	 * Holds edits from the current template's record document only, and is emptied by setTemplate
	 * and by stopEditing.
	 */
	private UndoManager m_UndoManager = new UndoManager();

	private Settings m_Settings = new Settings();

	public static class Settings {
		/**
		 * Off by default, so Import Template is offered only after a caller turns this on and a
		 * launch path was also found at class load.
		 */
		private boolean m_bAllowImportTemplate = false;
		public void setAllowImportTemplate(boolean b) {
			m_bAllowImportTemplate = b;
		}
		public boolean isAllowImportTemplate() {
			return m_bAllowImportTemplate;
		}

	}

	public Settings getSettings() {
		return m_Settings;
	}

	/**
	 * Replaces the whole settings object; it is read only when setupActions runs, so set it before
	 * the dialog is shown.
	 */
	public void setSettings(Settings s) {
		m_Settings = s;
	}

	public TemplateEditorPanel()
	{
		super(new BorderLayout());
		m_fixFieldPrompts = new FixFieldPrompts();

		// Both editor variants get the same overrides: the prompt hook returns this panel's toggle
		// action, fixed fields may be deleted, field sorting is turned off and no verify-heading
		// action is offered.
		if (AppContext.isWebSkin()) {
			m_Editor = new SWRecordEditor(false) {
				protected NamedAction getPromptInTemplateAction() {
					return m_PromptInTemplateAction;
				}
				public boolean isAllowDeleteFixFields() {
					return true;
				}
				public boolean isAllowSortFields()  {
					return false;
				}
				protected Action getVerifyHeadingAction() {
					return null;
				}
			};
		} else {
			m_Editor = new RecordEditorPane() {
				protected NamedAction getPromptInTemplateAction() {
					return m_PromptInTemplateAction;
				}
				public boolean isAllowDeleteFixFields() {
					return true;
				}
				public boolean isAllowSortFields()  {
					return false;
				}
				protected Action getVerifyHeadingAction() {
					return null;
				}
			};
		}
		m_Editor.setEditable(true);
		// Lets the status bar follow the editor's insert or overwrite mode; see propertyChange.
		m_Editor.asComponent().addPropertyChangeListener(this);
		m_Editor.addCaretListener(new TemplateCaretListener());
		// Only the pane variant takes a navigation filter, so the web-skin editor runs without
		// one.
		if (m_Editor instanceof RecordEditorPane) {
			((RecordEditorPane)m_Editor).setNavigationFilter(
					new NavigationFilter() );
		}
	}

	/**
	 * Keeps the fixed-field prompts and the editor in step; call it before setupActions, which
	 * reads the editor's editable state to choose actions.
	 */
	public void setEditable(boolean bEditable) {
		m_fixFieldPrompts.setEditable(bEditable);
		m_Editor.setEditable(bEditable);
	}

	public Component getDefaultFocusComponent()
	{
		return m_Editor.asComponent();
	}

	public void pack()
	{
		// Clearing first lets pack run again without adding the prompts and scroll pane twice.
		removeAll();
		// We need to lay out the fixfields, to get their component sizes.
		m_fixFieldPrompts.startPanel();
		add(m_fixFieldPrompts, BorderLayout.NORTH);
		JPanel p = new editrecpanel.ScrollablePanel(new BorderLayout());
		p.add(m_Editor.asComponent());
		JScrollPane sp = new JScrollPane(p,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Each scroll-arrow click moves the view 20 pixels.
		sp.getVerticalScrollBar().setUnitIncrement(20);
		add(sp, BorderLayout.CENTER);
	}

	public void setTemplate(MilTemplate template)
	{
		// The undo listener comes off the old document only when its record is loaded; on the
		// first call m_Template is null and this is skipped.
		if (m_Template != null && m_Template.getRecord().isLoaded())
			m_Template.getDocument().removeUndoableEditListener(this);

		m_Template = template;
		m_fixFieldPrompts.setTemplate(template);

		WorkRec record = template.getRecord();
		m_Editor.setRecord(record);
		// listen to the record document rather than the caret listener
		// because the latter does not fire events for deleted and
		// added var fields.
		record.getDocument().addUndoableEditListener(this);
		// Dropping old edits keeps Undo from reaching back into a previously shown template.
		m_UndoManager.discardAllEdits();

		template.getDocument().setDocumentProperty("allow_empty", Boolean.TRUE);
		RecordConstants.setShowTemplateMarks(
				record.getDocument().getStyle("default"), true);
		resetView();
	}

	public WorkRec getRecord()
	{
		return m_Editor.getRecord();
	}

	public MilTemplate getTemplate()
	{
		return m_Template;
	}

	public void resetView()
	{
		m_Editor.resetView();
	}

	private boolean doPrint()
	{
		// The standard printer is shared, so its parent is swapped to this panel for the print and
		// put back afterwards; PrintDoc gets its lines from addPrintData.
		milprinter printer = milprinter.getStandardPrinter();
		Component savedParent = printer.getParent();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(2);
		boolean result =  printer.print(doc);
		printer.setParent(savedParent);
		return result;
	}

	private boolean doSave(RecordBusyState busystate)
	{
		// Commits any edit in progress and clears the undo history before the template is written,
		// so Undo is disabled after a save.
		stopEditing();
		getRecord();
		boolean bRetval = TemplateUtils.saveTemplate(
				m_Template, busystate,
				new RecordUtils.DefaultUpdateHandler(m_Editor.asComponent()));
		if (bRetval) {
			// On success, REPLACED is fired with a null record and the template so listeners can
			// pick up the saved version.
			fireRecordEvent(new recordevent(this,
				recordevent.REPLACED,
				(WorkRec)null,
				m_Template));
		}

		return bRetval;
	}

	private void doDelete() {
		milmsgbox mb = new milmsgbox("Delete Template", milmsgbox.PLAIN_DIALOG);
		mb.addMessage(milstring.getInstance().getString("WARNING: Deleting this template will permanently remove it from the database for all users."));
		mb.addOptButton("&Yes");
		mb.addOptButton("&No");
		Integer result = (Integer) mb.showDialog(this);
		// Option 0 is Yes; No, or any other result the dialog returns, leaves the template
		// untouched.
		if (result.intValue() != 0)	// n == 0 for yes
			return;
		// The order is delete, unlock, close; the dialog is then torn down and DELETE fired, even
		// with no dialog open.
		TemplateUtils.deleteTemplate(m_Template.getRecordType(),
				m_Template.getCode());
		TemplateUtils.unlockTemplate(m_Template.getRecordType(), m_Template.getCode());
		m_Template.close();
		// m_dialog is set only by showTemplateDialog, so a panel hosted elsewhere skips this
		// teardown.
		if (m_dialog != null) {
			removeActions(iiiactionmanager.getManager(this));
			m_dialog.removeWindowListener(this);
			m_dialog.setVisible(false);
			m_dialog.dispose();
			m_dialog = null;
		}
		fireRecordEvent(new recordevent(this,
				recordevent.DELETE, (WorkRec)null, m_Template));
	}

	private int getSaveConfirmation()
	{
		// Returns the pressed button's index as doQuit reads it; the first button has focus when
		// the box opens.
		milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
		msgbox.addMessage(
			m_String.getString("WARNING: Template has been changed.") +
			"  "+ m_String.getString("Do you want to save changes?"));
		msgbox.setInitFocusButton(0);
		Integer result = (Integer)msgbox.showDialog(this);
		return result.intValue();
	}

	private iiidialog m_dialog;
	/**
	 * Asks to save only when the template has changed. Result 0 saves and closes once the save
	 * succeeds, -1 closes without saving, and any other button cancels and leaves the dialog open.
	 */
	private void doQuit()
	{
		if (getTemplate().hasBeenChanged()) {
			switch (getSaveConfirmation())
			{
				case 0:
					// doQuit saves with UNBUSY, while the Save action uses LEAVEBUSY.
					if (!doSave(RecordBusyState.UNBUSY))
						return;
					break;

				case -1:
					break;

				default:
					// user wants to keep editing
					return;
			}
		}
		if (m_dialog != null) {

			// Actions come off before the dialog is disposed, and the window listener is removed
			// so no later window event reaches doQuit.
			removeActions(iiiactionmanager.getManager(this));
			m_dialog.removeWindowListener(this);
			m_dialog.setVisible(false);
			m_dialog.dispose();
			m_dialog = null;
		}

		// QUIT is fired whether or not a dialog was open.
		fireRecordEvent(new recordevent(this,
				recordevent.QUIT));
	}

	private void doChangeCodeDesc()
	{
		// A confirmed change has already put the new code on the template, so the lock is taken
		// under it; failure warns with that new code and restores the old one, while success
		// updates the dialog title.
		if (TemplateCodeDescPanel.changeCodeDesc(this, m_Template)) {
			if (!TemplateUtils.lockTemplate(m_Template.getRecordType(),
					m_Template.getCode()))
			{
				milmsgbox.doWarning(this, "Warning",
					milstring.getInstance().getString(
						"Unable to change code to "+m_Template.getCode()));
				m_Template.restoreCode();
			} else {
				setTitle(m_Template.getTitle());
			}
		}
	}

	public void stopEditing()
	{
		m_Editor.stopEditing();
		m_UndoManager.discardAllEdits();
		refreshUndoRedo();
	}

	/**
	 * Needs m_Template set, since the Delete check reads its code. Undo and Redo start disabled
	 * until an edit arrives; Print and Close are always added.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		m_Editor.setupActions(actionMgr);
		if (m_Editor.isEditable()) {
			actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction, true);
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_ChangeCodeDescAction, false);
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_CopyTemplateAction, false);
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_RedoAction, false);
			m_RedoAction.setEnabled(false);
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_UndoAction, false);
			m_UndoAction.setEnabled(false);
			actionMgr.add(iiiactionmanager.VIEW_MENU, m_RefreshTemplateAction, false);
			// Delete is offered only with authorization 277 and only for codes that do not start
			// with an underscore.
			if (user.getCurrentUser().hasAuthorization(277) &&
					!m_Template.getCode().startsWith("_"))
				actionMgr.add(iiiactionmanager.FILE_MENU, m_DeleteAction, false);
			// Import needs both a found launch path and the settings flag.
			if (hasGuicat() != null &&
				getSettings().isAllowImportTemplate())
			{
				actionMgr.add(iiiactionmanager.FILE_MENU, m_ImportTemplateAction, false);
			}
			actionMgr.addToolbarCheckbox(iiiactionmanager.EDIT_MENU,
					m_PromptInTemplateAction);
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		m_Editor.removeActions(actionMgr);
		actionMgr.remove(m_RedoAction);
		actionMgr.remove(m_UndoAction);
		actionMgr.remove(m_RefreshTemplateAction);
		actionMgr.remove(m_PrintAction);
		actionMgr.remove(m_SaveAction);
		actionMgr.remove(m_DeleteAction);
		actionMgr.remove(m_ChangeCodeDescAction);
		actionMgr.remove(m_CloseAction);
		actionMgr.remove(m_PromptInTemplateAction);
		actionMgr.remove(m_CopyTemplateAction);
		actionMgr.remove(m_ImportTemplateAction);
	}

	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		// When the superclass declines the update this returns false and leaves the tray as it is.
		if (!super.updateStatusBar(bForce, bClear))
			return false;
		statusbar statusBar = statusbar.getStatusBar(this);
		String insOvr = m_Editor.isOverwriting() ? "OVR" : "INS";
		if (m_Editor.isEditable()) {
			// With the web skin the edit-mode text carries no INS or OVR mark; otherwise the mode
			// replaces %0, for example "Edit Mode (OVR)".
			statusBar.setResultsTray(milstring.getInstance().format(
						AppContext.isWebSkin() ? "Edit Mode" : "Edit Mode (%0)",
						insOvr ));
		} else
			statusBar.setResultsTray(milstring.getInstance().getString("View-Only Mode"));
		return true;
	}

	public void windowActivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	/**
	 * The dialog uses DO_NOTHING_ON_CLOSE, so doQuit alone decides whether the window actually
	 * closes.
	 */
	public void windowClosing(WindowEvent e) {
		doQuit();
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

	protected class CloseAction extends iiiaction
		{
			protected CloseAction()
			{super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
				// Ctrl+Q runs the same doQuit path as the close box.
				putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl Q"));
			}
			public void actionPerformed(ActionEvent e) { doQuit(); }
		}

	protected class PrintAction extends iiiaction
	{
		protected PrintAction()
		{super("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");}
		public void actionPerformed(ActionEvent e) { doPrint(); }
	}


	protected class SaveTemplateAction extends iiiaction
	{
		protected SaveTemplateAction()
		{super("Save", "&Save", "Save", "Save", "save_changes.png");
			putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl S"));
		}
		public void actionPerformed(ActionEvent e) {
			// web skin: focus the toolbar button first, then save later
			if (AppContext.isWebSkin()) {
				// The save is posted to a later event so that the focus request on the clicked
				// toolbar button is handled before doSave runs.
				Object source = e.getSource();
				if (source instanceof SierraToolbarButton)
					((SierraToolbarButton)source).requestFocusInWindow();
				SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							doSave(RecordBusyState.LEAVEBUSY);
						}
					}
				);
			} else
				doSave(RecordBusyState.LEAVEBUSY);
		}
	}

	protected class ChangeCodeDescAction extends iiiaction
	{
		protected ChangeCodeDescAction()
		{super("ChangeCodeDesc", "C&hange Code or Description");}
		public void actionPerformed(ActionEvent e) { doChangeCodeDesc(); }
	}

	protected class DeleteAction extends iiiaction
	{
		protected DeleteAction()
		{super("DeleteTemplate", "&Delete Template");}
		public void actionPerformed(ActionEvent e) { doDelete();}
	}

	/**
	 * Toggles whether the field under the caret prompts in the wizard; for a fixed-field group the
	 * flag is kept on the template for that fixed field, otherwise on the var field.
	 */
	protected class PromptInTemplateAction extends iiiaction
		implements ToggleAction
	{
		protected PromptInTemplateAction()
		{super("PromptInTemplate", "Prompt In &Wizard", "Prompt", "Prompt in Wizard On/Off", "prompt.png");
			putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl W"));
		}

		private boolean isSelected() {
			VarField varField =
				m_Editor.getVarFieldAtCaret();
			if (varField instanceof FixFields) {
				FixField fixField =
					m_Editor.getFixFieldAtCaret();
				return getTemplate().promptContains(fixField);
			} else
				return varField.isPromptInTemplate();
		}
		public void actionPerformed(ActionEvent e)
		{
			VarField varField =
				m_Editor.getVarFieldAtCaret();
			MilTemplate template = getTemplate();
			if (varField instanceof FixFields) {
				FixField fixField =
					m_Editor.getFixFieldAtCaret();
				template.setPromptInTemplate(
					fixField,
					!template.promptContains(fixField));
			} else {
				template.setPromptInTemplate(
					varField,
					!varField.isPromptInTemplate());
				// Only the var-field branch redraws the view; fixed-field prompts are toggled
				// without a reset.
				resetView();
			}
		}

		/**
		 * Gives the toggle its checked state from the field at the caret when it is first shown.
		 */
		public boolean getInitialState() {
			return isSelected();
		}
	}

	protected class CopyTemplateAction extends iiiaction
	{
		protected CopyTemplateAction()
		{super("Copy Record", "&Copy Template", "Copy");}
		public void actionPerformed(ActionEvent e)
		{
			// Creating a copy needs authorization 275; without it nothing is asked or locked.
			if (!user.getCurrentUser().hasAuthorization(275)) {
				milmsgbox.doWarning(TemplateEditorPanel.this, "Warning", m_String.getString("You are not authorized to create templates."));
				return;
			}

			// show dialog prompting for code and description
			MilTemplate.TemplateID templateID = TemplateCodeDescPanel.getCodeDesc(
					TemplateEditorPanel.this,
					m_Template.getRecordType());
			if (templateID == null)
				// user canceled, do nothing
				return;

			// try to lock the template we are creating
			if (!TemplateUtils.lockTemplate(m_Template.getRecordType(),
					templateID.getCode()))
			{
				milmsgbox.doWarning(TemplateEditorPanel.this, "Warning",
					m_String.getString("Template cannot be copied."));
				return;
			}

			// The copy starts as an empty template for the same record type under the new code,
			// gets the source's content, then the description typed in the dialog.
			MilTemplate newTemplate = TemplateUtils.getEmptyTemplate(
				TemplateEditorPanel.this,
				m_Template.getRecordType(),
				templateID.getCode());
			TemplateUtils.copyTemplate(
				m_Template, newTemplate);
			newTemplate.setDesc(templateID.getDesc());

			TemplateEditorPanel popupEditor =
				new TemplateEditorPanel();
			popupEditor.setEditable(true);

			// The propagator is attached only while showTemplateDialog runs on the new panel and
			// is removed once that call returns.
			recordlistener.RecordEventPropagator recListener =
				new recordlistener.RecordEventPropagator(TemplateEditorPanel.this);
			popupEditor.addRecordListener(recListener);
			popupEditor.
				showTemplateDialog(TemplateEditorPanel.this,
					newTemplate);
			popupEditor.removeRecordListener(recListener);
		}
	}

	protected class ImportTemplateAction extends iiiaction
	{
		private String m_sLastDir = "c:\\guicat\\template";
		protected ImportTemplateAction()
		{super("ImportTemplate", "&Import Template", "Import");}
		public void actionPerformed(ActionEvent e) {
			System.out.println("Import Action");
			JFileChooser fileChooser = new SierraJFileChooser(
				(m_sLastDir != null) ? m_sLastDir : System.getProperty("user.dir"));
			fileChooser.addChoosableFileFilter(getFileFilter());
			if (fileChooser.showOpenDialog(TemplateEditorPanel.this) !=
					JFileChooser.APPROVE_OPTION)
			{
				return;
			}

			// Loading the file replaces the record's content, so the description is saved first
			// and put back after the load.
			String sDesc = getTemplate().getDesc();
			getRecord().load(
					new TemplateUtils.GUICatTemplateLoader(fileChooser.getSelectedFile()),
					true);
			getTemplate().setDesc(sDesc);
		}

		private FileFilter getFileFilter() {

			FileFilter fileFilter = new FileFilter() {
					// Shows directories and files ending in ".cd" plus the record type identifier,
					// so an identifier "b" gives ".cdb".
					public boolean accept(File f) {
						String sName = f.getName();
						return f.isDirectory() ||
							sName.endsWith(".cd" + TemplateEditorPanel.this.
									getTemplate().getRecordType().getIdentifier());
					}
					public String getDescription() {
						return TemplateEditorPanel.this.
							getTemplate().getRecordType().getDisplay() +
							" " + milstring.getInstance().getString("templates");
					}
				};
			return fileFilter;
		}
	}

	protected class RedoAction extends iiiaction {
		protected RedoAction()
		{super("Redo", "&Redo", "Redo", "Redo", "redo.png");
		}
		public void actionPerformed(ActionEvent e) {
			doRedo();
		}
	}
	protected class UndoAction extends iiiaction {
		protected UndoAction()
		{super("Undo", "U&ndo", "Undo", "Undo", "undo.png");
		}
		public void actionPerformed(ActionEvent e) {
			doUndo();
		}
	}

	public class RefreshTemplateAction extends iiiaction
	{
		public RefreshTemplateAction()
		{super("RefreshRecord", "&Put fields in record sequence", "Put fields in record sequence");}

		private RecordEditor getEditor() {
			return m_Editor;
		}

		/**
		 * Sorts fields into record order only in an editable editor with a document; stopEditing
		 * runs first so a field being typed is committed before the sort.
		 */
		public void actionPerformed(ActionEvent e) {
			RecordEditor editor = getEditor();
			if (editor == null)
				return;
			if (editor.isEditable()) {
				RecordDocument doc = editor.getRecordDocument();
				if (doc == null)
					return;
				editor.stopEditing();
				doc.sortFields();
				// Only the pane variant with a BasicRecordUI has its view reset after sorting.
				if (editor instanceof RecordEditorPane) {
					TextUI ui =
						((RecordEditorPane)editor).getUI();
					if (ui instanceof BasicRecordUI) {
						((BasicRecordUI)ui).resetView();
					}
				}
			}
		}
	}

	/**
	 * Keeps the PromptInTemplate menu item's checked state in line with the field under the caret,
	 * querying only when the caret reaches a different element.
	 */
	public class TemplateCaretListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			if (!m_Editor.isEditable())
				return;
			VarField fld = m_Editor.getVarFieldAtCaret();
			if (fld != null && fld != im_lastFld) {
				if (fld instanceof FixFields) {
					FixField ffld = m_Editor.getFixFieldAtCaret();
					// In a fixed-field group the fixed field, not the group, is compared with
					// im_lastFld, so moving within one fixed field makes no update.
					if (ffld == null || ffld == im_lastFld)
						return;
					Component c = TemplateEditorPanel.this;
					if (iiiactionmanager.hasManager(c)) {
						iiiactionmanager actionMgr =
							iiiactionmanager.getManager(c);
						actionMgr.setSelectedMenuItem(
							"PromptInTemplate",
							getTemplate().promptContains(ffld));
					}
					im_lastFld = ffld;
				} else {
					Component c = TemplateEditorPanel.this;
					if (iiiactionmanager.hasManager(c)) {
						iiiactionmanager actionMgr =
							iiiactionmanager.getManager(c);
						actionMgr.setSelectedMenuItem("PromptInTemplate",
								fld.isPromptInTemplate());
					}
					im_lastFld = fld;
				}
				return;
			}
		}
		/**
		 * Holds either a FixField or a VarField, whichever was last used to set the menu item.
		 */
		private RecordElement im_lastFld;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		// Guards a null manager; the field is set at construction, so edits go to the manager and
		// the buttons are refreshed.
		if (m_UndoManager == null)
			return;
		m_UndoManager.undoableEditHappened(e);
		refreshUndoRedo();
	}
	private void refreshUndoRedo() {
		if (m_UndoAction != null)
			m_UndoAction.setEnabled(m_UndoManager.canUndo());
		if (m_RedoAction != null)
			m_RedoAction.setEnabled(m_UndoManager.canRedo());
	}
	private void doUndo() {
		m_UndoManager.undo();
		refreshUndoRedo();
	}
	private void doRedo() {
		m_UndoManager.redo();
		refreshUndoRedo();
	}

	public void propertyChange (PropertyChangeEvent e) {
		if (e.getPropertyName().equals("overwrite"))
			updateStatusBar();
	}




	/**
	 * Set once by the static block: the first launch file found, a fallback executable, or an
	 * empty string when neither exists.
	 */
	private static String m_pathGuicat = null;
	static {
		String[] cmds = { "guicat.cmd", "guicat.bat", "cataloging.cmd",
			"cataloging.bat", "cataloging" };
		String sUserDir = System.getProperty("user.dir");
		int i;
		// Names are tried in the listed order and the first existing one wins, so with both
		// guicat.bat and cataloging.cmd present guicat.bat is used; if none exists i ends equal to
		// cmds.length.
		for (i = 0; i < cmds.length; i++) {
			if (new File(sUserDir, cmds[i]).exists()) {
				break;
			}
		}
		if (i < cmds.length) {
			m_pathGuicat = sUserDir + File.separator + cmds[i];
		} else if (new File("c:\\guicat", "wcat.exe").exists()) {
			m_pathGuicat = "c:\\guicat\\wcat.exe";
		} else
			m_pathGuicat = "";
		System.out.println("GUICAT PATH: \""+m_pathGuicat+"\"");
	}

	private static String hasGuicat() {
		// Maps the empty-string result of the static search to null, which setupActions reads as
		// no import support.
		if (m_pathGuicat == "")
			return null;
		return m_pathGuicat;
	}

	public void addPrintData(List prtData) {
		// Each page's data starts with today's date and the template title as centered lines,
		// followed by the editor's own print lines.
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		milprinter.addCenteredLine(m_Template.getTitle(), prtData);
		m_Editor.addPrintData(prtData);
	}


	public void showTemplateDialog(Component parent,
		final MilTemplate templateRec)
	{	setTemplate(templateRec);
		pack();

		m_dialog = iiidialog.createDialog(
				this,
				parent,
				templateRec.getTitle(),
				true);
		m_dialog.addWindowListener(this);
		m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		MilActions.getInstance().createCommonActions(this);
		setupActions(iiiactionmanager.getManager(this));
		updateStatusBar(true, true);

		m_dialog.pack();
		// These bounds come after the dialog's pack, so the dialog opens at the screen origin at
		// 640 by 480, or 1000 by 600 with the web skin.
		if (!AppContext.isWebSkin())
			m_dialog.setBounds(0, 0, 640, 480);
		else
			m_dialog.setBounds(0, 0, 1000, 600);
		m_dialog.setVisible(true);
	}

}
