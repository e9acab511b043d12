/*
 * Static helpers that bring images and other digital objects into the application and reshape
 * them: scanning through a TWAIN source, importing files or URLs, linking URLs, exporting, and
 * JAI-based resize, crop, zoom, rotate, flip and thumbnail operations. Most entry points show a
 * milmsgbox or file chooser and then hand the result to createDigiObj. createDigiObj writes an
 * image to a temporary file, adding resolution tags for TIFF types, and wraps the file's URL in an
 * ImageObj or DigiObj. The ImageIcon overloads convert with toPlanarImage, call the PlanarImage
 * version and convert back with toImageIcon. Static state is shared by all callers: sm_sLastDir is
 * the last chooser directory, m_nScanRes carries the last simple-scan resolution into later TIFF
 * writes, m_bDLLError changes how later scans behave, and m_Type carries a dialog's answer back
 * from the event thread.
 */
package com.taltalix.media;

import SK.gnome.twain.Twain;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainImage;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeType;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
imaging; utilities involved in interpreting/manipulating digital data
**/
public class DigiUtilities {
	/**
	 * TIFF tag numbers: 282 and 283 are the X and Y resolution tags that getTiffXRes reads and
	 * createDigiObj writes; 262 is the photometric interpretation tag.
	 */
	public static final int TIFFTAG_XRES = 282;
	public static final int TIFFTAG_YRES = 283;
	public static final int TIFFTAG_PhotometricInterpretation = 262;
	/**
	 * Directory the next file chooser opens in; null means fall back to user.dir. It is updated
	 * after every approved chooser and by setDirectory.
	 */
	private static String sm_sLastDir = null;
	private static milstring m_String = milstring.getInstance();
	/**
	 * Once set by a failed library download, every later scan skips waiting on the image and goes
	 * straight into the library-install handling.
	 */
	private static boolean m_bDLLError = false;
	/**
	 * Resolution from the last simple (non-advanced) scan, 300 until then; createDigiObj writes it
	 * into TIFF resolution tags when no source file supplies one.
	 */
	private static int m_nScanRes = 300;
	/**
	 * Name prefix for the temporary files that createDigiObj creates.
	 */
	public static final String TEMP_PREPEND = "mil";
	private static Logger logger = Logger.getLogger(DigiUtilities.class);

	/**
	 * One checkbox is shared by every change-of-type warning; once the user ticks it, getFinalType
	 * stops showing that warning, and nothing in this class clears it again.
	 */
	private final static JCheckBox dontAskCb = computil.getJCheckbox("Don't give this warning next time.");
	/** <B>for internal use only</B>
	*/
	private static DigiObj.Type m_Type;

	/////////////////////////////////////////////////////////////////////////////////////

	private static PlanarImage format(RenderedImage img, int dataBufferType){
		// Reformats an image into the given data buffer type while keeping its color and sample
		// model: the layout hint pins both, so the 'format' op changes only the transfer type.
		// Scanning and toPlanarImage use it to get a PlanarImage over a BufferedImage.
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(img.getColorModel());
		layout.setSampleModel(img.getSampleModel());
		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

		ParameterBlock params = new ParameterBlock();
		params.addSource(img);
		params.add(dataBufferType);

		return JAI.create("format", params, rh);
	}

	/**
	 * Acquires one image from the given Twain source and converts it to a 1-bit, 8-bit gray or
	 * 3-byte BGR PlanarImage according to type. It returns null when the wait is interrupted, when
	 * the native library is missing (after trying to install it), when a class is missing, or when
	 * Twain reports an exception. The caller's loop treats null as the end of scanning.
	 */
	public static PlanarImage doScan(Twain twain, JComponent parent, MediaTracker mediatracker, short type){
		TwainImage twainimage = new TwainImage(twain);
		// createImage takes the TwainImage as its image producer, so waiting on the MediaTracker
		// for ID 0 is what drives the acquisition to completion.
		Image image = Toolkit.getDefaultToolkit().createImage(twainimage);
		mediatracker.addImage(image, 0);
		try{
			// After an earlier failed install the wait is skipped and the missing-library handling
			// below runs again.
			if (m_bDLLError){
				throw new UnsatisfiedLinkError();
			}
			mediatracker.waitForID(0);
		} catch(InterruptedException e){
			System.out.println(e);
			return null;
		}
		catch (UnsatisfiedLinkError linkError) {
			System.out.println("UnsatisfiedLinkError DLL not found");
			File dllFile = null;
			// Picks the system folder from os.name. Names containing '9' or 'Me' use
			// c:\windows\system, 'XP' uses c:\windows\system32, and other Windows names use
			// c:\winnt\system32. A non-Windows name leaves dllFile null. The '9' test runs first,
			// so it decides any name that also contains another marker.
			String sOSName = System.getProperty("os.name");
			if (sOSName.startsWith("Windows")){
				if (sOSName.indexOf("9") != -1){
					dllFile = new File("c:\\windows\\system", "javatwain32.dll");
				}
				else if (sOSName.indexOf("XP") != -1){
					dllFile = new File("c:\\windows\\system32", "javatwain32.dll");
				}
				else if (sOSName.indexOf("Me") != -1){
					dllFile = new File("c:\\windows\\system", "javatwain32.dll");
				}
				else{
					dllFile = new File("c:\\winnt\\system32", "javatwain32.dll");
				}
			}

			// No folder means a non-Windows system. An existing library file is not overwritten;
			// in both cases the user is only warned.
			if (dllFile == null){
				milmsgbox.doWarning(parent, "Scanning Not Supported", m_String.getString("Scanning is not currently supported on non Windows machines"));
				return null;
			}
			else if (dllFile.exists()){
				milmsgbox.doWarning(parent, "DLL Load Error", m_String.getString("Unable to install javatwain32.dll"));
				return null;
			}

			try{
				// Downloads the library from the application's data URL context (an empty prefix
				// when none is set) and writes it into the system folder in 1 KB chunks. The
				// nested finally blocks close the output before the input.
				String sContext = AppContext.getAppContext().getDataUrlContext();
				URL url = AppContext.deriveUrl((sContext == null ? "" : sContext) + "/target=mil&value=javatwain32.dll");

				InputStream in  = url.openStream();
				try{
					FileOutputStream  out = new FileOutputStream(dllFile);
					try{
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					}
					finally{
						out.close();
					}
				}
				finally{
					in.close();
				}
			}
			catch (Exception error) {
				// Any download or write failure sets m_bDLLError, so later scans skip the wait and
				// come straight back here.
				milmsgbox.doWarning(parent, "DLL Load Error", m_String.getString("Unable to install javatwain32.dll"));
				m_bDLLError = true;
				return null;
			}

			// Even a successful install returns null: the message tells the user the new library
			// takes effect only after a restart.
			System.out.println("Updated file " + dllFile.getName());
			milmsgbox.doWarning(parent, "Updated Files", m_String.getString("Updated javatwain32.dll.  Please restart your application for changes to take affect."));
			return null;
		}
		catch (NoClassDefFoundError error) {
			// A missing class gets the same restart request, and no image is returned.
			milmsgbox.doWarning(parent, "Updated Files", m_String.getString("Please restart your application for changes to take affect."));
			return null;
		}

		mediatracker.removeImage(image);
		twainimage = null;
		// Twain.getLastException is checked after the wait, so an acquisition that failed returns
		// null even though waitForID returned normally.
		TwainException twainexception = Twain.getLastException();
		if(twainexception != null) {
			System.err.println(twainexception);
			return null;
		}

		System.out.println("scanned ok ");

		PlanarImage img;
		ParameterBlock params = new ParameterBlock();
		// 0 = black and white, 1 = grayscale, anything else = color
		if (type == 0){
			// A two-entry black and white palette makes a 1-bit binary image; drawing the scan
			// into it maps each pixel to one of the two entries.
			byte r[] = { (byte)0, (byte)255 };
			byte g[] = { (byte)0, (byte)255 };
			byte b[] = { (byte)0, (byte)255 };
			IndexColorModel icm = new IndexColorModel(1, 2, r, g, b);
			BufferedImage bimg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_BINARY, icm);
			Graphics2D g2 = bimg.createGraphics();
			g2.drawImage(image, null, null);
			params.add(bimg);
			img = format(bimg, DataBuffer.TYPE_BYTE);
		}
		else if (type == 1){
			// Grayscale: one byte per pixel.
			BufferedImage bimg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g2 = bimg.createGraphics();
			g2.drawImage(image, null, null);
			params.add(bimg);
			img = format(bimg, DataBuffer.TYPE_BYTE);
		}
		else{
			// Any other type value gives color with three bytes per pixel in BGR order. Every
			// branch ends with format(..., TYPE_BYTE), so the result is byte-backed.
			BufferedImage bimg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2 = bimg.createGraphics();
			g2.drawImage(image, null, null);
			params.add(bimg);
			img = format(bimg, DataBuffer.TYPE_BYTE);
		}
		return img;
	}

	/**
	 * Scans with the file format chosen after the first page (null type) and allows the automatic
	 * document feeder.
	 */
	public static DigiObj[] doScan(JComponent parent){
		return doScan(parent, null, true);
	}

	/**
	 * Same, with the caller deciding whether the feeder option is enabled.
	 */
	public static DigiObj[] doScan(JComponent parent, boolean bAllowADF){
		return doScan(parent, null, bAllowADF);
	}

	/**
	 * Shows the scanner settings dialog, then scans one page, or keeps scanning while the feeder
	 * is in use until a scan returns null. Scan applies the panel's settings and hides the source.
	 * Advanced only sets the feeder flag. Cancel returns null. With a null type the user picks a
	 * format after a page is scanned. The result is the array of objects created, possibly empty.
	 */
	public static DigiObj[] doScan(JComponent parent, DigiObj.Type type, boolean bAllowADF){
		ScannerOptionsPanel optPanel = ScannerOptionsPanel.getInstance();
		optPanel.setEnabledADF(bAllowADF);
		optPanel.setImageType(type);

		milmsgbox msgbox = new milmsgbox("Scanner Settings", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&Scan"));
		msgbox.addOptButton("&Advanced");
		msgbox.addOptButton("&Cancel");

		msgbox.addObjElement(optPanel);
		// The index of the pressed button, in the order the buttons were added: 0 is Scan and 2 is
		// Cancel; any other value is handled as Advanced.
		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();

		Twain twain = new Twain();
		boolean bIsAdvancedScan = true;
		if (nRet == 0){
			optPanel.populateTwain(twain);
			// Remembered so that createDigiObj can write this resolution into the TIFF tags of
			// scanned pages.
			m_nScanRes = optPanel.getResolution();
			twain.setVisible(false);
			bIsAdvancedScan = false;
		}
		else if (nRet == 2){
			return null;
		}
		else{
			twain.setAutoFeed(optPanel.isUseADF());
		}

		Vector vNewObjs = new Vector();
		MediaTracker mediatracker = new MediaTracker(parent);
		do{
			// Each pass scans with the panel's image type (0, 1 or other); a null result ends the
			// loop.
			PlanarImage img = doScan(twain, parent, mediatracker, optPanel.getType());
			if (img == null){
				break;
			}

			// type is the method parameter, so once a format has been chosen later pages reuse it.
			// A cancelled choice leaves it null: createDigiObj then returns null, that page is
			// dropped, and the next page prompts again.
			if (type == null) {
				Thread.currentThread();
				Thread.dumpStack();
				type = chooseTypeThread(parent);
			}

			DigiObj newObj = DigiUtilities.createDigiObj(type, img);
			if (newObj != null){
				vNewObjs.add(newObj);
			}
			// Without the feeder the loop ends after one page.
			if (!optPanel.isUseADF()){
				break;
			}
			else if (bIsAdvancedScan){
				// In advanced mode the source is hidden only from the second page on; the first
				// page uses the Twain object as created.
				twain.setVisible(false);
			}
		}
		while (true);

		twain = null;
		mediatracker = null;

		// An empty vector gives a zero-length array, not null.
		DigiObj[] newObjs = new DigiObj[vNewObjs.size()];
		vNewObjs.toArray(newObjs);
		vNewObjs = null;
		return newObjs;
	}

	/**
	 * Filter that accepts directories and names matching one of types by extension. It passes
	 * bAllowAll false, so a name whose first match is an all-kind type is rejected. The
	 * description can list every extension: a name 'All Formats' over types with extensions '.jpg'
	 * and '.tif' gives 'All Formats (*.jpg, *.tif)'.
	 */
	public static FileFilter getFileFilter(final DigiObj.Type[] types, final String sName, final boolean bShowExtensions){
		FileFilter fileFilter = new FileFilter(){

			public boolean accept(File f){
				String sName = f.getName();
				return (f.isDirectory() || isValidFile(sName, types, false));
			}

			public String getDescription(){
				if (bShowExtensions){
					String sDescription = " (";
					for (int i = 0; i < types.length; i++){
						DigiObj.Type type = types[i];
						String[] sExtensions = type.getExtensions();
						for (int j = 0; j < sExtensions.length; j++){
							// A separator goes before every extension except the very first of the
							// first type, so the lists from several types join into one
							// comma-separated list.
							if (i != 0 || j != 0){
								sDescription += ", ";
							}
							sDescription += "*" + sExtensions[j];
						}
					}
					sDescription += ")";
					return sName + sDescription;
				}
				else{
					return sName;
				}
			}
		};
		return fileFilter;
	}

	/**
	 * Single-type filter: it accepts directories and any name matching the type's extensions,
	 * all-kind types included. The description is the type name, a space and the extensions in
	 * brackets. doExport(PlanarImage) relies on the text before that first space being the type
	 * name.
	 */
	public static FileFilter getFileFilter(final DigiObj.Type type){
		FileFilter fileFilter = new FileFilter(){

			public boolean accept(File f) {
				String sName = f.getName();
				return (f.isDirectory() || isValidFile(sName, new DigiObj.Type[]{type}));
			}

			public String getDescription() {
				String[] sExtensions = type.getExtensions();
				String sDescription = " (";
				for (int i = 0; i < sExtensions.length; i++){
					if (i != 0){
						sDescription += ", ";
					}
					sDescription += "*" + sExtensions[i];
				}
				sDescription += ")";

				return type.getName() + sDescription;
			}
		};
		return fileFilter;
	}

	/**
	 * Saves a copy of the object's content by streaming its URL into the chosen file. The type's
	 * default extension is appended when the name does not already end with it; for example 'scan'
	 * becomes 'scan.jpg' when the default extension is '.jpg'. Returns false on cancel or an I/O
	 * error.
	 */
	public static boolean doExport(JComponent parent, DigiObj digiObj){
		System.out.println("export");
		JFileChooser fileChooser = new SierraJFileChooser(sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));
		fileChooser.addChoosableFileFilter(getFileFilter(digiObj.getType()));

		if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION){
			File file = fileChooser.getSelectedFile();
			String sFilename = file.getAbsolutePath();
			if (!sFilename.endsWith(digiObj.getType().getDefaultExtension())){
				sFilename = sFilename + digiObj.getType().getDefaultExtension();
				file = new File(sFilename);
			}
			// Stored before the copy, so the next chooser opens here even if the copy fails.
			sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

			System.out.println("Saving " + sFilename);
			URL url = digiObj.getURL();
			try{
				InputStream in  = url.openStream();
				try{
					FileOutputStream  out = new FileOutputStream(file);
					try{
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					}
					finally{
						out.close();
					}
				}
				finally{
					in.close();
				}
			}
			catch (IOException ioe){
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Exports every object of the field to numbered files built from the chosen name: the base,
	 * then the index padded to three digits, then the field type's default extension. For example,
	 * base 'pic' gives 'pic000.jpg', 'pic001.jpg' and so on. Afterwards the thumbnail bytes go to
	 * base + '_thumb' + the thumbnail type's extension, and the attachment text goes to base +
	 * '.txt', each only when the field has it. Returns false on cancel or at the first failure;
	 * files written before the failure stay.
	 */
	public static boolean doExport(JComponent parent, DigiField digiField){
		System.out.println("export");
		JFileChooser fileChooser = new SierraJFileChooser(sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));
		fileChooser.addChoosableFileFilter(getFileFilter(digiField.getType()));

		if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION){
			File file = fileChooser.getSelectedFile();
			String sBaseFilename = file.getAbsolutePath();
			sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

			int i = 0;
			try{
				for (;i < digiField.getObjCount(); i++){
					DigiObj digiObj = digiField.getObjAt(i);
					URL url = digiObj.getURL();
					InputStream in  = url.openStream();
					try{
						DecimalFormat df = new DecimalFormat();
						// A minimum of three integer digits turns 0 into '000' and 12 into '012'.
						df.setMinimumIntegerDigits(3);
						file = new File(sBaseFilename + df.format(i) + digiField.getType().getDefaultExtension());
						System.out.println("saving " + file.getName());
						FileOutputStream  out = new FileOutputStream(file);
						try{
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						}
						finally{
							out.close();
						}
					}
					finally{
						in.close();
					}
				}
			}
			catch (IOException ioe){
				return false;
			}

			try{
				// The thumbnail is written from the bytes returned by getByteArray, without
				// re-encoding.
				if (digiField.getThumbNode() != null){
					byte[] b = digiField.getThumbObj().getByteArray();
					file = new File(sBaseFilename + "_thumb" + ImageObj.thumbType.getDefaultExtension());

					FileOutputStream out = new FileOutputStream(file);
					out.write(b, 0, b.length);
					out.close();
				}

				if (digiField.getAttachmentNode() != null){
					// The attachment's whole Swing document text is written through FileWriter, so
					// the platform default encoding applies.
					Document doc = digiField.getAttachmentObj().getDocument();
					String s = doc.getText(0, doc.getLength());
					file = new File(sBaseFilename + ".txt");

					BufferedWriter bw = new BufferedWriter(new FileWriter(file));
					bw.write(s, 0, s.length());
					bw.close();
				}
			}
			catch (IOException ioe){
				return false;
			}catch (BadLocationException ble) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Lets the user save the image as one of ImageObj.creatableFileTypes (link types left out) and
	 * writes it with JAI's 'filestore' op. The format name comes from the selected filter's
	 * description: the text before its first space is the type name. That name is both the JAI
	 * format name and the key used to find the default extension.
	 */
	public static boolean doExport(JComponent parent, PlanarImage img){
		System.out.println("export");
		JFileChooser fileChooser = new SierraJFileChooser(sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));
		DigiObj.Type[] fileTypes = ImageObj.creatableFileTypes;
		for (int i = 0; i < fileTypes.length; i++){
			DigiObj.Type type = fileTypes[i];
			if (!type.isLink()){
				FileFilter filter = getFileFilter(type);
				fileChooser.addChoosableFileFilter(filter);
			}
		}
		// With the accept-all filter removed, the selected filter is always one of the type
		// filters added above, so its description has the 'name (...)' shape parsed below.
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION){
			File file = fileChooser.getSelectedFile();
			String sFilename = file.getAbsolutePath();

			String sFormat = fileChooser.getFileFilter().getDescription();
			sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

			int nIdx = sFormat.indexOf(" ");
			sFormat = sFormat.substring(0, sFormat.indexOf(" "));
			// An extension is added only when the name has no dot at all. For example, 'photo'
			// gets the selected type's default extension, while 'photo.v2' is written as is, still
			// in the selected format.
			nIdx = sFilename.lastIndexOf(".");
			if (nIdx == -1){
				DigiObj.Type selectedType = getValidFileType("." + sFormat, fileTypes);
				sFilename += selectedType.getDefaultExtension();
			}

			System.out.println("Saving " + sFilename);

			ParameterBlock params = new ParameterBlock();
			params.addSource(img);
			params.add(sFilename);
			params.add(sFormat);

			JAI.create("filestore", params);
			return true;
		}

		return false;
	}

	public static DigiObj[] doImport(JComponent parent){
		// Offers every supported file type.
		return doImport(parent, DigiObj.supportedFileTypes);
	}

	public static DigiObj[] doImport(JComponent parent, DigiObj.Type[] validTypes){
		return doImport(parent, validTypes, null);
	}

	/**
	 * Shows a multi-select open dialog with one filter per non-link type, plus 'All Formats' when
	 * more than one type is given, and loads each chosen file as an image. Unreadable files,
	 * non-image types and files JAI cannot decode are reported and skipped; names that match no
	 * supported type are skipped silently. Returns null on cancel, otherwise an array of the
	 * objects created.
	 */
	public static DigiObj[] doImport(JComponent parent, DigiObj.Type[] validTypes, DigiObj.Type actualType){
		System.out.println("open");
		JFileChooser fileChooser = new SierraJFileChooser(sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);

		for (int i = 0; i < validTypes.length; i++){
			DigiObj.Type type = validTypes[i];
			if (!type.isLink()){
				FileFilter filter = getFileFilter(type);
				fileChooser.addChoosableFileFilter(filter);
			}
		}
		if (validTypes.length > 1){
			fileChooser.addChoosableFileFilter(getFileFilter(validTypes, m_String.getString("All Formats"), false));
		}

		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION){
			return null;
		}

		File[] files = fileChooser.getSelectedFiles();
		sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

		Vector newObjs = new Vector(files.length);
		for (int i = 0; i < files.length; i++){
			File file = files[i];

			// Each failing file gets its own warning and the loop moves on, so one bad file does
			// not stop the rest.
			if (!file.exists() || !file.canRead()){
				milmsgbox.doWarning(parent, "Error...", m_String.format("Couldn't read %0", file.getAbsolutePath()));
				continue;
			}

			String sLongFilename = file.getAbsolutePath();
			String sFilename = file.getName();

			System.out.println("Loading " + sLongFilename);

			int nIdx = sFilename.lastIndexOf(".");
			String sExtension = sFilename.substring(nIdx + 1);

			// The name is matched against all supported types, not only validTypes: the chooser
			// filters limit what the user sees, not what is accepted.
			DigiObj.Type fileType = DigiUtilities.getValidFileType(sFilename, DigiObj.supportedFileTypes);

			// imported images are always stored as JPEG
			actualType = DigiObj.Type.valueOf("JPEG");

			if (fileType != null){
				if (!fileType.isImage()){
					milmsgbox.doWarning(parent, "Error...", m_String.getString("File is not a valid image."));
					continue;
				}

				ParameterBlock params = new ParameterBlock();
				params.add(sLongFilename);
				// JAI ops are deferred; createInstance forces the decode, so an undecodable file
				// throws here and is caught as a RuntimeException.
				RenderedOp img = JAI.create("fileload", params);
				try{
					PlanarImage image = img.createInstance();
					// The File is passed along so that createDigiObj can read a TIFF resolution
					// from it when the stored type is a TIFF type.
					newObjs.add(createDigiObj(actualType, image, file));
				}
				catch (RuntimeException rte){
					milmsgbox.doWarning(parent, "Error...", m_String.getString("File is not a valid image."));
					continue;
				}
			}
		}

		DigiObj[] newObjsArray = new DigiObj[newObjs.size()];
		return (DigiObj[])newObjs.toArray(newObjsArray);
	}

	/**
	 * Asks for a URL, checks that it opens, and loads it as an image through JAI's 'URL' op,
	 * stored as JPEG. A URL whose text matches no supported type returns null without a message. A
	 * malformed URL, an unknown host, a missing file and any other I/O error each get their own
	 * warning and return null.
	 */
	public static DigiObj doURL(JComponent parent, DigiObj.Type actualType){
		System.out.println("url");
		Object obj = JOptionPane.showInputDialog(parent, "URL", "Import URL", JOptionPane.INFORMATION_MESSAGE, null, null, "");
		if (obj == null){
			return null;
		}

		try{
			URL url = new URL(obj.toString());
			InputStream in = url.openStream(); // to test if the URL is valid
			in.close();
			System.out.println("Loading " + url);

			String sFilename = url.toString();
			int nIdx = sFilename.lastIndexOf(".");
			String sExtension = sFilename.substring(nIdx + 1);

			// The type is found from the end of the whole URL text, the same way as for a file
			// name.
			DigiObj.Type fileType = DigiUtilities.getValidFileType(sFilename, DigiObj.supportedFileTypes);
			if (fileType == null) return null;

			actualType = DigiObj.Type.valueOf("JPEG");
			if (!fileType.isImage()){
				milmsgbox.doWarning(parent, "Error...", m_String.getString("File is not a valid image."));
				return null;
			}

			ParameterBlock params = new ParameterBlock();
			params.add(url);
			// As in doImport, createInstance forces the download and decode, so a bad image is
			// caught right here.
			RenderedOp img = JAI.create("URL", params);
			try{
				PlanarImage image = img.createInstance();
				DigiObj newObj = DigiUtilities.createDigiObj(actualType, image);
				return newObj;
			}
			catch (RuntimeException rte){
				milmsgbox.doWarning(parent, "Error...", m_String.getString("File is not a valid image."));
				return null;
			}
		}
		catch (MalformedURLException mue){
			System.out.println("malformed 1");
			milmsgbox.doWarning(parent, "Error...", m_String.getString("Invalid URL."));
			return null;
		}
		catch (UnknownHostException uhe) {
			milmsgbox.doWarning(parent, "Error...", m_String.getString("Unknown host."));
			return null;
		} catch (FileNotFoundException fnfe) {
			milmsgbox.doWarning(parent, "Error...", m_String.getString("File not found."));
			return null;
		}
		catch (IOException ioe){
			System.out.println("IOExcept 1");
			milmsgbox.doWarning(parent, "Error...", m_String.getString("Invalid URL."));
			return null;
		}
	}

	/** User should call <code>CoverNode.updateViewers(CoverNode.ACTION_THUMB_CHANGED);</code>
	* if this changes coverthumb
	*/
	public static DigiObj doLink(JComponent parent){
		// Link with no field and no default text, so no thumbnail URL field is offered.
		return doLink(parent, null, null);
	}

	/** User should call <code>CoverNode.updateViewers(CoverNode.ACTION_THUMB_CHANGED);</code>
	* if this changes coverthumb
	*/
	public static DigiObj doLink(JComponent parent, DigiField digiField){
		// Link without any default URL text.
		return doLink(parent, digiField, null);
	}

	/** User should call <code>CoverNode.updateViewers(CoverNode.ACTION_THUMB_CHANGED);</code>
	* if this changes coverthumb
	*/

	public static DigiObj doLink(JComponent parent, DigiField digiField, String sDefault){
		// Shows a URL field and, when the field's thumbnail allows it, a thumbnail URL field. On
		// OK it builds a LinkObj for the URL. If a thumbnail URL was entered, it loads that image
		// into the field's thumbnail and records the URL. An unreachable URL can still be linked
		// after the user confirms; a malformed URL warns and returns null.
		System.out.println("url link");

		milmsgbox msgbox = new milmsgbox("Link URL", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");

		JTextField urlTf = new SierraJTextField(25);
		JTextField urlThumbTf = new SierraJTextField(25);
		JPanel linkPanel = new JPanel(new stacklayout(5));
		linkPanel.add(computil.getJLabel("URL"));
		linkPanel.add(urlTf);
		if (sDefault != null) {
			urlTf.setText(sDefault);
		}
		// The thumbnail box appears when the field has no thumbnail, or a thumbnail with a URL
		// (shown as the starting text), or one with neither URL nor image. A thumbnail held only
		// as an image hides the box. The 'has_ext_thumb' setting, default false, must also be
		// true.
		if (digiField != null) {
			String sThumb = "";
			boolean bAllowThumb = false;
			DigiField.I_Thumbnail thumbObj = digiField.getThumbObj();
			if (thumbObj != null) {
				URL fieldURLThumb = thumbObj.getURL();
				if (fieldURLThumb == null){
					if (thumbObj.getImage() == null) {
						bAllowThumb = true;
					}
				}
				else {
					sThumb = fieldURLThumb.toString();
					bAllowThumb = true;
				}
			}
			else {
				bAllowThumb = true;
			}
			bAllowThumb = bAllowThumb && EOFactory.getEOBoolean("has_ext_thumb", false);

			if (bAllowThumb) {
				linkPanel.add(computil.getJLabel("Thumbnail URL"));
				linkPanel.add(urlThumbTf);
				urlThumbTf.setText(sThumb);
			}
		}
		msgbox.addObjElement(linkPanel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if (nRet != 0){
			return null;
		}

		try{
			URL url = new URL(urlTf.getText());
			// An empty thumbnail text means no thumbnail. A box that was never added to the panel
			// keeps its empty text, so urlThumb is null whenever the box was hidden or digiField
			// is null.
			URL urlThumb = (urlThumbTf.getText().length() > 0  ? (new URL(urlThumbTf.getText())) : null);
			try{
				// The URLs are only opened and closed to test that they can be reached. The
				// specific catches come before IOException because both are subclasses of it. When
				// the main URL fails, the thumbnail URL is not tested.
				url.openStream().close();
				if (urlThumb != null) {
					urlThumb.openStream().close();
				}
			}
			catch (UnknownHostException uhe){
				if (!milmsgbox.doOkCancel(parent, "Warning", "Host not found, create link anyway?")){
					return null;
				}
			}
			catch (java.io.FileNotFoundException fnfe){
				if (!milmsgbox.doOkCancel(parent, "Warning", "File link was not found, create link anyway?")){
					return null;
				}
			}
			catch (IOException ioe){
				if (!milmsgbox.doOkCancel(parent, "Warning", "Link not verifiable, create link anyway?")){
					return null;
				}
			}

			System.out.println("Linking " + url);
			DigiObj newObj = DigiUtilities.createDigiObj(DigiObj.Type.LinkObj, url);
			// Reached only when the thumbnail box was shown, so digiField is non-null here.
			if (urlThumb != null) {
				// getImage returns a deferred JAI op; the thumbnail is decoded when its pixels are
				// first needed.
				PlanarImage img = getImage(urlThumb);
				digiField.associateThumb(img);
				digiField.getThumbObj().setURL(urlThumb);
			}
			return newObj;
		}
		catch (MalformedURLException mue){
			System.out.println("malformed 3");
			milmsgbox.doWarning(parent, "Error...", m_String.getString("Invalid URL"));
			return null;
		}
	}

	/**
	 * Shows ResizePanel preset to the current size and, on OK, scales each axis by target size
	 * divided by current size. For example, 800x600 to 400x300 gives factors 0.5 and 0.5.
	 * doRealign then moves the result back to the origin. Cancel returns the input unchanged.
	 */
	public static PlanarImage doResize(JComponent parent, PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);

		milmsgbox msgbox = new milmsgbox("Image Size", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");

		ResizePanel panel = new ResizePanel();
		panel.setDefaults(imageIn.getWidth(), imageIn.getHeight());
		msgbox.addObjElement(panel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if (nRet == 0){
			params.add((float)panel.getXSize() / (float)(imageIn.getWidth()));
			params.add((float)panel.getYSize() / (float)(imageIn.getHeight()));
			params.add(0.0F);
			params.add(0.0F);
			// Bicubic interpolation with 8 subsample bits.
			params.add(new InterpolationBicubic(2 * 4));
			return doRealign(JAI.create("scale", params));
		}

		return imageIn;
	}

	public static PlanarImage doCrop(JComponent parent, PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		// The crop dialog starts from the whole image.
		return doCrop(parent, imageIn, new Rectangle(0, 0, imageIn.getWidth(), imageIn.getHeight()));
	}

	/**
	 * Shows x, y, width and height fields seeded from rect and crops to them on OK. Range
	 * listeners hold x and y to 0..size-1 and width and height to 1..size. Width and height are
	 * then clamped to what fits past x and y: x 100 with width 900 on an 800-wide image gives
	 * width 700. Empty fields, or a crop that JAI rejects, warn and return the input.
	 */
	public static PlanarImage doCrop(JComponent parent, PlanarImage imageIn, Rectangle rect){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);

		milmsgbox msgbox = new milmsgbox("Crop Image", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");

		JPanel panel = new JPanel(new GridLayout(4, 2));

		NumericTextField dataX = new NumericTextField(String.valueOf(rect.x));
		NumericTextField dataY = new NumericTextField(String.valueOf(rect.y));
		NumericTextField dataW = new NumericTextField(String.valueOf(rect.width));
		NumericTextField dataH = new NumericTextField(String.valueOf(rect.height));

		dataX.getDocument().addDocumentListener(new DocumentRangeListener(0, imageIn.getWidth() - 1, dataX));
		dataY.getDocument().addDocumentListener(new DocumentRangeListener(0, imageIn.getHeight() - 1, dataY));
		dataW.getDocument().addDocumentListener(new DocumentRangeListener(1, imageIn.getWidth(), dataW));
		dataH.getDocument().addDocumentListener(new DocumentRangeListener(1, imageIn.getHeight(), dataH));

		panel.add(new JLabel("x"));
		panel.add(dataX);
		panel.add(new JLabel("y"));
		panel.add(dataY);
		panel.add(computil.getJLabel("width"));
		panel.add(dataW);
		panel.add(computil.getJLabel("height"));
		panel.add(dataH);
		msgbox.addObjElement(panel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if (nRet == 0){
			String sX = dataX.getText();
			String sY = dataY.getText();
			String sW = dataW.getText();
			String sH = dataH.getText();

			if (sX.length() > 0 && sY.length() > 0 && sW.length() > 0 && sH.length() > 0){
				float fX = Float.valueOf(dataX.getText()).floatValue();
				float fY = Float.valueOf(dataY.getText()).floatValue();
				float fW = Float.valueOf(dataW.getText()).floatValue();
				float fH = Float.valueOf(dataH.getText()).floatValue();

				fW = Math.min(fW, imageIn.getWidth() - fX);
				fH = Math.min(fH, imageIn.getHeight() - fY);
				// The fields are relative to the image's top-left corner, while JAI's crop uses
				// the image's own coordinates, which need not start at 0; adding minX and minY
				// converts between them.
				params.add(fX + imageIn.getMinX());
				params.add(fY + imageIn.getMinY());
				params.add(fW);
				params.add(fH);
				try{
					return doRealign(JAI.create("crop", params));
				}
				catch (IllegalArgumentException iae){
					iae.printStackTrace();
					System.out.println("params = " + params);
					System.out.println("image = " + imageIn);
					milmsgbox.doWarning(parent, "Error...", "Invalid Crop");
					return imageIn;
				}
			}
			else{
				milmsgbox.doWarning(parent, "Error...", m_String.getString("All values must contain values"));
				return imageIn;
			}
		}

		return imageIn;
	}

	/**
	 * Scales by the given factors with JAI's default translation and interpolation; the result is
	 * not realigned.
	 */
	public static PlanarImage doZoom(PlanarImage imageIn, float xZoom, float yZoom){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);
		params.add(xZoom);
		params.add(yZoom);
		return JAI.create("scale", params);
	}
	/**
	 * Asks for a percentage, held to 1..800 by a range listener, and scales both axes by it: 150
	 * gives a factor of 1.5. The listener is removed on both OK and Cancel. An empty field returns
	 * the input.
	 */
	public static PlanarImage doZoom(JComponent parent, PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);

		JPanel panel = new JPanel(new FlowLayout());
		final NumericTextField textField = new NumericTextField(5);
		textField.setText("100");
		textField.selectAll();

		final DocumentRangeListener docRangeListener = new DocumentRangeListener(1, 800, textField);
		textField.getDocument().addDocumentListener(docRangeListener);
		panel.add(computil.getJLabel("Percentage"));
		panel.add(textField);

		milmsgbox msgbox = new milmsgbox("Zoom", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");
		msgbox.addObjElement(panel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if(nRet == 0){
			textField.getDocument().removeDocumentListener(docRangeListener);
			String sValue = textField.getText();
			if (sValue.length() <= 0) {
				return imageIn;
			}

			float f = Float.valueOf(sValue).floatValue() / 100.0F;
			params.add(f);
			params.add(f);
			params.add(0.0F);
			params.add(0.0F);
			return JAI.create("scale", params);
		}

		textField.getDocument().removeDocumentListener(docRangeListener);
		return imageIn;
	}

	/**
	 * The entered number is taken as degrees and converted to radians, so 90 gives about 1.5708.
	 * The rotation turns about (0, 0), and doRealign moves the rotated bounds back to the origin.
	 * Cancel or an empty field returns the input.
	 */
	public static PlanarImage doRotate(JComponent parent, PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);

		JPanel panel = new JPanel(new FlowLayout());
		final NumericTextField textField = new NumericTextField(5);
		textField.setText("0");
		textField.selectAll();

		panel.add(computil.getJLabel("Percentage (clockwise)"));
		panel.add(textField);

		milmsgbox msgbox = new milmsgbox("Rotate", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");
		msgbox.addObjElement(panel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if(nRet == 0){
			if (textField.getText().length() <= 0) {
				return imageIn;
			}
			float f = Float.valueOf(textField.getText()).floatValue();

			// negative values rotate counter-clockwise, positive values clockwise
			f = (float) java.lang.Math.toRadians(f);

			// Rotation centre x and y.
			params.add(0.0F);
			params.add(0.0F);

			params.add(f);
			return doRealign(JAI.create("rotate", params));
		}

		return imageIn;
	}

	/**
	 * Translates an image so that its bounds start at (0, 0). Crop, scale and rotate can leave
	 * minX and minY away from zero: a crop from x 100 starts at 100, and a rotation about the
	 * corner can give negative minima. Realigning keeps later pixel coordinates relative to the
	 * visible corner.
	 */
	private static PlanarImage doRealign(PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);
		params.add(-(float)imageIn.getMinX());
		params.add(-(float)imageIn.getMinY());
		return JAI.create("translate", params);
	}

	/**
	 * Flips or turns the image with the given JAI TransposeType; no realignment follows.
	 */
	public static PlanarImage doTranspose(PlanarImage imageIn, TransposeType type){
		System.out.println("transpose " + type);
		if (imageIn == null){
			return null;
		}

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);
		params.add(type);

		PlanarImage imageOut = JAI.create("transpose", params);
		return imageOut;
	}

	/**
	 * Asks for a resolution, seeded with the object's current value, and stores it with setRes.
	 * Values of 0 or below become 1. Returns true only when a value was stored.
	 */
	public static boolean doSetDPI(JComponent parent, ImageObj imageObj){
		JPanel panel = new JPanel(new FlowLayout());
		final NumericTextField textField = new NumericTextField(5);
		textField.setText(String.valueOf(imageObj.getRes()));
		textField.selectAll();

		panel.add(computil.getJLabel("Dots Per Inch (DPI)"));
		panel.add(textField);

		milmsgbox msgbox = new milmsgbox("Resolution", milmsgbox.PLAIN_DIALOG);
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
		msgbox.addOptButton("&Cancel");
		msgbox.addObjElement(panel);

		int nRet = ((Integer)msgbox.showDialog(parent)).intValue();
		if(nRet == 0){
			if (textField.getText().length() <= 0) {
				return false;
			}
			int i = Integer.valueOf(textField.getText()).intValue();
			if (i <= 0){
				i = 1;
			}

			imageObj.setRes(i);
			return true;
		}

		return false;
	}

	/**
	 * Scales so the longer side becomes 128 pixels, keeping the aspect ratio: 1024x768 gives a
	 * factor of 0.125 and a 128x96 thumbnail. Images smaller than 128 on both sides are enlarged.
	 */
	public static PlanarImage doCreateThumb(PlanarImage imageIn){
		if (imageIn == null){
			return null;
		}

		int nX = imageIn.getWidth();
		int nY = imageIn.getHeight();

		int i = Math.max(nX, nY);
		float f = (float)128 / (float)i;

		ParameterBlock params = new ParameterBlock();
		params.addSource(imageIn);

		params.add(f);
		params.add(f);

		params.add(0.0F);
		params.add(0.0F);

		return JAI.create("scale", params);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// The same operations on images held as ImageIcons (as the digital media panel holds them)

	/**
	 * The icon's image as a planar image; null for null.
	 */
	public static PlanarImage toPlanarImage(ImageIcon icon){
		if (icon == null){
			return null;
		}

		// A BufferedImage is used directly; any other image is painted into a new RGB image of the
		// icon's size, which gives format() pixel data to wrap.
		Image image = icon.getImage();
		BufferedImage bufImage;
		if (image instanceof BufferedImage){
			bufImage = (BufferedImage)image;
		}
		else{
			bufImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bufImage.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		return format(bufImage, bufImage.getSampleModel().getDataType());
	}

	/**
	 * The planar image as an ImageIcon; null for null.
	 */
	public static ImageIcon toImageIcon(PlanarImage img){
		if (img == null){
			return null;
		}

		// getAsBufferedImage computes the pixels, so a deferred JAI chain is evaluated here.
		return new ImageIcon(img.getAsBufferedImage());
	}

	/**
	 * True for no image, or for an image whose size is known (an image that could not be read,
	 * e.g. an unsupported format, has width and height -1).
	 */
	public static boolean isIconNullOrSizeValid(ImageIcon icon){
		return icon == null || (icon.getIconWidth() > 0 && icon.getIconHeight() > 0);
	}

	/**
	 * This and the following icon overloads up to doCreateThumb convert to PlanarImage, run the
	 * matching operation and convert back. A null icon stays null because each step passes null
	 * through. Even a cancelled dialog returns a new icon holding the same picture.
	 */
	public static ImageIcon doResize(JComponent parent, ImageIcon imageIn){
		return toImageIcon(doResize(parent, toPlanarImage(imageIn)));
	}

	public static ImageIcon doCrop(JComponent parent, ImageIcon imageIn){
		return toImageIcon(doCrop(parent, toPlanarImage(imageIn)));
	}

	public static ImageIcon doCrop(JComponent parent, ImageIcon imageIn, Rectangle rect){
		return toImageIcon(doCrop(parent, toPlanarImage(imageIn), rect));
	}

	public static ImageIcon doZoom(ImageIcon imageIn, float xZoom, float yZoom){
		return toImageIcon(doZoom(toPlanarImage(imageIn), xZoom, yZoom));
	}

	public static ImageIcon doZoom(JComponent parent, ImageIcon imageIn){
		return toImageIcon(doZoom(parent, toPlanarImage(imageIn)));
	}

	public static ImageIcon doRotate(JComponent parent, ImageIcon imageIn){
		return toImageIcon(doRotate(parent, toPlanarImage(imageIn)));
	}

	public static ImageIcon doFlipHoriz(ImageIcon imageIn){
		return toImageIcon(doTranspose(toPlanarImage(imageIn), TransposeType.FLIP_HORIZONTAL));
	}

	public static ImageIcon doFlipVert(ImageIcon imageIn){
		return toImageIcon(doTranspose(toPlanarImage(imageIn), TransposeType.FLIP_VERTICAL));
	}

	public static ImageIcon doCreateThumb(ImageIcon imageIn){
		return toImageIcon(doCreateThumb(toPlanarImage(imageIn)));
	}

	public static boolean doExport(JComponent parent, ImageIcon img){
		// The icon's pixels go through the PlanarImage export dialog.
		return doExport(parent, toPlanarImage(img));
	}

	public static DigiObj doURL(JComponent parent){
		// Passes a null type; doURL stores the image as JPEG in either case.
		return doURL(parent, null);
	}

	public static DigiObj createDigiObj(DigiObj.Type type, ImageIcon img){
		// Stores the icon's pixels as a temporary file of the given type.
		return createDigiObj(type, toPlanarImage(img));
	}

	public static boolean isValidFile(String sName, DigiObj.Type[] fileTypes){
		// Here a name whose first match is an all-kind type also counts as valid.
		return isValidFile(sName, fileTypes, true);
	}

	public static boolean isValidFile(String sName, DigiObj.Type[] fileTypes, boolean bAllowAll){
		// With bAllowAll false, a name whose first matching type is an all-kind type is invalid,
		// even if a later type would match its extension.
		DigiObj.Type type = getValidFileType(sName, fileTypes);
		return type != null && (bAllowAll || !type.isAll());
	}

	public static DigiObj.Type getValidFileType(String sName,  DigiObj.Type[] fileTypes){
		return getValidFileType(sName, fileTypes, null);
	}

	/**
	if sMimeType is non-null, it is used to match the content
	**/
	public static DigiObj.Type getValidFileType(String sName, DigiObj.Type[] fileTypes, String sMimeType){
		// Only the name is lowercased, so 'IMG.JPG' becomes 'img.jpg'; extensions must be
		// lowercase to match.
		sName = sName.toLowerCase();

		// look for mime type first
		if(sMimeType != null) {
			// A MIME type match wins over any extension match; the first type with an equal MIME
			// type is returned.
			for (int i = 0; i < fileTypes.length; i++){
				DigiObj.Type type = fileTypes[i];
				if(type.getMimeType().equals(sMimeType)) return type;
			}
		}

		// else look for a match by extension
		for (int i = 0; i < fileTypes.length; i++){
			DigiObj.Type type = fileTypes[i];
			// Types are tried in array order and the first hit is returned. An all-kind type
			// matches any name, so types after it are never tried by extension. No match returns
			// null.
			if (type.isAll()){
				return type;
			}
			String[] sExtension = type.getExtensions();
			for (int j = 0; j < sExtension.length; j++){
				if (sName.endsWith(sExtension[j])){
					return type;
				}
			}
		}
		return null;
	}

	public static DigiObj createDigiObj(DigiObj.Type type, URL urlIn){
		// These overloads pass null for the inputs of the four-argument createDigiObj that they do
		// not supply.
		return createDigiObj(type, null, null, urlIn);
	}

	public static DigiObj createDigiObj(DigiObj.Type type, File fileIn){
		return createDigiObj(type, null, fileIn, null);
	}

	public static DigiObj createDigiObj(DigiObj.Type type, PlanarImage img){
		return createDigiObj(type, img, null, null);
	}

	public static DigiObj createDigiObj(DigiObj.Type type, PlanarImage img, File fileIn){
		return createDigiObj(type, img, fileIn, null);
	}

	/**
	meaning of incoming-parameters if type.isImage(), urlIn MUST be null
	<P>
	if type.isImage(), img is an image to be stored to a temp file
	<P>
	if not type.isImage(), fileIn is a file to be copied to a temp file
	**/
	public static DigiObj createDigiObj(DigiObj.Type type, PlanarImage img, File fileIn, URL url){
		// Stores content in a temporary file and wraps its URL. Images are encoded with JAI
		// 'filestore' in the type's format, other types are copied byte for byte from fileIn, and
		// a URL that is given is used as is. A TIFF ImageObj gets its resolution read back from
		// the written file. Returns null for a null type or when no URL results.
		if (type == null){
			System.out.println("invalid type, none set");
			return null;
		}

		System.out.println("this is of type = " + type.getName());

		if (url == null){
			if (type.isImage()){
				try{
					// The temp file is named with TEMP_PREPEND and the default extension, and it
					// is deleted when the JVM exits, so the object's URL is valid only for this
					// run.
					File file = File.createTempFile(TEMP_PREPEND, type.getDefaultExtension());
					file.deleteOnExit();
					String sFile = file.getCanonicalPath();
					ParameterBlock params = new ParameterBlock();
					params.addSource(img);
					params.add(sFile);
					params.add(type.getName());
					if (type.isTiff()){
						// The resolution comes from the source file's TIFF tags when a file is
						// given (300 if it has none); otherwise it is the last simple scan's
						// resolution.
						int nRes = m_nScanRes;

						if (fileIn != null){
							nRes = getTiffXRes(fileIn);
						}

						TIFFEncodeParam encodeParam = new TIFFEncodeParam();
						// Each tag holds one RATIONAL value, nRes over 1; for example 300/1 means
						// 300 dpi.
						TIFFField[] extraFields = new TIFFField[2]; // resolution tiff tags - one for x, one for y

						long[][] xResolution = new long[1][2];
						xResolution[0][0] = nRes;
						xResolution[0][1] = 1;
						extraFields[0] = new TIFFField(TIFFTAG_XRES, TIFFField.TIFF_RATIONAL, 1, xResolution);

						long[][] yResolution = new long[1][2];
						yResolution[0][0] = nRes;
						yResolution[0][1] = 1;
						extraFields[1] = new TIFFField(TIFFTAG_YRES, TIFFField.TIFF_RATIONAL, 1, yResolution);

						encodeParam.setExtraFields(extraFields);
						params.add(encodeParam);
					}

					// The URL is set before the write; an IllegalArgumentException from JAI after
					// this point clears it, so null is returned.
					url = file.toURL();
					System.out.println("tempfile = " + url.toString());

					JAI.create("filestore", params);
					params = null;
					img = null;
				}
				catch (IOException ioe){
					ioe.printStackTrace();
				}
				catch (IllegalArgumentException iae){
					url = null;
				}
			}
			else{
				try{
					// Non-image content: fileIn is copied in 32 KB chunks. A copy failure prints
					// the trace and leaves url null.
					File file = File.createTempFile(TEMP_PREPEND, type.getDefaultExtension());
					FileInputStream  in = new FileInputStream(fileIn);
					try{
						FileOutputStream  out = new FileOutputStream(file);
						try{
							byte[] buf = new byte[32*1024];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						}
						finally{
							out.close();
						}
					}
					finally{
						in.close();
					}
					in = null;

					file.deleteOnExit();
					String sFile = file.getCanonicalPath();
					url = file.toURL();
				}
				catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
		}

		// A null URL here means that writing or copying failed.
		if (url == null){
			return null;
		}

		if (type.isImage()){
			ImageObj obj = new ImageObj(url, type);
			if (type.isTiff()){
				// The resolution is read back from the temp file at the URL's path.
				obj.setRes(getTiffXRes(new File(url.getFile())));
			}
			return obj;
		}
		else{
			return new DigiObj(url, type);
		}
	}

	/**
	 * Reads the resolution from the first TIFF directory: X if present, else Y, else 300. The
	 * rational value is truncated, so 299.7 gives 299. Read errors and non-TIFF files also give
	 * 300, and the stream is closed whenever it was opened.
	 */
	public static int getTiffXRes(File file){
		int nRes = 300;
		FileSeekableStream stream = null;
		try{
			stream = new FileSeekableStream(file);
			TIFFDirectory tiffDir = new TIFFDirectory(stream, 0);
			if (tiffDir.isTagPresent(TIFFTAG_XRES)){
				float fRes = tiffDir.getFieldAsFloat(TIFFTAG_XRES);
				nRes = (int)fRes;
				System.out.println("xRes field = " + nRes);
			}
			else if (tiffDir.isTagPresent(TIFFTAG_YRES)){
				float fRes = tiffDir.getFieldAsFloat(TIFFTAG_YRES);
				nRes = (int)fRes;
				System.out.println("yRes field = " + nRes);
			}
			else{
				System.out.println("this tiff has no tag 282");
			}
		}
		catch (IOException ioe){
			System.out.println("error reading " + file);
		}
		catch (IllegalArgumentException iae){
			System.out.println("converting from a non-tiff" + file);
		}
		finally{
			if (stream != null){
				try{
					stream.close();
				}
				catch (IOException ioe){
				}
			}
		}

		return nRes;
	}

	public static byte[] getByteArray(PlanarImage img, DigiObj.Type type){
		// Encodes the image in memory under the type's JAI format name and returns the bytes;
		// nothing is written to disk.
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

		ParameterBlock params = new ParameterBlock();
		params.addSource(img);
		params.add(byteArrayStream);
		params.add(type.getName());

		JAI.create("encode", params);
		return byteArrayStream.toByteArray();
	}

	public static PlanarImage getImage(URL url){
		// Returns the deferred JAI 'URL' op itself (a RenderedOp is a PlanarImage), so fetching
		// and decoding happen when pixels are first needed, and errors surface then rather than
		// here.
		ParameterBlock params = new ParameterBlock();
		params.add(url);

		RenderedOp renderImg = JAI.create("URL", params);
		return renderImg;
	}

	public static String getAttachment(JComponent parent){
		// Lets the user pick a file and returns its text read as UTF-8. Each line ends with '\n'
		// whatever the file used: 'a\r\nb' gives 'a\nb\n'. Cancel or a read error returns null.
		JFileChooser fileChooser = new SierraJFileChooser(sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));

		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION){
			File file = fileChooser.getSelectedFile();
			sm_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

			try{
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try{
					// The file length is only a capacity hint for the buffer.
					StringBuffer sb = new StringBuffer((int)file.length());
					String s;
					while ((s = r.readLine()) != null) {
						sb.append(s + "\n");
					}

					return sb.toString();
				}
				finally{
					r.close();
				}
			}
			catch (FileNotFoundException fnf){
				return null;
			}
			catch (IOException ioe){
				return null;
			}
		}

		return null;
	}

	private static void showLoadError(JComponent parent, String sFilename, String sFileType, String sActualType){
		// Builds the incompatible-type message from m_String pieces around the file name and the
		// two type names.
		milmsgbox.doWarning(parent, "Error...", m_String.getString("Could not import file") + " " + sFilename + m_String.getString(", file is of type") + " " + sFileType + " " + m_String.getString("which is incompatible with field of type") + " " + sActualType + "\n\n");
	}

	private static DigiObj.Type chooseType(JComponent parent){
		// Offers ImageObj.creatableFileTypes in a combo box and returns the selection when the
		// dialog's result equals milmsgbox.OK_INT, otherwise null; chooseTypeThread runs it on the
		// event thread.
		JComboBox validTypesCob = new SierraJComboBox();
		DigiObj.Type[] types = ImageObj.creatableFileTypes;
		for (int j = 0; j < types.length; j++){
			validTypesCob.addItem(types[j]);
		}

		milmsgbox msgbox = new milmsgbox("Choose a File Format", milmsgbox.PLAIN_DIALOG);
		msgbox.addOptButton("&Ok");
		msgbox.addOptButton("&Cancel");

		msgbox.addObjElement(validTypesCob);
		if (msgbox.showDialog(parent).equals(milmsgbox.OK_INT)) {
			return (DigiObj.Type)validTypesCob.getSelectedItem();
		}
		else {
			return null;
		}
	}

	private static DigiObj.Type chooseTypeThread(final JComponent parent){
		// Cleared first, so a failed invokeAndWait returns null rather than an earlier answer.
		// From another thread, invokeAndWait blocks until the dialog closes, and the answer comes
		// back through the static m_Type, which showChangeWarningThread also uses.
		m_Type = null;

		if (!SwingUtilities.isEventDispatchThread()){
			try{
				SwingUtilities.invokeAndWait(
					new Runnable() {
						public void run() {
							m_Type = chooseType(parent);
						}
					}
				);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			m_Type = chooseType(parent);
		}
		return m_Type;
	}

	public static void setDirectory(String sDir){
		// Sets the directory that every later chooser here starts in; null restores the user.dir
		// fallback.
		sm_sLastDir = sDir;
	}
	public static String getDirectory(){
		return (sm_sLastDir != null ? sm_sLastDir : System.getProperty("user.dir"));
	}

	private static DigiObj.Type showChangeWarning(JComponent parent, String sFilename, DigiObj.Type actualType, DigiObj.Type fileType, boolean bShowCancel){
		// Asks before a file changes type and returns its actualType argument on Ok; Cancel, Skip
		// File or closing the dialog return null. The dialog shows the shared dontAskCb, which
		// getFinalType reads.
		milmsgbox msgbox = new milmsgbox("Warning...", milmsgbox.PLAIN_DIALOG);

		msgbox.addMessage(m_String.getString("About to change file") + " " + sFilename + " " + m_String.getString("from type") + " " + actualType.getName() + " " + m_String.getString("to") + " " + fileType.getName() + "\n\n");

		msgbox.addObjElement(dontAskCb);
		msgbox.addOptButton("&Ok");
		msgbox.addOptButton(bShowCancel ? "&Cancel" : "&Skip File");

		if (!milmsgbox.OK_INT.equals(msgbox.showDialog(parent))) {
			return null;
		}
		return actualType;
	}

	private static DigiObj.Type showChangeWarningThread(final JComponent parent, final String sFilename, final DigiObj.Type actualType, final DigiObj.Type fileType, final boolean bShowCancel){
		// Runs showChangeWarning on the event thread, as chooseTypeThread does, and hands its
		// result back through the static m_Type.
		if (!SwingUtilities.isEventDispatchThread()){
			try{
				SwingUtilities.invokeAndWait(
					new Runnable() {
						public void run() {
							m_Type = showChangeWarning(parent, sFilename, actualType, fileType, bShowCancel);
						}
					}
				);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			m_Type = showChangeWarning(parent, sFilename, actualType, fileType, bShowCancel);
		}
		return m_Type;
	}

	public static DigiObj.Type getFinalType(JComponent parent, String sFilename, DigiObj.Type actualType, DigiObj.Type fileType, String sExtension, boolean bShowCancel){
		// Decides the type a file is stored as. With no required type: unknown files error out,
		// all-kind matches use the type named by sExtension, creatable and non-image types are
		// kept, and other image types ask the user. With a required type: no match gives a silent
		// null, all-kind matches must name the same type, image files need an image type and a
		// confirmed change warning unless the checkbox was ticked, and other files must match
		// exactly. Returns null whenever the file is refused.
		if (actualType == null){
			if (fileType == null){
				showLoadError(parent, sFilename, "Unknown", "Unknown");
				return null;
			}
			if (fileType.isAll()){
				actualType = DigiObj.Type.valueOf(sExtension);
			}
			else if (fileType.isCreatable()){
				actualType = fileType;
			}
			else if (fileType.isImage()){
				actualType = chooseTypeThread(parent);
			}
			else{
				actualType = fileType;
			}
		}
		else{
			if (fileType == null){
				return null;
			}
			if (fileType.isAll()){
				if (!actualType.equals(DigiObj.Type.valueOf(sExtension))){
					showLoadError(parent, sFilename, fileType.getName(), actualType.getName());
					return null;
				}
			}
			else if (fileType.isImage()){
				if (!actualType.isImage()){
					showLoadError(parent, sFilename, fileType.getName(), actualType.getName());
					return null;
				}
				if (!fileType.equals(actualType) && !dontAskCb.isSelected()) {
					if (showChangeWarningThread(parent, sFilename, fileType, actualType, bShowCancel) == null){
						return null;
					}
				}
			}
			else{
				if (!actualType.equals(fileType)){
					showLoadError(parent, sFilename, fileType.getName(), actualType.getName());
					return null;
				}
			}
		}

		return actualType;
	}

	////////////////inner classes////////////////////////////

	public static class NumericTextField extends iiitextfield {
		/**
		 * Text field in iiitextfield's numeric-input-only mode, used for the dialog fields above.
		 */
		public NumericTextField(int nColumns){
			super(nColumns);
			setNumericInputOnlyMode(true);
		}

		public NumericTextField(String s){
			super(s);
			setNumericInputOnlyMode(true);
			setText(s);
		}
	}

	public static class DocumentRangeListener implements DocumentListener{

		/**
		 * Inclusive bounds checked by checkRange; -1 switches a bound off.
		 */
		private int m_nMin;
		private int m_nMax;
		private JTextComponent m_Editor;

		public DocumentRangeListener(int nMin, int nMax, JTextComponent editor){
			m_nMin = nMin;
			m_nMax = nMax;
			m_Editor = editor;
		}

		/**
		 * Attribute changes do not alter the text, so no check is needed.
		 */
		public void changedUpdate(DocumentEvent e){
		}
		public void insertUpdate(DocumentEvent e){
			checkRange(e);
		}
		public void removeUpdate(DocumentEvent e){
			checkRange(e);
		}
		private void checkRange(DocumentEvent e){
			// After every insert or removal, parses the whole text. If the value falls outside
			// [min, max], it warns and replaces the text with the nearest bound, so 900 in a
			// 1..800 field becomes 800. An empty field is left alone.
			Document doc = e.getDocument();
			try{
				if (doc.getLength() <= 0) return;
				String sText = doc.getText(0, doc.getLength());
				int nValue = Integer.valueOf(sText).intValue();
				// The dialog is built on every edit but shown only when a bound is crossed.
				milmsgbox msgbox = new milmsgbox("Value out of range", milmsgbox.WARNING_DIALOG);
				msgbox.addMessage(m_String.format("Value must be between %0 and %1", String.valueOf(m_nMin), String.valueOf(m_nMax)));
				if (m_nMin != -1 && m_nMin > nValue){
					msgbox.showDialog(m_Editor);
					// A document cannot be changed from inside its own listener notification, so
					// the correction is queued on the event thread to run afterwards.
					SwingUtilities.invokeLater(
						new Runnable(){
							public void run(){
								m_Editor.setText(String.valueOf(m_nMin));
							}
						}
					);
				}
				if (m_nMax != -1 && m_nMax < nValue){
					msgbox.showDialog(m_Editor);
					SwingUtilities.invokeLater(
						new Runnable(){
							public void run(){
								m_Editor.setText(String.valueOf(m_nMax));
							}
						}
					);
				}
			}
			catch (BadLocationException ble){
			}
		}
	}
}
