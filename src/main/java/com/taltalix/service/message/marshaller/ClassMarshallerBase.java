/*
 * Holds the target class for marshallers that also extend DelegatingMarshaller, so
 * DefaultMarshaller.addMarshaller gives them a parent for nested values. unmarshalObject ignores
 * the object passed in and builds a value through unmarshalClass.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

/**
 * The base implementation for marshallers that handle classes.
 */
public abstract class ClassMarshallerBase<T> extends DelegatingMarshaller implements ClassMarshaller<T> {

  private Class<T> m_targetClass;

  protected ClassMarshallerBase(Class<T> targetClass) {
    m_targetClass = targetClass;
  }
  
  // -----------------------------------------------------------------------

  public Class<T> getTargetClass() {
    return m_targetClass;
  }
  
  //-----------------------------------------------------------------------
  
  public T unmarshalObject(MessageBody body, String name, T obj) throws MessageException {
    // Unlike ClassMarshallerAdapter, a null obj does not short-circuit to null here; a new value
    // is always read.
    return unmarshalClass(body, name);
  }

  // -----------------------------------------------------------------------
}
