package com.taltalix.nr.fill;

import com.taltalix.BrowserLauncher;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRPatronInfo;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.nr.page.NRPageRequestInfo;
import com.taltalix.nr.page.NRPageRequests;
import com.taltalix.nr.page.NRPageRequestsPanel;
import com.taltalix.nr.page.NRPagedListInfo;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.statusbar;
import com.taltalix.uipropertychangelistener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class NRFillRequestPanel extends NRAbstractPanel
implements ActionListener, KeyListener, FocusListener,
					popuplistener, ListSelectionListener, MouseListener {
	
	private transient javax.swing.JButton m_OkayButton;
	private transient javax.swing.JLabel m_SelectedCountLabel;
	private transient List<NRPageRequestInfo> m_vRequestsForProcessing;
	private transient NamedAction m_EditAction;
	private transient NamedAction m_PrintAction;
	private transient NamedAction m_RefreshActn;
	private transient NamedAction m_ViewAction;
	private transient boolean m_bClearHasFocus;
	private transient boolean m_bProcessHasFocus;
	private transient boolean m_bRequestIDHasFocus;
	private transient boolean m_bSearchHasFocus;
	private transient int m_nEditIndex;
	private transient iiipopupmenu m_PopupMenu;
	private transient uipropertychangelistener m_PopupListener;
	private final transient javax.swing.JPanel m_DetailPanel;
	private final transient javax.swing.JPanel m_DetailScrollPanel;
	private final transient javax.swing.JButton m_Clear;
	private final transient javax.swing.JButton m_Process;
	private final transient javax.swing.JButton m_Search;
	
	private final transient javax.swing.JRadioButton m_Cancel;
	private final transient javax.swing.JRadioButton m_Fax =
							computil.getJRadioButton(AMPS_FAX);
	private final transient javax.swing.JRadioButton m_Local;
	private final transient javax.swing.JRadioButton m_Mail =
							computil.getJRadioButton(AMPS_MAIL);
	private final transient javax.swing.JRadioButton m_Pass;
	private final transient javax.swing.JRadioButton m_Scan =
							computil.getJRadioButton(AMPS_ELECTRONIC);
	
	private final transient javax.swing.JTextArea m_StaffNoteField;
	
	private final transient NRPageRequests m_oPageRequests;
	private final transient NRPageRequestsPanel m_TablePanel;
	

	private final transient iiinumberfield m_ReqIDField;
	
	private static final int nMaxStaffnoteLen = 511;
		
	private static enum LABELS {
		PATRON_SITE("PATRON SITE"),PATRON_TYPE("PATRON TYPE"),PAGED_LOCATIONS("PAGED LOCATIONS"),
		PASS_HISTORY("PASS HISTORY"),STAFF_NOTE("STAFF NOTE"),CALL_NUM("CALL #"),LOCATION("LOCATION"),
		HOLDINGS("HOLDINGS");
		
		protected static final LABELS[] m_eLabelsAry = values();
		
		protected final static String[] getLabels() {
			if (DETAILS[0] == null) {
				int i = 0;
				for (LABELS l : m_eLabelsAry) {
					DETAILS[i++] = l.getLabel();
				}
			}
			return DETAILS;
		}
		
		private static final String[] DETAILS = new String[m_eLabelsAry.length];
		
		private final String m_sLabel;
		
		LABELS(String sLabel) {
			m_sLabel = sLabel;
		}
		
		protected final String getLabel() {
			return computil.m_String.getString(m_sLabel);
		}
		
	}
	
	
	
	private static enum POPUP_EVENT {
		POP_PRINT_PAGING_SLIPS("Print Paging Slip") {
			@Override protected final void popAction(NRFillRequestPanel nrfp) {
				nrfp.doPrintPageslips();
			}
		},        
		POP_ENTRY_DETAILS("View Request Details") {
			@Override protected final void popAction(NRFillRequestPanel nrfp) {
				nrfp.getTablePanel().showEntryDetails();    				
			}
		},
		POP_EDIT_STAFF_NOTE("Edit Staff Note") {
			@Override protected final void popAction(NRFillRequestPanel nrfp) {
				nrfp.editStaffNote();
			}
		};
		
		private final String m_sLabel;
		
		POPUP_EVENT(String sLabel) {
			m_sLabel = sLabel;
		}
		
	    protected final iiimenuitem iiiMenuItem() {
	        return new iiimenuitem(m_sLabel,ordinal());
	    }
		
	    protected abstract void popAction(NRFillRequestPanel nrfp);
	}
	
	private static enum PROCESS_TASK {
		PAGED_PROCESS("Processing requests..."),
		SAVE_STAFF_NOTE("Saving Staff Note...");
		
		private final String m_sCaption;
		
		PROCESS_TASK(String sCaption) {
			m_sCaption = sCaption;
		}
		
		protected final Component getComponent() {
			return computil.getJLabel(m_sCaption);
		}
	}
	
	
	private class ProcessRequestsTask extends ProgressDialog.Task {

		private final transient NRPageRequestInfo m_RequestWithChangedNote;
		private final transient NRSystemConfigInfo.Reason m_pReason;
		private final transient PROCESS_TASK m_eProcessTask;
		
		public ProcessRequestsTask(NRSystemConfigInfo.Reason ProcessReason,PROCESS_TASK eProcessTask) {
			m_pReason = ProcessReason;
			m_eProcessTask = eProcessTask;
			m_RequestWithChangedNote = null;
		}
		
		public ProcessRequestsTask(NRPageRequestInfo oRequestInfo,PROCESS_TASK eProcessTask) {
			m_pReason = null;
			m_eProcessTask = eProcessTask;
			m_RequestWithChangedNote = oRequestInfo;	
		}
		
		@Override
		public final void doTask() {
			
			switch (m_eProcessTask) {
				case PAGED_PROCESS:
					List<NRPageRequestInfo> ls = getRequestsForProcessing();
					NRPageRequests nrp = getPageRequests();
					for (NRPageRequestInfo requestInfo : ls) {
						requestInfo.setProcessedResult(nrp.processPagedRequest(requestInfo, m_pReason));
					}
					break;
					
				case SAVE_STAFF_NOTE:
					boolean bSaved = getPageRequests().saveRequestNote(m_RequestWithChangedNote);
					m_RequestWithChangedNote.setProcessedResult((bSaved) ? NRPageRequests.RESULT.PROCESSED_REQ
																: NRPageRequests.RESULT.ERROR_REQ);

					break;

				default:
					break;
			}
		}

		@Override
		public final Component getComponent() {
			return m_eProcessTask.getComponent();
		}

		@Override
		public final int getMaximumValue() {
			return 1;
		}
		
	}
	

	private static final milstring m_string = milstring.getInstance(); 

	private static final String ACTION = m_string.getString("ACTION"); 
	
	private static final String AMPS_CANCEL = "&Cancel"; 
	private static final String AMPS_CLEAR = "Clea&r"; 
	private static final String AMPS_ELECTRONIC = "Elec&tronic"; 
	private static final String AMPS_FAX = "Fa&x"; 
	private static final String AMPS_LOCAL = "&Local"; 
	private static final String AMPS_MAIL = "&Mail"; 
	private static final String AMPS_OK = "&OK"; 
	private static final String AMPS_PASS = "&Pass"; 
	private static final String AMPS_PROCESS = "Pr&ocess"; 
	private static final String AMPS_SEARCH = "&Search"; 
	private static final String COMMA = ","; 
	private static final String CTRL_A = "\u0001"; 
	private static final String DETAIL_ERROR = m_string.getString("Cannot access request information."); 
	private static final String EDIT_STAFF_NOTE = m_string.getString("Edit Staff Note"); 
	private static final String EDIT_STAFF_NOTE_FOR = m_string.getString("Edit staff note for request #%s"); 
	private static final String ERROR_FORMAT = "%d - %s"; 
	private static final String FAILED_TO_FIND_REQUEST = "Failed to find request by ID"; 
	private static final String FAILED_TO_OPEN = "Failed to open url %s: %s"; 
	private static final String FAILED_TO_UPDATE = m_string.getString("Failed to update the Article Reach database with staff note for request %s"); 
	private static final String MANY_REQS_FMT_STRING = m_string.getString("%s requests selected"); 
	private static final String NR_FAILED_EMAIL = m_string.getString("Failed to send cancellation email to patron"); 
	private static final String NR_OKSTATUS = m_string.getString("Processed"); 
	private static final String NR_SET_PROCESS_METHOD = m_string.getString("Please select a processing method."); 
	private static final String NR_UNDETERMINEDSTATUS = m_string.getString("Request is no longer paged"); 
	private static final String NRERROR = m_string.getString("Error"); 
	private static final String NR_UNDETERMINEDSTATUS_PL = m_string.getString("Requests are no longer paged"); 
	private static final String PROCEEDURE_ERROR = m_string.getString("Procedural Error"); 
	private static final String REQUEST_ID = m_string.getString("REQUEST ID"); 
	private static final String RESULTS = m_string.getString("Results"); 
	private static final String SEARCH_ERROR = m_string.getString("Cannot find request."); 
	private static final String SERVER_ERROR = m_string.getString("Cannot update data."); 
	private static final String SUPPLY = m_string.getString("Supply"); 
	private static final String UPDATE_FAILED = m_string.getString("UPDATE FAILED!"); 

	protected final static String getManyReqsFmtString() {
		return MANY_REQS_FMT_STRING;
	}
				
	protected final static String getNrerror() {
		return NRERROR;
	}

	protected final static String getServerError() {
		return SERVER_ERROR;
	}

	public NRFillRequestPanel() {

        m_Local = computil.getJRadioButton(AMPS_LOCAL);
        m_Pass = computil.getJRadioButton(AMPS_PASS);
        m_Cancel = computil.getJRadioButton(AMPS_CANCEL);
        
        
        ButtonGroup  bButtonGrp = new ButtonGroup();
        bButtonGrp.add( m_Fax);		 bButtonGrp.add( m_Mail);		bButtonGrp.add( m_Local);
        bButtonGrp.add( m_Pass);	 bButtonGrp.add( m_Scan );      bButtonGrp.add( m_Cancel);
	
        m_Fax.addActionListener(this);	m_Mail.addActionListener(this);		m_Local.addActionListener(this);
        m_Scan.addActionListener(this);	m_Pass.addActionListener(this);	m_Cancel.addActionListener(this);
        
        m_ReqIDField = new iiinumberfield(false,-1L);
        m_ReqIDField.addKeyListener(this);
        

        m_Search = computil.getJButton(AMPS_SEARCH);
        
        m_StaffNoteField = new javax.swing.JTextArea("", 4, 30);
        m_StaffNoteField.setLineWrap(true);
        m_StaffNoteField.setMinimumSize(new java.awt.Dimension(200, 80));
       
        m_Process = computil.getJButton(AMPS_PROCESS);
        m_Clear = computil.getJButton(AMPS_CLEAR);
        
        m_DetailPanel = new javax.swing.JPanel();      
        m_DetailScrollPanel = new javax.swing.JPanel(new java.awt.BorderLayout(5,0));
        m_DetailScrollPanel.setMinimumSize(new java.awt.Dimension(390, 250));
        m_DetailScrollPanel.setPreferredSize(new java.awt.Dimension(390, 250));
        m_DetailScrollPanel.setMaximumSize(new java.awt.Dimension(800, 400));
        
         m_Search.addActionListener(this);
         m_Process.addActionListener(this);
         m_Clear.addActionListener(this);
        
         m_TablePanel = new NRPageRequestsPanel();
         m_TablePanel.startPanel();
         
         m_oPageRequests = m_TablePanel.getTableModel().getPageRequests();
         
         initPopupMenu();
         attachFocusListeners();
         setFocusCycleRoot(true);
         setFocusTraversalPolicy(new FillFocusTraversalPolicy());
    }  
	
	
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source.equals(m_Search)) {
			resetFocus();
			
			if (searchRequest(true)) {
				processRequestFocus();
			}
			else {
				requestFocus();
			}
		}
		else if (source.equals(m_Process)) {
			processRequests();
			resetFocus();
			requestFocus();
		}
		else if (source.equals(m_Clear)) {
			clearDetails(true);
			resetFocus();
			requestFocus();
		}
		else if (m_bProcessHasFocus) {
			processRequestFocus();
		}
		else {
			requestFocus();
		}
		
	}

	private void addHoldingsInfo(StringBuilder s,List<NRPagedListInfo> vPagedListInfo,FontMetrics fm,
								int width,int dwidth,String sHtmlFont) {
	
		for (NRPagedListInfo oPagedListInfo : vPagedListInfo) {
			
			if (!oPagedListInfo.isDataSet()) {
				try {
					oPagedListInfo.initDataSet();
				}
				catch (IllegalArgumentException e) {
					System.out.println(e.getMessage());
					continue;
				}
			}
				
			NRShared.appendTableRow(s, sHtmlFont, LABELS.CALL_NUM.getLabel(),
									oPagedListInfo.getCallNum(),width);
					
			NRShared.appendTableRow(s, sHtmlFont,LABELS.LOCATION.getLabel(),
									oPagedListInfo.getBranchName(), width);
			String sHoldings = oPagedListInfo.getHoldingsID();
			if (sHoldings != null) {
				NRShared.addLines( s, sHoldings, fm, width, dwidth,
										LABELS.HOLDINGS.getLabel(), sHtmlFont, true);
			}
				
			List<NRPagedListInfo.ERMFields> ermFieldList = oPagedListInfo.getERMFields();
			if (ermFieldList != null) {
				for (NRPagedListInfo.ERMFields erm : ermFieldList) {
					String sData = erm.getData().trim();
					if (!sData.isEmpty()) {
						NRShared.addLines( s, sData, fm, width, dwidth,
											erm.getLabel(), sHtmlFont, true);												
					}
				}
			} 
		}

	}
	
	private void appendDetails(StringBuilder s,NRPageRequestInfo oRequestInfo,Font fnt,FontMetrics fm,
								String sHtmlFont,String sHtmlTableStart,int nFsize,int width,int dwidth) {		
		NRPatronInfo oPatron = oRequestInfo.getPatronInfo();
		List<NRPagedListInfo> vPagedListInfo = oRequestInfo.getPagedList();
		
		m_StaffNoteField.setText(oRequestInfo.getStaffNote());
        	 
		s.append(sHtmlTableStart);
	      
		NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_SITE.getLabel(),
								oPatron.getInstName(), width);
	      
		NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_TYPE.getLabel(),
								oPatron.getPatronType(), width);
	      
		NRShared.appendTableRow(formatPagedLocation(fnt.getName(),nFsize,sHtmlFont,
								oRequestInfo.getPagedLocations()),
								sHtmlFont, LABELS.PAGED_LOCATIONS.getLabel(),s,width);
	          
		NRShared.appendTableRow(s, sHtmlFont, LABELS.PASS_HISTORY.getLabel(),
								oRequestInfo.getPassHistory(), fm, width, dwidth);
		      
		NRShared.addLines( s,oRequestInfo.getStaffNote(), m_DetailPanel.getFontMetrics(fnt),
								width, dwidth, LABELS.STAFF_NOTE.getLabel(), sHtmlFont, true);
	      
		if (vPagedListInfo != null) {
			addHoldingsInfo(s,vPagedListInfo,fm,width,dwidth,sHtmlFont);
		}
		
	}
	
	private void attachFocusListeners() {
		m_Fax.addFocusListener(this);
		m_Fax.addMouseListener(this);

		m_Mail.addFocusListener(this);
		m_Mail.addMouseListener(this);

		m_Local.addFocusListener(this);
		m_Local.addMouseListener(this);

		m_Scan.addFocusListener(this);
		m_Scan.addMouseListener(this);

		m_Pass.addFocusListener(this);
		m_Pass.addMouseListener(this);

		m_Cancel.addFocusListener(this);
		m_Cancel.addMouseListener(this);

		m_Search.addFocusListener(this);
	
		m_ReqIDField.addFocusListener(this);
				
		m_Clear.addFocusListener(this);
		
		m_Process.addFocusListener(this);		
	}
	
	public final void clearDetails(boolean bClearSelectedRows) {
		m_ReqIDField.setText("");
		m_StaffNoteField.setText("");
		enableProcessing(false);
		loadDetails(null,true);
        if (bClearSelectedRows) {
        	m_TablePanel.clearSeletedRows();
        }
		statusbar.getStatusBar(this).setMessageTray((String)null);
		requestFocus();
		revalidate();
	}
	
	protected final void doPrintPageslips() {
		if (PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ARTICLE_REACH_PAGING_SLIP)) {
			getTablePanel().doSpiffyPrint(OutputType.ARTICLE_REACH_PAGING_SLIP);
		}
		else {
			m_TablePanel.doPrint(true);
		}
	}
	
	protected final void doRefresh(boolean bResetTimer) {
	    List<NRPageRequestsPanel.RowInfo> selectedRows = m_TablePanel.getSelectedRows(false);
		
		m_TablePanel.refreshTable(true);
		
		m_TablePanel.restoreTableAfterRefresh(selectedRows);
		
		if (bResetTimer && m_RefreshActn != null) {
		    m_TablePanel.initTimer(m_RefreshActn);
		}
	}
	
	protected final void editStaffNote() {
	    if (m_OkayButton == null) {
		    m_OkayButton = computil.getJButton(AMPS_OK);
		    
		    m_StaffNoteField.setDocument(new iiidefaultstyleddocument(true, 511) {	   
		        @Override
		        public final void insertString(int offSet, String str,
		        							   AttributeSet attrs) throws BadLocationException {
		            // Enter confirms the dialog instead of inserting a line break
		            if ("\n".equals(str)) {
		                if (getOkayButton().isEnabled()) {
		                	getOkayButton().doClick();
		                }       
		                return;
		            }
		    
		            super.insertString(offSet, str, attrs);
		        }
		    
		        @Override
		        public final void remove(int offs, int len) throws BadLocationException {
		            super.remove(offs, len);
		        }
		    });
	    }
	    
	    String sRequestID = m_TablePanel.getSelectedRows(false).get(0).getReqId();
	    NRPageRequestInfo oRequestInfo = m_TablePanel.getTableModel().getRequestByID(sRequestID);

	    if (oRequestInfo == null) {
	    	System.out.println(FAILED_TO_FIND_REQUEST);
	    	return;
	    }
	    
	    m_StaffNoteField.setText(oRequestInfo.getStaffNote());
	    
	    JPanel notePanel = new JPanel();
	    notePanel.setMinimumSize(new java.awt.Dimension(350, 200));
	    notePanel.add(new javax.swing.JScrollPane(m_StaffNoteField));
		
	    milmsgbox msg = new milmsgbox(EDIT_STAFF_NOTE,milmsgbox.OKORCANCEL_DIALOG);
	    msg.addMessage(String.format(EDIT_STAFF_NOTE_FOR, sRequestID));
	    msg.addObjElement(notePanel);
	    msg.changeOptButton(m_OkayButton,0);
	    msg.changeOptButton(AMPS_CANCEL,1);
	    
	    msg.setInitFocusElement(m_StaffNoteField);
	
	    if (((Integer)msg.showDialog(this)).intValue() != -1) {
	    	updateStaffNote(oRequestInfo);
	    }     
	}	
	
	protected final void enableProcessing(boolean bVal) {
	    m_Process.setEnabled(bVal);
	}  

	public final void focusGained(FocusEvent e) {
	   
	       Object o = e.getSource();
	        
	       if(o.equals(m_Process)) {
             	m_bProcessHasFocus = true;
             	m_bSearchHasFocus = false;
             	m_bClearHasFocus = false;
             	m_bRequestIDHasFocus = false;
	        }
	       else if (o.equals(m_ReqIDField)) {
	    	    resetFocus();
	       } 
	       else if(o.equals(m_Clear)) {
	    	   	m_bRequestIDHasFocus = false;
				m_bSearchHasFocus = false;
				m_bProcessHasFocus = false;
	    	   	m_bClearHasFocus = true;
	        } 
	        else if(o.equals(m_Search)) {
	        	m_bRequestIDHasFocus = false;
				m_bClearHasFocus = false;
				m_bProcessHasFocus = false;
	        	m_bSearchHasFocus = true;
	        }
	        else if(!o.equals(m_Fax) && !o.equals(m_Mail) && !o.equals(m_Local) &&
	        			!o.equals(m_Scan) && !o.equals(m_Pass) && !o.equals(m_Cancel)) {
	        	if (m_bProcessHasFocus) {
	            	processRequestFocus();
	            }
	            else {
	            	requestFocus();
	            }
	        }
	       
	}

	public final void focusLost(FocusEvent e) {
	} 
	
	private String formatPagedLocation(final String sFontName,final int nFsize,
									   final String sHtmlFontStart,final String pagedLocs) {

        int offset = pagedLocs.indexOf(CTRL_A);

        if(offset < 0) {
            return pagedLocs;
        }

        int comma_offset = pagedLocs.indexOf(COMMA, offset);

        if(comma_offset < 0) {
            comma_offset = pagedLocs.length();
        }

        StringBuilder sb = new StringBuilder(pagedLocs.substring(0, offset));
        sb.append("</font>" +
                  "<font Face=\"" + sFontName + "\" style=\"font-size:" + nFsize + "pt;color:red;font-weight:900\">" +
                    "&gt;&gt;" + pagedLocs.substring(offset + 1,
                    comma_offset) + "&lt;&lt;</font>" + sHtmlFontStart);

        if(comma_offset != pagedLocs.length()) {
            sb.append(pagedLocs.substring(comma_offset,pagedLocs.length()));
        }

        return sb.toString();        

    }

	protected final JRadioButton getCancel() {
		return m_Cancel;
	}
	
	protected final javax.swing.JButton getClear() {
		return m_Clear;
	}
	

	protected final NamedAction getEditAction() {
		return m_EditAction;
	}
	
	protected final int getEditIndex() {
		return m_nEditIndex;
	}
	
	protected final JRadioButton getFax() {
		return m_Fax;
	}
	
	private NRShared.NR_ACTION getFillSelection() {   
        if(m_Fax.isSelected()) {
            return NRShared.NR_ACTION.NR_FAX;
        }
       
        if(m_Mail.isSelected()) {
            return NRShared.NR_ACTION.NR_MAIL;
        }
       
        if(m_Scan.isSelected()) {
            return NRShared.NR_ACTION.NR_SCAN;
        }
      
        if(m_Local.isSelected()) {
            return NRShared.NR_ACTION.NR_LOCAL;
        }
      
        if(m_Pass.isSelected()) {
            return NRShared.NR_ACTION.NR_PASS;
        }
     
        if(m_Cancel.isSelected()) {
            return NRShared.NR_ACTION.NR_CANCEL;
        }
	  
        return NRShared.NR_ACTION.NR_NONE;
    }
	
	protected final JRadioButton getLocal() {
		return m_Local;
	}
	
	protected final JRadioButton getMail() {
		return m_Mail;
	}
	
	protected final javax.swing.JButton getOkayButton() {
		return m_OkayButton;
	}
	
	private javax.swing.JPanel getPaddedPanel(javax.swing.JComponent jc,int leftPad) {
        	JPanel j = new JPanel();
        	
        	Border border = javax.swing.BorderFactory.createEmptyBorder(0, leftPad, 0, 0);
        	j.setBorder(border);
        	j.add(jc);

        	return j;
    }
	
	protected final NRPageRequests getPageRequests() {
		return m_oPageRequests;
	}
	
	protected final JRadioButton getPass() {
		return m_Pass;
	}
	
	protected final iiipopupmenu getPopupMenu() {
		return m_PopupMenu;
	}
	
	protected final javax.swing.JButton getProcess() {
		return m_Process;
	}
	
	protected final iiinumberfield getReqIDField() {
		return m_ReqIDField;
	}
	
	protected final List<NRPageRequestInfo> getRequestsForProcessing() {
		return m_vRequestsForProcessing;
	}
	
	protected final JRadioButton getScan() {
		return m_Scan;
	}
	
	protected final javax.swing.JButton getSearch() {
		return m_Search;
	}
	
	protected final JLabel getSelectedCountLabel() {
		return m_SelectedCountLabel;
	}
	
	protected final NRPageRequestsPanel getTablePanel() {
		return m_TablePanel;
	}
	
	protected final NamedAction getViewAction() {
		return m_ViewAction;
	}
	
	private void initPopupMenu() {
		iiimenuitem editMenuItem = POPUP_EVENT.POP_EDIT_STAFF_NOTE.iiiMenuItem();
		
		m_PopupMenu = new iiipopupmenu();    
	    m_PopupMenu.addMenuItem(POPUP_EVENT.POP_PRINT_PAGING_SLIPS.iiiMenuItem());
	
	    m_PopupMenu.addMenuItem(POPUP_EVENT.POP_ENTRY_DETAILS.iiiMenuItem());    
	    m_PopupMenu.addMenuItem(editMenuItem);
	    
	    m_nEditIndex = m_PopupMenu.getComponentIndex(editMenuItem);
	    
	    m_PopupMenu.addPopupListener(this);
	        
	    m_PopupListener = new uipropertychangelistener(m_PopupMenu);
	    UIManager.addPropertyChangeListener(m_PopupListener); 
	}
	
	public final void initTablePanel() {    
		statusbar.getStatusBar(this).setTrayWeight(new double[]{.25,.50,.25});
		loadDetails(null,true);
    	m_TablePanel.refreshTable(true);
    	m_TablePanel.initTimer(m_RefreshActn);
    }
	
	public final void keyPressed(KeyEvent e) {
		if (e.getSource().equals(m_ReqIDField) && e.getKeyCode() == KeyEvent.VK_ENTER) {
             e.consume();
            
             if (searchRequest(true)) {
            	 processRequestFocus();
             }
             else {
            	 requestFocus();
             }
         }
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
	}	
	
	private void loadDetails(NRPageRequestInfo oRequestInfo,boolean bLabelsOnly) {
		StringBuilder s = new StringBuilder();
		Font fnt = getFont();
		FontMetrics fm = m_DetailPanel.getFontMetrics(fnt);
		
		int nFsize = fnt.getSize();
		int dwidth = (int)(m_DetailScrollPanel.getWidth() * (.89));
		String sHtmlFont = "<font Face=\"" + fnt.getName() + "\" style=\"font-size:" + nFsize + "pt\">";
		String sHtmlTableStart = "<table cols=\"2\" width=" + dwidth + " align=\"left\" CellPadding=3 CellSpacing=0 >" + "<tbody>";
		String[] sLabels = LABELS.getLabels();
		int width = NRShared.getLabelWidth(fm, sLabels);
		
		m_DetailPanel.removeAll();
		
		s.append("<html><body style=\"font-weight:500\">" + sHtmlTableStart);
		
		if (bLabelsOnly) {
			for (String str : sLabels) {
				NRShared.appendTableRow(s, sHtmlFont,str,"", width);
			}
		}
		else {
			appendDetails(s, oRequestInfo,fnt, fm, sHtmlFont, sHtmlTableStart, nFsize, width, dwidth);
		} 
		
		s.append("</tbody></table></body></html>");
		
		JEditorPane jep = new JEditorPane();
		jep.setBackground(m_DetailPanel.getBackground());
		jep.setContentType("text/html; charset=Unicode");
		jep.setEditable(false);		
		jep.setText(s.toString());	
	
		jep.revalidate();
		jep.repaint();
		jep.setCaretPosition(0);
		
		jep.addHyperlinkListener(new HyperlinkListener() {
			public final void hyperlinkUpdate(HyperlinkEvent e) {
				HyperlinkEvent.EventType type = e.getEventType();
				if (type == HyperlinkEvent.EventType.ACTIVATED) {
					URL url = e.getURL();
					if (url != null) {
						try {
							BrowserLauncher.openURL(url.toString());
						}
						catch (IOException io) {
							iiilog.sysprint(String.format(FAILED_TO_OPEN, url.toString(),io.toString()));
						}
					}
				}                        
			}    	
		});
		
		m_DetailPanel.add(jep,BorderLayout.NORTH);
		
		statusbar.getStatusBar(this).setMessageTray((bLabelsOnly) ? null : oRequestInfo.getStatus());
		m_DetailPanel.revalidate();
		m_DetailPanel.repaint();
	}
	
	
	
	public final void mouseClicked(MouseEvent e) {
		Object o = e.getSource();

		if (o.equals(m_Fax) || o.equals(m_Mail) || o.equals(m_Local) ||
			o.equals(m_Scan) || o.equals(m_Pass) || o.equals(m_Cancel)) {
		
        	if (m_bRequestIDHasFocus) {
        		requestFocus();
        	}
        	else if (m_bProcessHasFocus) {
        		processRequestFocus();
        	}
        	
        	m_bSearchHasFocus = false;
        	m_bClearHasFocus = false;
        	
        }

	}

	public final void mouseEntered(MouseEvent e) {
	} 

	public final void mouseExited(MouseEvent e) {
	}

	public final  void mousePressed(MouseEvent e) {
	}

	public final  void mouseReleased(MouseEvent e) {
	} 
	
	public final void pack() { 

		javax.swing.border.Border lineBorder = BorderFactory.createLineBorder(java.awt.Color.BLACK, 1);

    	JPanel actionPanel = new JPanel(new GridBagLayout());
    	
    	iiigbc g = new iiigbc( 0, 0, 1, 1, 0.0, 1.0,
                   GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
    	

    	int y = 0;
    	g.gridx = 0;
    	g.gridy = y;
    	g.weightx = 1.0d;
   
   
    	Border actionBorder = BorderFactory.createTitledBorder(lineBorder,
    												ACTION);
    	  
    	actionPanel.setBorder(actionBorder);
    	
    	JLabel  supMethods = new JLabel(SUPPLY);
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.fill = GridBagConstraints.WEST;
    	actionPanel.add(getPaddedPanel(supMethods,1), g);

    	g.gridwidth = GridBagConstraints.RELATIVE;
    	y++;
    	g.gridy = y;  	
	    	
    	actionPanel.add(getPaddedPanel(m_Local,0), g);
    	
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 1;
    	g.fill = GridBagConstraints.BOTH;
    	actionPanel.add(m_Scan, g);
    	
    	g.gridwidth = GridBagConstraints.RELATIVE;
    	g.gridx = 0;
    	y++;
    	g.gridy = y;  	
    	g.fill = GridBagConstraints.WEST;


    	actionPanel.add(getPaddedPanel(m_Fax,0), g);
    	
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 1;
    	g.fill = GridBagConstraints.BOTH;
       
    	actionPanel.add(m_Mail, g); 
    	     
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 0;
    	y++;
    	g.gridy = y; 
    	g.fill = GridBagConstraints.BOTH;
    	actionPanel.add(new javax.swing.JSeparator(), g);

    	g.gridwidth = GridBagConstraints.RELATIVE;
    	g.gridx = 0;
    	y++;
    	g.gridy = y;
    	g.fill = GridBagConstraints.WEST;

    	actionPanel.add(getPaddedPanel(m_Pass,0), g);

    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 1;
    	g.fill = GridBagConstraints.BOTH;


    	actionPanel.add(m_Cancel, g); 
     
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 0;
    	y++;
    	g.gridy = y;
    	g.fill = GridBagConstraints.BOTH;
    	actionPanel.add(new javax.swing.JSeparator(), g);

    	g.gridwidth = GridBagConstraints.RELATIVE;
    	g.gridx = 0;
    	y++;
    	g.gridy = y;   	   	
    	g.fill = GridBagConstraints.WEST;
    	
    	JPanel processPanel = new JPanel(new BorderLayout());
    	
    	Border processBorder = BorderFactory.createEmptyBorder(5,5,5,0);
    	processPanel.setBorder(processBorder);
    	processPanel.add(m_Process,BorderLayout.WEST);

    	actionPanel.add(processPanel, g);
    
    	m_SelectedCountLabel = new JLabel();
    	g.gridwidth = GridBagConstraints.REMAINDER;
    	g.gridx = 1;
    	g.fill = GridBagConstraints.BOTH;
           
    	JPanel countPanel = new JPanel(new BorderLayout());
    	countPanel.add(m_SelectedCountLabel,BorderLayout.WEST);   
    	
    	
    	FontMetrics fm = countPanel.getFontMetrics(countPanel.getFont());
    	int width = fm.stringWidth(String.format(MANY_REQS_FMT_STRING, "1000"));

    	Dimension d = new Dimension(width,fm.getHeight());
    	countPanel.setMinimumSize(d);
    	countPanel.setPreferredSize(d);  
        
    	actionPanel.add(countPanel, g); 
    	
    	JPanel firstPanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT, 5, 0));
    	
    	Border requestIdBorder = BorderFactory.createTitledBorder(lineBorder,
    			REQUEST_ID);

    	firstPanel.setBorder(requestIdBorder);

    	firstPanel.add(m_ReqIDField);
    	firstPanel.add(m_Search);
    	firstPanel.add(m_Clear);
   
    	
    	Box topLeft = new Box(javax.swing.BoxLayout.Y_AXIS);
        topLeft.setMinimumSize(new java.awt.Dimension(280, 250));
        topLeft.setPreferredSize(new java.awt.Dimension(310, 250));
        topLeft.setMaximumSize(new java.awt.Dimension(310, 600));
    	
    	topLeft.add(firstPanel);
    	topLeft.add(Box.createVerticalStrut(4));
    	topLeft.add(actionPanel);
    	topLeft.add(Box.createVerticalGlue());
    	
        JPanel top = new JPanel();

        SpringLayout layout = new SpringLayout();
        top.setLayout(layout);
             
        Border topBorder = BorderFactory.createEmptyBorder(0, 2, 12, 2);
        top.setBorder(topBorder);
        
       
        
        m_DetailPanel.setLayout(new BorderLayout());
        m_DetailPanel.add(new javax.swing.JPanel(),BorderLayout.CENTER);
        
        m_DetailScrollPanel.removeAll();
        m_DetailScrollPanel.add(new javax.swing.JScrollPane(m_DetailPanel),BorderLayout.CENTER);      

        top.add(topLeft);
        top.add(m_DetailScrollPanel);

        layout.putConstraint(SpringLayout.WEST,  topLeft, 2, SpringLayout.WEST, top);
        layout.putConstraint(SpringLayout.NORTH, topLeft, 2, SpringLayout.NORTH,top);
        layout.putConstraint(SpringLayout.WEST,  m_DetailScrollPanel, 2, SpringLayout.EAST,  topLeft);
        layout.putConstraint(SpringLayout.NORTH, m_DetailScrollPanel, 2, SpringLayout.NORTH, top);
        layout.putConstraint(SpringLayout.EAST,  top, 2, SpringLayout.EAST,  m_DetailScrollPanel);
        layout.putConstraint(SpringLayout.SOUTH, top, 2, SpringLayout.SOUTH, m_DetailScrollPanel);

        top.setVisible(true);    
        
        setLayout(new BorderLayout(5,0)); 

        iiisplitpane splitPane = new iiisplitpane(0,false,top,m_TablePanel);
        splitPane.setDividerLocation(.6d);
        splitPane.setDividerSize(2);
        
        add(splitPane,BorderLayout.CENTER);
        
        requestFocus();
    }
	
	public final void popupAction(popupevent e) {
	       
	    if (e.getSource().equals(m_PopupMenu)) {
	    	POPUP_EVENT.values()[e.getID()].popAction(this);
	    }
	}
	
	private final void processRequestFocus() {
		m_Process.requestFocus();
		m_bProcessHasFocus = true;
		m_bSearchHasFocus = false;
		m_bClearHasFocus = false;
		m_bRequestIDHasFocus = false;
	}
	
	private final void processRequests() {   
	    List<NRPageRequestsPanel.RowInfo> selectedRows = m_TablePanel.getSelectedRows(false);
	    int size = selectedRows.size();
	      
	    NRShared.NR_ACTION eFillStatus = getFillSelection();
	    
	    NRSystemConfigInfo.Reason pReason = null;
	    
	    if (eFillStatus == NRShared.NR_ACTION.NR_NONE) {
	    	showProcedureWarning();
	    	return;
	    }
	    
	    if (size > 0 && NRShared.NR_ACTION.REASON_ACTIONS.contains(eFillStatus)) {
	    	pReason = NRShared.getReason(eFillStatus,this);

	    	if (pReason == null) {
	    		return;
	    	}
	    }
	    	
	    m_vRequestsForProcessing = new ArrayList<NRPageRequestInfo>(size);
	    
	    
	    for (NRPageRequestsPanel.RowInfo ri : selectedRows) {
	    	NRPageRequestInfo requestInfo = m_TablePanel.getTableModel().getRequestByID(ri.getReqId());
	    	
	    	if (requestInfo != null) {
	    		requestInfo.setFillStatus(eFillStatus);
	    		m_vRequestsForProcessing.add(requestInfo);
	    	}
	    }
	    
	    if (!m_vRequestsForProcessing.isEmpty()) {
	    	ProcessRequestsTask task = new ProcessRequestsTask(pReason,
	    			PROCESS_TASK.PAGED_PROCESS);

	    	NRShared.setDialogTask(getTopLevelFrame(), task);
	    }
	    
	    milmsgbox msgbox = new milmsgbox(RESULTS, milmsgbox.PLAIN_DIALOG);
	         
	    int  nOK = 0, nFailedEmail = 0,  nUndetermined = 0; 
	    
	    for (Iterator<NRPageRequestInfo> itr = m_vRequestsForProcessing.iterator();itr.hasNext();) {
	    	NRPageRequestInfo requestInfo = itr.next();
	    	String sStatus = NRERROR;
	    	
	        switch (requestInfo.getProcessedResult()) {  
	        	case PROCESSED_REQ:
	            	sStatus = NR_OKSTATUS;
	            	nOK++;   
	            	break;
	            case UNDETERMINED_REQ:
		           	if (eFillStatus == NRShared.NR_ACTION.NR_CANCEL) {
		        	   	sStatus = NR_FAILED_EMAIL;              
		           		nFailedEmail++;
		            }
		            else {
		               	sStatus = NR_UNDETERMINEDSTATUS;
		               	nUndetermined++;
		            }
	            default:
	            	break;            		
	        }
	            
	        requestInfo.setStatus(sStatus);
	    }
	           
	    msgbox.addMessage(String.format(ERROR_FORMAT, nOK,NR_OKSTATUS));
	           
	    if (nFailedEmail > 0) {
	    	msgbox.addMessage(String.format(ERROR_FORMAT,nFailedEmail,NR_FAILED_EMAIL));
	    }
	           
	    if (nUndetermined == 1) {
	    	msgbox.addMessage(String.format(ERROR_FORMAT,nUndetermined,NR_UNDETERMINEDSTATUS));
	    }
	    else if (nUndetermined > 1) {
	        msgbox.addMessage(String.format(ERROR_FORMAT,nUndetermined,NR_UNDETERMINEDSTATUS_PL));
	                    
	    }
	           
	    msgbox.addOptButton(AMPS_OK);
	    msgbox.showDialog(this);
	    m_vRequestsForProcessing = null;
	    clearDetails(true);
	    enableProcessing(false);
	    doRefresh(true);
	    requestFocus();
	}  
	
	@Override
	public final boolean quit() { 
		m_TablePanel.quit();
		m_TablePanel.removePopupMenu(m_PopupMenu);
		m_TablePanel.getTable().getSelectionModel().removeListSelectionListener(this);
		UIManager.removePropertyChangeListener(m_PopupListener);
		return true;
	} 
	
	public final void removeActions(iiiactionmanager actionMgr) {
		clearDetails(true);
		
		actionMgr.remove(m_ViewAction);
	    actionMgr.remove(m_EditAction);
	    actionMgr.remove(m_PrintAction);
		actionMgr.remove(m_RefreshActn);
	}
	
	public final void requestFocus() {
		if (m_bProcessHasFocus) {
			m_Process.requestFocus();
		}
		else if  (m_bClearHasFocus) {
			m_Clear.requestFocus();
		}
		else if  (m_bSearchHasFocus) {
			m_Search.requestFocus();
		}
		else {
			m_ReqIDField.requestFocus();
			m_bRequestIDHasFocus = true;
			m_bSearchHasFocus = false;
			m_bClearHasFocus = false;
			m_bProcessHasFocus = false;
		}
	}
	
	private void resetFocus() {
		m_bRequestIDHasFocus = true;
		m_bClearHasFocus = false;
		m_bSearchHasFocus = false;
		m_bProcessHasFocus = false;
	}
	
	protected final boolean searchRequest(boolean bMakeRowVisible) {
		String sID = m_ReqIDField.getText();
		
		if (sID == null || sID.isEmpty()) {
			return false;
		}

		NRPageRequestInfo requestInfo = new NRPageRequestInfo();
		if (m_TablePanel.findRequestByID(sID, requestInfo,bMakeRowVisible) >= 0) {
			enableProcessing(true);
			showDetails(requestInfo,bMakeRowVisible);
			return true;
		}
		
		m_StaffNoteField.setText("");
		m_DetailPanel.removeAll();
		m_DetailPanel.revalidate();
		m_DetailPanel.repaint();
		
		enableProcessing(false);
		statusbar.getStatusBar(this).setMessageTray(NRERROR + ": " + SEARCH_ERROR);
		return false;
	}
	
	protected final void setRequestIDHasFocus(boolean bRequestIDHasFocus) {
		m_bRequestIDHasFocus = bRequestIDHasFocus;
	}
	
	public final void setupActions(iiiactionmanager actionMgr) {   
		if (m_RefreshActn == null) {
		    m_RefreshActn = new iiiaction("NRRefresh", "&Refresh", "Refresh",
				"Refresh", "refresh.png") {
			    @Override
			    public final void actionPerformed(ActionEvent e) {
			        // timer-driven refreshes leave the timer running as is
			        doRefresh(!(e.getSource() instanceof javax.swing.Timer));
			    }
		    };
		}
		
        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("NRPrint", "&Print Paging Slip", "Print", "Print Paging Slip",
                    "print.png") {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    doPrintPageslips();
                }
            };
        }
            
        if (m_EditAction == null) {
            m_EditAction = new iiiaction("NREditStaffNote", "&Edit Staff Note",
                    "Edit", "Edit Staff Note", "edit.png") {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    editStaffNote();
                }
            };
        }
            
        if (m_ViewAction == null) {
            m_ViewAction = new iiiaction("NRViewRequestDetails", "&View Request Details",
            		"View", "View Request Details", "view_record.png") {
                @Override
                public final void actionPerformed(ActionEvent e) {
                	getTablePanel().showEntryDetails();
                }
            };
        }
             
	    
	    actionMgr.add("&Tools",m_ViewAction, true);
	    actionMgr.add("&Tools",m_EditAction, true);
	    actionMgr.add("&Tools",m_PrintAction, true);    
        actionMgr.add("&Tools",m_RefreshActn, true);
        
        actionMgr.setEnabled(m_ViewAction, false);
        actionMgr.setEnabled(m_EditAction, false);
        
        m_TablePanel.setupPopupMenu(m_PopupMenu);
        m_TablePanel.addListSelectionListener(this);
        UIManager.removePropertyChangeListener(m_PopupListener);
        UIManager.addPropertyChangeListener(m_PopupListener);
	    
        statusbar.getStatusBar(this).setResultsTray((String)null);
       
        enableProcessing(false);
        
        requestFocus();
	}
	
	
	private void showDetails(NRPageRequestInfo oRequestInfo,boolean bProcessFocus) {
		
		if (oRequestInfo == null) {
			milmsgbox.doWarning(this, NRERROR, DETAIL_ERROR);
			return;
		}
		
		loadDetails(oRequestInfo,false);
		
		if (bProcessFocus) {
			processRequestFocus();
			m_bProcessHasFocus = true;
		}
		
	}
	
	private void showProcedureWarning() {
		milmsgbox m = new milmsgbox(PROCEEDURE_ERROR, milmsgbox.WARNING_DIALOG);
        m.addMessage(NR_SET_PROCESS_METHOD);
        m.showDialog(this);
	}
	
	private void updateStaffNote(NRPageRequestInfo oRequestInfo) {
		
		String s = m_StaffNoteField.getText().replace('\n',' ');
		if (!s.equals(oRequestInfo.getStaffNote())) {
			oRequestInfo.setStaffNote(s);
			
			ProcessRequestsTask task = new ProcessRequestsTask(oRequestInfo,
																PROCESS_TASK.SAVE_STAFF_NOTE);

			NRShared.setDialogTask(getTopLevelFrame(), task);
			
	    	if (oRequestInfo.getProcessedResult() == NRPageRequests.RESULT.PROCESSED_REQ) {
	    	     showDetails(oRequestInfo, false);
	    	}
	    	else {
	    		milmsgbox.doWarning(this, UPDATE_FAILED, String.format(FAILED_TO_UPDATE, oRequestInfo.getRequestID()));
	    	}	
		}
      
	}
	 

	public final void valueChanged(final ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					List<NRPageRequestsPanel.RowInfo> selectedRows = getTablePanel().getSelectedRows(false);
					int count = selectedRows.size();
					
					String sID = getReqIDField().getText();
					
					final String SINGULAR_REQ_FMT_STRING =  computil.m_String.getString("1 request selected");
					
					iiiactionmanager actionMgr = iiiactionmanager.getManager(NRFillRequestPanel.this);
										
					if (count == 0) {
						getSelectedCountLabel().setText("");
						
						if (!(sID.isEmpty())) {
							clearDetails(false);
						}
						
						setActionStates(actionMgr,false,false);
					}
					else if(count == 1) {
						getSelectedCountLabel().setText(SINGULAR_REQ_FMT_STRING);
						getReqIDField().setText(selectedRows.get(0).getReqId());
						searchRequest(false);
						enableProcessing(true);
						setActionStates(actionMgr,true,true);
					}
					else {
						getSelectedCountLabel().setText(String.format(getManyReqsFmtString(),Integer.toString(count)));
						
						if (!(sID.isEmpty())) {
							clearDetails(false);
						}
						enableProcessing(true);
						setActionStates(actionMgr,false,true);

					}

				}
				
				private final void setActionStates(iiiactionmanager actionMgr,boolean bEnableEdit,boolean bEnableView) {
					getPopupMenu().getComponent(getEditIndex()).setEnabled(bEnableEdit);
					
					actionMgr.setEnabled(getEditAction(), bEnableEdit);
					actionMgr.setEnabled(getViewAction(), bEnableView);
				}
		      });
		}
	}
	
	
	

	public class FillFocusTraversalPolicy extends java.awt.FocusTraversalPolicy { 
		
		
	    public FillFocusTraversalPolicy() {
	    	super();
	    }

		public final Component getComponentAfter(Container nsp,
											 Component c) {
			if (c.equals(getProcess()))  {
				return getReqIDField();
			}
    	    if (c.equals(getReqIDField()))  {
    	    		return m_Search;	
    	    }
    	    if (c.equals(m_Search)) {
    	    		return m_Clear;
    	    }
    	    if (c.equals(m_Clear)) {
    	       return getLocal();
    	    }
    	    if (c.equals(getLocal())) {
    	       return m_Scan;
    	    }
    	    if (c.equals(m_Scan)) {
    	       return m_Fax;
    	    }
    	    if (c.equals(m_Fax)) {
    	       return getMail();
    	    }
    	    if (c.equals(getMail())) {
    	       return getPass();
    	    }
    	    if (c.equals(getPass()))  {
    	       return getCancel();
    	    }
    	    if (c.equals(getCancel())) {
    	    	return (getProcess().isEnabled()) ? getProcess() : getReqIDField();
    	    }
    	    
    	    return getReqIDField();
    	    	    	        
		}

		 public final Component getComponentBefore(Container nsp,
                                                Component c) {

			 	if (c.equals(getReqIDField())) {
    	    		return (getProcess().isEnabled()) ? getProcess() : getCancel();
    	    	}
    	    
    	    	if (c.equals(getCancel()))  {
    	    		setRequestIDHasFocus(false);
    	    		return getPass();		
    	    	}
    	    	if (c.equals(getPass())) {
    	    		return getMail();		
    	    	}
    	    	if (c.equals(getMail()))  { 
    	    		return m_Fax;
    	    	}
    	    	if (c.equals(m_Fax))     {
    	    		return m_Scan;		
    	    	}
    	    	if (c.equals(m_Scan))     {    
    	    		return getLocal();	
    	    	}
    	    	if (c.equals(getLocal())) { 
    	    		return m_Clear; 
    	    	}
    	    	if (c.equals(m_Clear)) {
    	    		return m_Search;
    	    	}
    	    	if (c.equals(getProcess())) {
    	    		return getCancel();
    	    	}
    	    	
    	    	return getReqIDField();                                        
		 }

		public final Component getDefaultComponent(Container nsp) {
			return getReqIDField();
		}

		public final Component getFirstComponent(Container nsp) {
			return getReqIDField();
		}

		public final Component getInitialComponent(Window win) {
			return getReqIDField();
		}

		public final Component getLastComponent(Container nsp) {
    	    	return (getProcess().isEnabled()) ? getProcess() : getCancel();	    	       
		}
	}
		   
}
