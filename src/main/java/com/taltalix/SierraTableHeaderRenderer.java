/*
 * Renders one table header cell as a gradient-filled box with a border, the column title in bold,
 * and a sort-direction arrow. getTableCellRendererComponent runs first: it picks the arrow icon
 * from a BasicTableModel and cuts the title to fit the cell, then stores both on this one reused
 * label. paintComponent then draws from that stored text and icon. Its shape depends on the
 * first/last/centre flags set through the public setters. With those flags, the outer header cells
 * get a rounded top corner unless skin 2 or the web skin is active.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SierraTableHeaderRenderer extends SierraJLabel implements TableCellRenderer
{
	/**
	 * The gradient runs from backgroundColor near the top to backgroundDarkColor near the bottom,
	 * and borderColor outlines the cell.
	 */
	private Color backgroundColor = SierraColor.TABLE_HEADER_BACKGROUND;
	private Color backgroundDarkColor = SierraColor.TABLE_HEADER_BACKGROUND_D;	
	private Color borderColor = SierraColor.TABLE_CELL_BORDER;
	/**
	 * In paintComponent, bFirstCol rounds the top-left corner and bLastCol rounds the top-right
	 * corner, so the flags describe screen edges, not column order.
	 */
	private boolean bFirstCol = false;
	private boolean bLastCol = false;
	private boolean bCenterCol = false;
	public SierraTableHeaderRenderer()
	{
		super();
		setComponentOrientation(computil.getDefaultComponentOrientation());
		// Not opaque, because paintComponent fills its whole area itself.
		setOpaque(false);					
	}
	/**
	 * Clears both edge flags so the cell paints as a flat rectangle, which is the case for middle
	 * columns.
	 */
	public void setNeitherFirstNorLast()
	{
		bLastCol = false;
		bFirstCol = false;		
	}
	/**
	 * True sets this edge's flag and clears the other. False does not clear both: it sets the
	 * opposite edge's flag, so middle columns need setNeitherFirstNorLast. Under a right-to-left
	 * default orientation the flags swap, so the first column gets the rounded top-right corner.
	 */
	public void setFirstCol(boolean b)
	{
		if(computil.getDefaultComponentOrientation().isLeftToRight())
		{
			bFirstCol = b;
			bLastCol = (b)? false:true;
		}
		else 
		{
			bLastCol = b;			
			bFirstCol = (b)? false:true;
		}		
	}	
	/**
	 * Mirrors setFirstCol. Left-to-right maps true to the right edge, right-to-left maps it to the
	 * left edge, and false sets the other edge.
	 */
	public void setLastCol(boolean b)
	{
		if(computil.getDefaultComponentOrientation().isLeftToRight())
		{
			bLastCol = b;
			bFirstCol = (b)? false:true;
		}
		else 
		{
			bFirstCol = b;			
			bLastCol = (b)? false:true;
		}				
	}	
	public void setCenterCol(boolean b)
	{
		bCenterCol = b;
	}
	/**
	 * The same label is returned for every cell, so any icon set here stays for later calls. If
	 * the model is not a BasicTableModel, the previous icon is left untouched.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		BasicTableModel model;
		if (
			(table.getModel() instanceof BasicTableModel)
			)
		{
			model = (BasicTableModel)table.getModel();
			// The sorted column is reported in model indices, so the view index must be converted,
			// or a moved column would show the arrow on the wrong header.
			int modelIndex = table.convertColumnIndexToModel(column);
				if (model.getSortedColumn() == modelIndex
						&& model.getRowCount() > 0) {
					// Multi-page models take the direction from the last multipage sort flag
					// instead of isSortAscending.
					if (model.hasMultiPages()) {
						setIcon(model.isLastSortWasAscendingInMultipage() ? BasicTableModel.ascendIcon
								: BasicTableModel.descendIcon);
					} else {
						setIcon(model.isSortAscending() ? BasicTableModel.ascendIcon
								: BasicTableModel.descendIcon);
					}

				}
				else {
					setIcon(null);
				}
							
		}

		String text = (value == null) ? "" : value.toString();
		// Width comes from the table's cell rectangle including spacing, measured with the label's
		// current font.
		Rectangle cellRect = table.getCellRect(row,column,true);		
		FontMetrics fm = this.getFontMetrics(this.getFont());
		FontRenderContext frc = fm.getFontRenderContext();
		Rectangle2D textRect = this.getFont().getStringBounds(text, frc);		
		double widthMinusIcon;
		// The arrow's width is taken off the room for text; an icon of width 0 counts as no icon.
		if(getIcon()!=null && getIcon().getIconWidth()>0)
			widthMinusIcon = cellRect.getWidth() - getIcon().getIconWidth();
		else 
			widthMinusIcon = cellRect.getWidth();
			
		double difference = (textRect.getWidth() - widthMinusIcon);
		if(difference>0)
		{
			// Truncation keeps as many characters as fit in the available width, by average
			// character width, less 4 characters to leave room for "...".
			double averagePixelsPerChar = (textRect.getWidth()/text.length());
			// Example: 20 characters measuring 200 px give 10 px per character; a 120 px cell with
			// a 16 px icon leaves 104 px, so 10.4 - 4 = 6.4 and 6 characters plus "..." are kept.
			// A negative length is clamped to 0, leaving only "...".
			double truncateLen = (widthMinusIcon/averagePixelsPerChar) - (3+1);
			String truncatedText = text.substring(0,Math.max(0, (int)truncateLen));
			truncatedText+="...";
			setText(truncatedText);
		}
		else 
			setText(text);
		return this;
	}
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		int height = getHeight();
		int width = getWidth();
		boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();
		// The first fill with BACKGROUND_COLOR shows through the corners the rounded shape leaves
		// empty.
		g2d.setColor(SierraColor.BACKGROUND_COLOR);
		g2d.fillRect(0, 0, width, height);		
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		GradientPaint gradient;
		
		// Cyclic gradient from height/20 to height*19/20. For example, height 20 blends from y 1
		// to y 19 and repeats beyond.
		gradient = new GradientPaint(width/2, height/20, backgroundColor, width/2, (height * 19/20), backgroundDarkColor ,true);
	
		g2d.setPaint( gradient);
		// Flat box for middle columns, and for every column under skin 2 or the web skin. Only
		// top, bottom and right border lines are drawn; there is no left line.
		if( !(bFirstCol || bLastCol) || (SierraGUIUtils.getSkin() == 2) || AppContext.isWebSkin())
		{
			g2d.fillRect(0, 0, width, height);
			//borders 
			g2d.setColor(borderColor);
			g2d.drawLine(0, 0, width, 0);
			g2d.drawLine(0, height-1, width, height-1);
			g2d.drawLine(width-1, 0, width-1, height);
		}
		else //make outward bump
		{			
			// The arc size height/2 rounds all four corners. The two fills that follow square off
			// both bottom corners again.
			g2d.fillRoundRect(0,0,width,height,height/2,height/2);
			g2d.fillRect(0,height/2,height/2,height);
			g2d.fillRect(width-height/2,height/2,width,height);
			if(bFirstCol)
			{
				// Squaring the top-right corner leaves only the top-left rounded. The arc from 90
				// to 180 degrees outlines it, and the top and left lines start at height/4 where
				// the arc ends.
				g2d.fillRect(width-height/2,0,width,height/2);
				g2d.setColor(borderColor);
				g2d.drawArc(0, 0, height/2,height/2,90,90);
				g2d.drawLine(width-1, 0, width-1, height);
				g2d.drawLine(height/4, 0, width, 0);
				g2d.drawLine(0, height-1, width, height-1);
				g2d.drawLine(0, height/4, 0, height);				
			}
			if(bLastCol)
			{
				// Mirror case: the top-left is squared, and the arc from 0 to 90 degrees outlines
				// the rounded top-right.
				g2d.fillRect(0,0,height/2,height/2);
				g2d.setColor(borderColor);
				g2d.drawArc(width-height/2, 0, height/2,height/2,0,90);
				g2d.drawLine(width-1, height/4, width-1, height);
				g2d.drawLine(0, 0, width-height/4, 0);
				g2d.drawLine(0, height-1, width, height-1);								
			}
		}


		  FontRenderContext frc = new FontRenderContext(null, false, false);
		  Font font = new Font(getFont().getFontName(),Font.BOLD,getFont().getSize());
		  g2d.setFont(font);
		  // r measures the title; r2 measures one "A", whose width serves as the side margin.
		  Rectangle2D r = getFont().getStringBounds(getText(), frc);		  
		  Rectangle2D r2 = getFont().getStringBounds("A", frc);		  		  
		  float xMargin = 0;
		  if(bCenterCol)
		  {
			  // Example: a 100 px cell and 60 px text give a 20 px margin on each side.
			  xMargin = (float)(getWidth() - r.getWidth())/2;
		  }
		  else 
		  {
			// Left-to-right example: width 100, text 60, "A" 8 gives min(8, 20) = 8 px from the
			// left. Right-to-left gives max(8, 100-60-8) = 32, so the text ends 8 px from the
			// right edge; if it cannot fit, the margin becomes half the width.
			if(isLTR)
			{
				// Left margin: at most one character width, zero if the text is wider than the column
				xMargin = Math.min((float)r2.getWidth(), getWidth()>r.getWidth()? (float)( (getWidth()-r.getWidth())/2) : 0);
			}
			else 
			{
				// Right-aligned text, keeping at least one character width from the right edge
				xMargin = Math.max((float)r2.getWidth(), getWidth()>(r.getWidth()+r2.getWidth())? (float)((getWidth()-r.getWidth()-r2.getWidth())) : (getWidth()/2));
			}
		  }
		  // Example: height 24 and text height 15 give (9)*3/5 = 5.4 px, and the baseline sits at
		  // the font size plus that.
		  float yMargin = (float)(getHeight() - r.getHeight())*3/5; //Vertically center text in title
		  g2d.setColor(SierraColor.TABLE_HEADER_TEXT_COLOR);		  
		  g2d.drawString(getText(),xMargin, getFont().getSize()+yMargin);
		  if(getIcon()!=null)
		  {
			  // The arrow sits 3 px after the end of the text and 2 px below the top margin.
			  int iconX = (int)(xMargin + r.getWidth() + 3d);
			  getIcon().paintIcon(this, g2d, iconX,  (int)yMargin+2);
		  }
	}
}
