/*
 * Holds a task's profile as a JDOM document, built from the task's stored profile XML and the
 * database's profile schema by merging the profile's values onto the schema tree. Editors look up
 * top-level elements by name, or by name and id attribute, optionally creating them. They change
 * attributes through setAttribute, which notifies registered Listeners, and output turns the
 * document back into an XML string. Utils holds attribute helpers that do not notify, plus the
 * conversion between a range element and its short string form.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.task.SchedulerTask;

import java.io.StringReader;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class TaskProfile
{
  private SchedulerTask m_task;
  private Document m_doc;
  private EventListenerList m_listenerList;

  private TaskProfile(SchedulerTask task, Document doc)
  {
    this.m_task = task;
    this.m_doc = doc;
  }

  // Builder that does not resolve external entities or DTDs.
  private static SAXBuilder createSafeBuilder() {
    SAXBuilder builder = new SAXBuilder();
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }

  /**
   * Parse failures in either the schema or the profile are logged and treated as absent; a profile
   * string without "<?xml" is not parsed at all, so mergeDocuments then sees only the schema.
   */
  public static TaskProfile create(SchedulerTask task) {
    Document schemaDoc = null;
    String sProfileSchema = task.getDatabase().getProfileSchema(task);
    if (sProfileSchema != null) {
      try {
        schemaDoc = createSafeBuilder().build(new StringReader(sProfileSchema));
      }
      catch (Throwable t) {
        System.err.println("TaskProfile.create() caught: " + t);
      }
    }
    Document profileDoc = null;
    String sProfile = task.getProfile();
    if ((sProfile != null) && (sProfile.indexOf("<?xml") > -1)) {
      try {
        profileDoc = createSafeBuilder().build(new StringReader(sProfile));
      }
      catch (Throwable t) {
        System.err.println("TaskProfile.create() caught: " + t);
      }
    }
    TaskProfile profile = new TaskProfile(task, mergeDocuments(profileDoc, schemaDoc));

    return profile;
  }

  /**
   * Both documents give the schema tree filled with profile values; neither gives a new empty
   * "profile" root; only one gives that one unchanged. srcDoc == dstDoc can only hold here when
   * both are null.
   */
  private static Document mergeDocuments(Document srcDoc, Document dstDoc)
  {
    Document mergedDoc;
    if ((srcDoc != null) && (dstDoc != null)) {
      Element srcRoot = srcDoc.getRootElement();
      Element dstRoot = dstDoc.getRootElement();

      mergeElements(srcRoot, dstRoot);
      mergedDoc = dstDoc;
    } else {
      if (srcDoc == dstDoc) {
        Element root = new Element("profile");
        mergedDoc = new Document(root);
      } else {
        if (dstDoc != null)
          mergedDoc = dstDoc;
        else
          mergedDoc = srcDoc;
      }
    }
    return mergedDoc;
  }

  private static void mergeAttributes(Element srcElem, Element dstElem) {
    List srcAttrs = srcElem.getAttributes();
    int cnt = srcAttrs.size();
    for (int i = 0; i < cnt; i++) {
      Attribute srcAttr = (Attribute)srcAttrs.get(i);
      Attribute dstAttr = dstElem.getAttribute(srcAttr.getName());
      if (dstAttr != null) {
        dstAttr.setValue(srcAttr.getValue());
      } else
        dstElem.setAttribute(srcAttr.getName(), srcAttr.getValue());
    }
  }

  /**
   * Attributes of srcElem overwrite or add to dstElem's. Each dst child takes the first src child
   * of the same name, merges it recursively and removes it from src, so a second dst child of that
   * name pairs with the next src one. Unmatched src children are cloned onto the end of dst.
   * Example: schema <ftp host=""><getFiles/></ftp> with profile <ftp host="h"><extra/></ftp>
   * yields <ftp host="h"><getFiles/><extra/></ftp>.
   */
  private static void mergeElements(Element srcElem, Element dstElem)
  {
    mergeAttributes(srcElem, dstElem);

    List dstChildren = dstElem.getChildren();
    int cnt = dstChildren.size();
    for (int i = 0; i < cnt; i++) {
      Element dstChild = (Element)dstChildren.get(i);
      Element srcChild = srcElem.getChild(dstChild.getName());
      if (srcChild != null) {
        mergeElements(srcChild, dstChild);
        srcElem.removeContent(srcChild);
      }
    }

    List srcChildren = srcElem.getChildren();
    if (srcChildren.size() > 0) {
      int srcCount = srcChildren.size();
      for (int i = 0; i < srcCount; i++) {
        Element child = (Element)srcChildren.get(i);
        dstElem.addContent((Element)child.clone());
      }
    }
  }

  public SchedulerTask getTask()
  {
    return this.m_task;
  }

  public ApplicationContext getApplicationContext() {
    return getTask().getApplicationContext();
  }

  Element getElement(String name) {
    return getElement(name, false);
  }

  /**
   * Looks only at direct children of the root and returns the first with that name; with create, a
   * missing one is appended empty to the root, otherwise null is returned.
   */
  Element getElement(String name, boolean create) {
    Element e = this.m_doc.getRootElement().getChild(name);
    if ((e == null) && (create)) {
      e = new Element(name);
      this.m_doc.getRootElement().addContent(e);
    }
    return e;
  }

  Element getElementByID(String name, String id) {
    return getElementByID(name, id, false);
  }

  /**
   * Returns the first root child with that name whose id attribute equals id; children without an
   * id never match. With create, a new element carrying that id is appended.
   */
  Element getElementByID(String name, String id, boolean create) {
    Element elem = null;

    List children = this.m_doc.getRootElement().getChildren(name);
    int cnt = children.size();
    for (int i = 0; i < cnt; i++) {
      Element e = (Element)children.get(i);
      if (id.equals(e.getAttributeValue("id"))) {
        elem = e;
        break;
      }
    }

    if ((elem == null) && (create)) {
      elem = new Element(name);
      elem.setAttribute("id", id);
      this.m_doc.getRootElement().addContent(elem);
    }

    return elem;
  }

  /**
   * Listeners receive the previous value, null if the attribute was absent, after the new one is
   * set. Changes made through Utils.setAttribute fire no event.
   */
  void setAttribute(Element elem, String name, String value)
  {
    String oldValue = elem.getAttributeValue(name);
    elem.setAttribute(name, value);
    fireAttributeChanged(elem, name, oldValue, value);
  }

  /**
   * Returns null if serializing fails.
   */
  public String output() {
    String s = null;
    try {
      s = new XMLOutputter().outputString(this.m_doc);
    }
    catch (Throwable t) {
      System.err.println("TaskProfile.output() caught: " + t);
    }
    return s; }

  /**
   * The list is created on first registration, so fireAttributeChanged returns at once while no
   * listener has been added.
   */
  public synchronized void addProfileListener(Listener l) {
    if (this.m_listenerList == null)
      this.m_listenerList = new EventListenerList();
    this.m_listenerList.add(Listener.class, l);
  }

  public void removeProfileListener(Listener l) {
    if (this.m_listenerList != null)
      this.m_listenerList.remove(Listener.class, l);
  }

  protected void fireAttributeChanged(Element elem, String name, String oldValue, String newValue)
  {
    if (this.m_listenerList == null) {
      return;
    }

    Object[] listeners = this.m_listenerList.getListenerList();
    // The list stores class and listener in pairs, so the loop steps by two from the end and the
    // most recently added listener is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == Listener.class)
        ((Listener)listeners[(i + 1)]).attributeChanged(this, elem, name, oldValue, newValue);
  }

  static class Utils
  {
    private Utils()
    {
    }

    /**
     * Only an absent attribute yields dflt; a present empty value stays "".
     */
    static String getAttributeValue(Element e, String name, String dflt)
    {
      String s = e.getAttributeValue(name);
      return s == null ? dflt : s;
    }

    /**
     * A null value is stored as an empty string.
     */
    static void setAttribute(Element e, String name, Object value) {
      e.setAttribute(name, value != null ? value.toString() : "");
    }

    static void setAttribute(Element e, String name, boolean value) {
      setAttribute(e, name, value ? "true" : "false");
    }

    static void setAttribute(Element e, String name, int value) {
      setAttribute(e, name, String.valueOf(value));
    }

    /**
     * Encodes the first child found, checked in the order review, index, search, record: "R" plus
     * file, "I" plus start and stop, "X" plus search text, or the record type followed by
     * start-stop, so rectype "D", start 5, stop 9 gives "D5-9". Without a range element or a known
     * child the result is "".
     */
    static String rangeToString(Element range) {
      if (range == null) {
        return "";
      }
      StringBuffer buf = new StringBuffer();
      Element e;
      if ((e = range.getChild("reviewRange")) != null) {
        buf.append('R');
        buf.append(TaskProfile.Utils.getAttributeValue(e, "reviewFile", ""));
      } else if ((e = range.getChild("indexRange")) != null) {
        buf.append('I');
        buf.append(TaskProfile.Utils.getAttributeValue(e, "start", ""));
        buf.append(',');
        buf.append(TaskProfile.Utils.getAttributeValue(e, "stop", ""));
      } else if ((e = range.getChild("searchRange")) != null) {
        buf.append('X');
        buf.append(TaskProfile.Utils.getAttributeValue(e, "search", ""));
      } else if ((e = range.getChild("recordRange")) != null) {
        buf.append(TaskProfile.Utils.getAttributeValue(e, "rectype", ""));
        buf.append(TaskProfile.Utils.getAttributeValue(e, "start", ""));
        buf.append('-');
        buf.append(TaskProfile.Utils.getAttributeValue(e, "stop", ""));
      }
      return buf.toString();
    }

    static void stringToRange(String s, Element e) {
      Element range = e.getChild("range");
      if (range == null) {
        range = new Element("range");
        e.addContent(range);
      }
      Element child = null;
      int i;
      if ((s == null) || (s.length() == 0)) {
        return;
      }if (s.charAt(0) == 'R') {
        s = s.substring(1);
        child = new Element("reviewRange");
        setAttribute(child, "reviewFile", s);
      } else if (s.charAt(0) == 'I') {
        s = s.substring(1);
        child = new Element("indexRange");
        // The text after "I" is split at the first separator into start and stop; with no
        // separator all of it is start and stop is empty.
        i = s.indexOf(44);
        if (i > -1) {
          setAttribute(child, "start", s.substring(0, i));
          setAttribute(child, "stop", s.substring(i + 1));
        } else {
          setAttribute(child, "start", s);
          setAttribute(child, "stop", "");
        }
      }
      else if (s.charAt(0) == 'X') {
        s = s.substring(1);
        child = new Element("searchRange");
        setAttribute(child, "search", s);
      } else {
        // "D5-9" gives rectype "D", start "5", stop "9"; a single character gives empty start and
        // stop.
        child = new Element("recordRange");
        setAttribute(child, "rectype", s.substring(0, 1));
        s = s.substring(1);
        i = s.indexOf("-");
        if (i > -1) {
          setAttribute(child, "start", s.substring(0, i));
          setAttribute(child, "stop", s.substring(i + 1));
        } else {
          setAttribute(child, "start", s);
          setAttribute(child, "stop", "");
        }
      }

      // Replaces whatever the range element held, so only one range kind is kept.
      range.setContent(Collections.singletonList(child));
    }
  }

  /**
   * Receives attribute changes made through TaskProfile.setAttribute.
   */
  static abstract interface Listener extends EventListener
  {
    public abstract void attributeChanged(TaskProfile profile, Element elem, String name, String oldValue, String newValue);
  }
}
