package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.util.ICondition;

import java.util.Iterator;

/**
 * Iterator over records that can also search by condition and be copied at its current position.
 */
public interface IRecordListIterator
	extends Iterator {
	/**
	 * Returns whether or not IRecordListIterator is 
	 * synchronized. The synchronization is on modification
	 * of the base list.
	 * 
	 * @return boolean boolean value indicating synchronization of IRecordListIterator.
	 */
	public boolean isSynchronized();
	/**
	 * Finds the first IRecord in collection witch condition 
	 * object states "true" in.
	 * 
	 * @param condition object describing condition.
	 * @return boolean value indiacting finding.
	 */
	public boolean find(ICondition condition);

	/**
	 * Finds the next IRecord in collection witch condition 
	 * object states "true" in.
	 * 
	 * @return boolean value indiacting finding.
	 */
	public boolean findNext();	
	
	/**
	 * Return a clone of IRecordListIterator keeping position where cloning was invoked.
	 * 
	 * @return IRecordListIterator.
	 */
	public IRecordListIterator cloneIterator();
}
