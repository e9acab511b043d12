package com.taltalix.darcconfig.util;

import java.io.File;
import java.io.InputStream;

/**
 * file is null for stream input. Failures surface as the unchecked PreprocessorException.
 */
public interface InheritanceExpander {
    /**
     * transform the document in the inputStream into darcconfig.dtd conformance text file.
     * @param file source file of the input stream.
     * @param inputStream darcconfig with parent attribute
     * @return text file that specifies darcconfig in xml format.
     */
    String transform(File file, InputStream inputStream) throws PreprocessorException;
}
