/*
 * Represents a client-side printer that picks a javax.print service and sends documents to it. The
 * service comes from the platform lookup, or under the web skin from a single browser service.
 * lookupPrintServices builds and caches the service list and loads saved preferences, select shows
 * the print dialog and saves the chosen attributes, and print runs the job on a daemon thread,
 * optionally behind a modal progress dialog. For ServerPrintDoc documents, syncWithServer sends
 * the service's ServerFormatting settings in a setprinter request and keeps the returned document
 * ID in m_documentID, which assignDocumentID copies onto documents before printing.
 * getCharsPerLine measures space widths by running a throwaway job through WidthTester.
 */
package com.taltalix.print;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.attribute.BrowserFormatting;
import com.taltalix.print.attribute.ServerFormatting;
import com.taltalix.print.dialog.PrintDialog;
import com.taltalix.util.iiithread;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Hashtable;
import java.util.Map;

import javax.print.CancelablePrintJob;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LocalPrinter extends Printer
	{
	/**
	 * Logical printer type, used as the key for loading and saving printer preferences.
	 */
	private milprinter.Type m_logicalType;
	/**
	 * Cache filled on the first lookupPrintServices call and never rebuilt afterwards.
	 */
	private PrintServiceProxy[] m_printServices;
	/**
	 * Chosen service; null until loadAttributes or select sets one, and most methods branch on
	 * that null.
	 */
	private PrintService m_printService;
	/**
	 * Request attributes shared by the dialog model, the saved preferences and every PrintRunnable
	 * started later.
	 */
	private PrintRequestAttributeSet m_printRequestAttrs;
	/**
	 * Server-side document ID for server-formatted printing; null means none, and select,
	 * syncWithServer and print replace or clear it.
	 */
	private ServerPrintDoc.ID m_documentID;
	/**
	 * While false, canIgnoreSelect may create and sync a new document ID by itself; an explicit
	 * select or a non-server print sets it back to true.
	 */
	private boolean m_bSelectServerFormatted = true;
	/**
	 * When true, print releases the server printer after each ServerPrintDoc job.
	 */
	private boolean m_bServerPrintDocUnset = true;
	/**
	 * Optional caller-supplied monitor; when set, every non-web print goes through it.
	 */
	private Monitor m_PrintMonitor;
	
	LocalPrinter(milprinter.Type logicalType, int nID, String sServerID, String sUserType,
			int nMaxColumns, int nMaxLines, String sPrinterID)
		{
		super(nID, sServerID, "L", getLocalPrinterName(), sUserType, nMaxColumns, nMaxLines, sPrinterID);
		m_logicalType = logicalType;
		}
	
	public static String getLocalPrinterName()
		{
		if (AppContext.isWebSkin())
			return milstring.getInstance().getString("Browser Printer");
		else
			return milstring.getInstance().getString("Local Printer");
		}
	
	public void setPrintMonitor( Monitor m )
		{ m_PrintMonitor = m; }
	
	public milprinter.Type getLogicalType()
		{ return m_logicalType; }
	
	
	/**
	 * The cache is assigned and filled before loadAttributes runs because loadAttributes calls
	 * back into this method; the reentrant lock and the non-null field make that inner call return
	 * the array already built.
	 */
	public synchronized PrintServiceProxy[] lookupPrintServices()
		{
		if (m_printServices == null)
			{
			PrintService[] services = null;

			if (!AppContext.isWebSkin())
				{
				// Tries up to 10 times, 500 ms apart, stopping at the first non-null result; only
				// the failure on the tenth attempt is printed.
				for (int i = 0; i < 10; i++)
					{
					try
						{			
						services = PrintServiceLookup.lookupPrintServices(
								DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
						}
					catch (Exception e)
						{
						if (i == 9)
							{
							System.out.println("PrintServiceLookup.lookupPrintServices failed in LocalPrinter.java 10 times");
							e.printStackTrace();
							}
						}

					if (services != null)
						break;

					try
						{ Thread.sleep(500); }
					catch (InterruptedException e) 
						{ e.printStackTrace(); }
					}
				}
			else
				{			
				services = new PrintService[] { new BrowserPrintService() };
				}
				
			// Ten failed lookups leave null here, which becomes an empty array so callers only
			// need to check the length.
			if (services == null)
				services = new PrintService[0];
			m_printServices = new PrintServiceProxy[services.length];
			
			for (int i = 0; i < services.length; i++)
				m_printServices[i] = new PrintServiceProxy(services[i]);
	
			loadAttributes(null);
			}
			
		return m_printServices;
		}
	
	/**
	 * Under the web skin this is the first (browser) service; otherwise it is the cached proxy
	 * matching the platform default, or null when no default exists or none matches.
	 */
	private PrintServiceProxy lookupDefaultPrintService()
		{
		if (AppContext.isWebSkin())
			{
			final PrintServiceProxy[] services = lookupPrintServices();			
			if (services.length > 0)
				return services[0];
			return null;
			}
		else
			{
			final PrintService dflt = PrintServiceLookup.lookupDefaultPrintService();
			final PrintServiceProxy[] services = lookupPrintServices();
			
			int index = -1;
			
			for (int i = 0; i < services.length; i++)
				{
				if (services[i].equals(dflt))
					{
					index = i;
					break;
					}
				}
			
			return index > -1 ? services[index] : null;
			}
		} // end lookupDefaultPrintService

	public PrintService getPrintService()
		{ return m_printService; }
	
	
	/**
	 * Prints directly with fresh empty attributes rather than m_printRequestAttrs; it does nothing
	 * when no service is chosen, and errors are only logged.
	 */
	public void printGraphics( Printable printable )
		{
		try
			{
			if (m_printService != null)
				{
				final Doc doc = new SimpleDoc( printable,
						DocFlavor.SERVICE_FORMATTED.PRINTABLE, 
						new HashDocAttributeSet() );
						
				final DocPrintJob pj = m_printService.createPrintJob();
				pj.print(doc, new HashPrintRequestAttributeSet());
				}
			}
		catch (PrintException e)
			{
			System.err.println("printGraphics:"+e.getMessage());
			e.printStackTrace();
			}
		} // end printGraphics
	
	public void setServerPrintDocUnset( boolean b )
		{ m_bServerPrintDocUnset = b; }
	
	
	/**
	 * Loads saved attributes for every service, but picks m_printService and initializes the
	 * request attributes from it only when the preferences ask for the default local printer.
	 */
	public void loadAttributes(final loginOptions opts)
		{
		final milprinter.Type logicalType = getLogicalType();
		final PrintServiceProxy[] services = lookupPrintServices();
		
		for (int i = 0; i < services.length; i++)
			PrinterPrefs.loadAttributes( services[i], logicalType, opts );
		
		if (PrinterPrefs.selectDefaultLocal(logicalType, opts))
			{
			m_printService = PrinterPrefs.getCurrentPrintService(logicalType, lookupDefaultPrintService(), lookupPrintServices());
	
			if (m_printRequestAttrs == null)
				m_printRequestAttrs = new HashPrintRequestAttributeSet();
			
			if (m_printService != null)
				PrintUtilities.initializeRequestAttributes(m_printService, m_printRequestAttrs);
			}
		}
	
	public boolean isLocal()
		{ return true; }
	
	/**
	 * Decides whether the print dialog may be skipped. For a server document without an ID, it
	 * creates and syncs a new ID only when no ID exists, server-formatted selection is off and a
	 * service is chosen; the answer then depends on whether the server returned an ID.
	 */
	public boolean canIgnoreSelect(final Doc doc)
		{
		if (doc instanceof ServerPrintDoc)
			{
			final ServerPrintDoc spd = (ServerPrintDoc)doc;
			if (spd.hasDocumentID())
				return true;
			else
				{
				if (m_documentID == null && !m_bSelectServerFormatted && m_printService != null)
					{
					m_documentID = new ServerPrintDoc.ID();
					syncWithServer(null);
					}
				
				return m_documentID == null ? false : m_documentID.exists();
				}
			}
		else
			return m_documentID==null ? true : m_documentID.exists();
		} // end canIgnoreSelect
	
	public boolean select(final milprinter mp, final Doc doc, final boolean ignore,
			final boolean supress)
		{
		// A server document always starts from a fresh ID, and any other document clears it.
		if (doc instanceof ServerPrintDoc)
			m_documentID = new ServerPrintDoc.ID();
		else
			m_documentID = null;
			
		// The quick path applies only to non-server documents when ignore is set and a service is
		// already chosen.
		if (m_documentID == null && ignore && getPrintService() != null)
			return true;
		else
			{
			if (!ignore)
				m_bSelectServerFormatted = true;
			
			mp.setPrinter(this,false);
			
			final PrintService[] services = lookupPrintServices();
			
			// With no services, a message box is shown and selection fails.
			if (services.length == 0)
				{
				final milmsgbox dlg = new milmsgbox( "No Printers" );
				dlg.addMessage(milstring.getInstance().getString("No local printers found."));
				dlg.showDialog(mp.getParent());
				return false;
				}
	
			// A new attribute set is started whenever no service is chosen yet.
			if (m_printRequestAttrs == null || m_printService == null)
				m_printRequestAttrs = new javax.print.attribute.HashPrintRequestAttributeSet();
				
			if (m_printService == null)
				m_printService = lookupDefaultPrintService();
			
			// The dialog is skipped only when suppression is asked for and a default service was
			// found.
			if (!supress || m_printService == null)
				{
				// Falls back to the first service when no default matched.
				final PrintService service = m_printService!=null? m_printService : services[0];
				final DocFlavor flavor = doc != null ? doc.getDocFlavor() :
					DocFlavor.SERVICE_FORMATTED.PRINTABLE;

				// Server documents give the model a null flavor instead of their own.
				final PrintDialog.Model model = PrintDialog.createModel(service, services, flavor != null && doc instanceof ServerPrintDoc ? null : flavor,
										m_printRequestAttrs,
										doc == null);

				milstring ms = milstring.getInstance();
				String printerName = ms.getString( mp.getDescription() );
				// The dialog result replaces the chosen service; a null result makes select return
				// false.
				m_printService = PrintDialog.show(mp.getParent(), printerName, model);
				}
			
			if (m_printService != null && PrinterPrefs.canUseProperties())
				PrinterPrefs.saveAttributes(m_printService, m_printRequestAttrs, getLogicalType());
			
			return m_printService != null;
			}
		}
	
	
	public boolean select(final milprinter mp, final Doc doc, final boolean ignore)
		{
		return select(mp,doc,ignore,false);
		}
	
	public void syncWithServer(final milprinter mp)
		{
		if (m_documentID != null && m_printService != null)
			{
			// Sends the service's ServerFormatting values, or the defaults of a new
			// ServerFormatting when the service has none, and keeps the returned id; a response
			// without an id drops the document ID.
			final milproto.Request req = new milproto.Request( "setprinter" );
			req.put( "printer", getServerID() );
			req.put( "local", true );
			
			ServerFormatting sf = m_printService.getAttribute(ServerFormatting.class);
			
			if (sf == null)
				sf = new ServerFormatting();
	
			req.put( "type", String.valueOf( sf.getPrinterType()) );
			req.put( "printcap", sf.getPrintcap());
			req.put( "diacmap", sf.getDiacSuffix());
			req.put( "maxcols", sf.getMaxColumns());
			req.put( "maxlines", sf.getMaxLines());
			
			final Map response = milstdprotocol.sendRequest( req );
			final String docID = (String)response.get("id");
			
			if (docID != null)
				m_documentID.setID(docID);
			else
				m_documentID = null;
			}
		else
			milstdprotocol.sendRequest( new milproto.Request("unsetprinter") );
			
		} // end syncWithServer
	
	public boolean print(final milprinter mp, final Doc doc)
		{
		// Selection is needed when no service is chosen or a server document cannot get an ID; a
		// successful select also saves this as the current printer.
		if (m_printService == null || !assignDocumentID(doc))
			{
			if (!select(mp, doc, true))
				return false;
			else
				PrinterPrefs.saveCurrentPrinter( mp.getLogicalType(), this );
			}
		
		// Checked again because select may still leave a server document without an ID.
		if (!assignDocumentID(doc))
			return false;
		if (AppContext.isWebSkin())
			{
			final BrowserFormatting bf = m_printService.getAttribute(BrowserFormatting.class);			
			return BrowserPrintService.print(mp, doc, bf);
			}
		else
			{
			final DocPrintJob pj = m_printService.createPrintJob();
			final PrintRunnable pr = new PrintRunnable(doc, pj);
	
			PrintDoc pd = doc instanceof PrintDoc ? (PrintDoc)doc : null;
			
			// && binds tighter than ||, so the monitor is used when the document asks for it or a
			// custom monitor is set.
			if (pd != null && pd.monitorPrinting() ||
					m_PrintMonitor != null)
				{
				Monitor monitor = m_PrintMonitor;
				if (monitor == null)
					monitor = new DefaultMonitor(mp.getParent());
				
				// The default monitor opens a modal dialog, so this call blocks until the job
				// finishes or is cancelled; the plain thread path returns at once while the job
				// may still run.
				monitor.monitorPrint(this,pr,pj);
				}
			else
				{
				final Thread t = new iiithread( pr, "print-thread" );
				t.setDaemon( true );
				t.start();
				}
	
			// Clearing the ID first makes syncWithServer send unsetprinter; turning off
			// server-formatted selection lets canIgnoreSelect sync a new ID for the next server
			// document.
			if (doc instanceof ServerPrintDoc && m_bServerPrintDocUnset)
				{
				m_documentID = null;
				syncWithServer(mp);
				m_bSelectServerFormatted = false;
				}
			else
				m_bSelectServerFormatted = true;
			
			return true;
			}
		} // end print
	
	/**
	 * Non-server documents always pass; a server document passes when it already has an ID or the
	 * current ID exists, and the current ID is copied onto it.
	 */
	private boolean assignDocumentID(final Doc doc)
		{
		if (!(doc instanceof ServerPrintDoc))
			return true;
		
		final ServerPrintDoc spd = (ServerPrintDoc) doc;
		
		if (spd.hasDocumentID())
			return true;
		else
			{
			if (m_documentID != null && m_documentID.exists())
				{
				spd.setDocumentID(m_documentID);
				return true;
				}
			else
				return false;
			}
		} // end assignDocumentID
	
	private class DefaultMonitor implements Monitor
		{
		Component parent;
		
		private DefaultMonitor( Component c )
			{
			parent = c;
			}
		
		public void monitorPrint( final LocalPrinter lp, 
				final Runnable run, final DocPrintJob pj)
			{
			// The cast requires run to be a PrintRunnable, which print always passes.
			final PrintRunnable pr = (PrintRunnable) run;
			
			final milstring ms = milstring.getInstance();
			final JOptionPane op = new JOptionPane( 
				ms.getString("Printing to local printer..."),
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION );
	
			final JButton cancelBtn = computil.getJButton("&Cancel");
			// Cancel is enabled only when the job can be cancelled.
			cancelBtn.setEnabled( pj instanceof CancelablePrintJob );
	
			op.setOptions( new Object[] { cancelBtn } );
	
			final JDialog dlg = op.createDialog( parent, ms.getString("Printing") );		
			// The runnable hides this dialog after printing, which releases the blocking
			// setVisible call below.
			pr.setDialog(dlg);
			
			cancelBtn.addActionListener(new ActionListener()
				{
				public void actionPerformed( final ActionEvent e )
					{
					// If cancelling throws, the dialog stays open and the error is only logged.
					try
						{
						((CancelablePrintJob)pj).cancel();
						dlg.setVisible(false);
						}
					catch (PrintException exc)
						{
						System.err.println("cannot cancel: "+exc.getMessage());
						exc.printStackTrace();
						}
					}
				} );
	
			// The print thread starts once the dialog has opened, because a dialog from
			// JOptionPane.createDialog is modal and setVisible(true) blocks until PrintRunnable
			// hides it.
			dlg.addWindowListener(new WindowAdapter()
				{
				public void windowOpened( final WindowEvent e )
					{
					final Thread t = new iiithread( pr, "print-thread" );
					t.setDaemon( true );
					t.start();
					}
				} );
	
			dlg.setVisible(true);
				
			} // end monitorPrint
		}
	
	
	public interface Monitor
		{
		/**
		 * Print monitor for cancelling print job while the printer
		 * does its work.
		 *
		 * @param lp The local printer object: can get at print service and attributes from here.
		 * @param run The runnable that sends the job to the printer.
		 * @param pj The print job that you can cancel.
		 */
		public void monitorPrint( final LocalPrinter lp,
				final Runnable run, final DocPrintJob pj );
		
		} // end Monitor
	
	
	// Send the print job to the printer, then hide the "Printing" dialog if one is shown.
	private class PrintRunnable implements Runnable
		{
		private Doc im_doc;
		private JDialog im_dialog;
		private DocPrintJob im_printJob;
	
		private PrintRunnable( final Doc doc, 
				final DocPrintJob pj )
			{
			im_doc = doc;
			im_printJob = pj;
			}
	
		private void setDialog( final JDialog dialog )
			{ im_dialog = dialog; }
	
		public void run()
			{
			try
				{
				// Reads the outer attribute set when the job runs, so changes made before the
				// thread starts still apply.
				im_printJob.print(im_doc,m_printRequestAttrs);
				}
			catch (PrintException e)
				{
				System.err.println("print exception: "+e.getMessage());
				e.printStackTrace();
				}
	
			// The server document is deleted even when printing threw.
			if (im_doc instanceof ServerPrintDoc)
				((ServerPrintDoc)im_doc).delete();
	
			if (im_dialog != null)
				im_dialog.setVisible(false);
	
			} // end run
	
		} // end PrintRunnable
	
	
	/**
	 * Returns 80 when no service is chosen.
	 */
	public int getCharsPerLine( final Font font )
		{
		if (m_printService == null)
			return 80;
		else
			{
			final double[] area = PrintUtilities.getPrintableArea( m_printService, m_printRequestAttrs );
			final double availW = area[0];
			final int[] widths = WidthTester.getWidths( m_printService, font );
	
			// widths[i] is the width of i + 1 spaces, so the first index that overflows is the
			// count that fits: if widths[59] fits and widths[60] exceeds the printable width, 60
			// is returned; if none exceed, 256 is returned.
			int charsPerLine = 0;
			for (int i = 0, cnt = widths.length; i < cnt; i++)
				{
				if (widths[i] > availW)
					{
					charsPerLine = i;
					break;
					}
				}
	
			if (charsPerLine == 0)
				charsPerLine = widths.length;
	
			return charsPerLine;
			} // end else
		} // end getCharsPerLine
	
	
	// Cache the array of character widths.
	private static class WidthTester implements Printable
		{
		/**
		 * Static cache shared by all printers, keyed by the strings from getCacheKey; entries are
		 * never removed.
		 */
		private static Map im_cache = new Hashtable();
		private PrintService im_printer;
		private DocPrintJob im_printJob;
		private Font im_font;
		private int[] im_widths;
		
		private WidthTester( final PrintService printer, final Font font)
			{
			im_printer = printer;
			im_font = font;
			}
		
		private static int[] getWidths( final PrintService printer, final Font font )
			{
			final Object key = getCacheKey( printer, font );
			WidthTester tester = (WidthTester) im_cache.get(key);
			if (tester == null)
				{
				tester = new WidthTester(printer,font);
				im_cache.put(key,tester);
				}
			return tester.getWidths();
			} // end getWidths
		
		private static Object getCacheKey( final PrintService printer, final Font font )
			{
			final StringBuffer buf = new StringBuffer();
			// The key is the printer hash plus the font name, style and size, separated so the
			// parts cannot run together.
			buf.append(printer.hashCode());
			buf.append('|').append(font.getName());
			buf.append('|').append(font.getStyle());
			buf.append('|').append(font.getSize());
			return buf.toString();
			}
		
		
		// Measures the widths once by running a throwaway print job through print().
		private int[] getWidths()
			{
			if (im_widths == null)
				{
				// The table has 256 entries, measuring 1 to 256 spaces. If the job throws, the
				// all-zero table is returned but not kept, so the next call measures again.
				im_widths = new int[256];
				try
					{
					final Doc doc = new SimpleDoc(this,
							DocFlavor.SERVICE_FORMATTED.PRINTABLE, new HashDocAttributeSet());
					// Kept in a field so print can cancel this same job once the widths are
					// measured.
					im_printJob = im_printer.createPrintJob();
					im_printJob.print(doc,new HashPrintRequestAttributeSet());
					}
				catch (PrintException e)
					{
					System.err.println("WidthTester: "+e.getMessage());
					final int[] failed = im_widths;
					im_widths = null;
					return failed;
					}
				}
			
			return im_widths;
			} // end getWidths
		
		
		/**
		 * Fills the width table on page 0 from cumulative strings of spaces using fractional
		 * metrics, then cancels the job when it can be cancelled; returning NO_SUCH_PAGE on every
		 * call ends the job with no pages.
		 */
		public int print( final Graphics g, final PageFormat format,
				final int page )
			{
			final Graphics2D g2 = (Graphics2D) g;
			g2.setFont(im_font);
			
			if (page == 0)
				{
				g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				final FontMetrics fm = g2.getFontMetrics();
				
				final StringBuffer buf = new StringBuffer();
				for (int i = 0, cnt = im_widths.length; i < cnt; i++)
					{
					buf.append(' ');
					im_widths[i] = fm.stringWidth( buf.toString() );
					}
				
				if (im_printJob instanceof CancelablePrintJob)
					{
					try
						{
						((CancelablePrintJob)im_printJob).cancel();
						}
					catch (PrintException e)
						{
						System.out.println("WidthTester couldn't cancel:"+e);
						}
					}
				}
			
			return NO_SUCH_PAGE;
			} // end print
		
		} // end WidthTester


/**
 * Web-skin output is marked as a PDF; the local printer gives an empty destination.
 */
@Override
public String getDestination(milprinter mp) 
	{
	if (AppContext.isWebSkin())
		return ".pdf";
	else
		return "";
	}
	
	} // end LocalPrinter
