/*
 * Builds one invoice line from an order record. It opens the order by number or ID, checks the
 * linked bib or ERM record, the order status, the copy count and the funds, and splits the price
 * across one FundEntry per fund. A problem found during a load is kept as a single blocking Error
 * in m_Error, while non-blocking notes collect in m_Messages. A line is editable and accepted only
 * while m_Error is null. FundEntry rows hand group-level data and actions back to their owning
 * line. The order is opened for writing, and its busy state is released through milpayprotocol
 * when the line is cancelled, reloaded or blocked.
 */
package com.taltalix.acq.invoice;

import com.taltalix.OptionKey;
import com.taltalix.acq.EpriceUnit;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.amountdata;
import com.taltalix.bibmodel;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.money;
import com.taltalix.fixcodes;
import com.taltalix.flddisp;
import com.taltalix.iiilog;
import com.taltalix.loginOptions;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.VarField;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class WorkingInvoiceLine
	{
	/**
	 * View column indexes. Each one selects a column of DISPLAYCOMPS, so getDisplayBorder expects
	 * a value from 0 to 5.
	 */
	public static final int 	ORDERVIEW = 0,
								TITLEVIEW = 1,
								FUNDVIEW = 2,
								COPYVIEW = 3,
								AMOUNTVIEW = 4,
								MESSAGEVIEW = 5;

	/**
	 * Receiving-action code that addRActionMesg treats as needing no message.
	 */
	private static final String STANDARD_RACTION_CODE = "-";
	
	private static final milstring m_String = milstring.getInstance();
	//the chosen record id
	private RecordID	 			m_RecordID;
	/**
	 * Number as typed by the caller. getOrderNum shows it while m_RecordID is null, for example
	 * when the number could not be resolved.
	 */
	private String 			m_sRecnum;
	/**
	 * The one blocking problem of the line; null means the line is editable. Some checks compare
	 * it by identity with the shared constants (BUSY_RECORD, MAX_LINE), so those are assigned
	 * directly, not cloned.
	 */
	private Error	 				m_Error;
	private ArrayList					m_Messages = new ArrayList();// of Message and Error. 
	private String 			m_sTitle = "";
	/**
	 * Copies to pay on this line. load only reads the count from the order while this is zero or
	 * less, so a count set through reload(Invoice, Integer) survives the reload.
	 */
	private int	 					m_nCopies = 0;
	/**
	 * Copy count read from the order when load computes it; later overrides of m_nCopies leave it
	 * unchanged.
	 */
	private int						m_nCopiesToPayAllowed = 0;
	/**
	 * Line total, null before the first load. Once it is set, createFundEntries divides it by
	 * m_nCopies to get the per-copy price instead of reading the order's price again.
	 */
	private amountdata		m_totalAmount;
	/**
	 * Copies already paid, as reported by milpayprotocol. getCopies subtracts it, and
	 * createMultiEntries uses it to pick the first unpaid fund.
	 */
	private int						m_nPaidCopies = 0;
	//the entries map each column of the row
	private ArrayList 				m_FundEntries = null;
	private String 					m_sVendor;
	/**
	 * Defaults to true. FundEntry.setSelected writes here, so all rows of one line share a single
	 * selection flag.
	 */
	private boolean 				m_bIsSelected = true;

	/**
	 * Callback for FundEntry edits; a null handler is accepted and skipped.
	 */
	public interface UpdateHandler
		{
		public void success();
		public void failure();
		}

	/**
	 * One table row of a line: a fund with its copy count and amount. Line-level values and
	 * actions go to m_MainGroup, and only the first row of a group is primary.
	 */
	public static class FundEntry
		{
		int							im_nIndex;
		int		 					im_nCopy = 0;
		/**
		 * Upper bound for setCopy, fixed at the copy count given to the constructor.
		 */
		int							im_nMaxCopy = 0;
		boolean 					im_bPrimary = true;
		/**
		 * Set on rows made only to carry an extra message; such rows have no fund but still count
		 * as editable.
		 */
		boolean						im_bIsRowForMessageOnly = false;
		String			 			im_sFundCode;
		amountdata				im_Amount;
		Error 						im_myError;
		Message 					im_myMessage;
		WorkingInvoiceLine 			m_MainGroup;

		private FundEntry(WorkingInvoiceLine group, String sFund, int Copy, int nIndex)
			{
			this(group, sFund, Copy, nIndex, true);
			}

		private FundEntry(WorkingInvoiceLine group, String sFund, int Copy, int nIndex, boolean bPrimary)
			{
			im_nCopy = Copy;
			im_nMaxCopy = Copy;
			im_sFundCode = sFund;
			im_nIndex = nIndex;
			im_bPrimary = bPrimary;
			m_MainGroup = group;
			}

		public void setIsRowForMessageOnly(boolean b)
			{
			im_bIsRowForMessageOnly = b;
			}
		
		/**
		 * Always reports success; the amount is not checked.
		 */
		public void setAmount(amountdata amount, UpdateHandler handler)
			{
			im_Amount = amount;
			if(handler == null) return;
			handler.success();
			}

		public amountdata getAmount()
			{
			return im_Amount;
			}

		public void setSelected(boolean selected)
			{
			m_MainGroup.setSelected(selected);
			}

		public boolean isSelected()
			{
			return m_MainGroup.isSelected();
			}

		/**
		 * A count below 1 is rejected and the copy is left as it was. A count above the maximum
		 * fails but still clamps: with a max of 3, setCopy(5, h) leaves 3 and calls h.failure().
		 */
		public void setCopy(int count, UpdateHandler handler)
			{
			if(count < 1)
				{
				if(handler != null) handler.failure();
				return;
				}
			if(count > im_nMaxCopy)
				{
				if(handler != null) handler.failure();
				im_nCopy = im_nMaxCopy;
				return;
				}
			else
				im_nCopy = count;
			if(handler == null) return;
			handler.success();
			}

		public int getCopy()
			{
			return im_nCopy;
			}

		public int getMaxCopy()
			{
			return im_nMaxCopy;
			}

		/**
		 * With bPrimaryOnly set, a non-primary row returns null, so the total shows only on the
		 * first row of the group. The copies, title, vendor and order-number getters below follow
		 * the same pattern.
		 */
		public amountdata getTotalAmount(boolean bPrimaryOnly)
			{
			if(!isPrimary() && bPrimaryOnly)
				return null;
	
			return m_MainGroup.getTotalAmount();
			}
	
		public int getCopiesToPay(boolean bPrimaryOnly)
			{
			if(!isPrimary() && bPrimaryOnly)
				return 0;
	
			return m_MainGroup.getCopiesToPay();
			}
	
		public String getFund()
			{
			return im_sFundCode;
			}

		public boolean isPrimary()
			{
			return im_bPrimary;
			}

		private void setMessage(Message msg)
			{
			im_myMessage = msg;
			}

		/**
		 * An error text takes precedence over a message; a row with neither returns "".
		 */
		public String getMessage()
			{
			if(im_myError != null) return im_myError.toString();

			if(im_myMessage != null) return im_myMessage.toString();

			return "";
			}

		public String getTitle(boolean bPrimaryOnly)
			{
			if(!isPrimary() && bPrimaryOnly)
				return null;

			return m_MainGroup.getTitle();
			}

		public String getVendor(boolean bPrimaryOnly)
			{
			if(!isPrimary() && bPrimaryOnly)
				return null;

			return m_MainGroup.getVendor();
			}

		public String getOrderNum(boolean bPrimaryOnly)
			{
			if(!isPrimary() && bPrimaryOnly)
				return null;

			return m_MainGroup.getOrderNum();
			}

		/**
		 * A row needs a fund unless it only carries a message, and the owning line must have no
		 * error.
		 */
		public boolean isEditable()
			{
			boolean bFundOK = (im_sFundCode != null || im_bIsRowForMessageOnly);
			return bFundOK && m_MainGroup.isEditable();
			}

		public WorkingInvoiceLine cancel()
			{
			return m_MainGroup.cancel();
			}

		public boolean reload(Invoice inv)
			{
			return m_MainGroup.reload(inv);
			}

		public boolean isAccepted()
			{
			if(isEditable() && im_myError == null)
				return m_MainGroup.isAccepted();

			return false;
			}

		public boolean isInuse()
			{
			return m_MainGroup.isInuse();
			}

		/**
		 * Frees the order only when the line is blocked as busy, and returns whether
		 * milpayprotocol freed it.
		 */
		public boolean forceUnbusy()
			{
			if(isInuse()) return m_MainGroup.unbusyOrder();

			return false;
			}

		/**
		 * Row 0 of DISPLAYCOMPS is for primary rows and draws a top edge; row 1 is for the rows
		 * that follow and draws side edges only. type is the view column.
		 */
		public Border getDisplayBorder(int type)
			{
			if(isPrimary())
				{
				return DISPLAYCOMPS[0][type];
				}
			else
				{
				return DISPLAYCOMPS[1][type];
				}
			}
		}

	/**
	 * Every constructor ends in a load, and problems are recorded in m_Error instead of being
	 * thrown.
	 */
	protected WorkingInvoiceLine(boolean bHasCheckDigit, String sRecnum, Invoice inv)
		{
		load(bHasCheckDigit, sRecnum, inv);
		}

	protected WorkingInvoiceLine(String sRecnum, Invoice inv)
		{
		load(true, sRecnum, inv);
		}

	protected WorkingInvoiceLine(RecordID orderID, Invoice inv)
		{
		load(orderID, inv);
		}

	protected WorkingInvoiceLine(OrderRecord orec, Invoice inv)
		{
		load(orec, inv);
		}

	public boolean isSelected()
		{
			return m_bIsSelected;
		}

	public void setSelected(boolean selected)
		{
			m_bIsSelected = selected;
		}

	public String getOrderNum()
		{
		if(m_RecordID == null)
			return m_sRecnum;
		else
			return m_RecordID.getName();
		}

	public RecordID getOrderRecordID()
		{
		return m_RecordID;
		}

	public String getTitle()
		{
		return m_sTitle;
		}

	public amountdata getTotalAmount()
		{
		return m_totalAmount;
		}

	public int getCopiesToPay()
		{
		return m_nCopies;
		}

	public int getCopiesToPayAllowed()
		{
		return m_nCopiesToPayAllowed;
		}
	
	public String getVendor()
		{
		return m_sVendor;
		}

	/**
	 * A line is accepted exactly when it carries no error.
	 */
	public boolean isAccepted()
		{
		return isEditable();
		}

	public boolean isInuse()
		{
		// Identity test against the shared constant that inUseByTheSystem sets.
		return (m_Error == BUSY_RECORD);
		}

	/**
	 * true blocks the line with MAX_LINE, first freeing the order if the line held it. false
	 * reloads only a line blocked by MAX_LINE and leaves other errors alone.
	 */
	public void maxCopiesReached(boolean bValue, Invoice inv)
		{
		if(bValue)
			{
			if(isAccepted())
				unbusyOrder();
			m_Error = MAX_LINE;
			}
		else if (m_Error == MAX_LINE)
			reload(inv);
		}

	/**
	 * Keeps at most one VENDOR_CHANGED entry, adding or removing it to match bValue.
	 */
	public void vendorChanged(boolean bValue)
		{
		if(bValue && !m_Messages.contains(VENDOR_CHANGED))
			m_Messages.add(VENDOR_CHANGED);
		else if(!bValue && m_Messages.contains(VENDOR_CHANGED))
			m_Messages.remove(VENDOR_CHANGED);
		}

	/**
	 * Only a line without errors holds the order, so only then is the order freed and the line
	 * emptied. The same object is returned.
	 */
	public WorkingInvoiceLine cancel()
		{
		debug("cancel line");
		if(isAccepted())
			clearOrder();

		return this;
		}

	public boolean isEditable()
		{
		return m_Error == null;
		}

	public int getNumEntries()
		{
		if(m_FundEntries == null) return 0;
		return m_FundEntries.size();
		}

	public Collection getFundEntries()
		{
		// Returns a shallow copy: the returned list can change without affecting the line, but the
		// entries themselves are shared.
		return (Collection)m_FundEntries.clone();
		}

	/**
	 * Pairs messages with rows for display. With an error, only the first row is returned,
	 * carrying the error. Otherwise messages go one per row in order, extra messages get new
	 * message-only, non-primary rows, and leftover rows follow unchanged. Example: two fund rows
	 * and three messages give fund1 with OK, fund2 with the second message, and a message-only row
	 * with the third.
	 */
	public Collection getDisplayEntries()
		{
		if(m_FundEntries == null) return null;
		ArrayList returnEle = new ArrayList();
		Iterator 	funds = m_FundEntries.iterator(),
					mesgs;
		FundEntry entry;
		
		if(m_Error != null)
			{
			entry = (FundEntry)funds.next();
			entry.setMessage(m_Error);
			returnEle.add(entry);
			}
		else
			{
			mesgs = m_Messages.iterator();
			while(mesgs.hasNext())
				{
				if(funds.hasNext())
					{
					entry = (FundEntry)funds.next();
					entry.setMessage((Message)mesgs.next());
					}
				else
					{
					entry = new FundEntry(this, null, 0, 0, false);
					entry.setIsRowForMessageOnly(true);
					entry.setMessage((Message)mesgs.next());
					}
				returnEle.add(entry);
				}
			}

		// Skipped when there is an error, so a blocked line shows just one row.
		while(m_Error == null && funds.hasNext())
			returnEle.add(funds.next());
		
		return (Collection)returnEle;
		}

	/**
	 * Clears the error and messages but keeps m_nCopies and m_totalAmount. A reload therefore
	 * spreads the previous total over the previous copy count rather than rereading the order's
	 * copies and price. Returns false when no record id was ever resolved.
	 */
	public boolean reload(Invoice inv)
		{
		if(m_RecordID == null)
			{
			debug("trying to reload a bad record id" + m_sRecnum);
			return false;
			}
		// The order is freed before loading again, because load reopens it for writing.
		if(isAccepted())
			unbusyOrder();

		m_Error = null;
		m_Messages.clear();
		load(m_RecordID, inv);
		return true;
		}

	/**
	 * Overrides the line total and rebuilds the entries from it. Refused for a line that has an
	 * error.
	 */
	public boolean reload(Invoice inv, amountdata ad)
		{
		if(!isAccepted())
		{
		System.out.println("\n ^^^^^^^^^^^^^^^^^^^ trying to reload a row "
					+ " not acceped\n");
			return false;
			}
		m_totalAmount = ad;
		
		return reload(inv);
		}

	/**
	 * Overrides the copy count. load then skips getCopies because the count is positive, so
	 * m_nCopiesToPayAllowed keeps the order's value.
	 */
	public boolean reload(Invoice inv, Integer In)
		{
		if(!isAccepted())
			{
			System.out.println("\n ^^^^^^^^^^^^^^^^^^^ trying to reload a row not acceped\n");
			return false;
			}
		
		m_nCopies = In.intValue();
		
		return reload(inv);
		}

	private void load(boolean bHasCheckDigit, String sRecnum, Invoice inv)	
		{
		if(inv == null) return;
		
		debug("loading " + sRecnum);
		m_sRecnum = sRecnum;
		// A placeholder row with no fund, so an error found below still has a row to show on.
		m_FundEntries = new ArrayList(1);
		m_FundEntries.add(new FundEntry(this, null, 0, 0));
		
		RecordID recID = loadOrderID(bHasCheckDigit, sRecnum);

		if(recID == null) return;
		OrderRecord orec = loadOrder(recID);
		
		if(orec == null) return;
		
		// The order is closed once load has copied what it needs.
		orec.load();
		load(orec, inv);
		
		orec.close();
		}

	private void load(RecordID recID, Invoice inv)
		{
		OrderRecord orec = loadOrder(recID);

		// Set before the null check, so a failed open still leaves one placeholder row.
		m_FundEntries = new ArrayList(1);
		m_FundEntries.add(new FundEntry(this, null, 0, 0));
		
		if(orec == null) return;
		
		orec.load();
		load(orec, inv);
		
		orec.close();
		}

	/**
	 * Runs the checks in order and stops at the first one that sets m_Error: linked bib or ERM,
	 * busy, status, copies, funds. The parent is closed on each return after it was opened.
	 */
	private void load(OrderRecord orec, Invoice inv)
		{
		if(orec == null || inv == null) return;
		
		// Recorded first, so reload can retry even when a later check fails.
		m_RecordID = orec.getRecordID();
		WorkRec.Parent parent = loadParentRec(orec);
		
		if(parent == null)
			{
			m_Error = NO_BIB;
			return;
			}
		
		// The title is read before the checks, so even a blocked line shows it.
		getTitle(parent);
		
		if(inUseByTheSystem(orec))
			{
			parent.close();
			return;
			}
		
		if(!hasValidStatus(orec))
			{
			parent.close();
			return;
			}
		
		// Zero or less means no override came from reload(Invoice, Integer), so the count comes
		// from the order.
		if(m_nCopies <= 0)
			{
			getCopies(orec);
			m_nCopiesToPayAllowed = m_nCopies;
			}
		
		if(m_nCopies == 0)
			{
			m_Error = ZERO_COPY;
			parent.close();
			return;
			}
		
		ArrayList fundEntries = createFundEntries(orec, inv);
		
		// createFundEntries may already have set a more specific error, such as
		// AT_LEAST_ONE_INVALID_FUND or ZERO_COPY; INVALID_FUND is used only when it did not.
		if(fundEntries == null)
			{
			debug("Empty fund entries list");
			if (m_Error == null)
				m_Error = INVALID_FUND;
			parent.close();
			return;
			}
		
		/////////////////////////////////////////////////////////////////////
		// Everything is OK, so keep the entries built for this record.
		/////////////////////////////////////////////////////////////////////
		m_FundEntries = fundEntries;
		
		if(parent instanceof BibRecord)
			createHoldMessage((BibRecord) parent);
		
		parent.close();
		parent = null;
		
		addVendor(orec, inv);
		addReceiveMesg(orec, inv);
		// Runs after hasValidStatus has passed, which ensures the status has at least one
		// character for charAt(0).
		addStatusMesg(orec);
		addRActionMesg(orec, inv);

		// OK goes to the front so getDisplayEntries pairs it with the first row.
		if(m_Error == null)
			m_Messages.add(0, OK);
		
		debug("leaveBusyClear: " + m_sRecnum);
		// Only the path on which every check passed reaches this call.
		orec.leaveBusyClear();
		}
	
	private void clearOrder()
		{
		// When freeing fails, the record id and rows are kept, so the line still refers to the
		// held order.
		if(unbusyOrder()) // false when the order could not be freed.
			{
			m_Error = null;
			m_RecordID = null;
			m_Messages.clear();
			m_FundEntries.clear();
			}
		}

	/**
	 * Sends the record numbers to milpayprotocol.freeOrders. Returns false when recs is null or
	 * freeing fails.
	 */
	private boolean unbusyOrder(Vector recs)
		{
		if(recs == null)
			{
			debug("unbusyOrder: not passed records to free");
			return false;
			}
		
		debug("unbusy: " + recs);
		if(!milpayprotocol.getInstance().freeOrders(recs))
			{
			debug("error trying to free records: " + recs);
			return false;
			}
		
		return true;
		}

	/**
	 * Frees this line's order by its record number. A line with no record id holds nothing, so it
	 * reports success.
	 */
	private boolean unbusyOrder()
		{
		if(m_RecordID != null)
			{
			debug("unbusyOrder: " + m_RecordID.getName());
			Vector vec = new Vector();
			vec.add(String.valueOf(m_RecordID.getRecordNumber()));
			return unbusyOrder(vec);
			}
		
		// Nothing to do.
		return true;
		}
	
	/**
	 * recs must be a Vector, because it is cast without a check.
	 */
	public boolean unload(Collection recs)
		{
		return unbusyOrder((Vector)recs);
		}

	/**
	 * Sets m_nPaidCopies and m_nCopies from the order. Paid copies are looked up only for statuses
	 * o, a, q and e; any other status counts no copies as paid.
	 */
	private void getCopies(OrderRecord orec)
		{
		String	sStatus = FieldUtils.getContent(orec.getDocument(), "20");	
		boolean	noEncumbering = !sStatus.equals("o")
							&& !sStatus.equals("a")
							&& !sStatus.equals("q")
							&& !sStatus.equals("e");
		
		//First get how many copies are paid already if any
		if (noEncumbering)
			m_nPaidCopies = 0;
		else
			m_nPaidCopies = milpayprotocol.getInstance()
										  .getPaidCopiesTot(orec.getRecordID().toString());
		
		FixField fld = FieldUtils.getFixField(orec,
														FieldSpecFactory.getFix("05"));
		// A non-numeric copy field gives 0, which load turns into ZERO_COPY.
		String sCopies = fld.getContent();

		try
			{
			m_nCopies = Integer.parseInt(sCopies);
			}
		catch (NumberFormatException e)
			{
			m_nCopies = 0;
			}
		
		// Only orders of more than one copy are reduced. Example: 3 copies with 1 paid leaves 2; 1
		// copy with 1 paid stays 1; 3 copies with 3 paid stays 3, because the count must exceed
		// the paid copies.
		if (m_nCopies > 1 && m_nCopies > m_nPaidCopies)
			//a partly paid order only has its unpaid copies left to pay
			m_nCopies -= m_nPaidCopies;
		return;
		}

	/**
	 * Adds a message naming the receiving-action code and its description. It does so only when
	 * the invoice uses a paid date and the code is not STANDARD_RACTION_CODE.
	 */
	private void addRActionMesg(OrderRecord orec, Invoice inv)
		{
		if(!inv.UsePaidDate())
			return;
		
		FixField fld = FieldUtils.getFixField(orec, 
														FieldSpecFactory.getFix("16")); 
		String sRAction = fld.getContent();
		if(!sRAction.equals(STANDARD_RACTION_CODE))
			{
			String desc = fixcodes.getInstance().getDescription("16", sRAction);
			
			if(desc == null)
				desc = "";
			
			// Cloned so the detail text is set on a copy, not on the shared RACTION constant.
			Message msg = (Message)RACTION.clone();
			msg.setDetailMessage(m_String.getString("Receiving action is \"")
								 + sRAction
								 + "\" " 
								 + desc 
								 + ".");

			addMessage(msg);
			}
		return;
		}

	/**
	 * Adds notes, not errors, so the line stays editable.
	 */
	private void addStatusMesg(OrderRecord orec)
		{
		FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("20"));
		String sStatus = fld.getContent();
		
		switch(sStatus.charAt(0))
			{
			case 'a':
				addMessage(ITEM_PAID);
				break;
			case 'q':
			case 'e':
				addMessage(ITEM_PARTIALLY_PAID);
				break;
			}

		return;
		}

	/**
	 * For ERM records the title comes from var field t, and no NO_TITLE message is added when it
	 * is missing. Other records use bibmodel.
	 */
	private void getTitle(WorkRec wrec)
		{
		if(wrec instanceof ERMRecord)
			{
			VarField fld = FieldUtils.getVarField(wrec, FieldSpecFactory.getVar('t'));
			
			if(fld != null)
				m_sTitle = flddisp.clean(fld);

			return;			
			}

		m_sTitle = bibmodel.getTitle(wrec);
		
		if(m_sTitle == null || m_sTitle.equals(""))
			addMessage(NO_TITLE);
		
		return;
		}

	private void addReceiveMesg(OrderRecord orec, Invoice inv)
		{
		//only when the invoice asks for the receive warning
		if(!inv.UseReceiveWarning())
			return;

		// An empty field gives NOT_RECEIVED.
		FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("17"));
		String sRDate = fld.getContent();

		if(sRDate == null || sRDate.equals(""))
			addMessage(NOT_RECEIVED);

		return;
		}

	private void addVendor(OrderRecord orec, Invoice inv)
		{
		inv.getVendor();
		
		// m_sVendor is taken from the content of the order's field 22.
		FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22"));
				
		m_sVendor = fld.getContent();
		}

	/**
	 * Splits the price by the value each subfield gives through getCopiesCount. The first fund
	 * becomes the primary row with one copy; the others are non-primary with zero copies. Each
	 * fund except the last takes price times its value, which is then subtracted from the
	 * remainder. The last fund takes the remainder instead, so any leftover lands there. An
	 * invalid fund sets AT_LEAST_ONE_INVALID_FUND and returns null.
	 */
	private ArrayList createMultiPercentEntries(amountdata eprice,
												MultiField multiFundField)
		{
		if(eprice == null || multiFundField == null)
			{
			debug("createMultiPercentEntries: null eprice or multi error");
			return null;
			}

		ArrayList fundEntries = new ArrayList();
		money amountRemainder = null;
		int nNumPercentFunds = multiFundField.getCodeCount();
		money amount = eprice.getForeignAmount();

		amountRemainder = new money(amount);
		for(int i = 0; i < nNumPercentFunds; i++)
			{
			String sFund = multiFundField.getCode(i);
			money amountPerFund;
			FundEntry entry;
			
			if(!InvoiceUtil.ValidFundField.validFund(sFund))
				{
				debug("found invalid fund");
				m_Error = AT_LEAST_ONE_INVALID_FUND;
				return null;
				}
			
			if(i == 0)
				entry = new FundEntry(this, sFund, 1, i);
			else
				entry = new FundEntry(this, sFund, 0, i, false);

			if(i == nNumPercentFunds - 1)
				//what's left after them
				amountPerFund = new money(amountRemainder);
			else
				{
				double dPercent = multiFundField.getCopiesCount(i).doubleValue();
				
				amountPerFund = new money(amount.valueOf());
				amountPerFund.multiply(dPercent);
				
				amountRemainder.subtract(amountPerFund);
				}
				
			entry.setAmount(new amountdata(eprice.getCurrency(), amountPerFund), null);

			fundEntries.add(entry);
			}

		return fundEntries;
		}

	/**
	 * Splits copies across funds, resuming after the paid copies. An invalid fund or a zero-copy
	 * fund sets an error and returns null. No funds or no copies returns null with no error, which
	 * load then reports as INVALID_FUND.
	 */
	private ArrayList createMultiEntries(amountdata eprice, MultiField multiFundField)
		{
		debug("createMultiEntries: starting");
		if(eprice == null || multiFundField == null)
			{
			debug("createMultiEntries: invalid params " + eprice + " " + multiFundField);
			return null;
			}
		
		InvoiceUtil.ValidFundField Fields = new InvoiceUtil.ValidFundField(multiFundField);
		
		if(Fields.hasInvalidFund())
			{
			debug("createMultiEntries: fundField contains invalid fund");
			m_Error = AT_LEAST_ONE_INVALID_FUND;
			return null;
			}
		
		if(Fields.hasZeroCopyFund())
			{
			debug("createMultiEntries: fundField contains zero copy fund");
			m_Error = ZERO_COPY;
			return null;
			}
		
		int nFundCount = Fields.getTotalFunds(),
			nNumCopies = Fields.getTotalCopies();
		
		if(nFundCount < 1 || nNumCopies < 1)
			{
			debug("createMultiEntries: fundField has no valid fund");
			return null;
			}
		
		int	nCopiesToBePaid,
			nNumPaidCopies = 0;
		// Paid copies wrap around the fund total. Example: funds with 2 and 3 copies (5 in all)
		// and 7 paid copies give 2 paid in the current round.
		if(m_nPaidCopies > 0)
			nNumPaidCopies = m_nPaidCopies % nNumCopies;
					
		ArrayList fundEntries = new ArrayList();
		
		int[] unpaidCopiesForFund = new int[1];
		// Returns the subfield to start at, and leaves in the one-element array the copy count
		// used for the first row.
		int nFundSubfldNum = InvoiceUtil.getFirstUnpaidFund(Fields, 
															unpaidCopiesForFund, 
															nNumPaidCopies);
		int nUnpaidCopiesForFund = unpaidCopiesForFund[0];
		int nNumLinesAdded = 0;
		money amountPerCopy = eprice.getForeignAmount();
		int nNumCopiesRemaining = m_nCopies;

		// If a total amount is already set, spread it over the entries;
		// otherwise build up the running total from the per copy price.
		debug("createMultiEntries: before while loop: number paid copies:" + nNumPaidCopies);
		money amountRemainder = null;

		// m_totalAmount is not null here, because createFundEntries sets it before calling this
		// method.
		if(m_totalAmount.getForeignAmount().valueOf() > 0)
			amountRemainder = m_totalAmount.getForeignAmount();

		// Example with no preset total, a per-copy price of 10, m_nCopies of 3, and a start at
		// fund A with 2 unpaid copies, followed by fund B with 2: A gets 2 copies and 20, B gets
		// min(2,1)=1 copy and 10, and the total becomes 30. The loop also stops at a fund with
		// fewer than 1 copy.
		while(nNumCopiesRemaining > 0)
			{
			String sFund = Fields.getCode(nFundSubfldNum);
			
			if(nNumLinesAdded > 0)
				//after the first entry, take the full copy count of the fund
				nUnpaidCopiesForFund = Fields.getCopiesCount(nFundSubfldNum);
			
			debug("createMultiEntries: creating entry " 
					+ nNumLinesAdded + " with #copy " + nUnpaidCopiesForFund);
			
			if(nUnpaidCopiesForFund < 1) break;
			
			if(nUnpaidCopiesForFund > nNumCopiesRemaining)
				nCopiesToBePaid = nNumCopiesRemaining;
			else
				nCopiesToBePaid = nUnpaidCopiesForFund;

			FundEntry entry = new FundEntry(this, sFund, nCopiesToBePaid, 
											nNumLinesAdded, (nNumLinesAdded == 0));
			
			nNumCopiesRemaining -= nCopiesToBePaid;
			
			money amount = null;

			// With a preset total, earlier rows take per-copy price times copies, and the last row
			// takes the remainder, so the rows add up to the total.
			if(amountRemainder != null)
				{
				if(nNumCopiesRemaining <= 0)
					// on the last entry, leave the remainder
					amount = new money(amountRemainder);
				else
					{
					amount = new money(amountPerCopy);
					amount = amount.multiply(nCopiesToBePaid);
					amountRemainder.subtract(amount);
					}
				}
			else
				{
				amount = new money(amountPerCopy);
				amount = amount.multiply(nCopiesToBePaid);
				// Keep track of running total.
 				m_totalAmount.setForeignAmount(m_totalAmount.getForeignAmount().add(amount));
				}

			nFundSubfldNum++;
			nNumLinesAdded++;

			debug("setting entry amount: " + amount);
			entry.setAmount(new amountdata(eprice.getCurrency(), amount), null);
			debug("getting entry amount: " + entry.getAmount());
			fundEntries.add(entry);			
			}
		
		return fundEntries;
		}
	
	/////////////////////////////////////////////////////////////////////////////
	// createFundEntries - creates the fund entries for an order record.      //
	/////////////////////////////////////////////////////////////////////////////
	private ArrayList createFundEntries(OrderRecord order, Invoice inv)
		{
		ArrayList fundEntries = null;
		EpriceUnit epriceUnit = null;
		amountdata eprice = new amountdata(inv.getCurrency(), new money());

		// If a total amount is already set, divide it by the number of copies.
		if(m_totalAmount != null)
			{
			// Example: a total of 30 over 3 copies gives 10 per copy.
			eprice.setForeignAmount(m_totalAmount.getForeignAmount().divide(m_nCopies));
			if(m_totalAmount.getForeignAmount().valueOf() == 0)
				m_Messages.add(ZERO_AMOUNT);
			}
		else // Get the original eprice from the order.
			{
			// On first load only: the order's price is read, and the line total starts at zero to
			// be filled below.
			epriceUnit = FinanceUtil.getEprice(order);
			m_totalAmount = new amountdata(inv.getCurrency(), new money());
			}

		if(epriceUnit != null)
			{
			debug("createFundEntries: original eprice: " + epriceUnit.getEPrice());
			
			// Set the local amount
			eprice.setLocalAmount(epriceUnit.getEPrice());
			
			// A zero price on the order adds ZERO_AMOUNT.
			if(epriceUnit.getEPrice().valueOf() == 0)
				m_Messages.add(ZERO_AMOUNT);
			}

		debug("createFundEntries: eprice: " + eprice);

		if(order.hasMultiFund())
			{
			MultiField multiField = order.getMultiFundField();
			
			// Returns null with no error set, and load then reports INVALID_FUND.
			if(multiField == null)
				return null;
			
			if (multiField.hasPercentValue())
				{
				// Percent splits set the total to per-copy price times copies up front. Copy
				// splits leave createMultiEntries to keep or build the total itself.
				m_totalAmount.setForeignAmount(eprice.getForeignAmount().multiply(m_nCopies));
				fundEntries = createMultiPercentEntries(eprice, multiField);
				}
			else
				{
				fundEntries = createMultiEntries(eprice, multiField);
				}
			}
		else
			{
			// Single fund: one primary row takes all copies and the full amount. An invalid fund
			// returns null, and load reports INVALID_FUND.
			m_totalAmount.setForeignAmount(eprice.getForeignAmount().multiply(m_nCopies));

			String sFund = order.getFundField().getText();

			if(InvoiceUtil.ValidFundField.validFund(sFund))
				{
				fundEntries = new ArrayList(1);
				FundEntry entry = new FundEntry(this, sFund, m_nCopies, 0);
				money amount = eprice.getForeignAmount();
				amount = amount.multiply(m_nCopies);
				eprice.setForeignAmount(amount);
				entry.setAmount(eprice, null);
				fundEntries.add(entry);
				}
			else
				debug("createFundEntries: invalid fund error.");
			}
		
		return fundEntries;
		}

	/**
	 * Sets an error for a missing or empty status and for statuses 1, 2 and z. It also returns
	 * false if m_Error was already set.
	 */
	private boolean hasValidStatus(OrderRecord orec)
		{
		FixField fld = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("20"));
		String sStatus = null;
		
		if(fld != null)
			sStatus = fld.getContent();

		if(sStatus == null || sStatus.length() <  1)
			{
			m_Error = NO_STATUS;
			return false;
			}

		switch(sStatus.charAt(0))
			{
			case '1':
				m_Error = STATUS_ONE;
				break;
			case '2':
				m_Error = STATUS_TWO;
				break;
			case 'z':
				m_Error = ITEM_CANCELED;
				break;
			}

		return m_Error == null;
		}

	/**
	 * Runs only when the SHOW_HOLD_ALERT option is on, with off as the default. It counts the var
	 * fields tagged 8 on the bib record and, if there are any, adds a cloned HOLD_ALERT whose
	 * detail carries the count.
	 */
	private void createHoldMessage(BibRecord brec)
		{
		loginOptions options = optionscache.getInstance();
		
		if(options.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false))
			{
			FieldSpec.Var spec = FieldSpecFactory.getVar("8");
			int holdItems = FieldUtils.getVarFields(brec, spec).size();
			
			if(holdItems > 0)
				{
				Message msg = (Message)HOLD_ALERT.clone();
				msg.setDetailMessage(m_String.format(
						"There are %0 holds on this title", String.valueOf(holdItems)));
				addMessage(msg);
				}
			}
		}

	/**
	 * Prefers the order's first BIB link and falls back to its first ERM link. The record is
	 * opened read-only and loaded, and the caller closes it.
	 */
	private WorkRec.Parent loadParentRec(OrderRecord orec)
		{
		RecordID parentID = LinkUtils.getLink(orec, 0, RecordType.BIB);
		if(parentID == null)
			{
			//check if the order has an attached ERM
			//Some order doesn't have a bib, check if just got ERM.
			parentID = LinkUtils.getLink(orec, 0, RecordType.ERM);
			}
		if(parentID == null)
			return null;

		WorkRec.Parent brec = (WorkRec.Parent)RecordManager.Utils.openRecord(this, 
																			 parentID,
																			 RecordOp.READ);
		
		brec.load();
		return brec;
		}

	/**
	 * Numbers shorter than two characters are rejected before validation. An invalid number gets a
	 * cloned error carrying the validator's reason, which leaves the shared constant's text
	 * unchanged.
	 */
	private RecordID loadOrderID(boolean bHasCheckDigit, String sRecnum)
		{
		RecordID recID = null;
		
		if(sRecnum == null || sRecnum.length() < 2) 
			{
			m_Error = INVALID_RECORD_NUMBER;
			return null;
			}
		
		StringBuffer errMsg = new StringBuffer();
		
		if(RecordID.isValid(sRecnum, false, errMsg)) // checkInUse == false 
			{
			try
				{
				recID = RecordID.Utils.createID(null, sRecnum, bHasCheckDigit, true);
				}
			catch (Exception exp)
				{
				recID = null;
				m_Error = INVALID_RECORD_NUMBER;
				}
			}
		else
			{
			m_Error = (Error)INVALID_RECORD_NUMBER.clone();
			m_Error.setDetailMessage(errMsg.toString());
			}
		
		return recID;
		}

	/**
	 * Opens the order for writing. A missing or new record id, or a failed open, sets
	 * INVALID_RECORD_NUMBER and returns null.
	 */
	private OrderRecord loadOrder(RecordID recID)
		{
		OrderRecord orec = null;
		
		if(recID == null || recID.isNew())
			{
			m_Error = INVALID_RECORD_NUMBER;
			return null;
			}
		
		try
			{
			orec = (OrderRecord)RecordManager.Utils.openRecord(this, recID, RecordOp.WRITE);
			}
		catch(Exception e)
			{
			orec = null;
			//the record could not be opened
			m_Error = INVALID_RECORD_NUMBER;
			}
		
		return orec;
		}

	/**
	 * Uses the shared BUSY_RECORD so isInuse can recognise it by identity.
	 */
	private boolean inUseByTheSystem(OrderRecord orec)
		{
		//the record is still marked busy
		if(orec.getStatusType() == RecordStatus.BUSY)
			{
			m_Error = BUSY_RECORD;
			return true;
			}
		
		return false;
		}

	private void addMessage(Message msg)
		{
		m_Messages.add(msg);
		}

	/**
	 * Holds a short text and a detail text, both passed through m_String.getString. toString
	 * returns the detail, which is what rows display.
	 */
	private static class Message implements Cloneable
		{
		String im_sShortMessage;
		String im_sLongMessage;

		private Message()
			{
			}

		private Message(String sShortMessage, String sDetailMessage)
			{
			im_sShortMessage = m_String.getString(sShortMessage);
			im_sLongMessage = m_String.getString(sDetailMessage);
			}

		public String toString()
			{
			return getDetailMessage();
			}

		String getDetailMessage()
			{
			return im_sLongMessage;
			}

		void setDetailMessage(String sMessage)
			{
			im_sLongMessage = sMessage;
			}

		/**
		 * Shallow copy via Object.clone, used so a detail can be set without touching a shared
		 * constant.
		 */
		public Object clone()
			{
			try
				{
				return super.clone();
				}
			catch(CloneNotSupportedException e)
				{
				debug("unable to clone " + this);
				return null;
				}
			}

		private void debug(String msg)
			{
			iiilog.sysprint_abbr(this, "WorkingInvoiceLine", msg);
			}
		}

	/**
	 * Blocking kind of Message: placed in m_Error, it makes the line non-editable. Its constructor
	 * fills both texts the same way Message's does.
	 */
	private static class Error extends Message
		{
		private Error(String sShortMessage, String sDetailMessage)
			{
			im_sShortMessage = m_String.getString(sShortMessage);
			im_sLongMessage = m_String.getString(sDetailMessage);
			}

		void setDetailMessage(String sMessage)
			{
			im_sLongMessage = sMessage;
			}
		}

	/**
	 * Shared constants. Assigning these to m_Error directly keeps identity checks such as isInuse
	 * working.
	 */
	private static final Error INVALID_RECORD_NUMBER 
				= new Error("Invalid Record Number", "Invalid Record Number");

	private static final Error BUSY_RECORD 
							   = new Error("Busy Record", "Busy Record");
									
	private static final Error ZERO_COPY = new Error("Zero Copy",
		                                             "At least one fund with 0 copy.");

	private static final Error STATUS_ONE = new Error("On Hold", "On HOLD (1) status.");

	private static final Error STATUS_TWO = new Error("Status 2", "Status 2");

	private static final Error NO_STATUS = new Error("NULL Status", 
									 				 "NULL Status.");

	private static final Error INVALID_FUND = new Error("Invalid Fund",
														"Please enter valid fund.");

	private static final Error AT_LEAST_ONE_INVALID_FUND = new Error("Invalid Fund",
																	 "At least one fund invalid.");

	private static final Error NO_BIB  = new Error("Missing Bib Record",
												   "Can't find bibliographic Record.");

	private static final Error MAX_LINE = new Error("Max Line Exceeded",
													"500 Entries have been exceeded.");
	private static final Error ZERO_AMOUNT = new Error("Zero Amount",
													   "Line has zero amount.");

	private static final Error ITEM_CANCELED = new Error("Item canceled",
														 "Item already canceled.");

	// debug message for WorkingInvoiceLine
	private void debug(String msg)
		{
		iiilog.sysprint_abbr(this, "WorkingInvoiceLine", msg);
		}

	/**
	 * Non-blocking notes that are collected in m_Messages.
	 */
	private static final Message VENDOR_CHANGED = new Message("Vendor changed",
													   		  "Vendor has changed.");

	private static final Message HOLD_ALERT = new Message("Hold Alert", "Hold Alert");

	private static final Message NOT_RECEIVED = new Message("Not Received",
															"Order has not been received.");
	private static final Message NO_TITLE = new Message("No Title",
														"The record has no title.");

	private static final Message ITEM_PAID = new Message("Item paid",
														"Item already paid for.");
	private static final Message ITEM_PARTIALLY_PAID = new Message("Item partially paid",
														"Item already partially paid.");

	private static final Message RACTION =
		new Message("Receiving Action", "Receiving Action");
	
	/**
	 * Placed first by load when every check passes.
	 */
	private static final Message OK = new Message("OK", "OK to Process");

	//Display components
	private static final int LINE_WIDTH = 1;

	private static final Border HAS_BORDER = 
		BorderFactory.createLineBorder(Color.BLACK);

	/**
	 * LINE_WIDTH - 1 is 0, so this border draws only its top and left edges.
	 */
	private static final Border TOP_LEFT_BORDER= 
		BorderFactory.createMatteBorder(LINE_WIDTH, LINE_WIDTH, 
										LINE_WIDTH - 1,LINE_WIDTH - 1, 
										Color.BLACK);

	private static final Border TOP_BORDER = 
		BorderFactory.createMatteBorder(LINE_WIDTH, 0, 
										LINE_WIDTH - 1, 0, 
										Color.BLACK);

	private static final Border TOP_RIGHT_BORDER = 
		BorderFactory.createMatteBorder(LINE_WIDTH, 0,
										LINE_WIDTH - 1, LINE_WIDTH,
										Color.BLACK);

	private static final Border BOTTOM_BORDER = 
		BorderFactory.createMatteBorder(0, 0,
										LINE_WIDTH, 0, 
										Color.BLACK);

	private static final Border BOTTOM_LEFT_BORDER = 
		BorderFactory.createMatteBorder(0, LINE_WIDTH,
										LINE_WIDTH, 0,
										Color.BLACK);

	private static final Border BOTTOM_RIGHT_BORDER = 
		BorderFactory.createMatteBorder(0, 0, 
										LINE_WIDTH, LINE_WIDTH, 
										Color.BLACK);

	private static final Border RIGHT_BORDER = 
		BorderFactory.createMatteBorder(0, 0, 
										0, LINE_WIDTH,
										Color.BLACK);

	private static final Border LEFT_BORDER = 
		BorderFactory.createMatteBorder(0, LINE_WIDTH, 
										0, 0,
										Color.BLACK);

	private static final Border NO_BORDER = BorderFactory.createEmptyBorder();

	private static final Border TOP_LEFT_RIGHT_BORDER = 
		BorderFactory.createMatteBorder(LINE_WIDTH,LINE_WIDTH, 
										0, LINE_WIDTH,
										Color.BLACK);

	private static final Border LEFT_RIGHT_BORDER = 
		BorderFactory.createMatteBorder(0, LINE_WIDTH, 
										0, LINE_WIDTH,
										Color.BLACK);

	/**
	 * The first row is for primary rows and the second for the rows that follow. Columns follow
	 * the view constants, and the last column (MESSAGEVIEW) also draws the right edge.
	 */
	private static final Border[][] DISPLAYCOMPS = 
		{
			{TOP_LEFT_BORDER, TOP_LEFT_BORDER, 
			 TOP_LEFT_BORDER, TOP_LEFT_BORDER, 
			 TOP_LEFT_BORDER, TOP_LEFT_RIGHT_BORDER},
			{LEFT_BORDER, LEFT_BORDER,
			 LEFT_BORDER, LEFT_BORDER, 
			 LEFT_BORDER, LEFT_RIGHT_BORDER}
		};
	//End of display components' preferences.
	////////////////////////////////////////////////////////
	}
