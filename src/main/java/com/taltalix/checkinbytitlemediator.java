package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.VarField;

import java.util.List;

/**
 * A class that manages the interactions between the BibSearch panel
 * and the main circulation panel when checking in by title.
 * The ILSPanel only delivers events, so this listener receives the
 * selected record and passes it on to the main panel for check-in.
 */
public class checkinbytitlemediator implements recordlistener
{
    private milcircmainpanel m_MilcircPanel = null;
    private ILSPanel bibPanel = null;
    private boolean m_bFoundItem = false;

    /**
     * create a checkinbytitlemediator object and configure the bib panel.
     *
     * @param app The parent milcircmainpanel of this class
     * @param bibPanel The ILSPanel used to hold the bib data and automate the GUI
     * @param strStartingSearch The string to use as the initial search term
     * @param itags The list of itags to permit for filtering
     */
    public checkinbytitlemediator(milcircmainpanel app, ILSPanel bibPanel,
                                  String strStartingSearch, List itags)
    {
        m_MilcircPanel = app;
        this.bibPanel = bibPanel;
        // The listener is registered before configuration, so events raised while the panel starts
        // already reach recordAction.
        this.bibPanel.addRecordListener(this);
        configureBibPanel(strStartingSearch, itags);
    }

    /**
     * prepare the bibPanel for use
     *
     * @param strStartingSearch The starting search term
     * @param itags the filter tags used to select applicable indexes     
     */
    private void configureBibPanel(String strStartingSearch, List itags)
    {
        bibPanel.getILSModel().enableSelectMode(true);
        // don't set the search term till after select mode is enabled
        bibPanel.setDefaultSearch("");
        // The panel starts with an empty default search, and the real term is applied only once it
        // has started.
        bibPanel.startPanel();
        bibPanel.setDefaultSearch(strStartingSearch);
        bibPanel.getILSModel().enableCanCreateBib(false);
        bibPanel.getILSModel().enableCanCreateAuthority(false);
        bibPanel.setDisplayRecMode(2);
        bibPanel.getBrowse().setValidateRectype(true);
        bibPanel.getBrowse().setIndexLabelFilter(itags);
        bibPanel.getBrowse().setSuppressAuthority(true);
        bibPanel.getILSModel().setPrimaryLinkType(RecordType.ITEM);
        bibPanel.getILSModel().enableCanClose(false);

        HoldItemSummary holdSummary = (HoldItemSummary) bibPanel.getHoldSummary();
        holdSummary.setMode(-1);
        holdSummary.setPlaceBookingMode(false);
        holdSummary.setPlaceHoldMode(false);

        bibPanel.getILSModel().setAllowEditTab(tabpanel.HOLDS_BIB, false);
        bibPanel.getILSModel().setAllowEditTab(tabpanel.HOLDS_ITEM, false);
        bibPanel.getILSModel().setAllowEditTab(tabpanel.BOOKINGS, false);

        bibPanel.setSearchString(strStartingSearch);
    }


    /**
     * did we find the item that was requested, or not?
     *
     * @return true if we found the item, false if not
     */
    public boolean itemWasFound()
    {
        return m_bFoundItem;
    }

    /**
     * identify the selected record ID and return it to the caller
     *
     * @param recID the selected record ID, corresponding to the item record
     */
    public void doCheckOut(RecordID recID)
    {
        // pass on '.' + record number + check digit
        StringBuffer buf = new StringBuffer();
        buf.append(".");
        buf.append(recID.toString());
        buf.append(recID.getCheckDigit());
        m_MilcircPanel.checkinByTitle(buf.toString());
        // The flag is set only after the hand-off, and prepareForGc then detaches, so one mediator
        // checks in at most one selection.
        m_bFoundItem = true;
        prepareForGc();
    }


    public void recordAction(recordevent e)
    {
        Object source = e.getSource();
        // After prepareForGc, bibPanel is null, so events from the former panel no longer match
        // here and are ignored.
        if(source == bibPanel)
        {
            switch (e.getID())
            {
            // the default virtual record ID is record selected
            case 0:
                // A patron record counts only when a barcode search matched one of its '4'
                // variable fields; otherwise a warning is shown.
                RecordType rectype = e.getRecordID().getRecordType();
                // if we chose a patron and that's what we want :
                if(rectype == RecordType.PATRON)
                {
                    // query the barcode of the original search
                    // as we know if this is a virtual item or not
                    boolean bIsVirtualItem = false;
                    String sBarcode = bibPanel.getBrowse()
                        .getBarcodeSelected();
                    // A null barcode means the search was not by barcode, so the record stays
                    // non-virtual and gets the warning.
                    if(sBarcode != null)
                    {
                        // we were doing a barcode search, so look for
                        // the barcode in the record's fields
                        WorkRec rec = bibPanel.getRecord();

                        FieldSelector.VarFieldSelector selector = FieldSelector.
                            getVarFields(FieldSpecFactory.getVar('4'));
                        selector.setRecord(rec);
                        while(selector.hasNext())
                        {
                            VarField fld = (VarField) selector.next();
                            // This is a substring test: the barcode may appear anywhere in the
                            // field content, not only as the whole field.
                            if(fld.getContent().indexOf(sBarcode) > -1)
                            {
                                bIsVirtualItem = true;
                                break;
                            }
                        }
                        // Reached after the loop ends or after the break, so the selector is
                        // always closed once opened.
                        selector.close();
                    }

                    // a virtual item is checked in by its barcode
                    if(bIsVirtualItem)
                    {
                        // Example: barcode 123 is passed on as "123|".
                        m_MilcircPanel.checkinByTitle(sBarcode + "|");
                        m_bFoundItem = true;
                        prepareForGc();
                    } else
                    {
                        milstring mStrings = milstring.getInstance();
                        milmsgbox mb = new milmsgbox("Warning");
                        mb.addMessage(mStrings.
                                          getString("Search result is not an item type."));
                        mb.showDialog(bibPanel);
                        // The mediator stays registered, so the user can pick another record.
                        break;
                    }
                } else if(rectype != RecordType.BIB)
                {
                    bibPanel.getILSModel().setParentView(ILSModel.SUMMARY_VIEW);
                    doCheckOut(e.getRecordID());
                }
                break;
            case 4:
                // Closing without a selection leaves itemWasFound false.
                m_MilcircPanel.hideBibPanelDialog();
                prepareForGc();
                break;
            case 13:
                // This event checks in directly, without the record-type tests or the view change.
                doCheckOut(e.getRecordID());
                break;
            }
        }
    }
    
    /**
     * Undoes the browse changes made in configureBibPanel and detaches. After this, doCheckOut
     * would fail on the null main panel, so it must come last. A repeat call leaves the panel
     * alone.
     */
    public void prepareForGc() {
        m_MilcircPanel = null;
        if ( bibPanel != null ) {
            bibPanel.getBrowse().setValidateRectype(true);
            bibPanel.getBrowse().setIndexLabelFilter(null);
            bibPanel.removeRecordListener(this);
            bibPanel = null;
        }
    }

}
