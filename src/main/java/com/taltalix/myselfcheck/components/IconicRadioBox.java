package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

/** the iconic radio button      
    This is not a table radio button which is used in table
*/
public class IconicRadioBox
	extends JRadioButton
	implements PreferenceRefreshable
{
	/**
	 * Static and overwritten by each row-height constructor, so the last one built sets the icon
	 * size for every later refresh.
	 */
	private static int ICON_WIDTH = 30;
	private static int ICON_HEIGHT = 30;
	
	private Color foregroundColor;
	private Color backgroundColor;
	
	/** constructor
	@param row_height   the checkbox row height
	*/
	public IconicRadioBox(int row_height, Preference formatter)
	{
		super(new DefaultFormatter(formatter).format());
		// The font is two thirds of the row height, with the integer division done first: row 40
		// gives 40/3*2 = 26.
		setFont(new Font(null, Font.BOLD, row_height / 3 * 2));
		ICON_WIDTH = row_height;
		ICON_HEIGHT = row_height;
		refresh();
	}
	
	/** constructor
	@param icon	the icon of check box button on disabled state
    	                this is useless as actual icon setup is done
    	                in the refresh() method.
	*/
	public IconicRadioBox(Icon icon)
	{
		// Icon sizes stay at whatever a previous row-height constructor set, or 30 if none has
		// run.
		super(icon);
		refresh();
	}
	
	/** refresh the check box button */
	public void refresh()
	{
		// Colors are reapplied on each refresh so preference changes take effect. The icons reuse
		// the table check box images.
		foregroundColor = Utils.getDefaultForeground();
		backgroundColor = Utils.getDefaultBackground();
		setForeground(foregroundColor);
		setBackground(backgroundColor);
		
		setupIcons();
	}
	
	/** setup the checked and clear icons */
	public void setupIcons()
	{
		Icon chkd = Preference.ICON_CHECKED_TABLE_BOX.getIconValue();
		Icon clrd = Preference.ICON_CLEAR_TABLE_BOX.getIconValue();
		
		chkd = resizeIcon(chkd);
		clrd = resizeIcon(clrd);

		if(chkd == null || clrd == null) {
			return;
		}

		setIcon(clrd);
		setDisabledIcon(clrd);
		setRolloverIcon(clrd);
		setPressedIcon(chkd);
		setDisabledSelectedIcon(chkd);
		setRolloverSelectedIcon(chkd);
		setSelectedIcon(chkd);
	}
	
	/** get the preferred size of table check box button */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		d.width = Math.max(d.width, 15);
		return d;
	}
	
	/** resize the icon to fit the check box button */
	private ImageIcon resizeIcon(Icon icon)
	{
		if(icon == null) {
			return null;
		}
		ImageIcon imageIcon = (ImageIcon) icon;
		Image img = imageIcon.getImage();

		Image newimg = img.getScaledInstance(ICON_WIDTH, 
		                                     ICON_HEIGHT,
		                                     java.awt.Image.SCALE_SMOOTH);
        
		return new ImageIcon(newimg); 	
	}	                       
}
