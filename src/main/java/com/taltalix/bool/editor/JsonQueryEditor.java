/*
 * Shows a query as JSON text in a monospaced, scrollable text area. setPartialQuery turns a query
 * into JSON, puts it in the text area and remembers the query. getPartialQuery parses the text
 * back; if parsing fails it returns the remembered query, or PartialQuery.from() if none was
 * stored. validateQuery parses only to report errors in a dialog, and the target-type and listener
 * methods do nothing.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.AppContext;
import com.taltalix.SierraJScrollPane;
import com.taltalix.SierraJTextArea;
import com.taltalix.bool.JsonQueries;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWSelectableTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTextArea;

class JsonQueryEditor implements QueryEditor {

  private final iiipanel panel;
  private final JTextArea jsonEditor;
  /**
   * The last query given to setPartialQuery. getPartialQuery returns it when the current text
   * cannot be parsed.
   */
  private Optional<PartialQuery> originalQuery = Optional.absent();

  JsonQueryEditor(EditorMode editorMode) {
    this.panel = new iiipanel(new BorderLayout());
    // A non-FULL editor in the web skin gets a selectable text area. In every other case a
    // SierraJTextArea is used, editable only in FULL mode.
    if (AppContext.isWebSkin() && editorMode != EditorMode.FULL) {
      jsonEditor = new SWSelectableTextArea();
    } else {
      jsonEditor = new SierraJTextArea();
      jsonEditor.setEditable(editorMode == EditorMode.FULL);
    }
    jsonEditor.setFont(new Font("Monospaced", Font.PLAIN, 12));
    SierraJScrollPane scrollPane = new SierraJScrollPane(jsonEditor);
    panel.add(scrollPane, BorderLayout.CENTER);
  }

  private PartialQuery asPartialQuery() {
    return JsonQueries.fromJson(jsonEditor.getText());
  }

  public Mode mode() {
    return Mode.JSON;
  }

  /**
   * Parses only to check the text and discards the result. Any Throwable shows a dialog and
   * returns false, so the caller should not go on.
   */
  public boolean validateQuery(Component dialogOwner) {
    boolean proceed = true;
    try {
      asPartialQuery();
    } catch (Throwable t) {
      milmsgbox errorDlg = new milmsgbox("Invalid JSON");
      errorDlg.addMessage("Invalid JSON: " + t);
      errorDlg.showDialog(dialogOwner);
      System.out.println("Invalid JSON: " + t);
      t.printStackTrace(System.out);
      proceed = false;
    }
    return proceed;
  }

  @Override
  public Optional<InvalidTerm> firstInvalidTerm(boolean ignoreEmpty) {
    // Always absent, because this mode has no per-term checks.
    return Optional.absent();
  }

  public PartialQuery getPartialQuery() {
    PartialQuery partialQuery = null;
    try {
      partialQuery = asPartialQuery();
    } catch (Throwable t) {
      System.out.println("Invalid JSON: " + t);
      t.printStackTrace(System.out);
    }
    // Fallback order: the parsed text, then the stored original query, then PartialQuery.from().
    return Optional
        .fromNullable(partialQuery)
        .or(originalQuery)
        .or(PartialQuery.from());
  }

  public void setPartialQuery(PartialQuery partialQuery) {
    // Stored before converting, so getPartialQuery can still fall back to it if conversion fails.
    // A null argument stores absent.
    originalQuery = Optional.fromNullable(partialQuery);
    String content;
    try {
      content = JsonQueries.asJson(partialQuery);
    } catch (Throwable t) {
      // On failure the exception text itself is placed in the editor instead of JSON.
      content = t.toString();
      System.out.println("Error parsing JSON query: " + t);
      t.printStackTrace(System.out);
    }
    jsonEditor.setText(content);
    // Moves the caret to the start so the view opens at the top of the text.
    jsonEditor.setCaretPosition(0);
  }

  public void setTargetType(RecordType rectype) {
  }

  public void setTargetTypes(RecordType[] rectypes, String key) {
  }

  public iiipanel getComponent() {
    return panel;
  }

  public void addChangeListener(ChangeListener l) {
  }

  public void removeChangeListener(ChangeListener l) {
  }
}
