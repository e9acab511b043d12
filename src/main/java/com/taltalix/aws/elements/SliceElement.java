/*
 * Common view of slice-like config elements: name, flags, deletion.
 */
package com.taltalix.aws.elements;

public interface SliceElement {
    public String getName();
    public boolean isValid();
    public boolean isEnabled();
    public boolean isKeyword();
    public boolean isDeleted();
    public void delete();

}
