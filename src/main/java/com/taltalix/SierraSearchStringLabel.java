/*
 * Draws a label's text in a fixed font and colour, ending it with an ellipsis when it is wider
 * than the label.
 */
package com.taltalix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class SierraSearchStringLabel extends JLabel {

	public SierraSearchStringLabel(String text) {
		super(text);
		setFont(SierraGUIUtils.STRING_LABEL_FONT);
		setForeground(SierraColor.STRING_LABEL_COLOR);
	}

	public void paintComponent(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		Rectangle rec = getBounds();

		String text = this.getText();

		FontRenderContext frc = new FontRenderContext(null, false, false);

		g2d.setFont(this.getFont());
		Rectangle2D r = this.getFont().getStringBounds(text, frc);
		boolean cutend = false;
		
		// Drops one trailing character at a time until the measured width fits within the label's
		// width.
		while(rec.getWidth() < r.getWidth()) {
			text = text.substring(0, text.length() - 1);
			r = this.getFont().getStringBounds(text, frc);
			cutend = true;
		}
		
		if (cutend) {
			// make room for the ellipsis; very narrow labels may leave fewer than 4 characters
			text = text.substring(0, Math.max(0, text.length() - 4));
			text += "...";
		}

	     g2d.setColor(this.getForeground());
		 // The baseline sits one font size down, and super.paintComponent is not called, so no
		 // background or icon is painted.
		 g2d.drawString(text, 0.0F, this.getFont().getSize());

	}
}
