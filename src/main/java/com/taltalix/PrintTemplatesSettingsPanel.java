/*
 * Builds the print-template settings page: an output-type selector, a Use Print Templates
 * checkbox, a Preferred and an Other list of template families, a select-template combo and
 * buttons and a popup menu that import, export, preview, rename, delete or edit templates. Two
 * maps hold one Preferred and one Other list model per output type, and the lists swap to the pair
 * for whichever type is chosen. A static per-type cache keeps the checkbox and prompt choices the
 * user makes in the UI, so switching types does not lose them. changeSettings loads the models
 * from the template factory and the stored preferences, getSettingsPanel lays the widgets out, and
 * updateOptions or updateMyselfcheckOptions write the current type and every cached type back
 * through PrintTemplatesGuiUtils.updateToUserOptions. Choosing an output type runs one refresh
 * chain: buttons, then lists, checkbox, select-template combo and popup labels.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.myselfcheck.MySelfCheckApp;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesErrorMessage;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.OutputTemplateUploader;
import com.taltalix.print_templates.gui.OutputTemplateViewerFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.PromptMethod;
import com.taltalix.print_templates.gui.PromptingInfo;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.gui.panels.TemplateAttributesPanel;
import com.taltalix.print_templates.gui.panels.TemplateDeletionPanel;
import com.taltalix.print_templates.gui.panels.TemplateExportPanel;
import com.taltalix.print_templates.gui.panels.TemplateFamilyEditPanel;
import com.taltalix.print_templates.gui.panels.TemplateViewerSelectionPanel;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;
import com.taltalix.print_templates.template.TemplateAttributes;
import com.taltalix.sierraweb.util.SWBatchDownloader;
import com.taltalix.sierraweb.util.SWZipExpander;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The panel is its own listener for both lists: mouse events open the popup, typed keys jump to a
 * matching row, focus changes pick the list that actions work on, and selection changes re-enable
 * the buttons. As an ItemListener it also reacts to the Use Print Templates checkbox.
 */
public class PrintTemplatesSettingsPanel extends iiiwizardpanel
	implements MouseListener, KeyListener, FocusListener,
		MilSettingsPanel.Settings, ListSelectionListener,
		ItemListener
{
	/**
	 * Fixed list of output types that loadTemplates and changeSettings walk to build one Other and
	 * one Preferred model for each type.
	 */
	static private final OutputType[] OUTPUT_TYPES = PrintTemplatesGuiUtils.getAllApplicableOutputTypesAsArray();
	/**
	 * When this is null the selector is a plain combo over OUTPUT_TYPES with a name renderer;
	 * otherwise a SeparatorComboBox shows this grouped array.
	 */
	static private final Object[] OUTPUT_TYPES_SEPARATED = PrintTemplatesGuiUtils.getAllApplicableOutputTypesSeparatedAsArray();
	/**
	 * Cap handed to each Preferred model; TemplateFamilyListModel.addElement refuses a 151st
	 * family and shows a warning instead.
	 */
	static private final int MAX_PREFERRED_TEMPLATES = 150;

	/**
	 * Keyed by output type, each entry holds the checkbox state and the prompt choice the user
	 * last made for that type. It is filled by SaveTemporalSelectionAction, read back when a type
	 * is shown again, and written out for non-current types by the update methods. It is static,
	 * so every constructor replaces it and changeSettings empties it.
	 */
	static private Hashtable<OutputType, OutputTypeTemporalInfo> temporalOutputTypeSave;

	/**
	 * Action-map keys that setupActionMap binds to plain and Ctrl arrow keystrokes on the two
	 * lists.
	 */
	static private final String MOVE_FOCUS = "$move_focus";
	static private final String MOVE_ELEMENT = "$move_element";

	/**
	 * Display texts that SelectTemplateCellRenderer shows for the ONCE and ALWAYS prompting
	 * entries.
	 */
	static public final String PROMPT_FOR_TEMPLATE = milstring.getInstance().getString("Prompt for template");
	static public final String ALWAYS_PROMPT_FOR_TEMPLATE = milstring.getInstance().getString("Always prompt for template");

	/**
	 * Lazily created by getInstance; nothing else in this class sets it.
	 */
	static private PrintTemplatesSettingsPanel m_PrintTemplatesSettingsPanel;

	/**
	 * Preferred models are capped at MAX_PREFERRED_TEMPLATES and Other models are unbounded;
	 * updateLists installs the pair for the chosen type into the two JLists.
	 */
	private final Map<OutputType, TemplateFamilyListModel> m_hPreferredModel = new HashMap<OutputType, TemplateFamilyListModel>();
	private final Map<OutputType, TemplateFamilyListModel> m_hOtherModel = new HashMap<OutputType, TemplateFamilyListModel>();
	private String m_sLastDir = null;
	private final JList m_PreferredList;
	private final JList m_OtherList;
	/**
	 * The list that popup and button actions act on. It is set on focus or right-click, and the
	 * cell renderer highlights selected rows only in this list.
	 */
	private JList m_SelectedList;

	private final JComboBox m_OutputTypeComboBox;
	private final JComboBox m_SelectTemplateComboBox;
	private final JLabel m_SelectTemplateLabel;
	private final JCheckBox m_UsePrintTemplatesCheckBox;

	private final JButton m_AddBtn;
	private final JButton m_RemoveBtn;
	private final JButton m_ExportBtn;
	private final JButton m_DeleteBtn;
	private final JButton m_ImportBtn;
	private final JButton m_PreviewBtn;
	private final JButton m_RenameBtn;
	private final JButton m_EditBtn;

	/**
	 * Single container that getSettingsPanel clears and refills; the panel also serves as parent
	 * for every dialog and message box here.
	 */
	private final ScrollableIIIPanel m_SettingsPanel;
	private final JPopupMenu m_PopupMenu = new JPopupMenu();
	/**
	 * Holds the lower button row, which shows Edit or Delete depending on the output type.
	 */
	private final ButtonPanel m_ButtonPanel = new ButtonPanel();

	/**
	 * These five actions are shared by the popup menu and the buttons, so enabling or renaming an
	 * action affects both.
	 */
	private final iiiaction m_PreviewTemplateActn = new PreviewTemplateAction();
	private final iiiaction m_ExportTemplateActn = new ExportTemplateAction();
	private final iiiaction m_DeleteTemplateActn = new DeleteTemplateAction();
	private final iiiaction m_RenameTemplateActn = new RenameTemplateFamilyAction();
	private final iiiaction m_EditTemplateFamilyActn = new EditTemplateFamilyAction();

	public PrintTemplatesSettingsPanel(String sUserName)
	{
		m_SettingsPanel = new ScrollableIIIPanel();
		m_SettingsPanel.disableVerticalScrollBar(false);
		// Both lists start with empty placeholder models; updateLists replaces them with the
		// per-type models once changeSettings has filled the maps.
		m_PreferredList = new JList(new TemplateFamilyListModel(MAX_PREFERRED_TEMPLATES));
		m_OtherList = new JList(new TemplateFamilyListModel());

		m_PreferredList.setCellRenderer(new EntryCellRenderer());
		m_OtherList.setCellRenderer(new EntryCellRenderer());
		m_PreferredList.addMouseListener(this);
		m_OtherList.addMouseListener(this);
		m_PreferredList.addKeyListener(this);
		m_OtherList.addKeyListener(this);
		m_PreferredList.addFocusListener(this);
		m_OtherList.addFocusListener(this);
		// Selection changes go to valueChanged, which recomputes which buttons apply to the new
		// selection.
		m_PreferredList.addListSelectionListener(this);
		m_OtherList.addListSelectionListener(this);
		// Single selection keeps the selected-row count at zero or one, which the button rules in
		// enableUIComponents compare against.
		m_PreferredList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_OtherList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Starts on the Other list so actions and the renderer have a non-null target before
		// either list gains focus.
		m_SelectedList = m_OtherList;

		m_AddBtn = new JButton(computil.getLeftArrow());
		m_RemoveBtn = new JButton(computil.getRightArrow());

		// A null separated array means no grouping exists, so the plain combo needs its own
		// renderer to show type names.
		if (OUTPUT_TYPES_SEPARATED == null)
		{
			m_OutputTypeComboBox = new SierraJComboBox(OUTPUT_TYPES);
			m_OutputTypeComboBox.setRenderer(new OutputTypeListCellRenderer());
		}
		else
		{
			m_OutputTypeComboBox = new SeparatorComboBox(OUTPUT_TYPES_SEPARATED);
		}

		// Every change of output type runs the whole refresh chain in OutputTypeComboBoxAction.
		m_OutputTypeComboBox.addActionListener(new OutputTypeComboBoxAction());
		// Starts empty; updateSelectedTemplateComboBoxModel gives it a new model each time the
		// type or the preferred families change.
		m_SelectTemplateComboBox = new SierraJComboBox(new Vector());
		m_SelectTemplateComboBox.setRenderer(new SelectTemplateCellRenderer());
		// Picking a prompt entry stores the choice in the per-type cache right away, so it
		// survives a switch to another output type.
		m_SelectTemplateComboBox.addActionListener(new SaveTemporalSelectionAction());
		m_SelectTemplateLabel = computil.getJLabelFor("Se&lect Template", m_SelectTemplateComboBox);

		m_UsePrintTemplatesCheckBox = computil.getJCheckbox("Use Pri&nt Templates");
		m_UsePrintTemplatesCheckBox.setSelected(false);
		// Only users holding authorization 283 may toggle the checkbox.
		m_UsePrintTemplatesCheckBox.setEnabled(canSetPreferences());
		// The item listener enables or disables the whole UI; the action listener below records
		// the checkbox state in the per-type cache.
		m_UsePrintTemplatesCheckBox.addItemListener(this);
		m_UsePrintTemplatesCheckBox.addActionListener(new SaveTemporalSelectionAction());

		m_AddBtn.addActionListener(new AddTemplateToPreferredButtonAction());
		m_RemoveBtn.addActionListener(new RemoveTemplateFromPreferredButtonAction());

		// Order matters: the Delete action lands at index 3, the slot that updatePopupActions
		// swaps between Delete and Edit.
		m_PopupMenu.add(m_PreviewTemplateActn);
		m_PopupMenu.add(m_RenameTemplateActn);
		m_PopupMenu.add(m_ExportTemplateActn);
		m_PopupMenu.add(m_DeleteTemplateActn);

		m_ExportBtn = computil.getJButton("&Export", 0.0);
		m_ExportBtn.addActionListener(m_ExportTemplateActn);

		m_PreviewBtn = computil.getJButton("Pre&view", 0.0);
		m_PreviewBtn.addActionListener(m_PreviewTemplateActn);

		m_ImportBtn = computil.getJButton("&Import", 0.0);
		m_ImportBtn.addActionListener(new ImportButtonAction());

		m_DeleteBtn = computil.getJButton("&Delete", 0.0);
		m_DeleteBtn.addActionListener(m_DeleteTemplateActn);

		m_RenameBtn = computil.getJButton("&Rename", 0.0);
		m_RenameBtn.addActionListener(m_RenameTemplateActn);

		m_EditBtn = computil.getJButton("Edi&t", 0.0);
		m_EditBtn.addActionListener(m_EditTemplateFamilyActn);

		// The UI starts disabled; itemStateChanged enables it only once the checkbox becomes
		// selected.
		setupActionMap();
		setUIEnabled(false);

		// Each new panel starts with an empty cache, shared through the static field.
		temporalOutputTypeSave = new Hashtable<OutputType, OutputTypeTemporalInfo>();
	}

	public static PrintTemplatesSettingsPanel getInstance()
	{
		// First call builds the panel with a fixed user name; later calls return the same
		// instance.
		if (m_PrintTemplatesSettingsPanel == null)
			m_PrintTemplatesSettingsPanel = new PrintTemplatesSettingsPanel("user");
		return m_PrintTemplatesSettingsPanel;
	}

	public Hashtable<OutputType, ListModel> getCurrentSettings()
	{
		Hashtable<OutputType, ListModel> h = new Hashtable<OutputType, ListModel>();
		// Walks only the output types that have a Preferred model, so it returns an empty table
		// before changeSettings runs.
		for(OutputType outputType : m_hPreferredModel.keySet())
		{
			ListModel model = m_hPreferredModel.get(outputType);
			// An empty Preferred model falls back to that type's Other model. For example, a type
			// with no preferred families and three Other families maps to the three-family Other
			// model. The models are the live ones, not copies.
			if (model.getSize() == 0)
				model = m_hOtherModel.get(outputType);
			h.put(outputType, model);
		}
		return h;
	}

	/**
	 * Refreshes the preferred and other models, moving the user's preferred template
	 * families from the other model into the preferred one.
	 */

	public void changeSettings(loginOptions options)
	{
		// Clearing the cache first makes the checkbox and combo show the loaded preferences rather
		// than choices left from an earlier session.
		temporalOutputTypeSave.clear();

		// The Other models must be rebuilt before the loop below, because the loop takes each
		// preferred family out of them.
		loadTemplates();

		for(OutputType outputType : OUTPUT_TYPES)
		{
			// A fresh capped model per type drops any earlier preferred list, so the stored
			// preferences alone decide the content.
			TemplateFamilyListModel model = new TemplateFamilyListModel(MAX_PREFERRED_TEMPLATES);
			m_hPreferredModel.put(outputType, model);
			List<TemplateFamily> preferredFamilies = PrintTemplatesGuiUtils.getPreferredTemplateFamilies(outputType);
			TemplateFamilyListModel otherModel = m_hOtherModel.get(outputType);
			for(TemplateFamily family : preferredFamilies)
			{
				model.addElement(family);
				// Removal matches family names ignoring case, so a family moves to Preferred even
				// when the stored name differs only in letter case.
				if (otherModel != null)
					otherModel.removeElement(family);
			}
		}

		// updateLists must install the new models first because the checkbox update looks for
		// system-default families in the models the lists now hold.
		updateLists();
		updateUsePrintTemplatesCheckBox();
		updateSelectedTemplateComboBox();	// Make sure the updateLists method is called first
		updatePopupActions();
	}

	public boolean updateMyselfcheckOptions(loginOptions options)
	{
		// The current type's preferred families come from the list model, which updateLists made
		// the Preferred model for that type.
		OutputType currentOutputType = getOutputType();
		TemplateFamilyListModel tlm = (TemplateFamilyListModel) m_PreferredList.getModel();
		List<TemplateFamily> list = (List<TemplateFamily>)tlm.toVector();

		// Check for all output types options
		
		if(AppContext.getAppContext().getApp() instanceof MySelfCheckApp)
		{
			OutputType problematicOutput = null;
			// The current type is judged by the live checkbox, since its cache entry may not
			// reflect the latest state. For example, templates on with zero or two preferred
			// families flags the current type.
			if (list.size() != 1 &&
				m_UsePrintTemplatesCheckBox.isSelected())
			{
				problematicOutput = currentOutputType;
			}
		
			if (problematicOutput == null)
			{
				// Other types are checked only through cache entries, so a type never shown or
				// changed in this session is not validated.
				for(Map.Entry<OutputType, OutputTypeTemporalInfo> entry : temporalOutputTypeSave.entrySet())
				{
					OutputType outputType = entry.getKey();
					if (outputType == currentOutputType)
						continue;
	
					OutputTypeTemporalInfo temporalInfo = entry.getValue();
					if (temporalInfo == null)
						continue;
	
					if (!temporalInfo.getUsePrintTemplate())
						continue;
	
					TemplateFamilyListModel model = m_hPreferredModel.get(outputType);
					List<TemplateFamily> tList = (List<TemplateFamily>)model.toVector();
					// Any count other than one fails, e.g. a cached type with templates on and no
					// preferred family stops the loop at that type.
					if (tList.size() != 1)
					{
						problematicOutput = outputType;
						break;
					}
				}
			}
			
			// The first offending type is named in a warning and the method returns false before
			// anything is saved.
			if (problematicOutput != null)
			{
				milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
				String mesg = m_String.format("A single preferred template family must be selected for %0", problematicOutput.getDisplayName());
				mb.addMessage(mesg);
				mb.showDialog(m_SettingsPanel);
				return false;
			}
		}

		// Save changes to the user options

		List<String> preferredTemplateFamilyNames = new ArrayList<String>();
		for (TemplateFamily entry : list)
			preferredTemplateFamilyNames.add(entry.getFamilyName());

		PrintTemplatesGuiUtils.updateToUserOptions(currentOutputType, getPromptMethod(), preferredTemplateFamilyNames, m_UsePrintTemplatesCheckBox.isSelected());
		
		// A change to spine-label settings clears the SpiffySpineUtils cache so the new preference
		// is read again.
		if(currentOutputType == OutputType.SPINE_LABEL)
			SpiffySpineUtils.resetUseSpiffyCache();
					
		// Only types with a cache entry are written, so types the user never touched keep their
		// stored options.
		for(Map.Entry<OutputType, OutputTypeTemporalInfo> entry : temporalOutputTypeSave.entrySet())
		{
			OutputType outputType = entry.getKey();
			// The current type was already saved from the widgets above; skipping it keeps a stale
			// cache entry from overwriting that save.
			if (outputType == currentOutputType)
				continue;

			OutputTypeTemporalInfo temporalInfo = entry.getValue();
			if (temporalInfo == null)
				continue;
				
			if(outputType == OutputType.SPINE_LABEL)
				SpiffySpineUtils.resetUseSpiffyCache();

			TemplateFamilyListModel model = m_hPreferredModel.get(outputType);
			List<TemplateFamily> tList = (List<TemplateFamily>)model.toVector();

			List<String> preferredTemplateFamilyName = new ArrayList<String>();
			for(TemplateFamily family : tList)
				preferredTemplateFamilyName.add(family.getFamilyName());

			PrintTemplatesGuiUtils.updateToUserOptions(outputType, temporalInfo.getPromptInfo(), preferredTemplateFamilyName, temporalInfo.getUsePrintTemplate());
		}
		
		return true;
	}


	/**
	 * Same save path as the end of updateMyselfcheckOptions, with no single-family check.
	 */
	public void updateOptions(loginOptions options)
	{
		OutputType currentOutputType = getOutputType();
		TemplateFamilyListModel tlm = (TemplateFamilyListModel) m_PreferredList.getModel();
		List<TemplateFamily> list = (List<TemplateFamily>)tlm.toVector();

		List<String> preferredTemplateFamilyNames = new ArrayList<String>();
		for (TemplateFamily entry : list)
			preferredTemplateFamilyNames.add(entry.getFamilyName());

		PrintTemplatesGuiUtils.updateToUserOptions(currentOutputType, getPromptMethod(), preferredTemplateFamilyNames, m_UsePrintTemplatesCheckBox.isSelected());
		
		if(currentOutputType == OutputType.SPINE_LABEL)
			SpiffySpineUtils.resetUseSpiffyCache();
					
		// Each cached type gets its own preferred family names, prompt choice and checkbox state,
		// read from the Preferred map and the cache.
		for(Map.Entry<OutputType, OutputTypeTemporalInfo> entry : temporalOutputTypeSave.entrySet())
		{
			OutputType outputType = entry.getKey();
			if (outputType == currentOutputType)
				continue;

			OutputTypeTemporalInfo temporalInfo = entry.getValue();
			if (temporalInfo == null)
				continue;
				
			if(outputType == OutputType.SPINE_LABEL)
				SpiffySpineUtils.resetUseSpiffyCache();

			TemplateFamilyListModel model = m_hPreferredModel.get(outputType);
			List<TemplateFamily> tList = (List<TemplateFamily>)model.toVector();

			List<String> preferredTemplateFamilyName = new ArrayList<String>();
			for(TemplateFamily family : tList)
				preferredTemplateFamilyName.add(family.getFamilyName());

			PrintTemplatesGuiUtils.updateToUserOptions(outputType, temporalInfo.getPromptInfo(), preferredTemplateFamilyName, temporalInfo.getUsePrintTemplate());
		}
	}

	public String getSettingsTitle()
	{
		return m_String.getString("Print Templates");
	}

	/**
	 * Generates the panel contains output type combo-box and "Use-Templates CheckBox", the
	 * current list of preferred (or "selected") templates chosen, the other templates available
	 * for the selected output type, and the "select template" combo-box.
	 */

	public ScrollableIIIPanel getSettingsPanel()
	{
		// Clearing first lets the panel be built again without collecting duplicate children.
		m_SettingsPanel.removeAll();

		m_SettingsPanel.setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		JPanel subPanel = new JPanel();

		subPanel.add(computil.getJLabelFor("O&utput Type", m_OutputTypeComboBox));

		subPanel.add(m_OutputTypeComboBox);
		// A 40-pixel left inset sets the checkbox apart from the output-type combo.
		Border b = BorderFactory.createEmptyBorder(0, 40, 0, 0);
		m_UsePrintTemplatesCheckBox.setBorder(b);
		subPanel.add(m_UsePrintTemplatesCheckBox);

		panel.add(subPanel, BorderLayout.WEST);
		m_SettingsPanel.add(panel, BorderLayout.NORTH);

		panel = new JPanel();
		subPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(m_PreferredList);
		// Both list scroll panes share the same 230 by 400 preferred size so the two columns line
		// up.
		scrollPane.setPreferredSize(new Dimension(230, 400));
		subPanel.add(computil.getJLabelFor("&Preferred Templates", m_PreferredList), BorderLayout.NORTH);
		subPanel.add(scrollPane);

		panel.add(subPanel);

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		// Add sits above Remove in one GridBag column between the two lists.
		buttonPanel.add(m_AddBtn, new iiigbc(0, 0));
		buttonPanel.add(m_RemoveBtn, new iiigbc(0, 1));

		panel.add(buttonPanel);

		subPanel = new JPanel(new BorderLayout());
		scrollPane = new JScrollPane(m_OtherList);
		scrollPane.setPreferredSize(new Dimension(230, 400));
		subPanel.add(computil.getJLabelFor("O&ther Templates", m_OtherList), BorderLayout.NORTH);
		subPanel.add(scrollPane);

		panel.add(subPanel);

		JPanel superPanel = new JPanel(new BorderLayout());

		// ButtonPanel is empty until setupButtons runs, so it must be filled before being placed
		// in the layout.
		updateButtonPanel();

		superPanel.add(panel,BorderLayout.NORTH);
		superPanel.add(m_ButtonPanel,BorderLayout.CENTER);
		m_SettingsPanel.add(superPanel, BorderLayout.CENTER);

		panel = new JPanel(new BorderLayout());
		subPanel = new JPanel();
		subPanel.add(m_SelectTemplateLabel);
		subPanel.add(m_SelectTemplateComboBox, BorderLayout.NORTH);
		subPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

		panel.add(subPanel);
		m_SettingsPanel.add(panel, BorderLayout.SOUTH);

		// The titled border uses the same localized string that getSettingsTitle returns.
		m_SettingsPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Print Templates")));

		return m_SettingsPanel;
	}

	/**
	 * Establishes that when the user hits the Right arrow key when focus is in the Preferred
	 * box, it will move into the Other box, and the same about the Left arrow key when focus
	 * is in the Other box. Also allows the MOVE_ELEMENT function when "Ctrl-" is pressed
	 * along with the arrow keys.
	 */

	private void setupActionMap()
	{
		// The lists' default input maps act only while that list has focus: Right in Preferred
		// moves focus to Other, and Ctrl+Right moves the selected family there. The Other list
		// mirrors this with Left.
		m_PreferredList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), MOVE_FOCUS);
		m_PreferredList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK), MOVE_ELEMENT);

		m_OtherList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), MOVE_FOCUS);
		m_OtherList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK), MOVE_ELEMENT);

		// Each list's focus action targets the opposite list; the element actions below run
		// moveSelection from the list holding the key press.
		m_PreferredList.getActionMap().put(MOVE_FOCUS, new FocusMove(m_OtherList));
		m_OtherList.getActionMap().put(MOVE_FOCUS, new FocusMove(m_PreferredList));

		m_PreferredList.getActionMap().put(MOVE_ELEMENT, new ElementMove(m_PreferredList, m_OtherList));
		m_OtherList.getActionMap().put(MOVE_ELEMENT, new ElementMove(m_OtherList, m_PreferredList));
	}

	/**
	 * Loops through the output types and loads all available templates.  Then sorts all available
	 * templates into families and putting those families into a "catch-all" other TemplateFamilyListModel.
	 */

	private void loadTemplates()
	{
		// Runs once per output type and rebuilds every Other model from the factory's available
		// templates.
		for(OutputType outputType : OUTPUT_TYPES)
		{
			OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
			List<OutputTemplate> templates = otf.availableTemplates(outputType);
			TemplateFamilyListModel model = new TemplateFamilyListModel();
			// The model is stored before the empty check so every type gets a model, empty when it
			// has no templates.
			m_hOtherModel.put(outputType, model);
			if (templates == null || templates.size() == 0)
				continue;

			// Templates are grouped by exact, case-sensitive family name into one TemplateFamily
			// each.
			Map<String, TemplateFamily> familyMap = new HashMap<String, TemplateFamily>();
			for(OutputTemplate template : templates)
			{
				String familyName = template.getTemplateFamilyName();
				TemplateFamily family = familyMap.get(familyName);
				if (family == null)
				{
					family = new TemplateFamily(familyName);
					familyMap.put(familyName, family);
				}
				family.addTemplate(template);
			}
			// HashMap order is arbitrary, but addElement inserts in sorted order, e.g. Alpha,
			// beta, then _Sys last.
			for(String familyName : familyMap.keySet())
				model.addElement(familyMap.get(familyName));
		}
	}

	/**
	 * Loops through a model and looks for an appropriate model list to insert a new template
	 * into, based on the template family.
	 */

	private TemplateFamily insertTemplateIntoModel(TemplateFamilyListModel model, OutputTemplate template)
	{
		// Walks the model looking for a family with exactly the template's family name; on a hit
		// the template joins that family object and the list row stays where it is.
		Enumeration enumeration = model.elements();
		while (enumeration.hasMoreElements())
		{
			TemplateFamily family = (TemplateFamily)enumeration.nextElement();
			if (family.getFamilyName().equals(template.getTemplateFamilyName()))
			{
				family.addTemplate(template);
				return family;
			}
		}

		// With no match a new one-template family is created and inserted at its sorted position.
		TemplateFamily family = new TemplateFamily(template.getTemplateFamilyName());
		family.addTemplate(template);
		model.addElement(family);
		return family;
	}

	/**
	 * Inserts a newly created output template and its respective family into a list.
	 */

	private void insertTemplate(OutputTemplate newTemplate, JList list)
	{
		// The model is picked for the currently selected output type, so this must run while the
		// import's type is still chosen.
		OutputType outputType = getOutputType();

		if (list == null)
			list = m_PreferredList;

		Map modelMap;
		if (list == m_PreferredList)
			modelMap = m_hPreferredModel;
		else
			modelMap = m_hOtherModel;

		TemplateFamilyListModel model = (TemplateFamilyListModel) modelMap.get(outputType);
		// A missing model is created and registered in the map so the template has somewhere to
		// go.
		if (model == null)
		{
			model = new TemplateFamilyListModel();
			modelMap.put(outputType, model);
		}

		TemplateFamily family = insertTemplateIntoModel(model, newTemplate);

		// Selects the family and scrolls it into view so the user sees where the template went.
		list.setSelectedValue(family, true);
	}

	private void insertTemplateFamily(OutputType outputType, TemplateFamily templateFamily, JList list)
	{
		if (list == null)
			list = m_PreferredList;

		Map modelMap;
		if (list == m_PreferredList)
			modelMap = m_hPreferredModel;
		else
			modelMap = m_hOtherModel;

		// This expects a model to exist for the type; unlike insertTemplate it does not create
		// one.
		TemplateFamilyListModel model = (TemplateFamilyListModel) modelMap.get(outputType);
		// Sorted insertion; when the capped Preferred model is full the warning shows and nothing
		// is added.
		model.addElement(templateFamily);

		list.setSelectedValue(templateFamily, true);
	}

	/**
	 * Removes selected templates from one list and adds them into another.
	 */

	private void moveSelection(JList fromList, JList toList)
	{
		// Single selection mode means there is at most one value here in practice.
		Object[] objs = fromList.getSelectedValues();
		int nFirstSelectedRow = fromList.getSelectedIndex();

		for(Object entry : objs)
		{
			TemplateFamilyListModel fromModel = (TemplateFamilyListModel) fromList.getModel();
			TemplateFamilyListModel toModel = (TemplateFamilyListModel) toList.getModel();
			// Comparing sizes shows whether the target accepted the family; a full Preferred model
			// of 150 refuses it, so the family is left in the source list instead of being lost.
			int nToSize = toModel.getSize();
			toModel.addElement(entry);
			if (toModel.getSize() > nToSize)
				fromModel.removeElement(entry);
		}

		// Re-selecting the same index lets repeated presses move consecutive rows. If the last row
		// moved, that index now equals the size, so the previous row is chosen: 5 rows with row 4
		// moved leaves 4 rows and selects row 3.
		if (fromList.getModel().getSize() != 0)
		{
			if (nFirstSelectedRow == fromList.getModel().getSize())
				fromList.setSelectedIndex(nFirstSelectedRow - 1);
			else
				fromList.setSelectedIndex(nFirstSelectedRow);
		}
		else
		{
			// With the source emptied there is nothing left to move, so both arrow buttons are
			// disabled.
			m_AddBtn.setEnabled(false);
			m_RemoveBtn.setEnabled(false);
		}
	}

	private OutputType getOutputType()
	{
		// May be null when the combo has no selection; most callers check for that.
		return (OutputType)m_OutputTypeComboBox.getSelectedItem();
	}

	/**
	 * Changes the states of the buttons depending on whether the selected output type
	 * has no attributes.
	 */

	private void updateButtonPanel()
	{
		OutputType outputType = getOutputType();
		if (outputType != null)
		{
			// Types without attributes use the mode that shows Delete; types with attributes use
			// the one that shows Edit.
			if (outputType.hasNoAttributes())
				m_ButtonPanel.setupButtons(false);
			else
				m_ButtonPanel.setupButtons(true);
		}
	}

	/**
	 * Updates the preferred and 'other' lists to reflect the current output type chosen.
	 */

	private void updateLists()
	{
		OutputType outputType = getOutputType();

		if (outputType != null)
		{
			// A type with no stored model keeps whatever model the list already shows.
			TemplateFamilyListModel model = m_hPreferredModel.get(outputType);

			if (model != null)
			{
				m_PreferredList.setModel(model);
			}

			model = m_hOtherModel.get(outputType);

			if (model != null)
			{
				m_OtherList.setModel(model);
			}
		}
	}

	/**
	 * Changes which options can be chosen by the user in the right-click popup menu, depending
	 * on whether the current output type has no attributes.
	 */

	private void updatePopupActions()
	{
		OutputType outputType = getOutputType();

		// bFam is true for types with attributes, which switches every label to its Template
		// Family wording. The type must not be null here.
		boolean bFam = !outputType.hasNoAttributes();

		((PreviewTemplateAction)m_PreviewTemplateActn).setName(bFam);
		((RenameTemplateFamilyAction)m_RenameTemplateActn).setName(bFam);
		((ExportTemplateAction)m_ExportTemplateActn).setName(bFam);
		((DeleteTemplateAction)m_DeleteTemplateActn).setName(bFam);

		// Index 3 is the last of the four popup items; removing it and appending one keeps four
		// items, with Edit for attribute types and Delete otherwise.
		if (bFam)
		{
			m_PopupMenu.remove(3);
			m_PopupMenu.add(m_EditTemplateFamilyActn);
		}
		else
		{
			m_PopupMenu.remove(3);
			m_PopupMenu.add(m_DeleteTemplateActn);
		}

		m_PopupMenu.validate();
	}

	/**
	 * Looks through the list to determine if a system-defaulted template is present in either
	 * the preferred or other list. Used to determine automatically whether the "Use-Template CheckBox"
	 * should be present in the GUI.
	 */

	private boolean containsSystemDefaultTemplate(JList list)
	{
		// A family counts as a system default when its name starts with an underscore; the loop
		// uses the model's snapshot iterator.
		TemplateFamilyListModel model = (TemplateFamilyListModel) list.getModel();

		for (Object entry : model)
		{
			TemplateFamily templateFamily = (TemplateFamily) entry;
			if (templateFamily.getFamilyName().startsWith("_"))
				return true;
		}
		return false;
	}

	/**
	 * Updates the state of the "Use Print Templates" checkbox according to whether
	 * a system default template is present in either list, the selected output type
	 * and whether the user may set preferences.
	 */

	private void updateUsePrintTemplatesCheckBox()
	{
		OutputType outputType = getOutputType();

		// With no system-default family in either list, templates cannot be used for this type, so
		// the checkbox is forced off and locked.
		if (!containsSystemDefaultTemplate(m_OtherList) &&
			!containsSystemDefaultTemplate(m_PreferredList))
		{
			m_UsePrintTemplatesCheckBox.setSelected(false);
			m_UsePrintTemplatesCheckBox.setEnabled(false);
			return;
		}

		// These two types always use templates, so the box is forced on and locked.
		if (getOutputType() == OutputType.PR_ATTENDANCE || getOutputType() == OutputType.INNREACH_PAGE_LIST_NOTICE)
		{
			m_UsePrintTemplatesCheckBox.setSelected(true);
			m_UsePrintTemplatesCheckBox.setEnabled(false);
		}
		else
		{
			// Otherwise authorization 283 decides whether the box can be toggled, and its state
			// comes from the cache when present, else from the stored user setting.
			m_UsePrintTemplatesCheckBox.setEnabled(canSetPreferences());

			// setSelected fires the item listener, which enables or disables the UI, but no action
			// event, so programmatic changes do not write to the cache.
			OutputTypeTemporalInfo temporalInfo = temporalOutputTypeSave.get(outputType);
			if (temporalInfo == null)
				m_UsePrintTemplatesCheckBox.setSelected(PrintTemplatesGuiUtils.isUsingPrintTemplates(getOutputType()));
			else
				m_UsePrintTemplatesCheckBox.setSelected(temporalInfo.getUsePrintTemplate());
		}
	}

	/**
	 * Updates the model of the select-template box.
	 */

	private void updateSelectedTemplateComboBoxModel()
	{
		boolean mustAlwaysPrompt = false;

		OutputType outputType = getOutputType();
		if (outputType == null)
			return;

		ComboBoxModel model;
		// Types that must always prompt get a single ALWAYS entry; the combo is then disabled and
		// hidden together with its label.
		if (outputType.mustAlwaysPromptForTemplate())
		{
			Vector v = new Vector(1);
			v.add(new PromptingInfo(PromptMethod.ALWAYS));
			model = new DefaultComboBoxModel(v);
			mustAlwaysPrompt = true;
		}
		else
		{
			TemplateFamilyListModel familyModel = m_hPreferredModel.get(outputType);

			// Entries come from the Preferred families, then from the Other families if Preferred
			// is empty, and from an empty model as a last resort, which leaves only the two prompt
			// entries.
			if ((familyModel == null) || (familyModel.getSize() == 0))
			{
				familyModel = m_hOtherModel.get(outputType);
				if ((familyModel == null) || (familyModel.getSize() == 0))
					familyModel = new TemplateFamilyListModel();
			}

			model = new DefaultComboBoxModel(parseSelectTemplateVector(familyModel.toVector()));
		}

		m_SelectTemplateComboBox.setModel(model);
		// Editing the choice needs authorization 283 as well as a type that allows a choice.
		m_SelectTemplateComboBox.setEnabled(!mustAlwaysPrompt && canSetPreferences());
		showSelectTemplateComboBoxAndLabel(!mustAlwaysPrompt);
	}

	/**
	 * The entries of the select-template box: "prompt once" and "always prompt" first, then one
	 * entry per template family, in the given order.
	 */
	private Vector<PromptingInfo> parseSelectTemplateVector(Vector<TemplateFamily> families)
	{
		// Fixed layout: index 0 is ONCE, index 1 is ALWAYS and family entries start at 2, which
		// updateSelectedTemplateComboBox depends on. Three families give a capacity of 5.
		Vector<PromptingInfo> v = new Vector<PromptingInfo>(families.size() + 2);
		v.add(new PromptingInfo(PromptMethod.ONCE));
		v.add(new PromptingInfo(PromptMethod.ALWAYS));
		for (TemplateFamily family : families)
			v.add(new PromptingInfo(family.getFamilyName()));
		return v;
	}

	private void showSelectTemplateComboBoxAndLabel(boolean visible)
	{
		m_SelectTemplateComboBox.setVisible(visible);
		m_SelectTemplateLabel.setVisible(visible);
	}

	/**
	 * Selects an appropriate option based on previously selected information by checking
	 * through the elements in the model individually.
	 */

	private void updateSelectedTemplateComboBox()
	{
		// The model is rebuilt first so the lookup below searches the entries for the current
		// type.
		updateSelectedTemplateComboBoxModel();

		PromptingInfo promptingInfo;

		// A cached choice from this session wins over the stored preference.
		OutputTypeTemporalInfo temporalInfo = temporalOutputTypeSave.get(getOutputType());
		if (temporalInfo != null)
			promptingInfo = temporalInfo.getPromptInfo();
		else
			promptingInfo = PrintTemplatesGuiUtils.getPromptingInfo(getOutputType());

		// ONCE and ALWAYS are found by scanning for the matching entry; in the single-entry
		// always-prompt model no ONCE entry exists and the default first entry stays selected.
		if (promptingInfo.getPromptMethod() == PromptMethod.ONCE)
		{
			ComboBoxModel model = m_SelectTemplateComboBox.getModel();
			for(int i = 0; i < model.getSize(); i++)
			{
				Object element = model.getElementAt(i);
				if (!(element instanceof PromptingInfo))
					continue;

				PromptingInfo pi = (PromptingInfo)element;
				if (pi.getPromptMethod() == PromptMethod.ONCE)
				{
					// setSelectedIndex makes the combo fire an action event, so
					// SaveTemporalSelectionAction also records this restored choice in the cache.
					m_SelectTemplateComboBox.setSelectedIndex(i);
					return;
				}
			}
		}
		else if (promptingInfo.getPromptMethod() == PromptMethod.ALWAYS)
		{
			ComboBoxModel model = m_SelectTemplateComboBox.getModel();
			for(int i = 0; i < model.getSize(); i++)
			{
				Object element = model.getElementAt(i);
				if (!(element instanceof PromptingInfo))
					continue;

				PromptingInfo pi = (PromptingInfo)element;
				if (pi.getPromptMethod() == PromptMethod.ALWAYS)
				{
					m_SelectTemplateComboBox.setSelectedIndex(i);
					return;
				}
			}
		}
		else
		{
			String desiredTemplateFamilyName = promptingInfo.getSelectedTemplateFamilyName();
			// The scan starts at 2 to skip the two prompt entries. If the family is not listed,
			// for example after being moved out of Preferred, the default first entry, ONCE, stays
			// selected.
			for(int i = 2; i < m_SelectTemplateComboBox.getItemCount(); i++)
			{
				PromptingInfo pi = (PromptingInfo)m_SelectTemplateComboBox.getItemAt(i);
				if (desiredTemplateFamilyName.equals(pi.getSelectedTemplateFamilyName()))
				{
					m_SelectTemplateComboBox.setSelectedIndex(i);
					return;
				}
			}
		}
	}

	private PromptingInfo getPromptMethod()
	{
		// Never null after a model rebuild, because every model built here has at least one entry.
		return (PromptingInfo)m_SelectTemplateComboBox.getSelectedItem();
	}

	private boolean canUpdate()
	{
		// Each permission check asks the current user for a fixed authorization code.
		return user.getCurrentUser().hasAuthorization(284);
	}

	private boolean canDelete()
	{
		return user.getCurrentUser().hasAuthorization(285);
	}

	private boolean canSetPreferences()
	{
		return user.getCurrentUser().hasAuthorization(283);
	}

	private boolean canView()
	{
		// Viewing is allowed with authorization 282 or with the update permission.
		return (user.getCurrentUser().hasAuthorization(282) || canUpdate());
	}

	/**
	 * Asks user for super report to be used, if there exists more than one candidates for it.
	 * @param files - all files the user selected;
	 *
	 */

	private File getSuperReport(File[] files)
	{
		// j counts the report files packed into the front of reportFiles, as decided by the
		// factory's isReportFile.
		int j = 0;
		if (files == null)
			return null;
		File[] reportFiles = new File[files.length];

		OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
		for(File file : files)
		{
			if (otf.isReportFile(file))
				reportFiles[j++] = file;
		}

		// No report file gives null, one gives that file, and several ask the user, e.g. two
		// report files among four open a chooser with the first one preselected. Cancelling
		// returns null.
		if (j == 0)
			return null;
		if (j == 1)
			return reportFiles[0];
		else
		{
			return (File) JOptionPane.showInputDialog(
			                JOptionPane.getFrameForComponent(m_SettingsPanel),
			                m_String.getString("Select the super report"),
			                m_String.getString("Super Report"),
			                JOptionPane.PLAIN_MESSAGE,
			                null,
			                reportFiles,
			                reportFiles[0]);
		}
	}

	private void importTemplate()
	{
		OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
		JList importList = null;
		boolean overwrite = false;

		// The starting folder falls back to the working directory the first time.
		if (m_sLastDir == null)
			m_sLastDir = System.getProperty("user.dir");

		// System-default families, whose names start with an underscore, are left out of the list
		// offered to the attributes panel; the rest is sorted.
		List<TemplateFamily> templateFamilyList = new ArrayList<TemplateFamily>();
		TemplateFamilyListModel model = (TemplateFamilyListModel) m_PreferredList.getModel();
		for(TemplateFamily family : model.toVector())
		{
			if (!family.getFamilyName().startsWith("_"))
				templateFamilyList.add(family);
		}

		model = (TemplateFamilyListModel) m_OtherList.getModel();
		for(TemplateFamily family : model.toVector())
		{
			if (!family.getFamilyName().startsWith("_"))
				templateFamilyList.add(family);
		}

		Collections.sort(templateFamilyList);

		{
			File[] files = null;
			File superReport = null;
			SWZipExpander sw = null;

			TemplateAttributes attributes = null;
			// Types without attributes take the files, super report and a new family name
			// directly; the remaining attributes are fixed values.
			if (getOutputType().hasNoAttributes())
			{
				JFileChooser fileChooser = new SierraJFileChooser(m_sLastDir != null ? m_sLastDir : System.getProperty("user.dir"));
				fileChooser.setMultiSelectionEnabled(true);

				int response = fileChooser.showOpenDialog(m_SettingsPanel);

				if (response != JFileChooser.APPROVE_OPTION)
					return;

				files = fileChooser.getSelectedFiles();
				// In the web skin the chosen files go through SWZipExpander and its extracted
				// files are used. The expander is closed on every later exit.
				if (AppContext.isWebSkin())
				{
					sw = new SWZipExpander(files);
					files = sw.getFiles();	// get the extracted files
				}
				m_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();

				superReport = getSuperReport(files);
				// Without a super report nothing can be uploaded, so the import stops here.
				if (superReport == null)
				{
					JOptionPane.showMessageDialog(m_SettingsPanel, m_String.getString("No super report"),
					                              m_String.getString("Warning"), JOptionPane.WARNING_MESSAGE);
					if (sw != null)
						sw.close();
					return;
				}

				TemplateFamilyNameDialog dialog = new TemplateFamilyNameDialog();
				if (!dialog.show(m_SettingsPanel))
				{
					if (sw != null)
						sw.close();
					return;
				}

				// The attributes carry the dialog's name and description; the language,
				// disposition, paper size and default flag are fixed values.
				attributes = new TemplateAttributes(getOutputType());
				attributes.setTemplateFamilyName(dialog.getTemplateName());
				attributes.setDescription(dialog.getTemplateDesc());
				attributes.setLanguage("NONE");
				attributes.setDispositionType(DispositionType.ANY);
				attributes.setPaperSize("ANY");
				attributes.setDefault(false);
			}
			else
			{
				// Types with attributes collect everything, including the files, through
				// TemplateAttributesPanel; a null result means the user cancelled.
				TemplateAttributesPanel attributesPanel = new TemplateAttributesPanel(m_sLastDir, getOutputType(), templateFamilyList);
				attributes = attributesPanel.showDialog(this);
				if (attributes == null)
					return;
				m_sLastDir = attributesPanel.getLastDir();
				// files is still null on this path, so the super report is always looked up among
				// the attributes' files.
				if (files == null)
				{
					files = attributes.getPhysicalTemplateFiles();
					superReport = getSuperReport(files);
					if (superReport == null)
					{
						milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
						mb.addMessage(m_String.getString("No super report"));
						mb.showDialog(m_SettingsPanel);
						return;
					}
				}
			}

			// At this point we have a super report and the template attributes.  Now we call the factory
			// to get a temporary zip file.

			attributes.setPhysicalTemplateName(superReport.getName());
			String initials = user.getCurrentUser().getInitials();
			// The factory packs the files and the super report into one temporary zip tagged with
			// the user's initials.
			File zipFile = otf.createPhysicalTemplateZipFile(getOutputType(), files, superReport, initials);

			// The first upload passes false for the final flag, which this method uses as the
			// overwrite choice; the retry below passes true.
			boolean ok = OutputTemplateUploader.uploadTemplateToServer(m_SettingsPanel, zipFile, getOutputType(),
			             attributes.getTemplateFamilyName(), attributes.getDescription(), attributes.getLanguage(),
			             attributes.getDispositionType(), attributes.getPaperSize(),
			             attributes.getPhysicalTemplateName(), attributes.isDefault(), false);
			// Only the template-exists error offers a replace; any other failure falls through to
			// the warning further down.
			if (!ok && ErrorResponse.getErrorNum() == PrintTemplatesErrorMessage.TEMPLATE_EXISTED.getErrorNumber())
			{
				milmsgbox mb = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
				mb.addMessage(m_String.format("A template with these attributes already exists in template family. "));
				mb.addMessage("\n");
				mb.addMessage(m_String.format("Would you like to replace the existing template? "));


				if (mb.showDialog(m_SettingsPanel) != milmsgbox.YES_INT)
				{
					zipFile.delete();
					if (sw != null)
						sw.close();
					return;
				}
				else
				{
					// overwrite marks a replacement, whose family is already shown, so the list
					// update below is skipped.
					overwrite = true;
					ok = OutputTemplateUploader.uploadTemplateToServer(m_SettingsPanel, zipFile, getOutputType(),
					        attributes.getTemplateFamilyName(), attributes.getDescription(), attributes.getLanguage(),
					        attributes.getDispositionType(), attributes.getPaperSize(),
					        attributes.getPhysicalTemplateName(), attributes.isDefault(), true);
				}
			}
			// The temporary zip and the expander are cleaned up after the upload whether it
			// succeeded or not.
			zipFile.delete();
			if (sw != null)
				sw.close();

			if (ok && !overwrite)
			{
				// The new template is read back from the factory by its attributes so the list
				// holds the server's copy.
				OutputTemplate newTemplate = otf.lookupTemplate(getOutputType(), attributes.getTemplateFamilyName(), attributes.getLanguage(), attributes.getDispositionType(), attributes.getPaperSize());

				if (newTemplate != null)
				{
					model = (TemplateFamilyListModel) m_PreferredList.getModel();
					Vector<TemplateFamily> list = model.toVector();

					// A family already in Preferred, matched by exact name, gets the template
					// there; otherwise it goes to the Other list.
					for(TemplateFamily family : list)
						if (family.getFamilyName().equals(newTemplate.getTemplateFamilyName()))
						{
							insertTemplate(newTemplate, m_PreferredList);
							importList = m_PreferredList;
							break;
						}

					if (importList == null)
					{
						insertTemplate(newTemplate, m_OtherList);
						importList = m_OtherList;
					}
				}
			}
			else if (!ok)
			{
				// The server's message is shown when there is one, else a generic upload error.
				milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
				String mesg = ErrorResponse.getMessage();
				if (mesg == null)
					mesg = m_String.getString("Unknown error occurred while uploading template files to server");
				mb.addMessage(mesg);
				mb.showDialog(m_SettingsPanel);
				return;
			}
		}

		if (!overwrite && importList != null)
		{
			int selectedIndex = importList.getSelectedIndex();

			// Removing and re-adding every family fires fresh list events, so rows re-render,
			// including a family that only gained a template in place. The old selection index is
			// then restored.
			model = (TemplateFamilyListModel) importList.getModel();

			Vector<TemplateFamily> list = model.toVector();

			model.removeAllElements();

			for(TemplateFamily family : list)
				model.addElement(family);

			if (selectedIndex >= 0)
				importList.setSelectedIndex(selectedIndex);
		}
	}

	private void exportSelectedTemplateSW(OutputTemplate selectedTemplate)
	{
		// The downloader is named after the template file; export writes into its folder and
		// finishDownload runs only after a successful export.
		SWBatchDownloader bdl = new SWBatchDownloader(selectedTemplate.getTemplateFileName());
		try
		{
			if (!selectedTemplate.export(bdl.getDir()))
			{
				milmsgbox mb = new milmsgbox("Could not export template", milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Export of selected template failed."));
				mb.showDialog(m_SettingsPanel);
			}
			else
			{
				bdl.finishDownload();
			}
		}
		catch(Exception exception)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.format("Failed to export template: %0, %1, %2",
			                              selectedTemplate.getTemplateFamilyName(),
			                              selectedTemplate.getLanguage(),
			                              selectedTemplate.getDispositionType()));
			mb.showDialog(m_SettingsPanel);
		}
	}

	private void exportTemplate(Object[] objs)
	{
		if (objs == null || objs.length == 0)
			return;

		// Only the first selected family is exported. A family with several templates asks which
		// one; a single-template family uses it directly.
		OutputTemplate selectedTemplate = null;
		TemplateFamily templateFamily = (TemplateFamily) objs[0];
		if (templateFamily.getTemplates().size() > 1)
		{
			TemplateExportPanel exporterPanel = new TemplateExportPanel(getOutputType(), templateFamily);
			selectedTemplate = exporterPanel.showDialog(this);
			if (selectedTemplate == null)
				return;
		}
		else
			selectedTemplate = templateFamily.getTemplates().get(0);

		// Under the web skin with AjaxSwing running, the file goes to the browser through the
		// downloader instead of a local folder.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
		{
			exportSelectedTemplateSW(selectedTemplate);
			return;
		}

		JFileChooser fileChooser = new SierraJFileChooser(m_sLastDir != null ? m_sLastDir : System.getProperty("user.dir"));
		// The user picks a target folder; one level is created if it does not exist.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		String sChoose = m_String.getString("Choose a directory");
		int response = fileChooser.showDialog(m_SettingsPanel, sChoose);
		if (response != JFileChooser.APPROVE_OPTION)
			return;
		File exportDir = fileChooser.getSelectedFile();
		m_sLastDir = fileChooser.getCurrentDirectory().getAbsolutePath();
		if (!exportDir.exists())
			exportDir.mkdir();

		try
		{
			if (!selectedTemplate.export(exportDir))
			{
				milmsgbox mb = new milmsgbox("Could not export template", milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Export of selected template failed."));
				mb.showDialog(m_SettingsPanel);
			}
		}
		catch(Exception exception)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.format("Failed to export template: %0, %1, %2",
			                              selectedTemplate.getTemplateFamilyName(),
			                              selectedTemplate.getLanguage(),
			                              selectedTemplate.getDispositionType()));
			mb.showDialog(m_SettingsPanel);
		}
	}

	private void preview(TemplateFamily templateFamily)
	{
		OutputTemplate template;
		List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();
		// An empty family has nothing to preview; several templates prompt for one, and cancelling
		// ends the preview.
		if (physicalTemplates.size() == 0)
			return;
		if (physicalTemplates.size() > 1)
		{
			TemplateViewerSelectionPanel panel = new TemplateViewerSelectionPanel(getOutputType(), templateFamily);
			template = panel.showDialog(m_SettingsPanel);
			if (template == null)
				return;
		}
		else
			template = physicalTemplates.get(0);

		DataSourceFactory dsf = DataSourceFactory.getImplementation();
		// The template is rendered against an empty data source from the factory.
		DataSource dataSource = dsf.getEmptyDataSource(null);

		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
		{
			File outputFile = null;
			try
			{
				// Under the web skin the preview is a PDF in a browser temp file that opens in a
				// new tab through the docs URL's temp path.
				outputFile = AppContext.createBrowserTempFile("preview", ".pdf");
				AbstractMap.SimpleImmutableEntry<File,Integer> result = template.printToPdf(dataSource, outputFile, false);
				File pdfOut = result.getKey();
				if (pdfOut != null)
				{
					String url = ClientAgent.getCurrentInstance().getHTMLPage().getDocsURL() + "/temp/" + pdfOut.getName();
					System.out.println("url is " + url);
					// A positive count in the result triggers a warning to update the template
					// before the tab opens.
					if (result.getValue().intValue() > 0)
					{
						milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
						mb.addMessage("Please update obsolete template:");
						mb.addMessage("PdfFontname property is deprecated.");
						mb.addMessage("Some fonts could be rendered not as expected.");
						mb.showDialog(m_SettingsPanel);
					}
					ClientAgent.getCurrentInstance().openInNewTab(url);
				}
				else
				{
					// A null PDF means nothing was produced, so the temp file is deleted and an
					// error is shown.
					outputFile.delete();
					milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
					mb.addMessage("Could not view selected template.");
					mb.showDialog(m_SettingsPanel);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (outputFile != null)
					outputFile.delete();
				milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
				mb.addMessage("Could not view selected template.");
				mb.showDialog(m_SettingsPanel);
			}
			return;
		}

		// On the desktop the template prints to a queued job that the viewer dialog displays.
		QueuedPrintJob queuedPrintJob = template.print(dataSource);
		try
		{
			JDialog dialog = OutputTemplateViewerFactory.getViewer(m_SettingsPanel, templateFamily, queuedPrintJob);
			if (dialog == null)
			{
				milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
				mb.addMessage("Could not view selected template.");
				mb.showDialog(m_SettingsPanel);
			}
			else
				dialog.setVisible(true);
		}
		catch(Exception e)
		{
			milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.format("Failed to preview template: %0, %1, %2",
			                              template.getTemplateFamilyName(),
			                              template.getLanguage(),
			                              template.getDispositionType()));
			mb.showDialog(m_SettingsPanel);
		}
	}

	private boolean renameTemplateFamily(TemplateFamily selectedTemplateFamily)
	{
		List<OutputTemplate> templates = selectedTemplateFamily.getTemplates();
		// An empty family cannot be renamed and returns false.
		if (templates.isEmpty())
			return false;

		// All templates in the family share one name, so checking the first one tells whether
		// saved notice jobs refer to the family.
		if (isTemplateSavedForNoticeJob(templates.get(0)))
		{
			milmsgbox mb = new milmsgbox("Message", milmsgbox.YESORNO_DIALOG);
			mb.addMessage(m_String.format("The %0 template family is associated with at least one saved notice job. If you rename this template family, all saved notice jobs associated with this template will be updated with the new name.", selectedTemplateFamily.getFamilyName()));
			mb.addMessage("\n");
			mb.addMessage(m_String.format("Do you want to continue? "));

			if (mb.showDialog(m_SettingsPanel) != milmsgbox.YES_INT)
				return false;
		}

		TemplateFamilyNameDialog dialog = new TemplateFamilyNameDialog();
		if (!dialog.show(m_SettingsPanel))
			return false;

		String newName = dialog.getTemplateName();
		String newDescription = dialog.getTemplateDesc();

		// List membership is recorded before removal so the family goes back into the same list
		// under its new name, at its new sorted position.
		boolean bInPreferredList = inPreferredList(selectedTemplateFamily);
		removeTemplateFamily(selectedTemplateFamily);
		for(OutputTemplate template : templates)
		{
			// Each template is renamed in turn; the first failure shows the reason and puts the
			// family back under its old name.
			if (!template.rename(newName, newDescription))
			{
				String errorMesg = ErrorResponse.getMessage();
				// A null server message adds nothing; otherwise it is localized and appended after
				// a period and line break.
				errorMesg = (errorMesg == null ? "" : ".\n" +
				             m_String.getString(errorMesg));
				JOptionPane.showMessageDialog(m_SettingsPanel,
				                              m_String.getString("Unable to rename template family") + " " + template.getTemplateFamilyName() + errorMesg,
				                              m_String.getString("Message"),
				                              JOptionPane.WARNING_MESSAGE);
				insertTemplateFamily(getOutputType(), selectedTemplateFamily, (bInPreferredList ? m_PreferredList : m_OtherList));
				return false;
			}
		}
		// Saved jobs are updated while the family still has its old name, which serves as the
		// match value in the UPDATE.
		updateNoticesJobTemplate(selectedTemplateFamily.getFamilyName(), newName);
		selectedTemplateFamily.setFamilyName(newName);
		insertTemplateFamily(getOutputType(), selectedTemplateFamily, (bInPreferredList ? m_PreferredList : m_OtherList));

		return true;
	}

	// Escapes a value for use inside a double-quoted MySQL string literal
	private static String escapeSqlString(String value)
	{
		// Null passes through. Backslashes are doubled before quotes are escaped, so the
		// backslashes added for quotes are not doubled again: a\b"c becomes a\\b\"c.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private boolean isTemplateSavedForNoticeJob(OutputTemplate template)
	{
		ResultSet result = null;
		// Counts saved jobs in the notices database whose template name equals this template's
		// family name.
		String sSQL = "SELECT COUNT(*) FROM saved_jobs WHERE sSpiffyTemplateName = \"" + escapeSqlString(template.getTemplateFamilyName()) + "\";";

		try
		{
			result = MySQLUtil.doQuery("notices", sSQL);
		}
		catch(SQLException e)
		{
			// A failed query is treated as not used, so the callers skip their saved-job warning.
			System.out.println("isTemplateSavedForNoticeJob: can't run query");
			e.printStackTrace();
			return false;
		}

		if (result == null)
			return false;
		try
		{
			// No first row also counts as not used; otherwise any count above zero means at least
			// one saved job.
			if (result.first() == false)
				return false;
			return result.getInt(1) > 0;
		}
		catch(SQLException E)
		{
			System.out.println("isTemplateSavedForNoticeJob: can't get count");
			E.printStackTrace();
			return false;
		}
	}

	/*
	 * Renames the template family in the saved notice jobs.
	 */

	private boolean updateNoticesJobTemplate(String oldTemplateFamily, String newTemplateFamily)
	{
		// Renames every saved job pointing at the old family name; the connection is closed on
		// success and on failure.
		String sSQL = "UPDATE saved_jobs SET sSpiffyTemplateName = \"" +
		              escapeSqlString(newTemplateFamily) + "\" WHERE sSpiffyTemplateName = \"" + escapeSqlString(oldTemplateFamily) + "\";";
		try
		{
			MySQLUtil.doUpdate("notices", sSQL);
		}
		catch(SQLException e)
		{
			System.out.println("updateNoticesJobTemplate: failed to update saved_jobs");
			e.printStackTrace();
			MySQLUtil.closeMySQLConnection();
			return false;
		}
		MySQLUtil.closeMySQLConnection();
		return true;
	}

	private void deleteSelectedTemplateFamily(JList list)
	{
		// Authorization is checked before anything else, and an unauthorized user gets a warning.
		boolean bCanDelete = canDelete();

		if (!bCanDelete)
		{
			milmsgbox.doWarning(m_SettingsPanel, "Warning", m_String.getString("You are not authorized to delete templates."));
			return;
		}

		OutputType outputType = getOutputType();

		if (outputType == null)
			return;

		// For types without attributes the user must confirm removal for all users before anything
		// is chosen.
		if (outputType.hasNoAttributes())
		{
			milmsgbox mb = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
			mb.addMessage(m_String.getString("WARNING: Deleting this template will permanently remove it from the database for all users.  Do you want to continue?"));
			if (mb.showDialog(m_SettingsPanel) != milmsgbox.YES_INT)
				return;
		}

		Object[] objs = list.getSelectedValues();
		if (objs.length == 0)
			return;

		OutputTemplate[] selectedTemplates;

		TemplateFamily templateFamily = (TemplateFamily)objs[0];
		List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();
		if (physicalTemplates.size() == 0)
			return;
		// A family with several templates opens a panel to pick which to delete; an empty or
		// cancelled pick ends the delete.
		if (physicalTemplates.size() > 1)
		{
			TemplateDeletionPanel panel = new TemplateDeletionPanel(getOutputType(), templateFamily);
			selectedTemplates = panel.showDialog(m_SettingsPanel);
			if (selectedTemplates == null || selectedTemplates.length == 0)
				return;
		}
		else
		{
			selectedTemplates = new OutputTemplate[1];
			selectedTemplates[0] = physicalTemplates.get(0);
		}

		for(OutputTemplate template : selectedTemplates)
		{
			// A template used by a saved job needs its own confirmation; answering No skips just
			// that template and the loop goes on.
			if (isTemplateSavedForNoticeJob(template))
			{
				milmsgbox mb = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
				mb.addMessage(m_String.format("This template is associated with a saved notice job. Do you really want to delete it? ", template.getTemplateFamilyName()));
				if (mb.showDialog(m_SettingsPanel) != milmsgbox.YES_INT)
					continue;
			}

			boolean ok = deletePhysicalTemplate(template, templateFamily);

			// The first failed delete shows the server message and stops the loop.
			if (!ok)
			{
				milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.format("Error deleting template: %0", ErrorResponse.getMessage()));
				mb.showDialog(m_SettingsPanel);
				return;
			}
		}

		TemplateFamilyListModel model = (TemplateFamilyListModel) list.getModel();
		// A family left with no templates is removed from the list and the first remaining row is
		// selected; otherwise the model is rebuilt so the shrunken family re-renders.
		if (templateFamily.getTemplates().size() == 0)
		{
			model.removeElement(templateFamily);
			if (model.getSize() > 0)
				list.setSelectedIndex(0);
		}
		else
		{
			int selectedIndex = list.getSelectedIndex();

			Vector<TemplateFamily> familyList = model.toVector();

			model.removeAllElements();

			for(TemplateFamily family : familyList)
				model.addElement(family);

			if (selectedIndex >= 0)
				list.setSelectedIndex(selectedIndex);
		}
	}

	private void editSelectedTemplateFamily(JList list)
	{
		Object[] objs = list.getSelectedValues();
		if (objs.length == 0)
			return;

		TemplateFamily templateFamily = (TemplateFamily)objs[0];
		List<OutputTemplate> physicalTemplates = templateFamily.getTemplates();

		if (physicalTemplates.size() == 0)
			return;

		// The edit panel is told whether saved jobs use the family. After the modal panel closes,
		// a family left with no templates is dropped from the list.
		TemplateFamilyEditPanel panel = new TemplateFamilyEditPanel(getOutputType(), templateFamily,
		        isTemplateSavedForNoticeJob(physicalTemplates.get(0)));
		panel.showDialog(m_SettingsPanel);

		TemplateFamilyListModel model = (TemplateFamilyListModel) list.getModel();
		if (templateFamily.getTemplates().size() == 0)
		{
			model.removeElement(templateFamily);
			if (model.getSize() > 0)
				list.setSelectedIndex(0);
		}
	}

	private void findFirstMatch(JList list, char cKey)
	{
		// Type-ahead: selects and scrolls to the first family whose text starts with exactly the
		// typed character, so 'b' matches beta but not Beta.
		for(int i = 0; i < list.getModel().getSize(); i++)
		{
			TemplateFamily entry = (TemplateFamily) list.getModel().getElementAt(i);
			if (entry.toString().charAt(0) == cKey)
			{
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	private boolean inPreferredList(TemplateFamily templateFamily)
	{
		// contains compares names ignoring case, using the Preferred model for the current type.
		TemplateFamilyListModel model = m_hPreferredModel.get(getOutputType());
		return model.contains(templateFamily);
	}

	private void removeTemplateFamily(TemplateFamily deletedTemplateFamily)
	{
		OutputType outputType = getOutputType();

		// Tries the Preferred model first and falls back to Other, so the family is removed from
		// whichever list holds it.
		TemplateFamilyListModel model = m_hPreferredModel.get(outputType);
		if (model.contains(deletedTemplateFamily))
			model.removeElement(deletedTemplateFamily);
		else
		{
			model = m_hOtherModel.get(outputType);
			model.removeElement(deletedTemplateFamily);
		}
	}

	private boolean deletePhysicalTemplate(OutputTemplate template, TemplateFamily templateFamily)
	{
		// The template leaves the in-memory family only after delete() succeeds.
		boolean ok = template.delete();
		if (ok)
			templateFamily.removeTemplate(template);
		return ok;
	}

	public void showPopupMenu(Point p, JList list)
	{
		// The clicked row becomes selected and its list becomes the action target before the
		// actions are enabled for it.
		int index = list.locationToIndex(p);
		if (index < 0)
			return;
		list.setSelectedIndex(index);
		m_SelectedList = list;
		if (m_PopupMenu != null)
		{
			setPopupActionsEnabled(true);
			m_SelectedList.requestFocus();
			// The popup opens at the click point, with the coordinates truncated to ints.
			m_PopupMenu.show(list, (new Double(p.getX()).intValue()), (new Double(p.getY()).intValue()));
		}
	}

	/**
	 * Bound under MOVE_FOCUS, it moves keyboard focus to the list on the other side.
	 */
	public class FocusMove extends AbstractAction
	{
		/**
		 * im_target - the JComponent target
		 */

		private final JComponent im_target;

		public FocusMove(JComponent comp)
		{
			im_target = comp;
		}

		/**
		 * performs the movement of focus from one JComponent to another
		 */

		public void actionPerformed(ActionEvent e)
		{
			im_target.requestFocus();
		}
	}

	/**
	 * Bound under MOVE_ELEMENT; it goes through moveSelection, so the Preferred cap and the
	 * reselection rules apply, but unlike the arrow buttons it does not refresh the
	 * select-template combo.
	 */
	public class ElementMove extends AbstractAction
	{
		/**
		 * im_from - the JList from which the moved elements are removed
		 * im_to - the JList to which the moved elements are added
		 */

		private final JList im_from, im_to;

		public ElementMove(JList fromList, JList toList)
		{
			im_from = fromList;
			im_to = toList;
		}

		/**
		 * performs the movement of an element from one list to another
		 */

		public void actionPerformed(ActionEvent e)
		{
			moveSelection(im_from, im_to);
		}
	}

	/**
	 * One panel is reused for every row: each call empties it and adds a fresh box for the family
	 * being drawn.
	 */
	public class EntryCellRenderer extends JPanel implements ListCellRenderer
	{
		public EntryCellRenderer()
		{
			super(new GridBagLayout());
			setOpaque(true);
			setLayout(new FlowLayout(FlowLayout.LEFT));
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTH;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridheight = 1;
		}

		/**
		 * Shows the family name and the first template's description on one row, so the family
		 * must hold at least one template.
		 */
		@SuppressWarnings("unchecked")
		private Container createComponentWithNoAttributes(TemplateFamily templateFamily)
		{
			JLabel familyNameLabel = new JLabel(templateFamily.getFamilyName());
			List<OutputTemplate> templates = templateFamily.getTemplates();
			JLabel descriptionLabel = new JLabel(templates.get(0).getDescription());

			Box box = Box.createHorizontalBox();

			box.add(familyNameLabel);

			box.add(Box.createHorizontalStrut(10));

			box.add(descriptionLabel);

			box.add(Box.createHorizontalGlue());

			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(familyNameLabel.getFont());
			// The name label is at least 100 pixels wide so descriptions line up, e.g. a 60-pixel
			// name is padded to 100.
			Dimension size = new Dimension(Math.max(fm.stringWidth(familyNameLabel.getText()), 100),
			                               familyNameLabel.getPreferredSize().height);
			familyNameLabel.setPreferredSize(size);

			return box;
		}

		/**
		 * Builds a name row plus one indented row per template listing those of language,
		 * disposition and paper size that the type supports, joined by commas; default-attribute
		 * templates show in bold italic.
		 */
		@SuppressWarnings("unchecked")
		private Container createComponentWithAttributes(TemplateFamily templateFamily)
		{
			OutputType outputType = getOutputType();

			JLabel familyNameLabel = new JLabel(templateFamily.getFamilyName());
			List<OutputTemplate> templates = templateFamily.getTemplates();
			JLabel[] attributesLabel = new JLabel[templates.size()];
			JLabel[] descriptionLabel = new JLabel[templates.size()];

			for(int i = 0; i < templates.size(); i++)
			{
				OutputTemplate template = templates.get(i);
				StringBuilder buf = new StringBuilder();
				if (outputType.canHaveAssociatedLanguages())
					buf.append(template.getLanguage());

				if (outputType.canHaveAssociatedDispositionTypes())
				{
					// The comma is added only after an earlier part, so a type with only paper
					// sizes shows the paper size alone.
					if (buf.length() > 0)
						buf.append(", ");
					buf.append(template.getDispositionType());
				}

				if (outputType.canHaveAssociatedPaperSizes())
				{
					if (buf.length() > 0)
						buf.append(", ");
					buf.append(template.getPaperSize());
				}

				attributesLabel[i] = new JLabel(buf.toString());
				descriptionLabel[i] = new JLabel(template.getDescription());

				if (template.isDefaultAttributeTemplate())
				{
					Font font = attributesLabel[i].getFont();
					font = new Font(font.getName(),
					                Font.BOLD | Font.ITALIC,
					                font.getSize());
					attributesLabel[i].setFont(font);
					descriptionLabel[i].setFont(font);
				}
			}

			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(familyNameLabel.getFont());

			Box box = Box.createVerticalBox();
			Box rowBox = Box.createHorizontalBox();

			rowBox.add(familyNameLabel);
			if (descriptionLabel.length > 0)
			{
				rowBox.add(Box.createHorizontalStrut(10));
				rowBox.add(descriptionLabel[0]);
			}

			rowBox.add(Box.createHorizontalGlue());
			box.add(rowBox);

			for(int i = 0; i < templates.size(); i++)
			{
				rowBox = Box.createHorizontalBox();
				rowBox.add(Box.createHorizontalStrut(10));
				rowBox.add(attributesLabel[i]);
				rowBox.add(Box.createHorizontalGlue());
				box.add(rowBox);

				Dimension size = new Dimension(Math.max(fm.stringWidth(attributesLabel[i].getText()), 100),
				                               attributesLabel[i].getPreferredSize().height);
				attributesLabel[i].setPreferredSize(size);
			}

			return box;
		}

		private void enableComponents(Container container, boolean enabled)
		{
			for (Component c: container.getComponents())
			{
				c.setEnabled(enabled);
				if (c instanceof Container)
					enableComponents((Container) c, enabled);
			}
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			removeAll();

			TemplateFamily family = (TemplateFamily)value;

			getOutputType();

			// Each row is drawn with the single-line layout, whatever the output type.
			Container container = createComponentWithNoAttributes(family);

			add(container);

			// Only the current target list shows its selection highlighted; focusGained repaints
			// the other list so its highlight goes away.
			if (isSelected && (list == m_SelectedList))
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Child labels are greyed recursively to match a disabled list.
			enableComponents(this, list.isEnabled());
			return this;
		}
	}

	public class SelectTemplateCellRenderer extends JLabel implements ListCellRenderer
	{
		public SelectTemplateCellRenderer()
		{
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Prompt entries show their localized labels and family entries show the family name.
			PromptingInfo pi = (PromptingInfo)value;
			if (pi == null)
				return this;

			if (pi.getPromptMethod() == PromptMethod.ONCE)
				setText(PROMPT_FOR_TEMPLATE);
			else if (pi.getPromptMethod() == PromptMethod.ALWAYS)
				setText(ALWAYS_PROMPT_FOR_TEMPLATE);
			else
			{
				String familyName = pi.getSelectedTemplateFamilyName();
				setText(familyName);
			}

			setEnabled(list.isEnabled());
			return this;
		}
	}

	public class OutputTypeListCellRenderer extends BasicComboBoxRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Shows the output type's name instead of its default string form.
			if (value instanceof OutputType)
				value = ((OutputType)value).getName();
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Keeps families sorted by lower-case name with underscore-prefixed system defaults last; a
	 * max of -1 means no limit, since the size never equals -1.
	 */
	@SuppressWarnings("unchecked")
	public class TemplateFamilyListModel extends DefaultListModel implements Iterable
	{
		private final int max;

		public TemplateFamilyListModel()
		{
			this.max = -1;
		}

		public TemplateFamilyListModel(int max)
		{
			this.max = max;
		}

		@Override
		public void addElement(Object obj)
		{
			// At the cap the element is dropped after a warning with no return value, so callers
			// such as moveSelection detect the refusal by comparing sizes.
			if (getSize() == max)
			{
				milmsgbox dlg = new milmsgbox("Warning");
				dlg.addMessage(milstring.getInstance().getString("Cannot add template. Maximum preferred templates reached"));
				dlg.showDialog(m_SettingsPanel);
				return;
			}

			TemplateFamily newObj = (TemplateFamily)obj;
			String newCode = newObj.getFamilyName().toLowerCase();
			// The new family goes before the first existing one whose key sorts after it. With
			// alpha, gamma and _sys present, Beta is inserted at index 1. No duplicate check is
			// done.
			for(int i = 0; i < getSize(); i++)
			{
				TemplateFamily templateFamily = (TemplateFamily)getElementAt(i);
				String code = templateFamily.getFamilyName().toLowerCase();
				if (compare(code, newCode) > 0)
				{
					add(i, newObj);
					return;
				}
			}
			super.addElement(newObj);
		}

		@Override
		public boolean removeElement(Object obj)
		{
			// Removes the first family whose name matches ignoring case, not by object equality,
			// so a different object with the same name also matches.
			TemplateFamily newObj = (TemplateFamily)obj;
			String newCode = newObj.getFamilyName().toLowerCase();
			for(int i = 0; i < getSize(); i++)
			{
				TemplateFamily templateFamily = (TemplateFamily)getElementAt(i);
				String code = templateFamily.getFamilyName().toLowerCase();
				if (compare(code, newCode) == 0)
					return super.removeElement(getElementAt(i));
			}
			return false;
		}

		@Override
		public boolean contains(Object obj)
		{
			TemplateFamily newObj = (TemplateFamily)obj;
			String newCode = newObj.getFamilyName().toLowerCase();
			for(int i = 0; i < getSize(); i++)
			{
				TemplateFamily templateFamily = (TemplateFamily)getElementAt(i);
				String code = templateFamily.getFamilyName().toLowerCase();
				if (compare(code, newCode) == 0)
					return true;
			}
			return false;
		}

		public int compare(String first, String second)
		{
			// first, place default templates into the end of list
			// then sort by alphabet

			if (first.startsWith("_") == second.startsWith("_"))
				return first.compareTo(second);
			return first.startsWith("_") ? 1 : -1;
		}

		/**
		 * Returns a snapshot copy, so callers can change the model while walking the result.
		 */
		public Vector<TemplateFamily> toVector()
		{
			Vector<TemplateFamily> v = new Vector<TemplateFamily>();
			Enumeration e = elements();
			while (e.hasMoreElements())
			{
				v.add((TemplateFamily)e.nextElement());
			}
			return v;
		}

		public Iterator iterator()
		{
			// Iterating a snapshot keeps for-each loops working even if the model changes during
			// the loop.
			return toVector().iterator();
		}
	}

	protected class PreviewTemplateAction extends iiiaction
	{
		protected static final String im_ID = "PreviewTemplate";
		protected static final String im_FamilyName = "Preview Template Family";
		protected static final String im_RegularName = "Preview Template";

		protected PreviewTemplateAction()
		{
			super(im_ID, im_RegularName);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Works on whichever list was last focused or right-clicked, and does nothing without
			// a selection.
			if (m_SelectedList.getSelectedIndex() < 0)
				return;

			TemplateFamily templateFamily = (TemplateFamily) m_SelectedList.getSelectedValue();
			preview(templateFamily);
		}

		public void setName(boolean bFamilyStyle)
		{
			String name = (bFamilyStyle ? im_FamilyName : im_RegularName);
			// Name is the key Swing menus and buttons read for their text, so the popup label
			// changes right away.
			putValue("Name", name);
			putValue("ShortName", name);
		}
	}

	protected class RenameTemplateFamilyAction extends iiiaction
	{
		protected static final String im_ID = "RenameTemplateFamily";
		protected static final String im_FamilyName = "Rename Template Family";
		protected static final String im_RegularName = "Rename Template";

		protected RenameTemplateFamilyAction()
		{
			super(im_ID, im_FamilyName);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (m_SelectedList.getSelectedIndex() >= 0)
			{
				TemplateFamily templateFamily = (TemplateFamily)m_SelectedList.getSelectedValue();
				renameTemplateFamily(templateFamily);
				// The select-template entries are built from the Preferred families, so only a
				// change there needs a refresh.
				if (m_SelectedList == m_PreferredList)
					updateSelectedTemplateComboBox();
			}
		}

		public void setName(boolean bFamilyStyle)
		{
			String name = (bFamilyStyle ? im_FamilyName : im_RegularName);
			putValue("Name", name);
			putValue("ShortName", name);
		}
	}

	protected class ExportTemplateAction extends iiiaction
	{
		protected static final String im_ID = "ExportTemplate";
		protected static final String im_FamilyName = "Export Template Family";
		protected static final String im_RegularName = "Export Template";

		protected ExportTemplateAction()
		{
			super(im_ID, im_RegularName);
		}

		public void actionPerformed(ActionEvent e)
		{
			// All selected values are passed on, but exportTemplate uses only the first.
			if (m_SelectedList.getSelectedIndex() >= 0)
				exportTemplate(m_SelectedList.getSelectedValues());
		}

		public void setName(boolean bFamilyStyle)
		{
			String name = (bFamilyStyle ? im_FamilyName : im_RegularName);
			putValue("Name", name);
			putValue("ShortName", name);
		}
	}

	protected class DeleteTemplateAction extends iiiaction
	{
		protected static final String im_ID = "DeleteTemplate";
		protected static final String im_FamilyName = "Delete Template Family";
		protected static final String im_RegularName = "Delete Template";

		protected DeleteTemplateAction()
		{
			super(im_ID, im_RegularName);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (m_SelectedList.getSelectedIndex() >= 0)
			{
				deleteSelectedTemplateFamily(m_SelectedList);
				// As with rename, the combo is rebuilt only when the Preferred list changed.
				if (m_SelectedList == m_PreferredList)
					updateSelectedTemplateComboBox();
			}
		}

		public void setName(boolean bFamilyStyle)
		{
			String name = (bFamilyStyle ? im_FamilyName : im_RegularName);
			putValue("Name", name);
			putValue("ShortName", name);
		}
	}

	protected class EditTemplateFamilyAction extends iiiaction
	{
		protected EditTemplateFamilyAction()
		{
			super("EditTemplateFamily", "Edit Template Family");
		}

		public void actionPerformed(ActionEvent e)
		{
			// No combo refresh follows an edit, even when the panel changes the family.
			if (m_SelectedList.getSelectedIndex() >= 0)
				editSelectedTemplateFamily(m_SelectedList);
		}
	}

	/**
	 * TemplateFamilyNameDialog creates a dialog that asks the user to enter the name/description of the
	 * new template family. Once complete, the dialog sets the variables im_sName and im_sDesc.  These
	 * vars are query-able from the outside through getTemplateName() and getTemplateDesc().
	 */

	public class TemplateFamilyNameDialog implements DocumentListener
	{
		/**
		 * im_sName - the string containing the template family name
		 * im_sDesc - the string containing the template family description
		 * m_nameTf - the JTF containing the template family name
		 * m_descTf - the JTF containing the template family description
		 * m_okBtn - the OK button the user clicks
		 * m_cancelBtn - the cancel button the user clicks
		 * im_Dialog - the container for all of the JComponents in this implementation
		 */

		private String im_sName, im_sDesc;
		private final iiitextfield m_nameTf = new iiitextfield(20);
		private final iiitextfield m_descTf = new iiitextfield(20);
		private final JButton m_okBtn = computil.getJButton("&OK", null, true);
		private final JButton m_cancelBtn = computil.getJButton("&Cancel", null, true);
		private iiidialog im_Dialog;
		private final JTextArea m_statusLabel = new JTextArea();
		private final JPanel im_LabelPanel = new JPanel();

		/**
		 * creates a new instance of the dialog.  Sets all given strings to the JTF here.
		 * @param sName the name to be set as the initial name of the template family.
		 * @param sDesc the desc to be set as the initial description of the template family.
		 */

		public TemplateFamilyNameDialog(String sName, String sDesc)
		{
			// An existing system-default name, starting with an underscore, is shown but locked; a
			// new name accepts only letters and digits.
			if (sName != null)
			{
				if (sName.startsWith("_"))
				{
					m_nameTf.setAcceptKeys("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_");
					m_nameTf.setEnabled(false);
				}
				m_nameTf.setText(sName);
			}
			else
			{
				m_nameTf.setAcceptKeys("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
				m_nameTf.setText("");
			}

			m_descTf.setText(sDesc == null ? "" : sDesc);
			// Names are limited to 10 characters and descriptions to 25.
			m_nameTf.setMaxLength(10);
			m_descTf.setMaxLength(25);
		}

		public TemplateFamilyNameDialog()
		{
			this(null, null);
		}

		public String getTemplateName()
		{
			return im_sName;
		}

		public String getTemplateDesc()
		{
			return im_sDesc;
		}

		private iiipanel getDisplayComponent()
		{
			iiipanel displayPanel = new iiipanel();

			// Listeners are attached here, and show builds the display once per dialog object.
			m_okBtn.addActionListener(new OkButtonAction());
			m_cancelBtn.addActionListener(new CancelButtonAction());
			computil.applyFocusNextOnEnter(m_nameTf);
			computil.applyFocusNextOnEnter(m_descTf);
			m_nameTf.getDocument().addDocumentListener(this);
			m_descTf.getDocument().addDocumentListener(this);
			// OK stays disabled and Cancel is the default button until both fields have text.
			m_okBtn.setEnabled(false);
			computil.makeButtonDefault(m_cancelBtn, true);

			JPanel panel = new JPanel(new stacklayout(5));

			JPanel codePanel = new JPanel();
			JLabel label = computil.getJLabelFor("Nam&e", m_nameTf);
			label.setPreferredSize(new Dimension(100, 20));
			codePanel.add(label);
			codePanel.add(m_nameTf);

			JPanel descPanel = new JPanel();
			label = computil.getJLabelFor("&Description", m_descTf);
			label.setPreferredSize(new Dimension(100, 20));
			descPanel.add(label);
			descPanel.add(m_descTf);

			im_LabelPanel.setLayout(new BorderLayout());
			im_LabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			m_statusLabel.setOpaque(false);
			m_statusLabel.setEditable(false);
			m_statusLabel.setLineWrap(true);
			m_statusLabel.setWrapStyleWord(true);
			m_statusLabel.setFocusable(false);

			im_LabelPanel.add(m_statusLabel, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel();

			buttonPanel.add(m_okBtn);
			buttonPanel.add(m_cancelBtn);

			panel.add(codePanel);
			panel.add(descPanel);
			panel.add(im_LabelPanel);
			panel.add(buttonPanel);

			displayPanel.add(panel);

			return displayPanel;
		}

		public void setMessage(String sText)
		{
			m_statusLabel.setText(sText);
		}

		public boolean show(Component parent)
		{
			// The modal dialog blocks until OK or Cancel disposes it; closing the window leaves
			// both values null, which show reports as false.
			im_Dialog = iiidialog.createDialog(getDisplayComponent(), parent, m_String.getString("Print Template Name/Description"), true);
			im_Dialog.pack();
			im_Dialog.show();

			if (im_sName == null || im_sDesc == null)
				return false;
			return true;
		}

		protected void documentChanged(DocumentEvent e)
		{
			String sCode = m_nameTf.getText();
			String sDesc = m_descTf.getText();

			// Example: a name typed but an empty description keeps OK disabled and Cancel as the
			// default.
			m_okBtn.setEnabled(sCode.length() > 0 && sDesc.length() > 0);
			computil.makeButtonDefault(m_cancelBtn, !m_okBtn.isEnabled());
		}

		public void insertUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}

		public void changedUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}

		private class OkButtonAction implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				String sCode = m_nameTf.getText();
				String sDesc = m_descTf.getText();
				OutputType outputType = getOutputType();

				// A name already used for the current output type is rejected, with wording that
				// depends on whether the type has attributes.
				if (PrintTemplatesGuiUtils.outputTemplateFamilyExists(outputType, sCode))
				{
					if (outputType.hasNoAttributes())
						setMessage(milstring.getInstance().format("Template name %0 already exists. Please enter a unique name. ", sCode));
					else
						setMessage(milstring.getInstance().format("Template family name %0 already exists. Please enter a unique name. ", sCode));
					m_nameTf.requestFocus();
					// The dialog grows by the message panel's height so the text shows, e.g. 300
					// plus 40 gives 340; each rejected try grows it again.
					Dimension d = im_Dialog.getSize();
					Dimension d2 = im_LabelPanel.getSize();
					double new_h = d.getHeight() + d2.getHeight();
					im_Dialog.setSize(new Dimension((int) d.getWidth(), (int) new_h));
					return;
				}

				// Values are set only after the name passes, so a non-null name means accepted
				// input.
				im_sName = sCode;
				im_sDesc = sDesc;
				im_Dialog.setVisible(false);
				im_Dialog.dispose();
			}
		}

		private class CancelButtonAction implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				// Nulling both values makes show return false.
				im_sName = null;
				im_sDesc = null;
				im_Dialog.setVisible(false);
				im_Dialog.dispose();
			}
		}
	}

	private class ImportButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			importTemplate();
		}
	}

	private class OutputTypeComboBoxAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Buttons first, then lists, since the checkbox and combo updates read the newly
			// installed models and the popup labels come last.
			updateButtonPanel();
			updateLists();
			updateUsePrintTemplatesCheckBox();
			updateSelectedTemplateComboBox();
			updatePopupActions();
		}
	}

	private class AddTemplateToPreferredButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			moveSelection(m_OtherList, m_PreferredList);
			// The combo entries depend on the Preferred families, so every move rebuilds them.
			updateSelectedTemplateComboBox();
		}
	}

	private class RemoveTemplateFromPreferredButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			moveSelection(m_PreferredList, m_OtherList);
			updateSelectedTemplateComboBox();
		}
	}

	private class SaveTemporalSelectionAction implements ActionListener
	{
		/**
		 * Once a save action has been detected with the combobox or checkbox, this will
		 * insert the promptInfo and tempUsePrintTemplate into the temporal save.
		 */
		public void actionPerformed(ActionEvent e)
		{
			OutputType outputType = getOutputType();
			if (outputType == null)
				return;

			PromptingInfo promptInfo = getPromptMethod();

			boolean usePrintTemplate = m_UsePrintTemplatesCheckBox.isSelected();

			// An existing entry is updated in place; put stores it again either way.
			OutputTypeTemporalInfo temporalInfo = temporalOutputTypeSave.get(outputType);
			if (temporalInfo == null)
				temporalInfo = new OutputTypeTemporalInfo(promptInfo, usePrintTemplate);
			else
			{
				temporalInfo.setPromptInfo(promptInfo);
				temporalInfo.setUsePrintTemplate(usePrintTemplate);
			}

			temporalOutputTypeSave.put(outputType, temporalInfo);
		}
	}

	private class ButtonPanel extends JPanel
	{
		private boolean inited;
		private boolean noticeTypeMode;		// Shows Edit instead of Delete for template families

		public ButtonPanel()
		{
			inited = false;
			noticeTypeMode = false;
		}

		public void setupButtons(boolean noticeTypeMode)
		{

			// After the first call the row is rebuilt only when the mode changes.
			if (inited)
				if (this.noticeTypeMode == noticeTypeMode)
					return;

			inited = true;

			// Attribute types swap Delete for Edit; the other four buttons and their order stay
			// the same.
			if (noticeTypeMode)
			{
				removeAll();
				add(m_RenameBtn);
				add(m_EditBtn);
				add(m_PreviewBtn);
				add(m_ImportBtn);
				add(m_ExportBtn);
			}
			else
			{
				removeAll();
				add(m_RenameBtn);
				add(m_DeleteBtn);
				add(m_PreviewBtn);
				add(m_ImportBtn);
				add(m_ExportBtn);
			}

			this.noticeTypeMode = noticeTypeMode;
		}
	}

	/**
	 * Although the user never sees temporal versions of promptInfo nor the
	 * tempUsePrintTemplate var, they're still present for caching purposes
	 * all through-out the lifetime of the GUI.
	 */

	private class OutputTypeTemporalInfo
	{
		/**
		 * Both fields are overwritten on every checkbox click or combo selection for the type.
		 */
		private PromptingInfo promptInfo;						// Promptinfo temporal version
		private boolean usePrintTemplate;						// Use-Print-Template checkbox

		public OutputTypeTemporalInfo(PromptingInfo info, boolean usePrintTemplate)
		{
			promptInfo = info;
			this.usePrintTemplate = usePrintTemplate;
		}

		public void setPromptInfo(PromptingInfo promptInfo)
		{
			this.promptInfo = promptInfo;
		}

		public void setUsePrintTemplate(boolean usePrintTemplate)
		{
			this.usePrintTemplate = usePrintTemplate;
		}

		public PromptingInfo getPromptInfo()
		{
			return promptInfo;
		}

		public boolean getUsePrintTemplate()
		{
			return usePrintTemplate;
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// Disabled lists ignore clicks; only the right button opens the popup.
		if (!((JList) e.getSource()).isEnabled())
			return;

		if (SwingUtilities.isRightMouseButton(e))
			showPopupMenu(e.getPoint(), (JList) e.getSource());
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
		// Alt combinations are left to mnemonics, so only plain typed characters drive the
		// type-ahead search.
		if (e.isAltDown())
			return;

		findFirstMatch((JList) e.getSource(), e.getKeyChar());
	}

	private void setUIEnabled(boolean b)
	{
		// Disabling also clears both selections, so no row stays highlighted while the UI is off.
		if (!b)
		{
			m_PreferredList.setEnabled(false);
			m_OtherList.setEnabled(false);
			m_SelectedList.setEnabled(false);
			m_SelectTemplateComboBox.setEnabled(false);

			m_AddBtn.setEnabled(false);
			m_RemoveBtn.setEnabled(false);

			m_ExportBtn.setEnabled(false);
			m_DeleteBtn.setEnabled(false);
			m_ImportBtn.setEnabled(false);
			m_PreviewBtn.setEnabled(false);
			m_RenameBtn.setEnabled(false);
			m_EditBtn.setEnabled(false);
			setPopupActionsEnabled(false);

			m_PreferredList.clearSelection();
			m_OtherList.clearSelection();
		}
		else
			enableUIComponents();
	}

	private void setPopupActionsEnabled(boolean bEnabled)
	{
		if (!bEnabled)
		{
			m_PreviewTemplateActn.setEnabled(false);
			m_RenameTemplateActn.setEnabled(false);
			m_ExportTemplateActn.setEnabled(false);
			m_DeleteTemplateActn.setEnabled(false);
			m_EditTemplateFamilyActn.setEnabled(false);
		}
		else
		{
			// Rename, delete and edit are further blocked when the selection is a system-default
			// family.
			m_PreviewTemplateActn.setEnabled(canView());
			m_RenameTemplateActn.setEnabled(canUpdate() && !isSelectedDefault());
			m_ExportTemplateActn.setEnabled(canUpdate());
			m_DeleteTemplateActn.setEnabled(canDelete() && !isSelectedDefault());
			m_EditTemplateFamilyActn.setEnabled(canUpdate() && !isSelectedDefault());
		}
	}

	public void focusGained(FocusEvent e)
	{
		Object source = e.getSource();
		if (source instanceof JList)
		{
			// The focused list becomes the action target; the UI is re-enabled only when templates
			// are switched on.
			m_SelectedList = (JList)source;
			if (m_UsePrintTemplatesCheckBox.isSelected())
				enableUIComponents();
			if (m_SelectedList == m_PreferredList)
			{
				m_OtherList.revalidate();
				m_OtherList.repaint();
			}
			else if (m_SelectedList == m_OtherList)
			{
				m_PreferredList.revalidate();
				m_PreferredList.repaint();
			}
		}
	}

	public void focusLost(FocusEvent e)
	{
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Selecting the checkbox enables the UI and deselecting it disables it.
		setUIEnabled(e.getStateChange() == ItemEvent.DESELECTED ? false : true);
	}

	/*
	 * Implements behavior specifically regarding the selection of default items.
	 */

	private boolean isSelectedDefault()
	{
		for (Object obj : m_SelectedList.getSelectedValues())
		{
			TemplateFamily entry = (TemplateFamily) obj;
			// The same underscore-prefix rule as containsSystemDefaultTemplate, applied to the
			// target list's selection.
			if (entry.toString().startsWith("_"))
				return true;
		}

		return false;
	}

	/*
	 * Enables the UI dependent upon the selected output-type and user authorization
	 * status.
	 */

	private void enableUIComponents()
	{
		// With single selection the count is 0 or 1, so most buttons need exactly one selected
		// row.
		int nRowsSelected = m_SelectedList.getSelectedIndices().length;
		OutputType outputType = getOutputType();

		m_PreferredList.setEnabled(canView());
		m_OtherList.setEnabled(canView());
		m_SelectedList.setEnabled(canView());
		// With no output type chosen the combo is enabled if the user is authorized, but the next
		// line keeps it hidden.
		m_SelectTemplateComboBox.setEnabled(canSetPreferences() && (outputType == null ? true : !outputType.mustAlwaysPromptForTemplate()));
		showSelectTemplateComboBoxAndLabel(outputType != null && !outputType.mustAlwaysPromptForTemplate());
		m_AddBtn.setEnabled(canSetPreferences());
		m_RemoveBtn.setEnabled(canSetPreferences());
		m_ExportBtn.setEnabled(nRowsSelected==1 && canUpdate());
		m_PreviewBtn.setEnabled(nRowsSelected==1 && canView());
		m_DeleteBtn.setEnabled(nRowsSelected >= 1 && canDelete() && !isSelectedDefault());
		m_RenameBtn.setEnabled(nRowsSelected==1 && canUpdate() && !isSelectedDefault());
		m_EditBtn.setEnabled(nRowsSelected==1 && canUpdate() && !isSelectedDefault());
		m_ImportBtn.setEnabled(canUpdate());
		setPopupActionsEnabled(true);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are skipped, and button states are recomputed only
		// while templates are switched on.
		if (!e.getValueIsAdjusting() && m_UsePrintTemplatesCheckBox.isSelected())
			enableUIComponents();
	}
}
