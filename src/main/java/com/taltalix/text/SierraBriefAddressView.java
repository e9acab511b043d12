package com.taltalix.text;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SierraBriefAddressView extends LabelledGridView
{
	AddressField m_addrField;

	public SierraBriefAddressView(Element elem)
	{
		super(elem, 1);
		m_addrField=((AddressField.Lines)elem).getAddressField();
	}
	
	/**
	 * Lays the address out in two rows. The first cell gets a row of its own, and all later link
	 * containers are merged into the second row.
	 */
	protected void loadChildren(ViewFactory f) {
		if (f == null) {
			return;
		}

		Element e = getElement();
		if (e instanceof RecordElement == false)  {
			super.loadChildren(f);
			return;
		}

		RecordElement cells = (RecordElement) e;
		int n = cells.getElementCount();
		if (n > 0)
		{
			Vector rowViews = new Vector(4);
			Vector rowElems = new Vector(this.cellsPerRow);
			HyperLinkContainerElement elem=null;
			// Only the odd-indexed children are visited. The others get no view.
			for (int i = 1; i < n; i=i+2) 
			{
				e = cells.getElement(i);
				View v = f.create(cells.getElement(i));
				if (v != null) {
					if (i == 1) {
						// The first cell gets a row of its own.
						rowElems.add(e);
						RecordElement[] elems = 
							new RecordElement[rowElems.size()];
						rowElems.copyInto(elems);
						RowElement row = new RowElement(cells, elems);
						// Create the row and append to the vector.
						rowViews.add(f.create(row));
						// Clear the temporary row elements for the next row.
						rowElems.clear();
					}
					else if(e instanceof HyperLinkContainerElement)
					{
						// Merge the remaining link containers into one.
						if(elem==null)
							elem=(HyperLinkContainerElement)e;
						else
						{
							// The merged container runs from the first container's start to the
							// current one's end. For example, containers at 10-20 and 25-30 become
							// one at 10-30.
							int start=elem.getStartOffset();
							int end=e.getEndOffset();
							HyperLinkContainerElement newElem=m_addrField.createLinkContainer((RecordElement)elem.getParentElement(),start,end,1);
							RecordConstants.setCellBorder(newElem, FixField.m_CellBorder);
							elem=newElem;
						}
					}
				}
			}
			rowElems.add(elem);
			// Create a container element for the row elements.  
			// Note that we actually need to do this because
			// TabableView assumes the children of the element
			// correspond to the child views
			RecordElement[] elems = new RecordElement[rowElems.size()];
			rowElems.copyInto(elems);
			RowElement row = new RowElement(cells, elems);
			// Create the row and append to the vector.
			rowViews.add(f.create(row));
			// Clear the temporary row elements for the next row.
			rowElems.clear();
			
			if (!rowElems.isEmpty()) {
				elems = 
					new RecordElement[rowElems.size()];
				rowElems.copyInto(elems);
				row = new RowElement(cells, elems);
				rowViews.add(f.create(row));
				rowElems.clear();
			}
			
			View[] added = new View[rowViews.size()];
			rowViews.copyInto(added);
			replace(0, 0, added);
		}
	}

}
