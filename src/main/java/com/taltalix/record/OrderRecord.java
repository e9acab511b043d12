/*
 * Represents an order record whose parent is a BIB or ERM record, and reads and writes its fixed
 * fields for fund, vendor and dates, its paid var fields and its copies var fields. Fund and
 * vendor codes are turned into NDX record IDs, either from a loaded instance or, through the
 * static helpers, by opening an order ID read-only, loading it, reading the field and closing it.
 * createImportFldData combines one paid field with several fixed fields into a pipe-delimited
 * subfield string with amounts split per copy. Load and update are wrapped so the
 * SoftLinkCheckDigits hooks run at fixed points.
 */
package com.taltalix.record;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.iiilog;
import com.taltalix.portloca;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.PaidField;
import com.taltalix.text.RecCopiesField;
import com.taltalix.text.RecordConstants;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;

public class OrderRecord extends WorkRec.Child {
	@SuppressWarnings("unused")  // mis-diagnosis
	private static final String EVENT_TYPE = "OrderRecord";
	
	//======================================================================
	// new OrderRecord(Object, RecordID)
	//----------------------------------------------------------------------
	public OrderRecord(Object creator, RecordID id) {
		super(creator, id);
	}
	
	/**
	 * BIB is listed before ERM; the superclass lookup is expected to use this list, and
	 * getParentID below retries ERM explicitly.
	 */
	public RecordType[] getParentTypes() {
		return new RecordType[] { RecordType.BIB, RecordType.ERM };
	}

	/**
	 * Falls back to an ERM parent when the inherited lookup returns null, so a record under either
	 * parent type still yields an ID; null means neither was found.
	 */
	public RecordID getParentID() {
		RecordID recID = super.getParentID();
		if (recID == null) {
			recID = getParentID(RecordType.ERM);
		}
		return recID;
	}

	public MultiField getMultiFundField() {
		return FieldUtils.getMultiField(getFundField());
	}

	public FixField getFundField() {
		return getFundFieldSelector().getFixField(this);
	}

	/**
	 * Returns null when the record has no fund field; otherwise the field text is used unchanged
	 * as the code, keyed by this record's own type.
	 */
	public RecordID getFundRecordID() {
		RecordID fundID = null;
		FixField fundFld = getFundField();
		if (fundFld != null) {
			String sCode = fundFld.getText();
			fundID = RecordID.getNDXRecordID(getRecordType(), sCode);
		}
		return fundID;
	}

	public RecordID getVendorRecordID() {
		RecordID vendorID = null;
		FixField vendorFld = getVendorField();
		if (vendorFld != null) {
			String sCode = vendorFld.getText();
			vendorID = RecordID.getNDXRecordID(getRecordType(), sCode);
		}
		return vendorID;
	}

	public FixField getVendorField() {
		return getVendorFieldSelector().getFixField(this);
	}
	
    public boolean setOrderDate(Calendar cal) {
    	return setCalendar("13", cal);
    }
	
    public boolean setReceivedDate(Calendar cal) {
    	return setCalendar("17", cal);
    }
	
	//======================================================================
	// boolean setCalendar(sFixnum, Calendar)
	//----------------------------------------------------------------------
	private boolean setCalendar(String sFixnum, Calendar cal) {
		// Get the associated fixed field and its formatter
		FieldSelector.FixFieldSelector selector;
		selector = FieldSelector.getFixField(sFixnum);
		FixField fld = selector.getFixField(this);
		if (fld == null) {
			return false;
		}
		DateFormatter fmt;
		fmt = (DateFormatter) RecordConstants.getFormatter(fld);

		// Try to set the field.
		String sCal = fmt.getString(cal);
		try {
			fld.setText(sCal);
			return true;
		}
		catch (BadLocationException e) {
            System.err.println("couldn't set received date for "
                + sFixnum + ": " + e);
            e.printStackTrace();
            return false;
		}
	}
	
	//======================================================================
	// FieldSelector getPaidFieldSelector()
	//----------------------------------------------------------------------
	public FieldSelector getPaidFieldSelector() {
		FieldSelector selector = new PaidFieldSelector();
		selector.setRecord( this );
		return selector;
	}
	
	//======================================================================
	// List getRecCopiesFields(boolean)
	//----------------------------------------------------------------------
	public List<Object> getRecCopiesFields(boolean bUserPortloca) {
		FieldSelector.VarFieldSelector selector;
		selector = 
									FieldSelector.getVarFields(RecCopiesField.getRecCopiesFieldTag());
		List<Object> fields = new Vector<Object>();
		fields = selector.getVarFields(this);

		Vector<Object> vFields = new Vector<Object>();
		Object[] aFields = fields.toArray();
		Arrays.sort(aFields, new RecCopiesCodeComparator());
		if (bUserPortloca) {
			portloca ploca = new com.taltalix.portloca();
			ploca.sortList();
			boolean bAdd = false;
			// Only the first field of each run of equal sub-locations is checked against the list;
			// the inner while loop then adds or skips every following field with the same
			// sub-location in one pass. For example, sorted locations A, A, B with only A listed
			// yield both A fields and no B field.
			for (int i=0; i<aFields.length; i++) {
				RecCopiesField r = (RecCopiesField) aFields[i];
				String sLoca = r.getSubLocation();
				if (ploca.inList(sLoca)) {
					vFields.add(r);
					bAdd = true;
				} else {
					bAdd = false;
				}
				while ( ((i+1)<aFields.length) &&
					    ( ((RecCopiesField)aFields[i+1]).getSubLocation().equals(sLoca)) ) {
					i++;
					if (bAdd) {
						vFields.add(aFields[i]);
					}
				}
			}
			return vFields;
		} else {
			if (vFields.addAll(Arrays.asList(aFields))) {
				return vFields;
			}
		}
		return null;
	}

	//======================================================================
	// List getPaidFields()
	//----------------------------------------------------------------------
	public List<ElementSpec> getPaidFields() {
		List<ElementSpec> fields = new Vector<ElementSpec>();
		FieldSelector selector = new PaidFieldSelector();
		selector.setRecord( this );
		while (selector.hasNext()) {
			fields.add(selector.next());
		}
		selector.close();
		return fields;
	}
	
	//======================================================================
	// boolean hasMultiFund()
	//----------------------------------------------------------------------
	public boolean hasMultiFund() {
		return FieldUtils.containsMulti(getFundField());
	}
	
	//======================================================================
	// List<String> getFundCodeList()
	//----------------------------------------------------------------------
	public List<String> getFundCodeList() {
		FixField fundFixFld = getFundField();
		if (fundFixFld != null) {
			MultiField fundVarFld = FieldUtils.getMultiField(fundFixFld);
			if (fundVarFld != null) {
				int count = fundVarFld.getCodeCount();
				if (count > 0) {
					List<String> fundFlds = new Vector<String>();
					for (int i=0; i<count; i++) {
						fundFlds.add(fundVarFld.getCode(i).trim());
					}
					return fundFlds;
				}
			}
		}
		return null;
	}
	
	//======================================================================
	// PaidField getPaidField(int)
	//----------------------------------------------------------------------
	private PaidField getPaidField(int nth) {
		// nth is 1-based, so 1 selects the first paid field. The whole list is rebuilt on every
		// call, and an out-of-range value throws IndexOutOfBoundsException.
		List paidFlds = getPaidFields();
		return (PaidField) paidFlds.get(nth-1);
	}
	
	//======================================================================
	// String createImportFldData(int, String)
	//---------------------------------------------------------------------
	public String createImportFldData(int nthPaidFld, String fundCode) {
		// Prepare some things...
		PaidField pFld = getPaidField(nthPaidFld);
		// The order number is the record type identifier followed directly by the record number;
		// identifier X and number 42 give X42.
		String ordNum = getRecordType().getIdentifier()
							+ String.valueOf( getRecordNumber() );
		String invoiceNum = pFld.getInvoiceNumber();
		Calendar invoiceDate = pFld.getInvoiceDate();
		String voucher = pFld.getVoucher();
		Calendar paidDate = pFld.getPaidDate();
		String rDate = FieldUtils.getContent(this, "17");
		String vender = FieldUtils.getContent(this, "22");
		String fund = fundCode;
		String ordType = FieldUtils.getContent(this, "15");
		String form = FieldUtils.getContent(this, "11");
		String code1 = FieldUtils.getContent(this, "06");
		String code2 = FieldUtils.getContent(this, "07");
		String code3 = FieldUtils.getContent(this, "08");
		String code4 = FieldUtils.getContent(this, "09");
		String opNote = pFld.getOpNote();
		String sysNote = pFld.getSysNote();
		String localAmount = "";
		String forAmount = "";

		// The following is hardcoded. See the order rec
		// itself for the source.
		int copies = Integer.parseInt(
			FieldUtils.getContent(this, "05"));

		// Prefer the paid field's own copy count when it has one.
		if (pFld.hasCopies()) {
			copies = pFld.getCopies();
		}
		// A zero count is forced to 1 so the divisions below never divide by zero; with field
		// content 0 and no paid-field copies, the amount stays whole.
		if (copies == 0) {
			copies = 1;
		}

		// Both amounts are divided by the copy count before they are rendered, so subfields f and
		// g carry per-copy values; the foreign amount is prefixed with its currency code.
		money amount = pFld.getAmountPaid();
		if (pFld.hasForeignCurrency()) {
			money forcurTotal = pFld.getForeignCurrencyAmount();
			forcurTotal.divide(copies);
			forAmount = pFld.getForeignCurrencyCode() + forcurTotal.toString();
		}
		amount.divide(copies);
		localAmount = amount.toString();

		// Create new field data for this field
		StringBuffer newFld = new StringBuffer();
		// Subfield a is always written; every later subfield is appended only when its value is
		// non-null and non-empty, so absent values leave no empty tag.
		newFld.append("|a" + ordNum);
		if (invoiceNum != null && invoiceNum.length() > 0) {
			newFld.append("|b" + invoiceNum);
		}
		if (invoiceDate != null) {
			newFld.append("|c" + datefield.calendarToFmtString(invoiceDate));
		}
		if (voucher != null && voucher.length() > 0) {
			newFld.append("|d" + voucher);
		}
		if (paidDate != null) {
			newFld.append("|e" + datefield.calendarToFmtString(paidDate));
		}
		if (localAmount != null && localAmount.length() > 0) {
			newFld.append("|f" + localAmount);
		}
		if (forAmount != null && forAmount.length() > 0) {
			newFld.append("|g" + forAmount);
		}
		if (rDate != null && rDate.length()>0) {
			newFld.append("|h" + rDate);
		}
		if (vender != null && vender.length()>0) {
			newFld.append("|k" + vender);
		}
		if (fund != null && fund.length()>0) {
			newFld.append("|l" + fund);
		}
		if (ordType != null && ordType.length()>0 ) {
			newFld.append("|m" + ordType);
		}
		if (form != null && form.length()>0) {
			newFld.append("|n" + form);
		}
		if (code1 != null && code1.length()>0) {
			newFld.append("|p" + code1);
		}
		if (code2 != null && code2.length()>0) {
			newFld.append("|q" + code2);
		}
		if (code3 != null && code3.length()>0) {
			newFld.append("|s" + code3);
		}
		if (code4 != null && code4.length()>0) {
			newFld.append("|t" + code4);
		}
		if (opNote != null && opNote.length()>0) {
			newFld.append("|u" + opNote);
		}
		if (sysNote != null && sysNote.length()>0) {
			newFld.append("|v" + sysNote);
		}
		return newFld.toString();
	}
	
	//======================================================================
	// Release this record as busy cleared, then reload it.
	//----------------------------------------------------------------------
	public boolean leaveBusyClear() {
		// Returns true even when unload reports an error; the error is only logged, and the record
		// is reloaded in either case.
		this.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
		RecordStatus status = this.unload(getBusyState());
		if (status.isError()) {
			debug("Error trying to leave-busy-clear record: "
						+ getRecordID().getName());
		}
		RecordUtils.reloadRecord(this);
		return true;
	}
	
	//======================================================================
	// static FieldSelector.FixFieldSelector getFundFieldSelector()
	//----------------------------------------------------------------------
	public static FieldSelector.FixFieldSelector getFundFieldSelector() {
		return FieldSelector.getFixField("12");
	}

	//======================================================================
	// static getFundRecordID(orderRecID)
	//----------------------------------------------------------------------
	public static RecordID getFundRecordID(RecordID orderID) {
		// Any ID that is not an ORDER ID returns null without opening a record. The record is
		// opened read-only and loaded, then closed only on the normal path.
		if (orderID.getRecordType() != RecordType.ORDER) {
			return null;
		}
		RecordID fundID = null;
		OrderRecord orec = (OrderRecord)
			RecordManager.Utils.openRecord(OrderRecord.class, orderID, RecordOp.READ);
		orec.load();
		FixField fundFld = orec.getFundField();
		if (fundFld != null) {
			String sCode = fundFld.getText();
			fundID = RecordID.getNDXRecordID(RecordType.ORDER, sCode);
		}
		orec.close();
		return fundID;
	}
	
	public static FieldSelector.FixFieldSelector getVendorFieldSelector() {
		return FieldSelector.getFixField("22");
	}

	//======================================================================
	// static getVendorRecordID(orderRecID)
	//----------------------------------------------------------------------
	public static RecordID getVendorRecordID(RecordID orderID) {
		if (orderID.getRecordType() != RecordType.ORDER) {
			return null;
		}
		RecordID vendorID = null;
		OrderRecord orec = (OrderRecord)
			RecordManager.Utils.openRecord(OrderRecord.class, orderID, RecordOp.READ);
		orec.load();
		FixField vendorFld = orec.getVendorField();
		if (vendorFld != null) {
			String sCode = vendorFld.getText();
			vendorID = RecordID.getNDXRecordID(RecordType.ORDER, sCode);
		}
		orec.close();
		return vendorID;
	}

	/**
	 * Collects only var fields that are PaidField instances, and descends into a field group only
	 * when the group contains '0'. Other elements are ignored because visit does nothing.
	 */
	private static class PaidFieldSelector extends FieldSelector {
		@Override
		public void visit(ElementSpec elem) {}
		@Override
		public void visitVarField(FieldSpec.Var fld) {
			if (fld instanceof PaidField) {
				foundElement(fld);
			}
		}
		@Override
		public void visitFieldGroup(FieldGroupSpec group) {
			if (group.contains('0')) {
				super.visitFieldGroup(group);
			}
		}
	}
	
	/**
	 * Orders copies fields by sub-location and then sub-fund, both ignoring case, then by copy
	 * number and then by volume, both compared as integers. So copy 2 sorts before copy 10, which
	 * a text comparison would reverse.
	 */
	static class RecCopiesCodeComparator implements Comparator<Object> {
		public RecCopiesCodeComparator() {}
		public int compare(Object o1, Object o2)
		{
			RecCopiesField r1 = (RecCopiesField) o1;
			RecCopiesField r2 = (RecCopiesField) o2;

			String s1 = r1.getSubLocation();
			int i = s1.compareToIgnoreCase(r2.getSubLocation());
			if (i == 0) {
				i = r1.getSubFund().compareToIgnoreCase(r2.getSubFund());
				if (i == 0) {
					String sCopy1 = r1.getSubCopy();
					String sCopy2 = r2.getSubCopy();
					try {
						int n1 = Integer.parseInt(sCopy1);
						int n2 = Integer.parseInt(sCopy2);
						if (n1 == n2) {
							i = 0;
						} else if (n1 > n2) {
							i = 1;
						} else {
							i = -1;
						}
					} catch (NumberFormatException e) {
						return i;
					}
					if (i == 0) {
						String sV1 = r1.getSubVol();
						String sV2 = r2.getSubVol();

						try {
							int n1 = Integer.parseInt(sV1);
							int n2 = Integer.parseInt(sV2);
							if (n1 == n2) {
								i = 0;
							} else if (n1 > n2) {
								i = 1;
							} else {
								i = -1;
							}
						} catch (NumberFormatException e) {
							// i is 0 here as well, so an unparsable volume compares as equal.
							return i;
						}
					}
				}
			}
			return i;
		}
	}

	private void debug(String msg) {
		iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
	}
    @Override
    public synchronized RecordStatus load(boolean forceLoad) {
        // Change tracking is suspended while the check-digit hook runs after the superclass load,
        // so its edits are not recorded as user changes. The finally block resumes tracking even
        // if the hook throws.
        RecordStatus status = super.load(forceLoad);
        this.suspendChanges();
        try {
            SoftLinkCheckDigits.getInstance().onLoad(this);
        }
        finally {
            this.resumeChanges();
        }
        return status;
    }
    @Override
    public void prepareForUpdate() {
        // The check-digit hook runs after the superclass has prepared the update, so it sees the
        // prepared field state.
        super.prepareForUpdate();   
        SoftLinkCheckDigits.getInstance().beforeUpdate(this);
    }
}
