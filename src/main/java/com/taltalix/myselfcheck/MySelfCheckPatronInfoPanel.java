/*
 * Shows a patron's summary on a self-check screen: a heading with the patron name and three
 * buttons for checked-out items, holds and fines, all coloured from preferences. update pulls
 * patron counts and a charges table from MySelfCheckProtocol, drops charge rows whose invoice is a
 * key in chargesPaidMap, adjusts the counts with checkouts recorded through addNewCheckout, and
 * fills the texts from preference templates. The button listeners restart the keyboard timeout and
 * open detail dialogs; the fines dialog is handed chargesPaidMap, which is pruned against
 * afterwards. close sends any paid invoices to the protocol, then reset clears the session lists
 * and disables the controls until the next update.
 */
package com.taltalix.myselfcheck;

import com.taltalix.iiitok;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.money;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 *
 * Patron info panel.
 */

class MySelfCheckPatronInfoPanel extends JPanel {
    /**
     * Shared by the heading and all three buttons; it is static and not final, so a change affects
     * every panel built afterwards.
     */
    private static int FONT_SIZE = 16;
    private Timer keyboardTimeoutTimer;
    private JLabel patronInfoHeading;
    private JButton checkedOutButton, holdsButton, finesButton;

    // Instance variables.
    private int checkedOutCount, overdueCount, holdsCount, readyForPickupCount;
    /**
     * Stays null until the first update reaches totalCharges, which is why FinesButtonAction
     * checks for null.
     */
    private money amountOwed = null;
    /**
     * Charges table from the protocol: "names", "coltypes" (column types separated by |), "rows"
     * (row count as a string) and "row0" to "rowN-1", each a List of column strings.
     */
    private Hashtable chargesMap = null;
    /**
     * Keys are Integer invoice numbers; a key present means that invoice's row is removed by
     * removePaidInvoices and reported in close.
     */
    private Map chargesPaidMap = new HashMap();
    private int precnum;
    private String homelib;
    private MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance();
    /**
     * Each entry is a five-element List: title, due date, irecid, already-checked-out flag,
     * overdue flag; update reads the flags at indexes 3 and 4.
     */
    private List newCheckoutsList = new ArrayList();
    public MySelfCheckPatronInfoPanel(Timer keyboardTimeoutTimer) {
        super();
        this.keyboardTimeoutTimer = keyboardTimeoutTimer;
        // Each of the six preference ints must lie in 0 to 255, since the Color constructor throws
        // IllegalArgumentException outside that range.
        Color frgrndClr = new Color(preferences.getInt("FOREGROUNDCOLOR_RED"),preferences.getInt("FOREGROUNDCOLOR_GREEN"),preferences.getInt("FOREGROUNDCOLOR_BLUE") ); 
        Color bkgrndClr = new Color(preferences.getInt("BACKGROUNDCOLOR_RED"),preferences.getInt("BACKGROUNDCOLOR_GREEN"),preferences.getInt("BACKGROUNDCOLOR_BLUE") ); 
        setForeground(frgrndClr ); 
        setBackground(bkgrndClr ); 

        // Create GUI components.
		patronInfoHeading = new CustomLabel(this, " ");
        patronInfoHeading.setForeground(frgrndClr ); 
        patronInfoHeading.setBackground(bkgrndClr ); 
		checkedOutButton = new MySelfCheckCustomButton(" ");
        checkedOutButton.setForeground(frgrndClr ); 
        checkedOutButton.setBackground(bkgrndClr ); 
		holdsButton = new MySelfCheckCustomButton(" ");
        holdsButton.setForeground(frgrndClr ); 
        holdsButton.setBackground(bkgrndClr ); 
		finesButton = new MySelfCheckCustomButton(" ");
        finesButton.setForeground(frgrndClr ); 
        finesButton.setBackground(bkgrndClr ); 
        JPanel southPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
        southPanel.setForeground(frgrndClr ); 
        southPanel.setBackground(bkgrndClr ); 
        
        // Create layout.
        patronInfoHeading.setFont( new Font("", Font.BOLD, FONT_SIZE) );
        checkedOutButton.setFont( new Font("", Font.BOLD, FONT_SIZE) );
        holdsButton.setFont( new Font("", Font.BOLD, FONT_SIZE) );
        finesButton.setFont( new Font("", Font.BOLD, FONT_SIZE) );
		// Heading goes north with 5-pixel gaps; the buttons sit in a left-aligned row in the
		// south.
		setLayout( new BorderLayout(5, 5) );
		add(patronInfoHeading, BorderLayout.NORTH);
		southPanel.add(checkedOutButton);
		southPanel.add(holdsButton);
		southPanel.add(finesButton);
		add(southPanel, BorderLayout.SOUTH);

		// With the option off (it defaults to on) the buttons still show their counts but clicking
		// does nothing.
		if (MySelfCheckEOs.getInstance().getBoolean("myselfcheck_detail", true)) {
			// Add action listeners.
			checkedOutButton.addActionListener( new CheckedOutButtonAction() );
			holdsButton.addActionListener( new HoldsButtonAction() );
			finesButton.addActionListener( new FinesButtonAction() );
		}

		// Starts disabled; CustomLabel paints a disabled heading as plain background, so nothing
		// shows until update.
		reset();
	}

    /**
     * Delegates to getMiniumSize, which applies the 350-pixel width floor.
     */
    public Dimension getMinimumSize() {
        return getMiniumSize();
    } 

    /**
     * chargesPaidMap is replaced rather than cleared, so a map handed out earlier keeps its
     * entries.
     */
    private void reset() {
        patronInfoHeading.setEnabled(false);
        checkedOutButton.setEnabled(false);
        holdsButton.setEnabled(false);
        finesButton.setEnabled(false);
        newCheckoutsList.clear();
        chargesPaidMap = new HashMap();
    }
    
    /**
     * Entries stay until reset; update reparses the server counts each time and reapplies the
     * whole list, so repeated updates do not double-count.
     */
    public void addNewCheckout(String title, String duedate, String irecid, 
    		boolean itemAlreadyCheckedOutToPatron, boolean itemOverdue) {
    	List entry = new ArrayList(5);
    	entry.add(title);
    	entry.add(duedate);
    	entry.add(irecid);
    	entry.add(new Boolean(itemAlreadyCheckedOutToPatron));
    	entry.add(new Boolean(itemOverdue));
    	newCheckoutsList.add(entry);
    }
    
    /**
     * Finds the "amount" column in coltypes and sums that cell over every row; with coltypes
     * "_invoice|date|amount" amountCol is 2, and with no amount column the total stays zero.
     */
    private money totalCharges() {
		// Find index of amount column.
		int col = 0;
		int amountCol = -1;
		String typesData = (String) chargesMap.get("coltypes");
		iiitok tokens = new iiitok(typesData, "|");
		while ( tokens.hasMoreTokens() ) {
			String token = tokens.nextToken();
            if ( token.equals("amount") ) {
                amountCol = col;
				break;
			}
			++col;
		}
			
		// Sum charges.
		money total = new money(0L);
		// Rows are keyed "row0" up to "row" + (rowCount - 1), so rowCount must match the stored
		// rows.
		int rowCount = Integer.parseInt( (String) chargesMap.get("rows") );
		int nextRow = 0;
		for (int i=0; i < rowCount; i++) {
			List list = (List) chargesMap.get("row" + i);
            if (amountCol >= 0 ) {
                String amount = (String) list.get(amountCol);
                total.add(new money(amount));
            }
		}			
		
		return total;
	}

    /**
     * Controls are enabled before the fetch, so if either protocol call returns null they stay
     * enabled showing their previous text.
     */
    public void update(String patronName) {
        patronInfoHeading.setEnabled(true);
        checkedOutButton.setEnabled(true);
        holdsButton.setEnabled(true);
        finesButton.setEnabled(true);
        
        MySelfCheckProtocol protocol = MySelfCheckProtocol.getInstance();
        Map patronInfoMap = protocol.getPatronInfo();
        if (patronInfoMap == null) {
            return;
        }
        chargesMap = protocol.getCharges();
        if (chargesMap == null) {
            return;
        }
        
        // Must run after chargesMap is fetched and before totalCharges, so paid rows are left out
        // of the sum.
        removePaidInvoices();
        
        String checkedOut = (String) patronInfoMap.get("checked_out");
        checkedOutCount = Integer.parseInt(checkedOut);
        String overdue = (String) patronInfoMap.get("overdue");
        overdueCount = Integer.parseInt(overdue);
        String holds = (String) patronInfoMap.get("holds");
        holdsCount = Integer.parseInt(holds);
        String readyForPickup = (String) patronInfoMap.get("ready_for_pickup");
        readyForPickupCount = Integer.parseInt(readyForPickup);
        String precnumValue = (String) patronInfoMap.get("precnum");
        homelib = (String) patronInfoMap.get("homelib");
        // All five numeric fields are parsed with Integer.parseInt and must be present as numeric
        // strings.
        precnum = Integer.parseInt(precnumValue);

        // add new checkouts
        int count = 0;
        // Example: server reports 3 checked out and 2 overdue; one new checkout (not already out,
        // not overdue) plus one already-out overdue item gives checkedOutCount 4 and overdueCount
        // 1.
        Iterator i = newCheckoutsList.iterator();
        while (i.hasNext()) {
        	List entry = (List) i.next();
        	Boolean itemAlreadyCheckedOutToPatron = (Boolean) entry.get(3);
        	if (! itemAlreadyCheckedOutToPatron.booleanValue() ) {
        		++count;
        	}
        	Boolean itemOverdue = (Boolean) entry.get(4);
        	if (itemOverdue.booleanValue()) {
        		--overdueCount;
        	}
        }
        checkedOutCount += count;
        // Rebuilt so the templates below show the adjusted overdue count, while holds and
        // readyForPickup are shown as received.
        overdue = Integer.toString(overdueCount);
        
        patronInfoHeading.setText(milstring.formatRaw(preferences.get("PATRON_INFO_HEADING"),new Object[]{patronName}));

        // A count of 0 falls into the plural branch; only the many-items, many-overdue template
        // takes two arguments.
        if (checkedOutCount == 1) {
            if (overdueCount == 0) {
                checkedOutButton.setText(preferences.get("CHECKED_OUT_ITEM"));
            }
            else if (overdueCount == 1) {
                checkedOutButton.setText(preferences.get("CHECKED_OUT_ITEM_ODUE"));
            }
            else {
                checkedOutButton.setText(milstring.formatRaw(preferences.get("CHECKED_OUT_ITEM_ODUES"),new Object[]{overdue}));
            }
        }
        else {
            if (overdueCount == 0) {
                checkedOutButton.setText(milstring.formatRaw(preferences.get("CHECKED_OUT_ITEMS"),new Object[]{Integer.toString(checkedOutCount)}));
            }
            else if (overdueCount == 1) {
                checkedOutButton.setText(milstring.formatRaw(preferences.get("CHECKED_OUT_ITEMS_ODUE"),new Object[]{Integer.toString(checkedOutCount)}));
            }
            else {
                checkedOutButton.setText(milstring.formatRaw(preferences.get("CHECKED_OUT_ITEMS_ODUES"),new Object[]{Integer.toString(checkedOutCount),overdue}));
            }
        }
        // Same scheme for holds: singular or plural hold, each with zero, one or several ready for
        // pickup.
        if (holdsCount == 1) {
            if (readyForPickupCount == 0) {
                holdsButton.setText(preferences.get("HOLD_OUTSTANDING"));
            }
            else if (readyForPickupCount == 1) {
                holdsButton.setText(preferences.get("HOLD_OUTSTANDING_PICKUP"));
            }
            else {
                holdsButton.setText(milstring.formatRaw(preferences.get("HOLD_OUTSTANDING_PICKUPS"),new Object[]{readyForPickup}));
            }
        }
        else {
            if (readyForPickupCount == 0) {
                holdsButton.setText(milstring.formatRaw(preferences.get("HOLDS_OUTSTANDING"),new Object[]{holds}));
            }
            else if (readyForPickupCount == 1) {
                holdsButton.setText(milstring.formatRaw(preferences.get("HOLDS_OUTSTANDING_PICKUP"),new Object[]{holds}));
            }
            else {
                holdsButton.setText(milstring.formatRaw(preferences.get("HOLDS_OUTSTANDING_PICKUPS"),new Object[]{holds,readyForPickup}));
            }
        }
        // Recomputed from the filtered table, replacing any total removePaidInvoices set.
        amountOwed = totalCharges();
        finesButton.setText(milstring.formatRaw(preferences.get("FINES_OWED"),new Object[]{getAmountOwed()}));
	}

	public money getAmountOwed() {
		return amountOwed;
	}

    /**
     * Paid invoices are sent with the current user's initials only when at least one is present.
     */
    public void close() {
    	
    	if (chargesPaidMap.keySet().size() > 0) {
    		MySelfCheckProtocol protocol = MySelfCheckProtocol.getInstance();
    		String initials = user.getCurrentUser().getInitials();
    		protocol.clearPaidFines(chargesPaidMap, initials);
    	}
        
    	reset();
    }

    /**
     * Keeps the height from super.getMinimumSize but raises the width to at least 350.
     */
    public Dimension getMiniumSize() {
    	Dimension d = super.getMinimumSize();
    	if (d.width < 350) {
    		d.width = 350;
    	}
    	return d;
    }
    
    /**
     * Same 350-pixel width floor as the minimum size, so both sizes agree.
     */
    public Dimension getPreferredSize() {
    	Dimension d = super.getPreferredSize();
    	if (d.width < 350) {
    		d.width = 350;
    	}
    	return d;
    }
    
    /**
     * Opens the list only when the patron has items, passing the session's new checkouts; focus
     * then returns to the window holding this panel.
     */
    private class CheckedOutButtonAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // new dialogs/screens
    		MySelfCheckMainPanel.restartKeyboardTimeoutTimer();
            if (checkedOutCount > 0) {
            	// add new checkouts
                MySelfCheckCheckedOutItemsPanel.displayDialog(MySelfCheckPatronInfoPanel.this, newCheckoutsList);
            }            
			Component c = milmsgbox.getWindowForComponent(MySelfCheckPatronInfoPanel.this); 
            c.requestFocusInWindow();           
        }
    }
    /**
     * Opens the held-items dialog only when holdsCount is positive, then returns focus to the
     * enclosing window.
     */
    private class HoldsButtonAction implements ActionListener  {
        public void actionPerformed(ActionEvent e) {
            // new dialogs/screens
    		MySelfCheckMainPanel.restartKeyboardTimeoutTimer();
            if (holdsCount > 0) {
                MySelfCheckHeldItemsPanel.displayDialog(MySelfCheckPatronInfoPanel.this);
            }
			Component c = milmsgbox.getWindowForComponent(MySelfCheckPatronInfoPanel.this); 
            c.requestFocusInWindow();         
        }
    }

	/**
	 * Copies the table minus rows whose invoice is paid, renumbering kept rows; with invoices 10,
	 * 11, 12 and 11 paid, 10 and 12 become row0 and row1 and rows becomes "2".
	 */
	private void removePaidInvoices() {
		money newChargesAmount = new money(0L);
		Hashtable newChargesMap = new Hashtable();

		newChargesMap.put("names",chargesMap.get("names"));
		String typesData = (String) chargesMap.get("coltypes");
		newChargesMap.put("coltypes",typesData);

		// Find index of invoice and amount columns.
		int col = 0;
		int invoiceCol = -1;
		int amountCol = -1;
		iiitok tokens = new iiitok(typesData, "|");
		while ( tokens.hasMoreTokens() ) {
			String token = tokens.nextToken();
			if (token.equals("_invoice")) {
				invoiceCol = col;
			}
			else if (token.equals("amount")) {
				amountCol = col;
			}
			// Stops scanning once both columns are found.
			if ((invoiceCol >= 0) && (amountCol >= 0)) break;
			++col;
		}
			
		// Without an invoice column no row can be matched as paid.
		if (invoiceCol < 0) return;
		// Keep unpaid rows and sum their charges.
		int rowCount = Integer.parseInt( (String) chargesMap.get("rows") );
		int nextRow = 0;
		for (int i=0; i < rowCount; i++) {
			List list = (List) chargesMap.get("row" + i);
			if (invoiceCol >= 0) {
				Integer invoice = new Integer( (String) list.get(invoiceCol) );
				if (! chargesPaidMap.keySet().contains(invoice) ) {
					newChargesMap.put("row" + nextRow,list);
					++nextRow;
					if (amountCol >= 0) {
						String amount = (String) list.get(amountCol);
						newChargesAmount.add(amount);
					}
				}
			}
		}
		// The table and total are replaced only when a row was dropped; otherwise chargesMap stays
		// the same object.
		if (rowCount != nextRow) {
			newChargesMap.put("rows",Integer.toString(nextRow));
			chargesMap = newChargesMap;
			amountOwed = newChargesAmount;
		}
	}
	
    /**
     * Acts only on a positive balance; after displayDialog returns, rows for invoices now in
     * chargesPaidMap are pruned and the button text is refreshed.
     */
    private class FinesButtonAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // new dialogs/screens
    		MySelfCheckMainPanel.restartKeyboardTimeoutTimer();
            if ( amountOwed != null && amountOwed.compareTo(new money(0L)) > 0 ) {
				MySelfCheckPatronChargesPanel.displayDialog(
					MySelfCheckPatronInfoPanel.this,
					amountOwed,
					chargesMap,
					chargesPaidMap,
					homelib,
                    precnum
				);
				removePaidInvoices();
                // Shows amountOwed, which removePaidInvoices changes only if at least one row was
                // removed.
                finesButton.setText(milstring.formatRaw(preferences.get("FINES_OWED"),new Object[]{amountOwed}));
        		// With that option on, the pruned balance is also pushed to the protocol.
        		if (MySelfCheckEOs.getInstance().getBoolean("has_myselfcheckecom",false)) {
        	        MySelfCheckProtocol mp = MySelfCheckProtocol.getInstance();
        	        mp.setAmountOwed(amountOwed);
        		}
            }
			Component c = milmsgbox.getWindowForComponent(MySelfCheckPatronInfoPanel.this); 
            c.requestFocusInWindow();         
        }
    }

    /**
     * Hides its text while disabled: setEnabled saves the foreground when disabling and restores
     * it when enabling.
     */
    private static class CustomLabel extends JLabel {
        private Color savedForeground;
        private final MySelfCheckPatronInfoPanel patronInfoPanel;
        
        public CustomLabel(MySelfCheckPatronInfoPanel patronInfoPanel, String text) {
            super(text);
            this.patronInfoPanel = patronInfoPanel;
        }

        public void setEnabled(boolean state) {
            if (state) {
                setForeground(savedForeground);
                
            }
            else {
                savedForeground = getForeground();
            }
            super.setEnabled(state);
        }

        /**
         * A disabled label fills its bounds with the background colour instead of painting greyed
         * text.
         */
        public void paint(Graphics g) {
            if (isEnabled()) {
                super.paint(g);
            }
            else {
                g.setColor( getBackground() );
                g.fillRect(0,0,getSize().width,getSize().height);
            }
        }
    }
}
