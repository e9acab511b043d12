/*
 * Base for nodes built from a JDOM element: the constructor reads attributes, then children,
 * through hooks that do nothing unless overridden, and subclasses collect child nodes with
 * addChild.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

abstract class RendererElement {
  
  private List childrenList;
  
  /**
   * The overrides run here, before the subclass's own field initializers.
   */
  public RendererElement(Element element) throws DataConversionException {
    processAttributes(element);
    processChildren(element);
  }
  
  protected void processAttributes(Element element) throws DataConversionException {}
  protected void processChildren(Element element) throws DataConversionException {}
  
  protected final void addChild(RendererElement element) {
    if (childrenList == null) childrenList = new ArrayList();
    childrenList.add(element);
  }
  
  /**
   * Gives an empty iterator when addChild was never called.
   */
  public final Iterator childIterator() {
    if (childrenList == null)
      return Collections.EMPTY_LIST.iterator();
    else
      return childrenList.iterator();
  }
  
}
