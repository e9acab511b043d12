/*
 * Shows the selectable material-type icons in a list next to a card panel that previews the
 * selected icon, with Select and Cancel buttons below. Selecting a row builds that row's preview
 * card once, caches it by image name and then shows it. Button presses are fired again to this
 * panel's listeners as "select" or "cancel", and getMaterialIcon returns whichever row is selected
 * at that moment.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MaterialTypeIconPreview 	extends iiipanel 
										implements ListSelectionListener, ActionListener
{
	private JList m_List;
	private JButton m_SelectBtn;
	private JButton m_CancelBtn;
	private JPanel m_Preview;
	/**
	 * The last selected icon, or null once the selection is cleared.
	 */
	private MaterialTypeIconImage m_MaterialIcon;
	private DefaultListModel m_Resources;
	/**
	 * Preview cards keyed by image name, so each card is built only once.
	 */
	private Hashtable m_Cache;
	
	private boolean m_bIsPacked = false;
	private static milstring m_String = milstring.getInstance();
	
	public MaterialTypeIconPreview(List<MaterialTypeIconImage> icons)
	{
		m_Resources = new DefaultListModel();
		
		// Placeholder first row. It is not in the registered list, so it has no image and its
		// preview card stays empty.
		m_Resources.addElement(new MaterialTypeIconImage("NONE"){});
		
		if(icons!= null)
		{
			Iterator iter = icons.iterator();
			while(iter.hasNext())
				m_Resources.addElement(iter.next());
		}
		
		m_Cache = new Hashtable();

	}
	
	public void pack()
	{
		if(m_bIsPacked)
			return;
		
		m_bIsPacked = true;

		// m_List exists only after pack runs, and reset and setSelectedItem both depend on it.
		m_List = new JList(m_Resources);
		m_List.setVisibleRowCount(10);
		m_List.addListSelectionListener(this);
		
		JScrollPane sp = new JScrollPane(m_List);
		JPanel p = new JPanel(new GridLayout(1,1));
		p.add(new JLabel(m_String.getString("Select a Resource"), SwingConstants.CENTER));

		// The message card is added first, so CardLayout shows it until a row is selected.
		m_Preview = new JPanel(new CardLayout());
		m_Preview.add("messagepanel", p);
		m_Preview.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(sp, BorderLayout.WEST);
		p1.add(m_Preview, BorderLayout.CENTER);
		p1.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		m_SelectBtn = computil.getJButton("Select");
		m_SelectBtn.setActionCommand("select");
		m_SelectBtn.addActionListener(this);
		m_CancelBtn = computil.getJButton("Cancel");
		m_CancelBtn.setActionCommand("cancel");
		m_CancelBtn.addActionListener(this);
		
		iiipanel btnPanel = new iiipanel(new FlowLayout());
		btnPanel.add(m_SelectBtn);
		btnPanel.add(m_CancelBtn);
		
		setLayout(new BorderLayout());
		add(p1, BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	 * If the image cannot be loaded, the card is added empty. The image name is also the card's
	 * name within the CardLayout.
	 */
	public void addResourcePreviewPanel(MaterialTypeIconImage iconImage)
	{
		JPanel p = new JPanel(new BorderLayout());
		Image image = iconImage.getMaterialImage();
		if(image != null)
		{
			ImageIcon icon = new ImageIcon(image);
			p.add(new JLabel(icon));
		}

		m_Cache.put(iconImage.getImageName(), p);
		m_Preview.add(iconImage.getImageName(), p);
	}
	
	public MaterialTypeIconImage getMaterialIcon()
	{ return m_MaterialIcon; }
	
	/**
	 * Row 0 is the NONE placeholder.
	 */
	public void reset()
	{ m_List.setSelectedIndex(0); }
	
	/**
	 * Matches with equals, which here means the same instance, so it finds the constants returned
	 * by getMaterialIconByFilename; a null value clears the selection.
	 */
	public void setSelectedItem(MaterialTypeIconImage value)
	{ m_List.setSelectedValue(value, true); }
	
	public void addActionListener(ActionListener listener)
	{ listenerList.add(ActionListener.class, listener); }

	public void removeActionListener(ActionListener listener)
	{ listenerList.remove(ActionListener.class, listener); }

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
	
	public void prepareForGc()
	{}
	
	/**
	 * Runs on every selection change; if the selection is cleared, m_MaterialIcon becomes null and
	 * the shown card stays as it was.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		m_MaterialIcon = (MaterialTypeIconImage)m_List.getSelectedValue();

		if(m_MaterialIcon == null)
			return;
		
		JPanel p = (JPanel)m_Cache.get(m_MaterialIcon.getImageName());
		if(p == null)
			addResourcePreviewPanel(m_MaterialIcon);

		CardLayout layout = (CardLayout)m_Preview.getLayout();
		layout.show(m_Preview, m_MaterialIcon.getImageName());
	}
	
	/**
	 * Both buttons arrive here and are fired again with this panel as the source, which is how the
	 * customizer tells them apart from its own button.
	 */
	public void actionPerformed(ActionEvent e)
	{ fireAction(e.getActionCommand()); }
}
