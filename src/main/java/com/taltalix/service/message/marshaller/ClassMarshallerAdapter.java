package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;

/**
 * An implementation of ClassMarshaller whose unmarshalObject method returns
 * null for a null object and otherwise just calls the unmarshalClass method.
 */
public abstract class ClassMarshallerAdapter<T> implements ClassMarshaller<T> {
  
  private Class<? extends T> m_targetClass;

  protected ClassMarshallerAdapter(Class<? extends T> targetClass) {
    m_targetClass = targetClass;
  }

  // --------------------------------------------------------------------------

  public Class<? extends T> getTargetClass() {
    return m_targetClass;
  }

  // --------------------------------------------------------------------------

  public T unmarshalObject(MessageBody body, String name, T obj) {
    // A null existing object yields null instead of a new object. Otherwise the existing object is
    // ignored and a fresh value is read from the message.
    if (obj == null) return null;
    return unmarshalClass(body, name);
  }

  // --------------------------------------------------------------------------
}
