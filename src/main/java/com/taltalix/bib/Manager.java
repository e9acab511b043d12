/*
 * Adds nothing to BibManager; it only exposes that interface under this name.
 */
package com.taltalix.bib;

public interface Manager
    extends BibManager
{}
