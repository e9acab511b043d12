/*
 * Maps a ReportCriteria to flat keys under a name prefix: "offset", "count", "computeTotal", and a
 * nested "sortOrders" prefix that holds a "count" plus "column" and "ascending" for each index.
 * unmarshalClass reads back the same keys that marshalClass writes.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.domain.report.ReportCriteria;
import com.taltalix.domain.report.SortOrder;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.util.ArrayList;
import java.util.List;

/**
 * Marshals a ReportCriteria object.
 *
 */
public class ReportCriteriaMarshaller 
extends ClassMarshallerAdapter<ReportCriteria> {

	/**
	 * Constructs a ReportCriteriaMarshaller.
	 */
	public ReportCriteriaMarshaller() {
		super(ReportCriteria.class);
	}
	
	/**
	 * Unmarshals a criteria object.
	 */
	@Override
	public ReportCriteria unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		int offset = body.getInt(prefix.eval("offset"), -1);
		int count = body.getInt(prefix.eval("count"), -1);
		// If either key is missing it defaults to -1, so the whole criteria is treated as absent;
		// for example, offset=0 and count=20 give setRange(0, 20), while a missing count gives
		// null.
		if (offset < 0 || count < 0) {
			return null;
		}
		
		ReportCriteria criteria = new ReportCriteria();
		criteria.setRange(offset, count);
		criteria.setComputeTotal(body.getBoolean(prefix.eval("computeTotal"), false));

		Marshaller.Prefix ordersPrefix = new Marshaller.Prefix(prefix.eval("sortOrders"));
		// A missing count reads as 0, which matches marshalClass skipping the sortOrders keys when
		// there are no orders.
		int orderCnt = body.getInt(ordersPrefix.eval("count"), 0);
		if (orderCnt > 0) {
			List<SortOrder> sortOrders = new ArrayList<SortOrder>();
			for (int i=0; i<orderCnt; i++) {
				Marshaller.Prefix orderPrefix = new Marshaller.Prefix(ordersPrefix.eval(i));
				String column = body.getString(orderPrefix.eval("column"), null);
				boolean ascending = body.getBoolean(orderPrefix.eval("ascending"), false);
				// Orders without a column are skipped, so the list can be shorter than the stored
				// count; a missing ascending value defaults to false.
				if (column != null) {
					sortOrders.add(new SortOrder(column, ascending));
				}
			}
			// Sort orders are set only when the count is positive; otherwise the criteria keeps
			// whatever it was constructed with.
			criteria.setSortOrders(sortOrders);
		}
		
		return criteria;
	}

	/**
	 * Marshals a criteria object.
	 */
	@Override
	public void marshalClass(MessageBody body, String name, ReportCriteria criteria) 
			throws MessageException {
		
		if (criteria == null) {
			return;
		}

		Marshaller.Prefix prefix = new Marshaller.Prefix(name);
		body.setInt(prefix.eval("offset"), criteria.getOffset());
		body.setInt(prefix.eval("count"), criteria.getCount());
		body.setBoolean(prefix.eval("computeTotal"), criteria.isComputeTotal());
		List<SortOrder> sortOrders = criteria.getSortOrders();
		int orderCnt = sortOrders.size();
		// No sortOrders keys are written for an empty list; unmarshalClass reads the missing count
		// as 0.
		if (orderCnt > 0) {
			Marshaller.Prefix ordersPrefix = new Marshaller.Prefix(prefix.eval("sortOrders"));
			body.setInt(ordersPrefix.eval("count"), orderCnt);
			for (int i=0; i<orderCnt; i++) {
				SortOrder order = sortOrders.get(i);
				// Each order gets its own prefix built from its index, so the "column" and
				// "ascending" keys of different orders do not collide.
				Marshaller.Prefix orderPrefix = new Marshaller.Prefix(ordersPrefix.eval(i));
				body.setString(orderPrefix.eval("column"), order.getColumn());
				body.setBoolean(orderPrefix.eval("ascending"), order.isAscending());
			}
		}
	}
	
}
