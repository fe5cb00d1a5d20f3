package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeListener;

/**
 * IRecord specifies interface for access to data of record.
 * 
 * Usually, implementations of this interface are 
 * effectively mutable and thread safe.
 */
public interface IRecord 
    extends java.lang.Cloneable, Comparable { 
	
	/**
	 * @param index specifies position of element.
	 * @return value of item.
	 */
    public Object getValue(final int index); 
    /**
     * Gets value at the appropriate column, specified by column's name,
     * of this record
     * 
	 * @param name specifies column to get value from.
     * @return value of column.
     */
    public Object getValueByName(final String name);    	

    /**
     * Typed getters read the value at the given column index.
     */
    public boolean getValueAsBoolean(final int index);
    public byte getValueAsByte(final int index);
    public short getValueAsShort(final int index);
    public int getValueAsInt(final int index);
    public long getValueAsLong(final int index);
    public float getValueAsFloat(final int index);
    public double getValueAsDouble(final int index);

    /**
     * Method to clone this object
     * Returned value can be edited by client.
     * 
     * @see java.lang.Cloneable
     */
    public Object clone();
    /**
     * Method to compare this object with
     * specified records instance.
     * 
     * Uses object specified columns and compares values 
     * of corresponding columns state.
     * 
     * @param columns
     * @return integer number indicating relative result
     * of comparison of this object with specified one.
     */
    public int compareTo(Object columns);
    /**
     * Adds RecordChangeListener for this Record.
     * 
     * @param l instance of RecordChangeListener.
     */
    public void addRecordChangeListener(RecordChangeListener l);
    /**
     * Removes RecordChangeListener added to record.
     * 
     * @param l instance of RecordChangeListener.
     */
    public void removeRecordChangeListener(RecordChangeListener l);
	/**
	 * Specifies whether or not this IRecord will generate 
	 * events of IRecord.
	 * 
	 * Events of IRecord fired when value of the IRecord's item changes,
	 * that is when the method setValue of this IRecord 
	 * executed. 
	 * 
	 * @param enable Boolean value indicating whether or not IRecord 
	 * will generate events of IRecord.
	 *  
	 */
	public void enableRecordEvents(boolean enable);	

	/**
	 * Returns the columns that define the positions of this record's values.
	 */
	public IColumns getColumns();
}
