package com.brarilio.client.api.recordlist;

import java.beans.PropertyChangeListener;

/**
 * Objects implementing this interface represent immutable information 
 * about particular column.
 * 
 * Interface consists of column's name, display name and type.
 * 
 * Usually, implementations of this interface are immutable and thread safe.
 * 
 */
public interface IColumn
extends Cloneable,Comparable {
	
	/**
	 * Method returns display name of column.
	 * 
	 * @return display name of column.
	 */
	public String getDisplayName();
	/**
	 * Method returns the name that can be used for access purposes.
	 * 
	 * @return name of column.
	 */
	public String getName();
	/**
	 * Method returns the type of column.
	 * 
	 * @return type of column.
	 */
	public Class getType();
    /**
     * Method to clone this object
     * Returned value can be edited by client.
     * 
     * @see java.lang.Cloneable
     */
    public Object clone();
    /**
     * Method to compare this object with
     * specified column instance.
     * 
     * Break down by the following criteria:
     * - type: primary
     * - display name: secondary
     * - name: tertiary
     * 
     * @param col
     * @return integer number indicating result of comparison.
     * 
     * @see java.lang.Comparable
     */
    public int compareTo(Object col);
    
	/**
	 * Adds PropertyChangeListener to notify
	 * changes of IColumn's state.
	 * 
	 *  @see java.beans.PropertyChangeListener
	 */
	void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);
	/**
	 * Removes PropertyChangeListener from IColumn listeners
	 * 
	 * @see java.beans.PropertyChangeListener
	 */
	void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
}
