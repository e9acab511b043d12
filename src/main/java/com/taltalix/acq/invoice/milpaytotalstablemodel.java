/*
 * Table model that lays one Invoice out as a fixed grid of six total rows (subtotal, list-price
 * subtotal, shipping, discount, tax, total) by five columns (message, difference, label, amount,
 * rate). setInvoice stores the invoice and derives a tax type from it. The getters read amounts
 * and labels straight from the invoice, and edits in the amount column are written back to it. The
 * tax row's label, value and rate text depend on both that tax type and the separate sales-tax
 * flag. A rate is a row amount as a percentage of the subtotal, and addPrintData turns the same
 * values into text lines.
 */
package com.taltalix.acq.invoice;

import com.taltalix.BasicTableModel;
import com.taltalix.amountdata;
import com.taltalix.connect.money;
import com.taltalix.milprintable;
import com.taltalix.milstring;

import java.math.BigDecimal;
import java.util.List;

/*******************************************************************************
 * Model for the Payment Total Table 
 *
 */

public class milpaytotalstablemodel extends BasicTableModel implements milprintable {			
	/*** Category: Table Data Management
	////////////////////////////////////////////////////////////////////*/	

	static public milstring m_String = milstring.getInstance();
	/*** STRING VARIABLES */ 
	static public String m_sSumMessage = m_String.getString("Computed total: ");
	static public String m_sTotalMessage = m_String.getString("Difference: ");
	static public String m_sTaxMessage = m_String.getString("SALES TAX RATE: ");
	static public String m_sShippingRateMsg = m_String.getString("SHIPPING RATE: ");
	static public String m_sServiceChargeMsg = m_String.getString("SERVICE CHARGE RATE: ");
	
	static public String m_sLabelSubTotal = m_String.getString("Subtotal");
	static public String m_sLabelListPrice = m_String.getString("List price Subtotal");
	static public String m_sLabelShipping = m_String.getString("Shipping");
	static public String m_sLabelDiscount = m_String.getString("Service Charge or Discount");
	static public String m_sLabelTax  = m_String.getString("Tax");	
	static public String m_sLabelTotal =   m_String.getString("Total");
	
	private Invoice m_Invoice;
	/**
	 * Defaults to 0, which is TAXTYPE_US, until an invoice is set.
	 */
	private int m_nTaxType;
	private String m_sTaxType;
	/////UI configuration 
	public static final int TAXTYPE_US = 0;
	public static final int TAXTYPE_DED = 1;
	public static final int TAXTYPE_LIN = 2;
	
	/**
	 * Row indexes are the same for every tax type; getActualRowCount returns NUM_ROWS, so it must
	 * stay one past TOTALROW.
	 */
	public static final int SUBTOTALROW = 0;
	public static final int LISTPRICESUBTOTALROW = 1;
	public static final int SHIPPINGROW = 2;
	public static final int DISCOUNTROW = 3;
	public static final int TAXROW = 4;
	public static final int TOTALROW = 5;
	public static final int NUM_ROWS = 6;
	/**
	 * Column indexes; getColumnCount reports NUM_COLS, so PERCENTMSGCOLUMN is the last column
	 * shown.
	 */
	public static final int MESSAGECOLUMN = 0;
	public static final int TOTALDIFF = 1;
	public static final int LABELCOLUMN = 2;
	public static final int DATACOLUMN = 3;
	public static final int PERCENTMSGCOLUMN = 4;
	public static final int NUM_COLS = 5;
	
	////Field Edit settings
	private boolean m_bEditable = false;
	private boolean m_bUseSalesTax = false;	
	
	public void clear(){
		// Clearing only drops the invoice, which makes the row count zero and fires a data change.
		setInvoice(null);
	}

	public void setEditable(boolean bEditable){
		m_bEditable = bEditable;
	}
	public boolean isEditable(){
		return m_bEditable;
	}
	
	
	public int getColumnCount() {
		return NUM_COLS;
	}
	
	public Class getColumnClass(int column){
		// Only the amount column reports amountdata as its class; every other column falls back to
		// the superclass answer.
		if(column == DATACOLUMN)
			return amountdata.class;
		else
			return super.getColumnClass(column);
	}
	
	public String getColumnName(int col) {
		switch (col){
			case (MESSAGECOLUMN):{
				return m_sLabelSubTotal;
			}
			case (TOTALDIFF):{
				return m_sLabelListPrice;
			}
			case (LABELCOLUMN):{
				return m_sLabelShipping;
			}
			case (DATACOLUMN):{
				return m_sLabelDiscount;
			}
			case (PERCENTMSGCOLUMN):{
				return m_sLabelTax;
			}
			case (PERCENTMSGCOLUMN + 1):{
				return m_sLabelTotal;
			}
			
			default:{
				return "erro0z";
			}
		}
		
		
	}

	
	/*** GET ROW COUNT
	/
	/   @return The number of rows to display, zero when no invoice is set
	*/
	public int getActualRowCount() {
		// The value getters dereference m_Invoice without a null check, so cells should be asked
		// for only while an invoice is set.
		if (m_Invoice == null){
			return 0;
		}
		return NUM_ROWS;
	}

	public void setInvoice(Invoice invoice) {
		m_Invoice = invoice;
		// Tax type is checked in order: US tax wins over dedicated fund, and anything else counts
		// as line-level. A null invoice leaves the previous tax type and tax-type text in place,
		// but the row count drops to zero.
		if (invoice != null){
			m_sTaxType = m_Invoice.getTaxType();		
			if (m_Invoice.isUsTax()){
				m_nTaxType = TAXTYPE_US;
			} else if (m_Invoice.isDedicatedFund()){
				m_nTaxType = TAXTYPE_DED;
			} else {
				m_nTaxType = TAXTYPE_LIN;
			} 
		}			
		// Fired for null as well, so a bound table is told it is now empty.
		fireTableDataChanged();
	}
	
	/*******************************************************
	* get the percentage rate for this row. Returns null if it doesn't apply to this row.
	*******************************************************/
	private String calcPercent(int nRow){
		// Both amounts are read back through the inherited getValueAt on the amount column, so the
		// rate is based on the same values the table shows.
		long total = ((amountdata)getValueAt(SUBTOTALROW, DATACOLUMN)).getAmount().valueOf();
		long amt = ((amountdata)getValueAt(nRow, DATACOLUMN)).getAmount().valueOf();
		
		// A zero or negative subtotal or row amount gives no rate, which also avoids dividing by
		// zero.
		if ((total > 0) && (amt > 0)){
			BigDecimal totalInv = new BigDecimal(String.valueOf(total));
			BigDecimal amtEntered = new BigDecimal(String.valueOf(amt));
			// Multiplying by 100 before dividing gives a percentage, and divide keeps three
			// decimals with rounding mode 3, ROUND_FLOOR. For example, a subtotal of 2000 and
			// shipping of 150 give 15000 / 2000 = 7.500.
			amtEntered = amtEntered.multiply(new BigDecimal("100"));
			return amtEntered.divide(totalInv, 3, 3).toString();
		}
		return null;
	}
		
	public boolean isColEditable(int nCol){
		// Column-level check only; the per-row rules are in isCellEditable.
		if ((isEditable()) && (nCol == DATACOLUMN)){
			return true;		
		}
		return false;
	}

	public boolean isLineLevelTax(){
		if (m_nTaxType == TAXTYPE_LIN)
			return true;
		else
			return false;
	}

	public boolean isCellEditable(int row, int column) {
		// Only the amount column can be edited, and only while editing is switched on; the
		// subtotal and list-price rows never can.
		if ((column == DATACOLUMN) && (isEditable())){	
			switch (row) {
				case SUBTOTALROW:{
					return false;
				}
				case LISTPRICESUBTOTALROW:{
					return false;
				}
				case SHIPPINGROW:{
					return true;
				}
				case DISCOUNTROW:{
					return true;
				}
				case TAXROW:{
					// Tax can be typed in only when sales tax is on and the tax type is not
					// line-level.
					return (getUseSalesTax() && (!isLineLevelTax()));
				}
				case TOTALROW:{
					 return true;
				}
				default:{
					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	/*******************************************************
	* Get the percentage message for this row.
	*******************************************************/
	public String getRateMsg(int row, boolean uppercase){
		//this message is the same no matter taxtype is	
		String sMsg = null;
		// The rate is computed before the row is checked, so calcPercent also runs for rows that
		// end up returning null.
		String sPercentage = calcPercent(row);
		switch (row) {
			case (SHIPPINGROW):{
				sMsg = uppercase ? m_sShippingRateMsg : m_String.getString("Shipping Rate: ");;
				break;
			}			
			case (DISCOUNTROW):{
				sMsg = uppercase ? m_sServiceChargeMsg : m_String.getString("Service Charge Rate: ");
				break;
			}
			default:{
				return null;
			}
		}
		// With no rate, for example when the subtotal is zero, no message is returned at all
		// rather than a label with an empty rate.
		if (sPercentage != null){
			return sMsg + " "+ sPercentage + "%"; 
		}
		return null;		
	}

	/*******************************************************
	* some cells are blank, Display Total or Total Diff in the left columns when items don't match,
	* return Values for remaining cells.
	*******************************************************/
	public Object getActualValueAt(int row, int column) {
		switch (column){
			case (MESSAGECOLUMN):{
				// When the invoice does not balance, the tax and total rows carry message text
				// here, and the matching amounts go in the next column.
				if ((row == TOTALROW) || (row == TAXROW)){
					if (!m_Invoice.isBalanced()){
						if (row == TAXROW)
							return m_sSumMessage;
						else if (row == TOTALROW)
							return m_sTotalMessage;						
					}
				}	
				return null;
			}
			case (TOTALDIFF):{
				if ((row == TAXROW) || (row == TOTALROW)){
					money nSum = new money();
					money nTotalDiff = new money();
					if (! m_Invoice.isBalanced()){
						if (row == TAXROW)
							return m_Invoice.getRunningTotal();
						else if (row == TOTALROW)
							return m_Invoice.getTotalDiff();														
					}
				}	
				return null;
			}			
			case (LABELCOLUMN):{
				switch (row){
					case (SUBTOTALROW):{
						return m_sLabelSubTotal;
					}
					case (LISTPRICESUBTOTALROW):{
						// The list-price row shows its label and amount only when the invoice uses
						// list price; otherwise both stay blank.
						if(m_Invoice.UseListPrice()){
							return m_sLabelListPrice;
						}
						return null;
					}
					case (SHIPPINGROW):{
						return m_sLabelShipping;
					}
					case (DISCOUNTROW):{
						return m_sLabelDiscount;
					}
					case (TAXROW):{
						// US tax shows Tax when sales tax is on and Total when it is off.
						// Dedicated fund shows the invoice's tax-type text, and line-level adds "
						// Subtotal" to that text.
						switch (m_nTaxType){
							case (TAXTYPE_US):{
								if (m_bUseSalesTax){
									return m_sLabelTax;
								} else {
									return m_sLabelTotal;
								}
							}
							case (TAXTYPE_DED):{
								return m_sTaxType;
							}
							case (TAXTYPE_LIN):{
								return m_sTaxType+" Subtotal";
							}
						}	
						return m_sLabelTotal;
					}
					case (TOTALROW):{
						return m_sLabelTotal;
					}
				}
				return null;
			}
			case (DATACOLUMN):{
				switch (row) {
					case (SUBTOTALROW):{
						return m_Invoice.getSubTotal();
					}
					case (LISTPRICESUBTOTALROW):{
						if(m_Invoice.UseListPrice())
							return m_Invoice.getListPrice();
						return null;
					}
					case (SHIPPINGROW):{
						return m_Invoice.getShipping();
					}
					case (DISCOUNTROW):{
						return m_Invoice.getDiscount();
					}
					case (TAXROW):{
						// The tax amount is blank unless sales tax is on, whatever the tax type.
						if (m_bUseSalesTax){
							return m_Invoice.getTax();
						}
						return null;	
					}
					case (TOTALROW):{
						return m_Invoice.getTotal();
					}
				}
				return null;
			}
			case (PERCENTMSGCOLUMN):{
				String sPercentage = null;
				switch (row){
					case (SHIPPINGROW):{
						return getRateMsg(SHIPPINGROW, true);
					}
					case (DISCOUNTROW):{
						return getRateMsg(DISCOUNTROW, true);
					}
					case (TAXROW):{
							// US tax shows the tax as a percentage of the subtotal when sales tax
							// is on. Dedicated fund shows the fund from the invoice, and
							// line-level shows nothing.
							switch (m_nTaxType){
								case (TAXTYPE_US):{
									if (m_bUseSalesTax){
										sPercentage = calcPercent(TAXROW);
										if (sPercentage != null){
											return m_sTaxMessage + " "+ sPercentage + "%";
										} 
									} 
									return null;
								}
								case (TAXTYPE_DED):{
									return "Dedicated Fund: "+ m_Invoice.getDedicatedFund();
								}
								case (TAXTYPE_LIN):{					
									return null;												
								}												
							}  
						return null;
					}
				}
				return null;
			}
			
		}
		
		return null;						
	}
	

	public void setValueAtActualCell(Object value, int row, int c) {
		// Null values are ignored, so a cell cannot be emptied through this path; only the amount
		// column is written back.
		if (value == null)   return;
		switch (c) {
			case (DATACOLUMN):{
				switch (row) {
					case (SUBTOTALROW):{
						m_Invoice.setSubtotal((amountdata)value);
						break;
					}
					case (LISTPRICESUBTOTALROW):{
						// List-price writes are dropped unless the invoice uses list price,
						// matching what the getter shows.
						if(m_Invoice.UseListPrice())
							m_Invoice.setListPrice((amountdata)value);
						break;
					}
					case (SHIPPINGROW):{
						m_Invoice.setShipping((amountdata)value);
						break;
					}
					case (DISCOUNTROW):{
						m_Invoice.setDiscount((amountdata)value);	
						break;		
					}
					case (TAXROW):{
						// Tax writes are dropped unless sales tax is on, matching the blank tax
						// cell.
						if(m_bUseSalesTax)
							m_Invoice.setTax((amountdata)value);	
						break;
					}
					case (TOTALROW):{
						m_Invoice.setTotal((amountdata)value);
						break;
					}
				}
				break;
			}
		}
	}

	public boolean getUseSalesTax(){
		return m_bUseSalesTax;
	}
	public void setUseSalesTax(boolean bVal){
		m_bUseSalesTax = bVal;
	}	
	
	/***************************************************************
	 * For printing
	 ***************************************************************/
	private String filterNull(amountdata value){
		// A blank amount prints as an empty string instead of the word null.
		return (value == null) ? "" : value.toString();
	}
	
	/*** PRINT
	/
	/   @param printData List to be filled
	*/
	public void addPrintData(List printData) {
		String SPACE = " ";	
		// Prints five "label: amount" lines. The list-price row is left out, and tax always uses
		// the Tax label whatever the tax type.
		String subtotal = m_sLabelSubTotal + ":" + SPACE + filterNull((amountdata)(getValueAt(SUBTOTALROW, DATACOLUMN)));
		printData.add(subtotal);
		String shipping = m_sLabelShipping + ":" + SPACE + filterNull((amountdata)(getValueAt(SHIPPINGROW, DATACOLUMN)));
		printData.add(shipping);
		String discount = m_sLabelDiscount + ":" + SPACE + filterNull((amountdata)(getValueAt(DISCOUNTROW, DATACOLUMN)));
		printData.add(discount);
		String tax = m_sLabelTax + ":" + SPACE + filterNull((amountdata)(getValueAt(TAXROW, DATACOLUMN)));
		printData.add(tax);
		String total = m_sLabelTotal + ":" + SPACE + filterNull((amountdata)(getValueAt(TOTALROW, DATACOLUMN)));
		printData.add(total);
		String discountRateMsg = getRateMsg(DISCOUNTROW, false);
		String shippingRateMsg = null; 
		// One blank line separates the totals from the rate messages. It goes before the discount
		// rate, or before the shipping rate when there is no discount rate, and these messages use
		// the mixed-case wording.
		if (discountRateMsg != null){
			printData.add("");
			printData.add(discountRateMsg);
		}
		shippingRateMsg = getRateMsg(SHIPPINGROW, false);
		if (shippingRateMsg != null){ 
			if (discountRateMsg == null){
				printData.add("");
			}
			printData.add(shippingRateMsg);
			
		}		
	}
}
