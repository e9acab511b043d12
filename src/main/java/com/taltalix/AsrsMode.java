/*
 * Defines the ASRS maintenance navigation mode. It builds an AsrsMaintPanel through a SwingWorker
 * loader and reports itself available only when the ASRS is active and the has_asrs option starts
 * with a nonzero digit. Entering requires a single authorization function. Its special operation
 * switches the ASRS protocol into ASRS mode, and doQuit resets the panel and closes that mode.
 */
package com.taltalix;

import com.taltalix.asrs.ASRS;
import com.taltalix.asrs.AsrsMaintPanel;
import com.taltalix.asrs.milasrsprotocol;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class AsrsMode extends milmainpanel.NavModeImpl {

    private AsrsMaintPanel m_ModePanel;
    private static final String NAME = "ASRS Maintenance";
    public static final String PANEL = "asrs panel";
    private SwingWorker m_AsrsLoader;
    private HashSet<authfunc> m_AuthList;

    public AsrsMode(){
        super( OptionKey.CIRC_ASRS_MODE, "ASRS Maintenance (&1)", "ASRS", "ASRS MAINTENANCE" );
    }

    @Override
    public Object buildPanel(){
        m_ModePanel = new AsrsMaintPanel();
        m_ModePanel.setAuthorization();
        m_ModePanel.startPanel();
        return m_ModePanel;
    }

    @Override
    public void createLoader(){
        // createLoader must run before getLoader, which otherwise returns null; each call replaces
        // the previous worker.
        m_AsrsLoader = new SwingWorker(){
            @Override
            public Object construct(){
                return AsrsMode.this.buildPanel();
            }
        };
    }

    @Override
    public SwingWorker getLoader(){
        return m_AsrsLoader;
    }

    @Override
    public String getName(){
        return NAME;
    }

    @Override
    public void setPanel( Object panel ){
        m_ModePanel = (AsrsMaintPanel)panel;
    }

    @Override
    public AsrsMaintPanel getPanel(){
        return m_ModePanel;
    }

    @Override
    public String getPanelName(){
        return PANEL;
    }

    @Override
    public boolean isAvailable(){
        boolean has_asrs = false;
        // Only the first character counts: the default "0:n:n:n" gives digit 0, so has_asrs stays
        // false, while a value starting with "2" gives true. A non-digit first character yields
        // -1, which is also false.
        String has_asrs_value = EOFactory.getEOString( "has_asrs", "0:n:n:n" );
        if( has_asrs_value != null && has_asrs_value.length() > 0 )
            if( Character.digit( has_asrs_value.charAt( 0 ), 10 ) > 0 )
                has_asrs = true;
        return ASRS.getInstance().isActive() && has_asrs;
    }

    @Override
    public String toString(){
        return milstring.getInstance().getString( NAME );
    }

    @Override
    public HashSet<authfunc> getPermissionsListToEnter(){
        if( m_AuthList == null ){
            // Built on the first call and reused afterwards; the capacity is 1 because the set
            // holds a single function.
            m_AuthList = new HashSet<authfunc>( 1 );
            m_AuthList.add( authfunc.getFunction( 365 ) );
        }
        return m_AuthList;
    }

    @Override
    public boolean authorizationRequiredToEnter(){
        return true;
    }

    @Override
    public boolean hasSpecialOperation(){
        return true;
    }

    @Override
    public void performSpecialOperation(){
        milasrsprotocol.setASRSMode();
    }

    @Override
    public boolean doQuit(){
        // The panel is null if quitting happens before any panel was built or set.
        if( m_ModePanel != null )
            m_ModePanel.resetPanel();
        milasrsprotocol.closeASRSMode();
        return true;
    }
}
