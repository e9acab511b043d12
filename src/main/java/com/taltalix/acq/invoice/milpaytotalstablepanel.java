/*
 * Shows an invoice's totals in a small editable table and checks that the entered total matches
 * the sum of the invoice's amounts. The outer panel owns the table, its model and the current
 * Invoice, and the inner table, renderers and cell editor read that shared state through the outer
 * instance. Edits reach the model inline through the amount cell editor or through a popup dialog
 * on double-click. Finishing an edit of the last row, or double-clicking the total row, runs
 * totalsOK, which offers to replace the total with the running total. runWizard copies the
 * invoice's total, shipping, discount and tax into a modal step-by-step dialog and writes them
 * back only if it completes; setInvoice must come before either path, since both use m_Invoice
 * without a null check.
 */
package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.EOFactory;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.abstractcelleditor;
import com.taltalix.amountdata;
import com.taltalix.amountfield;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;
import com.taltalix.editable;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiiwizardpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milprintable;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.uipropertychangelistener;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;

/**
 * Listens to its invoice's events so it can repaint, and supplies print data by handing the list
 * to the model.
 */
class milpaytotalstablepanel extends iiipanel implements iiieventlistener, milprintable {

	private static milstring m_String = milstring.getInstance();

	/**
	 * Created by the first runWizard call and reused afterwards; clearData resets its values on
	 * each run, while the last money format is kept.
	 */
	private totalsWizard m_Wizard;
	private milpaytotalstable m_Table;
	private milpaytotalstablemodel m_TableModel;
	private Invoice m_Invoice;
	
	/**
	 * True while totalsOK is running, so a second call, for example from a stopped edit and a
	 * double-click together, returns at once instead of opening a second dialog.
	 */
	private boolean m_bShowingOK = false;

/**
 * Multi-step dialog with one amount field per step; the outer runWizard fills the fields, shows
 * the dialog and reads the fields back.
 */
class totalsWizard extends iiiwizardpanel
{
	private SierraAmountField m_iShippingField;
	private SierraAmountField m_iServicechgField;
	private SierraAmountField m_iTaxField;
	private SierraAmountField m_iTotalField;
	private iiipanel m_iShippingPanel;
	private iiipanel m_iServicechgPanel;
	private iiipanel m_iTaxPanel;
	private iiipanel m_iTotalPanel;
	private Frame m_Parent;
	private money m_iSubTotal;
	private moneyfmt	m_iMoneyFmt;
	private boolean m_ibIsTaxUsed;

	/**
	 * Builds the same label-plus-field panel for all four amounts: the web skin gets a text amount
	 * field with a fixed 50 by 20 preferred size, the other skin a plain amountfield. Each field
	 * accepts negative values and reports keys to the wizard.
	 */
	public totalsWizard()
	{
		boolean isWebSkin = AppContext.isWebSkin();
		if (!isWebSkin) {
		    m_iShippingField = new amountfield();
		} else {
		    m_iShippingField = new SWTextAmountField3(4);
		    m_iShippingField.asComponent().setPreferredSize(new Dimension(50,20));
		}
		m_iShippingField.asComponent().addKeyListener(this);
		m_iShippingPanel = new iiipanel(true);
		m_iShippingPanel.add(computil.getJLabel("Shipping"));
		m_iShippingField.allowNegativeValues();
		m_iShippingPanel.add(m_iShippingField.asComponent());

		if (!isWebSkin) {
		    m_iServicechgField = new amountfield();
		} else {
		    m_iServicechgField = new SWTextAmountField3(4);
		    m_iServicechgField.asComponent().setPreferredSize(new Dimension(50,20));
		}
		m_iServicechgField.asComponent().addKeyListener(this);
		m_iServicechgPanel = new iiipanel(true);
		m_iServicechgPanel.add(computil.getJLabel("Service Charge"));
		m_iServicechgField.allowNegativeValues();
		m_iServicechgPanel.add(m_iServicechgField.asComponent());

		if (!isWebSkin) {
		    m_iTaxField = new amountfield();
		} else {
		    m_iTaxField = new SWTextAmountField3(4);
		    m_iTaxField.asComponent().setPreferredSize(new Dimension(50,20));
		}
		m_iTaxField.asComponent().addKeyListener(this);
		m_iTaxPanel = new iiipanel(true);
		m_iTaxPanel.add(computil.getJLabel("Tax"));
		m_iTaxField.allowNegativeValues();
		m_iTaxPanel.add(m_iTaxField.asComponent());

		if (!isWebSkin) {
		    m_iTotalField = new amountfield();
		} else {
		    m_iTotalField = new SWTextAmountField3(4);
		    m_iTotalField.asComponent().setPreferredSize(new Dimension(50,20));
		}
		m_iTotalField.asComponent().addKeyListener(this);
		m_iTotalPanel = new iiipanel(true);
		m_iTotalPanel.add(computil.getJLabel("Total"));
		m_iTotalField.allowNegativeValues();
		m_iTotalPanel.add(m_iTotalField.asComponent());
	}
	
	public void setParent(Frame parent)
	{
		m_Parent = parent;
	}
	
	/**
	 * The steps are shipping, service charge, optional tax and total. Tax is added only when tax
	 * is used and the model does not keep tax per line, so there are three or four panels.
	 */
	public void runWizard()
	{
		Vector wizardPanels = new Vector(4);

		wizardPanels.addElement(m_iShippingPanel);
		wizardPanels.addElement(m_iServicechgPanel);
		if(m_ibIsTaxUsed && !milpaytotalstablepanel.this.m_TableModel.isLineLevelTax()) {
			wizardPanels.addElement(m_iTaxPanel);
		}
		wizardPanels.addElement(m_iTotalPanel);
		setPanels(wizardPanels);

		// With no parent set, the application's main frame owns the dialog.
		Frame parent = m_Parent;
		if(parent == null)
			parent = AppContext.getAppContext().getMainPanel().m_Frame;
		
		iiidialog optionsWizard = new iiidialog(this, parent, "Totals", true);
		setFrame(optionsWizard);

		pack();
		optionsWizard.addKeyListener(this);
		// Fixes the dialog at 500 by 150 pixels before it is placed relative to the wizard.
		optionsWizard.setBounds(new Rectangle(500, 150));
		optionsWizard.setLocationRelativeTo(this);
		optionsWizard.getRootPane().setDefaultButton(getDefaultButton());
		
		// The dialog is modal, so this call blocks until the user finishes or closes the wizard;
		// the cleanup below runs only afterwards.
		optionsWizard.setVisible(true);
		
		//---------------------------------------
		// Clean up after oneself.
		//---------------------------------------
		optionsWizard.removeKeyListener(this);
		optionsWizard = null;
		// Clearing the parent makes each run use the parent set just before it, or else the main
		// frame.
		m_Parent = null;
		setFrame(null);
	}
	
	/**
	 * Resets every field, including tax when its step is hidden, before the outer runWizard loads
	 * the invoice's amounts.
	 */
	public void clearData()
	{
		m_iShippingField.setText("0");
		m_iServicechgField.setText("0");
		m_iTaxField.setText("0");
		m_iTotalField.setText("0");
	}
	
	public money getShippingAmount()
	{
		return m_iShippingField.getAmount();
	}
	
	public money getServiceAmount()
	{
		return m_iServicechgField.getAmount();
	}
	
	public money getTaxAmount()
	{
		return m_iTaxField.getAmount();
	}
	
	public money getTotalAmount()
	{
		return m_iTotalField.getAmount();
	}

	public void setTotalAmount(money m)
	{
		m_iTotalField.setAmount(m);
	}

	public void setServiceAmount(money m)
	{
		m_iServicechgField.setAmount(m);
	}

	public void setTaxAmount(money m)
	{
		m_iTaxField.setAmount(m);
	}

	public void setShippingAmount(money m)
	{
		m_iShippingField.setAmount(m);
	}

	public void setIsTaxUsed(boolean bIsTaxUsed)
	{
		m_ibIsTaxUsed = bIsTaxUsed;
	}
	
	public boolean isTaxUsed()
	{
		return m_ibIsTaxUsed;
	}
	
	public void setSubTotal(money subTotal)
	{
		m_iSubTotal = subTotal;
	}
	
	public money getSubTotal()
	{
		return m_iSubTotal;
	}
	
	/**
	 * Sets the moneyfmt used by all amount fields of the wizard.
	 * A null format is ignored.
	 * @param newFormat The newly desired moneyfmt
	 */
	public void setMoneyFormat(moneyfmt newFormat)
	{
		if (newFormat != null)
		{
			m_iMoneyFmt = newFormat;
			m_iShippingField.setMoneyFmt(m_iMoneyFmt);
			m_iServicechgField.setMoneyFmt(m_iMoneyFmt);
			m_iTaxField.setMoneyFmt(m_iMoneyFmt);
			m_iTotalField.setMoneyFmt(m_iMoneyFmt);
		}
	}

	/**
	 * Falls back to the local format when setMoneyFormat has never received a non-null value.
	 */
	public moneyfmt getMoneyFormat()
	{
		if (m_iMoneyFmt == null)
		{
			return moneyfmt.getLocalFormat();
		}
		return m_iMoneyFmt;
	}
	
	/**
	 * The outer runWizard calls this before showing the modal dialog, which blocks its thread. A
	 * separate thread therefore waits 500 ms and then focuses the shipping field, the first step,
	 * once the dialog is up. An interrupt only ends the wait early.
	 */
	public void requestFocus()
	{
		final int nSleepTime = 500;
		Runnable r = new Runnable() {
			public void run() {
				try {
					iiithread.sleep(nSleepTime);
				} catch (InterruptedException exc) {
				}
				m_iShippingField.asComponent().requestFocus();
			}
		};
		new iiithread(r, "runwizard").start();
	}
}

/**
 * Grid of totals: column 3 holds amounts as amountdata, columns 0, 2 and 4 hold borderless text,
 * and the last row is the invoice total. Editability comes from the outer model.
 */
class milpaytotalstable extends editable {
    
    private AmountCellEditor m_CellEditor;

	/**
	 * Cells, selection and grid lines all take the panel's background, so only the bordered amount
	 * cells stand out. Every amountdata cell is edited with the one AmountCellEditor.
	 */
	public milpaytotalstable(milpaytotalstablemodel m, Color Backgd){
		super(m);
		setBackground(Backgd);
		setSelectionBackground(Backgd);
		setIntercellSpacing(new Dimension(2, 2));
		setGridColor( Backgd);
		getColumnModel().setColumnMargin(20);
		setRowHeight(20);
		setCellSelectionEnabled(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		enableThisTooltips(true);
		
		m_CellEditor = new AmountCellEditor();
		setDefaultEditor(amountdata.class, m_CellEditor);
	}
	
	public AmountCellEditor getAmountCellEditor() {
	    return m_CellEditor;
	}
	
	/**
	 * Forces the table to redraw itself
	 */
	public void tableChanged()
	{
		milpaytotalstablepanel.this.m_TableModel.fireTableDataChanged();
	}
	
	/**
	 * Cancels any edit in progress before clearing, so the editor's pending value is dropped
	 * rather than written into the emptied model.
	 */
	public void clearTable()
	{
		if(isEditing())
		    editingCanceled(new ChangeEvent(this));

		milpaytotalstablepanel.this.m_TableModel.clear();
		tableChanged();
	}
	private boolean isColEditable(int col)
	{
		return milpaytotalstablepanel.this.m_TableModel.isColEditable( col);
	}
	public boolean isEditable(int nRow, int nColumn){
		return milpaytotalstablepanel.this.m_TableModel.isCellEditable(nRow,nColumn);
	}
	/**
	 * Follows the invoice's list price setting; when it is true, runWizard also reads the list
	 * price subtotal from row 1.
	 */
	public boolean getEnterListPrice(){
		return (milpaytotalstablepanel.this.m_Invoice.UseListPrice());
	}
	
	public void setSubtotal(String sSubtotal)
	{	
		// The text is turned into money by the money constructor and stored in row 0.
		setSubtotal( new money(sSubtotal));
	}
	public void setSubtotal(money subtotal)
	{
		// Row 0, column 3 holds the subtotal, tagged with the invoice's currency.
		getModel().setValueAt(new amountdata( milpaytotalstablepanel.this.m_Invoice.getCurrency(), subtotal), 0, 3);
		tableChanged();
	}
	public void setListPriceSubtotal(money ListPriceSubtotal)
	{	getModel().setValueAt(new amountdata( milpaytotalstablepanel.this.m_Invoice.getCurrency(), ListPriceSubtotal), 1, 3);
		tableChanged();
	}

	/**
	 * Columns 1 and 3 get the amount renderer with colour and borders, and columns 0, 2 and 4 get
	 * the borderless text renderer; getColumn throws unless five columns already exist when this
	 * runs.
	 */
	protected void createDefaultRenderers() {
		super.createDefaultRenderers();
		
		getColumnModel().getColumn(4).setCellRenderer( new focusCellRenderer());
		getColumnModel().getColumn(2).setCellRenderer( new focusCellRenderer());
		getColumnModel().getColumn(0).setCellRenderer( new focusCellRenderer());
		
		getColumnModel().getColumn(3).setCellRenderer( new DataCellRenderer());
		getColumnModel().getColumn(1).setCellRenderer( new DataCellRenderer());
	}
	
	/**
	 * No tooltip component is made while tooltips are turned off globally.
	 */
	public JToolTip createToolTip() {
		if (BasicTable.areTooltipsEnabled() == false) return null;
		JToolTip tip = new JToolTip();
		tip.setComponent(this);
		return tip;
	}
	
	/**
	 * Only the cell at row 3, column 2 has a tooltip, reminding the user to key a minus sign for a
	 * discount; this table's own tooltips must also be enabled.
	 */
	public String getToolTipText(MouseEvent e){
		if (BasicTable.areTooltipsEnabled() == false) return null;
		Object obj = e.getSource();
		if (obj == milpaytotalstablepanel.this.m_Table) {
			int row = milpaytotalstablepanel.this.m_Table.rowAtPoint(e.getPoint());
			if (thisTooltipsEnabled() && row == 3){
				int column = milpaytotalstablepanel.this.m_Table.columnAtPoint(e.getPoint());
				if (column == 2){
					milstring mStrings = milstring.getInstance();
					return mStrings.getString( "Key minus sign if discount");
				}
			}
		}
		return null;
	}

	// When editing of the last row (the total) stops, the totals are checked afterwards.
	public void editingStopped(ChangeEvent e) {
		getEditingColumn();
		// The editing row is read before super.editingStopped, because ending the edit resets it
		// to -1.
		int selectedRow = getEditingRow();
		// For the last row the value is committed first and totalsOK is queued, so the check sees
		// the new total; other rows stop editing normally.
		if (selectedRow + 1 == getRowCount()) {
			super.editingStopped(new ChangeEvent(this));
			// invokeLater lets the commit and repaint finish before the totals dialog opens.
			SwingUtilities.invokeLater(new HandleTotalEditingDone());
		} else {
			super.editingStopped(e);
		}
	}

	/**
	 * Right-aligned renderer for amount columns 1 and 3; one instance is reused for every cell it
	 * draws.
	 */
	private class DataCellRenderer extends SierraDefaultTableCellRenderer{
		private Border noBorder;
		public DataCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
			noBorder = new EmptyBorder(1, 1, 1,1);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
		                                               boolean isSelected, boolean hasFocus,
		                                               int row, int column) {
	            setFont( table.getFont());
	            
	            // amountdata is shown through its toString, and that text decides the colour
	            // below.
	            if (value instanceof amountdata) {
	                amountdata amt = (amountdata) value;
	                value = amt.toString();
	            }
	            
	            setValue(value);
	            
	            // A minus sign anywhere in the text paints it red, otherwise black; a null value
	            // keeps the colour left by the previous cell.
	            if (value != null) {
	                if (((String)value).indexOf("-",0) != -1)
	                    setForeground( new Color( 255, 0 , 0));
	                else
	                    setForeground( new Color( 0, 0 , 0));
	            }
	            // Column 1 is borderless, and outside rows 4 and 5 its text takes the table's
	            // background colour, which hides it.
	            if (column == 1) {
		            setBorder( noBorder);
		            if (row != 4 && row != 5) {
		            	setForeground( table.getBackground());
		            }
	            }
	            else {
		            // Selected cells in editable columns get the focus highlight border, and all
		            // others get a plain black frame.
		            if (isSelected && ((milpaytotalstable)table).isColEditable(column)) {
		                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		            } else {
		                setBorder(LineBorder.createBlackLineBorder());
		            }
		            // Read-only cells blend into the table, and the table's selection colour is
		            // set to match so selecting them shows no change; editable cells are white.
		            if (!((milpaytotalstable)table).isEditable(row, column)) {
		                setBackground(table.getBackground());
		                milpaytotalstable.this.setSelectionBackground(table.getBackground());
		            } else {
		                setBackground(new Color(255,255,255));
		            }
	            }
	            return this;
	}
	}
	
	/**
	 * Text renderer for columns 0, 2 and 4, with a blank one-pixel border.
	 */
	private class focusCellRenderer extends SierraDefaultTableCellRenderer {
		private Border noBorder = new EmptyBorder(1, 1, 1, 1);

		public focusCellRenderer() {}
		public Component getTableCellRendererComponent(JTable table, Object value,
		                                               boolean isSelected, boolean hasFocus,
		                                               int row, int column) {
		           
		    setFont( table.getFont());
		    setBorder( noBorder);
		    
		    setValue(value);
		    
		    Color back = getBackground();
		            
		    // When its background equals that of an opaque table, the renderer turns transparent
		    // and lets the table paint; otherwise it paints its own background.
		    boolean colorMatch = (back != null) && (back.equals(table.getBackground())) && table.isOpaque();
		    
		    setOpaque(!colorMatch);
		    
		    return this;
		}
	}

	/**
	 * Inline editor for amountdata cells. The field takes the cell's currency, so the value
	 * written back carries that currency.
	 */
	private class AmountCellEditor extends abstractcelleditor {
	    
	    private SierraAmountField m_amtfld;
	    private boolean m_bEditing = false;

	    public AmountCellEditor() {
	        if (AppContext.isWebSkin()) {
	            m_amtfld = new SWTextAmountField3(4);
	        } else {
		        m_amtfld = new amountfield();
		        ((amountfield)m_amtfld).setManagingFocus(true);	            
	        }
	        m_amtfld.allowNegativeValues();
	        m_amtfld.asComponent().addKeyListener(this);
	    }
	    
	    public SierraAmountField getAmountField() {
	        return m_amtfld;
	    }
	    
	    public Component getTableCellEditorComponent(JTable table, Object value,
		                                             boolean isSelected, int row, int column) {
			m_bEditing = true;
			// The value must be amountdata, because it is cast without a check; the field's
			// currency is set before its amount.
			amountdata data = (amountdata)value;
			m_amtfld.setCurrency(((amountdata)value).getCurrency());
			m_amtfld.setAmount(((amountdata)value).getForeignAmount());
			return m_amtfld.asComponent();
	    }
	    
	    public Object getCellEditorValue() {
	        // Returns a new amountdata built from the field's amount and currency instead of
	        // changing the cell's old object.
	        money moneyHere = new money(m_amtfld.getAmount());
	        currency currencyHere = m_amtfld.getCurrency();
	        return new amountdata(currencyHere, moneyHere);
	    }
	    
	    public void fireEditingStopped(javax.swing.event.ChangeEvent cEvent) {
	        m_bEditing = false;
	        super.fireEditingStopped( cEvent);
	    }
	    
	    public void fireEditingCanceled() {
	        super.fireEditingCanceled();
	    }
	}

	/**
	 * Queued by editingStopped to run the totals check on the event thread after an edit of the
	 * total row is committed.
	 */
	protected class HandleTotalEditingDone implements Runnable {
		public void run() {
			milpaytotalstablepanel.this.totalsOK();
		}
	}
}

	/**********************************************************************/
	// milpaytotalstablepanel - constructor
	/**********************************************************************/
	public milpaytotalstablepanel() {
		super();

		// The has_salestax flag, false by default, decides whether the model uses sales tax, and
		// through that whether the wizard offers a tax step.
		boolean hasSalesTax = EOFactory.getEOBoolean("has_salestax", false);
		
		m_TableModel = new milpaytotalstablemodel();
		m_TableModel.setUseSalesTax(hasSalesTax);
		m_Table = new milpaytotalstable(m_TableModel, getBackground());

		m_Table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object obj = e.getSource();
				if (obj == m_Table) {
					int row = m_Table.rowAtPoint(e.getPoint());
					int column = m_Table.columnAtPoint(e.getPoint());
					// Only double-clicks on editable cells act. The total row, row 5, runs the
					// totals check later on the event thread, and any other row opens the edit
					// dialog for that cell's value.
					if (m_Table.isEditable(row, column) && e.getClickCount() == 2) {
						if (row == 5) { // the total row
						    SwingUtilities.invokeLater(new Runnable() {
						        public void run() {
								    totalsOK();
						        }
						    });
						} else {
							doEdit((amountdata)m_TableModel
									.getValueAt(row, column),row);
						}
					}
				}
			}
		});
		// Lays out the table and registers a UIManager listener; each further call to pack
		// registers one more.
		pack();
	}

	public void setTableEditable(boolean bIsEditable) {
		m_TableModel.setEditable(bIsEditable);
	}
	/**********************************************************************/
	// pack
	/**********************************************************************/
	public void pack(){
		setLayout(new BorderLayout());
		setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0));
		add(m_Table, BorderLayout.CENTER);

		// The listener holding this panel is told of UIManager property changes, such as a new
		// look and feel.
		UIManager.addPropertyChangeListener( new uipropertychangelistener( this));
	}

	/**********************************************************************/
	// setInvoice
	/**********************************************************************/
	public void setInvoice(Invoice invoice) {

		// The listener moves from the old invoice to the new one, so a replaced invoice's events
		// no longer reach this panel; a null invoice only detaches.
		if(m_Invoice != null)
			m_Invoice.removeiiieventlistener( this);

		m_Invoice = invoice;

		if(m_Invoice != null) {
			m_Invoice.addiiieventlistener( this);
		}
		m_TableModel.setInvoice(invoice);
	}

	public void refresh(){
		repaint();
	}

	/**********************************************************************/
	// doEdit - called to popup editing dialog for the given row
	/**********************************************************************/
	private boolean doEdit(amountdata value, int row){
		//
		// set up panel with editable information
		//
	    SierraAmountField AmtField;
	    // A fresh amount field is built for each dialog, chosen by skin as elsewhere and preset to
	    // the cell's currency and amount.
	    if (AppContext.isWebSkin()) {
	        AmtField = new SWTextAmountField3( 4);
	    } else { 
	        AmtField = new amountfield();
	    }
	    AmtField.allowNegativeValues();
		AmtField.setCurrency( value.getCurrency());
		AmtField.setAmount(value.getForeignAmount());

		JPanel editPanel = new JPanel(new GridBagLayout(), true);
		editPanel.add(computil.getJLabel(
			"Amount"),
			new iiigbc(0,1,1,1,0,0,
		        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,3,3), 0,0));
		editPanel.add(AmtField.asComponent(),
			new iiigbc(1,1,1,1,0,0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,3,3,0), 0,0));
		milmsgbox m_MsgBox  = new milmsgbox("Edit Data", milmsgbox.PLAIN_DIALOG);
		
		m_MsgBox.addObjElement(editPanel);
		m_MsgBox.addOptButton(computil.m_String.getString("OK"));
		m_MsgBox.addOptButton(computil.m_String.getString("Cancel"));
		
		m_MsgBox.setInitFocusElement(AmtField.asComponent());
		// showDialog blocks until a button is chosen and returns its index in order of adding: 0
		// is OK, 1 is Cancel.
		Integer result = (Integer)m_MsgBox.showDialog(this);
		editPanel.removeAll();
		m_MsgBox = null;
		// On OK the cell's amountdata object is changed in place and written to column 3 of that
		// row, whichever column was clicked. Editing then moves to column 3 of the next row,
		// except after total row 5. Returns true only on OK.
		if(result.intValue() == 0) {
			money fieldAmount = AmtField.getAmount();
			value.setForeignAmount( fieldAmount);
			m_TableModel.setValueAt(value, row, 3);
			m_Table.tableChanged();
			if (row != 5)
				m_Table.editCellAt(row + 1, 3);
			return true;
		}
		return false;
	}

	/**********************************************************************/
	// setBounds
	/**********************************************************************/
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Reads back the bounds just set, so the column limits follow the new size.
		Rectangle rect = getBounds();
		double boundsWidth = rect.getWidth();
		// Column limits are fixed shares of the width that add up to 100%. At 600 pixels they are
		// 102, 78, 156, 102 and 162; casting drops fractions.
		m_Table.getColumnModel().getColumn(0).setMaxWidth((int)(boundsWidth *.17));
		m_Table.getColumnModel().getColumn(1).setMaxWidth((int)(boundsWidth *.13));
		m_Table.getColumnModel().getColumn(2).setMaxWidth((int)(boundsWidth *.26));
		m_Table.getColumnModel().getColumn(3).setMaxWidth((int)(boundsWidth *.17));
		m_Table.getColumnModel().getColumn(4).setMaxWidth((int)(boundsWidth *.27));
	}
	/**********************************************************************
	 * getTable
	 **********************************************************************/
	public milpaytotalstable getTable() {
		return m_Table;
	}
	/********************************************************************/
	// tableChanged
	/********************************************************************/
	public void tableChanged() {
		m_TableModel.fireTableDataChanged();
	}
/**
 * requestFocus
 */
public void requestFocus()
{
  
    // Unless column 3 is selected, editing starts at row 2 of the amount column; otherwise the
    // table only takes focus.
    if( m_Table.getSelectedColumn() != 3 )
    {
         m_Table.editCellAt( 2,3) ;
    }
    else
    {
        m_Table.requestFocus() ;
    }
    
    } // end of milpaytotalstablepanel.requestFocus

public void stopEditing()
{
	if( m_Table.isEditing() )
	{
		m_Table.stopCellEditing();
	}
}
	
	public boolean totalsOK() {
	    
	    // The flag is tested and set under this panel's lock, so a call that arrives while the
	    // dialog is open returns true at once.
	    synchronized( this) {
	        if( m_bShowingOK)
	            return true;
	        
	        m_bShowingOK = true;
	    }
	    
	    // Commits any pending edit first, so the difference below includes it.
	    if( m_Table.isEditing())
	        m_Table.stopCellEditing();
	    
		boolean result = true;
		amountdata difference = m_Invoice.getTotalDiff();
		// A zero difference means the entered total matches and nothing is shown; otherwise the
		// dialog lists the running total and the difference.
		if (difference.getForeignAmount().valueOf() != 0) {
			milmsgbox editor = new milmsgbox(m_String.getString("Stop"), milmsgbox.YESORNO_DIALOG);
			editor.addMessage(m_String.getString(milpaytotalstablemodel.m_sSumMessage) + m_Invoice.getRunningTotal().toForeignString());
			editor.addMessage(m_String.getString(milpaytotalstablemodel.m_sTotalMessage) + difference.toForeignString());
			editor.changeOptButton(computil.getJButton("&Use computed total"), 0);
			editor.changeOptButton(computil.getJButton("&Edit invoice"), 1);
			Integer dialogResult = (Integer) editor.showDialog(this);
			// Button 0 writes the invoice's running total, in the invoice's currency, into the
			// total cell at row 5, column 3. Any other answer, including the edit choice, makes
			// the result false.
			if (dialogResult.intValue() == 0) {
				amountdata data = new amountdata(m_Invoice.getCurrency(), m_Invoice.getRunningTotal().getForeignAmount());
				m_TableModel.setValueAt(data, 5 /*row*/, 3 /*col*/);
				m_Table.tableChanged();
			}
			else if (dialogResult.intValue() == 1) {
					result = false;
			}
			else
				result = false;
			// Whatever the answer, editing then moves to the next editable cell after row 0,
			// column 3.
			m_Table.traverseNextEditable(0, 3);
		}
		// Only this path clears the flag, once the dialog has closed, so later checks can run
		// again.
		m_bShowingOK = false;   
		return result;
	}

public boolean runWizard()
{
	// Needs an invoice: its currency's format goes to the wizard fields, and the subtotal is read
	// from row 0, column 3.
	moneyfmt currFormat = m_Invoice.getCurrency().getMoneyFmt();
	
	money subtotal =
	    ((amountdata)m_TableModel.getValueAt(0, 3)).getForeignAmount();
	long listSubtotal=0;

	if ( m_Invoice.UseListPrice()) {
	    listSubtotal = ((amountdata)m_TableModel.getValueAt(1, 3)).getForeignAmount().valueOf();
	}
	if(m_Wizard == null)
		m_Wizard = new totalsWizard();

	m_Wizard.setSubTotal(subtotal);
	m_Wizard.setMoneyFormat(currFormat);
	m_Wizard.setIsTaxUsed(m_TableModel.getUseSalesTax());
	
	// Fields are cleared and then filled from the invoice; the service charge step shows the
	// invoice's discount.
	m_Wizard.clearData();
	m_Wizard.setTotalAmount(m_Invoice.getTotal().getAmount());
	m_Wizard.setShippingAmount(m_Invoice.getShipping().getAmount());
	m_Wizard.setServiceAmount(m_Invoice.getDiscount().getAmount());
	m_Wizard.setTaxAmount(m_Invoice.getTax().getAmount());
	// Starts the delayed focus thread before the modal run blocks this thread.
	m_Wizard.requestFocus();
	
	m_Wizard.setParent(getTopLevelFrame());
	m_Wizard.runWizard();
	// Only a completed wizard writes back total, shipping, tax and, from the service charge field,
	// the discount, then moves to the total cell. Otherwise editing resumes at row 2, column 3 and
	// false is returned.
	if(m_Wizard.wasCompleted())
	{
		m_Invoice.setTotal(m_Wizard.getTotalAmount());
		m_Invoice.setShipping(m_Wizard.getShippingAmount());
		m_Invoice.setTax(m_Wizard.getTaxAmount());
		m_Invoice.setDiscount(m_Wizard.getServiceAmount());
		m_Table.traverseTo( 5, 3);
		return true;
	}
	else
	{
		m_Table.editCellAt( 2, 3) ;
		return false;
	}
} // end of milpaytotalstablepanel.runWizard

	/**********************************************************************/
	// processiiievent
	/**********************************************************************/
	public void processiiievent(iiievent e) {
		// Only events with id 102 whose source is an Invoice cause a repaint.
		if(e.getSource() instanceof Invoice) {
			if(e.getId() == 102) { 
				this.repaint();
			}
		}
	}
	
		public void addPrintData(List printData){
			// Does nothing when there is no model; otherwise the model appends its print data to
			// the list.
			if (m_TableModel == null) return;
				m_TableModel.addPrintData(printData);
	}
	
		protected void fireMilPayEvent(milpayevent e) {
	        // listenerList stores class and listener in pairs, so the loop steps back two at a
	        // time from the last pair. It calls milpayAction on each milpaylistener, the last
	        // added first.
	        Object[] listeners = listenerList.getListenerList();
	        for (int i = listeners.length-2; i>=0; i-=2) {
	            if (listeners[i]==milpaylistener.class) {
	                ((milpaylistener)listeners[i+1]).milpayAction(e);
                }
            }
        }
	    
	    public void addMilPayListener(milpaylistener l) {
	        listenerList.add(milpaylistener.class,l);
	    }
	    
	    public void removeMilPayListener(milpaylistener l) {
	        listenerList.remove(milpaylistener.class,l);
	    }
} // end of milpaytotalstablepanel
