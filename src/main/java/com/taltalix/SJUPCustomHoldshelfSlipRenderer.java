package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;

/**
 * HTML hold shelf slip that prints as a single page.
 */
public class SJUPCustomHoldshelfSlipRenderer extends JEditorPane implements Printable
{


    public SJUPCustomHoldshelfSlipRenderer(String patronRecnum, String barcode,
					   String pullDate, String patronName)
    {
        StringBuffer buf = new StringBuffer();
	// Normalizes the name: letters and digits are upper-cased, '-' and ',' are kept, and
	// everything else becomes a space. "o'Brien, Mary-Ann" becomes "O BRIEN, MARY-ANN".
	for (int i=0; i < patronName.length(); i++){
	    char ch = patronName.charAt(i);
	    // keep '-' and ',', upper-case letters and digits, blank out the rest
	    if (( ch == '-' ) || ( ch == ','))
		buf.append(ch);
	    else if (Character.isLetter(ch) || Character.isDigit(ch))
		buf.append( Character.toUpperCase(ch));
	    else
		buf.append(' ');
	}
	patronName=buf.toString();

	String surname="";
	String forename="";
	StringTokenizer tokens;
	// With a comma, the surname is "O BRIEN" and the forename "MARY-ANN". Without one, the first
	// word is the surname. Missing parts stay "".
	if (patronName.indexOf(',') >= 0) //use , if it's present
	   tokens=new StringTokenizer(patronName, ",");
	else {// otherwise split on spaces
	    tokens=new StringTokenizer(patronName, " ");
	}
	if (tokens.hasMoreTokens()){
	    surname= tokens.nextToken().trim();
	}
	if (tokens.hasMoreTokens()){
	    forename=tokens.nextToken().trim();
	}

	buf = new StringBuffer();
	buf.append ("<html>");
	buf.append("<body>");
	buf.append("<center>");
	buf.append("<font face=\"sans-serif\" style=\"font-size: 24pt\">");

	// print the patron id
	buf.append(patronRecnum);
	buf.append("<br>");
	// print the patron barcode
	buf.append(barcode);
	buf.append("<br>");
	buf.append("</font>");
	buf.append("</center>");

	buf.append("<p>");
	buf.append("<center>");
	buf.append("<font face=\"sans-serif\" style=\"font-size: 30pt\">");

        buf.append("<b>");
	buf.append(pullDate);
	buf.append("<p>");

	// The surname is printed one character per line, at most 10 characters, spaces included.
	for (int i=0; i< Math.min(surname.length(),10); i++) {
	    buf.append(surname.charAt(i));
	    buf.append("<br>");
	}

	// Only the first four forename characters are printed: "MARY-ANN" gives "MARY".
	if (forename.length()<4)
	    buf.append(forename);
	else
	    buf.append(forename.substring(0,4));
	buf.append("<br>");
        buf.append("</b>");
	buf.append("<p>");
	buf.append("</font>");
	buf.append("</center>");
	buf.append("_<br>");
	buf.append("</body>");
	buf.append("</html>");



	setContentType("text/html");
	setText(buf.toString());
	setEditable(false);
	setBackground(new Color(255,255,255));
    }

    /**
     * Print the slip on a single page.
     *
     * @param g
     * @param pf
     * @param pageIndex
     * @return PAGE_EXISTS for the first page, NO_SUCH_PAGE otherwise
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
    {
	// This program only prints a single (default) page.  If we're
	// entering this or a higher page, return NO_SUCH_PAGE (meaning
	// we're already done).
	if (pageIndex > 0) {
	    // Any page after the first ends the print job.
	    return (NO_SUCH_PAGE);

	    // we must figure out how much space we have to work with on the
	    // paper
	} else {

	    // size the pane to the imageable area
	    double pageWidth = pf.getImageableWidth();
	    double pageHeight = pf.getImageableHeight();
	    // Sizes the pane to the printable area before painting, so the HTML lays out to the page
	    // width.
	    setSize((int) pageWidth, (int) pageHeight);

	    // cast graphics into Graphics2D and translate first
	    Graphics2D g2d = (Graphics2D) g;
	    // Moves the origin to the page margin, so painting starts inside the printable area.
	    g2d.translate(pf.getImageableX(), pf.getImageableY());

	    // next, set color and font
	    g2d.setColor(Color.BLACK);
	    g2d.setFont(new Font("monospaced", Font.PLAIN, 12));

	    // now paint the component in printer context.
	    paint(g2d);

	    // return success!
	    return (PAGE_EXISTS);
	}
    }
}
