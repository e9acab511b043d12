/*
 * Holds the "slip" children of an XML element and, when rendered, draws only the one slip named by
 * SlipRenderer's current template name.
 */
package com.taltalix;

import java.awt.Graphics2D;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

class Templates extends RendererElement
{
    public Templates(Element element) throws DataConversionException
    {
        super(element);
    }

    public void processChildren(Element element) throws DataConversionException
    {
        for(Iterator i = element.getChildren().iterator(); i.hasNext();)
        {
            Element child = (Element)i.next();

            // The child name is lowercased before comparing, so "Slip" and "SLIP" match too;
            // children with any other name are skipped.
            if(child.getName().toLowerCase().equals("slip"))
            {
                addChild(new Slip(child));
            }
        }
    }
    
    public void render(Graphics2D g)
    {
        String templateName = SlipRenderer.getTemplateName();
        
        // A missing template name is treated as an error rather than silently drawing nothing.
        if(templateName == null)
        {
            throw new RuntimeException("SlipRenderer.templateName is null");
        }
        
        for(Iterator i = childIterator(); i.hasNext();)
        {
            RendererElement element = (RendererElement)i.next();
            
            if(element instanceof Slip)
            {
                Slip slip = (Slip)element;
                String name = slip.getName();
                
                // Only the first slip whose name matches exactly is drawn; if no slip matches,
                // nothing is rendered.
                if(name.equals(templateName))
                {
                    slip.render(g);
                    return;
                }
            }
        }
    }
}
