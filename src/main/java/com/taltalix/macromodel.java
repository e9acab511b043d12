/*
 * Keeps a macro string and an enabled flag for each function key F1–F12 under each of four
 * modifier states (none, ALT, CTRL, SHIFT), stored in parallel [modifier][key] arrays. Strings are
 * loaded from and saved to loginOptions through a lazily built table of OptionKey constants, one
 * per slot, and a shared default instance is filled from optionscache on first use. The listener
 * from getMacroListener turns an action command such as "CTRL_F5" into a modifier mask and a
 * KeyEvent code, looks up the enabled string for that slot and runs it as a macro, passing the
 * enclosing frame or dialog and a timestamp. isMacroImplemented marks some combinations as
 * reserved, with more reserved under the web skin when AjaxSwing is running.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class macromodel
{
	/**
	 * These are zero-based column indexes into the slot tables, not KeyEvent codes; public methods
	 * that take nKey expect KeyEvent.VK_F1 to VK_F12 and convert them through getKIndex.
	 */
	public static final int				F1_KEY = 0;
	public static final int				F2_KEY = 1;
	public static final int				F3_KEY = 2;
	public static final int				F4_KEY = 3;
	public static final int				F5_KEY = 4;
	public static final int				F6_KEY = 5;
	public static final int				F7_KEY = 6;
	public static final int				F8_KEY = 7;
	public static final int				F9_KEY = 8;
	public static final int				F10_KEY = 9;
	public static final int				F11_KEY = 10;
	public static final int				F12_KEY = 11;
	/**
	 * Row indexes for the modifier dimension; MAX_MODIFIER (4) sizes that dimension of every
	 * table.
	 */
	public static final int				NOMODIFIER = 0;
	public static final int				ALT_KEY = 1;
	public static final int				CTRL_KEY = 2;
	public static final int				SHIFT_KEY = 3;
	public static final int				MAX_MODIFIER = SHIFT_KEY + 1;
	private static                      macromodel m_default;
	/**
	 * Maps the string form of each unmodified OptionKey to its KeyEvent code; filled once by
	 * initMacroActions and read only by getKey.
	 */
	private static Map 					m_ActionToKey = new HashMap();
	/**
	 * [modifier][key] option keys used to load and store each slot; null until initMacroActions
	 * builds it on first use.
	 */
	private static OptionKey[][]        m_optionKeys;

	/**
	 * Created on the first getMacroListener call and returned unchanged after that.
	 */
	private ActionListener				m_MacroListener;
	
	// macros indexed by modifier (none, ALT, CTRL, SHIFT) and key (F1 - F12)
	private String[][]					m_rgKeyStrings = new String[MAX_MODIFIER][F12_KEY+1];

	/**
	 * A slot is enabled exactly when the last string stored through setMacro or setString was
	 * non-null and non-empty; getMacro hides disabled slots.
	 */
	private boolean[][]					m_rgbKeyStatus = new boolean[MAX_MODIFIER][F12_KEY+1];

	public macromodel()
	{
		this(null);
	}
	
	/**
	 * Flags are cleared before loading, so a null lo leaves every slot disabled.
	 */
	public macromodel(loginOptions lo)
	{
		initStatus();
		setMacros(lo);
	}
	
	/**
	 * Synchronized so that concurrent first callers all receive the same instance.
	 */
	public static synchronized macromodel getDefault()
	{
		if (m_default == null)
		{
            loginOptions opt = optionscache.getInstance();
			m_default = new macromodel(opt);
		}
		
		return m_default;
	}
	
	private void initStatus()
	{
		boolean[] rgbs;
		for (int i = 0; i < MAX_MODIFIER; ++i)
		{
			rgbs = m_rgbKeyStatus[i];
			int len = rgbs.length;
			for (int j = 0; j < len; ++j)
			{
				rgbs[j] = false;
			}
		}
	}
	
	/**
	 * A key outside F1–F12 is ignored; a modifier mask that getMIndex does not recognise maps to
	 * the no-modifier row.
	 */
	public void setEnabled(int nModifier, int nKey, boolean fEnabled)
	{
		int nKIndex = getKIndex(nKey);
		if (nKIndex < 0)
			return;
		setEnabledStatus(getMIndex(nModifier), nKIndex, fEnabled);
	}
	
	private void setEnabledStatus(int nMIndex, int nKIndex, boolean fEnabled)
	{
		m_rgbKeyStatus[nMIndex][nKIndex] = fEnabled;
	}
	
	public boolean isEnabled(int nModifier, int nKey)
	{
		int nKIndex = getKIndex(nKey);
		
		if (nKIndex < 0)
			return false;
		
		return isIEnabled(getMIndex(nModifier), nKIndex);
	}
	
	/**
	 * Takes table indexes rather than key codes and returns false for out-of-range indexes instead
	 * of throwing.
	 */
	public boolean isIEnabled(int nMIndex, int nKIndex)
	{
		if (nKIndex < 0 || nKIndex > F12_KEY || nMIndex < 0 || nMIndex >= MAX_MODIFIER)
			return false;
		
		return m_rgbKeyStatus[nMIndex][nKIndex];
	}
	
	/**
	 * Enabling follows content: a non-empty string enables the slot, while null or "" disables it.
	 */
	public void setMacro(int nModifier, int nKey, String sMacro)
	{
		int nKIndex = getKIndex(nKey);
		
		if (nKIndex < 0)
			return;
		
		int nMIndex = getMIndex(nModifier);
		
		m_rgKeyStrings[nMIndex][nKIndex] = sMacro;
		
		setEnabledStatus(nMIndex, nKIndex, sMacro != null && sMacro.length() > 0);
	}
	
	/**
	 * Returns null for a non-function key or a disabled slot, even if a string is still stored
	 * there.
	 */
	public String getMacro(int nModifier, int nKey)
	{
		int nKIndex = getKIndex(nKey);
		
		if (nKIndex < 0)
			return null;
		
		int nMIndex = getMIndex(nModifier);
		
		if (!isEnabled(nModifier, nKey))
			return null;
		
		return m_rgKeyStrings[nMIndex][nKIndex];
	}
	
	public void setString(int nMIndex, int nKIndex, String sMacro)
	{
		if (nKIndex < 0 || nKIndex > F12_KEY || nMIndex < 0 || nMIndex >= MAX_MODIFIER)
			return;
		
		m_rgKeyStrings[nMIndex][nKIndex] = sMacro;
		setEnabledStatus(nMIndex, nKIndex, sMacro != null && sMacro.length() > 0);
	}
	
	/**
	 * Out-of-range indexes give "", but an in-range slot that was never set gives null.
	 */
	public String getString(int nMIndex, int nKIndex)
	{
		if (nKIndex < 0 || nKIndex > F12_KEY || nMIndex < 0 || nMIndex >= MAX_MODIFIER)
			return "";
		
		return m_rgKeyStrings[nMIndex][nKIndex];
	}
	
	/**
	 * A null lo only clears the flags, so old strings stay stored but are unreachable through
	 * getMacro. Otherwise each of the 48 slots is reloaded through setString, which recomputes its
	 * flag from the loaded value.
	 */
	public void setMacros(loginOptions lo)
	{
		if (lo == null)
		{
			initStatus();
			return;
		}
		for (int i = 0; i < MAX_MODIFIER; ++i)
		{
			for (int j = 0; j < F12_KEY + 1; ++j)
			{
				setString(i, j, lo.getValue(getIOptionKey(i, j)));
			}
		}
	}
	
	/**
	 * Only null strings are skipped, so empty strings are written and a cleared macro is persisted
	 * as cleared.
	 */
	public void storeMacros(loginOptions lo)
	{
		if (lo == null)
			return;
		for (int i = 0; i < MAX_MODIFIER; ++i)
		{
			for (int j = 0; j < F12_KEY + 1; ++j)
			{
                OptionKey key = getIOptionKey(i, j);
                String value = getString(i, j);
				if (key == null || value == null)
					continue;
				
				lo.putValue(key, value);
			}
		}
	}
	
	/**
	 * Returns the backing array itself; writes made through it do not update the enabled flags.
	 */
	public String[][] getStrings()
	{
		return m_rgKeyStrings;
	}
	
	public int getKey(String sAction)
	{
		if (sAction == null)
			return -1;
		initMacroActions();
		String sMacroAction;
		int nindex;
		
		// The "_F" must follow a prefix: "ALT_F5" has it at index 3, giving "F5", while "F5" alone
		// is looked up whole. An unknown name gives -1, which getMacro turns into null.
		if ((nindex = sAction.indexOf("_F")) > 0)
		{
			sMacroAction = sAction.substring(nindex + 1);
		}
		else 
			sMacroAction = sAction;

		Integer kid = (Integer)m_ActionToKey.get(sMacroAction);
		
		return kid != null ? kid.intValue() : -1;
	}
	
	/**
	 * An iiipanel source resolves to its own source component. A JComponent resolves to its
	 * nearest Frame or Dialog ancestor. In every other case, including a component with no such
	 * ancestor, the source itself is returned.
	 */
	private Component getMainSource(Object source)
	{
		if (source instanceof iiipanel)
		{
			return ((iiipanel)source).getSourceComponent();
		}
		if (source instanceof JComponent)
		{
			Container c = ((JComponent)source).getParent();
		
			while (c != null && !(c instanceof Frame) && !(c instanceof Dialog))
			{
				c = c.getParent();
			}
			if (c != null)
				return c;
		}

		return (Component) source;
	}
	
	public ActionListener getMacroListener()
	{
		if (m_MacroListener == null)
		{
			m_MacroListener = new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									handleAction(e);
								}
							};
		}
		
		return m_MacroListener;
	}
	
	private void handleAction(ActionEvent e)
	{
		handleAction(e, getMainSource(e.getSource()));
	}
	
	/**
	 * The modifier comes from the action's prefix and the key code from its "_F" suffix. The
	 * slot's string, which is null if disabled, is handed to a new macro with the target component
	 * and the current time in milliseconds.
	 */
	private void handleAction(ActionEvent e, Component source)
	{
		if(source == null)
		{
			return;
		}
		Date now = new Date();
		
		String sAction;
		
		macro _amacro;
		
		if ((sAction = e.getActionCommand()) == null)
		{
			return;
		}

		int nModifier = getModifier(sAction);
		int nKey = getKey(sAction);
		
		_amacro = new macro();
		String sMacro = getMacro(nModifier, nKey);
		
		_amacro.setMacro(sMacro, source, now.getTime());
		
		_amacro.execute();
	}
	
	/**
	 * This considers the modifiers (alt, ctrl, shift) and keys
	 * in determining whether the macro exists
	 * @param nModifier
	 * @param nKey
	 * @return true if macro can be implemented, false otherwise
	 */
	public static boolean isKeyImplemented(int nModifier, int nKey)
	{
		// A non-function key gives -1 from getKIndex, which fails the range check below.
		return isMacroImplemented(getMIndex(nModifier), getKIndex(nKey));
	}
	
	/**
	 * This considers the modifiers (alt, ctrl, shift) and keys
	 * in determining whether the macro is implemented
	 * @param nMIndex
	 * @param nKIndex
	 * @return true if macro can be implemented, false otherwise
	 */
	public static boolean isMacroImplemented(int nMIndex, int nKIndex)
	{
		if (nMIndex < 0 || nMIndex >= MAX_MODIFIER || nKIndex < 0 || nKIndex > F12_KEY)
			return false;
		
		// reserved key combinations
	    if (nMIndex == ALT_KEY && (nKIndex == F4_KEY || nKIndex == F6_KEY))
	    	return false;
	    
	    if (nMIndex == CTRL_KEY && nKIndex == F4_KEY)
	    	return false;
	    
		if (nMIndex == NOMODIFIER && (nKIndex == F10_KEY || nKIndex == F8_KEY))
		    return false;
		
		// These extra reservations apply only when both the web skin is active and AjaxSwing is
		// running.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
		{
			if (nMIndex == NOMODIFIER && (nKIndex == F1_KEY || nKIndex == F3_KEY 
					|| nKIndex == F5_KEY || nKIndex == F6_KEY 
					|| nKIndex == F11_KEY || nKIndex == F12_KEY))
		    	return false;
			if (nMIndex == CTRL_KEY && nKIndex == F5_KEY)
				return false;
			if (nMIndex == SHIFT_KEY && (nKIndex == F5_KEY || nKIndex == F3_KEY))
				return false;
		}
			
	    return true;
	}
	
	private static int getKIndex(int nKey)
	{
		// VK_F1 to VK_F12 are consecutive KeyEvent codes, so VK_F3 gives 2, and any code outside
		// that run gives -1.
		int i = nKey - KeyEvent.VK_F1;
		
		if (i < 0 || i > F12_KEY)
			return -1;
		
		return i;
	}
	
	private static int getMIndex(int nModifier)
	{
		// Only exact masks match, so a combined mask such as ALT plus CTRL falls through to
		// NOMODIFIER.
		switch (nModifier)
		{
		case Event.ALT_MASK:
			return ALT_KEY;
		case Event.CTRL_MASK:
			return CTRL_KEY;
		case Event.SHIFT_MASK:
			return SHIFT_KEY;
		}
		
		return NOMODIFIER;
	}
	
	/**
	 * Prefixes are tested in the order ALT, CTRL, SHIFT, and the result is the matching AWT Event
	 * mask, or 0 when none matches.
	 */
	private static int getModifier(String sAction)
	{
		if (sAction == null)
			return 0;
		
		if (sAction.startsWith("ALT_"))
			return Event.ALT_MASK;
		if (sAction.startsWith("CTRL_"))
			return Event.CTRL_MASK;
		if (sAction.startsWith("SHIFT_"))
			return Event.SHIFT_MASK;
		
		return 0;
	}
    
    /**
     * Returns null when nKey is not a function key, because getIOptionKey rejects the -1 index.
     */
    public static OptionKey getOptionKey(int nModifier, int nKey)
    {
        int nKIndex = getKIndex(nKey);
        int nMIndex = getMIndex(nModifier);
        
        return getIOptionKey(nMIndex, nKIndex);
    }
    
    private static OptionKey getIOptionKey(int nMIndex, int nKIndex)
    {
        if (nKIndex < 0 || nKIndex > F12_KEY || nMIndex < 0 || nMIndex >= MAX_MODIFIER)
            return null;
        
        // Builds the tables on first use so that lookups never see a null m_optionKeys.
        initMacroActions();
        return m_optionKeys[nMIndex][nKIndex];		
    }

    /**
     * The array is assigned before it is filled. The getOptionKey calls below re-enter
     * getIOptionKey, which calls back in here and must find it non-null to return early.
     */
    private static synchronized void initMacroActions()
    {
        if (m_optionKeys != null) return;
        m_optionKeys = new OptionKey[MAX_MODIFIER][F12_KEY + 1];

        m_optionKeys[NOMODIFIER][F1_KEY] = OptionKey.F1_KEY;
        m_optionKeys[NOMODIFIER][F2_KEY] = OptionKey.F2_KEY;
        m_optionKeys[NOMODIFIER][F3_KEY] = OptionKey.F3_KEY;
        m_optionKeys[NOMODIFIER][F4_KEY] = OptionKey.F4_KEY;
        m_optionKeys[NOMODIFIER][F5_KEY] = OptionKey.F5_KEY;
        m_optionKeys[NOMODIFIER][F6_KEY] = OptionKey.F6_KEY;
        m_optionKeys[NOMODIFIER][F7_KEY] = OptionKey.F7_KEY;
        m_optionKeys[NOMODIFIER][F8_KEY] = OptionKey.F8_KEY;
        m_optionKeys[NOMODIFIER][F9_KEY] = OptionKey.F9_KEY;
        m_optionKeys[NOMODIFIER][F10_KEY] = OptionKey.F10_KEY;
        m_optionKeys[NOMODIFIER][F11_KEY] = OptionKey.F11_KEY;
        m_optionKeys[NOMODIFIER][F12_KEY] = OptionKey.F12_KEY;

        m_optionKeys[ALT_KEY][F1_KEY] = OptionKey.ALT_F1_KEY;
        m_optionKeys[ALT_KEY][F2_KEY] = OptionKey.ALT_F2_KEY;
        m_optionKeys[ALT_KEY][F3_KEY] = OptionKey.ALT_F3_KEY;
        m_optionKeys[ALT_KEY][F4_KEY] = OptionKey.ALT_F4_KEY;
        m_optionKeys[ALT_KEY][F5_KEY] = OptionKey.ALT_F5_KEY;
        m_optionKeys[ALT_KEY][F6_KEY] = OptionKey.ALT_F6_KEY;
        m_optionKeys[ALT_KEY][F7_KEY] = OptionKey.ALT_F7_KEY;
        m_optionKeys[ALT_KEY][F8_KEY] = OptionKey.ALT_F8_KEY;
        m_optionKeys[ALT_KEY][F9_KEY] = OptionKey.ALT_F9_KEY;
        m_optionKeys[ALT_KEY][F10_KEY] = OptionKey.ALT_F10_KEY;
        m_optionKeys[ALT_KEY][F11_KEY] = OptionKey.ALT_F11_KEY;
        m_optionKeys[ALT_KEY][F12_KEY] = OptionKey.ALT_F12_KEY;

        m_optionKeys[CTRL_KEY][F1_KEY] = OptionKey.CTRL_F1_KEY;
        m_optionKeys[CTRL_KEY][F2_KEY] = OptionKey.CTRL_F2_KEY;
        m_optionKeys[CTRL_KEY][F3_KEY] = OptionKey.CTRL_F3_KEY;
        m_optionKeys[CTRL_KEY][F4_KEY] = OptionKey.CTRL_F4_KEY;
        m_optionKeys[CTRL_KEY][F5_KEY] = OptionKey.CTRL_F5_KEY;
        m_optionKeys[CTRL_KEY][F6_KEY] = OptionKey.CTRL_F6_KEY;
        m_optionKeys[CTRL_KEY][F7_KEY] = OptionKey.CTRL_F7_KEY;
        m_optionKeys[CTRL_KEY][F8_KEY] = OptionKey.CTRL_F8_KEY;
        m_optionKeys[CTRL_KEY][F9_KEY] = OptionKey.CTRL_F9_KEY;
        m_optionKeys[CTRL_KEY][F10_KEY] = OptionKey.CTRL_F10_KEY;
        m_optionKeys[CTRL_KEY][F11_KEY] = OptionKey.CTRL_F11_KEY;
        m_optionKeys[CTRL_KEY][F12_KEY] = OptionKey.CTRL_F12_KEY;

        m_optionKeys[SHIFT_KEY][F1_KEY] = OptionKey.SHIFT_F1_KEY;
        m_optionKeys[SHIFT_KEY][F2_KEY] = OptionKey.SHIFT_F2_KEY;
        m_optionKeys[SHIFT_KEY][F3_KEY] = OptionKey.SHIFT_F3_KEY;
        m_optionKeys[SHIFT_KEY][F4_KEY] = OptionKey.SHIFT_F4_KEY;
        m_optionKeys[SHIFT_KEY][F5_KEY] = OptionKey.SHIFT_F5_KEY;
        m_optionKeys[SHIFT_KEY][F6_KEY] = OptionKey.SHIFT_F6_KEY;
        m_optionKeys[SHIFT_KEY][F7_KEY] = OptionKey.SHIFT_F7_KEY;
        m_optionKeys[SHIFT_KEY][F8_KEY] = OptionKey.SHIFT_F8_KEY;
        m_optionKeys[SHIFT_KEY][F9_KEY] = OptionKey.SHIFT_F9_KEY;
        m_optionKeys[SHIFT_KEY][F10_KEY] = OptionKey.SHIFT_F10_KEY;
        m_optionKeys[SHIFT_KEY][F11_KEY] = OptionKey.SHIFT_F11_KEY;
        m_optionKeys[SHIFT_KEY][F12_KEY] = OptionKey.SHIFT_F12_KEY;
        
        // Only the no-modifier row is registered, because getKey strips any modifier prefix before
        // the lookup.
        for (int i = KeyEvent.VK_F1; i <= KeyEvent.VK_F12; ++i)
        {
            OptionKey ok = getOptionKey(NOMODIFIER, i);
            
            m_ActionToKey.put(ok.toString(), new Integer(i));
        }
        
    }

}
