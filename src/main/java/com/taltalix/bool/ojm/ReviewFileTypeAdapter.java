/*
 * Converts ReviewFile objects to and from JSON. marshalTo always writes id, capacity, status,
 * modified and size, and adds the other fields only when present. unmarshalFrom rebuilds the file
 * through ReviewFile.builder() and reads the nested definition as a ReviewFileDefinition object.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

public class ReviewFileTypeAdapter extends AbstractTypeAdapter<ReviewFile>
{
	@Override
	protected void
	marshalTo (ReviewFile file,
			   Serializer serializer)
	{
		serializer.add("id", file.id());
		serializer.add("capacity", file.capacity());
		serializer.addEnum("status", file.status());
		// The modification timestamp is stored under "modified" and read back as a Long.
		serializer.add("modified", file.modifiedTimestamp());
		serializer.addIfPresent("name", file.name());
		serializer.addIfPresent("definition", file.definition());
		serializer.add("size", file.size());
		serializer.addIfPresent("user", file.user());
		serializer.addIfPresent("owner", file.owner());
		serializer.addIfPresent("sortDefinition", file.sortDefinition());
		serializer.addIfPresent("listDefinition", file.listDefinition());
		serializer.addIfPresent("exportDefinition", file.exportDefinition());
	}
	
	
	@Override
	protected ReviewFile
	unmarshalFrom (Deserializer deserializer)
	{
		ReviewFile file = null;
		Optional<Integer> ifId = deserializer.objectNamed("id", Integer.class);
		// A missing id yields null; every other key is optional on input.
		if (ifId.isPresent())
		{
			// Missing numeric keys default to 0 and a missing status defaults to UNKNOWN. So
			// {"id": 7} alone yields id 7, capacity 0, size 0, modified 0 and status UNKNOWN.
			// Missing string and definition fields become null.
			file = ReviewFile.builder()
				.forId(ifId.get())
				.withCapacity(deserializer.objectNamed("capacity", Integer.class).or(0))
				.withStatus(deserializer.enumNamed("status", ReviewFile.Status.class).or(ReviewFile.Status.UNKNOWN))
				.modifiedAt(deserializer.objectNamed("modified", Long.class).or(0L))
				.named(deserializer.objectNamed("name", String.class).orNull())
				.definedBy(deserializer.objectNamed("definition", ReviewFileDefinition.class).orNull())
				.withSize(deserializer.objectNamed("size", Integer.class).or(0))
				.usedBy(deserializer.objectNamed("user", String.class).orNull())
				.ownedBy(deserializer.objectNamed("owner", String.class).orNull())
				.sortingDefinedBy(deserializer.objectNamed("sortDefinition", String.class).orNull())
				.listingDefinedBy(deserializer.objectNamed("listDefinition", String.class).orNull())
				.exportingDefinedBy(deserializer.objectNamed("exportDefinition", String.class).orNull())
				.build();
		}
		
		return file;
	}
}
