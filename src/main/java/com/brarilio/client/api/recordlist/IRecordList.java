package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;

import java.util.Comparator;
import java.util.Iterator;

/**
 * 
 * IRecordList is interface for representation of
 * data structure which provides functionality of 
 * iterating, sorting, searching and so on over records.
 * 
 * IRecordList is defined as couple of records and their columns.
 * Records are ordered list of items.
 * 
 * Usually, implementations of this interface are thread safe and effectively immutable.
 */
public interface IRecordList 
    extends java.lang.Cloneable, Comparable {
	/**
	 * Adds RecordListChangeListener to this IRecordList.
	 * 
	 * @param listener to add.
	 */
	public void addRecordListChangeListener(RecordListChangeListener listener);
	/**
	 * Removes RecordListChangeListener from this IRecordList.
	 * 
	 * @param listener to remove.
	 */
	public void removeRecordListChangeListener(RecordListChangeListener listener);
	/**
	 * Adds RecordListValueChangeListener to this IRecordList.
	 * 
	 * @param listener to add.
	 */
	public void addRecordListValueChangeListener(RecordListValueChangeListener listener);
	/**
	 * Removes RecordListValueChangeListener from this IRecordList.
	 * 
	 * @param listener to remove.
	 */
	public void removeRecordListValueChangeListener(RecordListValueChangeListener listener);
    /**
	 * Returns Iterator based on inner list of records.
	 * Iterator implements IRecordListIterator interface for get 
	 * navigation within list of records.
	 * 
	 * @param isSync value indicating requirements 
	 * to get Iterator - synchronized.
	 * @return IRecordListIterator designed for get navigation
	 * within list of records.
	 */
	public IRecordListIterator getIterator(boolean isSync);	    
	/**
	 * Returns Iterator based on IRecordList ordered by 
	 * comparator passed as argument.
	 * 
	 * @param comparator specifies comparision logic.
	 * @param isSync value indicating requirements 
	 * to get Iterator - synchronized.
	 * @return IRecordListIterator designed for get navigation
	 * within list of records.
	 */
	public IRecordListIterator getSortedIterator(Comparator comparator, boolean isSync);	
	
    /**
	 * Returns Iterator based on inner list of records.
	 * Iterator implements IRecordListIterator interface for get 
	 * navigation within list of records which Condition objects in.
	 * 
	 * @param condition is one for checking out.
	 * @param isSync value indicating synchronized is required.
	 * @return IRecordListIterator designed for get navigation
	 * within list of records which Condition objects in.
	 */
    public IRecordListIterator getFilteredIterator(final ICondition condition, boolean isSync); 
    /**
     * Returns IColumns object which specify the 
     * columns of this recordlist.
     * 
     * @return instance of IColumns.
     */
	public IColumns getColumns();   	
    /**
     * Specifies whether or not this IRecordList will generate 
     * its events.
     * 
     * @param value Boolean value indicating whether or not IRecordList 
     * will generate events.
     *  
     */
    public void enableRecordListEvents(boolean value);    
	/**
	 * Method to clone this object
	 * Returned value can be edited by client.
	 * 
	 * @see java.lang.Cloneable
	 */
	public Object clone();
	/**
	 * Method to compare object with specified IRecordList
	 * instance.
	 * 
	 * Break down by the following criteria:
	 * 
	 * - numbers of records: primary
	 * - list of columns: secondary
	 * - rest of comparison between records: tertiary
	 *
	 * @param recordList
	 * @return integer number indicating relative result
	 * of comparison of this object with specified one.
	 */
	public int compareTo(Object recordList);
    /**
     * Returns the number of records.
     */
    public int size();
    /**
     * Returns an iterator over a set of elements of type record.
     * 
     * @return an iterator.
     * @see java.util.Iterator
     */
    Iterator iterator();
}
