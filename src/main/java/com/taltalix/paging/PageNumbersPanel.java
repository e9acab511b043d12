/*
 * Shows a "Page [n] of N" strip for paging controls. One row of a GridBagLayout holds four
 * components. The editable page field is exposed so callers can attach listeners. The total count
 * is kept both as an int and as the label's text, and setAmountOfPages updates the two together.
 */
package com.taltalix.paging;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PageNumbersPanel extends JPanel {

  private final JFormattedTextField pageNumberTextField;
  private final JLabel amountOfPagesJLabel = new JLabel();
  private int amountOfPages;

  public PageNumbersPanel() {
    this(1, 1);
  }

  public PageNumbersPanel(int initialAmountOfPages) {
    this(1, initialAmountOfPages);
  }

  /**
   * The field has to exist before setAmountOfPages runs, and the label text must be set before the
   * components are added.
   */
  public PageNumbersPanel(int initialPage, int initialAmountOfPages) {
    setLayout(new GridBagLayout());

    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    // Integer-only parsing makes the field's formatter drop any fraction typed by the user.
    numberFormat.setParseIntegerOnly(true);
    pageNumberTextField = new JFormattedTextField(numberFormat);
    pageNumberTextField.setText(String.valueOf(initialPage));
    pageNumberTextField.setColumns(3);
    pageNumberTextField.setHorizontalAlignment(JLabel.CENTER);
    setAmountOfPages(initialAmountOfPages);

    // All four components share row 0. Each gridx after the first is RELATIVE, so each one lands
    // right after the one added before it. The insets put 3 pixels between neighbours and 5 pixels
    // above and below.
    add(
        new JLabel("Page"),
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 3), 0, 0));

    add(
        pageNumberTextField,
        new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 3, 5, 3), 0, 0));

    add(
        new JLabel("of"),
        new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 3, 5, 3), 0, 0));

    add(
        amountOfPagesJLabel,
        new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 3, 5, 0), 0, 0));
  }

  public JFormattedTextField getPageNumberTextField() {
    return pageNumberTextField;
  }

  public int getAmountOfPages() {
    return amountOfPages;
  }

  /**
   * The label always uses US grouping whatever the default locale is, so 1234 shows as "1,234".
   */
  public void setAmountOfPages(int amountOfPages) {
    this.amountOfPages = amountOfPages;
    amountOfPagesJLabel.setText(NumberFormat.getNumberInstance(Locale.US).format(amountOfPages));
  }

  /**
   * Parses the field's raw text, so it needs plain digits. Grouped text such as "1,234" or an
   * empty field makes Integer.parseInt throw NumberFormatException.
   */
  public int getPage() {
    return Integer.parseInt(pageNumberTextField.getText());
  }

  public void setPage(int newPage) {
    pageNumberTextField.setText(String.valueOf(newPage));
    // The old value passed is -1, which differs from any real page number, so listeners on "value"
    // hear about the change even if the page number is the same as before.
    pageNumberTextField.firePropertyChange("value", -1, newPage);
  }
}
