/*
 * On a double click, opens a modal chooser for the pop model supplied by a PopModelProvider and
 * reports the outcome through four abstract callbacks that a subclass implements.
 * launchListSelection takes one of two paths: when the provider asks for it, a vendor inner model
 * goes through a vendor record browser limited to viewing and selecting; any other model is shown
 * in a PopPanel, or a PopSearchPanel for paged models, inside an OK/Cancel dialog. The dialog and
 * its OK button are kept in fields only while that dialog is open, so clickOK needs the dialog to
 * be showing.
 */
package com.taltalix.core;

import com.taltalix.ILSModel;
import com.taltalix.PagedNDXPopModel;
import com.taltalix.PopSearchPanel;
import com.taltalix.ShowRecord;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class PopModelDoubleClickHandler  implements MouseListener  {
    /**
     * clickedComponent may be null, and then any double click this handler receives launches the
     * chooser.
     */
    public PopModelDoubleClickHandler(PopModelProvider modelProvider, ActionListener listener, JComponent parentPanel, Component clickedComponent) {
        m_modelProvider = modelProvider;
        m_ActionListener = listener;
        m_ParentPanel = parentPanel;
        m_ClickedComponent = clickedComponent;
    }
    
    abstract public void onModelChanged(final PopModel model);
    abstract public void onVendorCodeSelected(String vendorCode);
    abstract public void onViewCodeSelected(String viewCode);
    abstract public void onCanceled();
    
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
    public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}

    /**
     * @param me MouseEvent
     */
    public void mouseClicked(MouseEvent me) {
        // getClickCount above one also lets triple and later clicks through.
        if(me.getClickCount() > 1) { // if this is a double click
            if(m_ClickedComponent != null) {
                if((me.getSource() == m_ClickedComponent || me.getSource() == m_ParentPanel) &&  m_ClickedComponent.isEnabled()) { // if this was on our object
                    // The component is disabled while launchListSelection runs, so further clicks
                    // fail the isEnabled check, and it is re-enabled afterwards.
                    m_ClickedComponent.setEnabled(false);
                    launchListSelection();
                    m_ClickedComponent.setEnabled(true);
               }
            }
            else {
               launchListSelection();
            }
        }
    }
    
    /**
     * attempts to search vendors for a matching (source) vendor code to the originally double clicked record
     */
    private void launchVendorSelection(final PopModel popModel) {
        // The record browser is limited to vendor records and opens on the summary tab, with
        // browsing and viewing allowed and editing, creating and mode switching off.
        ShowRecord sr = new ShowRecord();
        ILSModel model = sr.getILSModel();
        model.enableAllowBrowse(true);
        model.enableAllowView(true);
        model.enableAllowEdit(false);
        model.setAllowEditAny(false);
        model.setAllowCreateAny(false);
        model.setParentRectype(RecordType.VENDOR);
        model.setAllowSelectRectype(RecordType.VENDOR);
        sr.setRectypes(new RecordType[] { RecordType.VENDOR });
        sr.setViewOnly(true,false);
        sr.setViewOnlyHolds(true);
        sr.setInitialTab(tabpanel.RECORD_SUMMARY);
        sr.setCanToggleMode(false);
        
        // Only USE events are handled; the finally block closes the dialog and removes this
        // listener, and any exception from the record or the callback is swallowed.
        sr.addRecordListener(new recordlistener() {
            public void recordAction(recordevent evt) {
                if(evt.getID() == recordevent.USE) { // record selected
                    try { // this try is to catch if our parent had closed and our 'sr' record panel had been disposed
                        if(evt.getRecord() != null) {
                            VendorRecord vrec = (VendorRecord)evt.getRecord();
                            if(popModel.getEntry(vrec.getCode()) != null) { // report the code only if the pop model knows it
                                onVendorCodeSelected(vrec.getCode());
                            }
                        }
                    }
                    catch(Exception e) {
                    }
                    finally {
                        sr.closeDialog();
                        sr.removeRecordListener(this);
                    }
                }
            }
        });
         
        String sTitle = milstring.getInstance().getString("Select a vendor");
        iiipanel parentPanel  = null ;
        // showDialog gets a null parent unless m_ParentPanel is an iiipanel.
        if (m_ParentPanel instanceof iiipanel){
          	parentPanel = (iiipanel)m_ParentPanel ;
        }
        sr.showDialog(parentPanel, null, sTitle);
    }

    /**
    *   Launch the PopList selection panel
    */
   public void launchListSelection() {
       // A null or empty model opens nothing and fires no callback.
       PopModel model = m_modelProvider.getPopModel();
       if(model == null || model.size() == 0)
           return;

       // onModelChanged receives the vendor model's cached pop model once launchVendorSelection
       // returns, whether or not a vendor was chosen.
       if(model instanceof VendorPopModel.InnerPopModel && m_modelProvider.isUseVendorPopModel())
       {
           model = ((VendorPopModel.InnerPopModel)model).getVendorPopModel();
           launchVendorSelection(model);
           model = ((VendorPopModel)model).getCachedPopModel();
           onModelChanged(model);
           return;
       }
       
       PopPanel popPanel;
       if(model instanceof PagedNDXPopModel) {
           popPanel = new PopSearchPanel();
       }
       else {
           popPanel = new PopPanel();
       }
       
       // The provider's selected index sets the panel's initial selection.
       popPanel.setModel(model, m_modelProvider.getSelectedIndex());
       popPanel.addActionListener(m_ActionListener);

       m_ShowSearch = new milmsgbox("Select Me", milmsgbox.PLAIN_DIALOG);
       m_ShowSearch.addObjElement(popPanel);
       m_okButton = m_ShowSearch.addOptButton("&OK");
       m_ShowSearch.setDefaultButton(m_okButton);
       m_ShowSearch.addOptButton("&Cancel");
       m_ShowSearch.setInitFocusElement(popPanel);
       Object value = m_ShowSearch.showDialog(m_ParentPanel);
       m_ShowSearch = null;
       m_okButton = null;
       // The result is read as an Integer option index; 0 is OK, the first button added, and any
       // other value, Cancel included, takes the cancel path.
       int vint = ((Integer) value).intValue();

       if(vint == 0) {
           PopModel.Entry entry = popPanel.getSelectedEntry();
           // Pressing OK with nothing selected fires no callback.
           if(entry != null) {
               onViewCodeSelected(entry.getViewCode());
           }
       }
       else {
          // Focus goes back to the parent panel before onCanceled runs.
          if(m_ParentPanel != null) {
             m_ParentPanel.requestFocus();
          }
          onCanceled();
       }
   }//launchListSelection

    /**
    * Simulates a click of the ok button.
    */
   public void clickOK() {
       m_okButton.doClick();
   }//clickOK

   private milmsgbox m_ShowSearch;
   private JButton m_okButton;
   private JComponent m_ParentPanel;
   private Component m_ClickedComponent;
   private ActionListener m_ActionListener;
   private PopModelProvider m_modelProvider;

   public static final int CANCEL = 6;

}//PopModelDoubleClickHandler
