/*
 * Turns text into a JDOM Document by parsing it with Wxp into a Wxpn tree and then copying that
 * tree into JDOM Elements. Both public buildDocument overloads pass through the private one, which
 * checks that the root is markup. The builder registers itself as Wxp's build listener, but its
 * callback is empty, so all conversion happens after parsing. main reads the file named by its
 * first argument and prints the resulting XML.
 */
package com.taltalix.wxp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 *  JDOM builder that uses Wxp
 */
public class WxpJDOMBuilder 
implements Wxpbuildlistener
{
    
	public static final String VERSION="153@(#) WxpJDOMBuilder.java 320.1@(#) 12/5/05 16:47:57";

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static WxpJDOMBuilder builder;
	
	private WxpJDOMBuilder() {
	}
	
	public static WxpJDOMBuilder getInstance() {
		if (builder == null) {
			builder = new WxpJDOMBuilder();
			return builder;
		}
		return builder;
    }
    
    /**
     * Copies depth first: markup children become nested Elements named by their id, and text
     * children become text content, in the same order. Attribute lists on the nodes are not read
     * here. Returns at once on a null node or element.
     */
    private void buildElements(Wxpn node, Element element) throws JDOMException {
        
        if (element == null || node == null)
            return;

		for (Wxpn n = node.childfst(); n != null; n = n.next()) {
    
    		if (n.ismarkup()) {
		        Element childElement = new Element(n.id());  
		        element.addContent(childElement);
		        buildElements(n, childElement);
            }
            else {
		        element.addContent(n.id());
            }
        }
    }
    
    public Document buildDocument(String xml) throws JDOMException {
		Wxp wxp = new Wxp(xml, (Wxpbuildlistener)this);
		return buildDocument(wxp);
	}
	
    public Document buildDocument(List xml) throws JDOMException {
		Wxp wxp = new Wxp(xml, (Wxpbuildlistener)this);
        return buildDocument(wxp);
    }

	/**
	 * Throws JDOMException when the parse yields no root or a text root.
	 */
	private Document buildDocument(Wxp wxp) throws JDOMException {
        
		Element rootElement = null;
        
		Wxpn node = wxp.root();
		if (node == null)
			throw new JDOMException("node is null.");
        
        if (node.ismarkup()) {
            rootElement = new Element(node.id());
            buildElements(node, rootElement);
            return new Document(rootElement);
        } 
        else
			throw new JDOMException("top level node is not markup.");
		
    }
    
    public void wxpTokenFound(Wxpn n, boolean bIsclose)
    {
    }
    
	public static void main(String[] args) {
        
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer rawXML = new StringBuffer();
        
        // A read failure prints the exception and exits with status 1.
        try {
            System.out.println("parsing file: " + args[0]);
            fileReader = new FileReader(args[0]);
            bufferedReader = new BufferedReader(fileReader);
            String in;
            while ((in = bufferedReader.readLine()) != null) {
                // readLine drops line terminators, and Wxp takes only a space as white space
                // inside a tag, so each line is followed by a space.
                rawXML.append(in).append(' ');
            }
            bufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
                System.out.println(e);
                System.exit(1);
        }

		System.out.println("parsing rawXML: " + rawXML.toString() + "\n\n");
		WxpJDOMBuilder builder = new WxpJDOMBuilder();
        Document doc = null;
        try {
    		// The trim is needed: with the trailing space left in, the root's closing tag would
    		// not end the text, the parse would climb above the root, and it would return null.
    		doc = builder.buildDocument(rawXML.toString().trim());
        }
        catch (JDOMException e) {
                System.out.println(e);
                System.exit(1);
        }

        // With default settings, the whole document is printed as one string.
        XMLOutputter output = new XMLOutputter();
        System.out.println(output.outputString(doc));	
    }   
}
