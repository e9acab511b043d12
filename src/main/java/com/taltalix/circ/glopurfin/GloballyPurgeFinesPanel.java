/*
 * A Swing screen for purging patron fines in bulk. A criteria panel on top and a results panel
 * below sit in a fixed split pane. The View Charge Summary button builds a FinePurgeCriteria and
 * asks the FineManager for a preview, which records the summary and the latest assessed timestamp.
 * The Purge Charges button is enabled only after a non-zero preview, because any edit to the
 * criteria clears the results. The purge asks for confirmation, adds the saved timestamp, stat
 * group and login to the criteria, then runs a GloballyPurgeFinesTask through a TaskRunner and
 * shows its outcome in the summary card. updateCardPanel queues all of this with invokeLater, so
 * it runs on the event thread.
 */
package com.taltalix.circ.glopurfin;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.LocationEditor;
import com.taltalix.SierraColor;
import com.taltalix.SierraJCheckBox;
import com.taltalix.TaskRunner;
import com.taltalix.amountfield;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinePurgeCriteria;
import com.taltalix.fine.FinePurgeSummary;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.login;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record2.FineChargeType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.sierraweb.ui.SierraComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds the state that the nested panels share: the last summary, the preview timestamp and the
 * Close action. The nested panels reach it through the outer instance.
 */
public class GloballyPurgeFinesPanel extends iiipanel {
	
	/**
	 * Top half of the split pane. It supplies the criteria and fires summary updates whenever a
	 * field changes.
	 */
	private CriteriaPanel	m_CriteriaPanel;
	/**
	 * Bottom half of the split pane. It switches between a blank card and the summary card and
	 * owns the Purge Charges button.
	 */
	private ResultsPanel	m_ResultsPanel;
	/**
	 * Created once in setupActions. It stays null until then, so the clearing paths check for null
	 * before using it.
	 */
	private iiiaction		m_ClearActn;
	/**
	 * Makes pack idempotent, so a repeated pack does not add a second split pane.
	 */
	private boolean			m_bPacked;
	/**
	 * The last preview or purge result. CLEAR_SUMMARY sets it to null, and a preview or a finished
	 * purge task replaces it.
	 */
	private FinePurgeSummary  m_Summary;
	private FineManager m_FineManager;
	/**
	 * Set by a preview and reset by CLEAR_SUMMARY and clear. A purge copies it into the criteria
	 * as the fine-assessed marker only when it is non-null.
	 */
	private Timestamp  m_MaxAssessedTimestamp;
	
	/**
	 * CLEAR_SUMMARY blanks the results, PREVIEW_SUMMARY asks the FineManager for a preview, and
	 * RM_CHARGE_SUMMARY runs the actual purge.
	 */
	public static enum MODE {CLEAR_SUMMARY, PREVIEW_SUMMARY, RM_CHARGE_SUMMARY};
	public static milstring m_String = milstring.getInstance();
    
    /**
     * Only creates the child panels. Their widgets are built later, in pack.
     */
    public GloballyPurgeFinesPanel() {
    	setName("Globally Purge Charges");
    	m_CriteriaPanel = new CriteriaPanel();
    	m_ResultsPanel = new ResultsPanel();
    	
    	RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
		// The FineManager is looked up by the bean name "fineManager" and used for both the
		// preview and the purge task.
		m_FineManager = (FineManager) beanFinder.findBeanByName("fineManager");
    }
    
    @Override
	public void pack() {
		if (m_bPacked) {
			return;
		}
		
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
		Border innerBorder = BorderFactory.createEtchedBorder();
		setBorder(BorderFactory.createCompoundBorder(innerBorder, emptyBorder));
		setLayout(new BorderLayout());
		m_CriteriaPanel.pack();
		m_ResultsPanel.pack();
		
    	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_CriteriaPanel, m_ResultsPanel);
		// Disabling the split pane and setting its divider size to zero keeps the user from moving
		// the boundary between criteria and results.
		splitPane.setEnabled(false);
		splitPane.setDividerSize(0);
		add(splitPane, BorderLayout.CENTER);
		
	    m_bPacked = true;
	}
    
    /**
     * Every branch runs later on the event thread through invokeLater, so a listener that calls
     * this returns at once. The mode is captured as final and read only when the Runnable runs.
     */
    public void updateCardPanel(final MODE mode) {
    	// The outer panel is kept here as the owner of the confirmation dialog, because inside the
    	// Runnable "this" is the Runnable itself.
    	final Component parent = this;
    	
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			switch(mode) {
    			// Blanks the results and forgets the preview. A purge started after any criteria
    			// edit therefore finds no stale timestamp to reuse.
    			case CLEAR_SUMMARY:
    				if (m_ClearActn != null) m_ClearActn.setEnabled(false);
    				m_ResultsPanel.clearSummaryPanel();
    				m_MaxAssessedTimestamp = null;
    				m_Summary = null;
    				return;
    			case PREVIEW_SUMMARY:
    			case RM_CHARGE_SUMMARY:
    				FinePurgeCriteria c = m_CriteriaPanel.getFinePurgeCriteria();
    				// A null result means the patron record range is empty. In that case nothing
    				// on screen changes.
    				if(c == null) return;
    				
    				m_ClearActn.setEnabled(true);
    				
    				if (mode == MODE.PREVIEW_SUMMARY)
    				{
    					// The preview call runs synchronously on the event thread. Its timestamp
    					// is kept for the later purge.
    					m_Summary = m_FineManager.purgeFinesPreview(c);
    					m_MaxAssessedTimestamp = m_Summary.getMaxAssessedTimestamp();
    				}
    				else if (mode == MODE.RM_CHARGE_SUMMARY)
    				{
    					String sDialogText = m_String.getString("Are you sure? This action cannot be undone.");

    					// The default confirmation text is replaced only when fines-paid writing
    					// is unchecked and the has_milcollect option is true. The option defaults
    					// to false when it is absent.
    					if (!c.isWriteToFinesPaid() && 
    						EOFactory.getEOBoolean("has_milcollect", false)) {
	    					sDialogText = m_String.getString("You have chosen not to write "+
	    							"to fines paid.  Doing so could have adverse effects "+
	    							"on Collection Agency reports.\n\nWould you like to proceed?");
					    }
    					
    					// Answering No returns before any state changes, so the preview and the
    					// Purge button stay as they were.
    					if (!milmsgbox.doYesNo(parent,"Globally Purge Charges", sDialogText ))
    					{
    						return;
    					}
        				
    					if (m_MaxAssessedTimestamp != null) c.setFineAssessedMarker(m_MaxAssessedTimestamp);
        				
        				// The stat group comes from the login as text. A negative value such as
        				// "-1" is logged and replaced by 0. Non-numeric text such as "abc" throws
        				// NumberFormatException, which is caught and also becomes 0.
        				try {
        					int statGroup = Integer.valueOf(login.instance().getStatgroup());
        					if (statGroup >= 0) c.setStatGroup(statGroup);
        					else 
        					{
        						System.err.println("Invalid statgroup: " + 
        								statGroup);
        						c.setStatGroup(0);
        					}
						} catch (NumberFormatException e) {
							System.err.println("Invalid statgroup: " + 
							           login.instance().getStatgroup());
							c.setStatGroup(0);
						}

        				c.setLogin(login.instance().getUsername());
        				
    					// The runner handles a single subtask. processSubtask runs the purge and
    					// returns its result code. processSubtaskResult treats 0 as success and
    					// shows the summary with success TRUE; any other code goes to
    					// processSubtaskException, which shows success FALSE with the task's error
    					// message. Both paths pass isPreview false, so the Purge button is
    					// disabled afterwards.
    					TaskRunner<GloballyPurgeFinesTask> taskRunner = new TaskRunner<GloballyPurgeFinesTask>()
    					{
    	    				public void markSubtaskBegin( int taskNumber)
    	    				{ // Nothing to do here.
    	    				}

    	    				public int processSubtask( GloballyPurgeFinesTask subtask )
    	    				{
    	    					subtask.purgeFines();
    	    					return subtask.getResult();
    	    				}
    	    				
    	    				protected int processSubtaskResult( GloballyPurgeFinesTask subtask )
    	    				{
    	    					int result = subtask.getResult();
    	    					// 0 means the purge succeeded
    	    					if ( result == 0)
    	    					{
	    	    		            m_Summary = subtask.getResultSummary();
	    	    		            m_ResultsPanel.showSummaryPanel(m_Summary, false, true, null);
    	    					}
    	    					else
    	    					{
    	    						processSubtaskException( subtask, subtask.getErrorMessage() );
    	    					}
    	    					return result;
    	    				}

    	    				protected void processResults()
    	    				{
    	    				}
    	    				
    	    				protected void processSubtaskException( GloballyPurgeFinesTask subtask, String errorMessage )
    	    				{
    	    					m_Summary = subtask.getResultSummary();
	    	    		        m_ResultsPanel.showSummaryPanel(m_Summary, false, false, errorMessage);
    	    				}
    	    			};
    	    			// The purge runs behind a "Processing" status dialog. The return that
    	    			// follows skips the shared display at the end, because the runner
    	    			// callbacks show the result themselves.
    	    			taskRunner.runWithStatusDialog(GloballyPurgeFinesPanel.this, 
        	    				"Processing",
        	    				new GloballyPurgeFinesTask(m_FineManager, c));
        				return;
    				}
    	    		// Only a preview reaches this line. Passing success null leaves the status
    	    		// line and the per-row status cells blank. Passing isPreview true lets the
    	    		// Purge button turn on if the summary is non-zero.
    	    		m_ResultsPanel.showSummaryPanel(m_Summary, 
    	    				                        mode == MODE.PREVIEW_SUMMARY,
    	    												null, null);
				} 
    		}
    	});  
    }
	
	
	/**
	 * Resets every criteria field with its listeners detached, so no change events fire. It then
	 * disables Close, blanks the results and drops the preview timestamp.
	 */
	public void clear()
	{
		m_CriteriaPanel.reset();
		if (m_ClearActn != null) m_ClearActn.setEnabled(false);
		m_ResultsPanel.clearSummaryPanel();
		m_MaxAssessedTimestamp = null;
	}
	
	/**
	 * The Close action is created only once and reused on later calls. It is always disabled when
	 * registered and is enabled only by a preview or a purge in updateCardPanel.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_ClearActn == null)
		{
			m_ClearActn = new iiiaction(
					"Clear", 
					AppContext.isWebSkin() ? "Close" : "&Close", 
					"Close",
					"Close", 
					"close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					// The clear is deferred to the event queue rather than run inside the action
					// callback.
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						clear();
					}});
				}
			};
			
			m_ClearActn.setEnabled(false);
		}
		
		m_ClearActn.setEnabled(false);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
	}

	/**
	 * Does nothing if setupActions was never called.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		if (m_ClearActn != null) actionMgr.remove(m_ClearActn, true);
	}
	
    /**
     * Listens to its own widgets. A button press requests a preview, and every other change clears
     * the summary. As a result, a visible preview always matches the current criteria when Purge
     * is pressed.
     */
    private class CriteriaPanel extends iiipanel 
    	implements ActionListener, ChangeListener, ItemListener, iiieventlistener
    {
    	private boolean				im_bPacked;
		private AnyDatefield		im_ChargesIncurredBefore;
		private SierraAmountField	im_AmountLessThan;
		private SierraComboBox		im_ChargeType;
		private LocationEditor		im_ItemLocation;
		private LocationEditor		im_PatronLocation;
		private SierraComboBox		im_PatronType;
    	private JPanel				im_InnerCriteria;
    	private JCheckBox           im_WriteToFinespaid;
    	private milrangepanel		im_PatronRangePanel;
    	/**
    	 * Starts as "R0" but is overwritten in pack with the range panel's initial string. reset
    	 * restores this value when the panel is not in range mode.
    	 */
    	private String              im_InitialReviewFile = "R0";
    	
		public CriteriaPanel() 
		{ 
		}
		
		public void pack()
		{
			// Builds the widgets only once. Every other method in this class dereferences these
			// fields, so pack must run before any of them.
			if (im_bPacked)
			{
				return;
			}
			Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 1);
			
			// The editor width is one third of the main panel width at pack time. For example, a
			// 900-pixel panel gives 300-pixel editors. The width is computed once, so a later
			// window resize does not change it.
			Dimension cd = AppContext.getAppContext().getMainPanel().getSize();
			Dimension dwider = new Dimension();
			
			
			if (AppContext.isWebSkin()) {
				im_ChargesIncurredBefore = datefield.getInstance();
				
			} else {
				// On the desktop skin the minimum size is pinned to the preferred size, so
				// GridBagLayout cannot shrink the field below the computed width.
				im_ChargesIncurredBefore = new datefield() {
					public Dimension getMinimumSize() {
						return getPreferredSize();
					}
				};
			}
			
			Dimension d = im_ChargesIncurredBefore.asComponent().getPreferredSize();
			// The height is taken from the date field's own preferred height. dwider is then
			// reused as the preferred size of every editor.
			dwider.setSize(cd.getWidth() / 3, d.getHeight());
			
			
			im_ChargesIncurredBefore.asComponent().setPreferredSize(dwider);
			im_ChargesIncurredBefore.addChangeListener(this);
			
			JLabel chargesIncurredLabel = computil.getJLabelFor(
					"Charges Incurred &Before:", im_ChargesIncurredBefore.asComponent());
			chargesIncurredLabel.setBorder(emptyBorder);

			JPanel amountPanel = new JPanel(new BorderLayout());
			if (AppContext.isWebSkin()) {
				im_AmountLessThan = new SWTextAmountField3();
				((SWTextAmountField3)im_AmountLessThan).setPreferredSize(dwider);
				// The web amount field starts at zero money. getFinePurgeCriteria treats zero as
				// no amount limit.
				im_AmountLessThan.setAmount(new money(0L));
			}
			else {
				im_AmountLessThan = new amountfield() {
					public Dimension getMinimumSize() {
						return getPreferredSize();
					}
				};
				((amountfield)im_AmountLessThan).setPreferredSize(dwider);
				((amountfield)im_AmountLessThan).setColumns(10);
				amountPanel.setPreferredSize(dwider);
				amountPanel.add(im_AmountLessThan.asComponent());
			}
			im_AmountLessThan.addChangeListener(this);
			JLabel amountLessThanLabel = computil.getJLabelFor(
					"Charge A&mount Less Than:", im_AmountLessThan.asComponent());			
			amountLessThanLabel.setBorder(emptyBorder);
			
			im_ChargeType = getChargeTypeEditor();
			im_ChargeType.getComponent().addItemListener(this);
			
			JLabel chargeTypeLabel = computil.getJLabelFor("Charge T&ype:", (Component) im_ChargeType);
			chargeTypeLabel.setBorder(emptyBorder);

			JLabel itemLocationLabel = null;
			JLabel patronLocationLabel = null;
			im_ItemLocation = new LocationEditor(RecordType.ITEM, false, false);
			((SierraComboBox)im_ItemLocation.getEditor()).displayCodeDesc();
			((SierraComboBox)im_ItemLocation.getEditor()).getComponent()
					.addItemListener(this);
			itemLocationLabel = computil.getJLabelFor("Item &Location:", im_ItemLocation);
			itemLocationLabel.setBorder(emptyBorder);

			im_PatronLocation = new LocationEditor(RecordType.PATRON, false, false);
			((SierraComboBox)im_PatronLocation.getEditor()).displayCodeDesc();
			((SierraComboBox)im_PatronLocation.getEditor()).getComponent()
					.addItemListener(this);
			patronLocationLabel = computil.getJLabelFor("Patron &Home Library:", im_PatronLocation);
			patronLocationLabel.setBorder(emptyBorder);
			
			im_PatronType = getPatronTypeEditor();
			im_PatronType.getComponent().addItemListener(this);
			JLabel patronTypeLabel = computil.getJLabelFor("Patro&n Type:", (Component) im_PatronType);
			patronTypeLabel.setBorder(emptyBorder);
			
			// The filter is passed both to the constructor and to setFilter before pack.
			im_PatronRangePanel = new milrangepanel(milrangepanel.Filter.GLOBAL_PURGE_CHARGES, false, false);
			im_PatronRangePanel.setRecordType(RecordType.PATRON);
			im_PatronRangePanel.setFilter(milrangepanel.Filter.GLOBAL_PURGE_CHARGES);
			im_PatronRangePanel.pack();
			// The range string is read after pack, so it reflects the panel's initial state. reset
			// uses it to restore the review-file choice.
			im_InitialReviewFile = im_PatronRangePanel.getRangeStr();
			im_PatronRangePanel.addiiieventlistener(this);
            
						
			im_WriteToFinespaid = new SierraJCheckBox();
			im_WriteToFinespaid.addItemListener(this);
			// Selected by default, and reset selects it again.
			im_WriteToFinespaid.setSelected(true);
			im_WriteToFinespaid.setMnemonic('d');
			JLabel finespaidLabel = computil.getJLabel("Write to fines pai&d:");
			finespaidLabel.setBorder(emptyBorder);

			im_InnerCriteria = new JPanel();
			im_InnerCriteria.setLayout(new GridBagLayout());
			
			im_ItemLocation.getEditor().setPreferredSize(dwider);
			im_PatronLocation.getEditor().setPreferredSize(dwider);
			im_ChargeType.getComponent().setPreferredSize(dwider);
			im_PatronType.getComponent().setPreferredSize(dwider);
			
			// Every editor is shifted right by the check box's left inset. This keeps the editors
			// in line with the check box, which is added without padding.
			int lpad = im_WriteToFinespaid.getInsets().left;
			int y = 0;
			// Each criterion takes one row. The label goes in column 0 with width 1 and the editor
			// in column 1 with width 2. y advances only after the editor is added.
			addToInnerCriteriaPanel(chargesIncurredLabel, 0, y, true);
			addToInnerCriteriaPanel(leftPad(im_ChargesIncurredBefore.asComponent(), lpad),1, y++);
			
			addToInnerCriteriaPanel(amountLessThanLabel, 0, y, true);
			addToInnerCriteriaPanel(AppContext.isWebSkin() ? 
					leftPad(im_AmountLessThan.asComponent(), lpad) :
			        leftPad(amountPanel, lpad)
					,1, y++);
			
			addToInnerCriteriaPanel(chargeTypeLabel, 0, y, true);
			addToInnerCriteriaPanel(leftPad((Component) im_ChargeType, lpad),1, y++);

			addToInnerCriteriaPanel(itemLocationLabel, 0, y, true);
			addToInnerCriteriaPanel(leftPad(im_ItemLocation.getEditor(), lpad),1, y++);
			
			addToInnerCriteriaPanel(patronLocationLabel, 0, y, true);
			addToInnerCriteriaPanel(leftPad(im_PatronLocation.getEditor(), lpad),1, y++);

			addToInnerCriteriaPanel(patronTypeLabel, 0, y, true);
			addToInnerCriteriaPanel(leftPad((Component) im_PatronType, lpad),1, y++);
			
			// The range panel gets its own row spanning three columns, between the patron type row
			// and the fines-paid row.
			iiigbc gbc = new iiigbc(0, y++, 3, 1, 0.0, 0.0, 
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0);
			im_InnerCriteria.add(im_PatronRangePanel, gbc);
			
			addToInnerCriteriaPanel(finespaidLabel, 0, y, true);
			addToInnerCriteriaPanel(im_WriteToFinespaid, 1, y++);
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BorderLayout());
			JPanel buttonFlowPanel = new JPanel();
			JButton viewSummaryButton = computil.getJButton("View Charge S&ummary", "VIEW_CHARGE_SUMMARY");
			viewSummaryButton.addActionListener(this);
			buttonFlowPanel.add(viewSummaryButton);
			buttonPanel.add(buttonFlowPanel, BorderLayout.CENTER);

			setLayout(new GridBagLayout());

			setBorder(BorderFactory.createTitledBorder(m_String.getString("Limit By")));
			
			if (AppContext.isWebSkin()) {
				im_InnerCriteria.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
				if (AppContext.isWebSkin()) im_InnerCriteria.setOpaque(false);
			}
			
			gbc = new iiigbc(0, 0, 0, 7, 0.01, 0.01, 
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0);
			add(im_InnerCriteria, gbc);

			gbc = new iiigbc(0, 8, 3, 1, 0.01, 0.01, 
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0);
			add(buttonPanel, gbc);
			
			im_bPacked = true;
		}
		
		/**
		 * Lists every FineChargeType except DEBIT, CREDIT_CARD and PROGRAM. Each entry is keyed by
		 * the type's code as a string and labelled with its localized name. getFinePurgeCriteria
		 * later uses only the first character of the selected key.
		 */
		public SierraComboBox getChargeTypeEditor()
		{
			PopModel m = new DefaultPopModel();
			
			for (FineChargeType t : FineChargeType.values()) {
				if (t != FineChargeType.DEBIT	&&
					t != FineChargeType.CREDIT_CARD && 
					t != FineChargeType.PROGRAM) m.add(new DefaultPopModel.Entry(String.valueOf(t.getCode()),
							m_String.getString(t.getName())));
			}
			
			SierraPopComboBox pf;
			if (AppContext.isWebSkin()) {
				pf = new SWPopComboBox();
			}
			else {
				pf = new PopComboBox();
			}
			pf.setDisplayMode(PopModelField.CODE_DESC);
			pf.setPopModel(m);
			return pf;
		}

		/**
		 * Copies the entries of fixed-code model "47" into a new DefaultPopModel of the same size.
		 * The combo box then holds its own model rather than the one that fixcodes returns.
		 */
		public SierraComboBox getPatronTypeEditor()
		{
			PopModel m = fixcodes.getInstance().getModel("47");
	        DefaultPopModel dim = new DefaultPopModel(m.size());
	        Iterator iter = m.iterator();

	        while (iter.hasNext()) {
	            dim.add((PopModel.Entry) iter.next());
	        }
			
	        SierraPopComboBox pf;
			if (AppContext.isWebSkin()) {
				pf = new SWPopComboBox();
			}
			else {
				pf = new PopComboBox();
			}
			pf.setDisplayMode(PopModelField.CODE_DESC);
			pf.setPopModel(dim);
			return pf;
		}
		
		/**
		 * Wraps the component in a BorderLayout panel with an empty spacer on the WEST side. The
		 * spacer is lpad pixels wide and as tall as the component's preferred height.
		 */
		private Component leftPad(Component j, int lpad) {
			Border emptyBorder = BorderFactory.createEmptyBorder();
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			p.setBorder(emptyBorder);
			Dimension d = new Dimension(lpad, (int) j.getPreferredSize().getHeight());
			JPanel spacer = new JPanel();
			spacer.setPreferredSize(d);
			spacer.setBorder(emptyBorder);
			p.add(spacer,BorderLayout.WEST);
			p.add(j,BorderLayout.CENTER);
			return p;
		}
		
		private void addToInnerCriteriaPanel(Component c, int x, int y) {
			addToInnerCriteriaPanel(c, x, y, false);
		}
		/**
		 * Labels span one grid column and editors span two. All cells anchor at the line start
		 * with 3 pixels of bottom and right inset.
		 */
		private void addToInnerCriteriaPanel(Component c, int x, int y, boolean isLabel)
		{
			
			iiigbc gbc = new iiigbc(x, y, isLabel ? 1 : 2, 1, 0.0, 0.0, 
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0);
			im_InnerCriteria.add(c, gbc);
		}
				
		/** Builds the purge criteria from the fields; null when the record range is empty. */
		public FinePurgeCriteria getFinePurgeCriteria()
		{
			FinePurgeCriteria c = new FinePurgeCriteria();
						
			// Each blank or unselected field leaves its criterion unset on the new
			// FinePurgeCriteria.
			if (!im_ChargesIncurredBefore.isDateBlank())			
				c.setFinedBefore(im_ChargesIncurredBefore.getDate().getTime());
			
			// Only a positive amount sets a limit. The reset value of 0 means charges are not
			// filtered by amount.
			if (im_AmountLessThan.getAmount().valueOf() > 0)
			{
				    BigDecimal bd = money.toBigDecimal(im_AmountLessThan.getAmount().toString());
					c.setFineLessThan(bd);
			}
			
			String  chargeTypeValue = im_ChargeType.getCurrentValue();
			// Only the first character of the code is used as the fine type.
			if (chargeTypeValue != null) c.setFineType(new Character(chargeTypeValue.charAt(0)));

			String  itemLocationValue = im_ItemLocation.getCurrentValue();
			if (itemLocationValue != null) c.setItemLocation(itemLocationValue.trim() );
			
			String  patronLocationValue = im_PatronLocation.getCurrentValue();
			// A non-null selection is only the trigger here. The value actually stored is the
			// editor's location code, trimmed.
			if (patronLocationValue != null) c.setPatronHomeLib(im_PatronLocation.getLocationCode().trim());
						
			String  patronTypeValue = im_PatronType.getCurrentValue();
			if (patronTypeValue != null) c.setPatronType(new Integer(patronTypeValue));
			
			String rangeType = im_PatronRangePanel.getRangeType();
			// The range is split on "-", and a leading non-digit character is dropped from each
			// end. For example, "x12-x34" gives the range 12 to 34, and "x12" alone gives 12 with
			// no upper end. A range that splits into three or more parts sets no range at all.
			if (rangeType == milrangepanel.RANGE_STR) {
				String range = im_PatronRangePanel.getRangeStr();
				if (range == null || range.isEmpty()) return null;
				String[] arr = range.split("-");
				
				if (arr == null || arr.length == 0) {
					// ignore
				}
				else {
					// Drop a leading record type prefix from each end of the range.
					if (!Character.isDigit(arr[0].charAt(0))) arr[0] = arr[0].substring(1);
					if (arr.length == 1) {
						c.setPatronRecordRange(arr[0],null);
					}
					else if (arr.length == 2 ) {
						if (!Character.isDigit(arr[1].charAt(0))) arr[1] = arr[1].substring(1);
						c.setPatronRecordRange(arr[0], arr[1]);
					}
				}				
				 
			} 
			else if (rangeType == milrangepanel.REVIEW_STR) {
				// The number is parsed from the range string after its first four characters. If
				// that text is not numeric, the NumberFormatException is swallowed and rvnum stays
				// 0, so no boolean search is set.
				String rvfile = im_PatronRangePanel.getRangeStr();
				int rvnum = 0;
				if (rvfile != null && rvfile.length() > 0) {
					try {
					rvnum = Integer.parseInt(rvfile.substring(4));
					}
					catch(NumberFormatException nfe) {
					}
					if (rvnum > 0) c.setBoolSearch(rvnum);
				}
			}

  			// Always set, whichever other fields are blank.
  			c.setWriteToFinesPaid(im_WriteToFinespaid.isSelected());
			
			return c;
		}
		
		/**
		 * true requests a preview and false clears the summary. Only the View Charge Summary
		 * button passes true.
		 */
		private void updateSummaryPanel(final boolean showSummary)
		{
			updateCardPanel(showSummary? MODE.PREVIEW_SUMMARY : MODE.CLEAR_SUMMARY);
		}
		
		/**
		 * Listeners are removed before the defaults are written and added back afterwards.
		 * Otherwise each field change would queue its own clear-summary update.
		 */
		public void reset()
		{
			im_ChargesIncurredBefore.removeChangeListener(this);
			im_AmountLessThan.removeChangeListener(this);
			im_ChargeType.getComponent().removeItemListener(this);
			((SierraComboBox)im_ItemLocation.getEditor()).getComponent().removeItemListener(this);
			((SierraComboBox)im_PatronLocation.getEditor()).getComponent().removeItemListener(this);
			im_PatronType.getComponent().removeItemListener(this);
			im_PatronRangePanel.removeiiieventlistener(this);
			im_WriteToFinespaid.removeItemListener(this);
			
			im_ChargesIncurredBefore.setText("b");
			im_AmountLessThan.setText("0");
			im_ChargeType.getComponent().setSelectedIndex(-1);		
			((SierraComboBox)im_ItemLocation.getEditor()).getComponent().setSelectedIndex(-1);
			((SierraComboBox)im_PatronLocation.getEditor()).getComponent().setSelectedIndex(-1);
			im_PatronType.getComponent().setSelectedIndex(-1);
			// In range mode the range strings are reset. Otherwise the review-file string saved in
			// pack is restored.
			if (im_PatronRangePanel.getRangeType() == milrangepanel.RANGE_STR)
				im_PatronRangePanel.resetRangeStrings();
			else 
				im_PatronRangePanel.setRangeStr2(im_InitialReviewFile);
			im_WriteToFinespaid.setSelected(true);

			im_ChargesIncurredBefore.addChangeListener(this);
			im_AmountLessThan.addChangeListener(this);
			im_ChargeType.getComponent().addItemListener(this);		
			((SierraComboBox)im_ItemLocation.getEditor()).getComponent().addItemListener(this);
			((SierraComboBox)im_PatronLocation.getEditor()).getComponent().addItemListener(this);
			im_PatronType.getComponent().addItemListener(this);
			im_PatronRangePanel.addiiieventlistener(this);
			im_WriteToFinespaid.addItemListener(this);
		}
										
		/**
		 * The only action source registered here is the View Charge Summary button.
		 */
		public void actionPerformed(ActionEvent arg0)
		{
			updateSummaryPanel(true);
		}

		/**
		 * Fired by the date and amount fields. Any edit clears the summary, which disables the
		 * Purge button.
		 */
		@Override
		public void stateChanged(ChangeEvent e)
		{
			updateSummaryPanel(false);
		}
		
		/**
		 * Fired by the combo boxes and the fines-paid check box.
		 */
		@Override
		public void itemStateChanged(ItemEvent arg0)
		{
			updateSummaryPanel(false);
	    }
		
		/**
		 * Event ids 0 to 3 from the range panel clear the summary. All other ids are ignored.
		 */
		public void processiiievent(iiievent e)
		{
			if (e.getId() == 0 || 
					e.getId() == 1 || 
					e.getId() == 2 ||
				e.getId() == 3)
				updateSummaryPanel(false);
		}
    }
    /**
     * A CardLayout that switches between a blank card and the summary card. The Purge Charges
     * button is placed in the summary card's title row, not in a separate row.
     */
    private class ResultsPanel extends iiipanel implements ActionListener
    {
    	
    	private boolean         im_bPacked;
    	private JPanel          im_CardPanel;
    	private SummaryCardPanel im_SummaryPanel;
		private JPanel			im_BlankPanel;
		private JButton			im_RemoveChargeButton;

		public ResultsPanel()
    	{
    		 im_CardPanel = new JPanel();
    		 im_SummaryPanel = new SummaryCardPanel();
    		 im_BlankPanel = new JPanel();
    		
 		}

		/**
		 * Card names used both to register the cards in pack and to switch between them.
		 */
		public static final String SUMMARY = "summary";
		public static final String BLANK = "blank";
		
		public void pack()
		{
			// setActionButton must run before the summary card is packed, because that card adds
			// the button only if it is already set. The final clearSummaryPanel runs after
			// im_bPacked is set, since it returns early when unpacked.
			if (im_bPacked) return;
			
			setLayout(new BorderLayout());
		
			im_CardPanel.setLayout(new CardLayout());
			im_CardPanel.add(SUMMARY, im_SummaryPanel);
			im_CardPanel.add(BLANK, im_BlankPanel);
						
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BorderLayout());
			JPanel buttonFlowPanel = new JPanel();
			im_RemoveChargeButton = computil.getJButton("Pu&rge Charges", "PURGE_CHARGES");
			im_RemoveChargeButton.setEnabled(false);
			im_RemoveChargeButton.addActionListener(this);
			buttonFlowPanel.add(im_RemoveChargeButton);
			buttonPanel.add(buttonFlowPanel, BorderLayout.CENTER);
				
			add(im_CardPanel, BorderLayout.CENTER);
		
			im_SummaryPanel.setActionButton(im_RemoveChargeButton);
			im_SummaryPanel.pack();
			
			im_bPacked = true;
			
			clearSummaryPanel();
		}

		/**
		 * Does nothing before pack, because the card layout and the button do not exist yet.
		 */
		public void clearSummaryPanel()
		{
			if (!im_bPacked) return;
			
			CardLayout ol = (CardLayout) im_CardPanel.getLayout();
			ol.show(im_CardPanel, BLANK);
			im_SummaryPanel.clear();
			im_RemoveChargeButton.setEnabled(false);
		}
		/**
		 * A null summary turns all three values into empty strings. Otherwise counts become
		 * decimal strings and the total is formatted through money.
		 */
		public void setSummary(FinePurgeSummary summary, Boolean success, String errorMsg)
		{
			SummaryCardPanel p = im_SummaryPanel;
			String numRecordsUpdated = "";
			String numFinePurged = "";
			String amountFineRemoved = "";
			
			if (summary != null)
			{
				numRecordsUpdated = String.valueOf(summary.getNumRecordsUpdated());
				numFinePurged = String.valueOf(summary.getNumFinePurged());
				amountFineRemoved = new money(summary.getTotalFineRemoved()).toString();
			}
			
			p.updateText(numRecordsUpdated, 
						 numFinePurged, 
						 amountFineRemoved,
						 success, errorMsg);
		}
		
		/**
		 * Fills the card first and then shows it. The Purge button is enabled only for a preview
		 * whose summary is non-null and non-zero.
		 */
		public void showSummaryPanel(FinePurgeSummary summary, 
				                     boolean isPreview,
				                     Boolean success, String errorMsg)
		{
			setSummary(summary, success, errorMsg);
			CardLayout ol = (CardLayout) im_CardPanel.getLayout();
			ol.show(im_CardPanel, SUMMARY);
			im_RemoveChargeButton.setEnabled(isPreview && summary != null && summary.isNonZero());
		}
		
		
		/**
		 * Registered only on the Purge Charges button.
		 */
		public void actionPerformed(ActionEvent arg0)
		{
			updateCardPanel(MODE.RM_CHARGE_SUMMARY);
		}
    }
    /**
     * Shows a status line, a title row with the action button, and a table. The table has a header
     * row plus three rows, each with a label, a count and a per-row status.
     */
    private class SummaryCardPanel extends iiipanel
	{
    	private Color successColor = SierraColor.RESULT_SUCCESS_TEXT_COLOR;
    	private Color failureColor = SierraColor.RESULT_FAILURE_TEXT_COLOR;
    	private Color itemSuccessColor = SierraColor.RESULT_ITEM_SUCCESS_TEXT_COLOR;
    	private Color itemFailureColor = SierraColor.RESULT_ITEM_FAILURE_TEXT_COLOR;
    	private Color statusBgColor = SierraColor.RESULT_MESSAGE_BACKGROUND;
    	private Color headerCellColor = SierraColor.RESULT_TABLE_HEADER_BACKGROUND;
    	private Color borderColor = SierraColor.RESULT_TABLE_BORDER;
    	
    	private boolean im_bPacked;
    	private JLabel im_PatronRecordsUpdated;
    	private JLabel im_ChargesRemoved;
    	private JLabel im_TotalChargesRemoved;
    	private JLabel im_PatronRecordsUpdatedStatus;
    	private JLabel im_ChargesRemovedStatus;
    	private JLabel im_TotalChargesRemovedStatus;
    	private JLabel im_Status;

		private JButton im_ActionButton = null;
		
    	SummaryCardPanel()
    	{    		
    	}
    	
		public void setActionButton(JButton actionButton)
		{
			im_ActionButton = actionButton;
		}
    	
		@Override 
		public void pack()
		{

			if (im_bPacked) return;

			setLayout(new GridBagLayout());
								
			String sPatronRaw = "Patron records to update";
			String sChargeRaw = "Charges to remove";
			String sTotalRaw = "Total charges to remove";
						 
			// Status line, sized from placeholder text before being cleared
			im_Status = computil.getJLabel("Initial Size");
			// Fixing the preferred size while the label holds placeholder text keeps the blank
			// status line at that size.
			im_Status.setPreferredSize(im_Status.getPreferredSize());

			im_Status.setText("");
			im_Status.setOpaque(true);
			im_Status.setBackground(statusBgColor);
			im_Status.setHorizontalAlignment(JLabel.CENTER);
			
			JLabel title = computil.getJLabel("Summary of Charges");
			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.LINE_AXIS));
				titlePanel.add(title);
			titlePanel.add(Box.createHorizontalGlue());

			// The button is added only if setActionButton has been called before pack.
			if (im_ActionButton != null) titlePanel.add(im_ActionButton);
			
			Font font = title.getFont();
			title.setFont(new Font(font.getName(), Font.BOLD, 14));

			JLabel patronRecordsUpdatedLabel = computil.getJLabel(sPatronRaw);
			im_PatronRecordsUpdated = computil.getJLabel("0");
			im_PatronRecordsUpdatedStatus = computil.getJLabel("");
			im_PatronRecordsUpdatedStatus.setForeground(itemSuccessColor);

			JLabel chargesRemovedLabel = computil.getJLabel(sChargeRaw);
			im_ChargesRemoved = computil.getJLabel("0");
			im_ChargesRemovedStatus = computil.getJLabel("");
			im_ChargesRemovedStatus.setForeground(itemSuccessColor);
			
			JLabel totalChargesRemovedLabel = computil.getJLabel(sTotalRaw);
			im_TotalChargesRemoved = computil.getJLabel(new money("").toString());
			im_TotalChargesRemovedStatus = computil.getJLabel("");
			im_TotalChargesRemovedStatus.setForeground(itemSuccessColor);
			
			int y = 0;
			int padx = 0;
			int pady = 0;
			Color cellColor = null;
			
			addRowToPanel(im_Status, y++, 20, 5, GridBagConstraints.CENTER, GridBagConstraints.NONE);
			addRowToPanel(titlePanel, y++, 0, 20, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
			
			// layout the table
			cellColor = Color.WHITE;
			padx = 10;
			pady = 10;
			
			// The header cells pass east as null, so their text is centred.
			addToPanel(computil.getJLabel(""), 0, y, null, padx, pady, borderColor, headerCellColor);
			addToPanel(computil.getJLabel("Count"), 1, y, null, padx, pady, borderColor, headerCellColor);
			addToPanel(computil.getJLabel("Status"), 2, y++, null, padx, pady, borderColor, headerCellColor);

			// Row labels pass false and are left-aligned. Counts pass true and are right-aligned.
			addToPanel(patronRecordsUpdatedLabel, 0, y, false, padx, pady, borderColor, cellColor);
			addToPanel(im_PatronRecordsUpdated, 1, y, true, padx, pady, borderColor, cellColor);
			addToPanel(im_PatronRecordsUpdatedStatus, 2, y++, false, padx, pady, borderColor, cellColor);

			addToPanel(chargesRemovedLabel, 0, y, false, padx, pady, borderColor, cellColor);
			addToPanel(im_ChargesRemoved, 1, y, true, padx, pady, borderColor, cellColor);
			addToPanel(im_ChargesRemovedStatus, 2, y++, false, padx, pady, borderColor, cellColor);
			
			addToPanel(totalChargesRemovedLabel, 0, y, false, padx, pady, borderColor, cellColor);
			addToPanel(im_TotalChargesRemoved, 1, y, true, padx, pady, borderColor, cellColor);
			addToPanel(im_TotalChargesRemovedStatus, 2, y++, false, padx, pady, borderColor, cellColor);
		}
		
		private void addRowToPanel(JComponent c, int y, int xpad, int ypad, int alignment, int fill)
		{
			iiigbc gbc = new iiigbc(0, y, 3, 1, 0.0, 0.0, 
					alignment, fill);
			gbc.ipadx = xpad;
			gbc.ipady = ypad;
			add(c, gbc);
		}
		
		/**
		 * Each cell is a FlowLayout panel with an optional line border around inner padding of
		 * padx by pady pixels. east null centres the content, true aligns it right and false
		 * aligns it left.
		 */
		private void addToPanel(JComponent c, int x, int y, Boolean east, 
				int padx, int pady, Color borderColor, Color bgColor)
		{
			int alignment = east == null ? FlowLayout.CENTER :
							   east ? FlowLayout.RIGHT : FlowLayout.LEFT;
							   
			iiigbc gbc = new iiigbc(x, y, 1, 1, 0.0, 0.0, 
					GridBagConstraints.CENTER, GridBagConstraints.BOTH);
			JPanel cell = new JPanel(new FlowLayout(alignment));
			if (borderColor != null)
			cell.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(borderColor),
						new EmptyBorder(pady, padx, pady, padx)));
			if (bgColor != null) cell.setBackground(bgColor);
			cell.add(c);
			add(cell, gbc);
		}
    		 
		public void clear()
    	{
			// Resets the counts to "0" and the total to an empty money value. Passing success null
			// blanks the status line and the per-row statuses.
			updateText("0", "0", new money("").toString(), null, null);
    	}
		
		/**
		 * success null shows no status. TRUE shows "DONE" and "Purge Complete". FALSE shows
		 * "FAILED" in failure colours, with either a default message or the error message. An
		 * error message ending in "Timed Out", such as "Request Timed Out", instead shows a
		 * message that the background purge may still finish, marks the rows "UNAVAILABLE" and
		 * zeroes the counts.
		 */
		public void updateText(String sPatronCnt, String sChargeCnt, String sTotalCnt,
				               Boolean success, String errorMsg)
		{
    		im_PatronRecordsUpdated.setText(sPatronCnt);
    		im_ChargesRemoved.setText(sChargeCnt);
			im_TotalChargesRemoved.setText(sTotalCnt);

			String itemStatus = "";
			Color itemStatusColor = itemSuccessColor;
			
			String status = ""; 
			Color statusColor = successColor;

			if (success != null)
			{
				if (success)
				{
					itemStatus = m_String.getString("DONE");					
					status = m_String.getString("Purge Complete");
				}
				else
				{
					itemStatus = m_String.getString("FAILED");
					itemStatusColor = itemFailureColor;
					if (errorMsg == null)
					{
				       status = m_String.getString("Purge Failed");
					}
					else
					{
						String sTimeout = "Timed Out";
						boolean isRequestTimeout = errorMsg.endsWith(sTimeout);
						status = m_String.getString(isRequestTimeout ? 
								                m_String.getString("Unable to display status. Background purge process may still complete successfully.") :
								                errorMsg);
						
					    if (isRequestTimeout) 
					    {
					    	itemStatus = m_String.getString("UNAVAILABLE");
					    	System.out.println("errorMsg: " + errorMsg);
					    	
					    	im_PatronRecordsUpdated.setText("0");
				    		im_ChargesRemoved.setText("0");
				     		im_TotalChargesRemoved.setText(new money("").toString());
					    	
					    }

					}
					statusColor = failureColor;
				}
				// With a result, the status line becomes opaque to show its background and its
				// preferred size is released so it fits the text. Without a result, it turns
				// transparent and freezes its current size, so the layout does not jump.
				im_Status.setOpaque(true);
				im_Status.setPreferredSize(null);
			} else {
				im_Status.setOpaque(false);
				im_Status.setPreferredSize(im_Status.getPreferredSize());
			}
			
			// All three rows share one status text and colour.
			im_PatronRecordsUpdatedStatus.setText(itemStatus);
			im_PatronRecordsUpdatedStatus.setForeground(itemStatusColor);
			im_ChargesRemovedStatus.setText(itemStatus);
			im_ChargesRemovedStatus.setForeground(itemStatusColor);
			im_TotalChargesRemovedStatus.setText(itemStatus);
			im_TotalChargesRemovedStatus.setForeground(itemStatusColor);

			im_Status.setText(status);
			im_Status.setForeground(statusColor);
		}
	}   	

 
    private class DocumentAdapter implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
        }
        
        public void insertUpdate(DocumentEvent e)
        {
        }

        public void removeUpdate(DocumentEvent e)
        {
        }
    }
}
