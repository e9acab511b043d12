/*
 * Shows collection agency settings in a horizontal split pane: a combo box of saved settings on
 * the left and a read-only summary of the chosen setting on the right. Picking an entry in the
 * combo box calls fireUpdateSetting, which parses the entry's code as a setting ID, loads that
 * record, passes it to the summary panel and then fires an event with the record (or null) as
 * payload. The combo box is created only inside the selection panel's pack, so the combo box must
 * exist before initPanel, reloadSetting or requestFocus is called. The outer pack builds the
 * layout once and ignores later calls.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CollectagencySettingPanel extends iiipanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Left side of the split pane; owns the combo box whose selection drives everything else.
     */
    private CollectAgencySettingSelectionPanel      m_SettingSelectionPanel = null;

    /**
     * Right side of the split pane; redrawn from the record passed to setSetting.
     */
    private BriefCollectAgencySettingPanel  m_BriefSettingPanel = null;

    private iiisplitpane m_HoriSplitPane = null;

    /**
     * Guards pack so the split pane is added only once; a second add would place another split
     * pane in the CENTER slot.
     */
    private boolean m_bPacked = false;


    public CollectagencySettingPanel()
    {
        super(new BorderLayout());

        m_BriefSettingPanel = new BriefCollectAgencySettingPanel();

        m_SettingSelectionPanel = new CollectAgencySettingSelectionPanel();

        computil.applyComponentOrientation(CollectagencySettingPanel.this);
    }

    public String getName()
    {
        return "collectagencysettingpanel";
    }

    /**
     * Passes focus straight to the combo box, so the user can pick a setting at once.
     */
    public void requestFocus()
    {
        m_SettingSelectionPanel.requestFocus();
    }

    /**
     * Fills the combo box with all saved settings and selects none.
     */
    void initPanel()
    {
        m_SettingSelectionPanel.initPanel();
    }

    public void pack()
    {
        if ( m_bPacked ) return;
        m_bPacked = true;


        // Both child panels are started before they are placed in the split pane.
        m_SettingSelectionPanel.startPanel();
        m_BriefSettingPanel.startPanel();


        {
            // Empty borders on both children leave the split pane's own edge as the only visible
            // frame.
            m_SettingSelectionPanel.setBorder(BorderFactory.createEmptyBorder());

            m_BriefSettingPanel.setBorder(BorderFactory.createEmptyBorder());

            m_HoriSplitPane = new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT,true, m_SettingSelectionPanel,
                                               m_BriefSettingPanel);

            add(m_HoriSplitPane, BorderLayout.CENTER);
        }
    }






    /**
     * Read-only grid of label and value pairs for one setting. A null setting blanks every value
     * label.
     */
    private static class BriefCollectAgencySettingPanel extends iiipanel
    {
        private static final long serialVersionUID = 1L;

        private JLabel im_HomeLibLabel = null;
        private JLabel im_MinOwedLabel = null;
        private JLabel im_StartDateLabel = null;
        private JLabel im_EndDateLabel = null;
        private JLabel im_GracePeriodLabel = null;

        private JLabel im_HomeLibDataLabel = null;
        private JLabel im_MinOwedDataLabel = null;
        private JLabel im_StartDateDataLabel = null;
        private JLabel im_EndDateDataLabel = null;
        private JLabel im_GracePeriodDataLabel = null;


        private boolean im_bPacked = false;

        /**
         * Record currently shown; refresh reads every value from it.
         */
        private ColagencyRecord im_Setting = null;


        public BriefCollectAgencySettingPanel()
        {
            super();

            im_Setting = null;
            im_HomeLibLabel = computil.getJLabel("Home Library");
            im_MinOwedLabel = computil.getJLabel("Minimum Amount");
            im_StartDateLabel = computil.getJLabel("Start Date");
            im_EndDateLabel = computil.getJLabel("End Date");
            im_GracePeriodLabel = computil.getJLabel("Grace Period");

            im_HomeLibDataLabel = computil.getJLabel(" ");
            im_MinOwedDataLabel = computil.getJLabel(" ");
            im_StartDateDataLabel = computil.getJLabel(" ");
            im_EndDateDataLabel = computil.getJLabel(" ");
            im_GracePeriodDataLabel = computil.getJLabel(" ");
        }



        /**
         * Storing the record and redrawing at once keeps the labels matched to im_Setting.
         */
        public void setSetting(ColagencyRecord setting)
        {
            im_Setting = setting;
            refresh();
        }

        /**
         * Fills each value label from im_Setting and copies the same text into its tooltip, so the
         * full text can still be read when the column is narrow.
         */
        public void refresh()
        {
            if ( im_Setting==null )
            {
                clear();
                return;
            }

            String sIIIDateFormat = CollectagencyUtil.getIIIDateFmt();

            // Home libraries are joined unquoted with commas; for example, a list of MAIN and EAST
            // shows as MAIN,EAST.
            String sHomeLibs = CollectagencyUtil.listToString(im_Setting.getHomeLibraryList(),",", false);
            im_HomeLibDataLabel.setText( sHomeLibs );
            im_HomeLibDataLabel.setToolTipText( sHomeLibs );

            String sMoney = (new money(im_Setting.getMinOwed())).toString();
            im_MinOwedDataLabel.setText( sMoney );
            im_MinOwedDataLabel.setToolTipText( sMoney );

            String sStartDate;
            String sEndDate;
            String sGracePeriod;

            // Relative settings hold day counts as strings. A count such as 30 is shown as 30
            // followed by the localized phrase for days in the past. A null or empty count is
            // shown as is, with no suffix.
            if(im_Setting.useRelativeDate()){
                String rsd = im_Setting.getRelativeStartDate();
                String red = im_Setting.getRelativeEndDate();

                if (rsd!=null && rsd.length() > 0)
                    sStartDate = rsd + " " + milstring.getInstance().getString("days in the past");
                else
                    sStartDate = rsd;
                if (red!=null && red.length() > 0)
                    sEndDate = red + " " + milstring.getInstance().getString("days in the past");
                else
                    sEndDate = red;
            }
            else{
                // Absolute dates use the cached date format returned by
                // CollectagencyUtil.getIIIDateFmt.
                sStartDate = im_Setting.getStartDate().toIIIFormat( sIIIDateFormat, false );
                sEndDate = im_Setting.getEndDate().toIIIFormat( sIIIDateFormat, false );
            }

            im_StartDateDataLabel.setText( sStartDate );
            im_StartDateDataLabel.setToolTipText( sStartDate );

            im_EndDateDataLabel.setText( sEndDate );
            im_EndDateDataLabel.setToolTipText( sEndDate );

            // The grace period is shown as a bare number, with no unit text.
            sGracePeriod = im_Setting.getGracePeriod() + "";
            im_GracePeriodDataLabel.setText( sGracePeriod );
            im_GracePeriodDataLabel.setToolTipText( sGracePeriod );

        }

        /**
         * Lays out five rows. Column 0 holds the captions and column 1 the values, with weightx
         * 1.0 and a 10-pixel left inset. j is the row index and runs from 0 to 4.
         */
        public void pack()
        {
            if ( im_bPacked ) return;
            im_bPacked = true;

            setLayout( new GridBagLayout() );
            int j = 0;
            add( im_HomeLibLabel, new iiigbc(0, j, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            add( im_HomeLibDataLabel, new iiigbc(1, j, 1, 1, 1.0, 0.01, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,0,0), 0, 0));
            j++;

            add( im_MinOwedLabel, new iiigbc(0, j) );
            add( im_MinOwedDataLabel, new iiigbc(1, j, 1, 1, 1.0, 0.01, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,0,0), 0, 0));
            j++;

            add( im_StartDateLabel, new iiigbc(0, j) );
            add( im_StartDateDataLabel, new iiigbc(1, j, 1, 1, 1.0, 0.01, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,0,0), 0, 0));
            j++;

            add( im_EndDateLabel, new iiigbc(0, j) );
            add( im_EndDateDataLabel, new iiigbc(1, j, 1, 1, 1.0, 0.01, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,0,0), 0, 0));
            j++;

            add( im_GracePeriodLabel, new iiigbc(0, j) );
            add( im_GracePeriodDataLabel, new iiigbc(1, j, 1, 1, 1.0, 0.01, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,0,0), 0, 0));
        }

        /**
         * Blanks only the value labels; the captions stay in place.
         */
        public void clear()
        {
            im_HomeLibDataLabel.setText( "" );
            im_MinOwedDataLabel.setText( "" );
            im_StartDateDataLabel.setText( "" );
            im_EndDateDataLabel.setText( "" );
            im_GracePeriodDataLabel.setText( "" );
        }
    }








    /**
     * Fires event type 0 with the loaded record, or null, as the event object, despite the
     * parameter's name.
     */
    private void fireSettingChangedEvent(Object settingCode)
    {
        fireIIIEvent(0, settingCode);
    }

    /**
     * Inner (non-static) class, because it calls the outer fireUpdateSetting from its change
     * listener.
     */
    private class CollectAgencySettingSelectionPanel extends iiipanel
    {
        private static final long serialVersionUID = 1L;

        private JLabel im_SettingLabel = null;
        private combobox im_SettingCombobox = null;

        private boolean im_bPacked = false;


        public CollectAgencySettingSelectionPanel()
        {
            super();
        }

        public void pack()
        {
            if ( im_bPacked ) return;
            im_bPacked = true;

            // Components are created here, not in the constructor; that is why the combo box is
            // null until pack has run.
            initializeComponenets();

            setLayout( new GridBagLayout() );
            JPanel panel = new iiipanel( new iiiflowlayout() );

            panel.add( im_SettingLabel );
            panel.add( im_SettingCombobox );

            add( panel, new iiigbc(0, 0));

        }

        private void initializeComponenets()
        {
            im_SettingLabel = computil.getJLabel("Setting: ");
            im_SettingCombobox = new combobox();

            im_SettingCombobox.setPreferredSize(new Dimension(200,25));

            // Every selection change reloads the chosen record and updates the summary.
            im_SettingCombobox.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    fireUpdateSetting();
                }
            });
        }


        private void initPanel()
        {
            setupComboBox(-1);
        }

        /**
         * Reads all settings and builds parallel vectors: the code is the record ID as text, and
         * the description is its name. Index positions in the two vectors line up. An index that
         * is out of range selects nothing; for example, with 3 settings an index of 5 or -1 gives
         * no selection.
         */
        private void setupComboBox(int index)
        {
            List<ColagencyRecord> list = ColagencyRecord.getAllSettings();

            Vector<String> codeVector = new Vector<String>( list.size() );
            Vector<String> descrptionVector = new Vector<String>( list.size() );

            for( int i=0; i < list.size(); i++ )
            {
                ColagencyRecord setting = list.get(i);
                codeVector.add( setting.getID() + "" );
                descrptionVector.add( setting.getName() );
            }

            im_SettingCombobox.setCodeVector( codeVector, false );
            im_SettingCombobox.setDescVector( descrptionVector );
            if ( index < list.size() && index >= 0 )
                im_SettingCombobox.setSelectedIndex(index);
            else
                im_SettingCombobox.setSelectedIndex(-1);
        }


        public void requestFocus()
        {
            im_SettingCombobox.requestFocus();
        }


        public void clear()
        {
            resetComboBox();
        }

        /**
         * Setting both vectors to null empties the combo box, which is also the state
         * reloadSetting checks for.
         */
        public void resetComboBox()
        {
            im_SettingCombobox.setCodeVector( null, false );
            im_SettingCombobox.setDescVector( null );
        }
    }





    /**
     * Empties the combo box and the summary labels.
     */
    void clear()
    {
        m_SettingSelectionPanel.clear();
        m_BriefSettingPanel.clear();
    }




    /**
     * Rebuilds the combo box from storage. When it already has entries, the selection is kept by
     * position, not by ID. The explicit fireUpdateSetting then reloads the selected record so the
     * summary and listeners see its current stored values.
     */
    void reloadSetting()
    {
        if ( m_SettingSelectionPanel.im_SettingCombobox.getItemCount() <= 0)
            m_SettingSelectionPanel.setupComboBox( -1 );
        else
        {
            int index = m_SettingSelectionPanel.im_SettingCombobox.getSelectedIndex();
            m_SettingSelectionPanel.setupComboBox( index );
        }

        fireUpdateSetting();
    }




    /**
     * An empty code means nothing is selected and maps to -1. Codes come from record IDs, so
     * otherwise the code parses as an integer. Both a missing selection and a load failure produce
     * a null setting, which blanks the summary and fires the event with null.
     */
    private void fireUpdateSetting()
    {
        String code = m_SettingSelectionPanel.im_SettingCombobox.getCode();
        int i;
        if(code.equals("")){
            i = -1;
        }
        else{
            i = Integer.parseInt( code );
        }

        ColagencyRecord setting = null;
        if (i > -1)
        {
            try
            {
                setting = new ColagencyRecord(i);
            } catch (ColagencyRecord.LoadFailedException exp)
            {
                setting = null;
            }
        }

        m_BriefSettingPanel.setSetting(setting);
        fireSettingChangedEvent(setting);
    }

}
