/*
 * Holds one column's name, type and display name; the type is fixed at construction and both names
 * can change. Each name change fires a PropertyChangeEvent to listeners kept in a copy-on-write
 * Vector, so a fire walks a list that no one edits. An IColumn view is created on first request
 * and then cached.
 */
package com.brarilio.client.api.recordlist;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

class MutableColumn 
	implements IMutableColumn {

	/**
	 * Holds value of property displayName.
	 */
	private String displayName;
	/**
	 * Holds value of property name.
	 */
	private String name;

	private Class type;
	
	private IColumn column = null;
		
	/**
	 * Utility field used by bound properties.
	 */
	private transient Vector propertyChangeListeners;	
	
	public MutableColumn(String n,Class t) {
		name = n;
		displayName = "";
		setType(t);
	}	
	
	/**
	 * Adds PropertyChangeListener to notify
	 * changes of column's display name property
	 * and name property.
	 * 
	 * 	@see java.beans.PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// A listener already present is ignored, and the new Vector replaces the field only once
		// it is complete, so a fire already under way keeps iterating the old one.
		Vector ln = propertyChangeListeners == null ?
				new Vector(2) : (Vector)propertyChangeListeners.clone();
		if(!ln.contains(listener)) {
			ln.addElement(listener);
			propertyChangeListeners = ln;
		}
	}
	
    /**
     * Method to clone this object
     * 
     * @see com.brarilio.client.api.recordlist.IMutableColumn#clone()
     */
	public Object clone() {
		// The copy gets the same name, type and display name, but no listeners and no cached
		// IColumn.
		MutableColumn c = new MutableColumn(name,type);
		c.setDisplayName(displayName);		
		return c;
	}
	
    /**
     * Compares by display name, then by name; columns must have the same type.
     * 
     * @see com.brarilio.client.api.recordlist.IMutableColumn#compareTo(java.lang.Object)
     */	
	public int compareTo(IMutableColumn ic) {
		int r = 0;
		// Columns of different types throw instead of being ordered. Otherwise the display name
		// decides and the name breaks ties, so "Age"/"a" sorts before "Age"/"b".
		if(type != ic.getType()) {
			throw new RuntimeException("Column types are different.");
		}
	    else {
	        r = displayName.compareTo(ic.getDisplayName());
			if(r == 0) {
			    r = name.compareTo(ic.getName());
			}
	    }
	    return r;
	}	

    public int compareTo(Object o) {
        return compareTo((IMutableColumn)o);
    }
    
	public String getDisplayName() {
		return displayName;
	}
	
	public IColumn getColumn() {
		// The view is built once and reused, so every call returns the same IColumn.
		if(column == null) {
			column = new Column(this);
		}	
		return column;
	}
	
	public String getName() {
		return name;
	}
	
	public Class getType() {
		return type;
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if(propertyChangeListeners != null && propertyChangeListeners.contains(listener)) {
			Vector v = (Vector)propertyChangeListeners.clone();
			v.removeElement(listener);
			propertyChangeListeners = v;
		}
	}		

	private void setType(Class c) {
		type = c;
	}

	public void setDisplayName(String d) {
		// Only a change of text fires, and the event carries the old and new display names.
		if(!displayName.equals(d)) {
			String dp = displayName;
			displayName = d;
			firePropertyChange(
				new PropertyChangeEvent(this,IMUTABLECOLUMN_DISPLAYNAME_PROPERTY,dp,d));
		}
	}
	
	public void setName(String n) {
		if(name != n) {
			String c = name;
			name = n;
			firePropertyChange(
					new PropertyChangeEvent(this,IMUTABLECOLUMN_NAME_PROPERTY,c,n));
		}
	}

	protected void firePropertyChange(PropertyChangeEvent e) {
		if(propertyChangeListeners!=null) {
			Vector v = propertyChangeListeners;
			for(int i =0,n=v.size();i<n;i++) {
				((PropertyChangeListener)v.elementAt(i)).propertyChange(e);
			}
		}
	}		

}
