/*
 * Prints purchase orders with Java2D, three to a page, each at a fixed vertical offset of 0, 200
 * or 400 points below the printable origin. The print system calls print once per page. print
 * works out which orders belong on that page and moves the graphics origin to each order's slot.
 * paintPurchaseOrder then draws the same form fields twice, at x 32 and x 625, with a shipping
 * block between them at the slot origin. Every position is a hard-coded rectangle whose y is a
 * text baseline, and orders come from the Source given to the constructor.
 */
package com.taltalix.acq;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class PurchaseOrderPainter implements Printable {
	
	private static final boolean DEBUG = false;

	/**
	 * Built lazily by getFont and shared by every text run, plain and bold.
	 */
	private Font m_font;
	/**
	 * Supplies the order count and the orders by index; print queries it again on every page.
	 */
	private PurchaseOrderData.Source m_source;

	public PurchaseOrderPainter( PurchaseOrderData.Source source ) {

		m_source = source;
	}

	/**
	 * Appends a space after every character except the first, which widens the bold claim/cancel
	 * text; both callers pass only non-null, non-empty strings.
	 */
	private String doubleSpace( String s ) {

		StringBuffer buf = new StringBuffer();

		for( int i = 0; i < s.length(); i++ ) {

			buf.append( s.charAt( i ) );
			if( i > 0 ) {

				buf.append( ' ' );
			}
		}

		return( buf.toString() );
	}

	private Font getFont() {

		if( m_font == null ) {

			m_font = new Font( "Monospaced", Font.PLAIN, 12 );
		}

		return( m_font );
	}

	/**
	 * Returns NO_SUCH_PAGE once the page's first order index is past the end, which is how the
	 * print job learns the page count; with 7 orders, page 2 starts at index 6 and draws one
	 * order, and page 3 starts at 9 and ends the job.
	 */
	public int print( Graphics g, PageFormat format, int pageIndex ) {

		int poIndex = pageIndex * getPurchaseOrdersPerPage();

		if( poIndex >= getPurchaseOrderCount() ) {

			return( NO_SUCH_PAGE );
		}

		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(Color.black);

		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
			RenderingHints.VALUE_FRACTIONALMETRICS_ON );

		double imageableX = format.getImageableX();
		double imageableY = format.getImageableY();
		double imageableWidth = format.getImageableWidth();
		double imageableHeight = format.getImageableHeight();

		// Moves the origin to the printable area, so every later offset and the clip below are
		// measured from there.
		g2.translate( imageableX, imageableY );

		g2.setClip( 0, 0, (int) imageableWidth, (int) imageableHeight );

		for( int i = 0; i < getPurchaseOrdersPerPage(); i++ ) {

			Point pos = getPurchaseOrderPosition( i );

			// Slots past the three defined positions have no place on the page.
			if( pos == null ) {

				break;
			}

			poIndex = pageIndex * getPurchaseOrdersPerPage() + i;
			if( poIndex >= getPurchaseOrderCount() ) {

				break;
			}

			PurchaseOrderData po = getPurchaseOrder( poIndex );

			// Each order is translated in and back out, so the next slot's offset is again taken
			// from the printable origin instead of adding up.
			g2.translate( pos.getX(), pos.getY() );

			paintPurchaseOrder( g2, po );

			g2.translate( -pos.getX(), -pos.getY() );
		}

		return( PAGE_EXISTS );
	}

	private int getPurchaseOrderCount() {

		return( m_source.getPurchaseOrderCount() );
	}

	private PurchaseOrderData getPurchaseOrder( int i ) {

		return( m_source.getPurchaseOrder( i ) );
	}

	/**
	 * Must match the cases in getPurchaseOrderPosition; a larger value gives null positions and
	 * the loop stops early.
	 */
	private int getPurchaseOrdersPerPage() {

		return( 3 );
	}

	/**
	 * Maps a slot on the page to its top-left offset, 200 points apart; any other index returns
	 * null.
	 */
	private Point getPurchaseOrderPosition( int i ) {

		Point p = null;

		switch( i ) {

			case 0:

				p = new Point( 0, 0 );
				break;

			case 1:

				p = new Point( 0, 200 );
				break;

			case 2:

				p = new Point( 0, 400 );
				break;
		}

		return( p );
	}

	/**
	 * The form copy is drawn twice, shifted right by this and the right-hand offset; the ship
	 * block between them uses the order's own origin.
	 */
	private Point getFormLeftPosition() {

		return( new Point( 32, 0 ) );
	}

	private Point getFormRightPosition() {

		return( new Point( 625, 0 ) );
	}

	private int getLine1Baseline() {

		return( 14 );
	}

	private int getLine1Height() {

		return( 14 );
	}

	/**
	 * Rectangle y values in these locations are text baselines, not tops, because drawString
	 * passes r.y straight to TextLayout.draw.
	 */
	private Rectangle getPONumberFormLocation() {

		return( new Rectangle( 110, getLine1Baseline(), 96, getLine1Height() ) );
	}

	private Rectangle getDateLocation() {

		return( new Rectangle( 236, getLine1Baseline(), 124, getLine1Height() ) );
	}

	private Rectangle getBoxArea() {

		return( new Rectangle( 0, getLine1Baseline(), 360, 96 ) );
	}

	private int getLocationsHeight() {

		return( 12 );
	}

	/**
	 * Sits one locations-height below the bottom of the box, so the baseline is 14 + 96 + 12 =
	 * 122.
	 */
	private Rectangle getLocationsLocation() {

		Rectangle r = getBoxArea();

		return( new Rectangle( 15, r.y + r.height + getLocationsHeight(), 332, getLocationsHeight() ) );
	}

	private int getLine17Baseline() {

		return( 175 );
	}

	private int getLine17Height() {

		return( 12 );
	}

	/**
	 * The line-17 columns are chained left to right, each starting at the previous right edge:
	 * ISBN 0-100, list price 100-175, fund 175-217, vendor 217-261, RLoc 261-289, OCLC 289-360.
	 */
	private Rectangle getISBNLocation() {

		return( new Rectangle( 0, getLine17Baseline(), 100, getLine17Height() ) );
	}

	private Rectangle getListPriceLocation() {

		Rectangle r = getISBNLocation();

		return( new Rectangle( r.x + r.width, getLine17Baseline(), 75, getLine17Height() ) );
	}

	private Rectangle getFundLocation() {

		Rectangle r = getListPriceLocation();

		return( new Rectangle( r.x + r.width, getLine17Baseline(), 42, getLine17Height() ) );
	}

	private Rectangle getVendorLocation() {

		Rectangle r = getFundLocation();

		return( new Rectangle( r.x + r.width, getLine17Baseline(), 44, getLine17Height() ) );
	}

	private Rectangle getRLocLocation() {

		Rectangle r = getVendorLocation();

		return( new Rectangle( r.x + r.width, getLine17Baseline(), 28, getLine17Height() ) );
	}

	private Rectangle getOCLCLocation() {

		Rectangle r = getRLocLocation();

		return( new Rectangle( r.x + r.width, getLine17Baseline(), 71, getLine17Height() ) );
	}

	private Rectangle getPONumberShipLocation() {

		return( new Rectangle( 494, getLine1Baseline(), 130, getLine1Height() ) );
	}

	private Rectangle getRLocAddressArea() {

		return( new Rectangle( 412, 14, 210, 54 ) );
	}

	private Rectangle getBLocAddressArea() {

		return( new Rectangle( 392, 69, 222, 38 ) );
	}

	/**
	 * The baseline is 14 + 60 = 74, the same as slot 6 in the section box, where drawSections uses
	 * 96 / 9 = 10 points per slot. Each call returns a new rectangle.
	 */
	private Rectangle getClaimCancelArea() {

		Rectangle r = getBoxArea();

		return( new Rectangle( r.x, r.y + 60, r.width, 12 ) );
	}

	private Rectangle getVendorAddressArea() {

		return( new Rectangle( 412, 108, 210, 54 ) );
	}

	/**
	 * The ship block is painted after the left copy's translation is undone, so its rectangles are
	 * measured from the order's slot origin.
	 */
	private void paintPurchaseOrder( Graphics2D g, PurchaseOrderData po ) {

		Point pos = getFormLeftPosition();
		g.translate( pos.getX(), pos.getY() );
		paintForm( g, po );
		g.translate( -pos.getX(), -pos.getY() );
		paintShip( g, po );

		pos = getFormRightPosition();
		g.translate( pos.getX(), pos.getY() );
		paintForm( g, po );
		g.translate( -pos.getX(), -pos.getY() );
	}

	private void paintForm( Graphics2D g, PurchaseOrderData po ) {

		Rectangle r;

		r = getPONumberFormLocation();
		drawString( po.getPONumber(), g, r );

		r = getDateLocation();
		drawString( po.getDate(), g, r );

		r = getBoxArea();
		drawSections( po, g, r );

		// Claim/cancel text is printed only when the order asks for it and the text is non-empty;
		// paintShip repeats the same check for its copy.
		if( po.isPrintClaimCancel() ) {

			String s = po.getClaimCancel();
			if( s != null && s.length() > 0 ) {

				r = getClaimCancelArea();
				drawBoldString( doubleSpace( s ), g, r );
			}
		}

		r = getLocationsLocation();
		drawString( po.getLocations(), g, r );

		r = getISBNLocation();
		drawString( po.getISBN(), g, r );

		r = getListPriceLocation();
		drawString( po.getListPrice(), g, r );

		r = getFundLocation();
		drawString( po.getFund(), g, r );

		r = getVendorLocation();
		drawString( po.getVendor(), g, r );

		r = getRLocLocation();
		drawString( po.getRLoc(), g, r );

		r = getOCLCLocation();
		drawString( po.getOCLC(), g, r );
	}

	private void paintShip( Graphics2D g, PurchaseOrderData po ) {

		Rectangle r;

		r = getPONumberShipLocation();
		drawString( po.getPONumber(), g, r );

		r = getRLocAddressArea();
		drawAddress( po.getRLocAddress(), g, r, false );

		if( po.isPrintClaimCancel() ) {

			String s = po.getClaimCancel();
			if( s != null && s.length() > 0 ) {

				// getClaimCancelArea returns a fresh rectangle, so moving it to the ship column
				// here does not shift the form copies.
				r = getClaimCancelArea();
				r.x = 392;
				r.width = 222;
				drawBoldString( doubleSpace( s ), g, r );
			}
		}

		r = getBLocAddressArea();
		drawAddress( po.getBLocAddress(), g, r, false );

		r = getVendorAddressArea();
		drawAddress( po.getVendorAddress(), g, r, true );
	}

	/**
	 * Null or empty text gives null, which the draw methods take as nothing to draw.
	 */
	private AttributedCharacterIterator getIterator( String s ) {

		if( s == null || s.length() == 0 ) {

			return( null );
		}

		AttributedString as = new AttributedString( s );
		as.addAttribute( TextAttribute.FONT, getFont() );

		return( as.getIterator() );
	}
	
	/**
	 * Uses the same font family and size as getFont, only bold; both callers check for empty text
	 * before reaching it.
	 */
	private AttributedCharacterIterator getIteratorForBold( String s ) {
		AttributedString as = new AttributedString(s);
		Font f = new Font(getFont().getName(), Font.BOLD, getFont().getSize());
		as.addAttribute(TextAttribute.FONT, f);
		return(as.getIterator());
	}
	
	private void drawString( String s, Graphics2D g, Rectangle r ) {

		AttributedCharacterIterator aci = getIterator( s );
		drawString( aci, g, r );
	}
	
	private void drawBoldString( String s, Graphics2D g, Rectangle r ) {
		AttributedCharacterIterator aci = getIteratorForBold(s);
		drawString(aci, g, r);
	}

	/**
	 * Draws only the first line the measurer produces at the rectangle's width, and the rest of
	 * the text is dropped; a null iterator draws nothing.
	 */
	private void drawString( AttributedCharacterIterator aci, Graphics2D g, Rectangle r ) {

		if( aci == null ) {

			return;
		}

		FontRenderContext frc = g.getFontRenderContext();
		LineBreakMeasurer lbm = new LineBreakMeasurer( aci, frc );
		TextLayout layout = lbm.nextLayout( r.width );

		if( layout != null ) {

			layout.draw( g, r.x, r.y );
		}
	}

	/**
	 * Draws one line per array entry, each cut to one line of the rectangle's width; entries past
	 * the line limit are ignored.
	 */
	private void drawAddress( String[] address, Graphics2D g, Rectangle r, boolean isVendorAddr ) {

		if( address == null ) {

			return;
		}

		FontRenderContext frc = g.getFontRenderContext();

		/* The vendor's address allows for 1 more line to be printed
		*  than the other addresses.
		*/
		int linesPerAddress = 4;
		if (isVendorAddr)
			linesPerAddress = 5;

		float baseline = r.y;
		// The integer division happens before the float conversion: 54 / 4 gives 13 for the RLoc
		// block, 38 / 4 gives 9, and the vendor's 54 / 5 gives 10.
		float lineHeight = r.height / linesPerAddress;

		int cnt = Math.min( address.length, linesPerAddress );

		for( int i = 0; i < cnt; i++ ) {

			// Advanced before the null check, so a null or empty entry still leaves a blank line;
			// the first baseline is r.y + lineHeight, giving 27, 40, 53 and 66 for the RLoc block.
			baseline += lineHeight;

			AttributedCharacterIterator aci = getIterator( address[ i ] );

			if( aci == null ) {

				continue;
			}

			LineBreakMeasurer lbm = new LineBreakMeasurer( aci, frc );
			TextLayout layout = lbm.nextLayout( r.width );

			if( layout != null ) {

				layout.draw( g, r.x, baseline );
			}
		}
	}

	/**
	 * Fills the box as nine line slots of 96 / 9 = 10 points, with slot n's baseline at r.y + n *
	 * 10. Section 1 takes up to six slots. Section 2 starts no earlier than slot 5 and runs to
	 * slot 9, and the texts after it start no earlier than slot 7.
	 */
	private void drawSections( PurchaseOrderData po, Graphics2D g, Rectangle r ) {

		FontRenderContext frc = g.getFontRenderContext();
		int totalLines = 9;
		int currentLine = 0;
		float lineHeight = r.height / totalLines;
		AttributedCharacterIterator aci;

		if( ( aci = getIterator( po.getSection1() ) ) != null ) {

			LineBreakMeasurer lbm = new LineBreakMeasurer( aci, frc );
			int limit = aci.getEndIndex();

			while( currentLine < 6 ) {

				// With requireNextWord true, the measurer returns null when the text is used up or
				// when the whole next word cannot fit the width, and either case ends the section.
				TextLayout layout = lbm.nextLayout( r.width, limit, true );

				if( layout == null ) {

					break;
				}

				currentLine++;

				float baseline = r.y;
				baseline += currentLine * lineHeight;

				layout.draw( g, r.x, baseline );
			}
		}

		if( ( aci = getIterator( po.getSection2() ) ) != null ) {

			LineBreakMeasurer lbm = new LineBreakMeasurer( aci, frc );
			int limit = aci.getEndIndex();
			// If section 1 used fewer than four slots, section 2 still begins at slot 5 and leaves
			// a gap; if it used five or six, section 2 follows straight after.
			currentLine = Math.max( currentLine, 4 );

			while( currentLine < 9 ) {

				TextLayout layout = lbm.nextLayout( r.width, limit, true );

				if( layout == null ) {

					break;
				}

				currentLine++;

				float baseline = r.y;
				baseline += currentLine * lineHeight;

				layout.draw( g, r.x, baseline );
			}
		}

		/* The vendor message, section 3 and the claim note share the
		*  remaining lines of the box, in that order.
		*/
		currentLine = paintSection3( po.getVendMesg(), currentLine, g, r );
		currentLine = paintSection3( po.getSection3(), currentLine, g, r );
		paintSection3( po.getClaimNote(), currentLine, g, r );
	}

	/**
	 * Starts at slot 7 or after the last used slot, whichever is later, and stops after slot 9. It
	 * returns the last slot used so the next text continues below; empty text returns currentLine
	 * unchanged.
	 */
	private int paintSection3( String s, int currentLine, Graphics2D g, Rectangle r ) {

		FontRenderContext frc = g.getFontRenderContext();
		int totalLines = 9;
		float lineHeight = r.height / totalLines;
		AttributedCharacterIterator aci;

		if( ( aci = getIterator( s ) ) != null ) {

			LineBreakMeasurer lbm = new LineBreakMeasurer( aci, frc );
			int limit = aci.getEndIndex();
			currentLine = Math.max( currentLine, 6 );

			while( currentLine < 9 ) {

				TextLayout layout = lbm.nextLayout( r.width, limit, true );

				if( layout == null ) {

					break;
				}

				currentLine++;

				float baseline = r.y;
				baseline += currentLine * lineHeight;

				layout.draw( g, r.x, baseline );
			}
		}

		return( currentLine );
	}

	/**
	 * Builds a sample source of three entries that all refer to the same order object, so one page
	 * prints it three times.
	 */
	public static PurchaseOrderData.Source createDebugSource() {

		PurchaseOrderData po = new PurchaseOrderData();

		po.setPONumber( "10002170" );
		po.setDate( "10-22-2004" );
		po.setSection1( "This is an extremely long section 1 which is so long in fact that" + 
		" it is very very long. Hopefully it is long enough to wrap." );
		po.setSection2( "This is the second section which is also very long." );
		po.setSection3( "This is the third section." );
		po.setLocations( "north; MAIL ORDER; ---; ---; ---;" );
		po.setISBN( "0767903382" );
		po.setListPrice( "$33.00" );
		po.setFund( "abk" );
		po.setVendor( "green" );
		po.setRLoc( "ACQ" );
		po.setOCLC( "?????" );
		po.setRLocAddress( new String[]{ "Acquisitions Department" } );
		po.setVendorAddress( new String[]{ "Greenhaven Press", "P.O. Box 289009", "San Diego, CA 92198-9009" } );

		final PurchaseOrderData[] list = new PurchaseOrderData[ 3 ];
		for( int i = 0; i < list.length; i++ ) {

			list[ i ] = po;
		}

		return( new PurchaseOrderData.Source() {

			public int getPurchaseOrderCount() {

				return( list.length );
			}

			public PurchaseOrderData getPurchaseOrder( int index ) {

				return( list[ index ] );
			}
		} );
	}
}
