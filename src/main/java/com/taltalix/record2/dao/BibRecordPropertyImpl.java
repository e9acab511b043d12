/*
 * Holds summary properties of one bib under a RecordKey: title, bib-level and material codes,
 * publish year, and best title and author forms. Title, normalized best title, best author and
 * normalized best author are each capped at 1000 characters by their setters. update() replaces
 * every field at once and routes those four through the setters so the cap still holds, while the
 * codes and year are assigned as given.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecordProperty;
import com.taltalix.record2.RecordKey;

public class BibRecordPropertyImpl
    implements BibRecordProperty
{
    private Long id;

    private RecordKey recordKey;

    private String title;

    private String bibLevelCode;

    private String materialCode;

    private Integer publishYear;

    private String bestTitleNorm;

    private String bestAuthor;

    private String bestAuthorNorm;

    /**
     * All fields, including the record key, start as null.
     */
    public BibRecordPropertyImpl()
    {
    }

    public BibRecordPropertyImpl(RecordKey recordKey)
    {
        this.recordKey = recordKey;
    }

    /**
     * Every argument is stored, nulls included, so callers must pass current values for fields
     * they do not mean to clear.
     */
    public void update(RecordKey recordKey, String title, String bibLevelCode, String materialCode,
                       Integer publishYear, String bestTitleNorm, String bestAuthor,
                       String bestAuthorNorm)
    {
        this.recordKey = recordKey;

        setTitle(title);
        this.bibLevelCode = bibLevelCode;
        this.materialCode = materialCode;
        this.publishYear = publishYear;

        setBestTitleNorm(bestTitleNorm);
        setBestAuthor(bestAuthor);
        setBestAuthorNorm(bestAuthorNorm);
    }

    public RecordKey getRecordKey()
    {
        return recordKey;
    }

    /**
     * Max length = 1000
     * 
     * @return String
     */
    public String getTitle()
    {
        return title;
    }

    public String getBibLevelCode()
    {
        return bibLevelCode;
    }

    public String getMaterialCode()
    {
        return materialCode;
    }

    public Integer getPublishYear()
    {
        return publishYear;
    }

    /**
     * Max length = 1000
     * 
     * @return String
     */
    public String getBestTitleNorm()
    {
        return bestTitleNorm;
    }

    /**
     * Max length = 1000
     * 
     * @return String
     */
    public String getBestAuthor()
    {
        return bestAuthor;
    }

    /**
     * Max length = 1000
     * 
     * @return String
     */
    public String getBestAuthorNorm()
    {
        return bestAuthorNorm;
    }

    public void setRecordKey(RecordKey recordKey)
    {
        this.recordKey = recordKey;
    }

    public void setTitle(String title)
    {
        // A 1200-character title keeps its first 1000 characters (indexes 0 to 999); one of
        // exactly 1000 characters, or null, is stored unchanged.
        if (title != null && title.length() > 1000)
        {
            this.title = title.substring(0, 1000);
        }
        else
        {
            this.title = title;
        }
    }

    public void setBibLevelCode(String bibLevelCode)
    {
        this.bibLevelCode = bibLevelCode;
    }

    public void setMaterialCode(String materialCode)
    {
        this.materialCode = materialCode;
    }

    public void setPublishYear(Integer publishYear)
    {
        this.publishYear = publishYear;
    }

    public void setBestTitleNorm(String value)
    {
        // Same 1000-character cap as the title.
        if (value != null && value.length() > 1000)
        {
            bestTitleNorm = value.substring(0, 1000);
        }
        else
        {
            bestTitleNorm = value;
        }
    }

    public void setBestAuthor(String value)
    {
        // Same 1000-character cap as the title.
        if (value != null && value.length() > 1000)
        {
            bestAuthor = value.substring(0, 1000);
        }
        else
        {
            bestAuthor = value;
        }
    }

    public void setBestAuthorNorm(String value)
    {
        // Same 1000-character cap as the title.
        if (value != null && value.length() > 1000)
        {
            bestAuthorNorm = value.substring(0, 1000);
        }
        else
        {
            bestAuthorNorm = value;
        }
    }

    public String toString()
    {
        // The 200 is only an initial capacity; longer text still fits.
        StringBuilder sb = new StringBuilder(200);
        // The best title and author fields are left out of this text.
        sb.append(recordKey)
            .append(", title:").append(title)
            .append(", bibLevelCode:").append(bibLevelCode)
            .append(", materialCode:").append(materialCode)
            .append(", publishYear:").append(publishYear);

        return sb.toString();
    }
}
