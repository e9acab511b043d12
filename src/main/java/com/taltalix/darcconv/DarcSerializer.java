/*
 * XOM Serializer that puts each start and end tag on its own line and, for elements with two or
 * more attributes, writes every attribute after the first on a new line aligned under the first.
 */
package com.taltalix.darcconv;

import java.io.IOException;
import java.io.OutputStream;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Serializer;

public class DarcSerializer extends Serializer 
{
    public DarcSerializer(OutputStream out)
    {
        super(out);
    }
    
    protected void writeStartTag(Element elem) throws IOException
    {
        breakLine();
        super.writeStartTag(elem);
    }
    
    protected void writeEndTag(Element elem) throws IOException
    {
        super.writeEndTag(elem);
        breakLine();
    }
    
    protected void writeAttributes(Element elem) throws IOException 
    {
        int attrCount = elem.getAttributeCount();
        if (attrCount < 2) 
        {
            super.writeAttributes(elem);
            return;
        }
        // Indent is zeroed first, so getIndent below adds nothing and the padding is name length
        // plus two, for example 8 spaces for Listen, the width of "<Listen "; afterwards indent is
        // set to 4 whatever it was before.
        setIndent(0);
        Attribute attr = elem.getAttribute(0);
        writeRaw(" ");
        write(attr);
        StringBuffer buf = new StringBuffer();
        int padLen = elem.getLocalName().length() + 2 + getIndent();
        for (int i = 0; i < padLen; i++) 
        {
            buf.append(' ');
        }
        for (int i = 1; i < attrCount; i++) 
        {
            attr = elem.getAttribute(i);
            breakLine();
            writeRaw(buf.toString());
            write(attr);
        }
        setIndent(4);
    }
}
