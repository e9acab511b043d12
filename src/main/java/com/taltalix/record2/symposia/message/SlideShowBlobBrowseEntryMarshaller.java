package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.SlideShowBlobBrowseEntry;
import com.taltalix.service.message.MessageBody;

/**
 * Reads and writes one browse entry under "prefix.name" keys. SlideShowMarshallerImpl stores the
 * i-th entry of a slide show under "slideshowPrefix.entries.i".
 */
public interface SlideShowBlobBrowseEntryMarshaller {

  /**
   * Unmarshall a slideShowBlobBrowseEntry from a Message.
   * 
   * @param msg The message containing the slideShowBlobBrowseEntry to unmarshall from.
   * @param prefix The name of the slideShowBlobBrowseEntry to unmarshall.
   */
  public SlideShowBlobBrowseEntry unmarshalSlideShowBlobBrowseEntry(MessageBody msg, String prefix);

  /**
   * Marshall a slideShowBlobBrowseEntry to a Message.
   * 
   * @param msg The message containing the slideShowBlobBrowseEntry to marshall to.
   * @param prefix The name of the slideShowBlobBrowseEntry to marshall.
   * @param ssbbEntry The slideShowBlobBrowseEntry to marshall.
   */
  public void marshalSlideShowBlobBrowseEntry(MessageBody msg, String prefix,
		  SlideShowBlobBrowseEntry ssbbEntry);
}
