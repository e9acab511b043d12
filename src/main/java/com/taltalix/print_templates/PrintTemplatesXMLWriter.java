/*
 * Writes an XML document of notices, one element per line, into a temporary file, and exposes a
 * buffered input stream opened on that same file so it can be read back. getXMLInputStream drives
 * the sequence: the XML declaration, a notices root, an optional common block, then one numbered
 * notice per map, with any v_i_isbn field replaced by v_i_image_url. Callers write first, then
 * read through getInputStream, and finally call closeXMLWriter, which closes both streams and
 * deletes the file.
 */
package com.taltalix.print_templates;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class PrintTemplatesXMLWriter {
	
	public final static String encoding = "UTF8";
	
	private File tempFile = null;
	private FileOutputStream fos = null;
	private BufferedOutputStream bos = null;
	private PrintStream out = null;
	private FileInputStream fis = null;
	private BufferedInputStream in = null;
	
	private final static String xpath = "/notices/notice";
	
	public PrintTemplatesXMLWriter() throws IOException {
		tempFile = File.createTempFile("tempXML", ".xml");
		tempFile.deleteOnExit();
		
		fos = new FileOutputStream(tempFile);
		bos = new BufferedOutputStream(fos);
		// Autoflush makes each println push the buffered bytes down to the file, so the reader
		// opened below sees text already written.
		out = new PrintStream(bos,true,encoding);
		
		// The reader is opened before anything is written and starts at the beginning of the file.
		fis = new FileInputStream(tempFile);
		in = new BufferedInputStream(fis);		
	}
	
	public void closeXMLWriter() {
		try {			
			if(out!=null) out.close();
			if(bos!=null) bos.close();
			if(fos!=null) fos.close();			
			if(in!=null) in.close();
			if(fis!=null) fis.close();
			// Output streams are closed first so that any buffered bytes are flushed before the
			// file is deleted.
			if(tempFile!=null) tempFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void writeVersion() {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("");
	}
	
	public void startNode(String nodeName, int id) {
		// A negative id, as used for notices and common, leaves out the id attribute.
		if(id>=0) {
			out.println("<"+nodeName+" id=\""+id+"\">");
		}
		else {
			out.println("<"+nodeName+">");
		}
	}
	
	public void endNode(String nodeName) {
		out.println("</"+nodeName+">");
	}
	
	public void writeAttribute(String field, byte[] value) {
		out.print("<"+field+"><![CDATA[");
		try {
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.println("]]></"+field+">");	
	}
	
	public BufferedInputStream getInputStream() {
		return in;
	}
	
	public String getXPath() {
		return xpath;
	}
	
	public static PrintTemplatesXMLWriter getXMLInputStream(Map<String, byte[]> commonFlds, List<Map<String, byte[]>> mapList, Integer ps) {
		PrintTemplatesXMLWriter writer = null;
		try {
			writer = new PrintTemplatesXMLWriter();
		} catch (IOException e) {
			return null;
		}
			
		writer.writeVersion();
		
		writer.startNode("notices", -1);
		// An empty commonFlds map leaves out the whole common block, print_sequence included.
		if(!commonFlds.isEmpty()) {
			writer.startNode("common",-1);
			for (Map.Entry<String, byte[]> entry : commonFlds.entrySet()) {
				writer.writeAttribute(entry.getKey(), entry.getValue());
			}
			writer.writeAttribute("print_sequence", ps.toString().getBytes());	
			writer.endNode("common");
		}
		// Notice ids start at 1, so three maps give ids 1, 2 and 3.
		int count = 1;
		for(Map<String,byte[]> map : mapList) {
			writer.startNode("notice",count);
			count++;
			for (Map.Entry<String, byte[]> entry : map.entrySet()) {
				String key = entry.getKey();
				byte[] value = entry.getValue();
				if(key.equals("v_i_isbn")) {
					key = "v_i_image_url";
					try {
						value = PrintTemplatesImgConstructor.getImageURL(value, encoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				writer.writeAttribute(key, value);
			}
			writer.endNode("notice");
		}
		writer.endNode("notices");
		
		return writer;
	}
	
}
