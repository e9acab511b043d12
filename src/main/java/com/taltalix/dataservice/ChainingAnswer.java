package com.taltalix.dataservice;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 *
 * ChainingAnswer is an implementation of {@link Answer} that is used with
 * methods that return the same instance that they were invoked with.
 */
public class ChainingAnswer implements Answer {

   /**
    * Create a new ChainingAnswer.
    */
   public ChainingAnswer() {

      // Explicitly empty.
   }

   /**
    * {@inheritDoc}
    *
    * @see org.mockito.stubbing.Answer#answer(org.mockito.invocation.InvocationOnMock)
    */
   public Object answer(InvocationOnMock invocation) {

      // Returns the mock itself, so chained calls on a mocked builder keep working without
      // stubbing each method.
      return invocation.getMock();
   }

}
