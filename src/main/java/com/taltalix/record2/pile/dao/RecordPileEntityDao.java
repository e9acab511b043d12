package com.taltalix.record2.pile.dao;

import com.taltalix.dataservice.dao.GenericDao;

/**
 * newPile keeps drawing names until findByName finds none, so names it creates are not shared by
 * existing piles.
 */
public interface RecordPileEntityDao extends GenericDao<RecordPileEntity, Integer> {

	/**
	 * Find record pile by name.
	 * 
	 * @param name the pile name
	 * @return the pile or NULL if no such pile was found
	 */
	public RecordPileEntity findByName( String name );

}
