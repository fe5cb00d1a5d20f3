package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.ColumnsChangeListener;

import java.beans.PropertyChangeListener;

/**
 * 
 * Objects implemented this interface represent collection of columns.
 * All basic functionality related to operations on list of columns is
 * provided by this interface.
 * 
 * The columns collection cannot be changed through this interface.
 * 
 * Usually, implementations of this interface are immutable and thread safe.
 */
public interface IColumns				
extends Cloneable,Comparable {
		
	/**
	 * Turns the firing of column change events for this collection on or off.
	 */
	public void enableColumnsEvents(boolean value);
	/**
	 * Method to obtain column at specified index.
	 * 
	 * @param i index of column.
	 * @return instance of IColumn.
	 */
	IColumn get(int i);
	/**
	 * Method to obtain index of column appropriate to specified
	 * name of column.
	 * If no such column's name in list return value is -1.
	 * 
	 * @param name of column. 
	 * @return index of column or -1.
	 */
	int indexOf(String name);
	/**
	 * Method to obtain number of columns in list.
	 * 
	 * @return number of columns or 0.
	 */
	int size();
    /**
     * Method to clone this object
     * Returned value can be edited by client.
     * 
     * @see java.lang.Cloneable
     */
    public Object clone();
    /**
     * Method to compare this object with
     * specified columns instance.
     * 
     * Break down by the following criteria:
     * - columns sizes: primary
     * - column between columns lists: secondary
     * 
     * @param columns
     * @return integer number indicating result of comparison.
     * 
     * @see java.lang.Comparable
     */
    public int compareTo(Object columns);
    /**
     * Adds ColumnsChangeListener to notify
     * changes of columns list state.
     * 
     *  @see com.brarilio.client.api.recordlist.events.ColumnsChangeListener
     */
	public void addColumnsChangeListener(ColumnsChangeListener columnsChangeListener);
    /**
     * Removes ColumnsChangeListener added by user.
     * 
     *  @see com.brarilio.client.api.recordlist.events.ColumnsChangeListener
     */
	public void removeColumnsChangeListener(ColumnsChangeListener columnsChangeListener);
    /**
     * Adds PropertyChangeListener to notify
     * changes of IColumns's state.
     * 
     *  @see java.beans.PropertyChangeListener
     */
    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);
    /**
     * Removes PropertyChangeListener from IColumns listeners
     * 
     * @see java.beans.PropertyChangeListener
     */
    void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
	/**
	 * Returns indices of columns with specified names. 
	 * 
	 * @param names array of String indicates names of columns to get indices.
	 * @return the array of indices of the columns that were found.
	 */
	public int[] getCloumnIndices(String[] names);
}
