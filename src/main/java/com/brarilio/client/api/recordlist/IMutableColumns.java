package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;
import com.brarilio.client.exceptions.VetoException;

import java.beans.PropertyChangeListener;

/**
 * Editable collection of columns; names must be unique and changes can be vetoed by listeners.
 */
public interface IMutableColumns 
extends java.lang.Cloneable, Comparable {
	
	public void clear();
	
	public void enableMutableColumnsEvents(boolean value);
	
	/**
	 * Throws MutableColumnsException on a duplicate name and VetoException when a before-add
	 * listener refuses.
	 */
	public IMutableColumn addColumn(String name,Class type) throws MutableColumnsException, VetoException;
	
	int indexOf(String name);
	int size();
	
	void addColumnsChangeListener(ColumnsChangeListener columnsChangeListener);
	void removeColumnsChangeListener(ColumnsChangeListener columnsChangeListener);
	
	/**
	 * Returns corresponding IColumns instance.
	 */
	public IColumns getColumns();
	
	public int[] getCloumnIndices(String[] names);	
	public IMutableColumn get(int index);
	
	/**
	 * Throws VetoException when a before-remove listener refuses.
	 */
	public void removeColumn(int i) throws VetoException;
	/**
	 * Method to clone this object
	 * Returned value can be edited by client.
	 * 
	 * @see java.lang.Cloneable
	 */
	public Object clone();
	/**
	 * Method to compare object with specified mutable columns instance.
	 * 
	 * Break down by the following criteria:
	 * 
	 * - columns in columns structures: primary
	 * - numbers of columns: secondary
	 *
	 * @param columns
	 * @return integer number indicating relative result
	 * of comparison of this object with specified one.
	 */
	public int compareTo(Object columns);
    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);
    void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);	
}
