/*
 * Prints item labels through a server request: the server returns label lines or handles
 * formatting itself, and the client prints only when the label printer is local. It also opens
 * label edit dialogs, prints a one-line alignment test, and queues item IDs on the server for
 * later printing.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.print.Printer;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.Doc;

public class monolabel {

	public static final String CONT_PRINT = "cont", SHEET_PRINT = "sheet";

	public static final boolean printServerFormattedLabels() {
		// Client formatting is the default, so server-formatted labels are used only when the
		// option is set to false.
		return( ! EOFactory.getEOBoolean( "clnt_prt_lbls", true ) );
	}

	private void print( Component parent, String format, List itemIDs, boolean test ) {
		milprinter labelPrinter = milprinter.getLabelPrinter();
		Doc doc = null;
		// A null doc means the client builds the document later from the returned lines.
		if( SHEET_PRINT.equals( format ) || printServerFormattedLabels() ) {
			doc = new ServerPrintDoc();
		}

		/* Only local (or unknown) printers need to be selected first. */
		Printer printer = labelPrinter.getPrinter();
		// Only null or local printers are selected here; if the user cancels selection, the method
		// returns before any server request.
		if( printer == null || printer.isLocal() )
		if( ! labelPrinter.selectForDocument( doc, true, false ) ) {
			return;
		}
		
		/* Send a request to the MilServer.  */
		Map response = milstdprotocol.batlabPrintLabels( itemIDs, format, test );
		// A missing status counts as failure, as does anything other than "ok".
		String status = (String) response.get("status");
		if( status == null || ! status.equals("ok") ) {
			milmsgbox dlg = new milmsgbox("WARNING: Failed to initialize printing");
			String message = (String) response.get("message");
			if( message == null )
				message = milstring.getInstance().getString("Unknown error.");
			dlg.addMessage( message );
			dlg.showDialog( parent );
			return;
		}

		// For a non-local printer nothing more happens on the client once the server accepts the
		// request.
		if( labelPrinter.isLocalPrinter() ) {

			/* Labels are to be printed on the client. */

			/* Convert the labels into Vectors for the SimplePrintable.
			 */
			if( doc == null ) {
				List labelLines = (List) response.get("labels");
				if( labelLines == null ) {
					/* No lines to print. */
					return;
				}

				// Each label line becomes its own one-element row, so three lines give three rows.
				Vector[] data = new Vector[ labelLines.size() ];
				for( int i = 0; i < data.length; i++ ) {
					data[i] = new Vector(1);
					data[i].add( labelLines.get(i) );
				}
				PrintDoc pdoc = new PrintDoc(new SimplePrintable(null, data) );
				pdoc.setPageNumbering(false);
				doc = pdoc;	
			}

			labelPrinter.print( doc );
		}
	}

	public void print( Component parent, List itemIDs, String format ) {
		print( parent, format, itemIDs, false );
	}

	public void testPrint( Component parent, String format ) {
		// Test prints send no item IDs and set the test flag for the server.
		print( parent, format, null, true );
	}

	public void editRecID( Component parent, Vector itemIDs, String format ) {
		// Any format other than the sheet value selects continuous labels.
		LabelParams labelParams = format.equals( SHEET_PRINT ) ? LabelParams.SHEET	: LabelParams.CONT;
		new EditMonoLabels( itemIDs, labelParams ).showDialog( parent );
	}

	public void editIRec( Component parent, BibRecord brec, Vector itemIDs, String format ) {
		LabelParams labelParams = format.equals( SHEET_PRINT ) ? LabelParams.SHEET	: LabelParams.CONT;
		new EditMonoLabels( brec, itemIDs, labelParams ).showDialog( parent );
	}

	public void alignPrint() {
		milprinter labelPrinter = milprinter.getLabelPrinter();
		if( ! labelPrinter.select( true ) )
			return;

		// Alignment needs no server call: after selection it prints one dashed line.
		Vector[] data = new Vector[ 1 ];
		data[0] = new Vector(1);
		data[0].add("---------------------------------------------------");
		PrintDoc doc = new PrintDoc(new SimplePrintable(null, data) );
		labelPrinter.print( doc );
	}

	public void queue( Component parent, ItemRecord irec ) {
		queue( parent, Collections.singletonList( irec ) );
	}

	public void queue( Component parent, List items ) {
		List itemIDs = new ArrayList();
		for( int i = 0, cnt = items.size(); i < cnt; i++ ) {
			ItemRecord irec = (ItemRecord)items.get( i );
			// Every element must be an ItemRecord; only its record ID is sent, as a string.
			itemIDs.add( irec.getRecordID().toString() );
		}

		/* Send a request to the MilServer.  */
		Map response = milstdprotocol.queueMonoLabel( itemIDs );
		String status = (String) response.get("status");
		// On failure the server's message is not shown, only a fixed one; success shows nothing.
		if( status == null || ! status.equals("ok") ) {
			milmsgbox dlg = new milmsgbox("Error");
			dlg.addMessage( milstring.getInstance().getString("Failed to queue for printing." ) );
			dlg.showDialog( parent );
			return;
		}
	}
}
