/*
 * Holds one translated message value for a message key and a language id. Equality and hashing use
 * the key, the language id and the value together and leave id out, so a stored copy and an
 * unsaved one with the same content match.
 */
package com.taltalix.trans.stub;

import com.taltalix.trans.Message;
import com.taltalix.trans.MessageKey;

import java.io.Serializable;

public class MessageStub implements Message, Serializable {
	public static final long serialVersionUID = 4L;
	private Integer id;
	private Integer 	langId;
	private MessageKey messageKey;
	
	private String messageValue;
	
	public MessageStub(){
		messageKey = null;
		langId = null;
		messageValue = null;
	}
	
	public MessageStub(MessageKey	key, Integer languageId, String value){
		messageKey = key;
		langId = languageId;
		messageValue = value;
	}
	public boolean equals(Object obj)
    {
        if ( this == obj ) return true;
        // Accepts any Message implementation, not only MessageStub, and reads the other side
        // through its getters.
        if ( (obj == null) || !(obj instanceof Message) )
            return false;
        Message lv = (Message) obj;
        // Each of the three checks treats both-null as equal, and the key check calls the key's
        // own equals, which for MessageKeyStub compares only its id.
        boolean keyequal = (((this.getMessageKey() == lv.getMessageKey()) ||
        		 			(this.getMessageKey() != null && lv.getMessageKey() != null && 
        		 			 this.getMessageKey().equals(lv.getMessageKey()))
        		 		   )
        				   );
        boolean langequal = (((this.getLangId() == lv.getLangId()) ||
        		 			 (this.getLangId() != null && lv.getLangId() != null && 
        		 			 this.getLangId().equals(lv.getLangId()))
        		 		    )
        				    );
        boolean valequal = (((this.getMessageValue() == lv.getMessageValue()) ||
        		 			  (this.getMessageValue() != null && lv.getMessageValue() != null && 
        		 			   this.getMessageValue().equals(lv.getMessageValue()))
        		 		     )
        				     );
        return (keyequal && langequal && valequal);
    }
	
	 public int hashCode()
     {
          int keyhash = (this.getMessageKey()==null)?0:this.getMessageKey().hashCode();
          int langhash = (this.getLangId()==null)?0:this.getLangId().hashCode();
          int valhash = (this.getMessageValue()==null)?0:this.getMessageValue().hashCode();
          // Uses the same three fields as equals and counts null as 0: a MessageKeyStub with id 5
          // (hash 155), langId 2 and a null value give 31 * 155 + 2 + 0 = 4807.
          return 31 * keyhash + langhash + valhash;
     }
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return this.id;
	}
	public MessageKey getMessageKey(){
		return this.messageKey;
	}
	
	public void setMessageKey(MessageKey key){
		this.messageKey = key;
	}
	
	public Integer getLangId(){
		return this.langId;
	}
	
	public void setLangId(Integer langId){
		this.langId = langId;
	}
	
	public String getMessageValue(){
		return this.messageValue;
	}
	
	public void setMessageValue(String value){
		this.messageValue = value;
	}
}
