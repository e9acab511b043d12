package com.taltalix.metadata;

import com.taltalix.common.fields.Attachment;
import com.taltalix.common.fields.AttachmentList;
import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The base class used to wrap an XMLEditorModel containing either an
 * ExternalMetaData object or an InternalMetaData object.
 */
public abstract class MetaData implements Attachment, ChangeListener {

    /**
     * This separates the parts of a stored field: tag, occurrence, id, sequence number and data.
     */
    protected static final char DELIMITER = ':';

    /** empty array of metadata (for optimization) */
    private static final MetaData[] EMPTY_LIST = new MetaData[0];

    /** the data type */
    private String m_type;

    /** the model for this data */
    private XMLEditorModel m_model;

    /** set true when data changes */
    private boolean m_bChanged;

    // template document used for custom fields
    private String m_sTemplate = null;

    private Attachments m_attachments;    

    /** lazily created event passed to change listeners */
    protected transient ChangeEvent changeEvent;

    /** registered change listeners */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Returns whether using an external module is supported
     */
    public static boolean supportsExternal() {
        // Every factory method branches on this. While it returns true, ExternalMetaData is always
        // chosen.
        return true;
    }

    protected MetaData(String type) {
        m_type = type;
    }

    /**
     * Returns a new instance of MetaData for the specified file.
     * @param file the XML metadata file
     * @param type the XMLEditorKit type
     * @exception ParseException parse exception
     * @exception CreateException unable to create model
     */
    public static MetaData importMetaData(File file, String type)
        throws ParseException, XMLEditorModel.CreateException {
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }
        metaData.createModel(file);
        return metaData;
    }
    
    /**
     * Returns a new instance of MetaData for the specified input source.
     * @param input the XML metadata input source
     * @param type the XMLEditorKit type
     * @exception ParseException parse exception
     * @exception CreateException unable to create model
     */
    public static MetaData importMetaData(InputSource input, String type)
        throws ParseException, XMLEditorModel.CreateException {
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }
        metaData.createModel(input);
        return metaData;
    }

    /**
     * Returns a new instance of MetaData for the specified input source.
     * @param input the XML metadata input source
     * @param type the XMLEditorKit type
     * @param kit the XMLEditorKit instance to use
     * @exception ParseException parse exception
     * @exception CreateException unable to create model
     */
    public static MetaData importMetaData(InputSource input,
                                          String type,
                                          XMLEditorKit kit)
        throws ParseException, XMLEditorModel.CreateException {
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }
        metaData.createModel(input, kit);
        return metaData;
    }

    /**
     * Returns a new instance of MetaData created from the method
     * specified by <code>srcData</code> and associates that object
     * with the specified record.
     *
     * @param srcData the MetaData source
     * @param rec the Record the new metadata is associated with
     * @exception ParseException parse exception
     * @exception CreateException unable to create model
     * @return the new MetaData instance
     */
    public static MetaData copyAddMetaData(MetaData srcData,
                                           Record rec)
        throws ParseException, XMLEditorModel.CreateException {

      // create the new metadata object
        String type = srcData.getType();
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }

      // get the source model; getModel may build it lazily here
        XMLEditorModel srcModel = srcData.getModel();
        if (srcModel == null) {
            throw new ParseException("No source data to copy", null);
        }

      // associate it with the specified record
        addMetaData(rec, metaData);

      // get the source document
        StringWriter writer = new StringWriter();
        try {
            // The source is serialized to a string and re-parsed, so the copy shares no model with
            // the source.
            srcModel.write(writer);
        } catch (IOException ioe) {
            throw new ParseException("Unable to write data for copy", ioe);
        }

      // and create the model from it
        InputSource inSource =
            new InputSource(new StringReader(writer.toString()));

        metaData.createModel(inSource);
        return metaData;
    }

    public static MetaData copyMetaData(MetaData srcData)
        throws ParseException, XMLEditorModel.CreateException {

      // create the new metadata object
        String type = srcData.getType();
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }

      // get the source document
        Object obj = srcData.createInputSource();
        // A File source means a large document backed by LargeXMLEditorModel, which this in-memory
        // copy path does not handle.
        if (!(obj instanceof InputSource)) {
            throw new XMLEditorModel.CreateException(
                "cannot copy a large XML document", null);
        }

      // and create the model from it
        metaData.createModel((InputSource)obj);
        return metaData;
    }

    /**
     * These static methods synchronize on the class, while getModel and _getModel lock the
     * instance, so the two groups do not exclude each other.
     */
    public static synchronized int getMetaDataCount(Record rec) {
        Attachments attach = Attachments.getAttachments(rec.getData(), false);
        return (attach != null
                ? attach.size(Type.METADATA)
                : 0);
    }

    /**
     * Returns an array of MetaData objects associated with the
     * specified object.
     * @param rec the Record whose data contains the metadata
     */
    public static synchronized MetaData[] getMetaDataList(Record rec) {
        Attachments attach = Attachments.getAttachments(rec.getData(), false);
        // The zero-length EMPTY_LIST can be shared among all callers because no element can be
        // stored in it.
        if (attach == null || attach.size(Type.METADATA) == 0) {
            return EMPTY_LIST;
        }

        int cnt = attach.size(Type.METADATA);
        Vector v = new Vector(cnt);
        for (int i = 0; i < cnt; ++i) {
            MetaData metaData = (MetaData)attach.getAttachment(Type.METADATA, i);
            // Null entries are skipped, so the array can be shorter than getMetaDataCount reports.
            if (metaData != null) {
                v.add(metaData);
            }
        }
        MetaData[] array = new MetaData[v.size()];
        v.copyInto(array);
        return array;
    }

    public static synchronized MetaData getMetaData(Record rec) {
        Attachments attach = Attachments.getAttachments(rec.getData(), false);
        if (attach == null || attach.size(Type.METADATA) == 0) {
            return null;
        }

      // just return the first one added
        return (MetaData)attach.getAttachment(Type.METADATA, 0);
    }

    /**
     * Create MetaData object and add it to a record
     */
    public static synchronized MetaData addMetaData(Record rec, String type) {
        MetaData metaData;
        if (supportsExternal()) {
            metaData = new ExternalMetaData(type);
        } else {
            metaData = new InternalMetaData(type);
        }
        addMetaData(rec, metaData);
        return metaData;
    }

    /**
     * Add a MetaData object to a record
     */
    public static synchronized void addMetaData(Record rec,
                                                MetaData metaData) {
        Attachments attach = Attachments.getAttachments(rec.getData());
        attach.addAttachment(metaData);
    }

    /**
     * Remove an instance from the specified record.
     */
    public static synchronized void removeMetaData(Record rec,
                                                   MetaData metaData) {
        Attachments attach = Attachments.getAttachments(rec.getData());
        attach.removeAttachment(metaData);
    }

    /**
     * Returns the data type
     */
    public String getType() {
        return m_type;
    }

    /**
     * does getModel() block, ignoring exceptions
     */
    private synchronized XMLEditorModel _getModel() {
        XMLEditorModel model = null;
        try {
            model = getModel();
        } catch (ParseException pe) {
            System.err.println("_getModel() error:" + pe);
        } catch (XMLEditorModel.CreateException ce) {
            System.err.println("_getModel() error:" + ce);
        }
        return model;
    }


   /**
     * Sets the template document used when no document is yet
     * associated with this object.
     */
    public void setTemplate (String sTemplate){
            m_sTemplate = sTemplate;
    }

    /**
   * Returns the current value stored for the template document.
     */
   
    public String getTemplate() {
        return m_sTemplate;
    }  

    /**
     * Returns the model for this data
     */
    public synchronized
        XMLEditorModel getModel()
        throws ParseException, XMLEditorModel.CreateException {
        // The model is built lazily and cached. If neither the input source nor the template
        // yields an input, m_model stays null, null is returned, and the next call tries again.
        if (m_model == null) {
            XMLEditorKit editorKit;
            editorKit = XMLEditorKit.getEditorKitByType(getApplicationContext(),
                                                        getType());
            Object obj = createInputSource();
            if (obj instanceof File) {
                m_model = LargeXMLEditorModel.create(editorKit, (File)obj);
            } else {
                // createInputSource must return an InputSource, a File or null; any other type
                // fails this cast.
                InputSource input = (InputSource)obj;
               // if no document is currently associated with this object,
               // use template document if one has been specified
                if (input == null) {
                    input = editorKit.createInputSource(getTemplate());
                }
                if (input != null) {
                  m_model = editorKit.createModel(input);
                }
            }

            if (m_model != null) {
               // Registering this object means edits in the model reach stateChanged and mark the
               // data as changed.
               m_model.addChangeListener(this);
            }
        }
        return m_model;
    }

    protected abstract
        Object createInputSource();
            // returns either an InputSource or a File object

    private
        void createModel(File file)
        throws ParseException, XMLEditorModel.CreateException {
        XMLEditorKit editorKit;
        editorKit = XMLEditorKit.getEditorKitByType(getApplicationContext(),
                                                    getType());
       // The listener is registered before dataChanged, and dataChanged marks freshly imported
       // data as changed, so a later save() writes it out.
       m_model = editorKit.createModel(file);
       m_model.addChangeListener(this);
       dataChanged();
    }
   
    private
        void createModel(InputSource source)
        throws ParseException, XMLEditorModel.CreateException {
        XMLEditorKit editorKit;
        editorKit = XMLEditorKit.getEditorKitByType(getApplicationContext(),
                                                    getType());
       m_model = editorKit.createModel(source);
       m_model.addChangeListener(this);
       dataChanged();
    }

    private
        void createModel(InputSource source, XMLEditorKit editorKit)
        throws ParseException, XMLEditorModel.CreateException {
       m_model = editorKit.createModel(source);
       m_model.addChangeListener(this);
       dataChanged();
    }
        
   /**
     * Returns true if the model contents have changed
    */
    public boolean hasChanged() {
       return m_bChanged;
    }

    /**
     * Override this method if need to copy the data whenever it
     * changes.
     */
    protected void dataChanged() {
       m_bChanged = true;
       fireStateChanged();
    }

    /**
     * Reinitializes useful life of the MetaData object.
     */
    public void reset() {
       // The model is dropped with any unsaved edits, and the next getModel rebuilds it from
       // createInputSource.
       m_model = null;
       m_bChanged = false;
       fireStateChanged();
    }

    /**
     * Write any changed data to the persistent store
     */
    public boolean save() {
       // Nothing is written when no model was loaded or nothing changed, and true is still
       // returned. On failure m_bChanged stays true, so a later save retries.
       if (m_model != null && m_bChanged) {
           if (!updateDocument(m_model)) {
               return false;
           }
           m_bChanged = false;
           fireStateChanged();
       }
       return true;
    }

    protected abstract
        boolean updateDocument(XMLEditorModel model);

   /**
     * Generate a list of FieldSpec objects from this object.  These
     * implement EditorTransform.
     *
     * @return list of FieldSpec objects
     */
    public
        List transformToFields() {
       	// On a missing model or a caught exception the immutable empty list is returned, so
       	// callers must not add to the result.
       	List fields = Collections.EMPTY_LIST;

       	XMLEditorModel model = _getModel();
       	if (model != null) {
          // load editor transfom document
           	Source source = model.getEditorKit().getEditorTransformSource();
           	try {
               // apply transform to document
               	Reader result = model.applyTransform(source);

               // convert the transform result to a list of FieldSpec objects
               	List lines = readLines(result, true);
               	fields = new ArrayList(lines.size());
               	for (int i = 0, cnt = lines.size(); i < cnt; ++i) {
               		// Each line is deduplicated and trimmed, then split after its sixth character.
               		// For example, "abcdefxyz" becomes ("abcdef", "xyz"), and a line of exactly
               		// six characters gets an empty remainder. Shorter lines are dropped.
               		String s = ((String)lines.get(i)).trim();
               		if (s.length() >= 6) {
                  		fields.add(FieldSpecFactory.getVar(s.substring(0, 6),
                                                     s.substring(6)));
               		}
               	}
           	}
           	catch (TransformerException te) {
               	System.err.println("Couldn't transform: " + te);
               	te.printStackTrace(System.out);
           	}
           	catch (IOException ioe) {
               	System.err.println("Couldn't read transform result: " + ioe);
               	ioe.printStackTrace(System.out);
           	}
       	}
       	return fields;
    }

    /**
     * Returns list of tags in this metadata that are touched by the editor
     * transform.
     *
     * @return FieldSpec.Var.Matcher[] List of tags in this metadata that are touched by the editor
     * transform
     */
    public
        FieldSpec.Var.Matcher[] getTransformFields() {

       	// _getModel returns null when the model cannot be created.
       	XMLEditorModel model = _getModel();
       	if (model == null) {
       	    return new FieldSpec.Var.Matcher[0];
       	}

        return model.getEditorKit().getTransformFields();
    }


   /**
     * Generate a list of String objects from this object.
     * These implement a Keyword transform.
     *
     * @return List of String objects
     */
    public
        List transformToKeyword() {
       	List lines = null;

       	XMLEditorModel model = _getModel();
       	if (model != null) {
          // load editor transform document
           	Source source = model.getEditorKit().getKeywordTransformSource();
           	try {
               // apply transform to document
               	Reader result = model.applyTransform(source);

               // convert the transform result to a list of String objects
               	lines = readLines(result, false);
           	}
           	catch (TransformerException te) {
               	System.err.println("Couldn't transform: " + te);
               	te.printStackTrace(System.out);
           	}
           	catch (IOException ioe) {
               	System.err.println("Couldn't read transform result: " + ioe);
               	ioe.printStackTrace(System.out);
           	}
       	}
       	return lines != null ? lines : Collections.EMPTY_LIST;
    }

    /**
     * Generate a list of String objects from this object.  These
     * implement an HTML transform.
     *
     * @return List of String objects
     */
    public
        List transformToHTML() {
       	List lines = null;

       	XMLEditorModel model = _getModel();
       	if (model != null) {
          // load HTML transform document
           	Source source = model.getEditorKit().getHTMLTransformSource();
           	try {
               // apply transform to document
               	Reader result = model.applyTransform(source);

               // convert the transform result to a list of String objects
               	lines = readLines(result, false);
           	}
           	catch (TransformerException te) {
               	System.err.println("Couldn't transform: " + te);
               	te.printStackTrace(System.out);
           	}
           	catch (IOException ioe) {
               	System.err.println("Couldn't read transform result: " + ioe);
               	ioe.printStackTrace(System.out);
           	}
       	}
       	return lines != null ? lines : Collections.EMPTY_LIST;
    }


    /**
     * Generate a list of String objects from this object specific to 4Cpro
     * implement an HTML transform.
     *
     * @return List of String objects
     */
    public
        List transformToHTML_4Cpro() {
        List lines = null;

        XMLEditorModel model = _getModel();
        if (model != null) {
         // load HTML transform document
            Source source = model.getEditorKit().getHTMLTransformSource_4Cpro();
            try {
               // apply transform to document
                Reader result = model.applyTransform(source);

               // convert the transform result to a list of String objects
                lines = readLines(result, false);
            }
            catch (TransformerException te) {
                System.err.println("Couldn't transform: " + te);
                te.printStackTrace(System.out);
            }
            catch (IOException ioe) {
                System.err.println("Couldn't read transform result: " + ioe);
                ioe.printStackTrace(System.out);
            }
        }
        return lines != null ? lines : Collections.EMPTY_LIST;
    }

    protected ApplicationContext getApplicationContext() {
        ApplicationContext context = null;
        Attachments attachments = getAttachments();
        if (attachments != null) {
            // The context of the owning Attachments is preferred, and the registry lookup is used
            // only when there is none.
            context = attachments.getApplicationContext();
        }
        if (context == null) {
            context = ApplicationContext.Registry.lookup();
        }
        return context;
    }

   /**
     * Utility method used to read a list of lines from a Reader.
     *
     * @param reader the Reader to read lines from
     * @param unique whether the list should contain only unique lines
     * @return List of String objects
     */
    private List readLines(Reader reader, boolean unique)
                           throws IOException {
        // A null reader yields the shared immutable empty list.
        if (reader == null) {
            return Collections.EMPTY_LIST;
        }

        BufferedReader bufReader = new BufferedReader(reader);
        List lines = new ArrayList();
        // The LinkedHashSet drops repeated lines but keeps the order in which each line was first
        // seen. Without unique, duplicates and order are both kept.
        Set lineSet = unique ? new LinkedHashSet() : null;
        String line;
        while ((line = bufReader.readLine()) != null) {
            if (unique) {
                lineSet.add(line);
            } else {
                lines.add(line);
            }
        }
        bufReader.close();

        if (unique) {
            for (Iterator i = lineSet.iterator(); i.hasNext(); ) {
                lines.add(i.next());
            }
        }
        return lines;
    }

    /**
     * Adds a change listener to this object.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Removes a change listener from this object.
     */
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }



   /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.  The event instance
     * is lazily created using the parameters passed into
     * the fire method.
     *
     * @see EventListenerList
     */
    protected void fireStateChanged() {
       // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
       // Process the listeners last to first, notifying
       // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i]==ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }


    /**
     * <code>stateChanged</code> in <code>ChangeListener</code>.
     * See header in <code>ChangeListener</code>
     */


    public
        void stateChanged(ChangeEvent e) {
        // Any change reported by the model counts as a change to this object and is passed on to
        // its own listeners.
        dataChanged();
    }


   /**
     * <P>A simple error type for problems parsing or creating metadata.
     */
    public
        static class ParseException extends Exception {


        public
            ParseException(String message, Throwable cause) {
            super(message, cause);
        }


       /**
         * Returns the description of this exception.  In addition this method
         * will return additional information about any <code>Throwable</code> that
         * caused this exception to be thrown if this object was constructed
         * using this exceptions's throwable constructor.
         */
        public
            String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(super.toString());
            Throwable cause = getCause();
            if (cause != null) {
               buf.append('\n');
               buf.append("Caused by:");
               buf.append(cause);
               // For SAX errors, the line and column of the failure in the source document are
               // appended.
               if (cause instanceof SAXParseException) {
                   SAXParseException spe = (SAXParseException)cause;
                   buf.append('(');
                   buf.append("line = ");
                   buf.append(spe.getLineNumber());
                   buf.append(", ");
                   buf.append("column = ");
                   buf.append(spe.getColumnNumber());
                   buf.append(')');
               }
           }
           return buf.toString();
        }
    }

    //
    // Utility method
    //

    private static final String PADDING = "00000000";

    public static String padNumber(int val) {
        // Prepending eight zeros and keeping the last eight characters left-pads the value. For
        // example, 42 gives "00000042", while 123456789 keeps only "23456789".
        String s = PADDING + val;
        return s.substring(s.length() - PADDING.length());
    }

    //
    // Attachment interface methods
    //

    public Type getAttachmentType() {
       return Type.METADATA;
    }

    public Attachments getAttachments() {
       return m_attachments;
    }

    public void setAttachments(Attachments attachments) {
       m_attachments = attachments;
    }

    public static AttachmentList createAttachmentList(Attachments attach) {
       return new MetaDataList(attach);
    }

    /**
     * Used to create MetaDataList instances for use in Attachments objects.
     */

    private static class MetaDataList extends AttachmentList {

       protected MetaDataList(Attachments attach) {
           super(attach);
       }

       public Type getType() {
           return Type.METADATA;
       }

       protected List parseFields(List fldList) {
           List external = new ArrayList(3);
           List internalLists = new ArrayList(3);

           for (int i = 0, cnt = fldList.size(); i < cnt; ++i) {
               String line = (String)fldList.get(i);

               int start = 0;
               int end = line.indexOf(DELIMITER, start);
               if (end < 0) {
                   // Malformed lines are reported and skipped, so one bad field does not stop the
                   // rest from parsing.
                   parseError("no tag specified in field " + i);
                   continue;
               }

               start = end + 1;
               end = line.indexOf(DELIMITER, start);
               if (end < 0) {
                   parseError("no occ. # specified in field " + i);
                   continue;
               }

               start = end + 1;
               end = line.indexOf(DELIMITER, start);
               // end is an index into the whole line, not the length of the id, so the id's
               // closing delimiter must fall within the first 17 characters. A line written below
               // with the tag "abc" reads "abc:0:00000002:...", and its third ':' sits at index
               // 14, so it stays internal. Lines without that delimiter, or with it later, are
               // treated as external references when supported.
               if (end < 0 || end > 16) {
                   if (supportsExternal()) {
                       MetaData extData =
                           ExternalMetaData.create(line.substring(start));
                       extData.setAttachments(getAttachments());
                       external.add(extData);
                       continue;
                   }
                   parseError("no id specified for field " + i);
                   continue;
               }

               String s = line.substring(start, end);
               int id;
               try {
                   id = Integer.parseInt(s);
               }
               catch (NumberFormatException npe) {
                   parseError("invalid id '" + s + "' for field " + i);
                   continue;
               }

               List list;
               // Ids index internalLists directly. Missing ids are padded with nulls and a
               // repeated id reuses the same list, so all fields with one id collect into one
               // instance.
               if (id < internalLists.size()) {
                   list = (List)internalLists.get(id);
                   if (list == null) {
                       list = new ArrayList();
                       internalLists.set(id, list);
                   }
               } else {
                   list = new ArrayList();
                   if (id > internalLists.size()) {
                       for (int j = internalLists.size(); j < id; ++j) {
                           internalLists.add(null);
                       }
                   }
                   internalLists.add(list);
               }

               start = end + 1;
               end = line.indexOf(DELIMITER, start);
               // A line with an id but no sequence number still leaves an empty list for that id,
               // so an instance is created for it.
               if (end < 0) {
                   // no sequence number: nothing more to store
                   continue;
               }

               s = line.substring(start, end);
               int seqNum;
               try {
                   seqNum = Integer.parseInt(s);
               }
               catch (NumberFormatException npe) {
                   parseError("invalid seq. # '" + s + "' for field " + i);
                   continue;
               }

               String data = line.substring(end + 1);
               // A repeated sequence number overwrites the earlier data, and a jump ahead pads the
               // list with nulls. For example, seq 3 on an empty list gives [null, null, null,
               // data].
               if (seqNum == list.size()) {
                   list.add(data);
               } else if (seqNum < list.size()) {
                   list.set(seqNum, data);
               } else {
                   for (int j = list.size(); j < seqNum; ++j) {
                       list.add(null);
                   }
                   list.add(data);
               }
           }

           // remove any gaps
           for (int i = internalLists.size() - 1; i >= 0; --i) {
               List list = (List)internalLists.get(i);
               if (list != null) {
                   for (int j = list.size() - 1; j >= 0; --j) {
                       if (list.get(j) == null) {
                           parseError("removing gap at " + j + " in metadata's list");
                           list.remove(j);
                       }
                   }
               } else {
                   parseError("removing gap at " + i + " in list of metadata");
                   internalLists.remove(i);
               }
           }

           // The result mixes element types: MetaData objects for external lines come first, then
           // one List of data strings per internal id.
           List instances = new ArrayList();
           instances.addAll(external);
           instances.addAll(internalLists);
           return instances;
       }

       private static void parseError(String message) {
           System.err.println("MetaDataList.parseFields() error:" + message);
       }

       /**
        * The internal form is always built first. It is swapped for an ExternalMetaData copy only
        * if updateDocument throws nothing; otherwise the internal object is returned.
        */
       protected Attachment createAttachment(List data) {
           MetaData metadata = InternalMetaData.create(data);
           if (supportsExternal()) {
               ExternalMetaData externalData = new ExternalMetaData(metadata.getType());
               boolean success = true;
               try {
                   externalData.updateDocument(metadata.getModel());
               }
               catch (Exception e) {
                   System.err.println("Couldn't convert metadata: " + e.getMessage());
                   success = false;
               }
               if (success) {
                   metadata = externalData;
               }
           }
           return metadata;
       }

       /**
        * When the external form is supported and conversion succeeds, the external object writes
        * its own fields and replaces the attachment, and nothing is appended here. Any exception
        * falls through to the plain internal format below.
        */
       protected void writeFields(int id, List data, List fldList) {

           if (supportsExternal()) {

               MetaData internalData = (MetaData)createAttachment(data);
               ExternalMetaData externalData = new ExternalMetaData(internalData.getType());
               boolean success = true;
               try {
                   externalData.updateDocument(internalData.getModel());
                   externalData.writeFields(id, fldList);
               }
               catch (Exception e) {
                   System.err.println("Couldn't convert metadata: " + e.getMessage());
                   success = false;
               }
               if (success) {
                   removeAttachment(internalData);
                   addAttachment(externalData);
                   return;
               }

           }

           // Each entry becomes "tag:0:id:index:data", with id and index padded to eight digits.
           // For example, id 2 and entry 0 give "<tag>:0:00000002:00000000:<data>", which
           // parseFields reads back.
           StringBuffer buf = new StringBuffer();
           for (int i = 0, cnt = data.size(); i < cnt; ++i) {
               buf.setLength(0);
               buf.append(getType().getTag());
               buf.append(DELIMITER);
               buf.append('0');
               buf.append(DELIMITER);
               buf.append(MetaData.padNumber(id));
               buf.append(DELIMITER);
               buf.append(MetaData.padNumber(i));
               buf.append(DELIMITER);
               buf.append(data.get(i));
               fldList.add(buf.toString());
           }

       }
   }

   //
   // abstract methods that must be implemented
   //

   public abstract
       void writeFields(int id, List fldList);
}
