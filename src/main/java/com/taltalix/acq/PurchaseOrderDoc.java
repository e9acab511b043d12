/*
 * Wraps a set of purchase orders as a javax.print Doc in the service-formatted printable flavor,
 * so a print service asks getPrintData for a PurchaseOrderPainter built over them. The List
 * factory adapts a plain list through ListSource, whose elements must be PurchaseOrderData or the
 * cast in getPurchaseOrder fails. The text reader and byte stream are null because the data exists
 * only as the painter.
 */
package com.taltalix.acq;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;

public class PurchaseOrderDoc implements Doc
{
    private PurchaseOrderData.Source m_purchaseOrders;
    private PurchaseOrderPainter m_painter;
    private DocAttributeSet m_attributes;

    private
    PurchaseOrderDoc(PurchaseOrderData.Source purchaseOrders)
    {
        m_purchaseOrders = purchaseOrders;
        m_attributes = new HashDocAttributeSet();
    }

    public static
    Doc createDoc(PurchaseOrderData.Source purchaseOrders)
    {
        return new PurchaseOrderDoc(purchaseOrders);
    }

    public static
    Doc createDoc(List purchaseOrders)
    {
        return createDoc(new ListSource(purchaseOrders));
    }

    private static class ListSource implements PurchaseOrderData.Source
    {
        private List im_purchaseOrders;


        private ListSource(List purchaseOrders)
        {
            im_purchaseOrders = purchaseOrders;
        }


        public int getPurchaseOrderCount()
        {
            return im_purchaseOrders.size();
        }


        public PurchaseOrderData getPurchaseOrder(int index)
        {
            return (PurchaseOrderData)im_purchaseOrders.get(index);
        }

    }

    public DocFlavor getDocFlavor()
    {
        return DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    }

    public DocAttributeSet getAttributes()
    {
        return m_attributes;
    }

    public Object getPrintData()
    {
        // The lock ensures one painter is created even if several threads ask at once, and every
        // later call returns that same painter.
        synchronized (this)
        {
            if (m_painter == null)
                m_painter = new PurchaseOrderPainter(m_purchaseOrders);
        }
        return m_painter;
    }

    public Reader getReaderForText()
    {
        return null;
    }

    public InputStream getStreamForBytes()
    {
        return null;
    }

}
