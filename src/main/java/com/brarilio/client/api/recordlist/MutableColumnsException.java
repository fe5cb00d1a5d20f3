/*
 * Checked exception that addColumn throws for a duplicate name.
 */
package com.brarilio.client.api.recordlist;

public class MutableColumnsException
	extends Exception {
		
	public MutableColumnsException() {
		super();
	}
	
	public MutableColumnsException(String m) {
		super(m);
	}
}
