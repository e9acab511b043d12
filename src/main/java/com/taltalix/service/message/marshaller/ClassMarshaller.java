package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

/**
 * Specific to marshalling Java classes.
 */
public interface ClassMarshaller<T> {
  
  // --------------------------------------------------------------------------
  
  /**
   * Get the class that this marshaller is able to marshal
   * @return A non null Class
   */
  public Class<? extends T> getTargetClass();

  // --------------------------------------------------------------------------

  /**
   * Unmarshal from a message the object of the type this marshaller handles.
   * @param body The message which will contain the object
   * @param name The name of the object in the message
   * @return The extracted object or null
   * @throws MessageException
   */
  public T unmarshalClass(MessageBody body, String name) throws MessageException;
  
  // --------------------------------------------------------------------------

  /**
   * Unmarshal from a message an object of the same type this marshaller
   * handles.
   * 
   * The purpose of this method is so that an implementation can check 
   * if the object already exists and return that instead of creating a
   * new one.  Some protocols do not identify objects so checking
   * if an object exists must be done at the application level but
   * but by using this method a marshaller can set properties
   * on the existing object instead of creating a new one.
   * 
   * For objects that require identification;  the <code>equals</code>
   * and <code>hashCode</code> methods are used to check if the objects
   * are the same.  This scheme falls apart when all or some of the
   * id fields cannot be determined based on the object passed. 
   * 
   * Example;  if the message does not have field x, then id's
   * from just field x cannot be obtained to get the proper id.
   * 
   * Marshaller implementations are free to do whatever they want
   * but for a correct database implementation, there best approach
   * would be to get all the object id's and try loading the
   * object from the database (cache).
   * 
   * @param body The message which will contain the object
   * @param name The name of the object in the message
   * @param obj The existing object to check against or null to
   * create a new object from the data in the message
   * @return The extracted object, the input object (if found to be the same object
   * from the message) or null
   * @throws MessageException
   */
  public T unmarshalObject(MessageBody body, String name, T obj) throws MessageException;

  // --------------------------------------------------------------------------

  /**
   * Marshal an object into a message.
   * @param message The message in which to store this object
   * @param name The base name in the message for where to store this object
   * @param obj The object to marshal
   * @throws MessageException
   */
  public void marshalClass(MessageBody message, String name, T obj) throws MessageException;
  
  // --------------------------------------------------------------------------
}
