package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.core.PopModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Class that creates a panel to display fund information.
 * It can be used to add new funds and edit existing funds.
 * All information on the panel is kept in a miltablemodel
 * that contains a row of fund information for each fund and
 * a column for each piece of information about that fund.
 *
 */
public class funddetailpanel extends iiipanel implements ActionListener,KeyListener{

	private static final int NUM_FIELDS = 24;				// if we add a new field change this value.
    private static final int NUM_SHORT_FIELDS = 20;         //if MIL makes changes to the Fbal table, these values
    private static final int NUM_LONG_FIELDS = 0;           //should be changed, and the if statements that add
    private static final int NUM_SHORT_FIELD_ROWS = 8;      //these fields into the panel may also have to be changed.
	private static final int NUM_SHORT_FIELD_COLS = 2;
    /**
     * These indexes are derived from NUM_SHORT_FIELDS, so changing it moves them too: 20 gives 19,
     * 20 and 21.
     */
    private static final int FUNDNAMEINDEX = NUM_SHORT_FIELDS -1;
    private static final int NOTE1INDEX = NUM_SHORT_FIELDS;
    private static final int NOTE2INDEX= NUM_SHORT_FIELDS+1;

	private JTextField[]			m_FundData;		        // array of textfield, one for each field of the described fund
	private JTextField[]			m_FundDataLabel;		// array of labels for the textfields
	private JButton					m_EditFund;				// button to edit this fund
	private JButton					m_CancelEditFund;		// button to cancel editing -- if changes were made verify they want to quit editing
	private JButton					m_DoneEditFund;			// button to 'save' changes
	private Hashtable				m_FundHash;				// hash for looking up funds. Key is a name, returns an int, which is the row in the miltablemodel
	private miltablemodel			m_FundModel;			// model that holds the information about all the funds


	private boolean                 m_bDataChanged = false;	// boolean to indicate whether data in any of the fields has changed
	private boolean                 m_bPacked = false;		// boolean that indicates whether pack() had been called on this panel.
	public static milstring 		m_String = milstring.getInstance();
	private String					m_sLastFund = null;		// the name of the last fund that was viewed.
	private milproto				m_Milproto = null;		// connection to mil
	
	/**
	 * The panel starts in edit mode. Only setNewFundData switches it to new-fund mode.
	 */
	private int						m_nPanelMode = EDIT_FUND_MODE;	// whether we are adding new funds or editing existing funds.

	private static final int		NEW_FUND_MODE = 1;
	private static final int		EDIT_FUND_MODE = 26;
	
	private Vector					m_ListenerList;				// a list of HierEventListeners.

	/**
	 * Next free grid row in the left and right short-field columns. Each add moves its counter
	 * down by one row.
	 */
	private int						m_nLeftColIndex = 0;
	private int						m_nRightColIndex = 0;
	
	
    /**  
     *  Constructor. Note that there is no connectivity here. A call to startPanel
     *  must be made to pack the panel with it's data. The reason for not building things in the constructor
     *  is that the parent of this class may want to set it's miltablemodel before the funddetailpanel
     *  does anything itself.
     */
	public funddetailpanel() {
		super();
		
		m_ListenerList = new Vector();
	}
	
	/**
	 * Set's the internal hash to build fast indexes.
	 * @param hash
	 */
	public void setFundHash(Hashtable hash){
		m_FundHash = hash;
	}
	
	/**
	 * Can be used to set the model that holds the data for ALL the funds. This
	 * is a way to set the fund data without this class having to go to mil to get the data if
	 * it already exists.
	 * @param model
	 */
	public void setFundModel(miltablemodel model){
		m_FundModel = model;
	}
	
	/**
	 * Build the fund data hash and pack this panel. The pack set's up all the components on
	 * this panel.
	 */
	public void startPanel(){
		
		// pack() adds components to the panel, so it must run only once. A second run would add
		// every field again and continue the left and right row counters.
		if (! m_bPacked) {
			pack();
			m_bPacked = true;
		}
	}

	private void addShortFieldElement(int nIndex){
        // Subfund and code1 to code3 fields go to grid columns 2 and 3, everything else to columns
        // 0 and 1. Each side keeps its own row counter, so the two sides fill downward
        // independently.
        if((!m_FundModel.getColumnType(nIndex).equals("subfund1")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund2")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund3")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund4")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund5")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund6")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund7")) &&
                (!m_FundModel.getColumnType(nIndex).equals("code1")) &&
                (!m_FundModel.getColumnType(nIndex).equals("code2")) &&
                (!m_FundModel.getColumnType(nIndex).equals("code3"))){
            addToLeftColumn(nIndex);
        }
        else{
            addToRightColumn(nIndex);
        }
    }

    /**
     * nSubFund is a zero-based index into the fixcodes model named by the subfund tag. When no tag
     * is configured the label is null, and an index past the model's size gives an empty label.
     */
    private String getSubFundName(int nSubFund){
        String sVal = EOFactory.getFixfldForSubfundTag();
        if (sVal==null || sVal.equals("")) return null;

		PopModel model = fixcodes.getInstance().getModel(sVal);
		if (model == null) {
            System.out.println("fixcodes model for " + sVal + " is null");
            return null;
        }
        if(nSubFund>= model.size()){
            return "";
        }
        return model.getEntry(nSubFund).getDescription();
    }
    
    /**
     * The label goes in grid column 0 and its field in column 1, on the next free left row.
     */
    private void addToLeftColumn(int nIndex){
        this.add(m_FundDataLabel[nIndex],new iiigbc(0,m_nLeftColIndex,1,1,1.0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL ,new Insets( 2,2,2,2), 0,0));
        this.add(m_FundData[nIndex],new iiigbc(1,m_nLeftColIndex,1,1,1.0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2), 0,0));
        m_nLeftColIndex++;
    }

    /**
     * The label goes in grid column 2 and its field in column 3, on the next free right row.
     */
    private void addToRightColumn(int nIndex){
        this.add(m_FundDataLabel[nIndex],new iiigbc(2,m_nRightColIndex,1,1,1.0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2), 0,0));
        this.add(m_FundData[nIndex],new iiigbc(3,m_nRightColIndex,1,1,1.0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2), 0,0));
        m_nRightColIndex++;
    }

    /**
     * Subfund columns show the fixcodes description for that subfund. Every other column shows its
     * column type as the label.
     */
    public void setDataLabel(int nIndex){
        if((!m_FundModel.getColumnType(nIndex).equals("subfund1")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund2")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund3")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund4")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund5")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund6")) &&
                (!m_FundModel.getColumnType(nIndex).equals("subfund7"))){
             m_FundDataLabel[nIndex].setText(m_FundModel.getColumnType(nIndex));
         }
        else{
            // The subfund number is the last character of the column type, so "subfund3" gives 3
            // and the label is taken from fixcodes entry 2, since entries are numbered from zero.
            // Only one digit is read, so this scheme covers subfund1 to subfund9.
            int nSubFund = Integer.parseInt(m_FundModel.getColumnType(nIndex).substring(m_FundModel.getColumnType(nIndex).length()-1));
           m_FundDataLabel[nIndex].setText(getSubFundName(nSubFund-1));
         }
    }
    
	/**
	 * Pack this panel up. Get the data for all fields, find out what type of field it
	 * is, create a new textfield of that form, and then arrange all the data on the panel
	 * using GridBagLayout.
	 */
	public void pack(){
			
		m_Milproto = milproto.getPermanentConnection();

		setLayout(new GridBagLayout());
		// Both arrays hold NUM_FIELDS slots, so the model may not have more than NUM_FIELDS (24)
		// columns. Slots past the column count stay null.
		m_FundData = new SierraJTextField[ NUM_FIELDS];
		m_FundDataLabel = new SierraJTextField[ NUM_FIELDS];

		m_EditFund = computil.getJButton("&Edit Fund");
		m_CancelEditFund = computil.getJButton("&Cancel Edit");
		m_DoneEditFund = computil.getJButton("&Save Changes");

		m_EditFund.addActionListener(this);
		m_CancelEditFund.addActionListener(this);
		m_DoneEditFund.addActionListener(this);

		m_CancelEditFund.setVisible(false);
		m_EditFund.setVisible(false);
		m_DoneEditFund.setVisible(false);

		// When no model was supplied through setFundModel, it is fetched from mil. That fetch also
		// replaces any hash given to setFundHash.
		if(m_FundModel==null){
			getFundData();
		}

		int nCount = 0;

		// Each field and label is stored at the index of its model column. Every other method
		// indexes m_FundData by model column, so this alignment must hold.
		for( int i=0; i< m_FundModel.getColumnCount();i++){

			m_FundModel.getColumnName(i);
			if((m_FundModel.getColumnType(i).equals("appro")) ||
                    (m_FundModel.getColumnType(i).equals("expend")) ||
                    (m_FundModel.getColumnType(i).equals("lien")) ||
                    (m_FundModel.getColumnType(i).equals("subfund1")) ||
                    (m_FundModel.getColumnType(i).equals("subfund2")) ||
                    (m_FundModel.getColumnType(i).equals("subfund3")) ||
                    (m_FundModel.getColumnType(i).equals("subfund4")) ||
                    (m_FundModel.getColumnType(i).equals("subfund5")) ||
                    (m_FundModel.getColumnType(i).equals("subfund6")) ||
                    (m_FundModel.getColumnType(i).equals("subfund7"))){
                m_FundData[i] = new amountfield();
                m_FundDataLabel[i] = new SierraJTextField(0);
                m_FundDataLabel[i].setName(m_FundModel.getColumnType(i));
                m_FundDataLabel[i].setEditable(false);
                m_FundDataLabel[i].setBackground(Color.white);
                setDataLabel(i);
                addShortFieldElement(i);
				// Every field starts hidden and read-only. setFundData or setNewFundData makes
				// them visible, and setFundEditable opens the editable subset.
				m_FundData[i].setVisible(false);
				m_FundData[i].setEditable(false);
				m_FundDataLabel[i].setVisible(false);
                nCount++;
            }
			else{
				if((m_FundModel.getColumnType(i).equals("note1")) ||
                        (m_FundModel.getColumnType(i).equals("note2")) ||
                        (m_FundModel.getColumnType(i).equals("descrip"))){


					if(m_FundModel.getColumnType(i).equals("descrip")){
						m_FundData[i] = new SierraJTextField(200);
						m_FundDataLabel[i] = new SierraJTextField(0);
						m_FundDataLabel[i].setEditable(false);
						m_FundDataLabel[i].setBackground(Color.white);
						
						// descrip, note1 and note2 take fixed rows 10, 11 and 12, and span 5 grid
						// columns so one wide field runs under both halves of the short-field
						// block.
						this.add(m_FundDataLabel[i], new iiigbc(0,10,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2) ,0,0));
						this.add(m_FundData[i], new iiigbc(1,10,5,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL ,new Insets( 2,2,2,2), 0,0));

						m_FundData[i].setVisible(false);
						m_FundData[i].setEditable(false);
						m_FundDataLabel[i].setVisible(false);
					}

					if(m_FundModel.getColumnType(i).equals("note1")){
						m_FundData[i] = new SierraJTextField(200);
						m_FundDataLabel[i] = new SierraJTextField(0);
						m_FundDataLabel[i].setEditable(false);
						m_FundDataLabel[i].setBackground(Color.white);
						
						this.add(m_FundDataLabel[i], new iiigbc(0,11,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2) ,0,0));
						m_FundData[i].setVisible(false);
						this.add(m_FundData[i], new iiigbc(1,11,5,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL ,new Insets( 2,2,2,2), 0,0));

						m_FundData[i].setEditable(false);
						m_FundDataLabel[i].setVisible(false);
					}

					if(m_FundModel.getColumnType(i).equals("note2")){
						m_FundData[i] = new SierraJTextField(200);
						m_FundDataLabel[i] = new SierraJTextField(0);
						m_FundDataLabel[i].setEditable(false);
						m_FundDataLabel[i].setBackground(Color.white);
						
						this.add(m_FundDataLabel[i], new iiigbc(0,12,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2) ,0,0));
						this.add(m_FundData[i], new iiigbc(1,12,5,1,1.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets( 2,2,2,2) ,0,0));

						m_FundData[i].setVisible(false);
						m_FundData[i].setEditable(false);
						m_FundDataLabel[i].setVisible(false);
					}
				}
				else{
					m_FundDataLabel[i] = new SierraJTextField(0);
					m_FundDataLabel[i].setName(m_FundModel.getColumnType(i));
					m_FundDataLabel[i].setEditable(false);
					m_FundDataLabel[i].setBackground(Color.white);

					m_FundData[i] = new SierraJTextField(0);
					addShortFieldElement(i);

					setDataLabel(i);
					m_FundData[i].setVisible(false);
					m_FundData[i].setEditable(false);
					m_FundDataLabel[i].setVisible(false);
					nCount++;
				}
			}
		}

		for( int i=0; i< m_FundModel.getColumnCount();i++){
			if (m_FundData[i] != null) m_FundData[i].addKeyListener(this);
		}

		//
		// Add the buttons to the panel. Constraints are x,y,width,height, weightx,weighty,anchor,fill
		//
		add(m_EditFund,new iiigbc(0,25,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
		add(m_DoneEditFund,new iiigbc(1,25,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
		add(m_CancelEditFund,new iiigbc(2,25,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));

		
	}


	/**
	 * Goes to mil and gets all the funds in the db. It takes the hashtable returned
	 * and builds a MilTableModel from it. When it is complete we have a hash table for fast look ups
	 * and a 'model' containing all the information.
	 */
	public void getFundData(){

		// The hash is rebuilt from scratch, so any hash set earlier is dropped.
		m_FundHash = new Hashtable();

		milproto.Request req = new milproto.Request("getfbalfile");

		// send this request to mil
		req.putAcctunit();

		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

		m_FundModel = new miltablemodel(ht); // figure out the meta data from the hashtable received

		// now get the row and column for each fund
		int nFundCol = m_FundModel.findColumn("code");
		if (nFundCol < 0) System.out.println("no fund column found. funddetailpanel::getFundData");
		for( int i=0; i< m_FundModel.getRowCount();i++){
			String sFund = (String) m_FundModel.getValueAt(i, nFundCol);
			// The key is the fund code exactly as stored. If two rows share a code, Hashtable.put
			// keeps the later row.
			m_FundHash.put(sFund, new Integer(i));
		}
	}

	/**
	 * Change the mode to edit mode. Lock all the funds and make only a subset
	 * of the data editable. This gives us some assurance that this process
	 * will be the only process that can see and edit funds.
	 */
	public void doEditFund(){

		m_nPanelMode = EDIT_FUND_MODE;
		m_bDataChanged = false;

		// The fields open before the lock is tried. If lockFunds fails, they are closed again and
		// the buttons are left as they were.
		setFundEditable(true);

		if ( ! milpayprotocol.getInstance().lockFunds()) {
			setFundEditable(false);
			return;
		}

		// Refreshing after the lock means the values shown are the ones read under the lock.
		refreshFundNodeData(); // get the latest fund node data

		m_CancelEditFund.setEnabled(true);
		m_DoneEditFund.setEnabled(true);
		m_EditFund.setEnabled(false);
	}

	/**
	 * Refreshes our m_FundModel from mil. The funds themselves should be locked
	 * but it is possible the information within the funds could change. This method
	 * goes to mil and gets the latest information.
	 */
	private void refreshFundNodeData() {
		// get the code for this fund -- use it to go to mil for the latest data
		int nFundCol = m_FundModel.findColumn("code");
		// The code text is read from the field at the code column's index, which relies on fields
		// and columns sharing indices.
		String sCode = m_FundData[nFundCol].getText();
		Hashtable ht = milpayprotocol.getInstance().getEverythingForOneFund(sCode);

		// now use the m_FundHash hashtable to get the index for our row to replace
		Integer index = (Integer) m_FundHash.get(sCode);
		if (index == null) {
			System.out.println("index for " + sCode + " is null");
			return;
		}
		int nRow = index.intValue();
		
		// now create the vector to pass to the m_FundModel.removeRow and insertRow methods.
		Vector v = new Vector();
		//
		// NOTE: the order for these fields matters. ALWAYS populate the vector with these fields if you change them
		//
		v.addElement(sCode); 
		v.addElement((String) ht.get("appropriation"));
		v.addElement((String) ht.get("expenditure"));
		v.addElement((String) ht.get("encumberence"));
        v.addElement((String) ht.get("subfund1"));
        v.addElement((String) ht.get("subfund2"));
        v.addElement((String) ht.get("subfund3"));
        v.addElement((String) ht.get("subfund4"));
        v.addElement((String) ht.get("subfund5"));
        v.addElement((String) ht.get("subfund6"));
        v.addElement((String) ht.get("subfund7"));
		v.addElement((String) ht.get("description"));
		v.addElement((String) ht.get("externalfund"));
		v.addElement((String) ht.get("code1"));
		v.addElement((String) ht.get("code2"));
		v.addElement((String) ht.get("code3"));
		v.addElement((String) ht.get("totorders"));
		v.addElement((String) ht.get("totpayments"));
		v.addElement((String) ht.get("discounts"));
		v.addElement((String) ht.get("ship"));
		v.addElement((String) ht.get("note1"));
		v.addElement((String) ht.get("note2"));
		 
		// The row is removed and reinserted at the same index, so every Integer stored in
		// m_FundHash still points at the right row.
		m_FundModel.removeRow(nRow);
		m_FundModel.insertRow(v,nRow);
		
		// put the new data up on the panel as well
		setFundData(sCode);
	}

	/**
	 * Finish the editing process by saving any changes to Mil
	 * and taking the panel out of edit mode.
	 */
	public void doDoneEditFund(){

		int nRow = -1;
		String sFundName = null;
		String sFundDesc = null;

		int nExtFund = -1;
		String sCode1 = null;
		String sCode2 = null;
		String sCode3 = null;
		// The -1 values are what editFbal receives for any of these columns the model does not
		// have.
		int nTotOrders = -1,nTotPayments = -1, nDiscount = -1, nShip = -1;
		String sNote1 = null, sNote2 = null;

		if(m_FundModel==null){
			getFundData();
		}

		// first get all the fields that are editable and verify their contents.
		for( int i=0; i< m_FundModel.getColumnCount();i++){

				m_FundModel.getColumnName(i);
                if(m_FundModel.getColumnType(i).equals("ext_fund")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						// Integer.valueOf rejects empty text and surrounding spaces, so a blank
						// numeric field stops the save. Each check returns before the model or mil
						// is touched.
						I = Integer.valueOf(sData);
						nExtFund = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("ext_fund bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("ext_fund is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
				if(m_FundModel.getColumnType(i).equals("code1")){
					sCode1 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code2")){
					sCode2 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code3")){
					sCode3 = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("tot_orders")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						I = Integer.valueOf(sData);
						nTotOrders = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("total orders bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("total orders is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
                if(m_FundModel.getColumnType(i).equals("tot_payments")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						I = Integer.valueOf(sData);
						nTotPayments = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("total payments bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("total payments is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
                if(m_FundModel.getColumnType(i).equals("discounts")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						I = Integer.valueOf(sData);
						nDiscount = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("discounts bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("discounts is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
                if(m_FundModel.getColumnType(i).equals("ship")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						I = Integer.valueOf(sData);
						nShip = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("ship bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("ship is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
                if(m_FundModel.getColumnType(i).equals("note1")){
					sNote1 = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("note2")){
					sNote2 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code")){
					sFundName = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("descrip")){
					sFundDesc = m_FundData[i].getText();
				}

		}

		// The row is found by the code currently in the code field. That field is never made
		// editable in edit mode, so it still matches the hash key. If no row is found, nothing is
		// saved and the fields stay editable.
		Integer index = (Integer) m_FundHash.get(sFundName);

		if (index == null) {
			System.out.println("index for " + sFundName + " is null");
			return;
		} else {
			nRow = index.intValue();
		}

		// Every column, read-only ones included, is copied from its text field into the model
		// before mil is called.
		for( int i=0; i< m_FundModel.getColumnCount();i++){
            m_FundModel.setValueAt(m_FundData[i].getText(), nRow, i);
		}

		milpayprotocol.getInstance().editFbal(sFundName,sFundDesc,nExtFund,sCode1,sCode2,sCode3,nTotOrders,
											nTotPayments,nDiscount,nShip,sNote1,sNote2);

		// now make all the fields appear not editable
		setFundEditable(false);

		m_CancelEditFund.setEnabled(false);
		m_DoneEditFund.setEnabled(false);
	}

	public void setFundEditable(boolean bEditable){

		if(m_FundModel==null){
			getFundData();
		}

		for( int i=0; i< m_FundModel.getColumnCount();i++){

			m_FundModel.getColumnName(i);

			// Edit mode opens only these columns. code and the amount and subfund columns stay
			// read-only.
			if( (m_FundModel.getColumnType(i).equals("ext_fund")) ||
                (m_FundModel.getColumnType(i).equals("code1")) ||
				(m_FundModel.getColumnType(i).equals("code2"))  ||
				(m_FundModel.getColumnType(i).equals("code3"))  ||
                (m_FundModel.getColumnType(i).equals("tot_orders"))  ||
                (m_FundModel.getColumnType(i).equals("tot_payments"))  ||
                (m_FundModel.getColumnType(i).equals("discounts"))  ||
                (m_FundModel.getColumnType(i).equals("ship"))  ||
                (m_FundModel.getColumnType(i).equals("note1"))  ||
                (m_FundModel.getColumnType(i).equals("note2"))  ||
                (m_FundModel.getColumnType(i).equals("descrip")) ){
					m_FundData[i].setEditable(bEditable);
			}
		}
	}

	/**
	 * Sets the mode to not editable. Populates the textfields with the data
	 * from the MilTableModel we have internally. All funds should already be in
	 * the hashtable. We can get the index for the particular fund and use
	 * m_FundModel.getValueAt() to get the appropriate data for each column that is added
	 * to the hashtable.
	 * 
	 * String sFund -- a 5 char string identifying the fund
	 */
	public void setFundData(String sFund) {
		// Null and empty names both clear the view instead of looking up a fund.
		if(sFund == null){
			clearFundView();
			return;
		}
		else if (sFund.equals("")){
            clearFundView();
            return;
        }

		if(m_FundModel==null){
			getFundData();
		}
		// The name is saved before the lookup, so even an unknown fund becomes the one restored on
		// cancel.
		m_sLastFund = sFund; // save the last fund viewed when we cancel editing.

		new money();

		Integer index = (Integer) m_FundHash.get(sFund);

		if (index == null) {
			System.out.println("index for " + sFund + " is null");
			clearFundView();
			return;
		}

		int nIndex = index.intValue();

		String sData;
		for( int i=0; i< m_FundModel.getColumnCount();i++){

			String sColumnName = m_FundModel.getColumnName(i);
			sData = (String) m_FundModel.getValueAt(nIndex,i);

			// Note and description labels show the column name. Other labels come from
			// setDataLabel: the column type, or the subfund description.
			if(m_FundModel.getColumnType(i).equals("note1")){
				m_FundDataLabel[i].setText(sColumnName);
				m_FundData[i].setText(sData);
				m_FundData[i].setVisible(true);
				m_FundDataLabel[i].setVisible(true);
                m_FundDataLabel[i].setName(m_FundModel.getColumnType(i));
            }
			else if(m_FundModel.getColumnType(i).equals("note2")){
				m_FundDataLabel[i].setText(sColumnName);
				m_FundData[i].setText(sData);
				m_FundData[i].setVisible(true);
				m_FundDataLabel[i].setVisible(true);
                m_FundDataLabel[i].setName(m_FundModel.getColumnType(i));
            }
			else if(m_FundModel.getColumnType(i).equals("descrip")){
				m_FundDataLabel[i].setText(sColumnName);
				m_FundData[i].setText(sData);
				m_FundData[i].setVisible(true);
				m_FundDataLabel[i].setVisible(true);
                m_FundDataLabel[i].setName(m_FundModel.getColumnType(i));
            }
			else{
				// The null checks let the loop pass over any column that pack() left without a
				// field.
				if (m_FundDataLabel[i]!= null) {
                    setDataLabel(i);
                    m_FundDataLabel[i].setVisible(true);
				}

				if(m_FundData[i] != null){
					m_FundData[i].setText(sData);
					m_FundData[i].setVisible(true);
				}

			}
		}

		m_EditFund.setVisible(true);
		m_DoneEditFund.setVisible(true);
		m_CancelEditFund.setVisible(true);

		// After a fund is shown, only Edit is enabled. Save and Cancel wait for doEditFund or
		// setNewFundData.
		m_CancelEditFund.setEnabled(false);
		m_DoneEditFund.setEnabled(false);
		m_EditFund.setEnabled(true);

		revalidate();
	}

	/**
	 * Shows a dialog that asks if you are sure you want to cancel editing.
	 * @return true if the dialog return OK, false otherwise
	 */
	public boolean doCancelEditDialog(){

		Object ret = null;

		milmsgbox msgbox = new milmsgbox("Data has changed", milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage("Changes have been made to this fund");
		msgbox.addMessage("Are you sure you want to quit?");
		ret = msgbox.showDialog(this);

		// Only an Integer 0 from the dialog confirms. Any other value, or a non-Integer result,
		// keeps the user editing.
		if (ret instanceof Integer) {
			Integer i = (Integer) ret;
			if (i.intValue() == 0) {
					m_nPanelMode = EDIT_FUND_MODE;
					return true;
			}
			else
				return false;
		}

		return false;
	}
	
	/**
	 * This is called when everything is done editing the current fund. Of course the user
	 * can cancel. Put the last fund viewed back in display mode and unlock the funds.
	 */
	public void doCancelEditFund(){

		// When nothing was typed, cancelling needs no confirmation. It just closes the fields and
		// releases the lock.
		if(m_bDataChanged) {
			if ( doCancelEditDialog()){
				setFundData(m_sLastFund);
				milpayprotocol.getInstance().unlockFunds();
			}
		} else {
			m_nPanelMode = EDIT_FUND_MODE;
			setFundEditable(false);
			milpayprotocol.getInstance().unlockFunds();
		}

		m_CancelEditFund.setEnabled(false);
		m_DoneEditFund.setEnabled(false);
		m_EditFund.setEnabled(true);
	}

	/**
	 * make all fields invisible and clear their contents
	 */
	public void clearFundView(){
		// This loops over all NUM_FIELDS slots rather than the column count, so the null checks
		// are needed for unused slots.
		for( int i=0; i< NUM_FIELDS;i++){
			if( m_FundDataLabel[i] != null) {
				m_FundDataLabel[i].setText("");
				m_FundDataLabel[i].setVisible(false);
			}
			if ( m_FundData[i] != null) {
				m_FundData[i].setText("");
				m_FundData[i].setVisible(false);
				m_FundData[i].setEditable(false);
			}
		}
		m_EditFund.setVisible(false);
		m_DoneEditFund.setVisible(false);
		m_CancelEditFund.setVisible(false);
	}

	/**
	 * standard ActionListener method. Pass on the appropriate method given a certain mode
	 */
	public void actionPerformed(ActionEvent e){

		// Edit acts only in edit mode. In new-fund mode the button is disabled anyway.
		if(e.getSource()==m_EditFund){
			if( m_nPanelMode == EDIT_FUND_MODE) doEditFund();
		}

		if(e.getSource()==m_DoneEditFund){
			if( m_nPanelMode == EDIT_FUND_MODE) doDoneEditFund();
			else if( m_nPanelMode == NEW_FUND_MODE) doDoneNewFund();
		}

		if(e.getSource()==m_CancelEditFund){
			if( m_nPanelMode == EDIT_FUND_MODE) doCancelEditFund();
			else if( m_nPanelMode == NEW_FUND_MODE) doCancelNewFund();
		}
	}

	/**
	 * Set up the panel to look like it has a new fund. Don't go to MIL
	 * simply act as though a new fund has been created.
	 */
	public void setNewFundData() {

		// NEW_FUND_MODE makes Save and Cancel call doDoneNewFund and doCancelNewFund.
		// doCancelNewFund switches back to EDIT_FUND_MODE, and so does a confirmed cancel in
		// doCancelEditDialog.
		m_nPanelMode = NEW_FUND_MODE;

		if(m_FundModel==null){
			getFundData();
		}

		for( int i=0; i< m_FundModel.getColumnCount();i++){

			String sColumnName = m_FundModel.getColumnName(i);

			if( (m_FundModel.getColumnType(i).equals("appro")) ||
                    (m_FundModel.getColumnType(i).equals("expend")) ||
                    (m_FundModel.getColumnType(i).equals("lien")) ||
                    (m_FundModel.getColumnType(i).indexOf("subfund") != -1) ){
				// indexOf matches any column type containing "subfund". Amount-like columns are
				// right-aligned.
				m_FundData[i].setHorizontalAlignment(JTextField.RIGHT);
			}
			else
				m_FundData[i].setHorizontalAlignment(JTextField.LEFT);

			// Labels here show the column name with ": ", not the label text setDataLabel sets.
			m_FundDataLabel[i].setText(sColumnName + ": ");
			m_FundDataLabel[i].setVisible(true);

			m_FundData[i].setText("");
			m_FundData[i].setVisible(true);


			// Unlike edit mode, a new fund lets the code be typed. The amount and total columns
			// stay read-only.
			if((m_FundModel.getColumnType(i).equals("code")) ||
                    (m_FundModel.getColumnType(i).equals("descrip")) ||
                    (m_FundModel.getColumnType(i).equals("ext_fund")) ||
                (m_FundModel.getColumnType(i).equals("code1")) ||
				(m_FundModel.getColumnType(i).equals("code2"))  ||
				(m_FundModel.getColumnType(i).equals("code3")) 	||
                (m_FundModel.getColumnType(i).equals("note1"))  ||
                (m_FundModel.getColumnType(i).equals("note2"))  ||
                (m_FundModel.getColumnType(i).equals("descrip")) ){
					m_FundData[i].setEditable(true);
			}
			else
				m_FundData[i].setEditable(false);

		}

		m_EditFund.setVisible(true);
		m_DoneEditFund.setVisible(true);
		m_CancelEditFund.setVisible(true);

		m_EditFund.setEnabled(false);
		m_DoneEditFund.setEnabled(true);
		m_CancelEditFund.setEnabled(true);

		revalidate();
	}

	/**
	 * Method to handle the case where it is done adding a new fund. Go to
	 * MIL to add it.
	 * When this process is finished we will fire a FUNDADD event -- the callers should update their
	 * FundModels, without going to MIL.
	 */
	public void doDoneNewFund(){

		int nRow = -1;
		String sFundName = null;
		String sFundDesc = null;

		int nExtFund = -1;
		String sCode1 = null;
		String sCode2 = null;
		String sCode3 = null;

		String sNote1 = null, sNote2 = null;

		if(m_FundModel==null){
			getFundData();
		}

		// first get all the fields that are editable and verify their contents.
		for( int i=0; i< m_FundModel.getColumnCount();i++){

				m_FundModel.getColumnName(i);
                if(m_FundModel.getColumnType(i).equals("ext_fund")){
					String sData = m_FundData[i].getText();
					Integer I;
					try{
						I = Integer.valueOf(sData);
						nExtFund = I.intValue();
					} catch( NumberFormatException e) {
						milmsgbox m = new milmsgbox("ext_fund bad value", milmsgbox.WARNING_DIALOG);
						m.addMessage("ext_fund is a bad value. It must be an integer");
						m.showDialog(this);
						m_FundData[i].requestFocus();
						return;
					}
				}
				if(m_FundModel.getColumnType(i).equals("code1")){
					sCode1 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code2")){
					sCode2 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code3")){
					sCode3 = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("note1")){
					sNote1 = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("note2")){
					sNote2 = m_FundData[i].getText();
				}
				if(m_FundModel.getColumnType(i).equals("code")){
					sFundName = m_FundData[i].getText();
				}
                if(m_FundModel.getColumnType(i).equals("descrip")){
					sFundDesc = m_FundData[i].getText();
				}
		}

		// now get the bulk of the fields to insert into mil
		// we are ASSUMING that the editable and non editable fields will always be the same for ADDING a new fund

		if ( milpayprotocol.getInstance().insertFbal(sFundName,sFundDesc,nExtFund,sCode1,sCode2,sCode3,sNote1,sNote2)) {
			// The event goes out only when insertFbal reports success. On failure the fields are
			// still made read-only and the panel stays in NEW_FUND_MODE.
			m_nPanelMode = EDIT_FUND_MODE;
			m_FundData[m_FundModel.findColumn("code")].setEditable(false);
			m_DoneEditFund.setEnabled(false);
			m_CancelEditFund.setEnabled(false);
			fireEvent(new hierevent(this,2,sFundName)); // fund added
		}

		// now make all the fields appear not editable
		setFundEditable(false);
	}

	/**
	 * Change the mode to edit existing fund and fire an event back to the
	 * registered HierEventListeners
	 */
	private void doCancelNewFund() {
		// Listeners hear of the cancel before the mode switches back, so they still see
		// NEW_FUND_MODE.
		fireEvent(new hierevent(this,1)); // adding a fund was cancelled
		m_nPanelMode = EDIT_FUND_MODE;
	}

	
	/** 
	 * This is a static method that will go to the MIL8 fund table and look for the code.  
	 * Again, there may be the problem of codes that have a last character of a space.  
	 * 
	 * @return funddetailpanel  a JPanel of the fund information row 
	 */
	public static funddetailpanel getFundInformation(String fundName) {

		// Codes are padded with spaces to 5 characters so they match the hash keys, so "AB"
		// becomes "AB   ". Longer names are left as they are, and fundName must not be null.
		if(fundName.length()<5) {
			for( int i = fundName.length(); i< 5;i++)
				fundName += " ";
		}
		
		funddetailpanel fundDetail = new funddetailpanel();
		fundDetail.startPanel();
		
		fundDetail.setFundData(fundName);
		fundDetail.m_EditFund.setText("text");
		// Fields are made read-only and all three buttons hidden, so the returned panel only
		// displays the fund.
		fundDetail.setFundEditable(false);

		fundDetail.m_CancelEditFund.setVisible(false);
		fundDetail.m_EditFund.setVisible(false);
		fundDetail.m_DoneEditFund.setVisible(false);

		return fundDetail;
	}
	
	public void keyTyped(KeyEvent e) {
		// Any typed character marks the data as changed, which makes doCancelEditFund ask before
		// discarding.
		m_bDataChanged = true;
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
	}

	
	public void addHierEventListener(hiereventlistener l){
		m_ListenerList.add(l);
	}
	
	public void removeHierEventListener(hiereventlistener l) {
		m_ListenerList.remove(l);
	}

	private void fireEvent(hierevent e) {
		hiereventlistener listener = null;
		
		// Listeners are called in the order they were added, on the caller's thread. A listener
		// added twice is called twice, because Vector allows duplicates.
		for(int i=0;i<m_ListenerList.size();i++) {
			listener = (hiereventlistener) m_ListenerList.elementAt(i);
			listener.hiereventAction(e);
		}
	}
}
