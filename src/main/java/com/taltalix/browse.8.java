package com.taltalix;
import com.taltalix.browse2.AuthorityEntryPro;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.NoHitEntryPro;
import com.taltalix.browse2.Z39EntryPro;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class browse extends iiipanel
    implements ActionListener, DocumentListener, KeyListener, ListSelectionListener, WindowListener,
    scriptable, ItemListener, FocusListener, recordlistener, milprintable, iiieventlistener, TableModelListener

{
    private static Logger logger = Logger.getLogger(browse.class);
    
    public static milstring m_String = milstring.getInstance();
    public static final String STR_LOCAL = m_String.getString("Local");
    public static final String STR_REMOTE = m_String.getString("Remote");
    public static final String STR_INNVIEW = m_String.getString("INN-View");
    
    private boolean m_bIsHeadRptEntry = false;;
			
    private class NewRecordSpec
	{
		private RecordType im_Rectype;
		private String im_sID;
		private String im_sLabel;
		private NamedAction im_action;
	
		private NewRecordSpec(RecordType rectype, String sID, String sLabel)
		{
			super();
			im_Rectype = rectype;
			im_sID = sID;
			im_sLabel = sLabel;
		}
		
		/**
		 * The action is built once and then reused, so removing it later refers to the same object
		 * that was added.
		 */
		private NamedAction getAction()
		{
			if (im_action == null)
			{
				im_action = new NewRecordAction(im_Rectype, im_sID, im_sLabel);
			}
			
			return im_action;
		}
	}
	
    protected BasicBrowseTable m_Table;
    private String m_sResults;
    private String m_sResults_back = null;
    public  SierraPopComboBox  m_IndexList;
    
    public  SierraSearchTextField   m_Text;

    private SearchConnection.SearchHandle m_sSearchHandle = new SearchConnection.SearchHandle();

    protected BasicBrowseTableModel m_tableModel;
    private String m_sSearchString;
    private List <String>m_EntryDisplay;
    private JButton m_SearchTxtFld;
    private JButton m_Search;
    private JButton m_Select;
	private JButton m_AddBtn;
    protected JButton m_CollapseAll;
	private JButton m_ExpandAll;
	private JButton m_moreBtn;
    private BrowseMode m_CurrentMode = BrowseMode.LOCAL;
    private JComboBox m_ModeBox;

    private List<RecordType> m_Rectypes;  
    private RecordType m_SelectedRecordType;

    private String m_KeysForRow = "";
    private Timer m_KeyTimer;
    private boolean m_bTestRoutingTag;
    private static String ROUTING_TAG = "I";
    
    private milz39 m_milz39 = null;
	private JButton m_ToggleModeBtn = null;
    private boolean m_bOrigCol = false;
    private TableColumn m_Column =  new TableColumn();
    private JButton m_InnAuthToggleBtn = null;
    private boolean m_bAllowRecentOptions = true;
    
    private JCheckBox m_DispOnlyAuthRecords;
    
    private ILSModel m_ILSModel = new ILSModel();
    protected ILSPanel m_ILSPanel = null;
	private RecordID m_SearchRecID=null;
	
	private SubmitHandler m_submitHandler;
	
	private boolean isExpandAll = false;
	
	private boolean isSearch = false;
	
	String savedSearchTarget = null;
	int savedIndex = -1;

 	public void submitRow(final int row, boolean collapseGroup)
    {
       if (AppContext.isWebSkin()) logger.debug("-- submit row " + row 
    		   + " for model with " + m_tableModel.getRowCount() + " rows on thread " 
    		+ Thread.currentThread().getName());
      
       indexentryPro elem = m_tableModel.getEntry(row);
       // A row with no entry does nothing.
       if (elem == null)
       {
       		return;
       }

        if (m_submitHandler != null)
        {
            // A submit handler that consumes the row stops everything else, including the
            // search-string update and row selection.
            if (m_submitHandler.handleSubmit(row))return;
        }
       
       if (m_bAllowRecentOptions)
 		{
			String s =
			m_tableModel.getPrintingValueAt(
				row,
				1,
				m_EntryDisplay);
			synchronized(this)
			{
				if (s != null && !s.isEmpty())
				{
					// The first character is kept and the rest is replaced by the chosen entry's
					// printed column 1. Search strings here are one index character followed by
					// the text, as in runCommand, so the next search starts at the chosen heading.
					m_sSearchString = m_sSearchString.charAt(0) + s;
				}
			}
		}

        SearchConnection conn = getConnection();
        String sRecnum = null;
        
        // A compact group row opens its cached entry when the model has one. Otherwise the row
        // expands or collapses the group and stays a group row, so the record-opening block below
        // skips it and only selectRow runs.
        if ((elem instanceof CompactGroupPro) &&
        	(m_tableModel instanceof CompactBrowseTableModel))
        {
        	indexentryPro entry = ((CompactBrowseTableModel)m_tableModel).cacheAndGetEntry(row);
        	
        	if (entry != null && (entry instanceof indexentryPro))
        	{
        		elem = entry;
        	}
        	else 
        	{
	            boolean canCollapseAll = ((CompactBrowseTableModel)m_tableModel).expandOrCollapseGroup(row, collapseGroup);
	            if (m_CollapseAll != null)
	            {
	            	m_CollapseAll.setEnabled(canCollapseAll);
	            }
        	}
        }
        
        if (elem instanceof indexentry &&
        	(!(elem instanceof CompactGroupPro)))
        {
            indexentry entry = (indexentry)elem;
            if (entry instanceof NoHitEntryPro)
            {
            		return;
			}
            if (sRecnum == null)
            {
                sRecnum = entry.getRecnum();
            }
            
            logger.info("Selected " + sRecnum);
            
            // Remote and INN authority rows are opened through Z39 and return early, so they never
            // reach selectRow at the end of this method.
            if( (m_CurrentMode == BrowseMode.REMOTE) || 
            		(m_CurrentMode == BrowseMode.INNAUTH) )
            {
            	if (entry instanceof Z39EntryPro)
            	{
            		handleZ39Record(sRecnum,entry.isUpdateTypeOCLC(),entry.getServerName(), entry.getDatabaseName());
            	}
            	else
            	{
            		System.err.println("browse: non-Z39EntryPro entry in mode=" + m_CurrentMode);
            	}
            	return;
            }            	
            else 
            {
            	if (m_CurrentMode == BrowseMode.INNVIEW)
            	{
            		handleINNViewRecord(sRecnum);
            		return;
            	}
            	else if (m_CurrentMode == BrowseMode.ROUT)
            	{   
            		
            		handleRoutRecord(sRecnum);
             		return;
            	}
            }
            if (sRecnum != null)
            {
            	if (checkRecnum(sRecnum, 0))
            	{
	               new StringBuilder();

                   m_ILSModel.setBrowseField(VarFieldFormatter.getFieldUtilsForm(elem.getIndexField()));
                   if (MultiWinOptions.isMultiMode())
                   	StickyFocusPolicy.installFor(m_Table);
            		sendRecnum(sRecnum, 0);
            	}
            }
            else
            {
                // No recnum in the index entry. Do a search
                // to get it.
                List entries = new ArrayList(1);
                String searchString = entry.getSearchString();
                // Asks for exactly one entry. Only its recnum is needed, to open the record that
                // the index entry points at.
                int numEntries = conn.loadEntries(searchString, 1,1, entries, 'a', "B", 0, 
                						0, m_sSearchHandle);
                if (numEntries > 0)
                {
                    sRecnum = ((indexentry)entries.get(0)).getRecnum();
                    if (m_CurrentMode == BrowseMode.INNVIEW)
                		{
                		  	handleINNViewRecord(sRecnum);
                		  	return;
                		}
                		if (checkRecnum(sRecnum, 0))
   	             	{  
  	    				List fields = new ArrayList(1);
    	    		      conn.loadEntryFields(entry.getSearchString(), 
    	    				 1, 1, fields, "B", 0);
				 if (!fields.isEmpty())
				{
				 m_ILSModel.setBrowseField((String)fields.get(0));
                          }                   
                         setBarcodeSelected(entry);
                         sendRecnum(sRecnum, 0);
		        }
                }
                else
                {
                	logger.debug("-- Could not get recnum for search string " +
                		  	"[" + searchString + "]");
                }
            }
        }
        // Table rows and model rows can differ, so the row is mapped back before it is selected.
        selectRow(m_tableModel.getActualRow(row));
    }

    private void removeIncomingListeners()
    {
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds pairs, a listener type followed by the listener itself. Walking
        // it from the end in steps of two means removing a pair never shifts an entry that has not
        // been visited yet.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == recordlistener.class)
            {
                removeRecordListener((recordlistener)listeners[i + 1]);
            }
        }
    }

    public void prepareForGc()
    {
    }


    private boolean canCreate(RecordType rectype)
    {
        return m_ILSModel.isAllowCreateRectype(rectype)
            && m_Rectypes.contains(rectype);
    }

    private boolean isNewOnToolbar(RecordType rectype)
    {
        // A record type selected here takes precedence over the model's parent record type.
        if (m_SelectedRecordType != null)
        					{
            return rectype == m_SelectedRecordType;
        					}
        return rectype == getILSModel().getParentRectype();
    								}

    /**
     * The first loop only decides whether any new-record type can be created. The submenu is made
     * only in that case, so it never appears empty.
     */
    private void setupNewRecordActions(iiiactionmanager actionMgr)
    {
        removeNewRecordActions(actionMgr);

   	boolean addActions = false;
        for (int i = 0; i < m_newRecordSpecs.length; i++)
        {
            if (canCreate(m_newRecordSpecs[i].im_Rectype))
            {
		addActions = true;
		break;
            }
        }

	if (addActions)
	{
            actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Ne&w Record");

            for (int i = 0; i < m_newRecordSpecs.length; i++)
            {
		NewRecordSpec spec = m_newRecordSpecs[i];

		NamedAction actn = spec.getAction();
		boolean enable = canCreate(spec.im_Rectype);
		actn.setEnabled(enable);
                boolean addToToolbar =
                    isNewOnToolbar(spec.im_Rectype);
                    
		if (enable)
		{
		    actionMgr.add("Ne&w Record",
			actn,
			addToToolbar);
		}
                // Only the action for the toolbar type holds ctrl N. Every other action has its
                // accelerator cleared, so the key maps to one action.
                actn.putValue("AcceleratorKey", 
                   addToToolbar?KeyStroke.getKeyStroke("ctrl N"):null);
		}
            }
    }

    private void removeNewRecordActions(iiiactionmanager actionMgr)
    {
	boolean removed = false;

        for (int i = 0; i < m_newRecordSpecs.length; i++)
    	{
            if (m_newRecordSpecs[i].im_action != null)
	    {
		removed = true;
	    }
            // Every spec action is taken off the manager. The submenu itself is removed only if at
            // least one action was ever built.
            actionMgr.remove(m_newRecordSpecs[i].im_action);
	}

	if (removed)
	{
            actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU, "Ne&w Record");
        }
    }

    private void refreshNewRecordActions(RecordType rectype)
    {
        // Actions are rebuilt only when the record type changes. Without an action manager, only
        // the type is stored.
        if (rectype != m_SelectedRecordType)
        {
            m_SelectedRecordType = rectype;
            if (iiiactionmanager.hasManager(this))
            {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

                removeNewRecordActions(actionMgr);
                setupNewRecordActions(actionMgr);
            }
        }
    }

    public void runCommand(testcommand cmd)
    {
        String searchTarget = cmd.getParameter("record");
		if(searchTarget == null)
		searchTarget = cmd.getValue();
       	// The first character picks the index and the rest is the search text. For example,
       	// "tsmith" gives index "t" and text "smith". If no index matches, nothing happens. The
       	// click is posted to run after the selection and text updates.
       	IndexTagModel.Entry std = getIndexInfo(searchTarget.substring(0,1));
       if (std != null)
       {
            m_IndexList.asComponent().setSelectedItem(std);
            setSearchText(searchTarget.substring(1));
            testscript.waitScript();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_Search.doClick();
                }
            });
       }
     }

	public void focusLost(FocusEvent e)
	{
		// A temporary focus loss, such as to a popup, keeps the text selection. Only a permanent
		// loss clears it.
		if (e.isTemporary() )
		{
			return;
		}
		if (e.getSource() == m_Text)
		{
			m_Text.select(0, 0);
		}
    	}
	
	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == m_Text)
		{
			 m_Text.selectAll();
            // The flag is cleared only after events already queued have run.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        setSuppressEntryKeystroke(false);
                    }
                }
            );
    	}
	}

	public void setILSPanel(ILSPanel ilspanel)
	{
		m_ILSPanel = ilspanel;
	}
    
	public void actionPerformed(ActionEvent e)
	{
        Object source = e.getSource();
        String action = e.getActionCommand();
		// isSearch is reset here only outside the web skin, while isExpandAll is reset on every
		// action.
		if (!AppContext.isWebSkin())
		{
			isSearch=false;
		}
		isExpandAll = false;
		if (source == m_Text)
		{
        	resubmitSearch();
            return;
		}
		if (source == m_ToggleModeBtn || source == m_InnAuthToggleBtn)
		{
			if (action.equals(STR_LOCAL))
			{
				m_ModeBox.setSelectedIndex(0);
			}
			return;
		}
		else
		if (source == m_KeyTimer)
		{
			if (m_KeysForRow.length() > 0)
			{
				int nKeysForRow;
				try
				{
					// Digits typed quickly are collected in m_KeysForRow and read as a 1-based row
					// number when the timer fires. For example, "12" selects model row 11. Text
					// that is not a number becomes 0, which gives row -1 and is rejected. The
					// buffer is cleared either way.
					nKeysForRow = Integer.parseInt(m_KeysForRow);
				}
				catch(NumberFormatException nfe)
				{
					nKeysForRow = 0;
				}
				int row = nKeysForRow - 1;
				m_KeysForRow = "";
				if (row >= 0 && row < m_tableModel.getActualRowCount())
				{
					selectRow(row);
        
					// Selection uses the model row, but scrolling needs the row's position in the
					// table.
					makeRowVisible(m_tableModel.getRelativeRow(row));
				}
				
			}
			return;
		}
		else
        if (source == m_Select)
        {
            submitRow();
            return;
        } else 
        if (source == m_CollapseAll &&
            (m_tableModel instanceof CompactBrowseTableModel))
        {
        	isExpandAll = false;
        	((CompactBrowseTableModel)m_tableModel).collapseAllPhraseGroups();
        	m_CollapseAll.setEnabled(false);
        	if(m_ExpandAll != null)
        		m_ExpandAll.setEnabled(true);
        	return;
        }      
        else if(source == m_ExpandAll && 
        		m_tableModel instanceof CompactBrowseTableModel)
        {
			m_ExpandAll.setEnabled(false);
			if(m_CollapseAll != null)
				m_CollapseAll.setEnabled(true);
			isExpandAll = true;
			((CompactBrowseTableModel)m_tableModel).expandAllPhraseGroups(0, ((CompactBrowseTableModel)m_tableModel).getCachedGroupsCount());
			// If all groups were already expanded, nothing is added, so
			// isExpandAll is turned off again.
			if (((CompactBrowseTableModel)m_tableModel).isGroupsAllExpandedInSearch(m_tableModel))
				isExpandAll = false;
			return;
        }
        else if (action.equals("escape") && isVisible())
        {
            sendRecnum(null, 4);
            return;
        }
        else if (source == m_Search || source == m_SearchTxtFld)
        {
        	isExpandAll = false;
        	if (m_ExpandAll != null)
        			isSearch = true;
            // The text-field button does nothing while the main Search button is disabled.
            if( source == m_SearchTxtFld &&
            			!m_Search.isEnabled() )
            {
            	return;
            }
            // If the ILS panel refuses to quit, the search is abandoned. The last argument follows
            // isForceClearParentOnQuit.
            if (m_ILSPanel != null)
            {
                if (!m_ILSPanel.getILSModel().isForceClearParentOnQuit())
                {
                    boolean bValue = m_ILSPanel.quitWithClearParent(true, false, true, true, false);
                    if (!bValue) return;
                }
                else
                {
                    boolean bValue = m_ILSPanel.quitWithClearParent(true, false, true, true, true);
                    if (!bValue) return;
                }
            }
            resubmitSearch();
        } else if (source == m_moreBtn)
        {
            m_moreBtn.setVisible(false);
            logger.info("Load more entries");
            statusbar statusBar = statusbar.getStatusBar(this);
          
            // Keep the previous results text.
            if (m_sResults != null && !m_sResults.equals(m_String.getString("Please wait, loading more records")))
            {
            		m_sResults_back = m_sResults; 
            }
            m_sResults = m_String.getString("Please wait, loading more records");
            statusBar.setResultsTray(m_sResults);
            // More entries are loaded starting at the current row count, so they are appended. The
            // button comes back only while the model reports more.
            m_tableModel.getLoader()
                .loadMoreEntries(m_tableModel,
                                 m_tableModel.getRowCount());
            m_moreBtn.setVisible(m_tableModel.hasMore());
        }
        else if (source == m_DispOnlyAuthRecords)
        {
            // The search text is captured on the first toggle only.
            if (savedSearchTarget == null)
            {
                savedSearchTarget = getText();
            }
        	if(m_DispOnlyAuthRecords.isSelected() && savedSearchTarget != null)
        		setSearchText(savedSearchTarget);
        	if (!m_DispOnlyAuthRecords.isSelected())
        	{	
        		// On unchecking, the selected row is remembered, and an authority row's heading
        		// becomes the search text. On checking again, the earlier text is restored and the
        		// remembered row is reselected after the search.
        		savedIndex = getSelectedRow();
        		BasicBrowseTableModel model = (BasicBrowseTableModel) getModel();
            	indexentryPro entry = (indexentryPro)model.getEntry(getSelectedRow());
            	if(entry instanceof AuthorityEntryPro)
            	{
            		AuthorityEntryPro authEntry = (AuthorityEntryPro) entry;
            		setSearchText(authEntry.getHeading());
            	}
        	}
        	// The filter is set before resubmitSearch so the new search uses it.
        	getModel().setAuthorityRecordOnly(m_DispOnlyAuthRecords.isSelected());
        	resubmitSearch();
        	if (m_DispOnlyAuthRecords.isSelected() && savedIndex !=-1)
        	{
            	selectRow(savedIndex);
            	makeRowVisible(savedIndex);
        	}
        }
        else if (source == m_AddBtn)
        {         
            doLimit();
            return;
        }
        else if (source == m_AddBtn)
        {         
        }

        else if (source == m_ModeBox)
        {
            m_moreBtn.setVisible(false);
        	String selectedItem = (String)m_ModeBox.getSelectedItem();

        	// Items 0 and 2 of the mode box are Local and INN-View, as the setSelectedIndex calls
        	// rely on. Leaving INN authority, INN-View or remote mode clears the search string.
        	// Leaving remote mode also drops the extra column if it was added.
        	if (selectedItem.equals(STR_LOCAL))
        	{
        	if (m_CurrentMode == BrowseMode.INNAUTH ||
					m_CurrentMode == BrowseMode.INNVIEW)
            	{                	
        			synchronized(this)
        			{
        				m_sSearchString = "";
        			}
                	setMode(BrowseMode.LOCAL);
                	busyCursor();
					loadIndexes();
					unbusyCursor();
            	}  
				if (m_CurrentMode == BrowseMode.REMOTE)
        		{
        			synchronized(this)
        			{
        				m_sSearchString = "";
        			}
            		setMode(BrowseMode.LOCAL);
            		if(m_bOrigCol)
            		{
            			m_Table.removeColumn(m_Column);
            			m_bOrigCol = false;
            		}
        		}
        		busyCursor();
				loadIndexes();
				unbusyCursor();	
        	}
        	else if (selectedItem.equals(STR_REMOTE))
        	{
            	if (m_CurrentMode == BrowseMode.INNAUTH ||
						m_CurrentMode == BrowseMode.INNVIEW)
            		{
            			synchronized(this)
            			{
            				m_sSearchString = "";
            			}
                		setMode(BrowseMode.LOCAL);
                		busyCursor();
						loadIndexes();
						unbusyCursor();
            		}  
        		if (m_CurrentMode != BrowseMode.REMOTE)
        		{
        			// If no Z39 databases are chosen, the mode box is set back to the item for the
        			// current mode.
        			if (m_milz39.z39SelectDbs())
        			{
        				setMode(BrowseMode.REMOTE);
        			} else {
        				if (m_CurrentMode == BrowseMode.LOCAL)
        	    		{
        					m_ModeBox.setSelectedIndex(0);
        	    		}
        	    		else if (m_CurrentMode == BrowseMode.INNVIEW)
        	    		{
        	    			m_ModeBox.setSelectedIndex(2);
        	    		}
 
        			}
        		} 
            	busyCursor();
				loadIndexes();
				unbusyCursor();
        	}
        	else if (selectedItem.equals(STR_INNVIEW))
        	{
           		if (!m_ILSModel.isCreateInnAuthBrowse())
        		{
        			if (m_CurrentMode == BrowseMode.REMOTE)
	        		{
    	    			synchronized(this)
        	    		{
            				m_sSearchString = "";
            			}
                		setMode(BrowseMode.LOCAL);
                		if(m_bOrigCol)
						{
            				m_Table.removeColumn(m_Column);
            				m_bOrigCol = false;
            			}
            			busyCursor();
						loadIndexes();
						unbusyCursor();
            		}
	
        			if (m_CurrentMode == BrowseMode.LOCAL)
        			{
        				// The index tag type is read before loadIndexes replaces the index list,
        				// then selected again afterwards.
        				if (useINNViewSearchConnection())
    	    			{
	    	    			setMode(BrowseMode.INNVIEW);
							String itag = getSearchTagType();					
	    					loadIndexes();
							if (itag != null)
							    setSelectedItem(itag);
    	    			}
        				else
	    	    			if (m_milz39.isInnAuthDB())
    		    			{
    	    	    			setMode(BrowseMode.INNAUTH);
								String itag = getSearchTagType();
	    	    				loadIndexes();
								if (itag != null)
								    setSelectedItem(itag);
	    	    				setMode(BrowseMode.INNAUTH, false);
    		    			}
        			}
        		}
        		else
        		{
        			WorkRec wrec=m_ILSModel.getSelectedRecord();
				String sContent=m_ILSModel.getSelectedFld().getContent();
				// Content is given a leading "|a" unless it already starts with a subfield
				// delimiter. For example, "Smith, John" becomes "|aSmith, John".
				if(!sContent.startsWith("|"))
					sContent="|a" + sContent;
	            // The search is built as: field tag, MARC tag, indicator 1, indicator 2, then the
	            // content.
	            String sSearch=new String(m_ILSModel.getSelectedFld().getTag()+
					String.valueOf(m_ILSModel.getSelectedFld().getMARCTag())+
					m_ILSModel.getSelectedFld().getMARCIndicator1()+
					m_ILSModel.getSelectedFld().getMARCIndicator2()
					+sContent);				
				Vector vResult=milstdprotocol.standardizeField(wrec, sSearch);
				String sTarget=new String();
				// For 7xx and 8xx MARC tags (for example 700 / 100 == 7), only the first two
				// standardized results are used. The leading character of each is dropped and the
				// pieces are joined with spaces. A second result equal to the first is skipped.
				// Other tags use only the first result, and an empty result falls back to the
				// current text.
				if(((m_ILSModel.getSelectedFld().getMARCTag()/100 == 7) ||
					(m_ILSModel.getSelectedFld().getMARCTag()/100 == 8))&& 
					(!vResult.isEmpty()))
				{
					for(int i=0;i < vResult.size();i++)
					{
						String s=(String)vResult.elementAt(i);
						if(i < 2)
						{
							if(!sTarget.trim().equalsIgnoreCase(s.substring(1)))
								sTarget += (s.substring(1) + " ");
						}
					}
				}
				else if(vResult != null && !vResult.isEmpty())
					sTarget=((String)vResult.elementAt(0)).substring(1);
	
				if((sTarget == null) || (sTarget.length() == 0))
				{	
					sTarget = getText();
				}
				InnAuthSearcher innauthsearch=InnAuthSearcher.getInstance(this);
				innauthsearch.setIsHeadingsReportEntry(m_bIsHeadRptEntry);

				if(m_bIsHeadRptEntry)
				{
					innauthsearch.setHeadRptRecID(m_SearchRecID);
				}
						
				innauthsearch.doSearch(sTarget,m_ILSModel.getSelectedFld());
		    	        // After an INN authority search, the panel either goes back to the record
		    	        // or searches again. The mode box then returns to Local.
		    	        if (innauthsearch.isReturnToRec())
		            	    fireRecordEvent(new recordevent(this, 4));
	        	    	 else
	    		            resubmitSearch();
	    		    m_ModeBox.setSelectedIndex(0);    
        		}
        	}
            return;
        }
        else if (source == m_IndexList)
        {
            PopModel.Entry entry = m_IndexList.getSelectedEntry();
            // The routing index switches to routing mode only when m_bTestRoutingTag is set.
            // Choosing any other index leaves routing mode for local mode.
            if (entry != null && m_bTestRoutingTag && entry.getCode().equals(ROUTING_TAG))
            {
                setMode(BrowseMode.ROUT);
            }
            else
                if( m_CurrentMode == BrowseMode.ROUT )
                {
                    setMode(BrowseMode.LOCAL);
                }

			final Runnable focusText = new Runnable()
			{
				public void run()
				{
			         if(!m_Text.hasFocus())
		                {
		                    m_Text.requestFocus();
		                }
		                m_Text.selectAll();
				}
			};
	                
	               // In the web skin, focus is moved two event-loop turns later, and only while
	               // the popup is closed and no heading is being verified. Elsewhere it moves at
	               // once.
	               if(AppContext.isWebSkin())
	                {
		                	if( m_IndexList instanceof JComboBox && !((JComboBox)m_IndexList).isPopupVisible() && !isVerifyHeading() )
	                    {
     					SwingUtilities.invokeLater(new Runnable()
				            {
				                public void run()
				                {
						    SwingUtilities.invokeLater(focusText);
				                }
				            });
	                    }
	                }
	                else
	                {
					focusText.run();
	                }     
        }
	}

}
