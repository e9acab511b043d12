/*
 * Builds a METS XML document as text lines sent to a METSWriter, from a list of namespace
 * declarations, an optional descriptive metadata block and a list of files. write calls start,
 * emits the root element with its namespace and schema-location attributes, and then writes the
 * sections in a fixed order. It then closes the root and calls finish. Each file yields a file
 * entry, a structure-map pointer, and an administrative section when it has any of its three
 * metadata blocks. The IDs built from the file's number tie those parts together.
 */
package com.taltalix.metadata.mets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class METSDocument
{
  /**
   * Prefix for every METS element name; XLINK_PREFIX qualifies the href attribute on file
   * locations.
   */
  final static String METS_PREFIX = "mets";
  final static String XLINK_PREFIX = "xlink";
  
  /**
   * Namespaces in declaration order. The constructor seeds the METS and XLink entries, and
   * addNamespace appends more without checking for duplicates.
   */
  private List m_namespaces = new ArrayList();
  private METSMetadata m_dmdSec;
  /**
   * Files in the order added; that order is kept in both the file group and the structure map.
   */
  private List m_files;
  
  public METSDocument() {
    m_namespaces.add(new Namespace(METS_PREFIX, "https://www.loc.gov/METS/", "https://www.loc.gov/standards/mets/mets.xsd"));
    m_namespaces.add(new Namespace(XLINK_PREFIX, "http://www.w3.org/1999/xlink", null));
    m_files = new ArrayList();
  }
  
  public void setDescriptiveMetadata(METSMetadata metadata) {
    m_dmdSec = metadata;
  }
  
  /**
   * A null schema declares the namespace but leaves it out of xsi:schemaLocation.
   */
  public void addNamespace(String prefix, String uri, String schema) {
    m_namespaces.add(new Namespace(prefix, uri, schema));
  }

  public void addFile(METSFile file) {
    m_files.add(file);
  }
  
  public void write(METSWriter writer) throws IOException {
    Iterator i;
    Namespace ns;
    // One buffer is reused for every line, so it is cleared before each line is built.
    StringBuffer buf = new StringBuffer();
    
    writer.start();
    
    // add xmlns:x="uri" parts for each namespace
    buf.setLength(0);
    // The root start tag is left open here; each namespace attribute follows on its own line, and
    // the tag is closed after schemaLocation.
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("mets");
    writer.writeLine(buf.toString());
    i = m_namespaces.iterator();
    while (i.hasNext()) {
      ns = (Namespace) i.next();
      buf.setLength(0);
      buf.append(" xmlns:");
      buf.append(ns.getPrefix());
      buf.append('=');
      buf.append('"');
      buf.append(ns.getURI());
      buf.append('"');
      writer.writeLine(buf.toString());
    }
    buf.setLength(0);
    // The xsi prefix is written apart from m_namespaces, so it needs no entry there and never
    // appears in schemaLocation.
    buf.append(" xmlns:xsi=");
    buf.append("\"https://www.w3.org/2001/XMLSchema-instance\"");
    writer.writeLine(buf.toString());
    
    // add the xsi:schemaLocation = "x y ..." part
    buf.setLength(0);
    buf.append(" xsi:schemaLocation=\"");
    // The value lists URI and schema pairs separated by spaces, only for namespaces that have a
    // schema. With two such namespaces it reads u1 s1 u2 s2; with none the attribute is written
    // empty.
    int schemaCnt = 0;
    int cnt = m_namespaces.size();
    for (int j = 0; j < cnt; j++) {
      ns = (Namespace) m_namespaces.get(j);
      if (ns.getSchema() != null) {
        if (schemaCnt > 0) {
          buf.append(' ');
        }
        buf.append(ns.getURI());
        buf.append(' ');
        buf.append(ns.getSchema());
        ++schemaCnt;
      }
    }
    buf.append('"');
    buf.append('>');
    writer.writeLine(buf.toString());
    
    // The header, structural links and behaviour writers emit nothing, so the output holds at most
    // the descriptive, administrative, file and structure-map sections, in that order.
    writeHeader(writer);
    writeDescriptiveMetadata(writer);
    writeAdministrativeMetadata(writer);
    writeFileSection(writer);
    writeStructuralMap(writer);
    writeStructuralLinks(writer);
    writeBehavior(writer);
    
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("mets>");
    writer.writeLine(buf.toString());
    
    writer.finish();
  }
  
  private void writeHeader(METSWriter writer) throws IOException {
  }
  
  private void writeDescriptiveMetadata(METSWriter writer) throws IOException {
    // Without a descriptive block, no dmdSec element is written at all.
    if (m_dmdSec == null) {  // no descriptive metadata
      return;
    }
    
    StringBuffer buf = new StringBuffer();
    buf.setLength(0);
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("dmdSec");
    buf.append('>');
    writer.writeLine(buf.toString());
    // The metadata object writes its own content between the opening and closing tags.
    m_dmdSec.write(writer);
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("dmdSec");
    buf.append('>');
    writer.writeLine(buf.toString());
  }
  
  private void writeAdministrativeMetadata(METSWriter writer) throws IOException {
    if (m_files.isEmpty()) {  // no admin md
      return;
    }
    int i, cnt;
    StringBuffer buf = new StringBuffer();
    METSFile file;
    METSMetadata metadata;
    cnt = m_files.size();
    for (i = 0; i < cnt; i++) {
      file = (METSFile) m_files.get(i);
      // A file with none of the three blocks gets no amdSec. writeFileSection uses the same test
      // to decide on ADMID, so every ADMID points at a written section.
      if (file.getRightsMD() != null || file.getSourceMD() != null || file.getDigiprovMD() != null) {
        
        buf.setLength(0);
        buf.append('<');
        buf.append(METS_PREFIX);
        buf.append(':');
        buf.append("amdSec");
        buf.append(' ');
        // File 7 gives ID="ADM7"; the file element's ADMID refers to the same value.
        buf.append("ID=\"ADM");
        buf.append(file.getFileID());
        buf.append('"');
        buf.append('>');
        writer.writeLine(buf.toString());
        
        // Each block present is wrapped in its own element, in the order rights, source, digiprov;
        // absent blocks are skipped.
        if ((metadata = file.getRightsMD()) != null) {
          buf.setLength(0);
          buf.append('<');
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("rightsMD");
          buf.append('>');
          writer.writeLine(buf.toString());
          metadata.write(writer);
          buf.setLength(0);
          buf.append("</");
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("rightsMD");
          buf.append('>');
          writer.writeLine(buf.toString());
        }
        
        if ((metadata = file.getSourceMD()) != null) {
          buf.setLength(0);
          buf.append('<');
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("sourceMD");
          buf.append('>');
          writer.writeLine(buf.toString());
          metadata.write(writer);
          buf.setLength(0);
          buf.append("</");
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("sourceMD");
          buf.append('>');
          writer.writeLine(buf.toString());
        }
        
        if ((metadata = file.getDigiprovMD()) != null) {
          buf.setLength(0);
          buf.append('<');
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("digiprovMD");
          buf.append('>');
          writer.writeLine(buf.toString());
          metadata.write(writer);
          buf.setLength(0);
          buf.append("</");
          buf.append(METS_PREFIX);
          buf.append(':');
          buf.append("digiprovMD");
          buf.append('>');
          writer.writeLine(buf.toString());
        }
        
        buf.setLength(0);
        buf.append("</");
        buf.append(METS_PREFIX);
        buf.append(':');
        buf.append("amdSec");
        buf.append('>');
        writer.writeLine(buf.toString());
      }
    }
  }
  
  private void writeFileSection(METSWriter writer) throws IOException {
    // With no files, no fileSec is written, and writeStructuralMap likewise writes no structMap.
    if (m_files.isEmpty()) {
      return;
    }
    
    int i, cnt;
    StringBuffer buf = new StringBuffer();
    METSFile file;
    buf.setLength(0);
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("fileSec");
    buf.append('>');
    // All files go into one fileGrp with no attributes.
    writer.writeLine(buf.toString());
    buf.setLength(0);
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("fileGrp");
    buf.append('>');
    writer.writeLine(buf.toString());
    cnt = m_files.size();
    for (i = 0; i < cnt; i++) {
      file = (METSFile) m_files.get(i);
      buf.setLength(0);
      buf.append('<');
      buf.append(METS_PREFIX);
      buf.append(':');
      buf.append("file");
      buf.append(' ');
      buf.append("ID=\"FILE");
      buf.append(file.getFileID());
      buf.append('"');
      if (file.getMimeType() != null) {
        buf.append(' ');
        buf.append("MIMETYPE=\"");
        buf.append(file.getMimeType());
        buf.append('"');
      }
      // SIZE is written only for a positive size, so the default of zero leaves it out.
      if (file.getFileSize() > 0) {
        buf.append(' ');
        buf.append("SIZE=\"");
        buf.append(file.getFileSize());
        buf.append('"');
      }
      // The checksum string is written as given and always labelled MD5.
      if (file.getChecksum() != null) {
        buf.append(' ');
        buf.append("CHECKSUM=\"");
        buf.append(file.getChecksum());
        buf.append('"');
        buf.append(' ');
        buf.append("CHECKSUMTYPE=\"MD5\"");
      }
      if (file.getRightsMD() != null || file.getSourceMD() != null || file.getDigiprovMD() != null) {
        buf.append(' ');
        buf.append("ADMID=\"ADM");
        buf.append(file.getFileID());
        buf.append('"');
      }
      String sLocation = file.getLocation();
      // With a location, the file element gets an FLocat child that points at it as a URL through
      // xlink:href. Without one, the file element is self-closed.
      if (sLocation != null) {
        buf.append('>');
        writer.writeLine(buf.toString());
        buf.setLength(0);

        buf.append("<");
        buf.append(METS_PREFIX);
        buf.append(':');
        buf.append("FLocat");
        buf.append(' ');
        buf.append("LOCTYPE=\"URL\"");
        buf.append(' ');
        buf.append(XLINK_PREFIX);
        buf.append(':');
        buf.append("href=\"");
        buf.append(sLocation);
        buf.append('"');
        buf.append("/>");
        writer.writeLine(buf.toString());

        buf.setLength(0);
        buf.append("</");
        buf.append(METS_PREFIX);
        buf.append(':');
        buf.append("file");
        buf.append('>');
        writer.writeLine(buf.toString());
      }
      else {
        buf.append("/>");
        writer.writeLine(buf.toString());
      }
    }
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("fileGrp");
    buf.append('>');
    writer.writeLine(buf.toString());
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("fileSec");
    buf.append('>');
    writer.writeLine(buf.toString());
  }
  
  private void writeStructuralMap(METSWriter writer) throws IOException {
    if (m_files.isEmpty()) {
      return;
    }
    
    int i, cnt;
    StringBuffer buf = new StringBuffer();
    METSFile file;
    buf.setLength(0);
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("structMap");
    buf.append('>');
    writer.writeLine(buf.toString());
    buf.setLength(0);
    buf.append('<');
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("div");
    buf.append('>');
    writer.writeLine(buf.toString());
    cnt = m_files.size();
    // One fptr per file, in list order and all inside one div, refers back to the FILE IDs written
    // in the file section.
    for (i = 0; i < cnt; i++) {
      file = (METSFile) m_files.get(i);
      buf.setLength(0);
      buf.append('<');
      buf.append(METS_PREFIX);
      buf.append(':');
      buf.append("fptr");
      buf.append(' ');
      buf.append("FILEID=\"FILE");
      buf.append(file.getFileID());
      buf.append('"');
      buf.append("/>");
      writer.writeLine(buf.toString());
    }
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("div");
    buf.append('>');
    writer.writeLine(buf.toString());
    buf.setLength(0);
    buf.append("</");
    buf.append(METS_PREFIX);
    buf.append(':');
    buf.append("structMap");
    buf.append('>');
    writer.writeLine(buf.toString());
  }
  
  private void writeStructuralLinks(METSWriter writer) throws IOException {
    // nothing for now
  }
  
  private void writeBehavior(METSWriter writer) throws IOException {
    // nothing for now
  }
  
  /**
   * Holds one prefix, namespace URI and optional schema location, which cannot be changed after
   * construction.
   */
  private static class Namespace
  {
    private String m_sPrefix;
    private String m_sURI;
    private String m_sSchema;
    
    private Namespace(String prefix, String uri, String schema) {
      m_sPrefix = prefix;
      m_sURI = uri;
      m_sSchema = schema;
    }
    
    private String getPrefix() {
      return m_sPrefix;
    }
    
    private String getURI() {
      return m_sURI;
    }
    
    private String getSchema() {
      return m_sSchema;
    }
  }
}
