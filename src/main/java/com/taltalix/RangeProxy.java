package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RangeProxy{

	private ArrayList m_lRecords = new ArrayList();

	private String m_sRange;

	private String m_sFields;

	private List m_lSpecs;

	private boolean m_bLoaded = false;

	private ApplicationContext m_appContext;

	private char m_cDelim = '\u0001';

	private boolean m_bShortForm = false;

	private int m_nTotal = -1;

	private boolean m_bGetTotal = false;

	public RangeProxy(){
		super();
	}

	public RangeProxy( ApplicationContext appContext){
		super();
		setAppContext(appContext);
	}

	public void setRange(String sRange){
		m_sRange = sRange;
		m_bLoaded = false;

	}

	public void setField( FieldSpec spec){
		setFields( Collections.singletonList( spec));
	}

	public void setFields( List specs){
		m_lSpecs = specs;
		m_sFields = specsToProto( specs);
		m_bLoaded = false;
	}

	public char getDelimiter() {
		return m_cDelim;
	}

	public void setDelimiter(char cDelim) {
		m_cDelim = cDelim;
	}

	public boolean isShortForm() {
		return m_bShortForm;
	}

	public void setShortForm(boolean bShortForm) {
		m_bShortForm = bShortForm;
	}

	public String getRange(){
		return m_sRange;
	}

	public List getFields() {
		return m_lSpecs;
	}

	public int getTotal(){
		return m_nTotal;
	}

	public List getData(){
		if( !m_bLoaded){
			load();
		}
		return m_lRecords;
	}

	public void load(){

		if( m_bLoaded){
			return;
		}

		Request req = new Request( "range_field_list");
		req.put( "range", m_sRange);
		if( m_bGetTotal)
			req.put( "getTotal", 1);
		req.put( "fields", m_sFields);
		req.put( "shortForm", m_bShortForm ? 1 : 0);
		req.put( "delim", String.valueOf( m_cDelim));
		Response response = getAppContext().sendRequest( req);

		m_nTotal = response.getInt( "total", -1);

		List l = response.getList( "records");
		m_lRecords.clear();
		Iterator iter = l.iterator();
		while( iter.hasNext()){
			String sRecord = (String)iter.next();
			m_lRecords.add( new RecordFieldList( sRecord));
		}

		m_bLoaded = true;
	}

	public int getRecordCount(){
		return m_lRecords.size();
	}

	public String[] getLabels( RecordType rectype, boolean bShowRecordID){

			ArrayList lLabels = new ArrayList();
			Iterator iter = m_lSpecs.iterator();
			getAppContext().getResourceLookup().getFieldsResource();
			if( bShowRecordID){
				lLabels.add("");
			}
			while (iter.hasNext()) {
				FieldSpec spec = (FieldSpec)iter.next();
				if( spec instanceof FieldSpec.Var){
					FieldSpec.Var vspec = (FieldSpec.Var)spec;
					lLabels.add( FieldsResource.Utils.getLabel(
							getAppContext(), rectype, vspec));
				}
				else if( spec instanceof FieldSpec.Fix){
					FieldSpec.Fix fspec = (FieldSpec.Fix)spec;
					lLabels.add( FieldsResource.Utils.getLabel(
							getAppContext(), fspec));
				}
	  	}
			String[] aLabels = new String[lLabels.size()];
			return (String[])lLabels.toArray( aLabels);
	}

	private String specsToProto(List specs){
		String sProto = "";
		Iterator iter = specs.iterator();
		while( iter.hasNext()){
			FieldSpec spec = (FieldSpec)iter.next();
			if( spec instanceof FieldSpec.Fix){
				FieldSpec.Fix fspec = (FieldSpec.Fix)spec;
				sProto += "f"+String.valueOf( fspec.getFixnum())+",";
			}
			else if( spec instanceof FieldSpec.Var){
				FieldSpec.Var vspec = (FieldSpec.Var)spec;
				sProto += "t"+vspec.getTag()+",";
			}
		}
		if( sProto.endsWith( ",")){
			sProto = sProto.substring( 0, sProto.length()-1);
		}
		return sProto;
	}

	/**
	 * Elements in this list are individual fields from a range of records.
	 */
  public class RecordFieldList{
  	private String sRecordID;
  	private ArrayList lData = new ArrayList();

  	public RecordFieldList( String sData){
  		iiitok tok = new iiitok( sData);
  		sRecordID = tok.nextToken( String.valueOf( m_cDelim));
  		while( tok.hasMoreTokens()){
  			lData.add( tok.nextToken( String.valueOf( m_cDelim)));
  		}
  	}

  	public String getRecordID(){
  		return sRecordID;
  	}

  	public List getData(){
  		return lData;
  	}
  }

  /**
   * Sets the application context.
   * 
   * @param appContext the application context
   */
  public void setAppContext(ApplicationContext appContext) {
    this.m_appContext = appContext;
  }

  /**
   * Gets the application context.
   * 
   * @return the application context
   */
  public ApplicationContext getAppContext() {
    return this.m_appContext;
  }

  /**
   * Utility class for RangeProxy.
   * 
   */
  public static class Utils{

  	public static List getFields( ApplicationContext appContext, RecordID recID,
  			List lSpecs){
  		RangeProxy proxy = new RangeProxy( appContext);
  		proxy.setRange( recID.toString());
  		proxy.setFields( lSpecs);
  		proxy.load();
  		List lData = proxy.getData();
  		return lData;
  	}

  	public static String getField( ApplicationContext appContext, RecordID recID,
  			FieldSpec spec){
  		RangeProxy proxy = new RangeProxy( appContext);
  		proxy.setRange( recID.toString());
  		proxy.setField( spec);
  		proxy.load();
  		List lData = proxy.getData();
  		if( lData.size() != 1){
  			return "";
  		}
  		return (String)((RecordFieldList)lData.get( 0)).getData().get( 0);
  	}

  	public static String getField( ApplicationContext appContext, RecordID recID,
  																 FieldSpec spec, boolean bShortForm){
  		RangeProxy proxy = new RangeProxy( appContext);
  		proxy.setRange( recID.toString());
  		proxy.setField( spec);
  		proxy.setShortForm( bShortForm);
  		proxy.load();
  		List lData = proxy.getData();
  		if( lData.size() != 1){
  			return "";
  		}
  		return (String)((RecordFieldList)lData.get( 0)).getData().get( 0);
  	}

  	public static List getRecordIDs( RangeProxy range){
  		range.load();
  		ApplicationContext appContext = range.getAppContext();
  		ArrayList list = new ArrayList();
  		Iterator iter = range.getData().iterator();
  		RecordFieldList recordFieldList;
  		while( iter.hasNext()){
  			recordFieldList = (RecordFieldList)iter.next();
  			list.add( RecordID.Utils.createID( appContext,
  					recordFieldList.getRecordID()));
  		}
  		return list;
  	}

   	public static int getTotal( RangeProxy range){
   		if( !range.m_bGetTotal)
   			range.m_bLoaded = false;
   		range.m_bGetTotal = true;
  		range.load();
  		range.getAppContext();
  		return range.getTotal();
  	}

  }

}
