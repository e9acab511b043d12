package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.circ.collectagency.CollectagencyProtocol;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.text.RecordVerifier;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec extends tabpanel implements ActionListener, recordlistener, ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener, iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider
{
	/*
		Actions supported by the editor
	*/
	private static final iiiaction m_CancelAction = new CancelAction();
	private iiiaction m_SaveAction = new SaveRecordAction();
	private iiiaction m_CopyRecordAction;
	private iiiaction m_PublicViewAction = null;
	private DeleteRecordAction m_DeleteAction;
	private iiiaction m_VerifyHeadingsAction = new VerifyHeadingsAction();
	private iiiaction m_VerificationcodesAction = new VerificationcodesAction();
	private iiiaction m_SaveAsTemplateAction = new SaveAsTemplateAction();
	private iiiaction m_UpdateHoldingsAction = new UpdateHoldingsAction();
	private iiiaction m_ExportRecordAction = new ExportRecordAction();
	private iiiaction m_DownloadExportedRecordsAction = new DownloadExportedRecordsAction();
	private iiiaction m_DisplayStatsAction = null;
	private FieldHistoryAction m_FieldHistoryAction = new FieldHistoryAction();
	private iiiaction m_PrintLabelAction = new PrintMonoLabelAction();
	private iiiaction m_QueueMonoLabelAction = null;
	private iiiaction viewSpiffyLabelQueuesAction = null;
	/**
	 * The room calendar action exists only when its EO value is non-empty. It is added later only
	 * for section records.
	 */
	private iiiaction m_ViewRoomCalendarAction = (MilProgUtil.getRoomCalendarEOValue().length() > 0) ? new ViewRoomCalendarAction() : null;
	private iiiaction m_UpdateCatdateAction = new UpdateCatdateAction();
	private iiiaction m_CollectionAgencyExcludeAction;
	private boolean m_bIsExcluded;
	/**
	 * Read once per class load and shared by all editors.
	 */
	private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
	
	protected class QueueMonoLabelAction extends iiiaction
	{
		protected QueueMonoLabelAction()
		{
			super("QueueLabel", "&Queue Monographic Label to Print");
		}
		
		/**
		* Event handler.
		*
		* @param e ActionEvent.
		*/
		public void actionPerformed(ActionEvent e)
		{
			doQueueMonoLabel();
		}
	}

	protected class PublicViewAction extends iiiaction
	{
		/* The port this action represents */
		private int m_nPort;

		protected PublicViewAction()
		{
			this("&Public Display", 80);
		}

		protected PublicViewAction(int nPort)
		{
			this("&Public Display", nPort);
		}

		/* Parses a "port:label" entry */
		protected PublicViewAction(String sViewActn)
		{
			// Parses one "port:label" entry; for example "80:Standard WebOPAC" gives port 80 and
			// the label "Standard WebOPAC". The entry must contain a colon with an integer before
			// it. Otherwise substring or Integer.valueOf throws.
			this(sViewActn.substring(sViewActn.indexOf(':') + 1),
					Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
		}
	
		protected PublicViewAction(String sLabel, int nPort)
		{
			super("PublicView", sLabel);
			m_nPort = nPort;
		}
	
		/**
		* Event handler.
		*
		* @param e ActionEvent.
		*/
		public void actionPerformed(ActionEvent e)
		{
			PublicView.show(getRecord(), m_nPort);
		}
	}
	
	/**
	 * Improved record acton class.  Provides convenient access to the editor
	 * and the record.
	 */
	public static abstract class RecordAction
		extends iiiaction
	{
		private editrec m_editor;
		
		protected RecordAction(editrec editor, String id, String name)
		{
			super(id, name);
			m_editor = editor;
		}
		
		protected RecordAction(editrec editor, String id, String name, String shortName, String description, String imageName)
		{
			super(id, name, shortName, description, imageName);
			m_editor = editor;
		}
		
		protected final editrec getEditor()
		{
			return m_editor;
		}
		
		protected final WorkRec getRecord()
		{
			return getEditor().getRecord();
		}
		
		/**
		 * Returns null when the editor has no ILS model.
		 */
		protected final WorkRec.Parent getParentRecord()
		{
			ILSModel ilsModel = getEditor().getILSModel();
			return (ilsModel != null) ? ilsModel.getParentRecord() : null;
		}
		
		public abstract boolean isAvailable(WorkRec rec);
		public abstract void updateEnabled();
	}
	
	/*
		The recordeditor's ILSModel used to determine what to do with
		WorkRecs.
	*/
	ILSModel m_ILSModel = new ILSModel();
	/*
		Each editrec will have an actionmanager
	*/
	private ActionManager m_actionMgr;
	/*
		iiiactions supported by the editor menu system
	*/
	private iiiaction m_PrintActn;
	private iiiaction m_UndoActn;
	private iiiaction m_RedoActn;
	private iiiaction m_closeActn;
	private iiiaction m_ViewFundActn;
	private iiiaction m_ViewVendorActn;
	private iiiaction m_UpdateModeActn;
	private iiiaction m_ClaimModeActn;
	private iiiaction m_CancelByVendorMode;
	private iiiaction m_ImportOrderInfoActn;
	/*
		The panel used by the record editor to edit the record
	*/
	private editrecpanel m_EditRecPanel;
	/*
		The editor mode
	*/
	private int m_nMode;
	/*
		The edit state
	*/
	private int m_nState;
	/*
		Wizard for editing new bib records 
	*/
	private newrecwizard m_Wizard;
	/*
		Flag whether copy record is allowed
	*/
	private boolean m_bAllowCopy = true;
	/* 
		Flag whether close button should be displayed
	*/
	private boolean m_bShowClose = false;
	/*
		Flag whether or not to show the print action
	*/
	private boolean m_bShowPrintActn = true;
	/*
		Flag whether or not to show the delete action
	*/
	private boolean m_bShowDeleteAction = true;
	private boolean m_bActionsSetup = false;
	
	private JMenu m_ChangeAuthTypeMenu = null;
	private AdditionalLinksPanel m_AdditionalLinksPanel = null;
	private LinkedRecordListener m_LinkedRecordlistener = null;

	/*
		Rebuilds the actions when a record gets linked
	*/
	private class LinkedRecordListener implements recordlistener
	{
		public void recordAction(recordevent e)
		{
			switch( e.getID() )
			{
				// When the additional links panel reports event 41, menus are rebuilt through the
				// manager already registered for this editor. Nothing happens if none is
				// registered.
				case 41:
				{
					if( iiiactionmanager.hasManager(editrec.this)  )
					{
						setupActions(iiiactionmanager.getManager(editrec.this));
					}
					break;
				}
			}
		}
	}
	
	/*
		Construct the action list
	*/
	public void setupActions(iiiactionmanager actionMgr)
	{
		// With no manager nothing is touched, including m_bActionsSetup.
		if (actionMgr == null)
			return;

		actionMgr.enableMenu("Recent Se&arch", false);
		actionMgr.enableMenu("Recent R&ecord", false);

		/*
			Set up the editrecpanel's actions
		*/
		m_EditRecPanel.setupActions(actionMgr);
		// The flag is set as soon as the panel's actions exist, before the editor's own actions
		// are added.
		m_bActionsSetup = true;

		/*
			Add Save button
		*/
		if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) &&
				m_EditRecPanel.isEditable() && getRecordType() != RecordType.ILL)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction, true);
		}
		// Enablement is set whether or not Save was added above. A new record can be saved only if
		// the user may create that record type; an existing record always can.
		if(RecordUtils.isNewRecord(getRecord()))
		{
			m_SaveAction.setEnabled(pwrec.canCreateRectype(getRecord().getRecordType()));
		}
		else
		{
			m_SaveAction.setEnabled(true);
		}

		/*
			Add cancel button
		*/
		if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_EditRecPanel.isEditable() && (m_nMode == 2 || m_nMode == 0 || m_nMode == 5)) &&
			m_EditRecPanel.isEditable() && getRecordType() != RecordType.ILL)
        {
			actionMgr.add(iiiactionmanager.FILE_MENU, m_CancelAction, true);
		}

		/*
			Add delete action if supported
		*/
		if (m_DeleteAction != null && m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) && m_bShowDeleteAction && m_DeleteAction.isAvailable(getRecord()))
		{
			RecordType rectype = getRecordType();
			// Delete goes on the toolbar only for patron, vendor and contact records; for other
			// types it is menu-only.
			boolean bShowOnToolbar = (rectype == RecordType.PATRON || rectype == RecordType.VENDOR || rectype == RecordType.CONTACT);
			actionMgr.add(iiiactionmanager.FILE_MENU, m_DeleteAction, bShowOnToolbar);
		}

		/*
			Add print button
		*/
		if (m_PrintActn == null)
		{
			m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png")
			{
				public void actionPerformed(ActionEvent ae)
				{
					print();
				}
			};
		}

		RecordID recID = getRecordID();
		// Label actions are offered only for real, non-virtual item records, and never on DCB
		// systems.
		if (recID != null && !m_bIsDCB && !recID.isVirtual() && recID.getRecordType() == RecordType.ITEM)
		{
			// The label action is replaced on every setup, so the Ctrl+L accelerator is reapplied
			// each time.
			m_PrintLabelAction = setPrintLabelAction();
			m_PrintLabelAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
			actionMgr.add("&Tools", m_PrintLabelAction);
			

			// Spiffy spine queues and the monographic queue action are alternatives; only one is
			// added.
			if(SpiffySpineUtils.usesSpiffySpine())
			{
				//Spiffy label menu items
				setViewSpiffyLabelQueuesAction();
				actionMgr.add("&Tools", viewSpiffyLabelQueuesAction);
				addQueueSpiffyLabelActions(actionMgr);
			}
			else
			{
				if (m_QueueMonoLabelAction == null)
					m_QueueMonoLabelAction = new QueueMonoLabelAction();
				actionMgr.add("&Tools", m_QueueMonoLabelAction);	
			}
		}

		if (m_bShowPrintActn)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		}
		else
		{
			// When print is hidden, nothing is added here; only an entry already registered under
			// "PrintTable" is enabled.
			actionMgr.setEnabled("PrintTable", true);
		}

		if (m_bShowClose)
		{
			if (m_closeActn == null)
			{
				m_closeActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png")
				{
					public void actionPerformed(ActionEvent ae)
					{
						doQuit();
					}
				};
			}
		
			m_closeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
	
			actionMgr.add(iiiactionmanager.FILE_MENU, 
							m_closeActn, 
							true);
			actionMgr.setEnabled("CloseRecord", true);
		}
		
		/*
			Add function menu for order records
		*/
		if (getRecordType() == RecordType.ORDER && (m_nMode == 2 || m_nMode == 4))
        {
            actionMgr.createMenu("&Tools");
			actionMgr.createRadioSubMenu("&Tools", "&Function");
			if( m_UpdateModeActn == null )
			{
				m_UpdateModeActn = new iiiaction("UpdateFunction", "&Update")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doUpdateFunc();
					}
				};
				m_UpdateModeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true));
			}
			actionMgr.add("&Function", m_UpdateModeActn);
			
			// The Claim item exists only when has_acq_claim is on.
			if (EOFactory.getEOBoolean("has_acq_claim", false))
			{
				if( m_ClaimModeActn == null )
				{				
					m_ClaimModeActn = new iiiaction("ClaimFunction", "C&laim/Cancel")
					{
						public void actionPerformed( ActionEvent ae )
						{
							doClaimFunc( false );
						}
					};        
					m_ClaimModeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, true));
				}
				actionMgr.add("&Function", m_ClaimModeActn);
    		}

			if (m_CancelByVendorMode == null)
			{
				m_CancelByVendorMode = new iiiaction("CancelByVendor", "Cancel &By Vendor")
				{
					public void actionPerformed(ActionEvent ae)
					{
						doClaimFunc(true);
					}
				};
				m_CancelByVendorMode.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK, true));
			}
			actionMgr.add("&Function", m_CancelByVendorMode);

			// For the same reason, it can be selected only under that same check.
			if( m_nMode == 4 && EOFactory.getEOBoolean("has_acq_claim", false ) )
				actionMgr.setSelectedMenuItem("&Function", "ClaimFunction");
			else if (m_nMode == 7)
				actionMgr.setSelectedMenuItem("&Function", "CancelByVendor");
			else
				actionMgr.setSelectedMenuItem("&Function", "UpdateFunction");
		}	

		/*
			Add Undo and Redo
		*/
		if (m_nMode != 1)
		{
			if (m_UndoActn == null)
			{
				m_UndoActn = new iiiaction("Undo", "U&ndo", "Undo", "Undo", "undo.png")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doUndo();
					}
				};
				m_UndoActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
			}
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_UndoActn, false);
			// Undo and Redo start disabled after every rebuild, even when the actions already
			// existed.
			m_UndoActn.setEnabled( false );

			if (m_RedoActn == null)
			{
				m_RedoActn = new iiiaction("Redo", "&Redo", "Redo", "Redo", "redo.png")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doRedo();
					}
				};
				m_RedoActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
			}
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_RedoActn, false);
			m_RedoActn.setEnabled( false );
			
			if (getRecordType() == RecordType.AUTHORITY)
			{
				// The authority type submenu is created and then filled by
				// createChangeAuthTypeMenu.
				m_ChangeAuthTypeMenu = actionMgr.createAndGetSubMenu(iiiactionmanager.EDIT_MENU, "C&hange Authority Type");
				createChangeAuthTypeMenu();
			}
		}

		/*
			View Fund Action
		*/
		if( EOFactory.getEOBoolean("has_funds", false) )
		{
			if (m_ViewFundActn == null)
			{
				m_ViewFundActn = new iiiaction("Fund", "&Fund", "Fund", "View Fund Information", "view_detail.png") 
				{
					public void actionPerformed( ActionEvent ae )
					{
						doViewFund( null );
					}
				};
			}
		}

		/*
			View Vendor Action
		*/
		if (m_ViewVendorActn == null)
		{
			m_ViewVendorActn = new iiiaction("ViewVendor", "Vendo&r", "Vendor", "View Vendor Information", "view_detail.png") 
			{
				public void actionPerformed( ActionEvent ae )
				{
					doViewVendor();
				}
			};
		}

		/*
			Verify Headings Action
		*/
		if (EOFactory.getEOBoolean("has_cat", true) && 
			(getRecordType() == RecordType.BIB || getRecordType() == RecordType.AUTHORITY) &&
			m_Wizard == null)
		{
			actionMgr.add(
				"&Tools",
				m_VerifyHeadingsAction,
				!m_ILSModel.getPolicy().isHideToolBarAction(getRecordType(), "verifyHeadings"));
		}


		/*
			EO: mil_export_rec
		*/
		if( EOFactory.getEOBoolean("mil_export_rec", false) && 
			( getRecordType() == RecordType.BIB ||
			getRecordType() == RecordType.AUTHORITY ||
			getRecord() instanceof WorkRec.Child &&
			( m_ILSModel.getParentRectype() == RecordType.BIB || m_ILSModel.getParentRectype() == RecordType.AUTHORITY ) ) )
		{
			actionMgr.add( "&Tools", m_ExportRecordAction, true );
			
			if(AppContext.isWebSkin())
				actionMgr.add( "&Tools", m_DownloadExportedRecordsAction, true );

			// Export needs authorization 273 and a record that has already been saved. Download
			// exists only in the web skin, and is enabled only once some record has been exported.
			if ( user.getCurrentUser().hasAuthorization(273) && !RecordUtils.isNewRecord(getRecord()))
			{
				m_ExportRecordAction.setEnabled(true);
				
				if(AppContext.isWebSkin())
					m_DownloadExportedRecordsAction.setEnabled( ExportRecord.getInstance(this).isAnyRecordExported() );
			}
			else
			{
				m_ExportRecordAction.setEnabled(false);
				
				if(AppContext.isWebSkin())
					m_DownloadExportedRecordsAction.setEnabled(false);
			}
		}

		if( getRecordType() == RecordType.SECTION && m_ViewRoomCalendarAction != null )
		{
			actionMgr.add(iiiactionmanager.GO_MENU, m_ViewRoomCalendarAction, true); 
		}

		/*
			Verification codes
		*/
		if ( (getRecordType() == RecordType.BIB || getRecordType() == RecordType.AUTHORITY) &&
			EOFactory.getEOBoolean("has_cat", true) )
		{
			actionMgr.add("&Tools", m_VerificationcodesAction);

			if( getRecordType() == RecordType.BIB )
			{
				WorkRec rec = getRecord();
				Object remote_mode = rec.getDocument().getProperty("remote_mode");

				// A missing remote_mode counts as off. A missing update_type leaves Update
				// Holdings disabled.
				if (remote_mode != null && (Boolean) remote_mode)
				{
					actionMgr.add("&Tools", m_UpdateHoldingsAction);
					Object update_hold_value = rec.getDocument().getProperty("update_type");
					if (update_hold_value == null)
						m_UpdateHoldingsAction.setEnabled(false);
					else
						m_UpdateHoldingsAction.setEnabled((Boolean) update_hold_value);
				}
			}
		}


		/*
			Update Cataloging Date for Bib
		*/
		if( getRecordType() == RecordType.BIB )
		{
			if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) &&
					m_EditRecPanel.isEditable())
				actionMgr.add(iiiactionmanager.EDIT_MENU, m_UpdateCatdateAction, false);

			// This is a comma-separated list of "port:label" entries. An empty value gives no
			// tokens and no Public View action. One entry gives a single View menu item under the
			// default label. Two or more, such as "80:Standard WebOPAC,2082:Staff", give a "Public
			// View" submenu with one item per entry.
			String sDispPorts = EOFactory.getEOString("pub_disp_ports", "80:Standard WebOPAC");
			StringTokenizer st = new StringTokenizer(sDispPorts, ",");
			int nTokens = st.countTokens();
			if (nTokens == 0)
			{
				m_PublicViewAction = null;
			}
			else if (nTokens == 1)
			{
				String sViewActn = st.nextToken();
				m_PublicViewAction = new PublicViewAction(
					Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
				actionMgr.add(iiiactionmanager.VIEW_MENU, m_PublicViewAction, false);
			}
			else
			{
				List<Action> actionsToAdd = new ArrayList<Action>();
				while (st.hasMoreTokens())
				{
					// m_PublicViewAction is reassigned on each pass, so afterwards it holds only
					// the last entry's action.
					m_PublicViewAction = new PublicViewAction(st.nextToken());
					actionsToAdd.add(m_PublicViewAction);
				}
				actionMgr.createSubMenuWithActions(iiiactionmanager.VIEW_MENU, "&Public View", actionsToAdd);
			}
			
			// Stats are offered only when field history is off. Both stats and field history need
			// authorization 606.
			if( EOFactory.getEOBoolean("has_trackstats", false) && !EOFactory.getEOBoolean("has_field_history", false) )	
			{
				m_DisplayStatsAction = new DisplayStatsAction();

				actionMgr.add(iiiactionmanager.REPORTS_MENU, m_DisplayStatsAction);
				m_DisplayStatsAction.setEnabled(user.getCurrentUser().hasAuthorization(606));
			}
		}
		/*
			Field history
		*/
		if( m_FieldHistoryAction.isAvailable() && user.getCurrentUser().hasAuthorization(606) )
		{
			if(getRecordType() != RecordType.PATRON)
			{
				actionMgr.add(iiiactionmanager.REPORTS_MENU, m_FieldHistoryAction);
				m_FieldHistoryAction.updateEnabled();
			}
		}	

		RecordType rectype = getRecordType();
		// With no record type, the whole transfer, copy and overlay block is skipped.
		if (rectype != null && RecordType.isStandard(rectype))
		{
			WorkRec workRecord = getRecord();
			boolean isVirtual = workRecord.getRecordID().isVirtual();
			// Actions gated by this stay disabled for new or virtual records.
			boolean enable = (!RecordUtils.isNewRecord(workRecord) && !isVirtual);
	
			addTransferAndLinkActions(actionMgr);
	
			if (workRecord instanceof WorkRec.Child)
			{
				user theUser = user.getCurrentUser();

				if (canImportOrderInfo())
				{
					boolean enableImport = ((workRecord instanceof ItemRecord) && enable);
					if( m_ImportOrderInfoActn == null )
					{
						m_ImportOrderInfoActn = new iiiaction("importOrderInfo", "I&mport Order Information")
						{
							public void actionPerformed( ActionEvent ae )
							{
								doImportOrderInfo();
							}
						};
					}
					actionMgr.add(iiiactionmanager.EDIT_MENU, m_ImportOrderInfoActn, false);
					actionMgr.setEnabled("importOrderInfo", enableImport);
				}
			}
			else
			{
				user theUser = user.getCurrentUser();
				
				// Transfer needs authorization 10 and a saved, non-virtual record. Parent records
				// also need authorization 270.
				boolean bCanTransfer = enable && theUser.hasAuthorization(10);
				if (bCanTransfer && workRecord instanceof WorkRec.Parent)
				{
					bCanTransfer = theUser.hasAuthorization(270);
				}
				actionMgr.setEnabled("Transfer attached", bCanTransfer);
				actionMgr.setEnabled("Link to additional bib record", theUser.hasAuthorization(126));
			}
	
			if (m_bAllowCopy)
			{
				// Copying needs a saved, non-virtual record, permission to create the type, and an
				// ILS model that allows that type.
				boolean canCopy = enable && pwrec.canCreateRectype(rectype) && getILSModel() != null && getILSModel().isAllowCreateRectype(rectype);
				if (m_CopyRecordAction == null)
				{
					m_CopyRecordAction = CopyRecordAction.createAction(this, "&Copy Record");
				}
				
				if (rectype == RecordType.AUTHORITY)
				{
					JMenu menu = actionMgr.createAndGetSubMenu(iiiactionmanager.EDIT_MENU, "&Copy Record");
					// On a repeated setup the submenu comes back already filled, so the authority
					// copy actions are added only while it is empty. This keeps items from being
					// duplicated.
					if (menu.getItemCount() == 0)
					{
						List actions = CopyRecordAction.createAuthorityActions(this);
						for (int i = 0; i < actions.size(); i++)
							menu.add((iiiaction)actions.get(i));
					}
					
					menu.setEnabled(canCopy);
				}
				else
				{
					actionMgr.add(iiiactionmanager.EDIT_MENU, m_CopyRecordAction, false);
					m_CopyRecordAction.setEnabled(canCopy);
				}
			}

			Object remote_mode = workRecord.getDocument().getProperty("remote_mode");
			Object innauth_mode = workRecord.getDocument().getProperty("innauth_mode");
			// The remote and innauth flags are OR'ed together first. The overlay menu then also
			// needs a bib or authority record that is new. A null property counts as false; a
			// non-Boolean value would throw on the cast.
			if ((remote_mode != null && (Boolean) remote_mode || innauth_mode != null && (Boolean) innauth_mode)
					&& (rectype == RecordType.BIB || rectype == RecordType.AUTHORITY)
					&& RecordUtils.isNewRecord(workRecord))
			{
				setupOverlayMenu(actionMgr);
			}
		}

		setupRomanizeMenu(actionMgr);

		//Add saveAsTemplate to the Edit menu
		if (getRecordType() != RecordType.ILL && isEditable())
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_SaveAsTemplateAction, false);
		}

		RecordAction actn = getAssignRunningNumsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add("&Tools", actn, false);

		actn = getPredictRangNumAction();

		actn = getLinkItemsToHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);

		actn = getUnlinkItemFromHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getCreateItemsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		
		actn = getLinkToHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getLinkItemsToVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getCreateItemsForVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		
		actn = getUnlinkItemFromVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getLinkItemToVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);

		/*
			EO - has_milcollect - collection agency exclusion
		*/
 		if (rectype == RecordType.PATRON && m_nMode == 2 && EOFactory.getEOBoolean("has_milcollect", false) && user.getCurrentUser().hasAuthorization(700))
		{
			if( m_CollectionAgencyExcludeAction == null )
			{
				m_CollectionAgencyExcludeAction = new iiiaction("ColagencyExclusion", "Collection &Agency Exclusion", "Collection Agency Exclusion", "Collection Agency Exclusion")
				{
					public void actionPerformed( ActionEvent ae )
					{
						toggleColagencyExclusion();
					}
				};
			}
			actionMgr.addCheckbox(iiiactionmanager.EDIT_MENU, m_CollectionAgencyExcludeAction);
			// system_style defaults to "sierra". Any other style reads the exclusion through
			// CollectagencyProtocol by record number; sierra reads it through the collection
			// agency manager by record key.
			if(!EOFactory.getEOString("system_style", "sierra").equals("sierra"))
				m_bIsExcluded = CollectagencyProtocol.isPatronExcluded(getRecordID().getRecordNumber());
			else
			{
				RecordKey patronKey = new RecordKey(getRecordID().toString());
				m_bIsExcluded = user.getCollectionAgencyManager().isExcludedByPatronsToExcludeTable(patronKey);
				System.out.println("  m_bIsExcluded = " + m_bIsExcluded);
			}
			
			// The checkbox mirrors the exclusion state just read.
			actionMgr.setSelectedMenuItem("ColagencyExclusion", m_bIsExcluded);
		}

		m_AdditionalLinksPanel = m_EditRecPanel.getAdditionalLinksPanel();
		if (m_AdditionalLinksPanel != null)
		{
			// setupActions runs again whenever the link event fires. The previous listener is
			// removed first, so listeners do not pile up and trigger several rebuilds per event.
			if (m_LinkedRecordlistener != null)
				m_AdditionalLinksPanel.removeRecordListener(m_LinkedRecordlistener);
			
			m_LinkedRecordlistener = new LinkedRecordListener(); 
			m_AdditionalLinksPanel.addRecordListener(m_LinkedRecordlistener);
		}
		
		// Actions from this editor's own ActionManager are added last, after all record-specific
		// ones.
		if (m_actionMgr != null)
			m_actionMgr.setupActions(actionMgr);
		
		enableActions( true );
		
		updateFrameTitle();
	}
}
