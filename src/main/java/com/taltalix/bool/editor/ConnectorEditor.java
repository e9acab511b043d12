/*
 * A panel holding one button that shows the AND or OR connector joining neighbouring elements of a
 * group, and switches between them on each click. The button's Action holds the selected connector
 * and relabels the button whenever it changes. Both the panel and the enum can be visited, so a
 * visitor gets andVisited or orVisited for the connector currently shown. The panel takes its
 * background from a supplier, so it can follow the color of the group it sits in.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Supplier;
import com.taltalix.bool.domain.PartialQueryVisitable;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.milstring;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ConnectorEditor extends JPanel
  implements PartialQueryVisitable {

  private ConnectorAction connectorAction;
  private Supplier<Color> backgroundSupplier;

  public static enum Connector implements PartialQueryVisitable {
    AND {
      @Override
      public void accept(PartialQueryVisitor<?> visitor)
        { visitor.andVisited(); }
    },
    OR {
      @Override
      public void accept(PartialQueryVisitor<?> visitor)
        { visitor.orVisited(); }
    };
  }

  public static java.awt.Component using(Connector connector,
    Supplier<Color> backgroundSupplier,
    EditorMode editorMode) {
    return new ConnectorEditor(connector, backgroundSupplier, editorMode);
  }

  private ConnectorEditor(Connector connector, Supplier<Color> backgroundSupplier,
    EditorMode editorMode) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    this.backgroundSupplier = backgroundSupplier;
    // Starting with AND whatever connector was asked for means the frozen size below is always
    // measured on the AND label, so every connector button gets the same width.
    this.connectorAction = new ConnectorAction(Connector.AND);
    JButton button = new JButton(this.connectorAction);
    button.setToolTipText(
      milstring.getInstance().getString("Toggle Boolean connector"));
    // fix the button size to the one computed for the initial label
    button.setPreferredSize(button.getPreferredSize());
    this.connectorAction.setConnector(connector);
    // Only FULL mode lets the user toggle the connector; LIMITED and VIEW_ONLY show it read-only.
    button.setEnabled(editorMode == EditorMode.FULL);
    add(button);
  }

  @Override
  public Color getBackground() {
    // Falls back to Swing's own background when there is no supplier, which includes calls made by
    // the JPanel constructor before the field is assigned.
    return backgroundSupplier != null ?
      backgroundSupplier.get() : super.getBackground();
  }

  void useBackgroundSupplier(Supplier<Color> s) {
    // A null supplier is ignored, so the current one stays in use.
    if (s != null)
      backgroundSupplier = s;
  }

  public Connector getConnector() {
    return connectorAction.getConnector();
  }

  @Override
  public void accept(PartialQueryVisitor<?> visitor) {
    getConnector().accept(visitor);
  }

  public static class ConnectorAction extends AbstractAction {

    private Connector connector;

    public ConnectorAction(Connector connector) {
      setConnector(connector);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Flips AND to OR or OR to AND; setConnector then relabels the button through the Action's
      // NAME property.
      setConnector(toggle());
    }

    private Connector getConnector() { return connector; }

    private void setConnector(Connector c) {
      connector = c;
      // The label is looked up through milstring, using the enum constant's name as the key.
      putValue(NAME, milstring.getInstance().getString(connector.name()));
    }

    private Connector toggle() {
      return connector == Connector.AND ? Connector.OR : Connector.AND;
    }
  }
}
