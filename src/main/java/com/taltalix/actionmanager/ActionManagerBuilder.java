package com.taltalix.actionmanager;

import com.taltalix.iiiactionmanager;

import java.awt.Component;
import java.awt.event.MouseAdapter;

import org.apache.log4j.Logger;

public class ActionManagerBuilder {
    public static boolean hasManager(Component c) {
        return IiiActionManagerImpl.hasManager(c);
    }

    private static Logger logger =Logger.getLogger(ActionManagerBuilder.class);
    /**
     * Return the manager for a given component (window, dialog or internal frame)
     *
     */
    public static iiiactionmanager getManager(Component c) {
        iiiactionmanager mngr = null;
        try {
            mngr = IiiActionManagerImpl.getManager(c);
        } catch (IllegalArgumentException e) {
            logger.error(e.getMessage());
            //Provide a bullet-proof manager
            mngr = VoidActionManagerImpl.getManager();
        }
        return mngr;
    }

    /**
     * Factory method to create the brief display mouse listener.
     * */
    public static MouseAdapter createBriefDisplayListener() {
        return new SWBriefDisplayListener();
    }
}
