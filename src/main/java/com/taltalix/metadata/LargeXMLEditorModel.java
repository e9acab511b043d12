package com.taltalix.metadata;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * An editor model for metadata documents that are too large to keep in
 * memory.  LargeXMLEditorModel does not contain an editable model.  Rather,
 * it keeps the document in a temp file which it reads again when methods
 * like write() or applyTransform() are called.
 * <p>
 * It can be initialized in three ways:
 * <ol>
 *   <li>1. <b>from importing an XML file</b> -- the XML declaration and
 *      document type declaration are stripped and the rest is written to a
 *      temp file</li>
 *   <li>2. <b>from an input source</b> -- the input is copied to a temp
 *      file</li>
 *   <li>3. <b>from an existing file</b> -- the model wraps the existing
 *      file</li>
 * </ol>
 */
public class LargeXMLEditorModel extends XMLEditorModel {
  /**
   * m_openFiles holds every file this model owns, including the document file itself. All of them
   * are deleted in finalize().
   */
  private File m_file;
  private Set m_openFiles = new HashSet();

  /**
   * Create editor model for a file.
   * 
   * @param file File holding the document.
   * @throws CreateException when there is an error during creation.
   */
  private LargeXMLEditorModel(XMLEditorKit editorKit, File file) 
    throws XMLEditorModel.CreateException {
    super(editorKit);

    m_file = file;
    addOpenFile(m_file);
  }

  /**
   * Create editor model for a file.
   * 
   * @param file File holding the document.
   * @return XMLEditorModel editor model.
   * @throws CreateException when there is an error during creation.
   */
  static XMLEditorModel create(XMLEditorKit editorKit, 
    File file) throws XMLEditorModel.CreateException
  {
    // The given file is registered as owned, so it is deleted when the model is finalized. It does
    // not outlive the model.
    return new LargeXMLEditorModel(editorKit, file);
  }

  /**
   * Create editor model from an input source.
   * 
   * @param input input source from which to parse document.
   * @return XMLEditorModel editor model.
   * @throws CreateException when there is an error during creation.
   */
  static XMLEditorModel create(XMLEditorKit editorKit, 
    InputSource input) throws XMLEditorModel.CreateException {
    try {
      return new LargeXMLEditorModel(editorKit, createFile(input));
    } catch(IOException ex) {
      throw new XMLEditorModel.CreateException("Create I/O error", ex);
    }
  }

  /**
   * Create a temp file for the input source.
   * 
   * @param input input source from which to create temp file.
   * @return File file created.
   * @throws IOException when there is an I/O error during creation.
   */
  private static File createFile(InputSource input) throws IOException {
    File file = MetaDataFileUtils.createTempFile("large", "xml");
    if (file == null) {
      throw new IOException("couldn't create temp file");
    }
    // A character stream takes precedence over a byte stream when both are set.
    Reader reader = input.getCharacterStream();
    if (reader != null) {
      // Characters are written out as UTF-8. The byte branch below copies bytes unchanged, keeping
      // whatever encoding the source had.
      Writer writer = new OutputStreamWriter(
        new FileOutputStream(file), "utf-8");
      try {
        char[] chars = new char[1024];
        int charsRead;
        while((charsRead = reader.read(chars, 0, chars.length)) > 0) {
          writer.write(chars, 0, charsRead);
        }
      } finally {
        try {
          reader.close();
        } finally {
          writer.close();
        }
      }
      return file;
    } 

    InputStream in = input.getByteStream();
    if (in != null) {
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] bytes = new byte[1024];
        int bytesRead;
        while((bytesRead = in.read(bytes, 0, bytes.length)) > 0) {
          out.write(bytes, 0, bytesRead);
        }
      } finally {
        try {
          in.close();
        } finally {
          out.close();
        }
      }
      return file;
    }
    throw new IOException("No input supplied!");
  }

  /**
   * Create large model from an imported file.
   * 
   * @param file File to import.
   * @return XMLEditorModel editor model for file.
   * @throws CreateException when there is an error during creation.
   */
  static XMLEditorModel importModel(XMLEditorKit editorKit, 
    File file) throws XMLEditorModel.CreateException {
    try {
      return new LargeXMLEditorModel(editorKit, importFile(file));
    } catch(IOException ex) {
      throw new XMLEditorModel.CreateException("Import I/O error", ex);
    }
  }
  
  /**
   * Import XML doc from input file.  The XML declaration and document type
   * declaration are stripped and the rest is written as UTF-8 to a temp
   * file.
   *
   * @param file Input file from which to read file
   * @return File temp file holding the imported document.
   * @throws IOException if there is an I/O error.
   */
  private static File importFile(File file) throws IOException {

    // read xml declaration to determine encoding
    String encoding = "utf-8";
    // The first line is read only to find the declared encoding. The file is reopened below with
    // that encoding.
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String line = reader.readLine();
    if (line == null) {
      reader.close();
      throw new IOException("Empty file: " + file.getName());
    }
    // Only a double-quoted encoding on the first line counts. For example, <?xml version="1.0"
    // encoding="ISO-8859-1"?> gives ISO-8859-1. lookingAt() requires the declaration to start the
    // line.
    Pattern pattern = Pattern.compile(
        "<\\?xml[^>]*?encoding=\"([^\"]*)\"");
	 Matcher matcher = pattern.matcher(line);
    if (matcher.lookingAt() && matcher.groupCount() > 0) {
      encoding = matcher.group(1);
    }
    reader.close();

    // determine character set for encoding
    Charset charset = null;
    try {
      // Unknown or illegal charset names throw here and are reported as an IOException.
      charset = Charset.forName(encoding);	
    } catch(Exception ex) {
      throw new IOException("Unsupported encoding: " + encoding);
    }

    // open file with encoding
    FileInputStream fin = new FileInputStream(file);
    reader = new BufferedReader(new InputStreamReader(fin, charset));	
    File outFile = null;
    BufferedWriter writer = null;
    try {

    // strip everything up to the document start tag.
    // allow 1st tag to end on subsequent lines for DOCTYPE specification
    boolean withinDoctype = false;
    boolean withinSubset = false;
    // The loop exits with line holding the first line to copy to the output.
    while(true) {
      line = reader.readLine();

      // skip the xml declaration, keeping anything that follows it
      int declIndex = line.indexOf("<?xml");
      if (declIndex > -1) {
        int declEnd = line.indexOf("?>", declIndex);
        line = declEnd > -1 ? line.substring(declEnd + 2) : "";
        if (line.trim().length() == 0) continue;
      }

      if (withinDoctype) {

        // doctype declaration ends at the first '>' after any internal subset
        if (!withinSubset) {
          int subsetStart = line.indexOf("[");
          withinSubset = subsetStart > -1 && line.indexOf("]", subsetStart) <= -1;
        }
        if (withinSubset) {
          int subsetEnd = line.indexOf("]");
          if (subsetEnd <= -1) continue;
          withinSubset = false;
          line = line.substring(subsetEnd);
        }
        if (line.indexOf(">") <= -1) continue;
        line = reader.readLine();
        break;
      }

      // look for start of document type declaration
      int index = line.indexOf("<!DOCTYPE");

      // if no doctype, look for first tag that isn't a processing instruction
      // or other markup tag
      if (index <= -1) {
        // Find real start tag by looking for next occurrence
        // of "<" that isn't immediately followed by "!"
        // (which means it's a markup declaration or comment).
        index = 0;
        // Example: in "<!-- c --><rec>" the comment's '<' at 0 is skipped and the scan stops at
        // index 10. The whole line is kept, comment included.
        while ((index = line.indexOf("<", index)) > -1) {
          if (line.charAt(index + 1) != '!') {
            // Actual record start tag.
            break;
          }
          index++;
        }
        if (index > -1) break;
        continue;
      }

      withinDoctype = true;
      int subsetStart = line.indexOf("[", index);
      withinSubset = subsetStart > -1 && line.indexOf("]", subsetStart) <= -1;

      // doctype found, if ends on current line, process next line,
      // else keep reading lines until end is found.
      if (!withinSubset && line.indexOf(">", index) > -1) {
        line = reader.readLine();
        break;
      }
    }

    // The output is always UTF-8, which is why the original declaration is not copied.
    outFile = MetaDataFileUtils.createTempFile("large", "xml");
    if (outFile == null) {
      throw new IOException("couldn't create temp file");
    }
    writer = new BufferedWriter(
      new OutputStreamWriter(new FileOutputStream(outFile), "utf-8"));	
    // A do-while is used because the first line was already read by the loop above. Every line
    // ending becomes "\n".
    do {
      writer.write(line);
      writer.write("\n");
    } while((line = reader.readLine()) != null);
    } finally {
      try {
        reader.close();
      } finally {
        if (writer != null) writer.close();
      }
    }

    return outFile;
  }	

  /**
   * Is this model editable?
   * 
   * @return boolean editable status.
   */
  public boolean isEditable() {
    return false;
  }

  /**
   * Is this a large model?
   * 
   * @return boolean large status.
   */
  public boolean isLarge() {
    return true;
  }

  /**
   * Write the model to the specified writer.
   *
   * @param writer to which the document should be written.
   * @throws IOException if there is an I/O error.
   */
  public void write(Writer writer) throws IOException {
    FileInputStream fin = new FileInputStream(m_file);
    BufferedReader reader = new BufferedReader(
      new InputStreamReader(fin));	
    String line;
    // Copying line by line turns every line ending into "\n".
    try {
      while((line = reader.readLine()) != null) {
        writer.write(line);
        writer.write("\n");
      }
    } finally {
      reader.close();
    }
  }

	/**
	 * Apply the specified transform to this editor model.  If the transform is not
	 * null, this method will apply the transform to this editor model and create
	 * reader over the result.  The contents of the editor model will not be
	 * changed.
   *
	 * @param source Source of the transform to be applied.
	 *
   * @return Reader of the transformed document.
   * @throws TransformerException if there is an error transforming the
   *  model.
	 */
	public Reader applyTransform(Source source) 
    throws TransformerException 
  { 
    // A null source returns a null reader rather than throwing.
    if (source == null) return null;

    // nothing to transform without a file
    if (m_file == null) return null;

    File resultFile;
    Result result;
    try {
      resultFile = 
        MetaDataFileUtils.createTempFile("xslout", "out");
      // The result file is registered before the transform, so it is deleted at finalize even if
      // the transform fails.
      addOpenFile(resultFile);
      result = new StreamResult(resultFile);
    } catch(IOException ex) {
      throw new TransformerException("cannot create result file", ex);
    }

    // perform the transform
    TransformerFactory factory = TransformerFactory.newInstance();
    Transformer transformer = factory.newTransformer(source);
    // The transform reads the temp file directly, so the model's file is never changed.
    transformer.transform(new StreamSource(m_file), result);

    // return reader to the result file
    try {
      return new InputStreamReader(new FileInputStream(resultFile), "utf-8");
    } catch (IOException ex) {
      throw new TransformerException(
        "cannot read result file: " + resultFile.getName(), ex);
    }
  }

  /**
   * Get the persistent root of this document.
   * 
   * @return Object persistent document root.
   */
  public Object getRoot() {
    // There is no in-memory tree, so there is no root.
    return null;
  }

  /**
   * Add file to list of allocated files for this model.
   */
  private void addOpenFile(File file) {
    // Being a set, registering the same file twice keeps one entry.
    if (file != null) {
      m_openFiles.add(file);
    }
  }

  /**
   * Cleanup files when model is released.
   */
  protected void finalize() throws Throwable {
    // Files are deleted only when the model is garbage-collected, so they may remain until then.
    // Delete failures are ignored.
    Iterator i = m_openFiles.iterator();
    while(i.hasNext()) {
      File file = (File)i.next();
      if (file.exists()) {
        try {
          file.delete();
        } catch (Exception ex) {
          // ignore
        }
      }
    }
    super.finalize();
  }
}
