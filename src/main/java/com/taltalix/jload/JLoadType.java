package com.taltalix.jload;

import com.taltalix.OptionKey;

/**
 * The kinds of JLoad panels, with their prefix, authorization level,
 * border title and option keys.
 */
public class JLoadType {

    private String m_sPrefix;
    private int m_nAuthorizationLevel;
    private String m_sBorderTitle;
	private OptionKey m_FileSelection;
	private OptionKey m_FileDefault;

    /**
     * The constructor is private, so these two are the only instances. No equals is defined, so
     * compare them with ==.
     */
    public static final JLoadType DATA_EXCHANGE = new JLoadType("jload", 24, "Data Exchange",
            OptionKey.JLOAD_FILE_SELECTION, OptionKey.JLOAD_FILE_DEFAULT);

    public static final JLoadType WEB_MASTER = new JLoadType("webmaster", 560, "Web Master",
            OptionKey.WEBMASTER_FILE_SELECTION, OptionKey.WEBMASTER_FILE_DEFAULT);



    private JLoadType(String sPrefix, int nAuthorizationLevel, String sBorderTitle,
                      OptionKey fileSelection, OptionKey fileDefault)
    {
        m_sPrefix = sPrefix;
        m_nAuthorizationLevel = nAuthorizationLevel;
        m_sBorderTitle = sBorderTitle;
		m_FileSelection = fileSelection;
		m_FileDefault = fileDefault;
    }

    public String getPrefix()
    {
        return m_sPrefix;
    }

    public int getAuthorizationLevel()
    {
        return m_nAuthorizationLevel;
    }

    public String getBorderTitle()
    {
        return m_sBorderTitle;
    }

	/**
	 *Use getFileSelection and OptionKey and loginOptions to get a filename
	 */
	public OptionKey getFileSelection()
	{
		return m_FileSelection;
	}

	public OptionKey getFileDefault()
	{
		return m_FileDefault;
	}

	/**
	 * If set, this is the current 'dir name' that overrides the
	 * default dir name.  currently null in all cases.
	 */
	public String getOverrideDirName() {
		// Returns null for every type.
		return null;
	}
}
