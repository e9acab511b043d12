package com.taltalix.print;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;

/**
 * The implementation of the Doc interface for server side printing.
 *
 * The ServerPrintDoc is used to hold data that will be printed on the Server Side.
 * Generally, the print system classes use a Doc to determine the type of data that
 * is being passed to the server ({@link #getDocFlavor()}), and then, depending on
 * the flavor that is returned, the document calls either {@link #getStreamForBytes()}
 * to pass an InputStream over to be used for Sending the data to a queue on the
 * server or the doc can get a Printable back through {@link #getPrintData()} If the
 * DocFlavor is {@link DocFlavor#SERVICE_FORMATTED}.PRINTABLE
 */

public class ServerPrintDoc implements Doc
{
    /**
     * Set lazily, once, under the class lock in getDefaultFlavor.
     */
    private static DocFlavor DEFAULT_FLAVOR;

    private ID documentID;

    //the DocFlavor for this doc
    private DocFlavor flavor;

    //the set of attributes that should be applied on this print
    private DocAttributeSet attributes;

    private Printable printable;

    private InputStream byteStream;

    static class ID
    {
        private String im_sID;

        String getID()
        {
            return im_sID;
        }

        void setID(String sID) 
        {
          im_sID = sID;
           
        }
         
        boolean exists()
        {
            // An ID exists only when it is non-null and non-empty.
            return im_sID != null && im_sID.length() > 0;
        }
        
    }

    /**
     * Default constructor, gets the default flavor from the EO.
     */
    public ServerPrintDoc()
    {
        flavor = getDefaultFlavor();
        attributes = new HashDocAttributeSet();
    }

    /**
     * Constructor for Spiffy object
     */
    public ServerPrintDoc(boolean spiffyprint)
    {
        flavor = getDefaultFlavor(spiffyprint);
        attributes = new HashDocAttributeSet();
    }

    /**
     * Constructor for determining DocFlavor
     * @param spiffyprint
     * @param format "PNG", "JPG", etc
     */
    public ServerPrintDoc(boolean spiffyprint, String format)
    {
        flavor = getDefaultFlavor(spiffyprint, format);
        attributes = new HashDocAttributeSet();
    }

    public static DocFlavor getDefaultFlavor()
    {
        return getDefaultFlavor(false);
    }

    /**
     * getDefaultFlavor
     * @param spiffyprint - use the spiffy print flavors
     * @return DocFlavor to use (defaults to text)
     */
    public static DocFlavor getDefaultFlavor(boolean spiffyprint)
    {
        return getDefaultFlavor(spiffyprint, null);
    }

    public synchronized static DocFlavor getDefaultFlavor(boolean spiffyprint, String format)
    {
        // The mode is read once. Later changes to "svr_print_mode" are not seen after the first
        // call.
        if( DEFAULT_FLAVOR == null )
        {
            String s = EOFactory.getEOString("svr_print_mode", "text");
            if( s != null && s.equals("graphic") )
            {
                DEFAULT_FLAVOR = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                // In graphic mode the binary encoding is set to UTF8, the same charset BytePainter
                // decodes with.
                milproto.setBinaryEncoding("UTF8");
            }
            else
            {
                DEFAULT_FLAVOR = DocFlavor.INPUT_STREAM.AUTOSENSE;
            }
        }
        // Spiffy flavors never return DEFAULT_FLAVOR, but the first call still initializes it
        // above.
        if( spiffyprint )
        {
            // an explicit format overrides the skin
            if (format != null && !format.isEmpty())
            {
                if (format.equalsIgnoreCase("PNG"))
                {
                    return DocFlavor.INPUT_STREAM.PNG;
                }
                else if( format.equalsIgnoreCase("JPG") )
                {
                    return DocFlavor.INPUT_STREAM.JPEG;
                }
            }
            // format was not passed in, go with skin then
            if (AppContext.isWebSkin())
            {
                return DocFlavor.INPUT_STREAM.PDF;
            }
            else
            {
                return DocFlavor.INPUT_STREAM.AUTOSENSE;
            }
        }
        return DEFAULT_FLAVOR;
    }

    public ID getDocumentID()
    {
        return documentID;
    }

    public boolean hasDocumentID()
    {
        return getDocumentID() != null && getDocumentID().exists();
    }

    public void setDocumentID(ID id)
    {
        documentID = id;
    }

    public boolean delete()
    {
        // A doc without an ID counts as deleted.
        if( !hasDocumentID() ) return true;

        milproto.Request req = new milproto.Request("server_print_image");
        req.put("command", "delete");
        req.put("id", getDocumentID().getID());

        Map response = milstdprotocol.sendRequest(req);

        String status = (String) response.get("status");
        boolean success = status != null && status.equals("ok");

        if( success )
        {
            // The ID object is cleared in place, so every holder of it sees hasDocumentID false
            // afterwards.
            getDocumentID().setID(null);
        }

        return success;
    }

    /**
     * Override if necessary. Fails if the documentID is not set.
     */
    protected InputStream createByteStream() throws IOException
    {
        if( !hasDocumentID() ) throw new IOException("ServerPrintDoc has no document id!");

        // The hex stream is used whatever the flavor, unless a subclass overrides this.
        return ServerByteStream.createByteStream(getDocumentID().getID());
    }

    /**
     * Returns the flavor in which this print job is to be
     * rendered.
     *
     * @return DocFlavor object describing the print data's flavor.
     *
     */
    public DocFlavor getDocFlavor()
    {
        return flavor;
    }

    /**
     * Returns the doc attributes specific to this doc object.
     *
     * @return Doc attributes specific to this Doc.
     */
    public DocAttributeSet getAttributes()
    {
        return attributes;
    }

    /**
     * Returns a print data representation corresponding to
     * this Doc object: a cached Printable for the PRINTABLE flavor,
     * the cached byte stream for InputStream flavors, otherwise null.
     *
     * @return print data representation corresponding
     *  to this doc object, or null.
     * @exception IOException if there is an underlying I/O problem
     *  getting the print data.
     */
    public Object getPrintData() throws IOException
    {
        Object data = null;
        synchronized (this)
        {
            if( printable != null ) data = printable;
            else if( flavor == DocFlavor.SERVICE_FORMATTED.PRINTABLE )
            {
                // BytePainter reads the whole cached stream while it is built. A later
                // getStreamForBytes returns that same, already read, stream.
                printable = new BytePainter(getStreamForBytes());
                data = printable;
            }
            else if( flavor.getRepresentationClassName().equalsIgnoreCase("java.io.InputStream") )
            {
                data = getStreamForBytes();
            }
            return data;
        }
    }

    /**
     * Character print data is not supported.
     *
     * @return always null.
     */
    public Reader getReaderForText()
    {
        return null;
    }

    /**
     * Returns an InputStream from which the print data representation
     * corresponding to this Doc object can be read. The stream is created
     * once and the same object is returned on later calls.
     *
     * @return InputStream from which the byte print data can be read.
     * @exception IOException if the document has no id.
     *
     */
    public InputStream getStreamForBytes() throws IOException
    {
        synchronized (this)
        {
            if( byteStream != null ) return byteStream;

            byteStream = createByteStream();
            return byteStream;
        }
    }

    public ImagePainter getImagePainter()
    {
        try
        {
            // Shares the cached byte stream. Returns null if the doc has no ID.
            return new ImagePainter(getStreamForBytes());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    static class ImagePainter implements Printable
    {

        private BufferedImage buffer;

        private Integer pageCount = null;//the number of pages at a given printable width and height.

        public ImagePainter(InputStream in)
        {
            try
            {
                buffer = ImageIO.read(in);
            }
            catch (IOException e)
            {
                buffer = null;
            }
        }

        private void setPageCount(PageFormat pf)
        {
            if( (buffer == null) || (pf == null) || (pf.getHeight() == 0) )
            {
                // -1 makes every page index answer NO_SUCH_PAGE, including when ImageIO could not
                // read the image.
                pageCount = -1;
            }
            else
            {
                // An image 2000 pixels high on an imageable height of 792 gives ceil(2.53) = 3 pages.
                pageCount = (int) Math.ceil(buffer.getHeight() / pf.getImageableHeight());
            }
        }

        public int print(Graphics g, PageFormat pf, int page)
                throws PrinterException
        {
            // The page count is computed once, from the PageFormat of the first print call.
            if (pageCount == null) setPageCount(pf);

            if (page >= pageCount) return Printable.NO_SUCH_PAGE;
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pf.getImageableX(), pf.getImageableY());

            // copy this page's slice of the image into its own buffer
            int top = (int) ((long) page * buffer.getHeight() / pageCount);
            int sliceHeight = (int) ((long) (page + 1) * buffer.getHeight() / pageCount) - top;
            BufferedImage tmp = new BufferedImage(buffer.getWidth(), sliceHeight, BufferedImage.TYPE_INT_RGB);

            // Page 2 of a 2000 row image on 3 pages starts at row 2 * 2000 / 3 = 1333.
            Graphics2D tg = tmp.createGraphics();
            tg.drawImage(buffer, 0, -top, null);
            tg.dispose();

            g.drawImage(tmp, 0, 0, null);

            return Printable.PAGE_EXISTS;

        }
    }


    private static class BytePainter implements Printable
    {
        private InputStream m_in;

        private Font m_font;

        /**
         * A list of pages, each a list of line strings.
         */
        private List m_pages;

        private BytePainter(InputStream in) throws IOException
        {
            m_in = in;

            m_font = new Font("Monospaced", Font.PLAIN, 12);

            m_pages = new Vector();

            createPages();
        }

        private void createPages() throws IOException
        {
            String line;

            List page = new Vector();
            // The first page exists even for an empty stream, so page 0 always prints.
            m_pages.add(page);

            // readLine strips CR, LF and CR LF endings.
            BufferedReader reader = new BufferedReader(new InputStreamReader(m_in, "UTF8"));
            while ((line = reader.readLine()) != null)
            {
                int index;
                // Each form feed in a line splits it and starts a new page.
                while (( index = line.indexOf(12) ) > -1)
                {//ascii char #12 is the form-feed control character.
                    //the remaining characters are added as a new page
                    page.add(line.substring(0, index));
                    line = line.substring(index + 1);

                    page = new Vector();
                    m_pages.add(page);
                }
                page.add(line);
            }
        }

        private List getPage(int pageIndex)
        {
            List page = null;
            if (( pageIndex >= 0 ) && ( pageIndex < m_pages.size() ))
            {
                page = (List) m_pages.get(pageIndex);
            }
            return page;
        }

        public int print(Graphics g, PageFormat format, int pageIndex)
        {
            List page = getPage(pageIndex);
            if (page == null)
            {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2 = (Graphics2D) g;
            g2.setFont(m_font);
            g2.setColor(Color.black);
            g2.translate(format.getImageableX(), format.getImageableY());
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            double pageWidth = format.getImageableWidth();
            double pageHeight = format.getImageableHeight();
            g2.setClip(0, 0, (int)pageWidth, (int)pageHeight);

            // Lines step down 12 units from a first baseline at 12. Lines below the imageable
            // height are clipped, not carried to another page.
            int y = 12;
            int cnt = page.size();
            for (int i = 0; i < cnt; i++)
            {
                g2.drawString((String) page.get(i), 0, y);
                y += 12;
            }

            return Printable.PAGE_EXISTS;
        }
    }
}
