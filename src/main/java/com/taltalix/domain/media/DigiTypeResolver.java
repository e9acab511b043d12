package com.taltalix.domain.media;

import java.util.List;

/**
 * Resolves digi types.
 */

public interface DigiTypeResolver
{
    /**
     * Gets the types recognized by this resolver.
     */
    public List<DigiType> getAllTypes();


    /**
     * Gets a digi type by name.
     * Returns null if not found.
     */
    public DigiType getTypeByName(String name);


    /**
     * Gets a digi type for the given filename's extension.
     * Returns null if none found.
     */
    public DigiType getTypeByFilename(String filename);
}
