package com.taltalix.circ.collectagency;

import com.taltalix.SortablePagingTableModel;
import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.user;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for table models that manage collection agency reports
 */
public abstract class ColagencyReportTableModel extends SortablePagingTableModel
{
	private static final long             serialVersionUID = 1L;
	protected ColagencyRecord m_Setting = null;
	protected CollectionAgencyManager m_collectionAgencyManager = null;

	public static final int DEFAULT_PAGE_SIZE = 100;

	public ColagencyReportTableModel()
	{
		this(DEFAULT_PAGE_SIZE);
		m_collectionAgencyManager = user.getCollectionAgencyManager();
	}
	
	public ColagencyReportTableModel(int nPageSize)
	{
		super(nPageSize);
		setColumnNames();
	}
	
	public ColagencyReportTableModel(int nPageSize, int nSize)
	{
		super(nPageSize, nSize);
		setColumnNames();
	}

	protected abstract void setColumnNames();

	protected abstract int getID(Object rowObject);
	
	/**
	 * Sets the ColagencyRecord setting for the model then reloads the data.
	 * @param setting
	 */
	public void reload(ColagencyRecord setting)
	{
		m_Setting = setting;
		reload();
	}
	
	/**
	 * Clears the model when no setting is set, otherwise reloads the data.
	 */
	@Override
	public void reload()
	{
		if (m_Setting == null)
			clear();
		else
			super.reload();
	}
	
	/**
	 * Converts indexesList items to ids of the underlying row objects.
	 * @param indexesList - list of row indexes to be converted
	 * @return a list of pairs of row indexes and ids
	 */
	public List<int[]> getIDs(List<Integer> indexesList)
	{
		List<int[]> list = new LinkedList<int[]>();
		Iterator<Integer> iter = indexesList.iterator();
		int index, id;
		
		while (iter.hasNext())
		{
			index = iter.next();
			id = getID(getRowObject(index));
			list.add(new int[]{index, id});
		}
		
		return list;
	}

	protected ColagencyRecord getSetting()
	{
		return m_Setting;
	}
	
	protected abstract ColagencyStatus getStatus(int row);
}
