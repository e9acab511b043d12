package com.taltalix.item;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

public interface ItemManager
{
	/**
	 * Both failure codes equal 0, so a 0 result matches either constant and cannot tell the two
	 * cases apart.
	 */
	public final static int UNABLE_TO_GET_ITEM_DIMENSIONS = 0;
	public final static int UNABLE_TO_GET_TIMESTAMP = 0;

	/** Gets the item data
      @param lasttimestamp - last time that this API was called
      @param currentRun  - the current system time
      @param lLastToken - the last token number read, used for paging
      @param nPagesize - number of records to be returned by this call
      @return a collection of ItemDimension objects
    */
      public Collection<ItemDimension> getItemDimensionData(Date lasttimestamp, Date currentRun, long lLastToken, int nPagesize );

      public Collection<ItemDimension> getItemDimensionDataByIds( Collection<RecordId> recordIds );

     /**
      * Takes the same window and paging arguments as getItemDimensionData.
      */
     public Collection<RecordId> getItemIds ( Date lasttimestamp, Date currentRunTimestamp, long nLastToken, int nPagesize);

	public String getBarcode(RecordId recid);
	public String getTitle(RecordId recid);
      public Collection<ItemCircEvent> getHistoryForItem(RecordKey itemKey);

	  /**
	   * The client implementation returns null when the service reply carries no timestamp.
	   */
	  public Date getCurrentTimestamp();

	public int getVolumeCountForItems(Collection<RecordKey> itemKeys);

}
