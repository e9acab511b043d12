/*
 * Callback deciding whether an entry is kept; true keeps it.
 */
package com.taltalix.revfile;

public interface
RevFileListFilter
{
    public boolean
    accept(
        RevFileListEntry revFile );
}
