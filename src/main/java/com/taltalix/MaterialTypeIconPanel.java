/*
 * Hosts a MaterialTypeIconCustomizer wired to a MaterialTypeIconPreview that lists every
 * registered icon, and relays the customizer's "updateGenrecMaterialType" actions to its own
 * listeners. The constructor empties the resource options and then builds both components; later
 * initialize calls only refresh the customizer's resource list. The enabled state and the chosen
 * value are both read from the customizer.
 */
package com.taltalix;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class MaterialTypeIconPanel extends iiipanel implements ActionListener
{
	public static milstring m_String = milstring.getInstance();
	
	/**
	 * Resource options handed to the customizer; initializeOptions replaces them with an empty
	 * vector.
	 */
	private Vector m_ResourceOptions = null;
	public MaterialTypeIconCustomizer m_Panel = null;
	private MaterialTypeIconPreview m_Previewer = null;
	private FileFilter m_Filter = null;
	
	private boolean m_bIsPacked = false;
	private ImageIcon m_Icon = null;
	
	/**
	 * The options must exist before initialize goes through them, which is why they are set up
	 * first.
	 */
	public MaterialTypeIconPanel(String value)
	{
		initializeOptions();
		initialize(value);
	}
	
	public void pack()
	{
		if(m_bIsPacked)
			return;
		
		m_bIsPacked = true;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createEmptyBorder());
		add(m_Panel);
	}
	
	public void setEnabled(boolean bEnabled)
	{ m_Panel.setEnabled(bEnabled); }
	
	public boolean isEnabled()
	{ return m_Panel.isEnabled(); }
	
	public String getValue()
	{ return m_Panel == null ? null : m_Panel.getValue(); }
	
	public ImageIcon getIcon()
	{ return m_Icon; }
	
	public void setIcon(ImageIcon icon) 
	{ m_Icon = icon; }
	
	/**
	 * Loads each option resource first. The value is used only when the customizer is first built;
	 * later calls keep the customizer's current value and only pass it the options.
	 */
	public void initialize(String value)
	{	
		resource r = null;
		for(Enumeration e = m_ResourceOptions.elements(); e.hasMoreElements(); )
		{
			r = (resource)e.nextElement();
			r.loadResource();
		}
	
		if(m_Panel == null)
		{
			m_Previewer = 
				new MaterialTypeIconPreview(MaterialTypeIconImage.getAllMaterialIcons());
			
			m_Panel = new MaterialTypeIconCustomizer(m_ResourceOptions, value);
			m_Panel.setPreviewer(m_Previewer);
			m_Panel.startPanel();
			m_Panel.addActionListener(this);
		}
		else
			m_Panel.setTableModel(m_ResourceOptions);
	}

	/**
	 * The options argument is not read. This empties the resource options and hands them to the
	 * existing customizer, whose chosen value stays unchanged.
	 */
	public void reset(loginOptions options)
	{
		initializeOptions();
		initialize(null);
	}

	public void initializeOptions()
	{ m_ResourceOptions = new Vector(); }
	
	public MaterialTypeIconCustomizer getCustomizer()
		{ return m_Panel; }

	/**
	 * Writes to the global UIManager defaults, so the translated labels apply to every file
	 * chooser created afterwards in the application.
	 */
	public void internationalizeChooserStrings()
	{
		UIManager.put("FileChooser.lookInLabelText",
					  m_String.getString("Look in"));
		UIManager.put("FileChooser.fileNameLabelText",
					  m_String.getString("File name"));
		UIManager.put("FileChooser.filesOfTypeLabelText",
					  m_String.getString("Files of type"));

		UIManager.put("FileChooser.upFolderToolTipText",
					  m_String.getString("Up One Level"));
		UIManager.put("FileChooser.homeFolderToolTipText",
					  m_String.getString("Home"));
		UIManager.put("FileChooser.newFolderToolTipText",
					  m_String.getString("Create New Folder"));
		UIManager.put("FileChooser.listViewButtonToolTipText",
					  m_String.getString("List"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText",
					  m_String.getString("Details"));

		UIManager.put("FileChooser.cancelButtonText",
					  m_String.getString("Cancel"));
		UIManager.put("FileChooser.cancelButtonToolTipText",
					  m_String.getString("Abort file chooser dialog"));
	}
	
	private boolean saveResource(String sFilename, byte[] bytes)
	{
		resourceutil util = resourceutil.getInstance();
		return util.saveImageResource(sFilename, bytes);
	}

	private void addResource(OptionKey key)
		{ addResource(key, null); }

	private void addResource(OptionKey key, String description)
	{
	}
	
	private resource getResource(String sFilename, String sDesc, OptionKey key)
	{ return new imageresource(sFilename, sDesc, key); }
	
	/**
	 * Wraps the single file type in an array and calls the array form.
	 */
	public iiifilefilter getFileFilter(String fileType)
	{
		String[] filetypes = {fileType};
		return getFileFilter(filetypes);
	}
	
	public iiifilefilter getFileFilter(String[] fileTypes)
	{ return new iiifilefilter(fileTypes); }
	
	/**
	 * Null or empty input leaves the previous filter in place.
	 */
	public void setFileFilter(String[] fileTypes)
	{
		if(fileTypes != null && fileTypes.length > 0)
			m_Filter = new iiifilefilter(fileTypes);
	}
	
	/**
	 * Only the update command is relayed; other commands from the customizer, such as "import",
	 * stop here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("updateGenrecMaterialType"))
			passAction(e);
	}
	
	private void fireAction(String sAction)
	{
		ActionEvent e = new ActionEvent(this,
										ActionEvent.ACTION_PERFORMED,
										sAction);
		Object[] listeners = listenerList.getListenerList();
		
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ActionListener.class)
			{
				ActionListener al = (ActionListener)listeners[i + 1];
				al.actionPerformed(e);
			}
		}
	}
	
	/**
	 * Resends the received event unchanged, so listeners see the customizer, not this panel, as
	 * its source; listeners run in reverse order of registration.
	 */
	private void passAction(ActionEvent e)
	{
		Object[] listeners = listenerList.getListenerList();
		
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ActionListener.class)
			{
				ActionListener al = (ActionListener)listeners[i + 1];
				al.actionPerformed(e);
			}
		}
	}

	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}
	
	public void prepareForGc()
	{}
}
