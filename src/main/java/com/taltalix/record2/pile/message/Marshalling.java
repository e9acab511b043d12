/*
 * Builds the message Marshaller for piles by combining a record-key marshaller and a
 * RecordPileMarshaller through DefaultMarshaller.using. The record-key marshaller has
 * setUseDefaults(false) applied before it is handed over.
 */
package com.taltalix.record2.pile.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling {
  public static Marshaller newMarshaller() {
    Marshaller marshaller = DefaultMarshaller.using(
        recordKeyMarshaller(),
        new RecordPileMarshaller());
    return marshaller;
  }

  private static ClassMarshaller recordKeyMarshaller() {
    RecordKeyMarshaller marshaller = new RecordKeyMarshaller();
    marshaller.setUseDefaults(false);
    return marshaller;
  }
}
