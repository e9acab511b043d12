package com.taltalix.text;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * A StyledDocument specialized in handling the text of records.
 *
 */
public interface RecordDocument extends StyledDocument {

    /**
     * Returns the RecordID associated with this document
     * @return RecordID
     */
    RecordID getRecordID();


    /**
     * Returns the type of record managed by this document
     * @return record type
     */
    RecordType getRecordType();


    /**
     * Returns the AttributeContext maintained by this document, for internal use only
     * @return internal AttributeContext
     */
    AbstractDocument.AttributeContext getAttrContext();


    /**
     * Returns the record element which contains the specified offset in the
     * document.  If no record element exists at the specified offset a
     * BadLocationException is thrown.
     * @param offset offset to search at
     * @return RecordElement found at offset
     * @exception BadLocationException thrown if the offset is greater than or
     * equal to the length of this document
     */
    RecordElement getRecordElement(int offset) throws BadLocationException;


    /**
     * Returns the FixField containing the specified offset in the document.  If no
     * record element exists at the specified offset a BadLocationException is thrown.  If
     * no FixField is found at the specified offset null is returned.
     * @param offset offset to search at
     * @return FixField found at offset or null if none was found
     * @exception BadLocationException thrown if the offset is greater than or
     * equal to the length of this document
     */
    FixField getFixFieldAtOffset(int offset) throws BadLocationException;


    /**
     * Returns the VarField containing the specified offset in the
     * document.  If no record element exists at the specified offset
     * a BadLocationException is thrown.  If no VarField is found at
     * the specified offset null is returned.
     * @param offset offset to search at
     * @return VarField found at offset or null if none was found
     * @exception BadLocationException thrown if the offset is greater
     * than or equal to the length of this document
     */
    VarField getVarField(int offset) throws BadLocationException;


    /**
     * Returns a user created FieldGroup that represents all VarFields
     * in this document.
     * @return user created FieldGroup, null if none can be found.
     */
    FieldGroup getUserCreatedGroup();


    /**
     * Returns flag indicating whether or not the document can currently be
     * edited
     * @return editable flag
     */
    boolean isEditable();


    /**
     * Replaces existing content in the document.
     * @param req ReplaceRequest object containing data related to the replace operation
     * @exception BadLocationException thrown if start offset is less than zero or if
     * the offset plus the length of the old content is greater than the length of
     * the document
     */
    void replace(ReplaceRequest req) throws BadLocationException;


    /**
     * Turns content of specified fields to MARC format and vice versa.
     * @param offs offsets of the fields to toggle format for
     * @param marc flag indicating whether fields should be MARC format
     * @exception BadLocationException thrown if the offsets don't reference
     * valid record fields
     */
    void toggleMARC(int[] offs, boolean marc) throws BadLocationException;


    /**
     * Returns the content of the copyable fields that fall between the specified range.
     * @param startOffs range start offset
     * @param endOffs range end offset
     * @return field content
     */
    String copy(int startOffs, int endOffs) throws BadLocationException;


    /**
     * Moves a field from offset to offset.
     * @param startOffs starting offset
     * @param endOffs ending offset
     * @exception BadLocationException thrown if the field can not be moved
     */
    void moveField(int startOffs, int endOffs) throws BadLocationException;


    /**
     * Sorts all fields in the document
     */
    void sortFields();


    /**
     * Adds a property change listener
     * @param listener listener to add
     */
    void addPropertyChangeListener(PropertyChangeListener listener);


    /**
     * Adds a property change listener for the specified document property
     * @param propertyName property name to listen to
     * @param listener listener to add
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);


    /**
     * Removes property change listener
     * @param listener listener to remove
     */
    void removePropertyChangeListener(PropertyChangeListener listener);


    /**
     * Removes property change listener
     * @param propertyName property name to stop listening to
     * @param listener listener to remove
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);


    /**
     * Sets the specified document property
     * @param name property name
     * @param property property value
     */
    void setDocumentProperty(String name, Object property);


    /**
     * Adds a change listener
     * @param listener listener to add
     */
    void addChangeListener(ChangeListener listener);


    /**
     * Removes change listener
     * @param listener listener to remove
     */
    void removeChangeListener(ChangeListener listener);


    /**
     * Writes specified fields to this document.
     * @param fields fields to write
     * @exception BadLocationException thrown when write can not be performed
     */
    void write(List fields) throws BadLocationException;


    /**
     * Writes specified fields to this document.
     * @param selector selector specifying FieldGroups to write
     * @param fields fields to write
     * @exception BadLocationException thrown when write can not be performed
     */
    void write(FieldSelector.VarFieldSelector selector, List fields) throws
            BadLocationException;
}
