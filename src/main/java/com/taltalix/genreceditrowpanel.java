package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.circ.collectagency.ColagencyRecord;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.core.VendorPopModel;
import com.taltalix.genrec.GenrecTableModel;
import com.taltalix.programreg.EligibilityRecord;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.NumberField;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.text.FixCodeField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class genreceditrowpanel extends iiipanel
    implements milprintable, ActionListener, FocusListener {
    public final static String EDIT_COMMAND   = "Edit";
    public final static String APPEND_COMMAND = "Append";
    public final static String INSERT_COMMAND = "Insert";
    public final static String COPY_COMMAND   = "Copy";

    private final static boolean DEBUG = false;
    private static String m_AppLang = AppContext.getAppContext().getLanguage();
    private static String CTRL_A = "\u0001";
    private static final String ESCAPE_ACTION = "escape";
    private combobox m_languageSelector = null;

    private MultiEditorTableModel m_model = null;
    private MultiEditorTable m_table = null;
    private JButton m_AddRow    = computil.getJButton("Add Row");
    private JButton m_DeleteRow = computil.getJButton("Delete Row");
    private JButton m_OK;
    private JButton m_Cancel    = computil.getJButton("Cancel");
    private JButton m_Print     = computil.getJButton("Print");

    private Hashtable m_editorHash = new Hashtable();
    private iiidialog m_rowEditor = null;
    private Frame m_parent       = null;
    private JScrollPane m_scrollpane = null;
    private JScrollPane m_tablescrollpane = null;
    private String m_title       = null;
    private boolean m_bDataChanged = false;
    private boolean m_bUseTax = false;
    private boolean m_bViewOnly = false;
    private boolean m_bIsColagency = false;
    private boolean m_bIsEligibility = false;
    private boolean m_bPassedColagencyLocValidation = true;
    private boolean m_bDeletingRow = false;
    private boolean m_bIsAppend = false;
    private boolean m_bIsInsert = false;
    private GenrecTableModel m_dataModel;
    private int m_editRow   = 0;
    private int m_previousY = 0;
    private genrecrow m_grow= null;
    private Font m_font     = new Font("Monospaced", Font.PLAIN, 12);
    private List m_languages;
    private Hashtable m_nodeTable = null;
    private Hashtable m_codeTable = null;
    private ColagencyRecord m_ColRec = null;
    private EligibilityRecord m_EligibilityRec = null;

    private boolean m_bFileIsEditable = true;
    private boolean m_bIsDSGenrecable = true;

    private JPanel imagePanel = null;
    private JLabel imageLabel = null;

    private Map m_mFieldDependencies = new HashMap();

    public static milstring m_String = milstring.getInstance();

    public genreceditrowpanel( Frame    parent,
                       String   title,
                       GenrecTableModel model,
                       int      row,
                       boolean bFileIsEditable,
                       boolean isDSGenrecable )  {
    m_parent = parent;
    m_title  = title;
    m_dataModel = model;
    m_editRow   = row;
    m_bFileIsEditable = bFileIsEditable;
    m_bIsDSGenrecable = isDSGenrecable;
    if (isDSGenrecable) {
        m_OK = computil.getJButton("Save");
    } else {
        m_OK    = computil.getJButton("&OK");
    }
    m_grow  = m_dataModel.getActualEntry(m_editRow);
    if (m_dataModel.getDefxName().equals("colagency")) {
        m_bIsColagency = true;
    } else if (m_dataModel.getDefxName().equals("eligibility")) {
        m_bIsEligibility = true;
    }
    registerKeyboardAction(this, ESCAPE_ACTION,
                           KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                           JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

  private void p(String out) {
  }

  private boolean yesNoCase(String s) {
    boolean yesCase = false;
    boolean noCase = false;
    boolean otherCase = false;

    if (s.length() == 0) {
      return false;
    }
    s = s.substring(0, s.length() - 1);
    StringTokenizer st = new StringTokenizer(s, ",");
    String token = null;

    while (st.hasMoreTokens()) {
       token = st.nextToken().trim();
       if (token.equalsIgnoreCase("y")) {
         yesCase = true;
       }
       else if (token.equalsIgnoreCase("n")) {
         noCase = true;
       }
       else {
         otherCase = true;
       }
    }

    if (yesCase && noCase && !otherCase) {
      return true;
    }

    return false;
  }

  public genrecrow getEntry() {
    return m_grow;
  }

  public void setDataChange(boolean dataChanged) {
    m_bDataChanged = dataChanged;
  }

  public boolean editGenrec(String command) {
    return editGenrec(command, true, null, null);
  }

  public boolean editGenrec(
      String command,
      boolean isModal,
      Map<String, Dialog> tableMap,
      String id) {
    removeAll();
    setLayout(new BorderLayout());

    JPanel panel = new JPanel( new stacklayout(5) );
    panel.setBorder(new EmptyBorder(20,20,20,20));
    m_scrollpane = new JScrollPane( panel );
    add(m_scrollpane, "Center");

    genrecrule gr;
    genrecnode gn;
    boolean toggleComponent = false;

    if (command.equals(APPEND_COMMAND) ||
        command.equals(INSERT_COMMAND) ||
        command.equals(COPY_COMMAND)) {
      m_bIsAppend = true;
      if (!command.equals(APPEND_COMMAND)) {
        m_bIsInsert = true;
      }
      m_grow = m_grow.deepClone();
      if (!command.equals(COPY_COMMAND))  {
        m_dataModel.clearEntry(m_grow);
      }
    } else {
      m_grow = m_dataModel.getActualEntry(m_editRow);
    }

    int ruleCnt = m_dataModel.getRuleCount();
    m_nodeTable = new Hashtable(ruleCnt);
    m_codeTable = new Hashtable();

    for (int i = 0; i < ruleCnt; i++)   {
        toggleComponent = false;
        gr = m_dataModel.getRule(i);
      if (gr.display()) {
        String name = m_String.getString(gr.getName());
        if (m_bUseTax) {
          name = m_String.getString("Percentage Rates");
        }
          final JLabel label = computil.getJLabel(name);
          if ( label.getText().equalsIgnoreCase("Grace Period") ) {
            label.setToolTipText("Only used with absolute dates");
          }
          gn = m_grow.getGenrecnode(i);
          gn.setRule(gr);
        if (gn.getLeaf())  {
            String value;
          if (command.equals(APPEND_COMMAND) ||
              command.equals(INSERT_COMMAND)) {
            value = gr.getDefaultValue();
          } else {
            value = gn.getLeafString();
          }

          if (i == 0) m_title = value;

            if ( gr.shouldInternationalize() ) {
              m_languages = m_dataModel.getSupportedLanguages();
              String buf = new String( "(%0)" );
              Hashtable ht = gn.getInternationalStringTable();
              for ( int langIdx = 0; langIdx < m_languages.size(); langIdx++ ) {
                JPanel eachLine2 = new JPanel( new GridLayout() );
                computil.applyComponentOrientation( eachLine2 );
                Language lang = (Language)m_languages.get( langIdx );
                String langName = lang.getName();
                String intrntlLabel = m_String.format( buf, langName );
                StringBuffer longName = new StringBuffer( name );
                longName.append(" ");
                longName.append(intrntlLabel);
                String code = lang.getCode();
                value = (String) ht.get(code);
                if ( code.equals(m_AppLang) ){
                  m_title = value;
                }
                JLabel lab = computil.getJLabel(longName.toString());
                Object ed = getEditorObject(gr, value);
                if ( ed instanceof ButtonGroup ) {
                  JPanel bPanel = new JPanel(new GridLayout(1, 2));
                  Enumeration enumer = ((ButtonGroup)ed).getElements();
                  JRadioButton y = (JRadioButton)enumer.nextElement();
                  JRadioButton n = (JRadioButton)enumer.nextElement();
                  bPanel.add(y);
                  bPanel.add(n);
                  eachLine2.add(lab);
                  eachLine2.add(bPanel);
                } else if ( ed instanceof JTextArea ) {
                  JScrollPane scrollpane = new JScrollPane( (JTextArea)ed, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
                  scrollpane.setPreferredSize( new Dimension( 200, 100 ) );
                  eachLine2.add( lab );
                  eachLine2.add( scrollpane );
                } else if ( ed instanceof TypedListEditor ) {
                  JScrollPane scrollpane = new JScrollPane( (TypedListEditor)ed );
                  scrollpane.setPreferredSize( new Dimension( 100, 200 ) );
                  eachLine2.add( lab );
                  eachLine2.add( scrollpane );
                }
                else {
                    eachLine2.add(lab);
                    final JComponent editor = (JComponent)ed;
                    final Object v = value;
                    if (AppContext.isWebSkin()) {
                        editor.setPreferredSize(new Dimension(200, 18));
                    } else {
                        editor.setPreferredSize(new Dimension(380, 25));
                    }
                    eachLine2.add(editor);
                    if (gr.getSuppressIfToggle() != null) {
                        toggleComponent = true;
                        final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getSuppressIfToggle());
                        final int dataType = gr.getDataType();
                        if (t != null) {
                            t.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    label.setEnabled(!t.getValue());
                                    editor.setEnabled(!t.getValue());
                                    if (t.getValue()) {
                                        clearEditorObject(dataType, editor, null);
                                    } else {
                                        clearEditorObject(dataType, editor, v);
                                    }
                                }
                            });
                            label.setEnabled(!t.getValue());
                            editor.setEnabled(!t.getValue());
                        }
                    } else if (gr.getHideIfToggle() != null) {
                        toggleComponent = true;
                        final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getHideIfToggle());
                        final int dataType = gr.getDataType();
                        if (t != null) {
                            t.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    eachLine2.setVisible(!t.getValue());
                                    if (t.getValue()) {
                                        clearEditorObject(dataType, editor, null);
                                    }
                                }
                            });
                            eachLine2.setVisible(!t.getValue());
                        }
                    } else if (gr.getShowIfToggle() != null) {
                        toggleComponent = true;
                        final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getShowIfToggle());
                        final int dataType = gr.getDataType();
                        if (t != null) {
                            t.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    eachLine2.setVisible(t.getValue());
                                    if (!t.getValue()) {
                                        clearEditorObject(dataType, editor, null);
                                    }
                                }
                            });
                            eachLine2.setVisible(t.getValue());
                        }
                    }
                }
                Key k = new Key( gn, code );
                m_codeTable.put(k, ed);
                m_nodeTable.put( gn, ht );

                if (!toggleComponent) {
                    panel.add(eachLine2);
                }
              }
            } else {
              JPanel eachPanel = new JPanel(new GridLayout());
              computil.applyComponentOrientation(eachPanel);
              Object obj2 = getEditorObject(gr, value);
              if ( obj2 instanceof ButtonGroup ) {
                JPanel bPanel = new JPanel(new GridLayout(1, 2));
                Enumeration enumer = ((ButtonGroup)obj2).getElements();
                JRadioButton y = (JRadioButton)enumer.nextElement();
                JRadioButton n = (JRadioButton)enumer.nextElement();
                bPanel.add(y);
                bPanel.add(n);
                eachPanel.add(label);
                eachPanel.add(bPanel);
              } else if(obj2 instanceof MaterialTypeIconPanel) {
                MaterialTypeIconPanel cur_panel = (MaterialTypeIconPanel)obj2;
                eachPanel.add(new JLabel(""));
                eachPanel.add(cur_panel);
              } else if(obj2 instanceof ImageIcon || obj2 == null && m_dataModel.getDefxName().equals("mattypeicons")) {
                if(obj2 == null) obj2 = new ImageIcon();
                ImageIcon image = (ImageIcon)obj2;

                imagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                imageLabel = new JLabel();

                imageLabel.setIcon(image);
                imagePanel.add(imageLabel);

                eachPanel.add(label);
                eachPanel.add(imagePanel);
              } else if ( obj2 instanceof combinedmultifldeditor ) {
                eachPanel.add( label );
                final JPanel eachPanel2 = new JPanel(new GridLayout());
                eachPanel2.setBorder(BorderFactory.createLoweredBevelBorder());
                ((JComponent)obj2).setPreferredSize(new Dimension(175, 250));
                eachPanel2.add( (JComponent)obj2 );
                eachPanel.add( label );
                eachPanel.add( eachPanel2 );
              } else if (obj2 instanceof PagingPriorityTable) {
                JPanel tablePanel = new JPanel(new BorderLayout());
                ((PagingPriorityTable) obj2).setFocusCycleRoot(false);
                ((PagingPriorityTable) obj2).addFocusListener(this);
                JScrollPane scrollpane = new JScrollPane((PagingPriorityTable) obj2);
                scrollpane.setPreferredSize(new Dimension(200, 200));
                tablePanel.add(scrollpane, BorderLayout.SOUTH);
                eachPanel.add(label);
                eachPanel.add(tablePanel);
              } else if (obj2 instanceof JTextArea) {
                JScrollPane scrollpane = new JScrollPane((JTextArea) obj2, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                if (AppContext.isWebSkin()) {
                    scrollpane.setPreferredSize(new Dimension(280, 100));
                } else {
                    scrollpane.setPreferredSize(new Dimension(380, 100));
                }
                eachPanel.add(label);
                eachPanel.add(scrollpane);
              } else if (obj2 instanceof TypedListEditor) {
                JScrollPane scrollpane = new JScrollPane((TypedListEditor) obj2);
                scrollpane.setPreferredSize(new Dimension(100, 200));

                eachPanel.add(label);
                eachPanel.add(scrollpane);
              } else {
                eachPanel.add(label);
                final JComponent editor = (JComponent)obj2;
                final Object v = value;
                if (AppContext.isWebSkin()) {
                    editor.setPreferredSize(new Dimension(200, 18));
                } else {
                    editor.setPreferredSize(new Dimension(380, 25));
                }
                eachPanel.add(editor);
                if (gr.getSuppressIfToggle() != null) {
                    toggleComponent = true;
                    final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getSuppressIfToggle());
                    final int dataType = gr.getDataType();
                    if (t != null) {
                        t.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                label.setEnabled(!t.getValue());
                                editor.setEnabled(!t.getValue());
                                if (t.getValue()) {
                                    clearEditorObject(dataType, editor, null);
                                } else {
                                    clearEditorObject(dataType, editor, v);
                                }
                            }
                        });
                        label.setEnabled(!t.getValue());
                        editor.setEnabled(!t.getValue());
                    }
                }
                if (gr.getHideIfToggle() != null) {
                    toggleComponent = true;
                    final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getHideIfToggle());
                    final int dataType = gr.getDataType();
                    if (t != null) {
                        t.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                eachPanel.setVisible(!t.getValue());
                                if (t.getValue()) {
                                    clearEditorObject(dataType, editor, null);
                                }
                            }
                        });
                        eachPanel.setVisible(!t.getValue());
                    }
                } else if (gr.getShowIfToggle() != null) {
                    toggleComponent = true;
                    final Toggle t = (Toggle) m_mFieldDependencies.get(gr.getShowIfToggle());
                    final int dataType = gr.getDataType();
                    if (t != null) {
                        t.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                eachPanel.setVisible(t.getValue());
                                if (!t.getValue()) {
                                    clearEditorObject(dataType, editor, null);
                                }
                            }
                        });
                        eachPanel.setVisible(t.getValue());
                    }
                }
              }
              m_nodeTable.put(gn, obj2);
              panel.add(eachPanel);
            }
        } else {
            processNode(command, panel, label, gn, gr);
        }
      }
    }

    iiipanel bPanel = new iiipanel();
    if (m_bIsDSGenrecable) {
        m_OK.setMnemonic('S');
    } else {
        m_OK.setMnemonic('O');
    }
    m_OK.setToolTipText(m_String.getString("OK"));
    m_OK.addActionListener(this);
    m_Cancel.setMnemonic('C');
    m_Cancel.setToolTipText(m_String.getString("Cancel"));
    m_Cancel.addActionListener(this);
    m_Print.setMnemonic('P');
    m_Print.setToolTipText(m_String.getString("Print (Standard Printer)"));
    m_Print.addActionListener(this);
    bPanel.add(m_OK);
    bPanel.add(m_Cancel);
    bPanel.add(m_Print);
    add(bPanel, "South");

    int rowNum = 0;
    if (command.equals(APPEND_COMMAND) || command.equals(INSERT_COMMAND)) {
      rowNum = m_dataModel.getActualRowCount() + 1;
    } else {
      rowNum = m_editRow + 1;
    }

    if (m_dataModel.getDefxName().equals("circtext") ||
        m_dataModel.getDefxName().equals("loanrule")) {

      StringBuffer title = new StringBuffer( String.valueOf(rowNum) );
      title.append(" - ");
      if ( m_title != null ) {
        title.append(m_title);
      }
      m_rowEditor = new iiidialog(this, m_parent, title.toString(), true);
    } else {
      String title = milstring.getInstance().getString( command );
      m_rowEditor = new iiidialog(this, m_parent, title, isModal);
    }
    m_rowEditor.pack();
    WindowUtils.placePopup(m_rowEditor, m_parent, new Dimension(600, 500));
    WindowUtils.forceToFrontAfterShow(m_rowEditor);
    m_rowEditor.addWindowListener( new MultiWindowAdapter(id, tableMap) );

    m_rowEditor.setVisible(true);

    clearEditorAndNodeHashes();

    return m_bDataChanged;
  }

  private boolean translExists(genrecnode gn, String code) {
    if (gn == null || !gn.getLeaf() || gn.getLeafString() == null) {
      return true;
    } else {
      if (gn.getLeafString().contains(code + "=")) return true;
      else return false;
    }
  }

  /**
   *
   * subroutine of editGenrec
   *
   */
  public void processNode(String command, JPanel panel, JLabel label, genrecnode gn, genrecrule gr) {
    Vector grows   = gn.getGenrecRows();
    String value = null;
    JPanel eachLine = new JPanel(new GridBagLayout());
    computil.applyComponentOrientation(eachLine);
    GenrecRuleDocument doc = null;
    genrecrule gr2 = (genrecrule)gn.getGenrecRules().elementAt(0);
    genrecrow grow = null;
    genrecnode gn2 = null;

    if (gr.getDataType() == 77 ||
        m_dataModel.getDefxName().equals("fixcodes") ||
        m_dataModel.getDefxName().equals("spcodes"))
    {
        JPanel tablePanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        computil.applyComponentOrientation(tablePanel);
        computil.applyComponentOrientation(buttonPanel);
        boolean internationalize = false;
        m_model = new MultiEditorTableModel(command, gn);
        m_table = new MultiEditorTable(m_model);
        if (AppContext.isWebSkin()) {
            m_table.setupUI();
        }
        m_table.setFocusCycleRoot(false);
        m_table.addFocusListener(this);
        // creates the cell editor for each column based on its data type
        internationalize = populateEditorHashtable(gr, gn);
        m_tablescrollpane = new JScrollPane(m_table);
        m_tablescrollpane.setPreferredSize(new Dimension(200, 200));

        if (internationalize) {
            m_languageSelector = new combobox();
            m_languages= m_dataModel.getSupportedLanguages();
            Vector codeVector = new Vector(m_languages.size());
            Vector nameVector = new Vector(m_languages.size());
            Language langObject = null;
            for (int i = 0; i < m_languages.size(); i++) {
                langObject = (Language)m_languages.get( i );
                codeVector.add(langObject.getCode());
                nameVector.add(langObject.getName());
            }
            m_languageSelector.setCodeVector(codeVector, false);
            m_languageSelector.setDescVector(nameVector);
            m_languageSelector.setSelectedItem(m_AppLang);
            m_languageSelector.addComboBoxActionListener(this);
            tablePanel.add(m_languageSelector, BorderLayout.NORTH);
        }
        tablePanel.add(m_tablescrollpane, BorderLayout.CENTER);
        m_AddRow.setMnemonic('A');
        m_AddRow.addActionListener(this);
        m_DeleteRow.setMnemonic('D');
        m_DeleteRow.addActionListener(this);
        if (!m_bViewOnly) {
            buttonPanel.add(m_AddRow);
            buttonPanel.add(m_DeleteRow);
        }
        tablePanel.add(buttonPanel, BorderLayout.SOUTH);
        label.setPreferredSize(new Dimension(100, 25));
        eachLine.add(label, new iiigbc(0, 0));
        eachLine.add(tablePanel, new iiigbc(1, 0));
        panel.add( eachLine, new iiigbc(0, GridBagConstraints.RELATIVE, 1, 4, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL) );
        m_nodeTable.put( gn, m_table );
    } else if ( gr.getDataType() == 65 ) {
        if ( gr2.getDataType() == 73 ) {
            if ( m_bUseTax ) {
                doc = getDocument( gr.getArrayRange(), 8, gr2 );
            } else {
                doc = getDocument( gr.getArrayRange(), 5, gr2 );
            }
        } else {
            int maxLineLength = 0;
            try {
              maxLineLength = Integer.parseInt(m_dataModel.getCirctextDisplayLength());
            } catch (NumberFormatException e) {
              if (gr2.getDataType() == 84) {
                maxLineLength = gr2.getByteSize() - 1;
              } else {
                maxLineLength = gr2.getByteSize();
              }
            }
            doc = getDocument(gr.getArrayRange(), maxLineLength, gr2);
        }
        if ( gr2.shouldInternationalize() ) {
            String buf = new String( "(%0)" );
            m_languages = m_dataModel.getSupportedLanguages();
            for ( int langIdx = 0; langIdx < m_languages.size(); langIdx++) {
                Language lang = (Language)m_languages.get( langIdx );
                String langName = lang.getName();
                String intrntlLabel = m_String.format( buf, langName );
                String code = lang.getCode();
                eachLine = new JPanel( new GridBagLayout() );
                computil.applyComponentOrientation( eachLine );
                JLabel lab1 = computil.getJLabel( m_String.getString(gr.getName()) );
                JLabel lab2 = computil.getJLabel(intrntlLabel);
                GenrecRuleDocument grd = doc.duplicate();
                JTextArea ta = new SierraJTextArea( grd );
                ta.setEditable( !m_bViewOnly && gr.canModify(m_bIsAppend) );
                ta.setFont(m_font);
                ta.addFocusListener(this);
                JScrollPane sp = new JScrollPane( ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
                computil.applyComponentOrientation( sp );
                sp.setPreferredSize(new Dimension( 400, gr.getArrayRange()*18 ));
                // update the document's scroll bar
                grd.setHorizontalScrollBar( sp.getHorizontalScrollBar() );
                for (int rowIdx = 0; rowIdx < grows.size(); rowIdx++) {
                    value = null;
                    grow = (genrecrow)grows.elementAt(rowIdx);
                    genrecrow firstgrow = (genrecrow)grows.elementAt(0);
                    genrecnode firstgn =
                      firstgrow == null ? null : firstgrow.getGenrecnode(0);
                    if ( command.equals(APPEND_COMMAND) ||
                         command.equals(INSERT_COMMAND) ) {
                        m_dataModel.clearEntry( grow );
                    }
                    gn2 = grow.getGenrecnode(0);
                    // Don't show any text for a language for records
                    // that don't have a translation.
                    if (translExists(gn2, code) ||
                        !translExists(firstgn, code)) {
                      Hashtable ht = gn2.getInternationalStringTable();
                      value = (String) ht.get(code);
                    }
                    if ( value != null ) {
                        ta.append( value );
                        ta.append( "\n" );
                    }
                }
                lab1.setPreferredSize(new Dimension(100, 25));
                lab2.setPreferredSize(new Dimension(100, 25));
                eachLine.add( lab1, new iiigbc( 0, 0, 1, 1,
                                                GridBagConstraints.SOUTH,
                                                GridBagConstraints.NONE ));
                eachLine.add( lab2, new iiigbc( 0, 1, 1, 1,
                                                GridBagConstraints.NORTH,
                                                GridBagConstraints.NONE ));
                eachLine.add( sp, new iiigbc( 1, 0, 1, GridBagConstraints.REMAINDER,
                                              GridBagConstraints.SOUTH,
                              GridBagConstraints.BOTH ));
                panel.add( eachLine, new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 1, 1) );
                Key k = new Key( gn, code );
                m_codeTable.put( k, ta );
                m_nodeTable.put( gn, grd );
            }
        } else {
            JTextArea textarea = new SierraJTextArea( doc );
            textarea.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
            textarea.setFont(m_font);
            textarea.setWrapStyleWord(true);
            textarea.setLineWrap(true);
            textarea.addFocusListener(this);
                JScrollPane scrollpane = new JScrollPane( textarea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
                computil.applyComponentOrientation( scrollpane );
                scrollpane.setPreferredSize(new Dimension( 400, gr.getArrayRange()*19 ));

            int j = 0;
            for (; j < grows.size(); j++ ) {
                grow = (genrecrow)grows.elementAt(j);
                if ( command.equals(APPEND_COMMAND) ||
                     command.equals(INSERT_COMMAND) ) {
                    m_dataModel.clearEntry( grow );
                }
                gn2 = grow.getGenrecnode(0);
                value = gn2.getLeafString();
                            if ( value != null ) {
                                if ( m_bUseTax ) {
                                    BigDecimal bigDec = null;
                                    try {
                                        bigDec = new BigDecimal( new BigInteger( value ), 2 );
                                        value = bigDec.toString();
                                    } catch ( NumberFormatException e ) {
                                        milmsgbox.doWarning( this, m_String.getString("Warning"), m_String.getString("Invalid number format") + ": " + value + ". " + m_String.getString("Setting value to 0.") );
                                        value = "0";
                                    }
                                }
                    textarea.append( value );
                    textarea.append( "\n" );
                    if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                        iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret(false);
                        textarea.setCaret(owCaret);
                    }
                }
            }

            label.setPreferredSize(new Dimension(100, 25));
            eachLine.add( label, new iiigbc( 0, 0 ));
            eachLine.add( scrollpane, new iiigbc( 1, 0 ));
            panel.add( eachLine, new iiigbc(0, GridBagConstraints.RELATIVE, 1, 4, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 1, 1, 1, 1 ), 1, 1) );
            m_nodeTable.put( gn, textarea );
          }
        } // end if ... genrec data type
    } // end processNode


    public Object getEditorObject(genrecrule gr, String value) {
        String editorObject = gr.getEditorObject();
        int dataType = gr.getDataType();
        String dataFormat = gr.getDataFormat();
        String fieldLabel = gr.getName();

        // guess at the size
        int maxSize = 0;
        try {
                maxSize = Integer.parseInt(dataFormat);
            } catch (NumberFormatException ex) {
                if (dataType == 84) {
                maxSize = gr.getByteSize() - 1;
            } else {
                maxSize = gr.getByteSize();
            }
        }
        GenrecRuleDocument doc = null;
        if (editorObject.equals("Security")) {
            PortlocaSelector PortlocaCombo = null;
            PortlocaCombo = new PortlocaSelector();
            PortlocaCombo.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend) && gr.allowFieldEditing());
            PortlocaCombo.startPanel();
            PortlocaCombo.setPortlocaCode(value);
            return PortlocaCombo;
        } else if (editorObject.equals("PagingPriority")) {
            PagingPriorityTable ppt = new PagingPriorityTable();
            return ppt;
        } else if (editorObject.equals("branches") ||
                   editorObject.equals("SecurityCheck")) {
            LocationEditor locationCombo = null;
            if (m_bIsColagency  || m_dataModel.getDefxName().equals("prepbooking")) {
                locationCombo =
                  new LocationEditor(RecordType.ITEM, false, true, false,
                                     maxSize, false, false);
            } else if (m_dataModel.getDefxName().equals("holdshelfmap")) {
                locationCombo =
                  new LocationEditor(RecordType.ITEM, false, false, false, maxSize);
            } else {
                locationCombo =
                  new LocationEditor(RecordType.ITEM, false, true, true, maxSize);
            }
            locationCombo.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
            locationCombo.startPanel();
            locationCombo.setLocationCode(value);
            return locationCombo;
        } else if(editorObject.equals("mattypeicons")) {
            MaterialTypeIconPanel mTypePanel = new MaterialTypeIconPanel(value);
            mTypePanel.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
            mTypePanel.startPanel();
            mTypePanel.addActionListener(this);
            return mTypePanel;
        } else if(editorObject.equals("iconname")) {
            if(value == null) {
                value = "circmatbooking.gif";
            }
            JTextField field = new SierraJTextField(value);
            field.setEditable(false);
            return field;
        } else if(editorObject.equals("icon")) {
            ImageIcon icon = null;
            resourceutil util = resourceutil.getInstance();
            if(value != null && !value.equals("")) {
                icon = new ImageIcon(util.getImage(value));
            }
            else {
                icon = new ImageIcon(util.getImage("circmatbooking.gif"));
            }

            return icon;
        } else if(editorObject.equals("mattype")) {
            MaterialTypeSelector selector = new MaterialTypeSelector();
            if(value == null) {
                selector.setSelectedIndex(0);
            }
            else {
                selector.setSelectedItem(value);
            }
            return selector;
        } else if(editorObject.equals("maticonname")) {
            if(value == null) {
                value = MaterialTypeIconImage.BOOK.getImageName();
            }

            JTextField field = new SierraJTextField(value);
            field.setEditable(false);
            return field;
        } else if(editorObject.equals("maticon")) {
            ImageIcon icon = null;
            MaterialTypeIconImage iconImage = null;
            if(value != null && !value.equals("")) {
                iconImage = MaterialTypeIconImage.getMaterialIconByFilename(value);
            }

            if(iconImage != null ) icon = new ImageIcon(iconImage.getMaterialImage());

            return icon;
        } else if(editorObject.equals("holdshelfmap")) {
            HoldshelfmapSelector pickupLocCombo = new HoldshelfmapSelector(true,true);
            pickupLocCombo.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend) && gr.allowFieldEditing());
            if(value == null) {
                pickupLocCombo.setSelectedIndex(0);
            } else {
                pickupLocCombo.setSelectedItem(value);
            }
            return pickupLocCombo;
        } else if(editorObject.startsWith("fixfld")) {
            int indexLeftBracket = editorObject.indexOf('[');
            int indexRightBracket = editorObject.indexOf(']');
            int indexLeftParen = editorObject.indexOf('(');
            int indexRightParen = editorObject.indexOf(')');
            String fixnum = null;
            String wildcard = editorObject.substring(editorObject.length() - 1, editorObject.length());
            FixcodeSelector fixfldCombo = null;

            if (indexLeftBracket < 0) {
              fixnum = editorObject.substring(indexLeftParen + 1, indexRightParen);
              fixfldCombo = new FixcodeSelector(fixnum, wildcard.equals("*"));
            } else {
              fixnum = editorObject.substring(indexLeftParen + 1, indexLeftBracket);
              String def = editorObject.substring(indexLeftBracket + 1, indexRightBracket);
              int eoValue = EOFactory.getEOInt(fixnum, Integer.parseInt(def));
              fixfldCombo = new FixcodeSelector(String.valueOf(eoValue), wildcard.equals("*"));
            }
            if (value == null) {
              fixfldCombo.setSelectedIndex(0);
            } else {
              fixfldCombo.setSelectedItem(value);
            }
            return fixfldCombo;
        } else if (editorObject.equals("SIP2MediaType")) {
        		SIP2MediaTypeSelector sip2combo = new SIP2MediaTypeSelector();
        		sip2combo.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend) && gr.allowFieldEditing());
        		if (value == null) {
        			sip2combo.setSelectedIndex(0);
        		} else {
        			sip2combo.setSelectedItem(value);
        		}
        		return sip2combo;
        }
        switch ( dataType ) {
            case 36 : {
                money m = new money( value );
                if(AppContext.isWebSkin()) {
                    SWTextAmountField3 field$ = new SWTextAmountField3( 4 );
                    field$.setAmount( m );
                    field$.setEditable( !m_bViewOnly && gr.canModify(m_bIsAppend));
                    if(value == null || value.length() == 0) value = "0";
                    if(m_dataModel.getDefxName().equals("pblocks") || m_dataModel.getDefxName().equals("wamblocks")) {
                        field$.setMaximumAmount( new money( "100000000" ) );
                        field$.setMinimumAmount( new money( "0" ) );
                    }
                    return field$;
                }
                else {
                    amountfield field$ = new amountfield();
                    field$.setEditable( !m_bViewOnly && gr.canModify(m_bIsAppend) );
                    field$.addFocusListener(this);
                    field$.setMaximumAmount( new money( "100000000" ) );
                    field$.setMinimumAmount( new money( "0" ) );
                    field$.setAmount( m );
                    return field$;
                }
            }
            case 66 : {
                JRadioButton yes = new JRadioButton(m_String.getString("yes")),
                             no  = new JRadioButton(m_String.getString("no"));
                ButtonGroup bg  = new ButtonGroup();
                final JRadioButton y = yes;
                bg.add(yes);
                bg.add(no);
                if (value != null && value.equalsIgnoreCase("Y")) {
                    yes.setSelected(true);
                } else {
                    no.setSelected(true);
                }
                yes.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                no.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                if (gr.isToggle()) {
                  Toggle t = new Toggle() {
                    public void actionPerformed(ActionEvent e) {
                      if (e.getSource() == y) {
                        this.value = true;
                      } else {
                        this.value = false;
                      }
                      Iterator it = al.iterator();
                      while (it.hasNext()) {
                        ActionListener l = (ActionListener) it.next();
                        l.actionPerformed(e);
                      }
                    }
                    public void addActionListener(ActionListener l) {
                      al.add(l);
                    }
                  };
                  if (y.isSelected()) {
                    t.setValue(true);
                  } else {
                    t.setValue(false);
                  }
                  yes.addActionListener(t);
                  no.addActionListener(t);
                  m_mFieldDependencies.put(gr.getName(), t);
                }
                return bg;
            }
            case 67 : {
                if ( yesNoCase(gr.getValiditySet()) ) {
                  JRadioButton yes = new JRadioButton(m_String.getString("yes"));
                  JRadioButton no  = new JRadioButton(m_String.getString("no"));
                  ButtonGroup bttngroup = new ButtonGroup();
                  bttngroup.add(yes);
                  bttngroup.add(no);
                  if (value != null && value.equalsIgnoreCase("Y")) {
                    yes.setSelected(true);
                  } else {
                    no.setSelected(true);
                  }
                  yes.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                  no.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                  return bttngroup;
                }
                else {
                  boolean editable = !m_bViewOnly && gr.canModify(m_bIsAppend);
                  if ( fieldLabel.equalsIgnoreCase("format") ) { // use fixfld/11/
                    PopField editor = new PopField( fixcodes.getInstance().getModel("11") );
                    if (AppContext.isWebSkin()) {
                      editor.setAllowEdit(false);
                    }
                    editor.startPanel();

                    if (value != null) {
                      editor.setSelectedCode(value);
                    }
                    if (m_bViewOnly) {
                        editor.setEnabled(false);
                    }
                    return editor;
                  } else {
                    doc = getDocument( 1, 1, gr );
                    iiitextfield textfield = new NonBlankTextField( doc, value, fieldLabel, 0 );
                    textfield.setEditable(editable);
                    textfield.setFont(m_font);
                    textfield.addFocusListener(this);
                    textfield.setMaxLength(1);
                    textfield.setBorder(BorderFactory.createLineBorder(Color.black));
                    return textfield;
                  }
                }
              }
            case 73 : {
                if ( dataFormat.equals("@fixfld") ) {
                    return getComboBox4Fixfld(gr, value);
                }
                if ( maxSize <= 0 ) {
                    maxSize = 5;
                }
                if (!AppContext.isWebSkin()) {
                  doc = getDocument( 1, maxSize, gr );
                  iiitextfield numberfield;
                  if (editorObject.equals("Nonblanktextfield")) {
                    numberfield = new NonBlankTextField( doc, value, fieldLabel, 0 );
                  } else {
                    numberfield = new iiitextfield( doc, value, 0 );
                  }
                  numberfield.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                  numberfield.setFont(m_font);
                  numberfield.addFocusListener(this);
                  return numberfield;
                } else {
                    return getSWNumberFld(value, m_font, !m_bViewOnly && gr.canModify(m_bIsAppend), gr, maxSize);
                }
            }
            case 75 : {
                int lenk = maxSize > 0 ? maxSize : 10;
                if ( lenk > 256 )  {
                    doc = getDocument( 5, lenk / 5, gr );
                    JTextArea textarea = new SierraJTextArea( doc );
                    textarea.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                    textarea.setFont(m_font);
                    textarea.setWrapStyleWord(true);
                    textarea.setLineWrap(true);
                    textarea.addFocusListener(this);
                    textarea.append(value);
                    return textarea;
                }
                doc = getDocument( 1, lenk, gr );
                iiitextfield fieldk = new iiitextfield( doc, value, 0 );
                fieldk.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                fieldk.setFont(m_font);
                fieldk.addFocusListener(this);
                fieldk.setMaxLength(lenk);
                fieldk.setCaretPosition(0);
                fieldk.setPreferredSize(new Dimension(200, 25));
                fieldk.setBorder(BorderFactory.createLineBorder(Color.black));
                return fieldk;
            }
            case 76 : {
                if ( maxSize <= 0 ) {
                    maxSize = 12;
                }
                if (!AppContext.isWebSkin()) {
                  doc = getDocument( 1, maxSize, gr );
                  iiitextfield textfield = new iiitextfield( doc, value, 0 );
                  textfield.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                  textfield.setFont(m_font);
                  textfield.addFocusListener(this);
                  return textfield;
                } else {
                    return getSWNumberFld(value, m_font, !m_bViewOnly && gr.canModify(m_bIsAppend), gr, maxSize);
                }
            }
            case 83 :
            case 84 :
                if ( fieldLabel.equalsIgnoreCase("language") ) {
                    PopModel model = fixcodes.getInstance().getModel("24");
                    if (AppContext.isWebSkin()) {
                    	  SWPopComboBox swcb = new SWPopComboBox();
                        swcb.setPopModel(model);
                        swcb.asComponent().setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                        swcb.setSelectedCode(value);
                        return swcb;
                    }
                    else {
                        PopComboBox field = new PopComboBox();
                        field.setPopModel(model);
                        field.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                        field.setSelectedItem(value);
                        return field;
                    }
                }

                if ( Pattern.compile("mat.*type", Pattern.CASE_INSENSITIVE)
                        .matcher(fieldLabel).matches() ) {
                    PopModel model = fixcodes.getInstance().getModel("30");
                    if (AppContext.isWebSkin()) {
            	          SWPopComboBox swcb = new SWPopComboBox();
                        swcb.setPopModel(model);
                        swcb.asComponent().setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                        swcb.setSelectedCode(value);
                        return swcb;
                    }
                    else {
                        PopComboBox field = new PopComboBox();
                        field.setPopModel(model);
                        field.setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));
                        field.setSelectedItem(value);
                        return field;
                    }
                }

                if (fieldLabel.equalsIgnoreCase("vendor")) {
                    if (AppContext.isWebSkin()) {
                        PopModel model = fixcodes.getInstance().getModel("22");
                        if(model instanceof VendorPopModel)
                          model = ((VendorPopModel)model).getCachedPopModel();

                        PopField editor = new PopField(model);
                        editor.setAllowEdit(false);
                        editor.setUseVendorPopModel(false);
                        editor.setDisplayMode(PopField.CODE_DESC);
                        editor.startPanel();
                        if (value != null) {
                          // strip trailing spaces from the vendor code
                          editor.setSelectedCode(value.trim());
                        } else {
                          editor.setSelectedCode(value);
                        }
                        editor.setEnabled(!m_bViewOnly && m_bIsAppend);
                        return editor;
                    }
                    else {
                        VendorSelector editor = new VendorSelector();
                        editor.setDefaultValue(value);
                        editor.setEnabled(!m_bViewOnly);
                        return editor;
                    }
                }

                // ITYPE fields get a typed list editor regardless of the editorObject value
                if (fieldLabel.endsWith("ITYPE")) {
                  TypedListModel listModel = new TypedListModel( EOFactory.getEOInt( "max_itypes", 256 ),
                                       "unlimited",
                                       "61" );
                  TypedListEditor editor = new TypedListEditor(listModel);
                  editor.setRangeString(value, "limit");
                  return editor;
                }
                break;
            case 85 :
            case 86 :
            case 87 :
              {
                DateTimeSpinner timeSpinner = new DateTimeSpinner();
                  envvariables envvar = new envvariables();
                  String iiiDateFormat = envvar.getDateFmt();
                  String simpleDateFormat = ((SimpleDateFormat)MilDenseTimestamp.iiiDateFmtToDateFormat(iiiDateFormat, false, true)).toPattern();
                doc = getDocument( 1, 20, gr );
                  timeSpinner.setDocument(doc);
                timeSpinner.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                  timeSpinner.setEditor(new DateTimeSpinner.NullDateEditor(timeSpinner,
                                                            simpleDateFormat,
                                                            m_String.getString("Not set")));
                if ( value != null && value.length() > 5 ) {
                  MilDenseTimestamp mdts = new MilDenseTimestamp( value );
                  Calendar c = mdts.toCalendar();
                  if ( c == null ) {
                          timeSpinner.setValue(null);
                          if (AppContext.isWebSkin()) {
                              timeSpinner.setToolTipText(m_String.getString("Double click to select date"));
                          }
                  } else {
                    timeSpinner.setValue(c.getTime());
                    if (AppContext.isWebSkin()) {
                      timeSpinner.setToolTipText(m_String.getString("Use spinner to change date, or double click to select date"));
                    }
                  }
                } else {
                        timeSpinner.setValue(null);
                        if (AppContext.isWebSkin()) {
                          timeSpinner.setToolTipText(m_String.getString("Double click to select date"));
                        }
                }
                timeSpinner.installAdapters();
                timeSpinner.addFocusListener(this);

                return timeSpinner;
              } // end of date cases

            case 89 : {
                if ( maxSize <= 0 ) {
                    maxSize = 3;
                }
                doc = getDocument( 1, maxSize, gr );
                iiitextfield textfield = new iiitextfield( doc, value, 0 );
                textfield.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
                textfield.setFont(m_font);
                textfield.addFocusListener(this);
                textfield.setMaxLength(maxSize);
                return textfield;
            }
            default:
                break;
        }

        int lenp = 0;
        if (gr.shouldConvertDollarSign() == true) {
            lenp = maxSize / gr.getMaxNumOfNewlines();
        } else {
            lenp = maxSize > 0 ? maxSize : 14;
        }
        if ( lenp > 256 || gr.shouldConvertDollarSign() == true ) {
            if (gr.shouldConvertDollarSign() == true) {
                doc = getDocument(gr.getMaxNumOfNewlines(), maxSize, gr);
            } else {
                doc = getDocument( 5, lenp, gr );
            }

            JTextArea textarea;
            if (editorObject.equals("Nonblanktextarea")) {
                textarea = new NonBlankTextArea(lenp, value, fieldLabel);
            }
            else {
                textarea = new SierraJTextArea( doc );
                textarea.append(value);
            }
            textarea.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
            textarea.setFont(m_font);
            textarea.setWrapStyleWord(true);
            textarea.setLineWrap(true);
            if (AppContext.isWebSkin()) {
                iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret(false);
                textarea.setCaret(owCaret);
            }
            textarea.addFocusListener(this);
            return textarea;
        }
        if ( m_dataModel.getDefxName().equals("marclabels") &&
             fieldLabel.equalsIgnoreCase("MARC") &&
             value != null ) {
          value = value.replaceAll(" ", "< >");
        }
        doc = getDocument( 1, lenp, gr );
        if (editorObject.equals("Nonblanktextfield")) {
            iiitextfield textfield = new NonBlankTextField(doc, value, fieldLabel, 0);
            textfield.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
            textfield.setFont(m_font);
            textfield.addFocusListener(this);
            textfield.setMaxLength(lenp);
            textfield.setCaretPosition(0);
            textfield.setBorder(BorderFactory.createLineBorder(Color.black));
            if (m_bIsColagency) {
                if (m_bIsAppend) {
                    m_ColRec = new ColagencyRecord();
                } else {
                    try {
                        m_ColRec = new ColagencyRecord(m_editRow);
                    }
                    catch (ColagencyRecord.LoadFailedException lfe) {lfe.printStackTrace();}
                }
            }
            return textfield;
        }
        else {
            iiitextfield textfield = new iiitextfield( doc, value, 0 );
            if (AppContext.isWebSkin()) {
                iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret(false);
                textfield.setCaret(owCaret);
            }
            textfield.setEditable(!m_bViewOnly && gr.canModify(m_bIsAppend));
            textfield.setFont(m_font);
            textfield.addFocusListener(this);
            textfield.setMaxLength(lenp);
            textfield.setCaretPosition(0);
            textfield.setBorder(BorderFactory.createLineBorder(Color.black));
            return textfield;
        }
    } // end getEditorObject

    private SierraPopComboBox getComboBox4Fixfld(genrecrule gr, String value) {
      Vector fixnumList = gr.getFixnumList();
      Object[] fixnumArray = fixnumList.toArray();
      List<String> nums = new Vector(fixnumList.size());
      List<String> names = new Vector(fixnumList.size());
      Arrays.sort(fixnumArray);
      for (int i = 0; i < fixnumArray.length; i++) {
        nums.add((String) fixnumArray[i]);
        names.add(fixflds.getName((String) fixnumArray[i]));
      }

      SierraPopComboBox field;
      if (AppContext.isWebSkin()) {
          field = new SWPopComboBox();
      }
      else {
          field = new PopComboBox();
      }

      DefaultPopModel model = new DefaultPopModel();
      DefaultPopModel.setEntries(model, nums, names);
      field.setPopModel(model);
      field.asComponent().setEnabled(!m_bViewOnly && gr.canModify(m_bIsAppend));

      if (FixCodeField.isCodeVisible()) {
          if (FixCodeField.isDescriptionVisible()) {
              field.setDisplayMode(PopModelField.CODE_DESC);
          } else {
              field.setDisplayMode(PopModelField.CODE);
          }
      } else if (FixCodeField.isDescriptionVisible()) {
          field.setDisplayMode(PopModelField.DESC);
      }
      field.asComponent().setSelectedItem(value);

      return field;
    }

    private NumberField getSWNumberFld(String value, Font font, boolean editable, genrecrule gr, int maxWidth) {
        NumberField numfld = new NumberField(10);
        numfld.setDocument(new SWNumberDocument(1, maxWidth, gr));
        numfld.setEditable(editable);
        if(value != null)
          numfld.setText(value);
        if(font != null)
          numfld.setFont(font);
          iiitextfield.overwritecaret owCaret = new iiitextfield.overwritecaret(false);
          numfld.setCaret(owCaret);
        return numfld;
    }

    private void clearEditorObject(int dataType, Object obj, Object defaultValue) {
        switch(dataType) {
        case 36 :
            if(!AppContext.isWebSkin()){
                amountfield field$ = (amountfield) obj;
                field$.setText("");
            } else {
                SWTextAmountField3 field$ = (SWTextAmountField3) obj;
                field$.setText("");
            }
            break;

        case 66 :
        case 67 :
            ButtonGroup bg = (ButtonGroup) obj;
            bg.clearSelection();
            break;

        case 73 :
            if (!AppContext.isWebSkin()) {
              try {
                 iiitextfield numberfield = (iiitextfield) obj;
                 if (defaultValue == null) {
                   numberfield.setText("0");
                 } else {
                   numberfield.setText((String)defaultValue);
                 }
              } catch(ClassCastException cce) {
                    //Ignore
              }
            }
          break;

        case 75 :
            JTextArea textarea = (JTextArea) obj;
            textarea.setText("");
            break;

        case 85 :
        case 87 :
            DateTimeSpinner timeSpinner = (DateTimeSpinner)obj;
            timeSpinner.setValue(null);
            break;

        case 86 :
            datefield dateFld = (datefield)obj;
            dateFld.clearDate();
            break;

        default:
            iiitextfield textfld = (iiitextfield) obj;
            textfld.setText("");
            break;
        }
     }
    private GenrecRuleDocument getDocument(int maxLines, int maxWidths, genrecrule gr) {
      if (m_bUseTax) {
        return new UseTaxDocument(maxLines, maxWidths, gr);
      } else if (gr.hasRegularExpression()) {
        return new RegExDocument(maxLines, maxWidths, gr);
      } else if (gr.getDataType() == 73 ||
                 gr.getDataType() == 76 ||
                 gr.getDataType() == 89) {
        if (!AppContext.isWebSkin()) {
              return new NumberDocument(maxLines, maxWidths, gr);
            } else {
                if(maxLines != 1) System.out.println(">>> number fld maxLines is not 1, something wrong?");
                return new SWNumberDocument(1, maxWidths, gr);
            }
      }
      return new DefaultGenrecRuleDocument( maxLines, maxWidths, gr );
    } // end getDocument

    public boolean populateEditorHashtable(genrecrule gr, genrecnode gn){
        Vector rows = gn.getGenrecRows();
        Vector rules = gn.getGenrecRules();
        genrecrow grow = null;
        genrecnode gn2 = null;
        genrecrule gr2 = null;
        String leaf = null;
        JComponent comp = null;
        CustomCellEditor editor = null;
        boolean result = false;
        for (int i = 0; i < rules.size(); i++) {
            if (i < rows.size()) {
              grow = (genrecrow)rows.elementAt(i);
                gn2 = grow.getGenrecnode(0);
                leaf = gn2.getLeafString();
                gr2 = (genrecrule)rules.elementAt(i);
                comp = (JComponent)getEditorObject(gr2, leaf);

                editor = new CustomCellEditor(comp);
                m_editorHash.put(new Integer(i), editor);
                if (gr2.shouldInternationalize()) {
                    result = true;
                }
            } else {
                gr2 = (genrecrule)rules.elementAt(i);
                leaf = "";
                comp = (JComponent)getEditorObject(gr2, leaf);
                editor = new CustomCellEditor(comp);
                m_editorHash.put(new Integer(i), editor);
                if (gr2.shouldInternationalize()) {
                    result = true;
                }
            }
        }
        return result;
    } // end populateEditorHashtable

    public void updateMaterialTypeValues( MaterialTypeIconCustomizer panel ) {
        if(panel == null)
            return;

        Enumeration e = m_nodeTable.keys();
        while ( e.hasMoreElements() ) {
          genrecnode gn = (genrecnode)e.nextElement();
          if ( gn.getLeaf() ) {
            Object inputComponent = m_nodeTable.get( gn );
            genrecrule gr = gn.getRule();
            if ( gr == null ) {
              continue;
            } else {
              if(inputComponent instanceof ImageIcon) {
                if(imageLabel != null ) {
                  MaterialTypeIconImage imageIcon;
                  if((imageIcon = panel.getMaterialImage()) != null && imageIcon.getMaterialImage() != null) {
                    ImageIcon newIcon = new ImageIcon(imageIcon.getMaterialImage());
                    newIcon.setDescription(panel.getMaterialImage().getImageName());
                    imageLabel.setIcon(newIcon);
                  }
                  else {
                    imageLabel.setIcon(null);
                  }
                }
              }

              if(inputComponent instanceof JTextField) {
                JTextField field = (JTextField)inputComponent;
                field.setText(panel.getValue() != null ? panel.getValue() : "");
              }
            }
          }
        }
        m_bDataChanged = true;
      }

    public boolean validateFields() {
      Hashtable colagencySettings = null;
      genrecrule securityRule = null;
      String securityValue = null;

      if (m_dataModel.getDefxName().equals("finespaidtypes")) {
        Object inputComponent = m_nodeTable.get(m_grow.getGenrecnode(0));
        String st = ((JTextComponent)inputComponent).getText();
        for (int i = 0; i < m_dataModel.getActualRowCount(); i++) {
          if (m_bIsAppend || i != m_dataModel.getActualRow(m_editRow)) {
            genrecrow grow = m_dataModel.getActualEntry(i);
            String otherString = grow.getGenrecnode(0).getLeafString();
            if (otherString != null && otherString.equals(st)) {
              milmsgbox mb = new milmsgbox(m_String.getString("ERROR"), milmsgbox.WARNING_DIALOG);
              mb.addMessage(m_String.getString("An entry already exists with code " + st + "."));
              mb.showDialog(this);
              return false;
            }
          }
        }
      }

      if (m_bIsColagency) {
        colagencySettings = new Hashtable();
      }

      Enumeration e = m_nodeTable.keys();
      while( e.hasMoreElements() ) {
        genrecnode gn = (genrecnode)e.nextElement();
        if ( gn.getLeaf() &&
             (securityRule = gn.getRule()) != null &&
             securityRule.getEditorObject().equals("Security") ) {

          Object inputComponent = m_nodeTable.get( gn );
          securityValue = ((PortlocaSelector)inputComponent).getPortlocaCode();
          break;
        }
      }
      Enumeration e1 = m_nodeTable.keys();
      while( e1.hasMoreElements() ) {
        genrecnode gn = (genrecnode)e1.nextElement();
        if ( gn.getLeaf() ) {
          Object inputComponent = m_nodeTable.get( gn );
          genrecrule gr = gn.getRule();
          if ( gr == null ) {
            continue;
          }

          if (gr.getEditorObject().equals("SecurityCheck") && securityRule != null) {
            String text = ((LocationEditor)inputComponent).getLocationCode();
            if (!securityRule.passesSecurity(text, securityValue)) {
              milmsgbox mb = new milmsgbox(m_String.getString("Warning"),
                                           milmsgbox.OKORCANCEL_DIALOG);

              mb.addMessage(m_String.getString("Location " + text +
                                               " might affect users outside " +
                                               "of the location served."));
              int result = ((Integer) mb.showDialog(this)).intValue();
              if (result != 0) {
                ((LocationEditor)inputComponent).requestFocus();
                return false;
              }
            }
          } else if ( inputComponent instanceof NonBlankTextField ||
                      inputComponent instanceof NonBlankTextArea ) {
            String text = ((JTextComponent)inputComponent).getText();
            if ( text == null || text.length() < 1 ) {
              milmsgbox errorbox = new milmsgbox( "Error", milmsgbox.WARNING_DIALOG );
              if ( inputComponent instanceof NonBlankTextField ) {
                errorbox.addMessage( m_String.getString(
                                 "You may not leave the " +
                                 ((NonBlankTextField)inputComponent).getFieldLabel() +
                                 " field blank.  Please enter a value or choose cancel." ) );
              } else {
                errorbox.addMessage( m_String.getString(
                                 "You may not leave the " +
                                 ((NonBlankTextArea)inputComponent).getFieldLabel() +
                                 " field blank.  Please enter a value or choose cancel." ) );
              }
              errorbox.showDialog(this);
              ((JTextComponent)inputComponent).requestFocus();
              return false;
            } else {
              if (m_bIsColagency) {
                colagencySettings.put( gr.getName(),
                                       ((JTextComponent)inputComponent).getText() );
              } else if (m_bIsEligibility &&
                         gr.getName().equalsIgnoreCase("eligibility code") ) {
                String code = ((iiitextfield)inputComponent).getText();
                m_EligibilityRec = new EligibilityRecord(code);
              }
            }
          } else if ( inputComponent instanceof iiitextfield ) {
            if (m_bIsColagency) {
              colagencySettings.put( gr.getName(),
                                          ((iiitextfield)inputComponent).getText() );
            }
          } else if ( inputComponent instanceof JTextArea ) {
            if (m_bIsColagency) {
              colagencySettings.put( gr.getName(),
                                          ((JTextArea)inputComponent).getText() );
            }
          } else if ( inputComponent instanceof OldDateTimeField ) {
            if(m_bIsColagency) {
              colagencySettings.put( gr.getName(),
                                     new MilDenseTimestamp( ((OldDateTimeField)inputComponent).getTimestamp() ) );
            }
          } else if ( inputComponent instanceof DateTimeSpinner ) {
            if(m_bIsColagency) {
              colagencySettings.put( gr.getName(),
                                     new MilDenseTimestamp( ((DateTimeSpinner)inputComponent).getMilDenseTimestamp() ) );
            }
          } else if ( inputComponent instanceof ButtonGroup ) {
            if(m_bIsColagency) {
              Enumeration enumer = ((ButtonGroup)inputComponent).getElements();
              JRadioButton yesButton = (JRadioButton)enumer.nextElement();

              if (gr != null)
              colagencySettings.put(gr.getName(), new Boolean(yesButton.isSelected()));

            }
          }
        }
      }
      if ( colagencySettings != null ) {
        if (m_bIsAppend) {
          colagencySettings.put( "ID", new Integer(m_editRow + 2) );
        } else {
          colagencySettings.put( "ID", new Integer(m_editRow + 1) );
        }
        m_ColRec = new ColagencyRecord( colagencySettings );
        return m_ColRec.validate( m_dataModel, m_model.im_rows,
                                  new GenrecErrorHandler() );
      }

      if (m_bIsEligibility && m_EligibilityRec != null) {
        return m_EligibilityRec.validate( m_dataModel, m_editRow, new GenrecErrorHandler());
      }

      return true;
    }

    private void cleanUpEditingComponents() {
      Enumeration e = m_nodeTable.keys();
      while ( e.hasMoreElements() ) {
        genrecnode gn = (genrecnode)e.nextElement();
        if ( gn.getLeaf() ) {
          Object inputComponent = m_nodeTable.get( gn );
          if ( inputComponent instanceof VendorSelector ) {
            ((VendorSelector)inputComponent).cleanUp();
          }
        }
      }
    }

    /**
     * Clears the editor hash and releases the data of any paging
     * priority tables.
     */
    public void clearEditorAndNodeHashes() {
      if (m_editorHash != null) m_editorHash.clear();
      if (m_nodeTable != null) {
        Iterator iter = m_nodeTable.keySet().iterator();
        while (iter.hasNext()) {
                genrecnode gn = (genrecnode)iter.next();
          Object obj = m_nodeTable.get(gn);
          if (obj instanceof PagingPriorityTable) {
            ((PagingPriorityTable)obj).clearData();
          }
        }
      }
    }

    private void saveStringValue(genrecnode gn, genrecrule gr, String value) {
      if ( gn.getLeafString() == null ) {
        if ( value != null ) {
          m_bDataChanged = true;
          gn.setOldLeafString( "null" );
        } else if ( gr.canModify(m_bIsAppend) == false ) {
          value = "";
          m_bDataChanged = true;
          gn.setOldLeafString( "null" );
        }
      } else if ( gn.getLeafString().equals(value) == false ) {
        m_bDataChanged = true;
        gn.setOldLeafString( gn.getLeafString() );
      }

      gn.setLeafString( value );
    }

    public void saveFields() {
        Enumeration e = m_nodeTable.keys();
        while (e.hasMoreElements()) {
            genrecnode gn = (genrecnode)e.nextElement();
            genrecrule gr = gn.getRule();
            if (gn.getLeaf()) {
                Object inputComponent = m_nodeTable.get( gn );
                if(inputComponent instanceof PagingPriorityTable) {
                    PagingPriorityTable ppt = (PagingPriorityTable) inputComponent;
                    String str = gn.getLeafString();
                    String newstr = ppt.GetStringData();
                    if (str == null || str.equals(newstr) == false) {
                      m_bDataChanged = true;
                      gn.setOldLeafString(str);
                    }
                    gn.setLeafString( newstr );
                } else {
                    Object value;
                    if (inputComponent instanceof iiitextfield) {
                        value = ((iiitextfield)inputComponent).getText();
                        if ( gn.getLeafString() == null ) {
                          if ( value != null && ((String)value).length() > 0 ) {
                            m_bDataChanged = true;
                            gn.setOldLeafString( "null" );
                          } else if ( gr.canModify(m_bIsAppend) == false ) {
                            // If the field can't be modified, set it to an empty value.
                            value = "";
                            m_bDataChanged = true;
                            gn.setOldLeafString( "null" );
                          }
                        } else if ( gn.getLeafString().equals((String)value) == false ) {
                          m_bDataChanged = true;
                          gn.setOldLeafString( gn.getLeafString() );
                        }
                        // pad the holdshelfmap value to five characters
                        if(m_dataModel.getDefxName().equalsIgnoreCase("holdshelfmap")) {
                            StringBuffer buf = new StringBuffer( (String)value );
                            while( buf.length() < 5 )  {
                                buf.append(" ");
                            }
                            gn.setLeafString( buf.toString() );
                        } else if (m_dataModel.getDefxName().equals("marclabels")) {
                          String newVal = ((String)value).replaceAll("< >", " ");
                          gn.setLeafString( newVal );
                        } else {
                          gn.setLeafString( (String)value );
                        }
                    } else if ((inputComponent instanceof amountfield) ||
                               (inputComponent instanceof SWTextAmountField3)) {
                        if (inputComponent instanceof SWTextAmountField3) {
                            SWTextAmountField3 field = (SWTextAmountField3)inputComponent;
                            value = (Object)field.getAmount();
                        } else {
                            value = (Object)((amountfield) inputComponent).getAmount();
                        }
                        if ( gn.getLeafString() == null ) {
                            if ( value != null ) {
                              m_bDataChanged = true;
                              gn.setOldLeafString( "0" );
                            } else if ( gr.canModify(m_bIsAppend) == false ) {
                              // If the field can't be modified, set it to zero.
                              value = new money( 0L );
                              m_bDataChanged = true;
                              gn.setOldLeafString( "0" );
                            }
                        } else if ( gn.getLeafString().equals(MoneyFormatter.getDefaultFormat().formatAsContent((money) value)) == false ) {

                          m_bDataChanged = true;
                          gn.setOldLeafString( gn.getLeafString() );
                        }

                        gn.setLeafString(MoneyFormatter.getDefaultFormat().formatAsContent((money) value));
                    } else  if (inputComponent instanceof ButtonGroup) {
                        Enumeration enumer = ((ButtonGroup)inputComponent).getElements();
                        JRadioButton yesButton = (JRadioButton)enumer.nextElement();
                        if ( yesButton.isSelected() ) {
                          if ( gn.getLeafString() == null ||
                               gn.getLeafString().equalsIgnoreCase( "N" ) ) {
                            m_bDataChanged = true;
                            gn.setOldLeafString( "n" );
                          }
                          gn.setLeafString( "y" );
                        } else {
                          if ( gn.getLeafString() == null ||
                               gn.getLeafString().equalsIgnoreCase( "Y" ) ) {
                            m_bDataChanged = true;
                            gn.setOldLeafString( "y" );
                          }
                          gn.setLeafString( "n" );
                        }
                    } else if (inputComponent instanceof JTextArea) {
                        value = ((JTextArea)inputComponent).getText();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof JTextField) {
                        value = ((JTextField)inputComponent).getText();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof LocationEditor) {
                        value = ((LocationEditor)inputComponent).getLocationCode();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof MaterialTypeIconPanel) {
                        saveStringValue(gn, gr, ((MaterialTypeIconPanel)inputComponent).getValue());
                    } else if (inputComponent instanceof ImageIcon) {
                        if(imageLabel != null ) {
                            if(imageLabel.getIcon() != null) {
                                ImageIcon icon = (ImageIcon)imageLabel.getIcon();
                                saveStringValue(gn, gr, icon.getDescription());
                            }
                            else {
                                saveStringValue(gn, gr, "");
                            }
                        }
                    } else if (inputComponent instanceof PortlocaSelector) {
                        value = ((PortlocaSelector)inputComponent).getPortlocaCode();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof TypedListEditor) {
                        value = ((TypedListEditor)inputComponent).getRangeString("limit");
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof PopField) {
                        value = ((PopField)inputComponent).getSelectedCode();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof SierraPopComboBox) {
                        value = ((SierraPopComboBox)inputComponent).getSelectedCode();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof datefield) {
                        value = ((datefield)inputComponent).getText();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof OldDateTimeField) {
                        value = ((OldDateTimeField)inputComponent).getTimestamp();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof DateTimeSpinner) {
                      value = ((DateTimeSpinner)inputComponent).getMilDenseTimestamp();
                      saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof HoldshelfmapSelector) {
                        value = ((HoldshelfmapSelector)inputComponent).getSelectedCode();
                        saveStringValue(gn, gr, (String) value);
                    } else if (inputComponent instanceof FixcodeSelector) {
                        value = ((FixcodeSelector)inputComponent).getSelectedCode();
                        saveStringValue(gn, gr, (String) value);
                    } else   if (inputComponent instanceof MaterialTypeSelector) {
                        value = ((MaterialTypeSelector)inputComponent).getSelectedCode();
                        saveStringValue(gn, gr, (String) value);
                    } else  if (inputComponent instanceof Hashtable) {
                      Hashtable ht = (Hashtable)inputComponent;
                      Object oldVal;
                      Object val;
                      String code = null;
                      String defaultText = null;
                      for ( int j = 0; j < m_languages.size(); j++ ) {
                        Language lang = (Language)m_languages.get(j);
                        code = lang.getCode();
                        oldVal = ht.get( code );
                        oldVal = ht.get( code );
                        if ( oldVal == null ) oldVal = "";
                        Key k = new Key( gn, code );
                        Object input = m_codeTable.get(k);
                        val = ((JTextComponent)input).getText();
                        // if a non english entry is left blank
                        // then take the english entry
                        if ( !code.equals("eng") && !code.equals("") && (val == null || ((String)val).trim().equals("")) ) {
                          val = defaultText;
                        }
                        if ( val.equals( oldVal ) == false ) {
                          m_bDataChanged = true;
                          ht.put( code, val );
                        }
                        if ( code.equals("eng") ) {
                          defaultText = (String)val;
                        }
                      }
                    } else if (inputComponent instanceof VendorSelector) {
                        value = ((VendorSelector)inputComponent).getValue();
                        if(gn.getLeafString() == null) {
                            if ( value != null ) {
                              m_bDataChanged = true;
                              gn.setOldLeafString( "null" );
                            }
                        } else if ( gn.getLeafString().equals(value) == false ) {
                          m_bDataChanged = true;
                          gn.setOldLeafString( gn.getLeafString() );
                        }
                        gn.setLeafString( (String)value );
                        ((VendorSelector)inputComponent).cleanUp();
                    }
                }
            } else {
                saveNonLeafField(gn);
            }
        }
    }

  /**
   * Saves the rows of a non-leaf node from its editor.
   *
   * @param gn
   */
  public void saveNonLeafField(genrecnode gn) {

    Vector grows = gn.getGenrecRows();
    String code = null;
    String newVal = null;
    String oldVal = null;
    genrecnode gn2 = null;

    Object inputComponent = getNodeTable().get( gn );
    if ( inputComponent instanceof JTextArea ) {
      JTextArea ta = (JTextArea)inputComponent;
      GenrecRuleDocument doc = (GenrecRuleDocument) ta.getDocument();
      int beg, end, len;

      for (int lineIdx = 0; lineIdx < doc.getMaxLines(); lineIdx++) {
        genrecrow grow;
        if (lineIdx >= grows.size()) {
          grow = ((genrecrow)grows.elementAt(0)).deepClone();
          m_dataModel.clearEntry( grow );
        } else {
          grow = (genrecrow)grows.elementAt(lineIdx);
        }
        gn2 = grow.getGenrecnode(0);
        try {
          beg = ta.getLineStartOffset( lineIdx );
          end = ta.getLineEndOffset( lineIdx );
          len = end - beg;
          String line = ta.getText( beg, len );
          int newline = line.indexOf('\n');
          if ( newline > -1 ) {
            line = line.substring( 0, newline );
          }

          if (len > 0) {
            if ( line.equals(gn2.getLeafString()) == false ) {
              m_bDataChanged = true;
              gn2.setLeafString( line );
            }
            if (lineIdx >= grows.size()) {
              grows.add( grow );
            }
          } else { // len = 0.
            if (lineIdx < grows.size() && gn2.getLeafString() != null) {
              m_bDataChanged = true;
              grows.remove(lineIdx);
            }
          }
        } catch (BadLocationException ex) {
          System.out.println("..... exception occurs....., ex: "+ex);

          if (lineIdx < grows.size() && gn2.getLeafString() != null) {
            m_bDataChanged = true;
            grows.remove(lineIdx);
          }
        }
      } // end for lineIdx
    } else if (inputComponent instanceof JTable) {
      JTable table = ((JTable)inputComponent);
      int colCount = table.getColumnCount();
      int rowCount = table.getRowCount();
      int cell = 0;
      newVal = null;  // holds current string to be saved
      oldVal = null; // holds current string to be replaced
      String engVal = "";
      Vector rules = gn.getGenrecRules();
      if (table.isEditing()) {
        TableCellEditor tce = table.getCellEditor();
          tce.stopCellEditing();
      }

      for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
        for (int colIdx = 0; colIdx < colCount; colIdx++) {
          genrecrow grow;
          if (cell >= grows.size()) {
            grow = ((genrecrow)grows.elementAt(0)).deepClone();
            m_dataModel.clearEntry( grow );
          } else {
            grow = (genrecrow)grows.elementAt(cell);
          }
          gn2 = grow.getGenrecnode(0);
          oldVal = gn2.getLeafString();
          genrecrule gr = (genrecrule)rules.elementAt(colIdx);

          if ( gr.shouldInternationalize() ) {
            StringBuffer sbuf = new StringBuffer();
            Language lang = null;
            for ( int i = 0; i < m_languages.size(); i++ ) {
              lang = (Language)m_languages.get( i );
              m_model.switchLanguage( lang.getCode() );
              String val = (String)table.getValueAt( rowIdx, colIdx );
              if ( !lang.getCode().equals("eng") ) {
                sbuf.append( CTRL_A );
                sbuf.append( lang.getCode() );
                sbuf.append( "=" );
                if ( val == null || val.length() == 0 ) {
                  val = engVal;
                }
                sbuf.append( val );
              } else {
                sbuf.insert( 0, val );
                engVal = val;
              }
            }
            newVal = sbuf.toString();
          } else {
            newVal = (String)table.getValueAt( rowIdx, colIdx );
          }

          if ( newVal == null || newVal.equals("     ") ) {
            newVal = "";
          }

          if ( oldVal == null || oldVal.equals(newVal) == false ) {
            m_bDataChanged = true;
            gn2.setLeafString( newVal );
            if (cell >= grows.size()) {
              grows.add( grow );
            }
          }
          cell++;
        } // end for colIdx
      } // end for rowIdx
      int c = cell;
      while (c < grows.size()) {
        grows.remove(c);
        m_bDataChanged = true;
      }
    } else if (inputComponent instanceof GenrecRuleDocument) {
      GenrecRuleDocument doc = (GenrecRuleDocument) inputComponent;
      ArrayList<String> textList = new ArrayList<String>();

      for ( int langIdx = 0; langIdx < getLanguages().size(); langIdx++ ) {
        boolean isFirstTime = true;
        boolean isEmptyText = true;
        boolean isFirstLineEmpty = false;
        Language lang = (Language)getLanguages().get( langIdx );
        code = lang.getCode();
        Key k = new Key( gn, code );
        Object input = getCodeTable().get(k);

        for (int lineIdx = 0; lineIdx < doc.getMaxLines(); lineIdx++) {
          genrecrow grow;
          if (lineIdx >= grows.size()) {
            grow = ((genrecrow)grows.elementAt(0)).deepClone();
            getDataModel().clearEntry( grow );
          } else {
            grow = (genrecrow)grows.elementAt(lineIdx);
          }
          gn2 = grow.getGenrecnode(0);
          Hashtable ht = gn2.getInternationalStringTable();
          oldVal = (String)ht.get( code );

          try {
            int beg = ((JTextArea)input).getLineStartOffset( lineIdx );
            int end = ((JTextArea)input).getLineEndOffset( lineIdx );
            int len = end - beg;
            String line = ((JTextArea)input).getText( beg, len );
            int newline = line.indexOf('\n');
            if ( newline != -1 ) {
              line = line.substring( 0, newline );
            }
            if ( len > 0 ) {
              if ( isFirstTime && line.equals("") ) {
                isFirstLineEmpty = true;
              }
              isEmptyText = false;
              if ( line.equals(oldVal) == false ) {
                m_bDataChanged = true;
                ht.put( code, line );
                if (lineIdx >= grows.size()) {
                  grows.add( grow );
                }
              }
              if ( code.equals("eng") ) {
                textList.add( line );
              }
            } else { // len = 0.
              if ( (isFirstTime == true || isFirstLineEmpty == true) &&
                   (code.equals("eng") == false || code.equals("") == false) ) {
                break;
              }
              if ( oldVal != null ) {
                m_bDataChanged = true;
                ht.remove( code );
              }
            }
            isFirstTime = false;
          } catch (BadLocationException ex) {
            if ( oldVal != null ) {
              m_bDataChanged = true;
              ht.remove( code );
            }
          }
          StringBuilder buf2 = new StringBuilder();
          if ( defxparser.doInternationalStrings(getLanguages(), buf2, ht) ) {
            gn2.setLeafString( buf2.toString() );
          }
        } // end of for lineIdx

        if ( isEmptyText == true && !code.equals("") ) {
          Iterator<String> iterator = textList.iterator();
          for (int lineIdx = 0; lineIdx < doc.getMaxLines(); lineIdx++) {
            genrecrow grow;
            if (lineIdx >= grows.size()) {
              grow = ((genrecrow)grows.elementAt(0)).deepClone();
              m_dataModel.clearEntry( grow );
            } else {
              grow = (genrecrow)grows.elementAt(lineIdx);
            }
            gn2 = grow.getGenrecnode(0);
            Hashtable ht = gn2.getInternationalStringTable();
            oldVal = (String)ht.get( code );
            if ( iterator.hasNext() ) {
              ht.put( code, iterator.next() );
              if (lineIdx >= grows.size()) {
                grows.add( grow );
              }
            } else {
              if ( oldVal != null ) {
                m_bDataChanged = true;
                ht.remove( code );
              }
            }
          }
        }
      } // end of for langIdx
    }
  }

    public boolean viewGenrec() {
        m_bViewOnly = true;
        editGenrec("View Only");
        return m_bDataChanged;
    }

    public void setUseTax( boolean useTax ) {
        m_bUseTax = useTax;
    }

    public void addPrintData(List prtData) {
        genrecnode gn = null;
        genrecrule gr = null;
        StringBuffer line = null;
        milprinter.addCenteredLine( m_title, prtData );
        milprinter.addCenteredLine( m_String.getString("Entry ") + (m_editRow + 1), prtData );
        milprinter.addCenteredLine( "\n", prtData );

        int cnt = m_dataModel.getRuleCount();
        for (int i = 0; i < cnt; i++) {
            gr = m_dataModel.getRule(i);
            line = new StringBuffer( m_String.getString(gr.getName()) );
            line.append(": ");
            gn = m_grow.getGenrecnode(i);
            if (gn.getLeaf())  {
                boolean skipAddPrtData = false;
                if ( gr.getEditorObject().equals( "PagingPriority" ) ) {
                    if (gr.display()) {
                        milprinter.addLeftJustifiedLine( " ", prtData );
                        milprinter.addLeftJustifiedLine( line.toString(), prtData );
                        PagingPriorityTable ppt = (PagingPriorityTable)m_nodeTable.get(gn);
                        ppt.GetPrintableStringData(prtData);
                    }
                    else {
                        continue;
                    }
                }
                else if ( gr.getName().equals( "Notice Type" ) ) {
                  milprinter.addLeftJustifiedLine(
                    gr.getName() + ": ", prtData );
                  parseAddMutiLangData(null, gn.getLeafString(), prtData);
                  milprinter.addLeftJustifiedLine( "\n", prtData );
                  skipAddPrtData = true;
                }
                else if ( gr.getName().equals( "Editable By" ) ) {
                    boolean bSecuredCircParams = EOFactory.getEOBoolean("own_circparams", false);
                    if ( bSecuredCircParams ) {
                        int nPortlocaID = 9999;
                        try {
                            nPortlocaID = Integer.parseInt(gn.getLeafString());
                        } catch (NumberFormatException e) {
                            nPortlocaID = 9999;
                        }

                        Hashtable ht = nPortlocaID == 9999 ? null : milstdprotocol.getUserPortloca(nPortlocaID);
                        if (ht == null) {
                            line.append("All");
                            line.append("\n");
                        } else {
                            String sDesc = (String)ht.get("desc");
                            line.append(sDesc);
                            line.append("\n");
                        }
                    } else {
                        skipAddPrtData = true;
                    }
                } else {
                    line.append(gn.getLeafString());
                    line.append("\n");
                }
                if (!skipAddPrtData) {
                  milprinter.addLeftJustifiedLine( line.toString(), prtData );
                }
            } else {
                milprinter.addLeftJustifiedLine( line.toString(), prtData );
                Vector grows   = gn.getGenrecRows();
                genrecrow grow = null;
                genrecnode gn2 = null;
                if ( gr.getDataType() == 77) {
                    Vector columns = gn.getGenrecRules();
                    int colNum = columns.size();
                    StringBuffer buf = null;
                    for (int j = 0; j < grows.size(); j++) {
                        grow = (genrecrow)grows.elementAt(j);
                        gn2 = grow.getGenrecnode(0);
                        if ( buf == null ) {
                            buf = new StringBuffer( gn2.getLeafString() != null ? gn2.getLeafString() : "" );
                        } else {
                            buf.append("     ");
                            buf.append( gn2.getLeafString() != null ? gn2.getLeafString() : "" );
                        }
                        if ( j % colNum == (colNum - 1) ) {
                            milprinter.addLeftJustifiedLine( buf.toString(), prtData );
                            buf = null;
                        }
                    }
                }
                else if ( gr.getName().equals( "Notice Text" ) ) {
                    parseAddMutiLangData(grows, null, prtData);
                }
                else  {
                    for (int j = 0; j < grows.size(); j++) {
                        grow = (genrecrow)grows.elementAt(j);
                        gn2 = grow.getGenrecnode(0);
                        milprinter.addLeftJustifiedLine( gn2.getLeafString(), prtData );
                    }
                }
            }
        }
    }

  /**
  * This is for printing. mutiple values are found in grows
    */
  private void parseAddMutiLangData(Vector grows, String gstr, List prtData) {
    ArrayList<String> langList = new ArrayList<String>();
    Hashtable<String, ArrayList<String>> circTexts = new Hashtable<String, ArrayList<String>>();

    if (gstr == null) {
      for (Object row: grows) {
        genrecnode node = ((genrecrow) row).getGenrecnode(0);
        gstr = node.getLeafString();
        if (gstr == null) gstr = "";
        String[] segs = gstr.split(CTRL_A);
        for (String seg : segs) {
          String[] elems = seg.split("=");
          String lang = "eng";
          if (elems.length > 1) {
            lang = elems[0];
            seg = elems[1];
          }

          // add the language to the list
          if (!langList.contains(lang)) {
            langList.add(lang);
          }

          // now add the text to its lang entry
          ArrayList<String> oneLang = null;
          if (circTexts.containsKey(lang) == false) {
            oneLang = new ArrayList<String>();
            circTexts.put(lang, oneLang);
          } else {
            oneLang = circTexts.get(lang);
          }
          oneLang.add(seg);
        }
      }
    } else {
      String[] segs = gstr.split(CTRL_A);
      for (String seg : segs) {
        String[] elems = seg.split("=");
        String lang = "eng";
        if (elems.length > 1) {
          lang = elems[0];
          seg = elems[1];
        }

        // add the language to the list
        if (!langList.contains(lang)) {
          langList.add(lang);
        }

        // now add the text to its lang entry
        ArrayList<String> oneLang = null;
        if (circTexts.containsKey(lang) == false) {
          oneLang = new ArrayList<String>();
          circTexts.put(lang, oneLang);
        } else {
          oneLang = circTexts.get(lang);
        }
        oneLang.add(seg);
      }
    }

    Iterator<String> iter = langList.iterator();
    while (iter.hasNext()) {
      String lang = iter.next();
      ArrayList<String> langTexts = circTexts.get(lang);
      milprinter.addLeftJustifiedLine("Language: " + lang, prtData);
      for (String langTextLine : langTexts) {
        milprinter.addLeftJustifiedLine(langTextLine, prtData);
      }
      if (iter.hasNext()) {
        milprinter.addLeftJustifiedLine("", prtData);
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    String action = e.getActionCommand();
    if ( source == m_AddRow ) {
      int lastRow = m_model.getRowCount();

      TableCellEditor tce = m_table.getCellEditor();
      if (m_table.isEditing()) {
          tce.stopCellEditing();
      }

      // replace the row that failed location validation
      if (m_bIsColagency && m_bPassedColagencyLocValidation == false) {
          m_model.removeRow( lastRow - 1 );
          m_model.fireTableRowsDeleted( lastRow - 1, lastRow - 1 );
          m_model.addRow(new Vector(m_model.getColumnCount()));
          m_model.fireTableRowsInserted( lastRow, lastRow );
          m_table.traverseTo(lastRow - 1, 0);
          m_bPassedColagencyLocValidation = true;
          return;
      }
      m_model.addRow(new Vector(m_model.getColumnCount()));
      m_model.fireTableRowsInserted( lastRow, lastRow );
      m_table.traverseTo(lastRow, 0);
    } else if ( source == m_DeleteRow ) {
      m_bDeletingRow = true;
      int[] rows = m_table.getSelectedRows();
      int nRows  = m_table.getSelectedRowCount();

    if (m_table.isEditing()) {
          m_table.getCellEditor().stopCellEditing();
    }

      if (nRows > 0) {
          for ( int i = nRows; i > 0; i-- ) {
              m_model.removeRow( rows[i-1] );
          }
        m_model.fireTableRowsDeleted( rows[0], rows[nRows-1] );
          if (rows[0] >= 1) {
            m_table.setRowSelectionInterval(rows[0]-1, rows[0]-1);
          }
      }
      if (m_table.getSelectedRow() == -1 && m_table.getRowCount() == 0) {
        m_model.addRow(new Vector());
        m_model.fireTableRowsInserted(0, 0);
      }
      m_bDeletingRow = false;
    } else if ( source == m_languageSelector ) {
      if (m_table != null) {
                TableCellEditor tce = m_table.getCellEditor();
                if (m_table.isEditing()) {
                    tce.stopCellEditing();
                }
            }

            String langCode = m_languageSelector.getCode();
            m_model.switchLanguage( langCode );
      } else if ( source == m_OK ) {
          if (m_table != null) {
              TableCellEditor tce = m_table.getCellEditor();
              if (m_table.isEditing()) {
                  tce.stopCellEditing();
              }

              if (m_bIsColagency && m_bPassedColagencyLocValidation == false) {
                  int lastRow = m_table.getRowCount();
                  m_model.removeRow( lastRow - 1 );
                  m_model.fireTableRowsDeleted( lastRow - 1, lastRow - 1 );
                  m_model.addRow(new Vector(m_model.getColumnCount()));
                  m_model.fireTableRowsInserted( lastRow, lastRow );
                  m_table.traverseTo(lastRow - 1, 0);
                  m_bPassedColagencyLocValidation = true;
                  return;
              }
          }
          if ( m_bFileIsEditable == false || m_grow.isEditable() == false ||
             validateFields() ) {
        saveFields();
        m_rowEditor.setVisible(false);
                m_rowEditor.dispose();
                m_rowEditor = null; // set to null for garbage collection
          }
    } else if ( source == m_Cancel ) {
            m_bDataChanged = false;
          m_rowEditor.setVisible(false);
             m_rowEditor.dispose();
             m_rowEditor = null; // set to null for garbage collection
             cleanUpEditingComponents();
    } else if ( source == m_Print ) {
            milprinter printer = milprinter.getStandardPrinter();
            printer.print(this, true);
    } else if(action.equals(ESCAPE_ACTION) && isVisible()) { // escape key listener
            m_rowEditor.setVisible(false);
            m_rowEditor.dispose();
            m_rowEditor = null; // set to null for garbage collection
            cleanUpEditingComponents();
    } else if(source instanceof MaterialTypeIconCustomizer) {
            MaterialTypeIconCustomizer customizer = (MaterialTypeIconCustomizer)source;
            if(customizer != null) {
              updateMaterialTypeValues(customizer);
            }
    } else if(source instanceof JRadioButton) {

    }
  }

  public void focusGained( FocusEvent e ) {
    JComponent jc = (JComponent)e.getSource();
    Point p = null;
    JScrollBar scrollbar = m_scrollpane.getVerticalScrollBar();
    Rectangle bounds = jc.getBounds();
    Rectangle r = jc.getVisibleRect();
    // keep the last table row visible
    if (m_table != null) {
      if (m_table.getSelectedRow() == m_table.getRowCount() - 1 ) {
            scrollbar = m_tablescrollpane.getVerticalScrollBar();
            scrollbar.setValue(scrollbar.getMaximum());
            return;
        }
      }

    try {
        p = jc.getLocationOnScreen();  // y location relative to the display
    } catch (IllegalComponentStateException illEx) {
        // ignored
        ;
    }

    if (p != null && r != null) {
        if (jc instanceof JTextArea) {
            if (r.height < bounds.height / 2  && m_previousY < p.y) {
                // Scrolling down
                scrollbar.setValue(scrollbar.getValue() + bounds.height);
            } else if (r.height < bounds.height  && m_previousY > p.y) {
                // Scrolling up
                if (p.y < 0) {
                    scrollbar.setValue(0);
                } else {
                    scrollbar.setValue(scrollbar.getValue() - bounds.height);
                }
            }
            m_previousY = p.y;
        } else {
        if (r.height < bounds.height / 2  && m_previousY < p.y) {
            // Scrolling down
            scrollbar.setValue(scrollbar.getValue() + scrollbar.getVisibleAmount());
        } else if (r.height < bounds.height  && m_previousY > p.y) {
            // Scrolling up
            if (p.y < 0) {
                    scrollbar.setValue(0);
            } else {
                    scrollbar.setValue(scrollbar.getValue() - scrollbar.getVisibleAmount());
                }
            }
          m_previousY = p.y;
      }
    }
}

    public void focusLost( FocusEvent e ) {
    }

    Hashtable getNodeTable() {
      return m_nodeTable;
    }

    List getLanguages() {
      return m_languages;
    }

    Hashtable getCodeTable() {
      return m_codeTable;
    }

    GenrecTableModel getDataModel() {
      return m_dataModel;
    }

    private abstract class Toggle implements ActionListener {
      protected List<ActionListener> al = new ArrayList<ActionListener>();
      protected boolean value;
      protected int index;

      public abstract void actionPerformed(ActionEvent e);
      public abstract void addActionListener(ActionListener l);
      public boolean getValue() { return value; }
      public void setValue(boolean b) { value = b; }
      public int getIndex() { return index; }
    }

    private class MultiEditorTableModel extends BasicTableModel {
        private Vector<Vector<Object>> im_rows   = new Vector();
        private Vector<genrecrow> im_data    = null;
        private Vector                im_columns = null;
        private Vector<String>          im_columnNames = null;
        private Vector<Boolean>         im_columnInternationalize = null;
        private String im_langCode = m_AppLang;
        private MultiEditorTableModel(String command,
                        genrecnode gn) {
            genrecrule gr_inner = null;
            genrecrow grow      = null;
            genrecnode gn_inner = null;
            im_columns   = gn.getGenrecRules();
            im_data      = gn.getGenrecRows();
            int colNum   = im_columns.size();
            im_columnNames = new Vector(colNum);
            im_columnInternationalize = new Vector(colNum);
            for (int i = 0; i < colNum; i++) {
              gr_inner = (genrecrule)im_columns.elementAt(i);
                im_columnNames.add(m_String.getString(gr_inner.getName()));
                im_columnInternationalize.add(
                                new Boolean(gr_inner.shouldInternationalize()));
            }
            Vector<Object> rowVector = new Vector(colNum);

            if (command.equals(APPEND_COMMAND) ||
                command.equals(INSERT_COMMAND)) {
              gn_inner = new genrecnode();
              gn_inner.setLeaf(true);
              genrecrow newRow = new genrecrow();
              newRow.setNewRow(true);
              im_data.clear();
              im_data.addElement(newRow);
              newRow.addGenrecnode(gn_inner);
            }

            for (int j = 0; j < im_data.size(); j++) {
                grow = im_data.elementAt(j);
              gn_inner = grow.getGenrecnode(0);
              if ( gn_inner.getLeafString() == null ) {
                  rowVector.addElement( "" );
              } else {
                rowVector.addElement( gn_inner.getLeafString() );
              }
              if ( j % colNum == colNum - 1 ) {
                  im_rows.addElement(rowVector);
                rowVector = new Vector(colNum);
              }
            }
          }

          public void switchLanguage( String langCode ) {
            im_langCode = langCode;
            fireTableDataChanged();
          }

        public String getColumnName(int col) {
          String name = im_columnNames.elementAt(col);
             return name;
          }

        public void setValueAtActualCell(Object value,
                    int    row,
                                   int    col) {
            Vector<Object> rowVector = null;
          Boolean intnl = im_columnInternationalize.elementAt(col);

            if (m_bIsColagency) {
                // No point in letting the user continue if they have entered
                // an invalid column location
                if (getValueAt(row, col) != null &&
                  getValueAt(row, col).equals(value)) {
                    return;
                }
                if (m_ColRec != null &&
                    !m_ColRec.validateColagencyLoc(m_dataModel,
                                                   new GenrecErrorHandler(),
                                                   (String) value, im_rows)) {
                  m_bPassedColagencyLocValidation = false;
                  return;
                } else {
                  m_bPassedColagencyLocValidation = true;
                }
            }

            rowVector = im_rows.elementAt(row);

            if (col < rowVector.size()) {
              if ( intnl ) {
                String s = (String)getValueAt( row, col );
                String entry = (String)rowVector.elementAt( col );
                StringBuffer sbuf = new StringBuffer( entry );
                int target = entry.indexOf( CTRL_A + im_langCode );
                if ( target >= 0 ) {
                  int endTarget = entry.indexOf( CTRL_A, target+1 );
                  if ( endTarget < 0 ) endTarget = entry.length();
                  if ( endTarget > target ) sbuf.delete( target, endTarget );
                }
                sbuf.append( CTRL_A + im_langCode + "=" + (String)value );
                rowVector.setElementAt( sbuf.toString(), col );
              } else {
                  rowVector.setElementAt(value, col);
              }
              } else {
              if ( intnl ) {
                StringBuffer sbuf = new StringBuffer();
                Language lang = null;
                for ( int i = 0; i < m_languages.size(); i++ ) {
                  lang = (Language)m_languages.get( i );
                  if ( value != null && ((String)value).length() > 0 ) {
                    if ( !lang.getCode().equals("eng") ) {
                      sbuf.append( CTRL_A );
                      sbuf.append( lang.getCode() );
                      sbuf.append( "=" );
                      if ( lang.getCode().equals(im_langCode) ) {
                        sbuf.append( value );
                      }
                    } else {
                      sbuf.insert( 0, value );
                    }
                  }
                }
                rowVector.addElement( sbuf.toString() );
              } else {
                rowVector.addElement(value);
              }
        im_rows.setElementAt(rowVector, row);
            }
        }
          public Object getActualValueAt(int row, int col) {
            if (row >= im_rows.size()) return null;

            Vector rowVector = (Vector)im_rows.elementAt(row);
            if (col >= rowVector.size()) return null;

            String entry = (String)rowVector.elementAt(col);

            if (entry == null) return null;

            if (entry.length() <= 0 || im_columnInternationalize.elementAt(col).booleanValue() == false) return entry;

            int begin = 0;

            if (im_langCode.equals("eng")) {
                if ((begin = entry.indexOf(CTRL_A + im_langCode)) < 0) {
                  begin = 0;
                } else {
                    begin += 5;
                }
            } else {
                begin = entry.indexOf( CTRL_A + im_langCode );
                if ( begin < 0 ) {
                    if ( (begin = entry.indexOf(CTRL_A + "eng")) < 0 ) {
                        begin = 0;
                    } else {
                        begin += 5;
                    }
                } else {
                    begin += 5;
                }
            }
            int end = entry.indexOf( CTRL_A, begin );
            if ( end < 0 ) end = entry.length();

            return begin >= end ? "" : entry.substring( begin, end );
          }
        public int getActualRowCount() {
            return im_rows.size();
        }
        public int getColumnCount() {
                return im_columnNames.size();
        }

        public void removeRow( int row ) {
           im_rows.removeElementAt( row );
        }

        public void addRow( Vector<Object> newRow ) {
           im_rows.addElement( newRow );
        }

        public boolean isCellEditable(int row, int col) {
          return true;
        }
    } // end MultiEditorTableModel

    private class MultiEditorTable extends editable {
        private MultiEditorTable(MultiEditorTableModel model) {
          super(model);
          setRowHeight( 25 );
        }

      public TableCellEditor getCellEditor() {
        int editingColumn = getEditingColumn();
        int editingRow = getEditingRow();
        if (editingColumn >= 0 && editingRow >= 0) {
          return getCellEditor( editingRow, editingColumn );
        } else {
          return null;
        }
      }
      public TableCellEditor getCellEditor(int row, int col) {
          CustomCellEditor cce =
              (CustomCellEditor)m_editorHash.get(new Integer(col));
        return cce;
      }
    } // end MultiEditorTable



    private class CustomCellEditor extends abstractcelleditor {
        JComponent im_component = null;
        private CustomCellEditor( JComponent comp ) {
          im_component = comp;
          im_component.addKeyListener(this);
        }

      public Component getEditorType() {
        return im_component;
      }

        public Component getTableCellEditorComponent(JTable table,
                          Object value, boolean isSelected,
                          int row, int column) {
          if (im_component instanceof wholenumberfield) {
                Integer i = null;
            if (value instanceof String) {
                        i = new Integer((String)value);
            } else {
                        i = (Integer)value;
            }
            ((wholenumberfield)im_component).setValue( i );
          } else if (im_component instanceof amountfield) {
            ((amountfield)im_component).setAmount((money)value);
             }
          else if (im_component instanceof LocationEditor) {
            if (value == null) {
              ((JComboBox)((LocationEditor)im_component).getEditor()).setSelectedIndex(-1);
            }
            else {
              ((LocationEditor)im_component).setLocationCode((String)value);
            }

             }
          else if (im_component instanceof PortlocaSelector) {
            ((PortlocaSelector)im_component).setPortlocaCode((String)value);
             }
          else if (im_component instanceof PopComboBox) {
            ((PopComboBox)im_component).setSelectedItem(value);
             }
        else if ( im_component instanceof JScrollPane ) {
          Component[] compArray = im_component.getComponents();
          JTextArea ta = (JTextArea)compArray[0];
          ta.setText( value == null ? "" : (String)value );
          ta.requestFocus();
          return ta;
          }
          else if(im_component instanceof HoldshelfmapSelector) {
            ((HoldshelfmapSelector)im_component).setSelectedItem((String)value);
          }
          else if(im_component instanceof FixcodeSelector) {
            ((FixcodeSelector)im_component).setSelectedItem((String)value);
          }
          else if(im_component instanceof MaterialTypeSelector) {
            ((MaterialTypeSelector)im_component).setSelectedItem((String)value);
          }
          else if (im_component instanceof SIP2MediaTypeSelector) {
        if (value == null) {
          ((SIP2MediaTypeSelector) im_component).setSelectedIndex(0);
        }
        else {
          ((SIP2MediaTypeSelector) im_component).setSelectedItem((String)value);
        }
      }
          else {
            ((iiitextfield)im_component).setText((String)value);
             }
            im_component.requestFocus();
            return im_component;
        }
        public Object getCellEditorValue() {
          if (im_component instanceof wholenumberfield) {
                Integer i = new Integer( ((wholenumberfield)im_component).getValue() );
                return i;
            }
          if (im_component instanceof amountfield) {
                return ((amountfield)im_component).getAmount();
           }
        if (im_component instanceof LocationEditor) {
                return ((LocationEditor)im_component).getLocationCode();
        }
          if (im_component instanceof PortlocaSelector) {
                return ((PortlocaSelector)im_component).getPortlocaCode();
        }
          if (im_component instanceof PopComboBox) {
                return ((PopComboBox)im_component).getSelectedItem();
        }
          if ( im_component instanceof JScrollPane ) {
                Component[] compArray = im_component.getComponents();
                JTextArea ta = (JTextArea)compArray[0];
            return ta.getText();
        }
          if(im_component instanceof HoldshelfmapSelector) {
                return ((HoldshelfmapSelector)im_component).getSelectedItem();
        }
          if(im_component instanceof FixcodeSelector) {
              return ((FixcodeSelector)im_component).getSelectedItem();
        }
          if(im_component instanceof MaterialTypeSelector) {
                return ((MaterialTypeSelector)im_component).getSelectedItem();
          }
          if (im_component instanceof SIP2MediaTypeSelector) {
            return ((SIP2MediaTypeSelector) im_component).getSelectedItem();
          }

        return ((iiitextfield)im_component).getText();
        }
    } // end CustomCellEditor


    // used as key in the m_codeTable, uses the genrecnode
    // object and language code in identifiying a unique
    // text editor object for an international string
    static class Key {

     private genrecnode m_node;
     private String     m_code;


     public Key( genrecnode node, String code ) {
       m_node = node;
       m_code = code;
     }

     public genrecnode getNode() {
             return m_node;
     }

     public String getCode() {
             return m_code;
     }

     public boolean equals(Object obj) {
       if ( ((Key)obj).getNode() == m_node &&
            ((Key)obj).getCode().equals(m_code) ) {
         return true;
       } else return false;
     }

     public int hashCode() {
             return m_node.hashCode();
     }
   }


   /**
    * the reason this class exists is so that it can
    * save a label to be used in an error message.
    */
   private class NonBlankTextField extends iiitextfield {

     private String im_Label = null;

     public NonBlankTextField( Document aDocument, String aString,
                     String label, int nColumns ) {
             super( aDocument, aString, nColumns );
           im_Label = label;
        }

        public String getFieldLabel() {
          return im_Label;
        }
   }


   /**
    * the reason this class exists is so that it can
    * save a label to be used in an error message.
    */
   private class NonBlankTextArea extends filtertextarea {

     private String im_Label = null;

     public NonBlankTextArea( int len, String value,
                 String label ) {
       super(len);
       im_Label = label;
       setText( value );
       setExcludeKeys( "\n" );
        }

        public String getFieldLabel() {
          return im_Label;
        }
   }


    // Document that limits its text to a number of lines and a
    // byte width per line, following a genrec rule
    static class GenrecRuleDocument extends PlainDocument {
        int m_maxLines = 0;
        int m_maxWidth = 0;
        int m_currentRawLength = 0;
        Vector<Integer> m_currentRawLengths;
        genrecrule m_rule = null;
        JScrollBar im_scrollBar = null;
        public GenrecRuleDocument( int maxLines, int maxWidth, genrecrule gr ) {
          m_maxLines = maxLines;
          m_maxWidth = maxWidth;
          m_rule     = gr;
          m_currentRawLengths  = new Vector( m_maxLines );
        }

        public int getMaxLines() {
            return m_maxLines;
        }

        public int getMaxWidth() {
                return m_maxWidth;
        }

        public genrecrule getGenrecrule() {
                return m_rule;
        }

        public GenrecRuleDocument duplicate() {
                return new GenrecRuleDocument( m_maxLines, m_maxWidth, m_rule );
        }

        public void setHorizontalScrollBar( JScrollBar sbar ) {
                im_scrollBar = sbar;
        }

        public void insertString( int offset, String str, AttributeSet attrs ) throws BadLocationException {
            if ( m_maxLines == 1 ) {
              if (m_currentRawLength < m_maxWidth) {
                if ( AppContext.isWebSkin() && str.length() > m_maxWidth ) {
                  str = str.substring( 0, m_maxWidth );
                }
                for (int i = str.length() - 1; i >= 0; i--) {
                  int charLength;
                  if (Character.UnicodeBlock.of(str.charAt(i)) != Character.UnicodeBlock.BASIC_LATIN) {
                    charLength = CharacterMapModel.getDiacUTF8TranslatedLength(new Character(str.charAt(i)));
                  } else {
                    // it's a single-byte character
                    charLength = 1;
                  }
                  if((m_currentRawLength + charLength) > m_maxWidth){
                      return;
                  }
                  char buf[] = {str.charAt(i)};
                  super.insertString(offset, new String(buf), attrs);
                  m_currentRawLength = m_currentRawLength + charLength;
                }
              }
        } else {
                Element elem = getDefaultRootElement();
                Document doc = elem.getDocument();
                int lineIndex = elem.getElementIndex( offset );
                int indexVal = 0;

                if ( lineIndex > m_maxLines ) {
                  return;
                }
                for (int i = 0; i < str.length(); i++) {
                    int charLength;
                    if (Character.UnicodeBlock.of(str.charAt(i)) != Character.UnicodeBlock.BASIC_LATIN) {
                      charLength = CharacterMapModel.getDiacUTF8TranslatedLength(new Character(str.charAt(i)));
                    } else {
                      // it's a single-byte character
                      charLength = 1;
                    }
                    if (lineIndex < m_currentRawLengths.size()) {
                      indexVal = m_currentRawLengths.get(lineIndex).intValue();
                    } else {
                      indexVal = 0;
                    }
                    indexVal = indexVal + charLength;
                    char buf[] = {str.charAt(i)};
                    if (indexVal >= m_maxWidth) {
                      // need to move to the next line
                      if((lineIndex == m_maxLines) || (m_currentRawLengths.size() == m_maxLines)){
                        return;
                      }
                      lineIndex++;
                      try {
                        m_currentRawLengths.insertElementAt(new Integer(charLength), lineIndex);
                      } catch (ArrayIndexOutOfBoundsException e) {
                        m_currentRawLengths.add(new Integer(charLength));
                      }
                      m_currentRawLengths.set(lineIndex - 1,
                                    new Integer(indexVal));
                      if ( buf[0] != '\n') {
                        super.insertString(offset++, "\n", attrs);
                        super.insertString(offset++, new String(buf), attrs);
                      } else {
                              super.insertString(offset++, new String(buf), attrs);
                      }
                      if ( im_scrollBar != null ) {
                        im_scrollBar.setValue( 0 ); // reset to the beginning
                      }
                    } else {
                      if ( buf[0] == '\n') {
                        if((lineIndex == m_maxLines) || (m_currentRawLengths.size() == m_maxLines)){
                                  return; // no room for another line
                        }
                        // store the line length where the newline was
                        // inserted and then increment lineIndex
                        lineIndex++;
                        try {
                          m_currentRawLengths.insertElementAt(new Integer(0), lineIndex);
                        } catch (ArrayIndexOutOfBoundsException e) {
                                m_currentRawLengths.add(new Integer(0));
                        }
                        m_currentRawLengths.set(lineIndex - 1,
                                            new Integer(indexVal));

                      } else {
                          if (lineIndex < m_currentRawLengths.size()) {
                            m_currentRawLengths.set(lineIndex,
                                              new Integer(indexVal));
                          } else {
                            m_currentRawLengths.add(new Integer(indexVal));
                          }
                      }
                      super.insertString(offset++, new String(buf), attrs);
                    }
                }
          }
    } // end insertString

      /**
       * Need to keep track of the length of the text in
       * each line so that you can do some "in place" formatting
       * of the text.
       */
    public void remove(int offset, int length) {
      int charLength = 0;
      Element defElem = getDefaultRootElement();
      Document doc = defElem.getDocument();
      int originalDocLength = doc.getLength();
      int lineIndex = defElem.getElementIndex( offset );
      int indexVal = 0;
      int indexUpToNewline = 0;
      boolean skipLineSet = false;
      String textToRemove;
      try {
        textToRemove = doc.getText(offset, length);
      } catch (BadLocationException e) {
        try {
          super.remove(offset, length);
        } catch (BadLocationException ex) {
          System.err.println("GenrecRuleDocument.remove(1) " + ex.getMessage());
        }
        return;
      }

      for (int i = 0; i < textToRemove.length(); i++) {
        if (Character.UnicodeBlock.of(textToRemove.charAt(i)) != Character.UnicodeBlock.BASIC_LATIN) {
          charLength = CharacterMapModel.getDiacUTF8TranslatedLength(new Character(textToRemove.charAt(i)));
        } else {
          charLength = 1;
        }
        if (m_maxLines == 1) {
          try {
            super.remove(offset, 1);
            m_currentRawLength = m_currentRawLength - charLength;
          } catch (BadLocationException e) {
            System.err.println("GenrecRuleDocument.remove(2) " + e.getMessage());
          }
        } else {

          indexVal = m_currentRawLengths.get(lineIndex).intValue();
          if (textToRemove.charAt(i) == '\n') {
            int remainderLength = getLengthOfLineRemainder(offset + length - indexUpToNewline, originalDocLength, doc);
            if (length > 1) {
              if ((remainderLength + indexVal) > m_maxWidth) {
                // we added too much, don't allow this remove
                return;
              }

              if (!skipLineSet) {
                m_currentRawLengths.set(lineIndex, new Integer(remainderLength + indexVal));
              }
              if (m_currentRawLengths.get(lineIndex + 1) != null) {
                m_currentRawLengths.remove(lineIndex + 1);
              }
              skipLineSet = true;
            } else {
              try {
                int end = doc.getEndPosition().getOffset();
                int newline = doc.getText(offset + 1, (end - offset) - 1).indexOf('\n');
                if (doc.getText(offset + 1, (end - offset) - 1).indexOf('\n') < 0) {
                  indexVal = indexVal - 1;
                } else if (offset + 2 == end) {
                  indexVal = indexVal - 1;
                }
              } catch (BadLocationException e) {
                System.err.println("GenrecRuleDocument.remove(3) " + e.getMessage());
              }

              if ((remainderLength + indexVal) > (m_maxWidth + 1)) {
                // we added too much, don't allow this remove
                return;
              }
              m_currentRawLengths.set(lineIndex, new Integer(remainderLength + indexVal));
              if (m_currentRawLengths.get(lineIndex + 1) != null) {
                  m_currentRawLengths.remove(lineIndex + 1);
              }
            }
          } else { // not replacing or removing a newline from the text
            if (!skipLineSet) {
              indexVal = indexVal - charLength;
              m_currentRawLengths.set(lineIndex, new Integer(indexVal));
            }
            indexUpToNewline++;
          }

          try {
             super.remove(offset, 1);
          } catch (BadLocationException e) {
            System.err.println("GenrecRuleDocument.remove(4) " + e.getMessage());
          }
        } // end else - operation on string of lines
      } // end for
    } // end remove

    /**
     * Preprocess the incoming string.
     * <ul>
     * <li>Convert dollar signs to newline characters.</li>
     * <li>Move to uppercase if necessary.</li>
     * <li>Move to lowercase if necessary.</li>
     * </ul>
     */
    protected String preProcessString(String str) {
      if( m_rule.shouldConvertDollarSign() == true) {
        // Dollar signs mark line breaks.
        str = str.replace('$', '\n');
        // Reset the max lines to the rule's max number of lines.
        m_maxLines = m_rule.getMaxNumOfNewlines();
      }

      if (m_rule.getForceCase() == 'U' ||
              m_rule.getForceCase() == 'C') {
        str = str.toUpperCase();
      } else if (m_rule.getForceCase() == 'L' ||
              m_rule.getForceCase() == 'D') {
        str = str.toLowerCase();
      }
      return str;
    }

    protected String removeInvalidCharacters(String str) {
        return m_rule.removeInvalidCharacters(str);
    }

    // Assume the caret index is in the beginning of a line, count the
    // length of that line
    private int getLengthOfLineRemainder(int index, int endIndex, Document doc) {
      int counter = 0;
      int charLength = 0;
      if (endIndex > doc.getLength()) return 0;
      for (int i = index; i < endIndex; i++) {
        try {
          char checkChar = doc.getText(i, 1).charAt(0);
          if (Character.UnicodeBlock.of(checkChar) != Character.UnicodeBlock.BASIC_LATIN) {
            charLength = CharacterMapModel.getDiacUTF8Length(new Character(checkChar));
          } else {
            charLength = 1;
          }
          if (checkChar == '\n') {
            return counter;
          }
          counter = counter + charLength;
        } catch (BadLocationException e) {
          System.err.println("GenrecRuleDocument.getLengthOfLineRemainder()" + e.getMessage());
        }
      }

      return counter;
    }
  } // end GenrecRuleDocument

  private class DefaultGenrecRuleDocument extends GenrecRuleDocument {

    private DefaultGenrecRuleDocument( int maxLines, int maxWidth, genrecrule gr ) {
        super( maxLines, maxWidth, gr );
    }

    public GenrecRuleDocument duplicate() {
      return new DefaultGenrecRuleDocument( m_maxLines, m_maxWidth, m_rule );
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      str = preProcessString(str);
      if (AppContext.isWebSkin()) {
          str = removeInvalidCharacters(str);
      }
      if ( AppContext.isWebSkin() &&
         m_maxLines == 1 &&
         m_maxWidth == 1 &&
         str.length() > 1 ) {
        str = str.substring( 0, 1 );
      }

      if ( m_rule.checkValidity( str ) == false ) return;

      super.insertString(offs, str, a);
    }
  } // end DefaultGenrecRuleDocument


  private class RegExDocument extends GenrecRuleDocument {

    private RegExDocument( int maxLines, int maxWidth, genrecrule gr ) {
      super( maxLines, maxWidth, gr );
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      str = preProcessString(str);

      Element elem = getParagraphElement( offs );
      String sText = getText( elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset() - 1 );
      String sNew;
      if ( sText.length() < 1 ) {
        sNew = str;
      } else {
        int nIndex = offs - elem.getStartOffset(); // index within paragraph
        sNew = sText.substring( 0, nIndex ) + str + sText.substring( nIndex );
      }

      if ( m_rule.ValidateRegEx( sNew ) == false ) return;

      super.insertString(offs, str, a);
    }

    public GenrecRuleDocument duplicate() {
      return new RegExDocument( m_maxLines, m_maxWidth, m_rule );
    }
  } // end RegExDocument


  private class UseTaxDocument extends GenrecRuleDocument {

    private UseTaxDocument( int maxLines, int maxWidth, genrecrule gr ) {
      super( maxLines, maxWidth, gr );
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      str = preProcessString(str);

      Element elem = getParagraphElement( offs );
      String sText = getText( elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset() );
      int nIndex = offs - elem.getStartOffset(); // index within paragraph
      String sNew = sText.substring( 0, nIndex ) + str + sText.substring( nIndex );

      if ( sNew.matches("-?\\d{0,3}(\\.\\d{0,2})?\\n*") ) {
        super.insertString(offs, str, a);
      }
      else if (AppContext.isWebSkin()) {
          String ourRegex = "(-?\\d{0,3}(\\.\\d{0,2})?\\n+){1," + getMaxLines() + "}";
          if (sNew.matches(ourRegex)) {
              super.insertString(offs, str, a);
          }
          else if (str.length() > 1) { // may be multi-chars, incl. newline
              if (str.indexOf('\n') < 0) {
                  // insert a long multi-char string one character at a time
                  Element p = getParagraphElement(offs);
                  int endOffset = p.getEndOffset();
                  int len = str.length();
                  for(int i = 0; i < len; i++) {
                      insertString(offs, str.substring(i,i+1), a);
                      int newEndOffset = p.getEndOffset();
                      if (newEndOffset > endOffset) {
                          endOffset = newEndOffset;
                          offs++;
                      }
                  }
              }
              else { // has newlines, sanitize for valid input
                  int maxLines = getMaxLines();
                  String[] lines = str.split("\n", -1);
                  int numLines = Math.min(lines.length, maxLines);
                  for (int i = 0; i < numLines; i++) {
                      String line = lines[i].replaceAll("[^\\d.]", ""); // only digits, decimal point
                      insertString(offs, "\n", a);
                      insertString(offs, line, a);
                      Element p = getParagraphElement(offs);
                      offs = p.getEndOffset();
                  }
              }
          }
      }
    }

    public GenrecRuleDocument duplicate() {
      return new UseTaxDocument( m_maxLines, m_maxWidth, m_rule );
    }
  } // end UseTaxDocument


  private class NumberDocument extends GenrecRuleDocument {

    private NumberDocument( int maxLines, int maxWidth, genrecrule gr ) {
      super( maxLines, maxWidth, gr );
      m_maxWidth = maxWidth;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;

      str = preProcessString(str);

      StringBuffer wholeEntry = new StringBuffer( getText(0, offs) );
      wholeEntry.append( str );
      if (wholeEntry.length() > m_maxWidth) return;
      if (wholeEntry.length() == 1 && wholeEntry.charAt(0) == '-') {
        if (m_rule.negativeAllowed())
          super.insertString(offs, str, a);
        return;
      } else {
          try {
              if (m_rule.checkValidity(Integer.parseInt(wholeEntry.toString())) == false) {
                  return;
              }
          } catch (NumberFormatException e) {
              return;
          }
      }

      super.insertString(offs, str, a);
    }

    public GenrecRuleDocument duplicate() {
      return new NumberDocument( m_maxLines, m_maxWidth, m_rule );
    }
  } // end NumberDocument

  private class SWNumberDocument extends GenrecRuleDocument {

      private SWNumberDocument( int maxLines, int maxWidth, genrecrule gr ) {
        super( maxLines, maxWidth, gr );
        m_maxWidth = maxWidth;
      }

      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) return;

        str = preProcessString(str);

        StringBuffer wholeEntry = new StringBuffer( getText(0, offs) );
        wholeEntry.append( str );
        if (wholeEntry.length() == 1 && wholeEntry.charAt(0) == '-') {
          if (m_rule.negativeAllowed())
        super.insertString(offs, str, a);
               return;
       }
        if(m_rule.hasValidity()) {
           try {
                 str = Integer.toString( m_rule.checkValiditySW( Integer.parseInt(wholeEntry.toString().replaceAll("[^-?\\d+]", ""))));
            }
            catch(NumberFormatException e) {
                return;
            }
        }

        super.insertString(offs, str, a);
      }

      public GenrecRuleDocument duplicate() {
        return new SWNumberDocument( m_maxLines, m_maxWidth, m_rule );
      }
    } // end SWNumberDocument

  /**
   * The purpose of this class is to handle errors thrown from the
   * colagency code.  This handler was written so that ColagencyRecord
   * doesn't have to know about warning messages.  It is just responsible
   * for validating data.
   */
  private class GenrecErrorHandler implements ColagencyRecord.ColagencyRecordErrorHandler,
        EligibilityRecord.EligibilityRecordErrorHandler {
    public GenrecErrorHandler() {}

    public void displayError ( String message ) {
      milmsgbox errorbox = new milmsgbox( "Error", milmsgbox.WARNING_DIALOG );
      errorbox.addMessage( m_String.getString(message) );
      errorbox.showDialog(genreceditrowpanel.this);
    }
  }


/**
 * Table model showing the pickup priority of the other entries.
 */
private class PagingPriorityTableModel extends BasicTableModel {
  private Vector im_rows   = new Vector();
  private Vector<String> im_columnNames = new Vector<String>();

  private PagingPriorityTableModel() {
    im_columnNames.add(m_dataModel.getColumnName(1));
      im_columnNames.add(m_dataModel.getColumnName(3));
      im_columnNames.add("primary sequence");

      int numToks = -1;
      StringTokenizer priorities = null;
      genrecnode gn = m_grow.getGenrecnode(2);
      String str = gn.getLeafString();
      if (str != null) {
          priorities = new StringTokenizer(str, ",");
          numToks = priorities.countTokens();
      }
      boolean badStr = (numToks != m_dataModel.getRowCount());
      String pickupPriorityStr =
          (GenrecTableModel.m_nMaxHoldshelfmap < 1000 ? "999" : "9999");
      for (int j = 0; j < m_dataModel.getActualRowCount(); j++) {
          if (j == m_editRow && !m_bIsAppend) {
            if (!badStr) {
              priorities.nextToken();
            }
        } else {
                Vector<String> rowVector = new Vector(3);
            String ss = (String) m_dataModel.getActualValueAt(j, 1);
              rowVector.addElement(ss);
            if (badStr) {
                    rowVector.addElement(pickupPriorityStr);
            } else {
                    rowVector.addElement(priorities.nextToken().trim());
          }
            rowVector.addElement("" + j);  // useful for PriorityRowComparator
            im_rows.addElement(rowVector);
        }
      }
    }

    public String getColumnName(int col) {
      return im_columnNames.elementAt(col);
    }

        public void setValueAtActualCell(Object value, int row, int col) {
        ((Vector)im_rows.elementAt(row)).setElementAt(value.toString(), col);
    }

    public Object getActualValueAt(int row, int col) {
        if (row >= im_rows.size()) return null;

        Vector rowVector = (Vector)im_rows.elementAt(row);
        if (col >= rowVector.size()) return null;

        return (String) rowVector.elementAt(col);
    }

    public int getActualRowCount() {
        return im_rows.size();
    }

    public int getColumnCount() {
           return 3;
       }

        public boolean isCellEditable(int row, int col) {
          return (col == 1) ? true : false;
        }

      protected boolean sortModel(int column, boolean ascending) {
      Collections.sort (im_rows, new PriorityRowComparator(column, ascending));
      return true;
    }

    public boolean isColumnHidden(int modelIndex) {
        return (modelIndex > 1);
    }
    /**
     * releases the row data
     */
    public void clearData() {
        im_rows.clear();
        im_rows = null;
    }
}

class PriorityRowComparator implements Comparator {
  public int sortColumn;
  public boolean ascending = true;

  public PriorityRowComparator(int col, boolean b) {
    sortColumn = col;
    ascending = b;
  }

  public int compare(Object o1, Object o2) {
    Vector v1 = (Vector) o1;
    Vector v2 = (Vector) o2;

    String s1 = (String)v1.elementAt(sortColumn);
    String s2 = (String)v2.elementAt(sortColumn);

    int ret;
    if (sortColumn == 0) {
      ret = s1.compareTo(s2);
    } else {
      Integer i = new Integer(s1);
      Integer j = new Integer(s2);
      ret = i.compareTo(j);
    }
    return (ascending ? ret : -ret);
  }
}


private class BackgroundCellRenderer extends SierraDefaultTableCellRenderer{
    public Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column) {
        Component c = super.getTableCellRendererComponent( table, value,
                         isSelected, hasFocus, row, column);
        c.setBackground(table.getParent().getBackground());
        return c;
    }
}


private class PagingPriorityTable extends editable {
    CustomCellEditor cce;

    private PagingPriorityTable() {
      super(new PagingPriorityTableModel());
        int fieldSize = (GenrecTableModel.m_nMaxHoldshelfmap < 1000 ? 999 : 9999);
        wholenumberfield wnf = new wholenumberfield(fieldSize, fieldSize > 999 ? 4 : 3);
        wnf.setMaxValue(fieldSize);
        wnf.setHasMaxValue(true);
        cce = new CustomCellEditor(wnf);

      getTableHeader().addMouseListener(
          new MouseAdapter() {
              public void mousePressed(MouseEvent e) {
                    PagingPriorityTable.this.requestFocus();
                }
            }
          );
      }

    public TableCellEditor getCellEditor() {
      int editingColumn = getEditingColumn();
      int editingRow = getEditingRow();
      if (editingColumn >= 0 && editingRow >= 0) {
        return getCellEditor( editingRow, editingColumn );
      } else {
        return null;
      }
    }

    public TableCellEditor getCellEditor(int row, int col) {
      return cce;
    }

  /**
   * override createDefaultRenderers() in JTable
   * create a new table cell renderer and append it to
   * the default table cell renderers
   * called from the constuctor.
   */
    public void createDefaultRenderers() {
        super.createDefaultRenderers();

      getColumnModel().getColumn(0).setCellRenderer(new BackgroundCellRenderer());
    }
    public String GetStringData() {
        PagingPriorityTableModel pptm = (PagingPriorityTableModel )getModel();
        pptm.sortModel(2, true);

        int erow = m_editRow;
        int numRows = m_dataModel.getActualRowCount();
        if (m_bIsAppend) ++numRows;
        if (m_bIsAppend && !m_bIsInsert) erow = numRows - 1;

        // store the value that is still being edited
        if (getCellEditor() != null) {
            String s = getCellEditor().getCellEditorValue().toString();
            pptm.setValueAt(s, this.getEditingRow(), this.getEditingColumn());
        }

        String pickupPriorityStr =
            (GenrecTableModel.m_nMaxHoldshelfmap < 1000 ? "999" : "9999");

      StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numRows; ++i) {
            if (i != 0) sb.append(",");
            if (i < erow) {
              sb.append(pptm.getActualValueAt(i, 1));
          }  else if (i == erow) {
              sb.append(pickupPriorityStr);
          } else {
              sb.append(pptm.getActualValueAt(i - 1, 1));
          }
      }
      return sb.toString();
    }

  public void GetPrintableStringData(List prtData) {
        PagingPriorityTableModel pptm = (PagingPriorityTableModel )getModel();
        pptm.sortModel(2, true);

        int erow = m_editRow;
        int numRows = m_dataModel.getActualRowCount();
        if (m_bIsAppend) ++numRows;
        if (m_bIsAppend && !m_bIsInsert) erow = numRows - 1;

        if (getCellEditor() != null) {
            String s = getCellEditor().getCellEditorValue().toString();
            pptm.setValueAtActualCell(s, this.getEditingRow(), this.getEditingColumn());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numRows; ++i) {
          sb.setLength(0);
          if (i < erow) {
              sb.append("").append(pptm.getActualValueAt(i, 0)).append(" ").append(pptm.getActualValueAt(i, 1));
          } else if (i > erow) {
              sb.append("").append(pptm.getActualValueAt(i - 1, 0)).append(" ").append(pptm.getActualValueAt(i - 1, 1));
          }
            if (i != erow) milprinter.addLeftJustifiedLine(sb.toString(), prtData);
        }
    }

    public void clearData() {
        ((PagingPriorityTableModel)getModel()).clearData();

        if (cce.im_component instanceof LocationEditor) {
            LocationEditor le = (LocationEditor)cce.im_component;
            if (le.getEditor() instanceof PopComboBox) {
                PopComboBox pcb = (PopComboBox)le.getEditor();
                PopModel pm = pcb.getPopModel();
                pm.removeAll();
            }
        }
    }
}


  /**
 * @return the rowEditor
 */
public iiidialog getRowEditor() {
    return m_rowEditor;
}
}
