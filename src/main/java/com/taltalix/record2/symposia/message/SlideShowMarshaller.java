package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.service.message.MessageBody;

/**
 * Keys are "prefix.name". Browse entries go under "prefix.entries.i", and their count goes under
 * "prefix.blobbrowseentry.cnt".
 */
public interface SlideShowMarshaller {

  /**
   * Unmarshall a slideShow from a Message.
   * 
   * @param msg
   *          The message containing the slideShow to unmarshall from.
   * @param prefix
   *          The name of the slideShow to unmarshall.
   */
  public DetailedSlideShowKey unmarshalSlideShow(MessageBody msg, String prefix);

  /**
   * Marshall a slideShow to a Message.
   * 
   * @param msg
   *          The message containing the slideShow to marshall to.
   * @param prefix
   *          The name of the slideShow to marshall.
   * @param detailedSlideShowKey
   *          The slideShow to marshall.
   */
  public void marshalSlideShow(MessageBody msg, String prefix,
      DetailedSlideShowKey detailedSlideShowKey);
}
