/*
 * Routes print documents to the browser instead of a local printer. print picks a path by document
 * type. Server documents with the PDF, PNG or JPEG flavor are copied into a temporary PDF carrying
 * a print-on-open script and handed to AppContext.printPDF. Other server streams and plain text
 * documents become a JSON list of lines passed to a client-side printLines call. Graphic browser
 * documents are split into title, header, rows and footer for a printTable call. With no AjaxSwing
 * session running, the output goes to standard output. Apart from getName and createPrintJob, the
 * PrintService methods report no attributes, flavors or support.
 */
package com.taltalix.print;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.google.gson.Gson;
import com.taltalix.AppContext;
import com.taltalix.acq.PurchaseOrderDoc;
import com.taltalix.milprinter;
import com.taltalix.print.attribute.BrowserFormatting;
import com.taltalix.print.attribute.PageSize;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

import org.apache.log4j.Logger;

public class BrowserPrintService implements PrintService {
  private static Logger logger = Logger.getLogger(BrowserPrintService.class);

  public BrowserPrintService() {

  }

  /**
   * Copies a PDF's pages, or a single decoded image, into a new temporary PDF whose embedded
   * script opens the viewer's print dialog, then passes the file to AppContext.printPDF. The input
   * stream is closed in every case. A DocumentException or IOException yields false.
   */
  public static boolean printFILE(InputStream is, String extension) {
    try {

      try {
        File tmpFile = AppContext.createBrowserTempFile("print", extension);
        Document document = new Document();
        PdfCopy copy;
        FileOutputStream fos = new FileOutputStream(tmpFile);
        try {
          copy = new PdfCopy(document, fos);
          document.open();
          // Any extension other than ".pdf" is read as an image stream; print passes only ".png"
          // or ".jpg" here.
          if (extension.equals(".pdf")) {
            PdfReader reader = new PdfReader(is);
            int n = reader.getNumberOfPages();
            // PdfReader numbers pages from 1, so a 3-page input copies pages 1, 2 and 3 in order.
            for (int page = 1; page <= n; page++) {
              copy.addPage(copy.getImportedPage(reader, page));
            }
          } else {
            // image file input stream
            BufferedImage image = ImageIO.read(is);
            Image docImage = Image.getInstance(image, null);
            document.add(docImage);
          }
          // The script is added before document.close, which finishes the file. It asks the viewer
          // to show the print dialog and shrink pages to fit.
          copy.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: true});");
          document.close();
        } catch (DocumentException e) {
          e.printStackTrace();
          fos.close();
          return false;
        }
        // Reached only after the document has been closed, so printPDF receives a complete file.
        AppContext.printPDF(tmpFile);
        return true;
      } finally {
        is.close();
      }
    } catch (IOException e1) {
      e1.printStackTrace();
      return false;
    }
  }

  /**
   * Same as printFILE, but for an image already in memory. Failures are logged, nothing is sent,
   * and false is returned.
   */
  public static boolean printImg(BufferedImage image) {
    try {
      File tmpFile = AppContext.createBrowserTempFile("print", ".pdf");
      Document document = new Document();
      PdfWriter pdfWriter;
      FileOutputStream fos = new FileOutputStream(tmpFile);
      try {
        // PdfWriter is used here because the content is a fresh image rather than pages imported
        // from another PDF.
        pdfWriter = PdfWriter.getInstance(document, fos);
        document.open();
        Image docImage = Image.getInstance(image, null);
        document.add(docImage);
        pdfWriter.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: true});");
        document.close();
      } catch (DocumentException e) {
        logger.error(" print image failed, msg=" + e);
        fos.close();
        return false;
      }
      AppContext.printPDF(tmpFile);
      return true;
    } catch (IOException e1) {
      e1.printStackTrace();
      return false;
    }
  }

  /**
   * Returns true once the content is handed off. PurchaseOrderDoc is reported as unsupported but
   * still returns true, and any other unknown document type returns false.
   */
  public static boolean print(milprinter mp, Doc doc, BrowserFormatting bf) {
    if (doc instanceof ServerPrintDoc) {
      ServerPrintDoc sDoc = (ServerPrintDoc)doc;
      try {
        InputStream is = sDoc.getStreamForBytes();
        // Flavors are compared by identity with the DocFlavor constants, so only those exact
        // instances take the file path; any other flavor is read as text lines.
        if (sDoc.getDocFlavor() == DocFlavor.INPUT_STREAM.PDF) {
          return printFILE(is, ".pdf");
        } else if (sDoc.getDocFlavor() == DocFlavor.INPUT_STREAM.PNG) {
          return printFILE(is, ".png");
        } else if (sDoc.getDocFlavor() == DocFlavor.INPUT_STREAM.JPEG) {
          return printFILE(is, ".jpg");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
          // bf must be non-null on this path and on the BrowserPrintDoc path, since it is read
          // without a check.
          Integer linesToEject = bf.getLinesToEject();

          List<String> lines = new ArrayList<String>();
          String lineRead;
          while ((lineRead = reader.readLine()) != null) {
            lines.add(lineRead);
            System.out.println("got " + lineRead);
          }
          // linesToEject appends that many empty strings after the content; for example, 3 adds
          // three blank lines.
          if (linesToEject != null) {
            for (int i = 0; i < linesToEject; i++) {
              lines.add("");
            }
          }
          // The lines become a JSON array sent to the client's printLines function; for example,
          // lines A and B produce printLines(["A","B"]).
          Gson gson = new Gson();
          String json = gson.toJson(lines);
          if (AjaxSwingManager.isAjaxSwingRunning()) {
            ClientAgent agent = ClientAgent.getCurrentInstance();
            agent.appendJavaScript(String.format("printLines(%s)", json));
          } else {
            for (String line : lines) {
              System.out.println(line);
            }
          }
        } finally {
          reader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      return true;
    } else if (doc instanceof PurchaseOrderDoc) {
      System.out.println("Printing using PurchaseOrderDoc (Acq print option 3) is not supported for Sierra Web");
      return true;
    } else if (doc instanceof BrowserPrintDoc) {
      BrowserPrintDoc pDoc = (BrowserPrintDoc)doc;
      // Only the graphic flag selects the table layout. The other settings feed the plain-text
      // path, except fontSize, which only the table layout uses.
      boolean graphic = bf.getGraphic();
      Integer charsPerLine = bf.getCharsPerLine();
      Integer linesPerPage = bf.getLinesPerPage();
      Integer linesToEject = bf.getLinesToEject();
      Integer fontSize = bf.getFontSize(); // in pixels
      if (graphic) {
        try {
          List<Object> lines = pDoc.createUnFormattedLines();
          // A null list means the document has no unformatted form, so it falls back to plain
          // text.
          if (lines == null)
            return printPlain(pDoc, charsPerLine, linesPerPage, linesToEject);
          // Example: ["T", ["Sub"], ["Name","Qty"], ["a","1"], "Total"] gives the title T and Sub,
          // the header ["Name","Qty"], the rows [["a","1"]] and the footer ["Total"].
          List<String> title = new ArrayList<String>();
          // Leading String items are title lines; the loop stops at the first item that is not a
          // String.
          while (lines.size() > 0 && lines.get(0) instanceof String) {
            String row = (String)lines.remove(0);
            title.add(row);
          }
          // possibly an array of one line items
          while (lines.size() > 0 && lines.get(0) instanceof List) {
            // if more than one cell in the row, then done, along with
            // grabbing the title lines
            List row = (List)lines.get(0);
            // A list with more than one cell ends the title block. Its single-cell predecessors
            // have each added their cell as a title line.
            if (row.size() > 1)
              break;
            // else the single cell is another title line
            title.add((String)row.get(0));
            lines.remove(0);
          }
          // now a table row of values
          Object header = "";
          // The first remaining item is the header whatever its type; if nothing remains, the
          // header stays an empty string.
          if (lines.size() > 0)
            header = lines.remove(0);
          // other rows
          List<Object> rows = new ArrayList<Object>();
          List<String> footer = new ArrayList<String>();
          // After the header, String items anywhere become footer lines and everything else
          // becomes a row, so text placed between rows is gathered into the footer.
          for (Object row : lines) {
            if (row instanceof String)
              footer.add((String)row);
            else
              rows.add(row);
          }
          Gson gson = new Gson();
          String titleJson = gson.toJson(title);
          String headerJson = gson.toJson(header);
          String rowsJson = gson.toJson(rows);
          String footerJson = gson.toJson(footer);
          if (AjaxSwingManager.isAjaxSwingRunning()) {
            ClientAgent agent = ClientAgent.getCurrentInstance();
            // fontSize is sent as a quoted pixel string, so 12 becomes '12px'; when it is unset,
            // the literal null is sent.
            agent.appendJavaScript(String.format("printTable(%s, %s, %s, %s, %s)", titleJson, headerJson, rowsJson,
                footerJson, fontSize == null ? "null" : String.format("'%dpx'", fontSize)));
          } else {
            System.out.println(titleJson);
            System.out.println(headerJson);
            System.out.println(rowsJson);
            System.out.println(footerJson);
            System.out.println("font size: " + fontSize);
          }
          return true;
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Reached only after an IOException, which is printed before false is returned.
        return false;
      } else {
        return printPlain(pDoc, charsPerLine, linesPerPage, linesToEject);
      }
    } else {
      System.out.println("*** UNSUPPORTED PRINT DOC: " + doc.getClass().getSimpleName());
    }
    return false;
  }

  /**
   * For text only, chars per line, with lines per page.
   */
  private static boolean printPlain(BrowserPrintDoc pDoc, Integer charsPerLine, Integer linesPerPage,
      Integer linesToEject) {
    List<String> lines = new ArrayList<String>();
    try {
      // PageSize is added to the document's attributes before createFormattedLines is called, so
      // that call sees the chosen chars per line and lines per page.
      pDoc.getAttributes().add(new PageSize(charsPerLine, linesPerPage));
      lines = pDoc.createFormattedLines();
    } catch (IOException e1) {
      // On an IOException the empty list is kept, so only the eject lines, if any, are sent.
      e1.printStackTrace();
    }
    if (linesToEject != null) {
      for (int i = 0; i < linesToEject; i++) {
        lines.add("");
      }
    }
    Gson gson = new Gson();
    String json = gson.toJson(lines);
    if (AjaxSwingManager.isAjaxSwingRunning()) {
      ClientAgent agent = ClientAgent.getCurrentInstance();
      agent.appendJavaScript(String.format("printLines(%s)", json));
    } else {
      for (String line : lines) {
        System.out.println(line);
      }
      // Without AjaxSwing, the script call that would have been sent is also printed, to show the
      // browser payload.
      System.out.println(String.format("printLines(%s)", json));
    }
    return true;
  }

  @Override
  public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {

  }

  @Override
  public DocPrintJob createPrintJob() {
    // Each call returns a new job, whose print renders a SlipRenderer to an image and sends it
    // through printImg.
    return new BrowserPrintJob();
  }

  @Override
  public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
    return null;
  }

  @Override
  public PrintServiceAttributeSet getAttributes() {
    return null;
  }

  @Override
  public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
    return null;
  }

  @Override
  public String getName() {
    return "Browser Configured Printer";
  }

  @Override
  public ServiceUIFactory getServiceUIFactory() {
    return null;
  }

  @Override
  public Class<?>[] getSupportedAttributeCategories() {
    return new Class<?>[0];
  }

  @Override
  public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
    return null;
  }

  @Override
  public DocFlavor[] getSupportedDocFlavors() {
    return null;
  }

  @Override
  public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
    return null;
  }

  @Override
  public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
    return false;
  }

  @Override
  public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
    return false;
  }

  @Override
  public boolean isDocFlavorSupported(DocFlavor flavor) {
    return false;
  }

  @Override
  public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {

  }
}
