/*
 * Shows hold settings as checkboxes and a days field, loading them from the superclass's options
 * file and writing them back as "true"/"false" strings. init builds the components once; pack lays
 * them out and then calls setupPanel, which copies option values into them. The reset methods
 * reload values from the options file, and save writes them back. Two EOFactory flags, read only
 * in init, decide whether the volume checkboxes appear and whether the pickup-limit checkbox is
 * forced on.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.NumberField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class mgroptholdspanel extends miloptpanel implements ItemListener
{
    private JCheckBox m_AllowHoldOneItemBib = null;
    private JCheckBox m_AllowBibHoldNoItems = null;
    private JCheckBox m_AllowHoldOneItemVolume = null;
    private JCheckBox m_AllowVolumeHoldNoItems = null;
    private JCheckBox m_ShowHoldAlert = null;
    private JCheckBox m_LimitPickupToHoldshelfmap = null;
    private Box   m_DefaultNNA = null;
    private JTextField m_NNA = null;
    /**
     * When true, the pickup-limit checkbox is shown checked and disabled, and save keeps the
     * loaded m_bLimitPickup instead of reading the checkbox.
     */
    private boolean m_bPagelist = false;
    private boolean m_bLimitPickup = false;
    private boolean m_bHasVolumeRecords = false;
    /**
     * Set by any checkbox toggle and cleared by setupPanel and save; typing in the days field
     * alone does not set it.
     */
    private boolean hasDataChanged = false;    

    
	public mgroptholdspanel(iiioptfile options){
            super(options);
            init();
	}

	public mgroptholdspanel(loginOptions options){
            super(options);
            init();
	}

	private void init() {
            //Allow bib level hold if bib has only one item
            m_AllowHoldOneItemBib = computil.getJCheckbox("Allow bib level &holds on bibs with only 1 attached item");
            m_AllowHoldOneItemBib.addItemListener(this);

            m_AllowBibHoldNoItems = computil.getJCheckbox("Allow bib level holds on bibs with &no items and no orders");
            m_AllowBibHoldNoItems.addItemListener(this);

            //Allow volume level hold if volume has only one item
            m_AllowHoldOneItemVolume = computil.getJCheckbox("Allow volume level &holds on volumes with only 1 attached item");
            m_AllowHoldOneItemVolume.addItemListener(this);

            //Allow volume level hold if volume has no items
            m_AllowVolumeHoldNoItems = computil.getJCheckbox("Allow volume level holds on volumes with &no items");
            m_AllowVolumeHoldNoItems.addItemListener(this);
            
            m_ShowHoldAlert = computil.getJCheckbox("&Show Hold Alert during receiving");
            m_ShowHoldAlert.addItemListener(this);

            m_LimitPickupToHoldshelfmap = computil.getJCheckbox("Limit pickup locations to those in the Hold Pickup Locations table.");
            m_LimitPickupToHoldshelfmap.addItemListener(this);

            m_DefaultNNA = Box.createHorizontalBox();
            // The label order is swapped for right-to-left orientation so the row still reads
            // "Default Not Wanted After Date: N days" in reading order.
            JLabel j1 = computil.getDefaultComponentOrientation().isLeftToRight() ?
                        computil.getJLabel("Default Not Wanted After Date:") : computil.getJLabel("days");

            if (AppContext.isWebSkin()) {
                m_NNA = new NumberField(3); 
            } else { 
                // The 999 cap matches the three-column width; the web-skin NumberField gets only
                // the width.
                m_NNA = new wholenumberfield(999, 3);
                ((wholenumberfield)m_NNA).setMaxValue(999);
                ((wholenumberfield)m_NNA).setHasMaxValue(true);
            }

            JLabel j2 = computil.getDefaultComponentOrientation().isLeftToRight() ?
                        computil.getJLabel("days") : computil.getJLabel("Default Not Wanted After Date:");
            m_DefaultNNA.add(j1);
            m_DefaultNNA.add(m_NNA);
            m_DefaultNNA.add(j2);
            
            // Read only here, so a change to either flag needs a new panel to take effect.
            m_bPagelist = EOFactory.getEOBoolean("pagelist", false);
            m_bHasVolumeRecords = EOFactory.getEOBoolean("has_volume_records", false);
	}
	
	public void pack(){
            int y = 0;
            // Clearing first lets pack run again without adding the components twice.
            removeAll();
            setLayout( new BorderLayout() );	
            JPanel box = new JPanel( new GridBagLayout());
            // y grows by one per row, so rows never leave gaps: without volume records,
            // m_ShowHoldAlert lands at y=2 instead of y=4.
            box.add(m_AllowHoldOneItemBib, new iiigbc(0, y++));
            box.add(m_AllowBibHoldNoItems, new iiigbc(0, y++));
	    
            if ( m_bHasVolumeRecords) {
                box.add(m_AllowHoldOneItemVolume, new iiigbc( 0, y++));
                box.add(m_AllowVolumeHoldNoItems, new iiigbc(0, y++));
            }
            
            box.add(m_ShowHoldAlert, new iiigbc( 0, y++));
            box.add(m_LimitPickupToHoldshelfmap, new iiigbc( 0, y++));
            box.add(m_DefaultNNA, new iiigbc( 0, y));

            add(box, "Center");
	    
            milstring m = milstring.getInstance();
            this.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder( m.getString("Holds")),
                            BorderFactory.createEmptyBorder( 0, 5, 0, 0)
            ));
            // Values are loaded only after every component is placed.
            setupPanel();
	}
	
	private void setupPanel(){
            m_AllowHoldOneItemBib.setSelected(getOptionsFile().getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, false));
            m_AllowBibHoldNoItems.setSelected(getOptionsFile().getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS, false));
            // Hidden volume checkboxes are not loaded, which matches save never writing them.
            if (m_bHasVolumeRecords) {
                m_AllowHoldOneItemVolume.setSelected(getOptionsFile().getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_VOLUME, false));
                m_AllowVolumeHoldNoItems.setSelected(getOptionsFile().getBooleanValue(OptionKey.ALLOW_VOLUME_HOLD_NO_ITEMS, false));
            }
            m_ShowHoldAlert.setSelected(getOptionsFile().getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false));
            m_bLimitPickup = getOptionsFile().getBooleanValue(OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP, false);
            // With the option false but pagelist true, the box is still shown checked.
            m_LimitPickupToHoldshelfmap.setSelected(m_bLimitPickup || m_bPagelist );
            // The days field falls back to "0" when the key is absent.
            m_NNA.setText(getOptionsFile().getValue(OptionKey.DEFAULT_NNA, "0"));
            if (  m_bPagelist ) 
                m_LimitPickupToHoldshelfmap.setEnabled( false );
            // This must come after the setSelected calls, because a state change there fires
            // itemStateChanged, which sets the flag.
            hasDataChanged = false;
	}
	
	public void reset(loginOptions optFile){
            // setupPanel runs after super.reset, so the components show the options held once the
            // reset is done.
            super.reset(optFile);
            setupPanel();
	}

	public void reset(iiioptfile optFile){
            super.reset(optFile);
            setupPanel();
	}
        
        public boolean isDataChanged() {
            return hasDataChanged;
        }
	
	/**
	 * The days text is stored exactly as typed; this method does not check it.
	 */
	public void save(){
		getOptionsFile().putValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, m_AllowHoldOneItemBib.isSelected() ? "true" : "false"); 
		getOptionsFile().putValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS, m_AllowBibHoldNoItems.isSelected() ? "true" : "false");	
                if (m_bHasVolumeRecords) {
                    getOptionsFile().putValue(OptionKey.ALLOW_HOLD_ONE_ITEM_VOLUME, m_AllowHoldOneItemVolume.isSelected() ? "true" : "false");
                    getOptionsFile().putValue(OptionKey.ALLOW_VOLUME_HOLD_NO_ITEMS, m_AllowVolumeHoldNoItems.isSelected() ? "true" : "false");
		}

		getOptionsFile().putValue(OptionKey.SHOW_HOLD_ALERT, m_ShowHoldAlert.isSelected() ? "true" : "false");

		getOptionsFile().putValue(OptionKey.DEFAULT_NNA, "" + m_NNA.getText());
                // With pagelist set, the disabled checkbox is ignored: if false was loaded, false
                // is saved even though the box shows checked.
                if(!m_bPagelist)
                    m_bLimitPickup = m_LimitPickupToHoldshelfmap.isSelected();
                getOptionsFile().putValue(OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP, m_bLimitPickup ? "true" : "false");
                hasDataChanged = false;
	}

    @Override
    public void itemStateChanged(ItemEvent e) {
        hasDataChanged = true;
        this.setDataChanged(true);
    }
}
