/*
 * Converts PartialQuery objects to and from JSON text through one shared Gson instance. The
 * instance is configured by Marshalling.BUILDER plus pretty printing and is built lazily on first
 * use. The memoizing supplier then returns that same instance for every later call.
 */
package com.taltalix.bool;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.ojm.Marshalling;

public class JsonQueries
{
	private static final Supplier<Gson> gsonSupplier = Suppliers.memoize(new Supplier<Gson> () {
		public Gson get()
		{
			return Marshalling.BUILDER.apply(new GsonBuilder()).setPrettyPrinting().create();
		}
	});
	
	public static PartialQuery fromJson(String jsonString)
	{
		return gsonSupplier.get().fromJson(jsonString, PartialQuery.class);
	}
	
	public static String asJson(PartialQuery query)
	{
		return gsonSupplier.get().toJson(query, PartialQuery.class);
	}
}
