/*
 * Renders one Change as a Swing panel. A title row of labels names the kind of change, its action,
 * date, time and user, and a center body is laid out according to the concrete change type.
 * activate rebuilds the panel on each call, so it shows only the most recent change passed in;
 * null leaves an empty title row and no body. Field changes show before and after rows of
 * read-only text fields, property changes show one label per property, and location changes show
 * one sentence about copies, location and fund.
 */
package com.taltalix.record.history.ui;

import com.google.common.base.Objects;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.LocationChange;
import com.taltalix.record.history.LocationCount;
import com.taltalix.record.history.PropertiesChange;
import com.taltalix.record.history.RecordChange;
import com.taltalix.record.history.VarField;
import com.taltalix.record.history.VarFieldChange;
import com.taltalix.sky.ui.Activatable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Used through Activatable, so callers push a change in by calling activate rather than building a
 * new panel for each change.
 */
public class ChangeDetail extends JPanel implements Activatable<Change> {

  /**
   * The quoted 'on' and 'at' come out as literal words, so the two labels read on as a phrase
   * after the user and action labels.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("'on' EEEEE, MMMMM dd, yyyy");
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("'at' HH:mm:ss aaa");
  /**
   * Created once and reused: each activate empties it and attaches it again in NORTH.
   */
  private final JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public ChangeDetail() {
    super(new BorderLayout());
    // Runs the empty case so a new panel already has the title panel attached before any change
    // arrives.
    activate(null);
  }

  @Override
  public void activate(Change change) {

    // Drops the previous body and also detaches titlePanel, which is why it is added back straight
    // after being cleared.
    removeAll();

    titlePanel.removeAll();
    add(titlePanel, BorderLayout.NORTH);

    // The body branches below also fail their instanceof tests on null, so a null change yields no
    // labels and no body.
    if (change != null) {
      addLabel(describeClassOf(change));
      if(change instanceof VarFieldChange) {
        addLabel(String.format("with tag %s", ((VarFieldChange)change).tag()));
      }
      addLabel(describeActionOf(change));
      addLabel(dateFormat.format(change.occurredAt()));
      addLabel(timeFormat.format(change.occurredAt()));
      if (change.user().isPresent()) {
        addLabel(String.format("by %s", change.user().get()));
      }
    }

    if(change instanceof VarFieldChange) {

      VarFieldChange varChange = (VarFieldChange) change;
      JPanel contentPanel = new JPanel(new VerticalLayout());

      // The "From:"/"To:" headings appear only when both sides exist; an insert shows just the
      // after row and a delete just the before row, each without a heading.
      if (varChange.before().isPresent()) {
        if (varChange.after().isPresent()) {
          contentPanel.add(new JLabel("From:"));
        }
        contentPanel.add(varFieldDisplayFor(varChange.before().get()));
      }

      if (varChange.after().isPresent()) {
        if (varChange.before().isPresent()) {
          contentPanel.add(new JLabel("To:"));
        }
        contentPanel.add(varFieldDisplayFor(varChange.after().get()));
      }

      add(contentPanel, BorderLayout.CENTER);

    } else if (change instanceof PropertiesChange) {

      PropertiesChange propsChange = (PropertiesChange)change;
      JPanel contentPanel = new JPanel(new VerticalLayout());

      // Only the keys of the after map are listed, so a change with no after map shows an empty
      // body and properties present only in before are not shown.
      if(propsChange.after().isPresent()) {
        Map<String,String> before = propsChange.before().orNull();
        final Map<String,String> after = propsChange.after().get();

        for (final String propertyName : after.keySet()) {
          final StringBuilder buf = new StringBuilder().append("Property ").append(propertyName);
          // With a before map a line reads e.g. "Property a from 1 to 2"; without one it reads
          // "Property a = 2".
          if (before != null) {
            buf.append(" from ")
                .append(before.get(propertyName))
                .append(" to ");
          } else {
            buf.append(" = ");
          }
          buf.append(after.get(propertyName));
          contentPanel.add(new JLabel(buf.toString()));
        }
      }

      add(contentPanel, BorderLayout.CENTER);

    } else if (change instanceof LocationChange) {

      final LocationChange locationChange = (LocationChange) change;
      final StringBuilder buf = new StringBuilder();

      // Presence is tested on the Change and the values are read through the LocationChange cast.
      // If neither side is present the label is empty.
      if (change.before().isPresent()) {

        final LocationCount before = locationChange.before().get();
        if (change.after().isPresent()) {

          final LocationCount after = locationChange.after().get();
          buf.append("Change");
          // Only parts that differ are appended: copies 2 to 3 with the same location and fund
          // gives "Change in copies from 2 to 3", and if nothing differs the text is just
          // "Change".
          if (before.copies() != after.copies()) {
            buf.append(String.format(" in copies from %d to %d", before.copies(), after.copies()));
          }
          // Objects.equal is null-safe, so a location that is null on one or both sides compares
          // without throwing.
          if (!Objects.equal(before.location(), after.location())) {
            buf.append(String.format(" in location from %s to %s", before.location(), after.location()));
          }
          if (!Objects.equal(before.fund(), after.fund())) {
            buf.append(String.format(" in fund from %s to %s",
                                     before.fund().or("<none>"),
                                     after.fund().or("<none>")));

          }
        } else {
          // Picks singular or plural by count, e.g. 1 gives "1 copy removed from location X" and 3
          // gives "3 copies removed from location X".
          buf.append(String.format("%d %s removed from location %s",
                                   before.copies(), before.copies() == 1 ? "copy" : "copies", before.location()));
          if (before.fund().isPresent()) {
            buf.append(" and fund ").append(before.fund().get());
          }
        }
      } else if (change.after().isPresent()) {

        final LocationCount after = locationChange.after().get();
        buf.append(String.format("%d %s assigned to location %s",
                                 after.copies(), after.copies() == 1 ? "copy" : "copies", after.location()));
        if (after.fund().isPresent()) {
          buf.append(" and fund ").append(after.fund().get());
        }
      }

      final JPanel contentPanel = new JPanel(new VerticalLayout());
      contentPanel.add(new JLabel(buf.toString()));
      add(contentPanel, BorderLayout.CENTER);

    }

    // The child components were replaced, so layout must be recomputed and the panel redrawn for
    // the new content to appear.
    revalidate();
    repaint();
  }

  /**
   * Builds a row with the tag first. The MARC tag and both indicators follow only when a MARC tag
   * is present, with a missing indicator shown as a space. The content comes last.
   */
  private JPanel varFieldDisplayFor(final VarField field) {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(textDisplayFor(String.valueOf(field.tag())));
    if (field.marcTag().isPresent()) {
      p.add(textDisplayFor(field.marcTag().get()));
      p.add(textDisplayFor(String.valueOf(field.marcInd1().or(' '))));
      p.add(textDisplayFor(String.valueOf(field.marcInd2().or(' '))));
    }
    p.add(textDisplayFor(field.content()));
    return p;
  }

  private JTextField textDisplayFor(final String s) {
    // The column count is set to the text length so each box is sized to its value.
    final JTextField f = new JTextField(s.length());
    f.setEditable(false);
    f.setText(s);
    return f;
  }

  private void addLabel(String s) {
    titlePanel.add(new JLabel(s));
  }

  /**
   * The first matching type wins, and the three specific types are tested before RecordChange; any
   * other type is labelled "Something".
   */
  private String describeClassOf(final Change change) {
    if(change instanceof VarFieldChange) {
      return "Field";
    } else if (change instanceof LocationChange) {
      return "Location";
    } else if (change instanceof PropertiesChange) {
      return "Properties";
    } else if (change instanceof RecordChange) {
      return "Record";
    } else {
      return "Something";
    }
  }

  private String describeActionOf(final Change change) {
    // Stays "changed" when the action is null or is a constant not handled by the switch.
    String desc = "changed";

    final Change.Action action = change.action();
    if(action != null) {
      switch(action) {
        case INSERT:
          desc = "inserted";
          break;
        case UPDATE:
          desc = "updated";
          break;
        case DELETE:
          desc = "deleted";
          break;
      }
    }
    return desc;
  }

}
