package com.taltalix.acq.invoice;

import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.browse;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.util.List;

/**
 * Display a record in the invoice brief or summary format. This screen is very
 * much like the brief display screen. The user can use this screen to find an
 * invoice record already in the system, but not for creating or editing invoice
 * records.
 *
 * This is a different kind of ILS panel. This panel has the search
 * field, and the browse windows.
 */
public class InvoiceBrowse extends iiipanel {
	// GUI fields
	private ILSPanel m_Panel;
	private ILSModel m_Model; // telling the unique behavior of this ILSPanel

	/**
	 * Constructor for readonly browsing.
	 */
	public InvoiceBrowse() {
		// Building the panel here means m_Panel is set before pack, quit or requestFocus run.
		showILSPanel();
	}

	/**
	 * @see iiipanel
	 */
	public void pack() {
		setLayout(new BorderLayout());
		add(m_Panel, BorderLayout.CENTER);
		m_Panel.startPanel();
	}

	/**
	 * - click the cancel button.
	 *
	 * @return boolean , true if the click is handled successfully.
	 */
	public boolean quit() {
		showILSPanel();
		// Stops without clearing anything if the panel refuses to quit.
		if ( !m_Panel.quit(true, true, false, true) )
			return false;

		iiiactionmanager actionMgr = null;
		// If no manager is found, null is passed to removeActions.
		try {
			actionMgr = iiiactionmanager.getManager(m_Panel);
		} catch (IllegalArgumentException e) {
		}

		m_Panel.removeActions(actionMgr);
		m_Panel.setSearchString("");
		return true;
	}

	/**
	 * - show the ILS panel - configure the ILS panel so behavior is as
	 * expected.
	 */
	private void showILSPanel() {
		// Model and panel are created once only; later calls only add the existing panel again.
		if (m_Model == null) {
			m_Model = new ILSModel();
			m_Model.setParentRectype(RecordType.INVOICE);
			// The browse shows invoices read-only: extra views, summary, edit and create are all
			// turned off.
			m_Model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
			m_Model.getPolicy().setViewAllowed(ILSModel.METADATA_VIEW, false);
			m_Model.getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);
			m_Model.enableAllowSummary(false);
			m_Model.enableAllowEdit(false);
			m_Model.setAllowCreateAny(false);
		}

		if (m_Panel == null) {
			m_Panel = new ILSPanel();
			m_Panel.setILSModel(m_Model);
			m_Panel.setRectypes(new RecordType[] {
				RecordType.INVOICE
			});
			m_Panel.setCanToggleMode(false);
			m_Panel.setAlwaysShowBrief(true);
			m_Panel.getBrowse().setSearchPreProcessor(new searchPreProcessorImpl());
		}

		add(m_Panel,BorderLayout.CENTER);
	}

	/**
	 * This method is overwritten so the invoice panel will not turn on
	 * authorizations for anything else other than to "INVOICES".
	 */
	public void setAuthorization() {
		// do nothing here.
	}

	/**
	 * Returns the browse window for this panel.
	 */
	public browse getBrowse() {
		return (m_Panel != null)? m_Panel.getBrowse(): null;
	}

	/**
	 * overriding requestFocus()
	 */
	public void requestFocus() {
		m_Panel.requestFocus();
	}

	/**
	 * Returns the underlying ILSPanel.
	 */
	public ILSPanel getILSPanel() {
		return m_Panel;
	}

	/**
	 * Pre-processor for searchstring.
	 */
	class searchPreProcessorImpl implements browse.SearchPreProcessor {

		public String preProcess(List rectypes, String searchString) {
			// sanity check
			if ( rectypes == null || !rectypes.contains(RecordType.INVOICE) ||
					searchString == null || searchString.length() < 2 ) {
				return searchString;
			}

			String newSearchString = searchString;

			// An "a" search may name an order number with its check digit; the check digit is
			// removed, so "ao" plus digits plus check becomes "ao" plus digits. Any other input is
			// returned unchanged.
			if ( searchString.charAt(0) == 'a' ) { // if starts with a,

				// make sure the rest of the string looks like a partial/full order number
				String sOrderNumber = searchString.substring(1); // Strip off a
				newSearchString = searchString.substring(0, 1); 
				if ( sOrderNumber.charAt(0) == RecordType.ORDER.getIdentifier().charAt(0) ) { // if starts with o,

					if ( sOrderNumber.length() < 1 ) {
						return searchString;
					}

					newSearchString += sOrderNumber.charAt(0); // retain the "o"
					// Lowercased so a trailing 'A' or 'X' check character is matched below.
					sOrderNumber = sOrderNumber.substring(1).toLowerCase(); // Strip off o
				}

				// The digit count of the highest valid order number sets the expected length, plus
				// one for the check character. Example: a 7-digit maximum needs 8 characters after
				// the prefix.
				RecordID[] range = RecordID.Utils.getValidRange(null, RecordType.ORDER);
				String sMaxNum = String.valueOf(range[1].getRecordNumber());
				if ( sOrderNumber.length() != sMaxNum.length()+1 ) {
					return searchString;
				}

				// strip off the a or x
				char lastChar = sOrderNumber.charAt(sOrderNumber.length()-1);
				if ( !Character.isDigit(lastChar) ) {
					if ( lastChar == 'a' || lastChar == 'x' ) {
						sOrderNumber = sOrderNumber.substring(0, sOrderNumber.length()-1);
					} else { // the last char is neither a digit, nor a,x. so the input is invalid.
						return searchString;
					}
				}

				// get the order number
				int recnum;
				try {
					recnum = Integer.parseInt(sOrderNumber);
				} catch (NumberFormatException e) { // put back the original input string.
					return searchString;
				}

				// the number should be positive.
				if ( recnum <= 0 ) {
					return searchString;
				}

				// re-construct.
				sOrderNumber = String.valueOf(recnum);
				// Dividing by 10 drops a numeric check digit. If a letter check was stripped
				// above, nothing is dropped.
				if ( Character.isDigit(lastChar) ) { // take out the check digit.
					recnum /= 10;
					sOrderNumber = String.valueOf(recnum);
				}

				// we got here. that means the search string is valid.
				// concatenate the order number at the end of the
				// search prefix.
				newSearchString += sOrderNumber;
			}
			return newSearchString;
		}
	}

}
