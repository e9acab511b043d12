/*
 * Hosts the panel from ILSPanelFactory and configures it for maintaining program and section
 * records, then restores its earlier settings on reset. pack adds the panel once and calls
 * initPanel. On the first call after construction or after resetPanel, initPanel saves the panel's
 * model, record types and view-only flag before changing them. resetPanel puts those saved values
 * back and re-arms the capture.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSPanelFactory;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmainpanel;
import com.taltalix.record.RecordType;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;

//
// Provides panel for performing maintenance on program registration records
//
public class MaintPanel extends iiipanel
{
	/**
	 * Makes pack add the panel and run initPanel only once, until repack clears it.
	 */
	private boolean m_bPacked;

    /**
     * Save the original ILSPanel state so we can restore it in resetPanel.
     */
    private boolean captureOriginalILSPanelSettings = true;
    private ILSPanel panel = ILSPanelFactory.getInstance();
    private ILSModel originalILSModel;
    private RecordType[] originalRectypes;
    private boolean originalViewSetting;
    private milmainpanel m_MainPanel = AppContext.getAppContext().getMainPanel();

    /**
     * Constructor sets the title for this panel
     */
    public MaintPanel()
    {
        setName("Program Management");
    }

    public void initPanel() {
        if (captureOriginalILSPanelSettings) {
            // The model is copied into a fresh ILSModel because the lines below change the panel's
            // live model in place; keeping a reference instead would save the altered state.
            originalILSModel = new ILSModel();
            originalILSModel.copyAttributes( panel.getILSModel() );
            originalRectypes = panel.getRectypes();
            originalViewSetting = panel.getViewOnly();
            // Clearing the flag keeps a later initPanel call, for example from repack, from
            // overwriting the saved settings with the configured ones.
            captureOriginalILSPanelSettings = false;
        }


        ILSModel model = panel.getILSModel();
        model.enableAutoFire(false);
        model.enableCanCreateBib(false);
        model.enableCanCreateAuthority(false);
        model.setAllowFRBR(false);
        model.setForceSingleWindowMode( true );
        model.enableCanClose(true);
        model.enableAllowBrowse(true);
        model.setPrimaryLinkType(RecordType.SECTION);
        model.setCreateInnAuthBrowse( false );
        model.setDisplayInnAuthBtn( false );
        model.setDefaultTab( RecordType.SECTION, tabpanel.EDIT_RECORD);     
        model.setParentRectype(RecordType.PROGRAM);
        model.setAllowCreateRectype(RecordType.PROGRAM,true);
        
        // Restricts the panel to program and section records and opens it view-only.
        panel.setRectypes(new RecordType[]{RecordType.PROGRAM, RecordType.SECTION});
        panel.setAuthorization();
        panel.setViewOnly(true);
        panel.getBrowse().setAllowRecentOptions(false);
        // create the actions for the panel
        panel.setupActions(iiiactionmanager.getManager(m_MainPanel));
    }


    public void resetPanel() {

        // restore the original settings!
        panel.clearSearchText();
        // Re-arms the capture so the next initPanel saves the panel's settings again.
        captureOriginalILSPanelSettings = true;
        // Actions are removed only when quit succeeds, but the saved model, record types and view
        // flag are put back either way.
        boolean quitILS = panel.quit();
        if (quitILS) {
            panel.removeActions(iiiactionmanager.getManager(m_MainPanel));
        }
        panel.setILSModel(originalILSModel);
        panel.setRectypes( originalRectypes );
        panel.setViewOnly( originalViewSetting );
    }

    public void requestFocus() {
        if (panel != null) {
            panel.requestFocus();
        }
    }

    /**
     * Clearing the flag lets pack lay out the panel again and rerun initPanel.
     */
    public void repack()
    {
        m_bPacked = false;
        pack();
    }
    public void pack()
    {
        if(m_bPacked)
            return;
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        m_bPacked = true;
        initPanel();
    }
    public ILSPanel getILSPanel()
    {
        return panel;
    }

}
