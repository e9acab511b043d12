package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/** The iconic check box button for table row */
public class IconicCheckBox
	extends JCheckBox
	implements PreferenceRefreshable
{
	/**
	 * Static, so every instance shares one icon size, and a constructor that changes it affects
	 * all boxes refreshed later.
	 */
	private static int ICON_WIDTH = Preference.getIconSize(35);
	private static int ICON_HEIGHT = Preference.getIconSize(32);

	/** constructor
	@param row_height   the checkbox row height
	*/
	public IconicCheckBox(int row_height)
	{
		// Only a row taller than the current icon height resizes the icons, keeping the 35:32
		// ratio. For example, row 60 gives height 60*9/15 = 36 and width 36*35/32 = 39.
		if(row_height > ICON_HEIGHT) {
			ICON_HEIGHT = row_height * 9 / 15;
			ICON_WIDTH = ICON_HEIGHT * 35 / 32;
		}
		refresh();
	}
	
	/** constructor
	@param icon		the icon of check box button on disabled state
    	                this is useless as actual icon setup is done
    	                in the refresh() method.
	*/ 
	public IconicCheckBox(Icon icon)
	{
		super(icon);
		refresh();
	}
	
	/** refresh the check box button */
	public void refresh()
	{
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

		// Unselected states show the clear icon, while the pressed state and every selected state
		// show the checked icon.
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
		d.width = 15;
		return d;
	}
	
	/** resize the icon to fit the check box button */
	private ImageIcon resizeIcon(Icon icon)
	{
		if(icon == null) {
			return null;
		}
		// The icon must be an ImageIcon or this cast throws.
		ImageIcon imageIcon = (ImageIcon) icon;
		Image img = imageIcon.getImage();

		Image newimg = img.getScaledInstance(ICON_WIDTH, 
		                                     ICON_HEIGHT,
		                                     java.awt.Image.SCALE_SMOOTH);
        
		return new ImageIcon(newimg); 	
	}
}
