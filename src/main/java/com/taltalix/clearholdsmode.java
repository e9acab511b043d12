/*
 * Navigation mode for the holdshelf whose labels, permission name and entry behaviour depend on
 * whether the system is DCB, which is decided once when the class loads. createLoader wraps
 * buildPanel in a SwingWorker that creates, starts and authorizes a milholdclearpanel. In DCB
 * mode, entering runs the panel's clear operation at once. clear, doQuit and requestFocus then act
 * on that same panel.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class clearholdsmode extends milmainpanel.NavModeImpl
{
    /**
     * Read once at class load; the name and action strings below are fixed from this value.
     */
    private static boolean m_bDCBMode =  ApplicationContext.Utils.systemIsDCB();
    private milholdclearpanel m_ClearHoldsPanel;
    private final String NAME = ((!m_bDCBMode)? "Clear Expired Holds and Holdshelf": "Show Holdshelf");
    public static final String PANEL    = "clear holdshelf panel";
    private SwingWorker       m_ClearHoldsLoader;
    private HashSet<authfunc> m_AuthList;

    public static milstring m_String = milstring.getInstance();

	private static String sActionID = ((!m_bDCBMode)?  "Cle&ar Holdshelf": "Show &Holdshelf" );
	private static String sActionName = ((!m_bDCBMode)? "Clear Holdshelf": "Show Holdshelf" );
	private static String sDesc  = ((!m_bDCBMode)? "CLEAR HOLDSHELF": "SHOW HOLDSHELF");

    public clearholdsmode()
    {
        super(OptionKey.CLEARHOLDSHELF_MODE, sActionID, sActionName, sDesc );
    }

    public Object buildPanel()
    {
        m_ClearHoldsPanel = new milholdclearpanel();
        // The panel is started before authorization is applied.
        m_ClearHoldsPanel.startPanel();
        m_ClearHoldsPanel.setAuthorization();
        return m_ClearHoldsPanel;
    }

    public void createLoader()
    {
        m_ClearHoldsLoader = new SwingWorker()
        {	// Just build the panel...
            public Object construct()
            {
                return buildPanel();
            }
        };
    };

    public SwingWorker getLoader() { return m_ClearHoldsLoader; }

    public String getName() { return NAME; }

    public void setPanel(Object panel)
    {
        m_ClearHoldsPanel= (milholdclearpanel)panel;
    }

    public milholdclearpanel getPanel()
    {
        return m_ClearHoldsPanel;
    }

    public String getPanelName() { return PANEL; }
    public String toString() { return milstring.getInstance().getString(NAME);}

    public HashSet<authfunc> getPermissionsListToEnter()
    {
        // Cached after the first call: one clear_holdshelf function, named for showing or clearing
        // the holdshelf to match the mode.
        if (m_AuthList == null)
        {
            m_AuthList = new HashSet<authfunc>(1);
            authfunc item = milcircmainpanel.getAuthorizedFunction("clear_holdshelf");
            if (m_bDCBMode)
                item.setName(m_String.getString("enter Show Holdshelf mode"));
            else
                item.setName(m_String.getString("enter Clear Expired Holds and Holdshelf mode"));
            m_AuthList.add(item);
        }

        return m_AuthList;
    }

    /**
     * Entering always requires the permission listed above.
     */
    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    public boolean hasSpecialOperation()
    {
        return false;
    }

    public void performSpecialOperation()
    {
        // Only DCB systems run doClearHolds on entry; on other systems this does nothing.
        if(m_bDCBMode)
            m_ClearHoldsPanel.doClearHolds();
    }

    public void clear()
    {
        // Assumes the panel was built, since the panel is used without a null check.
        m_ClearHoldsPanel.clearSummaryPanel();
        m_ClearHoldsPanel.clearTable();
    }

    public boolean doQuit()
    {
        // Quitting is never refused: a built panel has its buttons reset and its data cleared, and
        // true is returned either way.
        if (m_ClearHoldsPanel != null)
        {
            m_ClearHoldsPanel.resetButtons();
            m_ClearHoldsPanel.doClearData();
        }
        return true;
    }
    
    public void requestFocus()
    {
        m_ClearHoldsPanel.requestFocus();
    }
}
