/*
 * Event carrying a finished list of DigiObj items; getData casts the stored payload back to that
 * list.
 */
package com.taltalix.media;

import com.taltalix.event.iiievent;

import java.util.List;

class DigiObjsDoneEvent extends iiievent {

	DigiObjsDoneEvent(Object source, int nId, List<DigiObj> data){
		super(source, nId, data, null);
	}

	@SuppressWarnings("unchecked")
    public List<DigiObj>	getData(){
		return (List) m_Data;
	}

}
