/*
 * Prints a list of text lines as stacked labels and keeps each label whole on one page. init sets
 * the font and the page-number option, then layoutPanel adds one label per entry and packs the
 * panel into a hidden frame so the labels get real sizes. On the first print call, getPageInfo
 * fits the panel to the imageable width, swaps in PageLayout so that no label straddles a page
 * boundary, and counts the pages. Each page is then printed by shifting and clipping the panel's
 * paint to that page's band. clear resets the cached page count so the next print recounts.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * This class performs basic printing of a list of lines, one label per line,
 * moving a line that does not fit on a page to the next page.
 */
public class milprintpanel extends iiipanel implements Printable
{
	/**
	 * Label for one printed line, drawn black on white.
	 */
	class FontLabel extends JLabel
	{
		public FontLabel(String string)
		{
			super(string);
			setForeground(Color.black);
			setBackground(Color.white);
			// The panel's font is read when the label is built, so init must run before
			// layoutPanel for the labels to use the chosen font.
			setFont(milprintpanel.this.getFont());
		}
	}
	
	private iiiframe m_DummyFrame = null;
	
	private double m_dPanelHeight;		//Total height of the panel
	private double m_dPanelHeightOnFullPage;	// Panel height available on a full page
	/**
	 * Page count, computed on the first print call and then cached; -1 means not yet counted, and
	 * clear restores it.
	 */
	private int    m_nTotalPages = -1;
	private int	   m_nFontHeight;
	private boolean m_bPrintPageNum = false;
	
	public milprintpanel()
	{
		setLayout(new stacklayout(0));
		 
		setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		setForeground(Color.black);
		setBackground(Color.white);
		
		setDoubleBuffered(false);
	}
	
	public void clear()
	{
		removeAll();
		m_nTotalPages = -1;
	}
	
	public void init(Font font, boolean bPageNum)
	{
		clear();

		setFont(font);
		m_bPrintPageNum = bPageNum;
	 }
	
   	public void layoutPanel(List prt)
	{
		// A null list leaves the panel unchanged.
		if (prt == null)
			return;
		
		for (int i = 0; i < prt.size(); i++)
    		add(new FontLabel(prt.get(i).toString()));

		setVisible(true);

		if (m_DummyFrame == null)
			m_DummyFrame = new iiiframe("Print Preview");

		// Packing the hidden frame lays out the panel and its labels, giving them the sizes and
		// font metrics that getPageInfo later reads through getPreferredSize.
		m_DummyFrame.getContentPane().add(this);
		m_DummyFrame.pack();
	}

	public int print( Graphics graphics, PageFormat pageFormat, int pageIndex )
	{
		Graphics2D g2d = (Graphics2D)graphics;
		
		// The page count is worked out once, on the first page request, because it needs the
		// printer's Graphics and PageFormat.
		if (m_nTotalPages < 0)
			m_nTotalPages = getPageInfo(graphics, pageFormat);

		g2d.setFont(getFont());
		g2d.setColor(Color.black);

		// A print job keeps asking for pages until NO_SUCH_PAGE is returned, so this ends the job
		// after the last counted page.
		if ( pageIndex >= m_nTotalPages )
			return Printable.NO_SUCH_PAGE;

		// Moves the origin to the corner of the printable area so printPanelPart can draw from
		// (0,0).
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		printPanelPart(g2d, pageFormat, pageIndex);

		return Printable.PAGE_EXISTS;
	}
	public int getPageInfo( Graphics graphics, PageFormat pageFormat)
	{
		int nTotalPages = 0;

		double w,h;
		w = pageFormat.getImageableWidth();
		h = pageFormat.getImageableHeight();

		Dimension d = this.getSize();
		Insets aInsets = getInsets();
		// The panel is narrowed to the imageable width so each label, which PageLayout stretches
		// to full width, fits across the page.
		d.width = (int)w - aInsets.left - aInsets.right;
		this.setSize(d);

		m_dPanelHeightOnFullPage = h;
		m_nFontHeight = graphics.getFontMetrics(getFont()).getHeight();

		if ( m_bPrintPageNum) 
		{
			// Two font heights are reserved at the foot of each page for the page number.
			m_dPanelHeightOnFullPage -= m_nFontHeight*2;	// leave room for page '# of #'. 
		}

		// PageLayout replaces the stack layout, so a label that would cross a page boundary moves
		// to the top of the next page and leaves a gap.
		PageLayout b = new PageLayout((int)m_dPanelHeightOnFullPage);
		setLayout(b);
		b.layoutContainer(this);
		
		m_dPanelHeight = getPreferredSize().height; 
		// Example: a panel 1000 high on 400-high pages gives 2 full pages; the remaining 200 is at
		// least one font height, so a third page is added. A remainder shorter than one font
		// height cannot hold a line and is dropped.
		nTotalPages = (int)(m_dPanelHeight / m_dPanelHeightOnFullPage);

		if ( (int)(m_dPanelHeight % m_dPanelHeightOnFullPage) >= (m_nFontHeight)) //add 1 page
			++nTotalPages;

		return nTotalPages;
	}
	
	public void printPanelPart(Graphics2D g2d, PageFormat pageFormat, int pageIndex )
	{
		double w,h;
		w = pageFormat.getImageableWidth();
		h = pageFormat.getImageableHeight();

		if (m_bPrintPageNum)
		{
			String sPage = "Page "+ (pageIndex+1) +" of "+ m_nTotalPages;
			// Drawn before the translate below, so it stays in page coordinates at the foot of the
			// page, inside the reserved room.
			g2d.drawString(sPage, (int)(w/2-35), (int)(h - m_nFontHeight ));
		}

		double m;
		m = m_dPanelHeightOnFullPage*pageIndex;
		// Shifts the panel up so this page's band starts at the top; with 400-high pages,
		// pageIndex 2 starts at panel y 800.
		g2d.translate(0, - m); 
		
		// The clip is one page high, or the rest of the panel on the last page; its y is in panel
		// coordinates because of the translate. Example: a panel 1000 high, 400-high pages and
		// pageIndex 2 give a 200-high clip at y 800.
		m = Math.min(m_dPanelHeightOnFullPage, m_dPanelHeight - m_dPanelHeightOnFullPage*pageIndex);
		g2d.setClip(0, (int)(m_dPanelHeightOnFullPage*pageIndex), (int)w, (int)( m   ));

		paint(g2d);
	}
	/**
	 * Lays components out top to bottom, each at its preferred height and the container's full
	 * width, and starts a new page band whenever the next component would overflow the current
	 * one.
	 */
	public static class PageLayout implements LayoutManager
	{
		private int im_nPageHeight;
		public PageLayout(int nPageHeight) 
		{
			im_nPageHeight = nPageHeight;
		}
		public void addLayoutComponent(String name, Component comp) {}

		public Dimension preferredLayoutSize(Container parent) 
		{
			int nMaxWidth = 0;
			int nTotalHeight = 0;
			int nTotalPageHeight = 0;
			Component comp;
			Dimension d;

			int nActiveRow = parent.getComponentCount();
			for (int i = 0; i < nActiveRow; i++)
			{
				comp = parent.getComponent(i);
				d = comp.getPreferredSize();

				if (nMaxWidth < d.width)
					nMaxWidth = d.width;

				// Mirrors the page breaks of layoutContainer so the preferred height counts the
				// blank space left at the end of each page. Example: with page height 100 and rows
				// 30 high, the fourth row would end at 120, so the 10 left over is added and the
				// row starts at 100.
				if ( (nTotalPageHeight+d.height)  > im_nPageHeight)
				{
					nTotalHeight += im_nPageHeight - nTotalPageHeight;
					nTotalPageHeight = 0;
				}

				nTotalPageHeight += d.height;
				nTotalHeight += d.height;
			}
		
			Insets insets = parent.getInsets();
			return new Dimension(insets.left + insets.right + nMaxWidth, insets.top + insets.bottom + nTotalHeight);
		}

		public Dimension minimumLayoutSize(Container parent) 
		{
			return preferredLayoutSize(parent);
		}

		public void removeLayoutComponent(Component comp) {}

		public void layoutContainer(Container parent) 
		{
			Insets insets = parent.getInsets();
			int top = insets.top;
			int x = insets.left;
			int width = parent.getWidth() - insets.left - insets.right;

			int nTotalPageHeight = 0;

			Component comp;
			Dimension d;

			int nActiveRow = parent.getComponentCount();
			for (int i = 0; i < nActiveRow; i++)
			{
				comp = parent.getComponent(i);
				d = comp.getPreferredSize();

				// Same break rule as preferredLayoutSize; top jumps to the next page boundary, so
				// both methods agree on where each component lands.
				if ((nTotalPageHeight+d.height) > im_nPageHeight)
				{
					top += im_nPageHeight - nTotalPageHeight;
					nTotalPageHeight = 0;
				}

				comp.setBounds(x, top, width, d.height);
				nTotalPageHeight += d.height;
				top += d.height;
			}
		}
	}
}
