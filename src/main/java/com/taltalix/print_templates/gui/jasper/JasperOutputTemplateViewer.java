/*
 * Displays one page of the currently selected queued print job as an image and overlays clickable
 * regions for its hyperlinks. The job's rendered output is treated as a JasperPrint, turned into
 * an image by JasperPrintManager at the zoom percentage, and placed in a scrollable panel whose
 * layout is disabled. When hyperlinks are shown, setupHyperlinks adds one transparent
 * HyperlinkPanel per linked element, positioned with the same zoom, and a click is handed to
 * fireHyperlinksInfo. render does nothing until init has created viewPanel, so init must run
 * first.
 */
package com.taltalix.print_templates.gui.jasper;

import com.taltalix.print_templates.gui.OutputTemplateHyperlinkInfo;
import com.taltalix.print_templates.gui.OutputTemplateViewer;
import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

 /**
 * JasperOutputTemplateViewer is a Jasper implementation of an
 * OutputTemplateViewer.
 *
 */


public class JasperOutputTemplateViewer extends OutputTemplateViewer {


    /**
     * Holds the page image and the hyperlink overlays; it is null until init runs.
     */
    private ImagePanel viewPanel;

    private JasperOutputTemplateViewer(QueuedPrintJob printJob) {
        super( printJob, true);
        init();
    }

    private JasperOutputTemplateViewer(QueuedPrintJob printJob,
        boolean showHyperlinks) {

        super( printJob, showHyperlinks);
        init();
    }

    private JasperOutputTemplateViewer() {

        init();
    }

    /**
     * Builds the image panel, wraps it in a scroll pane with scrollbars as needed, adds it at the
     * center, and draws the first view.
     */
    private void init() {

        this.viewPanel = new ImagePanel();
        final JScrollPane sp = new JScrollPane(viewPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.add( sp, BorderLayout.CENTER);

        // Called only after viewPanel is assigned, since render returns at once while viewPanel is
        // null.
        render();
    }


    /**
     * Counts pages of the current job's rendered JasperPrint; an empty queue gives 0 instead of
     * looking up an index.
     */
    public int getNumberOfPages() {

        int len = getQueuedPrintJobCount();
        if (len == 0) {
            return 0;
        }
        int index = getCurrentQueuedPrintJobIndex();
        QueuedPrintJob queuedPrintJob = getQueuedPrintJob(index);
        JasperPrint jasperPrint = (JasperPrint)queuedPrintJob.getRenderedPrintJob();
        return jasperPrint.getPages().size();

    }

    /**
     * Returns null rather than a name when the queue is empty.
     */
    public String getDocumentName() {

        int len = getQueuedPrintJobCount();
        if (len == 0) {
            return null;
        }
        int index = getCurrentQueuedPrintJobIndex();
        QueuedPrintJob queuedPrintJob = getQueuedPrintJob(index);
        JasperPrint jasperPrint = (JasperPrint)queuedPrintJob.getRenderedPrintJob();
        return jasperPrint.getName();

    }

    protected void render() {

        // Kept so the cursor is restored both after a normal render and after a JRException.
        Cursor oldCursor = getCursor();

        try {

            if (viewPanel == null) {
                return;
            }

            // Drops the previous page's hyperlink overlays; the image itself is only replaced by
            // setImage below.
            viewPanel.removeAll();

            if (getQueuedPrintJobCount() == 0) {

                return;
            }

            int index = getCurrentQueuedPrintJobIndex();
            if (index < 0) {

                return;
            }


            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            QueuedPrintJob queuedPrintJob = getQueuedPrintJob(index);
            JasperPrint jasperPrint = (JasperPrint)queuedPrintJob.getRenderedPrintJob();

            jasperPrint.getPageWidth();
            jasperPrint.getPageHeight();
            

            // The zoom percentage becomes a scale factor, e.g. 150 gives 1.5f; getCurrentPage() is
            // the page index into the JasperPrint.
            Image image = JasperPrintManager.printPageToImage(jasperPrint,
                getCurrentPage(), (float)getZoomSetting()/100f);

            viewPanel.setImage(image);

            // Overlays are added after the image so both use the same zoom and page.
            if (isShowingHyperlinks()) {
                setupHyperlinks();
            }

            setCursor( oldCursor);


        }
        catch (JRException e) {
            setCursor( oldCursor);
            e.printStackTrace();
        }
    }

    /**
     * Walks the current page's elements, skipping any that are not JRPrintHyperlink or whose
     * hyperlink type is NONE, and adds one overlay for each of the rest.
     */
    private void setupHyperlinks() {
        if (getQueuedPrintJobCount() == 0) {
            return;
        }

        int index = getCurrentQueuedPrintJobIndex();
        QueuedPrintJob queuedPrintJob = getQueuedPrintJob(index);
        JasperPrint jasperPrint = (JasperPrint)queuedPrintJob.getRenderedPrintJob();
        List pages = jasperPrint.getPages();
        // getCurrentPage() is used directly as a zero-based index into the page list.
        JRPrintPage page = (JRPrintPage)pages.get( getCurrentPage());
        List elements = page.getElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            JRPrintElement printElement = (JRPrintElement)it.next();
            if (!(printElement instanceof JRPrintHyperlink)) {
                continue;
            }
            JRPrintHyperlink hyperlink = (JRPrintHyperlink)printElement;
            if (hyperlink.getHyperlinkTypeValue() == HyperlinkTypeEnum.NONE) {
                continue;
            }
            HyperlinkPanel link = new HyperlinkPanel(printElement);

            viewPanel.add( link);
        }
    }


    /**
     * Factory entry; the one-argument constructor always turns hyperlinks on.
     */
    public static OutputTemplateViewer getInstance( QueuedPrintJob queuedPrintJob) {
        return new JasperOutputTemplateViewer( queuedPrintJob);
    }



    private class ImagePanel extends JPanel {

        private Image image = null;

        public ImagePanel() {

            /* Disable the layout so that the hyperlink panels can be placed
             * in the correct positions.
             */
            setLayout(null);
        }

        public void setImage( Image image) {
            this.image = image;
            revalidate();
            repaint();
        }

        public Image getImage() {
            return image;
        }

        /**
         * Matching the image size lets the scroll pane size its scrollbars to the zoomed page;
         * with no image the size is 0 by 0.
         */
        public Dimension getPreferredSize() {
            if (image == null) {
                return new Dimension(0,0);
            }
            return new Dimension(image.getWidth(null), image.getHeight(null));
        }

        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        /**
         * The image is drawn at the origin so scaled element coordinates line up with the overlay
         * bounds.
         */
        public void paint(Graphics g) {
            super.paint( g);
            if (image != null) {
                g.drawImage( image, 0, 0, null);
            }
        }
    }

    private class HyperlinkPanel extends JPanel implements MouseListener {

        private JRPrintElement printElement;

        public HyperlinkPanel(JRPrintElement printElement) {
            this.printElement = printElement;

            // Each coordinate is scaled by zoom and rounded to nearest, e.g. x 101 at zoom 150
            // gives 151.5 + 0.5, truncated to 152.
            int x = (int)((float)printElement.getX() * (float)getZoomSetting()/100f + .5f);
            int y = (int)((float)printElement.getY() * (float)getZoomSetting()/100f + .5f);
            int width = (int)((float)printElement.getWidth() * (float)getZoomSetting()/100f + .5f);
            int height = (int)((float)printElement.getHeight() * (float)getZoomSetting()/100f + .5f);

            // Non-opaque so the page image stays visible beneath the clickable area.
            setOpaque( false);
            setBounds( x, y, width, height);
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR));
            addMouseListener( this);

            // The cast holds because setupHyperlinks only builds overlays for JRPrintHyperlink
            // elements.
            JRPrintHyperlink hyperlink = (JRPrintHyperlink)printElement;
            String tooltipText = hyperlink.getHyperlinkTooltip();
            setToolTipText( tooltipText);
        }

        /**
         * Wraps the clicked element in an OutputTemplateHyperlinkInfo and passes it to
         * fireHyperlinksInfo.
         */
        public void mouseClicked(MouseEvent e) {
            OutputTemplateHyperlinkInfo hyperlinkInfo =
                new OutputTemplateHyperlinkInfo( this.printElement);

            fireHyperlinksInfo( hyperlinkInfo);
        }

        /**
         * The other mouse events are not acted on.
         */
        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

}
