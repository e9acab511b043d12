/*
 * An editor pane that prints its own contents through the standard printer, with today's date
 * centered at the top and each line of the document left-justified below it.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.util.iiitok;

import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

/**
 * TextEditorPane extends JEditorPane and provides additional
 * functionality for the editor.
 *
 */

public class TextEditorPane extends JEditorPane
                         implements milprintable
{
	public boolean print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return printer.print(doc);
	}
	
	public void addPrintData(List prtData)
	{
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		
		try
		{
			// The whole document is read from offset 0 and tokenized on "\n"; on a bad location
			// only the stack trace is printed, so the output keeps just the date line.
			String sText = getDocument().getText(0, getDocument().getLength());
			iiitok iiitokenizer = new iiitok(sText,"\n");
			
			while(iiitokenizer.hasMoreTokens())
			{
				milprinter.addLeftJustifiedLine(iiitokenizer.nextToken(), prtData);
			}
		}
		catch(BadLocationException ble) 
		{
			ble.printStackTrace();
		}
	}
}
