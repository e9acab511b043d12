/*
 * Swing panel that lets the user pick a location scope with radio buttons: all locations, one
 * location typed into a LocationEditor, or a portloca entry, which for guru users comes with a
 * combo box of every portloca description. The constructor chooses the starting button from the
 * portloca name, the guru flag and the user's authorization, and pack lays the controls out once.
 * getProtoString and getSelection report the choice. m_CurrentSelection records the last accepted
 * button so actionPerformed can restore it when All is refused, and setLocationValues restores a
 * saved choice.
 */
package com.taltalix.circ;

import com.taltalix.AppContext;
import com.taltalix.LocationEditor;
import com.taltalix.PortlocaList;
import com.taltalix.SierraJComboBox;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.user;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LocationPanel extends iiipanel implements ActionListener {
	private LocationEditor m_LocationField;
    private JRadioButton m_LocationAll;
    private JRadioButton m_LocationSelect;
    private JRadioButton m_LocationPortloca;
    /**
     * Last button whose choice was accepted; actionPerformed reselects it when a switch to All is
     * refused.
     */
    private JRadioButton m_CurrentSelection;
    private boolean m_bIsGuru = false;
    private boolean m_bInstalledInFrame = true;
    private DefaultComboBoxModel m_LocsServedModel;
    private JComboBox m_LocsServed;
    private Vector m_Portlocas;
	/**
	 * Number of the chosen portloca entry, set from the list in the constructor and, for guru
	 * users, refreshed from the combo box by getProtoString.
	 */
	private int m_nPortloca = 0;
	/**
	 * True when the All-locations password level is 0, which lets All be chosen with no
	 * authorization check.
	 */
	private boolean m_bAllLocsOk = false;


	private boolean m_bPacked = false;
    public static milstring m_String = milstring.getInstance();
	/**
	 * Localized when pack runs, so setBorderText takes effect only before the first pack.
	 */
	private String m_sBorderTitle = "Location";
	private int m_nWebFieldWidth = 500;


	public static final int LOCATION_ALL = 1;
    public static final int LOCATION_SELECT = 2;
    public static final int LOCATION_PORTLOCA = 3;
    public static final int LOCATION_CURRENT = 4;
    public static final int LOCATION_ERROR = -1;


	public LocationPanel (String sPortlocaName,
						  int nAllLocsPasswordLevel) {

		this (sPortlocaName, nAllLocsPasswordLevel, false, true);
	}


    public LocationPanel (String sPortlocaName,
						  int nAllLocsPasswordLevel,
						  boolean bInstalledInFrame) {

										// false = not a Guru
		this (sPortlocaName, nAllLocsPasswordLevel, false, bInstalledInFrame);
	}


    /**
     * Passes an empty portloca name and no guru flag, so the panel offers only All and Select
     * Location, with the editor built on the given model.
     */
    public LocationPanel (DefaultPopModel model,
						  int nAllLocsPasswordLevel) {

		this ("", nAllLocsPasswordLevel, false, true, model);
	}


    public LocationPanel (String sPortlocaName,
						  int nAllLocsPasswordLevel,
						  boolean bIsGuru,
						  boolean bInstalledInFrame) {

		this (sPortlocaName, nAllLocsPasswordLevel, bIsGuru, bInstalledInFrame, null);
	}


    public LocationPanel (String sPortlocaName,
						  int nAllLocsPasswordLevel,
						  boolean bIsGuru,
						  boolean bInstalledInFrame,
						  DefaultPopModel model) {

	    m_LocationAll = new JRadioButton (m_String.getString ("All"));
	    m_LocationAll.addActionListener (this);
	    m_LocationSelect = new JRadioButton (m_String.getString ("Select Location"));
	    m_LocationSelect.addActionListener (this);

		user theUser = user.getCurrentUser();
		boolean bSetSelectLocation = false;
		// Because each check below tests this flag first, hasAuthorization is consulted only when
		// the level is not 0.
		if (nAllLocsPasswordLevel == 0)
			m_bAllLocsOk = true;

		m_bIsGuru = bIsGuru;
		m_bInstalledInFrame = bInstalledInFrame;


										// -- no portloca name and not a Guru
		if (sPortlocaName.equals("")  &&
		    !m_bIsGuru) {

			// Without a portloca name a non-guru user gets no portloca button: All is preselected
			// when authorized, otherwise Select Location.
			if (m_bAllLocsOk  ||
			    theUser.hasAuthorization (nAllLocsPasswordLevel)) {

	            m_LocationAll.setSelected (true);
	            m_CurrentSelection = m_LocationAll;

			} else {

				bSetSelectLocation = true;
			}

		} else {

			DefaultComboBoxModel m_LocsServedModel = null;

			if (m_bIsGuru)
				m_LocsServedModel = new DefaultComboBoxModel();

			m_Portlocas = PortlocaList.getInstance().getPortlocas();

			int selectedIndex = 0;

            // Matching does not stop at the first hit, so when several descriptions equal the name
            // the last one wins; with no match the index stays 0.
            for (int i = 0; i < m_Portlocas.size(); i++) {

                PortlocaList.Entry pEntry = (PortlocaList.Entry) m_Portlocas.get(i);

				String description = pEntry.getDescription();
				if (description.equals (sPortlocaName))
					selectedIndex = i;

				if (m_bIsGuru)
					m_LocsServedModel.addElement (description);
			}


			// An empty list creates no portloca button, leaving m_nPortloca at 0 and falling
			// through to the All or Select choice below.
			if (m_Portlocas.size() != 0) {
				m_nPortloca = ((PortlocaList.Entry)m_Portlocas.get (selectedIndex)).getNum();

				if (m_bIsGuru) {
					m_LocsServed = new SierraJComboBox (m_LocsServedModel);
					m_LocsServed.setSelectedIndex (selectedIndex);
					m_LocationPortloca = new JRadioButton (m_String.getString ("Locations Served"));

				} else {

					// The button is labeled with the given name even when no description matched,
					// and m_nPortloca then comes from the first entry.
					m_LocationPortloca = new JRadioButton (sPortlocaName);
				}


				// A guru with no portloca name still gets the button and combo box but starts on
				// All or Select; in every other case the portloca button starts selected.
				if (m_bIsGuru  &&  sPortlocaName.equals ("")) {

					if (m_bAllLocsOk  ||
					    theUser.hasAuthorization (nAllLocsPasswordLevel)) {

			            m_LocationAll.setSelected (true);
			            m_CurrentSelection = m_LocationAll;

					} else {

						bSetSelectLocation = true;
					}

				} else {

		            m_LocationPortloca.setSelected (true);
		            m_CurrentSelection = m_LocationPortloca;
				}

	            m_LocationPortloca.addActionListener (this);
			}

			// This applies only when there is no portloca button. An authorized user then ends with
			// All selected and m_CurrentSelection pointing at it; other users get Select Location.
			if (m_LocationPortloca == null  &&
			    (m_bAllLocsOk  ||
			     theUser.hasAuthorization (nAllLocsPasswordLevel))) {

	            m_LocationAll.setSelected (true);
	            m_CurrentSelection = m_LocationAll;

			} else if (m_LocationPortloca == null) {

				bSetSelectLocation = true;
			}
		}


	    if (model != null)
	        m_LocationField = new LocationEditor (model);
	    else
	        m_LocationField = new LocationEditor (true);

	    // The location field stays enabled only when Select Location is the starting choice.
	    if (bSetSelectLocation) {

	        m_LocationSelect.setSelected (true);
	        m_CurrentSelection = m_LocationSelect;

	    } else {

	        m_LocationField.setEnabled (false);
	    }
	}

	public void requestSelectLocationFocus()
	{
		m_LocationField.requestFocus();
	}

    private void requestLocsServedFocus() {

		if (m_LocsServed != null)
			m_LocsServed.requestFocus();
	}


	public void requestPortlocaFocus() {
		
		m_LocationPortloca.requestFocus();
	}


	/**
	 * For guru users, call getProtoString first so the value reflects the combo box rather than
	 * the constructor's choice.
	 */
	public int getPortloca() {

		return m_nPortloca;
	}


	/**
	 * Select gives the typed location code and All gives "alllocs". Any other case, no button
	 * selected included, returns "current"; for a guru with a combo box it first copies the combo
	 * index's entry number into m_nPortloca, with index -1 giving 0.
	 */
	public String getProtoString() {

		if (m_LocationSelect.isSelected()) {

			return m_LocationField.getLocationCode();

		} else if (m_LocationAll.isSelected()) {

			return "alllocs";

		} else if (m_bIsGuru  &&
				   m_LocsServed != null) {

            int index = m_LocsServed.getSelectedIndex();

           	if (index != -1)
           		m_nPortloca = ((PortlocaList.Entry)m_Portlocas.get (index)).getNum();
			else
				m_nPortloca = 0;
		}

		return "current";
	}


	/**
	 * Checks All, Select and the portloca button in that order, then the last accepted button, and
	 * returns LOCATION_ERROR (-1) when none is selected.
	 */
	public int getSelection() {

		if (m_LocationAll.isSelected()) {

			return LOCATION_ALL;

		} else if (m_LocationSelect.isSelected()) {

			return LOCATION_SELECT;

		} else if (m_LocationPortloca.isSelected()) {

			return LOCATION_PORTLOCA;

		} else if (m_CurrentSelection.isSelected()) {

			return LOCATION_CURRENT;
		}

		return LOCATION_ERROR;
	}


	/**
	 * Builds three grid rows: row 0 holds the portloca button, beside the combo box for guru
	 * users; row 1 holds All; row 2 holds Select with the location field. The 15-pixel top inset
	 * goes to whichever row comes first.
	 */
	public void pack() {

		if (m_bPacked)
			return;


		m_bPacked = true;
		// The buttons join this group only here, so they exclude each other only after pack has
		// run.
		ButtonGroup locBG = new ButtonGroup();

		setLayout (new GridBagLayout());
		setBorder (BorderFactory.createCompoundBorder (
			BorderFactory.createTitledBorder (m_String.getString(m_sBorderTitle)),
			BorderFactory.createEmptyBorder (5, 5, 5, 5)) );


		if (m_LocationPortloca != null) {

			locBG.add (m_LocationPortloca);
			iiigbc pGBC = new iiigbc (0, 0);
			pGBC.insets = new Insets (15, 5, 5, 5);


			if (m_bIsGuru) {

				JPanel p = new JPanel (new GridBagLayout());
				p.add (m_LocationPortloca, new iiigbc (0, 0, 1, 1,
													   (double)0, (double)1,
													   iiigbc.NORTHWEST,
													   iiigbc.NONE));

				p.add (m_LocsServed, new iiigbc (1, 0, 1, 1,
			 			 				 		  (double)1, (double)1,
			 			 				 		  iiigbc.WEST,
			 			 				 		  iiigbc.HORIZONTAL));

				add (p, pGBC);

			} else {

				add (m_LocationPortloca, pGBC);
			}
	    }

	    iiigbc pGBC = new iiigbc (0, 1);
		if (m_LocationPortloca == null) {

			pGBC.insets = new Insets (15, 5, 5, 5);

		} else {

			pGBC.insets = new Insets (0, 5, 5, 5);
		}


	    add (m_LocationAll, pGBC);
	    locBG.add (m_LocationAll);

	    JPanel p = new JPanel (new GridBagLayout());
	    p.add (m_LocationSelect, new iiigbc (0, 0, 1, 1,
											  (double)0, (double)1,
											  iiigbc.NORTHWEST,
											  iiigbc.NONE));


	    m_LocationField.startPanel();

	    Dimension size = m_LocationField.getPreferredSize();
	    Double height = new Double (size.getHeight());

	    // Keeps the field's preferred height but sets its width to m_nWebFieldWidth (500 by
	    // default) in the web skin, and to 80 pixels otherwise.
	    if (AppContext.isWebSkin())
	    	m_LocationField.setPreferredSize (new Dimension (m_nWebFieldWidth, height.intValue()));
	    else
	        m_LocationField.setPreferredSize (new Dimension (80, height.intValue()));


	    p.add (m_LocationField, new iiigbc (1, 0, 1, 1,
										  	(double)1, (double)1,
										  	iiigbc.WEST,
										  	iiigbc.BOTH));

	    pGBC = new iiigbc (0, 2);
		pGBC.insets = new Insets (0, 5, 5, 5);
	    add (p, pGBC);
	    locBG.add (m_LocationSelect);
	}


	/**
	 * The location field follows the flag only while Select is chosen, so re-enabling the panel
	 * leaves it disabled under All or the portloca choice.
	 */
	public void setEnabled (boolean bEnable) {

		m_LocationAll.setEnabled (bEnable);

		if (m_LocationSelect.isSelected())
			m_LocationField.setEnabled (bEnable);

		m_LocationSelect.setEnabled (bEnable);


		if (m_LocationPortloca != null) {

			if (m_bIsGuru)
				m_LocsServed.setEnabled (bEnable);

			m_LocationPortloca.setEnabled (bEnable);
		}
	}


	public void setBorderText (String sText) {

		m_sBorderTitle = sText;
	}


	public void setBorderText (MessageKey text) {

		setBorderText (text.id());
	}


	/**
	 * Width of the location field in the web skin; must be called before the first pack.
	 */
	public void setPreferredWidth (int nWidth) {

		m_nWebFieldWidth = nWidth;
	}


	/**
	 * Has no effect outside the web skin; there the editor's component is cast to JComboBox.
	 */
	public void setLocationFldPrototypeDisplayValue (Object pdv) {
		
		if (!AppContext.isWebSkin())
			return;


		((JComboBox)m_LocationField.getEditor()).setPrototypeDisplayValue (pdv);
	}


    public void actionPerformed (ActionEvent e) {

        Object source = e.getSource();

        if (source == m_LocationSelect) {

            m_LocationField.setEnabled (true);

			if (m_bIsGuru  &&
				m_LocsServed != null)
				m_LocsServed.setEnabled (false);

            m_CurrentSelection = m_LocationSelect;
            requestSelectLocationFocus();

        } else if (source == m_LocationAll) {

			user theUser = user.getCurrentUser();
			Component owner;

			if (!m_bInstalledInFrame)
				owner = getTopLevelJDialog();
			else
				owner = getTopLevelFrame();

            // Unless the level is 0, choosing All calls getAuthorization for level 363, owned by
            // the enclosing dialog or frame. A null answer reselects the previous button and
            // returns focus to its field or, for a guru, its combo box.
            if (!m_bAllLocsOk  &&
            	theUser.getAuthorization (363, owner) == null) {

                m_CurrentSelection.setSelected (true);

				if (m_CurrentSelection == m_LocationSelect)
					requestSelectLocationFocus();

				else
					if (m_CurrentSelection == m_LocationPortloca  &&
						m_bIsGuru)
						requestLocsServedFocus();

            } else {

                m_LocationField.setEnabled (false);

				if (m_bIsGuru  &&
					m_LocsServed != null)
					m_LocsServed.setEnabled (false);

				m_CurrentSelection = m_LocationAll;
            }

        } else {

			// Any other source is taken as the portloca button; for guru users its combo box is
			// enabled and focused.
			m_CurrentSelection = m_LocationPortloca;
            m_LocationField.setEnabled (false);

			if (m_bIsGuru) {

				m_LocsServed.setEnabled (true);
                requestLocsServedFocus();
            }
        }
    }


    /**
     * Restores a saved choice and returns whether it was applied; null gives false. "alllocs"
     * applies only when the level is 0 or hasAuthorization(363) passes, rather than through the
     * owner-based getAuthorization call in actionPerformed.
     */
    public boolean setLocationValues (String sLoc, int nPortloca) {

		boolean retval = false;


		if (sLoc == null)
			return retval;


		if (sLoc.compareTo ("alllocs") == 0) {

           if (m_bAllLocsOk  ||
           	   user.getCurrentUser().hasAuthorization (363)) {

				m_LocationAll.removeActionListener (this);

				m_LocationAll.setSelected (true);
                m_LocationField.setEnabled (false);
                m_CurrentSelection = m_LocationAll;

                m_LocationAll.addActionListener (this);

				retval = true;
			}

		} else if (sLoc.compareTo ("current") == 0) {

			// "current" applies only when a portloca button exists, and gives false otherwise.
			if (m_LocationPortloca != null) {

				if (m_bIsGuru) {

					m_LocationPortloca.removeActionListener (this);
					int selectedIndex = 0;

					m_LocationPortloca.setSelected (true);

					// Selects the first entry whose number equals nPortloca, or index 0 when none
					// does: numbers [3, 7] with nPortloca 7 select index 1. m_nPortloca is not
					// changed here and is updated later by getProtoString.
					for (int i = 0; i < m_Portlocas.size(); i++) {

						if (nPortloca == ((PortlocaList.Entry) m_Portlocas.get(i)).getNum()) {

							selectedIndex = i;
							break;
						}
					}

					m_LocsServed.setSelectedIndex (selectedIndex);
					m_LocsServed.setEnabled (true);
					m_LocationField.setEnabled (false);
					m_CurrentSelection = m_LocationPortloca;

					m_LocationPortloca.addActionListener (this);

					retval = true;						

				} else {

					m_LocationPortloca.removeActionListener (this);

					m_LocationPortloca.setSelected (true);
					m_LocationField.setEnabled (false);
					m_CurrentSelection = m_LocationPortloca;

					m_LocationPortloca.addActionListener (this);

					retval = true;
				}
			}


		} else {

			// Any other string is taken as a location code and entered into the editor with Select
			// chosen.
			m_LocationSelect.removeActionListener (this);

			m_LocationField.setEnabled (true);

			m_LocationSelect.setSelected (true);
			m_LocationField.setLocationCode (sLoc);
			m_CurrentSelection = m_LocationSelect;

			m_LocationSelect.addActionListener (this);

			retval = true;
		}

		return retval;
	}


	/**
	 * Walks up the parent chain and returns the nearest enclosing JDialog, or null when the panel
	 * is not inside one.
	 */
	public JDialog getTopLevelJDialog() {

	    Container c = getParent();

        while (c != null) {

            if (c instanceof JDialog)
            	return (JDialog)c;

            c = c.getParent();
        }

        return null;
    }
}
