package com.brarilio.client.api.recordlist;

import java.beans.PropertyChangeListener;

/**
 * Objects implementing this interface represent effectively mutable information 
 * about particular column.
 * 
 * Interface has one immutable property of column - type
 * and effectively mutable properties - name and display name.
 * 
 * Usually, implementations of this interface are 
 * effectively immutable and thread safe.
 */
public interface IMutableColumn
extends Cloneable,Comparable {
   /**
    * Property names used in the PropertyChangeEvents fired when the display name or the name
    * changes.
    */
   public static final String IMUTABLECOLUMN_DISPLAYNAME_PROPERTY = "Display Name";
   public static final String IMUTABLECOLUMN_NAME_PROPERTY = "Name";
    /**
     * Returns display name of column.
     * 
     * @return display name of column.
     */
    public String getDisplayName();
    /**
     * Returns name to access column by.
     * 
     * @return name of column.
     */
    public String getName();
    /**
     * Returns the type of column.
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
     * Method to compare object with specified mutable column.
     * 
     * Break down by the following criteria:
     * 
     * - type: primary
     * - display name: secondary
     * - name: tertiary
     *
     * @param col
     * @return integer number indicating relative result
     * of comparison of this object with specified one.
     */
    public int compareTo(Object col);
    /**
     * Sets display name for this column.
     * 
     * @param name String contains display name of column.
     */
    public void setDisplayName(String name);
    /**
     * Sets name for this column.
     * 
     * @param name String contains name of column.
     */
    public void setName(String name);
    /**
     * Returns instance of IColumn corresponding to this mutable column.
     */
    public IColumn getColumn();
    
    /**
     * Listeners receive the display name and name property changes.
     */
    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);
    void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
}
