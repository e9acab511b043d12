/*
 * Base for the holding card tree nodes: properties live in a per-subclass map keyed by definition
 * constants, and child nodes sit in an ordered list. Subclasses supply the map through newPropsMap
 * and wrap getProp and setProperty in typed accessors.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.dao.RecordAttribute;
import com.taltalix.record2.dao.util.ToStringStyle;
import com.taltalix.record2.holding.HoldingInfoDef;
import com.taltalix.record2.holding.HoldingInfoField;
import com.taltalix.util.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A base class for holding card fields.
 * 
 * 
 * @see HoldingCardlink
 * @see HoldingBox
 * @see HoldingBoxItem
 */
abstract class HoldingCardFieldBase<T, C>
		extends
			RecordAttribute<HoldingRecord>
		implements
			HoldingInfoField<T> {
	private Map<HoldingInfoDef<T>, Object> props;
	private List<C> children = Lists.newArrayList();

	/**
	 * newPropsMap runs here, before any subclass field is assigned, so implementations must not
	 * rely on subclass state.
	 */
	HoldingCardFieldBase() {
		props = newPropsMap();
	}

	/** create a new property map for self */
	protected abstract Map<HoldingInfoDef<T>, Object> newPropsMap();

	@Override
	public Object getProperty(HoldingInfoDef<T> def) {
		return props.get(def);
	}

	@Override
	public void setProperty(HoldingInfoDef<T> def, Object v) {
		props.put(def, v);
	}

	protected <V> V getProp(HoldingInfoDef<T> def) {
		return (V) getProperty(def);
	}

	public List<C> getChildren() {
		return children;
	}

	/**
	 * The identity check matters: passing in the list returned by getChildren would otherwise
	 * clear it and then copy nothing back.
	 */
	protected void setChildren(List<C> children) {
		if (this.children == children)
			return;
		this.children.clear();
		if (children != null) {
			this.children.addAll(children);
		}
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SIMPLE).append("id",
				getId()).toString();
	}
}
