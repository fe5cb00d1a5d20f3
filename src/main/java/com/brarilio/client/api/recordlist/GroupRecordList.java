package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeEvent;
import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeEvent;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Record list view over a source record list.
 * It takes columns for concrete group.
 */
public class GroupRecordList
	extends AbstractRecordList
	implements
		IRecordList,
		ColumnsChangeListener,		
		RecordListChangeListener,
		RecordListValueChangeListener {
		
	private IRecordList source;
	
	private IMutableColumns columns = new MutableColumns();
	
	private Hashtable wrs = new Hashtable();
	
	private String group = "";	
	
public GroupRecordList(IRecordList _source ,String g) {
    // A non-empty group name gets a trailing dot, so "addr" becomes the prefix "addr." and
    // "addr.city" is shown here as "city"; an empty group leaves names unchanged.
    group = "".equals(g) ? "" : (g+ ".");
	source = _source;
	
	// The lookup takes the raw group name g, not the dotted prefix held in group.
	int[] a = ((IMutableColumnsManager)source.getColumns()).getCloumnIndicesByGroup(g);

	int count = a.length;
	// An empty group is rejected, so a constructed view always has at least one column.
	if(count < 1) {
	    throw new UnsupportedOperationException("No such group found in record list.");
	}
	
	try {
        for(int i = 0 ; i < count ; i++) {
            // Every column reported for the group carries the prefix in its name; the display name
            // loses it only where it has it.
            IColumn c = source.getColumns().get(a[i]);
            String s = c.getDisplayName();
            columns
                .addColumn(c.getName().substring(group.length()),c.getType())
                .setDisplayName(s.startsWith(group) ? s.substring(group.length()) : s);
            
            ((IMutableColumnsManager)columns).setTrueIndexOfColumn(i,a[i]);
        }
	}
	catch(Exception e) {
	    // Checked column exceptions, such as a duplicate name, are rethrown unchecked with only
	    // the message kept.
	    throw new UnsupportedOperationException(e.getMessage());
	}
	// Listeners are registered once the view is built, so a constructor that throws leaves
	// nothing attached to the source.
	source.addRecordListValueChangeListener(this); 
	source.addRecordListChangeListener(this);

	source.getColumns().addColumnsChangeListener(this);
}

/**
 * Used only by clone; it registers no listeners and leaves group empty, so the copy gets no source
 * events and wraps records without a prefix.
 */
private GroupRecordList(IRecordList _source ,IMutableColumns _columns) {
    source = _source;
    columns = _columns;
    
}

public Object clone() {
    return new GroupRecordList(source,(IMutableColumns)columns.clone());
}

protected IRecordList getSource() {
	return source;
}

public int compareTo(Object o) {
	if(o instanceof GroupRecordList) {
		return source.compareTo(((GroupRecordList)o).getSource());
	}
	return source.compareTo(o);
}


public IColumns getColumns() {
	return columns.getColumns();
}

public IRecordListIterator getFilteredIterator(ICondition condition, boolean syncOnSource) {
	IRecordListIterator i = source.getFilteredIterator(condition,syncOnSource);
	return new RecordListIterator(i);
}

public IRecordListIterator getIterator(boolean syncOnSource) {
	IRecordListIterator i = source.getIterator(syncOnSource);
	return new RecordListIterator(i);
}

public Iterator iterator() {
    return getIterator(true);
} 

public IRecordListIterator getSortedIterator(Comparator comparator, boolean syncOnSource) {
	IRecordListIterator i = source.getSortedIterator(comparator,syncOnSource);
	return new RecordListIterator(i);
}

public int size() {
	return source.size();
}

public void afterAdd(ColumnsChangeEvent event) {
	//suspend events of own columns
	columns.enableMutableColumnsEvents(false);
	
	// Only additions of group columns to the source's own columns are mirrored, each mapped to
	// its source column; a summary event carries no column.
	if(event.getSource() == source.getColumns() && event.getColumnChanged() != null
			&& ((IColumn)event.getColumnChanged()).getName().startsWith(group)) {
		try {
			IColumn c = (IColumn)event.getColumnChanged();
			String n = c.getName();
			if(n.startsWith(group)) {
				n = n.substring(group.length());
			}
			IMutableColumn col = columns.addColumn(n,c.getType());
			((IMutableColumnsManager)columns).setTrueIndexOfColumn(columns.size()-1,source.getColumns().indexOf(c.getName()));
			String s = c.getDisplayName();
			if(s.startsWith(group)) {
				s = s.substring(group.length());
			}
			col.setDisplayName(s);
		}
		catch(Exception e) {
		    columns.enableMutableColumnsEvents(true);
		    throw new UnsupportedOperationException(e.getMessage());			
		}
	}
	
	//restore events of own columns
	columns.enableMutableColumnsEvents(true);


}

public void afterRemove(ColumnsChangeEvent event) {
	//suspend events of own columns
	columns.enableMutableColumnsEvents(false);
	
	if(event.getSource() == source.getColumns() && event.getColumnChanged() != null
			&& ((IColumn)event.getColumnChanged()).getName().startsWith(group)) {
		IColumn c = (IColumn)event.getColumnChanged();
		String n = c.getName();
		if(n.startsWith(group)) {
			n = n.substring(group.length());
		}

		// If no column has this name, indexOf gives -1 and that value is passed on to
		// removeColumn.
		columns.removeColumn(columns.indexOf(n));
	}
	// Source positions after the removed column have moved, so each view column maps again to
	// the source column of its own name, and the slot a removed view column leaves is freed.
	if(event.getSource() == source.getColumns()) {
		for(int i = 0 ; i < columns.size() ; i++) {
			((IMutableColumnsManager)columns).setTrueIndexOfColumn(i,source.getColumns().indexOf(group + columns.get(i).getName()));
		}
		((IMutableColumnsManager)columns).setTrueIndexOfColumn(columns.size(),-1);
	}
	
	//restore events of own columns
	columns.enableMutableColumnsEvents(true);
}

public void beforeAdd(ColumnsChangeEvent event) { }

public void beforeRemove(ColumnsChangeEvent event) { }

/**
 * Each source record keeps one wrapper, so repeated events and iterations return the same
 * GroupRecord object; an entry is removed when its record leaves the source.
 */
private IRecord getRecordFromWR(IRecord inner) {
	// A summary event carries no record, and none is wrapped.
	if(inner == null) return null;
	IRecord w = (IRecord)wrs.get(inner);
	if(w == null) {
		w = new GroupRecord(inner,columns.getColumns(),group);
		wrs.put(inner,w);
	}
	return w;
}

public void afterAdd(RecordListChangeEvent event) {
	if(recordListEvents) {
		// A null event is passed on as is rather than wrapped.
		if(event == null) {
			fireAfterAdd(event);
		}
		else {
			fireAfterAdd(new RecordListChangeEvent(this,getRecordFromWR((IRecord)event.getRecordChanged())));
		}
	}
	else {
		// While events are off, only a flag is set and the event itself is dropped.
		wasRecordChanged = true;
	}
}

public void afterRemove(RecordListChangeEvent event) {
	if(recordListEvents) {
		if(event == null) {
			fireAfterRemove(event);
		}
		else {
			fireAfterRemove(new RecordListChangeEvent(this,getRecordFromWR((IRecord)event.getRecordChanged())));
		}
	}
	else {
		wasRecordChanged = true;
	}
	// The removed record's wrapper is released; a summary event carries no record.
	if(event != null && event.getRecordChanged() != null) wrs.remove(event.getRecordChanged());
}

/**
 * The before-events are forwarded only while list events are enabled.
 */
public void beforeAdd(RecordListChangeEvent event) {
	if(recordListEvents)
	fireBeforeAdd(new RecordListChangeEvent(this,getRecordFromWR((IRecord)event.getRecordChanged())));
}

public void beforeRemove(RecordListChangeEvent event) {
	if(recordListEvents)
	fireBeforeRemove(new RecordListChangeEvent(this,getRecordFromWR((IRecord)event.getRecordChanged())));
}

public void afterChange(RecordListValueChangeEvent event) {
	if(recordListEvents) {
		// The source position is looked up in the view's table; -1, a change to the whole record,
		// stays -1, and a column outside the group is not forwarded.
		int index = event.getIndex() == -1 ? -1 : ((IMutableColumnsManager)columns).getTrueIndexOfColumn(event.getIndex());
		if(index > -1 || event.getIndex() == -1)
		fireAfterChange(new RecordListValueChangeEvent(
				this,
				getRecordFromWR((IRecord)event.getRecordChanged()),
				index));
	}
	else {
		wasRecordValueChanged = true;
	}
}

public void beforeChange(RecordListValueChangeEvent event) { 
	if(recordListEvents) {
		int index = event.getIndex() == -1 ? -1 : ((IMutableColumnsManager)columns).getTrueIndexOfColumn(event.getIndex());
		if(index > -1 || event.getIndex() == -1)
		fireBeforeChange(new RecordListValueChangeEvent(
				this,
				getRecordFromWR((IRecord)event.getRecordChanged()),
				index));
	}
}

/**
 * Wraps a source iterator so that next returns the cached group wrapper rather than the source
 * record.
 */
private class RecordListIterator implements IRecordListIterator {

	IRecordListIterator iterator;

	public RecordListIterator(IRecordListIterator i) {
		iterator = i;
	}

	public IRecordListIterator cloneIterator() {
		// The clone of the source iterator is wrapped too, so its next returns group wrappers.
		return new RecordListIterator(iterator.cloneIterator());
	}

	public boolean find(ICondition condition) {
		return iterator.find(condition);
	}

	public boolean findNext() {
		return iterator.findNext();
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public boolean isSynchronized() {
		return iterator.isSynchronized();
	}

	public Object next() {
		return getRecordFromWR((IRecord)iterator.next());
	}

	public void remove() {
		iterator.remove();
	}
}

}
