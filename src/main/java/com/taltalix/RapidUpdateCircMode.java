/*
 * Acts as a single shared rapid-update mode: entering it builds the rapid update panel on first
 * use, adds it as a card to the circulation main panel and shows it, and exiting clears it.
 */
package com.taltalix;

public class RapidUpdateCircMode extends circmode{
	
	private static RapidUpdateCircMode instance=null;
	
	private milrapidupdatepanel modePanel=null;
	
	public iiipanel getPanel(){
		return modePanel;
	}
	
	public boolean enter(){
		if(!super.enter()) return false;
		m_MainPanel.getModeLabel().setText(getDisplayName());
		
		// Only the first entry creates and registers the card; later entries reuse it and just
		// show it again.
		if(modePanel==null){
			modePanel=new milrapidupdatepanel(1);
			modePanel.setName("RapidUpdatePanel");
			m_MainPanel.addCard(modePanel,modePanel.getName());
		}
		modePanel.setAuthorization();
		m_MainPanel.showCard(modePanel.getName());
		modePanel.requestFocus();
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
		return true;
	}
	
	public boolean exit(){
		clear();
		return super.exit();
	}
	
	public String getDisplayName(){
		return milstring.getInstance().getString("Rapid Update");
	}
	
	public void clear(){
		modePanel.clearThePanel();
	}
	
	public void refresh(){
	}
	
	/**
	 * Only the first call's main panel is kept; later calls ignore their argument.
	 */
	public static RapidUpdateCircMode getInstance(milmainpanel mainPanel){
		if(instance==null){
			instance=new RapidUpdateCircMode();
			instance.m_MainPanel=(milcircpanel)mainPanel;
		}
		return instance;
	}
}
