/*
 * Presents print options for a check-in card's boxes and prints them on the standard printer. The
 * constructor builds the controls, pack lays out the bib-info and arrived-only checkboxes with
 * Print and Cancel buttons, and actionPerformed routes clicks and the Escape key. Print runs
 * doPrint, which gathers bib field name/value pairs from printBibInfo and one row per box (or per
 * arrived box) from the cardlet model into a miltablemodel, asks for a printer, and prints. After
 * printing, or on Cancel or Escape, the panel notifies its own action listeners with SUBMIT_ACTION
 * or QUIT_ACTION.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class milserprintcardpanel
			extends iiipanel
		    implements ActionListener
{
	/**
	 * When checked, doPrint keeps only boxes whose status is 'A'.
	 */
	JCheckBox m_ArrivedOnly;
	JCheckBox m_BibInfo;
	JCheckBox m_BoundInfo;
	JCheckBox m_RoutInfo;

	/**
	 * Supplies both the box list and the check-in record whose linked bib record provides the
	 * printed bib fields.
	 */
	cardletmodel m_Cardlet;

	JButton m_DoPrint;
	JButton m_Cancel;
    /**
     * Holds the most recent event built by fireActionEvent; each call replaces it.
     */
    private transient ActionEvent actionEvent = null;

	/**
	 * Commands sent to this panel's listeners: QUIT_ACTION on Cancel or Escape, SUBMIT_ACTION
	 * after Print.
	 */
	public static final String QUIT_ACTION= "QUIT_ACTION";
    public static final String SUBMIT_ACTION= "SUBMIT_ACTION";

    /**
     * Column headings for the printed table; doPrint adds each box's values in this same order, so
     * reordering one needs the same change in the other.
     */
    public static final String[] COL_LABELS = {
		"Status","Cover Date","Expected Date","Enumeration","Claimed","Received","Note",
	};

	public milserprintcardpanel(cardletmodel cardlet)
	{
		m_Cardlet=cardlet;

		m_ArrivedOnly = computil.getJCheckbox("Print &arrived boxes only");
		m_ArrivedOnly.setToolTipText("Print arrived boxes only (Label Printer)");

        m_BibInfo=computil.getJCheckbox("Print &brief bib info");
		// Bib info is the only option selected by default, so a plain Print includes the bib
		// fields.
		m_BibInfo.setSelected(true);
		m_BoundInfo=computil.getJCheckbox("Print bound &holdings info");
		m_RoutInfo=computil.getJCheckbox("Print &routing info");

		m_DoPrint=computil.getJButton("&Print");
		m_DoPrint.setToolTipText("Print (Standard Printer)");
		m_DoPrint.addActionListener(this);

		m_Cancel=computil.getJButton("&Cancel");
		m_Cancel.addActionListener(this);

		// Escape, on key release anywhere in the focused window, calls actionPerformed with this
		// panel as the event source.
		registerKeyboardAction(this,KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,0,true),
								JComponent.WHEN_IN_FOCUSED_WINDOW);


	}

	//=============================================================================
	// GUI CODE
	//=============================================================================

	public void pack()
	{
		// Clearing first lets pack be called again without adding the components twice.
		removeAll();

		setLayout(new BorderLayout());
		iiipanel p=new iiipanel();
		p.setLayout(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(computil.m_String.getString("Print Options")));

		int y=0;
		// Each checkbox gets the next y value, so bib info sits above arrived-only.
		p.add(m_BibInfo,new iiigbc(0,y++));
		p.add(m_ArrivedOnly,new iiigbc(0,y++));

		iiipanel p2=new iiipanel();
		p2.add(m_DoPrint);
		p2.add(m_Cancel);

		add(p,BorderLayout.CENTER);
		add(p2,BorderLayout.SOUTH);
    }

	public void actionPerformed(ActionEvent e)
	{
		Object source=e.getSource();
		e.getActionCommand();

		// Escape arrives with this panel as its source, because the keyboard action was registered
		// on this panel with this panel as listener.
		if (source==m_Cancel || source==this )
			fireActionEvent(QUIT_ACTION);

		if (source==m_DoPrint)
		{
			doPrint();
			// SUBMIT_ACTION is fired once doPrint returns, including when the printer selection
			// returned false and nothing printed.
			fireActionEvent(SUBMIT_ACTION);
		}

	}

	/**
	 * Appends two entries per bib field, name then cleaned value, to vout; doPrint depends on this
	 * pairing. The record comes from the first BIB link (index 0) of the card's check-in record,
	 * is opened for reading and loaded, and is closed at the end.
	 */
	public void printBibInfo(Vector vout)
	{
		CheckinRecord crec=m_Cardlet.getCardModel().getRecord();
		RecordID bibID = LinkUtils.getLink(crec,0,RecordType.BIB);
		WorkRec brec=WorkRec.getRecord(this,bibID,RecordOp.READ);
		brec.load();

		editoptions opt=editoptions.sharedInstance();
		// Only fields in the brief display list for BIB records are considered, in that list's
		// order; fields the record lacks are skipped.
		List /*FieldSpec.Var*/ specs=opt.getBriefMixDisplay(RecordType.BIB);
		int cnt=specs.size();
		for (int i=0; i<cnt; ++i)
		{
			FieldSpec.Var spec=(FieldSpec.Var)specs.get(i);
			VarField fld=FieldUtils.getVarField(brec,spec);
			if (fld!=null)
			{
				vout.add(fld.getName());
				vout.add(flddisp.clean(fld));
			}
		}

		brec.close();
	}

	public void printBoundInfo(Vector v)
	{
	}

	public void printRoutInfo(Vector v)
	{
	}

	/**
	 * Builds and prints the table without firing any event; actionPerformed fires SUBMIT_ACTION
	 * afterwards.
	 */
	public void doPrint()
	{
		Vector vBoxes=m_Cardlet.getBoxVector();
		Vector vPrint=new Vector();

		if (m_BibInfo.isSelected())
		   printBibInfo(vPrint);

		// vPrint holds name/value pairs; group them into one row each
		Vector vout[]=new Vector[vPrint.size()/2];
		// Walks vPrint two entries at a time; with three bib fields vPrint holds 6 entries and
		// vout gets 3 rows of name and value.
		int j=0;
		for(int i=0;i<vPrint.size();i+=2)
		{
			vout[j]=new Vector();
			vout[j].addElement(vPrint.elementAt(i));
			vout[j].addElement(vPrint.elementAt(i+1));
			++j;
		}

 		Vector vTable=new Vector();
		for(int i=0;i<vBoxes.size();++i)
		{
			boxmodel bm=(boxmodel)vBoxes.elementAt(i);
			// With arrived-only checked, any box whose status char is not 'A' is left out of the
			// table.
			if(m_ArrivedOnly.isSelected() && bm.getStatus()!='A')
				continue;

			Vector vCardInfo=new Vector();
			vCardInfo.addElement(""+bm.getStatus());
			vCardInfo.addElement(bm.getCoverStr());
			vCardInfo.addElement(bm.getTransDateStr());
			vCardInfo.addElement(bm.getEnumStr());
			vCardInfo.addElement(""+bm.getClaims());
			vCardInfo.addElement(""+bm.getCopies());
			// Backslashes in the note are replaced by the NUL character.
			vCardInfo.addElement(bm.getNote().replace('\\',(char)0));

		// The same values, joined with spaces, are written to standard output for each box kept.
		String str=""+bm.getStatus()+" "+
				bm.getCoverStr()+" "+
				bm.getTransDateStr()+" "+
				bm.getEnumStr()+" "+
				bm.getClaims()+" "+
				bm.getCopies()+" "+
				bm.getNote().replace('\\',(char)0);

		System.out.println(str);
			vTable.addElement(vCardInfo);
		}

		Vector vColNames=new Vector();
		Vector vColTypes=new Vector();
		// Every column gets the type string " "; the names come from COL_LABELS.
		for(int i=0;i<COL_LABELS.length;++i)
		{
			vColNames.addElement(COL_LABELS[i]);
			vColTypes.addElement(" ");
		}
		miltablemodel tm=new miltablemodel();
		tm.setDataVector(vTable,vColNames,vColTypes);


		// If the printer selection returns false, the method returns before building the print
		// document.
		if (!milprinter.getStandardPrinter().select(false))
		   return;


		// The bib rows in vout go to createPrintDoc together with the box table.
		PrintDoc doc=tm.createPrintDoc(new Vector(),vout);
		doc.setCharacterMargin(1);
		milprinter.getStandardPrinter().print(doc,false);
	}

    /**
     * Fires an action event.
     */
    protected void fireActionEvent(String sAction) {
        actionEvent =
                new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                sAction);
        // EventListenerList keeps class/listener pairs in one array, so the loop steps by two from
        // the end and calls only ActionListener entries; the last listener added is notified
        // first.
        Object[] listeners = listenerList.getListenerList();
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ){
            if ( listeners[i] == ActionListener.class )
                ((ActionListener) listeners[i+1]).actionPerformed(actionEvent);
        }
    }

    /**
     * Add an action listener
     * @param l The ActionListener
     */
    public void addActionListener(ActionListener l) {
        // Listeners added here receive QUIT_ACTION and SUBMIT_ACTION from fireActionEvent.
        listenerList.add(ActionListener.class,l);
    }

    /**
     * Remove an action listener from the listener list
     * @param l The ActionListener
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class,l);
    }

}
