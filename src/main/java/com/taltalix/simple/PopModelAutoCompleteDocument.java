/*
 * Document for a code field that completes typed text from a paged pop model of code entries.
 * Every insert, replace and delete passes through AutoCompleteFilter. The filter looks up the text
 * up to the edit point plus any new characters, and when an entry's code starts with it, ignoring
 * case, it rewrites the rest of the document with that code. It then selects the added tail in the
 * owning SimpleCodeField and has the field submit. setTextUnfiltered skips completion by clearing
 * the filter while it holds the write lock. getSelectedEntry accepts only an exact,
 * case-insensitive code match.
 */
package com.taltalix.simple;

import com.taltalix.PagedNDXPopModel;
import com.taltalix.core.PopModel;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class PopModelAutoCompleteDocument extends DefaultStyledDocument {
  private final AutoCompleteFilter autoCompleteFilter;
  private final SimpleCodeField owner;
  private final PagedNDXPopModel popModel;
  /**
   * Normally autoCompleteFilter; it is null only while setTextUnfiltered runs, so
   * AbstractDocument's replace skips completion.
   */
  private AutoCompleteFilter filter;
  
  public PopModelAutoCompleteDocument(SimpleCodeField owner, PagedNDXPopModel popModel) {
    this.owner = owner;
    this.popModel = popModel;
    this.autoCompleteFilter = new AutoCompleteFilter(this);
    this.filter = autoCompleteFilter;
  }
  
  public DocumentFilter getDocumentFilter() {
    return this.filter;
  }
  
  public void setDocumentFilter(DocumentFilter filter) {
    // The completion filter is fixed; swapping in another filter is refused.
    throw new UnsupportedOperationException();
  }
  
  public PopModel.Entry getSelectedEntry() {
    try {
      String text = getText(0, getLength());
      // With exact set, the text "ab" does not select an entry whose code is "ABC".
      return getMatchingEntry(text, true);
    }
    catch (BadLocationException e) {
    }
    return null;
  }
  
  public void setTextUnfiltered(String text) {
    writeLock();
    try {
      this.filter = null;
      
      // Reuses the first character's attributes so that the new text keeps the current style.
      AttributeSet currentAttributes = getCharacterElement(0).getAttributes();
      super.replace(0, getLength(), text, currentAttributes);
    }
    catch (BadLocationException e) {
      SysprintLogger logger = SysprintLogger.getLogger(PopModelAutoCompleteDocument.class);
      String debugText = (text == null) ? null : String.format("\"%s\"", text);
      String message = String.format("Unexpected error in setTextUnfiltered(%s): %s", debugText, e.getMessage());
      logger.error(message, e);
    }
    finally {
      // Restored in finally so that completion comes back even after a failed replace.
      this.filter = autoCompleteFilter;
      writeUnlock();
    }
  }
  
  private String findCompletion(String str) {
    if (StringUtils.isEmpty(str)) {
      return null;
    }
    
    PopModel.Entry entry = getMatchingEntry(str, false);
    String completion = entry == null ? null : entry.getCode();
    
    return completion;
  }
  
  private PopModel.Entry getMatchingEntry(String str, boolean exact) {
    // Tries a direct lookup first and then an index search. Either hit is kept only if its code
    // passes the check below.
    PopModel.Entry entry = this.popModel.getEntry(str);
    if (entry == null) {
      entry = this.popModel.searchNdx(str);
    }
    
    if (entry != null) {
      String entryCode = entry.getCode();
      // Example: for the text "ab" and the code "ABC12", the prefix test passes in completion
      // mode, but the exact mode used by getSelectedEntry rejects it.
      if ((exact && entryCode.equalsIgnoreCase(str)) ||
          (!exact && StringUtils.startsWithIgnoreCase(entryCode, str))) {
        return entry;
      }
    }
    return null;
  }
  
  SimpleCodeField getOwner() {
    return this.owner;
  }
  
  private static class AutoCompleteFilter extends DocumentFilter {

    private final PopModelAutoCompleteDocument document;
    
    public AutoCompleteFilter(PopModelAutoCompleteDocument document) {
      this.document = document;
    }

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {
      if (StringUtils.isEmpty(str)) {
        // If the string is empty, there is no need to autocomplete
        return;
      }
      
      // Only the text before offs is joined with str. Anything after offs is dropped, because
      // applyCompletion overwrites to the end of the document.
      String text = document.getText(0, offs);
      String completion = document.findCompletion(text + str);
      int selectFrom = offs + str.length();
      // When no code matches, nothing is inserted at all, so the field accepts only text that is a
      // prefix of some code.
      applyCompletion(fb, completion, offs, selectFrom, a);
    }

    @Override
    public void remove(DocumentFilter.FilterBypass fb, int offs, int length) throws BadLocationException {
      if (length <= 0 || offs >= document.getLength()) {
        // If no characters are deleted or the offset is past the end, nothing to auto-complete
        return;
      }
      
      String text = document.getText(0, offs);
      // The lookup uses the text before the deleted range, and without a match the removal is not
      // performed. Example: deleting the last character of "AB1" looks up "AB"; if that returns
      // code "AB1", the tail "1" is written back and selected instead of removed.
      String completion = document.findCompletion(text);
      
      AttributeSet currentAttributes = document.getCharacterElement(offs).getAttributes();
      applyCompletion(fb, completion, offs, offs, currentAttributes);
    }
    
    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offs, int length, String str, AttributeSet attrs) throws BadLocationException {
      if (str == null) {
        str = "";
      }
      // A replace acts as an insert at offs. The replaced length does not matter, because
      // applyCompletion removes everything from offs to the end.
      insertString(fb, offs, str, attrs);
    }
    
    private void applyCompletion(
      DocumentFilter.FilterBypass fb, 
      String completion, 
      int overwriteFrom, 
      int selectFrom, 
      AttributeSet a) throws BadLocationException {
      
      if (StringUtils.isEmpty(completion)) {
        return;
      }
      
      // Apply completion beginning at offset and delete/replace to end of document
      String textToInsert = completion.substring(overwriteFrom);
      
      int oldLength = document.getLength();
      // Going through the bypass avoids re-entering this filter.
      fb.remove(overwriteFrom, oldLength - overwriteFrom);
      fb.insertString(overwriteFrom, textToInsert, a);
      
      SimpleCodeField field = document.getOwner();
      
      // Select the completed part, then submit the matching code.
      field.select(selectFrom, document.getLength());
      
      // The document now equals the code, ignoring case, so getSelectedEntry finds the entry and
      // the handler receives it.
      field.submitText();
    }
  }
}
