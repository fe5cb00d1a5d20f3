package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordListChangeListener;
import com.brarilio.client.api.recordlist.events.RecordListValueChangeListener;
import com.brarilio.client.api.util.ICondition;
import com.brarilio.client.exceptions.VetoException;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Objects implemented this interface represent
 * mutable data structure which provides
 * ordinary functionality of IRecordList 
 * and has several ways to mutate underlying data 
 * structure.
 * 
 * The main different between IMutableRecordList interface and
 * IRecordList interface is the way how events are generated.
 * Enabling and disabling events within IMutableRecordList can be made.
 * 
 * Usually, implementations of this interface are effectively mutable
 * and effectively thread safe.
 */
public interface IMutableRecordList 
    extends java.lang.Cloneable, Comparable {	
    /**
     * Enables generation of both IRecordListChange
     * and IRecordListValueChange events.
     * 
     * If set to true then mode generation of events 
     * of both types is turned on and recordlist's changes 
     * must be fired. 
     * 
     * If set to false then mode generation of events 
     * of both types is turned off.
     * 
     * @param value Boolean value indicating whether or not IRecordListChange 
     * and IRecordListValueChange events will be fired when recordlist will be modified.
     */
	public void enableMutableRecordListEvents(boolean value);

    /**
     * Method to clear content of IMutableRecordList.
     * 
     * @throws VetoException
     */
    public void clear() throws VetoException;
	/**
	 * Returns underlying MutableColumns of this IMutableRecordList.
	 */
	public IMutableColumns getColumns();
	/**
	 * Adds RecordListChangeListener to this IMutableRecordList.
	 * 
	 * @param listener to add.
	 */
	public void addRecordListChangeListener(RecordListChangeListener listener);
	
	/**
	 * Removes RecordListChangeListener from this IMutableRecordList.
	 * 
	 * @param listener to remove.
	 */
	public void removeRecordListChangeListener(RecordListChangeListener listener);
	/**
	 * Adds RecordListValueChangeListener to this IMutableRecordList.
	 * 
	 * @param listener to add.
	 */
	public void addRecordListValueChangeListener(RecordListValueChangeListener listener);
	/**
	 * Removes RecordListValueChangeListener from this IMutableRecordList.
	 * 
	 * @param listener to remove.
	 */
	public void removeRecordListValueChangeListener(RecordListValueChangeListener listener);
	/**
	 * Adds new IMutableRecord to IMutableRecordList.
	 * @throws VetoException
	 */
	public IMutableRecord addRecord() throws VetoException;
    /**
	 * Returns Iterator based on inner list of records.
	 * 
	 * @param isSync value indicating whether the iterator is synchronized.
	 * @return instance of IRecordListIterator.
	 */
	public IRecordListIterator getIterator(boolean isSync);	
	/**
	 * Returns Iterator based on IMutableRecordList ordered by 
	 * comparator passed as argument.
	 * 
	 * @param comparator specifies comparision logic.
	 * @param isSync value indicating whether the iterator is synchronized.
	 * @return IRecordListIterator designed for get navigation
	 * within list of records.
	 */
	public IRecordListIterator getSortedIterator(Comparator comparator, boolean isSync);
	
	/**
	 * Returns Iterator based on inner list of records.
	 * Iterator implements IRecordListIterator interface for get 
	 * navigation within list of records which Condition objects in.
	 * 
	 * @param condition condition applied to record list.  
	 * @param isSync value indicating whether the iterator is synchronized.
	 * @return IRecordListIterator designed for get navigation
	 * within list of records which Condition objects in.
	 */
	public IRecordListIterator getFilteredIterator(final ICondition condition, boolean isSync);	
	/**
	 * Method to clone this object
	 * Returned value can be edited by client.
	 * 
	 * @see java.lang.Cloneable
	 */
	public Object clone();
	/**
	 * Method to compare object with specified IMutableRecordList 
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
     * Returns the read-only view of this list.
     */
    public IRecordList getRecordList();
    /**
     * Returns an iterator over a set of elements of type record.
     * 
     * @return an iterator.
     * @see java.util.Iterator
     */
    Iterator iterator();

}
