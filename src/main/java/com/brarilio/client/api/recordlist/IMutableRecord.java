package com.brarilio.client.api.recordlist;

import com.brarilio.client.api.recordlist.events.RecordChangeListener;

/**
 * Interface for access to data of record.
 * 
 * Usually, implementations of this interface are 
 * effectively mutable and thread safe.
 */
public interface IMutableRecord 
    extends java.lang.Cloneable, Comparable { 
	/**
	 * Returns the read-only view of this record.
	 */
	public IRecord getRecord();
	
    /**
     * Method to clear content of IRecord.
     * All values will be set to null.
     */
    public void clear();
    /**
     * Specifies whether or not this IRecord will generate 
     * events of IRecord.
     * 
     * Events of IRecord fired when value of the IRecord's item changes,
     * that is when the method setValue of this IRecord 
     * executed. 
     * 
     * @param value Boolean value indicating whether or not IRecord 
     * will generate events of IRecord.
     *  
     */
    public void enableMutableRecordEvents(boolean value);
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
	 * Sets value of item.
	 * 
	 * @param index specifies position of element.
	 * @param value new value of element.
	 * @throws MutableRecordException
	 */
	public void setValue(final int index,final Object value) throws MutableRecordException;

    /**
     * Typed setters store the value at the given index and throw MutableRecordException on
     * failure.
     */
    public void setValueAsByte(final int index, final byte value) throws MutableRecordException; 
    public void setValueAsShort(final int index, final short value) throws MutableRecordException; 
	public void setValueAsInt(final int index,final int value) throws MutableRecordException; 
	public void setValueAsLong(final int index,final long value) throws MutableRecordException; 
	public void setValueAsFloat(final int index,final float value) throws MutableRecordException; 
	public void setValueAsDouble(final int index,final double value) throws MutableRecordException;
	public void setValueAsBoolean(final int index,final boolean value) throws MutableRecordException; 	

    /**
     * Sets value at the appropriate column, specified by column's name,
     * of this record
     * 
	 * @param name specifies column to set value to.
     * @param value specifies value to copy to column.
	 * @throws MutableRecordException
     */
    public void setValueByName(final String name, final Object value) throws MutableRecordException;
    /**
     * Method to clone this object
     * Returned value can be edited by client.
     * 
     * @see java.lang.Cloneable
     */
    public Object clone();
	/**
	 * Method to clone this object using specified set of new mutable 
	 * columns and substitute it as mutable columns of new object.
	 *
	 * @param columns Columns to use in new record.
	 * @see java.lang.Cloneable
	 */
	public Object clone(IMutableColumns columns);
    /**
     * Method to compare object with specified records instance.
     * 
     * Uses object specified columns and compares values 
     * of corresponding columns state.
     * 
     * @param o
     * @return integer number indicating relative result
     * of comparison of this object with specified one.
     */
    public int compareTo(Object o);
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
	 * Returns columns defined for this IMutableRecord.
	 * 
	 * @return instance of IMutableColumns
	 */
	IMutableColumns getColumns();
}
