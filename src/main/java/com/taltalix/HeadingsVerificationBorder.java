/*
 * A Swing border that reserves a left margin and draws the VarField's headings verification text
 * into it. The margin is sized from the editor font, or from Label.font when that is unset.
 */
package com.taltalix;

import com.taltalix.text.RecordStyleContext;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class HeadingsVerificationBorder
	implements Border
{
	private VarField m_varField;
	/**
	 * Starting margin of 30 pixels on the left.
	 */
	private Insets m_insets = new Insets(0, 30, 0, 0);
	private Font m_font;
	
	public
	HeadingsVerificationBorder(VarField varField)
	{
		m_varField = varField;
	}
	
	
	public Insets
	getBorderInsets(Component c)
	{
		Font font;
		Options style = (Options)RecordStyleContext.getDefaultContext();
		
		font = style.getFont(OptionKey.EDITOR_FONT);
		
		// Falls back to the look-and-feel label font when no editor font is configured.
		if ( font == null )
			font = UIManager.getFont("Label.font");
		
		if ( !font.equals(m_font))
		{
			FontMetrics metrics =
				Toolkit.getDefaultToolkit().getFontMetrics(font);
			
			// Room for three underscores plus 10 pixels; if '_' is 7 pixels wide, the left inset
			// is 7*3+10 = 31.
			m_insets = new Insets(0, metrics.charWidth('_') * 3 + 10, 0, 0);
		}
		
		return m_insets;
	}
	
	
	public boolean
	isBorderOpaque()
	{
		return true;
	}
	
	
	public void
	paintBorder(Component c,
	            Graphics g,
	            int x,
	            int y,
	            int width,
	            int height)
	{
		String sText = m_varField.getHeadingsVerification();
		
		// A null text draws as an empty string instead of failing in drawString.
		if ( sText == null )
			sText = "";
		
		FontMetrics metrics = g.getFontMetrics(g.getFont());
		
		// The baseline is placed one ascent below y, so the glyph tops line up with the top of the
		// border area.
		g.drawString(sText, x, y + metrics.getAscent());
	}
}
