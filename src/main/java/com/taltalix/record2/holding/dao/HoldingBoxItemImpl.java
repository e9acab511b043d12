/*
 * Models one item inside a holding box: its only typed property is the item record id, kept in the
 * inherited property map, and it has no children, as its child type is Void. The parent box is set
 * only by the package-private constructor.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.holding.HoldingBox;
import com.taltalix.record2.holding.HoldingBoxItem;
import com.taltalix.record2.holding.HoldingBoxItemDef;
import com.taltalix.record2.holding.HoldingInfoDef;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.util.Maps;

import java.util.Map;

/**
 * Implementation of an item entry inside a holding box.
 */
public class HoldingBoxItemImpl
		extends
			HoldingCardFieldBase<HoldingBoxItem, Void>
		implements
			HoldingBoxItem {
	private HoldingBox parent;

	HoldingBoxItemImpl() {
	}

	HoldingBoxItemImpl(HoldingBox parent) {
		this();
		this.parent = parent;
	}

	@Override
	protected Map<HoldingInfoDef<HoldingBoxItem>, Object> newPropsMap() {
		return Maps.newEnumMap(HoldingBoxItemDef.class);
	}

	/**
	 * Rejects an item record id whose record number is 0 by throwing RecordPropertyException; null
	 * passes through. A value of another type under ItemRecordId fails with ClassCastException.
	 */
	@Override
	public void setProperty(HoldingInfoDef<HoldingBoxItem> def, Object v) {
		if (def == HoldingBoxItemDef.ItemRecordId) {
			RecordId recId = (RecordId) v;
			if (recId != null && recId.getRecordNumber() == 0) {
				throw new RecordPropertyException("invalid item id:"
						+ ((RecordId) v).asKey());
			}
		}
		super.setProperty(def, v);
	}

	@Override
	public RecordId getItemRecordId() {
		return (RecordId) super.getProp(HoldingBoxItemDef.ItemRecordId);
	}

	@Override
	public void setItemRecordId(RecordId x) {
		setProperty(HoldingBoxItemDef.ItemRecordId, x);
	}
}
