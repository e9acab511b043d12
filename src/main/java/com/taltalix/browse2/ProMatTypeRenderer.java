/*
 * Renders the material-type column of a browse table as a vertical stack of a row-number bar, a
 * material icon and a centred read-only text pane. The first renderer constructed fills a static
 * map from material code to description, taken from the materialPropertyManager bean in the client
 * language with English as fallback, and later instances reuse it. Each render call blanks the
 * icon and text, sets colours by selection, writes the one-based row number, then picks icon and
 * text by entry type. Full-display material-type entries get an icon from mattypeicons and a
 * description from the map, or from milstring for Z39 entries.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.MaterialTypeIconImage;
import com.taltalix.SierraColor;
import com.taltalix.codedproperty.client.ClientMaterialPropertyManager;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.mattypeicons;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;
import com.taltalix.recordproperty.MaterialProperty;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class ProMatTypeRenderer extends DefaultProBrowseRenderer
{	
    /**
     * Shared singleton that maps material type codes to icon file names and Z39 label names.
     */
    static private mattypeicons materialTypeIconList = mattypeicons.getInstance();

	private JLabel matTypeWithFields;
	private JLabel matTypeRowField;
	private Box matTypeRowFieldBox;
	private Box matTypeWithFieldsBox;

    private JTextPane label;

	private static final String DEFAULT_MATERIAL_ICON = "media_book.png";

	public static final int INITIAL_WIDTH = 120;

	/**
	 * Resource type text longer than this is cut before display in getTableCellRendererComponent.
	 */
	private static int MAX_FORMAT_TYPE_LENGTH = 25;

	/**
	 * Null until the first constructor call, then holds code-to-description pairs for every
	 * material property, possibly none; a value is null when neither the client language nor "eng"
	 * has a description.
	 */
	private static HashMap<String,String> mattypeMap = null;

	private static final String REGULAR_PRO_FORMAT = "regular";

	/**
	 * Default style of the shared default StyleContext, used as the parent of the "regular" style
	 * added to each pane's document.
	 */
	private static final Style BROWSE_DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(
			StyleContext.DEFAULT_STYLE); // just get a StyleContext to the default styles

	private static final int DEFAULT_FONT_SIZE = StyleContext.getDefaultStyleContext()
			.getFont(BROWSE_DEFAULT_STYLE).getSize();

    public ProMatTypeRenderer(BrowseTableModel bmodel, ProBrowseTable btable)
    {
        super(bmodel, btable);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
		setOpaque(true);

		matTypeWithFields = new JLabel();
		matTypeWithFields.setOpaque(true);
		Font standardFont = matTypeWithFields.getFont();
		matTypeWithFields.setFont(standardFont.deriveFont(standardFont.getSize() - 2));
		matTypeWithFields.addMouseListener(this);

		matTypeRowField = new JLabel();
		matTypeRowField.setOpaque(true);
		matTypeRowField.setFont(standardFont.deriveFont(standardFont.getSize() - 2));
        matTypeRowField.addMouseListener(this);

		label = new JTextPane();
		label.setEditable(false);
		label.addMouseListener(this);
		StyledDocument doc = label.getStyledDocument();
		
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0,doc.getLength(),center,false);
		
		matTypeWithFields.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		matTypeRowField.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		add(Box.createVerticalGlue());
		// The row number and the icon each sit in their own vertical box, so a render call can
		// show or hide the icon together with its top strut as one unit.
		matTypeRowFieldBox = Box.createVerticalBox();
		matTypeRowFieldBox.add(Box.createVerticalStrut(0));
		matTypeRowFieldBox.setOpaque(true);
		matTypeRowFieldBox.add(matTypeRowField);
		
		matTypeWithFieldsBox = Box.createVerticalBox();
		// A 5-pixel gap separates the row-number bar from the material icon.
		matTypeWithFieldsBox.add(Box.createVerticalStrut(5));
		matTypeWithFieldsBox.add(matTypeWithFields);
		
		add(matTypeRowFieldBox);
		add(matTypeWithFieldsBox);
		add(label);
		add(Box.createVerticalGlue());

		// load material type descriptions once, in the client language with English fallback
		if (mattypeMap==null)
		{
			RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
			ClientMaterialPropertyManager manager = (ClientMaterialPropertyManager)beanFinder.findBeanByName("materialPropertyManager");	
			List<MaterialProperty> matProps =   manager.getAllProperties();
			mattypeMap = new HashMap<String,String>();
			
			if (!matProps.isEmpty()) {
				String lang = AppContext.getAppContext().getLanguage();
				for(MaterialProperty matProp : matProps)
				{
					Map<String,String> propNameMap = matProp.getDescriptions();
					// Looks up the description by the client language code; a missing or blank
					// name falls back to the "eng" entry, so a code with only an English
					// description maps to that text.
					String name = propNameMap.get(lang);
					if (name == null || name.trim().length()==0) 
						name =  propNameMap.get("eng");
					mattypeMap.put(matProp.getCode(),name);
				}
				
			}
		}

		// Registers the "regular" style on this pane's document.
		addStylesToDocument(doc);
    }

    // this method needs to be defined here so it should also add the key listener to the components
    @Override
    public void addKeyListenerToComponents(KeyListener kl)
    {
        // Key events go to the focused component, so the listener is added to the panel and to
        // each child.
        addKeyListener(kl);
        if (matTypeWithFields != null)
        {
            matTypeWithFields.addKeyListener(kl);
        }
        if (matTypeRowField != null)
        {
            matTypeRowField.addKeyListener(kl);
        }
        if (label != null)
        {
            label.addKeyListener(kl);
        }
    }

    @Override
    public void removeKeyListenerFromComponents(KeyListener kl)
    {
        // Detaches the listener from the same components addKeyListenerToComponents attached it
        // to.
        removeKeyListener(kl);
        if (matTypeWithFields != null)
        {
            matTypeWithFields.removeKeyListener(kl);
        }
        if (matTypeRowField != null)
        {
            matTypeRowField.removeKeyListener(kl);
        }
        if (label != null)
        {
            label.removeKeyListener(kl);
        }
    }

    /**
     * Implement TableRenderer method
     */
    public Component getTableCellRendererComponent(JTable table,
						   Object value,
						   boolean isSelected,
						   boolean hasFocus,
						   int rowIndex,
						   int vColIndex)
    {

		// Clear out the previous icon and text
		matTypeWithFields.setIcon(null);
		matTypeWithFields.setText(" ");
                label.setText(" ");
		// Initialize the color
                if (isSelected) {
		    setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
                    label.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
                    matTypeWithFields.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
		    // Selected rows give the row-number bar its own selected-bar colour rather than the
		    // table selection colour.
		    matTypeRowFieldBox.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
		    matTypeRowField.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
		}
		else {
			setForeground(UIManager.getColor("Table.foreground"));
			setBackground(UIManager.getColor("Table.background"));
			label.setBackground(UIManager.getColor("Table.background"));
			matTypeWithFields.setBackground(UIManager.getColor("Table.background"));
			// Unselected rows keep the row-number bar's own colour, not the table background.
			matTypeRowField.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
		    matTypeRowFieldBox.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
		}
		setFont(table.getFont()); 
		setBorder(new EmptyBorder(0, 0, 0, 0));

		NumberFormat formatter = new DecimalFormat("#,###,###");
		// Row numbers show one-based with grouping, e.g. rowIndex 1233 gives "1,234", with the
		// separator of the default locale.
		matTypeRowField.setText(formatter.format(rowIndex + 1));
		// The row bar is shown on every call, including calls whose value is null.
		matTypeRowFieldBox.setVisible(true);

		if (value == null)
		{
	    	return null;
		}

		// Assumes every MatTypeRenderable is also an indexentryPro. Entries using brief display
		// skip this branch and fall to the type-specific ones. This branch restores the default
		// label border, replacing any border set for an earlier cell.
		if (value instanceof MatTypeRenderable && !((indexentryPro)value).isUseBriefDisplay())
	{	
		MatTypeRenderable e = (MatTypeRenderable)value;
		Icon matType = getMaterialTypeIcon(e);
 		matTypeWithFields.setIcon(matType);
		matTypeWithFieldsBox.setVisible(true);
		label.setBorder(UIManager.getBorder("TextPane.border"));
		StringBuffer materialTypeLabel = new StringBuffer();
		String materialDescription = null;

		// Z39 entries get their label from milstring via the Z39 label name in mattypeicons; other
		// entries read the shared map, which gives null for an unknown code.
		if (e instanceof Z39EntryPro) 
			materialDescription = milstring.getInstance().getString(materialTypeIconList.getZ39LabelName(e.getMaterialType()));	
		else 
			materialDescription = mattypeMap.get(e.getMaterialType());

		if(materialDescription != null)
	     		materialTypeLabel.append(materialDescription);
		// A newline follows the description only when one was found, so an unknown type leaves the
		// label empty.
		if(materialTypeLabel.length() > 0)
		{
			materialTypeLabel.append("\n");
		}
		label.setText(materialTypeLabel.toString());
	}
	
	else if (value instanceof PatronEntryPro)
	{
			PatronEntryPro e = (PatronEntryPro)value;
			matTypeWithFieldsBox.setVisible(false);
			// A 10-pixel top inset moves the text down to take the space of the hidden icon.
			label.setBorder(new EmptyBorder(10, 0, 0, 0));
			// Patron types are described from fixcode table 47.
			label.setText(fixcodes.getInstance().getDescription("47",String.valueOf(e.getPatronType())));
 	} 
	else if (value instanceof AuthorityEntryPro)
	{
		AuthorityEntryPro e = (AuthorityEntryPro)value;
		if(!e.isUseBriefDisplay())
		{
			String authType = e.getAuthType();
			matTypeWithFieldsBox.setVisible(false);
			label.setBorder(new EmptyBorder(10, 0, 0, 0));
			label.setText(authType == null ? "" : authType);
		}
		else
		{
			matTypeWithFieldsBox.setVisible(false);
			// Brief display shows the MARC tag with 4-pixel top and bottom insets.
			label.setBorder(new EmptyBorder(4, 0, 4, 0));
			label.setText(e.getMARCTag());
		}
		
	} else if (value instanceof ProgramEntryPro) {
		ProgramEntryPro e = (ProgramEntryPro)value;
		String typeCode = e.getProgramType();
		// With no program type, the label keeps its blank text and the icon box is hidden.
		matTypeWithFieldsBox.setVisible(false);
		if (typeCode!=null && typeCode.length()>0) {
			// Program type codes are described from fixcode table 281.
			String typeValue = fixcodes.getInstance().getDescription("281",typeCode);
			label.setText(typeValue);
		}
	}
	else if (value instanceof ResourceEntryPro)
	{
 		ResourceEntryPro e=(ResourceEntryPro) value; 
 		matTypeWithFieldsBox.setVisible(false);
  		// With no resource type, the label keeps the blank text set at the start of the call.
  		if(e.getResourceType()!=null)
 		{
 			label.setBorder(new EmptyBorder(10, 0, 0, 0));
 			String src_type=e.getResourceType();
 			// Worked example: a 30-character type is cut with substring(0, 24), leaving 24
 			// characters.
 			if(src_type.length() > MAX_FORMAT_TYPE_LENGTH)
 				src_type=src_type.substring(0,(MAX_FORMAT_TYPE_LENGTH-1));
 			label.setText(src_type);
 		}
  		
	}
	else if(value instanceof CourseEntryPro)
	{
		CourseEntryPro e=(CourseEntryPro) value;
		// Course entries hide the icon box and keep the blank text.
		matTypeWithFieldsBox.setVisible(false);
	}
	else if (value instanceof VendWSEntryPro)
	{	
		String srchStr = ((VendWSEntryPro)value).getDisplayString();
		 
		label.setText(srchStr);
 		matTypeWithFieldsBox.setVisible(false);
	}
	else if (value instanceof SimpleBibEntryPro)
	{	
		String srchStr = ((SimpleBibEntryPro)value).getSearchString();
		 
		label.setText(srchStr);
 		matTypeWithFieldsBox.setVisible(false);
	}
	else if (value instanceof RoutEntryPro)
	{
		label.setText("");
		matTypeWithFieldsBox.setVisible(false);
	}
	    
            // cssClass is set only for non-null values, since a null value returns earlier.
            if (AppContext.isWebSkin()) {
				this.putClientProperty("cssClass", isSelected ? "selected" : "");
            }
		return this;
    }
    

    /**
     * Given an indexentry, return the icon to display
     */
    private Icon getMaterialTypeIcon(MatTypeRenderable entry)
    {
		MaterialTypeIconImage iconImage= null;
		Image image = null;
		String iconName = null;
		Icon icon = null;
		
		// using MatTypeRenderable instead of ItemEntryPro so other entry classes can supply a material type
		String sMatType = entry.getMaterialType();
		
		// A missing or empty material type becomes the literal key "null", which is passed to the
		// icon lookup in place of a code.
		if( sMatType == null || sMatType.equals("")) 
		{
			sMatType = "null"; //use default icon
		}
		// Z39EntryPro entries use their own material type icons
		indexentryPro e = (indexentryPro)entry;
	    if (e instanceof Z39EntryPro) 
	    {
	    	iconName = materialTypeIconList.getZ39IconName(sMatType);    	
	    } 
	    else 
	    { 
	    	iconName = materialTypeIconList.getIconName(sMatType);    	
	    } 
	    // With no icon name the BOOK image is used; if getMaterialIconByFilename or
	    // getMaterialImage gives null, the method returns null and the cell shows no icon.
	    if (iconName != null && !iconName.equals(""))
		{ 
			iconImage = MaterialTypeIconImage.getMaterialIconByFilename(iconName);
		}
	    else
		{
			iconImage = MaterialTypeIconImage.BOOK;
		}
		if(iconImage != null)
		{
			image = iconImage.getMaterialImage();
			if (image != null)
			{
				icon = new ImageIcon(image);				
			}
		}	
		return icon;
   }
      
    /**
     * Returns the icon file name for the entry's material type, or the default book icon.
     */
    private String getMaterialTypeIconName(MatTypeRenderable entry)
    {
		// Returns a file name rather than an Icon and has no Z39 branch, so a missing type and an
		// unmapped type both yield media_book.png.
		String iconName = null;
		
		// using MatTypeRenderable instead of ItemEntryPro so other entry classes can supply a material type
		String sMatType = entry.getMaterialType();
		
		if( sMatType != null && !sMatType.equals(""))		
		{
			iconName = materialTypeIconList.getIconName(sMatType);
			if(iconName == null || iconName.equals(""))
				iconName = DEFAULT_MATERIAL_ICON;	
		}
		else 
		{
			iconName = DEFAULT_MATERIAL_ICON;
		}
		
		return iconName;		
    }
    
	private void addStylesToDocument(StyledDocument doc)
	{
		// Adds a style named "regular" whose parent is the default style, so it inherits that
		// style's attributes.
		doc.addStyle(REGULAR_PRO_FORMAT, BROWSE_DEFAULT_STYLE);
	}

}
