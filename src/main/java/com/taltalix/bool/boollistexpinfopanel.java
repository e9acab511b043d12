package com.taltalix.bool;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
* Panel for creating and editing custom listexp settings
*
*/
public class boollistexpinfopanel extends iiipanel implements ActionListener, ItemListener, iiieventlistener
{
	private static final String CHECKIN_CARD_CODE = "cc";
	private ListExportPanel m_BoolListEditorPanel;
	private boolsavelistexp m_BoolSaveListExp;
	private boollistexpinfo m_BoolInfo;

	public boollistexpinfopanel(boollistexpinfo listInfo)
	{
		this(listInfo, true);
	}

	public boollistexpinfopanel(boollistexpinfo listInfo, boolean editable)
	{
		super(new BorderLayout());

		m_BoolInfo = listInfo;

		// With no info, the editor and m_BoolInfo share a new empty one.
		if(m_BoolInfo != null) {
			m_BoolListEditorPanel = new ListExportPanel(m_BoolInfo);
		} else {
			m_BoolInfo = new boollistexpinfo();
			m_BoolListEditorPanel = new ListExportPanel(m_BoolInfo);
		}
		// The editor is started before updateView loads values into it.
		m_BoolListEditorPanel.startPanel();

		// Saves take this panel's edited info; the saver's save event is passed on through
		// processiiievent.
		m_BoolSaveListExp = new boolsavelistexp(new boolsavelistexp.ListEditor() {
			public boollistexpinfo getListExpInfo() { return getBoolInfo(); }
			public void changeListExpOnTable(boollistexp list) { }
		}, null, this);
		m_BoolSaveListExp.addiiieventlistener(this);

		updateView();
		setEditable(editable);
	}

	public boollistexpinfo getBoolInfo()
	{
		updateModel();
		return m_BoolInfo;
	}

	/**
	 * update list values from the given info
	 *
	 * @param listInfo
	 */
	public void setInfo(boollistexpinfo listInfo)
	{
		setInfo(listInfo, false);
	}

	/**
	 * update list values from the given info
	 *
	 * @param listInfo
	 * @param bAllowEmptyRectype
	 */
	public void setInfo(boollistexpinfo listInfo, boolean bAllowEmptyRectype)
	{
		// A null info is ignored and the current view is kept.
		if(listInfo == null)
			return;
		//always update all list values when set externally
		m_BoolInfo.setListExp(listInfo.getListExp());
		updateView();
	}

	/**
	 * Not used by this panel
	 *
	 * @param lastID
	 */
	public void setLastRecord(RecordID lastID)
	{
		// DO NOTHING
	}

	/**
	 * Save current list info
	 */
	public void save()
	{
		System.out.println("save " + getBoolInfo());

		// getBoolInfo first copies the editor values into the model. The saver receives a clone of
		// the info.
		m_BoolSaveListExp.save((boollistexpinfo)getBoolInfo().clone());
	}

	/**
	 * save current list info as new
	 */
	public void saveAs()
	{
		System.out.println("save as " + getBoolInfo());

		m_BoolSaveListExp.saveAs((boollistexpinfo)getBoolInfo().clone());

	}

	public void pack()
	{
		JPanel p = new JPanel();
		JPanel rectypePanel = new JPanel(new BorderLayout());
		rectypePanel.add(p, BorderLayout.NORTH);
		rectypePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		add(m_BoolListEditorPanel, BorderLayout.CENTER);
	}

	/**
	 * Set the panels for viewing/editing/non-editing
	 *
	 * @param b
	 */
	public void setEditable(boolean b)
	{
		m_BoolListEditorPanel.setEditable(b);
	}

	public void requestFocus()
	{
		super.requestFocus();
	}

	/**
	 * Update views from current model
	 */
	private void updateView()
	{
		if(m_BoolInfo != null && m_BoolInfo.getListExp() != null) {
			boollistexpinfo.newInstance(m_BoolInfo);
			// The editor works on a copy, so edits reach m_BoolInfo only through updateModel. The
			// copy has no output file.
			boollistexp list = boollistexp.newInstance(m_BoolInfo.getListExp()); // copy of the listexp of m_BoolInfo

			m_BoolListEditorPanel.updateValues(list);
		} else {
			// no listexp yet: load empty values
			m_BoolListEditorPanel.updateValues(new boollistexp());
		}
	}

	/**
	 * Update model with any changes made to value in views
	 */
	private void updateModel()
	{
		boollistexp list = m_BoolListEditorPanel.getCurrentValues();
		// The model's listexp is replaced by whatever the editor returns. It is not merged.
		m_BoolInfo.setListExp(list);
	}

	public ListExportPanel getListExportPanel()
	{
		return m_BoolListEditorPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	public void addiiieventlistener(iiieventlistener l)
	{
		listenerList.add(iiieventlistener.class, l);
	}

	public void removeiiieventlistener(iiieventlistener l)
	{
		listenerList.remove(iiieventlistener.class, l);
	}

	protected void fireAction(int nID, Object data)
	{
		iiievent e = null;

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == iiieventlistener.class)
			{
				// Lazily create the event:
				if (e == null)
					e = new iiievent(this, nID, data, null);

				((iiieventlistener) listeners[i + 1]).processiiievent(e);
			}
		}
	}

	/**
	 * Pass events with id 0 on to registered listeners
	 */
	public void processiiievent(iiievent e)
	{
		// Only events with id 0 are passed on. All others are dropped.
		switch (e.getId())
		{
			case 0:
				fireAction(e.getId(), e.getData());
				break;
		}
	}

	/**
	 * Pop-up entry for a record type. Only the code/description constructor marks card search as
	 * allowed.
	 */
	private static class RectypeEntry extends DefaultPopModel.Entry
	{
		private RecordType im_rectype;
		private boolean im_bAllowsCardSearch;

		private RectypeEntry(RecordType rectype)
		{
			super(rectype.getIdentifier(), rectype.getDisplay());
			im_rectype = rectype;
		}

		private RectypeEntry(RecordType rectype, String code, String desc)
		{
			super(code, desc);
			im_rectype = rectype;
			im_bAllowsCardSearch = true;
		}
	}
}
