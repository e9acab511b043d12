/*
 * Parses configuration lines once, at construction, into two lookup maps, and afterwards answers
 * every query from those maps. One map holds types under their lowercased names and the other
 * holds them under each lowercased extension. A later line that repeats a name or an extension
 * replaces the earlier type in that map.
 */
package com.taltalix.domain.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves digi types from an in-memory configuration.
 * Format: &lt;file extensions&gt;|&lt;description&gt;|&lt;type name&gt;|&lt;logical type&gt;|&lt;mime type&gt;.
 * E.g. most images: .jpg,.jpeg|JPEG|JPEG|Image|image/jpeg.
 */

public class InMemoryDigiTypeResolver
    implements DigiTypeResolver
{
    /**
     * Keyed by lowercased name; the linked map keeps first-insertion order for getAllTypes, and a
     * repeated name replaces the value without moving its position.
     */
    private Map<String, DigiType> m_typesByName;
    /**
     * Keyed by extension without its dot; when two lines share an extension, the later line's type
     * wins.
     */
    private Map<String, DigiType> m_typesByExtension;


    public InMemoryDigiTypeResolver(List<String> lines)
    {
        m_typesByName = new LinkedHashMap<String, DigiType>();
        m_typesByExtension = new HashMap<String, DigiType>();

        if (lines != null) {
            for (String line : lines) {
                if (line == null || line.length() == 0 || line.charAt(0) == '#')
                    continue;

                // split drops trailing empty strings, so "a|b|c|d|" yields four tokens and the
                // line is skipped like any line without exactly five fields.
                String[] tokens = line.split("\\|");
                if (tokens.length == 5) {
                    String sFileExtensions = tokens[0].trim();
                    String description = tokens[1].trim();
                    String name = tokens[2].trim();
                    String logicalType = tokens[3].trim();
                    String mimeType = tokens[4].trim();
                    // ".jpg,.jpeg" becomes ["jpg", "jpeg"] after the dot strip below; DigiType
                    // then lowercases each.
                    String fileExtensions[] = sFileExtensions.split(",");

                    for (int i = 0; i < fileExtensions.length; i++) {
                        String ext = fileExtensions[i];

                        // Strip leading dot.
                        if ((ext.length() > 0) && (ext.charAt(0) == '.'))
                            fileExtensions[i] = ext.substring(1);
                    }

                    DigiType type = new DigiType(name, description, fileExtensions, logicalType, mimeType);
                    // Both storage and lookup lowercase the name, making getTypeByName
                    // case-insensitive.
                    m_typesByName.put(type.getName().toLowerCase(), type);
                    for (String fileExtension : type.getFileExtensions())
                        m_typesByExtension.put(fileExtension, type);
                }
            } // for line
        }
    }


    public List<DigiType> getAllTypes()
    {
        // A new list, so adding to or removing from it leaves the resolver unchanged.
        return new ArrayList<DigiType>(m_typesByName.values());
    }


    public DigiType getTypeByName(String name)
    {
        if (name != null && name.length() > 0)
            return m_typesByName.get(name.toLowerCase());

        return null;
    }


    public DigiType getTypeByFilename(String filename)
    {
        DigiType type = null;
        // Takes the text after the last dot, lowercased: "photo.JPG" looks up "jpg", and a name
        // without a dot gives null.
        String extension = DigiType.getFileExtension(filename);

        if (extension != null)
            type = m_typesByExtension.get(extension);

        return type;
    }
}
