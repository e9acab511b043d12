/*
 * Shows fines data in a preview dialog for the receipt printer and prints it on request. setData
 * stores a title vector and an array of row vectors. pack lays out the panel once, then passes
 * this object as a PrintDoc to the receipt printer for a preview panel. addPrintData is this
 * object's milprintable hook for filling a print list. The Print button prints the same data
 * through a SimplePrintable and hides the dialog, while OK only hides it.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.print.SimplePrintable;
import com.taltalix.print.attribute.FontSize;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class milfinespreviewpanel extends iiipanel implements ActionListener, milprintable
{
    private JButton m_Print;
    private JButton m_Cancel;
    public static milstring m_String = milstring.getInstance();
    protected Vector[] m_vaPrint = null;
    protected Vector m_vTitle = null;

    private iiidialog m_Dialog;
    private JScrollPane m_ScrollPane;

    /**
     * Guards the one-time layout in pack, so later pack calls only rebuild the preview instead of
     * adding the components again.
     */
    private boolean m_bInit = false;

    milfinespreviewpanel(iiipanel parent)
    {
        m_Dialog =
            new iiidialog(parent.getTopLevelFrame(),m_String.getString("Print Fines"),true);
        m_ScrollPane = new JScrollPane();

        // dialog buttons
        m_Print = addButton("Print");
        m_Print.setToolTipText("Print (Receipt Printer)");
        m_Cancel = addButton("OK");

    }

	/**
	 * Keeps the references as given; addPrintData makes its own copies each time it runs.
	 */
	public void setData(Vector vTitle, Vector[] vaData)
	{
        m_vaPrint = vaData;
        m_vTitle = vTitle;
	}

    private JButton addButton(String name)
    {
        JButton button = computil.getJButton(m_String.getString(name));
        button.addActionListener(this);
        return button;
    }

    @Override
    public void pack()
    {
        if(!m_bInit)
        {
            setLayout(new BorderLayout());
            add(m_ScrollPane,BorderLayout.CENTER);

            iiipanel j = new iiipanel();
            j.add(m_Print);
            j.add(m_Cancel);

            add(j,BorderLayout.SOUTH);
            m_Dialog.setIiipanel(this);
            m_bInit = true;
        }

        DocAttributeSet attributes = new HashDocAttributeSet();
        attributes.add(new FontSize(12));

        // A new document is built on every pack, so the preview shows whatever data is set at that
        // moment.
        PrintDoc doc = new PrintDoc(this,attributes);

        JPanel panel = milprinter.getReceiptPrinter().getPreviewPanel(doc);
        m_ScrollPane.setViewportView(panel);

        // size the viewport from the preferred width of the preview,
        // with a fixed height.
        Dimension d =
            new Dimension(
                (int)panel.getPreferredSize().getWidth() + 10,
                500);
        // For example, a preview 390 pixels wide gives a viewport of 400 by 500.
        m_ScrollPane.getViewport().setPreferredSize(d);
        m_Dialog.pack();
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == m_Print)
        {
            // Printing builds its document from the stored title and rows directly, with page
            // numbering off, and hides the dialog afterwards.
            PrintDoc doc = new PrintDoc(new SimplePrintable(m_vTitle,m_vaPrint));
            doc.setPageNumbering(false);
            milprinter.getReceiptPrinter().print(doc,false);
            m_Dialog.setVisible(false);
        }
        else if (source == m_Cancel)
        {
            m_Dialog.setVisible(false);
        }
    }

   @Override
   public void paint(Graphics g)
   {
       super.paint(g);
   }

     @Override
     public void repaint()
   {
       // Revalidates the layout before repainting, so a preview whose size changed is laid out
       // again first.
       invalidate();
       validate();
       super.repaint();
   }

     public void showDialog()
   {
        m_Dialog.show();
   }

    // milprintable interface method(s) //
    @Override
    public void prepareForGc()
    {}

    /**
     * Copies the title and every row into new Vectors before adding them, so the list never holds
     * the stored vectors themselves. Titles come first as centered lines, then one entry per row.
     * A null title or a null row array is skipped, so with no data set nothing is added.
     */
    @Override
    public void addPrintData(List prtData)
    {
    	Vector tempTitle = null;
        if (m_vTitle != null)
        {
        	tempTitle = new Vector(m_vTitle.size());
        	tempTitle.addAll(m_vTitle);
        }
        Vector[] tempPrint = null;
        if (m_vaPrint != null)
        {
        	tempPrint = new Vector[m_vaPrint.length];
        	for (int rowIdx = 0;rowIdx < tempPrint.length; rowIdx++)
        	{
                tempPrint[rowIdx] = new Vector(m_vaPrint[rowIdx].size());
                tempPrint[rowIdx].addAll(m_vaPrint[rowIdx]);	
        	}
        }
    	if (tempTitle != null)
    	{
    		for (int i=0; i<tempTitle.size(); i++) 
    		{
    			milprinter.addCenteredLine(tempTitle.elementAt(i).toString(), prtData);
    		}
    	}
        if (tempPrint != null)
        {
            for (int rowIdx = 0;rowIdx < tempPrint.length; rowIdx++)
            {
                prtData.add(tempPrint[rowIdx]);
            }

        }
    }

}
