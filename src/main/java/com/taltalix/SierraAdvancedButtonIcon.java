/*
 * Draws a plus sign in the button text colour inside a 10 by 10 area at the given position, each
 * arm three pixels thick.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * 
 *  A plus-sign Icon for buttons
 */
public class SierraAdvancedButtonIcon implements Icon, Serializable {

	public void paintIcon(Component c, Graphics g, int x, int y) {
		

		JComponent component = (JComponent) c;				
		
		int iconWidth = 10;
		int iconHeight = 10;
		// Translating moves the origin to (x, y) so the lines use local coordinates; the final
		// translate restores the Graphics for the component. The vertical bars fall at x 4, 5 and
		// 6 across y 0 to 10, and the horizontal bars at y 4, 5 and 6.
		g.translate(x, y); 
		
		g.setColor(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
		g.drawLine(iconWidth/2-1, 0, iconWidth/2-1, iconHeight);
		g.drawLine(iconWidth/2, 0, iconWidth/2, iconHeight);
		g.drawLine(iconWidth/2+1, 0, iconWidth/2+1, iconHeight);
		
		g.drawLine(0, iconHeight/2-1, iconWidth, iconHeight/2-1);
		g.drawLine(0, iconHeight/2, iconWidth, iconHeight/2);
		g.drawLine(0, iconHeight/2+1, iconWidth, iconHeight/2+1);
		
		
		g.translate(-x, -y); 	
		
	}

	public int getIconWidth() {
		return 0;

	}

	public int getIconHeight() {
		return 20;
	}

}
