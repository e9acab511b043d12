package com.taltalix.domain.media;

/**
 * Describes a digi type.
 * Has a name and description, recognizes an array of file extensions,
 * and has a logical data type and MIME type.
 */

public class DigiType
{
    private String name;
    private String description;
    private String[] fileExtensions;
    private String logicalType;
    private String mimeType;


    public DigiType(String name, String description,
                    String[] fileExtensions, String logicalType, String mimeType)
    {
        // Nulls become empty strings or an empty array, so getters never return null.
        this.name = name != null ? name : "";
        this.description = description != null ? description : "";
        this.fileExtensions = fileExtensions != null ? fileExtensions : new String[0];

        // The passed array is lowercased in place, so the caller's array changes too; matching and
        // the resolver's extension map rely on lowercase.
        for (int i = 0; i < this.fileExtensions.length; i++) {
            String s = this.fileExtensions[i];
            this.fileExtensions[i] = s != null ? s.toLowerCase() : "";
        }

        this.logicalType = logicalType != null ? logicalType : "";
        this.mimeType = mimeType != null ? mimeType : "";
    }


    /**
     * Gets the name of the type.
     */
    public String getName()
    {
        return name;
    }


    /**
     * Gets the type description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets the file extensions for this digi type.
     */
    String[] getFileExtensions()
    {
        return fileExtensions;
    }


    /**
     * Gets the logical type.
     */
    public String getLogicalType()
    {
        return logicalType;
    }


    /**
     * Gets the MIME type.
     */
    public String getMimeType()
    {
        return mimeType;
    }


    /**
     * Whether the specified filename's extension matches
     * one of this type's extensions.
     */
    public boolean matchesFilename(String filename)
    {
        boolean bMatches = false;
        String extension = getFileExtension(filename);

        if (extension != null) {
            for (String ext : getFileExtensions()) {
                if (extension.equalsIgnoreCase(ext)) {
                    bMatches = true;
                    break;
                }
            }
        }

        return bMatches;
    }


    /**
     * Gets the extension of a filename.
     * Returns lowercased extension, or null if unavailable.
     */
    static String getFileExtension(String filename)
    {
        String extension = null;

        if (filename != null) {
            int index = filename.lastIndexOf('.');

            // "a.tar.gz" gives "gz", "name." gives "", ".hidden" gives "hidden", and no dot gives
            // null.
            if (index > -1)
                extension = filename.substring(index + 1).toLowerCase();
        }

        return extension;
    }
}
