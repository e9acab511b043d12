/*
 * Holds one user's desktop options as OptionKey-to-string values in three maps: the values loaded
 * from the user manager, the values being edited, and a static table of built-in defaults. The
 * constructor loads the stored options into the original map, copies them into the current map,
 * then pushes brief-display settings for bibliographic records to editoptions. The put methods
 * write only to the current map. The typed getters for boolean, int, color and font parse the text
 * found in the current map, or else in the defaults. save compares current against original, sends
 * added or changed pairs to the server as key|value strings, copies them into both maps and tells
 * the main panel whether application or mode lists changed. The default table is built once, when
 * the class is initialized, from the system type, program name and record configuration at that
 * moment.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.text.RecordConstants;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;

/**
 * Each instance serves one user name, but all instances share the single static default table.
 * Stored options are read only in the constructor, so a new instance is needed to see values
 * changed elsewhere.
 */
public class loginOptions implements Options {
	
	/**
	 * Default color (gray) for persistence
	 */
	public final static String DEFAULT_COLOR	= "192,192,192";
	
	/**
	 * Assigned before any loading is tried, so getUserName and the log messages have it even when
	 * loading fails. save passes it to the user manager as the account to update.
	 */
	private String m_sUserName;
	
	/**
	 * Map containing original values of options
	 */
	private final Map<OptionKey, String>m_OriginalMap = new HashMap<OptionKey, String>();
	
	/**
	 * Map containing the current options
	 */
	private final Map<OptionKey, String> m_CurrentMap = new HashMap<OptionKey, String>();
	
	/**
	 * Map of defaults
	 */
	private final static Map<OptionKey, String> m_DefaultMap = getDefaultFileStructure();
	/**
	 * List of listeners
	 */
	private EventListenerList m_ListenerList = new EventListenerList();
	/**
	 * The reference to the user's IIIUser
	 */
	private IIIUser loggedInUser = null;
	
	/**
	 * List of color options to be displayed under the Colors button on the Options dialog
	 */
	private List<NamedColor> m_Colors; 
	/**
	 * Constants for common/inter-related use
	 */
	public static final String		NR_PAGE_REFRESH_DEFAULTS	= "n:30";
	
	/**
	 * Separator between key and value in the strings sent to the server
	 */
	public static final char DELIMITER = '|';
	
	public static final String BOOKJACKET_IMG_NAME = "Default Book Jacket";
	public static final String CIRC_DISTLEARN_IMG_NAME = "Pickup Anywhere";
	public static final String CIRC_DISTLEARN_CHECKOUT_IMG_NAME = "Pickup Anywhere Checkout";
	public static final String CIRC_DISTLEARN_RECEIVE_IMG_NAME = "Pickup Anywhere Receive";
	public static final String CIRC_DISTLEARN_RETURN_IMG_NAME = "Pickup Anywhere Return";
	public static final String CIRC_DISTLEARN_HOLDSHELF_IMG_NAME = "Pickup Anywhere Holdshelf";
	public static final String CIRC_DISTLEARN_STAT_IMG_NAME = "Pickup Anywhere Statistics";
	public static final String DCB_INST_CHECKOUT_IMG_NAME = "Library Check-Out";
	public static final String DCB_TOO_LONG_REPORTS_IMG_NAME = "Too Long Reports";
	public static final String SYM_ADMIN_IMG_NAME = "Admin";
	public static final String SYM_MEMBER_ADMIN_IMG_NAME = "Member Admin";
	public static final String SYM_STATISTICS_IMG_NAME = "Web Statistics";
	public static final String SYM_URLCHECK_IMG_NAME = "URL Checker";
	public static final String SYM_WEB_MASTER_IMG_NAME = "Web Master";
	public static final String SYM_WEB_OPTIONS_IMG_NAME = "Web Options";
	public static final String SYM_DATA_EXCHANGE_IMG_NAME = "Data Exchange";
	
	/**
	 * The constructor.
	 * Loads the desktop options stored for the given user.
	 * 
	 * @param username the user name that identifies the user
	 */

	public loginOptions(String username)
	{
		super();
		
		m_sUserName = username;
		
		try
		{
			// Kept so save can tell whether a user is logged in. When it is null, save skips the
			// server call but still updates the maps and notifies the main panel. A failure here
			// jumps straight to the catch and leaves every map empty.
			loggedInUser = login.instance().getIIIUser();
			
			Collection<IIIUserDesktopOption> userDesktopOptions = null;
			// A null or empty result leaves both maps empty. getters then serve only the static
			// defaults, processEditOptions never runs, and save returns false.
			userDesktopOptions = user.getIIIUserManager().getUserOptions(m_sUserName);
				if (userDesktopOptions == null || userDesktopOptions.isEmpty())
			{	//-- no "compiled" options found for user--//
				iiilog.sysprint("loginOptions cannot load user " + m_sUserName);
				return;
			}
			// An exception thrown inside this step is caught below as well. That can leave
			// m_OriginalMap partly filled while m_CurrentMap is still empty, because the copy
			// happens at the end; save then returns false.
			processDesktopOptions(userDesktopOptions);
		}
		catch (Exception e)
		{	//-- no "compiled" options found for user--//
			// Logged with the same message as the empty case, so the log reads the same for a
			// failed lookup and for a user with no stored options.
			iiilog.sysprint("loginOptions cannot load user " + m_sUserName);
		}	
	}
	
	/**
	 * Turns each stored record into a map entry keyed by its OptionKey, seeds the editable map,
	 * then derives brief-display settings. It runs once, from the constructor, and adds to
	 * m_OriginalMap without clearing it first.
	 */
	private void processDesktopOptions(Collection<IIIUserDesktopOption> userDesktopOptions) 
	{
		for (IIIUserDesktopOption option : userDesktopOptions)
		{
			// A code with no matching OptionKey yields null and is only logged. Such options are
			// dropped from both maps, so save never writes them back.
			OptionKey key = OptionKey.getOptionKey(option.getCode());
			
			if (key != null)
			{	
				String value = option.getValue();
				// A blank value is replaced only when all three tests pass; otherwise the blank or
				// null value is stored as is. A stored null later makes getValue fall through to
				// the static defaults, while a stored empty string is returned unchanged.
				if (StringUtils.isBlank(value)
						&& StringUtils.isNotBlank(key.getDefaultValue())
						&& key.isUseDefaultValue())
				{	//-- use the default value specified by the key row as there is no value specified by user --//
					// The key's own default, from OptionKey.getDefaultValue, is separate from
					// m_DefaultMap. For example, a blank stored value on a key whose default is
					// "true" and whose use-default flag is set becomes "true" in both maps after
					// the copy below.
					value = key.getDefaultValue();
					iiilog.sysprint(String.format("There is no value for the key {%s} so will use the default value {%s} for user {%s}", key, value, m_sUserName), false);
				}
				
				// When two records share a code, the later one in the collection overwrites the
				// earlier.
				m_OriginalMap.put(key, value);	
			}
			else
			{
				iiilog.sysprint(String.format("WARN: Can not get OptionKey by option code {%s}", option.getCode()), false);
			}
		}
		// The copy must come before processEditOptions, which reads through getValue, and getValue
		// looks in m_CurrentMap first. It also makes both maps equal, so a save with no edits
		// finds nothing to send.
		m_CurrentMap.putAll(m_OriginalMap);
		processEditOptions();
	}
	
	public String getUserName(){
		return m_sUserName;
	}
	
	/**
	 * Adds an entry to map for the specified OptionKey and boolean value.
	 * The boolean value must use the standard boolean.toString() conversion.
	 *
	 * @param map a Map to contain the option
	 * @param key an option key
	 * @param value the option value
	 */
	private final static void addOption(Map<OptionKey, String> map, 
			OptionKey key, Boolean value)
	{
		// A null Boolean throws NullPointerException here. Otherwise the text is "true" or
		// "false", which getBooleanValue parses back.
		addOption(map, key, value.toString());
	}
	
	/**
	 * Adds an entry to map for the specified OptionKey and string value.
	 * This is a helper function for the getDefaultFileStructure method.
	 * 
	 * @param map a Map to contain the option
	 * @param key an option key
	 * @param value the option value
	 */
	private static void addOption(Map<OptionKey, String> map,
			OptionKey key, String value)
	{
		// A later put for the same key replaces the earlier one, so in getDefaultFileStructure the
		// last addOption call for a key decides its default.
		map.put(key, value);
	}
		
	/**
	 * Creates a list of strings in the form "key|value" for each
	 * OptionKey/value pair in the given map
	 * 
	 * @return a list of strings that contains the given options
	 */
	private Collection<String> convertMapToString(Map<OptionKey, String> map)
	{
		// Builds one string per usable entry, in HashMap iteration order, which is unspecified. A
		// null map gives an empty list.
		List<String> values = new ArrayList<String>();
		if (map == null)
		{
			return values;
		}
		for (Map.Entry<OptionKey, String> entry : map.entrySet())
		{
			OptionKey key = entry.getKey();
			String value = entry.getValue();
			// Entries with a null value are skipped. A key set to null through putValue is
			// therefore counted as changed by save but never reaches the server.
			if (key == null || value == null)
			{	//-- do not send options with null keys or values --//
				continue;
			}
			// The value is appended without escaping. For a key whose toString is "K" and value
			// "5" the string is "K|5", and a value that itself contains '|' is sent with that
			// character intact.
			values.add(key.toString() + DELIMITER + value);
		}
		return values;
	}
	
	
	/**
	 * Does processing on edit options/tables based on 
	 * user's custom bib view
	 */
	private void processEditOptions()
	{
		/*
		 * If user has permission to configure brief views, update default edit
		 * option for brief display. 
		 */
		boolean canConfigBibDis = EOFactory.getEOBoolean("dp_configbriefb", false);
		// The EO flag is read on every call. Without it nothing is pushed to editoptions, and its
		// brief-display settings keep whatever they held.
		if (canConfigBibDis)
		{
			/* only process edit options if Custom View is set as default */
			String option =  this.getValue(OptionKey.CUSTOM_BIB_VIEW, "Default Display");
			// Only values that begin with "Custom" count. The built-in "Default Display" skips the
			// update, and so does the fallback passed here when no value exists.
			boolean customBib = option !=null && option.startsWith("Custom");
			if (customBib)
			{
				// editoptions comes from sharedInstance, so the settings pushed below are seen by
				// every caller of that shared object, not only by this options object.
				editoptions editOpts = editoptions.sharedInstance();
				StringBuilder str = new StringBuilder();
				
				/*
				 * add variable fields
				 */
				String varFields = this.getValue(OptionKey.BIB_VIEW_VARFLDS, "");
				// The list is split on commas without trimming. Each tag loses one leading 'V' and
				// gets a trailing comma, so "Vt,Va,245" builds "t,a,245," and the last comma is
				// removed below. A tag written " Vt" keeps its space and its 'V'.
				if (varFields!=null && varFields.trim().length()!=0)
				{
					String[] tags = varFields.split(","); 
					for (String tag:tags)
					{
						//strip a leading 'V' from 'Vtag'
						if (tag.startsWith("V"))
						{
							str.append(tag.substring(1));
						}
						else
						{
							str.append(tag);
						}
						str.append(",");
					}
				}
				// When no tags were added the builder stays empty, so an empty string is passed to
				// editoptions.
				if (str.length()>0)
				{
					//delete trailing comma
					str.deleteCharAt(str.length()-1);
				}
				
				String customBibVarFields = str.toString();
				
				// The same variable-field list is used for both the mixed and the variable brief
				// displays.
				editOpts.setBriefMixDisplay(RecordType.BIB, customBibVarFields);
				editOpts.setBriefVarDisplay(RecordType.BIB, customBibVarFields);
				
				/*
				 * add fixed fields
				 */
				str = new StringBuilder();
				// The builder was replaced just before this, so fixed fields start from empty
				// text. The same routine then strips a leading 'F' instead, turning "F30,F31" into
				// "30,31".
				String fixFields = this.getValue(OptionKey.BIB_VIEW_FIXFLDS, "");
				if (fixFields!=null && fixFields.trim().length()!=0)
				{
					String[] tags = fixFields.split(","); 
					for (String tag:tags)
					{
						//strip a leading 'F' from 'Ftag'
						if (tag.startsWith("F"))
						{
							str.append(tag.substring(1));
						}
						else
						{
							str.append(tag);
						}
						str.append(",");
					}
				}
				if (str.length()>0)
				{ 
					//delete trailing comma
					str.deleteCharAt(str.length()-1);
				}
				
				String customBibFixFields = str.toString();
				editOpts.setBriefFixDisplay(RecordType.BIB, customBibFixFields);
				
			}
		}
	}
	
	/**
	 * Saves the changed options and refreshes the patron view.
	 */
	public boolean save() {
		
		// Passes true as the refreshPatronView flag that save hands to the main panel.
		return save(true);
	}
	/**
	 * Saves the changed options to the user's stored desktop options
	 * and notifies the main panel.
	 */
	public boolean save(boolean refreshPatronView)
	{
		// Both maps are empty after a failed load, so returning false keeps an instance with no
		// loaded options from writing to the server. Because m_OriginalMap must be non-empty, a
		// user with no stored options cannot save through this object.
		if (m_OriginalMap.isEmpty() || m_CurrentMap.isEmpty())
		{
			iiilog.sysprint("loginOptions cannot save map variables not set correctly");
			
			return false;
		}

		
		/*
		 * Assemble a map containing all modified entries/additions
		 */
		Map<OptionKey, String> new_values = new HashMap<OptionKey, String>();
		
		Set<OptionKey> currentKeys = m_CurrentMap.keySet();
		Set<OptionKey> originalKeys = m_OriginalMap.keySet();
		
		Iterator<OptionKey> current_iter = currentKeys.iterator();
		
		// Only keys present in m_CurrentMap are examined, so a key found only in m_OriginalMap
		// never counts. Example: original {A=true} and current {A=false, B=5} give A as changed
		// and B as new.
		while (current_iter.hasNext())
		{
			OptionKey key = current_iter.next();
			
			if (!originalKeys.contains(key))
			{ //-- new key/value pair --//
				new_values.put(key, m_CurrentMap.get(key));
				continue;
			}
			
			String cur_value = m_CurrentMap.get(key);
			String org_value = m_OriginalMap.get(key);
			// StringUtils.equals treats two nulls as equal and null against text as different, so
			// a change to or from null counts.
			if ( ! StringUtils.equals(cur_value, org_value) )
			{	//-- key/value pair changed --//
				new_values.put(key, m_CurrentMap.get(key));
				continue;
			}
		}//-- end of while loop --//
		
		// With no changes nothing is sent and the main panel is not notified, yet the call still
		// reports success.
		if (new_values.isEmpty()) 
		{	//-- nothing new to save --//
			return true;
		}
		Collection<String> serverOptions = convertMapToString(new_values);

		// Without a logged-in user the server call is skipped, but the maps are still updated and
		// the panel notified below, so the edits become the new baseline in memory only.
		if (loggedInUser != null)
		{
			// If this call throws, the exception leaves save before the maps are updated, so the
			// same changes are found again on the next save.
			user.getIIIUserManager().updateUsrDesktopOptions(this.m_sUserName, serverOptions);
		}
						
		//-- update the maps with the new values --//
		Set<OptionKey> updated_values = new_values.keySet();
		Iterator<OptionKey> updated_iterator = updated_values.iterator();
		while(updated_iterator.hasNext())
		{
			OptionKey key = updated_iterator.next();
			
			// Writing into both maps makes them agree for these keys, so an immediate second save
			// finds nothing. The values were copied from m_CurrentMap, so m_CurrentMap keeps the
			// same contents.
			m_OriginalMap.put(key, new_values.get(key));
			m_CurrentMap.put(key, new_values.get(key));
		}
		
		/*
		 * Let the main panel reflect any changes.
		 */
		milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
		// The panel is fetched from the application context at save time. When there is none, the
		// save still succeeds.
		if (mainPanel != null)
		{
			mainPanel.loginManagerUpdated(savedValuesContainsModeorApplicationChanges(new_values),refreshPatronView);
		}
		
		return true;
				
	}

	/**
	 * Reports whether values holds the applications list or any of the 14 per-application mode
	 * lists; only key presence matters, not the values. save passes only changed or new entries,
	 * so presence means that list changed. A null or empty map gives false.
	 */
	public boolean savedValuesContainsModeorApplicationChanges(Map<OptionKey, String> values)
	{
		if (values!=null && !values.isEmpty() ) 
		{
			//check if MILPRO_USED_APPS changed!
			if (values.containsKey(OptionKey.MILPRO_USED_APPS))
			{
				return true;
			}
			
			//check if any of the application mode lists changed
			Set<OptionKey> keys = values.keySet();
			Iterator<OptionKey> iter = keys.iterator();
			while (iter.hasNext())
			{
				// MILPRO_SHOW_MODE_TREE is not among the keys checked, so a change to it alone
				// gives false.
				String keyStr = iter.next().toString();
				if (keyStr.equals(OptionKey.MILPRO_ACQ_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_ADMIN_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_CAT_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_CIRC_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_ERM_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_ILL_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_MEDIA_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_NR_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_PROG_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_SCHED_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_SCO_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_SER_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_SYM_MODES.toString()))
				{
					return true;
				}else if (keyStr.equals(OptionKey.MILPRO_SELFCHK_MODES.toString()))
				{
					return true;
				}
			}
		}else
		{
			return false;
		}
		return false;
	}
	
	/**
	 * Inserts an option into the current map.
	 *
	 * @param key an option key
	 * @param value the option value
	 */
	@Override
	synchronized public void putValue(OptionKey key, String value) {
		// A null key is only logged. A null value is stored; getValue then falls back to the
		// defaults for that key, and save reports it as changed but does not send it.
		if (key != null) {
			m_CurrentMap.put(key, value);
		}
		else {
			iiilog.sysprint("loginOptions putValue for null optionkey");
		}
	}

	/**
	 * Inserts a boolean option into the map.
	 *
	 * @param key an option key
	 * @param value the option value
	 */
	@Override
	synchronized public void putBoolean(OptionKey key, boolean value) {
		// Stored as "true" or "false", the text getBooleanValue reads back.
		putValue(key, Boolean.toString(value));
	}
	
	/**
	 * Inserts a color option into the map.
	 *
	 * @param key an option key
	 * @param color the color value
	 */
	@Override
	synchronized public void putColor(OptionKey key, Color color) {
		String rgb;
		if (color != null) {
			// Stored as decimal "r,g,b" with no spaces and no alpha, the form getColor(String)
			// parses. For example, new Color(48,64,144) becomes "48,64,144".
			rgb = String.format("%d,%d,%d", color.getRed(), color.getGreen(), color.getBlue());
		}
		else {
			// For a null color the key's own default is stored, not the m_DefaultMap entry. If
			// that default is null, null is stored, with the effects described at putValue.
			rgb = key.getDefaultValue();
		}
		putValue(key, rgb);
	}
	
	/**
	 * Inserts a Font option into the map.
	 *
	 * @param key an option key
	 * @param font the value
	 */
	@Override
	synchronized public void putFont(OptionKey key, Font font) {
		
		// Style code: bold adds 1 and italic adds 2, so bold italic is 3. Plain would be 0 but is
		// written as 4.
		int fontStyle = 0;
		if (font != null && font.isBold()){
			fontStyle = fontStyle+1;
		}
		if (font != null && font.isItalic()){
			fontStyle = fontStyle+2;
		}
		if (fontStyle == 0){  // font style is plain
			// On reading back, java.awt.Font treats a style number outside its bold and italic
			// bits as plain, so 4 rebuilds a plain font. Example: plain 12-point Dialog is stored
			// as "Dialog,4,12".
			fontStyle = 4;  //want to write out 4, not 0.
		}
		
		String fontDesc;
		if (font != null) {
			// Name, style code and point size, comma separated. A font name that contains a comma
			// produces four tokens, which getFont(String) rejects.
			fontDesc = String.format("%s,%d,%d",
				font.getName(), fontStyle, font.getSize());
		}
		else {
			// As in putColor, a null font stores the key's own default.
			fontDesc = key.getDefaultValue();
		}
		
		putValue(key, fontDesc);
	}
	
	/**
	 * Returns the option value associated with the specified key, falling back to the
	 * default value; null is returned if neither is found
	 * 
	 * @param key an option key
	 * @return the option value
	 */
	@Override
	synchronized public String getValue(OptionKey key) {
		// A null key returns null without touching either map.
		if (key == null) {
			//-- this happens in code where a component that uses OptionKeys
			//-- is asked to populate itself using an OptionKey that 
			//-- will not be found in the MAPs --//
			return null;
		}
		
		// Looks in the current map, then in the static defaults; a key present in neither gives
		// null. An empty string in either map counts as a value and is returned.
		String value = m_CurrentMap.get(key);
		if (value != null){
			return value;
		}	
		return getDefaultValue(key); // might be null
	}
	
	/**
	 * Returns the option value associated with the specified key, or if not found, defaultValue is returned
	 * @param key an option key
	 * @param defaultValue a string value to be used if no value is found for this key
	 * @return the option value
	 */
	@Override
	public String getValue(OptionKey key, String defaultValue)
	{
		// The caller's default is used only when both maps lack a value; any stored or built-in
		// text wins. For example, getValue(OptionKey.INITIALS, "x") with nothing stored returns ""
		// from the defaults, not "x".
		String value = getValue(key);
		if (value == null)
			return defaultValue;
		else
			return value;
	}
	
	/**
	 * Gets the option value associated with the specified key as an int.
	 * A missing or non-numeric value causes an exception.
	 * 
	 * @param key an OptionKey enumerator
	 * @return the integer value
	 */
	public int getIntValue(OptionKey key) 
	{
		// No fallback here. A missing value passes null to Integer.valueOf, which throws
		// NumberFormatException, as does text such as "abc"; the result is then unboxed.
		// RECENT_PATRON_COUNT with nothing stored gives 5 from the defaults.
		return Integer.valueOf(getValue(key));
	}
	
	public int getIntValue(OptionKey key, int nDefault) 
	{
		String value = getValue(key);
		try 
		{
			// nDefault covers both a missing value and one that does not parse. Surrounding spaces
			// also fail, so " 5" gives nDefault.
			if (value == null) return nDefault;
			return Integer.valueOf(value);
		} 
		catch (NumberFormatException en) 
		{
			return nDefault;
		}
	}
	/**
	 * Returns the boolean value with the specified key, or false if it does not exist.
	 *
	 * @param key an option key
	 * @return the option value
	 */
	@Override
	public boolean getBooleanValue(OptionKey key) {
		// Boolean.valueOf is true only for "true", ignoring case, so a missing value, an empty one
		// or any other text gives false.
		return Boolean.valueOf(getValue(key)).booleanValue();
	}
	
	/**
	 * Returns the boolean value with the specified key
	 * @param key an option key
	 * @param bDefault the default value to return if none is found
	 * @return the option value
	 */
	@Override
	public boolean getBooleanValue(OptionKey key, boolean bDefault)
	{
		// bDefault applies only when both maps lack the key. Text that is present but not "true",
		// such as "yes", still gives false rather than bDefault.
		String value = getValue(key);
		
		if (value != null)
			return Boolean.valueOf(value).booleanValue();
		else
			return bDefault;
	}
	
	/**
	 * Returns the color associated with the specified key. If the specified key
	 * is not actually a color, or is not set correctly, the color found in this
	 * theme is used.
	 *
	 * @param key an option key
	 * @return a Color
	 */
	@Override
	public Color getColor(OptionKey key) {
		
		String value = getValue(key);
		// Blank text, including an empty string held in either map, is replaced by the key's own
		// default before parsing.
		if (StringUtils.isBlank(value))
		{
			value =  key.getDefaultValue();
			iiilog.sysprint(String.format("Can not get color value by key {%s} so will use default {%s} from key", key.toString(), value));
		}
		// Parsing can still fail on malformed text. For example, "1,2" has two tokens and gives
		// null.
		Color color = getColor(value);
		
		/*
		 * If no valid value can be found, use the color found in this theme, or grey.
		 */
		if (color == null)
		{
			iiilog.sysprint("Invalid color for " + key + " in the options file");
			// A new iiitheme is built on each fallback, and its options map is looked up with the
			// OptionKey itself. A missing entry falls back to DEFAULT_COLOR, which parses to
			// (192,192,192), so the result is null only when the theme holds text that does not
			// parse.
			Map themeOpts = (new iiitheme()).getOptions();
			String s = (String) themeOpts.get(key);
			if (s == null)
			{
				s = DEFAULT_COLOR;
			}
			color = getColor(s);
		}
		
		return color;
	}
	
	/*
	 * Box status color; null if no value is defined for this key
	 */
	public Color getBoxStatusColor(OptionKey key) {
		
		// Unlike getColor(OptionKey), an empty or missing value returns null instead of the key's
		// own default, so callers can tell an unset status color. Only malformed text falls back
		// to the theme or to gray.
		String sValue = getBoxStatusValue(key);
		if (sValue == null || sValue.length() == 0)
		{	//-- no color value for this key --//
			return null;
		}
		else {
			Color color = getColor(sValue);
			if (color == null)
			{	//-- color is not in the right format --//
				iiilog.sysprint("Invalid color for " + key + " in the options file");
				Map themeOpts = (new iiitheme()).getOptions();
				String s = (String) themeOpts.get(key);
				if (s == null)
				{
					s = DEFAULT_COLOR;
				}
				color = getColor(s);
			}
			return color;
		}
	}

	public String getBoxStatusValue(OptionKey key) {
		if (key == null) {
			return null;
		}
		
		// Same lookup order as getValue(OptionKey), but this method does not synchronize on the
		// object.
		String value = m_CurrentMap.get(key);
		if (value != null){
			return value;
		}	
		return getDefaultValue(key); // might be null
	}
	
	/**
	 * Returns the color associated with the specified key, or defaultColor if there is none.
	 * 
	 * @param key a color option key
	 * @param defaultColor a color object
	 * @return a Color object
	 */
	@Override
	public Color getColor(OptionKey key, Color defaultColor)
	{
		// getColor(OptionKey) returns null only when the theme's fallback text itself fails to
		// parse, so defaultColor is used in that case alone.
		Color c = getColor(key);
		if ( c == null )
			return defaultColor;
		else
			return c;
	}
	
	/**
	 * Parses an "r,g,b" string; null if it is not valid
	 */
	public static Color getColor(String s)
	{
		Color color = null;
		// Null or blank text gives null without tokenizing.
		if (StringUtils.isNotBlank(s)) {
			try {
				// StringTokenizer skips empty tokens, so "1,,2,3" still counts three and parses as
				// (1,2,3). Spaces are not trimmed, so "1, 2, 3" fails parseInt and yields null.
				StringTokenizer tokens = new StringTokenizer(s, ",");
				if (tokens.countTokens() == 3) {
					// Components are taken in red, green, blue order. A value outside 0 to 255
					// makes the Color constructor throw IllegalArgumentException, which this catch
					// does not cover, so it reaches the caller.
					color = new Color(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
				}
			}
			catch (NumberFormatException e) {
				// do nothing
			}
		}
		
		return color;
	}
	
	/**
	 * Builds a Font object from the stored option value.
	 * For example, the value "helvetica,3,18" would return Helvetica BOLD ITALIC 18.
	 * 
	 * In the unlikely event that the conversion has problems, null is returned.
	 *
	 * @param key a font option key
	 * @return a Font object
	 */	
	@Override
	public Font getFont(OptionKey key)
	{
		// Goes through getValue, so an unset key falls back to the defaults table. There is no
		// key-default step as in getColor, so the empty EDITOR_FONT default yields null.
		return getFont(getValue(key));
	}
	
	/**
	 * Returns the font associated with the specified key, or it returns a default font
	 * @param key a font option key
	 * @param defaultFont a default value to use if no font value exists for the given key
	 * @return a Font containing the value associated with this key, or falling back to the default font, or null if default is null
	 */
	@Override
	public Font getFont(OptionKey key, Font defaultFont)
	{
		// defaultFont is returned for empty, missing or malformed values alike.
		Font f = getFont(key);
		if (f == null)
			return defaultFont;
		else
			return f;
	}
	
	/**
	 * Parses a "name,style,size" string; null if it is not valid
	 */
	public static Font getFont(String s)
	{
		Font font = null;
		if (s != null && s.length() > 0) {
			try {
				StringTokenizer tokens = new StringTokenizer(s, ",");
				// Exactly three comma-separated tokens are needed: name, style, size.
				// "SansSerif,1,12" gives bold 12-point SansSerif. The name is passed as is, and a
				// non-numeric style or size yields null.
				if (tokens.countTokens() == 3) {
					font = new Font(tokens.nextToken(),
						Integer.parseInt(tokens.nextToken()),
						Integer.parseInt(tokens.nextToken()));
				}
			}
			catch (NumberFormatException e) {
				// do nothing
			}
		}
		
		return font;
	}
	
	/**
	 * Helper function that returns the fixed fields to display to the user
	 * 
	 * @return a comma-delimited list of fixed fields, without spaces between entry
	 */
	public static String getDefaultDueSlipFixflds()
	{
		// Default text for DUESLIP_FIXFLDS_TO_DISPLAY: a single comma-separated group.
		return "i,65,3,25";
	}
	
	/**
	 * Helper function that returns the var fields to display to the user
	 * 
	 * @return a comma-delimited list of varfields, without spaces between entry
	 */
	public static String getDefaultDueSlipVarflds()
	{
		// Default text for DUESLIP_VARFLDS_TO_DISPLAY: two comma-separated groups joined by ':',
		// giving "b,t,1,25:i,b,2,25".
		StringBuilder values = new StringBuilder();
		values.append("b,t,1,25").append(':');
		values.append("i,b,2,25"); 
		return values.toString();
	}
	
	/**
	 * Returns a list of item in the Colors frame
	 * 
	 * @return the list of NamedColor entries
	 */
	public List getColors()
	{
		// Built on the first call and cached for the life of the instance. Later calls return the
		// same ArrayList, so changes a caller makes to it are seen by every later caller.
		if (m_Colors != null)
		{
			return m_Colors;
		}
		else
		{
			m_Colors = new ArrayList<NamedColor>();
			// The order of these adds is the order of the list. Each entry pairs a label with the
			// key its color is stored under and carries no default color.
			m_Colors.add(new NamedColorImpl("Text", OptionKey.PRIMARY1_COLOR));
			m_Colors.add(new NamedColorImpl("Selection highlight", OptionKey.PRIMARY2_COLOR));
			m_Colors.add(new NamedColorImpl("E&ntry highlight", OptionKey.PRIMARY3_COLOR));
			m_Colors.add(new NamedColorImpl("Button borders", OptionKey.SECONDARY1_COLOR));
			m_Colors.add(new NamedColorImpl("Button highlight", OptionKey.SECONDARY2_COLOR));
			m_Colors.add(new NamedColorImpl("Background", OptionKey.SECONDARY3_COLOR));
			m_Colors.add(new NamedColorImpl("A&rrived box", OptionKey.BOX_ARRIVED_COLOR));
			m_Colors.add(new NamedColorImpl("E&xpected box", OptionKey.BOX_EXPECTED_COLOR));
			m_Colors.add(new NamedColorImpl("&Partial box", OptionKey.BOX_PARTIAL_COLOR));
			m_Colors.add(new NamedColorImpl("&Missing box", OptionKey.BOX_MISSING_COLOR));
			m_Colors.add(new NamedColorImpl("Remo&ved box", OptionKey.BOX_REMOVED_COLOR));
			m_Colors.add(new NamedColorImpl("Not Publ box", OptionKey.BOX_NOTPUBLISH_COLOR));
			m_Colors.add(new NamedColorImpl("To Bin&d/Bound box", OptionKey.BOX_BOUND_COLOR));
			m_Colors.add(new NamedColorImpl("Lat&e box", OptionKey.BOX_LATE_COLOR));
			m_Colors.add(new NamedColorImpl("C&laimed box", OptionKey.BOX_CLAIMED_COLOR));
			m_Colors.add(new NamedColorImpl("&Unavailable box", OptionKey.BOX_UNAVAILABLE_COLOR));
			m_Colors.add(new NamedColorImpl("Out o&f Print box", OptionKey.BOX_OUTOFPRINT_COLOR));
			m_Colors.add(new NamedColorImpl("&Alert", OptionKey.TAB_WARNING_COLOR));
			m_Colors.add(new NamedColorImpl("&Completed box", OptionKey.BOX_COMPLETED_COLOR));
			m_Colors.add(new NamedColorImpl("&Incomplete box", OptionKey.BOX_INCOMPLETE_COLOR));
			m_Colors.add(new NamedColorImpl("&Out of Scope Box", OptionKey.BOX_OUTOFSCOPE_COLOR));
			// Only the EO flag's value at the first call matters, because later calls return the
			// cached list.
			if (EOFactory.getEOBoolean("has_rfidcirc", false))
			{
				m_Colors.add(new NamedColorImpl("&Sensitization indicator", OptionKey.RFID_SENSITIZATION_STATUS_COLOR));
			}
			return m_Colors;
		}
	}
	
	private final static void addCreateCardOption(Map<OptionKey, String> v)
	{
		// CREATE_CARD defaults to the opposite of CheckinRecord.supportsMonoHoldings(), evaluated
		// once when the defaults are built.
		addOption(v, OptionKey.CREATE_CARD, Boolean.valueOf(!CheckinRecord.supportsMonoHoldings()));
	}
	
	/**
	 * Adds the default control font and colors to the given map.
	 *
	 * @param v the Map to contain the options
	 */
	private final static void addFontAndColors(Map<OptionKey, String> v)
	{
		// Two palettes: one when the system is Via, another otherwise. Both set the same keys and
		// the same control font, "SansSerif,1,12", which getFont reads as bold 12-point.
		if (ApplicationContext.Utils.systemIsVia())
		{
			addOption(v, OptionKey.CONTROL_FONT, "SansSerif,1,12");
			addOption(v, OptionKey.PRIMARY1_COLOR, "48,64,144");
			addOption(v, OptionKey.PRIMARY2_COLOR, "168,188,207");
			addOption(v, OptionKey.PRIMARY3_COLOR, "230,240,255");
	
			addOption(v, OptionKey.SECONDARY1_COLOR, "0,0,0");
			addOption(v, OptionKey.SECONDARY2_COLOR, "151,177,208");
			addOption(v, OptionKey.SECONDARY3_COLOR, "206,217,231");
	
			addOption(v, OptionKey.BOX_ARRIVED_COLOR, "181,193,185");
			addOption(v, OptionKey.BOX_BOUND_COLOR, "224,180,56");
			addOption(v, OptionKey.BOX_EXPECTED_COLOR, "213,219,197");
			addOption(v, OptionKey.BOX_LATE_COLOR, "177,190,158");
			addOption(v, OptionKey.BOX_PARTIAL_COLOR, "181,193,185");
			addOption(v, OptionKey.BOX_CLAIMED_COLOR, "177,190,158");
			addOption(v, OptionKey.BOX_MISSING_COLOR, "211,200,148");
			addOption(v, OptionKey.BOX_UNAVAILABLE_COLOR, "195,167,123");
			addOption(v, OptionKey.BOX_REMOVED_COLOR, "211,200,148");
			addOption(v, OptionKey.BOX_OUTOFPRINT_COLOR, "195,167,123");
			addOption(v, OptionKey.BOX_NOTPUBLISH_COLOR, "242,240,229");
			addOption(v, OptionKey.TAB_WARNING_COLOR, "153,0,51");
			addOption(v, OptionKey.RFID_SENSITIZATION_STATUS_COLOR, "255,153,0");
			addOption(v, OptionKey.BOX_COMPLETED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_INCOMPLETE_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_OUTOFSCOPE_COLOR, "255,0,0");
		}
		else
		{
			// Every value is "r,g,b" text in the form getColor(String) parses.
			addOption(v, OptionKey.CONTROL_FONT, "SansSerif,1,12");
			addOption(v, OptionKey.PRIMARY1_COLOR, "0,0,102");		//-- dark blue --//
			addOption(v, OptionKey.PRIMARY2_COLOR, "102,153,153"); 	//-- aqua --//
			addOption(v, OptionKey.PRIMARY3_COLOR, "51,204,204");	//-- aqua --//
			
			addOption(v, OptionKey.SECONDARY1_COLOR, "0,0,0");
			addOption(v, OptionKey.SECONDARY2_COLOR, "102,153,153"); 	//-- aqua --//
			addOption(v, OptionKey.SECONDARY3_COLOR, "153,204,204");	//-- aqua --//
			
			addOption(v, OptionKey.BOX_ARRIVED_COLOR, "123,167,120");
			addOption(v, OptionKey.BOX_BOUND_COLOR, "115,189,195");
			addOption(v, OptionKey.BOX_EXPECTED_COLOR, "224,179,55");
			addOption(v, OptionKey.BOX_LATE_COLOR, "195,137,113");
			addOption(v, OptionKey.BOX_PARTIAL_COLOR, "230,169,112");
			addOption(v, OptionKey.BOX_CLAIMED_COLOR, "177,190,158");
			addOption(v, OptionKey.BOX_MISSING_COLOR, "123,131,122");
			addOption(v, OptionKey.BOX_UNAVAILABLE_COLOR, "242,240,229");
			addOption(v, OptionKey.BOX_REMOVED_COLOR, "196,168,124");
			addOption(v, OptionKey.BOX_OUTOFPRINT_COLOR, "195,167,123");
			addOption(v, OptionKey.BOX_NOTPUBLISH_COLOR, "181,193,185");
			addOption(v, OptionKey.TAB_WARNING_COLOR, "255,0,0");
			addOption(v, OptionKey.RFID_SENSITIZATION_STATUS_COLOR, "255,153,0");
			addOption(v, OptionKey.BOX_COMPLETED_COLOR, "143,167,209");
			addOption(v, OptionKey.BOX_INCOMPLETE_COLOR, "150,199,154");
			addOption(v, OptionKey.BOX_OUTOFSCOPE_COLOR, "255,0,0");
		}
	}
	
	private static void addDefaultMacros(Map<OptionKey, String> list)
	{
		// Covers all 48 function-key slots: F1 to F12 alone and with Alt, Ctrl and Shift. Every
		// slot gets an entry, so getValue returns text rather than null for any of them.
		addDefaultMacro(list, OptionKey.F1_KEY);
		addDefaultMacro(list, OptionKey.F2_KEY);
		addDefaultMacro(list, OptionKey.F3_KEY);
		addDefaultMacro(list, OptionKey.F4_KEY);
		addDefaultMacro(list, OptionKey.F5_KEY);
		addDefaultMacro(list, OptionKey.F6_KEY);
		addDefaultMacro(list, OptionKey.F7_KEY);
		addDefaultMacro(list, OptionKey.F8_KEY);
		addDefaultMacro(list, OptionKey.F9_KEY);
		addDefaultMacro(list, OptionKey.F10_KEY);
		addDefaultMacro(list, OptionKey.F11_KEY);
		addDefaultMacro(list, OptionKey.F12_KEY);
		addDefaultMacro(list, OptionKey.ALT_F1_KEY);
		addDefaultMacro(list, OptionKey.ALT_F2_KEY);
		addDefaultMacro(list, OptionKey.ALT_F3_KEY);
		addDefaultMacro(list, OptionKey.ALT_F4_KEY);
		addDefaultMacro(list, OptionKey.ALT_F5_KEY);
		addDefaultMacro(list, OptionKey.ALT_F6_KEY);
		addDefaultMacro(list, OptionKey.ALT_F7_KEY);
		addDefaultMacro(list, OptionKey.ALT_F8_KEY);
		addDefaultMacro(list, OptionKey.ALT_F9_KEY);
		addDefaultMacro(list, OptionKey.ALT_F10_KEY);
		addDefaultMacro(list, OptionKey.ALT_F11_KEY);
		addDefaultMacro(list, OptionKey.ALT_F12_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F1_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F2_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F3_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F4_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F5_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F6_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F7_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F8_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F9_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F10_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F11_KEY);
		addDefaultMacro(list, OptionKey.CTRL_F12_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F1_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F2_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F3_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F4_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F5_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F6_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F7_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F8_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F9_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F10_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F11_KEY);
		addDefaultMacro(list, OptionKey.SHIFT_F12_KEY);
	}
	
	private static void addDefaultMacro(Map<OptionKey, String> v, OptionKey key)
	{
		// Keys are compared by identity. Ten slots get a macro string, and the other 38 get this
		// empty string.
		String value="";
		
		if (key == OptionKey.F1_KEY)
		{
			addOption(v, key, "%ALT+g%c");
		}
		else if (key == OptionKey.F2_KEY)
		{
			addOption(v, key, "%ALT+g%q");
		}
		else if (key == OptionKey.F3_KEY)
		{
			addOption(v, key, "%ALT+g%u");
		}
		else if (key == OptionKey.F4_KEY)
		{
			addOption(v, key, "%ALT+g%r");
		}
		else if (key == OptionKey.F5_KEY)
		{
			addOption(v, key, "%ALT+g%l");
		}
		else if (key == OptionKey.F6_KEY)
		{
			addOption(v, key, "%ALT+g%d");
		}
		else if (key == OptionKey.F7_KEY)
		{
			addOption(v, key, "%ALT+g%d%d");
		}
		else if (key == OptionKey.F9_KEY)
		{
			addOption(v, key, "%ALT+g%d%c");
		}
		else if (key == OptionKey.SHIFT_F6_KEY)
		{
			addOption(v, key, "%ALT+g%n");
		}
		else if (key == OptionKey.SHIFT_F8_KEY)
		{
			addOption(v, key, "%ALT+g%d%f");
		}
		else
		{	//-- keys without a default macro get an empty value --//
			addOption(v, key, value);
		}
	}
	
	/**
	 * Writes the ten non-empty macros into the current map, so getValue sees them at once. save
	 * sends them if they differ from the stored values. The other 38 slots are left as they are,
	 * so custom macros on those keys survive.
	 */
	public void putDefaultMacros()
	{
		putValue(OptionKey.F1_KEY, "%ALT+g%c");
		putValue(OptionKey.F2_KEY, "%ALT+g%q");
		putValue(OptionKey.F3_KEY, "%ALT+g%u");
		putValue(OptionKey.F4_KEY, "%ALT+g%r");
		putValue(OptionKey.F5_KEY, "%ALT+g%l");
		putValue(OptionKey.F6_KEY, "%ALT+g%d");
		putValue(OptionKey.F7_KEY, "%ALT+g%d%d");
		putValue(OptionKey.F9_KEY, "%ALT+g%d%c");
		putValue(OptionKey.SHIFT_F6_KEY, "%ALT+g%n");
		putValue(OptionKey.SHIFT_F8_KEY, "%ALT+g%d%f");		
	}
	/**
	 * Retrieves the default value of a given optionkey
	 * @param key OptionKey
	 * @return string value of key
	 */
	
	private String getDefaultValue(OptionKey key)
	{
		// Looks only at the static table, so keys that the branches in getDefaultFileStructure
		// left out return null.
		return m_DefaultMap.get(key);
	}
	
	/**
	 * Defines the defaults for the login elements
	 *
	 * @return a Map containing default points for each OptionKey value.
	 */
	private static Map<OptionKey, String> getDefaultFileStructure()
	{
		// Runs once, from the static field initializer, when the class is first initialized. It
		// reads ApplicationContext, AppContext, editoptions, PrintTemplatesUtils and
		// CheckinRecord, so those must be ready by then, and later changes to them do not alter
		// the table. Boolean defaults are stored as "true" or "false" text.
		Map<OptionKey, String> defaultMap = new HashMap<OptionKey, String>();
		addOption(defaultMap, OptionKey.INITIALS, "");
		addOption(defaultMap, OptionKey.PASSWORD, "");
		addOption(defaultMap, OptionKey.INITIALS_UP_FRONT, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CLEAR_INITIALS_ON_TIMEOUT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.EXIT_ON_TIMEOUT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.AGENCY, "");
		addOption(defaultMap, OptionKey.SAM_SIERRA_DESKTOP, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SAM_SIERRA_WEB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.USE_NEWREC_WIZARD, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.BOX_DISPLAY_NOTE, "public");
		addOption(defaultMap, OptionKey.SORT_FIXFLD_LIST_BY_CODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
		addOption(defaultMap, OptionKey.SELECTION_DISPLAY_MODE, "line");
		addOption(defaultMap, OptionKey.STANDARD_LOCAL_PRINTER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RECEIPT_LOCAL_PRINTER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.LABEL_LOCAL_PRINTER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.FORM_LOCAL_PRINTER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ENABLE_PRINT_LABELS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PRINT_CHECKIN_RECEIPTS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DIRECT_PRINTER_TYPE, "p");
		
		addOption(defaultMap, OptionKey.STANDARD_CHARACTER_PRINTING, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RECEIPT_CHARACTER_PRINTING, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.LABEL_CHARACTER_PRINTING, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.FORM_CHARACTER_PRINTING, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.FORTY_COL_PRINTING, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USE_PRINT_PROPERTIES, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FORTY_COL_LINES_TO_EJECT, "2");
		addOption(defaultMap, OptionKey.LIBRARY_DUESLIP_MESSAGE_1, "");
		addOption(defaultMap, OptionKey.LIBRARY_DUESLIP_MESSAGE_2, "");
		addOption(defaultMap, OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP, "name");
		
		// The due-slip field defaults use the public helper methods, so other code can read the
		// same text through them.
		addOption(defaultMap, OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY, getDefaultDueSlipFixflds());
		addOption(defaultMap, OptionKey.DUESLIP_VARFLDS_TO_DISPLAY, getDefaultDueSlipVarflds());
		
		addOption(defaultMap, OptionKey.DUE_SLIP_USE_PT, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.DISTLEARN_PICKUP_LOCATION, "");
		addOption(defaultMap, OptionKey.DISTLEARN_CENTRAL, "");
		
		addOption(defaultMap, OptionKey.NR_FISCAL_YEAR_DAY, "1");
		addOption(defaultMap, OptionKey.NR_FISCAL_YEAR_MONTH, "1");
		addOption(defaultMap, OptionKey.NR_DELIVERY_METHOD, "Pickup");
		// NR_AUTOREFRESH_PAGE uses the NR_PAGE_REFRESH_DEFAULTS constant, so other code can
		// compare against the default without repeating the text.
		addOption(defaultMap, OptionKey.NR_AUTOREFRESH_PAGE, NR_PAGE_REFRESH_DEFAULTS);
		addOption(defaultMap, OptionKey.NR_DELIVERY_METHOD_TEXT, "");
		addOption(defaultMap, OptionKey.NR_NOTIFY_PATRON, "true");
		addOption(defaultMap, OptionKey.NR_CENTRAL, "");
		addOption(defaultMap, OptionKey.NR_ITEM_INST, "");
		addOption(defaultMap, OptionKey.NR_PATRON_INST, "");

		addOption(defaultMap, OptionKey.PATRON_PHOTO, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PATRON_SIGNATURE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PATRON_VIEW, "BriefAddress");
		
		/*
		 * Default fields of the custom patron view
		 */
		addOption(defaultMap, OptionKey.CUSTOM_PATRON_VIEW, "Vn,Vb,Va,Vh,F44,F45,F46,F47,F43,F50,F56,F95,F96,Vx");
		
		addOption(defaultMap, OptionKey.SHOW_BOOKING_TAB, Boolean.valueOf(false));

		addOption(defaultMap, OptionKey.SHOW_CHECKIN_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_CHECKOUT_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_CURCHECKOUT_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_FAMRECS_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_FINES_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_HOLDS_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_ILL_TAB, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHOW_INNREACH_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_DCB_TAB, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.EXPIRY_ALERT_DAYS, "0");
		addOption(defaultMap, OptionKey.EXPIRY_ALERT_POPUP, Boolean.valueOf(false));
		
		// These three feed processEditOptions. With nothing stored the view is "Default Display",
		// so the custom brief-display update is skipped.
		addOption(defaultMap, OptionKey.CUSTOM_BIB_VIEW, "Default Display");
		addOption(defaultMap, OptionKey.BIB_VIEW_FIXFLDS, "");
		addOption(defaultMap, OptionKey.BIB_VIEW_VARFLDS, "");
		
		addOption(defaultMap, OptionKey.ALLOW_BIB_HOLD_NO_ITEMS, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ALLOW_VOLUME_HOLD_NO_ITEMS, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ALLOW_HOLD_ONE_ITEM_VOLUME, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_HOLD_ALERT, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.LIMIT_PICKUP_TO_HOLDSHELFMAP, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DEFAULT_NNA, "0");
		addOption(defaultMap, OptionKey.AUTO_PRINT_PULL, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CLAIM_ALL, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.USE_FIRST_ORDER, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CAN_EDIT_PREFS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DEFAULT_RDATE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RECEIVE_BY_PORTLOCA, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DEFAULT_COPY_EPRICE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DEPARTMENT, "");
		addOption(defaultMap, OptionKey.DEMO_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.POSTPREVIEW, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ENABLE_ITEM_CREATION, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.LOCATION_FROM_CHECKIN, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.HIDE_BIB, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PROMPT_CLAIM, Boolean.valueOf(true));
		// Recent-list counts are stored as numeric text that getIntValue can parse.
		// RECENT_CHECKINS_COUNT starts at 0, the others at 5.
		addOption(defaultMap, OptionKey.RECENT_PATRON_COUNT, "5");
		addOption(defaultMap, OptionKey.RECENT_CHECKINS_COUNT, "0");
		addOption(defaultMap, OptionKey.RECENT_RECORD_COUNT, "5");
		addOption(defaultMap, OptionKey.RECENT_SEARCH_COUNT, "5");
		addOption(defaultMap, OptionKey.REMOVE_CLRET_NOTES, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.MULTI_PATRON_COLLECT_FINES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ADD_CHECKOUTMSG, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHOW_CHECKIN_DIALOG, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SUPPLEMENT_INDEX, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.USE_FUND_NAME, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.USE_VENDOR_NAME, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.WEAK_BINDING, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_FINE_AMOUNT, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DISABLE_BARCODE_VALIDATION, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PR_ATTENDANCE_TRACK, "choose");
		addOption(defaultMap, OptionKey.SHOW_RECORD_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_CARD_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_HOLDINGS_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_ROUTING_TAB, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_MILSER_HOLDS_TAB, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.ACKNOWLEDGEMENTS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ADDORDER_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ADV_SYSADMIN_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.APPREV_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.APPREV_RWREC_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.BINDERY_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.BINDERY_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BINDING_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.BINDING_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BOOKINGS_EVENT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.BOOKINGS_MAINT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CANCELED_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CHECK_IN_BOUND_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CHECK_IN_BOUND_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CHECKIN_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CHECKOUT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CHGEPRICE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CIRC_ASRS_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CLAIM_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CLAIM_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CLAIMING_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CLAIMING_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CLEARHOLDSHELF_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CONTACTS_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CREATE_LISTS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.CREATE_LISTS_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_CIRC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_ERM, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_PROG, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELETE_RECS_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DELITEM_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DELITEM_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DUBLINBATCH_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DUBLINBATCH_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DOUBLE_CHECK_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ECHECKIN_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ECHECKIN_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_ANALYSIS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.COVERAGE_EDIT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.COVERAGE_EDIT_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_EDIT_MODE_ERM, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_EDIT_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_LOAD_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.COVERAGE_LOAD_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_LOAD_MODE_ERM, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.COVERAGE_LOAD_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ENTER_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.EXPORT_RECS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FILLED_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FISCALCLOSE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FORCUR_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FUNDS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FUNDS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.GLOBAL_UPDATE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.GLOBAL_UPDATE_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.GLOBAL_UPDATE_MODE_ERM, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.CIRC_GLOBALLY_PURGE_FINES_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.HEADINGS_RPT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.HOLDQUEUE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.HOMEBOUND_RPT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.HOMEROOM_NOTICES_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILL_ARTEMAIL_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILL_NEW_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ILS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ILS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILS_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILS_MODE_ERM, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILS_MODE_SER_CHK, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ILS_MODE_SER_ROUT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.IMPORT_RECS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.INNREACH_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.INVOICES_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.INVOICEBROWSE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.LEGAL_DEPOSIT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.LEGAL_DEPOSIT_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.MEDIA_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.MERGE_PATRON_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.MOBILE_COLLECTION_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SLS_COLLECTION_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHOW_COLLECTION_AGENCY_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_PGREQUEST_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_MEDIATE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_PROCESSPGREQUEST_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_CHECKIN_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_VIEW_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_STAT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_BORROWING_STAT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_COPYRIGHT_STAT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NONRETURN_REQUEST_STAT_MODE, Boolean.valueOf(false));

		addOption(defaultMap, OptionKey.NOTICES_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.OUTSTDHOLDS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.VIEWFINESPAID_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.HOLD_THRESHOLDS_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PENDING_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.PRINT_CLAIMS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SEND_CLAIMS_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SEND_CLAIMS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SEND_CLAIMS_MODE_SER, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.RAPIDUP_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_CIRC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_PROG, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RAPIDUP_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RECEIVE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RECEIVE_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RENEW_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RESERVE_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RETURNS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ROUTING_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RWRECS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.RWRECS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RWRECS_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RWRECS_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RWRECS_MODE_CIRC, Boolean.valueOf(false));	
		addOption(defaultMap, OptionKey.WEB_MASTER_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.WEB_MASTER_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SCHEDULER_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SCHEDULER_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SCHEDULER_MODE_SCHED, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SCHED_HISTORY_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SCHED_HISTORY_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SCHED_HISTORY_MODE_SCHED, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SELECTORS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SEND_BIND_FILES_MODE, Boolean.valueOf(true));

		addOption(defaultMap, OptionKey.SEND_BIND_FILES_MODE_SER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHIPSHELF_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SHIPSHELF_MANAGE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.TRANS_PAGE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_DCB, Boolean.valueOf(false));

		addOption(defaultMap, OptionKey.STATISTICS_MODE_CIRC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_ILL, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_PROG, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STATISTICS_MODE_SER, Boolean.valueOf(false));

		addOption(defaultMap, OptionKey.SUGGEST_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE, Boolean.valueOf(true));

		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_ACQ, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_ADMIN, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_CIRC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_SCHED, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.TASK_BUILDER_MODE_SER, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.TOO_LONG_REPORTS_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.UNWANTED_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.URLCHECK_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.URLCHECK_MODE_CAT, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USECOUNT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.USECOUNT_IUSE3_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USECOUNT_INTL_USE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USECOUNT_COPY_USE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USECOUNT_PIUSE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.USECOUNT_PORTABLE_READER_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.VENDORS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.VENDORS_MODE_ACQ, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.VENDSTATS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.WEBCRAWLER_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.WEBOPTIONS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.HISTSUMMARY_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.PRINTVOUCHERS_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SYM_WEBLOG_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.OFFLINE_FILE_PROCESSING_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.UNFILLED_PAGES_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.VISITING_PATRON_CHECKOUT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DCB_VIRTUAL_CHECKIN_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DCB_REAL_CHECKIN_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DCB_RETURN_UNCIRC_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DCB_INST_CHECKOUT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DCB_VISITOR_CHECKOUT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.DISTLEARN_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISTLEARN_CHECKOUT_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISTLEARN_HOLDSHELF_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISTLEARN_RECEIVE_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISTLEARN_RETURN_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISTLEARN_STATISTICS_MODE, Boolean.valueOf(false));
		
		addOption(defaultMap, OptionKey.PROGRAM_REGISTRATION_DESK_MODE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PROGRAM_MANAGEMENT_MODE, Boolean.valueOf(false));
	
		// The applications list defaults to "MILCAT,MILCIRC", and the per-application mode lists
		// start empty. Saving a change to any of them except MILPRO_SHOW_MODE_TREE makes
		// savedValuesContainsModeorApplicationChanges return true.
		addOption(defaultMap, OptionKey.MILPRO_USED_APPS, "MILCAT,MILCIRC");
		addOption(defaultMap, OptionKey.MILPRO_ACQ_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_ADMIN_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_CAT_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_CIRC_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_ERM_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_ILL_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_MEDIA_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_NR_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_PROG_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_SCHED_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_SCO_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_SER_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_SYM_MODES, "");
		addOption(defaultMap, OptionKey.MILPRO_SELFCHK_MODES, "");
		// This empty entry is replaced further down by "true", because the later addOption for the
		// same key wins.
		addOption(defaultMap, OptionKey.MILPRO_SHOW_MODE_TREE, "");

		addOption(defaultMap, OptionKey.SYSTEM_SOUNDS, "system_default");
		addOption(defaultMap, OptionKey.ERROR_SND, "Error.au");
		addOption(defaultMap, OptionKey.FINES_SND, "Fines.au");
		addOption(defaultMap, OptionKey.GOOD_ITEM_SND, "ItemOK.au");

		addOption(defaultMap, OptionKey.GOOD_ITEM_CHECKIN_SND, "CheckInItemOK.au");
		addOption(defaultMap, OptionKey.GOOD_PATRON_SND, "PatronOK.au");

		addOption(defaultMap, OptionKey.GOOD_PATRON_CHECKIN_SND, "CheckInPatronOK.au");
		// The holds sound key is obtained through OptionKeyUtil rather than named directly.
		addOption(defaultMap, OptionKeyUtil.getHoldsSndKey(), "Holds.au");

		addOption(defaultMap, OptionKey.WARN_ITEM_SND, "ItemWarning.au");
		addOption(defaultMap, OptionKey.WARN_PATRON_SND, "PatronWarning.au");
		addOption(defaultMap, OptionKey.SELFCHECK_PATRON_CLOSE_SND, "PatronClose.au");

		addOption(defaultMap, OptionKey.ERM_DB, "none");

		// These repeat the sound entries above with identical values, so the map is the same as
		// after the first block.
		addOption(defaultMap, OptionKey.SYSTEM_SOUNDS, "system_default");
		addOption(defaultMap, OptionKey.ERROR_SND, "Error.au");
		addOption(defaultMap, OptionKey.FINES_SND, "Fines.au");
		addOption(defaultMap, OptionKey.GOOD_ITEM_SND, "ItemOK.au");
		addOption(defaultMap, OptionKey.GOOD_ITEM_CHECKIN_SND, "CheckInItemOK.au");
		addOption(defaultMap, OptionKey.GOOD_PATRON_SND, "PatronOK.au");
		addOption(defaultMap, OptionKey.GOOD_PATRON_CHECKIN_SND, "CheckInPatronOK.au");
		addOption(defaultMap, OptionKeyUtil.getHoldsSndKey(), "Holds.au");
		addOption(defaultMap, OptionKey.WARN_ITEM_SND, "ItemWarning.au");
		addOption(defaultMap, OptionKey.WARN_PATRON_SND, "PatronWarning.au");
		
		addOption(defaultMap, OptionKey.BOOKJACKET_IMG, "");
		addOption(defaultMap, OptionKey.ACQ_RECEIVE_IMG, "acqreceive.gif");
		addOption(defaultMap, OptionKey.ACQ_SEND_IMG, "acqsend.gif");
		addOption(defaultMap, OptionKey.ACQ_UPONELEVEL_IMG, "acquponelevel.gif");
		addOption(defaultMap, OptionKey.ACQ_CONTACTS_IMG, "acqcontacts.gif");
		addOption(defaultMap, OptionKey.ADM_URLCHECKER_IMG, "admurlchecker.gif");
		addOption(defaultMap, OptionKey.ADM_WEBOPTIONS_IMG, "admweboptions.gif");
		addOption(defaultMap, OptionKey.ADM_UPONELEVEL_IMG, "admuponelevel.gif");
		addOption(defaultMap, OptionKey.CAT_CATALOGING_IMG, "cataloging.gif");
		addOption(defaultMap, OptionKey.CAT_DUBLINBATCH_IMG, "catmetadataloader.gif");
		addOption(defaultMap, OptionKey.CAT_RECEIVE_IMG, "catreceive.gif");
		addOption(defaultMap, OptionKey.CAT_TRANSFER_IMG, "cattransfer.gif");
		addOption(defaultMap, OptionKey.CAT_TRANSFER_IMG, "cattransfer.gif");
		addOption(defaultMap, OptionKey.CAT_UPONELEVEL_IMG, "catuponelevel.gif");
		addOption(defaultMap, OptionKey.CAT_URLCHECK_IMG, "caturlchecker.gif");
		addOption(defaultMap, OptionKey.CAT_LEGAL_DEPOSIT_IMG, "catlegaldeposit.gif");
		addOption(defaultMap, OptionKey.CIRC_IR_CHECKOUT_IMG, "circircheckout.gif");
		addOption(defaultMap, OptionKey.CIRC_UPONELEVEL_IMG, "circuponelevel.gif");
		addOption(defaultMap, OptionKey.CIRC_USECNT_COPY_IMG, "circcountcopyuse.gif");
		addOption(defaultMap, OptionKey.CIRC_USECNT_INTL_IMG, "circcountinternaluse.gif");
		addOption(defaultMap, OptionKey.CIRC_USECNT_IUSE3_IMG, "circcountiuse3.gif");
		addOption(defaultMap, OptionKey.CIRC_USECNT_PIUSE_IMG, "circcountpiuse.gif");
		addOption(defaultMap, OptionKey.CIRC_USECNT_PORTABLE_IMG, "circcountportable.gif");
		addOption(defaultMap, OptionKey.CIRC_SHIPSHELF_IMG, "circshipshelfmenu.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_IMG, "circdistlearn.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_CHECKOUT_IMG, "circdistlearncheckout.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_RECEIVE_IMG, "circdistlearnreceive.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_RETURN_IMG, "circdistlearnreturn.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_HOLDSHELF_IMG, "circdistlearnholdshelf.gif");
		addOption(defaultMap, OptionKey.CIRC_DISTLEARN_STAT_IMG, "circdistlearnstat.gif");
		addOption(defaultMap, OptionKey.DCB_INST_CHECKOUT_IMG, "dcblibcheckout.gif");
		addOption(defaultMap, OptionKey.DCB_TOO_LONG_REPORTS_IMG, "dcbtoolong.gif");
		addOption(defaultMap, OptionKey.SER_ROUTING_IMG, "serrouting.gif");
		addOption(defaultMap, OptionKey.SER_BINDING_IMG, "serbinding.gif");
		addOption(defaultMap, OptionKey.SER_MATCHEDIT_IMG, "sermatchedit.gif");
		addOption(defaultMap, OptionKey.SER_ECHECKIN_IMG, "serecheckin.gif");
		addOption(defaultMap, OptionKey.SER_UPONELEVEL_IMG, "seruponelevel.gif");
		addOption(defaultMap, OptionKey.SER_STATISTICS_IMG, "serstatistics.gif");
		addOption(defaultMap, OptionKey.SER_VENDORS_IMG, "servendors.gif");
		addOption(defaultMap, OptionKey.SER_CONTACTS_IMG, "sercontacts.gif");
		addOption(defaultMap, OptionKey.ERM_INVOICE_IMG, "erminvoice.gif");
		addOption(defaultMap, OptionKey.ERM_URLCHECKER_IMG, "ermurlchecker.gif");
		addOption(defaultMap, OptionKey.ERM_VENDORS_IMG, "ermcreatelists.gif");
		addOption(defaultMap, OptionKey.NR_STAT_IMG, "nrstatistics.gif");
		addOption(defaultMap, OptionKey.NR_UPONELEVEL_IMG, "nruponelevel.gif");
		addOption(defaultMap, OptionKey.SYM_ADMIN_IMG, "cproadmin.gif");
		addOption(defaultMap, OptionKey.SYM_MEMBER_ADMIN_IMG, "cpromemberadmin.gif");
		addOption(defaultMap, OptionKey.SYM_STATISTICS_IMG, "cprostatistics.gif");
		addOption(defaultMap, OptionKey.SYM_URLCHECK_IMG, "cprourlchecker.gif");
		addOption(defaultMap, OptionKey.SYM_WEB_MASTER_IMG, "cprowebmaster.gif");
		addOption(defaultMap, OptionKey.SYM_WEB_OPTIONS_IMG, "cproweboptions.gif");
		addOption(defaultMap, OptionKey.SYM_DATA_EXCHANGE_IMG, "cprodataexchange.gif");

		addOption(defaultMap, OptionKey.JLOAD_FILE_SELECTION, "");
		addOption(defaultMap, OptionKey.JLOAD_FILE_DEFAULT, "");
		addOption(defaultMap, OptionKey.WEBMASTER_FILE_SELECTION, "");
		addOption(defaultMap, OptionKey.WEBMASTER_FILE_DEFAULT, "");
		addOption(defaultMap, OptionKey.DATA_EXCHANGE_MODE, "");

		addOption(defaultMap, OptionKey.LOOK_AND_FEEL, "Ocean");
		// Font and palette entries depend on whether the system is Via; see addFontAndColors.
		addFontAndColors(defaultMap);
		addOption(defaultMap, OptionKey.SHOW_CURRENT_MODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_NAVIGATION_BAR, Boolean.valueOf(true));
		// Stored as the text of iiinavbar.IMAGE_AND_TEXT.
		addOption(defaultMap, OptionKey.NAVIGATION_BAR_MODE, iiinavbar.IMAGE_AND_TEXT.toString());
		addOption(defaultMap, OptionKey.MILPRO_SHOW_MODE_TREE, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.SHOW_TABLE_TOOLTIPS, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.WINDOW_MODE, "");
		addOption(defaultMap, OptionKey.WINDOW_MAX, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BROWSE_SHOW_AUTHORITIES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BROWSE_COMPACT_VIEW, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SKIN, "default");
		addOption(defaultMap, OptionKey.TOOLBAR_ICON_DISPLAY, "both");
		addOption(defaultMap, OptionKey.EDITOR_FONT, "");	
		
		addOption(defaultMap, OptionKey.EDITOR_MARC_TAG_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_MARC_TAG_BGCOLOR, "255,255,255");
		addOption(defaultMap, OptionKey.EDITOR_MARC_IND_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_MARC_IND_BGCOLOR, "255,255,255");
		addOption(defaultMap, OptionKey.EDITOR_SUBFIELD_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_SUBFIELD_BGCOLOR, "224,179,55");
		addOption(defaultMap, OptionKey.EDITOR_HYPERLINK_COLOR, "123,131,122");
		addOption(defaultMap, OptionKey.EDITOR_HYPERLINK_BGCOLOR, "255,255,255");
		addOption(defaultMap, OptionKey.EDITOR_SYSTEM_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_SYSTEM_BGCOLOR, "211,200,148");
		addOption(defaultMap, OptionKey.EDITOR_Z39_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_Z39_BGCOLOR, "185,166,139");
		addOption(defaultMap, OptionKey.EDITOR_INVALID_COLOR, "252,15,25");
		addOption(defaultMap, OptionKey.EDITOR_INVALID_BGCOLOR, "255,255,255");
		addOption(defaultMap, OptionKey.EDITOR_EDITABLE_COLOR, "0,0,0");
		addOption(defaultMap, OptionKey.EDITOR_EDITABLE_BGCOLOR, "255,255,255");
		
		addOption(defaultMap, OptionKey.EDITOR_FIELD_GROUP_DISPLAY, RecordConstants.ShowFieldGroupLabel.toString());
		addOption(defaultMap, OptionKey.EDITOR_SHOW_MARC_INFO, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.EDITOR_SHOW_MARC_VALIDATION, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION, "bac");
		addOption(defaultMap, OptionKey.EDITOR_OVERWRITE_MARC, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.EDITOR_ASSIGN_TAG, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.RECEIVING_ORDERED_ITEMS, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.MULTIPLE_BRANCHES_AND_FUNDS, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SPECIAL_RACTION_CODE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STATUS_OTHER_THAN_O, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.ALTERNATE_CURRENCY, "Local Currency");
		addOption(defaultMap, OptionKey.TODAYS_DATE_AS_ORDER_DATE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.TODAYS_DATE_AS_RECEIVED_DATE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.PRINT_PURCHASE_ORDERS, Boolean.valueOf(true));
		
		addOption(defaultMap, OptionKey.SHOW_SELECTION_LIST, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_BOOK_JACKET, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_ALL_IF_NO_CHILDREN, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SHOW_880_BRIEF, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BRIEF_DISPLAY_USE_LARGE_FONTS, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.VIEW_STATS_ON_CLOSE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STAT_RANGES_FOR_ORDERS_COL_TITLES, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STAT_SHOW_PERIODIC_TITLES_ONLY, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STAT_SHOW_XTAB_COL_CODES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.STAT_DELETE_TEMP_ON_START, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STAT_SHOW_ROW_TITLES_EACH_PG, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STAT_SHOW_COL_TITLES_EACH_PG, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.STAT_EXCEL_NAME, "Excel");
		addOption(defaultMap, OptionKey.STAT_EXCEL_DELIMITER, "Tab");
		addOption(defaultMap, OptionKey.STAT_EXCEL_EXTENSION, "XLS");
		addOption(defaultMap, OptionKey.STAT_WORD_NAME, "Word");
		addOption(defaultMap, OptionKey.STAT_WORD_DELIMITER, "Tab");
		addOption(defaultMap, OptionKey.STAT_WORD_EXTENSION, "RTF");	
		addOption(defaultMap, OptionKey.STAT_LICENSE_CHECKING, "2");
		addOption(defaultMap, OptionKey.PAID_DATE_AS_RECEIVED_DATE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.WARNING_REQUIRED, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.KEY_INVOICE_USING_FOREIGN_CURRENCY, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.KEY_LIST_PRICES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.DISPLAY_SUBSCRIPTION_DATES_ON_INVOICE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.KEY_SUBSCRIPTION_DATES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.KEY_LIST_PRICES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.KEY_NOTES, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NO_RAPIDUP_QUESTIONS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NO_NEWREC_QUESTIONS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NO_INVOICE_QUESTIONS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.NO_RECEIVE_QUESTIONS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.RECEIVE_SELECTALL, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.TODAY_AS_RDATE_ODATE, "false");
		addOption(defaultMap, OptionKey.ACCEPTREJECT_DEFAULT_TAB, "process");
		addOption(defaultMap, OptionKey.RECEIVE_ITEM_TEMPLATE, "-1");
		
		/* new record templates */
		editoptions editOpts = editoptions.sharedInstance();
		// Symposia systems get four record templates and other systems the rest. ERM resource and
		// license templates are added only when editoptions reports those as primary record types,
		// and each template defaults to "-1".
		if (ApplicationContext.Utils.systemIsSymposia())
		{
			addOption(defaultMap, OptionKey.NEW_COMMUNITY_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_COLLECTION_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_DIGITEM_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_MEMBER_TEMPLATE, "-1");
		}else{
			addOption(defaultMap, OptionKey.NEW_BIB_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_CHECKIN_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_ITEM_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_ORDER_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_AUTHORITY_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_PATRON_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_COURSE_TEMPLATE, "-1");
			
			if (editOpts.isPrimaryRec(RecordType.ERM, true))
			{
				addOption(defaultMap, OptionKey.NEW_RESOURCE_TEMPLATE, "-1");
			}
			
			if (editOpts.isPrimaryRec(RecordType.LICENSE, true))
			{
				addOption(defaultMap, OptionKey.NEW_LICENSE_TEMPLATE, "-1");
			}
			
			addOption(defaultMap, OptionKey.NEW_VENDOR_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_CONTACT_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_PROGRAM_TEMPLATE, "-1");
			addOption(defaultMap, OptionKey.NEW_SECTION_TEMPLATE, "-1");
		}
		
		// programName is compared with equals, so it must be non-null when the class is first
		// initialized. A null here throws during static initialization and leaves the class
		// unusable.
		String programName = AppContext.getAppContext().getProgramName();
		/* Attach-related defaults depend on the program */
		if (programName.equals("milser"))
		{
			addOption(defaultMap, OptionKey.ATTACH_CHECKIN, Boolean.valueOf(true));
		}
		else
		{
			addOption(defaultMap, OptionKey.ATTACH_CHECKIN, Boolean.valueOf(false));
		}
		
		// At most one of the three attach defaults is true: ATTACH_CHECKIN for milser, ATTACH_ITEM
		// for milcat, milill and milcirc, and ATTACH_ORDER for milacq. Any other program gets all
		// three false.
		if (programName.equals("milcat") || programName.equals("milill") || programName.equals("milcirc"))
		{
			addOption(defaultMap, OptionKey.ATTACH_ITEM, Boolean.valueOf(true));
		}
		else
		{
			addOption(defaultMap, OptionKey.ATTACH_ITEM, Boolean.valueOf(false));
		}
		
		if (programName.equals("milacq"))
		{
			addOption(defaultMap, OptionKey.ATTACH_ORDER, Boolean.valueOf(true));
		}
		else
		{
			addOption(defaultMap, OptionKey.ATTACH_ORDER, Boolean.valueOf(false));
		}
		
		addOption(defaultMap, OptionKey.ATTACH_VOLUME, Boolean.valueOf(false));
		
		/*
		 * For attaching to sections- in program registration this
		 *  is true by default
		 */
		if (programName.equals("milprog"))
		{
			addOption(defaultMap, OptionKey.PR_PROMPT_SECTION_REC, Boolean.valueOf(true));
		}
		else
		{
			addOption(defaultMap, OptionKey.PR_PROMPT_SECTION_REC, Boolean.valueOf(false));
		}
	
		/* Initial value is false */
		addOption(defaultMap, OptionKey.MULTI_ITEMS, Boolean.valueOf(false));
		
		/* Initial value is false */
		addOption(defaultMap, OptionKey.MULTI_ITEMS_NO_PRINT, Boolean.valueOf(false));
			
		/*
		 * Claim note options
		 */
		addOption(defaultMap, OptionKey.COPY_CLAIM_NOTE, Boolean.valueOf(true));

		// PULLPRINT_SORT_OPTION gets a default only for milser. For other programs getValue
		// returns null for it unless the user stored a value.
		if (programName.equals("milser"))
		{
			addOption(defaultMap, OptionKey.PULLPRINT_SORT_OPTION,"title");
		}
		
		addCreateCardOption(defaultMap);
		
		// DEFAULT_TO_CHECKIN_CARD_TAB defaults to true for every program except milerm.
		if (programName.equals("milerm"))
		{
			addOption(defaultMap, OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, Boolean.valueOf(false));
		}
		else
		{
			addOption(defaultMap, OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, Boolean.valueOf(true));
		}
		
		
		/* 
		 * Add taxation defaults
		 */
		addOption(defaultMap, OptionKey.USE_TAX_TYPE, "none");
		addOption(defaultMap, OptionKey.USE_TAX_RATE, "0");
		addOption(defaultMap, OptionKey.UPDATE_SINGLE_ORDER, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.ADD_SELECTOR_VARFIELD, Boolean.valueOf(true));
		
		
		addOption(defaultMap, OptionKey.NEW_APPROVE_ACQUIRE_BIB_TEMPLATE, "-1");
		addOption(defaultMap, OptionKey.NEW_APPROVE_ACQUIRE_ORDER_TEMPLATE, "-1");
		addOption(defaultMap, OptionKey.NEW_SELECTORS_PATRON_TEMPLATE, "-1");
		
		addOption(defaultMap, OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SUGGESTIONS_TODAYS_DATE_AS_ORDER_DATE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.SUGGESTIONS_TODAYS_DATE_AS_RECEIVED_DATE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.SUGGESTIONS_PRINT_PURCHASE_ORDERS, Boolean.valueOf(true));
				
		addOption(defaultMap, OptionKey.DISPLAY_FUND_ADJUST_WIDGET, Boolean.valueOf(true));
		
		/* Fiscal year close related */
		addOption(defaultMap, OptionKey.FISCAL_CLOSE_DO_MILSTAT, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FISCAL_CLOSE_DO_MANAGE, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FISCAL_CLOSE_DO_VENSTAT, Boolean.valueOf(true));	
		// The chunk-size default is FundActivityPanel.FUND_PAGE_SIZE stored as text.
		addOption(defaultMap, OptionKey.FUND_ACTIVITY_CHUNKSIZE, String.valueOf(FundActivityPanel.FUND_PAGE_SIZE));	
		
		
		/* Temporary Item / Multiple Item Templates */
		addOption(defaultMap, OptionKey.PREFERRED_TEMPMULTI ,"");
		addOption(defaultMap, OptionKey.DEFAULT_TEMPMULTI ,"");
		
		addOption(defaultMap, OptionKey.FLY_BIB_TEMPLATE, "-1");
		addOption(defaultMap, OptionKey.FLY_ITEM_TEMPLATE, "-1");
		addOption(defaultMap, OptionKey.FLY_PATRON_TEMPLATE, "-1");
		
		addOption(defaultMap, OptionKey.HEADRPT_HIDE_COLUMNS, "");
		addOption(defaultMap, OptionKey.MARC_TYPE, "-");
		
		addOption(defaultMap, OptionKey.CREATE_BUSYRFILE, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.GU_MAX_HITS, "5000");
		
		/* bib record templates */
		addOption(defaultMap, OptionKey.BIB_TEMPLATES, "");
		/* order record templates */
		addOption(defaultMap, OptionKey.ORDER_TEMPLATES, "");
		/* checkin record templates */
		addOption(defaultMap, OptionKey.CHECKIN_TEMPLATES, "");
		/* authority record templates */
		addOption(defaultMap, OptionKey.AUTHORITY_TEMPLATES, "");
		/* item record templates */
		addOption(defaultMap, OptionKey.ITEM_TEMPLATES, "");
		/* patron record templates */
		addOption(defaultMap, OptionKey.PATRON_TEMPLATES, "");
		/* course record templates */
		addOption(defaultMap, OptionKey.COURSE_TEMPLATES, "");
		// resources
		if (editOpts.isPrimaryRec(RecordType.ERM, true))
		{
			// Same isPrimaryRec tests as for the NEW_ template keys above, so resource and license
			// entries appear only together with those templates.
			addOption(defaultMap, OptionKey.RESOURCE_TEMPLATES, "");
		}
		
		// licenses
		if (editOpts.isPrimaryRec(RecordType.LICENSE, true))
		{
			addOption(defaultMap, OptionKey.LICENSE_TEMPLATES, "");
		}
		
		/* vendor record templates */
		addOption(defaultMap, OptionKey.VENDOR_TEMPLATES, "");
		/* contact record templates */
		addOption(defaultMap, OptionKey.CONTACT_TEMPLATES, "");
		/* program record templates */
		addOption(defaultMap, OptionKey.PROGRAM_TEMPLATES, "");
		/* section record templates */
		addOption(defaultMap, OptionKey.SECTION_TEMPLATES, "");
		/* last export file type selection */
		addOption(defaultMap, OptionKey.EXPORT_FILE_NAME, "");
		
		/*
		 * Catalog/cataloging import-related
		 */
		addOption(defaultMap, OptionKey.B2MTAB_FILE, "0");
		
		/*
		 * Search field defaults
		 */
		addOption(defaultMap, OptionKey.SEARCH_DEFAULT_SELECT_INDEX, "true");
		
		addOption(defaultMap, OptionKey.SEARCH_DEFAULT_BROWSE_TAB, Boolean.valueOf(true));
		/*
		 * FRBR defaults
		 */
		addOption(defaultMap, OptionKey.FRBR_SHOW_FRBR, Boolean.valueOf(true));
		addOption(defaultMap, OptionKey.FRBR_MAX_BIBS, "32000");
		addOption(defaultMap, OptionKey.FRBR_MAX_WORKS, "100");
		addOption(defaultMap, OptionKey.FRBR_MIN_MANIFEST, "1");
		addOption(defaultMap, OptionKey.BOOL_LOOKUP_CALL, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BOOL_LOOKUP_880, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BOOL_SEARCH_HOLDINGS, Boolean.valueOf(false));
		addOption(defaultMap, OptionKey.BOOL_DEFAULT_VIEW_TO_CLASSIC, Boolean.valueOf(true));

		/*
		 * Name of the character map file
		 */
		addOption(defaultMap, OptionKey.CHARACTER_MAP, "");
		addOption(defaultMap, OptionKey.WEB_OPTIONS_FILEINFO, "");
		/*
		 * Print templates related, only when print templates are available
		 */
		if (PrintTemplatesUtils.hasPrintTemplates())
		{
			// Each output type gets three keys: the use-spiffy-print flag, true only for
			// PR_ATTENDANCE; an empty templates list; and the prompt setting "PROMPT". Without
			// print templates none of these keys exist, and getValue returns null for them.
			OutputType[] array = OutputType.getAllOutputTypes();
			for (OutputType type:array)
			{
				addOption(defaultMap, OptionKeyUtil.getOutputTypeUseSpiffyPrintKey(type),
						type == OutputType.PR_ATTENDANCE ? "true" : "false");
				addOption(defaultMap, OptionKeyUtil.getOutputTypeTemplatesKey(type),"");
				addOption(defaultMap, OptionKeyUtil.getOutputTypePromptKey(type),
						"PROMPT");
			}
			
			// The ERM cost-per-use print template entries also exist only when print templates are
			// available.
			addOption(defaultMap, OptionKey.ERM_COST_PER_USE_USE_PT, "false");
			addOption(defaultMap, OptionKey.PT_ERM_COST_PER_USE_USE_TEMPLATES, "");
			addOption(defaultMap, OptionKey.PT_ERM_COST_PER_USE_USE_PROMPT, "-1");
		}
		
		// View preference keys are also split by system type. On Symposia the bib, ERM, authority,
		// course and program view keys are absent from the table.
		if (ApplicationContext.Utils.systemIsSymposia())
		{	
			addOption(defaultMap, OptionKey.COMMUNITY_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.COLLECTION_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.DIGITEM_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.MEMBER_PREF_RETRIEVAL_VIEW, "");
		}else{
			addOption(defaultMap, OptionKey.BIB_SHOW_ALL_IF_NO_CHILDREN, "");
			addOption(defaultMap, OptionKey.ERM_SHOW_ALL_IF_NO_CHILDREN, "");
			addOption(defaultMap, OptionKey.PROGRAM_SHOW_ALL_IF_NO_CHILDREN, "");
			
			addOption(defaultMap, OptionKey.BIB_PREF_SUMMARY_VIEW, "");
			addOption(defaultMap, OptionKey.ERM_PREF_SUMMARY_VIEW, "");
			
			addOption(defaultMap, OptionKey.BIB_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.ERM_PREF_RETRIEVAL_VIEW, "");

			addOption(defaultMap, OptionKey.AUTHORITY_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.COURSE_PREF_RETRIEVAL_VIEW, "");
			addOption(defaultMap, OptionKey.PROGRAM_PREF_RETRIEVAL_VIEW, "");
		}
		
		addDefaultMacros(defaultMap);
		return defaultMap;
	}

	/** Adds the ChangeListener to the listener list. */
	protected void addChangeListener(ChangeListener l) {
		// EventListenerList keeps each listener paired with its class and does not check for
		// duplicates, so a listener added twice is stored twice.
		m_ListenerList.add(ChangeListener.class, l);
	}

	/** Removes the ChangeListener from the listener list. */
	protected void removeChangeListener(ChangeListener l) {
		m_ListenerList.remove(ChangeListener.class, l);
	}

	/** Fires a ChangeEvent to all listeners. */
	protected void fireChange() {
		ChangeEvent c = new ChangeEvent(this);
		// The array alternates class and listener, so pairs are read from the end and the most
		// recently added listener is notified first. Entries of other classes are skipped, and one
		// ChangeEvent with this object as its source is shared by all listeners.
		Object[] listeners = m_ListenerList.getListenerList();
		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				ChangeListener cl = (ChangeListener)listeners[i+1];
				cl.stateChanged(c);
			}
		}
	}
	/**
	 * Describes one entry in the list returned by getColors: a display label and the OptionKey its
	 * color is stored under.
	 */
	public interface NamedColor
	{
		public String getLabel();
		public OptionKey getKey();
		
		/**
		 * The default color can be <code>null</code>.
		 * @return the default color
		 */
		public Color getDefaultColor();
	}
	
	/**
	 * Holds the same ten macro strings that addDefaultMacro and putDefaultMacros write inline.
	 * Changing the text in one place does not update the others.
	 */
	private static class DefaultMacros
	{
		public final static String F1_KEY = "%ALT+g%c";
		public final static String F2_KEY = "%ALT+g%q";
		public final static String F3_KEY = "%ALT+g%u";
		public final static String F4_KEY = "%ALT+g%r";
		public final static String F5_KEY = "%ALT+g%l";
		public final static String F6_KEY = "%ALT+g%d";
		public final static String F7_KEY = "%ALT+g%d%d";
		public final static String F9_KEY = "%ALT+g%d%c";
		public final static String SHIFT_F6_KEY = "%ALT+g%n";
		public final static String SHIFT_F8_KEY = "%ALT+g%d%f";
	}
	
	/**
	 * Implementation of the NamedColor interface
	 */
	public static class NamedColorImpl implements NamedColor
	{
		private String label;
		private OptionKey key;
		private Color defaultColor;
		
		/**
		 * Leaves the default color null, as for every entry built in getColors.
		 */
		public NamedColorImpl(String label, OptionKey key)
		{
			this(label, key, null);
		}
		
		/**
		 * Stores the three values as given, without null checks.
		 */
		public NamedColorImpl(String label, OptionKey key, Color defaultColor)
		{
			this.label = label;
			this.key = key;
			this.defaultColor = defaultColor;
		}
		
		@Override
		public String getLabel() { return this.label; }

		@Override
		public OptionKey getKey() { return this.key; }

		@Override
		public Color getDefaultColor() { return this.defaultColor; }
		
	}
}
