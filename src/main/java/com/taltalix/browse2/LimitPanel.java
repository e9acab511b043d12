/*
 * Builds Swing panels where a user enters one browse limit, and turns what was entered into
 * PhraseLimit objects. getPanel picks a subclass from the limit's UI type and, for LSEARCH limits,
 * from its operator, menu and fix field, then records the display order. Each panel lays out a
 * label and an input control with GroupLayout and implements clear and getLimit; callers read
 * getLimits, which by default wraps getLimit, while the LSEARCH panels override getLimits and
 * return null from getLimit. Menu panels fill their combo box from a server LIMLIST reply matched
 * to menu file codes, with optional fixcode entries appended under a group header.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.browse2.BrowseLimit.LSearchLimit;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.fixcodes;
import com.taltalix.mildataprotocol;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.phraseindex.PhraseLimitFactory;
import com.taltalix.phraseindex.PhraseLimitImpl;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.util.StringPair;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXPanel;

/**
 * Base panel that keeps the BrowseLimit it edits and the display order given by getPanel.
 */
public abstract class LimitPanel extends JXPanel {
	
	private static Logger logger = Logger.getLogger(LimitPanel.class);
	private BrowseLimit m_limit;
	/**
	 * Set only through getPanel; a panel built directly keeps 0.
	 */
	private int m_nDisplayOrder;
	/**
	 * Preferred label height used by every subclass layout.
	 */
	public static final int COMP_HEIGHT = 22;
  
	public LimitPanel(BrowseLimit limit) {
		m_limit = limit;
		setBorder(null);
	}
  
	public int getDisplayOrder() {
		return m_nDisplayOrder;
	}
  
	/**
	 * Returns null when the panel holds no usable input.
	 */
	abstract public PhraseLimit getLimit();
  
	abstract public void clear();
  
	public BrowseLimit getBrowseLimit() {
		return m_limit;
	}
  
	/**
	 * Private, so only getPanel can assign the order.
	 */
	private void setDisplayOrder(int nDisplayOrder) {
		m_nDisplayOrder = nDisplayOrder;
	}
  
	/**
	 * Builds a map from code to description that keeps the list's order. A duplicate code keeps
	 * its first position but takes the later description: without sorting, (b,x),(a,y),(b,z) gives
	 * {b=z, a=y}. When bSort is true the list must be an ArrayList because of the cast.
	 */
	private static Map<String,String> _toMap(List<StringPair> values,boolean bSort) {
	  List<StringPair> newValues = new ArrayList<StringPair>();
	  if(bSort){
	    newValues = pairSort((ArrayList<StringPair>)values);
	  }
	  else{
	    newValues = values;
	  }
		Map<String,String> hMap = new LinkedHashMap<String,String>();
		for(StringPair value : newValues) {
			hMap.put(value.getA(), value.getB());
		}
		return hMap;
	}
	
	/**
	 * Recursive merge sort on the code, ignoring case. Lists of size 0 or 1 are returned as they
	 * are; otherwise indices below size/2 go left, so a list of 5 splits into 2 and 3 before
	 * merging.
	 */
	private static ArrayList<StringPair> pairSort(ArrayList<StringPair> pair)	{
		ArrayList<StringPair> left = new ArrayList<StringPair>();
		ArrayList<StringPair> right = new ArrayList<StringPair>();
		ArrayList<StringPair> sorted1 = new ArrayList<StringPair>();
		ArrayList<StringPair> sorted2 = new ArrayList<StringPair>();
		ArrayList<StringPair> sorted = new ArrayList<StringPair>();
		
		if (pair.size()<=1)
		{
			return pair;
		}
		for (int i=0;i<pair.size();i++)
		{
			StringPair l = pair.get(i);
			if (i<(pair.size()/2))
				left.add(l);
			else
				right.add(l);
		}
		sorted1 = pairSort(left);
		sorted2 = pairSort(right);
		sorted = pairMerge(sorted1,sorted2);
		return sorted;
	}

	/**
	 * Fills result until it holds every element of both halves. The left element is taken only
	 * when its code is strictly smaller ignoring case, so on equal codes the right element comes
	 * first; once one side runs out, the rest of the other is copied.
	 */
	private static ArrayList<StringPair> pairMerge(ArrayList<StringPair> pairLeft, ArrayList<StringPair> pairRight)
	{
		ArrayList<StringPair> result = new ArrayList<StringPair>();
		int i=0,j=0;
		
		while (result.size()<pairLeft.size()+pairRight.size())
		{
			if ((pairLeft.size()>i)&&(pairRight.size()>j))
			{
				if (pairLeft.get(i).getA().compareToIgnoreCase(pairRight.get(j).getA())<0)
				{
					result.add(pairLeft.get(i++));
				}
				else
				{
					result.add(pairRight.get(j++));
				}
			}
			else if (pairLeft.size()>i)
			{
				result.add(pairLeft.get(i++));
			}
			else if (pairRight.size()>j)
			{
				result.add(pairRight.get(j++));
			}
		}
		return result;
	}
	
	/**
	 * Wraps the single limit in a list, or returns an empty list when getLimit gives null.
	 */
	public List<PhraseLimit> getLimits() {
		PhraseLimit limit = getLimit();
	    if(limit != null) {
	      return Collections.singletonList(getLimit());
	    } else {
	      return Collections.emptyList();
	    }
	}

	/**
	 * For LSEARCH the checks run in order: an operator containing "ab" wins over a menu, and a
	 * menu wins over a fix field. A fix field starting with "s" gets a plain text panel; otherwise
	 * a leading "c" is dropped, so "c30" looks up fixcode model "30", and the fixcode panel is
	 * used only if that model exists. Types not listed leave panel null, and the order is set only
	 * on a panel that was built.
	 */
	public static LimitPanel getPanel(BrowseLimit limit, int nDisplayOrder)	{
		LimitPanel panel = null;
		
		switch (limit.getUIType()) {
		case LSEARCH: 
			{
				LSearchLimit lsearchLimit = (LSearchLimit)limit;
				if(lsearchLimit.getOp().contains("ab")) {
	    			panel = new LSearchYearLimitPanel(lsearchLimit);
	    		} else if (lsearchLimit.getMenu() != null) {
	    			panel = new LSearchMenuLimitPanel(lsearchLimit);
	    		} else if (lsearchLimit.getFixField() != null) {
	    			String sFixField = lsearchLimit.getFixField();
	    			if(sFixField.startsWith("s")) {
	    				panel = new LSearchLimitPanel(lsearchLimit);
	    			} else {
		    			PopModel model = fixcodes.getInstance().getModel(sFixField.startsWith("c") ? sFixField.substring(1) : sFixField);
		    			if(model != null) {
		    				panel = new LSearchFixcodeLimitPanel(lsearchLimit);
		    			} else {
		    				panel = new LSearchLimitPanel(lsearchLimit);
		    			}
	    			}
	    		} else {
	    			panel = new LSearchLimitPanel(lsearchLimit);
	    		}
			}
			break;
		case COMBO_BOX:
			panel = new SierraComboBoxLimitPanel(limit, limit.getValues());
			break;
		case TEXT:
			panel = new TextLimitPanel(limit);
			break;
		case YEAR_RANGE:
			panel = new YearRangeLimitPanel(limit);
			break;
		}
    
		if (panel != null) {
			panel.setDisplayOrder(nDisplayOrder);
		}
		return panel;
	}
	/**
	 * Free-text entry for LSEARCH limits that have no menu or fixcode model.
	 */
	public static class LSearchLimitPanel extends LimitPanel {
		private JTextField m_valueText;
		private LSearchLimit m_lsearchLimit;
      
		public LSearchLimitPanel(LSearchLimit limit) {
			super(limit);
			m_lsearchLimit = limit;
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
        
			m_valueText = new SierraJTextField();
			JLabel label = computil.getJLabelFor(limit.getName(), m_valueText);
			label.setPreferredSize(new Dimension(200, COMP_HEIGHT));
			layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(label, 125, 200, 250)
				.addComponent(m_valueText));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(label)
				.addComponent(m_valueText));
		}
      
		public void clear() {
			m_valueText.setText("");
		}
      
		@Override
		    public PhraseLimit getLimit() {
			return null;
		}
      
		/**
		 * An empty field gives no limits; otherwise the factory gets the text as the first value
		 * and an empty second value.
		 */
		@Override
		public List<PhraseLimit> getLimits() {
			String sTarget = m_valueText.getText();
			if (sTarget.length() == 0) {
				return Collections.<PhraseLimit>emptyList();
			} else {
				List<PhraseLimit> limits = PhraseLimitFactory.getPhraseLimits(m_lsearchLimit.getType(),
					m_lsearchLimit.getFixField(), m_lsearchLimit.getVarField(),
					m_lsearchLimit.getOp(), sTarget, "");
				return limits;
			}
		}
	}
	
	/**
	 * getPanel builds this only when the limit has no menu, so the parent constructor skips
	 * initMenu and this constructor then installs the fixcode model for the fix field.
	 */
	public static class LSearchFixcodeLimitPanel extends LSearchMenuLimitPanel {
		public LSearchFixcodeLimitPanel(LSearchLimit limit) {
			super(limit);
            String sTarget = limit.getFixField();
            PopModel model = _getFixCodePopModel(limit.getFixField());
            m_valueText.setPopModel(model);
		}
	}
  
	/**
	 * Passes null values, so the parent's setValues installs no model; initMenu then supplies one
	 * when a menu is set.
	 */
	public static class LSearchMenuLimitPanel extends LimitPanel.SierraComboBoxLimitPanel {
		LSearchLimit m_lsearchLimit;
        
		public LSearchMenuLimitPanel(LSearchLimit limit) {
			super(limit, null);
			if (limit.getMenu() != null) {
				initMenu(limit.getId(), limit.getMenu(), limit.getFixField());
			}
			m_lsearchLimit = limit;
		}
        
		public PhraseLimit getLimit() {
			return null;
		}
      
		/**
		 * A limit needs a selected entry with a non-empty code. For an editable combo, empty
		 * editor text also gives no limits even if an entry is still selected. The code is trimmed
		 * before it is passed to the factory.
		 */
		public List<PhraseLimit> getLimits() {
			PopModel.Entry entry = m_valueText.getSelectedEntry();
			if (entry != null && entry.getCode() != null && !entry.getCode().equals("")) {
				JComboBox comp = m_valueText.asComponent();
				if(comp.isEditable()) {
					String sVal = ((JTextComponent)comp.getEditor().getEditorComponent()).getText();
					if(sVal == null || sVal.equals("")) {
						return Collections.emptyList();
					}
				}
				return  PhraseLimitFactory.getPhraseLimits(m_lsearchLimit.getType(),
					m_lsearchLimit.getFixField(), m_lsearchLimit.getVarField(),
					m_lsearchLimit.getOp(), entry.getCode().trim(), "");
			} else {
				return Collections.emptyList();
			}
		}
        
		/**
		 * Drops a leading "c" from the fix field, so "c30" and "30" both look up model "30".
		 */
		PopModel _getFixCodePopModel(String sFixField) {
			String sFixNum;
			if(sFixField.startsWith("c")) {
				sFixNum = sFixField.substring(1);
			} else {
				sFixNum = sFixField;
			}
			return fixcodes.getInstance().getModel(sFixNum);
		}
        
		/**
		 * Builds the menu from one of two sources. The branch menu path, used when the flag is on,
		 * parses "code:name" items from the branch manager. Otherwise LIMLIST value i+1 is paired
		 * with the code of menu line i, with server index 0 skipped. Any exception falls back to
		 * the fix field's fixcode model, or to an empty model when no fix field is set.
		 */
		private void initMenu(String sId, String sMenu, String sFixField) {
			try {
				PopModel model = null;
				String sOther = null;
				List<StringPair> lPairs = new ArrayList<StringPair>();
				List<String> lMenu = null;
				if(sMenu.equals("branchmenu") && EOFactory.getEOBoolean("dp2009c_dslocation", false)) {
					lMenu = BeanLoader.getBranchManager().getPublicCodesLocations(AppContext.getAppContext().getLanguage());
					
					for(String menuItem : lMenu) {
						lPairs.add(getInitMenuStringPair(menuItem));
					}
				} else {
					lMenu = _getMenuLines(sMenu);
					Request req = new Request("milpac");
					req.put("PROTO", "LIMLIST");
					// Only the first character of the limit id is sent; an empty id throws here
					// and reaches the fallback.
					req.put("ID", String.valueOf(sId.charAt(0)));
					logger.info("id = " + sId + ", menu = " + sMenu + ", req  = " + req);
					List<String> validValues = ApplicationContext.Registry.lookup().sendRequest(req).getList("LIMLIST");
					logger.debug("values = " + validValues);
					for(int i = 0; i < validValues.size() - 1; i++) {
						String validValue = validValues.get(i + 1);
						// A value without ":" is a menu description. A value with ":" is read as
						// "fixfield:header", naming a fixcode model whose entries are appended
						// under that header.
						if(!validValue.contains(":")) {
							// Throws if the server lists more values than there are menu lines;
							// the catch then uses the fallback model.
							String sCode = lMenu.get(i).split(":")[0];
							// The menu code "B" stands for a space and "D" for "-"; codes are
							// lowercased before storage.
							if(sCode.equals("B")) {
								sCode = " ";
							} else if(sCode.equals("D")) {
								sCode = "-";
							}
							lPairs.add(new StringPair(sCode.toLowerCase(), validValues.get(i + 1)));
						} else {
							String[] aOther = validValue.split(":");
							model = _getFixCodePopModel(aOther[0]);
							sOther = aOther[1];
						}
					}
				}
				// Counted before fixcode entries are appended. With 3 menu pairs and a model of 2
				// entries, nSplit is 3 and indices 3 and 4 show the header.
				int nSplit = lPairs.size();
				if(model != null) {
					Iterator<PopModel.Entry> entries = model.iterator();
					while(entries.hasNext()) {
						PopModel.Entry entry = entries.next();
						lPairs.add(new StringPair(entry.getCode(), entry.getDescription()));
					}
				}
				// Pairs are not sorted, so menu order is kept and fixcode entries follow.
				LSearchMenuPopModel menuModel = new LSearchMenuPopModel(_toMap(lPairs, false), nSplit, sOther);
				m_valueText.setPopModel(menuModel);
			} catch(Exception e) {
				logger.error("Bad lsearch setup " + e.getMessage(), e);
				if(sFixField != null && !sFixField.equals("")) {
					PopModel m = _getFixCodePopModel(sFixField);
					m_valueText.setPopModel(m);
				} else {
					m_valueText.setPopModel(new DefaultPopModel());
				}
			} 
		}
	}
    
	/**
	 * Reads a menu data file and removes lines starting with "+" or "#" in place, so initMenu can
	 * index the remaining lines alongside the LIMLIST values. A missing file gives an empty list.
	 */
	private static List<String> _getMenuLines(String sMenu) {
		List<String> lMenu = mildataprotocol.getDataFile(sMenu);
		if(lMenu == null) {
			logger.info(sMenu + " not found");
			return Collections.emptyList();
		}
		Iterator<String> iter = lMenu.iterator();
		while(iter.hasNext()) {
			String sLine = iter.next();
			if(sLine.startsWith("+") || sLine.startsWith("#")) {
				iter.remove();
			}
		}
		return lMenu;
	}
    
	/**
	 * Combo box that shows code and description, using the web-skin combo when AppContext reports
	 * the web skin.
	 */
	public static class SierraComboBoxLimitPanel extends LimitPanel {
		SierraPopComboBox m_valueText;
		
		public SierraComboBoxLimitPanel(BrowseLimit limit, List<StringPair> lValidValues) {
			super(limit);
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			
			if (AppContext.isWebSkin()) {
				m_valueText = new SWPopComboBox();
			} else {
				m_valueText = new PopComboBox();
			}
			m_valueText.setDisplayMode(PopModelField.CODE_DESC);
			setValues(lValidValues);
			JLabel label = computil.getJLabelFor(limit.getName(), (Component)m_valueText);
			label.setPreferredSize(new Dimension(200, COMP_HEIGHT));
			layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(label, 125, 200, 250)
				.addComponent(m_valueText.asComponent()));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(label)
				.addComponent(m_valueText.asComponent()));	
		}
    
		/**
		 * A null list leaves the model unset; otherwise the values are sorted by code, ignoring
		 * case.
		 */
		void setValues(List<StringPair> lValidValues) {
			if(lValidValues != null) {
				PopModel model = new DefaultPopModel(_toMap(lValidValues, true));
				m_valueText.setPopModel(model);
			}
    	}
      
		/**
		 * Index -1 clears the selection.
		 */
		public void clear() {
			m_valueText.getComponent().setSelectedIndex(-1);
		}
      
		/**
		 * Uses the same empty-code and empty-editor checks as the LSEARCH menu panel, but builds
		 * one "=" limit from the untrimmed code.
		 */
		@Override
		    public PhraseLimit getLimit() {
			PopModel.Entry entry = m_valueText.getSelectedEntry();
			if(entry != null && entry.getCode() != null && !entry.getCode().equals("")) {
				JComboBox comp = m_valueText.asComponent();
				if(comp.isEditable()) {
					String sVal =((JTextComponent) comp.getEditor().getEditorComponent()).getText();
					if(sVal == null|| sVal.equals("")) {
						return null;
					}
				}
				 return new PhraseLimitImpl(getBrowseLimit().getType(), entry.getCode(), "", "=");
			} else {
				 return null;
			}
		}
	}
    
    /**
     * Splits "code:name"; "A:Main" gives ("a","Main"), while "A" gives ("a","") and logs a
     * warning.
     */
    static StringPair getInitMenuStringPair(String menuItem) {
    	String sName = "";
    	String[] itemElements = menuItem.split(":");
        String sCode = itemElements[0];
        if(itemElements.length >= 2) {
        	sName = itemElements[1];
        } else {
        	logger.warn("in menuItem " + menuItem + " sName not specified.");
        }
        return new StringPair(sCode.toLowerCase(), sName);
    }
    
    /**
     * Pop model that reports a group header for every index at or past the split and none before
     * it; with a null header, every index reports null.
     */
    private static class LSearchMenuPopModel extends DefaultPopModel {
    	
    	int im_nSplit;
    	String im_sOther;
    	
    	LSearchMenuPopModel(Map map, int nSplit, String sOther) {
    		super(map);
    		im_nSplit = nSplit;
    		im_sOther = sOther;
    	}
        
        public String getGroupHeader(int index) {
        	if(index >= im_nSplit) {
        		return im_sOther;
        	}
        	return null;
        }
    }
    
    
	/**
	 * Single text field giving an "h" limit with the typed text as its value.
	 */
	public static class TextLimitPanel extends LimitPanel {
		private JTextField m_valueText;
  
		public TextLimitPanel(BrowseLimit limit) {
			super(limit);
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);

			m_valueText = new SierraJTextField();
			JLabel label = computil.getJLabelFor(limit.getName(), m_valueText);
			label.setPreferredSize(new Dimension(200, COMP_HEIGHT));
			layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(label, 125, 200, 250)
				.addComponent(m_valueText));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(label)
				.addComponent(m_valueText));
		}
  
		public void clear() {
			m_valueText.setText("");
		}
  
		@Override
		public PhraseLimit getLimit() {
			// An empty field gives no limit.
			if (m_valueText.getText().length() == 0) {
				return null;
			} else {
				return new PhraseLimitImpl(getBrowseLimit().getType(), m_valueText.getText(), "", "h");
			}
		}
	}
  
	/**
	 * Start and end fields, each four columns wide, giving a "w" limit.
	 */
	public static class YearRangeLimitPanel extends LimitPanel {
		
		JTextField m_start = new SierraJTextField(4);
		JTextField m_end = new SierraJTextField(4);
  
		public YearRangeLimitPanel(BrowseLimit limit) {
			super(limit);
			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			JLabel label = computil.getJLabelFor(limit.getName(), m_start);
			label.setPreferredSize(new Dimension(200, COMP_HEIGHT));
			layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(label, 125, 200, 250)
				.addComponent(m_start)
				.addContainerGap(10, 10)
				.addComponent(m_end));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(label)
				.addComponent(m_start)
				.addComponent(m_end));
		}
  
		@Override
		public void clear() {
			m_start.setText("");
			m_end.setText("");
		}
  
		@Override
		public PhraseLimit getLimit() {
			// No limit only when both fields are empty; if one side is blank, an empty string is
			// passed for it.
			if (m_start.getText().length() == 0 && m_end.getText().length() == 0) {
				return null;
			} else {
				return new PhraseLimitImpl(getBrowseLimit().getType(), m_start.getText(), m_end.getText(), "w");
			}
		}
	}
	
	/**
	 * Year range for LSEARCH limits whose operator contains "ab"; getLimits sends "w" to the
	 * factory instead of the limit's own operator.
	 */
	public static class LSearchYearLimitPanel extends YearRangeLimitPanel {
	    private LSearchLimit m_lsearchLimit;
		public LSearchYearLimitPanel(LSearchLimit limit) {
			super(limit);
			m_lsearchLimit = limit;
		}
		
		public PhraseLimit getLimit() {
			return null;
		}
		
		public List<PhraseLimit> getLimits() {
			// Same emptiness rule as the parent: with one year filled, the other is passed as an
			// empty string.
			if (m_start.getText().length() == 0 && m_end.getText().length() == 0) {
				return Collections.emptyList();
			} else {
				List<PhraseLimit> limits = PhraseLimitFactory.getPhraseLimits(m_lsearchLimit.getType(),
					m_lsearchLimit.getFixField(), m_lsearchLimit.getVarField(),
					"w", m_start.getText(), m_end.getText());
				return limits;
			}
		}
	}
  
  
  
}
