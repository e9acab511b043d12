/*
 * Lists the row text of the model's selectable report lines in a JList and, once a selection
 * settles, copies the chosen StatReportLine's flags into the model and asks the model to select
 * that line. Along the way it rewrites the model's description1 to the library name, with an
 * agency name added for agency lines, and fires the model's change notice. Separate from this, it
 * keeps its own iiieventlistener list and notifies it through fireAction. Two pieces of state,
 * m_iLastIndex and m_SRLLast, remember the previous selection so repeated events and repeated
 * description updates are skipped.
 */
package com.taltalix.statistics;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.mildataprotocol;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StatResultSelectPanel 	extends JPanel 
									implements 	ListSelectionListener
{
	public StatResultModel					m_StatResultModel;				// this is the back-end data
							
	/**
	 * Stores listeners as class/listener pairs keyed by iiieventlistener.class, which is the
	 * layout fireAction walks two entries at a time.
	 */
	private EventListenerList				m_ListenerList;

	private JList							m_jList;
	private MyListModel						m_ListModel;
	
	/**
	 * Passed through to setFieldSelected; selectInitialRow is the only place that sets it to
	 * false, and only for the duration of its programmatic selection.
	 */
	private boolean							m_bFireValueChange = true;
	
	/**
	 * Last line for which description1 was written; null means the next selected line always
	 * rewrites description1.
	 */
	private StatReportLine					m_SRLLast = null;
	
	public									StatResultSelectPanel(StatResultModel statResultModel) 
											{
												
												
												
												m_StatResultModel = statResultModel;
												
												this.m_ListenerList			= new EventListenerList();
												this.m_ListModel			= new MyListModel();
												
												m_jList						= new JList(m_ListModel);
												m_jList.addListSelectionListener(this);
												
												
												JScrollPane jScrollPaneSelect = new JScrollPane(m_jList);
												jScrollPaneSelect.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

												setLayout(new BorderLayout());
												add(jScrollPaneSelect,BorderLayout.CENTER);

												validate();
											}
	/**
	 * Besides refreshing the list, clearing m_SRLLast makes the next selection write description1
	 * even for a fixed-field line.
	 */
	public void 							listModelChanged()
											{
												m_ListModel.listModelChanged();
												m_SRLLast = null;
											}
	/**
	 * Returns -1 when nothing is selected.
	 */
	public int								getSelectionNumber()
											{
												return m_jList.getSelectedIndex();
											}
	public void								setSelectionNumber(int iOffset)
											{
												m_jList.setSelectedIndex(iOffset);
											}
	public void 							actionPerformed(ActionEvent e) {
												// Always fires with id 11 and no data or source
												// event.
												fireAction(11);
											}
	public void 							addiiieventlistener(iiieventlistener l) {
												m_ListenerList.add(iiieventlistener.class, l);
											}
	public void 							removeiiieventlistener(iiieventlistener l) {
												m_ListenerList.remove(iiieventlistener.class, l);
											}
	public void 							fireAction(int nId) {
												fireAction(nId, null);
											}
	public void 							fireAction(int nId, Object Data) {
												fireAction(nId, Data, null);
											}
	public void 							fireAction(int nId, Object Data, AWTEvent e)
											{
												// The event carries this panel as its source, so a
												// listener can tell which panel fired it.
												iiievent event = new iiievent(this,nId,Data,e);
												fireAction(event);
											}
	public void 							fireAction(iiievent Action) 
											{
												//Guaranteed to return a non-null array
												Object[] listeners = m_ListenerList.getListenerList();
												//Process the listeners last to first, notifying
												//those that are interested in this event
												for (int i = listeners.length-2; i>=0; i-=2) {
													if (listeners[i]==iiieventlistener.class) {
														((iiieventlistener)listeners[i+1]).processiiievent(Action);
													}
												}
											}

	/**
	 * Index last handled by valueChanged, starting at -1. It is stored before the negative check,
	 * so select 2, clear, select 2 again is handled twice, because -1 sits in between.
	 */
	private int								m_iLastIndex = -1;

	public void 							valueChanged(ListSelectionEvent e) 
											{
				
												if (m_StatResultModel == null)			return;
												if (m_StatResultModel.getSelectValues().isEmpty()) return;
												// Only the final event of a drag or keyboard
												// sequence gets past this check.
												if (e.getValueIsAdjusting())			return;
												int iIndex = m_jList.getSelectedIndex();
												if (iIndex == m_iLastIndex)				return;
												
												m_iLastIndex = iIndex;
												if (iIndex < 0)							return;
												
												// The list index maps directly onto getSelectValues,
												// because MyListModel serves rows from that same
												// Vector in the same order.
												StatReportLine oSRL = (StatReportLine)m_StatResultModel.getSelectValues().elementAt(iIndex);
												// set description1	
												changeDescription1(oSRL);
					
												// The three model flags are set from the line before
												// setFieldSelected is called with it.
												m_StatResultModel.set_bIsXTabMoney(oSRL.get_bIsXTabMoney());
												m_StatResultModel.set_bAllFieldsDisplayed(oSRL.isAllFields());
												m_StatResultModel.set_bCollectionDisplayed(oSRL.isCollection());
												m_StatResultModel.setFieldSelected(oSRL, m_bFireValueChange);
											}
	/**
	 * An agency line (not a fixed field, agency >= 0) always rewrites description1 and fires the
	 * change notice. Any other line rewrites it to the bare library name only when there is no
	 * previous line, or when the previous line was an agency line and this one is a fixed field.
	 * For example, agency then fixed resets description1, while fixed then fixed leaves it
	 * unchanged.
	 */
	private void							changeDescription1(StatReportLine oSRL)
											{
												if ((!oSRL.get_bIsFixedFld()) && (oSRL.get_iAgency() >= 0))
												{
	
													String sAgencyNum = new String(""+oSRL.get_iAgency());			
													// Looks up the agency's name under code "127" using
													// the agency number as a decimal string; a null
													// result falls back to the library name alone.
													String sAgencyName = fixcodes.getInstance().getDescription("127",sAgencyNum);
		
													if (sAgencyName != null)
													{				
														m_StatResultModel.setDescription1(mildataprotocol.getLibname() + " : " + sAgencyName);
													}
													else
													{
														m_StatResultModel.setDescription1(mildataprotocol.getLibname());
													}
													m_StatResultModel.fireDescription1Changed();
													m_SRLLast = oSRL;
													return;
												}
												
												if ((m_SRLLast == null)
													|| ((!m_SRLLast.get_bIsFixedFld()) && (m_SRLLast.get_iAgency() >= 0) && oSRL.get_bIsFixedFld()))
												{
													m_StatResultModel.setDescription1(mildataprotocol.getLibname());
													m_StatResultModel.fireDescription1Changed();
													m_SRLLast = oSRL;
												}
											}
											
		
	
	/**
	 * Selecting row 0 fires valueChanged synchronously, so that call runs with m_bFireValueChange
	 * false. After it, rows get a fixed height of the font height plus 4 pixels.
	 */
	public void 							selectInitialRow()
											{
												m_bFireValueChange = false;
												m_jList.setSelectedIndex(0);
												
												FontMetrics fm = getFontMetrics(getFont());
												m_jList.setFixedCellHeight(fm.getHeight() + 4);
												
												
												m_bFireValueChange = true;
												
											}
	/**
	 * Live view over m_StatResultModel.getSelectValues(); the list copies nothing, so size and
	 * rows always reflect the model's Vector at the moment they are read.
	 */
	class 									MyListModel  extends   AbstractListModel 
											{
												public Object getElementAt(int aSize) {
													// An empty model list yields "" instead of indexing
													// into it.
													if (m_StatResultModel.getSelectValues().isEmpty())
														return "";
													StatReportLine oSRL = (StatReportLine)m_StatResultModel.getSelectValues().elementAt(aSize);
													
													// A content-change notice over -1..-1 is fired from
													// inside the element fetch whenever the model
													// reports needToFireSelect.
													if (m_StatResultModel.needToFireSelect())
														fireContentsChanged(this,-1,-1);
		
													return oSRL.get_sRowText();
												}
												public int getSize() {
													return m_StatResultModel.getSelectValues().size();
												}
												public void listModelChanged() {
													// Uses the same -1..-1 range as getElementAt instead
													// of actual row bounds.
													fireContentsChanged(this,-1,-1);
												}
											}

}
