/*
 * Base for the program's modes, holding the numeric codes the factory switches on and wrapping the
 * parent's enter and exit checks around subclass panel work.
 */
package com.taltalix.programreg;

import com.taltalix.MilProgPanel;
import com.taltalix.milmainpanel;
import com.taltalix.mode;

import java.util.HashSet;

public abstract class MilProgMode extends mode
{
    public static final int REGDESK=1;
    public static final int MAINTENANCE=2;
    public static final int RAPIDUP=3;
    public static final int CREATELISTS=4;
    public static final int STATISTICS=5;
    
    protected milmainpanel m_MainPanel;

    public HashSet getPermissionsList()
    {
        return null;
    }

    public abstract boolean enterPanel();

    public boolean enter()
    {
        // If the parent refuses entry, the mode label and the shown card stay unchanged.
        if(super.enter() == false)
            return false;
        ((MilProgPanel)m_MainPanel).getModeLabel().setText(this.getDisplayName());
        enterPanel();
        // Revalidate and repaint after the card switch so the newly shown panel is laid out and
        // drawn.
        m_MainPanel.revalidate();
        m_MainPanel.repaint();

        return true;
    }

    public abstract boolean exitPanel();
    public boolean exit()
    {
        if(super.exit() == false)
            return false;
        exitPanel();
        return true;
    }
}
