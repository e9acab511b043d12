/*
 * Builds the File menu with two erase actions, an upload action, printer selection and exit, and
 * each action except printer selection asks for yes/no confirmation first. The erase and upload
 * items clear the local circulation and patron stores through pcctempstorage. Upload sends data
 * through pccglobalfunctions.upload and then offers to clear only what its result code reports as
 * sent. Printer selection keeps one PrinterJob in pcctempstorage and persists the chosen service
 * name under "printer_id", with the static field caching the last saved name.
 */
package com.taltalix;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

public class pccfilejmenu extends JMenu {
	
    /**
     * Read from storage once, when this class first initializes. The select-printer action
     * updates it whenever it saves a new name, so later comparisons use the last saved name.
     */
    public static String m_printServiceName = pcctempstorage.get_value("printer_id");

	/**
	 * Items are added in display order, with separators grouping the data actions, the printer
	 * item and exit. Each label and its mnemonic are looked up with the same key so they stay
	 * paired.
	 */
	public pccfilejmenu() {
		super( pccirc.m_String.getString("&File") );
		setMnemonic( pccirc.m_String.getMnemonic("&File"));

		pccerasecirctransactionsjmenuitem erasecirctransactionsjmenuitem = new pccerasecirctransactionsjmenuitem();
		add( erasecirctransactionsjmenuitem );
		
		pccerasepatrontransactionsjmenuitem erasepatrontransactionsjmenuitem = new pccerasepatrontransactionsjmenuitem();
		add( erasepatrontransactionsjmenuitem );

		pccuploadjmenuitem uploadjmenuitem = new pccuploadjmenuitem();
		add( uploadjmenuitem );


		add( new JSeparator() );

		pccselectprinterjmenuitem selectprinter = new pccselectprinterjmenuitem();
		add( selectprinter );
				
		add( new JSeparator() );

		JMenuItem jmenuitemexit = new JMenuItem( pccirc.m_String.getString("E&xit") ); 
		jmenuitemexit.setMnemonic( pccirc.m_String.getMnemonic("E&xit") );
		jmenuitemexit.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a YES answer ends the JVM with status 0; any other answer leaves the
				// program running.
				int answer = pccdialogs.pccPromptYesOrNo("Leaving Sierra Offline Circulation","Exit the program?");
				if(answer == JOptionPane.YES_OPTION){
					System.exit(0);
				}
			}
		});
		add( jmenuitemexit );
	}
	
	public void prepareForGc() {
	}

	
	public class pccerasecirctransactionsjmenuitem extends JMenuItem implements ActionListener{

		/**
		 * Holds the result of the latest prompt and is read only inside actionPerformed.
		 */
		int answer;
		public pccerasecirctransactionsjmenuitem() {
			super( pccirc.m_String.getString("Erase &circulation transactions...") );
			setMnemonic( pccirc.m_String.getMnemonic("Erase &circulation transactions...") );
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {

			answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Erase Circulation Transactions"),
				pccirc.m_String.getString("Are you sure you want to erase circulation transactions?"));
		
			if(answer == JOptionPane.YES_OPTION){
				// Clearing happens only after a YES, and a notice confirms it afterwards.
				pcctempstorage.clear_circ();
				pccdialogs.pccPromptWarning(pccirc.m_String.getString("Clean up"),
					pccirc.m_String.getString("Cleared circulation file."));
			}
		}
		
	}
	
	public class pccerasepatrontransactionsjmenuitem extends JMenuItem implements ActionListener{

		int answer;
		public pccerasepatrontransactionsjmenuitem() {
			super( pccirc.m_String.getString("Erase &patron registration data...") );
			setMnemonic( pccirc.m_String.getMnemonic("Erase &patron registration data...") );
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {

			answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Erase patron registration data"),
				pccirc.m_String.getString("Are you sure you want to erase patron registration data?"));
		
			if(answer == JOptionPane.YES_OPTION){
				// Same confirm-then-clear pattern as the circulation item, applied to the patron
				// store.
				pcctempstorage.clear_patron();
				pccdialogs.pccPromptWarning(pccirc.m_String.getString("Clean up"),
					pccirc.m_String.getString("Cleared patron data file."));
			}
		}
		
	}

	
	public class pccuploadjmenuitem extends JMenuItem implements ActionListener{

		int answer;
		/**
		 * Both cursors are created once per item and reused on every upload.
		 */
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		public pccuploadjmenuitem(){
			super( pccirc.m_String.getString("&Upload circulation and patron data...") );
			setMnemonic( pccirc.m_String.getMnemonic("&Upload circulation and patron data...") );
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			
			// Counts are taken before uploading, so the messages report how many records existed
			// when sending began. The two flags record which stores the result code says were
			// sent.
			int upload = 0;
			int circCount = pcctempstorage.gets_circ().size();
			int patronCount = pcctempstorage.patronRegCount();
			boolean clear_circ = false;
			boolean clear_patron = false;
			
			answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Upload to server"),
				pccirc.m_String.getString("Is the server ready to receive data?  If so, choose YES to upload data."));
		
			if(answer == JOptionPane.YES_OPTION){
				
				// The wait cursor is set before the upload call runs on the event thread. Each
				// handled case restores the default cursor before showing its dialog.
				pccirc.m_Jframe.setCursor(waitCursor);
				
				upload = pccglobalfunctions.upload();
				
				// Result codes: 0 means nothing to send, 1 circulation only, 2 patron only, 3
				// both, and -1 a server error. For example, a result of 2 with patronCount 5 shows
				// the "5 patron registration records" message and then asks whether to clear the
				// patron file.
				switch(upload){
				case 0:{
					pccirc.m_Jframe.setCursor(defaultCursor);
					pccdialogs.pccPromptWarning(pccirc.m_String.getString("Upload to server"),
						pccirc.m_String.getString("Files are empty.  No need for upload."));	
					break;
				}
				case 1:{
					pccirc.m_Jframe.setCursor(defaultCursor);
					pccdialogs.pccPromptWarning(pccirc.m_String.getString("Upload to server"),
						pccirc.m_String.format("%0 circulation transactions have been sent.", circCount));
					answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Clean up"),
						pccirc.m_String.getString("Clear circulation file?"));
					clear_circ = true;
					break;
				}
				case 2:{
					pccirc.m_Jframe.setCursor(defaultCursor);
					pccdialogs.pccPromptWarning(pccirc.m_String.getString("Upload to server"),
						pccirc.m_String.format("%0 patron registration records have been sent.", patronCount));
					answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Clean up"),
						pccirc.m_String.getString("Clear patron data file?"));
					clear_patron = true;
					break;
				}
				case 3:{
					pccirc.m_Jframe.setCursor(defaultCursor);
					// Uses the singular sentence when a count is exactly 1. For example, circCount
					// 1 and patronCount 4 join the singular circulation sentence to the plural
					// patron one.
					pccdialogs.pccPromptWarning(pccirc.m_String.getString("Upload to server"),
						(( (circCount == 1)? pccirc.m_String.getString("1 circulation transaction has been sent."):pccirc.m_String.format("%0 circulation transactions have been sent.", circCount))
						+( (patronCount == 1)? pccirc.m_String.getString("1 patron registration record has been sent."):pccirc.m_String.format("%0 patron registration records have been sent.", patronCount))));
					answer = pccdialogs.pccPromptYesOrNo(pccirc.m_String.getString("Clean up"),
						pccirc.m_String.getString("Clear circulation and patron data files?"));
					clear_circ = true;
					clear_patron = true;
					break;
				}
				case -1:{
					pccirc.m_Jframe.setCursor(defaultCursor);
					pccdialogs.pccPromptWarning(pccirc.m_String.getString("Upload to server"),
						pccirc.m_String.getString("Error on server side."));
					break;	
				}
				default:
				}
				
				// For cases 1 to 3, answer is the clean-up reply. For 0 and -1 it still holds the
				// earlier YES, but both flags are false there, so nothing is cleared.
				if (answer == JOptionPane.YES_OPTION){
					// The combined test must come first, or the else-if chain would clear only the
					// circulation store.
					if (clear_circ == true && clear_patron == true){
						pcctempstorage.clear_circ();
						pcctempstorage.clear_patron();
						pccdialogs.pccPromptWarning(pccirc.m_String.getString("Clean up"),
							pccirc.m_String.getString("Files cleared."));
					}else if (clear_circ == true){
						pcctempstorage.clear_circ();
						pccdialogs.pccPromptWarning(pccirc.m_String.getString("Clean up"),
							pccirc.m_String.getString("Cleared circulation file."));
					}else if (clear_patron == true){
						pcctempstorage.clear_patron();
						pccdialogs.pccPromptWarning(pccirc.m_String.getString("Clean up"),
							pccirc.m_String.getString("Cleared patron data file."));
					}			
				}	
			}
		}
	}
	
		
	public class pccselectprinterjmenuitem extends JMenuItem implements ActionListener{

		int answer;
		public pccselectprinterjmenuitem() {
			super( pccirc.m_String.getString("&Select Printer") );
			setMnemonic( pccirc.m_String.getMnemonic("&Select Printer") );
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// Reuses the stored job so earlier dialog choices carry over. A new job is created and
			// preset to the saved printer name only when none is stored.
			PrinterJob pj = pcctempstorage.getPrinterJob();
			if (pj == null){
				
				pj = PrinterJob.getPrinterJob();
			    PrinterJob job = pj;
			    PrintService[] ps = PrinterJob.lookupPrintServices();
			    // Use the saved printer if it is among the available services
			    for(int i=0;i<ps.length;i++){
			      // If no service name matches, the new job keeps its default service.
			      if (ps[i].getName().equals(m_printServiceName)) {
			        try {
			          pj.setPrintService(ps[i]);
			          
					} catch ( PrinterException ex ) {
			          // A failure to set the service is printed, and the loop moves on, leaving
			          // the job unchanged.
			          System.out.println(ex.getMessage());
			        }
			      }
			    }
			}
			// The job is stored whether the dialog is confirmed or cancelled, so the next call
			// reuses it.
			pj.printDialog();
			pcctempstorage.setPrinterJob(pj);
			
			// Writes printer_id only when the chosen name differs from the last saved value.
			PrintService chosen = pj.getPrintService();
			// A null service skips the save and leaves the cached name as it is.
			if(chosen != null && !chosen.getName().equals(m_printServiceName)) {
				m_printServiceName = chosen.getName();
				pcctempstorage.save_value("printer_id", m_printServiceName);
			}
			
		}
		
	}
}
