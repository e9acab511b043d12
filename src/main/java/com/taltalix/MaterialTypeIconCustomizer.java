/*
 * Lets the user pick a material-type icon: the "Set Resource" button or a left double-click opens
 * a dialog holding a MaterialTypeIconPreview, and the icon the preview reports is stored along
 * with its filename. setPreviewer must be called before the dialog is first opened, because the
 * dialog reuses that one preview panel and this customizer listens to it. A confirmed choice goes
 * out to listeners as an "updateGenrecMaterialType" action, and "import" from the preview is
 * passed on under the same command; any other preview command just hides the dialog.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class MaterialTypeIconCustomizer extends iiipanel 
										implements ActionListener, MouseListener
{
	/**
	 * mouseClicked compares this with the event's whole modifier mask, so a left click made while
	 * a modifier key is held does not match.
	 */
	public static final int LEFT_MOUSE_CLICK = InputEvent.BUTTON1_MASK;
	/**
	 * The click count must equal this exactly, so a triple click does not open the dialog.
	 */
	public static final int DOUBLE_CLICK = 2;
	
	public static milstring m_String = milstring.getInstance();
	
	private JButton m_SetBtn;
	private iiidialog m_Dialog;
	private MaterialTypeIconPreview m_Previewer; 
	/**
	 * Each element must be a resource, because initializeTableModel casts every element to that
	 * type.
	 */
	private Vector m_CurrentResources;
	/**
	 * Option keys of m_CurrentResources, kept in the same order and rebuilt on each
	 * initializeTableModel call.
	 */
	private Vector m_ResourceIdList;
	/**
	 * Filename of the chosen icon, or null when none is chosen; it also sets the preview's first
	 * selection when the dialog is built.
	 */
	private String m_Value;
	private MaterialTypeIconImage m_MatieralIconImage;
	/**
	 * Scaled images keyed by the ImageIcon they were made from; customCellRenderer fills it.
	 */
	private Map m_ImageCache;

	private boolean m_bPacked   = false;
	private boolean m_bIsEnabled = true;
	private Color m_OldBackgroundColor = null;
	
	public MaterialTypeIconCustomizer(Vector currentSettings, String value)
	{
		m_CurrentResources = currentSettings;
		m_Value = value;
		m_ImageCache = new Hashtable();
	}

	/**
	 * Builds the button bar only once; m_bPacked makes later calls return at once, so controls are
	 * never added twice.
	 */
	public void pack()
	{ 
		if(m_bPacked)
			return;
			
		m_bPacked = true;
		
		initializeTableModel();

		m_SetBtn = computil.getJButton("Set Resource", 3.0d); 
		m_SetBtn.addActionListener(this);

		iiipanel btnPanel = new iiipanel(new FlowLayout());
		btnPanel.add(m_SetBtn);

		setLayout(new BorderLayout());
		add(btnPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * m_SetBtn is created in pack, so pack must run before this.
	 */
	public void setEnabled(boolean bEnable)
	{
		m_bIsEnabled = bEnable;
		m_SetBtn.setEnabled(bEnable);
	}
	
	public boolean isEnabled()
	{ return m_bIsEnabled; }
	
	/**
	 * Replaces the key list with one rebuilt from m_CurrentResources; an empty vector gives an
	 * empty list.
	 */
	private void initializeTableModel()
	{
		m_ResourceIdList = new Vector();
		Vector rows = new Vector();
		Vector row = null;
		resource r = null;
		for (Enumeration e = m_CurrentResources.elements(); 
			e.hasMoreElements(); )
		{
			r = (resource)e.nextElement();
			row = new Vector();
			row.addElement(r.getDescription());
			row.addElement(r.getFilename());
			row.addElement(r.getDisplay());
			rows.addElement(row);
			m_ResourceIdList.addElement(r.getOptionKey());
		}
	}
	
	public void setTableModel(Vector rowData)
	{
		m_CurrentResources = rowData;	
		initializeTableModel();
	}
	
	/**
	 * Also registers this customizer as the previewer's listener, so the preview's "select",
	 * "cancel" and "import" commands reach actionPerformed.
	 */
	public void setPreviewer(MaterialTypeIconPreview previewer)
	{
		m_Previewer = previewer;
		m_Previewer.addActionListener(this);
	}
	
	private void showResourceSelectionDialog()
	{
		// The dialog and the preview's first selection are set up only on the first call; later
		// openings keep whatever the preview last had selected.
		if(m_Dialog == null)
		{
			Frame f = getTopLevelFrame();
			m_Dialog = new iiidialog(f, m_String.getString("Select a Resource"), true);
			m_Previewer.startPanel();
			// With no value, reset selects the first row, the NONE placeholder; a filename that is
			// not registered looks up to null, and selecting null selects nothing.
			if(m_Value == null)
				m_Previewer.reset();
			else
			{
				m_Previewer.setSelectedItem(
					MaterialTypeIconImage.getMaterialIconByFilename(m_Value));
			}
		}
		
		m_Dialog.setIiipanel(m_Previewer);
		m_Dialog.pack();
		m_Dialog.setVisible(true);
	}
	
	/**
	 * Reads the preview's current selection; choosing the NONE row stores an icon whose name, and
	 * so the value, is "NONE".
	 */
	private void setMaterialIconForComponent()
	{
		MaterialTypeIconImage iconImage = m_Previewer.getMaterialIcon();
		setMaterialImage(iconImage);
		setValue(iconImage.getImageName());
		fireAction("updateGenrecMaterialType");
	}
	
	public void setMaterialImage(MaterialTypeIconImage iconImage)
	{ m_MatieralIconImage = iconImage; }
	
	public MaterialTypeIconImage getMaterialImage()
	{ return m_MatieralIconImage; }

	public String getValue()
	{ return m_Value; }
	
	public void setValue(String value)
	{ m_Value = value; }
	
	/**
	 * The button opens the dialog, while for events from the preview the command decides whether
	 * to apply the selection, forward an import or just hide the dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == m_SetBtn)
		{
			showResourceSelectionDialog();
		}
		else if(source == m_Previewer)
		{
			if(e.getActionCommand().equals("select"))
			{
				// The dialog is hidden first, so it is already gone when listeners handle the
				// update.
				m_Dialog.setVisible(false);
				setMaterialIconForComponent();
			}
			else if(e.getActionCommand().equals("import"))
			{
				fireAction(e.getActionCommand());
			}
			else
				m_Dialog.setVisible(false);
		}	
	}
	
	private void showMessage(String sDialogTitle, String sMessage)
	{
		milmsgbox mb = new milmsgbox(sDialogTitle);
		mb.addMessage(m_String.getString(sMessage));
		mb.showDialog(this);
	}
	
	/**
	 * Reports a change every time, whatever the state.
	 */
	public boolean isDataChanged()
	{ return true; }

	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * The listener list stores class/listener pairs, so the loop steps back two at a time from the
	 * end and notifies the most recently added listener first.
	 */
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
	
	public void mouseClicked(MouseEvent e)
	{
		if(!isEnabled())
			return;

		// Only a value exactly equal to the left-button mask counts; the switch has no other case.
		switch(e.getModifiers())
		{
			case LEFT_MOUSE_CLICK:
				if((e.getClickCount () == DOUBLE_CLICK) )
				{
					showResourceSelectionDialog();
				}
				break;
		}
	}
	
	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}
	
	/**
	 * Draws ImageIcon cells as 20 by 20 images with no text, and draws any other value with the
	 * default renderer.
	 */
	class customCellRenderer extends SierraDefaultTableCellRenderer
	{
		public customCellRenderer()
		{ super(); }
		
		public void setValue(Object value)
		{
			if(value instanceof ImageIcon)
			{
				ImageIcon icon = (ImageIcon)value;
				// The first time an icon is rendered it is scaled and cached; later renders reuse
				// the cached image.
				Image image = (Image)m_ImageCache.get(icon);
				if(image == null)
				{
					resourceutil util = resourceutil.getInstance();
					image = util.scaleImage(icon.getImage(), 20, 20);
					m_ImageCache.put(icon, image);
				}

				// Puts the scaled image into the cell's own icon, so the ImageIcon that was passed
				// in is changed as well.
				icon.setImage(image);	
				setIcon(icon);
				setText("");	
			}
			else
			{
				// Clears any icon left from an earlier cell, because the renderer component is
				// reused from cell to cell.
				setIcon(null);
				super.setValue(value);
			}
		}
	}
	
	public void prepareForGc()
	{}
}
