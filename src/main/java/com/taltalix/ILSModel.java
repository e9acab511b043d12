package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordException;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.media.DigiManagerPanel;
import com.taltalix.metadata.MetaDataPanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This class contains properties that are needed for an ILS application,
 * as well as properties that are used to maintain the state of the
 * application.
 */
public class ILSModel implements RecordModelListener
{
	/**
	 * These are indexes into the per-record-type default-tab array; MAX_DEFAULT_TAB is its length.
	 */
	private static final int EDITING_TAB = 0;
	private static final int NEWRECORD_TAB = 1;
	private static final int MAX_DEFAULT_TAB = 2;

	private boolean m_bBibItemMode;
	private boolean m_bPromptTemplatesMode;
	private boolean m_bOfferMultiItems;
	private boolean m_bAutoCreateNewrecs;
	private boolean m_bOnFly;
	private boolean m_bCanClose;
	private boolean m_bAlwaysOfferClose;
	private boolean m_bSuggestionMode;
	private boolean m_bAllowBrowse;
	private boolean m_bHasNextRecord;
	private boolean m_bHasPrevRecord;
	private boolean m_bUseRowSelectable;
	private RecordType m_ParentRectype = RecordType.BIB;
	private ParentView m_parentView = BROWSE_VIEW;
	private SummaryType m_CurrentSummary;
	private String m_sDefaultProgramMode = AppContext.getAppContext().getProgramMode();
	private String m_sBarcode = null;
	/**
	 * The tab starts undefined and is reset to undefined by close().
	 */
	private tabpanel.Name m_CurrentTab = tabpanel.UNDEFINED;
	private Hashtable<RecordType, tabpanel.Name[]> m_DefaultTab = new Hashtable<RecordType, tabpanel.Name[]>();
	private Function m_CurrentFunction = FUNCTION_UNDEFINED;
	private Hashtable<tabpanel.Name, Function> m_DefaultFunction = new Hashtable<tabpanel.Name, Function>();
	private boolean m_bAutoFire = true;
	private boolean m_bAllowDetach = true;
	private boolean m_bShowViewFund = true;
	private boolean m_bShowViewVendor = true;
	private tabpanel.Name m_SubmitTab = null;
	private boolean m_bForceSingleWindowMode = false;
	private boolean m_bDoLinksUponSave = false;
	private RecordType m_DisableUseBibWhenRectypeNotAttachedToBibRecType = null;
	private RecordType m_DisableUseBibButtonWhenOnlyOneLinkRecType = null;
	private boolean m_bDispInnAuthBtn = true;
	private boolean m_bCreateInnAuthBrowse = false;
	private boolean m_bIsCourseReserves = false;
	private VarField m_SelectedFld = null;
	private WorkRec m_SelectedRecord = null;
	private String m_sBrowseField = null;
	private boolean m_bManagingFocus = true;
	private boolean m_bEnableEditorEditButton = true;
	private boolean m_bViewOnly = false;
	private boolean m_bRemoteMode = false;
	private boolean m_bAllowAdvancedTabInBrowse = true;
	private boolean m_bReloadRecSummaryTypesOnFail = false;
	private boolean m_bSetLinkedRecBeforeRecSummaryDefaults = false;

	private Hashtable <RecordType, List> m_hFixFlds;
	private Hashtable <RecordType, List> m_hVarFlds;
	private Hashtable <RecordType, List> m_hFixFldsIfTemplate;
	private Hashtable <RecordType, List> m_hVarFldsIfTemplate;
	private Hashtable <RecordType, List>m_hVarFldsNextNewRec;
	private Hashtable <RecordType, List>m_hFixFldsNextNewRec;
	private Vector<EditRecComponent> m_vEditRecComponents;
	
	/**
	 * Null means no record type can be returned from selection.
	 */
	private HashSet m_hSelectRectype = null;
	private SelectMode m_CurrentSelectMode = SELECT_MODE_USE;
	private boolean m_bSelectSpecific = false;

	/**
	 * Null means nothing is denied.
	 */
	private HashSet m_hDontAllowTab = null;
	private HashSet m_hDontAllowEditTab = null;
	private HashSet m_hDontAllowRectype = null;
	private HashSet m_hDontAllowEditRectype = null;
	private HashSet m_hDontAllowCreateRectype = null;
	private HashSet m_hDontAllowDeleteRectype = null;
	
	private boolean m_bDisplayBrief = true;
	
	private browse root_browse;

	/**
	 * Maps each RecordID to the chain of handles open for it, so close() can close all of them.
	 */
	private Map m_mRecords = new Hashtable();

	private List m_dontCloseRecords;

	private boolean m_bNoItemLinkNoLoad;
	private boolean m_bNoOrderLinkNoLoad;

	private RecordModel m_LinkedRecModel;
	private RecordModel m_ParentRecModel;

	private boolean m_bAllowView = true;
	private boolean m_bAllowEdit = true;
	private boolean m_bAllowSummary = true;
	private boolean m_bAllowFRBR = false;
	private Point m_pBrowsePoint = new Point(-1, -1);
	private HashMap m_ButtonLabelTable = null;
	private boolean m_bFireClearOnCancel = false;

	private boolean m_bAllowLimiting = true;
	
	private UpdateHandler m_WorkrecUpdateHandler = null;
	/**
	 * While false, record-model changes and submit reports fire no events.
	 */
	private boolean m_bFireEvents = true;
	private boolean bForceClearParentOnQuit = false;
	
	protected EventListenerList listenerList = new EventListenerList();

	private ILSPolicy m_policy;

	//-----------------------------------------------------------------------------
	//				Creating an ILSModel
	//-----------------------------------------------------------------------------

	/**
	 * Create an ILSModel
	 */
	public ILSModel()
	{
		super();
		
		m_LinkedRecModel = new RecordModel();
		m_LinkedRecModel.addRecordModelListener(this);

		m_ParentRecModel = new RecordModel();
		m_ParentRecModel.addRecordModelListener(this);

		// The two record models must exist before clear(), because clear() calls
		// clearParentAndChild, which empties them.
		clear();
	}

	/**
	 * Returns the current <code>ILSPolicy</code>.  If no
	 * policy has been set (for example by <code>setPolicy</code>),
	 * then the default ILSPolicy will be returned.
	 */
	public ILSPolicy getPolicy()
	{
		// The default policy is fetched lazily and kept; passing null to setPolicy makes the next
		// call fetch it again.
		if (m_policy == null)
			m_policy = ILSPolicy.getDefaultPolicy();
		return m_policy;
	}

	/**
	 * Replaces the current ILSPolicy.
	 */
	public void setPolicy(ILSPolicy policy)
	{
		m_policy = policy;
	}

	//-----------------------------------------------------------------------------
	//				Clearing/initializing a model
	//-----------------------------------------------------------------------------

	/**
	 * Returns whether the policy uses a tabbed display for the current parent record.
	 */
	public boolean hasTabbedDisplay() 
	{
		return getPolicy().hasTabbedDisplay(getParentRecord());
	}
	
	/**
	 * Clear the ILSModel to a state that is appropriate to start the application.
	 */
	public void clear()
	{
		m_bBibItemMode = false;
		m_bPromptTemplatesMode = false;
		m_bOfferMultiItems = true;
		m_bAutoCreateNewrecs = false;
		m_bOnFly = false;
		m_bCanClose = true;
		m_bAlwaysOfferClose = false;
		m_bSuggestionMode = false;
		m_bManagingFocus = true;
		// These setters fire events only on a real change. When called from the constructor, no
		// listeners are registered yet, so the events reach no one.
		enableAllowBrowse(true);
		enableNextRecord(false);
		enablePrevRecord(false);
		m_bUseRowSelectable = true;
		m_parentView = BROWSE_VIEW;

		m_sDefaultProgramMode = AppContext.getAppContext().getProgramMode();
		m_sBarcode = null;
		m_CurrentTab = tabpanel.UNDEFINED;
		setDefaultTab(RecordType.BIB, tabpanel.RECORD_SUMMARY);
		setDefaultTab(RecordType.ERM, tabpanel.RECORD_SUMMARY);
		setDefaultTab(RecordType.PROGRAM, tabpanel.RECORD_SUMMARY);
		{
			loginOptions opts = optionscache.getInstance();
			// If the option is absent, the check-in card tab is the default.
			if (opts.getBooleanValue(OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, true))
				setDefaultTab(RecordType.CHECKIN, tabpanel.CHECKIN_CARD);
			else
				setDefaultTab(RecordType.CHECKIN, tabpanel.EDIT_RECORD);
		}
		setDefaultTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
		setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);
		setDefaultTab(RecordType.ROUTING, tabpanel.ROUT_EDIT);
		setDefaultTab(RecordType.COURSE, tabpanel.COURSE_SUMMARY);
		setDefaultTab(RecordType.LICENSE, tabpanel.EDIT_RECORD);
		setDefaultTab(RecordType.PATRON, tabpanel.ROUT_EDIT);
		//Symposia-specific code
		if (ApplicationContext.Utils.systemIsSymposia())
		{
			// When the property is absent, "content_pro" is used, which selects the COLLECTION
			// tab.
			if (EOFactory.getEOString("content_pro_style", "content_pro").equals("content_pro"))
				setDefaultTab(RecordType.COMMUNITY, tabpanel.COLLECTION);
			else
				setDefaultTab(RecordType.COMMUNITY, tabpanel.SUBCOMMUNITY);
		}
		else {
			setDefaultTab(RecordType.COMMUNITY, tabpanel.SUBCOMMUNITY);
		}
		setDefaultTab(RecordType.COLLECTION, tabpanel.DIGITEM);
		//end of symposia-specific code
		setDefaultTab(RecordType.DIGITEM, tabpanel.DIGITEM_BLOB_SUMMARY);
		setDefaultTab(RecordType.MEMBER, tabpanel.MEMBER_ROLE);
		setDefaultTab(RecordType.SECTION, tabpanel.EDIT_RECORD);
		setDefaultTab(RecordType.VOLUME, tabpanel.EDIT_RECORD);

		m_CurrentFunction = FUNCTION_UNDEFINED;
		setDefaultFunction(tabpanel.RECCOPY_RECEIVE, FUNCTION_RECEIVE);
		setDefaultFunction(tabpanel.CHECKIN_CARD, FUNCTION_CHECKIN);
		setDefaultFunction(tabpanel.EDIT_RECORD, FUNCTION_EDIT);
		m_bAutoFire = true;
		m_bAllowDetach = true;
		m_bShowViewFund = true;
		m_bShowViewVendor = true;
		// These are reset, but the next-new-record tables keep any pending specs.
		m_hFixFlds = null;
		m_hVarFlds = null;
		m_hFixFldsIfTemplate = null;
		m_hVarFldsIfTemplate = null;
		m_vEditRecComponents = null;
		m_hSelectRectype = null;
		m_bSelectSpecific = false;
		m_CurrentSelectMode = SELECT_MODE_USE;
		m_hDontAllowTab = null;
		m_hDontAllowEditTab = null;
		m_hDontAllowRectype = null;
		m_hDontAllowEditRectype = null;
		m_hDontAllowCreateRectype = null;
		m_hDontAllowDeleteRectype =null;
		// This forgets held records without closing them.
		m_mRecords.clear();
		// Held records are dropped from the map without being closed; call close() first to close
		// them.
		m_dontCloseRecords = null;
		m_bNoItemLinkNoLoad = false;
		m_bNoOrderLinkNoLoad = false;
		// This fires one null-record event for the parent and one for the linked record.
		clearParentAndChild();
		m_bForceSingleWindowMode = false;
		m_bDoLinksUponSave = false;
		m_bAllowSummary = true;
		m_bAllowView = true;
		m_bAllowEdit = true;
		m_bAllowFRBR = false;
		m_DisableUseBibWhenRectypeNotAttachedToBibRecType = null;
		m_DisableUseBibButtonWhenOnlyOneLinkRecType = null;
		// These are written in place, into whatever Point setBrowsePoint last stored.
		m_pBrowsePoint.x = -1;
		m_pBrowsePoint.y = -1;
		m_ButtonLabelTable = null;
		m_WorkrecUpdateHandler = null;
		m_bFireClearOnCancel = false;
		m_bAllowLimiting = true;
		m_bDispInnAuthBtn = true;
		m_bCreateInnAuthBrowse = false;
		m_SelectedFld = null;
		m_SelectedRecord = null;
		m_sBrowseField = null;
		m_bEnableEditorEditButton = true;
		m_bRemoteMode = false;

		m_SubmitTab = null;

		// This writes preferences into whichever policy is current, including one installed by
		// setPolicy. It creates the default policy if none is set yet.
		ILSPolicy policy = getPolicy();
		// The preferred summary for ALL becomes CHECKIN.
		policy.setPreferredSummaryType(RecordType.ALL, SummaryType.CHECKIN);
		// With no current summary, getSummaryType falls back to the policy's preference for ALL.
		m_CurrentSummary = null;
		// The preferred parent view for ALL becomes SUMMARY.
		policy.setPreferredParentView(RecordType.ALL, SUMMARY_VIEW);

		// The MEDIA, RESOURCE and METADATA views are re-enabled for all types in the policy,
		// independent of ParentView availability.
		policy.setViewAllowed(RecordType.ALL, MEDIA_VIEW, true);
		policy.setViewAllowed(RecordType.ALL, RESOURCE_VIEW, true);
		policy.setViewAllowed(RecordType.ALL, METADATA_VIEW, true);
	}

	/**
	 * Copies attributes from one model to another.
	 */
	public void copyAttributes(ILSModel ilsModel)
	{
		m_bBibItemMode = ilsModel.m_bBibItemMode;
		m_bPromptTemplatesMode = ilsModel.m_bPromptTemplatesMode;
		m_bOfferMultiItems = ilsModel.m_bOfferMultiItems;
		m_bAutoCreateNewrecs = ilsModel.m_bAutoCreateNewrecs;
		m_bOnFly = ilsModel.m_bOnFly;
		m_bCanClose = ilsModel.m_bCanClose;
		m_bAlwaysOfferClose = ilsModel.m_bAlwaysOfferClose;
		m_bSuggestionMode = ilsModel.m_bSuggestionMode;
		m_bManagingFocus = ilsModel.m_bManagingFocus;
		m_bAllowBrowse = ilsModel.m_bAllowBrowse;
		m_bHasNextRecord = ilsModel.m_bHasNextRecord;
		m_bHasPrevRecord = ilsModel.m_bHasPrevRecord;
		m_bUseRowSelectable = ilsModel.m_bUseRowSelectable;
		m_ParentRectype = ilsModel.m_ParentRectype;
		m_CurrentSummary = ilsModel.m_CurrentSummary;
		m_parentView = ilsModel.m_parentView;

		m_sDefaultProgramMode = ilsModel.m_sDefaultProgramMode;
		m_sBarcode = ilsModel.m_sBarcode;
		m_CurrentTab = ilsModel.m_CurrentTab;
		// The tables are cloned, but the arrays stored in m_DefaultTab are shared with the source
		// model, so setDefaultTab on either model changes both.
		m_DefaultTab = (Hashtable<RecordType, tabpanel.Name[]>)ilsModel.m_DefaultTab.clone();
		m_DefaultFunction = (Hashtable<tabpanel.Name, Function>)ilsModel.m_DefaultFunction.clone();
		m_bAutoFire = ilsModel.m_bAutoFire;
		m_bAllowDetach = ilsModel.m_bAllowDetach;
		m_bShowViewFund = ilsModel.m_bShowViewFund;
		m_bShowViewVendor = ilsModel.m_bShowViewVendor;

		// The update handler is shared with the source.
		m_WorkrecUpdateHandler = ilsModel.m_WorkrecUpdateHandler;
		m_bDispInnAuthBtn = ilsModel.m_bDispInnAuthBtn;
		m_bCreateInnAuthBrowse = ilsModel.m_bCreateInnAuthBrowse;
		// The selected field and record are shared with the source, not copied.
		m_SelectedFld = ilsModel.m_SelectedFld;
		m_SelectedRecord = ilsModel.m_SelectedRecord;
		m_sBrowseField = ilsModel.m_sBrowseField;
		m_bEnableEditorEditButton = ilsModel.m_bEnableEditorEditButton;
		m_bRemoteMode = ilsModel.m_bRemoteMode;

		// This is a shallow copy: the per-type field lists are the same List objects, so adding a
		// spec for an already-present type affects both models. The next-new-record tables are not
		// copied.
		if (ilsModel.m_hFixFlds != null)
			m_hFixFlds = new Hashtable<RecordType, List>(ilsModel.m_hFixFlds);
		else
			m_hFixFlds = null;
		if (ilsModel.m_hVarFlds != null)
			m_hVarFlds = new Hashtable<RecordType, List>(ilsModel.m_hVarFlds);
		else
			m_hVarFlds = null;
		if (ilsModel.m_hFixFldsIfTemplate != null)
			m_hFixFldsIfTemplate = new Hashtable<RecordType, List>(ilsModel.m_hFixFldsIfTemplate);
		else
			m_hFixFldsIfTemplate = null;
		if (ilsModel.m_hVarFldsIfTemplate != null)
			m_hVarFldsIfTemplate = new Hashtable<RecordType, List>(ilsModel.m_hVarFldsIfTemplate);
		else
			m_hVarFldsIfTemplate = null;
		// This is a new Vector holding the same component objects.
		if (ilsModel.m_vEditRecComponents != null)
			m_vEditRecComponents = new Vector<EditRecComponent>(ilsModel.m_vEditRecComponents);
		else
			m_vEditRecComponents = null;

		// The select mode is copied; the set of selectable types is cloned.
		m_CurrentSelectMode = ilsModel.m_CurrentSelectMode;
		if(ilsModel.m_hSelectRectype == null)
			m_hSelectRectype = null;
		else
			m_hSelectRectype = (HashSet)ilsModel.m_hSelectRectype.clone();
		m_bSelectSpecific = ilsModel.m_bSelectSpecific;

		if (ilsModel.m_hDontAllowTab == null)
			m_hDontAllowTab = null;
		else
			m_hDontAllowTab = (HashSet)ilsModel.m_hDontAllowTab.clone();
		if (ilsModel.m_hDontAllowEditTab == null)
			m_hDontAllowEditTab = null;
		else
			m_hDontAllowEditTab = (HashSet)ilsModel.m_hDontAllowEditTab.clone();

		if (ilsModel.m_hDontAllowRectype == null)
			m_hDontAllowRectype = null;
		else
			m_hDontAllowRectype = (HashSet)ilsModel.m_hDontAllowRectype.clone();
		if (ilsModel.m_hDontAllowEditRectype == null)
			m_hDontAllowEditRectype = null;
		else
			m_hDontAllowEditRectype = (HashSet)ilsModel.m_hDontAllowEditRectype.clone();
		if (ilsModel.m_hDontAllowCreateRectype == null)
			m_hDontAllowCreateRectype = null;
		else
			m_hDontAllowCreateRectype = (HashSet)ilsModel.m_hDontAllowCreateRectype.clone();


		if (ilsModel.m_hDontAllowDeleteRectype == null)
			m_hDontAllowDeleteRectype = null;
		else
			m_hDontAllowDeleteRectype = (HashSet)ilsModel.m_hDontAllowDeleteRectype.clone();



		// Held records and the don't-close list are not taken from the source. Records this model
		// held are dropped from the map without being closed.
		m_mRecords.clear();
		m_dontCloseRecords = null;

		m_bNoItemLinkNoLoad = ilsModel.m_bNoItemLinkNoLoad;
		m_bNoOrderLinkNoLoad = ilsModel.m_bNoOrderLinkNoLoad;
		// These calls re-set this model's own records, not the source model's.
		m_LinkedRecModel.setRecord(m_LinkedRecModel.getRecord());
		m_ParentRecModel.setRecord(m_ParentRecModel.getRecord());
		// These flags are copied as they stand.
		m_bForceSingleWindowMode = ilsModel.m_bForceSingleWindowMode;
		m_bDoLinksUponSave = ilsModel.m_bDoLinksUponSave;

		m_bAllowSummary = ilsModel.m_bAllowSummary;
		m_bAllowView = ilsModel.m_bAllowView;
		m_bAllowEdit = ilsModel.m_bAllowEdit;
		m_bAllowFRBR = ilsModel.m_bAllowFRBR;
		m_SubmitTab = ilsModel.m_SubmitTab;

		m_pBrowsePoint.x = ilsModel.m_pBrowsePoint.x;
		// The values are copied, not the Point object itself.
		m_pBrowsePoint.y = ilsModel.m_pBrowsePoint.y;
		
		if(ilsModel.m_ButtonLabelTable == null)	m_ButtonLabelTable = null;
		else	m_ButtonLabelTable = (HashMap)ilsModel.m_ButtonLabelTable.clone();

		m_bFireClearOnCancel = ilsModel.m_bFireClearOnCancel;

		m_bAllowLimiting = ilsModel.m_bAllowLimiting;
		m_DisableUseBibWhenRectypeNotAttachedToBibRecType = ilsModel.m_DisableUseBibWhenRectypeNotAttachedToBibRecType;
		m_DisableUseBibButtonWhenOnlyOneLinkRecType = ilsModel.m_DisableUseBibButtonWhenOnlyOneLinkRecType;
		
		// The policy is cloned, so later policy changes on either model do not reach the other.
		setPolicy((ILSPolicy)ilsModel.getPolicy().clone());
	}

	/**
	 * Calls <code>close(parent, true)</code>.
	 */
	public void close(Container parent)
	{
		// This variant closes everything, parent included, and returns to browse if allowed.
		close(parent, true);
	}

	/**
	 * Calls <code>close(parent, bClearParent, true)</code>.
	 */
	public void close(Container parent, boolean bClearParent)
	{
		// This variant returns to browse if allowed.
		close(parent, bClearParent, true);
	}

	/**
	 * Closes records held by this ILSModel.
	 *
	 * @param parent the calling parent.
	 * @param bClearParent flag indicating whether the parent record should also be cleared.
	 * @param bReturnToBrowse whether to switch to browse (if it's allowed) or summary (if not).
	 */
	public void close(Container parent, boolean bClearParent, boolean bReturnToBrowse)
	{
		WorkRec parentRec = getParentRecord();
		// The parent's entry is looked up before the map is cleared, so it can be put back when
		// the parent is kept.
		Entry parentEntry = parentRec != null ? (Entry)m_mRecords.get(parentRec.getRecordID()) : null;
		Iterator i = m_mRecords.values().iterator();
		while (i.hasNext())
		{
			Entry entry = (Entry)i.next();
			// When the parent is kept, its whole chain of handles is skipped, not just the head.
			if (!bClearParent && entry == parentEntry)
				continue;

			WorkRec rec = entry.im_rec;
			// Every handle opened for the same RecordID is closed, not only the one getRecordInUse
			// would return. Records passed to dontCloseRecord stay open, but they are still
			// dropped from the map below.
			for (Entry e = entry; e != null; e = e.im_next)
			{
				rec = e.im_rec;
				if (m_dontCloseRecords != null && m_dontCloseRecords.contains(rec))
					continue;
				try
				{
					if (rec.getBusyState() == WorkRec.BusyState.LEAVEBUSY_CLEAR)
						RecordUtils.unloadRecord(rec, parent);
					rec.close();
				}
				catch (RecordException.NotCached ignore)   // ignore if not cached
				{}
			}
		}
		m_mRecords.clear();

		if (bClearParent)
			clearParentAndChild();
		else
		{
			// The parent's entry is the only one that survives the clear, so a later close still
			// closes the parent.
			if (parentEntry != null)
				m_mRecords.put(parentRec.getRecordID(), parentEntry);
			// Clearing the linked record also drops it from the don't-close list, since null is
			// ignored there.
			setLinkedRecord(null);
		}
		// Browse is used only if it is allowed; otherwise the model falls back to the summary
		// view.
		if (bReturnToBrowse)
			setParentView(isAllowBrowse() ? BROWSE_VIEW : SUMMARY_VIEW);
		// The tab is reset whether or not the view changed.
		setCurrentTab(tabpanel.UNDEFINED);
	}

	//-----------------------------------------------------------------------------
	//				Behavioral model parameters
	//-----------------------------------------------------------------------------

	/**
	 * Sets the current state of the On-the-Fly flag.
	 *
	 * @param bOnFly On-the-Fly flag value.
	 */
	public void enableOnFly(boolean bOnFly)
	{
		m_bOnFly = bOnFly;
	}

	/**
	 * Returns the current On-the-Fly flag.
	 *
	 * @return current On-the-Fly flag value.
	 */
	public boolean isOnFly()
	{
		return m_bOnFly;
	}

	/**
	 * Returns the current Display Brief flag.
	 *
	 * @return current Display Brief flag value.
	 */
	public boolean isDisplayBrief() {
		return m_bDisplayBrief;
	}
	
	/**
	 * Sets the current state of the Display Brief flag.
	 *
	 * @param m_bDisplayBrief Display Brief flag value.
	 */
	public void setDisplayBrief(boolean m_bDisplayBrief) {
		// This is left unchanged by clear() and copyAttributes.
		this.m_bDisplayBrief = m_bDisplayBrief;
	}
	
	/**
	 * Sets the current state of the managing focus flag.
	 *
	 * @param bManageFocus managing focus flag value.
	 */
	public void setManagingFocus(boolean bManageFocus)
	{
		m_bManagingFocus = bManageFocus;
	}

	/**
	 * Returns the current managing focus flag.
	 *
	 * @return current managing focus flag value.
	 */
	public boolean isManagingFocus()
	{
		return m_bManagingFocus;
	}

	/**
	 * Set flag indicating whether when user cancels a record, we need
	 * to fire clear to update UI before refetching the record.
	 */
	public void enableFireClearOnCancel(boolean bFireClearOnCancel)
	{
		m_bFireClearOnCancel = bFireClearOnCancel;
	}

	/**
	 * True if user cancels a record, we need to fire clear
	 * to update UI before refetching the record.
	 */
	public boolean isFireClearOnCancel()
	{
		return m_bFireClearOnCancel;
	}

	/**
	 * Set flag indicating whether the advanced tab in browse is allowed.
	 */
	public void setAllowAdvancedBrowseTab(boolean bAllowAdvancedTab)
	{
		// This is left unchanged by clear() and copyAttributes.
		m_bAllowAdvancedTabInBrowse = bAllowAdvancedTab;
	}

	/**
	 * True if the advanced tab in browse is allowed.
	 */
	public boolean isAllowAdvancedBrowseTab()
	{
		return m_bAllowAdvancedTabInBrowse;
	}

	/**
	 * Sets the current state of allow record limiting flag.
	 */
	public void setAllowLimiting(boolean bAllowLimiting)
	{
		m_bAllowLimiting = bAllowLimiting;
	}

	/**
	 * Returns the current state of allow record limiting flag.
	 */
	public boolean isAllowLimiting()
	{
		return m_bAllowLimiting;
	}

	/**
	 * Sets the CanCreate flag for bibs.
	 *
	 * @param bCanCreateBib CanCreate flag value.
	 */
	public void enableCanCreateBib(boolean bCanCreateBib)
	{
		setAllowCreateRectype(RecordType.BIB, bCanCreateBib);
	}

	/**
	 * Sets the CanCreate flag for authorities.
	 *
	 * @param bCanCreateAuthority CanCreate flag value.
	 */
	public void enableCanCreateAuthority(boolean bCanCreateAuthority)
	{
		setAllowCreateRectype(RecordType.AUTHORITY, bCanCreateAuthority);
	}

	/**
	 * Sets the current state of the CanClose flag.
	 *
	 * @param bCanClose CanClose flag value.
	 */
	public void enableCanClose(boolean bCanClose)
	{
		m_bCanClose = bCanClose;
	}

	/**
	 * Returns the current CanClose flag.
	 *
	 * @return current CanClose flag value.
	 */
	public boolean isCanClose()
	{
		return m_bCanClose;
	}


	/**
	 * Sets the current state of the Show Close on Exit flag.
	 *
	 * @param bAlwaysOfferClose Show Close on Exit flag value.
	 */
	public void enableAlwaysOfferClose(boolean bAlwaysOfferClose)
	{
		m_bAlwaysOfferClose = bAlwaysOfferClose;
	}


	/**
	 * Returns the current Close on Exit flag.
	 *
	 * @return current Close on Exit flag value.
	 */
	public boolean isAlwaysOfferClose()
	{
		return m_bAlwaysOfferClose;
	}

	/**
	 * If <code>bSelectMode</code> is true, allows the select window to return
	 * the record types of the preferred summary type (items, orders and
	 * checkins for the "all" summary).
	 *
	 * @param bSelectMode SelectMode flag value.
	 */
	public void enableSelectMode(boolean bSelectMode) {
		// Passing false changes nothing; it does not clear types allowed earlier. After clear(),
		// the ALL preference is CHECKIN, so only that summary's record type is allowed.
		if (bSelectMode)
		{
			SummaryType summary = getPolicy().getPreferredSummaryType(RecordType.ALL);
			if (summary == SummaryType.ALL) {
				setAllowSelectRectype(RecordType.ITEM, true);
				setAllowSelectRectype(RecordType.ORDER, true);
				setAllowSelectRectype(RecordType.CHECKIN, true);
			}
			else {
				setAllowSelectRectype(summary.getRecordType(), true);
			}
		}
	}


	/**
	 * Sets a rectype that the select window can return.
	 *
	 * @param rectype that the select window can return.
	 */
	public void setAllowSelectRectype(RecordType rectype)
	{
		setAllowSelectRectype(rectype, true);
	}
	
	/**
	 * Controls specific rectypes that the select window can return.
	 *
	 * @param rectype that the select window can return.
	 * @param bAllow true sets or false clears.
	 */
	public void setAllowSelectRectype(RecordType rectype, boolean bAllow)
	{
		// Unlike the deny sets, null here means no record type is selectable. The set is dropped
		// when its last type is removed.
		if (m_hSelectRectype == null)
			m_hSelectRectype = new HashSet();
		if (bAllow)
		{
			if (!m_hSelectRectype.contains(rectype))
				m_hSelectRectype.add(rectype);
		}
		else
		{
			m_hSelectRectype.remove(rectype);
			if (m_hSelectRectype.size() == 0)
				m_hSelectRectype = null;
		}
	}

	/**
	 * Returns whether a rectype is one the select window can return.
	 *
	 * @param rectype to check
	 * @return true if the record type is allowed to be returned through selection
	 */
	public boolean isAllowSelectRectype( RecordType rectype )
	{
		// A null record type is never selectable.
		if (rectype == null || m_hSelectRectype == null)
			return false;
		return m_hSelectRectype.contains(rectype);
	}

	/**
	 * Returns whether ANY rectype is one that the select window can return.
	 *
	 * @return true if any type is allowed to be returned through selection
	 */
	public boolean isAllowSelectRectype()
	{
		if (m_hSelectRectype == null)
			return false;
		// This is always true when the set exists, since an empty set is replaced by null.
		return m_hSelectRectype.size() > 0;
	}

	/**
	 * Returns an indication of whether an item, order, or checkin can be
	 * returned from the <code>Select</code> menu.
	 */
	public boolean isAllowSelectLink() {
		// This checks only ITEM, CHECKIN and ORDER; other selectable types do not count as links.
		if (m_hSelectRectype == null)
			return false;
		return m_hSelectRectype.contains(RecordType.ITEM) ||
			m_hSelectRectype.contains(RecordType.CHECKIN) ||
			m_hSelectRectype.contains(RecordType.ORDER);
	}

	/**
	 * Returns the current state of the SelectSpecific flag.
	 *
	 * @return current SelectSpecific flag value.
	 */
	public boolean isSelectSpecific()
	{
		return m_bSelectSpecific;
	}

	/**
	 * Set the SelectSpecific flag.
	 *
	 * @param bValue SelectSpecific flag value.
	 */
	public void enableSelectSpecific(boolean bValue)
	{
		m_bSelectSpecific = bValue;
	}

	/**
	 * Returns the current <code>SelectMode</code>.
	 */
	public SelectMode getCurrentSelectMode()
	{
		return m_CurrentSelectMode;
	}

	/**
	 * Sets the current <code>SelectMode</code>.
	 *
	 * @param selectMode new <code>SelectMode</code>
	 */
	public void setCurrentSelectMode(SelectMode selectMode) {
		if (m_CurrentSelectMode == selectMode)
			return;	// no change, do nothing

		m_CurrentSelectMode = selectMode;
	}

	/**
	 * Sets the current state of the bib/item mode flag.
	 *
	 * @param bBibItemMode bib/item mode flag value.
	 */
	public void enableBibItemMode(boolean bBibItemMode)
	{
		m_bBibItemMode = bBibItemMode;
	}

	/**
	 * Returns the current state of the bib/item mode flag.
	 *
	 * @return current state of the bib/item mode flag.
	 */
	public boolean isBibItemMode()
	{
		return m_bBibItemMode;
	}

	/**
	 * Sets the current state of the Prompt Templates flag.
	 *
	 * @param bPromptTemplatesMode Prompt Templates flag value.
	 */
	public void enablePromptTemplatesMode(boolean bPromptTemplatesMode) {
		m_bPromptTemplatesMode = bPromptTemplatesMode;
	}

	/**
	 * Returns the current Prompt Templates flag.
	 *
	 * @return current Prompt Templates flag value.
	 */
	public boolean isPromptTemplatesMode() {
		return m_bPromptTemplatesMode;
	}
	/**
	 * Sets the current state of the OfferMultiItems flag.
	 *
	 * @see #enableOnFly
	 *
	 * @param bOfferMultiItems OfferMultiItems flag value.
	 */
	public void enableOfferMultiItems(boolean bOfferMultiItems)
	{
		m_bOfferMultiItems = bOfferMultiItems;
	}

	/**
	 * Returns the current OfferMultiItems flag.
	 *
	 * @return current OfferMultiItems flag value.
	 */
	public boolean isOfferMultiItems()
	{
		return m_bOfferMultiItems;
	}

	/**
	 * Sets the current state of the AutoCreateNewrecs flag.
	 *
	 * @param bAutoCreateNewrecs AutoCreateNewrecs flag value.
	 */
	public void enableAutoCreateNewrecs(boolean bAutoCreateNewrecs)
	{
		m_bAutoCreateNewrecs = bAutoCreateNewrecs;
	}

	/**
	 * Returns the current AutoCreateNewrecs flag.
	 *
	 * @return current AutoCreateNewrecs flag value.
	 */
	public boolean isAutoCreateNewrecs()
	{
		return m_bAutoCreateNewrecs;
	}

	//-----------------------------------------------------------------------------
	//				Creating new records
	//-----------------------------------------------------------------------------

	/**
	 * Returns a <code>NewRecordModel</code>.
	 *
	 * @param rectype the type of record to be created by the model.
	 */
	public NewRecordModel createNewRecordModel(RecordType rectype)
	{
		NewRecordModel m = new NewRecordModel(rectype, this);
		// Any pending next-new-record defaults for this type are consumed here.
		setNewRecordDefaults(m);
		return m;
	}

	/**
	 * Updates the specified <code>NewRecordModel</code> with the
	 * customized variable and fixed field defaults set via the
	 * <code>addVarFldsToNextNewRecord</code> and
	 * <code>addFixFldsToNextNewRecord</code> methods.
	 * The defaults are used only once.
	 * 
	 * @see #addVarFldsToNextNewRecord
	 * @see #addFixFldsToNextNewRecord
	 */
	public void setNewRecordDefaults(NewRecordModel nmodel)
	{
		// Next-new-record defaults are one-shot per record type. The list is removed before it is
		// applied, so the following new record of that type gets none unless more specs are added.
		// If neither list exists, nmodel is left untouched.
		RecordType rectype = nmodel.getRecordType();
		List newVarDflt = null;
		List newFixDflt = null;
		if( m_hFixFldsNextNewRec != null)
		{
			newFixDflt = m_hFixFldsNextNewRec.get(rectype);
			// The specs are consumed here even if applying them later fails.
			if( newFixDflt != null)
				m_hFixFldsNextNewRec.remove( rectype );
		}
		if( m_hVarFldsNextNewRec != null)
		{
			newVarDflt = m_hVarFldsNextNewRec.get(rectype);
			if( newVarDflt != null)
				m_hVarFldsNextNewRec.remove( rectype );
		}

		// NewRecordModel receives null for whichever list had no specs.
		if( newFixDflt != null || newVarDflt != null)
			nmodel.setNewRecordDefaults(newFixDflt, newVarDflt);
	}

	/**
	 * Sets the Suggestion Mode.
	 *
	 * @param bSuggestionMode suggestion mode.
	 */
	public void enableSuggestionMode(boolean bSuggestionMode)
	{
		m_bSuggestionMode = bSuggestionMode;
	}

	/**
	 * Returns the current Suggestion Mode flag.
	 *
	 * @return current Suggestion Mode flag value.
	 */
	public boolean isSuggestionMode()
	{
		return m_bSuggestionMode;
	}

	/**
	 * Set desired fixed-length procedural default field content.
	 */
	public void addFixFlds(RecordType rectype, FieldSpec.Fix spec)
	{
		addFixFlds(rectype, spec, false);
	}

	/**
	 * Set desired fixed-length procedural default field content.
	 * If bIfTemplate, field is added only if a template is inserted.
	 */
	public void addFixFlds(RecordType rectype, FieldSpec.Fix spec, boolean bIfTemplate)
	{
		if (bIfTemplate)
			addFixFldsIfTemplate(rectype, spec);
		else
		{
			List flds = getFixFlds(rectype);
			if (flds == null)
			{
				// The list is created on the first spec for a type, and specs are applied in the
				// order they were added.
				flds = new Vector();
				if (m_hFixFlds == null)
					m_hFixFlds = new Hashtable();
				m_hFixFlds.put(rectype, flds);
			}
			// Duplicate specs are kept, and each is applied in order, so the last one for a field
			// wins.
			flds.add(spec);
		}
	}

	/**
	 * Get the list of fixed-length procedural default field content for a record type.
	 */
	private List getFixFlds(RecordType rectype)
	{
		if (m_hFixFlds == null)
			return null;
		else
			return m_hFixFlds.get(rectype);
	}

	/**
	 * Set desired fixed-length procedural default field content, based on
	 * insertion of template.
	 */
	private void addFixFldsIfTemplate(RecordType rectype, FieldSpec.Fix spec)
	{
		List flds = getFixFldsIfTemplate(rectype);
		if (flds == null)
		{
			flds = new Vector();
			if (m_hFixFldsIfTemplate == null)
				m_hFixFldsIfTemplate = new Hashtable();
			m_hFixFldsIfTemplate.put(rectype, flds);
		}
		// Template-only specs accumulate separately from the unconditional ones.
		flds.add(spec);
	}

	/**
	 * Get the list of fixed-length procedural default field content for a record type,
	 * based on insertion of template.
	 */
	private List getFixFldsIfTemplate(RecordType rectype)
	{
		if (m_hFixFldsIfTemplate == null)
			return null;
		else
			return m_hFixFldsIfTemplate.get(rectype);
	}

	/** 
	 * Adds a variable-length field spec to the list of fields that will have
	 * content assigned in the next new record of the given type that is created.
	 */
	public synchronized void addVarFldsToNextNewRecord(RecordType rectype, FieldSpec.Var spec)
	{
		if( m_hVarFldsNextNewRec == null)
		{
			m_hVarFldsNextNewRec = new Hashtable();
		}
		List l = m_hVarFldsNextNewRec.get( rectype );
		if( l == null )
		{
			l = new ArrayList();
			m_hVarFldsNextNewRec.put( rectype, l);
		}
		// Duplicate specs are kept, and all of them are applied.
		l.add(spec);
	}

	/** 
	 * Adds a fixed-length field spec to the list of fields that will have
	 * content assigned in the next new record of the given type that is created.
	 */
	public synchronized void addFixFldsToNextNewRecord(RecordType rectype, FieldSpec.Fix spec)
	{
		if( m_hFixFldsNextNewRec == null)
		{
			m_hFixFldsNextNewRec = new Hashtable();
		}
		List l = m_hFixFldsNextNewRec.get( rectype );
		if( l == null )
		{
			l = new ArrayList();
			m_hFixFldsNextNewRec.put( rectype, l);
		}
		// Duplicate specs are kept, and all of them are applied.
		l.add(spec);
	}

	/**
	 * Adds a field spec to the list of fields that will have content
	 * assigned.  This method is used to set the content of variable-length
	 * procedural default fields.
	 */
	public void addVarFlds(RecordType rectype, FieldSpec.Var spec)
	{
		addVarFlds(rectype, spec, false);
	}

	/**
	 * Adds a field spec to the list of fields that will have content
	 * assigned.  This method is used to set the content of variable-length
	 * procedural default fields.
	 * If bIfTemplate, field is added only if a template is inserted.
	 */
	public void addVarFlds(RecordType rectype, FieldSpec.Var spec, boolean bIfTemplate)
	{
		if (bIfTemplate)
			addVarFldsIfTemplate(rectype, spec);
		else
		{
			List flds = getVarFlds(rectype);
			if (flds == null)
			{
				flds = new Vector();
				if (m_hVarFlds == null)
					m_hVarFlds = new Hashtable();
				m_hVarFlds.put(rectype, flds);
			}
			// Duplicate specs are kept. For variable fields, the first may insert the field and
			// later ones overwrite its content.
			flds.add(spec);
		}
	}

	/**
	 * Set desired variable-length procedural default field content, based on
	 * insertion of template.
	 */
	private void addVarFldsIfTemplate(RecordType rectype, FieldSpec.Var spec)
	{
		List flds = getVarFldsIfTemplate(rectype);
		if (flds == null)
		{
			flds = new Vector();
			if (m_hVarFldsIfTemplate == null)
				m_hVarFldsIfTemplate = new Hashtable();
			m_hVarFldsIfTemplate.put(rectype, flds);
		}
		// Template-only specs accumulate separately from the unconditional ones.
		flds.add(spec);
	}

	/**
	 * Get the list of variable-length field specs for the specified record type.
	 */
	private List getVarFlds(RecordType rectype)
	{
		if (m_hVarFlds == null)
			return null;
		else
			return m_hVarFlds.get(rectype);
	}

	/**
	 * Get the list of variable-length procedural default field content for a record type,
	 * based on insertion of template.
	 */
	private List getVarFldsIfTemplate(RecordType rectype)
	{
		if (m_hVarFldsIfTemplate == null)
			return null;
		else
			return m_hVarFldsIfTemplate.get(rectype);
	}

	/**
	 * Assigns content to the fixed-length fields of the rec given a
	 * list of <code>FieldSpec.Fix</code> instances.
	 * This is used to set the content of fixed-length
	 * procedural default fields.
	 */
	private void addDefaultFixFields(WorkRec rec, List flds, boolean bIfTemplate)
	{
		// A type with no specs leaves the record untouched.
		if (flds == null)
			return;
		Iterator i = flds.iterator();
		while (i.hasNext())
		{
			FieldSpec.Fix spec = (FieldSpec.Fix)i.next();
			FixField ffld = FieldUtils.getFixField(rec, spec);
			// In template mode, a fixed field missing from the record is skipped silently.
			// Otherwise it is only reported; fixed fields are never inserted here.
			if (ffld != null)
				FieldUtils.setContent(ffld, spec.getContent());
			else if (!bIfTemplate)
			{
				// Missing fixed-length fields are not inserted; only report it.
				System.out.println("adding fixed-length field to record");
				new Exception().printStackTrace();
			}
		}
	}

	/**
	 * Adds varfields to a record, based on a list of
	 * <code>FieldSpec.Var</code> instances, each of which describes
	 * tag and content data for a varfield that is desired to be in
	 * the record.  This is used to set the content of variable-length
	 * procedural default fields.
	 */
	private void addDefaultVarFields(WorkRec rec, List flds, boolean bIfTemplate)
	{
		// A type with no specs leaves the record untouched.
		if (flds == null)
			return;
		Iterator i = flds.iterator();
		while (i.hasNext())
		{
			FieldSpec.Var spec = (FieldSpec.Var)i.next();
			VarField vfld = FieldUtils.getVarField(rec, spec);
			// A missing variable field is inserted only when not in template mode. An existing one
			// always has its content overwritten.
			if (vfld != null)
				FieldUtils.setContent(vfld, spec.getContent());
			else if (!bIfTemplate)
				FieldUtils.insertField(rec, spec);
		}
	}

	/**
	 * Assigns content to the fixed- and variable-length fields of the rec.
	 */
	public void addDefaultFields(WorkRec rec)
	{
		// The template-only specs are applied first, then the unconditional ones. When both lists
		// hold a spec for the same field, the unconditional content is written last and is what
		// remains.
		addDefaultFields(rec, true);
		addDefaultFields(rec, false);
	}

	/**
	 * Assigns content to the fixed- and variable-length fields of the rec.
	 * If bTemplate is true, field spec parts are added only if a template is inserted.
	 */
	public void addDefaultFields(WorkRec rec, boolean bTemplate)
	{
		// A null record is ignored.
		if (rec == null)
			return;
		
		RecordType rectype = rec.getRecordType();
		List flds;
		if (!bTemplate)
		{
			flds = getFixFlds(rectype);
			addDefaultFixFields(rec, flds, false);
		}
		else
		{
			flds = getFixFldsIfTemplate(rectype);
			addDefaultFixFields(rec, flds, true);
		}
		if (!bTemplate)
		{
			flds = getVarFlds(rectype);
			addDefaultVarFields(rec, flds, false);
		}
		else
		{
			flds = getVarFldsIfTemplate(rectype);
			addDefaultVarFields(rec, flds, true);
		}
	}

	/**
	 * Register one or more components that need the editrec in order to function.
	 * @param editRecComponent component requiring the editrec.
	 */
	public void addEditRecComponent (EditRecComponent editRecComponent)
	{
		// The list is created on first registration. Until then getEditRecComponents returns null,
		// and clear() sets it back to null.
		if (m_vEditRecComponents == null)
			m_vEditRecComponents = new Vector<EditRecComponent>();
		// Registering the same component twice adds it twice.
		m_vEditRecComponents.addElement(editRecComponent);
	}

	/**
	 * Returns list of <code>EditRecComponent</code>s registered by addEditRecComponent().
	 */
	public Vector getEditRecComponents()
	{
		return m_vEditRecComponents;
	}

	//-----------------------------------------------------------------------------
	//				Tab-related attributes
	//-----------------------------------------------------------------------------

	/**
	 * Returns whether an <code>RecordType</code> can be created.
	 */
	public boolean isEnabledCreate(RecordType rectype) {
		return isAllowCreateRectype(rectype);
	}

	/**
	 * Returns whether a tab can be viewed.
	 * 
	 * @param tab the tab  
	 * 
	 * @return <code>true</code> if the tab can be viewed;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowTab(tabpanel.Name tab)
	{
		if (m_hDontAllowTab == null)
			return true;
		else
			return !m_hDontAllowTab.contains(tab);
	}

	/**
	 * Controls a tab being viewed.
	 * 
	 * @param tab the tab
	 */
	public void setAllowTab(tabpanel.Name tab, boolean bAllow)
	{
		if (m_hDontAllowTab == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowTab = new HashSet();
		}
		boolean bFound = m_hDontAllowTab.contains(tab);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowTab.remove(tab);
			// Dropping the empty set keeps the rule that null means nothing is denied.
			if (m_hDontAllowTab.size() == 0)
				m_hDontAllowTab = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowTab.add(tab);
		}
	}

	/**
	 * Returns whether a tab can be edited.
	 * 
	 * @param tab the tab  
	 * @return <code>true</code> if the tab can be edited;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowEditTab(tabpanel.Name tab)
	{
		// View-only mode overrides the deny set for editing, creating and deleting.
		if (m_bViewOnly)
			return false;
		if (m_hDontAllowEditTab == null)
			return true;
		else
			return !m_hDontAllowEditTab.contains(tab);
	}

	/**
	 * Controls a tab being edited.
	 * 
	 * @param tab the tab
	 */
	public void setAllowEditTab(tabpanel.Name tab, boolean bAllow)
	{
		if (m_hDontAllowEditTab == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowEditTab = new HashSet();
		}
		boolean bFound = m_hDontAllowEditTab.contains(tab);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowEditTab.remove(tab);
			if (m_hDontAllowEditTab.size() == 0)
				m_hDontAllowEditTab = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowEditTab.add(tab);
		}
	}

	//-----------------------------------------------------------------------------
	//				Rectype-related attributes
	//-----------------------------------------------------------------------------

	/**
	 * Returns whether an <code>RecordType</code> can be viewed.
	 *
	 * @param rectype the rectype
	 *
	 * @return <code>true</code> if the rectype can be viewed;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowRectype(RecordType rectype)
	{
		if (m_hDontAllowRectype == null)
			return true;
		else
			return !m_hDontAllowRectype.contains(rectype)
				&& !m_hDontAllowRectype.contains(RecordType.ALL);
	}

	/**
	 * Controls a rectype being viewed.
	 * 
	 * @param rectype
	 */
	public void setAllowRectype(RecordType rectype, boolean bAllow)
	{
		if (m_hDontAllowRectype == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowRectype = new HashSet();
		}
		boolean bFound = m_hDontAllowRectype.contains(rectype);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowRectype.remove(rectype);
			if (m_hDontAllowRectype.size() == 0)
				m_hDontAllowRectype = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowRectype.add(rectype);
		}
	}

	/**
	 * Returns whether an <code>RecordType</code> can be edited.
	 *
	 * @param rectype the rectype
	 *
	 * @return <code>true</code> if the rectype can be edited;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowEditRectype(RecordType rectype)
	{
		if (m_bViewOnly)
			return false;
		if (m_hDontAllowEditRectype == null)
			return true;
		else
			return !m_hDontAllowEditRectype.contains(rectype)
				&& !m_hDontAllowEditRectype.contains(RecordType.ALL);
	}
	
	/**
	 * Allows users to edit or not edit any rectype
	 */	
	public void setAllowEditAny(boolean bAllow)
	{
		// ALL itself is skipped. So setAllowEditAny(true) does not undo an earlier
		// setAllowEditRectype(RecordType.ALL, false), and isAllowEditRectype still returns false.
		Collection rectypes = RecordType.getAllTypes();
		Iterator i = rectypes.iterator();
		while (i.hasNext())
		{
			RecordType rectype = (RecordType)i.next();
			if (rectype == RecordType.ALL)
				continue;
			setAllowEditRectype(rectype, bAllow);
		}
	}
	
	/**
	 * Allows users to create or not create any rectype
	 */	
		public void setAllowCreateAny(boolean bAllow)
		{
			Collection rectypes = RecordType.getAllTypes();
			Iterator i = rectypes.iterator();
			while (i.hasNext())
			{
				RecordType rectype = (RecordType)i.next();
				if (rectype == RecordType.ALL)
					continue;
				setAllowCreateRectype(rectype, bAllow);
			}
		}
	/**
	 * Controls a rectype being edited.
	 * 
	 * @param rectype
	 */
	public void setAllowEditRectype(RecordType rectype, boolean bAllow)
	{
		if (m_hDontAllowEditRectype == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowEditRectype = new HashSet();
		}
		boolean bFound = m_hDontAllowEditRectype.contains(rectype);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowEditRectype.remove(rectype);
			if (m_hDontAllowEditRectype.size() == 0)
				m_hDontAllowEditRectype = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowEditRectype.add(rectype);
		}
	}

	/**
	 * Returns whether an <code>RecordType</code> can be created.
	 *
	 * @param rectype the rectype
	 *
	 * @return <code>true</code> if the rectype can be created;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowCreateRectype(RecordType rectype)
	{
		if (m_bViewOnly)
			return false;
		
		// The shared edit options are checked before this model's own deny set. The model can only
		// narrow what they permit, never widen it.
		if (! editoptions.sharedInstance().canCreate(rectype))
			return false;
		
		if (m_hDontAllowCreateRectype == null)
		{
			return true;
		}
		else
		{
			return !m_hDontAllowCreateRectype.contains(rectype)
				&& !m_hDontAllowCreateRectype.contains(RecordType.ALL);
		}
	}

	public void setAllowCreateRectype(RecordType[] rectypes, boolean bAllow)
	{
		// A null array throws; each element is applied in order, as with the single-type call.
		for (int i=0; i<rectypes.length; i++)
			setAllowCreateRectype(rectypes[i], bAllow);
	}

	/**
	 * Controls whether a rectype can be created.
	 * 
	 * @param rectype
	 */
	public void setAllowCreateRectype(RecordType rectype, boolean bAllow)
	{
		if (m_hDontAllowCreateRectype == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowCreateRectype = new HashSet();
		}
		boolean bFound = m_hDontAllowCreateRectype.contains(rectype);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowCreateRectype.remove(rectype);
			if (m_hDontAllowCreateRectype.size() == 0)
				m_hDontAllowCreateRectype = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowCreateRectype.add(rectype);
		}
	}

	/**
	 * Returns whether an <code>RecordType</code> can be deleted.
	 *
	 * @param rectype the rectype
	 *
	 * @return <code>true</code> if the rectype can be deleted;
	 *		   <code>false</code> if it cannot.
	 */
	public boolean isAllowDeleteRectype(RecordType rectype)
	{
		if (m_bViewOnly)
			return false;
		if (m_hDontAllowDeleteRectype == null)
			return true;
		else
			return !m_hDontAllowDeleteRectype.contains(rectype)
				&& !m_hDontAllowDeleteRectype.contains(RecordType.ALL);
	}

	/**
	 * Controls whether a rectype can be deleted.
	 * 
	 * @param rectype
	 */
	public void setAllowDeleteRectype(RecordType rectype, boolean bAllow)
	{
		if (m_hDontAllowDeleteRectype == null)
		{
			if (bAllow)
				return;
			else
				m_hDontAllowDeleteRectype = new HashSet();
		}
		boolean bFound = m_hDontAllowDeleteRectype.contains(rectype);
		if (bAllow)
		{
			if (!bFound)
				return;
			m_hDontAllowDeleteRectype.remove(rectype);
			if (m_hDontAllowDeleteRectype.size() == 0)
				m_hDontAllowDeleteRectype = null;
		}
		else
		{
			if (!bFound)
				m_hDontAllowDeleteRectype.add(rectype);
		}
	}

	/**
	 * Returns a <code>WorkRec</code> new or existing copy of the
	 * specified record if that record is already in use in this model,
	 * or <code>null</code> if the record is not already in use.
	 */
	public WorkRec getRecordInUse(RecordID id)
	{
		WorkRec rec = null;
		if (id != null)
		{
			// The returned handle follows Entry.getRecord: the first one opened for writing, else
			// the last one.
			Entry entry = (Entry)m_mRecords.get(id);
			if (entry != null)
				rec = entry.getRecord();
		}
		return rec;
	}

	/**
	 * Add the rec to the list of records in use in this model, so that
	 * a later call to close() can close this record.
	 */
	private void setRecordInUse(WorkRec rec)
	{
		// Entries are keyed by the record's RecordID at the time of registration; rehashRecords
		// rekeys them if that ID changes.
		if (rec == null)
			return;
		RecordID id = rec.getRecordID();
		Entry entry = (Entry)m_mRecords.get(id);
		if (entry != null)
			entry.add(rec);
		else
			m_mRecords.put(id, new Entry(rec));
	}

	/**
	 * Do not close rec when ILSModel is closed.
	 */
	public void dontCloseRecord(WorkRec rec)
	{
		// This lasts until the record is set again as the parent or the linked record, which
		// re-enables closing it.
		setCloseRecord(rec, false);
	}

	/**
	 * If !canClose, do not close rec when ILSModel is closed.
	 * Otherwise undoes effect of dontCloseRecord.
	 */
	private void setCloseRecord(WorkRec rec, boolean canClose)
	{
		if (m_dontCloseRecords == null)
		{
			if (canClose)
				return;
			else
				m_dontCloseRecords = new ArrayList();
		}
		// contains and remove use equals, and close() checks membership the same way.
		boolean bFound = m_dontCloseRecords.contains(rec);
		if (canClose)
		{
			if (!bFound)
				return;
			m_dontCloseRecords.remove(rec);
			// Dropping the empty list keeps the rule that null means every record may be closed.
			if (m_dontCloseRecords.size() == 0)
				m_dontCloseRecords = null;
		}
		else
		{
			if (!bFound)
				m_dontCloseRecords.add(rec);
		}
	}

	/**
	 * Returns true if link to or from item will be removed without
	 * reloading the parent record.
	 */
	public boolean isNoItemLinkNoLoad()
	{
		return m_bNoItemLinkNoLoad;
	}

	/**
	 * If bNoLinkNoLoad, link to or from item will be removed without
	 * reloading the parent record.
	 */
	public void setNoItemLinkNoLoad(boolean bNoLinkNoLoad)
	{
		m_bNoItemLinkNoLoad = bNoLinkNoLoad;
	}

	/**
	 * Returns true if link to or from order will be removed without
	 * reloading the parent record.
	 */
	public boolean isNoOrderLinkNoLoad()
	{
		return m_bNoOrderLinkNoLoad;
	}

	/**
	 * If bNoOrderLinkNoLoad, link to or from order will be removed without
	 * reloading the parent record.
	 */
	public void setNoOrderLinkNoLoad(boolean bNoOrderLinkNoLoad)
	{
		m_bNoOrderLinkNoLoad = bNoOrderLinkNoLoad;
	}

	/**
	 * Sets whether record summary types should be reloaded on failure.
	 * Default is false.
	 * @param bReloadSummaryTypes if true reload; else not
	 */
	public void setReloadRecSummaryTypesOnFailure(boolean bReloadSummaryTypes)
	{
		// This is left unchanged by clear() and copyAttributes.
		m_bReloadRecSummaryTypesOnFail = bReloadSummaryTypes;
	}

	/**
	 * If true, reloading record summary types on failure is ok.
	 * @see #setReloadRecSummaryTypesOnFailure
	 * @return true if ok else false
	 */
	public boolean isAllowReloadRecSummaryTypesOnFailure()
	{
		return m_bReloadRecSummaryTypesOnFail;
	}

	/**
	 * Set whether you want the linked record set BEFORE the rec summ
	 * defaults are set.
	 */
	public void setLinkedRecordBeforeSettingRecSumDefaults(boolean set)
	{
		// This is left unchanged by clear() and copyAttributes.
		m_bSetLinkedRecBeforeRecSummaryDefaults = set;
	}
	
	/**
	 * If true, set the linked record before the defaults are set.
	 */
	public boolean allowSetLinkedRecordBeforeSettingRecSumDefaults()
	{
		return m_bSetLinkedRecBeforeRecSummaryDefaults;
	}
	
	//-----------------------------------------------------------------------------
	//				Miscellaneous
	//-----------------------------------------------------------------------------
	
	/**
	 * Returns true if browse view is allowed.
	 */
	public boolean isAllowBrowse()
	{
		return m_bAllowBrowse;
	}
	
	/**
	 * Returns the current state of the use row selectable flag.
	 */
	public boolean isUseRowSelectable()
	{
		return m_bUseRowSelectable;
	}
	
	/**
	 * Sets the current state of the allow browse view flag.
	 *
	 * @param bAllowBrowse allow browse view flag value.
	 */
	public void enableAllowBrowse(boolean bAllowBrowse)
	{
		// The event fires only when the value actually changes.
		if (m_bAllowBrowse == bAllowBrowse)
			return;

		m_bAllowBrowse = bAllowBrowse;
		fireILS(new ILSEvent(this, 71));
	}
	
	/**
	 * Sets the current state of the use row selectable flag.
	 */
	public void enableUseRowSelectable(boolean bUseRowSelectable)
	{
		m_bUseRowSelectable = bUseRowSelectable;
	}
		
	/**
	 * Returns true if there is another record to be displayed
	 * (for example in a sequential search result list).
	 *
	 * @return next record flag.
	 */
	public boolean hasNextRecord()
	{
		return m_bHasNextRecord;
	}
	
	/**
	 * Sets the current state of the has next record flag.
	 *
	 * @param bHasNextRecord has next record flag value.
	 */
	public void enableNextRecord(boolean bHasNextRecord)
	{
		if (m_bHasNextRecord == bHasNextRecord)
			return;

		m_bHasNextRecord = bHasNextRecord;
		// The event fires only when the flag actually changes.
		fireILS(new ILSEvent(this, 81));
	}
	
	/**
	 * Returns true if there is a previous record to be displayed
	 * (for example in a sequential search result list).
	 *
	 * @return previous record flag.
	 */
	public boolean hasPrevRecord()
	{
		return m_bHasPrevRecord;
	}
	
	/**
	 * Sets the current state of the has previous record flag.
	 *
	 * @param bHasPrevRecord has previous record flag value.
	 */
	public void enablePrevRecord(boolean bHasPrevRecord)
	{
		if (m_bHasPrevRecord == bHasPrevRecord)
			return;

		m_bHasPrevRecord = bHasPrevRecord;
		// The event fires only when the flag actually changes.
		fireILS(new ILSEvent(this, 82));
	}
	


	/**
	 * Returns the current RecordType of the parent.
	 *
	 * @return current RecordType of the parent.
	 */
	public RecordType getParentRectype()
	{
		return m_ParentRectype;
	}

	/**
	 * Sets the current RecordType of the parent.  This is for
	 * informative use.  It should be ignored if it conflicts
	 * with the recordtype of an actual attached parent.
	 *
	 * @param rectype new parent rectype.
	 */
	public void setParentRectype( RecordType rectype )
	{
		// The event is fired, carrying the new type, only when the type actually changes.
		if( m_ParentRectype != rectype)
		{
			m_ParentRectype = rectype;
			fireILS( new ILSEvent(this, 25, rectype));
		}
	}



	/**
	 * Returns the tabpanel.Name of the tab that the user wishes
	 * to be the last one that he viewed before invoking a submit.
	 */
	public tabpanel.Name getSubmitTab()
	{
		return m_SubmitTab;
	}

	/**
	 * Sets the tabpanel.Name of the tab that the user wishes
	 * to be the last one that he viewed before invoking a submit.
	 */
	public void setSubmitTab(tabpanel.Name tab)
	{
		m_SubmitTab = tab;
	}

	/**
	 * Returns the parent view.
	 */
	public ParentView getParentView()
	{
		return m_parentView;
	}

	/**
	 * Sets the parent view and notifies listeners of the change.
	 *
	 * @param newView - parent view.
	 */
	public void setParentView(ParentView newView)
	{
		ParentView oldView = m_parentView;
		if (oldView == newView)
			return;
		m_parentView = newView;
		// Listeners may revert this; read getParentView afterwards to learn the outcome.
		fireParentViewChanged(oldView, newView);
	}

	/**
	 * Returns the default program mode
	 * for the current session of the application.
	 *
	 * @return default program mode.
	 */
	public String getDefaultProgramMode()
	{
		return m_sDefaultProgramMode;
	}

	/**
	 * Sets the default program mode
	 * for the current session of the application.
	 *
	 * @param sDefaultProgramMode default program mode.
	 */
	public void setDefaultProgramMode(String sDefaultProgramMode)
	{
		m_sDefaultProgramMode = sDefaultProgramMode;
	}

	/**
	 * Returns the barcode string last scanned, or <code>null</code>.
	 *
	 * @return barcode string last scanned.
	 */
	public String getBarcode()
	{
		return m_sBarcode;
	}

	/**
	 * Sets the barcode string last scanned.
	 *
	 * @param sBarcode barcode string last scanned.
	 */
	public void setBarcode(String sBarcode)
	{
		m_sBarcode = sBarcode;
	}

	/**
	 * Returns the current tab that the user is using
	 * for the current ILS record.
	 *
	 * @return current tab
	 */
	public tabpanel.Name getCurrentTab()
	{
		return m_CurrentTab;
	}

	/**
	 * Sets the current tab that the user is using
	 * for the current ILS record.
	 *
	 * @param name the tab name
	 */
	public void setCurrentTab(tabpanel.Name name)
	{
		// Unlike setCurrentFunction, this fires no event.
		if (m_CurrentTab == name)
			return;
		m_CurrentTab = name;
	}

	/**
	 * Returns the current function that the user is using
	 * for the current ILS record.
	 */
	public Function getCurrentFunction()
	{
		return m_CurrentFunction;
	}

	/**
	 * Sets the current function that the user is using
	 * for the current ILS record.
	 */
	public void setCurrentFunction(Function function)
	{
		if (m_CurrentFunction == function)
			return;
		m_CurrentFunction = function;
		// The event fires only on a change and carries the new function.
		fireILS(new ILSEvent(this, 51, function));
	}

	/**
	 * Notifies listeners that options have changed.
	 */
	public void updateOptions()
	{
		fireILS(new ILSEvent(this, 61));
	}

	
	/**
	 * Sets the default tab with which a user begins
	 * for the current ILS record, by record type.
	 *
	 * @param rectype record type to set the default tab for
	 * @param tabName default tab name
	 */
	public void setDefaultTab(RecordType rectype, tabpanel.Name tabName)
	{
		// Each record type maps to a two-slot array: EDITING_TAB for existing records and
		// NEWRECORD_TAB for new ones. Only the editing slot is written here, so an earlier
		// setDefaultNewRecordTab value survives.
		tabpanel.Name[] tabs = m_DefaultTab.get(rectype);
		if (tabs == null)
		{
			// The array has one slot for editing and one for new records.
			tabs = new tabpanel.Name[MAX_DEFAULT_TAB];
			m_DefaultTab.put(rectype, tabs);
		}
		// Only the editing slot is written here.
		tabs[EDITING_TAB] = tabName;
	}

	/**
	 * Sets the default tab with which a user begins a newly-created
	 * ILS record, by record type.  If not set, the tab set using
	 * <code>setDefaultTab</code> is used.
	 *
	 * @param rectype record type to set the default tab for
	 * @param tabName default tab name
	 */
	public void setDefaultNewRecordTab(RecordType rectype, tabpanel.Name tabName)
	{
		tabpanel.Name[] tabs = m_DefaultTab.get(rectype);
		if (tabs == null)
		{
			// The array has one slot for editing and one for new records.
			tabs = new tabpanel.Name[MAX_DEFAULT_TAB];
			m_DefaultTab.put(rectype, tabs);
		}
		// Only the new-record slot is written, so getDefaultTab uses it for new records of this
		// type only.
		tabs[NEWRECORD_TAB] = tabName;
	}

	/**
	 * Returns the default tab with which a user begins
	 * for the given ILS record, by record type.
	 */
	public tabpanel.Name getDefaultTab(WorkRec record)
	{
		// record must not be null. The method returns null for a record type with no array.
		tabpanel.Name[] tabs = m_DefaultTab.get(record.getRecordType());
		tabpanel.Name tab = null;
		if (tabs != null)
		{
			// An empty new-record slot falls back to the editing slot. For example, ORDER is set
			// only via setDefaultTab(EDIT_RECORD), so a new order also opens on EDIT_RECORD.
			if (RecordUtils.isNewRecord(record))
				tab = tabs[NEWRECORD_TAB];
			if (tab == null)
				tab = tabs[EDITING_TAB];
		}
		return tab;
	}

	/**
	 * Sets the default function with which the
	 * ILS program starts as the user enters the specified tab.
	 *
	 * For example: The default function assigned to tabId CHECKIN_CARD
	 * 				is FUNCTION_CHECKIN.
	 */
	public void setDefaultFunction(tabpanel.Name tabName, Function function)
	{
		// A later call for the same tab replaces the earlier function. clear() re-puts its three
		// defaults but leaves other tabs' entries in place.
		m_DefaultFunction.put(tabName, function);
	}

	/**
	 * Returns the default function associated with the specified tab.
	 *
	 * For example: The default function assigned to tabId CHECKIN_CARD
	 * 				is FUNCTION_CHECKIN.
	 */
	public Function getDefaultFunction(tabpanel.Name tabName)
	{
		// This returns null for a tab with no default function.
		return m_DefaultFunction.get(tabName);
	}

	/**
	 * Sets the current state of the AutoFire flag.
	 *
	 * @param b AutoFire flag value.
	 */
	public void enableAutoFire(boolean b)
	{
		m_bAutoFire = b;
	}

	/**
	 * Returns the current AutoFire flag.
	 *
	 * @return current AutoFire flag value.
	 */
	public boolean isAutoFire()
	{
		return m_bAutoFire;
	}

	/**
	 * Sets the current state of Allow Detach Item flag.
	 *
	 * If true, the interface allows detaching an item from its parent.
	 *
	 * @param b Allow Detach Item flag value.
	 */
	public void enableAllowDetach(boolean b)
	{
		m_bAllowDetach = b;
	}

	/**
	 * Returns the current Allow Detach Item flag.
	 *
	 * @return current Allow Detach Item flag value.
	 */
	public boolean isAllowDetach()
	{
		return m_bAllowDetach;
	}

	/**
	 * Sets the current state of View Fund flag.
	 *
	 * If true, then the interface should allow viewing of the fund record
	 * such as on the order tab.
	 *
	 * @param b View Fund flag value.
	 */
	public void enableShowViewFund(boolean b)
	{
		m_bShowViewFund = b;
	}

	/**
	 * Returns the current View Fund flag.
	 *
	 * @return current View Fund flag value.
	 */
	public boolean isShowViewFund()
	{
		return m_bShowViewFund;
	}

	/**
	 * Sets the current state of ViewVendor flag.
	 *
	 * If true, then the interface should allow viewing of the vendor record
	 * such as on the order tab.
	 *
	 * @param b ViewVendor flag value.
	 */
	public void enableShowViewVendor(boolean b)
	{
		m_bShowViewVendor = b;
	}

	/**
	 * Returns the current ViewVendor flag.
	 *
	 * @return current ViewVendor flag value.
	 */
	public boolean isShowViewVendor()
	{
		return m_bShowViewVendor;
	}


	/**
	 * This is a plain flag, unaffected by m_bViewOnly.
	 */
	public boolean isAllowSummary()
	{
		return m_bAllowSummary;
	}

	public boolean isAllowView()
	{
		// Edit permission implies view permission even when the view flag is off; m_bViewOnly is
		// not consulted here.
		return m_bAllowEdit || m_bAllowView;
	}

	public void setViewOnly(boolean b)
	{
		// This is left unchanged by clear() and copyAttributes, so view-only mode persists across
		// them.
		m_bViewOnly = b;
	}

	public boolean isAllowEdit()
	{
		// View-only mode overrides the edit flag.
		return m_bAllowEdit && !m_bViewOnly;
	}

	public void enableAllowSummary(boolean b)
	{
		m_bAllowSummary = b;
	}

	public void enableAllowView(boolean b)
	{
		m_bAllowView = b;
	}

	public void enableAllowEdit(boolean b)
	{
		m_bAllowEdit = b;
	}

	public boolean isAllowFRBR()
	{
		// This is false after clear().
		return m_bAllowFRBR;
	}

	public void setAllowFRBR(boolean b)
	{
		// The event fires only when the value actually changes.
		if (b == m_bAllowFRBR)
			return;
		m_bAllowFRBR = b;
		fireILS(new ILSEvent(this, 72));
	}

	public boolean isForceSingleWindowMode()
	{
		// This is false after clear().
		return m_bForceSingleWindowMode;
	}

	public void setForceSingleWindowMode(boolean b)
	{
		m_bForceSingleWindowMode = b;
	}

	public boolean isDoLinksUponSave()
	{
		// This is false after clear().
		return m_bDoLinksUponSave;
	}

	public void setDoLinksUponSave(boolean b)
	{
		m_bDoLinksUponSave = b;
	}

	public void setDisplayInnAuthBtn(boolean b)
	{
		m_bDispInnAuthBtn = b;
	}

	public boolean isDisplayInnAuthBtn()
	{
		// This is true after clear().
		return m_bDispInnAuthBtn;
	}

	public void setCreateInnAuthBrowse(boolean b)
	{
		m_bCreateInnAuthBrowse = b;
	}

	public boolean isCreateInnAuthBrowse()
	{
		// This is false after clear().
		return m_bCreateInnAuthBrowse;
	}

	public void setSelectedFld(VarField fld)
	{
		m_SelectedFld = fld;
	}

	public VarField getSelectedFld()
	{
		// This is null after clear().
		return m_SelectedFld;
	}

	/**
	 * Should only be enabled for course reserves.
	 */
	public void setIsCourseReserves(boolean b)
	{
		// This is left unchanged by clear() and copyAttributes.
		m_bIsCourseReserves = b;
	}

	/**
	 * Returns whether course reserves mode is enabled.
	 */
	public boolean isCourseReserves()
	{
		return m_bIsCourseReserves;
	}

	public WorkRec getSelectedRecord()
	{
		// This is null after clear().
		return m_SelectedRecord;
	}

	public void setSelectedRecord(WorkRec wrec)
	{
		m_SelectedRecord = wrec;
	}

	public void setRemoteMode(boolean b)
	{
		m_bRemoteMode = b;
	}

	public boolean isRemoteMode()
	{
		// This is false after clear().
		return m_bRemoteMode;
	}

	public void setBrowseField(String sField)
	{
		m_sBrowseField = sField;
	}

	public String getBrowseField()
	{
		// This is null after clear().
		return m_sBrowseField;
	}

	/**
	 * Sets the linkType for linked records which must
	 * be attached.  Only standard record types are accepted.
	 */
	public void setDisableUseBibWhenRectypeNotAttachedToBibRecType(RecordType  linkType)
	{
		// A non-standard type is ignored and the previous value is kept.
		if (RecordType.isStandard(linkType))
			m_DisableUseBibWhenRectypeNotAttachedToBibRecType = linkType;
	}

	/**
	 * This returns null until a standard type is set, and clear() resets it to null.
	 */
	public RecordType getDisableUseBibOnAllSumWhenRecTypeNotAttachedToBibRecType()
	{
		return m_DisableUseBibWhenRectypeNotAttachedToBibRecType;
	}

	/**
	 * Sets the linkType to support it being the ONLY
	 * type displayed in all sum.
	 */
	public void setDisableUseBibButtonWhenOnlyOneLinkRecType(RecordType  linkType)
	{
		// Unlike the other setter, any type is accepted here, including null.
		m_DisableUseBibButtonWhenOnlyOneLinkRecType = linkType;
	}

	public RecordType getDisableUseBibButtonWhenOnlyOneLinkRecType()
	{
		return m_DisableUseBibButtonWhenOnlyOneLinkRecType;
	}
	
	public void setForceClearParentOnQuit(boolean bForce)
	{
		// This flag is left unchanged by clear() and copyAttributes.
		bForceClearParentOnQuit = bForce;
	}

	public boolean isForceClearParentOnQuit()
	{
		return bForceClearParentOnQuit;
	}
	
	public void setBrowsePoint(Point pBrowsePoint)
	{
		// The Point is stored by reference. clear() and copyAttributes then write x and y into the
		// caller's object.
		m_pBrowsePoint = pBrowsePoint;
	}
	
	public Point getBrowsePoint()
	{
		// This returns the stored object itself; callers that mutate it change the model.
		return m_pBrowsePoint;
	}
	
	public void setSelectButtonLabel(RecordType recType, String name)
	{
		if(m_ButtonLabelTable == null)
			m_ButtonLabelTable = new HashMap();
			
		// The label is looked up with name as the key when it is set, and the looked-up string is
		// stored. A key set later for the same type replaces it.
		m_ButtonLabelTable.put(recType, milstring.getInstance().getString(name));
	}
	
	public String getSelectButtonLabel(RecordType recType)
	{
		// This returns null both when no label table exists and when the type has no label.
		if(m_ButtonLabelTable == null || m_ButtonLabelTable.get(recType) == null)
			return null;
		
		return (String)m_ButtonLabelTable.get(recType);
	}

	public void setWorkrecUpdateHandler(UpdateHandler handler)
	{
		m_WorkrecUpdateHandler = handler;
	}
	
	public UpdateHandler getWorkrecUpdateHandler()
	{
		// This is null after clear().
		return m_WorkrecUpdateHandler;
	}
	
	//-----------------------------------------------------------------------------
	//				Parent/linked record attributes
	//-----------------------------------------------------------------------------

	/**
	 * Returns the current <code>attached</code> record of
	 * <code>WorkRec.Parent</code>, or <code>null</code>.
	 *
	 * Related methods:
	 * <code>getLinkedRecord</code>
	 *
	 * @return current <code>attached</code> record of
	 * <code>WorkRec.Parent</code>.
	 */
	public WorkRec.Parent getParentRecord()
	{
		WorkRec rec = m_ParentRecModel.getRecord();
		// A record that is not a WorkRec.Parent is reported as no parent.
		return rec instanceof WorkRec.Parent ? (WorkRec.Parent)rec : null;
	}

	/**
	 * Returns the current <code>linked</code> record of
	 * <code>WorkRec.Child</code>, or <code>null</code>.
	 */
	public WorkRec.Child getLinkedRecord()
	{
		WorkRec rec = m_LinkedRecModel.getRecord();
		// A record that is not a WorkRec.Child is reported as no linked record.
		return rec instanceof WorkRec.Child ? (WorkRec.Child)rec : null;
	}

	/**
	 * Sets the current <code>attached</code> record
	 * of WorkRec.Parent; cf. <code>setLinkedRecord</code>.
	 *
	 * @param rec current <code>attached</code>
	 * record of WorkRec.Parent.
	 */
	public void setParentRecord(WorkRec.Parent rec)
	{
		// Registering the record means close() will close it. This also cancels an earlier
		// dontCloseRecord for it. A null record is not registered.
		m_ParentRecModel.setRecord(rec);
		setRecordInUse(rec);
		// Enabling closing after registering means the parent is closed on the next close().
		// setLinkedRecord does the same for the child.
		setCloseRecord(rec, true);
	}

	/**
	 * Sets the current <code>linked</code> record
	 * of <code>WorkRec.Child</code>; cf. <code>setParentRecord</code>.
	 *
	 * @param linkRec current <code>linked</code> record of
	 * <code>WorkRec.Child</code>.
	 */
	public void setLinkedRecord(WorkRec.Child linkRec)
	{
		m_LinkedRecModel.setRecord(linkRec);
		setRecordInUse(linkRec);
		// A null record is neither registered nor added to the don't-close list.
		setCloseRecord(linkRec, true);
	}

	/**
	 * Creates the child record and attaches it to the parent.
	 *
	 * @param parent the parent record.
	 * @param child the child record.
	 * @param updateParent whether the parent record is updated as well.
	 * @param handler the <code>UpdateHandler</code> to use.
	 *
	 * @return result of <code>RecordUtils.createAndAttachRecord</code>; 0 on success.
	 */
	public int createAndAttachRecord(WorkRec.Parent parent, WorkRec.Child child, boolean updateParent, UpdateHandler handler)
	{
		// Records are registered only after RecordUtils reports success.
		System.out.println("got here in createAndAttach......");
		int result = RecordUtils.createAndAttachRecord(parent, child, updateParent, handler);
		// A result of 0 is success, and only then are the records registered for closing. The
		// parent is registered only when it was updated.
		if (result == 0)
		{
			if (updateParent)
				setRecordInUse(parent);
			System.out.println("setting child rec in use.....");
			setRecordInUse(child);
		}
		return result;
	}
	
	/**
	 * Calls <code>createAndAttachRecord(parent, child, true, handler)</code>
	 * 
	 * @param parent Parent
	 * @param child Child
	 * @param handler Update Handler
	 * @return see <code>createAndAttachRecord(parent, child, true, handler)</code>
	 */
	public int createAndAttachRecord(
		WorkRec.Parent parent,
		WorkRec.Child child,
		UpdateHandler handler
		)
	{
		return createAndAttachRecord(parent, child, true, handler);
	}

	/**
	 * Clear any records held by this ILSModel.
	 */
	protected void clearParentAndChild()
	{
		// Events are muted while both record models are emptied, so recordChanged fires nothing
		// for either. Then exactly one null-record event is fired for each, using the ids
		// recordChanged uses: parent (10) first, then linked (20).
		m_bFireEvents = false;
		m_ParentRecModel.setRecord(null);
		m_LinkedRecModel.setRecord(null);
		m_bFireEvents = true;
		fireILS(new ILSEvent(this, 10, null));
		// Linked-record listeners are notified after parent-record listeners.
		fireILS(new ILSEvent(this, 20, null));
	}
	
	public void setEnableEditorEditButton(boolean b)
	{
		m_bEnableEditorEditButton = b;
	}
	
	public boolean editorEditButtonEnabled()
	{
		// This is true after clear().
		return m_bEnableEditorEditButton;
	}
	
	public void reportSubmitRecord()
	{
		// This is suppressed while clearParentAndChild is running.
		if (!m_bFireEvents)
			return;
		// This carries no record.
		fireILS(new ILSEvent(this, 15, null));
	}
	
	public void fireParentStateChanged()
	{
		// This carries the parent model's current record, which may be null.
		if (m_ParentRecModel != null)
			fireILS(new ILSEvent(this, 11, m_ParentRecModel.getRecord()));
	}
	
	public void fireLinkedStateChanged()
	{
		// This carries the linked model's current record, which may be null.
		if (m_LinkedRecModel != null)
			fireILS(new ILSEvent(this, 21, m_LinkedRecModel.getRecord()));
	}
	
	public void fireChangeTab(tabpanel.Name name)
	{
		// This only notifies listeners; m_CurrentTab is not changed.
		fireILS(new ILSEvent(this, 41, name));
	}
	
	public void recordChanged(RecordModelEvent e)
	{
		// This is suppressed while clearParentAndChild is emptying the models; that method fires
		// its own events afterwards.
		if (!m_bFireEvents)
			return;

		Object source = e.getSource();
		if (source == m_LinkedRecModel)
			fireILS(new ILSEvent(this, 20, m_LinkedRecModel.getRecord()));
		else if (source == m_ParentRecModel)
			fireILS(new ILSEvent(this, 10, m_ParentRecModel.getRecord()));
		// else error! because it is not from this class' rec models
	}

	//-----------------------------------------------------------------------------
	//				Event firing
	//-----------------------------------------------------------------------------

	public void addILSListener(ILSListener listener)
	{
		// Listeners are notified in reverse order of being added.
		listenerList.add(ILSListener.class, listener);
	}

	public void removeILSListener(ILSListener listener)
	{
		// This removes one registration of the listener.
		listenerList.remove(ILSListener.class, listener);
	}

	protected void fireILS(ILSEvent event)
	{
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for (int i = listeners.length-2; i >= 0; i -= 2)
		{
			if (listeners[i] == ILSListener.class)
				((ILSListener)listeners[i+1]).ILSAction(event);
		}
	}

	/**
	 * Fires ILS event for a change from the old to the new parent view.
	 * ILSListeners are notified in last-listener-first manner.
	 * If a listener consumes the event, the parent view is reset to the old value,
	 * the listeners already notified (including the consuming one) are told of the
	 * change back, and the remaining listeners are not notified.
	 */
	private void fireParentViewChanged(ParentView oldView, ParentView newView)
	{
		// Listeners can veto the change by consuming the event. Because of that, m_parentView may
		// be back at oldView when this returns.
		ILSEvent event = new ILSEvent(this, 40, oldView, newView);
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event.
		for (int i = listeners.length-2; i >= 0; i -= 2)
		{
			if (listeners[i] == ILSListener.class)
			{
				((ILSListener)listeners[i+1]).ILSAction(event);
				if (event.isConsumed())
				{
					// The forward event went out with m_parentView already set to newView; it is
					// put back before the reverse event is sent.
					m_parentView = oldView; // revert back to old value
					event = new ILSEvent(this, 40, newView, oldView); // set new event
					// A listener consumed the change, so the view is put back and the reverse
					// event goes to every listener from the consuming one's index upward.
					// Notification ran from high to low indexes, so these are exactly the
					// listeners that already saw the forward change, and the consuming listener
					// sees the reversal too. Listeners below index i are never told about either
					// change.
					while (i < listeners.length) // fire for the listeners already notified
					{
						if (listeners[i] == ILSListener.class)
							((ILSListener)listeners[i+1]).ILSAction(event);
						i += 2;
					}
					// Listeners below the consuming one are never told of either change.
					return;
				}
			}
		}
	}

	//-----------------------------------------------------------------------------
	//				ParentView
	//-----------------------------------------------------------------------------

	public static final ParentView VIEW_VIEW = ParentView.VIEW;
	public static final ParentView EDIT_VIEW = ParentView.EDIT;
	public static final ParentView BROWSE_VIEW = ParentView.BROWSE;
	public static final ParentView SUMMARY_VIEW = ParentView.SUMMARY;
	public static final ParentView MEDIA_VIEW = ParentView.MEDIA;
	public static final ParentView RESOURCE_VIEW = ParentView.RESOURCE;
	public static final ParentView METADATA_VIEW = ParentView.METADATA;
	public static final ParentView[] PARENTVIEW_SET = {
		VIEW_VIEW,
		EDIT_VIEW,
		BROWSE_VIEW,
		SUMMARY_VIEW,
		MEDIA_VIEW,
		RESOURCE_VIEW,
		METADATA_VIEW
	};

	/**
	 * Instances exist only as the constants above, so views are compared by identity.
	 */
	public static class ParentView
	{
		private static final ParentView VIEW    = new ParentView("View");
		private static final ParentView EDIT    = new ParentView("Edit");
		private static final ParentView BROWSE  = new ParentView("Browse");
		private static final ParentView SUMMARY = new ParentView("Summary");
		private static final ParentView MEDIA   = new ParentView("Media");
		private static final ParentView RESOURCE= new ParentView("WebBridge");
		private static final ParentView METADATA= new ParentView("MetaData");
		static {
			// The SUMMARY parent types are fixed once, at class load; a later change in routing
			// mode does not alter them.
			SUMMARY.im_parentTypes = new RecordType[] {
				RecordType.BIB, RecordType.ERM, RecordType.COURSE, RoutInfo.isPatronRouting() ? RecordType.PATRON : RecordType.ROUTING, RecordType.COMMUNITY, RecordType.COLLECTION, RecordType.DIGITEM, RecordType.MEMBER, RecordType.PROGRAM
			};
			try {
				// If the lookup throws, the view stays available, because im_bAvailable starts
				// true.
				RESOURCE.im_bAvailable = EOFactory.getEOBoolean("has_webbridge", false) ||
					EOFactory.getEOBoolean("has_ppro", false);
			}
			catch (Exception e) {
				// keep the default availability
			}
			// This replaces the ALL slot set by the constructor, so the view applies only to BIB
			// parents.
			RESOURCE.im_parentTypes[0] = RecordType.BIB;

			try
			{
				MEDIA.im_bAvailable = DigiManagerPanel.isAvailable();
			}
			catch (Exception e)
			{
				// keep the default availability
			}
			// As with RESOURCE, only BIB parents qualify, and a failed availability check leaves
			// the view available.
			MEDIA.im_parentTypes[0] = RecordType.BIB;

			try
			{
				METADATA.im_bAvailable = MetaDataPanel.isAvailable();
			}
			catch (Exception e)
			{
				// keep the default availability
			}
			// As with RESOURCE, only BIB parents qualify, and a failed availability check leaves
			// the view available.
			METADATA.im_parentTypes[0] = RecordType.BIB;
		}
		private String im_sID;
		private String im_sDisplay;
		private RecordType[] im_parentTypes;
		private boolean im_bAvailable = true;

		private ParentView(String sID)
		{
			im_sID = sID;
			// The array has exactly one slot unless the static block replaces it, as it does for
			// SUMMARY.
			im_parentTypes = new RecordType[1];
			// Every view starts with a single ALL slot, meaning any parent type. The static block
			// narrows some of them.
			im_parentTypes[0] = RecordType.ALL;
		}

		public boolean isAvailable(RecordType parentType)
		{
			if (!im_bAvailable)
				return false; // ...because policy doesn't permit use (no matter what RecordType is given)

			// A view that is available at all reports true for RecordType.ALL, whatever its parent
			// types are.
			if (parentType == RecordType.ALL)
				return true; // ...because even if not every one of the specific RecordTypes is permitted,
							 //	   a general call doesn't impose the same restrictions

			for (int i = 0; i < im_parentTypes.length; i++)
			{
				// A view keeping the constructor's ALL slot applies to every parent type.
				if (im_parentTypes[i] == parentType || im_parentTypes[i] == RecordType.ALL)
					return true;
			}
			return false;
		}

		public String getID()
		{
			return im_sID;
		}

		public String getDisplay()
		{
			// The localized display string is looked up on first use and then cached.
			if (im_sDisplay == null)
				im_sDisplay = milstring.getInstance().getString(im_sID);
			return im_sDisplay;
		}

		public String toString()
		{
			return "ILSModel.ParentView[" + im_sID + "]";
		}
	}

	//-----------------------------------------------------------------------------
	//				Summary
	//-----------------------------------------------------------------------------

	public SummaryType getSummaryType()
	{
		// With no explicit summary, the policy's preference for ALL is used, so the result changes
		// if the policy changes.
		if (m_CurrentSummary == null)
			return getPolicy().getPreferredSummaryType(RecordType.ALL);
		else
			return m_CurrentSummary;
	}

	public void setSummaryType(SummaryType summary)
	{
		SummaryType oldSummary = m_CurrentSummary;
		m_CurrentSummary = summary;
		// This fires even when the summary is unchanged. The old value may be null when it was
		// coming from the policy's preference.
		fireILS(new ILSEvent(this, 31, oldSummary, m_CurrentSummary));
	}

	public SummaryType getPreferredSummaryType()
	{
		WorkRec parentRec = getParentRecord();
		// With no parent attached, the preference for ALL applies.
		RecordType parentType = parentRec != null ?
			parentRec.getRecordType() :
			RecordType.ALL;
		// The policy decides the summary for each parent type.
		return getPolicy().getPreferredSummaryType(parentType);
	}

	public RecordType getPrimaryLinkType()
	{
		// After clear(), the ALL preference is CHECKIN, so this is that summary's record type
		// until setPrimaryLinkType changes it.
		SummaryType summary = getPolicy().getPreferredSummaryType(RecordType.ALL);
		return summary.getRecordType();
	}

	public void setPrimaryLinkType(RecordType rectype)
	{
		// This writes into the current policy, which copyAttributes gives each model a clone of.
		getPolicy().setPreferredSummaryType(RecordType.ALL, SummaryType.getType(rectype));
	}

	public RecordType getCurrentLinkType()
	{
		// This follows getSummaryType, so it falls back to the policy preference when no summary
		// is set.
		return getSummaryType().getRecordType();
	}

	public void setCurrentLinkType(RecordType rectype)
	{
		// This goes through setSummaryType, so an event fires even when the type is unchanged.
		setSummaryType(SummaryType.getType(rectype));
	}

	//-----------------------------------------------------------------------------
	//				Function
	//-----------------------------------------------------------------------------


	public static final Function FUNCTION_UNDEFINED =		new Function("UNDEFINED", tabpanel.UNDEFINED);
	public static final Function FUNCTION_CHECKIN =		new Function("CHECKIN", tabpanel.CHECKIN_CARD);
	public static final Function FUNCTION_CLAIM =		new Function("CLAIM", tabpanel.CHECKIN_CARD);
	public static final Function FUNCTION_BIND  =		new Function("BIND", tabpanel.CHECKIN_CARD);
	public static final Function FUNCTION_BOUND =		new Function("BOUND", tabpanel.CHECKIN_CARD);
	public static final Function FUNCTION_EDIT =			new Function("EDIT", tabpanel.EDIT_RECORD);
	public static final Function FUNCTION_RECEIVE =		new Function("RECEIVE", tabpanel.EDIT_RECORD);
	public static final Function FUNCTION_EDIT_CLAIM =		new Function("EDIT_CLAIM", tabpanel.EDIT_RECORD);

	/**
	 * Instances exist only as the FUNCTION_ constants, so functions are compared by identity. The
	 * tab is used only by toString.
	 */
	public static class Function
	{
		private String im_sDesc;
		private tabpanel.Name im_validTab;

		private Function(String sDesc, tabpanel.Name validTab)
		{
			im_sDesc = sDesc;
			im_validTab = validTab;
		}

		public String toString()
		{
			// The text shows the description and the tab.
			return "ILSModel.Function[" + im_sDesc + "," + im_validTab + "]";
		}
	}
	//-----------------------------------------------------------------------------
	//				SelectMode
	//-----------------------------------------------------------------------------

	public static final SelectMode SELECT_MODE_USE		= new SelectMode("USE");
	public static final SelectMode SELECT_MODE_ADD		= new SelectMode("ADD");
	public static final SelectMode SELECT_MODE_COPY		= new SelectMode("COPY");
	public static final SelectMode SELECT_MODE_MULTIADD	= new SelectMode("MULTIADD");
	public static final SelectMode SELECT_MODE_BOOK		= new SelectMode("BOOK");

	/**
	 * Instances exist only as the SELECT_MODE_ constants, so modes are compared by identity.
	 */
	public static class SelectMode
	{
		private String im_sDesc;

		private SelectMode(String sDesc)
		{
			im_sDesc = sDesc;
		}
		public String toString()
		{
			// The text shows the description.
			return "ILSModel.SelectMode[" + im_sDesc + "]";

		}
	}
	
	/**
	 * Each value in m_mRecords is a chain of distinct WorkRec handles that share one RecordID. The
	 * head is the first handle registered for that ID.
	 */
	private class Entry implements ChangeListener
	{
		private WorkRec im_rec;
		/**
		 * The chain is singly linked, and new handles are appended at the tail.
		 */
		private Entry im_next;

		private Entry(WorkRec rec)
		{
			im_rec = rec;
			// A record that is still new may get a different RecordID later. Listening for that
			// change lets the map be rekeyed.
			if (RecordUtils.isNewRecord(rec))
				rec.getRecordID().addChangeListener(this);
		}

		private WorkRec getRecord()
		{
			WorkRec rec = null;
			// An entry whose handles are all read-only yields its last handle.
			Entry e = this;
			while (e != null)
			{
				rec = e.im_rec;
				// This picks the first handle opened for writing. If none is, it returns the last
				// handle in the chain. For example, with chain [read A, write B, write C] it
				// returns B; with [read A, read B] it returns B.
				if (rec.getOp() == WorkRec.Op.WRITE)
					// Use the first handle opened for writing; otherwise the last one.
					break;
				e = e.im_next;
			}
			return rec;
		}

		private void add(WorkRec rec)
		{
			Entry e = this;
			while (e != null)
			{
				// Handles are compared by identity, so an equal but distinct WorkRec is still
				// appended.
				if (e.im_rec == rec)
				{
					// Must not add same record twice.
					return;
				}
				if (e.im_next == null)
				{
					// A new record appended here also registers its own ID-change listener.
					e.im_next = new Entry(rec);
					break;
				}
				e = e.im_next;
			}
		}

		/**
		 * This makes a new Entry for each handle, so each new record in the copied chain registers
		 * another ID-change listener.
		 */
		private Entry copy()
		{
			Entry copy = new Entry(im_rec);
			if (im_next != null)
				copy.im_next = im_next.copy();
			return copy;
		}

		public String toString()
		{
			// The output lists every handle in chain order.
			StringBuffer buf = new StringBuffer();
			buf.append("ILSModel.Entry[");
			buf.append(im_rec);
			Entry next = im_next;
			while (next != null)
			{
				buf.append("," + next.im_rec);
				next = next.im_next;
			}
			buf.append("]");
			return buf.toString();
		}

		/** 
		 * RecordID's backing record changed.
		 * If there are links between two or more records,
		 * we may have two or more recordIDs to which a given record corresponds.
		 * rehashRecords() to make sure we have a valid record for each recordID.
		 */
		public void stateChanged(ChangeEvent e)
		{
			// This runs for any handle in any chain whose new record's RecordID changed, and it
			// rebuilds the whole map.
			rehashRecords();
		}
	}
	
		/**
		 * Rebuilds the record map so that each entry is keyed by
		 * the current RecordID of its record.
		 */
		private void rehashRecords()
		{
			// Each entry is rekeyed by its head record's current RecordID. If two entries now
			// resolve to the same ID, Hashtable.put keeps only the one iterated last, and
			// iteration order is unspecified.
			Map map = new Hashtable();
			Iterator i = m_mRecords.values().iterator();
			while (i.hasNext())
			{
				Entry entry = (Entry)i.next();
				// The head handle's current ID decides the new key.
				if (entry.im_rec != null)
					map.put(entry.im_rec.getRecordID(), entry);
			}
			m_mRecords.clear();
			// The map is cleared and refilled in place, so references to it stay valid.
			m_mRecords.putAll(map);
		}
		
		/**
		 * Returns the root browse window.
		 */
		public browse getRootBrowse() {
			// This is null until set.
			return root_browse;
		}
		/**
		 * Sets the root browse window.
		 */
		public void setRootBrowse(browse root_browse) {
			// This reference is left unchanged by clear() and copyAttributes.
			this.root_browse = root_browse;
		}
}
