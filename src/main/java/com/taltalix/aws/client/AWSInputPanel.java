package com.taltalix.aws.client;

import com.taltalix.AWS;
import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AWSConfigClientLoader;
import com.taltalix.aws.elements.Limit;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The class the contains the criteria input panel*/
public class AWSInputPanel extends iiipanel implements iiieventlistener {

	/**
	 * Holds the keyword option first, then the configured limits in config order. The panel layout
	 * and the " and "-joined limit string both follow this order.
	 */
	private List m_lLimits = new ArrayList();

	private AWSLimitOption m_keyword;

	/**
	 * static factory method for AWSInputPanel
	 * @param sTitle the title of the input panel
	 * @param lRecordTypes the currently selected rectord types
	 * @return a valid AWSInputPanel or null if none e installed
	 */
	public static AWSInputPanel getInstance(String sTitle, List lRecordTypes) {
		// Returns null instead of a panel when AWS is disabled or not Lucene-based, so callers
		// must check for null.
		if (!AWS.isEnabled() || !AWS.isLucene(ApplicationContext.Registry.lookup())) {
			return null;
		}
		return new AWSInputPanel(sTitle, lRecordTypes);
	}

	/**
	 * constructor for AWSInputPanel.
	 * 
	 * @param sTitle the title of the input panel
	 * @param lRecordTypes the currently selected record types
	 */
	public AWSInputPanel(String sTitle, List lRecordTypes) {
		// The keyword input is always added, whatever record types are selected.
		Limit keywordLimit = Limit.getKeywordLimit();
		AWSLimitOption keywordOption = AWSLimitOption.Utils.getOption(keywordLimit);
		m_keyword = keywordOption;
		m_lLimits.add(keywordOption);

		AWSConfig config = AWSConfig.getInstance(new AWSConfigClientLoader(ApplicationContext.Registry.lookup()));
		// The limits offered depend on the record types passed in. A different selection needs a
		// new panel.
		Iterator iter = config.getLimits(lRecordTypes).iterator();
		while (iter.hasNext()) {
			Limit limit = (Limit)iter.next();

			AWSLimitOption limitOption = AWSLimitOption.Utils.getOption(limit);
			System.out.println("add limit " + limit.getID());
			m_lLimits.add(limitOption);
		}

		setLayout(new BorderLayout());
		if (sTitle != null) {
			add(new JLabel(sTitle), BorderLayout.NORTH);
		}

		JPanel gridPanel = new JPanel(new stacklayout(0));
		gridPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		iter = m_lLimits.iterator();
		while (iter.hasNext()) {
			AWSLimitOption limitOption = (AWSLimitOption)iter.next();
			iiipanel panel = limitOption.getDisplay();
			// Each option's events are re-fired by processiiievent, so listeners on this panel
			// hear Enter and selection changes from every limit.
			panel.addIIIEventListener(this);
			gridPanel.add(panel);
		}

		add(gridPanel, BorderLayout.CENTER);
	}

	/**
	 * clears all the limit options
	 */
	public void clear() {
		Iterator iter = m_lLimits.iterator();
		while (iter.hasNext()) {
			((AWSLimitOption)iter.next()).clear();
		}
	}

	/**
	 * returns the current keyword
	 * @return the current keyword
	 */
	public String getKeyword() {
		if (m_keyword != null) {
			return m_keyword.getSearch().getSearchString();
		}
		// Returns an empty string, never null, when there is no keyword option.
		return "";
	}
	
	/**
	 * sets the keyword
	 * @param sKeyword the new keyword
	 */
	public void setKeyword(String sKeyword) {
		if (m_keyword != null) {
			m_keyword.setSearchString(sKeyword);
		}
	}

	/**
	 * returns the current limting string assigning "and" when multiple 
	 * criteria are in use
	 * @return the current limiting String
	 */
	public String getLimitString() {
		String sLimit = "";
		Iterator iter = m_lLimits.iterator();
		while (iter.hasNext()) {
			AWSSearchObj searchObj = ((AWSLimitOption)iter.next()).getSearch();
			String sCurLimit = searchObj.getSearchString();
			// Options with no search text are skipped, so no stray " and " appears. For example,
			// "a", "" and "b" give "a and b", and all empty gives "".
			if (sCurLimit != null && !sCurLimit.equals("")) {
				sLimit = sLimit + (sLimit.length() > 0 ? " and " : "") + sCurLimit;
			}
		}
		return sLimit;
	}

	public void processiiievent(iiievent e) {
		fireIIIEvent(e);
	}
}
