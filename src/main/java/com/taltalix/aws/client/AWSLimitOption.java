/*
 * Turns each configured Limit into a small Swing input panel and reads it back as an AWSSearchObj.
 * Utils.getOption picks the panel type from the limit's rule. Every panel is an iiipanel that is
 * its own display, so listeners added to it hear ENTER_PRESSED whenever Enter is released in a
 * text field, a combo selection changes or a date changes. Utils.getDisplayName picks a field tag
 * by record type and uses that field's content as a readable label for a chosen record.
 */
package com.taltalix.aws.client;

import com.taltalix.ILSModel;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.aws.elements.Limit;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.datefield;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.stacklayout;
import com.taltalix.util.StringPair;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the interface to create the different type of criteria input.
 */
public interface AWSLimitOption {
	/**
	 * Preferred height in pixels shared by every label, field and combo box built below, so rows
	 * line up.
	 */
	static final int COMP_HEIGHT = 22;
	/**
	 * Event id sent by every option, whether Enter was pressed or a selection or date changed, so
	 * listeners cannot tell which.
	 */
	static final int ENTER_PRESSED = 0;
	/**
	 * Key that links the Enter keystroke in a text field's input map to its EnterAction in the
	 * action map.
	 */
	static final String ENTER_ACTION = "$enter_action";

	/**
	 * gets the Search Object of this Limit
	 * @return the Search Object of this Limit
	 */
	AWSSearchObj getSearch();
	/**
	 * sets the current search String
	 * @param sText
	 */
	void setSearchString(String sText);
	/**
	 * gets the iiipanel in which the limiting is shown
	 * @return the iiipanel
	 */
	iiipanel getDisplay();

	/**
	 * clears the limit information
	 */
	void clear();

	/**
	 * Utils class to create the different type of criteria input.
	 */
	public static class Utils {
		/**
		 * gets the initialized AWSLimitOption out of the given limit
		 * @param limit the limit for which a specific input limit should be returned
		 * @return the initialized AWSLimitOption
		 */
		public static AWSLimitOption getOption (Limit limit) {
			// The rule picks the widget; the validation string means a table name, a code set or a
			// record type depending on that rule. The rule must not be null, since equals is
			// called on it.
			String sRule = limit.getRule();
			String sValidation = limit.getValidation();

			if (sRule.equals("record")) {
				return new DefaultRecordLimit(limit);
			}
			else if (sRule.equals("daterange")) {
				return new DefaultDateLimit(limit);
			}
			else if (sRule.equals("table")) {
				// Values come from the table named by the validation; the combo box adds its own
				// blank first entry in front of them.
				List lValidValues = Limit.Utils.getTableValues(ApplicationContext.Registry.lookup(), sValidation);
				return new DefaultComboBoxLimit (limit, lValidValues);
			}
			else if (sRule.equals("fixcode")) {
				List lValidValues = new ArrayList();
				//TODO fixcodes
				return new DefaultComboBoxLimit (limit, lValidValues);
			}
			else if (sRule.equals("fixfld")) {
				List lValidValues = new ArrayList();
				// Each code becomes a StringPair of description and code, so the combo box shows
				// the description while the search uses the code.
				List lCodes = FixCodesResource.Utils.getCodesInfo(ApplicationContext.Registry.lookup(), sValidation);
				Iterator iter = lCodes.iterator();
				while (iter.hasNext()) {
					FixCodesResource.FixCodeInfo oInfo = (FixCodesResource.FixCodeInfo) iter.next();
					lValidValues.add(new StringPair(oInfo.getDescription(), oInfo.getCode()));
				}
				return new DefaultComboBoxLimit (limit, lValidValues);
			}
			//default
			else if (sRule.equals("text")) {
				return new DefaultTextLimit(limit);
			}
			// Any rule not matched above falls back to a plain text field, the same as "text".
			return new DefaultTextLimit(limit);
		}

		/**
		 * gets a recordname out of the given record
		 * @param rec the current record
		 * @return the recordname
		 */
		public static String getDisplayName(WorkRec rec) {
			RecordType recordType = rec.getRecordType();

			// Each record type maps to one field tag that FieldFinder searches for in the record
			// data.
			if (recordType == RecordType.MEMBER || recordType == RecordType.PATRON) {
				return getDisplayName(rec, 'n');
			}
			if (recordType == RecordType.BIB || recordType == RecordType.COMMUNITY || recordType == RecordType.COLLECTION) {
				return getDisplayName(rec, 't');
			}
			if (recordType == RecordType.ORDER) {
				return getDisplayName(rec, 'f');
			}
			if (recordType == RecordType.CHECKIN || recordType == RecordType.ITEM) {
				return getDisplayName(rec, 'b');
			}

			// Unlisted types use the '\0' tag; if no field is found the record name is returned
			// instead.
			return getDisplayName(rec, '\0');
		}
		private static String getDisplayName(WorkRec rec, char cTag) {
			FieldFinder ffind = FieldFinder.createFinder(cTag);
			FieldSpec spec = ffind.findField(rec.getData());
			String sField = null;
			if (spec != null) {
				sField = spec.getContent();
				return sField;
			}
			return rec.getRecordName();
		}
	}

	/**
	 * EnterAction handling 
	 */
	static class EnterAction extends AbstractAction {
		/**
		 * Option whose display fires the event; stays null with the no-argument constructor, so
		 * the action then does nothing.
		 */
		private AWSLimitOption im_option;
		public EnterAction() {
		
		}
		public EnterAction(AWSLimitOption option) {
			im_option = option;
		}
		public void actionPerformed(ActionEvent e) {
			if (im_option != null) {
				im_option.getDisplay().fireIIIEvent(AWSLimitOption.ENTER_PRESSED);
			}
		}
	}

	/** 
	 * this is the DefaultLimit class
	 */
	public static abstract class DefaultLimit extends iiipanel implements AWSLimitOption {
		/**
		 * gets the search object for the given limit
		 * @return the search object for the given limit 
		 */
		public abstract AWSSearchObj getSearch();

		public DefaultLimit() {
			setBorder(null);
		}
		/**
		 * Does nothing here; only DefaultTextLimit overrides it, so setting the keyword only has
		 * an effect on a text option.
		 */
		public void setSearchString(String sText) {
		}

		/**
		 * The panel is its own display, so listeners added to it receive the events fired by
		 * fireEnter.
		 */
		public iiipanel getDisplay() {
			return this;
		}
		/**
		 * clears the limit
		 */
		public abstract void clear();

		public void fireEnter() {
			getDisplay().fireIIIEvent(AWSLimitOption.ENTER_PRESSED);
		}
	}

	/**
	 * this is the class to alter the Default Text Limit 
	 */
	static class DefaultTextLimit extends DefaultLimit implements AWSLimitOption {
		private JTextField m_valueText;
		private Limit m_limit;
		public DefaultTextLimit(Limit limit) {
			m_valueText = new SierraJTextField();
			m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
			String sLabel = limit.getName(ApplicationContext.Registry.lookup().getLanguage());
			JLabel label = computil.getJLabelFor(sLabel, m_valueText);
			label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
			add(label);
			add(m_valueText);
			m_limit = limit;
			
			// The true flag binds to key release, so the event fires when Enter is let go rather
			// than on press.
			m_valueText.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), ENTER_ACTION);
			m_valueText.getActionMap().put(ENTER_ACTION, new EnterAction(this));				
		}
		public void clear() {
			setText("");
		}
		public void setSearchString(String sText) {
			setText(sText);
		}
		private void setText(String sText) {
			m_valueText.setText(sText);
		}
		public AWSSearchObj getSearch() {
			// The raw text is passed on; AWSSearchObj trims it and treats an empty result as no
			// limit.
			return new AWSSearchObj(ApplicationContext.Registry.lookup(), m_limit, m_valueText.getText());
		}
	}

	/**
	 * this class is to alter the Default combobox Limit
	 */
	static class DefaultComboBoxLimit extends DefaultLimit implements AWSLimitOption, ActionListener {
		private JComboBox m_valueText;
		private Limit m_limit;
		public DefaultComboBoxLimit(Limit limit, List lValidValues) {
			String sLabel = limit.getName(ApplicationContext.Registry.lookup().getLanguage());
			// The combo box does not exist yet here; setLabelFor below links the label once it is
			// created.
			JLabel label = computil.getJLabelFor(sLabel, m_valueText);
			label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
			add(label);

			Vector v = new Vector();
			// Index 0 is a "-" entry with an empty value, meaning no limit; clear selects it.
			v.add(new StringPair("-", ""));
			v.addAll(lValidValues);
			m_valueText = new SierraJComboBox(v);
			label.setLabelFor(m_valueText);
			// The ten-character prototype fixes the width the combo box computes, whatever the
			// length of its items.
			m_valueText.setPrototypeDisplayValue("1234567890");
			m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
			m_valueText.addActionListener(this);
			add(m_valueText);
			m_limit = limit;
		}
		public void clear() {
			// The listener is detached while resetting so that clearing does not fire
			// ENTER_PRESSED.
			m_valueText.removeActionListener(this);
			m_valueText.setSelectedIndex(0);
			m_valueText.addActionListener(this);
		}
		public AWSSearchObj getSearch() {
			StringPair oValue = (StringPair)m_valueText.getSelectedItem();
			return new AWSSearchObj(ApplicationContext.Registry.lookup(), m_limit, oValue.getValue());
		}
		/**
		 * Every selection change, including one made by the user with the mouse, is passed on as
		 * ENTER_PRESSED.
		 */
		public void actionPerformed(ActionEvent ae) {
			fireEnter();
		}
	}

	/**
	 * This is the class to alter the Default Record Limit
	 */
	static class DefaultRecordLimit extends DefaultLimit implements AWSLimitOption, ActionListener {
		private JComboBox m_valueText;
		private Limit m_limit;
		private RecordType m_recordType;
		public DefaultRecordLimit(Limit limit) {
			m_recordType = RecordType.getRecordType(limit.getValidation());
			String sLabel = limit.getName(ApplicationContext.Registry.lookup().getLanguage());
			JLabel label = computil.getJLabelFor(sLabel, m_valueText);
			label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
			add(label);

			Vector v = new Vector();
			v.add(new StringPair("-", ""));
			// Index 1 is a "Select" entry; choosing it opens the record chooser in
			// actionPerformed.
			v.add(new StringPair("Select", "_select"));
			m_valueText = new SierraJComboBox(v);
			label.setLabelFor(m_valueText);
			m_valueText.setPrototypeDisplayValue("1234567890");
			m_valueText.setPreferredSize(new Dimension(130, COMP_HEIGHT));
			add(m_valueText);
			m_valueText.getModel().getSize();
			m_valueText.addActionListener(this);
			m_limit = limit;
		}
		/**
		 * Matches on the record name without its first character, e.g. "x1001" compares as "1001".
		 * An existing match is selected, otherwise a new entry is appended and selected, so
		 * picking the same record twice adds no duplicate.
		 */
		private void setText(String sText, String sDisplay) {
			int nCount = m_valueText.getItemCount();
			for (int i = 0; i < nCount; i++) {
				if (((StringPair)m_valueText.getItemAt(i)).getValue().equals(sText.substring(1))) {
					m_valueText.setSelectedIndex(i);
					return;
				}
			}
			m_valueText.addItem(new StringPair(sDisplay, sText.substring(1)));
			m_valueText.setSelectedIndex(m_valueText.getItemCount() - 1);
		}
		public void clear() {
			m_valueText.removeActionListener(this);
			m_valueText.setSelectedIndex(0);
			m_valueText.addActionListener(this);
		}
		public AWSSearchObj getSearch() {
			StringPair oValue = (StringPair)m_valueText.getSelectedItem();
			return new AWSSearchObj(ApplicationContext.Registry.lookup(), m_limit, oValue.getValue());
		}
		public void actionPerformed(ActionEvent ae) {
			// Any index other than 1, including 0 and records picked earlier, just fires
			// ENTER_PRESSED.
			if (m_valueText.getSelectedIndex() != 1) {
				fireEnter();
				return;
			}
			ILSModel model = new ILSModel();
			model.setAllowLimiting(false);
			WorkRec rec = ShowRecord.chooseRecord(this, new RecordType[] { m_recordType }, "Choose " + m_recordType.getDisplay(), false, null, model);
			if (rec != null) {
				// Selecting an entry inside setText fires this listener again; the new index is
				// not 1, so that pass fires ENTER_PRESSED.
				setText(rec.getRecordName(), AWSLimitOption.Utils.getDisplayName(rec));
				rec.close();
			}
			else {
				// A cancelled chooser resets to "-", which again triggers this listener and fires
				// ENTER_PRESSED with an empty value.
				m_valueText.setSelectedIndex(0);
			}
		}
	}

	/**
	 * this class is to alter the Default Date Limit
	 */
	static class DefaultDateLimit extends DefaultLimit implements AWSLimitOption, ChangeListener {
		private Limit m_limit;
		private datefield m_start;
		private datefield m_end;
		public DefaultDateLimit(Limit limit) {
			setLayout(new stacklayout(-5));
			m_start = new datefield();
			m_end = new datefield();
			// The title row pads the 80-pixel label with a 130-pixel spacer, the same widths the
			// other options give their label and field.
			JLabel spacer = new JLabel("");

			String sLabel = limit.getName(ApplicationContext.Registry.lookup().getLanguage());
			JLabel label = computil.getJLabel(sLabel);
			label.setPreferredSize(new Dimension(80, COMP_HEIGHT));
			spacer.setPreferredSize(new Dimension(130, COMP_HEIGHT));
			JPanel panel = new JPanel();
			panel.add(label);
			panel.add(spacer);
			add(panel);

			spacer = new JLabel("");
			label = computil.getJLabelFor("Start", m_start);
			label.setPreferredSize(new Dimension(60, COMP_HEIGHT));
			// A 20-pixel spacer plus the 60-pixel label adds up to 80, so the Start and End fields
			// line up under the other options' 130-pixel column.
			spacer.setPreferredSize(new Dimension(20, COMP_HEIGHT));
			m_start.setPreferredSize(new Dimension(130, COMP_HEIGHT));

			panel = new JPanel();
			panel.add(spacer);
			panel.add(label);
			panel.add(m_start);
			add(panel);
			
			
			spacer = new JLabel("");
			label = computil.getJLabelFor("End", m_end);
			label.setPreferredSize(new Dimension(60, COMP_HEIGHT));
			spacer.setPreferredSize(new Dimension(20, COMP_HEIGHT));
			m_end.setPreferredSize(new Dimension(130, COMP_HEIGHT));
			
			panel = new JPanel();
			panel.add(spacer);
			panel.add(label);
			panel.add(m_end);
			add(panel);
			m_limit = limit;
			m_end.addChangeListener(this);
			m_start.addChangeListener(this);
		}
		public void clear() {
			// Both listeners are detached while the dates are cleared, so a clear fires no event.
			m_start.removeChangeListener(this);
			m_end.removeChangeListener(this);
			m_start.clearDate();
			m_end.clearDate();
			m_start.addChangeListener(this);
			m_end.addChangeListener(this);
		}
		public AWSSearchObj getSearch() {
			Calendar calStart = m_start.getDate();
			// An unset field gives a null Calendar, which is passed on as a null Date for that end
			// of the range.
			Calendar calEnd = m_end.getDate();
			return new AWSSearchObj(ApplicationContext.Registry.lookup(), m_limit, calStart != null ? calStart.getTime() : null, calEnd != null ? calEnd.getTime()
					: null);
		}
		/**
		 * A change to either date fires ENTER_PRESSED.
		 */
		public void stateChanged(ChangeEvent e) {
			fireEnter();
		}
	}

}
