/*
 * Keeps an ordered list of uniquely named mutable columns and reports additions and removals
 * through the inherited before and after column events. While events are enabled, a
 * before-listener can veto a change with a VetoException; while they are disabled, the change
 * happens and a flag records it. Every add and remove also updates the inherited index manager at
 * the same position, and subscribes or unsubscribes this object to the column's property changes.
 */
package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeEvent;
import com.brarilio.client.exceptions.VetoException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class represents effectively mutable set of columns.
 * 
 * Column is defined by pair: name + type,
 * where the name determines column uniquely.
 */
public class MutableColumns 
    extends AbstractMutableColumns
    implements IMutableColumns {
	/**
	 * Holds value of property columns.
	 */
	private List columns = new ArrayList();	
	
	public MutableColumns() {
		super();
	}

	public MutableColumns(int capacity) {
		super(capacity);
	}
	
	public IMutableColumn addColumn(String name, Class type) throws MutableColumnsException, VetoException{
		// A duplicate name is rejected before any event fires.
		if (indexOf(name) > -1) {
			throw new MutableColumnsException("Name property must be unique.");
		}
		else {	
			IMutableColumn c = new MutableColumn(name,type);
			ColumnsChangeEvent evt = new ColumnsChangeEvent(this,c);
			if(enableEventsMode) {
				if(!fireBeforeAdd(evt)) {
					throw new VetoException("Failed to add column.");
				}
			}
			
			// The new column sits at the end, so its manager slot is size minus one.
			if(columns.add(c)) {
					addColumnToManager(columns.size()-1);
					c.addPropertyChangeListener(this);
					if(enableEventsMode) {					
						fireAfterAdd(evt);
					}
					else {
						wasColumnAdded = true;
					}
					return c;
			}
			return null;
		}
		
	}

	public IMutableColumn get(int i) {
		return (IMutableColumn)columns.get(i);
	}

	public IColumns getColumns() {
		return super.getColumns(this);
	}
	
	public int[] getCloumnIndices(String[] names) {
		int count = 0;
		int size = size();
		int cnlen = names.length;
		int[] a = new int[cnlen];
		// Matches on display names, not names, and returns indices in column order, counting each
		// column once. Example: display names A, B, C looked up with {C, A, Z} give [0, 2],
		// trimmed from length 3.
		for(int i = 0; i < size && count < cnlen; i++) {
			String n = get(i).getDisplayName();
			for(int j = 0; j < cnlen; j++) {
				if(n.equals(names[j])) {
					a[count++] = i;
					break;
				}
			}
		}
		if(count == cnlen) {
			return a;	
		}
		else {
			int[] b = new int[count];
			for(int i = 0; i < count; i++) {
				b[i] = a[i];
			}
			return b;
		}
	}	
	
	public int size() {
		return columns.size();
	}
	
	public int indexOf(String name) {
		for(int i = 0; i < columns.size(); i++) {
			if(((IMutableColumn)columns.get(i)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}	
	
	public void clear() {
		columns.clear();
	}	

	public Object clone() {
		MutableColumns clone = new MutableColumns();
		for(int i = 0; i < size(); i++) {
			// Copies the columns through the private add, so no events fire and no veto can stop
			// the copy; each keeps its true index.
			clone.addColumn((IMutableColumn)this.get(i).clone(),i);
			clone.setTrueIndexOfColumn(i,getIndexOfColumn(i));
		}
		return clone;		
	}
	
	public int compareTo(IMutableColumns mc) {
		int r = 0;
		if(mc == this) {
			return 0;
		}
		
		int tl = size();	
		int sl = mc.size();
		int min = tl < sl ? tl : sl;
		for(int i = 0; i < min; i++) {
			r = get(i).compareTo(mc.get(i));
			if(r != 0) return r;
		}		
		// When the leading columns are equal, the shorter list sorts first, so [a, b] against [a,
		// b, c] gives -1.
		if(tl < sl) {
			return -1;
		}
		else if(tl == sl) {
			return 0;
		}
		else {
			return 1;
		}
	}
	
	public int compareTo(Object o) {
		return compareTo((IMutableColumns) o);
    }
		
	public void removeColumn(int i) throws VetoException {
		// An index out of range throws from the list before any event fires.
		IMutableColumn c = (IMutableColumn)columns.get(i);
		ColumnsChangeEvent evt = new ColumnsChangeEvent(this,c);
		if(enableEventsMode) {		
			if(!fireBeforeRemove(evt)) {
				throw new VetoException("Failed to remove column.");
			}
		}
		columns.remove(i);
		if(c != null) {
				removeColumnFromManager(i);
				c.removePropertyChangeListener(this);
				if(enableEventsMode) {
				fireAfterRemove(evt);
				}
				else {
				wasColumnRemoved = true;
				}
		}					
	}
	
	/**
	 * Appends with no events and no veto. clone calls this with i running up from zero, so i
	 * matches the position where the column is appended.
	 */
	private boolean addColumn(IMutableColumn c,int i) {
		addColumnToManager(i);
		c.addPropertyChangeListener(this);
		return columns.add(c);
	}

}
