/*
 * Combo box listing the server's review files of one record type, loaded when built and on each
 * reload; when none match it shows a <NONE> placeholder while reporting zero items, staying
 * disabled and giving an empty file name.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.Dimension;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public
class
      milresvreviewfilecombo
      extends SierraJComboBox
{
private milproto		m_Milproto = new milproto();
private RecordType		m_Rectype;
private boolean			m_bEmpty = true;

public milresvreviewfilecombo( RecordType rectype )
{
	m_Rectype = rectype;
	reload();

	// Only the width changes; the height stays at the minimum.
	Dimension	d = getMinimumSize();

	//Widen the box so longer file names can be seen.

	d.width = 300;
	setPreferredSize( d );
}

public void reload()
{
	Vector	v = getReviewFileDataFromServer();

	m_bEmpty = (v.size() == 0);

	if( m_bEmpty )
		v.addElement( "<NONE>" );

	setModel( new DefaultComboBoxModel<Object>(v) );
}

public boolean isEmpty()
{
	return m_bEmpty;
}

public int getItemCount()
{
	if( isEmpty() )
		return 0;
	else
		return super.getItemCount();
}

/**
 * The reply holds parallel Vectors keyed Count, Hidden Rectype, Name and Hidden Filename, read at
 * the same index; Count sets the row count, and rows of another or unknown record type are
 * skipped.
 */
private Vector getReviewFileDataFromServer()
{
	milproto.Request	request = new milproto.Request( "getreviewfiles" );
	Map					response = m_Milproto.sendPost(request);

	Vector		countData = (Vector)response.get( "Count" );
	Vector		hiddenRectypeData = (Vector)response.get( "Hidden Rectype" );
	Vector		nameData = (Vector)response.get( "Name" );
	Vector		hiddenFilenameData = (Vector)response.get( "Hidden Filename" );
	Vector		list = new Vector();
	int			len = countData.size();

	for( int i = 0; i < len; i++ )
	{
		try
		{
			RecordType	rectype = RecordType.getRecordType( hiddenRectypeData.get( i ).toString() );

			if( rectype == m_Rectype )
			{
				list.addElement( new ReviewFileData(
					nameData.get(i).toString(),
					hiddenRectypeData.get(i).toString(),
					countData.get(i).toString(),
					hiddenFilenameData.get(i).toString()
				) );
			}
		}
		catch( RecordType.UnknownRecordType e ){}
	}
	return	list;
}

public void setEnabled( boolean b )
{
	if( m_bEmpty )
		super.setEnabled( false );
	else
		super.setEnabled( b );
}

public String getSelectedFilename()
{
	if( m_bEmpty )
		return "";
	else
		return ((ReviewFileData)getSelectedItem()).getFilename();
}
}
